// Stand-in for the TT (bytedance) ad network SDK, which cannot be had here: it never loads an ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager sManager;

    public static synchronized void init(Context context, String appId) {
        if (sManager == null) {
            sManager = new TTAdManager() {
                @Override
                public TTAdNative createAdNative(Context ctx) {
                    return new NoAdNative();
                }

                @Override
                public String getSDKVersion() {
                    // Fixed here, unlike the real SDK's version string.
                    return "0";
                }
            };
        }
    }

    public static synchronized TTAdManager getAdManager() {
        return sManager;
    }

    /** Every load answers "no ad" through the caller's listener. */
    private static final class NoAdNative implements TTAdNative {
        private static final int NO_AD = 20001;
        private static final String MSG = "no ad";

        @Override
        public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
            // The answer comes synchronously, inside the call, and the timeout is ignored, whereas
            // the real SDK answers later, after its network request.
            listener.onError(NO_AD, MSG);
        }

        @Override
        public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
            listener.onError(NO_AD, MSG);
        }

        @Override
        public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
            listener.onError(NO_AD, MSG);
        }

        @Override
        public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
            listener.onError(NO_AD, MSG);
        }
    }
}
