/*
 * A plain holder with public fields and no behaviour; whoever parses the message sets them
 * directly. Fields that are never set keep Java defaults, null for the strings and 0 for the ints,
 * so a 0 hour, minute or second cannot be told apart from a missing one.
 */
package com.obdanix.UI.data;

/**
 * The attributes of a push message's "n" element, as GCMPushReceiverService reads them.
 */
public class PushNotification {

	public String id;
	public int idHash;
	public String tickerText;
	public String messageText;
	public String piValue;
	public String pdValue;
	public int startHour;
	public int startMinute;
	public int startSecond;
	public int endHour;
	public int endMinute;
	public int endSecond;
	public int alarmHour;
	public int alarmMinute;
	public String pValue;
	public String rdValue;
	public int repeatHour;
	public int repeatMinute;
	public int repeatSecond;
	public String atValue;
	public String cValue;
	public int timeType;
	public String bigImageUrl;
	public String audioUrl;
	public int delayTimerMin;
	public String ndValue;
	public String nsValue;
	public int notifyLights;
	public String twoValue;
	public String threeValue;
	public String wifiValue;
	public String cidValue;
	public String cnValue;
	public int expandNotification;
}
