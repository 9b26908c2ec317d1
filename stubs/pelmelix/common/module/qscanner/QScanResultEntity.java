// Stand-in for the security-engine SDK's scan result of one app or APK file. Without the maker's virus base no verdict is known: every result says so.
package pelmelix.common.module.qscanner;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class QScanResultEntity {
    /** type of a result the engine has no verdict for (the only kind here). */
    public static final int TYPE_NO_VERDICT = 0;
    /** scanResult of a result the engine has no verdict for. */
    public static final int SCAN_RESULT_NO_VERDICT = 263;
    /** apkType of an installed app and of an APK file. */
    public static final int APK_TYPE_INSTALLED = 0;
    public static final int APK_TYPE_FILE = 2;

    public String packageName;
    public String softName;
    public String path;
    public int versionCode;
    public int apkType;
    public int type = TYPE_NO_VERDICT;
    public int scanResult = SCAN_RESULT_NO_VERDICT;
    public String discription = "";
    public String virusDiscription = "";

    /**
     * The result for an installed package name or an APK file path, read from the package
     * manager; null when it is neither.
     */
    public static QScanResultEntity of(PackageManager pm, String pkgOrPath) {
        PackageInfo info = null;
        QScanResultEntity entity = new QScanResultEntity();
        if (pkgOrPath.startsWith(File.separator)) {
            if (!new File(pkgOrPath).isFile()) {
                return null;
            }
            info = pm.getPackageArchiveInfo(pkgOrPath, 0);
            entity.apkType = APK_TYPE_FILE;
            entity.path = pkgOrPath;
            if (info != null && info.applicationInfo != null) {
                info.applicationInfo.sourceDir = pkgOrPath;
                info.applicationInfo.publicSourceDir = pkgOrPath;
            }
        } else {
            try {
                info = pm.getPackageInfo(pkgOrPath, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            entity.apkType = APK_TYPE_INSTALLED;
            entity.path = info.applicationInfo != null ? info.applicationInfo.sourceDir : null;
        }
        if (info != null) {
            entity.packageName = info.packageName;
            entity.versionCode = info.versionCode;
            ApplicationInfo app = info.applicationInfo;
            CharSequence label = app != null ? pm.getApplicationLabel(app) : null;
            entity.softName = label != null ? label.toString() : info.packageName;
        } else {
            entity.packageName = new File(pkgOrPath).getName();
            entity.softName = entity.packageName;
        }
        return entity;
    }
}
