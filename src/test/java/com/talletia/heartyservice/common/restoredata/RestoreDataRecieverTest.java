/*
 * Checks the restore-data round trip. A two-entry settings map is written as XML into the restore
 * folder and read back, once by a chosen key and once whole. After RestoreDataReciever clears the
 * backup and restore data, reading the same file must give null.
 */
package com.talletia.heartyservice.common.restoredata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestoreDataRecieverTest {

    @Test
    public void settingsReadBackFromTheRestoreFolderAndBackupsCanBeRemoved() {
        RestoreDataModel model = RestoreDataModel.getInstance();
        Map<String, String> data = new HashMap<String, String>();
        data.put("TRAFFIC_MONITOR", "true");
        data.put("com.example.app", "false");
        File file = new File(model.getRestoreDir(), "net_traffic_settings.xml");
        // backupData returns true once the map has been written to the file.
        assertTrue(model.backupData(file, data));

        // With a key list, only the listed keys come back: two entries are stored, one key is
        // asked for, and the result has one entry.
        HashMap<String, String> read = model.readXmlAttr(file, Arrays.asList("TRAFFIC_MONITOR"));
        assertEquals(1, read.size());
        assertEquals("true", read.get("TRAFFIC_MONITOR"));
        assertEquals(data, model.readXmlAttr(file));

        RestoreDataReciever.removeAllZteDataOfBackupAndRestore();
        // After the clear, reading the file gives null rather than an empty map.
        assertNull(model.readXmlAttr(file));
    }
}
