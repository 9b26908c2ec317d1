package com.talletia.heartyservice.clear;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.main.UICommandReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

/** The leftover clean after an uninstall, from the system's package broadcast to the deleted files. */
@RunWith(RobolectricTestRunner.class)
public class LeftoverCleanTest {

    /** A file of the given size at file, its folders made. */
    public static File leftover(File file, long size) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /** Unregisters the command receiver, which runs in the ui process and not in this service one. */
    static void withoutUiCommandReceiver(Application app) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof UICommandReceiver) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
    }

    @Test
    public void removedAppsLeftoverIsPromptedOnceAndCleanedButAnUpdateIsNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.gone");
        File notes = leftover(new File(data, "files/notes.db"), 3L << 20);
        File thumb = leftover(new File(data, "cache/thumb.tmp"), 1L << 20);
        Uri gone = Uri.parse("package:com.example.gone");
        // the command receiver runs in the ui process: it gets what this service process relays
        withoutUiCommandReceiver(app);

        // an update removes the package and adds it again; then the app is removed
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, gone).putExtra(Intent.EXTRA_REPLACING, true));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, gone).putExtra(Intent.EXTRA_REPLACING, true));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, gone));
        shadowOf(Looper.getMainLooper()).idle();
        // nothing is left waiting to ask about the removed app later
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            assertFalse(alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().toUri(0).contains("com.example.gone"));
        }

        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.UI_PROCESS);
        for (Intent relayed : shadowOf(app).getBroadcastIntents()) {
            if (UICommandReceiver.ACTION_SCAN_REMOVE_APP_TRASH.equals(relayed.getAction())
                    || UICommandReceiver.ACTION_ADD_APP_FOR_TRASH.equals(relayed.getAction())) {
                new UICommandReceiver().onReceive(app, relayed);
            }
        }
        waitUntil(() -> !ShadowDialog.getShownDialogs().isEmpty());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !notes.exists() && !thumb.exists());
        // the service process ends as itself
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.SERVICE_PROCESS);
    }
}
