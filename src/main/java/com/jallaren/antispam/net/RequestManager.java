/*
 * Submits and cancels network requests through an UpdateManager2 obtained from the same Context,
 * checking connectivity first. Each submit clears that processor's stop flag, and a cancel made
 * while it is idle sets it.
 */
package com.jallaren.antispam.net;

import android.content.Context;
import android.os.Handler;

import com.jallaren.DeviceUtils;
import com.jallaren.NqLog;
import com.jallaren.antispam.transaction.UpdateManager2;
import com.jallaren.antispam.xml.LoggedXmlDocument;

public class RequestManager {

	private UpdateManager2 processor;
	private Context context;

	private RequestManager(Context context) {
		this.processor = UpdateManager2.getInstance(context);
		this.context = context;
	}

	/**
	 * Each call builds a new RequestManager; no instance is cached here.
	 */
	public static RequestManager getInstance(Context context) {
		return createInstance(context);
	}

	public static synchronized RequestManager createInstance(Context context) {
		RequestManager result = new RequestManager(context);
		return result;
	}

	private void cancelUserRequest(long requestId) {
		NqLog.d(new Exception(), "userCancel");
		processor.cancel(requestId);
	}

	public synchronized long submit(int command, Handler msgHandler,
			LoggedXmlDocument doc, boolean urgency) {
		long result;
		// Without a network the handler gets message 2323, and the method returns 8 instead of the
		// processor's result.
		if (!DeviceUtils.isNetworkAvailable(context)) {
			NqLog.e(new Exception(), "No NetWork Connecting....");
			msgHandler.sendEmptyMessage(2323);
			return 8L;
		}
		NqLog.d(new Exception(), "process");
		processor.setStopped(false);
		result = processor.submit(command, doc, msgHandler, urgency);
		return result;
	}

	public void proceedNext() {
		NqLog.d(new Exception(), "next");
		processor.pauseCurrent();
	}

	/**
	 * A busy processor cancels the given request id; an idle one is only marked stopped, which the
	 * next submit clears.
	 */
	public void cancelRequest(long requestId) {
		if (processor.isBusy()) {
			NqLog
					.d("CANCEL----When User is waiting and cancel connect net");
			cancelUserRequest(requestId);
		} else {
			processor.setStopped(true);
			NqLog.d("CANCEL----Processor cancel connect net....");
		}
	}

}
