package com.talletia.heartyservice.apksmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.ListView;

import com.talletia.heartyservice.R;

import com.talletia.heartyservice.common.datatype.CommonListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Job 4: the move screen lists the apps that may live on the SD card, not those that must stay inside. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class SoftwareMoveFragmentActivityTest {

    private static void install(String pkg, int installLocation) {
        AppsTestSupport.installApp(pkg, 1000, 200, 30);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).installLocation = installLocation;
    }

    @Test
    public void movableAppsAreListed() {
        install("com.example.game", PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL);
        install("com.example.maps", PackageInfo.INSTALL_LOCATION_AUTO);
        install("com.example.bank", PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY); // must stay inside

        SoftwareMoveFragmentActivity activity = Robolectric.buildActivity(SoftwareMoveFragmentActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the first listing is scheduled after a delay
        SoftwarePhoneFragment phone = ReflectionHelpers.getField(activity, "mPhoneFragment");
        Set<String> listed = new HashSet<>();
        AppsTestSupport.waitFor(() -> {
            List<CommonListItem> items = ReflectionHelpers.getField(phone, "mBackedListItems");
            listed.clear();
            for (CommonListItem item : new ArrayList<>(items)) {
                listed.add(((SoftwareListItem) item).getPackageName());
            }
            return listed.contains("com.example.game") && listed.contains("com.example.maps");
        });
        assertFalse(listed.contains("com.example.bank"));
    }

    @Test
    public void aMoveThePhoneCannotMakeClosesItsProgressDialog() {
        install("com.example.game", PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);

        SoftwareMoveFragmentActivity activity = Robolectric.buildActivity(SoftwareMoveFragmentActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the first listing is scheduled after a delay
        SoftwarePhoneFragment phone = ReflectionHelpers.getField(activity, "mPhoneFragment");
        ListView list = phone.getView().findViewById(R.id.apks_manager_list);
        AppsTestSupport.waitFor(() -> list.getChildCount() == 1
                && ReflectionHelpers.getField(activity, "mProgressDialog") == null);

        // The row's move button starts the move; Android 15 has no movePackage for it, so the move fails.
        // The move's thread drops the screen's reference at once, so the dialog is taken as the one shown
        list.getChildAt(0).findViewById(R.id.operationBtn).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppsTestSupport.waitFor(() -> !progress.isShowing());
    }
}
