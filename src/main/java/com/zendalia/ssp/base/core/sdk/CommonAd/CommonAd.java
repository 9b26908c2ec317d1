/*
 * Contract for an ad that the host app shows itself. The host calls these methods as the ad is
 * shown, closed and clicked, and as its app's download and install progress. The click variants
 * take touch-down and touch-up coordinates. Keep stops code shrinking from renaming the interface,
 * so the host can call it by these names.
 */
package com.zendalia.ssp.base.core.sdk.CommonAd;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;

import com.zendalia.ssp.base.core.request.ad.listener.IGetDownLoadUrlListener;
import com.zendalia.ssp.sdk.inf.AdDownLoadListener;

/**
 * 通用广告体：供宿主自行展示的广告，展示、点击、下载各事件由此上报，由RePortAd实现
 */
@Keep
public interface CommonAd {
    String getAdID();
    void OnAdShow(View v, int[] ImageViewIDS);
    void OnAdClose(View v);
    void OnAdClick();
    void OnAdClick(int down_x, int down_y, int up_x, int up_y);
    void OnAdDetailShow(String packageName);
    void OnAppStartDownload(String packageName);
    void OnAppDownloadComplete(String packagename);
    void OnAppInstallComplete(String packagename);
    void OnAppStopDowload(String packagename);
    /**
     * Delivers its result through the listener instead of returning it, unlike getOpenWebUrl,
     * which returns its address directly.
     */
    void getDownloadUrl(IGetDownLoadUrlListener listener, int down_x, int down_y, int up_x, int up_y);
    String getOpenWebUrl(int down_x, int down_y, int up_x, int up_y);
    void onJsAdClick(Context context);
    void onDplWkUp();
    void onActvTrack();
    /**
     * Both click handlers take a Context and report download progress through the given
     * AdDownLoadListener.
     */
    void itemDownClick(Context context, int down_x, int down_y, int up_x, int up_y, AdDownLoadListener adDownLoadListener);
    void downloadClick(Context context, int down_x, int down_y, int up_x, int up_y, AdDownLoadListener adDownLoadListener);
    String getReqId();
}
