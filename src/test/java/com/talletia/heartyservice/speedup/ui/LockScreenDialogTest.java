/*
 * Follows an uninstalled app's leftover files from the lock-screen prompt to their deletion.
 * leftover() creates an empty file on disk and wraps it in an AppFileInfo with a declared size, so
 * the prompt's total comes from fileSize, not from the real length. The dialog must show 3 MB for
 * the 2 MB and 1 MB entries. Pressing its positive button should start the CLEAN_APP service
 * intent, which the test resolves to LockScreenCleanService and runs until both files are gone.
 */
package com.talletia.heartyservice.speedup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.speedup.SpeedupConstant;
import com.talletia.heartyservice.setting.LockScreenCleanService;
import com.talletia.heartyservice.speedup.SpeedUpServiceTest;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class LockScreenDialogTest {

    /**
     * Parent directories are created first because the paths nest several levels under the cache
     * dir; the file itself stays empty.
     */
    private static AppFileInfo leftover(File file, long size) throws Exception {
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        AppFileInfo leftover = new AppFileInfo();
        leftover.path = file.getPath();
        leftover.fileSize = size;
        leftover.setCleantype(SpeedupConstant.TYPE_QUICK_JUNK_CLEAN);
        return leftover;
    }

    @Test
    public void leftoverPromptShowsTheSizeAndTheCleanServiceClearsTheFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File gone = new File(app.getCacheDir(), "sdcard/com.example.gone");
        File cache = new File(gone, "cache/img.tmp");
        File log = new File(gone, "run.log");
        List<AppFileInfo> list = new ArrayList<AppFileInfo>();
        // 2L << 20 is 2 MiB and 1L << 20 is 1 MiB, so the total checked below is 3L << 20.
        list.add(leftover(cache, 2L << 20));
        list.add(leftover(log, 1L << 20));
        SpeedupSettingUtils.setLockScreenAppFileInfoList(list);
        // Set before the activity is built, so the package name is in place when the dialog is set
        // up.
        LockScreenDialog.uninstall_pkgName = "com.example.gone";

        Robolectric.buildActivity(LockScreenDialog.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = (TextView) dialog.findViewById(R.id.text_content);
        assertTrue(text.getText().toString().contains(Formatter.formatFileSize(app, 3L << 20)));

        // Drains the started-service queue, so the next intent read is the one the button click
        // starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the app started on its own
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent clean = shadowOf(app).getNextStartedService();
        assertEquals("com.talletia.heartyservice.intent.action.startService.CLEAN_APP", clean.getAction());
        // intent_type must be 3; 0 is only the fallback when the extra is missing.
        assertEquals(3, clean.getIntExtra("intent_type", 0));

        // the action reaches the clean service, which has the speed-up service delete the files
        assertEquals(LockScreenCleanService.class.getName(),
                app.getPackageManager().resolveService(clean, 0).serviceInfo.name);
        Robolectric.buildService(LockScreenCleanService.class, clean).create().startCommand(0, 1);
        // Deletion is not immediate, so the test waits for both files to vanish, and the app's own
        // directory is expected to remain.
        SpeedUpServiceTest.waitUntil(() -> !cache.exists() && !log.exists());
        assertTrue(gone.exists());
    }
}
