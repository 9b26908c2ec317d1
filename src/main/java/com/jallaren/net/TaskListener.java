package com.jallaren.net;

/**
 * Counts are running totals. The payload is null unless the response was buffered in memory.
 */
public interface TaskListener {

	// Called by the sending thread.
	void onProgress(int count);

	// Called by the sending thread.
	void onDownloaded(int count);

	// Called by the sending thread.
	void onFinished(int resultCode, byte[] payload);
}
