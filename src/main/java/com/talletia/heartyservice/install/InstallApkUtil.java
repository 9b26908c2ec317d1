/*
 * Decides whether an APK should be installed or updated by combining per-key states stored in
 * NetTrafficSettingDatas with the device's installed package list, and writes state back as it
 * goes. The check must be passed the package name, the two state keys and the version code on
 * offer. The file also holds a recursive file delete and a stream copy helper.
 */
package com.talletia.heartyservice.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.talletia.heartyservice.net.NetTrafficSettingDatas;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class InstallApkUtil {

    public static final String TAG = "installapk";

    /**
     * query apk is installed and is need update
     * @param context
     * @param packagesName apk's packageName
     * @param installKey apk's intent key
     * @param Data2Server
     * @param newVersion
     * @return
     */
    public static boolean needInstallOrUpdate(Context context, String packagesName, String installKey, String Data2Server, int newVersion) {
        Log.d(TAG, "needInstallOrUpdate start");
        boolean isNeed = false;
        // query if are install apk / uninstall ,is install  return ,is uninstall return
        NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(context);
        // Returns false early when the Data2Server state is 1 or 2, or when the installKey state
        // is 0, without scanning the packages.
        if ((netSettingDatas.getApkState(Data2Server) == 1)
                || (netSettingDatas.getApkState(Data2Server) == 2)
                || (netSettingDatas.getApkState(installKey)) == 0) {
            Log.d(TAG, packagesName + "apk uninstall not need install");
            return false;
        }else{
            // Linear scan of every installed package, matching on the exact package name.
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            boolean isExist = false;
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packagesName.equals(packageInfo.packageName)) {
                    isExist = true;
                    // apk is exist need to check version
                    netSettingDatas.setApkState(installKey, 1);
                    int oldVersionCode = packageInfo.versionCode;
                    Log.d(TAG, packagesName + " packagesNamenewVersionCode =====" + newVersion);
                    Log.d(TAG, packagesName + " oldVersionCode =====" + oldVersionCode);
                    // need install  new apk
                    if (newVersion > oldVersionCode) {
                        Log.d(TAG, packagesName + "newVersion > oldVersionCode need install apk");
                        return true;
                    }
                    break;
                }
            }
            if (isExist == false) {
                // check if  apk had install before
                if (netSettingDatas.getApkState(installKey) == 1) {
                    netSettingDatas.setApkState(installKey, 0);
                    isNeed = false;
                } else {
                    isNeed = true;
                }
                Log.d(TAG, packagesName + "apk not exist need install apk = " + isNeed);
            } else {
                Log.d(TAG, packagesName + "newVersion < oldVersionCode not need install apk");
            }
        }

        return isNeed;
    }

    /**
     * Deletes depth first, removing children before the directory because a non-empty directory
     * cannot be deleted. A null listFiles result is treated as empty, and the results of the
     * individual deletes are ignored.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    delete(files[i]);
                }
                file.delete();
            }
        }
    }

    /**
     * Copies with a 2 MiB buffer until read returns -1. It neither flushes nor closes either
     * stream, so the caller owns both.
     */
    public static void copyFile(InputStream inputStream , OutputStream outputStream)
            throws IOException
    {
        byte[] buffer = new byte[1024 * 1024 *2];
        int length = 0;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
    }
}
