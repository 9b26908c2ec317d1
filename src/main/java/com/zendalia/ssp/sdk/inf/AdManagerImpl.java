/*
 * Exposes an ad SDK interface by mapping each call onto the static com.zendalia.ssp.sdk.AdManager,
 * except for a few members handled locally. The init overloads register this object's upgrade
 * listener with DexManager, initialise the inner manager, and may start an update check depending
 * on network type and an optional time limit. Each init also resets the shared sFakeAds flag from
 * the app id. setAdUpgradeListener must be called before init, because init reads the listener
 * only at that moment. onDestroy tears down the download receiver, DexManager and the thread pool,
 * but only once the inner manager reports that it is initialised.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.download.receiver.DownloadReceiver;
import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonChageAd;
import com.zendalia.ssp.base.hotfix.DexManager;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.ReportAdManager;
import com.zendalia.ssp.sdk.listener.AdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Facade that forwards every call to the static com.zendalia.ssp.sdk.AdManager. Interface wrappers
 * are unwrapped with getOrigin() before they are passed on.
 */
public class AdManagerImpl implements AdManager {
    /**
     * Keep stops shrinking tools from removing or renaming this constructor; the log records the
     * instance and the class loader that supplied this class.
     */
    @Keep
    public AdManagerImpl() {
        LogUtils.d("AdManagerImpl " + this + " @ " + this.getClass().getClassLoader());
    }

    /**
     * Passes isDebug as false to the three-argument overload, so this path always runs the update
     * check after init.
     */
    @Override
    public boolean init(Context context, String app_id) {
        LogUtils.i("AdManagerImpl.init app_id:" + app_id);
        return init(context, app_id, false);
    }

    /**
     * The listener is handed to DexManager before init, so it must already be set or null is
     * registered. The update check runs whatever init returns, and equals on the literal yields
     * false for a null app_id.
     */
    @Override
    public boolean init(Context context, String app_id, boolean isDebug) {
        LogUtils.i("AdManagerImpl.init app_id:" + app_id + ",isDebug: " + isDebug);
        DexManager.getInstance(context).setmAdUpgradeListener(mAdUpgradeListener);
        boolean res = com.zendalia.ssp.sdk.AdManager.init(context, app_id, isDebug);
        com.zendalia.ssp.sdk.AdManager.checkupdate(context);
        sFakeAds = "fakeads".equals(app_id);
        return res;
    }

    @Override
    public boolean init(Context context, String app_id, boolean isDebug, String iMei, int netType) {
        LogUtils.i("AdManagerImpl.init app_id:" + app_id + ",isDebug: " + isDebug);
        DexManager.getInstance(context).setmAdUpgradeListener(mAdUpgradeListener);
        boolean res = com.zendalia.ssp.sdk.AdManager.init(context, app_id, isDebug, iMei, netType);
        // A netType of 0 skips the update check, although the inner init still receives that
        // netType.
        if (netType != 0) {
            com.zendalia.ssp.sdk.AdManager.checkupdate(context);
        }
        sFakeAds = "fakeads".equals(app_id);
        return res;
    }

    /**
     * Same as the previous overload, but isUpdateLimit can suppress the update check. For example,
     * netType 1 with isUpdateLimit true and isUpdateTime false sets isupdate to false, so
     * checkupdate is skipped. With netType 0, isUpdateTime is never consulted.
     */
    @Override
    public boolean init(Context context, String app_id, boolean isDebug, String iMei, int netType, boolean isUpdateLimit) {
        LogUtils.i("AdManagerImpl.init app_id:" + app_id + ",isDebug: " + isDebug + ",isUpdateLimit:" + isUpdateLimit);
        DexManager.getInstance(context).setmAdUpgradeListener(mAdUpgradeListener);
        boolean res = com.zendalia.ssp.sdk.AdManager.init(context, app_id, isDebug, iMei, netType);
        if (netType != 0) {
            boolean isupdate = true;
            if (isUpdateLimit) {
                boolean isupdateTime = Utils.isUpdateTime();
                LogUtils.i("AdManagerImpl.init isupdateTime:" + isupdateTime);
                isupdate = isupdateTime;
            }
            LogUtils.i("AdManagerImpl.init isupdate:" + isupdate + ",isUpdateLimit:" + isUpdateLimit);
            if (isupdate) {
                com.zendalia.ssp.sdk.AdManager.checkupdate(context);
            }
        }
        sFakeAds = "fakeads".equals(app_id);
        return res;
    }

    /**
     * Does nothing unless isAdInit is true. It uses the context held by Utils, not any context
     * passed to init.
     */
    @Override
    public void onDestroy() {
        LogUtils.d("AdManagerImpl.onDestroy " + this + " @ " + this.getClass().getClassLoader());
        if (isAdInit()) {
            DexManager.getInstance(Utils.getContext()).release();
            // An exception thrown while unregistering the receiver is printed and swallowed, so
            // ThreadManager.onDestroy still runs.
            try {
                DownloadReceiver.unregisterReceiver(Utils.getContext());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ThreadManager.onDestroy();
        }
    }

    @Override
    public void setAdShareClickListener(AdShareClickListener listener) {
        com.zendalia.ssp.sdk.AdManager.setAdShareClickListener(listener);
    }

    @Override
    public AdShareClickListener getAdShareClickListener() {
        return com.zendalia.ssp.sdk.AdManager.getAdShareClickListener();
    }

    /**
     * The wrapper is unwrapped with getOrigin and cast to the inner type. A null wrapper throws
     * NullPointerException, and an origin of another type throws ClassCastException.
     */
    @Override
    public void showSplashAd(Activity activity, SplashAd orig) {
        com.zendalia.ssp.sdk.AdManager.showSplashAd(activity, (com.zendalia.ssp.sdk.normal.SplashAd) orig.getOrigin());
    }

    /**
     * The reward listener is passed on unchanged, unlike the native and search listeners, which
     * are wrapped.
     */
    @Override
    public void reqRewardVideoAd(RewardVideoAd wrapper, int duration, RewardVideoAdListener listener) {
        com.zendalia.ssp.sdk.AdManager.reqRewardVideoAd((com.zendalia.ssp.sdk.normal.RewardVideoAd) wrapper.getOrigin(), duration, listener);
    }

    @Override
    public void showFuseSplashAd(Activity activity, SplashAd orig, AdListener listener) {
        com.zendalia.ssp.sdk.AdManager.showFuseSplashAd(activity, (com.zendalia.ssp.sdk.normal.SplashAd) orig.getOrigin(), listener);
    }

    @Override
    public void showSplashAd(Activity activity, SplashAd orig, AdListener listener) {
        com.zendalia.ssp.sdk.AdManager.showSplashAd(activity, (com.zendalia.ssp.sdk.normal.SplashAd) orig.getOrigin(), listener);
    }

    @Override
    public void showSplashAd(Activity activity, Class nextActivityClass, String adSlotId) {
        com.zendalia.ssp.sdk.AdManager.showSplashAd(activity, nextActivityClass, adSlotId);
    }

    @Override
    public void showSplashAd(Activity activity, Class nextActivityClass, String adSlotId, AdListener listener) {
        com.zendalia.ssp.sdk.AdManager.showSplashAd(activity, nextActivityClass, adSlotId, listener);
    }

    @Override
    public void showSplashAd(Activity activity, Class nextActivityClass, String adSlotId, AdListener listener, int brandImageResId) {
        com.zendalia.ssp.sdk.AdManager.showSplashAd(activity, nextActivityClass, adSlotId, listener, brandImageResId);
    }

    @Override
    public void showInsertAdView(Activity activity, String adSlotId) {
        com.zendalia.ssp.sdk.AdManager.showInsertAdView(activity, adSlotId);
    }

    @Override
    public void showInsertAdView(Activity activity, String adSlotId, AdListener listener) {
        com.zendalia.ssp.sdk.AdManager.showInsertAdView(activity, adSlotId, listener);
    }

    @Override
    public void showBanner(Activity activity, String stripeId, int duration) {
        com.zendalia.ssp.sdk.AdManager.showBanner(activity, stripeId, duration);
    }
    
    @Override
    public void showBanner(Activity activity, String adSlotId, int duration, AdListener listener) {
        com.zendalia.ssp.sdk.AdManager.showBanner(activity, adSlotId, duration, listener);
    }

    /**
     * The caller's listener is wrapped in NativeAdImpl.NativeAdListenerWrapper before it reaches
     * the inner manager, which receives the wrapper rather than the caller's object.
     */
    @Override
    public void reqNativeAd(NativeAd ctx, NativeAdListener listener) {
        com.zendalia.ssp.sdk.AdManager.reqNativeAd((com.zendalia.ssp.sdk.normal.NativeAd) ctx.getOrigin(), new NativeAdImpl.NativeAdListenerWrapper(listener));
    }

    /**
     * Uses the same unwrap-and-wrap pattern as reqNativeAd, with SearchAdImpl's wrapper.
     */
    @Override
    public void reqSearchAd(SearchAd ctx, SearchAdListener listener) {
        com.zendalia.ssp.sdk.AdManager.reqSearchAd((com.zendalia.ssp.sdk.normal.SearchAd) ctx.getOrigin(), new SearchAdImpl.SearchAdListenerWrapper(listener));
    }

    @Override
    public void reportErrorCach() {
        com.zendalia.ssp.sdk.AdManager.reportErrorCach();
    }

    @Override
    public boolean isAdInit() {
        return com.zendalia.ssp.sdk.AdManager.isAdInit();
    }

    @Override
    public void crashTest() {
        com.zendalia.ssp.sdk.AdManager.crashTest();
    }

    @Override
    public void recommendPackage(IRecommendListener mRecommendListener,List<Map<String, Object>> mPackageInfoLists) {
        com.zendalia.ssp.sdk.AdManager.recommendPackage(mRecommendListener,mPackageInfoLists);
    }

    @Override
    public ArrayList<CommonAd> generateCommonAd(String submit) {
        return com.zendalia.ssp.sdk.AdManager.generateCommonAd(submit);
    }

    @Override
    public CommonAd generateWebAd(String link) {
        return com.zendalia.ssp.sdk.AdManager.generateWebAd(link);
    }

    @Override
    public CommonAd getDownloadingCommonAdItem(String imei) {
        return com.zendalia.ssp.sdk.AdManager.getDownloadingCommonAdItem(imei);
    }

    /**
     * Writes Config.mAppId directly without calling init, so sFakeAds and the update check are
     * left untouched.
     */
    @Override
    public void setAppid(String appID) {
        Config.mAppId = appID;
    }

    /**
     * Stores the value in Config.mPorviderName as given, with no call to the inner manager.
     */
    @Override
    public void setProviderName(String providerName) {
        Config.mPorviderName = providerName;
    }

    /**
     * Static, so all instances share it, and the most recent init on any instance decides its
     * value; it is true only when app_id equals "fakeads".
     */
    static boolean sFakeAds = false;

    /**
     * Read only by the init overloads, so changing it after init does not reach DexManager through
     * this class.
     */
    private AdUpgradeListener mAdUpgradeListener;

    @Override
    public void setAdUpgradeListener(AdUpgradeListener listener) {
        mAdUpgradeListener=listener;
    }

    /**
     * Builds a new ReportAdManager on each call, so callers never share an instance through this
     * method.
     */
    @Override
    public CommonChageAd getChargeAd() {
        return new ReportAdManager();
    }
}
