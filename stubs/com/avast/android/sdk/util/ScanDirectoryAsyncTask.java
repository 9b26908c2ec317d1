/** Stand-in for the antivirus engine SDK's directory scan (engine not available): each file through EngineInterface.scan. */
package com.avast.android.sdk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.avast.android.sdk.engine.EngineInterface;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

public abstract class ScanDirectoryAsyncTask extends AsyncTask<Void, ScanDirectoryProgress, Boolean> {
    private final List<String> mDirectories;

    /** Scans the external storage. */
    public ScanDirectoryAsyncTask(Context context) {
        this(context, Collections.singletonList(Environment.getExternalStorageDirectory().getPath()));
    }

    public ScanDirectoryAsyncTask(Context context, List<String> directories) {
        mDirectories = directories;
    }

    /** False when the scan was cancelled. */
    @Override
    protected Boolean doInBackground(Void... params) {
        Deque<File> pending = new ArrayDeque<>();
        for (String directory : mDirectories) {
            pending.add(new File(directory));
        }
        int scanned = 0;
        while (!pending.isEmpty() && !isCancelled()) {
            File file = pending.poll();
            File[] children = file.listFiles();
            if (children != null) {
                Collections.addAll(pending, children);
            } else if (file.isFile()) {
                publishProgress(new ScanDirectoryProgress(++scanned, file.getPath(), EngineInterface.scan(file)));
            }
        }
        return !isCancelled();
    }

    @Override
    protected final void onProgressUpdate(ScanDirectoryProgress... values) {
        onPostScanProgressUpdate(values[0]);
    }

    protected void onPostScanProgressUpdate(ScanDirectoryProgress progress) {
    }
}
