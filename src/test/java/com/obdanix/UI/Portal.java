package com.obdanix.UI;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.obdanix.UI.data.VideoContentData;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import portal.PortalServer;

/** Test helper: the portal stand-in in this process, the app's start, and waiting on answers. */
public final class Portal {

    /**
     * Returns the one server for this process, so every test and helper sees the same recorded
     * requests and uploads.
     */
    public static PortalServer start() throws Exception {
        return PortalServer.start();
    }

    /** Runs the main looper, its clock following real time, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Sleeping as well as idling lets the portal's threads, which run on real time, answer;
        // the looper clock then moves by the same 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails the test once 10 s have passed; a condition already true returns at once
            // without running the looper.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Starts the app as the launcher does and follows it through Splash to MainActivity. */
    public static MainActivity startApp() throws Exception {
        start();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Splash starts the next activity only later, so the intent is polled for rather than read
        // at once.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** An answer of the portal's contents request, read with the app's own model. */
    public static VideoContentData contents(String query) throws Exception {
        start();
        try (InputStream in = new URL("http://m.streamhost.example/VP/contentsJsonData.action?" + query).openStream()) {
            // Parsed into the app's own model, so a renamed field in the answer shows up here.
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), VideoContentData.class);
        }
    }
}
