/*
 * Hooks into the SDK's file shield callbacks to report scan activity. Every enable query returns
 * true, so on-read and on-write scanning both stay on. Each file is logged before it is scanned,
 * and each of its results is listed after the scan. Each report goes to logcat, to a broadcast
 * built by logMsg, or to both; the broadcast carries a timestamped message under the file-shield
 * log action.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.content.Intent;
import android.util.Log;

import com.avast.android.sdk.engine.ScanResultStructure;
import com.avast.android.sdk.shield.fileshield.FileShieldService;

import java.util.Calendar;
import java.util.List;

public class AvastFileShieldService extends FileShieldService {

	private static final String TAG = "AvastFileShieldService";

	@Override
	public void onDestroy() {
		super.onDestroy();
		logMsg("stopService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logMsg("onStartCommand");
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public boolean isFileShieldEnabled() {
		Log.v(TAG, "isFileShieldEnabled");
		return true;
	}

	/**
	 * Read is tested first, so flags with both bits set, such as 0x180, log only as a read scan.
	 * Flags with neither bit log nothing. The method returns true whatever the flags.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public boolean onPreFileScan(String filePath, long flags) {
		// 0x80: read shield, 0x100: write shield
		if ((flags & 0x80L) == 0x80L) {
			logMsg("onPreFileScan - Read Shield: " + filePath);
			Log.v(TAG, "onPreFileScan - Read Shield: " + filePath);
		}

		else if ((flags & 0x100L) == 0x100L) {
			logMsg("onPreFileScan - Write Shield: " + filePath);
			Log.v(TAG, "onPreFileScan - Write Shield: " + filePath);
		}

		return true;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onFileScanResult(String filePath,
			List<ScanResultStructure> scanResults) {
		Log.v(TAG, "processFileScanResult: path: " + filePath);

		// Each result structure gets one broadcast. An empty list leaves only the logcat line.
		for (ScanResultStructure scanResultStructure : scanResults) {
			logMsg("onFileScanResult - " + filePath + " - result: "
					+ scanResultStructure.result.name());
		}
	}

	@Override
	public boolean isFileShieldOnReadScanEnabled() {

		Log.v(TAG, "isFileShieldOnReadScanEnabled");

		return true;
	}

	@Override
	public boolean isFileShieldOnWriteScanEnabled() {

		Log.v(TAG, "isFileShieldOnWriteScanEnabled");

		return true;
	}

	/**
	 *  通知日志
	 */
	private void logMsg(String msg) {
		Intent intent = new Intent();
		intent.setAction("log_action_file_shield");
		// The message is prefixed with the current time in epoch milliseconds, as in "<millis> -
		// stopService".
		intent.putExtra("extra_log_message", Calendar.getInstance().getTime().getTime() + " - " + msg);
		sendBroadcast(intent);
	}

}
