// Stand-in for the security-engine SDK's Wi-Fi check. Network state and encryption are read locally; the DNS and phishing check needs the maker's cloud and answers "unknown".
package pelmelix.bg.module.wifidetect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;

import pelmelix.bg.creator.BaseManagerB;

public class WifiDetectManager extends BaseManagerB {
    /** detectNetworkState: online, no network, behind a sign-in (captive) portal. */
    public static final int NETWORK_AVAILABLE = 1;
    public static final int NETWORK_NONE = 2;
    public static final int NETWORK_NEED_SIGN_IN = 3;
    /** detectSecurity: open, WEP, WPA/WPA2/WPA3 personal, enterprise (EAP). */
    public static final int SECURITY_NONE = 256;
    public static final int SECURITY_WEP = 257;
    public static final int SECURITY_PSK = 258;
    public static final int SECURITY_EAP = 259;
    /** detectDnsAndPhishing result when nothing could be checked. */
    public static final int DNS_PHISHING_UNKNOWN = 0;

    private Context mContext;

    @Override
    public void onCreate(Context context) {
        mContext = context;
    }

    public void init() {
    }

    public void free() {
    }

    public int detectNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return NETWORK_NONE;
        }
        if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
            return NETWORK_NEED_SIGN_IN;
        }
        return NETWORK_AVAILABLE;
    }

    public int detectSecurity(ScanResult scanResult) {
        String caps = scanResult.capabilities == null ? "" : scanResult.capabilities;
        if (caps.contains("EAP")) {
            return SECURITY_EAP;
        }
        if (caps.contains("PSK") || caps.contains("SAE")) {
            return SECURITY_PSK;
        }
        if (caps.contains("WEP")) {
            return SECURITY_WEP;
        }
        return SECURITY_NONE;
    }

    /** 0: the result went to the listener. */
    public int detectDnsAndPhishing(IWifiDetectListener listener, int timeout) {
        listener.onResult(DNS_PHISHING_UNKNOWN);
        return 0;
    }
}
