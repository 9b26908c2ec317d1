/*
 * Adapts com.zendalia.ssp.sdk.normal.LockScreenAd to this package's LockScreenAd interface by
 * forwarding calls to one inner ad built in the constructor. Results cross the boundary through
 * two nested wrappers. requestAd wraps the caller's listener so that the inner ad's callback is
 * translated. That callback and getAd both wrap the inner response, so callers only see this
 * package's LockScreenResponse type.
 */
package com.zendalia.ssp.sdk.inf;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;

import com.zendalia.ssp.base.utils.LogUtils;

import java.util.Map;

public class LockScreenAdImpl implements LockScreenAd {
    private com.zendalia.ssp.sdk.normal.LockScreenAd mLockScreenAd;

    /**
     * The inner ad gets a null first argument, and setContext is the only shown way to give it a
     * Context afterwards. The log line tags the instance and its class loader under AdModule.
     */
    @Keep
    public LockScreenAdImpl(String adSlotId) {
        Log.i("AdModule", "NativeAdImpl " + this + " @ " + getClass().getClassLoader());
        mLockScreenAd = new com.zendalia.ssp.sdk.normal.LockScreenAd(null, adSlotId);
    }

    @Override
    public void requestAd(LockScreenAdListener adListener) {
        mLockScreenAd.requestAd(new LockScreenAdListenerWrapper(adListener));
    }

    /**
     * Empty: nothing is forwarded to the inner ad.
     */
    @Override
    public void free() {

    }

    /**
     * Returns null rather than the inner ad, unlike InsertAdImpl.getOrigin.
     */
    @Override
    public Object getOrigin() {
        return null;
    }

    @Override
    public void handleClick(View v) {
        mLockScreenAd.handleClick(v);
    }

    @Override
    public void subClick(View v) {
        mLockScreenAd.subClick(v);
    }

    @Override
    public void adShow() {
        mLockScreenAd.adShow();
    }

    /**
     * Wraps only a non-null response, so when the inner ad has none, null is returned rather than
     * a wrapper around null.
     */
    @Override
    public LockScreenResponse getAd() {
        com.zendalia.ssp.sdk.normal.LockScreenAd.LockScreenResponse parseData = mLockScreenAd.getAd();
        return parseData != null ? new LockScreenResponseWrapper(parseData) : null;
    }

    @Override
    public void setNetType(int netType) {
        LogUtils.i("setNetType:" + netType);
        mLockScreenAd.setNetType(netType);

    }

    @Override
    public void setContext(Context context) {
        mLockScreenAd.setContext(context);
    }

    @Override
    public void setSessionId(String sessionId) {
        mLockScreenAd.setSessionId(sessionId);
    }

    @Override
    public void setExtend(Map<String, Object> extend) {
        mLockScreenAd.setExtend(extend);
    }

    /**
     * Bridges the sdk.listener callback type to this package's LockScreenAdListener. The two types
     * share a simple name, hence the fully qualified names.
     */
    static class LockScreenAdListenerWrapper implements com.zendalia.ssp.sdk.listener.LockScreenAdListener {
        private LockScreenAdListener mLockScreenAdListener;

        LockScreenAdListenerWrapper(LockScreenAdListener adListener) {
            mLockScreenAdListener = adListener;
        }

        /**
         * Wraps parseData unconditionally and passes bitmap and isShow through unchanged. If the
         * wrapped listener is null, the callback is dropped.
         */
        @Override
        public void onAdReach(com.zendalia.ssp.sdk.normal.LockScreenAd.LockScreenResponse parseData, Bitmap bitmap, boolean isShow) {
            LockScreenResponse lockScreenResponse = new LockScreenResponseWrapper(parseData);
            if (mLockScreenAdListener != null) {
                mLockScreenAdListener.onAdReach(lockScreenResponse, bitmap, isShow);
            }
        }
    }

    /**
     * Read-only view that forwards each getter to the inner response. Its private constructor is
     * still reachable from the enclosing class because nesting grants access.
     */
    private static class LockScreenResponseWrapper implements LockScreenResponse {
        private com.zendalia.ssp.sdk.normal.LockScreenAd.LockScreenResponse mLockScreenResponse;

        private LockScreenResponseWrapper(com.zendalia.ssp.sdk.normal.LockScreenAd.LockScreenResponse lockScreenResponse) {
            mLockScreenResponse = lockScreenResponse;
        }

        @Override
        public String getTitle() {
            return mLockScreenResponse.getTitle();
        }

        @Override
        public String getSubTitle() {
            return mLockScreenResponse.getSubTitle();
        }

        @Override
        public String getSource() {
            return mLockScreenResponse.getSource();
        }

        @Override
        public String getRequestId() {
            return mLockScreenResponse.getRequestId();
        }

        @Override
        public String getImgUrl() {
            return mLockScreenResponse.getImgUrl();
        }

        @Override
        public String getImgPath() {
            return mLockScreenResponse.getImgPath();
        }

        @Override
        public int getType() {
            return mLockScreenResponse.getType();
        }

        @Override
        public int getW() {
            return mLockScreenResponse.getW();
        }

        @Override
        public int getH() {
            return mLockScreenResponse.getH();
        }

        @Override
        public int getInteractionType() {
            return mLockScreenResponse.getInteractionType();
        }

        @Override
        public String getClickUrl() {
            return mLockScreenResponse.getClickUrl();
        }
    }

}
