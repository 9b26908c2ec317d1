package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/** Job 3: a chosen file is moved into the private folder scrambled, recorded, and restored byte for byte. */
@RunWith(RobolectricTestRunner.class)
public class HideFileTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void hiddenFileIsScrambledAndRestoredByteForByte() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File volume = storage.newFolder("phone");
        // The phone's own storage and an SD card (the space's choice when the phone's is under 8 GB),
        // mounted; the app rescans on the mount broadcast.
        StorageManager storageManager = app.getSystemService(StorageManager.class);
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder(
                "internal", volume, "Phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(false).setIsPrimary(true).build());
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder(
                "sdcard", storage.newFolder("sdcard"), "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(volume)));
        ShadowLooper.idleMainLooper();
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));

        byte[] content = new byte[40000];
        new Random(7).nextBytes(content);
        File file = new File(storage.newFolder("phone", "Documents"), "notes.bin");
        Files.write(file.toPath(), content);
        UpdateProgressBar progress = (count, percent, name) -> { };

        assertTrue(PrivacyHelper.encrypSigleFile(FilesActivity.FileType.FILE, 1, file, progress));
        assertFalse(file.exists());
        File[] hidden = new File(volume, ".privacy").listFiles(File::isFile);
        assertEquals(1, hidden.length);
        assertFalse(Arrays.equals(content, Files.readAllBytes(hidden[0].toPath())));

        // The record as the file list reads it (OtherFilesActivity)
        EncryItem item = new EncryItem();
        try (Cursor records = PrivacyFacade.getPrivacySQLiteOpenHelper().getRecords()) {
            assertTrue(records.moveToFirst());
            item.id = records.getInt(0);
            item.name = records.getString(1);
            item.op = records.getString(2);
            item.nn = records.getString(3);
            item.ot = records.getLong(4);
            item.randomKeyStr = records.getString(8);
            item.version = records.getInt(10);
        }
        item.desDecrypt();
        assertEquals("notes.bin", item.name);

        assertTrue(PrivacyHelper.decryptFile(1, item, progress));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertFalse(hidden[0].exists());
    }
}
