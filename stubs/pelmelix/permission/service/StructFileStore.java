// Stand-in for the security-engine SDK's store of record lists in the app's private folders.
package pelmelix.permission.service;

import android.content.Context;

import java.io.File;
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

    /** The stored list, read as records of prototype's class; null when there is none or it is damaged. */
    public static <T extends SerializableStruct> ArrayList<T> readList(Context context, String dirName,
            String fileName, T prototype) {
        File file = file(context, dirName, fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new StructInputStream(FileUtil.readBytes(file)).readList(prototype, 0, true);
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
