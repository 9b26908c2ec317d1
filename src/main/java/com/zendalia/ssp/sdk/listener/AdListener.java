package com.zendalia.ssp.sdk.listener;

import android.support.annotation.Keep;

/**
 * 开屏、插屏、横幅广告的状态回调
 */
@Keep
public interface AdListener {
    void onAdReady();

    void onDisplayAd();

    void onClickAd(int clickType);

    /**
     * closeType: 0 shown to the end, 2 skipped or left, 7 already shown today, others by the ad.
     */
    void onCloseAd(int closeType);

    void onAdError(String errorMsg, int errorCode);
}
