/*
 * Callbacks for one download, each given the DownloadItem concerned; onError also gets a numeric
 * code and a message.
 */
package com.zendalia.ssp.base.core.download.listener;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;

/**
 * 下载过程回调
 */
public interface DownloadListener {
    void onStart(DownloadItem item);

    void onProcessing(DownloadItem item);

    void onStop(DownloadItem item);

    void onFinish(DownloadItem item);

    void onError(DownloadItem item, int errorCode, String errorMsg);
}
