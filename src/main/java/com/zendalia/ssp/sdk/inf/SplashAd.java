/*
 * Declares the splash ad contract callers program against: an AdListener setter, setters for
 * timing, count-down, target intent, splash view id and session data, a loadAndShowAd entry point,
 * and accessors for the ad view, request id, close state and the underlying delegate. It also
 * carries hooks matching the activity's pause, resume and destroy steps. @Keep stops the build
 * from removing the interface and its members.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;
import android.view.View;

import com.zendalia.ssp.sdk.listener.AdListener;

import java.util.Map;

/**
 * 开机广告接口类
 */
@Keep
public interface SplashAd {

    /**
     * 设置 AdListener
     */
    void setHjAdListener(AdListener mHjListener);

    /**
     * 获取广告View
     */
    View getAdView();

    /**
     *  获取原广告的Origin对象
     */
    Object getOrigin();
    /**
     * 加载并渲染广告
     */
    void loadAndShowAd();

    /**
     * 设置Activity上下文
     */
    void setActivityContext(Activity closeAdactivity);

    void goToMainActivity();

    boolean getIsClose();

    void setIntent(Intent intent);

    void setSplashViewId(int id);

    /**
     * 是否需要展示倒计时
     */
    void showCountDown(boolean mShowCountDown);

    void setCountControl(boolean isCountControl);

    void setShowAdTimeOut(long min_time);

    void setShowAdTime(long show_time);

    void setAutoCloseTime(long autoClose);

    void setIsJumpTargetWhenFail(boolean mIsJumpTargetWhenFail);

    void setBrandPormotionImg(int brandPormotionImg);

    void setSessionId(String sessionId);

    void setExtend(Map<String, Object> extend);

    String getReqId();

    /**
     * 生命周期：activity onPause
     */
    void onPause();

    /**
     * 生命周期：activity onResume
     */
    void onResume();

    /**
     * 生命周期：activity onDestroy
     */
    void onDestroy();
}
