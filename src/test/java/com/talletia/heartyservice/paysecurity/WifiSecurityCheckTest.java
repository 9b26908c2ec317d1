/*
 * Runs the Wi-Fi security check against a shadowed WifiDetectManager. The shadow reports the
 * network as available and answers the DNS check through its listener. The test registers a fake
 * privacy service and switches the pay security check on, then fakes a connected Wi-Fi network
 * with a BSSID and broadcasts a connectivity change. After the delayed background checks, the
 * dialog must carry the DNS risk notice and a disconnect button.
 */
package com.talletia.heartyservice.paysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.privacy.IZTEPrivacyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWifiInfo;

import pelmelix.bg.module.wifidetect.IWifiDetectListener;
import pelmelix.bg.module.wifidetect.WifiDetectManager;

/** Job 14: once a Wi-Fi connection comes up, the engine's checks run and a reported DNS hijack is warned of. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiSecurityCheckTest.HijackedDnsDetector.class)
public class WifiSecurityCheckTest {

    /** The engine finds the network online and its DNS hijacked (code 18). */
    @Implements(WifiDetectManager.class)
    public static class HijackedDnsDetector {
        /**
         * Every call answers NETWORK_AVAILABLE, so no real network is probed.
         */
        @Implementation
        protected int detectNetworkState() {
            return WifiDetectManager.NETWORK_AVAILABLE;
        }

        @Implementation
        protected int detectDnsAndPhishing(IWifiDetectListener listener, int timeout) {
            // The listener is called before the method returns, so the result reaches the app on
            // whatever thread ran the check.
            listener.onResult(18);
            return 0;
        }
    }

    @Test
    public void connectivityChangeToWifi_runsChecksAndWarnsOfHijackedDns() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowServiceManager.addBinderService("privacy", IZTEPrivacyManager.class, new IZTEPrivacyManager.Stub() {
            @Override
            public int getSecurityExtentionVersion() {
                return 10;
            }
        });
        // Makes the settings file before the start's threads read it.
        SettingUtils.getSharedPreferences("pay_security").edit().commit();
        // The check is switched on and the looper idled before any network change, so the
        // assertion below shows that switching on alone raises no dialog.
        PaySecuritySettingUtils.setPaySecurityCheckEnable(true);
        ShadowLooper.idleMainLooper();
        // With no dialog yet, the one found later can only come from the Wi-Fi event.
        assertNull(ShadowDialog.getLatestDialog());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as connected in both its detailed and coarse state, and as available
        // through the true argument.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Gives the faked connection a BSSID, then installs it as WifiManager's current
        // connection.
        shadowOf(info).setBSSID("02:00:00:00:01:00");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Only this broadcast notifies the app's receivers; changing shadow state alone sends
        // nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The checks run on a background thread after a two-second wait.
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == null; i++) {
            // At most 1000 polls of 20 ms, about 20 seconds, which covers the two-second wait plus
            // the background work.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // AlertDialog shows its message in the view with id android.R.id.message, so the text is
        // read from there.
        assertEquals(app.getString(R.string.wifi_risk_dns_notice),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app.getString(R.string.disconnect), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
