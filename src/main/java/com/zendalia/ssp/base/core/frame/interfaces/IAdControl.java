/*
 * Declares, as one contract, the listener setters and the request, click, close, tracker,
 * coverage, image-loading and inner-view operations an ad controller provides. Callers program
 * against this interface, so a change here affects every implementation.
 */
package com.zendalia.ssp.base.core.frame.interfaces;

import android.content.Context;
import android.view.View;

import com.zendalia.ssp.base.core.download.listener.DownloadStateListener;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.frame.listeners.AdStateChangListener;
import com.zendalia.ssp.base.core.frame.listeners.ClickAdStateChangListener;
import com.zendalia.ssp.base.core.frame.listeners.TrackerTaskListener;
import com.zendalia.ssp.base.core.report.error.ErrorInfo;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.request.ad.bean.AdParameter;

/**
 * 广告控制：请求、点击、监播、遮挡检测，由AdController实现
 */
public interface IAdControl {
    void setTrackerTaskListener(TrackerTaskListener taskListener);
    void setClickAdListener(ClickAdStateChangListener lisetener);
    void setAdShareClickListener(AdShareClickListener listener);
    void requestAd(AdParameter parameter, ErrorInfo errorInfo, AdStateChangListener changListener);
    void clickAd(Ad info);
    void clickAdDownload(Ad info);
    void clickAdClos(Ad adInfo, int reason, String message);
    /**
     * An overload of clickAd that also takes a DownloadStateListener.
     */
    void clickAd(Ad info, DownloadStateListener listener);
    void reportTracker(Ad info, int index);
    boolean isViewCovered(View view, float shieldRate);
    void loadImage(View imageView, String url);
    /**
     * w and h give the size of the inner view to create.
     */
    IAdInnerView getAdInnerView(Context context, int w, int h);
}
