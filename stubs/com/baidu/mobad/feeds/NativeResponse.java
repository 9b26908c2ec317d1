// Stand-in for the Baidu ad network SDK, which cannot be had here: it never loads an ad.
package com.baidu.mobad.feeds;

import android.view.View;

import java.util.List;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    String getBrandName();

    String getAdLogoUrl();

    String getBaiduLogoUrl();

    List<String> getMultiPicUrls();

    String getAdMaterialType();

    boolean isDownloadApp();

    void handleClick(View view);

    enum MaterialType {
        NORMAL("normal"), VIDEO("video");

        private final String mValue;

        MaterialType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }
}
