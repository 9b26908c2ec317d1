/*
 * Delivers a lock-screen ad, its image and a flag that says whether it may be shown.
 */
package com.zendalia.ssp.sdk.listener;

import android.graphics.Bitmap;

import com.zendalia.ssp.sdk.normal.LockScreenAd;

public interface LockScreenAdListener {
    void onAdReach(LockScreenAd.LockScreenResponse response, Bitmap bitmap, boolean isShow);
}
