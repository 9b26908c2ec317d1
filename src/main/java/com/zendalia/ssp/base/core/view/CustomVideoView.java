/*
 * VideoView whose measured size comes only from the parent's measure specs, never from the video.
 */
package com.zendalia.ssp.base.core.view;

import android.content.Context;
import android.widget.VideoView;

/**
 * 视频广告的VideoView：铺满父布局给出的大小，不按视频比例缩小。
 */
public class CustomVideoView extends VideoView {

    public CustomVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 takes the spec size for EXACTLY and AT_MOST, and gives 0 for
        // UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
