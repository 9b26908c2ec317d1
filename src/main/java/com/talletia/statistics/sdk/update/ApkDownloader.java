/*
 * Queues a download of the update package with the platform DownloadManager. The notification
 * carries the caller's title and, when present, the version name. If building or enqueuing the
 * request throws, it falls back to a VIEW intent on the same URL so another app can open it.
 */
package com.talletia.statistics.sdk.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * ApK下载器
 *
 */
public class ApkDownloader {

    public static void downloadBackupApk(UpdateApkInfo mVersionInfo, String title, Context context) {
        // Any exception here is routed to defaultDownLoad instead of propagating, including a
        // malformed URL or a null download service.
        try {
            String APK_URL = mVersionInfo.getUrl();
            DownloadManager.Request down = new DownloadManager.Request(
                    Uri.parse(APK_URL));

            // 设置通知栏标题
            down.setTitle(title);
            // 设置通知栏描述
            if((null != mVersionInfo)&&(null != mVersionInfo.getVersionName()))
            {
                down.setDescription(mVersionInfo.getVersionName());
            }

            down.setVisibleInDownloadsUi(true);
            // The finished download stays listed in the Downloads UI, and its notification remains
            // after completion so the user can open the package.
            down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(down);
        } catch (Exception e) {
            e.printStackTrace();
            defaultDownLoad(mVersionInfo,context);
        }

    }

    /**
     * Exceptions thrown here are not caught, so they escape from the catch block of
     * downloadBackupApk.
     */
    private static void defaultDownLoad(UpdateApkInfo mVersionInfo, Context context){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(mVersionInfo.getUrl());
        intent.setData(content_url);
        context.startActivity(intent);
    }

}
