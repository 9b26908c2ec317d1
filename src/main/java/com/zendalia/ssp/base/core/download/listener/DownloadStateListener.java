/*
 * Callback interface for a download item's lifecycle: start, download finished, installed, opened,
 * and failure with an error code and message.
 */
package com.zendalia.ssp.base.core.download.listener;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;

public interface DownloadStateListener {

    void onDownloadStart(DownloadItem downloadItem);

    void onDownloaded(DownloadItem downloadItem);

    void onInstalled(DownloadItem downloadItem);

    void onOpened(DownloadItem downloadItem);

    void onDownloadError(DownloadItem downloadItem, int errorCode, String errorMsg);

}
