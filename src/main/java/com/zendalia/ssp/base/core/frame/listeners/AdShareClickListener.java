/*
 * @Keep stops code shrinking from removing or renaming this interface.
 */
package com.zendalia.ssp.base.core.frame.listeners;

import android.support.annotation.Keep;

/**
 * 网页广告的分享按钮被点击时回调
 */
@Keep
public interface AdShareClickListener {
    void onShareClick(String title, String url);
}
