/** Stand-in for the antivirus engine SDK (engine not available): reads what it is asked to scan, finds nothing; no update server. */
package com.avast.android.sdk.engine;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class EngineInterface {

    private static List<ScanResultStructure> result(ScanResultStructure.ScanResult result) {
        return Collections.singletonList(new ScanResultStructure(result, null, ScanResultStructure.DetectionType.TYPE_UNKNOWN));
    }

    /** Reads the file through; an unreadable file gives RESULT_ERROR, any other RESULT_OK. */
    public static List<ScanResultStructure> scan(File file) {
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            while (in.read(buffer) != -1) {
            }
            return result(ScanResultStructure.ScanResult.RESULT_OK);
        } catch (Exception e) {
            return result(ScanResultStructure.ScanResult.RESULT_ERROR);
        }
    }

    /** Scans the installed package's APK; a package that is not installed gives RESULT_ERROR. */
    public static List<ScanResultStructure> scan(Context context, String packageName) {
        try {
            String apk = context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
            return apk == null ? result(ScanResultStructure.ScanResult.RESULT_OK) : scan(new File(apk));
        } catch (PackageManager.NameNotFoundException e) {
            return result(ScanResultStructure.ScanResult.RESULT_ERROR);
        }
    }

    public static UpdateCheckResultStructure isUpdateAvailable(Context context) {
        return new UpdateCheckResultStructure(UpdateCheckResultStructure.UpdateCheck.RESULT_CONNECTION_PROBLEMS);
    }

    public static UpdateResultStructure update(Context context, ProgressObserver observer) {
        return new UpdateResultStructure(UpdateResultStructure.UpdateResult.RESULT_CONNECTION_PROBLEMS, null);
    }

    /** The stand-in has no definitions, so there is no information. */
    public static VpsInformation getVpsInformation(Context context, String vpsDirectory) {
        return null;
    }
}
