/*
 * Builds AppInfo records for APK files on storage and labels each one with a version type.
 * loadAppInfo asks the shared SoftwareManager to parse the APK. When parsing fails or returns
 * nothing, it builds a bare entity from the file path instead. It then copies the entity into an
 * AppInfo through toAppInfo and finishes with updateVersionType, which compares the package with
 * the installed version. The SoftwareManager is fetched once, in a static initializer, when the
 * class is first used.
 */
package pelmelix.foreground.module.deepclean;

import java.io.File;

import pelmelix.common.creator.ManagerCreatorC;
import pelmelix.common.module.software.AppEntity;
import pelmelix.common.module.software.SoftwareManager;
import pelmelix.common.utils.Log;

class ApkUtil {
    private static SoftwareManager softwareManager;

    /**
     * A missing or empty package name gives version type 6. Otherwise the installed-version status
     * maps 0 to 2, 2 to 9 and -1 to 1, and any other status leaves the version type already on
     * appInfo unchanged.
     */
    public static void updateVersionType(AppInfo appInfo) {
        if (appInfo.getPackageName() == null || appInfo.getPackageName().equals("")) {
            appInfo.setVersionType(6);
            return;
        }
        int ret = ManagerCreatorC.getManager(SoftwareManager.class).getAppVersionStatus(appInfo.getPackageName(), appInfo.getVersionCode());
        if (ret == 0) {
            appInfo.setVersionType(2);
        } else if (ret == 2) {
            appInfo.setVersionType(9);
        } else if (ret == -1) {
            appInfo.setVersionType(1);
        }
    }

    static {
        softwareManager = ManagerCreatorC.getManager(SoftwareManager.class);
    }

    /**
     * Copies the entity field by field; AppInfo fields not listed here keep their defaults.
     */
    private static AppInfo toAppInfo(AppEntity appEntity) {
        if (appEntity == null) {
            return null;
        }
        AppInfo ret = new AppInfo();
        ret.setSystemFlag(appEntity.isSystemApp());
        ret.setApkFlag(appEntity.isApk());
        ret.setVersionCode(appEntity.getVersionCode());
        ret.setVersion(appEntity.getVersion());
        ret.setSize(appEntity.getSize());
        ret.setPackageName(appEntity.getPackageName());
        ret.setPermissions(appEntity.getPermissions());
        ret.setCompany(appEntity.getCompany());
        ret.setCertMD5(appEntity.getCertMD5());
        ret.setApkPath(appEntity.getApkPath());
        ret.setAppName(appEntity.getAppName());
        ret.setIcon(appEntity.getIcon());
        ret.setLastModifiedTime(appEntity.getLastModifiedTime());
        return ret;
    }

    /**
     * Builds a fallback entity from the file alone: no package name, the file name as app name,
     * the file length as size, and the APK flag set. Example: "/sdcard/d/game.apk" gives the app
     * name "game".
     */
    public static AppEntity createEntityFromPath(String apkPath) {
        AppEntity appEntity = new AppEntity();
        File file = new File(apkPath);
        if (file != null) {
            String appName = file.getName();
            if (appName != null && !appName.equals("")) {
                // strip the file extension
                appName = appName.substring(0, appName.length() - 4);
            }
            appEntity.setPackageName(null);
            appEntity.setApkPath(apkPath);
            appEntity.setAppName(appName);
            appEntity.setSize(file.length());
            appEntity.setApkFlag(true);
        }
        return appEntity;
    }

    /**
     * loadIcon only switches the flag value handed to getApkInfo. Parse errors are logged and
     * swallowed rather than thrown.
     */
    public static AppInfo loadAppInfo(String apkPath, boolean loadIcon) {
        int flag = 73;
        AppEntity entity = null;
        if (loadIcon) {
            flag = 77;
        }
        try {
            entity = softwareManager.getApkInfo(apkPath, flag);
        } catch (Exception e) {
            Log.w("ApkUtil", e.getMessage());
        }
        if (entity == null) {
            // A path-built entity has a null package, so updateVersionType later marks it with
            // type 6.
            entity = createEntityFromPath(apkPath);
        }
        AppInfo ret = entity == null ? null : toAppInfo(entity);
        if (ret == null) {
            return ret;
        }
        updateVersionType(ret);
        return ret;
    }
}
