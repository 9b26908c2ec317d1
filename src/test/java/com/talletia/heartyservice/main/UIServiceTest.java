package com.talletia.heartyservice.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

/** The UI process closes itself once idle with no task of the app and no held tag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class UIServiceTest {

    @Test
    public void idleUiProcessClosesAfterItsDelayUnlessATagHoldsIt() {
        // the bound speed-up service holds the main screen's ref
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        HeartyServiceMainActivity.releaseRef();
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
