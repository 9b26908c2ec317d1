/*
 * Downloads a marked-number database in the background and, on success, makes it the current
 * offline database. doInBackground streams the URL into <dataDir><ts>.tempdb and returns "true" or
 * an exception message. onPostExecute then runs on the main thread: it deletes the old
 * <lastTs>.db, stores the new stamp through InitFuncs.writeNewTs, renames the temp file to <ts>.db
 * and reports to the NetCallBack. The url, ts and path fields carry values from doInBackground to
 * onPostExecute, so each instance serves one execute call.
 */
package com.sdk.http;

import android.content.Context;
import android.os.AsyncTask;

import com.sdk.util.InitFuncs;
import com.sdk.util.SignUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 连网下载标记的db的线程，AsyncTask<String[], String, String>
 * 第一个参数是执行是传入的参数，第二个参数是进度值，第三个是返回值
 */
public class DownloadTask extends AsyncTask<String[], String, String> {
	private NetCallBack callback = null;//回调，AsyncTask操作完成后反馈结果

	private String url = null;
	private String path = null;
	private String ts = null;

	private Context context;

	public DownloadTask(NetCallBack pCallback, Context pContext) {
		this.callback = pCallback;
		this.context = pContext;
	}

	@Override
	protected void onPreExecute() {//开启
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String[]... params) {//下载到临时文件，返回下载结果
		// Only the first String[] passed to execute is read: element 0 is the URL and element 1 is
		// the new stamp, as SignUtil.requestUpdateSignDB builds it.
		url = params[0][0];
		ts = params[0][1];
		String dir = SignUtil.dbDir(this.context);
		this.path = dir + ts + ".tempdb";
		File file = new File(path);
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			// Canonical paths resolve ".." and links, so a stamp that would place the file outside
			// the data dir is rejected before any file is created.
			if (!isInsideDir(new File(dir), file)) {
				throw new IOException("invalid db name: " + ts);
			}
			fos = new FileOutputStream(file);
			URL url = new URL(this.url);
			URLConnection conn = url.openConnection();
			// Requests the body uncompressed, so the bytes written are the file exactly as served.
			conn.setRequestProperty("Accept-Encoding", "identity");
			is = conn.getInputStream();
			byte[] buffer = new byte[100];
			// Checked before each 100-byte read. After a cancel, AsyncTask calls onCancelled
			// instead of onPostExecute, so the partial temp file is never swapped in.
			while (!this.isCancelled()) {// 是否取消
				int len = is.read(buffer);
				if (len > 0) {
					fos.write(buffer, 0, len);
				} else {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any result other than "true", including a null message, makes onPostExecute report
			// an error.
			return e.getMessage();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return "true";
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		// The trailing separator stops a sibling such as /data/appX from matching; e.g. dir
		// /data/app gives the prefix /data/app/.
		return file.getCanonicalPath().startsWith(dirPath);
	}

	@Override
	protected void onPostExecute(String pResult) {//结束，在主线程中被调用，替换旧标记库并更新版本号
		if ("true".equals(pResult)) {
			// Read before writeNewTs so it names the file being replaced.
			String oldts = InitFuncs.initLastTs(context);
			String oldPath = SignUtil.dbDir(this.context) + oldts + ".db";
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				oldfile.delete();
			}
			InitFuncs.writeNewTs(ts, this.context);
			File file = new File(path);
			String newPath = SignUtil.dbDir(this.context) + ts + ".db";
			// The stamp is saved before the rename, so every path built from initLastTs points at
			// <ts>.db from here on.
			file.renameTo(new File(newPath));
			callback.finish(ts);
		} else {
			callback.error("下载异常");
		}
		
	};
}
