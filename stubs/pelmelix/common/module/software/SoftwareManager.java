// Stand-in for the security-engine SDK's software manager, done for real through the package manager: installed apps, APK files' details and an APK's version against the installed one.
package pelmelix.common.module.software;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pelmelix.common.creator.BaseManagerC;

public class SoftwareManager extends BaseManagerC {
    /** getApkInfo flag bit: load the icon too. */
    public static final int FLAG_ICON = 4;
    /** getInstalledApp kinds: 0 user apps, 1 system apps, 2 all. */
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_ALL = 2;

    private Context mContext;

    @Override
    public void onCreate(Context context) {
        mContext = context;
    }

    @Override
    public int getSingletonType() {
        return 1;
    }

    /**
     * -1 when the package isn't installed, 0 when the installed version equals versionCode, 1 when
     * the installed one is newer, 2 when it is older.
     */
    public int getAppVersionStatus(String packageName, int versionCode) {
        PackageInfo installed;
        try {
            installed = mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        if (installed.versionCode == versionCode) {
            return 0;
        }
        return installed.versionCode > versionCode ? 1 : 2;
    }

    /** The APK file's details, or null when the file isn't a readable package. */
    public AppEntity getApkInfo(String apkPath, int flags) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_PERMISSIONS);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        AppEntity entity = toEntity(pm, info, (flags & FLAG_ICON) != 0);
        entity.setApkFlag(true);
        entity.setApkPath(apkPath);
        File file = new File(apkPath);
        entity.setSize(file.length());
        entity.setLastModifiedTime(file.lastModified());
        return entity;
    }

    /** The installed apps of the kind asked (TYPE_*); flag bit FLAG_ICON loads their icons. */
    public ArrayList<AppEntity> getInstalledApp(int flags, int type) {
        PackageManager pm = mContext.getPackageManager();
        ArrayList<AppEntity> apps = new ArrayList<AppEntity>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.applicationInfo == null) {
                continue;
            }
            boolean system = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (type == TYPE_ALL || (type == TYPE_SYSTEM) == system) {
                AppEntity entity = toEntity(pm, info, (flags & FLAG_ICON) != 0);
                entity.setApkPath(info.applicationInfo.sourceDir);
                apps.add(entity);
            }
        }
        return apps;
    }

    private static AppEntity toEntity(PackageManager pm, PackageInfo info, boolean loadIcon) {
        AppEntity entity = new AppEntity();
        entity.setPackageName(info.packageName);
        entity.setVersionCode(info.versionCode);
        entity.setVersion(info.versionName);
        entity.setPermissions(info.requestedPermissions);
        entity.setSystemFlag((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        CharSequence label = info.applicationInfo.loadLabel(pm);
        entity.setAppName(label != null ? label.toString() : info.packageName);
        if (loadIcon) {
            entity.setIcon(info.applicationInfo.loadIcon(pm));
        }
        return entity;
    }
}
