/*
 * Runs once when the app process starts and fills static fields that the screens read later. It
 * records the device's Android ID and sets up the shared analytics helper with a tracker. It then
 * stores the name of the first Google account on the device, sets the upload service namespace,
 * and picks an application type from the package name. MainActivity, for example, colors its
 * action bar from applicationType.
 */
package com.obdanix.UI;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;

import com.obdanix.UI.Utils.AnalyticsHelper;
import com.obdanix.UI.Utils.GATracker;

import net.gotev.uploadservice.UploadService;

public class Application extends android.app.Application
{

	/**
	 * Build flavor chosen in onCreate from the package name; NONE stays when no rule matches.
	 */
	public static enum APPLICATION_TYPES
	{
		FUNDOO,
		FUNNY,
		VIRAL,
		HOTVIDEOS,
		HOTCLIPS,
		MYKIDS,
		XVIDEOS,
		NONE
	}
	/**
	 * Static flag shared across screens; SearchActivity uses it so that, when an ad is loaded,
	 * taps alternate between showing the ad and opening the video directly.
	 */
	public static boolean adShown=false;
	public static String androidId;
	public static String googleAccountName;
	public static APPLICATION_TYPES applicationType=APPLICATION_TYPES.NONE;
	public Application()
	{
	}
	
	public void onCreate()
	{
		super.onCreate();
		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		AnalyticsHelper analyticsHelper = AnalyticsHelper.getInstance();
		Context applicationContext = getApplicationContext();
		analyticsHelper.dispatchEnabled = false;
		analyticsHelper.trackingEnabled = true;
		analyticsHelper.appContext = applicationContext;
		// Always true here because it is set just above; the tracker is built against the
		// application context.
		if (analyticsHelper.trackingEnabled)
		{
			analyticsHelper.tracker = new GATracker().getTracker(GATracker.TrackerName.APP_TRACKER, applicationContext);
		}
		
		AccountManager accountManager=(AccountManager)getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts=accountManager.getAccounts();
		googleAccountName=null;
		
		UploadService.NAMESPACE = "com.droid.videos.xvideosasia";
		
		// Only the first account whose type is com.google is kept; with none, googleAccountName
		// stays null.
		for(Account account:accounts)
		{
			if(account.type.equalsIgnoreCase("com.google"))
			{
				googleAccountName=account.name;
				break;
			}
			
		}
		String packageName=getPackageName();
		// The exact package match is tested first, then the substring checks in fixed order, so a
		// name containing several keywords gets the first one listed.
		if(packageName.equalsIgnoreCase("com.fundooovideos"))
		{
			applicationType=APPLICATION_TYPES.FUNDOO;
		}
		else if(packageName.contains("funny"))
		{
			applicationType=APPLICATION_TYPES.FUNNY;
		}
		else if(packageName.contains("viral"))
		{
			applicationType=APPLICATION_TYPES.VIRAL;
		}
		else if(packageName.contains("hotvideos"))
		{
			applicationType=APPLICATION_TYPES.HOTVIDEOS;
		}
		else if(packageName.contains("hotclips"))
		{
			applicationType=APPLICATION_TYPES.HOTCLIPS;
		}
		else if(packageName.contains("mykids"))
		{
			applicationType=APPLICATION_TYPES.MYKIDS;
		}
		else if(packageName.contains("xvideos"))
		{
			applicationType=APPLICATION_TYPES.XVIDEOS;
		}
	}
	
}
