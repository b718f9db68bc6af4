/*
 * Handles broadcasts but acts only on DownloadManager's download-complete action. For that action
 * it logs the static download counter and reads the download id extra, which defaults to -1 when
 * absent. Each broadcast stores the context in a field and opens the default shared preferences
 * and an editor. All the Picasso target's callbacks do nothing.
 */
package com.obdanix.UI.Receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class DownloadReceiver extends BroadcastReceiver {
	private Context mContext;
	private boolean isAdsReq;
	private int mDownloadStatus = 0;
	private boolean appIsNotActive = true;
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	private static int downloadCnt = 0;
	String[] activityClassNames = { "com.mufttv.VideoDetailActivity",
	"com.mufttv.DetailActivity",
	"com.mufttv.MainActivityNav",
	"com.mufttv.view.SearchFilterActivity",
	"com.mufttv.MoreActivity"};

	Target bitmapTarget =  new Target() {
		@Override
		public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

		}

		@Override
		public final void onBitmapFailed(Drawable errorDrawable) {

		}

		@Override
		public final void onPrepareLoad(Drawable placeHolderDrawable) {

		}

	};


	@Override
	public void onReceive(Context pContext, Intent intent) {
		mContext = pContext;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		editor = sharedPreferences.edit();
		try {

			// getAction() may return null, and calling equalsIgnoreCase on it throws
			// NullPointerException; the catch below only prints the stack trace.
			if (intent.getAction().equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				System.out.println("robin downloadCnt " + downloadCnt);
				intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

}
