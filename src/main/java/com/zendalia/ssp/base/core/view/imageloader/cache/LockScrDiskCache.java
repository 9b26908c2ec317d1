/*
 * Disk-only cache that passes every call to a DiskCache opened on the image path, with no
 * age-based pruning.
 */
package com.zendalia.ssp.base.core.view.imageloader.cache;

import com.zendalia.ssp.base.utils.FileUtils;

public class LockScrDiskCache implements ImageCache {

    private DiskCache diskCache;


    /**
     * 使用指定的目录存储磁盘缓存
     *
     */
    public LockScrDiskCache() {
        // If getImgPath is empty, the DiskCache leaves its store null, so reads return null and
        // writes are dropped.
        diskCache=new DiskCache(FileUtils.getImgPath());

    }

    @Override
    public byte[] getCache(String url) {
    	byte[] data = diskCache.getCache(url);
    	return data;
    }

    @Override
    public void putCache(String url, byte[]data) {
        diskCache.putCache(url, data);
    }

    @Override
    public void clear() {
        diskCache.clear();

    }

}
