/** Stand-in for the antivirus engine SDK's scan of all installed apps (engine not available): each app through EngineInterface.scan. */
package com.avast.android.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.avast.android.sdk.engine.EngineInterface;

import java.util.List;

public abstract class ScanAllAppsAsyncTask extends AsyncTask<Void, ScanProgress, Boolean> {
    private final Context mContext;

    public ScanAllAppsAsyncTask(Context context) {
        mContext = context.getApplicationContext();
    }

    /** False when the scan was cancelled. */
    @Override
    protected Boolean doInBackground(Void... params) {
        List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        int total = packages.size();
        for (int i = 0; i < total && !isCancelled(); i++) {
            String packageName = packages.get(i).packageName;
            publishProgress(new ScanProgress(i, total, packageName, null));
            publishProgress(new ScanProgress(i + 1, total, packageName, EngineInterface.scan(mContext, packageName)));
        }
        return !isCancelled();
    }

    @Override
    protected final void onProgressUpdate(ScanProgress... values) {
        if (values[0].mScanResult == null) {
            onPreScanProgressUpdate(values[0]);
        } else {
            onPostScanProgressUpdate(values[0]);
        }
    }

    protected void onPreScanProgressUpdate(ScanProgress progress) {
    }

    protected void onPostScanProgressUpdate(ScanProgress progress) {
    }
}
