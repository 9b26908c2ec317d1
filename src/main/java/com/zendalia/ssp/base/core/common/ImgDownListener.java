package com.zendalia.ssp.base.core.common;

/**
 * 图片下载状态：4 下载中，5 下载结束，6 写缓存开始，7 写缓存完成
 */
public interface ImgDownListener {
    void onAdStatusChange(int what);
}
