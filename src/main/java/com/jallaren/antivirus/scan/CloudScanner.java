/*
 * Wraps the shared cloud scanning task for callers that report through an IScanObserver. startScan
 * checks connectivity, hands the APK list to the shared task and registers this object as its
 * result listener. onSuccess and onFailure then turn those callbacks into observer codes. The
 * observer is read when each callback arrives, so results are dropped while none is set.
 */
package com.jallaren.antivirus.scan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jallaren.antivirus.cloud.listener.ResultListener;
import com.jallaren.antivirus.cloud.model.CloudApkInfo;
import com.jallaren.antivirus.common.Value;
import com.jallaren.security.adapter.IScanObserver;

import java.io.IOException;
import java.util.ArrayList;

public class CloudScanner implements ResultListener {

	Context context;
	IScanObserver observer;
	private com.jallaren.antivirus.cloud.model.CloudScanner cloudTask;

	public CloudScanner(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Returns true whenever an active network entry exists, without checking whether it is
	 * actually connected.
	 */
	public static boolean isNetworkAvailable(Context ctx)
	{
	     ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo ni = cm.getActiveNetworkInfo();
	     if (ni != null)
	     {
	    	 return true;
	     }
	     
		return false;
	}
	
	public void cancel() {
		if (cloudTask != null) {
			cloudTask.cancel();
		}
	}
	
	@Override
	public void onSuccess(int commandId) {
		if (observer == null) {
			return;
		}
        // Command 1000 is reported as 0 and every other command as 1.
        if (commandId == 1000) {
        	observer.onScanCloudDone(0);
        } else {
        	observer.onScanCloudDone(1);
        }
	}
	
	public void setScanObserver(IScanObserver observer) {
		this.observer = observer;
	}

	public void startScan(ArrayList<CloudApkInfo> list) throws IllegalStateException, IOException, Exception {
		// With no network the scan is not started and error 3 is reported instead.
		if (!isNetworkAvailable(context)) {
			if (observer != null) {
				observer.onScanErr(3);
			}
			return;
		}
		cloudTask = com.jallaren.antivirus.cloud.model.CloudScanner.getInstance(context);
		cloudTask.setApkList(list);
		// The shared instance is kept in cloudTask so that cancel can reach it.
		cloudTask.startCloudScan(CloudScanner.this, Value.CLOUD_COMMAND_FAST_SCAN, null);
	}

	@Override
	public void onFailure(int errorCode) {
		if (observer != null) {
			observer.onScanErr(4);
		}
	}

}
