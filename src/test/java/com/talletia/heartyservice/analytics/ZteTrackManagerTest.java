/*
 * Checks that while analytics is off, init and sendEvent create no track handler and bind no new
 * service.
 */
package com.talletia.heartyservice.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZteTrackManagerTest {

    @Test
    public void sendsNothingWhileTheAnalyticsFeatureIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        // Running pending main-thread work first means bindings made at app start are already in
        // the baseline count.
        shadowOf(Looper.getMainLooper()).idle();
        int bound = shadowOf(app).getBoundServiceConnections().size();
        ZteTrackManager.getInstance().init(app);
        ZteTrackManager.getInstance().sendEvent("SE_accelerator_widget");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ZteTrackManager.sTrackHandler);
        // An unchanged count shows that sendEvent bound no service.
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }
}
