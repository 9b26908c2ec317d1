// Stand-in for the security-engine SDK's network helper: the active connection's kind and name, from the connectivity service.
package pelmelix.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import pelmelix.common.PELMELIXContext;
import pelmelix.permission.service.ConnectionType;

public final class NetworkUtil {
    private NetworkUtil() {
    }

    private static NetworkInfo activeNetwork() {
        Context context = PELMELIXContext.getApplicationContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static ConnectionType getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return ConnectionType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectionType.WIFI : ConnectionType.MOBILE;
    }

    /** The connection's type name (e.g. "WIFI", "MOBILE"), "" when offline. */
    public static String getNetworkName() {
        NetworkInfo info = activeNetwork();
        return info == null || !info.isConnected() ? "" : info.getTypeName();
    }
}
