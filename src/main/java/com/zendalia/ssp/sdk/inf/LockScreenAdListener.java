package com.zendalia.ssp.sdk.inf;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

@Keep
public interface LockScreenAdListener {
    /**
     * isShow is false when the image could not be loaded and the ad should not be shown.
     */
    void onAdReach(LockScreenAd.LockScreenResponse response, Bitmap bitmap, boolean isShow);
}
