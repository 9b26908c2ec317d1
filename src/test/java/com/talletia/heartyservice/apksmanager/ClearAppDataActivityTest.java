package com.talletia.heartyservice.apksmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class ClearAppDataActivityTest {

    private static ClearAppDataActivity open(String pkg) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClearAppDataActivity.class)
                .putExtra(ClearAppDataActivity.TRASH_PKG, pkg);
        return Robolectric.buildActivity(ClearAppDataActivity.class, intent).setup().get();
    }

    /** Each app's data and cache come from the phone's storage statistics; an app no longer installed closes the screen. */
    @Test
    public void showsEachAppsDataFromTheStorageStats() {
        AppsTestSupport.installApp("com.example.mail", 4000, 500000, 0);
        AppsTestSupport.installApp("com.example.notes", 9000, 7000, 3000);
        for (String[] app : new String[][] {{"com.example.mail", "500000"}, {"com.example.notes", "10000"}}) {
            TextView data = open(app[0]).findViewById(R.id.app_data_size);
            String expected = " (" + StringUtils.byteConverse2GMK(Long.parseLong(app[1])) + ")";
            AppsTestSupport.waitFor(() -> expected.equals(data.getText().toString()));
        }
        assertTrue(open("com.example.removed").isFinishing());
    }

    @Test
    public void confirmingTheDialogClearsTheAppsData() {
        AppsTestSupport.installApp("com.example.game", 1000, 200, 30);
        ClearAppDataActivity activity = open("com.example.game");

        activity.findViewById(R.id.app_data_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppsTestSupport.waitFor(() -> Shadow.<ShadowApplicationPackageManager>extract(RuntimeEnvironment.getApplication().getPackageManager())
                .getClearedApplicationUserDataPackages().contains("com.example.game"));
    }

    @Test
    public void aClosedScreenIsNotClosedAgainWhenItsAppIsRemoved() {
        AppsTestSupport.installApp("com.example.game", 1000, 200, 30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClearAppDataActivity.class)
                .putExtra(ClearAppDataActivity.TRASH_PKG, "com.example.game");
        ActivityController<ClearAppDataActivity> screen = Robolectric.buildActivity(ClearAppDataActivity.class, intent).setup();
        screen.pause().stop().destroy();

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        ShadowLooper.idleMainLooper();
        assertFalse(screen.get().isFinishing());
    }
}
