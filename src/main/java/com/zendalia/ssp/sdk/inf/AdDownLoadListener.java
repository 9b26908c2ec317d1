/*
 * Callbacks that follow an ad app through download progress, download success or error, and
 * install.
 */
package com.zendalia.ssp.sdk.inf;

import android.support.annotation.Keep;

/**
 * 广告应用下载状态回调，reqId为该广告的请求id
 */
@Keep
public interface AdDownLoadListener {
    /**
     * This is the only callback here without a reqId, so progress cannot be matched to a request
     * by this call alone.
     */
    void onDownloadProcess(String progress, long totalSize, long currentSize);

    void onDownloadSuccess(String reqId);

    void onInstallSuccess(String reqId);

    void onDownLoadError(String reqId, int errorCode, String errorMsg);
}
