/*
 * Drives the two help calls of HeartyServiceZTEHelp through the interface its onBind returns and
 * checks their effect on location and mobile data. The nested shadow replaces
 * Settings.Secure.setLocationProviderEnabled so the call lands in the shadow LocationManager,
 * where isProviderEnabled can see it. The second test installs its own telephony binder so the
 * data switch follows the package that asks for it.
 */
package com.talletia.heartyservice.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;

/**
 * help_1 turns GPS on through Settings.Secure.setLocationProviderEnabled, which does nothing on
 * Android R and later (the host's SDK 35): the host here gets the provider switch the call had.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeartyServiceZTEHelpTest.ShadowSecureProviderSwitch.class)
public class HeartyServiceZTEHelpTest {

    @Implements(Settings.Secure.class)
    public static class ShadowSecureProviderSwitch extends ShadowSettings.ShadowSecure {
        @Implementation
        protected static void setLocationProviderEnabled(ContentResolver cr, String provider, boolean enabled) {
            // Forwards the provider and state unchanged to the application's shadow
            // LocationManager; the ContentResolver is not used.
            shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(provider, enabled);
        }
    }

    @Test
    public void helpOneTurnsGpsLocationOn() throws Exception {
        HeartyServiceZTEHelp service = Robolectric.buildService(HeartyServiceZTEHelp.class).create().get();
        LocationManager lm = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        // GPS starts off, so a true reading afterwards comes from help_1.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // onBind gets no intent here; asInterface wraps the returned binder so help_1 runs as a
        // client's call would.
        IZTEHelpService.Stub.asInterface(service.onBind(null)).help_1();
        assertTrue(lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    @Test
    public void helpTwoTurnsMobileDataOnWhenDisconnected() throws Exception {
        HeartyServiceZTEHelp service = Robolectric.buildService(HeartyServiceZTEHelp.class).create().get();
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // Data off and disconnected is the state in which help_2 is expected to turn data on.
        shadowOf(tm).setDataEnabled(false);
        shadowOf(tm).setDataState(TelephonyManager.DATA_DISCONNECTED);
        // The phone service turns data on for the caller that asks, as the device's does.
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class, new ITelephony.Default() {
            @Override
            public boolean enableDataConnectivity(String callingPackage) {
                // Data goes on only if the calling package is this service's own; any other caller
                // leaves it off.
                shadowOf(tm).setDataEnabled(service.getPackageName().equals(callingPackage));
                return true;
            }
        });
        // If help_2 never reaches enableDataConnectivity, data stays off and the assertion fails.
        IZTEHelpService.Stub.asInterface(service.onBind(null)).help_2();
        assertTrue(tm.isDataEnabled());
    }
}
