/*
 * Runs one HTTP exchange on a background thread and hands the result to a caller that blocks for
 * it. startRequest stores the body and URL, clears the flags, then starts a thread running
 * processData. processData opens a connection, through the device proxy when one is found, sends
 * the body in 1024-byte chunks, and reads the reply into memory or into an app file.
 * getResponseBytes waits on the object's monitor until processData sets finished and calls notify.
 * The Context, download mode and progress counter are static, so every instance shares them.
 */
package com.jallaren.antispam.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jallaren.NqLog;
import com.jallaren.antispam.common.Value;
import com.jallaren.antispam.common.CommonHelper;
import com.jallaren.codec.XorCipher;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public class HttpTask {

	/**
	 * Null when the last setUrl string was malformed; openConnection then throws, and processData
	 * records that as a failure.
	 */
	private URL url;
	private byte[] requestBytes;

	private byte[] responseBytes;

	private boolean finished = false;

	private boolean succeeded = false;
	/**
	 * Volatile so that a write from another thread is seen by the worker loops, which check it
	 * between chunks.
	 */
	private volatile boolean cancelled;

	private String referer = "";
	private boolean useProxy = false;
	private String rangeHeader = "";
	private static Context appContext;
	private static boolean isDownloadFile = false;
	private static String downloadFileName = null;
	/**
	 * Running byte total sent as arg2 of each progress message; uploads and downloads add to the
	 * same static counter.
	 */
	private static int downloadedBytes = 0;
	private static boolean reportUploadProgress = false;
	private static boolean reportDownloadProgress = false;

	private String requestMethod = "POST";
	private String contentType = "application/x-www-form-urlencoded";
	public static Handler messageHandler;

	/**
	 * Posts a new Message carrying the running total, and does nothing when no handler has been
	 * set.
	 */
	private void reportProgress(int downloadedBytes) {
		NqLog.d("msgHandler:" + messageHandler);
		if (messageHandler != null) {
			Message message = new Message();
			message.what = 12;
			message.arg1 = 13;
			message.arg2 = downloadedBytes;
			messageHandler.sendMessage(message);
		}
	}

	public HttpTask(Context context) {
		appContext = context;
	}

	/**
	 * reset runs before the thread starts, so processData never sees flags left from an earlier
	 * request. The return is the constant 9 whatever happens; the outcome comes only from
	 * getResponseBytes.
	 */
	public int startRequest(byte[] requestBytes, String url) {
		setRequestBytes(requestBytes);
		setUrl(url);
		reset();
		Thread processThread = new Thread() {
			public void run() {
				processData();
			};
		};
		processThread.start();
		String urlInformation = ("connect : " + url + "\n");
		checkPayloadSize(urlInformation.getBytes());
		return 9;
	}

	public void setUrl(String urlString) {
		URL newUrl = null;
		try {
			newUrl = new URL(urlString);
		} catch (MalformedURLException e) {
		}
		url = newUrl;
	}

	public void enableProxy(Proxy s) {
		useProxy = true;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void setRequestBytes(byte[] requestBytes) {
		this.requestBytes = requestBytes;
	}

	/**
	 * Blocks until processData finishes, and returns null on an interrupt. A cancelled or failed
	 * exchange, or an empty body, also gives null, so callers cannot tell these cases apart.
	 */
	public synchronized byte[] getResponseBytes() {
		NqLog.e(new Exception(),
				"getResponsebytes this.finish =" + finished);
		while (!finished) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return null;
			}
		}
		if (cancelled || !succeeded) {
			return null;
		}
		return (responseBytes != null && responseBytes.length > 0) ? responseBytes
				: null;
	}

	public void disableProxy() {
		useProxy = false;
	}

	public void reset() {
		finished = false;
		succeeded = false;
		cancelled = false;
	}

	/**
	 * The finally block always sets finished, disconnects and calls notify, so a waiting caller
	 * wakes on success, failure or cancel alike. succeeded stays true when readResponse returned
	 * null because of a cancel; getResponseBytes then returns null through its cancelled check.
	 */
	public synchronized void processData() {
		HttpURLConnection connection = null;
		NqLog.d(new Exception(), "begin processData ");
		responseBytes = null;
		try {
			connection = openConnection();
			NqLog.d(new Exception(), "" + connection);
			sendRequestData(connection);
			responseBytes = readResponse(connection);
			this.succeeded = true;
		} catch (Exception e) {
			NqLog.d(new Exception(), "processData is failed :" + e);
			this.succeeded = false;
		} finally {
			finished = true;
			if (connection != null) {
				connection.disconnect();
			}
			notify();
		}
	}

	private HttpURLConnection openConnection() throws IOException {
		// The helper's result picks the branch, so useProxy always matches whether a proxy was
		// found for this connection.
		Proxy proxy = CommonHelper.getCurrentProxy(appContext);
		if (proxy != null) {
			enableProxy(proxy);
		} else {
			disableProxy();
		}
		HttpURLConnection connection = null;
		if (useProxy) {
			connection = (HttpURLConnection) url.openConnection(proxy);
		} else {
			connection = (HttpURLConnection) url.openConnection();
		}
		applyConnectionSettings(connection);
		NqLog.w(new Exception(), "requestMethod: " + requestMethod);
		connection.setRequestMethod(requestMethod);
		return connection;
	}

	/**
	 * Applies default headers and timeouts to the provided connection.
	 */
	private void applyConnectionSettings(HttpURLConnection connection) {
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setInstanceFollowRedirects(true);
		connection.setRequestProperty("Accept", "*/*");
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Server", "JallaRen");
		connection.setConnectTimeout(Value.httpConnectionConnectTimeout);
		// Reads time out after 60000 ms (60 s); the connect timeout comes from a shared setting.
		connection.setReadTimeout(60000);
		connection.setRequestProperty("Content-Type", contentType);
		// Range and Referer are sent only when set to a non-empty value; both default to "".
		if (!rangeHeader.equals("")) {
			connection.setRequestProperty("Range", rangeHeader);
		}
		if (!referer.equals("")) {
			connection.setRequestProperty("Referer", referer);
		}
	}

	/**
	 * Payloads over 20480 bytes are not logged and give false; smaller ones are logged in
	 * XOR-encoded form and give true.
	 */
	private boolean checkPayloadSize(byte[] payload) {
		if (payload.length > 20480) {
			return false;
		}
		NqLog.d(new Exception(), "url: " + url);
		NqLog.d(new String(XorCipher.xorEncode(payload)));

		return true;
	}

	private void sendRequestData(HttpURLConnection connection)
			throws IOException {
		NqLog.w(new Exception(), "httphandler sendDataToTheServer"
				+ " url: " + url);
		if (connection == null) {
			NqLog.d(new Exception(), "Http Conn Is Null");
			return;
		}
		NqLog.d(new Exception(), "requestbytes:"
				+ requestBytes);
		if (requestBytes == null) {
			return;
		}
		if (cancelled) {
			return;
		}
		OutputStream os = null;
		try {
			NqLog.e(new Exception(), "get outputstream");
			os = connection.getOutputStream();
		} catch (IOException e) {
			NqLog.d(new Exception(), "OutputStream Excepiton :"
					+ e);
			throw e;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(requestBytes);
		int bytesRead;
		byte[] buffer = new byte[1024];
		// Copies in 1024-byte chunks, flushing each, so a 2500-byte body goes out as 1024, 1024
		// and 452 bytes. A cancel stops the loop, but the streams are still closed and the method
		// returns normally.
		while ((bytesRead = bais.read(buffer, 0, 1024)) != -1) {
			if (cancelled) {
				NqLog.d("httphandler sendDataToTheServer cancel;");
				break;
			}
			if (reportUploadProgress) {
				downloadedBytes += bytesRead;
				reportProgress(downloadedBytes);
			}

			os.write(buffer, 0, bytesRead);
			NqLog.d("os.write(buffer, 0, bytesRead)");

			os.flush();
		}
		checkPayloadSize(requestBytes);
		bais.close();
		os.close();
	}

	private byte[] readResponse(HttpURLConnection connection)
			throws IOException {
		NqLog.e(new Exception(), "getDataFromTheServer cancel:"
				+ cancelled);
		if (cancelled) {
			return null;
		}

		FileOutputStream fos = null;

		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		InputStream is;
		try {
			is = connection.getInputStream();
			is = new BufferedInputStream(is);
		} catch (Exception e) {
			NqLog.e(new Exception(),
					"getDataFromTheServer InputStream Exception :" + e);
			return null;
		}

		NqLog.e(new Exception(),
				"getDataFromTheServer isDownLoadFile:" + isDownloadFile);

		// In download mode the body goes to the app file named downloadFileName instead of memory.
		if (isDownloadFile) {
			NqLog.e(new Exception(),
					"getDataFromTheServer openFileOutput");
			fos = appContext.openFileOutput(downloadFileName,
					Context.MODE_WORLD_READABLE);
			if (fos == null) {
				NqLog.e(new Exception(),
						"getDataFromTheServer openFileOutput fos = null");
				return null;
			}
		}
		int bytesRead;
		byte[] buffer = new byte[1024];

		while ((bytesRead = is.read(buffer, 0, 1024)) != -1) {
			NqLog.e(new Exception(),
					"getDataFromTheServer bytesRead!=-1");
			if (!cancelled) {
				if (reportDownloadProgress) {
					downloadedBytes += bytesRead;
					reportProgress(downloadedBytes);
				}
				if (isDownloadFile) {
					fos.write(buffer, 0, bytesRead);
					fos.flush();
				} else {
					bao.write(buffer, 0, bytesRead);
				}
			} else {
				// A cancel during a download closes and deletes the partial file; fos is nulled so
				// the later close is skipped.
				if (isDownloadFile) {
					fos.close();
					appContext.deleteFile(downloadFileName);
					fos = null;
				}
				break;
			}
		}
		is.close();
		// Download mode is cleared after one use, and a one-byte array is returned so that
		// getResponseBytes gives non-null after a download.
		if (isDownloadFile) {
			isDownloadFile = false;
			if (fos != null) {
				fos.close();
			}
			return new byte[1];
		} else {
			NqLog.e(new Exception(),
					"getDataFromTheServer retrun bao.toByteArray():");
			return bao.toByteArray();
		}
	}
}
