/*
 * In-memory LRU cache of byte arrays keyed by the MD5 of the URL, with its limit counted in bytes
 * rather than entries.
 */
package com.zendalia.ssp.base.core.view.imageloader.cache;

import android.util.LruCache;

import com.zendalia.ssp.base.utils.KeyUtil;

/**
 * 内存缓存
 */
public class MemoryCache implements ImageCache {
    private LruCache<String, byte[]> memoryCache;

    public MemoryCache() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory());
        // One eighth of the maximum heap; for example, a 256 MB heap gives a 32 MB budget.
        final int cacheSize = maxMemory / 8;

        memoryCache = new LruCache<String, byte[]>(cacheSize) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                // Each entry counts as its byte length, so a 2 MB image uses 2 MB of the budget.
                return value.length;
            }
        };
    }

    @Override
    public byte[] getCache(String url) {
        return memoryCache.get(getCacheKey(url));
    }

    @Override
    public void putCache(String url, byte[] value) {
        memoryCache.put(getCacheKey(url), value);
    }

    /**
     * 获取缓存键Key
     *
     * @param input 输入
     * @return md5加密
     */
    private String getCacheKey(String input) {
        return KeyUtil.getMD5(input);
    }

    @Override
    public void clear() {
        memoryCache.evictAll();
    }

}
