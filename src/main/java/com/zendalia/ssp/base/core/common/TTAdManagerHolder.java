/*
 * Guards one-time ad SDK setup with a static flag: init is synchronized so setup runs once, and
 * get returns the manager only after that.
 */
package com.zendalia.ssp.base.core.common;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 头条广告SDK的初始化与TTAdManager的持有；未初始化时get()返回null。
 */
public class TTAdManagerHolder {

    private static boolean sInit;

    public static TTAdManager get() {
        return sInit ? TTAdSdk.getAdManager() : null;
    }

    public static synchronized void init(Context context, String appId) {
        if (!sInit) {
            TTAdSdk.init(context, appId);
            sInit = true;
        }
    }
}
