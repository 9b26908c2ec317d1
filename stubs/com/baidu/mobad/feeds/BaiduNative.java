// Stand-in for the Baidu ad network SDK, which cannot be had here: it never loads an ad.
package com.baidu.mobad.feeds;

import android.content.Context;

import java.util.List;

public class BaiduNative {
    private final BaiduNativeNetworkListener mListener;

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        mListener = listener;
    }

    /** Answers "no ad". */
    public void makeRequest(RequestParameters parameters) {
        mListener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
    }

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(NativeErrorCode code);
    }
}
