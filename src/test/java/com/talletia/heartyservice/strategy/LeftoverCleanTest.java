package com.talletia.heartyservice.strategy;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.waitUntil;
import static com.talletia.heartyservice.strategy.LockScreenCleanReceiverTest.bindSpeedUpService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.UICommandReceiver;
import com.talletia.heartyservice.setting.LockScreenCleanService;
import com.talletia.heartyservice.speedup.ui.LockScreenDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;

/** The leftover clean after an uninstall, from the system's package broadcast to the deleted files. */
@RunWith(RobolectricTestRunner.class)
public class LeftoverCleanTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager.ScheduledAlarm leftoverScanAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getIntExtra("intent_type", 0) == 2) {
                return alarm;
            }
        }
        return null;
    }

    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void removedAppsLeftoverIsPromptedAndCleanedButAnUpdateIsNot() throws Exception {
        bindSpeedUpService();
        File sd = new File(app.getCacheDir(), "sd");
        File notes = write(new File(sd, "Android/data/com.example.gone/files/notes.db"), 2048);
        File thumb = write(new File(sd, "Android/data/com.example.gone/cache/thumb.tmp"), 1024);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "internal", sd, "internal", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(false).build());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd)));
        Uri gone = Uri.parse("package:com.example.gone");
        // the ui process's command receiver, which the clear engine's own removal scan reaches, runs there on a device
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof UICommandReceiver) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }

        // an update removes the package and replaces it at once: no leftover scan is left waiting
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, gone));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, gone));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(leftoverScanAlarm());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, gone));
        waitUntil(() -> leftoverScanAlarm() != null);
        while (shadowOf(app).getNextStartedService() != null) {
            // services the app started on its own
        }
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(leftoverScanAlarm());
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals("com.example.gone", scan.getStringExtra("intent_pkgname"));
        ServiceController<LockScreenCleanService> cleaner = Robolectric.buildService(LockScreenCleanService.class, scan);
        cleaner.create().startCommand(0, 1);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenDialog.class.getName(), prompt.getComponent().getClassName());

        Robolectric.buildActivity(LockScreenDialog.class, prompt).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) dialog.findViewById(R.id.text_content)).getText().toString();
        String size = Formatter.formatFileSize(app, notes.length() + thumb.length());
        assertTrue(text, text.contains(size));
        assertEquals(app.getString(R.string.deleted_apk_file_title, size), shadowOf(dialog).getTitle().toString());

        // the clean reaches the running clean service, which has the speed-up service delete the files
        while (shadowOf(app).getNextStartedService() != null) {
            // services the app started on its own
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cleaner.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        waitUntil(() -> !notes.exists() && !thumb.exists());
    }
}
