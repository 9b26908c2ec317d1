// Stand-in for the security-engine SDK's store of record lists in the app's private folders.
package pelmelix.permission.service;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StructFileStore {
    private StructFileStore() {
    }

    private static File file(Context context, String dirName, String fileName) {
        return new File(context.getDir(dirName, Context.MODE_PRIVATE), fileName);
    }

    static byte[] readBytes(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return bytes;
    }

    /** The stored list, read as records of prototype's class; null when there is none or it is damaged. */
    public static <T extends SerializableStruct> ArrayList<T> readList(Context context, String dirName,
            String fileName, T prototype) {
        File file = file(context, dirName, fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new StructInputStream(readBytes(file)).readList(prototype, 0, true);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** 0 when written, -1 on failure. */
    public static int writeList(Context context, List<? extends SerializableStruct> list, String dirName,
            String fileName) {
        StructOutputStream out = new StructOutputStream();
        out.writeList(list, 0);
        try {
            FileOutputStream os = new FileOutputStream(file(context, dirName, fileName));
            try {
                os.write(out.toByteArray());
            } finally {
                os.close();
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
