package com.talletia.heartyservice.apksmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The installed-software screen lists each installed app with the size its code, data and cache take. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class InstalledSoftwareFragmentActivityTest {

    private static Map<String, String> rows(ListView list) {
        Map<String, String> rows = new HashMap<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.refName)).getText().toString(),
                    ((TextView) row.findViewById(R.id.storageSpace)).getText().toString());
        }
        return rows;
    }

    /** The texts of the buttons a user sees under root. */
    static List<String> shownButtons(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof Button && root.isShown()) {
            texts.add(((Button) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(shownButtons(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }

    static void assertShownWithRoom(View view) {
        assertTrue(view.isShown());
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
    }

    private static String size(long bytes) {
        return Formatter.formatFileSize(RuntimeEnvironment.getApplication(), bytes);
    }

    @Test
    public void listsTheInstalledAppsWithTheirSizes() {
        AppsTestSupport.installApp("com.example.mail", 4000, 500000, 0);
        AppsTestSupport.installApp("com.example.notes", 9000, 7000, 3000);

        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.INSTALLED_SOFTWARE");
        assertEquals(InstalledSoftwareFragmentActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        InstalledSoftwareFragmentActivity activity =
                Robolectric.buildActivity(InstalledSoftwareFragmentActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.apks_manager_list);
        AppsTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        Map<String, String> rows = rows(list);
        assertEquals(size(504000), rows.get("com.example.mail"));
        assertEquals(size(19000), rows.get("com.example.notes"));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void eachRowShowsItsCheckBoxAndACheckedRowBringsBackupAndUninstallWhichRemovesJustThatApp() {
        AppsTestSupport.installApp("com.example.mail", 4000, 500000, 0);
        AppsTestSupport.installApp("com.example.notes", 9000, 7000, 3000);
        InstalledSoftwareFragmentActivity activity = Robolectric.buildActivity(InstalledSoftwareFragmentActivity.class,
                new Intent("com.talletia.heartyservice.intent.action.startActivity.INSTALLED_SOFTWARE")).setup().get();
        ListView list = activity.findViewById(R.id.apks_manager_list);
        AppsTestSupport.waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);

        for (int i = 0; i < 2; i++) {
            CheckBox check = list.getChildAt(i).findViewById(R.id.apk_listitem_choose);
            assertShownWithRoom(check);
            // the check box is the row's only control: no "1"/"2", disable or install buttons
            assertEquals(List.of(""), shownButtons(list.getChildAt(i)));
        }
        assertFalse(activity.findViewById(R.id.button_container).isShown());

        ((CheckBox) list.getChildAt(0).findViewById(R.id.apk_listitem_choose)).performClick();
        AppsTestSupport.waitFor(() -> activity.findViewById(R.id.uninstall_btn).getHeight() > 0);
        Button backup = activity.findViewById(R.id.backup_btn);
        Button uninstall = activity.findViewById(R.id.uninstall_btn);
        assertShownWithRoom(backup);
        assertShownWithRoom(uninstall);
        assertEquals(activity.getString(R.string.software_manager_backup), backup.getText().toString());
        assertEquals(activity.getString(R.string.software_manager_uninstall), uninstall.getText().toString());
        assertEquals(1, list.getCheckedItemCount());

        // Uninstall asks first, then uninstalls just the ticked app
        String ticked = ((SoftwareListItem) list.getAdapter().getItem(0)).getPackageName();
        uninstall.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AppsTestSupport.waitFor(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).getHeight() > 0);
        assertTrue(dialog.isShowing());
        assertShownWithRoom(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertShownWithRoom(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppsTestSupport.waitFor(() -> list.isEnabled());
        shadowOf(activity.getPackageManager()).doPendingUninstallCallbacks();
        assertEquals(Set.of(ticked), shadowOf(activity.getPackageManager()).getDeletedPackages());
    }

    @Test
    public void theInstalledSoftwareActivityShowsAFailedBackupAsAnError() throws Exception {
        InstalledSoftwareActivity activity = Robolectric.buildActivity(InstalledSoftwareActivity.class).setup().get();
        activity.onNotifyBackupApkResult(false);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals(activity.getString(R.string.software_manager_sdcard_not_ready), title.getText().toString());
    }
}
