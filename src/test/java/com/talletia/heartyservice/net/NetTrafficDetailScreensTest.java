/*
 * Installs two network apps, seeds mobile usage for their uids (1 KB and 8 MB), and opens the
 * per-day traffic list for today's date. After checking that the larger app ranks first, it taps
 * that row, builds the detail activity from the intent the tap started, and waits for the detail
 * fragment's total to read 8.0 MB. The Tethering binder from NetTrafficStatsActivityTest is
 * registered first, so the list's tethering lookup gets an answer.
 */
package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ITetheringConnector;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.main.ShadowNetworkStatsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Calendar;

/** Job 5: a day's list ranks the apps, and a tap opens the app's detail with its use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class NetTrafficDetailScreensTest {

    @Test
    public void dayListOpensTheTappedAppsDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppsTestSupport.installApp("com.example.small", 0, 0, 0, "android.permission.INTERNET");
        AppsTestSupport.installApp("com.example.large", 0, 0, 0, "android.permission.INTERNET");
        PackageManager pm = app.getPackageManager();
        // Usage is keyed by uid, so the uids are read from the package manager after installation
        // instead of being fixed.
        int small = pm.getPackageInfo("com.example.small", 0).applicationInfo.uid;
        int large = pm.getPackageInfo("com.example.large", 0).applicationInfo.uid;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowServiceManager.addBinderService(Context.TETHERING_SERVICE, ITetheringConnector.class,
                new NetTrafficStatsActivityTest.Tethering());
        // These rows carry a null subscriber id, unlike the statistics test, which sets one on
        // both the phone and the rows.
        ShadowNetworkStatsService.addUsage(small, "rmnet_data0", null, 1024L, 0L);
        ShadowNetworkStatsService.addUsage(large, "rmnet_data0", null, 8L * 1024 * 1024, 0L);

        Calendar today = Calendar.getInstance();
        // The date extra is the month, a dot, then the day; Calendar's month is zero-based, hence
        // the plus one, so March 7 gives "3.7".
        Intent ofDay = new Intent(app, NetTrafficStatsOfDayActivity.class)
                .putExtra("date", (today.get(Calendar.MONTH) + 1) + "." + today.get(Calendar.DAY_OF_MONTH));
        NetTrafficStatsOfDayActivity day = Robolectric.buildActivity(NetTrafficStatsOfDayActivity.class, ofDay).setup().get();
        ListView list = day.fragment.getListView();
        // The list loads in the background, so the loop sleeps 10 ms and drains the main looper,
        // up to 1000 rounds or about 10 s, until both rows appear.
        for (int i = 0; i < 1000 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("com.example.large", ((AppUsageItem) list.getAdapter().getItem(0)).getPackageinfo().packageName);

        // Tapping row 0 taps the large app; the activity the tap starts is captured instead of
        // launched.
        shadowOf(list).performItemClick(0);
        Intent handedOn = shadowOf(day).getNextStartedActivity();
        assertEquals("com.talletia.heartyservice.intent.action.startActivity.NET_STATS_APP_DETAIL", handedOn.getAction());
        // The captured intent is passed on unchanged, so the detail screen gets exactly the action
        // and extras the tap put in.
        NetTrafficAppDetailActivity detail = Robolectric.buildActivity(NetTrafficAppDetailActivity.class, handedOn).setup().get();
        assertEquals("com.example.large", detail.getActionBar().getTitle().toString());
        TextView total = detail.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.total_used);
        // 8 * 1024 * 1024 bytes shown with one decimal gives "8.0" inside the unit_m string.
        String expected = app.getString(R.string.unit_m, "8.0");
        // The total also loads after setup, so the loop polls up to 500 rounds of 10 ms.
        for (int i = 0; i < 500 && !expected.equals(total.getText().toString()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, total.getText().toString());
    }
}
