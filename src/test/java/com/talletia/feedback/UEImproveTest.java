/*
 * Checks that UEImprove offers a crash-log dialog only when the crash log file for the current
 * version exists on external storage, and that declining the dialog deletes that file.
 */
package com.talletia.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UEImproveTest {

    @Test
    public void crashLogIsOfferedOnlyWhileItExistsAndDecliningDropsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UEImprove(activity).showDialog();
        // With no log file present, showDialog shows nothing at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The name must match the one UEImprove checks, including HeartyServiceApp.versionName.
        File log = new File(Environment.getExternalStorageDirectory(),
                "HeartyService-crash" + HeartyServiceApp.versionName + ".log");
        // The storage directory may not exist yet in the test sandbox, so it is created first.
        log.getParentFile().mkdirs();
        // True means the file is new, so the later check that it is gone really tests the decline.
        assertTrue(log.createNewFile());
        new UEImprove(activity).showDialog();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.heartyservice_crash_info),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the queued main-thread work lets anything posted by the click finish before the
        // file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(log.exists());
    }
}
