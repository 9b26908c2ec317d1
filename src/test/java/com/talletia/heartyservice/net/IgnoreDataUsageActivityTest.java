/*
 * Installs two internet apps and records their mobile usage in ShadowNetworkStatsService. It opens
 * the ignored-apps screen for SIM -1 and flips their switches in the list. It then checks the
 * stored ignore flags in IgnoreDataUsageUtil and that NetTrafficUtils counts only the usage of the
 * app still counted.
 */
package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.main.ShadowNetworkStatsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 6: an app switched to "not counted" on the ignored-apps screen drops out of the month's use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class IgnoreDataUsageActivityTest {

    /**
     * Finds the rows whose item has the given package and sets the switch in a freshly built row
     * view. That row is never attached to the list, so the switch's own listener must store the
     * choice.
     */
    private static void switchApp(ListView list, String pkg, boolean ignore) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (pkg.equals(((IgnoreDataUsageItem) list.getAdapter().getItem(i)).mPackageName)) {
                ((CompoundButton) list.getAdapter().getView(i, null, list).findViewById(R.id.permission_icon)).setChecked(ignore);
            }
        }
    }

    @Test
    public void ignoredAppsUseIsNotCounted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppsTestSupport.installApp("com.example.video", 0, 0, 0, "android.permission.INTERNET");
        AppsTestSupport.installApp("com.example.chat", 0, 0, 0, "android.permission.INTERNET");
        // Usage is keyed by each app's uid on rmnet_data0: 4L * 1024 * 1024 = 4194304 bytes for
        // video and 1048576 for chat, with the long literals keeping the products in long.
        ShadowNetworkStatsService.addUsage(app.getPackageManager().getPackageInfo("com.example.video", 0).applicationInfo.uid, "rmnet_data0", null, 4L * 1024 * 1024, 0L);
        ShadowNetworkStatsService.addUsage(app.getPackageManager().getPackageInfo("com.example.chat", 0).applicationInfo.uid, "rmnet_data0", null, 1024L * 1024, 0L);

        IgnoreDataUsageActivity activity = Robolectric.buildActivity(IgnoreDataUsageActivity.class,
                new Intent().putExtra("current_sim", -1)).setup().get();
        IgnoreDataUsageFragment fragment = (IgnoreDataUsageFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        ListView list = fragment.getListView();
        // The list fills asynchronously, so the test waits until both installed apps have rows
        // before switching.
        AppsTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        switchApp(list, "com.example.video", true);
        switchApp(list, "com.example.chat", true); // the wrong app, switched back
        // Switching chat on and then off must leave its mIgnore at 0 rather than IGNORE.
        switchApp(list, "com.example.chat", false);

        IgnoreDataUsageUtil ignored = IgnoreDataUsageUtil.getInstance();
        assertEquals(IgnoreDataUsageItem.IGNORE, ignored.getIgnoreDataUsageApp("com.example.video", -1).mIgnore);
        assertEquals(0, ignored.getIgnoreDataUsageApp("com.example.chat", -1).mIgnore);
        // With video's 4194304 bytes ignored, the range 0 to Long.MAX_VALUE on SIM -1 sums to
        // chat's 1048576 bytes alone.
        assertEquals(1024L * 1024, NetTrafficUtils.getInstance(app).getTrafficUsed(-1, 0, Long.MAX_VALUE));
    }
}
