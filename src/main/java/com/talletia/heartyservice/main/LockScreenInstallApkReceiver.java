/*
 * Uses a screen-off event while on Wi-Fi as the moment to run pending APK installs through
 * ApkInstallManager, but only after the user has agreed to downloads. When nothing needs
 * installing, it unregisters the install receiver instead of starting an install.
 */
package com.talletia.heartyservice.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.heartyservice.floater.NetworkUtil;

public class LockScreenInstallApkReceiver extends BroadcastReceiver {

    private final static String TAG = "LockScreenInstallApkReceiver";

    @Override
    public void onReceive(Context mContext, Intent intent) {
        // Refreshes the connection flags first so that getWifiState below reflects the current
        // network.
        NetworkUtil.updateConnectedFlags(mContext);
        Log.d("installapk", "action=" + intent.getAction() + "  NetworkUtil.getWifiState()="
                + NetworkUtil.getWifiState());
        if ((Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
                && (NetworkUtil.getWifiState())) {
            android.util.Log.e(TAG, "ACTION_SCREEN_OFF  start");
            ApkInstallManager mManager = ApkInstallManager.getInstance(mContext);
            // Without the user's consent nothing happens, not even the end log line.
            if (mManager.isUserSetAgreeDownload()) {
                if (mManager.needInstallOrUpdate() == false) {
                    // 不需要再安装时注销安装监听的receiver
                    HeartyServiceApp.getDefault().unregisterInstallApkReceiver(true);
                } else {
                    mManager.startApkInstall();
                }
                android.util.Log.e(TAG, "ACTION_SCREEN_OFF  end");
            }
        }
    }
}
