package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.UiProcessApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The privacy space started on a phone with the fingerprint app: its receivers are let go as the
 * app ends, which Robolectric does (onTerminate) after each test, in the service process and in
 * the UI process.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintAppEndTest {

    private static void startSpaceWithFingerprintApp() {
        // the space's model of an earlier test's process would still be kept
        ReflectionHelpers.setStaticField(PrivacyModel.class, "privacyModel", null);
        PackageInfo fingerprints = new PackageInfo();
        fingerprints.packageName = PrivacyFacade.FINGER_PRINT_AUTHORITY;
        fingerprints.applicationInfo = new ApplicationInfo();
        fingerprints.applicationInfo.packageName = fingerprints.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fingerprints);
        // the password as each process holds it (the UI process gets it from the service's provider)
        ReflectionHelpers.setStaticField(PrivacyFacade.class, "password", "1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        SettingUtils.putBooleanSetting("user_enter", true);
        PrivacyFacade.initPrivacySpace(false);
        assertTrue(PrivacyModel.getInstance().getDeviceWithFingerPrint());
    }

    @Test
    public void serviceProcessEndsCleanly() {
        startSpaceWithFingerprintApp();
    }

    @Test
    @Config(application = UiProcessApp.class)
    public void uiProcessEndsCleanly() {
        startSpaceWithFingerprintApp();
    }
}
