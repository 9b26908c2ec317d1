// Stand-in for the security-engine SDK's package-manager helper: package lookups that survive the package manager failing.
package pelmelix.permission.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class PackageInfoUtil {
    private static final String TAG = "PackageInfoUtil";

    private PackageInfoUtil() {
    }

    /**
     * The package's info; with catchRuntime, a runtime failure of the package manager (it died or
     * the answer was too big) is handled and gives null.
     */
    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags,
            boolean catchRuntime) throws PackageManager.NameNotFoundException {
        try {
            return pm.getPackageInfo(packageName, flags);
        } catch (RuntimeException e) {
            if (!catchRuntime) {
                throw e;
            }
            handleException(e);
            return null;
        }
    }

    /** A runtime failure of the package manager: logged, the caller goes on without the answer. */
    public static void handleException(RuntimeException e) {
        Log.w(TAG, "package manager failed: " + e);
    }
}
