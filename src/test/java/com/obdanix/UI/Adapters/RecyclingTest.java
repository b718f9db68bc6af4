/*
 * Checks under Robolectric how RecycleBin.getScrapView picks a scrapped view and how
 * RecyclingPagerAdapter reuses pages. A destroyed page is handed back for the same position,
 * notifyDataSetChanged drops the scrap, and a page of view type -1 is never reused.
 */
package com.obdanix.UI.Adapters;

import static org.junit.Assert.*;

import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecyclingTest {

    /** Pages are new views unless a scrapped one is handed in; position 9 is never recycled. */
    static final class Pages extends RecyclingPagerAdapter {
        /**
         * Holds the view getPageView last received, which is null when nothing was handed in.
         */
        View handedIn;

        @Override
        public View getPageView(int position, View view) {
            handedIn = view;
            return view != null ? view : new View(RuntimeEnvironment.getApplication());
        }

        @Override
        public int getItemViewType(int position) {
            return position == 9 ? -1 : 0;
        }

        @Override
        public int getCount() {
            return 10;
        }
    }

    @Test
    public void scrapViewPrefersItsPositionElseTheLargestKey() {
        SparseArray<View> scrap = new SparseArray<>();
        // An empty scrap array yields null.
        assertNull(RecycleBin.getScrapView(scrap, 0));
        View two = new View(RuntimeEnvironment.getApplication());
        View five = new View(RuntimeEnvironment.getApplication());
        View seven = new View(RuntimeEnvironment.getApplication());
        scrap.put(2, two);
        scrap.put(7, seven);
        scrap.put(5, five);
        assertSame(five, RecycleBin.getScrapView(scrap, 5));
        // Position 0 has no entry, so the view under the largest key, 7, is taken and removed. The
        // next call takes 2, leaving the array empty.
        assertSame(seven, RecycleBin.getScrapView(scrap, 0));
        assertSame(two, RecycleBin.getScrapView(scrap, 0));
        assertEquals(0, scrap.size());
    }

    @Test
    public void destroyedPagesComeBackUntilTheDataChanges() {
        Pages pages = new Pages();
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        // The first instantiate has no scrap, so getPageView gets null and builds the page.
        View page = (View) pages.instantiateItem(container, 3);
        assertNull(pages.handedIn);
        pages.destroyItem(container, 3, page);
        // destroyItem takes the page out of the container as well as keeping it.
        assertEquals(0, container.getChildCount());
        assertSame(page, pages.instantiateItem(container, 3));
        assertSame(page, pages.handedIn);

        pages.destroyItem(container, 3, page);
        pages.notifyDataSetChanged();
        // After notifyDataSetChanged the scrapped page is not handed back, so a new one is built.
        pages.instantiateItem(container, 3);
        assertNull(pages.handedIn);

        View unrecycled = (View) pages.instantiateItem(container, 9);
        pages.destroyItem(container, 9, unrecycled);
        // Type -1 pages are not kept on destroy, so none comes back for position 9.
        pages.instantiateItem(container, 9);
        assertNull(pages.handedIn);
    }
}
