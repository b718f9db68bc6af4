/*
 * Lets a caller fix the view's size in pixels: setPlayerSize stores the size and requests a
 * layout, and onMeasure then uses it instead of the parent's measure specs.
 */
package com.obdanix.UI.media;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A VideoView that measures to the size given to setPlayerSize.
 */
public class VideoViewExtn extends VideoView {

	private int playerWidth;
	private int playerHeight;

	public VideoViewExtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayerSize(int width, int height) {
		playerWidth = width;
		playerHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both values must be above 0; otherwise, as before any call, the view measures as a plain
		// SurfaceView.
		if (playerWidth > 0 && playerHeight > 0) {
			setMeasuredDimension(playerWidth, playerHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
