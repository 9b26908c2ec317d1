// Stand-in for the security-engine SDK's package-manager helper for application info (see PackageInfoUtil).
package pelmelix.permission.service;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

final class PackageUtil {
    private PackageUtil() {
    }

    /** With catchRuntime, a runtime failure of the package manager gives null. */
    static ApplicationInfo getApplicationInfo(PackageManager pm, String packageName, int flags, boolean catchRuntime)
            throws PackageManager.NameNotFoundException {
        try {
            return pm.getApplicationInfo(packageName, flags);
        } catch (RuntimeException e) {
            if (!catchRuntime) {
                throw e;
            }
            PackageInfoUtil.handleException(e);
            return null;
        }
    }
}
