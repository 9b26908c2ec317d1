/*
 * Resolves a video URL to a local file in the download directory, and returns "" on failure.
 * getVideoUrl reuses a cached file when its MD5 matches the expected digest. Otherwise it deletes
 * that file and calls loadFromNet, which streams the HTTP response to the same path and returns it
 * only if the new file's MD5 matches. The single-thread pool is only exposed through a getter, so
 * both methods run on the caller's thread.
 */
package com.zendalia.ssp.base.core.view.imageloader;

import android.content.Context;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.frame.schedule.ThreadManager;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.KeyUtil;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class VideoLoader {
	
	/** 线程池名称 */
	private static final String THREAD_POOL_NAME = "VIDEO_THREAD_POOL";
	
	/** 单线程池 */
	private static ThreadManager.ThreadPoolProxy mThreadPool =
			ThreadManager.getSinglePool(THREAD_POOL_NAME);
	
    /**
     * 获取视频本地路径
     * <p/>
     * 先检查下载目录中的本地文件，md5一致则直接返回，否则删除后从网络加载
     */
    public static String getVideoUrl(final String imageUrl, final Context context, String imgmd5) {
    	// Stays "" when the URL is empty, so nothing is fetched.
    	String path = "";
    	try {
    		LogUtils.i("getVideoUrl url: " + imageUrl);
    		if (!TextUtils.isEmpty(imageUrl)) {
    			// loadFromNet derives the same key from the URL, so the cache check and the
    			// download share one file.
    			final String cacheKey = getCacheKey(imageUrl);
    			path = FileUtils.getDownloadDir() + cacheKey;
    			LogUtils.i("getVideoUrl path: " + path + ",imgmd5:" + imgmd5);
				File file = new File(path);
				if (file != null && file.exists()) {
					String fileMd5 = FileUtils.getFileMD5String(file);
					LogUtils.i("getVideoUrl file " + "imgmd5:" + imgmd5 + ", local file md5:" + fileMd5);
					// The case-insensitive comparison treats "ABC" and "abc" as equal. An empty
					// expected digest never matches, so without imgmd5 the cached file is always
					// deleted and downloaded again.
					if (!TextUtils.isEmpty(imgmd5) && !TextUtils.isEmpty(fileMd5)
							&& imgmd5.toLowerCase().equals(fileMd5.toLowerCase())) {
						LogUtils.i("getVideoUrl file.getAbsolutePath(): " + path);
						return file.getAbsolutePath();
					} else {
						LogUtils.i("delete file.getAbsolutePath(): " + path);
						file.delete();
					}
        		}
				// On download failure or digest mismatch this becomes "".
				path = loadFromNet(imageUrl, context, imgmd5);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return path;
    }
	
	
	
	/**
	 * 通过网络拿视频原始数据，写入下载目录并校验md5
	 */
    private static String loadFromNet(final String url, final Context context, String imgmd5) {
    	String path = "";
		// 开始连接时间
		long curTime = System.currentTimeMillis();
		LogUtils.i("start connect ");
		HttpResult result = null;
		try {
			result = new HttpResult(new AbsNetTask(
					AbsNetTask.ReqType.Get) {

				@Override
				public ITask.LaunchMode getLaunchMode() {
					return ITask.LaunchMode.ADD_NEW;
				}

				@Override
				public String getName() {
					return "ImageLoader";
				}

				@Override
				protected byte[] getEntity() {
					return new byte[0];
				}

				@Override
				protected String getUrl() throws Exception {
					return url;
				}

				@Override
				protected void onAddHeaders(HttpURLConnection request) {

				}
			}.openConnection(url));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The connection time is measured only for the log.
		curTime = System.currentTimeMillis() - curTime;
		LogUtils.i("end connect cast " + curTime);

		InputStream is = null;
		if (result != null) {
			is = result.getInputStream();
		} else {
			// The connection failed or threw, so there is no data to write.
			return path;
		}

		// 流不为空
		if (is != null) {
			long time = System.currentTimeMillis();
			LogUtils.i("start loadImageDate ");
			boolean res = false;

			final String cacheKey = getCacheKey(url);
			final String tempFile = FileUtils.getDownloadDir() + cacheKey;
			File file = new File(tempFile);
			FileOutputStream outputStream = null;
			try {
				// 通过字节流读数据
				outputStream = new FileOutputStream(file);
				byte[] bytes = new byte[1024];
				int numread = 0;
				// Copies in 1024-byte chunks until read returns no more bytes.
				while ((numread = is.read(bytes)) > 0) {
					outputStream.write(bytes, 0, numread);
				}
				// Closing before hashing ensures the digest covers everything written.
				outputStream.close();
				String fileMd5 = FileUtils.getFileMD5String(file);
				long curMillisecond = System.currentTimeMillis();
				LogUtils.i("end loadImageDate cast "
						+ (curMillisecond - time) + ",file imgmd5:" + imgmd5 + ", local file md5:" + fileMd5);
				// On a mismatch the downloaded file stays on disk and res stays false. The next
				// getVideoUrl call for this URL deletes it.
				if (!TextUtils.isEmpty(imgmd5) && !TextUtils.isEmpty(fileMd5)
						&& imgmd5.toLowerCase().equals(fileMd5.toLowerCase())) {
					res = true;
					path = file.getAbsolutePath();
				}
			} catch (Exception e) {
				// 出现异常，则删除原文件
				File fileDel = new File(tempFile);
				if (fileDel != null && fileDel.exists()) {
					fileDel.delete();
				}
				e.printStackTrace();
			} finally {
				FileUtils.close(outputStream);
				if (result != null)
					result.close();
			}
			
			return res ? path : "";
		}

		// The connection opened but produced no stream, so the result is released and "" is
		// returned.
		result.close();
		return path;
    }
    
    /**
     * 获取缓存键Key
     *
     * @param input 输入
     * @return md5加密
     */
    private static String getCacheKey(String input) {
        return KeyUtil.getMD5(input);
    }
    
    /**
     * Returns the single-thread pool created at class load.
     */
    public static ThreadManager.ThreadPoolProxy getmThreadPool() {
		return mThreadPool;
	}
}
