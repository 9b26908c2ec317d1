// Stand-in for the security-engine SDK's foreground virus scanner, on the background one's scan: it really walks installed apps and the APK files on storage, but with no virus base and no cloud every result has no verdict.
package pelmelix.fg.module.qscanner;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pelmelix.common.module.qscanner.QScanListener;
import pelmelix.common.module.qscanner.QScanResultEntity;

public class QScannerManagerV2 extends pelmelix.common.module.qscanner.QScannerManagerV2 {
    public static final int SCAN_TYPE_INSTALLED = 0;
    public static final int SCAN_TYPE_APK_FILES = 1;

    /** Scans the installed apps that are not part of the system. */
    public int scanInstalledPackages(QScanListenerV2 listener, boolean cloudScan) {
        List<String> packages = new ArrayList<String>();
        for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(info.packageName);
            }
        }
        return scan(SCAN_TYPE_INSTALLED, packages, listener);
    }

    /** Scans the APK files found on the external storage. */
    public int scanUninstalledApks(QScanListenerV2 listener, boolean cloudScan) {
        List<String> paths = new ArrayList<String>();
        findApks(Environment.getExternalStorageDirectory(), paths);
        return scan(SCAN_TYPE_APK_FILES, paths, listener);
    }

    /** Scans the given package names and APK file paths. */
    public int scanSelectedPackages(List<String> pkgsOrPaths, QScanListenerV2 listener, boolean cloudScan) {
        return scan(SCAN_TYPE_INSTALLED, pkgsOrPaths, listener);
    }

    /** A foreground listener is told the percent done and the item just scanned. */
    @Override
    protected void onProgress(QScanListener listener, int scanType, int cur, int total, QScanResultEntity entity) {
        ((QScanListenerV2) listener).onScanProgress(scanType, cur * 100 / total, entity);
    }

    private void findApks(File dir, List<String> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (mCanceled) {
                return;
            }
            if (file.isDirectory()) {
                findApks(file, out);
            } else if (file.getName().toLowerCase().endsWith(".apk")) {
                out.add(file.getAbsolutePath());
            }
        }
    }
}
