/*
 * Caches one Google Analytics Tracker per TrackerName and creates each one on first request from
 * the same tracker XML configuration. getTracker is synchronized, so concurrent first calls for
 * one name create only one tracker.
 */
package com.obdanix.UI.Utils;

import android.content.Context;

import com.droid.videos.xvideosasia.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public final class GATracker {
	HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	public final synchronized Tracker getTracker(TrackerName trackerId, Context pContext) {
		if (!trackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(pContext);
			// every tracker name uses the same configuration
			Tracker t = analytics.newTracker(R.xml.tracker);
			// Every new tracker also resets the shared local dispatch period to 30 seconds for the
			// whole GoogleAnalytics instance.
			analytics.setLocalDispatchPeriod(30);
			trackers.put(trackerId, t);
		}
		return trackers.get(trackerId);
	}

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

}
