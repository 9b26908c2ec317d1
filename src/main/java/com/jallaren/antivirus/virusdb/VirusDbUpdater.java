/*
 * Installs a downloaded virus database package. It inflates the file from the app files directory
 * to an update path, deletes the input, and compares the new version with the stored one. When
 * they differ, it records the new path and version and sets an update flag. If
 * ScanController.takeCount() is 0, the scan engine applies the update at once and reports progress
 * through a CloudScanObserver. Otherwise the handler receives 3004.
 */
package com.jallaren.antivirus.virusdb;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jallaren.antivirus.scan.ScanController;
import com.jallaren.antivirus.scan.ScanController.ScanEngine;
import com.jallaren.antivirus.scan.ScanController.ScanEngine.EngineCallback;
import com.jallaren.antivirus.scan.VirusDbFiles;
import com.jallaren.antivirus.util.SPFJallaRenRW;
import com.jallaren.codec.InflateFileUtil;
import com.jallaren.security.NQSPFManager;
import com.jallaren.security.adapter.AntiVirusAdapter;

public class VirusDbUpdater {
	private Context context;
	private Handler handler;
	/**
	 * Set by updateVirusDb and read later inside the engine callback. A second call before the
	 * callback fires changes which branch the callback takes.
	 */
	private boolean updateRequested;

	public VirusDbUpdater(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	private void sendStatus(int status) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = status;
			handler.sendMessage(msg);
		}
	}

	private void startDbDownload(final Context appContext, final String path,
			final String version) {
		final EngineCallback callback = new EngineCallback() {
			@Override
			public void onDbUpdated(int status) {
				// A non-zero status sends 3005. On success, a requested update stores the version
				// as current and shows a notification when the preference allows it, which
				// defaults to true. An update that was not requested sends 3004 and leaves the
				// stored current version unchanged.
				if (status != 0) {
					sendStatus(3005);
				} else {
					if (updateRequested) {
						SPFJallaRenRW.putString(context,
								NQSPFManager.EnumJallaRenAV.virusDBVer, version);

						Boolean notify = NQSPFManager
								.getInstance(appContext).mJallaRenAVSpf
								.getBoolean(NQSPFManager.EnumJallaRenAV.auto_update_virusdb_success_notify,
										true);
						if (notify
								&& AntiVirusAdapter.getAntiVirusAdapter() != null) {

							AntiVirusAdapter.getAntiVirusAdapter()
									.showDBUpdateNotification();
						}
					} else {
						sendStatus(3004);
					}
				}
			}

			@Override
			public void onEngineLoaded(int error) {
			}
		};

		// 通过CloudScanObserver将病毒库更新进度发送到handler
		ScanEngine.getInstance(appContext).setObserver(
				new CloudScanObserver(handler));
		// The observer is set on the same engine just before this call, so progress messages from
		// the update reach this handler.
		ScanEngine.getInstance(appContext).updateDbWithCallback(callback,
				path, version);

	}

	public void updateVirusDb(String fileName, String version,
			boolean isUpdateRequest) {
		updateRequested = isUpdateRequest;
		// The output path depends on whether this is an update request. The input is the named
		// file inside the app files directory.
		String path = VirusDbFiles.getUpdateFilePath(context, isUpdateRequest);
		String inputfile = context.getFilesDir() + "/" + fileName;

		try {
			InflateFileUtil.inflateFile(inputfile, path);
			VirusDbFiles.deleteFile(inputfile);
			// Falls back to a fixed default when no version is stored yet.
			String oldVersion = SPFJallaRenRW.getString(context,
					NQSPFManager.EnumJallaRenAV.virusDBVer,
					"2014031101");
			// String.matches treats oldVersion as a regular expression. For all-digit strings this
			// acts as an exact comparison: "100" against "100" matches, so nothing more is done
			// and no status is sent.
			if (!version.matches(oldVersion)) {
				SPFJallaRenRW.putString(context,
						NQSPFManager.EnumJallaRenAV.newVirusDBPath, path);
				SPFJallaRenRW.putString(context,
						NQSPFManager.EnumJallaRenAV.newVirusDBVer, version);
				SPFJallaRenRW.setUpdateAvLibFlag(context, true);

				// A non-zero count defers the engine update. The path, version and flag saved
				// above stay stored, and the handler receives 3004.
				if (ScanController.takeCount() == 0) {
					startDbDownload(context, path, version);
				} else {
					sendStatus(3004);
				}
			}
		} catch (Exception exp) {
			sendStatus(3005);
		}
	}
}
