/** Stand-in for the antivirus engine SDK's file shield (engine not available): scans the file a start intent names. */
package com.avast.android.sdk.shield.fileshield;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.avast.android.sdk.engine.EngineInterface;
import com.avast.android.sdk.engine.ScanResultStructure;

import java.io.File;
import java.util.List;

public abstract class FileShieldService extends Service {
    public static final String EXTRA_FILE_PATH = "com.avast.android.sdk.shield.fileshield.EXTRA_FILE_PATH";
    /** onPreFileScan flag of a file that was written. */
    public static final long FLAG_WRITE = 0x100L;

    public abstract boolean isFileShieldEnabled();

    public abstract boolean isFileShieldOnReadScanEnabled();

    public abstract boolean isFileShieldOnWriteScanEnabled();

    /** Returns false to skip the file. */
    public abstract boolean onPreFileScan(String filePath, long flags);

    public abstract void onFileScanResult(String filePath, List<ScanResultStructure> scanResults);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String path = intent == null ? null : intent.getStringExtra(EXTRA_FILE_PATH);
        if (path != null && isFileShieldEnabled() && isFileShieldOnWriteScanEnabled() && onPreFileScan(path, FLAG_WRITE)) {
            onFileScanResult(path, EngineInterface.scan(new File(path)));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
