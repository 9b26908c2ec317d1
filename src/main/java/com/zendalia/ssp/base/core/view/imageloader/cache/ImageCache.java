/*
 * Byte-array image cache keyed by image url.
 */
package com.zendalia.ssp.base.core.view.imageloader.cache;

/**
 * 图片缓存，以图片url为键
 */
public interface ImageCache {
    byte[] getCache(String url);

    void putCache(String url, byte[] data);

    void clear();
}
