/*
 * Tests the quick-clean screen and holds helpers the other cleaner tests share. write makes a
 * zero-filled file of a given size, asUiProcess switches the app's process type and sends a
 * battery state, and waitFor polls a condition while running the main looper. The test writes a
 * junk log and a text file in Download and waits for the scan. It checks the found size and the
 * button label, then clicks clean first with nothing selected and then with everything selected.
 */
package com.talletia.heartyservice.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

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
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ClearTrashActivityTest {

    /**
     * Creates any missing parent folders and writes size zero bytes, replacing any existing
     * content. It returns the same File so callers can keep it.
     */
    static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /** Screens run in the app's ui process; Robolectric's one process starts as the service one. */
    static void asUiProcess() {
        // sProcessType is a private static, so it is set by reflection; the test classes that call
        // this set it back in an @After hook.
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

    /**
     * Tries up to 400 times with a 25 ms sleep each time, about 10 seconds, and idles the main
     * looper on every try so results posted from background threads are handled. The condition is
     * checked once more at the end, so a state reached during the last sleep still passes.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void quickCleanShowsTheJunkFoundAndDeletesOnlyIt() throws Exception {
        asUiProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ClearUtils.requestPermissions);
        File root = Environment.getExternalStorageDirectory();
        final File junk = write(new File(root, "Download/old.log"), 8192);
        File keep = write(new File(root, "Download/notes.txt"), 8192);

        final ClearTrashActivity activity = Robolectric.buildActivity(ClearTrashActivity.class).setup().get();
        // Waits until mCurState is 2, the state the test later expects the screen to stay in when
        // a clean has nothing selected.
        waitFor(() -> ReflectionHelpers.<Integer>getField(activity, "mCurState") == 2);
        TrashInfo found = ReflectionHelpers.getField(activity, "mTrashList");
        // Only old.log's 8192 bytes are selected; notes.txt is not counted.
        assertEquals(8192, found.getSelectSize());
        TextView button = (TextView) activity.findViewById(R.id.bottom_bar_panel);
        // The button label must contain the selected size, formatted the same way the app formats
        // it.
        assertTrue(button.getText().toString().contains(StringUtils.byteConverse2GMK(
                Build.VERSION.SDK_INT, activity, 8192)));

        // with nothing checked the clean only says so
        found.setSelected(false);
        button.performClick();
        ShadowLooper.idleMainLooper();
        // The toast says that nothing is selected, the state stays at 2 and the junk file is still
        // there.
        assertEquals(activity.getString(R.string.notice_unselected), ShadowToast.getTextOfLatestToast());
        assertEquals(2, (int) ReflectionHelpers.<Integer>getField(activity, "mCurState"));
        assertTrue(junk.exists());

        found.setSelected(true);
        button.performClick();
        // The clean runs in the background, so the test polls until the file is gone.
        waitFor(() -> !junk.exists());
        assertTrue(keep.exists());
    }
}
