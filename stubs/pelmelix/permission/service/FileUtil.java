// Stand-in for the security-engine SDK's file helper: reads a whole file (as text, or as bytes for the record files).
package pelmelix.permission.service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtil {
    private FileUtil() {
    }

    /** The file's text, or null when it can't be read. */
    public static String readFileAsString(String path) {
        try {
            return new String(readBytes(new File(path)));
        } catch (IOException e) {
            return null;
        }
    }

    /** The file's bytes, read to its end (a /sys or /proc file tells no true length). */
    static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
