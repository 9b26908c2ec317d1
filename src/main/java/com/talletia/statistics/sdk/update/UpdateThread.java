/*
 * Runnable that keeps the title, update info and context given to its constructor and, when run,
 * passes them unchanged to ApkDownloader.downloadBackupApk on whatever thread executes it.
 */
package com.talletia.statistics.sdk.update;

import android.content.Context;

public class UpdateThread implements Runnable {
    private String title;
    private UpdateApkInfo mVersionInfo;
    private Context context;

    public UpdateThread(String title, UpdateApkInfo mVersionInfo,Context context) {
        this.title = title;
        this.mVersionInfo = mVersionInfo;
        this.context=context;
    }

    @Override
    public void run() {
        ApkDownloader.downloadBackupApk(mVersionInfo, title,context);
    }
}
