/** Stand-in for the antivirus engine SDK's directory-scan progress (engine not available). */
package com.avast.android.sdk.util;

import com.avast.android.sdk.engine.ScanResultStructure;

import java.util.List;

public class ScanDirectoryProgress {
    public final int mScannedObjects;
    public final String mScannedFile;
    public final List<ScanResultStructure> mScanResult;

    ScanDirectoryProgress(int scannedObjects, String scannedFile, List<ScanResultStructure> scanResult) {
        mScannedObjects = scannedObjects;
        mScannedFile = scannedFile;
        mScanResult = scanResult;
    }
}
