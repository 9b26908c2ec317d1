package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Job 3: pictures chosen in the gallery or a chosen file are moved into the private folder scrambled, recorded, and restored byte for byte. */
@RunWith(RobolectricTestRunner.class)
public class HideFileTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void hiddenFileIsScrambledAndRestoredByteForByte() throws Exception {
        File volume = mountWithPassword();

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

    /** Mounts the phone's storage and an SD card and sets the space's password; returns the phone's. */
    private File mountWithPassword() throws Exception {
        File volume = mount();
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        return volume;
    }

    /** Mounts the phone's storage and an SD card; returns the phone's. */
    private File mount() throws Exception {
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
        return volume;
    }

    /** The media store holds the camera pictures PHOTOS. */
    public static class FakeMediaProvider extends ContentProvider {
        static File[] photos;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_display_name", "_data", "bucket_id",
                    "bucket_display_name", "date_added"});
            for (int i = 0; i < photos.length; i++) {
                if (uri.getPath().contains("images") && photos[i].exists()) {
                    cursor.addRow(new Object[] {i + 1, photos[i].getName(), photos[i].getPath(), 7, "Camera", 1});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void picturesChosenFromTheGalleryAreHiddenListedAndOneRestored() throws Exception {
        File volume = mountWithPassword();
        File camera = storage.newFolder("phone", "DCIM", "Camera");
        FakeMediaProvider.photos = new File[] {new File(camera, "IMG_1.jpg"), new File(camera, "IMG_2.jpg")};
        byte[][] contents = {{1, 2, 3, 4, 5, 6, 7, 8}, {9, 8, 7, 6, 5, 4, 3, 2, 1}};
        for (int i = 0; i < 2; i++) {
            Files.write(FakeMediaProvider.photos[i].toPath(), contents[i]);
        }
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");

        // The picture entry's choice: the phone's picture folders
        PrivacyGallaryBucketActivity buckets = Robolectric.buildActivity(PrivacyGallaryBucketActivity.class,
                new Intent().putExtra("user_choose_type", 0)).setup().get();
        ((GridView) buckets.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        Intent next = shadowOf(buckets).getNextStartedActivity();
        PrivacyGallaryChooseActivity choose = Robolectric.buildActivity(PrivacyGallaryChooseActivity.class, next)
                .setup().get();
        GridView photos = choose.findViewById(R.id.grid_view);
        assertEquals(2, photos.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            photos.performItemClick(photos.getAdapter().getView(i, null, photos), i, i);
        }
        choose.findViewById(R.id.button2).performClick();
        // The encryption runs on a background task, which then opens the hidden pictures' list
        for (int i = 0; i < 1000 && shadowOf(choose).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        next = shadowOf(choose).getNextStartedActivity();
        assertFalse(FakeMediaProvider.photos[0].exists());
        assertFalse(FakeMediaProvider.photos[1].exists());
        // the pictures moved into the space, each with its thumbnail (_tb) beside it
        assertEquals(2, new File(volume, ".privacy").listFiles(f -> !f.getName().endsWith("_tb")).length);
        ImageVideoActivity hidden = Robolectric.buildActivity(ImageVideoActivity.class, next).setup().get();
        GridView grid = hidden.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());

        // One picture restored to its place, from its dialog
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File space = new File(volume, ".privacy");
        for (int i = 0; i < 1000 && space.listFiles(f -> !f.getName().endsWith("_tb")).length > 1; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        int restored = FakeMediaProvider.photos[0].exists() ? 0 : 1;
        assertArrayEquals(contents[restored], Files.readAllBytes(FakeMediaProvider.photos[restored].toPath()));
        assertFalse(FakeMediaProvider.photos[1 - restored].exists());
        assertEquals(1, space.listFiles(f -> !f.getName().endsWith("_tb")).length);
    }

    @Test
    public void filesPickedInTheFilePickerAreHiddenAndListed() throws Exception {
        File phone = mount();
        new DecoyPinTest().pinUser();
        String[] names = {"a-notes.txt", "b-plan.pdf", "c-list.doc", "d-data.bin"};
        for (String name : names) {
            Files.write(new File(phone, name).toPath(), name.getBytes());
        }
        // an empty file is not offered
        assertTrue(new File(phone, "empty.txt").createNewFile());

        // Robolectric's default 320x470 dp: the file tile's hidden files, then "Select from phone"
        MainPrivacyActivity home = AutofillAccountTest.home();
        GridView tiles = home.findViewById(R.id.main_privacy_grid);
        PinSetupTest.touch(home, tiles.getChildAt(2).findViewById(R.id.privacy_grid_item_layout));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(OtherFilesActivity.class.getName(), home.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        ActivityController<OtherFilesActivity> hiddenFiles = Robolectric.buildActivity(OtherFilesActivity.class, open).setup();
        assertTrue(shadowOf(hiddenFiles.get()).getOptionsMenu().findItem(R.id.select_from_phone).isVisible());
        shadowOf(hiddenFiles.get()).clickMenuItem(R.id.select_from_phone);
        FileManagerActivity picker = AutofillAccountTest.next(hiddenFiles.get(), FileManagerActivity.class);
        hiddenFiles.pause().stop();

        ListView list = picker.findViewById(R.id.select_list);
        assertEquals(names.length, list.getChildCount());
        Rect shown = new Rect();
        // Each file's check box is tapped, and the second and fourth once more: a and c stay picked
        for (int tap : new int[] {0, 1, 2, 3, 1, 3}) {
            View row = list.getChildAt(tap);
            TextView name = row.findViewById(R.id.text);
            assertEquals(names[tap], name.getText().toString());
            // one line: icon, name and box side by side, the row as high as the tallest
            assertEquals(1, name.getLineCount());
            int tallest = 0;
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                tallest = Math.max(tallest, ((ViewGroup) row).getChildAt(i).getHeight());
            }
            assertEquals(row.getPaddingTop() + tallest + row.getPaddingBottom(), row.getHeight());
            CheckBox box = row.findViewById(R.id.checkbox);
            boolean was = box.isChecked();
            // the whole box shows above the Cancel/Encrypt bar
            assertTrue(list.getGlobalVisibleRect(shown));
            int[] at = new int[2];
            box.getLocationInWindow(at);
            assertTrue(shown.contains(at[0], at[1], at[0] + box.getWidth(), at[1] + box.getHeight()));
            PinSetupTest.touch(picker, box);
            assertEquals(!was, ((CheckBox) list.getChildAt(tap).findViewById(R.id.checkbox)).isChecked());
        }
        PinSetupTest.touch(picker, picker.findViewById(R.id.button2));
        for (int i = 0; i < 1000 && !picker.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(picker.isFinishing());
        String[] left = phone.list((dir, name) -> new File(dir, name).isFile());
        Arrays.sort(left);
        assertArrayEquals(new String[] {names[1], names[3], "empty.txt"}, left);

        // back on the hidden files, the two picked
        hiddenFiles.restart().resume();
        ListView hidden = hiddenFiles.get().findViewById(R.id.select_list);
        DecoyPinTest.waitFor(() -> hidden.getChildCount() >= 2);
        Set<String> listed = new HashSet<>();
        for (int i = 0; i < hidden.getChildCount(); i++) {
            listed.add(((TextView) hidden.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList(names[0], names[2])), listed);
    }
}
