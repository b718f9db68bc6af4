package com.obdanix.UI.Adapters;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps views that were removed from the pager so they can be handed back to the adapter
 * instead of inflating new ones.
 */
public final class RecycleBin  {

	SparseArray<View>[] scrapViews;
	int viewTypeCount;
	SparseArray<View> defaultScrap;
	View[] activeViews = new View[0];
	int[] activeViewTypes = new int[0];
	/**
	 * Removes and returns a view from the given scrap map. The one stored under this position
	 * wins; otherwise it takes the entry with the largest key, because SparseArray keeps keys in
	 * ascending order. Returns null when the map is empty.
	 */
	static View getScrapView(SparseArray<View> scrapViews, int position) {
		final int size = scrapViews.size();
        if (size > 0) {
            // Prefer the view that was last used for this position
            for (int i = 0; i < size; i++) {
                var key = scrapViews.keyAt(i);
                View view = scrapViews.get(key);
                if (key == position)  {
                    // Found the match!
                    scrapViews.remove(key);
                    return view;
                }
            }

            // Otherwise take the last one
            View result = scrapViews.valueAt(size-1);
            int key = scrapViews.keyAt(size-1);
            scrapViews.remove(key);
            return result;
        } else {
            return null;
        }
	}
}
