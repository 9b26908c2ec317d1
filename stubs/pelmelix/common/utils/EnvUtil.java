// Stand-in for the security-engine SDK's device environment check: 0 not rooted, 1 an su binary is present, 2 the build is signed with test keys only.
package pelmelix.common.utils;

import android.os.Build;

import java.io.File;

public final class EnvUtil {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    private EnvUtil() {
    }

    public static int getRootStatus() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys") ? 2 : 0;
    }
}
