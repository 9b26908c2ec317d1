package com.talletia.heartyservice.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.engine.ClearEngineInterface;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.setting.SettingsScreensTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class FilesSelectActivityTest {

    @After
    public void backToServiceProcess() {
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.SERVICE_PROCESS);
        notDeepScanned();
    }

    /** A phone that has not been deep-scanned yet: the engine and the cleaner's settings are new. */
    private static void notDeepScanned() {
        ReflectionHelpers.setStaticField(ClearEngineInterface.class, "sInstance", null);
        SettingUtils.getSharedPreferences("clear_info").edit().clear().commit();
    }

    @Test
    public void bigFilesAreListedAndTheChosenOnesDeleted() throws Exception {
        ClearTrashActivityTest.asUiProcess();
        File root = Environment.getExternalStorageDirectory();
        final File big = new File(root, "Download/backup.zip");
        big.getParentFile().mkdirs();
        RandomAccessFile f = new RandomAccessFile(big, "rw");
        f.setLength(12L << 20);
        f.close();
        File small = ClearTrashActivityTest.write(new File(root, "Download/notes.zip"), 4096);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilesSelectActivity.class)
                .putExtra("deep_scan_type", 0).putExtra("scan_flag", 0);
        final FilesSelectActivity activity = Robolectric.buildActivity(FilesSelectActivity.class, intent).setup().get();
        ClearTrashActivityTest.waitFor(() -> TrashInfo.hasChild(ReflectionHelpers.getField(activity, "mTrashList")));
        TrashInfo list = ReflectionHelpers.getField(activity, "mTrashList");
        assertEquals(1, list.mChildTrashInfo.size());
        assertEquals(big.length(), list.getSize());

        list.mChildTrashInfo.get(0).setSelected(true);
        list.refreshSelected();
        activity.findViewById(R.id.button2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ClearTrashActivityTest.waitFor(() -> !big.exists());
        assertTrue(small.exists());
    }

    @Test
    public void aFingerOnAFilesBoxSelectsItAndDeleteRemovesIt() throws Exception {
        ClearTrashActivityTest.asUiProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ClearUtils.requestPermissions);
        ClearTrashUnionActivityTest.installSystemApp();
        File root = Environment.getExternalStorageDirectory();
        for (String qualifiers : new String[] {"w320dp-h470dp", "w360dp-h640dp-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            notDeepScanned();
            final File song = ClearTrashActivityTest.write(new File(root, "Music/song.mp3"), 5000);
            File talk = ClearTrashActivityTest.write(new File(root, "Music/talk.m4a"), 3000);
            // the trash screen's audio part opens the audio files
            ActivityController<ClearTrashUnionActivity> screen = Robolectric.buildActivity(ClearTrashUnionActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ClearTrashUnionActivity.class)).setup();
            final TextView audioLine = screen.get().findViewById(R.id.audio_status);
            ClearTrashActivityTest.waitFor(() -> StringUtils.byteConverse2GMK(song.length() + talk.length())
                    .equals(audioLine.getText().toString()));
            screen.get().findViewById(R.id.menu_audio_layout).performClick();
            screen.pause();
            final FilesSelectActivity audio = Robolectric.buildActivity(FilesSelectActivity.class,
                    shadowOf(screen.get()).getNextStartedActivity()).setup().get();
            ClearTrashActivityTest.waitFor(() -> audio.findViewById(R.id.loading_view).getVisibility() == View.GONE);
            ListView rows = audio.findViewById(android.R.id.list);
            assertEquals(2, rows.getChildCount());
            View row = rows.getChildAt(0);
            if (!song.getName().equals(((TextView) row.findViewById(R.id.title_text)).getText().toString())) {
                row = rows.getChildAt(1);
            }
            // nothing is chosen yet, so Delete can't be pressed; a finger on the song's box selects it
            View delete = audio.findViewById(R.id.button2);
            assertFalse(delete.isEnabled());
            View box = row.findViewById(R.id.check);
            assertTrue(box.isShown() && box.getWidth() > 0 && box.getHeight() > 0);
            SettingsScreensTest.tap(audio, box);
            assertEquals(audio.getString(R.string.selected_number_and_size, 1, StringUtils.byteConverse2GMK(song.length())),
                    audio.getActionBar().getSubtitle().toString());
            assertTrue(delete.isEnabled());
            delete.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // the deletion has run to its end once the file is gone and the task cleared
            ClearTrashActivityTest.waitFor(() -> !song.exists() && audio.mDeleteFilesTask == null);
            assertTrue(talk.exists());
            assertEquals(1, rows.getAdapter().getCount());
            assertEquals(talk.getName(), ((TrashInfo) rows.getAdapter().getItem(0)).getName());
            talk.delete();
            audio.finish();
            screen.destroy();
        }
    }
}
