/*
 * Adapts the splash ad interface onto the concrete splash ad class in the normal package. It holds
 * one instance of that class and forwards each interface call to the method of the same name,
 * returning any result unchanged. The wrapper keeps no state of its own, so behaviour and any
 * required call order rest entirely on the wrapped object. getOrigin hands that object out for
 * callers who need it directly.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;
import android.view.View;

import com.zendalia.ssp.sdk.listener.AdListener;

import java.util.Map;

public class SplashAdImpl implements SplashAd {
    /**
     * Set once in either constructor and never reassigned, so the forwarding methods use it
     * without a null check.
     */
    private com.zendalia.ssp.sdk.normal.SplashAd mSplashAd;

    /**
     * Keep marks this constructor to be retained when the code is minified at build time.
     */
    @Keep
    public SplashAdImpl(String adSlotId) {
        // Passes null for both the activity and the next activity class, so only the slot id is
        // supplied here.
        mSplashAd = new com.zendalia.ssp.sdk.normal.SplashAd(null, null, adSlotId);
    }

    @Keep
    public SplashAdImpl(Activity activity, Class<?> nextActivityClass, String adSlotId) {
        mSplashAd = new com.zendalia.ssp.sdk.normal.SplashAd(activity, nextActivityClass, adSlotId);
    }

    @Override
    public void setIntent(Intent intent) {
        mSplashAd.setIntent(intent);
    }

    @Override
    public void setIsJumpTargetWhenFail(boolean isJump) {
        mSplashAd.setIsJumpTargetWhenFail(isJump);
    }

    @Override
    public void setAutoCloseTime(long autoCloseTime) {
        mSplashAd.setAutoCloseTime(autoCloseTime);
    }

    @Override
    public void setShowAdTime(long showAdTime) {
        mSplashAd.setShowAdTime(showAdTime);
    }

    @Override
    public void showCountDown(boolean isShowCountDown) {
        mSplashAd.showCountDown(isShowCountDown);
    }

    @Override
    public void setBrandPormotionImg(int resId) {
        mSplashAd.setBrandPormotionImg(resId);
    }

    @Override
    public View getAdView() {
        return mSplashAd.getAdView();
    }

    @Override
    public void setActivityContext(Activity activity) {
        mSplashAd.setActivityContext(activity);
    }

    @Override
    public void loadAndShowAd() {
        mSplashAd.loadAndShowAd();
    }

    @Override
    public boolean getIsClose() {
        return mSplashAd.getIsClose();
    }

    @Override
    public void setCountControl(boolean isControl) {
        mSplashAd.setCountControl(isControl);
    }

    @Override
    public void setShowAdTimeOut(long time) {
        mSplashAd.setShowAdTimeOut(time);
    }

    @Override
    public String getReqId() {
        return mSplashAd.getReqId();
    }

    @Override
    public void setSessionId(String sessionId) {
        mSplashAd.setSessionId(sessionId);
    }

    @Override
    public void setExtend(Map<String, Object> extend) {
        mSplashAd.setExtend(extend);
    }

    @Override
    public void setSplashViewId(int id) {
        mSplashAd.setSplashViewId(id);
    }

    /**
     * Returns the wrapped instance itself, so calls made on it act on the same object this wrapper
     * forwards to.
     */
    @Override
    public Object getOrigin() {
        return mSplashAd;
    }

    @Override
    public void setHjAdListener(AdListener listener) {
        mSplashAd.setHjAdListener(listener);
    }

    @Override
    public void goToMainActivity() {
        mSplashAd.goToMainActivity();
    }

    /**
     * Nothing in this class calls the lifecycle methods, so the owner must forward its own
     * lifecycle events to them.
     */
    @Override
    public void onPause() {
        mSplashAd.onPause();
    }

    @Override
    public void onResume() {
        mSplashAd.onResume();
    }

    @Override
    public void onDestroy() {
        mSplashAd.onDestroy();
    }
}
