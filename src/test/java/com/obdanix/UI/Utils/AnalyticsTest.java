/*
 * Checks that AnalyticsHelper's singleton builds a tracker, and that addCustomDimension puts
 * Application.androidId into custom dimension 1, which the built hit map holds under the key &cd1.
 */
package com.obdanix.UI.Utils;

import static org.junit.Assert.*;

import com.google.android.gms.analytics.HitBuilders;
import com.obdanix.UI.Application;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void trackerIsBuiltAndEveryEventCarriesTheDeviceId() {
        assertNotNull(AnalyticsHelper.getInstance().tracker);
        Application.androidId = "device-42";
        Map<String, String> hit = AnalyticsHelper.addCustomDimension(new HitBuilders.EventBuilder()
                .setCategory(AnalyticsHelper.browseCategory).setAction(AnalyticsHelper.browsedVerb)).build();
        assertEquals("device-42", hit.get("&cd1"));
    }
}
