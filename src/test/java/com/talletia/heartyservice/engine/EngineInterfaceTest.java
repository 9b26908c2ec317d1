/*
 * Checks the EngineInterface facade without engine data. Number locations come back empty, SMS is
 * not blocked, and no fake base station is found. The Wi-Fi check follows the device connection:
 * unavailable with no capabilities, available once the active network has internet.
 */
package com.talletia.heartyservice.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class EngineInterfaceTest {

    @Test
    public void facadeAnswersThroughTheEngine() {
        EngineInterface engine = EngineInterface.getInstance();
        // the engine has no number-segment data: every place is unknown
        assertEquals("", engine.getLocation("13800138000"));
        assertEquals("", engine.getLocation("10086"));
        // no message model: nothing is blocked, no base station is fake
        assertEquals(-1, engine.intelliCheckSms("10086", "Your bill is ready", false));
        assertFalse(engine.isFakeBSSms("10086", "Your bill is ready"));
        assertFalse(engine.checkFakeBS());
        // the Wi-Fi check reads the connection the device has
        EngineInterface.WifiCheckManager wifi = engine.getWifiCheckManager();
        assertEquals(EngineInterface.WifiCheckManager.NETWORK_NOT_AVAILABLE,
                wifi.checkWifiSecurity(EngineInterface.WifiCheckManager.NETWORK_STATE));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Giving the active network only the INTERNET capability is enough to turn the result to
        // NETWORK_AVAILABLE.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
        assertEquals(EngineInterface.WifiCheckManager.NETWORK_AVAILABLE,
                wifi.checkWifiSecurity(EngineInterface.WifiCheckManager.NETWORK_STATE));
    }
}
