/*
 * Receives download-control broadcasts from the app's own notifications, along with system
 * package-added and connectivity broadcasts, and passes each one to DownLoadManager. One shared
 * instance is registered under three filters. A non-null filter field marks a registration that
 * went through. onReceive hands each broadcast to a pool thread. That thread looks up the
 * DownloadItem from the download URL extra and calls the DownLoadManager method that matches the
 * action. registerReceiver and unregisterReceiver are synchronized on the class, so registration
 * state changes one call at a time.
 */
package com.zendalia.ssp.base.core.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.zendalia.ssp.base.core.download.DownLoadManager;
import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.utils.LogUtils;

import java.lang.ref.WeakReference;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Control actions. Pause, continue, install, cancel and error read the DOWNLOAD_URL extra to
     * find their item; open reads PACKAGE_NAME and NOTIFICATION_ID instead.
     */
    public static final String ACTION_DOWNLOAD_PAUSE = "com.ssp.download.action.ACTION_DOWNLOAD_PAUSE";
    public static final String ACTION_DOWNLOAD_CONTINUE = "com.ssp.download.action.ACTION_DOWNLOAD_CONTINUE";
    public static final String ACTION_DOWNLOAD_INSTALL = "com.ssp.download.action.ACTION_DOWNLOAD_INSTALL";
    public static final String ACTION_DOWNLOAD_OPEN = "com.ssp.download.action.ACTION_DOWNLOAD_OPEN";
    public static final String ACTION_CANCEL_DOWNLOAD = "com.ssp.download.action.ACTION_CANCEL_DOWNLOAD";
    public static final String ACTION_ERROR_DOWNLOAD = "com.ssp.download.action.ACTION_ERROR_DOWNLOAD";

    public static final String PROXY_BEGIN_DOWNLOAD = "com.ssp.download.action.BEGIN_DOWNLOAD";
    public static final String PROXY_DOWNLOAD_COMPLETE = "com.ssp.download.action.DOWNLOAD_COMPLETE";
    public static final String PROXY_INSTALL_COMPLETE = "com.ssp.download.action.INSTALL_COMPLETE";
    public static final String PROXY_OPEN_APP = "com.ssp.download.action.OPEN_APP";
    public static final String PROXY_CANCEL_DOWNLOAD = "com.ssp.download.action.CANCEL_DOWNLOAD";

    /**
     * Intent extra keys. NOTIFICATION_ID falls back to -1 when the sender leaves it out.
     */
    public static final String DOWNLOAD_PACKAGE = "download_package";
    public static final String PACKAGE_NAME = "package_name";
    public static final String NOTIFICATION_ID = "notification_id";


    public static final String DOWNLOAD_URL = "download_url";

    /**
     * Every filter registers this same instance, so a single Context.unregisterReceiver call
     * removes all three registrations together.
     */
    private static DownloadReceiver mReceiver = new DownloadReceiver();
    private static IntentFilter mPackageIntentFilter;
    private static IntentFilter mDownloadIntentFilter;
    private static IntentFilter mNetWorkChangeIntentFilter;

    /**
     * Safe to call repeatedly: each block runs only while its filter is null. If a registration
     * throws, its filter goes back to null so a later call retries it. The rethrow lands in the
     * outer catch, which prints it and skips the blocks that follow.
     */
    public static synchronized void registerReceiver(Context context) {
        try {
            if (mPackageIntentFilter == null) {
                mPackageIntentFilter = new IntentFilter();
                // PACKAGE_ADDED broadcasts carry a package: URI, and a filter without this data
                // scheme would not match them.
                mPackageIntentFilter.addDataScheme("package");
                mPackageIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
                try {
                    context.registerReceiver(mReceiver, mPackageIntentFilter);
                } catch (RuntimeException e) {
                    mPackageIntentFilter = null;
                    throw e;
                }
            }

            if (mDownloadIntentFilter == null) {
                mDownloadIntentFilter = new IntentFilter();
                mDownloadIntentFilter.addAction(ACTION_DOWNLOAD_PAUSE);
                mDownloadIntentFilter.addAction(ACTION_DOWNLOAD_CONTINUE);
                mDownloadIntentFilter.addAction(ACTION_DOWNLOAD_INSTALL);
                mDownloadIntentFilter.addAction(ACTION_DOWNLOAD_OPEN);
                mDownloadIntentFilter.addAction(ACTION_CANCEL_DOWNLOAD);
                mDownloadIntentFilter.addAction(ACTION_ERROR_DOWNLOAD);

                mDownloadIntentFilter.addAction(PROXY_BEGIN_DOWNLOAD);
                mDownloadIntentFilter.addAction(PROXY_DOWNLOAD_COMPLETE);
                mDownloadIntentFilter.addAction(PROXY_INSTALL_COMPLETE);
                mDownloadIntentFilter.addAction(PROXY_OPEN_APP);
                mDownloadIntentFilter.addAction(PROXY_CANCEL_DOWNLOAD);
                try {
                    // From API 33 a receiver can be registered with an export flag. NOT_EXPORTED
                    // means these custom actions are delivered only when the app sends them
                    // itself.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(mReceiver, mDownloadIntentFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        context.registerReceiver(mReceiver, mDownloadIntentFilter);
                    }
                } catch (RuntimeException e) {
                    mDownloadIntentFilter = null;
                    throw e;
                }
            }

            if (mNetWorkChangeIntentFilter == null) {
                mNetWorkChangeIntentFilter = new IntentFilter();
                mNetWorkChangeIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                try {
                    context.registerReceiver(mReceiver, mNetWorkChangeIntentFilter);
                } catch (RuntimeException e) {
                    mNetWorkChangeIntentFilter = null;
                    throw e;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The filters are cleared first so the next registerReceiver registers everything again. If
     * the receiver was never registered, the platform call throws and the catch prints it.
     */
    public static synchronized void unregisterReceiver(Context context) {
        try {
            if (mPackageIntentFilter != null) {
                mPackageIntentFilter = null;
            }
            if (mDownloadIntentFilter != null) {
                mDownloadIntentFilter = null;
            }
            if (mNetWorkChangeIntentFilter != null) {
                mNetWorkChangeIntentFilter = null;
            }
            context.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Guards against a null context or intent before anything is captured for the worker
        // thread.
        if (context == null || intent == null) {
            return;
        }

        // The work runs on a pool thread so onReceive returns at once. The context is captured
        // here and only wrapped in a WeakReference inside the worker.
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);
                String action = intent.getAction();
                String downloadUrl = intent.getStringExtra(DOWNLOAD_URL);
                // The item lookup runs for every action before the switch, even for actions that
                // never use it, such as package-added and connectivity.
                DownloadItem downloadItem = DownLoadManager.getInstance(contextWeakReference).getDownloadItem(downloadUrl);
                LogUtils.i("DownloadReceiver Action   :  " + action);
                switch (action) {
                    case ACTION_DOWNLOAD_PAUSE:
                        DownLoadManager.getInstance(contextWeakReference).pauseDownload(downloadItem);
                        break;
                    case ACTION_DOWNLOAD_CONTINUE:
                        DownLoadManager.getInstance(contextWeakReference).download(downloadItem);
                        break;
                    case ACTION_DOWNLOAD_INSTALL:
                        DownLoadManager.getInstance(contextWeakReference).installApp(downloadItem);
                        break;
                    case ACTION_DOWNLOAD_OPEN:
                        String pakName = intent.getStringExtra(PACKAGE_NAME);
                        int notification_id = intent.getIntExtra(NOTIFICATION_ID, -1);
                        DownLoadManager.getInstance(contextWeakReference).openApp(pakName, notification_id);
                        break;
                    case ACTION_CANCEL_DOWNLOAD:
                        DownLoadManager.getInstance(contextWeakReference).cancelDownload(downloadItem);
                        break;
                    // An error broadcast is handled exactly like a cancel and drops the download.
                    case ACTION_ERROR_DOWNLOAD:
                        DownLoadManager.getInstance(contextWeakReference).cancelDownload(downloadItem);
                        break;
                    case PROXY_BEGIN_DOWNLOAD:

                        break;
                    case PROXY_DOWNLOAD_COMPLETE:

                        break;
                    case PROXY_INSTALL_COMPLETE:

                        break;
                    case PROXY_OPEN_APP:

                        break;
                    case PROXY_CANCEL_DOWNLOAD:

                        break;
                    case Intent.ACTION_PACKAGE_ADDED:
                        // The data URI has the form package:<name>, so its scheme-specific part is
                        // the bare name; for example, package:com.example.app gives
                        // com.example.app.
                        String packageName = intent.getData().getSchemeSpecificPart();
                        LogUtils.i("DownloadReceiver ACTION_PACKAGE_ADDED packageName:" + packageName);
                        DownLoadManager.getInstance(contextWeakReference).installedApp(packageName);
                        break;
                    case ConnectivityManager.CONNECTIVITY_ACTION://当网络状态发生变化时，重新初始化下载管理
                        DownLoadManager.getInstance(contextWeakReference).init(true);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
