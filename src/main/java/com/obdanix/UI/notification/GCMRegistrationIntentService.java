/*
 * Obtains a GCM instance ID token once and caches it in private shared preferences under
 * "RegistrationId". Later runs reuse the cached token without a network call. The result is
 * reported as a local broadcast: "RegistrationSuccess" carrying a "token" extra, or
 * "RegistrationError".
 */
package com.obdanix.UI.notification;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.droid.videos.xvideosasia.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class GCMRegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    public static String senderId = "YOUR_GCM_SENDER_ID";
    private static final String[] TOPICS = {"global"};

    public GCMRegistrationIntentService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent regSuccess;
        try {

            String regId = null;
            SharedPreferences preferences = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
            regId = preferences.getString("RegistrationId", null);
            // An empty cached string counts as missing and triggers a fresh token request.
            if (regId == null || regId.length() <= 0) {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(getResources().getString(R.string.sender_id),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                // A null token returns early, so no broadcast of either kind is sent.
                if (token == null) {
                    return;
                }
                regId = token;
                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("RegistrationId", regId);
                editor.commit();
            }

            regSuccess = new Intent("RegistrationSuccess");
            regSuccess.putExtra("token", regId);
        } catch (Exception e) {
            regSuccess = new Intent("RegistrationError");
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(regSuccess);
    }
}
