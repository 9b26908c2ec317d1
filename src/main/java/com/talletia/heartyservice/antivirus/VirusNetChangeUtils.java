/*
 * Reacts to connectivity broadcasts by scheduling a delayed cloud rescan of apps and, when
 * allowed, broadcasting a request to update the virus database. addMonitor registers the shared
 * receiver, and removeMonitor unregisters it. A connectivity change queues one DO_VIRUS_CLOUD_SCAN
 * message on a main-looper handler, but only when the last recorded scan is over an hour old and
 * no message is pending. After the one-minute delay the handler rechecks the network, records the
 * time and runs the scan on a new thread. needUpdate decides on the update from first-success
 * state, a daily interval, the auto-update setting and the Wi-Fi-only setting.
 */
package com.talletia.heartyservice.antivirus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.floater.NetworkUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.concurrent.TimeUnit;

/**
 * 处理与网络相关的工具类
 *
 */
public class VirusNetChangeUtils {
    /**
     * 进行网络扫描
     */
    public static final int DO_VIRUS_CLOUD_SCAN = 0;
    /**
     * 网络变化后延迟云扫描的时间
     */
    private static final long CLOUD_SCAN_DELAY = TimeUnit.MINUTES.toMillis(1);
    /**
     * Preference key for the wall-clock millis at which the last cloud scan started; 0 when never
     * recorded, which makes intervalEnough true.
     */
    private static final String LAST_CLOUD_TIME = "lastCloudScanTime";

    /**
     * 监听网络发生变化的广播
     */
    private static BroadcastReceiver sReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The hasMessages check stops a burst of connectivity broadcasts from queuing more
            // than one scan.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
					&& intervalEnough() && !mHandler.hasMessages(DO_VIRUS_CLOUD_SCAN)) {
				mHandler.sendEmptyMessageDelayed(DO_VIRUS_CLOUD_SCAN, CLOUD_SCAN_DELAY);
			}
            //开机后 网络发生变化时 自动检测病毒库是否需要更新 start
            if(!XmlParseUtils.isSecurityTestVersion()||SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)){
            	VirusLogHelper.i("start download virus db 111");
            	if(!VirusNetChangeUtils.needUpdate()) return;
                VirusLogHelper.i("start download virus db");
                VirusNetChangeUtils.downloadAntivirusDB();
            }
            //开机后 网络发生变化时 自动检测病毒库是否需要更新 end
        }
    };

    /**
     * 扫描网络发生变化时的处理语句
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DO_VIRUS_CLOUD_SCAN:
                    VirusLogHelper.i("start cloud scan when net open");
                    // The network is checked again after the delay, and the time is recorded only
                    // when a scan actually starts.
                    if (isNetworkOpen()) {
                        recordScanTime();
                        // The scan runs on its own thread so the main looper is not blocked.
                        new Thread() {
                            public void run() {
                                VirusScanUtils.scanAppWhenNetSwitchOpen();
                            }
                        }.start();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public static void addMonitor() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.talletia.heartyservice.VirusLibAutoUpdate");
        HeartyServiceApp.getDefault().registerReceiver(sReceiver, filter);
    }

    public static void removeMonitor() {
        HeartyServiceApp.getDefault().unregisterReceiver(sReceiver);
    }

    /**
     * 查看网络是否处于开启状态
     *
     * @return true（开启）/false（关闭）
     */
    private static boolean isNetworkOpen() {
        // Any network state other than 0 counts as connected.
        return NetworkUtil.getNetworkState(HeartyServiceApp.getDefault()) != 0;
    }

    /**
     * 距上次云扫描是否已超过一小时
     *
     * @return true（已超过）/false（未超过）
     */
    private static boolean intervalEnough() {
        long lastWhen = SettingUtils.getLongSetting(
                HeartyServiceApp.getDefault(), LAST_CLOUD_TIME, 0);
        // A lastWhen of 0 gives true; a scan 30 minutes ago gives 1,800,000 ms, not over
        // 3,600,000, so false.
        return System.currentTimeMillis() - lastWhen > TimeUnit.HOURS
                .toMillis(1);
    }

    private static void recordScanTime() {
        SettingUtils.putLongSetting(HeartyServiceApp.getDefault(),
                LAST_CLOUD_TIME, System.currentTimeMillis());
    }

    /**
     * 查看wifi是否已连接
     *
     * @return true（已连接）/false（未连接）
     */
    private static boolean isWifiOpen() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                HeartyServiceApp.getDefault().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // Only CONNECTED counts; CONNECTING and other states return false.
        if (null != wifi && NetworkInfo.State.CONNECTED == wifi) {
            return true;
        }
        return false;
    }

    private static boolean needUpdate() {
        boolean isNeedUpdate = false;
        VirusLogHelper.i("Jason update needUpdate IN _____");
        //开机后 网络发生变化时 自动检测病毒库是否需要更新 start
        if (isNetworkOpen()) {
        } else {
            VirusLogHelper.i("Jason update isNetworkOpen = false");
            return isNeedUpdate;
        }
        // Until one update has succeeded, the auto-update, interval and Wi-Fi settings are
        // bypassed and an update is always requested.
        if (!ConfigDao.getIsOnceUpdateSucceed()) {
            isNeedUpdate = true;
            VirusLogHelper
                    .i("Jason update first open heartyservice need update virus db");
            return isNeedUpdate;
        }
        VirusLogHelper.i("Jason update last = "
                + ConfigDao.getLastCheckTime()
                + ", delay = 86400000, current = "
                + System.currentTimeMillis());
        if (!SettingUtils.getBooleanSetting(
                HeartyServiceApp.getApplication(), "virusdb_auto_update_enable", true)) {
            return isNeedUpdate;
        }
        // At most one check per 24 hours: a last check 23 hours ago returns false, while 25 hours
        // ago goes on.
        if (ConfigDao.getLastCheckTime() + (1000 * 60 * 60 * 24) > System
                .currentTimeMillis()) {
            return isNeedUpdate;
        }
        // 用户设置了仅在WIFI下更新才更新病毒库
        if (SettingUtils
                .getBooleanSetting(HeartyServiceApp.getApplication(),
                        "virusdb_auto_update_only_wifi", true)) {
            VirusLogHelper.i("Jason update only wifi update");
            if (isWifiOpen()) {
                VirusLogHelper.i("Jason update is Wifi opened");
                isNeedUpdate = true;
            }
            // 用户设置了移动网络（非WIFI）下皆能更新
        } else {
            isNeedUpdate = true;
        }
        return isNeedUpdate;
    }

    public static void downloadAntivirusDB() {
        try {
            // The download is left to whatever receives this broadcast; a failure to send is only
            // logged.
            Intent intent = new Intent("com.talletia.heartyservice.intent.action.UPDATE_VIRUS_DB");
            HeartyServiceApp.getApplication().sendBroadcast(intent);
        } catch (Exception e) {
            VirusLogHelper.trace(e);
        }
    }

}
