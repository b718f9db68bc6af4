/*
 * Exercises the genre list, row taps, the list screen's action bar and the search screen under
 * Robolectric against the test portal. PortalServer can be stopped and restarted mid-test to make
 * requests fail. Titles are read by building each row view from the grid's unwrapped adapter. The
 * paging test drives the list fragment's scroll listener by hand and reads its private isloading
 * flag to watch a failed page request end and a later one succeed.
 */
package com.obdanix.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.droid.videos.xvideosasia.R;
import com.google.gson.Gson;
import com.obdanix.UI.Adapters.VideoGridAdapter;
import com.obdanix.UI.Utils.sessionData;
import com.obdanix.UI.data.VideoContentData;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ListAndSearchTest {

    /**
     * getOriginalAdapter skips the header and footer wrapper, so the indexes are row indexes.
     */
    private static List<String> titles(GridViewWithHeaderAndFooter grid) {
        ListAdapter adapter = grid.getOriginalAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.grid_item_title)).getText().toString());
        }
        return titles;
    }

    /** Taps the genre at this position of the home grid and waits for at least that many rows. */
    private static GridViewWithHeaderAndFooter openGenre(MainActivity main, int position, int size) throws Exception {
        GridView genres = (GridView) main.findViewById(R.id.gridView);
        // The tap goes to the home grid's child at the given position, which must already be laid
        // out.
        genres.performItemClick(genres.getChildAt(position), position, position);
        Portal.await(() -> main.findViewById(R.id.videosgridView) != null);
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) main.findViewById(R.id.videosgridView);
        // Waits for at least size rows, not an exact count.
        Portal.await(() -> grid.getOriginalAdapter().getCount() >= size);
        return grid;
    }

    @Test
    public void genreListLoadsItsFirstPageThenTheNext() throws Exception {
        MainActivity main = Portal.startApp();
        GridView genres = (GridView) main.findViewById(R.id.gridView);
        // With the portal down the first page fails; the test only needs the spinner to stop
        // showing.
        PortalServer.stop();
        try {
            genres.performItemClick(genres.getChildAt(0), 0, 0);
            Portal.await(() -> main.findViewById(R.id.videosgridView) != null);
            View spinner = main.findViewById(R.id.content_videos).findViewById(R.id.progressBar);
            Portal.await(() -> spinner.getVisibility() != View.VISIBLE);
        } finally {
            // Restarted in finally, so later steps and tests find the portal up even if a wait
            // fails.
            Portal.start();
        }
        main.onBackPressed();
        Portal.await(() -> main.findViewById(R.id.videosgridView) == null);

        // Page 1 is answered, then the portal goes down: page 2, asked for as soon as page 1
        // shows, fails, and the next scroll asks for it again.
        PortalServer portal = Portal.start();
        // The tap, and the main-looper work it queues, run while the test holds the server
        // object's lock.
        synchronized (portal) {
            genres.performItemClick(genres.getChildAt(0), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits up to 1,000 × 5 ms, about 5 s, for work to be queued on the main looper.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(5);
        }
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) main.findViewById(R.id.videosgridView);
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.content_videos);
        // isloading is private to the fragment, so it is read by reflection.
        Field loading = list.getClass().getDeclaredField("isloading");
        loading.setAccessible(true);
        // The grid's scroll listener is taken from its shadow, so scrolls can be reported without
        // real scrolling.
        AbsListView.OnScrollListener scroll = shadowOf(grid).getOnScrollListener();
        PortalServer.stop();
        try {
            Portal.await(() -> grid.getOriginalAdapter().getCount() == 10);
            // Page 1 gives these ten titles in portal order.
            assertEquals(Arrays.asList("Office Pranks", "Stand Up Night", "Cat Fails", "Kitchen Chaos", "Street Mime",
                    "Wedding Bloopers", "Prank Calls", "Dance Fails", "Baby Laughs", "Dog Tricks"), titles(grid));
            // Reports first item 0 with 10 of 11 items visible. The flag turning true shows this
            // starts a page request, and turning false again shows the failed request has ended.
            scroll.onScroll(grid, 0, 10, 11);
            assertTrue(loading.getBoolean(list));
            Portal.await(() -> {
                try {
                    return !loading.getBoolean(list);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
        } finally {
            Portal.start();
        }
        scroll.onScroll(grid, 0, 10, 11);
        // Page 2 adds two rows: 10 + 2 = 12.
        Portal.await(() -> grid.getOriginalAdapter().getCount() == 12);
        assertEquals(Arrays.asList("Magic Gone Wrong", "Comedy Roast"), titles(grid).subList(10, 12));
    }

    @Test
    public void rowTapOpensDetailsOrAnOutsidePlayerByStreamType() throws Exception {
        MainActivity main = Portal.startApp();
        // Opens genre 1 of the home grid and waits for its 4 rows.
        GridViewWithHeaderAndFooter grid = openGenre(main, 1, 4);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("13", details.getStringExtra("videoid"));
        assertEquals(0, details.getIntExtra("frombanner", -1));
        // The tap stores the whole row list under videosData, which is the list the details screen
        // steps through.
        assertEquals(4, ((List<?>) sessionData.getInstance().dataMap.get("videosData")).size());

        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("video/*", outside.getType());
        assertEquals("http://m.streamhost.example/external/15", outside.getDataString());
    }

    @Test
    public void listBarsSearchAndUploadThenBackRestoresTheHomeBar() throws Exception {
        MainActivity main = Portal.startApp();
        openGenre(main, 2, 3);
        View bar = main.getSupportActionBar().getCustomView();
        // The list bar shows the genre title and the search view.
        assertEquals("Travel", ((TextView) bar.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.customsearchview).getVisibility());
        bar.findViewById(R.id.customsearchview).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.content_videos).findViewById(R.id.upload_video).performClick();
        assertEquals(UploadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onBackPressed();
        Portal.await(() -> main.findViewById(R.id.videosgridView) == null);
        // The same bar view is reused, so back resets its title and hides search.
        assertEquals("Videos Asia", ((TextView) bar.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, bar.findViewById(R.id.customsearchview).getVisibility());
    }

    @Test
    public void searchShowsMatchesOrSaysWhyNot() throws Exception {
        Portal.start();
        // The portal is started before the activity, which is fully set up here.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = (EditText) search.findViewById(R.id.searchtext);
        GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) search.findViewById(R.id.videosgridView);
        View noResults = search.findViewById(R.id.noRestxt);

        search.findViewById(R.id.searchImg).performClick();
        // An empty search box is refused with a toast.
        assertEquals("No Search Criteria Entered", ShadowToast.getTextOfLatestToast());

        box.setText("fail");
        search.findViewById(R.id.searchImg).performClick();
        Portal.await(() -> grid.getOriginalAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Cat Fails", "Dance Fails"), titles(grid));
        assertEquals(View.INVISIBLE, noResults.getVisibility());

        box.setText("nothing like this");
        // The keyboard's search action searches just as the button does.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Portal.await(() -> noResults.getVisibility() == View.VISIBLE);
        // No matches leaves the grid empty and shows the no-results text.
        assertEquals(0, grid.getOriginalAdapter().getCount());
    }

    @Test
    public void viewsTextShowsOnlyPositiveHits() throws Exception {
        // Built without setup; the activity serves only as the adapter's context.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).get();
        // Hits of 37, 0, -2, missing and non-numeric cover each case of the views rule.
        VideoContentData data = new Gson().fromJson("{\"rows\":[{\"PROG_NAME\":\"a\",\"HITS\":\"37\"},"
                + "{\"PROG_NAME\":\"b\",\"HITS\":\"0\"},{\"PROG_NAME\":\"c\",\"HITS\":\"-2\"},"
                + "{\"PROG_NAME\":\"d\"},{\"PROG_NAME\":\"e\",\"HITS\":\"many\"}]}", VideoContentData.class);
        VideoGridAdapter adapter = new VideoGridAdapter(activity, (ArrayList<VideoContentData.RowsEntity>) data.getRows());
        List<String> views = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            views.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.itemviews)).getText().toString());
        }
        // Only a positive number is shown, as it stands; every other value shows 0 views.
        assertEquals(Arrays.asList("37", "0 views", "0 views", "0 views", "0 views"), views);
    }
}
