package com.talletia.feedback.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class GeneralUtils {

	/**
	 * Whether the app is installed, judged by its data folder.
	 */
	public static boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	/**
	 * Copies an asset to the given path; false when it can't.
	 */
	public static boolean retrieveApkFromAssets(Context context, String fileName, String path) {
		try (InputStream in = context.getAssets().open(fileName);
			 OutputStream out = new FileOutputStream(path)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (Exception e) {
			LogHelper.i("retrieveApkFromAssets failed", e);
			return false;
		}
	}

	/**
	 * Offers to install the feedback client from apkPath; declining gives the web feedback page.
	 */
	public static void showInstallConfirmDialog(final Activity activity, final String apkPath,
			final FeedbackManager manager) {
		new AlertDialog.Builder(activity)
				.setMessage("Install the feedback client?")
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(apkPath)),
							"application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				})
				.setNegativeButton(android.R.string.cancel,
						(dialog, which) -> manager.launchWebFeedback(true))
				.show();
	}
}
