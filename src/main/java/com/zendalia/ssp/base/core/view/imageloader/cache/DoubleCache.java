/*
 * Two-level cache: reads check memory first, then disk, and copy a disk hit into memory; writes
 * and clears go to both levels. It builds its own MemoryCache and a DiskCache on the icon
 * directory, which prunes week-old files when constructed.
 */
package com.zendalia.ssp.base.core.view.imageloader.cache;

/**
 * 两级缓存
 * <p/>
 * 使用内存和磁盘两级缓存
 */
public class DoubleCache implements ImageCache {

    private MemoryCache memoryCache;
    private DiskCache diskCache;

    public DoubleCache() {
        memoryCache = new MemoryCache();
        diskCache = new DiskCache();
    }


    @Override
    public byte[] getCache(String url) {
    	byte[] bitmap = memoryCache.getCache(url);
        if (bitmap == null) {
            bitmap = diskCache.getCache(url);
            if (bitmap != null) {
                // Promotes the disk hit so the next read for this URL is served from memory.
                memoryCache.putCache(url, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public void putCache(String url, byte[] data) {
        memoryCache.putCache(url, data);
        diskCache.putCache(url, data);
    }

    @Override
    public void clear() {
        memoryCache.clear();
        diskCache.clear();
    }
}
