/*
 * Delivers native ads, template ads, or an error message with a code.
 */
package com.zendalia.ssp.sdk.listener;

import com.zendalia.ssp.sdk.normal.NativeAd;

import java.util.List;

public interface NativeAdListener {
    void onAdReach(List<NativeAd.NativeResponse> list);

    void onTTAdExpressReach(List<NativeAd.NativeResponse> list);

    void onAdError(String msg, int code);
}
