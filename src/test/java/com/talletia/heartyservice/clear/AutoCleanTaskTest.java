/*
 * Tests the automatic cache clean and its log screen. It records two 4096-byte cache files in the
 * clear DB, one 30 days old and one 1 day old, and calls doCleanCache directly. Only the old file
 * must be deleted, and the call must report 4096 bytes. Opened as the UI process, the logs screen
 * must then list one run and show that size.
 */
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AutoCleanTaskTest {

    @After
    public void backToServiceProcess() {
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.SERVICE_PROCESS);
    }

    /**
     * Writes a 4096-byte file under Android/data/cache and moves its modified time back by
     * ageDays. It then inserts a software-cache record for that path into the trash_cache tables
     * so the clean can find it.
     */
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

        // The return value is the number of bytes removed: 4096 from old.tmp alone, because
        // fresh.tmp at one day old is kept.
        assertEquals(4096, new AutoCleanTask().doCleanCache());
        assertFalse(old.exists());
        assertTrue(fresh.exists());

        ClearTrashActivityTest.asUiProcess();
        AutoCleanLogsActivity activity = Robolectric.buildActivity(AutoCleanLogsActivity.class).setup().get();
        // Exactly one log row, for the single run above.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvLogsList)).getAdapter().getItemCount());
        // The expected text is built through the same AutoCleanLog formatting for 4096 bytes, so
        // the assertion does not depend on unit wording.
        assertEquals(new AutoCleanLog.Log(0, 4096).generateFormatSizeAndValue().getFormatValue(),
                ((TextView) activity.findViewById(R.id.clean_size)).getText().toString());
    }
}
