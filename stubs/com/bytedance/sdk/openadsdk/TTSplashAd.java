// Stand-in for the TT (bytedance) ad network SDK, which cannot be had here: it never loads an ad.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {
    int getInteractionType();

    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
