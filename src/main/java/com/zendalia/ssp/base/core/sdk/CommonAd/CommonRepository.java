/*
 * Contract for one recommended app. It has event methods for showing, clicking with touch
 * coordinates, and download and install progress, plus getters for its package, apk, version and
 * developer details.
 */
package com.zendalia.ssp.base.core.sdk.CommonAd;

/**
 * 推荐应用，由AppRepository实现
 */
public interface CommonRepository {
    void appShow();
    void appClick(int down_x, int down_y, int up_x, int up_y);
    void appSubItemClick(int down_x, int down_y, int up_x, int up_y);
    void appStartDownload();
    void appDownloadComplete();
    void appInstallComplete();
    void appStopDowload();
    int getAppId();
    String getAppSource();
    String getAppPackageName();
    String getAppName();
    String getAppDownloadUrl();
    String getAppVerName();
    int getAppVerCode();
    String getAppApkMd5();
    long getAppApkSize();
    String getAppDeveloper();
    String getAppRepositoryJson();
    String getAppExtend();
}
