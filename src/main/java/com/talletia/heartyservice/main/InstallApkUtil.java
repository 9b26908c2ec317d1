/*
 * Decides whether APKs should be installed or updated, hands APK files to the system installer,
 * and provides helpers for copying streams and deleting directories recursively. The five-argument
 * needInstallOrUpdate compares a package's stored state and installed version against a new
 * version code, updating the stored state as it goes. The one-argument form checks this app's
 * install permission, system-app status and build type. installPackage starts the installer
 * activity for a file or content uri.
 */
package com.talletia.heartyservice.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.permission.PermissionSettingUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class InstallApkUtil {

    public static final String TAG = "installapk";

    /**
     * packagesName is looked up among the installed packages. checkState and checkServiceName are
     * keys into NetTrafficSettingDatas state, and checkState is also written. The method can
     * change stored state even when it returns false.
     */
    public static boolean needInstallOrUpdate(Context mContext,
            String packagesName, String checkState, String checkServiceName,
            int newVersionCode) {
        Log.d(TAG, "needInstallOrUpdate start");
        boolean needInstall = false;
        NetTrafficSettingDatas mData = NetTrafficSettingDatas
                .getInstance(mContext);
        // 若存储的状态为被卸载状态则不需要重装
        if ((mData.getApkState(checkServiceName) != 1)
                && (mData.getApkState(checkServiceName) != 2)
                && (mData.getApkState(checkState) != 0)) {
            List<PackageInfo> pk = mContext.getPackageManager()
                    .getInstalledPackages(0);
            PackageInfo packageInfo = null;
            boolean needUpdate = false;
            boolean isApkExist = false;
            for (int i = 0; i < pk.size(); i++) {
                packageInfo = pk.get(i);
                if (packagesName.equals(packageInfo.packageName)) {
                    isApkExist = true;
                    // Finding the package marks checkState as 1, so a later call that no longer
                    // finds the package can tell it was removed.
                    mData.setApkState(checkState, 1);
                    int oldVsionCode = packageInfo.versionCode;
                    Log.d(TAG,
                            packagesName + " packagesNamenewVersionCode ====="
                                    + newVersionCode);
                    Log.d(TAG, packagesName + " oldVersionCode ====="
                            + oldVsionCode);
                    // Only a strictly higher code asks for an update: installed 5 with new 6 gives
                    // true, while installed 6 with new 6 gives false.
                    if (newVersionCode > oldVsionCode) {
                        needUpdate = true;
                        Log.d(TAG, packagesName
                                + "newVersion > oldVersionCode need install apk");
                    }
                    break;
                }
            }
            // apk未安装则需要安装
            if (isApkExist == false) {
                boolean flag = true;
                // 若先前记录为已安装，说明已被卸载，则更改状态后不需要安装
                if (mData.getApkState(checkState) == 1) {
                    mData.setApkState(checkState, 0);
                    flag = false;
                }
                needInstall = flag;
                Log.d(TAG, packagesName + "apk not exist need install apk = "
                        + needInstall);
            } else {
                if (needUpdate) {
                    needInstall = true;
                } else {
                    Log.d(TAG, packagesName
                            + "newVersion < oldVersionCode not need install apk");
                }
            }
        } else {
            Log.d(TAG, packagesName + "apk uninstall not need install");
        }
        return needInstall;
    }

    /**
     * 递归删除文件或目录
     */
    public static void delete(File dir) {
        // A file or an empty directory is deleted directly. A non-empty directory has its children
        // deleted first, because a directory can only be removed once it is empty. A path that is
        // neither, such as one that does not exist, is left alone.
        if (dir.isFile()) {
            dir.delete();
        } else if (dir.isDirectory()) {
            File files[] = dir.listFiles();
            // listFiles returns null when the directory cannot be read.
            if (files == null || files.length == 0) {
                dir.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                delete(files[i]);
            }
            dir.delete();
        }
    }

    /**
     * 拷贝文件。
     */
    public static void copyFile(InputStream in, OutputStream out)
            throws IOException {
        // Reads and writes in chunks of up to 2 MiB until end of stream. Neither stream is flushed
        // or closed here, so the caller owns both.
        byte[] buf = new byte[2 * 1024 * 1024];
        int len = 0;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    public static boolean needInstallOrUpdate(Context mContext) {
        boolean needInstallOrUpdate = false;
        ApkInstallManager.getInstance(mContext);
        PackageManager pkgManager = mContext.getPackageManager();
        // 获取HearytService的系统安装权限
        int permission = pkgManager.checkPermission(
                Manifest.permission.INSTALL_PACKAGES, "com.talletia.heartyservice");
        Log.d(TAG, "pkgManager.checkPermission= " + permission);
        Log.d(TAG, "getSecurityExtentionVersion"
                + PermissionSettingUtils.getInstance()
                        .getSecurityExtentionVersion());
        Log.d(TAG, "HeartyServiceApp.isSystemApp()= "
                + HeartyServiceApp.isSystemApp());
        Log.d(TAG, "HeartyServiceApp.isUpdatedSystemApp()="
                + HeartyServiceApp.isUpdatedSystemApp());
        Log.d(TAG, "XmlParseUtils.isSecurityTestVersion()="
                + XmlParseUtils.isSecurityTestVersion());
        // True only if all three hold: the app holds INSTALL_PACKAGES or the security extension
        // version is at least 101; the app is either not a system app or an updated system app;
        // and this is not a security test version.
        if ((permission == PackageManager.PERMISSION_GRANTED || PermissionSettingUtils
                .getInstance().getSecurityExtentionVersion() >= 101)
                && (!HeartyServiceApp.isSystemApp() || HeartyServiceApp
                        .isUpdatedSystemApp())
                // 测试版本时返回false
                && !XmlParseUtils.isSecurityTestVersion()) {
            needInstallOrUpdate = true;
        }
        Log.d(TAG, "system needInstallOrUpdate isNeed=" + needInstallOrUpdate);
        return needInstallOrUpdate;
    }

    /**
     * Hands the APK file at uri to the platform's package installer, as the callers' own fallbacks
     * do (PackageManager.installPackage is gone). The installer screen reports no result, so
     * observer, installFlags and installerPackageName are not used.
     */
    public static void installPackage(Context context, Uri uri, IPackageInstallObserver observer,
            int installFlags, String installerPackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because context need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // a file goes through the app's FileProvider, as Android 7 and later require
        if ("file".equals(uri.getScheme())) {
            uri = StandardInterfaceUtils.constractFileUri(context, new File(uri.getPath()), intent);
        }
        // The APK MIME type lets the system route the intent to its package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
