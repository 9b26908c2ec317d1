/*
 * Single-method callback; Keep marks it so code-shrinking tools leave it in place.
 */
package com.zendalia.ssp.base.core.request.ad.listener;

import android.support.annotation.Keep;

/**
 * 点击时获取到的下载地址，失败时为null
 */
@Keep
public interface IGetDownLoadUrlListener {
    void onReceive(String downloadUrl);
}
