/*
 * Disables one of two installed apps and checks the recycle-bin screen's data page. The page
 * should list only that app, and after "select all" and a tap on restore its list should become
 * empty and the app should be enabled again. Both list states are reached by polling, since the
 * page updates asynchronously.
 */
package com.talletia.heartyservice.apksmanager;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class SoftwareRecycleBinTest {

    @Test
    public void listsADisabledAppAndRestoresIt() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        AppsTestSupport.installApp("com.example.game", 1000, 0, 0);
        AppsTestSupport.installApp("com.example.mail", 1000, 0, 0);
        // Only the game is disabled, while mail stays enabled, so the bin should hold exactly one
        // row.
        pm.setApplicationEnabledSetting("com.example.game", PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        SoftwareRecycleBinFragmentActivity activity =
                Robolectric.buildActivity(SoftwareRecycleBinFragmentActivity.class).setup().get();
        RecycleBinSoftwareFragment dataPage = ReflectionHelpers.getField(activity, "mSoftwareDataFragment");
        ListView list = dataPage.getView().findViewById(R.id.apks_manager_list);
        AppsTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);

        // Selection must come before the restore tap, because the restore view acts on the
        // selected rows.
        dataPage.selectAllListViewItem();
        ReflectionHelpers.<View>getField(dataPage, "mThirdAppRestoreView").performClick();
        AppsTestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        // The enabled state is read back from the package manager, not from the screen, so this
        // checks the real effect of the restore.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting("com.example.game"));
    }
}
