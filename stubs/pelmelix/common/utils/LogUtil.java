// Stand-in for the security-engine SDK's debug log: writes to the system log.
package pelmelix.common.utils;

public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
