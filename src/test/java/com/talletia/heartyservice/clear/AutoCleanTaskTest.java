package com.talletia.heartyservice.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.engine.ZTETrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AutoCleanTaskTest {

    @After
    public void backToServiceProcess() {
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.SERVICE_PROCESS);
    }

    private static File recordTrash(String name, int ageDays) throws Exception {
        File file = ClearTrashActivityTest.write(
                new File(Environment.getExternalStorageDirectory(), "Android/data/cache/" + name), 4096);
        file.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(ageDays));
        SQLiteDatabase db = ClearDBHelper.getInstance().getWritableDatabase();
        new ZTETrashInfo(name, ZTETrashInfo.TYPE_SOFTWARE_CACHE, 4096, "com.example",
                Collections.singletonList(file.getPath()), 0, null).insertToDB(db, "trash_cache", "trash_cache_path");
        return file;
    }

    @Test
    public void autoCleanDeletesOnlyOldTrashAndTheLogListsTheRun() throws Exception {
        File old = recordTrash("old.tmp", 30);
        File fresh = recordTrash("fresh.tmp", 1);

        assertEquals(4096, new AutoCleanTask().doCleanCache());
        assertFalse(old.exists());
        assertTrue(fresh.exists());

        ClearTrashActivityTest.asUiProcess();
        AutoCleanLogsActivity activity = Robolectric.buildActivity(AutoCleanLogsActivity.class).setup().get();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvLogsList)).getAdapter().getItemCount());
        assertEquals(new AutoCleanLog.Log(0, 4096).generateFormatSizeAndValue().getFormatValue(),
                ((TextView) activity.findViewById(R.id.clean_size)).getText().toString());
    }

    /** A phone updated from version 5 keeps its clean database: the old trash it recorded is still cleaned. */
    @Test
    public void trashRecordedByVersion5IsCleanedAfterTheUpdate() throws Exception {
        File old = ClearTrashActivityTest.write(
                new File(Environment.getExternalStorageDirectory(), "Android/data/cache/v5.tmp"), 4096);
        old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
        File path = RuntimeEnvironment.getApplication().getDatabasePath("clear.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase v5 = SQLiteDatabase.openOrCreateDatabase(path, null);
        v5.execSQL("CREATE TABLE trash_white_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT, type INTEGER, name TEXT, description TEXT)");
        v5.execSQL("CREATE TABLE trash_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER, file_type INTEGER, size LONG, pkg TEXT)");
        v5.execSQL("CREATE TABLE trash_cache_path (_id INTEGER PRIMARY KEY AUTOINCREMENT, cache_id INTEGER, size LONG, description TEXT, path TEXT)");
        v5.execSQL("CREATE TABLE app_system_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, size LONG, pkg TEXT)");
        v5.execSQL("CREATE TABLE app_name (pkg TEXT PRIMARY KEY, name TEXT)");
        v5.execSQL("INSERT INTO trash_cache (name, type, file_type, size, pkg) VALUES (?, ?, 0, 4096, ?)",
                new Object[] {"v5.tmp", ZTETrashInfo.TYPE_SOFTWARE_CACHE, "com.example"});
        v5.execSQL("INSERT INTO trash_cache_path (cache_id, size, path) VALUES (1, 4096, ?)", new Object[] {old.getPath()});
        v5.setVersion(5);
        v5.close();
        // the helper of an earlier test in this sandbox holds another database
        ReflectionHelpers.setStaticField(ClearDBHelper.class, "sInstance", null);

        assertEquals(4096, new AutoCleanTask().doCleanCache());
        assertFalse(old.exists());
        ReflectionHelpers.setStaticField(ClearDBHelper.class, "sInstance", null);
    }

    @Test
    public void anApkIgnoredFromTheTrashCacheStaysIgnoredOnTheNextScan() {
        String path = "/sdcard/Download/game.apk";
        SQLiteDatabase db = ClearDBHelper.getInstance().getWritableDatabase();
        new ZTETrashInfo("game.apk", ZTETrashInfo.TYPE_APK, 4096, null,
                Collections.singletonList(path), 0, null).insertToDB(db, "trash_cache", "trash_cache_path");
        Map<Long, ZTETrashInfo> cached = new HashMap<>();
        ZTETrashInfo.readFromDB(cached);
        db.delete("trash_cache", null, null);
        db.delete("trash_cache_path", null, null);
        cached.values().iterator().next().addTrashToWhiteList();

        assertTrue(new ZTETrashInfo("game.apk", ZTETrashInfo.TYPE_APK, 4096, null,
                Collections.singletonList(path), 0, null).isInWhiteList(ClearDBHelper.getWhiteSet()));
    }
}
