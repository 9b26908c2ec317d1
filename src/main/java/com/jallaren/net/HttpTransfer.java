package com.jallaren.net;

import android.content.Context;
import android.text.TextUtils;

import com.jallaren.DeviceUtils;
import com.jallaren.NqLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;

/**
 * Runs one HTTP request per get or post call. The listener receives each chunk and can cancel
 * between steps, and both calls return 0 on success and 1 on any failure.
 */
public class HttpTransfer {

	private TransferListener	listener;
	private Context				context;
	private String				contentType		= "application/octet-stream";
	private String				range			= null;
	private String				referer			= null;
	private int					connectTimeout	= 15000;						// in
																				// ms
	private int					readTimeout		= 45000;						// in
																				// ms

	public HttpTransfer(Context context, TransferListener listener) {
		this.context = context;
		this.listener = listener;
	}

	private HttpURLConnection openConnection(URL url) throws IOException {
        Proxy p = null;
		// If the proxy lookup fails, the connection is made directly.
		try {
		    p = DeviceUtils.getProxy(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpURLConnection conn = p != null ? (HttpURLConnection) url.openConnection(p) : (HttpURLConnection) url.openConnection();
		return conn;
	}

	private void readResponse(HttpURLConnection conn) throws Exception {
		// Get the response code
		int responseCode = conn.getResponseCode();

		// See if application wants us to cancel
		if (listener.isCancelled()) {
			throw new Exception("NqHttpCanceled");
		}

		// Check if the server accepted our request (200 = OK, 206 = Partial)
		if (responseCode < 200 || responseCode > 206) {
			throw new Exception("NqHttpErrorResponseStatus" + responseCode);
		}

		// Open the input stream
		BufferedInputStream bstream = new BufferedInputStream(conn.getInputStream());
		try {

		// See if application wants us to cancel
		if (listener.isCancelled()) {
			throw new Exception("NqHttpCanceled");
		}

		// Read the data
		byte buf[] = new byte[2048];

		while (true) {
			int count = bstream.read(buf, 0, buf.length);

			// End of stream
			if (count == -1) {
				break;
			}

			// See if application wants us to cancel
			if (listener.isCancelled()) {
				bstream.close();
				throw new Exception("NqHttpCanceled");
			}

			// Pass the received data on
			try {
				listener.onDataReceived(buf, count);
			} catch (Exception e) {
				bstream.close();
				throw e;
			}
		}

		} finally {
			// Close the stream
			bstream.close();
			conn.disconnect();
		}
	}

	private void setupRequest(HttpURLConnection conn, String method, int postBodySize) throws ProtocolException {
		// Allow receiving, and sending for POST
		conn.setDoOutput("POST".equals(method));
		conn.setDoInput(true);

		// Set the method
		conn.setRequestMethod(method);

		// Do not use the caches
		conn.setUseCaches(false);

		// Explicitly allow redirects
		conn.setInstanceFollowRedirects(true);

		// Setup the common headers
		conn.setRequestProperty("Accept", "*/*");
		// Asks the server not to keep the connection alive after this response.
		conn.setRequestProperty("Connection", "close");

		if (method == "POST") {
			conn.setRequestProperty("Content-Type", contentType);
			// Sends Content-Length as postBodySize and streams without buffering the whole body,
			// so exactly that many bytes must be written.
			conn.setFixedLengthStreamingMode(postBodySize);
		}

		// Set request options
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);

		// HTTP option (HTTP Range)
		if (!TextUtils.isEmpty(range)) {
			conn.setRequestProperty("Range", range);
			// Range and Referer apply to one request only and are cleared so a later request on
			// this instance does not resend them.
			range = null;
		}

		// HTTP header (Referer)
		if (!TextUtils.isEmpty(referer)) {
			conn.setRequestProperty("Referer", referer);
			referer = null;
		}
	}

	private void writeBody(HttpURLConnection conn, byte[] postBody) throws Exception {
		// Start the query
		conn.connect();

		// See if application wants us to cancel
		if (listener.isCancelled()) {
			throw new Exception("NqHttpCanceled");
		}

		// Initialize the output stream
		OutputStream out = conn.getOutputStream();
		try {

		// See if application wants us to cancel
		if (listener.isCancelled()) {
			throw new Exception("NqHttpCanceled");
		}

		// Read the data
		ByteArrayInputStream bis = new ByteArrayInputStream(postBody);
		byte buf[] = new byte[2048];

		while (true) {
			int count = bis.read(buf, 0, buf.length);

			// End of stream
			if (count == -1) {
				break;
			}

			// See if application wants us to cancel
			if (listener.isCancelled()) {
				bis.close();
				out.close();
				throw new Exception("NqHttpCanceled");
			}

			// Send the data
			out.write(buf, 0, count);
			// Flushing each chunk makes onUploaded count bytes actually handed to the connection.
			out.flush();

			// Notify about progress
			try {
				listener.onUploaded(count);
			} catch (Exception e) {
				e.printStackTrace();
				bis.close();
				out.close();
				throw e;
			}
		}

		bis.close();
		} finally {
			out.close();
		}
	}

	/**
	 * Any exception, including cancellation or a null postBody, turns into result 1.
	 */
	public int post(String url, byte[] postBody) {
		int resultCode = 0;

		try {
			// Mount the URL
			URL jUrl = new URL(url);

			// Initialize the URL connection
			HttpURLConnection conn = openConnection(jUrl);

			// Setup the connection
			setupRequest(conn, "POST", postBody.length);

			// Upload the data
			writeBody(conn, postBody);

			// Get the response
			NqLog.d("NqHttpWrapper", "1111111111");
			readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			NqLog.d("NqHttpWrapper", e.getMessage());
			resultCode = 1;
		}

		return resultCode;
	}

	/**
	 * Non-positive values keep the current timeout, which defaults to 15 s for connect and 45 s
	 * for read.
	 */
	public void setTimeouts(int connectTimeout, int readTimeout) {
		if (connectTimeout > 0) {
			this.connectTimeout = connectTimeout;
		}

		if (readTimeout > 0) {
			this.readTimeout = readTimeout;
		}
	}

	/**
	 * Null or empty keeps the current content type.
	 */
	public void setContentType(String contentType) {
		if (!TextUtils.isEmpty(contentType)) {
			this.contentType = contentType;
		}
	}

	public void setRange(String range) {
		this.range = range;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	/**
	 * The response body goes only to the listener. The result is 0 or 1.
	 */
	public int get(String url) {
		int resultCode = 0;

		try {
			// Mount the URL
			URL jUrl = new URL(url);

			// Initialize the URL connection
			HttpURLConnection conn = openConnection(jUrl);

			// Setup the connection
			setupRequest(conn, "GET", 0);

			// Get the response
			readResponse(conn);
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = 1;
		}

		return resultCode;
	}

}
