/*
 * Removes MediaStore file entries for .apk paths whose files no longer exist on disk. startApkSync
 * starts one background task on the shared thread pool; the static task field blocks a second
 * start until onPostExecute clears it. The task queries the external files table for rows whose
 * _data ends in .apk, checks each path against the file system and deletes stale rows by id.
 */
package com.talletia.heartyservice.common.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;

public class MediaProviderSync {
    private static final String TAG = "MediaProviderSync";
    
    private static SyncTrashTask mSyncTrashTask = null;
    public static void startApkSync() {
        if (mSyncTrashTask == null) {
            mSyncTrashTask = new SyncTrashTask();
            mSyncTrashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    private static class SyncTrashTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Lowest priority so the scan yields to other threads.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            ContentResolver contentResolver = HeartyServiceApp.getApplication().getContentResolver();
            Cursor cursor = null;

            try {
                cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), new String[] {"_id","_data"}, "_data LIKE '%.apk'", null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int idColumn = cursor.getColumnIndex("_id");
                    final int dataColumn = cursor.getColumnIndex("_data");
                    do {
                        // Checked per row, so a cancelled task stops between deletions.
                        if (isCancelled()) {
                            return null;
                        }
                        final long mediaId = cursor.getLong(idColumn);
                        // Negative ids are skipped; continue still advances through moveToNext in
                        // the loop condition.
                        if (mediaId < 0) {
                            continue;
                        }
                        String mediaPath = cursor.getString(dataColumn);
                        if (isPathApkDelete(mediaPath)) {
                            Log.i(TAG, "delete sync media provider id " + mediaId + ", path " + mediaPath);
                            // Deletes only this row, using an id URI built on the same external
                            // volume.
                            contentResolver.delete(MediaStore.Files.getContentUri("external", mediaId), null, null);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Any failure ends the scan; rows handled so far stay deleted, and the cursor is
                // closed in finally.
                Log.e(TAG, "", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mSyncTrashTask = null;
        }

        private boolean isPathApkDelete(String path) {
            return checkPathValid(path) ? !new File(path).exists() : false;
        }

        private boolean checkPathValid(String path) {
            // Repeats the .apk filter in Java, case-insensitively, and rejects null or empty
            // paths, so only such paths are ever tested for existence and deleted.
            return !(TextUtils.isEmpty(path) || !path.toLowerCase().endsWith(".apk"));
        }
    }
}
