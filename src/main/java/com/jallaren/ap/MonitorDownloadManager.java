/*
 * Waits for system download-complete broadcasts and, for downloads whose ids were recorded in
 * DownloadIdStore, opens the package installer on the finished file. startMonitoring must be
 * called first to register this receiver on the wrapped context. onReceive then checks the id,
 * reads the download's local URI and status, resolves the URI to a path and forgets the id.
 */
package com.jallaren.ap;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jallaren.NqLog;

import java.io.File;

public class MonitorDownloadManager extends BroadcastReceiver {

    private final ContextWrapper appContext;

    public MonitorDownloadManager(ContextWrapper context) {
        this.appContext = context;
    }

    private String resolveFilePath(Context context, String uri) {
        String filePath = null;
        if (!TextUtils.isEmpty(uri)) {
            if (uri.startsWith("content")) {
                Uri parse = Uri.parse(uri);
                Cursor query = context.getContentResolver().query(parse, null, null, null, null);
                if (query != null && query.moveToFirst()) {
                    NqLog.d(TAG, query.getColumnNames().toString());
                    int columnIndexOrThrow = query
                            .getColumnIndexOrThrow("_data");
                    filePath = query.getString(columnIndexOrThrow);
                    query.close();
                }
            } else if (uri.startsWith("file")) {
                filePath = uri.replace("file://", "");
            }
        }
        return filePath;
    }

    public void startMonitoring() {
        NqLog.d(TAG, "start monitor DownloadManager");

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        appContext.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equalsIgnoreCase(action)) {
            DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);

            // Falls back to -1 when the extra is missing.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            DownloadIdStore downloadIdStore = new DownloadIdStore();

            // Downloads started elsewhere also broadcast here; only ids recorded by
            // CommonUtils.downloadOrOpenUrl are acted on.
            if (downloadIdStore.hasDownloadId(context, downloadId)) {
                NqLog.d(TAG, "downId id " + downloadId + " completed");

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);

                if (cursor != null && cursor.moveToFirst()) {
                    int fileUriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                    int reasonIdx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    String uriString = cursor.getString(fileUriIndex);
                    int status = cursor.getInt(reasonIdx);

                    NqLog.d(TAG, "download file uri : " + uriString);

                    // Both values are read before the cursor is closed.
                    cursor.close();

                    // A download that did not succeed skips the install, but its id is still
                    // removed below, as it is when the cursor is null or empty. Each recorded id
                    // is therefore handled at most once.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {

                        String filePath = resolveFilePath(context, uriString);
                        NqLog.d(TAG, "download file : " + filePath);
                        if (!TextUtils.isEmpty(filePath)) {
                            File file = new File(filePath);
                            Uri data = Uri.fromFile(file);
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // This MIME type makes the system hand the file to the package
                            // installer, which still asks the user to confirm.
                            installIntent.setDataAndType(data, "application/vnd.android.package-archive");

                            context.startActivity(installIntent);
                        }
                    }
                }

                // remove download id
                downloadIdStore.removeDownloadId(context, downloadId);
            }
        }
    }

    private static final String TAG = "MonitorDownloadManager";
}
