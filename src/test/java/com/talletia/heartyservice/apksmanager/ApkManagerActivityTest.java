package com.talletia.heartyservice.apksmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class ApkManagerActivityTest {

    /** The media store's file index on external storage, holding one APK. */
    public static class MediaFiles extends ContentProvider {
        static String apk;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Files.FileColumns.TITLE, MediaStore.MediaColumns.DATA});
            if ("external".equals(uri.getPathSegments().get(0))) {
                rows.addRow(new Object[] {"game", apk});
            }
            return rows;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void listsAnApkFileWithItsInstallButtonAndDeletesIt() throws Exception {
        File apk = File.createTempFile("game", ".apk");
        Files.write(apk.toPath(), new byte[] {1});
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.game";
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = "com.example.game";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        MediaFiles.apk = apk.getPath();
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ApkManagerActivity screen = Robolectric.buildActivity(ApkManagerActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.frozen_list);
        AppsTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && list.getChildCount() == 2);
        // the archive's row offers the install its code gives it, and no disable or stray buttons
        View row = list.getChildAt(0).findViewById(R.id.unStalled_btn) != null ? list.getChildAt(0) : list.getChildAt(1);
        Button install = row.findViewById(R.id.unStalled_btn);
        assertNotNull(install);
        InstalledSoftwareFragmentActivityTest.assertShownWithRoom(install);
        assertEquals(List.of(screen.getString(R.string.install)), InstalledSoftwareFragmentActivityTest.shownButtons(row));

        screen.selectAllListViewItem();
        screen.deleteApk();
        AppsTestSupport.waitFor(() -> list.getVisibility() != android.view.View.VISIBLE);
        assertFalse(apk.exists());
    }
}
