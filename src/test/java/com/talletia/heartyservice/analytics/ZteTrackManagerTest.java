package com.talletia.heartyservice.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ZteTrackManagerTest {

    @Test
    public void sendsNothingWhileTheAnalyticsFeatureIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        ZteTrackManager.getInstance().init(app);
        ZteTrackManager.getInstance().sendEvent("SE_accelerator_widget");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ZteTrackManager.sTrackHandler);
        // the app's start may bind its own services meanwhile: only the manager's connection counts
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(
                ReflectionHelpers.getField(ZteTrackManager.getInstance(), "mConn")));
    }
}
