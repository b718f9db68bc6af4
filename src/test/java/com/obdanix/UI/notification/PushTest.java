/*
 * Tests push registration and delivery under Robolectric. The register helper starts
 * GCMRegistrationIntentService and waits for its local RegistrationSuccess broadcast. The deliver
 * helper starts GCMPushReceiverService with a message intent, waits until the service stops itself
 * after handling the message on a worker thread, and returns every notification posted so far. The
 * tests check the token saved in preferences, MainActivity sending that token to the portal, the
 * notification built from a message, and the private parser called through reflection.
 */
package com.obdanix.UI.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.obdanix.UI.Portal;
import com.obdanix.UI.SplashScreenActivity;
import com.obdanix.UI.data.PushNotification;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private List<Intent> register() throws Exception {
        // The receiver collects every broadcast, but callers read only the first.
        List<Intent> heard = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        };
        // Registered before the service starts so the broadcast cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("RegistrationSuccess"));
        Robolectric.buildService(GCMRegistrationIntentService.class, new Intent(app, GCMRegistrationIntentService.class))
                .create().startCommand(0, 1);
        Portal.await(() -> !heard.isEmpty());
        return heard;
    }

    @Test
    public void registrationKeepsItsTokenAndBroadcastsIt() throws Exception {
        Intent first = register().get(0);
        String stored = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("RegistrationId", null);
        assertNotNull(stored);
        assertEquals(stored, first.getStringExtra("token"));
        // Tokens from InstanceID have the form id:sender:random, so this shows the token was
        // requested for sender 100000000001.
        assertTrue(stored.contains(":100000000001:"));

        // With an id already stored, a second registration must broadcast that stored id instead
        // of a new token.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("RegistrationId", "kept-id").commit();
        assertEquals("kept-id", register().get(0).getStringExtra("token"));
    }

    @Test
    public void mainActivitySendsTheStoredRegistration() throws Exception {
        PortalServer portal = Portal.start();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("RegistrationId", "reg-42").commit();
        Portal.startApp();
        // Passes once any recorded registration carries regID reg-42; earlier tests may have left
        // other entries.
        Portal.await(() -> portal.registrations.stream().anyMatch(r -> "reg-42".equals(r.get("regID"))));
    }

    private List<Notification> deliver(String message) throws Exception {
        Portal.start();
        // The sender goes in the from extra, which is taken out of the extras before they reach
        // onMessageReceived.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "100000000001").putExtra("message", message);
        ServiceController<GCMPushReceiverService> service = Robolectric.buildService(GCMPushReceiverService.class, push).create();
        service.startCommand(0, 1);
        // The service stops itself only after onMessageReceived returns on its worker thread, so
        // this waits until handling has ended.
        Portal.await(() -> shadowOf(service.get()).isStoppedBySelf());
        // Returns all notifications posted in this test, not only the one for this message.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void messageBecomesANotificationThatOpensTheApp() throws Exception {
        List<Notification> shown = deliver("<n i=\"7\" d1=\"New videos\" d2=\"Fresh comedy is here\" iu=\"http://m.portal.example/images/push.png\"/>");
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("New videos", notification.tickerText.toString());
        assertEquals("Fresh comedy is here", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(picture.getWidth(), picture.getHeight());
        // getSavedIntent reads the intent wrapped in the PendingIntent; tapping must open the
        // splash screen with the alreadyRunning extra.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.hasExtra("alreadyRunning"));
    }

    @Test
    public void messageWithoutTextShowsNothing() throws Exception {
        // A message that carries only a ticker value posts no notification.
        assertTrue(deliver("<n i=\"8\" d1=\"Only a ticker\"/>").isEmpty());
    }

    @Test
    public void parseMessageReadsTimesAndSkipsABadNumber() throws Exception {
        // parseMessage is private and takes an InputStream, so it is called by reflection on a new
        // service instance.
        Method parse = GCMPushReceiverService.class.getDeclaredMethod("parseMessage", InputStream.class);
        parse.setAccessible(true);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><n s=\"9-30-15\" e=\"10-x-5\" a=\"7:45\" rt=\"1-2-3\" t=\"zz\"/>";
        PushNotification parsed = (PushNotification) parse.invoke(new GCMPushReceiverService(),
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertArrayEquals(new int[] {9, 30, 15}, new int[] {parsed.startHour, parsed.startMinute, parsed.startSecond});
        // For e=10-x-5 the expected seconds are 0, not 5, so everything after the part that is not
        // a number stays zero.
        assertArrayEquals(new int[] {10, 0, 0}, new int[] {parsed.endHour, parsed.endMinute, parsed.endSecond});
        assertArrayEquals(new int[] {7, 45}, new int[] {parsed.alarmHour, parsed.alarmMinute});
        assertArrayEquals(new int[] {1, 2, 3}, new int[] {parsed.repeatHour, parsed.repeatMinute, parsed.repeatSecond});
        // t=zz is not a number, so timeType keeps its default of 0.
        assertEquals(0, parsed.timeType);
    }
}
