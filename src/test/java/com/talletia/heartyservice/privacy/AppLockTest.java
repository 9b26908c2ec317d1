package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 9: once the app lock runs, switching to a locked app opens AppUnlockActivity; an unlocked one opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @Test
    public void switchingToALockedAppAsksToUnlock() {
        Application app = RuntimeEnvironment.getApplication();
        // The app holds its own management permission on a device.
        shadowOf(app).grantPermissions("android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        PrivacyFacade.initAppLock();
        assertTrue(StandardInterfaceUtils.addLockedPackage("com.example.bank"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(PrivacyFacade.isPackageLocked("com.example.bank"));
        assertFalse(PrivacyFacade.isPackageLocked("com.example.news"));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started by the setup
        }

        PrivacyFacade.checkAppLockStatus("com.example.news", "com.example.news.MainActivity");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());

        PrivacyFacade.checkAppLockStatus("com.example.bank", "com.example.bank.MainActivity");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(AppUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals("com.example.bank", unlock.getStringExtra("packageName"));
    }
}
