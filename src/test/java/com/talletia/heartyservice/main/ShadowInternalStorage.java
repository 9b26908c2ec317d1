package com.talletia.heartyservice.main;

import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowStorageManager;

/**
 * The phone's internal storage, which holds /data and the app's own data folder (a temporary folder
 * under Robolectric, outside /data): a path there lies on the default storage volume.
 */
@Implements(StorageManager.class)
public class ShadowInternalStorage extends ShadowStorageManager {

    @Implementation
    protected UUID getUuidForPath(File path) throws IOException {
        String target = path.getCanonicalPath() + File.separator;
        for (File internal : new File[] {Environment.getDataDirectory(), RuntimeEnvironment.getApplication().getDataDir()}) {
            if (target.startsWith(internal.getCanonicalPath() + File.separator)) {
                return StorageManager.UUID_DEFAULT;
            }
        }
        throw new FileNotFoundException("Failed to find a storage device for " + path);
    }

    @Resetter
    public static void reset() {
        ShadowStorageManager.reset();
    }
}
