/*
 * Downloads the file of one DownloadItem over HTTP into its save path, resuming from the bytes
 * already on disk when the server replies 206. createNetTask builds a DownloadTask on the same
 * item, which adds a Range header, and the reply is handled in onDataReceived. That method checks
 * the ETag against the item, resets the sizes on a mismatch or a non-206 reply, then streams the
 * body into the file. Progress and the outcome go through the private on* helpers to the optional
 * listener.
 */
package com.zendalia.ssp.base.core.download;

import android.text.TextUtils;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.download.listener.DownloadListener;
import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 通用线程下载之处理者
 * 
 */
public class DownloadProcessor extends AbsNetProcessor {

	/**
	 * Shared with the DownloadTask from createNetTask, so the local size it sets while adding
	 * headers is the offset used for seeking here.
	 */
	private DownloadItem mItem;
	private DownloadListener mListener;

	DownloadProcessor(DownloadItem item) {
		mItem = item;
	}

	public void setListener(DownloadListener listener) {
		this.mListener = listener;
	}

	@Override
	protected AbsNetTask createNetTask() {
		return new DownloadTask(mItem);
	}

	@Override
	public void onDataReceived(HttpResult result) throws Exception {
		BufferedInputStream in = null;
		RandomAccessFile writer = null;
		try {
			String eTag = "";
			try {
				eTag = result.getHttpResponse().getHeaderField("ETag");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			

			long currentFileSize = result.getLength();
			if (TextUtils.isEmpty(eTag)) {
				eTag = mItem.getDownLoadUrl();
			}
			// Example: a first reply with currentFileSize 0 and length 5000 records 5000 and the
			// tag; on a later reply a different tag zeroes both sizes and calls process() instead
			// of appending.
			if (mItem.getCurrentFileSize() == 0) {
				mItem.setCurrentFileSize(currentFileSize);
				mItem.seteTag(eTag);
			} else {
				if (!eTag.equals(mItem.geteTag())) {
					mItem.setCurrentFileSize(0);
					mItem.setLocalFileSize(0);
					LogUtils.i("reDownLoad");
					process();
					return;
				}
			}

			// 服务器不支持断点重连
			if (result.getCode() != 206) {
				mItem.setLocalFileSize(0);
				mItem.setCurrentFileSize(currentFileSize);
			}
			// 如果本地已下载大小为0且文件存在，那么就删除这个旧文件
			File downFile = new File(mItem.getSavePath());
			// After a reset the old bytes must not stay ahead of the new data, so the file is
			// removed before writing starts at offset 0.
			if (mItem.getLocalFileSize() == 0 && downFile.exists()) {
				if (downFile.delete()) {
					LogUtils.d("删除文件成功");
				} else {
					LogUtils.e("删除文件失败");
				}
			}
			onStart(mItem);
			mItem.setCurrentState(DownloadItem.STATE_DOWNLOADING);

			// Seeking to localFileSize appends after the kept bytes, for example at 2000 when
			// resuming a 5000-byte file.
			writer = new RandomAccessFile(downFile, "rwd");
			in = new BufferedInputStream(result.getInputStream());// 得到流
			byte[] buffer = new byte[2 * 1024];
			// Starting at 0 makes the first chunk report progress at once, then at most once per
			// second.
			long time = 0;// 一秒更新一次进度
			writer.seek(mItem.getLocalFileSize());
			while (true) {
				int len = in.read(buffer);
				// The state is reread for every chunk, so setting it to pause, interrupt or cancel
				// on the item ends the copy after the current chunk.
				if (len == -1 || mItem.getCurrentState() != DownloadItem.STATE_DOWNLOADING) {
					break;
				}
				writer.write(buffer, 0, len);
				mItem.setLocalFileSize(mItem.getLocalFileSize() + len);
				if (System.currentTimeMillis() - time > 1000) {
					onProcessing(mItem);
					time = System.currentTimeMillis();
				}
			}
			// 完成操作
			int currentState = mItem.getCurrentState();
			// A full read counts as success only when the known total is non-zero and equals the
			// bytes written.
			if (currentState == DownloadItem.STATE_PAUSE || currentState == DownloadItem.STATE_INTERRUPT
					|| currentState == DownloadItem.STATE_CANCEL) {
				onStop(mItem);
			} else if (mItem.getCurrentFileSize() == 0 || mItem.getCurrentFileSize() != mItem.getLocalFileSize()) {
				onError(-8, "File Size Cannot Match !");
			} else {
				onFinish(mItem);
			}
		} catch (IOException e) {
			// Only IOException becomes an error callback; other exceptions leave through the
			// throws clause after the streams are closed.
			onError(-8, "下载失败 : " + LogUtils.getThrowable(e));
			e.printStackTrace();
		} finally {
			FileUtils.close(in);
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onErrorReceived(String eroMsg, int eroCode) {
		LogUtils.e("----- onErrorReceived -----");
		LogUtils.e("----- eroCode : " + eroCode);
		LogUtils.e("----- eroMsg : " + eroMsg);
		onError(-8, eroMsg);
	}

	@Override
	public void onNetworkError() {
		// Only logs; the item's state and the listener are left unchanged.
		LogUtils.e("----- onNetworkError -----");
	}

	@Override
	public void onAdStatusChange(int type) {
	}

	private void onFinish(DownloadItem downItem) {
		downItem.setCurrentState(DownloadItem.STATE_FINISH);
		if (this.mListener != null) {
			this.mListener.onFinish(downItem);
		}
	}

	private void onProcessing(DownloadItem downItem) {
		if (this.mListener != null) {
			this.mListener.onProcessing(downItem);
		}
	}

	private void onStart(DownloadItem downItem) {
		if (this.mListener != null)
			this.mListener.onStart(downItem);
	}

	private void onStop(DownloadItem downItem) {
		if (this.mListener != null) {
			this.mListener.onStop(downItem);
		}
	}

	private void onError(int errorCode, String errorMsg) {
		// The error state is set before the listener runs, so the listener sees it.
		mItem.setCurrentState(DownloadItem.STATE_ERROR);
		if (this.mListener != null) {
			this.mListener.onError(mItem, errorCode, errorMsg);
		}
	}

}
