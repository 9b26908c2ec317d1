/*
 * Loads images by URL into views. It checks imageCache first and otherwise downloads on a
 * background pool, storing each non-empty download back into the cache. load tags the view with
 * its URL. setImageSafe later decodes the bytes and applies them through Utils.runInMainThread,
 * but only if the tag still matches, so a reused view is not given a stale image. GIF data bound
 * for a GifView skips bitmap decoding and is passed raw to that view. getBitmap and getByteArray
 * are blocking paths that return data instead of binding it. Optional ImgDownListener callbacks
 * report download progress as status codes 4 through 7.
 */
package com.zendalia.ssp.base.core.view.imageloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ImgDownListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.view.gif.GifView;
import com.zendalia.ssp.base.core.view.imageloader.cache.DoubleCache;
import com.zendalia.ssp.base.core.view.imageloader.cache.ImageCache;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class ImageLoader {
    private static final String THREAD_POOL_NAME = "IMAGE_THREAD_POOL";

    /**
     * Decode options used only by adapterData; getBitmap decodes without them.
     */
    private static BitmapFactory.Options mOptions = new BitmapFactory.Options();
    private static ThreadManager.ThreadPoolProxy mThreadPool = ThreadManager.getSinglePool(THREAD_POOL_NAME);

    /**
     * Static cache shared by all load and getByteArray calls; an OutOfMemoryError in getByteArray
     * clears it.
     */
    private static ImageCache imageCache = new DoubleCache();

    static {
        mOptions.inDither = false;
        mOptions.inPurgeable = true;
        mOptions.inInputShareable = true;
    }

    public static ThreadManager.ThreadPoolProxy getmThreadPool() {
        return mThreadPool;
    }

    /**
     * The listener may be null. A null view or an empty URL returns without touching the view.
     */
    public static void load(final View view, final String url, ImgDownListener imgDownLinstener) {

        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }

        // The URL tag is the key that setImageSafe compares later. Loading a new URL into the same
        // view overwrites it, so the earlier load's result is dropped.
        view.setTag(url);

        final byte[] data = imageCache.getCache(url);
        if (data != null) {
            // A cache hit skips the thread pool, but setImageSafe still defers the decode and the
            // view update to Utils.runInMainThread.
            setImageSafe(view, url, data);
        } else {
            asyncLoad(view, url, imgDownLinstener);
        }
    }

    private static void asyncLoad(final View view, final String url,
                                  final ImgDownListener downStatusListener) {
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                byte[] data = loadFromNet(url, downStatusListener);
                // A failed or empty download leaves the view as it was; no error image is set.
                if (data != null && data.length != 0) {

                    setImageSafe(view, url, data);
                }
            }
        };
        mThreadPool.execute(loadTask);
    }

    /**
     * Blocking: on a cache miss it downloads on the calling thread. It decodes without mOptions,
     * so GIF data becomes a static bitmap. It returns null when no bytes were obtained or decoding
     * fails.
     */
    public static Bitmap getBitmap(String url) {
        Bitmap mBitmap = null;
        byte[] data = getByteArray(url, null);
        if (data != null && data.length > 0) {
            mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return mBitmap;
    }

    /**
     * Returns an empty array for an empty URL. It can also return null when the cache misses and
     * the download throws, so callers check both null and length. An OutOfMemoryError clears the
     * whole cache before returning.
     */
    public static byte[] getByteArray(String url, ImgDownListener downStatusListener) {
        byte[] data = new byte[0];
        try {
            if (!TextUtils.isEmpty(url)) {
                data = imageCache.getCache(url);
                if (data == null || data.length <= 0) {
                    data = loadFromNet(url, downStatusListener);
                }
            }
        } catch (OutOfMemoryError e) {
            imageCache.clear();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private static byte[] loadFromNet(final String url, ImgDownListener downStatusListener) {
        // Stays empty when the connection fails or yields no stream, and that empty array is what
        // the caller receives.
        byte[] data = new byte[0];
        long time = System.currentTimeMillis();
        LogUtils.i("start connect ");
        // 4	图片下载中
        if (downStatusListener != null) {
            // Statuses 4 and 5 are reported even when the connection fails; 6 and 7 are reported
            // only when a response stream was obtained.
            downStatusListener.onAdStatusChange(4);
        }
        HttpResult httpRes = null;
        try {
            // The anonymous task supplies only a GET URL, an empty body and no extra headers. Only
            // its openConnection is used here, and an exception from it leaves httpRes null.
            httpRes = new HttpResult(new AbsNetTask(AbsNetTask.ReqType.Get) {
                @Override
                protected String getUrl() throws Exception {
                    return url;
                }

                @Override
                protected byte[] getEntity() {
                    return new byte[0];
                }

                @Override
                public ITask.LaunchMode getLaunchMode() {
                    return ITask.LaunchMode.ADD_NEW;
                }

                @Override
                protected void onAddHeaders(HttpURLConnection connection) {
                }

                @Override
                public String getName() {
                    return "ImageLoader";
                }
            }.openConnection(url));
        } catch (Exception e) {

            e.printStackTrace();
        }

        LogUtils.i("end connect cast " + (System.currentTimeMillis() - time));
        // 5	图片下载结束
        if (downStatusListener != null) {
            downStatusListener.onAdStatusChange(5);
        }

        if (httpRes != null) {
            try {
            InputStream in = httpRes.getInputStream();
            if (in != null) {
                time = System.currentTimeMillis();
                LogUtils.i("start loadImageDate ");

                // 6   图片写缓存开始
                if (downStatusListener != null) {
                    downStatusListener.onAdStatusChange(6);
                }
                // An exception while reading skips status 7 and the caching, runs the finally, and
                // propagates to the caller.
                data = FileUtils.getByteFromStream(in);
                LogUtils.i("end loadImageDate cast " + (System.currentTimeMillis() - time));
                // 7	图片写缓存完成
                if (downStatusListener != null) {
                    downStatusListener.onAdStatusChange(7);
                }
                // Only non-empty downloads are cached, so a failed fetch is retried on the next
                // request.
                if (data != null && data.length > 0) {
                    imageCache.putCache(url, data);
                }
            }
            } finally {
                // Closes the response whether reading succeeded or threw.
                httpRes.close();
            }
        }
        return data;
    }

    /**
     * Returns null for empty data, for undecodable data, and for GIF data aimed at a GifView,
     * which setImageSafe then hands to the GifView raw. Data shorter than four bytes makes the
     * header copy throw, and the catch turns that into null.
     */
    public static Bitmap adapterData(final View view, byte[] data) {
        Bitmap bitmap = null;
        try {
            if (data != null && data.length != 0) {
                byte[] tempByte = new byte[4];
                System.arraycopy(data, 0, tempByte, 0, tempByte.length);
                // "GIF8" header: GIF data is left for GifView to render
                if (KeyUtil.bytesToHexString(tempByte).equalsIgnoreCase("47494638")) {
                    // Exact class match, so a subclass of GifView gets a decoded static bitmap
                    // instead.
                    if (view.getClass() == GifView.class) {
                        return bitmap;
                    }
                }
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @SuppressLint("NewApi")
    private static void setImageSafe(final View view, final String url, final byte[] data) {
        // A view whose tag was cleared is skipped, as is empty data.
        if ((view == null) || (view.getTag() == null) || (TextUtils.isEmpty(url)) || (data == null)
                || (data.length == 0)) {
            return;
        }

        Runnable dpCallback = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = adapterData(view, data);
                // The tag is read again inside the callback because another load may have retagged
                // the view since this one started.
                Object tag = view.getTag();
                if (tag != null && tag instanceof String) {
                    String keyUrl = (String) tag;
                    if (TextUtils.equals(keyUrl, url)) {
                        int apiVersion = Build.VERSION.SDK_INT;
                        if (bitmap != null) {
                            if (view instanceof ImageView) {
                                try {
                                    // The bitmap this loader last set is kept under
                                    // Config.TAG_BITMAP_KEY and recycled before it is replaced,
                                    // freeing its pixel memory. Any exception here is ignored, so
                                    // the new image is still set.
                                    Bitmap bitmap1 = (Bitmap) view.getTag(Config.TAG_BITMAP_KEY);
                                    if (null != bitmap1 && !bitmap1.isRecycled()) {
                                        bitmap1.recycle();
                                    }
                                } catch (Exception e) {
                                }
                                ((ImageView) view).setImageBitmap(bitmap);
                                view.setTag(Config.TAG_BITMAP_KEY, bitmap);
                            } else {
                                // setBackground only exists from API 16 (JELLY_BEAN), so older
                                // devices use the deprecated setBackgroundDrawable.
                                if (apiVersion < Build.VERSION_CODES.JELLY_BEAN) {
                                    @SuppressWarnings("deprecation")
                                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                                    view.setBackgroundDrawable(drawable);
                                } else {
                                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                                    view.setBackground(drawable);
                                }
                            }
                        } else {
                            // A null bitmap here is either GIF data for a GifView or bytes that
                            // failed to decode. Only a GifView gets the raw bytes, sized to its
                            // current measured width and height.
                            if (view instanceof GifView) {
                                GifView gifView = ((GifView) view);
                                gifView.setShowDimension(gifView.getMeasuredWidth(),
                                        gifView.getMeasuredHeight());
                                gifView.setGifImage(data);
                            }
                        }
                    } else {
                        // The view now wants another URL, so this decoded bitmap will never be
                        // shown and is recycled.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                } else {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        };
        Utils.runInMainThread(dpCallback);
    }

}
