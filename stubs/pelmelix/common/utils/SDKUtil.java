// Stand-in for the security-engine SDK's system facts: the Android API level.
package pelmelix.common.utils;

import android.os.Build;

public final class SDKUtil {
    private SDKUtil() {
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
