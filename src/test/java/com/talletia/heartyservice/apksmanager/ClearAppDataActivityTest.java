package com.talletia.heartyservice.apksmanager;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class ClearAppDataActivityTest {

    @Test
    public void confirmingTheDialogClearsTheAppsData() {
        AppsTestSupport.installApp("com.example.game", 1000, 200, 30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClearAppDataActivity.class)
                .putExtra(ClearAppDataActivity.TRASH_PKG, "com.example.game");
        ClearAppDataActivity activity = Robolectric.buildActivity(ClearAppDataActivity.class, intent).setup().get();

        activity.findViewById(R.id.app_data_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppsTestSupport.waitFor(() -> Shadow.<ShadowApplicationPackageManager>extract(RuntimeEnvironment.getApplication().getPackageManager())
                .getClearedApplicationUserDataPackages().contains("com.example.game"));
    }
}
