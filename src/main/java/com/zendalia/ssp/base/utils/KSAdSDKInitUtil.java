/*
 * Initializes the KsAdSDK once per process: the first call passes the app id with notifications
 * and debug mode on, and later calls do nothing, even with a different app id.
 */
package com.zendalia.ssp.base.utils;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;

public final class KSAdSDKInitUtil {
    private static boolean isInit = false;

    public static void initSDK(Context appContext, String appId) {
        if (!isInit) {
            KsAdSDK.init(appContext,
                    new SdkConfig.Builder()
                            .appId(appId)
                            .showNotification(true)
                            .debug(true)
                            .build());
            isInit = true;
        }
    }
}
