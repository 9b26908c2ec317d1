package com.talletia.heartyservice.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.engine.AppCacheTrashInfo;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.setting.SettingsScreensTest;
import com.talletia.heartyservice.speedup.PhoneSpeedUpActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ClearTrashActivityTest {

    static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /** Screens run in the app's ui process; Robolectric's one process starts as the service one. */
    static void asUiProcess() {
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.UI_PROCESS);
        // a device always holds the sticky battery state; the cleaner reads it
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** The application ends the way Robolectric's one process started it. */
    @After
    public void backToServiceProcess() {
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.SERVICE_PROCESS);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Shown, and drawn on the window at its full height: no parent clips it. */
    public static boolean whole(View view) {
        Rect drawn = new Rect();
        return view.isShown() && view.getHeight() > 0 && view.getGlobalVisibleRect(drawn) && drawn.height() == view.getHeight();
    }

    @Test
    public void quickCleanShowsTheJunkFoundAndDeletesOnlyIt() throws Exception {
        asUiProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ClearUtils.requestPermissions);
        File root = Environment.getExternalStorageDirectory();
        final File junk = write(new File(root, "Download/old.log"), 8192);
        File keep = write(new File(root, "Download/notes.txt"), 8192);

        final ClearTrashActivity activity = Robolectric.buildActivity(ClearTrashActivity.class).setup().get();
        waitFor(() -> ReflectionHelpers.<Integer>getField(activity, "mCurState") == 2);
        TrashInfo found = ReflectionHelpers.getField(activity, "mTrashList");
        assertEquals(8192, found.getSelectSize());
        TextView button = (TextView) activity.findViewById(R.id.bottom_bar_panel);
        assertTrue(button.getText().toString().contains(StringUtils.byteConverse2GMK(
                Build.VERSION.SDK_INT, activity, 8192)));

        // with nothing checked the clean only says so
        found.setSelected(false);
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.notice_unselected), ShadowToast.getTextOfLatestToast());
        assertEquals(2, (int) ReflectionHelpers.<Integer>getField(activity, "mCurState"));
        assertTrue(junk.exists());

        found.setSelected(true);
        button.performClick();
        waitFor(() -> !junk.exists());
        assertTrue(keep.exists());
    }

    @Test
    public void trashListShowsItsGroupsWithTheirRowsAndTheCleanKeepsWhatIsUnticked() throws Exception {
        asUiProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ClearUtils.requestPermissions);
        ClearTrashUnionActivityTest.installSystemApp();
        File root = Environment.getExternalStorageDirectory();
        File keep = write(new File(root, "Download/notes.txt"), 8192);
        for (String qualifiers : new String[] {"", "w360dp-h640dp-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            // system junk (a log and a temporary file), a removed app's leftover and an installer: three groups
            final File log = write(new File(root, "Download/old.log"), 8192);
            File temp = write(new File(root, "Download/cache.tmp"), 4096);
            final File leftover = write(new File(root, "Android/data/com.example.gone/cache/thumb.tmp"), 2048);
            final File apk = write(new File(root, "Download/old.apk"), 300);
            // opened as a user does: from the trash screen's found-junk summary
            final ClearTrashUnionActivity trash = Robolectric.buildActivity(ClearTrashUnionActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ClearTrashUnionActivity.class)).setup().get();
            waitFor(() -> ReflectionHelpers.<Integer>getField(trash, "mCurState") == 2);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            SettingsScreensTest.tap(trash, trash.findViewById(R.id.recommended_summary));
            final ClearTrashActivity activity = Robolectric.buildActivity(ClearTrashActivity.class,
                    shadowOf(trash).getNextStartedActivity()).setup().get();
            waitFor(() -> ReflectionHelpers.<Integer>getField(activity, "mCurState") == 2);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TrashInfo found = ReflectionHelpers.getField(activity, "mTrashList");
            assertEquals(8192 + 4096 + 2048 + 300, found.getSelectSize());
            // the list rests at its middle position; the Selected line, moved up with it, shows whole
            View scroll = activity.findViewById(R.id.slide_scroll_view);
            int top = activity.getResources().getDimensionPixelSize(R.dimen.main_circle_container_height);
            assertEquals(top / 2, scroll.getScrollY());
            TextView selected = activity.findViewById(R.id.info_text);
            assertEquals(activity.getString(R.string.selected_trash, StringUtils.byteConverse2GMK(
                    Build.VERSION.SDK_INT, activity, found.getSelectSize())), selected.getText().toString());
            assertTrue(whole(selected));
            assertEquals(3, found.mChildTrashInfo.size());
            List<String> names = new ArrayList<>();
            for (TrashInfo group : found.mChildTrashInfo) {
                names.add(group.getName());
                if (names.size() == 1) {
                    for (TrashInfo row : group.mChildTrashInfo) {
                        names.add(row.getName());
                    }
                }
            }
            String untick = found.mChildTrashInfo.get(0).mChildTrashInfo.get(1).getName();

            // the list reaches down to the clean button; its first group, tapped, opens, and the list
            // takes the whole room between the header and the button
            ExpandableListView list = activity.findViewById(R.id.list);
            View clean = activity.findViewById(R.id.bottom_bar_panel);
            Rect button = new Rect();
            Rect shown = new Rect();
            assertTrue(clean.getGlobalVisibleRect(button) && list.getGlobalVisibleRect(shown) && shown.bottom == button.top);
            SettingsScreensTest.tap(activity, list.getChildAt(0).findViewById(R.id.name));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(list.getGlobalVisibleRect(shown) && shown.bottom == button.top);
            assertEquals(clean.getTop() - activity.findViewById(R.id.top_container).getBottom(), shown.height());
            // scrolled through, it shows each group whole, one under another, the open one with its rows; one row is unticked
            List<String> seen = new ArrayList<>();
            for (boolean more = true; more; ShadowLooper.idleMainLooper()) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
                    if (whole(row) && !seen.contains(name)) {
                        seen.add(name);
                        if (name.equals(untick)) {
                            SettingsScreensTest.tap(activity, row.findViewById(R.id.right_layout));
                        }
                    }
                }
                more = list.canScrollList(1);
                list.scrollListBy(list.getHeight() / 8);
            }
            assertEquals(names, seen);
            // dragged up by a finger, the list reaches its top position; the line still shows whole
            PhoneSpeedUpActivityTest.dragUp(activity, scroll, scroll.getHeight() / 2);
            assertEquals(top, scroll.getScrollY());
            assertTrue(whole(selected));

            SettingsScreensTest.tap(activity, clean);
            waitFor(() -> !log.exists() && !leftover.exists() && !apk.exists());
            assertTrue(temp.exists() && keep.exists());
        }
    }

    @Test
    public void anAppCacheTheSystemDidNotClearStaysInTheTrashCache() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ClearDBHelper.insertAppCache(Collections.singletonMap(pkg, 30000L));
        AppCacheTrashInfo cache = new AppCacheTrashInfo(pkg, 30000L);
        cache.deleteFile();
        cache.deleteFileDB(ClearDBHelper.getInstance().getWritableDatabase());
        boolean kept = ClearDBHelper.getAppCache().containsKey(pkg);
        ClearDBHelper.insertAppCache(Collections.<String, Long>emptyMap());
        assertTrue(kept);
    }
}
