package com.talletia.heartyservice.main;

import static org.junit.Assert.assertTrue;

import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartyServiceZTEHelpTest {

    @Test
    public void helpOneTurnsGpsLocationOn() throws Exception {
        HeartyServiceZTEHelp service = Robolectric.buildService(HeartyServiceZTEHelp.class).create().get();
        IZTEHelpService help = IZTEHelpService.Stub.asInterface(service.onBind(null));
        help.help_1();
        System.out.println("DBG " + Settings.Secure.getString(service.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            + " lm=" + ((LocationManager) service.getSystemService("location")).isProviderEnabled("gps") + " mode=" + Settings.Secure.getInt(service.getContentResolver(), Settings.Secure.LOCATION_MODE, -5));
        assertTrue(Settings.Secure.isLocationProviderEnabled(service.getContentResolver(), LocationManager.GPS_PROVIDER));
    }
}
