package com.zendalia.ssp.sdk.inf;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public interface NativeAdListener {
    void onAdReach(List<NativeAd.NativeResponse> list);

    /**
     * Template (express) ads of the TT network.
     */
    void onTTAdExpressReach(List<NativeAd.NativeResponse> list);

    void onAdError(String msg, int code);
}
