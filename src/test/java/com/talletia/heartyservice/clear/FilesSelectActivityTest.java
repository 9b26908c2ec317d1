/*
 * Checks the big-file screen from end to end. A 12 MiB file and a 4 KiB file are placed in
 * Download on external storage, and FilesSelectActivity then scans with deep_scan_type 0 and
 * scan_flag 0. Only the big file may appear in mTrashList. Selecting that entry and confirming the
 * delete dialog must remove it from disk, and the small file must stay.
 */
package com.talletia.heartyservice.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class FilesSelectActivityTest {

    /**
     * ClearTrashActivityTest.asUiProcess changes the static process type, which nothing else
     * restores between tests, so every test here sets it back to the service process when it ends.
     */
    @After
    public void backToServiceProcess() {
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.SERVICE_PROCESS);
    }

    @Test
    public void bigFilesAreListedAndTheChosenOnesDeleted() throws Exception {
        ClearTrashActivityTest.asUiProcess();
        File root = Environment.getExternalStorageDirectory();
        final File big = new File(root, "Download/backup.zip");
        big.getParentFile().mkdirs();
        RandomAccessFile f = new RandomAccessFile(big, "rw");
        // 12L << 20 is 12 × 1,048,576 = 12,582,912 bytes. setLength gives the file that size
        // without writing any data.
        f.setLength(12L << 20);
        f.close();
        File small = ClearTrashActivityTest.write(new File(root, "Download/notes.zip"), 4096);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilesSelectActivity.class)
                .putExtra("deep_scan_type", 0).putExtra("scan_flag", 0);
        final FilesSelectActivity activity = Robolectric.buildActivity(FilesSelectActivity.class, intent).setup().get();
        // The scan finishes after setup returns. The lambda reads the field again on every poll,
        // so it sees the list once the activity sets it.
        ClearTrashActivityTest.waitFor(() -> TrashInfo.hasChild(ReflectionHelpers.getField(activity, "mTrashList")));
        TrashInfo list = ReflectionHelpers.getField(activity, "mTrashList");
        assertEquals(1, list.mChildTrashInfo.size());
        // The total equals the big file's length alone, which shows that the 4096-byte file was
        // neither listed nor counted.
        assertEquals(big.length(), list.getSize());

        list.mChildTrashInfo.get(0).setSelected(true);
        // refreshSelected is called after the child is marked, so the list's selection is
        // recomputed before the delete button is pressed.
        list.refreshSelected();
        activity.findViewById(R.id.button2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test polls for the file's removal rather than checking once, because the delete may
        // finish after the dialog click returns.
        ClearTrashActivityTest.waitFor(() -> !big.exists());
        assertTrue(small.exists());
    }
}
