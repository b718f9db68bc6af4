/*
 * Advances a ViewPager one page at a time on a Handler bound to the thread that builds the view.
 * startAutoScroll queues a task that reposts itself, and stopAutoScroll removes it. The
 * constructor swaps in a ScaledScroller through reflection, so every slide runs slower.
 */
package com.obdanix.UI.Adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves on to the next page every INTERVAL ms between startAutoScroll and
 * stopAutoScroll, sliding through a ScaledScroller so that the banners move slowly.
 */
public class AutoScrollViewPager extends ViewPager {

	public static final long INTERVAL = 4000;
	private final Handler handler = new Handler();
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// The modulo wraps the last page back to the first: with 3 pages, current 2 gives
				// (2 + 1) % 3 = 0.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			// The task reposts even with no adapter or a single page, so the loop runs until
			// stopAutoScroll.
			handler.postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			ScaledScroller scroller = new ScaledScroller(context, new DecelerateInterpolator());
			scroller.durationScale = 3.0;
			Field field = ViewPager.class.getDeclaredField("mScroller");
			// mScroller is private to ViewPager; if it cannot be found or set, the exception is
			// printed and the default scroller stays.
			field.setAccessible(true);
			field.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startAutoScroll() {
		// Removing first keeps repeated starts from queuing two tasks at once.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, INTERVAL);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(scrollTask);
	}
}
