package com.jallaren.net;

import android.content.Context;

import com.jallaren.util.GrowableByteArrayOutputStream;

import java.io.FileOutputStream;

/**
 * Runs at most one request at a time on its own worker thread. A thread counts as current only
 * while it equals workerThread and running is set. Callbacks from any other thread are ignored or
 * told to cancel, so a cancelled or replaced worker cannot touch the buffers or the file.
 */
public class HttpTask implements TransferListener {
	private TaskListener				listener;
	private Context						context;
	private volatile boolean			running;
	private volatile Thread				workerThread;
	private String						url				= null;
	private byte[]						postBody		= null;
	private String						tempName		= null;
	private int							rangeStart		= 0;
	private int							rangeEnd		= 0;
	private int							bytesWritten	= 0;
	private int							bytesUploaded	= 0;
	private GrowableByteArrayOutputStream	memoryBuffer	= null;
	private FileOutputStream			fileStream		= null;
	private int							resultCode;
	private String						contentType		= null;
	private String						range			= null;
	private String						referer			= null;
	private int							connectTimeout	= 0;
	private int							readTimeout		= 0;

	public HttpTask(Context context, TaskListener listener) {
		this.context = context;
		this.listener = listener;

		this.running = false;
		this.workerThread = null;
	}

	// Should be executed by the worker thread.
	private void applyOptions(HttpTransfer tfr) {
		if (tfr != null) {
			tfr.setContentType(contentType);

			tfr.setRange(range);
			// Range and Referer are one-shot, cleared once handed to the transfer. Content type
			// and timeouts persist across requests.
			range = null;

			tfr.setReferer(referer);
			referer = null;

			tfr.setTimeouts(connectTimeout, readTimeout);
		}
	}

	/**
	 * Closes any output sink and clears per-request state. Option fields are left as they are.
	 */
	private void reset() {
		// Close the memory buffer
		if (memoryBuffer != null) {
			try {
				memoryBuffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			memoryBuffer = null;
		}

		// Close the file
		if (fileStream != null) {
			try {
				fileStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			fileStream = null;
		}

		url = null;
		postBody = null;

		tempName = null;

		rangeStart = 0;
		rangeEnd = 0;

		bytesWritten = 0;
		bytesUploaded = 0;

		resultCode = 0;
	}

	private void startPost() throws Exception {
		// Start the transfer in a separate thread
		workerThread = new Thread() {
			@Override
			public void run() {
				// Single try/catch for all the operations below
				try {
					// Initialize the HTTP transfer handler
					HttpTransfer tfr = new HttpTransfer(context, HttpTask.this);

					// Apply all passed options
					applyOptions(tfr);

					resultCode = tfr.post(url, postBody);
				} catch (Exception e) {
					e.printStackTrace();
					resultCode = 1;
				}

				// Close the transfer
				try {
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		try {
			// The running flag is set before start so the new thread's first isCancelled check
			// passes. If start fails, the state is rolled back and the exception is rethrown.
			running = true;
			workerThread.start();
		} catch (Exception e) {
			workerThread = null;
			running = false;
			e.printStackTrace();
			throw e;
		}
	}

	private void startDownload() throws Exception {
		// Start the transfer in a separate thread
		workerThread = new Thread() {
			@Override
			public void run() {
				// Single try/catch for all the operations below
				try {
					// Initialize the HTTP transfer handler
					HttpTransfer tfr = new HttpTransfer(context, HttpTask.this);

					// Apply all passed options
					applyOptions(tfr);

					resultCode = tfr.get(url);
				} catch (Exception e) {
					e.printStackTrace();
					resultCode = 1;
				}

				// Close the transfer
				try {
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		try {
			running = true;
			workerThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			workerThread = null;
			running = false;
			throw e;
		}
	}

	private void finish() {
		// The buffer and result are captured before reset clears them. The listener is notified
		// last, once the task is idle and unlocked, so it may start a new request from onFinished.
		byte[] buf;
		int resultCode;
		synchronized (this) {
			// A worker that was cancelled or superseded skips finish, so its result never
			// reaches the listener.
			if (Thread.currentThread() != workerThread || !running) {
				return;
			}
			buf = (memoryBuffer != null) ? memoryBuffer.toByteArray() : null;
			resultCode = this.resultCode;

			running = false;
			workerThread = null;

			reset();
		}

		listener.onFinished(resultCode, buf);
	}

	// TransferListener
	@Override
	public void onUploaded(int count) throws Exception {
		// Make sure the function is called by the correct thread
		if (Thread.currentThread() != workerThread) {
			// Late callbacks from a cancelled or replaced worker are dropped.
			return;
		}

		bytesUploaded += count;

		if (listener != null) {
			listener.onProgress(bytesUploaded);
		}
	}

	// TransferListener
	@Override
	public void onDataReceived(byte[] buf, int bufLen) throws Exception {
		int written;
		synchronized (this) {
			// Make sure the function is called by the correct thread
			if (Thread.currentThread() != workerThread) {
				return;
			}

			if (memoryBuffer != null) {
				memoryBuffer.write(buf, 0, bufLen);
				memoryBuffer.flush();
			} else if (fileStream != null) {
				fileStream.write(buf, 0, bufLen);
				fileStream.flush();
			}

			bytesWritten += bufLen;
			written = bytesWritten;
		}

		if (listener != null) {
			listener.onDownloaded(written);
		}
	}

	/**
	 * Throws if a request is in flight. The output file is opened on the caller's thread, so open
	 * errors reach the caller. The response is written to the file and onFinished gets a null
	 * payload.
	 */
	public synchronized void downloadTo(String url, String outName) throws Exception {
		// Make sure the request wasn't started already
		if (running || workerThread != null) {
			throw new Exception("NqHttpAlreadyRunning");
		}

		// Reset
		reset();

		// Open the output file
		fileStream = new FileOutputStream(outName);

		// Passing options:
		this.url = url;
		bytesWritten = 0;
		bytesUploaded = 0;

		// Start the request
		startDownload();
	}

	/**
	 * The response body is collected in memory and delivered through onFinished.
	 */
	public synchronized void post(String url, byte[] postBody) throws Exception {
		// Make sure the request wasn't started already
		if (running || workerThread != null) {
			throw new Exception("NqHttpAlreadyRunning");
		}

		// Reset
		reset();

		// Create the memory buffer
		memoryBuffer = new GrowableByteArrayOutputStream();

		// Passing options:
		this.url = url;
		this.postBody = postBody;
		bytesWritten = 0;
		bytesUploaded = 0;

		// Start sending the packet
		startPost();
	}

	/**
	 * Like post, but the response goes to outName and onFinished gets a null payload.
	 */
	public synchronized void postTo(String url, byte[] postBody, String outName) throws Exception {
		// Make sure the request wasn't started already
		if (running || workerThread != null) {
			throw new Exception("NqHttpAlreadyRunning");
		}

		// Reset
		reset();

		// Open the output file
		fileStream = new FileOutputStream(outName);

		// Passing options:
		this.url = url;
		this.postBody = postBody;
		bytesWritten = 0;
		bytesUploaded = 0;

		// Start sending the packet
		startPost();
	}

	// TransferListener
	@Override
	public boolean isCancelled() {
		// Make sure the function is called by the correct thread
		// Also used for probing the running flag
		if (Thread.currentThread() != workerThread || !running) {
			// Any thread other than the current worker, or a cleared running flag, reads as
			// cancelled, which makes HttpTransfer abort at its next check.
			return true;
		}

		return false;
	}

	/**
	 * Clearing the flag and the worker reference makes the worker abort at its next check. The
	 * thread is not interrupted, and sinks are closed only when a request was active.
	 */
	public synchronized void cancel() {
		if (running && workerThread != null) {
			running = false;
			workerThread = null;
			reset();
		} else {
			running = false;
			workerThread = null;
		}
	}
}
