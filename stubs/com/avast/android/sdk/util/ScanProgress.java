/** Stand-in for the antivirus engine SDK's app-scan progress (engine not available). */
package com.avast.android.sdk.util;

import com.avast.android.sdk.engine.ScanResultStructure;

import java.util.List;

public class ScanProgress {
    public final int mScannedObjects;
    public final int mTotalObjectsToScan;
    public final String mScannedPackageName;
    /** Null before the package is scanned. */
    public final List<ScanResultStructure> mScanResult;

    ScanProgress(int scannedObjects, int totalObjectsToScan, String scannedPackageName, List<ScanResultStructure> scanResult) {
        mScannedObjects = scannedObjects;
        mTotalObjectsToScan = totalObjectsToScan;
        mScannedPackageName = scannedPackageName;
        mScanResult = scanResult;
    }
}
