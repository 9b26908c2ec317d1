/*
 * Classifies the current network's security from its saved configuration as an index into
 * securityTypes.
 */
package app.evtaro;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiSecurity {

    final static String[] securityTypes = { "OPEN", "WEP", "WPA_PSK", "WPA_EAP" };

    /**
     * Compares the connection's SSID with each configured network's SSID, both in the platform's
     * quoted form, and the first match decides: WPA_PSK is checked before WPA_EAP or IEEE8021X,
     * then a WEP key in slot 0. No match or a null list gives 0.
     */
    static int getSecurityType(Context context) {
        WifiManager networksManager =
                (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = networksManager.getConnectionInfo();
        List<WifiConfiguration> networks = networksManager.getConfiguredNetworks();
        if (networks != null) {
            for (int networksIdx = 0; networksIdx < networks.size(); networksIdx++) {
                if (wifi.getSSID().equals(networks.get(networksIdx).SSID)) {
                    WifiConfiguration config = networks.get(networksIdx);
                    if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                        return 2;
                    } else if (
                            config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                                    config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                        return 3;
                    } else if (config.wepKeys[0] != null) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        }
        return 0;
    }
}
