/*
 * Stand-in for play-services-gcm's GcmListenerService, which no registry serves. Push delivery is
 * Google's server: here a message is delivered by starting this service with the message's extras
 * (and its "from"), as the push service would. Only the members that the app calls.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** Called on a worker thread with the sender and the message's data. */
    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Bundle data = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
        final String from = data.getString("from", "");
        data.remove("from");
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(from, data);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
