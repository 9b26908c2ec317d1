/*
 * Declares the lock-screen ad contract. The caller sets context, session, network type and extend
 * data, then calls requestAd with a listener that receives a LockScreenResponse. The caller
 * reports the display with adShow and clicks with handleClick or subClick, and frees the ad
 * afterwards.
 */
package com.zendalia.ssp.sdk.inf;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;

import java.util.Map;

/**
 * 锁屏广告，由模块中的LockScreenAdImpl实现
 */
@Keep
public interface LockScreenAd {

    /**
     * Read-only view of one delivered ad. It gives both the remote image URL and a local image
     * path, plus its size and interaction type.
     */
    @Keep
    interface LockScreenResponse {
        String getTitle();

        String getSubTitle();

        String getSource();

        String getRequestId();

        String getImgUrl();

        String getImgPath();

        int getType();

        int getW();

        int getH();

        int getInteractionType();

        String getClickUrl();
    }

    void requestAd(LockScreenAdListener listener);

    /**
     * Ends the use of this object. The contract names no calls that stay valid afterwards.
     */
    void free();

    Object getOrigin();

    void handleClick(View v);

    void subClick(View v);

    void adShow();

    LockScreenResponse getAd();

    void setNetType(int netType);

    void setContext(Context context);

    void setSessionId(String sessionId);

    void setExtend(Map<String, Object> extend);
}
