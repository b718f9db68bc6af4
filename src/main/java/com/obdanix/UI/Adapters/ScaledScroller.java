package com.obdanix.UI.Adapters;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/*ScaledScroller is used for custom banner speeds using the scroller api; durationScale is increased to decrease the speed of
 * the banner view*/
public final class ScaledScroller extends Scroller
{
	/**
	 * A scale of 1.0 keeps the caller's duration. With 2.0, a 250 ms scroll takes 500 ms.
	 */
	double durationScale = 1.0;
	public ScaledScroller(Context context, Interpolator interpolator)
	{
		super(context, interpolator);
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
    {
        // The scaled duration is truncated to int, e.g. 250 * 1.3 gives 325.
        super.startScroll(startX, startY, dx, dy, (int)(duration * durationScale));
    }
}
