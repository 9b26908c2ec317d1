/*
 * Static helpers around a suspect file. reportVirusFile scans a path with a new ScanController
 * and, when that yields an item, stores its package name, full path and virus name through
 * CommonMethod.saveDangerPackageInfo. deleteFileInFilesDir removes a named file from the app's
 * private files directory.
 */
package com.jallaren.antivirus.scan;

import android.content.Context;

import com.jallaren.antivirus.common.CommonMethod;

import java.io.File;

public class VirusActions {
    public static boolean reportVirusFile(Context ctx, String path) {
        VirusItem item = findVirusItem(ctx, path);
        if (item != null) {
            CommonMethod.saveDangerPackageInfo(ctx, item.getPackageName(),
                    item.getFullPath(), item.getVirusName());
            return true;
        }
        return false;
    }

    public static void deleteFileInFilesDir(Context ctx, String filename) {
        try {
            File file = new File(ctx.getFilesDir().getAbsolutePath() + "/"
                    + filename);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static VirusItem findVirusItem(Context ctx, String path) {
        // A scan runs only when takeCount returns 0; otherwise null comes back and reportVirusFile
        // returns false without scanning.
        if (ScanController.takeCount() == 0) {
            ScanController controller = new ScanController(ctx);
            VirusItem item = controller.scanPackage(path);
            return item;
        }
        return null;
    }
}
