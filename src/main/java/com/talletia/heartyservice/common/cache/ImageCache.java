package com.talletia.heartyservice.common.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.LruCache;

import java.lang.ref.WeakReference;

/**
 * Process-wide in-memory drawable cache.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    // default memory cache size in kilobytes
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 4; // 4mb
    /**
     * Held weakly, so once no caller keeps the instance it can be collected, and getInstance then
     * builds a new, empty cache.
     */
    private static WeakReference<ImageCache> sInstance = new WeakReference<ImageCache>(
            null);
    /* memory cache */
    private LruCache<String, Drawable> mMemoryCache = new LruCache<String, Drawable>(
            DEFAULT_MEM_CACHE_SIZE) {
        /**
         * Measure item size in kilobytes rather than units which is more
         * practical for a bitmap cache
         */
        @Override
        protected int sizeOf(String key, Drawable drawable) {
            // Sizes are in kilobytes against a 4096 budget. For example, a 96x96 ARGB_8888 bitmap
            // is 36864 bytes, which counts as 36.
            int size = getDrawableSize(drawable) / 1024;
            // Non-bitmap drawables, and bitmaps under 1024 bytes that round to 0, are charged 100,
            // so roughly 40 of them fill the cache.
            return size == 0 ? 100 : size; // put empty to cache
        }
    };
    private ImageCache() {

    }
    /**
     * get the instance of ImageCache
     */
    public static synchronized ImageCache getInstance() {
        ImageCache mImageCache = sInstance.get();

        if (mImageCache == null) {
            mImageCache = new ImageCache();
            sInstance = new WeakReference<>(mImageCache);
            Log.i(TAG, "new ImageCache" + sInstance.get());
        }
        return mImageCache;
    }
    /**
     * add a bitmap to the cache
     */
    public void addBitmapToCache(String data, Drawable drawable) {
        // check params
        if (data == null || drawable == null || mMemoryCache == null) {
            // LruCache rejects null keys and values with an exception, so they are ignored here.
            return;
        }

            mMemoryCache.put(data, drawable);

    }
    /**
     * get bitmap from cache
     */
    public Drawable getBitmapFromMemCache(String data) {
        if (mMemoryCache != null) {
            // data must not be null, because LruCache.get throws on a null key.
            final Drawable memBitmap = mMemoryCache.get(data);
            if (memBitmap != null) {
                return memBitmap;
            }
        }

        return null;
    }
    /**
     * clear all data from cache
     */
    public void clear() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }
    /**
     * get a effective size of drawable. if there is a Bitmap in drawable, the
     * size is the Bitmap size, else zero will be return
     */
    public static int getDrawableSize(Drawable drawable) {
        // Only BitmapDrawable has a measurable size. Anything else is logged and reported as 0.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                return bitmap.getByteCount();
            }
        } else {
            Log.e(TAG, "drawable is not BitmapDrawable:" + drawable);
        }
        return 0;
    }
}
