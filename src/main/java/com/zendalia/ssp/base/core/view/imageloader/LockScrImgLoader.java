/*
 * Fetches lock-screen images by URL as byte arrays or bitmaps, using LockScrDiskCache as its cache
 * and downloading over HTTP on a miss. It binds nothing to views; callers get the data back
 * synchronously on the calling thread. A download only happens when RequestAdManager reports a
 * non-zero network type that NetworkUtils.isRequstByMobile allows, so a cache miss under other
 * conditions yields no new data. The download path and its status callbacks follow the same steps
 * as ImageLoader's.
 */
package com.zendalia.ssp.base.core.view.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.common.ImgDownListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.core.request.ad.RequestAdManager;
import com.zendalia.ssp.base.core.view.imageloader.cache.ImageCache;
import com.zendalia.ssp.base.core.view.imageloader.cache.LockScrDiskCache;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class LockScrImgLoader {
    private static final String THREAD_POOL_NAME = "IMAGE_THREAD_POOL";

    private static BitmapFactory.Options mOptions = new BitmapFactory.Options();
    private static ThreadManager.ThreadPoolProxy mThreadPool = ThreadManager.getSinglePool(THREAD_POOL_NAME);

    /**
     * Every read and write in this class goes through this cache; an OutOfMemoryError in
     * getByteArray clears it.
     */
    private static ImageCache imageCache = new LockScrDiskCache();

    static {
        mOptions.inDither = false;
        mOptions.inPurgeable = true;
        mOptions.inInputShareable = true;
    }

    public static ThreadManager.ThreadPoolProxy getmThreadPool() {
        return mThreadPool;
    }

    /**
     * Blocking. It decodes without mOptions and returns null when no bytes were obtained or
     * decoding fails.
     */
    public static Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        byte[] data = getByteArray(url, null);
        if (data != null && data.length > 0) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }

    /**
     * An empty URL yields an empty array. A cache miss returns the cache's own miss value,
     * possibly null, unless the network check allows a download, so callers check both null and
     * length.
     */
    public static byte[] getByteArray(String url, ImgDownListener downStatusListener) {
        byte[] data = new byte[0];
        try {
            if (!TextUtils.isEmpty(url)) {
                data = imageCache.getCache(url);
                LogUtils.i("data :" + data);
                if (data == null || data.length <= 0) {
                    LogUtils.i("loadFromNet");
                    // The network type is read from the shared RequestAdManager instance at call
                    // time; a value of 0 skips both the network check and the download.
                    int type = RequestAdManager.getInstance().mNetType;
                    LogUtils.i("---getByteArray checkNet netType:" + type);
                    if(type != 0) {
                        // NetworkUtils.isRequstByMobile decides whether a download is allowed for
                        // this network type.
                        boolean is = NetworkUtils.isRequstByMobile(type);
                        LogUtils.i("---getByteArray checkNet isRequest:" + is);
                        if(is) {
                            data = loadFromNet(url, downStatusListener);
                        }
                    }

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
        // Returned unchanged when the connection fails or yields no stream.
        byte[] data = new byte[0];
        long time = System.currentTimeMillis();
        LogUtils.i("start connect ");
        // 4	图片下载中
        if (downStatusListener != null) {
            // Statuses 4 and 5 fire even if the connection fails; 6 and 7 fire only after a stream
            // was obtained.
            downStatusListener.onAdStatusChange(4);
        }
        HttpResult httpRes = null;
        try {
            // Only openConnection of this one-off GET task is used. Failures are printed and leave
            // httpRes null.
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
                    data = FileUtils.getByteFromStream(in);
                    LogUtils.i("end loadImageDate cast " + (System.currentTimeMillis() - time));
                    // 7	图片写缓存完成
                    if (downStatusListener != null) {
                        downStatusListener.onAdStatusChange(7);
                    }

                    // Only non-empty bytes go into the disk cache, so a failed fetch is tried
                    // again next time.
                    if (data != null && data.length > 0) {
                        imageCache.putCache(url, data);
                    }
                }
            } finally {
                // Closes the response even when reading throws; that exception then reaches the
                // catch in getByteArray.
                httpRes.close();
            }
        }
        return data;
    }

}
