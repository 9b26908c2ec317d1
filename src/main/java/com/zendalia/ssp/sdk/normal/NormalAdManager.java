/*
 * Static entry points that create and show SplashAd, InsertAd and BannerAd for a host activity.
 * Every method first requires AdManager to be initialised and throws a RuntimeException otherwise,
 * then rejects a null activity or a missing slot id or ad. The two splash methods that take a
 * SplashAd report bad arguments to the listener with code -1281, and showSplashAd with a class
 * also starts the next activity after a 2000 ms delay, so the app flow continues.
 */
package com.zendalia.ssp.sdk.normal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;
import com.zendalia.ssp.sdk.AdManager;
import com.zendalia.ssp.sdk.listener.AdListener;

public final class NormalAdManager {

    /**
     * 延时启动目标 activity
     */
    private static void loopActivity(Activity activity, Intent intent) {
        // Null activity or intent does nothing; otherwise the start is posted through
        // Utils.postDelayed and skipped if the activity is finishing by then.
        if (activity != null && intent != null) {
            final Intent innerIntent = intent;
            final Activity innerAtivity = activity;
            Utils.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!innerAtivity.isFinishing()) {
                        innerAtivity.startActivity(innerIntent);
                    }

                }
            }, 2000);
        }
    }

    private static void loopActivity(Activity activity, Class clazz) {
        // Builds an explicit intent for the class; a null class means nothing is started.
        if (activity != null && clazz != null) {
            loopActivity(activity, new Intent(activity, clazz));
        }
    }

    private static void checkAdInit() {
        // Called first in each public method, so any use before AdManager init fails at once.
        if (!AdManager.isAdInit()) {
            throw new RuntimeException("AdManager.init() not call");
        }
    }

    public static void showSplashAd(Activity activity, Class nextActivityClass, String slotId, AdListener listener, int brandImageResId) {
        checkAdInit();

        // Even with bad arguments, the splash path still moves on to nextActivityClass after the delay.
        // The listener gets -1281.
        if (activity == null || TextUtils.isEmpty(slotId)) {
            LogUtils.e("参数中有空参！");
            if (listener != null) {
                listener.onAdError("参数中有空参！", -1281);
            }
            loopActivity(activity, nextActivityClass);
            return;
        }
        SplashAd splashAd = new SplashAd(activity, nextActivityClass, slotId);
        splashAd.setBrandPormotionImg(brandImageResId);
        splashAd.setHjAdListener(listener);
        splashAd.loadAndShowAd();
    }

    public static void showInsertAdView(Activity activity, String slotId, AdListener listener) {
        checkAdInit();

        // Unlike the splash paths, bad arguments are only logged and the listener is not told.
        if (activity == null || TextUtils.isEmpty(slotId)) {
            LogUtils.e("参数中有空参！");
            return;
        }
        InsertAd insertAdView = new InsertAd(activity, slotId);
        insertAdView.setHjAdListener(listener);
        insertAdView.loadAndShowAd();
    }

    public static void showBanner(Activity activity, String slotId, int position, AdListener listener) {
        checkAdInit();

        if (activity == null || TextUtils.isEmpty(slotId)) {
            LogUtils.e("参数中有空参！");
            return;
        }

        BannerAd bannerAd = new BannerAd(activity, slotId);
        bannerAd.setHjAdListener(listener);
        // The banner view is added on top of the activity's content at wrap-content size, with
        // position used as FrameLayout gravity, for example Gravity.BOTTOM.
        AbsNormalAd.AbsAdView adView = (AbsNormalAd.AbsAdView) bannerAd.getAdView();
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = position;
        activity.addContentView(adView, layoutParam);
    }

    public static void showSplashAd(Activity activity, SplashAd ad, AdListener listener) {
        checkAdInit();

        LogUtils.d("showSplashAd");
        // Takes a pre-built SplashAd; on bad arguments no next activity is launched.
        if (activity == null || ad == null) {
            LogUtils.e("参数中有空参！");
            if (listener != null) {
                listener.onAdError("参数中有空参！", -1281);
            }
            return;
        }
        LogUtils.d("showSplashAd");
        ad.setHjAdListener(listener);
        ad.loadAndShowAd();
    }

    public static void showFuseSplashAd(Activity activity, SplashAd ad, AdListener listener) {
        checkAdInit();


        LogUtils.d("showSplashAd");
        if (activity == null || ad == null) {
            LogUtils.e("参数中有空参！");
            if (listener != null) {
                listener.onAdError("参数中有空参！", -1281);
            }
            return;
        }
        LogUtils.d("showSplashAd");
        ad.setHjAdListener(listener);
        // Same checks as the SplashAd overload of showSplashAd, but calls requestShowAd instead of
        // loadAndShowAd.
        ad.requestShowAd();
    }
}
