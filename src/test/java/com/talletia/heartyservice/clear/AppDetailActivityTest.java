/*
 * Robolectric test of the per-app detail screen, run as the UI process. It installs a fake app and
 * writes two files under that app's external data folder, then opens the screen for the package
 * and waits for its background scan to group the files by kind. It selects only the kind that
 * holds the video and confirms the delete dialog. It then checks that only the video is gone, the
 * text file stays, and the stored size for the app drops to the bytes that remain. The after-hook
 * sets the process type back so later tests start as the service process.
 */
package com.talletia.heartyservice.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.engine.TrashInfo;
import com.talletia.heartyservice.engine.ZTETrashInfo;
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

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    @After
    public void backToServiceProcess() {
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType", HeartyServiceApp.SERVICE_PROCESS);
    }

    @Test
    public void appDataIsListedByKindAndTheChosenKindDeleted() throws Exception {
        ClearTrashActivityTest.asUiProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ClearUtils.requestPermissions);
        String pkg = "com.example.notes";
        AppsTestSupport.installApp(pkg, 0, 0, 0);
        // Both files go under Android/data/<pkg>/files, the folder the test expects the screen to
        // scan for this package.
        File files = new File(Environment.getExternalStorageDirectory(), "Android/data/" + pkg + "/files");
        final File video = ClearTrashActivityTest.write(new File(files, "clip.mp4"), 20000);
        File doc = ClearTrashActivityTest.write(new File(files, "notes.txt"), 3000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class)
                .putExtra(AppDetailActivity.TRASH_PKG, pkg);
        final AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        ClearTrashActivityTest.waitFor(() -> TrashInfo.hasChild(ReflectionHelpers.getField(activity, "mTrashList")));
        TrashInfo app = ReflectionHelpers.getField(activity, "mTrashList");
        // One kind for each file, and the total is 20000 + 3000 = 23000 bytes.
        assertEquals(2, app.mChildTrashInfo.size());
        assertEquals(23000, app.getSize());

        for (TrashInfo kind : app.mChildTrashInfo) {
            // Selects a kind only when its path list contains the video, so the text file's kind
            // ends up unselected.
            kind.setSelected(((ZTETrashInfo) kind).mPathList.contains(video.getAbsolutePath()));
        }
        // Called after the children's flags change, so the app entry reflects them before the
        // delete runs.
        app.refreshSelected();
        activity.findViewById(R.id.button2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ClearTrashActivityTest.waitFor(() -> !video.exists());
        assertTrue(doc.exists());
        // The stored size for the package should fall to 23000 - 20000 = 3000, the text file's
        // bytes; the delete runs off the main thread, so the test polls.
        ClearTrashActivityTest.waitFor(() -> DeepClearDBHelper.getAppSize(pkg) == 3000);
    }
}
