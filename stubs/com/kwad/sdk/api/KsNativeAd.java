// Stand-in for the KS (kwad) ad network SDK, which cannot be had here: it never loads an ad.
package com.kwad.sdk.api;

public interface KsNativeAd {
    String getAdDescription();

    String getActionDescription();

    int getInteractionType();

    int getMaterialType();

    void setVideoPlayListener(VideoPlayListener listener);

    void setDownloadListener(KsAppDownloadListener listener);

    interface VideoPlayListener {
    }
}
