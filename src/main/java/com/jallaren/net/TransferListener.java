package com.jallaren.net;

/**
 * HttpTransfer calls these. An exception thrown from the data callbacks aborts the transfer.
 */
public interface TransferListener {

	// Called by the sending thread.
	boolean isCancelled();

	// Called by the sending thread.
	void onUploaded(int count) throws Exception;

	// Called by the downloading thread.
	void onDataReceived(byte[] buf, int count) throws Exception;
}
