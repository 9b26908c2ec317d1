// Stand-in for the security-engine SDK's storage helper of the deep clean: the mounted storage roots, and deleting a file or folder with what it freed.
package pelmelix.foreground.module.deepclean;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class FileSizeUtil {
    private FileSizeUtil() {
    }

    /** The shared storage's root while it is mounted. */
    static List<String> getStoragePaths() {
        List<String> paths = new ArrayList<String>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return paths;
    }

    /** Deletes the file, or the folder and all in it; returns the bytes freed. */
    static long deleteFile(File file) {
        long freed = 0;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                freed += deleteFile(child);
            }
        }
        long size = file.isDirectory() ? 0 : file.length();
        if (file.delete()) {
            freed += size;
        }
        return freed;
    }
}
