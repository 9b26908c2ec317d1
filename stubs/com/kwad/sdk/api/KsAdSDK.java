// Stand-in for the KS (kwad) ad network SDK, which cannot be had here: it never loads an ad.
package com.kwad.sdk.api;

import android.content.Context;


public final class KsAdSDK {
    private static final int NO_AD = 40003;
    private static final String MSG = "no ad";

    /** Every load answers "no ad" through the caller's listener. */
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager() {
        @Override
        public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
            listener.onError(NO_AD, MSG);
        }

        @Override
        public void loadNativeAd(KsScene scene, NativeAdListener listener) {
            listener.onError(NO_AD, MSG);
        }

        @Override
        public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
            listener.onError(NO_AD, MSG);
        }
    };

    public static void init(Context context, SdkConfig config) {
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
