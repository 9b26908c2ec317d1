/*
 * Contract for the core ad manager implemented inside the loadable "ssp" module and handed out by
 * AdInfFactory.getAdManager. The factory first registers an AdUpgradeListener, then calls the
 * six-argument init with its attach settings. When an upgrade arrives, the factory calls onDestroy
 * on the old instance before loading a replacement. The other methods show or request specific ad
 * kinds and report results through listeners. Shared helpers are also exposed, such as the charge
 * reporter.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import com.zendalia.ssp.base.core.frame.listeners.AdShareClickListener;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonAd;
import com.zendalia.ssp.base.core.sdk.CommonAd.CommonChageAd;
import com.zendalia.ssp.sdk.listener.AdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * <p>
 *     <b>AdManager</b>
 * 广告核心管理类
 * 用于管理广告分类功能接口
 *
 * </p>
 */

@Keep
public interface AdManager {

    /**
     * Shorter overloads sit beside the full form, but AdInfFactory itself only calls the
     * six-argument init.
     */
    boolean init(Context context, String appId);
    boolean init(Context context, String appId, boolean isDebug);
    boolean init(Context context, String appId, boolean isDebug,String imei, int netType);
    boolean init(Context context, String appId, boolean isDebug,String imei, int netType, boolean isUpdateLimit);

    /**
     * 生成通用广告体集合
     * @param adSlotId 广告id
     * @return 通用广告体集合体
     */
    ArrayList<CommonAd> generateCommonAd(String adSlotId);

    /**
     * 生成通用web广告体
     * @param adSlotId 广告id
     * @return 通用广告体
     */
    CommonAd generateWebAd(String adSlotId);

    boolean isAdInit();
    
    void setAppid(String appId);
    void setProviderName(String providerNameVal);
  
    /**
    * 显示开屏广告
    */
    void showSplashAd (Activity activity, SplashAd splashAd);
    void showSplashAd (Activity activity, SplashAd splashAd, AdListener listener);
    void reportErrorCach();
    /**
    * 显示融合开屏广告
    */
    void showFuseSplashAd(Activity activity, SplashAd splashAd, AdListener listener);
    void showSplashAd (Activity activity, Class nextActivityClass, String adSlotId);
    void showSplashAd (Activity activity, Class nextActivityClass, String adSlotId, AdListener listener);
    void showSplashAd (Activity activity, Class nextActivityClass, String adSlotId, AdListener listener, int brandImageResId);

    void crashTest();

    void showInsertAdView(Activity activity, String adSlotId);
    void showInsertAdView(Activity activity, String adSlotId, AdListener listener);

    /**
     * 展示横幅广告View
     */
    void showBanner(final Activity mActivity, String adspaceId, final int adversl);
    void showBanner(final Activity mActivity, String adspaceId, final int adversl, AdListener listener);

    /**
     * Results come back through IRecommendListener rather than a return value.
     */
    void recommendPackage(IRecommendListener listener, final List<Map<String, Object>> mapPkg);

    /**
     * 设置分享回调当点击分享的时候通过此回调返回
     * @param listener
     */
    void setAdShareClickListener(AdShareClickListener listener);
    AdShareClickListener getAdShareClickListener();


    /**
     * 广告升级更新请求
     * @param listener Application Listener
     */
    void setAdUpgradeListener(AdUpgradeListener listener);

    /**
    * 进行模块的销毁
    */
    void onDestroy();

    /**
     * 播放原生广告的具体接口
     * @param nativeAd
     * @param listener
     */
    void reqNativeAd(NativeAd nativeAd, NativeAdListener listener);
    /**
     * 搜索蒙层广告的具体接口
     * @param searchAd
     * @param listener
     */
    void reqSearchAd(SearchAd searchAd, SearchAdListener listener);

    void reqRewardVideoAd(RewardVideoAd rewardAd, int delay, final RewardVideoAdListener adListener);

    /**
     * Returns the CommonChageAd used for ad-event reports; ReportAdManager is one implementation
     * of that interface.
     */
    CommonChageAd getChargeAd();

    CommonAd getDownloadingCommonAdItem(String downloadUrl);
    
    
}
