package com.obdanix.UI.Utils;

import java.util.HashMap;

/**
 * What the app knows of the device, and the one map that hands objects between screens.
 */
public final class sessionData
{
	/**
	 * Created lazily; getInstance is synchronized so that first calls from two threads still share
	 * one instance.
	 */
	private static sessionData instance;

	public String osVersion;
	public String appName;
	public String deviceModel;
	public String cellId;
	public String locationAreaCode;
	public String imei;
	public String mobileCountryCode;
	public String mobileNetworkCode;
	/**
	 * A plain HashMap: access from more than one thread needs its own locking.
	 */
	public final HashMap<String, Object> dataMap = new HashMap<String, Object>();

	public static synchronized sessionData getInstance()
	{
		if (instance == null)
		{
			instance = new sessionData();
		}
		return instance;
	}
}
