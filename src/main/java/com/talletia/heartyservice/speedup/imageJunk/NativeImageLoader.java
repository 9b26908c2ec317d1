/*
 * Loads thumbnails for AppFileInfo paths. Video files of type 12 go through ThumbnailUtils and
 * other files are decoded scaled down by BitmapFactory. Results go into a byte-bounded LruCache
 * keyed by path. A cache hit returns at once; a miss queues the load on one worker thread and
 * delivers the bitmap, or null, to the callback on the main thread.
 */
package com.talletia.heartyservice.speedup.imageJunk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;

import com.talletia.heartyservice.common.datatype.AppFileInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads picture and video (type 12) thumbnails off the main thread and keeps them in a memory
 * cache keyed by path.
 */
public class NativeImageLoader {
	/**
	 * Created eagerly when the class loads, so every caller shares one cache and one worker
	 * thread.
	 */
	private static NativeImageLoader mInstance = new NativeImageLoader();
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * With a single thread, loads run one at a time in request order.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		// Sizes the cache at one eighth of the heap limit in bytes. With a 256 MB maxMemory, it
		// holds about 32 MB of bitmaps.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts bytes, matching the byte-based cache size. A bitmap 100 rows high with
				// 400 bytes per row counts as 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	/**
	 * Returns the cached thumbnail, or null after starting a load that ends in mCallBack.
	 */
	public Bitmap loadNativeImage(final AppFileInfo info, final Point mPoint,
			final NativeImageCallBack mCallBack) {
		final String path = info.path;
		if (path == null) {
			// A null path returns null without scheduling a load, so the callback is never
			// invoked.
			return null;
		}
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		// A null point gives 0 by 0, which makes computeScale decode at full size.
		final int width = mPoint == null ? 0 : mPoint.x;
		final int height = mPoint == null ? 0 : mPoint.y;
		// Two requests for the same uncached path before the first finishes each start their own
		// load.
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap mBitmap = info.type == 12
						? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
						: decodeThumbBitmapForFile(path, width, height);
				// Failed loads are not cached, so the next call for that path tries again.
				if (mBitmap != null) {
					mMemoryCache.put(path, mBitmap);
				}
				// The callback is posted even when mBitmap is null, so callers must handle a null
				// bitmap.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallBack.onImageLoader(mBitmap, path);
					}
				});
			}
		});
		return null;
	}

	private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight. The second decode then reads pixels
		// at the chosen sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeScale(options, viewWidth, viewHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight) {
		int inSampleSize = 1;
		if (viewWidth <= 0 || viewHeight <= 0) {
			return inSampleSize;
		}
		// Doubles the sample size while halving once more still covers the view. For a 4000 by
		// 3000 image in a 500 by 500 view, 2 and then 4 pass, but 8 gives 375 rows. The result is
		// 4, which decodes about 1000 by 750.
		while (options.outWidth / (inSampleSize * 2) >= viewWidth
				&& options.outHeight / (inSampleSize * 2) >= viewHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
