/*
 * Wraps a Google Analytics Tracker as a lazily created singleton and builds screen-view and event
 * hits from fixed category, action and label strings. Callers must assign tracker on the instance
 * from getInstance before sending, since every send method uses that field directly. Each event
 * passes through addCustomDimension, which sets custom dimension 1 to Application.androidId, and
 * each event carries the value 1. The browse, search and rating senders return without sending
 * when a required string is null or empty; sendEvent and sendScreenView make no such check.
 */
package com.obdanix.UI.Utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obdanix.UI.Application;

public final class AnalyticsHelper {

	/**
	 * These public static strings are not final, so any caller can reassign them at runtime and
	 * change every later hit that reads them.
	 */
	public static String browsedAction                = "browsed";
	public static String unablePlayAction             = "unable to play";

	public static String browsedSettingsAction		  = "browsed settings";
	public static String paidContentAction			  = "paid for content";
	public static String searchAction								  = "search";
	public static String paymentFailedAction			  = "payment failed";
	public static String unsubscribeAction            = "unsubscribe";
	public static String playedAction				  = "played";

	public static String space					 = " ";
	public static String categoryLabel           = "catogory";
	public static String contentIdLabel          = "content id";
	public static String contentNameLabel        = "content name";
	public static String purchaseIdLabel		 = "purchase id";
	public static String failureReasonLabel      = "reason for failure";
	public static String tvStreamedMinutes       = "tv streamed for (m)";
	public static String moviesStreamedMinutes   = "movies streamed for (m)";
	public static String moviesPurchasedLabel    = "movies purchased for";
	public static String liveTvPurchasedLabel    = "live tv purchased for";
	public static String liveTvShowPurchasedLabel= "live tv show purchased for";
	public static String totalPurchasesLabel     = "total purchases";
	public static String sharedAboutAppLabel     = "shared about vidora";
	public static String joiningDateLabel        = "joining date";
	public static String joinedOnLabel           = "joined on";

	public static String playedEvent = "played";
	public static String playedLiveTvAction          = "played live tv";
	public static String playedMoviesAction          = "played movies";
	public static String playedVideosAction          = "played videos";
	public static String playedStarSportsAction      = "played star sports";
	public static String playedFtvAction             = "played ftv";
	public static String unsubscribeEvent            = "unsubscribe";
	public static String playedTriviaAction          = "played triva";

	public static String splashScreenName = "Splash Screen";
	public static String videoDetailsScreenName = "Video Details Screen";
	public static String settingsScreenName = "Settings Screen";
	public static String searchScreenName = "Search Screen";
	public static String videosScreenName = "Videos Screen";
	public static String homeScreenName = "Home Screen";

	public static String otpScreenName = "OTP Screen";
	public static String otpConfirmScreenName = "OTP Confirm Screen";

	/**
	 * playCategory and playedVerb feed sendEvent, browseCategory and browsedVerb feed
	 * sendBannerEvent, searchCategory and searchActionName feed sendSearchEvent, and usersCategory
	 * feeds sendRatingEvent.
	 */
	public static String playCategory = "Play";
	public static String youtubeLabel = "youtube";
	public static String playedVerb = "played";
	public static String paymentsCategory = "payments";

	public static String paymentFailedEvent = "payment failed";
	public static String paidContentEvent = "paid for content";
	public static String playErrorCategory = "Play_Error";
	public static String unablePlayEvent = "unable to play";
	public static String updatesCategory = "updates";
	public static String fetchedUpdatesAction = "fetched updates";
	public static String recommendationCategory = "recommendation";
	public static String playAction = "play";
	public static String reminderCategory = "reminder";
	public static String notificationCategory = "notification";
	public static String opensAction = "opens";
	public static String opensAutoReminderAction = "opens-auto-reminder";
	public static String opensEpgReminderAction = "opens-epg-reminder";
	public static String localisationCategory = "Localisation";
	public static String displaySettingsAction = "display settings";
	public static String socialCategory = "Social";
	public static String shareAction = "share";
	public static String downloadCategory = "Download";
	public static String downloadedAction = "Downloaded";
	public static String browseCategory = "browse";
	public static String browsedVerb = "browsed";

	public static String usersCategory = "users";
	/**
	 * sendRatingEvent builds its action from its own string literals with this same text, so
	 * changing these three fields does not change rating actions.
	 */
	public static String likeLabel = "Like";
	public static String dislikeLabel = "Dislike";
	public static String favoriteLabel = "Favorite";
	public static String searchCategory = "search";
	public static String searchActionName = "search";
	public static String filterAction = "filter";

	private static final String MIXPANEL_DISTINCT_ID_NAME = "Mixpanel Example $distinctid";
	/**
	 * Holds the single shared instance, created on the first getInstance call.
	 */
	private static AnalyticsHelper instance = null;
	public boolean dispatchEnabled = false;
	public boolean trackingEnabled = true;
	public Context appContext = null;
	/**
	 * Must be set before any send method runs; a null tracker throws NullPointerException on the
	 * first send.
	 */
	public Tracker tracker;
	private static int cardMaxPositionbrowsed = 1;

	public static String currencyCode = "INR";

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AnalyticsHelper getInstance() {
		if ( instance == null ) {
			instance = new AnalyticsHelper();
		}
		return instance;
	}

	/**
	 * Sends an App Screen visit data.
	 *
	 * @param screenName Screen Name
	 */
	public final void sendScreenView(String screenName) {
		// setScreenName stays set on the tracker, so later hits from this tracker also carry this
		// screen name until it is changed.
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Sends an Event for play category.
	 *
	 * @param labelValue event label
	 * @param playType appended to the action
	 */
	public final void sendEvent(String labelValue, String playType) {
		// Example: sendEvent("Movie A", "movies") sends category "Play", action "played movies",
		// label "Movie A" and value 1, plus custom dimension 1.
		tracker.send(addCustomDimension(new HitBuilders.EventBuilder()
		        .setCategory(playCategory)
		        .setAction(playedVerb + " " + playType)
		        .setLabel(labelValue)
		        .setValue(1)).build());
	}

	/**
	 * Sends an Event for browse category.
	 *
	 * @param programName event label
	 * @param genre appended to the action
	 * @param fromBanner whether the video was reached from a banner
	 */
	public final void sendBannerEvent(String programName, String genre, boolean fromBanner) {
		// A null or empty program name or genre drops the event silently.
		if (TextUtils.isEmpty(programName) || TextUtils.isEmpty(genre)) {
			return;
		}

		// With fromBanner true and genre "Drama", the action is "browsed Banner_Drama"; with
		// fromBanner false it is "browsed Drama". The program name becomes the label.
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
		        .setCategory(browseCategory)
		        .setAction(fromBanner ? browsedVerb + " Banner_" + genre : browsedVerb + " " + genre)
		        .setLabel(programName)
		        .setValue(1);
		tracker.send(addCustomDimension(eventBuilder).build());
	}

	/**
	 * Sets custom dimension 1 on the builder it is given and returns that same builder, so the
	 * call fits inside a chained build call.
	 */
	public static HitBuilders.EventBuilder addCustomDimension(HitBuilders.EventBuilder eventBuilder) {
		eventBuilder.setCustomDimension(1, Application.androidId);
		return eventBuilder;
	}

	/**
	 * Sends an Event for Search category.
	 *
	 * @param query search text
	 */
	public final void sendSearchEvent(String query) {
		// A null or empty query sends nothing; otherwise the query text itself becomes the label.
		if (TextUtils.isEmpty(query)) {
			return;
		}

		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
		        .setCategory(searchCategory)
		        .setAction(searchActionName)
		        .setLabel(query)
		        .setValue(1);
		tracker.send(addCustomDimension(eventBuilder).build());
	}

	/**
	 * Sends an Event for Rating category.
	 *
	 * @param value 0 for dislike, 1 for like, anything else for favorite
	 * @param id event label
	 * @param title appended to the action
	 */
	public final void sendRatingEvent(int value, String id, String title) {
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(title)) {
			return;
		}

		// A value of 0 gives "Dislike" and 1 gives "Like"; any other number, such as 2 or -1,
		// gives "Favorite". With title "Song" and value 1, the action is "Like_Song", and the
		// label is the id.
		String likeString = (value == 0) ? "Dislike" : (value == 1) ? "Like" : "Favorite";
		HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
		        .setCategory(usersCategory)
		        .setAction(likeString + "_" + title)
		        .setLabel(id)
		        .setValue(1);
		tracker.send(addCustomDimension(eventBuilder).build());
	}
}
