package com.obdanix.UI.Adapters;

import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * A {@link android.support.v4.view.PagerAdapter} that recycles the views of removed pages.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final RecycleBin mRecycleBin;

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    /**
     * Sets up a single view type. Its one scrap map is also the default scrap, so viewTypeCount is
     * 1 and every lookup below uses defaultScrap.
     */
    private RecyclingPagerAdapter(RecycleBin recycleBin) {
        mRecycleBin = recycleBin;
        var size = 1;
        var scrapViews = (SparseArray<View>[])new SparseArray[size];

        for (var i = 0; i < size; i++) {
            scrapViews[i] = new SparseArray<>();
        }
        recycleBin.viewTypeCount = size;
        recycleBin.defaultScrap = scrapViews[0];
        recycleBin.scrapViews = scrapViews;
        
    }



    @Override
    public void notifyDataSetChanged() {
    	final RecycleBin recycleBin = mRecycleBin;
        // move all active views to the scrap views
        final View[] activeViews = recycleBin.activeViews;
        final int[] activeViewTypes = recycleBin.activeViewTypes;
        final boolean typeHint = recycleBin.viewTypeCount > 1;

        SparseArray<View> scrapView = recycleBin.defaultScrap;
        for (int i = activeViews.length-1; i>=0; i--) {
            final View victim = activeViews[i];
            if (victim != null) {
                final var whichScrap = activeViewTypes[i];

                activeViews[i] = null;
                // A type of -1 marks the slot as empty. Negative types are cleared here but not
                // kept for reuse.
                activeViewTypes[i] = -1;

                if (whichScrap < 0)  {
                    
                	continue;
                } 

                // With one view type, victims stay in the default scrap.
                if (typeHint) scrapView = recycleBin.scrapViews[whichScrap];

                scrapView.put(i, victim);
                // Clearing the delegate stops a reused view from keeping the previous page's
                // accessibility handling. setAccessibilityDelegate exists from API 14.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    victim.setAccessibilityDelegate(null);
                }
            }
        }

        // trim each scrap list down to the number of active views
        final int cacheCount = recycleBin.activeViews.length;
        final int typeCount = recycleBin.viewTypeCount;
        final var scrapViews = recycleBin.scrapViews;
        
        for (var i=0; i < typeCount; i++) {
            scrapView = scrapViews[i];
            var scrapCount = scrapView.size();
            // Example: 5 scrapped and 3 active gives an excess of 2, so the two largest keys are
            // dropped. An excess of zero or less removes nothing.
            var excess = scrapCount - cacheCount;
            var j = scrapCount-1;
            var k = 0;
            while (k < excess) {
            	final int key = scrapView.keyAt(j);
                scrapView.remove(key);
                j--;
                k++;
            }
        }
        super.notifyDataSetChanged();
        
    }

    /**
     * Return the {@link View} that will be used to display the
     * given <code>position</code> of the data set.
     * 
     * @param position The position of the {@link View} which will be returned
     * @param view The {@link View} to recycle, if not null
     * @return A new {@link View} corresponding to the given <code>position</code>
     */
    public abstract View getPageView(int position, View view);
    
    /**
     * A type of AdapterView.ITEM_VIEW_TYPE_IGNORE means pages at that position are never
     * recycled. Any other value uses the default scrap while viewTypeCount is 1.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        var type = getItemViewType(position);
        View view = null;

        if (type != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
        	RecycleBin recycleBin = mRecycleBin;
        	if (recycleBin.viewTypeCount == 1) {
        		view = RecycleBin.getScrapView(recycleBin.defaultScrap, position);
        	} else if (type >= 0 && type < recycleBin.scrapViews.length) {
        		view = RecycleBin.getScrapView(recycleBin.scrapViews[type],position);
        	}
        }
        
        // getPageView gets a scrapped view or null, and must inflate a new one on null. The
        // returned view is also the page's key object, matched by identity in isViewFromObject.
        view = getPageView(position, view);
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
    	View view = (View) object;
        container.removeView(view);
        // The removed view is stored under its position, so instantiateItem for the same position
        // gets it back first.
        int type = getItemViewType(position);

        if (type != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
        	RecycleBin recycleBin = mRecycleBin;
        	if (recycleBin.viewTypeCount == 1) {
        		recycleBin.defaultScrap.put(position,view);
        	} else {
        		recycleBin.scrapViews[type].put(position,view);
        	}
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                view.setAccessibilityDelegate(null);
            }
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
