// Stand-in for the Baidu ad network SDK, which cannot be had here: it never loads an ad.
package com.baidu.mobads.rewardvideo;

import android.content.Context;

public class RewardVideoAd {
    private static String sAppSid;
    private final RewardVideoAdListener mListener;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener, boolean useSurfaceView) {
        mListener = listener;
    }

    public static void setAppSid(String appSid) {
        sAppSid = appSid;
    }

    /** Answers "no ad". */
    public void load() {
        mListener.onAdFailed("no ad");
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();
    }
}
