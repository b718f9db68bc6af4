/*
 * Wraps a MediaPlayer behind a small state machine: currentState tracks what the player has
 * reached, and targetState tracks what callers last asked for. Opening needs both a URI and a live
 * surface, so setVideoURI and surfaceCreated each try openVideo, and the second of the two
 * succeeds. The private listeners update state, forward to the listeners set from outside, and on
 * preparation replay a pending seek and start. Destroying the surface releases the player.
 */
package com.obdanix.UI.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays one video on its surface. The MediaPlayer for the URI given to setVideoURI is opened once
 * the surface exists; start and seekTo called before it is prepared take effect when it is.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	private static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	public MediaPlayer mediaPlayer;
	/**
	 * targetState is set by start and pause even while preparing, so onPrepared knows whether to
	 * start.
	 */
	public int currentState = STATE_IDLE;
	public int targetState = STATE_IDLE;

	private Uri uri;
	private SurfaceHolder surfaceHolder;
	/**
	 * A seek in ms that waits for a player not yet prepared; 0 means none is pending.
	 */
	private int seekWhenPrepared;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
		seekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	private void openVideo() {
		if (uri == null || surfaceHolder == null) {
			return;
		}
		// Any earlier player is reset and released first, so only one player ever holds the
		// surface.
		release();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(errorListener);
			mediaPlayer.setDataSource(getContext(), uri);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.prepareAsync();
			// prepareAsync returns at once, and the state stays PREPARING until preparedListener
			// runs.
			currentState = STATE_PREPARING;
		} catch (Exception e) {
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			// A failure during setup goes through the same path as a player error and ends in
			// STATE_ERROR.
			errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = STATE_IDLE;
		}
	}

	private boolean isInPlaybackState() {
		// True only for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED; MediaPlayer calls are
		// made only in these states.
		return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
				&& currentState != STATE_PREPARING;
	}

	public void start() {
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = STATE_PLAYING;
		}
		// Recorded even when the player is not ready, so onPrepared starts it later.
		targetState = STATE_PLAYING;
	}

	public void pause() {
		if (isInPlaybackState() && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			currentState = STATE_PAUSED;
		}
		targetState = STATE_PAUSED;
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	/**
	 * Before preparation the duration reads -1 and the position reads 0.
	 */
	public int getDuration() {
		return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
	}

	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			seekWhenPrepared = 0;
		} else {
			// Saved for preparedListener. A seek to 0 before preparation stores 0, the same as no
			// seek, which matches the starting position anyway.
			seekWhenPrepared = msec;
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			currentState = STATE_PREPARED;
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared(mp);
			}
			// The pending seek is applied before start, so playback begins at the saved position.
			// seekTo clears it because the state is now PREPARED.
			if (seekWhenPrepared != 0) {
				seekTo(seekWhenPrepared);
			}
			if (targetState == STATE_PLAYING) {
				start();
			}
		}
	};

	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			currentState = STATE_PLAYBACK_COMPLETED;
			targetState = STATE_PLAYBACK_COMPLETED;
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(mp);
			}
		}
	};

	private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			if (onErrorListener != null) {
				onErrorListener.onError(mp, what, extra);
			}
			// Returning true tells MediaPlayer the error is handled, so onCompletion does not
			// follow it.
			return true;
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		openVideo();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// When the surface goes, the player is released; a new surface reopens the URI from the
		// start unless a seek is still pending.
		surfaceHolder = null;
		release();
	}
}
