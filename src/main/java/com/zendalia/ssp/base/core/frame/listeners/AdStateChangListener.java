/*
 * Callbacks over one ad request: start, status codes, one ad or a list of native ads, an error, or
 * a string for reportErrUrl.
 */
package com.zendalia.ssp.base.core.frame.listeners;

import com.zendalia.ssp.base.core.request.ad.bean.Ad;

import java.util.List;

/**
 * 广告请求过程的回调
 */
public interface AdStateChangListener {
    void onStart();

    void onAdStatusChange(int type);

    void onAdReach(Ad ad);

    void onNativeAdReach(List<Ad> ads);

    void onAdError(String errorMsg, int errorCode);

    void reportErrUrl(String errImp);
}
