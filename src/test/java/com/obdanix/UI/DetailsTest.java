/*
 * Drives VideoDetailsActivity under Robolectric against the test portal. Each test opens one video
 * of a genre the way a list tap does, fires the surface callbacks by hand so the player opens, and
 * checks one area of the screen: details text, like and dislike counts, previous and next
 * stepping, download, share, upload, controls, seeking or fullscreen. Playback is simulated
 * through ShadowMediaPlayer, while details and counts are read back from the portal over HTTP for
 * comparison.
 */
package com.obdanix.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.droid.videos.xvideosasia.R;
import com.google.gson.Gson;
import com.obdanix.UI.Utils.sessionData;
import com.obdanix.UI.data.VideoContentData;
import com.obdanix.UI.data.VideoDetailsData;
import com.obdanix.UI.media.VideoViewExtn;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * These fields are set by each call to open and used by the checks that follow.
     */
    private VideoDetailsActivity activity;
    private VideoViewExtn player;

    /** Opens a genre's video at this position, as a list row tap does, and lets its player play. */
    private void open(String genre, int position) throws Exception {
        open(genre, position, true);
    }

    /** As above; without listCached the session map holds no list, as after the process was restarted. */
    private void open(String genre, int position, boolean listCached) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Asks for page 1 of the genre's videos, 10 rows, ordered by APP_WEIGHT descending.
        VideoContentData page = Portal.contents("_search=true&rows=10&page=1&sidx=APP_WEIGHT&sord=desc"
                + "&searchField=GENRE&searchOper=eq&searchString=" + genre);
        for (VideoContentData.RowsEntity row : page.getRows()) {
            // Each play URL is registered with a 4,000,000 ms duration and no preparation delay,
            // so the shadow player can prepare any video the activity steps to.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(row.getPLAY_URL())),
                    new ShadowMediaPlayer.MediaInfo(4000000, 0));
        }
        VideoContentData.RowsEntity row = page.getRows().get(position);
        // The list goes into the session map under videosData, as the list screen stores it, and
        // comes out again when listCached is false. The intent extras are built from the row
        // either way.
        sessionData.getInstance().dataMap.put("videosData", page.getRows());
        if (!listCached) {
            sessionData.getInstance().dataMap.remove("videosData");
        }
        Intent intent = new Intent(app, VideoDetailsActivity.class).putExtra("url", row.getPLAY_URL())
                .putExtra("programname", row.getPROG_NAME()).putExtra("videoid", row.getID())
                .putExtra("position", position).putExtra("frombanner", 0);
        activity = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        player = (VideoViewExtn) activity.findViewById(R.id.videoPlayer);
        // Robolectric creates no surface on its own, so surfaceCreated is called on each
        // registered callback. Without this, VideoView has no holder and never opens the player.
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(player).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        // The test goes on once the player plays and the size line has come back from the portal.
        Portal.await(() -> player.isPlaying() && text(R.id.videosize).startsWith("Size"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertPlaying(String url) {
        // Compares the player's actual data source with the expected URL.
        assertEquals(DataSource.toDataSource(activity, Uri.parse(url)), shadowOf(player.mediaPlayer).getDataSource());
    }

    private static VideoDetailsData details(String id) throws Exception {
        // Reads the details straight from the portal, so the screen is compared with the service's
        // own values.
        try (InputStream in = new URL("http://m.videoservice.example/VP/streamingJsonData.action?ID=" + id).openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), VideoDetailsData.class);
        }
    }

    @Test
    public void openingAVideoPlaysItAndShowsItsDetails() throws Exception {
        open("Comedy", 0);
        assertPlaying("http://m.streamhost.example/media/1.mp4");
        VideoDetailsData portal = details("1");
        assertEquals("Size : " + portal.a.getFILE_SIZE(), text(R.id.videosize));
        assertEquals("Hits : " + portal.a.getHITS(), text(R.id.videoviews));
        assertEquals("Category : Comedy", text(R.id.videocategory));
        assertEquals(portal.a.getLIKES(), text(R.id.detail_like_cnt_txt));
        assertEquals(portal.a.getDISLIKES(), text(R.id.detail_dislike_cnt_txt));
    }

    @Test
    public void openingWithoutTheCachedListStillPlays() throws Exception {
        // Without the cached list, the screen still plays and shows the category, so neither
        // depends on the list.
        open("Comedy", 0, false);
        assertPlaying("http://m.streamhost.example/media/1.mp4");
        assertEquals("Category : Comedy", text(R.id.videocategory));
    }

    @Test
    public void likeAndDislikeCountUpAndReachThePortal() throws Exception {
        open("Comedy", 1);
        // The counts shown after opening are the base; a tap on each adds one on screen at once.
        int likes = Integer.parseInt(text(R.id.detail_like_cnt_txt));
        int dislikes = Integer.parseInt(text(R.id.detail_dislike_cnt_txt));
        activity.findViewById(R.id.detail_like_img).performClick();
        activity.findViewById(R.id.detail_dislike_img).performClick();
        assertEquals(String.valueOf(likes + 1), text(R.id.detail_like_cnt_txt));
        assertEquals(String.valueOf(dislikes + 1), text(R.id.detail_dislike_cnt_txt));
        // The condition rereads video 2's details from the portal until both counts have gone up
        // by one.
        Portal.await(() -> {
            try {
                VideoDetailsData portal = details("2");
                return portal.a.getLIKES().equals(String.valueOf(likes + 1))
                        && portal.a.getDISLIKES().equals(String.valueOf(dislikes + 1));
            } catch (Exception e) {
                // A lambda condition cannot throw checked exceptions, so they are wrapped.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void previousAndNextStepThroughTheListAndHideAtItsEnds() throws Exception {
        // Row 3 of Music is the last one the screen steps to, so next starts hidden.
        open("Music", 3);
        assertPlaying("http://m.streamhost.example/media/16.mp4");
        View previous = activity.findViewById(R.id.PrevVideoImage);
        View next = activity.findViewById(R.id.NextVideoImage);
        assertEquals(View.INVISIBLE, next.getVisibility());
        // One previous tap goes from 16 to 14, whose title the bar shows; later, two next taps are
        // needed to get from 13 back to 16.
        previous.performClick();
        assertEquals("Drum Circle", ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, next.getVisibility());
        Portal.await(() -> player.isPlaying());
        assertPlaying("http://m.streamhost.example/media/14.mp4");
        previous.performClick();
        // Previous is hidden at 13, so 13 is the first video the screen reaches.
        assertEquals(View.INVISIBLE, previous.getVisibility());
        Portal.await(() -> player.isPlaying());
        assertPlaying("http://m.streamhost.example/media/13.mp4");
        next.performClick();
        next.performClick();
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals(View.INVISIBLE, next.getVisibility());
        Portal.await(() -> player.isPlaying());
        assertPlaying("http://m.streamhost.example/media/16.mp4");
    }

    @Test
    public void downloadEnqueuesTheLinkOrRefusesAShortOne() throws Exception {
        open("Comedy", 1);
        activity.findViewById(R.id.downloadimage).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The enqueued request is looked up by the id the activity keeps in downloadId.
        DownloadManager.Request request = shadowOf(manager).getRequest(VideoDetailsActivity.downloadId);
        assertEquals(Uri.parse("http://m.streamhost.example/download/2.3gp"), shadowOf(request).getUri());
        // The file goes to the Download folder, named after the program with the link's extension:
        // Stand Up Night plus .3gp.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/Stand Up Night.3gp"));
        // A receiver for the download-complete broadcast is registered as well.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));

        open("Comedy", 2);
        activity.findViewById(R.id.downloadimage).performClick();
        // Comedy row 2 has a link the screen treats as too short, so it shows a toast and enqueues
        // nothing.
        assertEquals("No Url to Download", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsAChooserAndUploadPausesForItsScreen() throws Exception {
        open("Comedy", 0);
        activity.findViewById(R.id.shareimage).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.droid.videos.xvideosasia"));

        activity.findViewById(R.id.upload_video).performClick();
        // Upload pauses the player before UploadActivity is started.
        assertFalse(player.isPlaying());
        assertEquals(UploadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void touchTogglesTheControlsAndPlayPauseToggles() throws Exception {
        open("Comedy", 0);
        View controls = activity.findViewById(R.id.mediaControlLayout);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Each touch down on the player toggles the control bar: the first hides it and the second
        // shows it.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.INVISIBLE, controls.getVisibility());
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, controls.getVisibility());
        activity.findViewById(R.id.playpauseimage).performClick();
        assertFalse(player.isPlaying());
        activity.findViewById(R.id.playpauseimage).performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void seekBarPercentSeeksAndTheElapsedTimeShows() throws Exception {
        open("Comedy", 0);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.mediacontroller_progress);
        // Paused so the position holds still while it is checked.
        player.pause();
        seekBar.setProgress(40);
        activity.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        // Progress 40 out of 100 on the 4,000,000 ms video seeks to 40% of it, which is 1,600,000
        // ms.
        assertEquals(1600000, player.getCurrentPosition());
        player.seekTo(3725000);
        // Idling 200 ms of main-looper time lets the activity's update task run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // 3,725,000 ms is 3,725 s, or 1 h 2 min 5 s, shown as 1:2:05 with only the seconds padded.
        // The bar shows 3,725,000 / 4,000,000 = 93.1%, cut to 93.
        assertEquals("1:2:05", text(R.id.playertotaltime));
        assertEquals(93, seekBar.getProgress());

        activity.onBackPressed();
        // The update task is private, so it is fetched by reflection to check that back removed it
        // from the handler.
        Field updates = VideoDetailsActivity.class.getDeclaredField("mUpdateTimeTask");
        updates.setAccessible(true);
        assertFalse(activity.handler.hasCallbacks((Runnable) updates.get(activity)));
    }

    @Test
    public void fullscreenOnAndOff() throws Exception {
        open("Comedy", 0);
        activity.findViewById(R.id.fullscreenImage).performClick();
        // Fullscreen locks landscape and hides the action bar and the ad view.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // Back while in fullscreen leaves fullscreen instead of finishing, restoring portrait, the
        // bar and the ad.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }
}
