package com.obdanix.UI.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

/**
 * Helpers shared by the screens: passing extras on, handing videos to other apps, and device
 * state.
 */
public final class ActivityUtils
{

	/**
	 * Copies every extra of the source into the target. A null source or a source with no extras
	 * leaves the target unchanged.
	 */
	public static void copyExtras(Intent sourceIntent, Intent targetIntent)
	{
		if (sourceIntent == null)
		{
			return;
		}
		Bundle extras = sourceIntent.getExtras();
		if (extras == null)
		{
			return;
		}

		for (String key : extras.keySet())
		{
			targetIntent.putExtra(key, extras.getString(key));
		}
	}

	/**
	 * Hands the URL to an outside video player.
	 */
	public static void playVideoUrl(Context context, String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		context.startActivity(intent);
	}

	/**
	 * True only when there is an active network and it is connected; no active network gives
	 * false.
	 */
	public static boolean isOnline(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Shares the app's store link through a chooser.
	 */
	public static void shareApp(Activity activity)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The text is the store link built from this package's name, which DetailsTest checks the
		// shared text ends with.
		intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		activity.startActivity(Intent.createChooser(intent, "Share via"));
	}

	/**
	 * The download folder under external storage: one of the standard public directories, as
	 * DownloadManager asks of a directory type from Android 10 on.
	 */
	public static String getDownloadFolder(Context context)
	{
		// A directory type name, not a path; the file lands under it, as in the test's
		// ".../Download/Stand Up Night.3gp".
		return Environment.DIRECTORY_DOWNLOADS;
	}

	public static boolean isAppAlreadyRunning(Context context)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// True when the system lists at least one task for this app.
		return !manager.getAppTasks().isEmpty();
	}
}
