/*
 * Describes the GET request for one download: the URL comes from the shared DownloadItem, the body
 * is empty, and a Range header asks for the bytes not yet stored.
 */
package com.zendalia.ssp.base.core.download;

import com.zendalia.ssp.base.core.download.bean.DownloadItem;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.schedule.ITask;

import java.io.File;
import java.net.HttpURLConnection;

class DownloadTask extends AbsNetTask {
	private DownloadItem downloadItem;

	DownloadTask(DownloadItem item) {
		super(AbsNetTask.ReqType.Get);
		this.downloadItem = item;
	}

	@Override
	public ITask.LaunchMode getLaunchMode() {
		return ITask.LaunchMode.ADD_NEW;
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	protected byte[] getEntity() {
		return new byte[0];
	}

	@Override
	protected String getUrl() throws Exception {
		return this.downloadItem.getDownLoadUrl();
	}

	@Override
	protected void onAddHeaders(HttpURLConnection httpURLConnection) {
		// Once a total is known, localFileSize is reset to the real file length, or to 0 if the
		// file is gone, so a 2000-byte file yields "bytes=2000-"; on a first download the held
		// value, normally 0, is used.
		if (downloadItem.getCurrentFileSize() != 0) {
			File downFile = new File(downloadItem.getSavePath());
			if (downFile.exists()) {
				downloadItem.setLocalFileSize(downFile.length());
			} else {
				downloadItem.setLocalFileSize(0);
			}
		}
		httpURLConnection.setRequestProperty("Range", "bytes=" + downloadItem.getLocalFileSize() + "-");
	}
}
