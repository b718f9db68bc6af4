package com.obdanix.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.obdanix.UI.Utils.sessionData;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesHomeWithGenres() throws Exception {
        Portal.start();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent splashIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splashIntent.getComponent().getClassName());
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup();
        Portal.await(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent mainIntent = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(sessionData.getInstance().dataMap.get("HomeData"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertNotNull(main);
    }
}
