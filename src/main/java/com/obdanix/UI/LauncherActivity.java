/*
 * Entry screen with no UI of its own. It fills the shared sessionData with the OS version, app
 * name, device model, cell location, a device identifier and the SIM's country and network codes.
 * It then forwards its own intent extras to SplashScreenActivity and finishes so it leaves the
 * back stack.
 */
package com.obdanix.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.droid.videos.xvideosasia.R;
import com.obdanix.UI.Utils.ActivityUtils;
import com.obdanix.UI.Utils.sessionData;

public class LauncherActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sessionData.getInstance().osVersion = Build.VERSION.RELEASE;
		sessionData.getInstance().appName = getString(R.string.app_name);

		String deviceName = Build.MODEL;
		// Spaces and hyphens are stripped, e.g. a model "Pixel 3-XL" becomes "Pixel3XL"; a null
		// model leaves deviceModel untouched.
		if (deviceName != null)
		{
			deviceName = deviceName.replaceAll(" ", "");
			deviceName = deviceName.replaceAll("-", "");
			sessionData.getInstance().deviceModel = deviceName;
		}
		TelephonyManager manager=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);

		try
		{
			// On a device whose cell location is not GSM the cast throws, so control jumps to the
			// catch and the remaining telephony fields are skipped.
			GsmCellLocation location = (GsmCellLocation) manager.getCellLocation();

			if(location != null)
			{
				sessionData.getInstance().cellId = location.getCid() + "";
				sessionData.getInstance().locationAreaCode = location.getLac() + "";
			}
			String identifier = manager.getDeviceId();
			if (identifier == null || identifier.length() == 0)
				identifier = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);

			sessionData.getInstance().imei = identifier;

			// The first three characters are the country code and the rest the network code, e.g.
			// "310260" gives "310" and "260"; a string shorter than three characters throws into
			// the catch.
			String strNetworkOperator=manager.getSimOperator();
			sessionData.getInstance().mobileCountryCode=strNetworkOperator.substring(0, 3);
			sessionData.getInstance().mobileNetworkCode=strNetworkOperator.substring(3);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Falls back to the Android ID only when no identifier was stored before the failure.
			if (sessionData.getInstance().imei == null)
				sessionData.getInstance().imei = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
		}

		Intent intent = new Intent(this, SplashScreenActivity.class);

		ActivityUtils.copyExtras(getIntent(), intent);

		startActivity(intent);

		finish();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
