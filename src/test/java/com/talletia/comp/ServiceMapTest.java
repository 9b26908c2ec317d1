/*
 * Checks that ServiceMap.init wires up its service wrappers: the storage wrapper returns the
 * volume added to the shadow storage manager, and the display-mode wrapper falls back to its
 * default mode when no such service is found.
 */
package com.talletia.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ServiceMapTest {

    @Test
    public void compWrappersReachTheSystemServicesAfterInit() {
        Application app = RuntimeEnvironment.getApplication();
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // A mounted primary volume for user 0, added before init so the wrapper can see it.
        StorageVolume volume = new StorageVolumeBuilder("internal", new File("/storage/emulated/0"),
                "Internal storage", UserHandle.of(0), Environment.MEDIA_MOUNTED).build();
        shadowOf(storage).addStorageVolume(volume);
        // Must run after the volume is added and before any getService call.
        ServiceMap.init(app);

        StorageVolume[] volumes =
                ((StorageManagerComp) ServiceMap.getService(ServiceMap.STORAGE_SERVICE)).getVolumeList();
        assertNotNull(volumes);
        // The volume added is expected first in the returned list.
        assertEquals(volume, volumes[0]);

        // no display-mode service on this device: the default mode
        assertEquals(DisplayModeManagerComp.DISPLAY_MODE_NULL,
                ((DisplayModeManagerComp) ServiceMap.getService(ServiceMap.DISPLAY_MODE_MANAGER_SERVICE))
                        .getCurrentMode());
    }
}
