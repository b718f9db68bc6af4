/*
 * Exercises start-up and the home screen against the portal server. The tests cover the genres and
 * banners loaded at start, the splash screen when the portal is stopped, taps on a banner and the
 * upload button, the exit dialog's three buttons and the pager's auto-scroll. Tests that need the
 * home screen run the full chain through Portal.startApp. The server is one per process, so the
 * test that stops it restarts it in a finally block to keep later tests working.
 */
package com.obdanix.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.droid.videos.xvideosasia.R;
import com.obdanix.UI.Adapters.AutoScrollViewPager;
import com.obdanix.UI.Utils.sessionData;
import com.obdanix.UI.data.HomeData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesHomeWithThePortalsGenres() throws Exception {
        // Set before start-up so the home request carries it; the assertion reads the mid
        // parameter of the latest home request the server recorded.
        Application.googleAccountName = "first.last+videos@example.com";
        MainActivity main = Portal.startApp();
        // Portal.start returns the already running server, so this reads requests made during the
        // start-up above. The last entry is used because earlier tests may have added their own.
        List<Map<String, String>> asked = Portal.start().homeRequests;
        assertEquals("first.last+videos@example.com", asked.get(asked.size() - 1).get("mid"));
        HomeData home = (HomeData) sessionData.getInstance().dataMap.get("HomeData");
        assertEquals(3, home.getBannersection().size());
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        List<String> shown = new ArrayList<>();
        // Only children the GridView has laid out are read, and items without a genrename view are
        // skipped, so the list is the genre tiles in display order.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.genrename);
            if (name != null) {
                shown.add(name.getText().toString());
            }
        }
        assertEquals(Arrays.asList("Comedy", "Music", "Travel", "Food"), shown);

        // recreate simulates a configuration change; content_home must still hold exactly one
        // child afterwards, so home content is not added twice.
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().recreate();
        assertEquals(1, ((ViewGroup) rotated.get().findViewById(R.id.content_home)).getChildCount());
    }

    @Test
    public void splashSaysSoAndClosesWhenThePortalIsDown() throws Exception {
        // Stopping the shared server makes the splash screen's request fail. The finally block
        // restarts it, because the other tests rely on start() giving a running server.
        PortalServer.stop();
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // Advances the main looper for up to ten seconds until the splash finishes itself.
            Portal.await(splash::isFinishing);
            assertEquals("Unable to connect, please try again later", ShadowToast.getTextOfLatestToast());
        } finally {
            Portal.start();
        }
    }

    @Test
    public void bannerAndUploadTapsOpenTheirScreens() throws Exception {
        MainActivity main = Portal.startApp();
        AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.Autoscrollpager);
        // Clicking the pager's first page must start VideoDetailsActivity with the first banner's
        // id, name and URL, plus frombanner set to 1.
        pager.getChildAt(0).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("frombanner", 0));
        assertEquals("1", details.getStringExtra("videoid"));
        assertEquals("Office Pranks", details.getStringExtra("programname"));
        assertEquals("http://m.streamhost.example/media/1.mp4", details.getStringExtra("url"));

        main.findViewById(R.id.upload_video).performClick();
        assertEquals(UploadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitDialogButtons() throws Exception {
        MainActivity main = Portal.startApp();
        // The first back press shows the dialog; its right button only dismisses it and leaves the
        // activity running.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_right_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        // The neutral button opens the store page and finishes the activity.
        dialog.findViewById(R.id.dialog_neutral_btn).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.droid.videos.xvideosasia", store.getDataString());
        assertTrue(main.isFinishing());

        // On a fresh start after that choice, the neutral button is hidden and RATEAPP holds 1 in
        // the package-named preferences, which persisted from the first activity.
        MainActivity again = Portal.startApp();
        again.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_neutral_btn).getVisibility());
        assertEquals("1", again.getSharedPreferences(again.getPackageName(), Context.MODE_PRIVATE).getString("RATEAPP", null));
        // The left button finishes the activity.
        dialog.findViewById(R.id.dialog_left_btn).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void autoScrollMovesThePagerOn() throws Exception {
        MainActivity main = Portal.startApp();
        AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.Autoscrollpager);
        int first = pager.getCurrentItem();
        // Advancing the main looper's clock by exactly one INTERVAL must move the pager forward by
        // one page.
        ShadowLooper.idleMainLooper(AutoScrollViewPager.INTERVAL, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(first + 1, pager.getCurrentItem());
        // After stopAutoScroll, two further intervals must leave the page unchanged.
        pager.stopAutoScroll();
        ShadowLooper.idleMainLooper(AutoScrollViewPager.INTERVAL * 2, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(first + 1, pager.getCurrentItem());
    }
}
