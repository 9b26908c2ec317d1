/*
 * Declares the rewarded-video contract. The caller sets reward name, amount, user ID and
 * orientation, then shows the video in an Activity.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.support.annotation.Keep;

/**
 * 激励视频广告，由模块中的RewardVideoAdImpl实现
 */
@Keep
public interface RewardVideoAd {
    /**
     * Lets callers check whether the video is ready before calling showRewardVideoAd.
     */
    boolean isVideoReady();
    void showRewardVideoAd(Activity activity);
    void setmRewardName(String rewardName);
    void setmRewardAmount(int rewardAmount);
    void setmUserID(String userID);
    void setmOrientation(int orientation);
    Object getOrigin();
}
