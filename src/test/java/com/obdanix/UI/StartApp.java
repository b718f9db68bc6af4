/*
 * Walks the app's start-up chain under Robolectric, beginning with the launcher intent and then
 * building each activity from the intent its predecessor started. The chain ends when an activity
 * starts nothing within about five seconds. That last activity is treated as the home screen: the
 * banners cached in sessionData's data map are printed, then the text of every shown TextView
 * through a depth-first walk, and finally the decor view is drawn into a PNG. Portal.start() runs
 * first so the portal server is listening before any activity is built.
 */
package com.obdanix.UI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdanix.UI.Utils.sessionData;
import com.obdanix.UI.data.HomeData;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app: brings up the portal stand-in, launches LauncherActivity as
 * the launcher does, follows each activity that the app starts, then prints what the home screen
 * shows and draws it to target/home.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Portal.start();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LauncherActivity.class.getName());
        // Holds the most recent activity once the loop ends; the launcher intent is non-null, so
        // at least one activity is always built.
        Activity activity = null;
        while (intent != null) {
            // The next class is resolved by name from the started intent's component; asSubclass
            // throws ClassCastException if that name is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("Started " + type.getSimpleName());
            final Activity current = activity;
            // Each activity gets five seconds to start another. This deadline ends the wait before
            // Portal.await's ten-second assertion fails, so an activity that starts nothing, such
            // as the home screen, simply ends the chain.
            long end = System.currentTimeMillis() + 5000;
            Portal.await(() -> shadowOf(current).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
            // getNextStartedActivity consumes the intent and gives null when none was started, and
            // that null is what stops the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Relies on start-up having cached the home data under the key HomeData; a missing entry
        // makes the loop below throw NullPointerException.
        HomeData home = (HomeData) sessionData.getInstance().dataMap.get("HomeData");
        for (HomeData.BannersectionEntity banner : home.getBannersection()) {
            System.out.println("Banner: " + banner.getPROG_NAME());
        }
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode lets draw and
        // compress produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/home.png");
    }

    /**
     * Only visible TextViews are printed; views that are neither TextViews nor ViewGroups are
     * skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("Shows: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
