/*
 * Byte-array cache on disk, built on DiskLruCache with one value per entry and a 50 MB limit,
 * keyed by the MD5 of the URL. The no-argument constructor uses the icon directory and first
 * deletes files there that are older than a week. The directory constructor opens the given path
 * without pruning. If the directory is empty or opening fails, mDiskLruCache stays null; getCache
 * then returns null and putCache does nothing.
 */
package com.zendalia.ssp.base.core.view.imageloader.cache;

import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 硬盘缓存
 */
public class DiskCache implements ImageCache {

    /**
     * 1024 * 1024 * 50 = 52,428,800 bytes.
     */
    private static final long DISK_CACHE_SIZE = 1024 * 1024 * 50;
    /**
     * 7 days in milliseconds, 604,800,000, still below the int limit, so the int product does not
     * overflow before it is widened to long.
     */
    private static final long CACHE_EXCEED_TIME = 1000 * 60 * 60 * 24 * 7;
    
    private DiskLruCache mDiskLruCache;

    DiskCache() {
        try {
            String iconDir = FileUtils.getIconDir();
            if (!TextUtils.isEmpty(iconDir)) {
                File iconDirs = new File(iconDir);
                // Pruning runs on the same directory just before the cache is opened there.
                deleteCache(iconDirs);

                File cacheDir = new File(iconDir);
                // App version 1 and one value per entry, so reads and writes use stream index 0.
                mDiskLruCache = DiskLruCache.open(
                        cacheDir, 1, 1, DISK_CACHE_SIZE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用指定的目录存储磁盘缓存
     *
     * @param dir 指定的存储目录
     */
    DiskCache(String dir) {
        try {
            if (!TextUtils.isEmpty(dir)) {
                mDiskLruCache = DiskLruCache.open(
                        new File(dir), 1, 1, DISK_CACHE_SIZE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 删除过期文件
     *
     * @param file 文件路径
     */
    private void deleteCache(File file) {

        if (file == null) {
            LogUtils.d("传入文件为空");
            return;
        }


        // 如果当前文件为目录
        if (file.isDirectory()) {
            File[] files = file.listFiles();

            // listFiles returns null when the directory cannot be read.
            if (files == null) {
                LogUtils.w("files == null");

                return;
            }

            for (File f : files) {
                deleteCache(f.getAbsoluteFile());
            }

        } else {
            long interval = System
                    .currentTimeMillis() - file.lastModified();
            // For example, a file last modified 8 days ago is deleted and one modified 6 days ago
            // is kept.
            if (interval > CACHE_EXCEED_TIME) {
                if (file.delete()) {
                    LogUtils.d("删除图片缓存成功");
                } else {
                    LogUtils.e("删除图片缓存失败");
                }
            }
        }
    }

    @Override
    public byte[] getCache(String url) {
        if (mDiskLruCache == null) {
            return null;
        }

        FileInputStream is = null;
        try {
            final String cacheKey = getCacheKey(url);
            // The snapshot is null when no committed entry exists for the key, and the method
            // falls through to return null.
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(cacheKey);
            if (snapshot != null) {
            	is = (FileInputStream) snapshot.getInputStream(0);
            	return FileUtils.getByteFromStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
			// Runs after the return value is read, so the entry stream is closed on every path.
			FileUtils.close(is);
        }
        return null;
    }

    @Override
    public void putCache(String url, byte[] value) {
        if (mDiskLruCache == null) {
            return;
        }

        DiskLruCache.Editor editor = null;
        OutputStream os = null;
        try {
            final String cacheKey = getCacheKey(url);
            // edit returns null while another edit of the same key is open, and then nothing is
            // written.
            editor = mDiskLruCache.edit(cacheKey);
            if (editor != null) {
            	os = editor.newOutputStream(0);
            	os.write(value, 0, value.length);
                // Commit publishes the entry, and flush then writes the cache journal.
                editor.commit();
                mDiskLruCache.flush();
            }
        } catch (Exception e) {
            try {
                if (editor != null) {
                    // Abort discards the partial entry so a failed write leaves no half-written
                    // value.
                    editor.abort();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
			FileUtils.close(os);
        }
    }

    @Override
    public void clear() {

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
}
