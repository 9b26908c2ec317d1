/*
 * Adapts the inf RewardVideoAd interface onto com.zendalia.ssp.sdk.normal.RewardVideoAd: the
 * constructor builds the delegate for the given activity and ad space, each method forwards
 * straight to it without a null check, and getOrigin hands back the delegate itself. No listener
 * or result wrapping happens here; reward name, amount, user id and orientation pass through
 * unchanged.
 */
package com.zendalia.ssp.sdk.inf;

import android.app.Activity;
import android.support.annotation.Keep;

/**
 * 激励视频内部接口实现
 */
public class RewardVideoAdImpl implements RewardVideoAd {

    private com.zendalia.ssp.sdk.normal.RewardVideoAd mRewardVideoAd;

    @Keep
    public RewardVideoAdImpl(Activity activity, String adspaceid) {
        mRewardVideoAd = new com.zendalia.ssp.sdk.normal.RewardVideoAd(activity, adspaceid);
    }

    @Override
    public boolean isVideoReady() {
        return mRewardVideoAd.isVideoReady();
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        mRewardVideoAd.showRewardVideoAd(activity);
    }

    @Override
    public void setmRewardName(String rewardName) {
        mRewardVideoAd.setmRewardName(rewardName);
    }

    @Override
    public void setmRewardAmount(int rewardAmount) {
        mRewardVideoAd.setmRewardAmount(rewardAmount);
    }

    @Override
    public void setmUserID(String userID) {
        mRewardVideoAd.setmUserID(userID);
    }

    @Override
    public void setmOrientation(int orientation) {
        mRewardVideoAd.setmOrientation(orientation);
    }

    @Override
    public Object getOrigin() {
        return mRewardVideoAd;
    }
}
