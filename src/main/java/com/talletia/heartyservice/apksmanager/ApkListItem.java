/*
 * Extends the software list item with the data of an installable package file: a file path, a
 * state string and an integer version code, which the longer constructor takes along with the
 * fields it hands to SoftwareListItem.
 */
package com.talletia.heartyservice.apksmanager;

import android.graphics.drawable.Drawable;

/**
 * apk 安装包列表项
 *
 */
public class ApkListItem extends SoftwareListItem {
    private String apkState = null;

    private int versionCode = 0;
    private String apkPath = null;

    public ApkListItem() {
        super();
    }

    public ApkListItem(
            String version, // 版本
            int versionCode, // apk版本号
            String appName,// 应用名称
            String packageName, // 包名
            Drawable appIcon, // 应用图标
            String appSize, // 应用大小
            Boolean appSelected // 是否选中
    ) {
        // Every argument except versionCode is forwarded unchanged to the superclass constructor.
        super(
                version,
                appName,
                packageName,
                appIcon,
                appSize,
                appSelected);
        this.versionCode = versionCode;
    }

    public String getApkState() {
        return apkState;
    }

    public void setApkState(String apkState) {
        this.apkState = apkState;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }


    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        // Adds the package name only when getAppInfo returns an object; otherwise only the path is
        // printed, which shows as "null" if it was never set.
        if (null != getAppInfo()) {
            return "apkPath=" + apkPath + " appInfo=" + getAppInfo().packageName;
        } else {
            return "apkPath=" + apkPath;
        }
    }
}
