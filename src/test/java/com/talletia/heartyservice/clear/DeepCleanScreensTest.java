package com.talletia.heartyservice.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DeepCleanScreensTest {

    /** The media store's photo index: path to the time it was taken. */
    public static class MediaPhotos extends ContentProvider {
        static final Map<String, Long> photos = new LinkedHashMap<>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            long id = 0;
            for (Map.Entry<String, Long> photo : photos.entrySet()) {
                id++;
                if (args != null && !args[0].equals(photo.getKey())) {
                    continue;
                }
                Map<String, Object> row = new HashMap<>();
                row.put(MediaStore.Images.Media._ID, id);
                row.put(MediaStore.Images.Media.DATA, photo.getKey());
                row.put(MediaStore.Images.Media.SIZE, new File(photo.getKey()).length());
                row.put(MediaStore.Images.Media.DATE_TAKEN, photo.getValue());
                MatrixCursor.RowBuilder builder = rows.newRow();
                for (String column : projection) {
                    builder.add(row.get(column));
                }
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
            return photos.remove(args[0]) != null ? 1 : 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void asUiProcess() {
        ClearTrashActivityTest.asUiProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ClearUtils.requestPermissions);
        // the cleaner's settings file exists before the app's threads read it (MODE_MULTI_PROCESS)
        SettingUtils.getSharedPreferences("clear_info").edit().commit();
    }

    @After
    public void backToServiceProcess() {
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.SERVICE_PROCESS);
    }

    /** A photo, bright on the left half or on the right; under 128 px, so the scan decodes it unsampled. */
    static File photo(String name, int width, boolean brightLeft, long taken) throws Exception {
        BufferedImage image = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < width; y++) {
                image.setRGB(x, y, (x < width / 2) == brightLeft ? 0xffffff : (x * 7 + y * 13) % 64);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        MediaPhotos.photos.put(file.getPath(), taken);
        return file;
    }

    @Test
    public void photosAreSizedAndTheExtraSimilarOnesDeleted() throws Exception {
        long now = System.currentTimeMillis();
        File kept = photo("a.png", 100, true, now - 10000);
        final File similar = photo("b.png", 64, true, now);
        File other = photo("c.png", 64, false, now - 2 * 24 * 3600 * 1000L);
        Robolectric.setupContentProvider(MediaPhotos.class, "media");

        final PhotoListActivity list = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        final List<?> rows = ReflectionHelpers.getField(list, "mDataList");
        ClearTrashActivityTest.waitFor(() -> ReflectionHelpers.<Long>getField(rows.get(0), "mSize") >= 0
                && ReflectionHelpers.<Long>getField(rows.get(1), "mSize") >= 0);
        assertEquals(kept.length() + similar.length(), (long) ReflectionHelpers.<Long>getField(rows.get(0), "mSize"));
        assertEquals(kept.length() + similar.length() + other.length(),
                (long) ReflectionHelpers.<Long>getField(rows.get(1), "mSize"));
        ListView listView = list.findViewById(android.R.id.list);
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, list,
                kept.length() + similar.length() + other.length()), ((TextView) row.findViewById(R.id.des)).getText());

        listView.performItemClick(row, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(GridSelectActivity.class.getName(), open.getComponent().getClassName());
        final GridSelectActivity grid = Robolectric.buildActivity(GridSelectActivity.class, open).setup().get();
        ClearTrashActivityTest.waitFor(() -> TrashInfo.hasChild(ReflectionHelpers.getField(grid, "mTrashList")));
        TrashInfo groups = ReflectionHelpers.getField(grid, "mTrashList");
        assertEquals(1, groups.mChildTrashInfo.size());
        assertEquals(similar.length(), groups.getSelectSize());

        grid.findViewById(R.id.button2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ClearTrashActivityTest.waitFor(() -> !similar.exists());
        assertTrue(kept.exists() && other.exists());
        assertFalse(MediaPhotos.photos.containsKey(similar.getPath()));
    }

    @Test
    public void qqFilesAreTotalledByKindAndTheChosenKindDeleted() throws Exception {
        String qq = "com.tencent.mobileqq";
        AppsTestSupport.installApp(qq, 0, 0, 0);
        File files = new File(Environment.getExternalStorageDirectory(), "Android/data/" + qq + "/files");
        final File pic = ClearTrashActivityTest.write(new File(files, "image/a.jpg"), 5000);
        File video = ClearTrashActivityTest.write(new File(files, "video/b.mp4"), 7000);

        final QQFileActivity activity = Robolectric.buildActivity(QQFileActivity.class).setup().get();
        final TextView picSize = activity.findViewById(R.id.qq_pic_size);
        final String picText = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, activity, 5000);
        ClearTrashActivityTest.waitFor(() -> picText.equals(picSize.getText().toString()));
        assertEquals(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, activity, 7000),
                ((TextView) activity.findViewById(R.id.qq_video_size)).getText().toString());

        activity.findViewById(R.id.qq_pic_layout).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(7, open.getIntExtra("deep_scan_type", 0));
        final GridSelectActivity grid = Robolectric.buildActivity(GridSelectActivity.class, open).setup().get();
        ClearTrashActivityTest.waitFor(() -> TrashInfo.hasChild(ReflectionHelpers.getField(grid, "mTrashList")));
        ListView listView = grid.findViewById(android.R.id.list);
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.title_image).performClick();
        grid.findViewById(R.id.button2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ClearTrashActivityTest.waitFor(() -> !pic.exists());
        assertTrue(video.exists());
        ClearTrashActivityTest.waitFor(() -> DeepClearDBHelper.getAppSize(qq) == 7000);
    }

    @Test
    public void fileListShowsEachGroupAndOpensTheTappedOne() {
        ArrayList<SerializableTrashInfo> groups = new ArrayList<>();
        for (String name : new String[] {"Chat pictures", "Saved pictures"}) {
            SerializableTrashInfo group = new SerializableTrashInfo();
            group.setName(name);
            group.setSize(name.length() * 1000);
            group.setFileType(1);
            group.setScanType(5);
            groups.add(group);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WechatQQFileListActivity.class)
                .putExtra(WechatQQFileListActivity.KEY_TITLE, "Pictures")
                .putParcelableArrayListExtra(WechatQQFileListActivity.KEY_TRASH_LIST, groups);
        WechatQQFileListActivity activity = Robolectric.buildActivity(WechatQQFileListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Saved pictures", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        assertEquals(StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, activity, 14000),
                ((TextView) row.findViewById(R.id.summary_text)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(GridSelectActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(5, open.getIntExtra("deep_scan_type", 0));
        assertEquals("Saved pictures", open.getStringExtra("trash_name"));
        assertEquals(1, open.getIntExtra("file_type", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dirViewBrowsesDownAndBackUpToItsTop() throws Exception {
        File top = new File(Environment.getExternalStorageDirectory(), "Download");
        ClearTrashActivityTest.write(new File(top, "b.txt"), 10);
        ClearTrashActivityTest.write(new File(top, "a/c.txt"), 10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirViewActivity.class)
                .putExtra(DirViewActivity.DIR, top.getPath());
        DirViewActivity activity = Robolectric.buildActivity(DirViewActivity.class, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(new File(top, "a"), list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("a", ((TextView) activity.findViewById(R.id.instruction_text)).getText().toString());
        activity.onBackPressed();
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whiteListShowsTheKeptTrashAndRemovesAnEntry() {
        ClearDBHelper.insertTrashToWhiteList(1, null, "Logs", "/sdcard/app/logs");
        ClearDBHelper.insertTrashToWhiteList(2, null, "Installers", "/sdcard/Download/game.apk");
        TrashWhiteListActivity activity = Robolectric.buildActivity(TrashWhiteListActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Logs", ((TextView) row.findViewById(R.id.title_text)).getText().toString());

        row.findViewById(R.id.button).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, ClearDBHelper.getTrashWhiteList().size());
        assertEquals("Installers", ClearDBHelper.getTrashWhiteList().get(0).name);
    }
}
