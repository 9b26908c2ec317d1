package com.talletia.heartyservice.main;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageStatsManager;

/**
 * The phone's storage statistics by app uid, which Robolectric's StorageStatsManager lacks: the sum of
 * the package statistics (addStorageStats) of the packages that share the uid.
 */
@Implements(StorageStatsManager.class)
public class ShadowStorageStatsByUid extends ShadowStorageStatsManager {

    @Implementation
    protected StorageStats queryStatsForUid(UUID storageUuid, int uid) throws IOException {
        StorageStats total = new StorageStats();
        String[] packages = RuntimeEnvironment.getApplication().getPackageManager().getPackagesForUid(uid);
        for (String pkg : packages == null ? new String[0] : packages) {
            try {
                StorageStats stats = queryStatsForPackage(storageUuid, pkg, UserHandle.getUserHandleForUid(uid));
                total.codeBytes += stats.codeBytes;
                total.dataBytes += stats.dataBytes;
                total.cacheBytes += stats.cacheBytes;
            } catch (PackageManager.NameNotFoundException e) {
                // a package the phone holds no statistics for adds nothing
            }
        }
        return total;
    }
}
