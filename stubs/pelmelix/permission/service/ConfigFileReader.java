// Stand-in for the security-engine SDK's reader of the data files its updates bring: reads the record kept in the app's files under that name (none is fetched here, so mostly nothing).
package pelmelix.permission.service;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class ConfigFileReader {
    private ConfigFileReader() {
    }

    /**
     * Fills struct from the file fileName of the app's files and returns it; null when there is no
     * such file or it can't be read. name is the data's name inside the maker's packed files: each
     * file here holds one record.
     */
    public static <T extends SerializableStruct> T read(Context context, String fileName, String name,
            T struct, String charset) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            struct.readFrom(new StructInputStream(FileUtil.readBytes(file), charset));
            return struct;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
