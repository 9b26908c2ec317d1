/*
 * Installs two network apps with 1 KB and 8 MB of mobile usage under one subscriber id, opens the
 * statistics activity, and checks that the first stats fragment's list orders them largest first.
 * The nested Tethering binder answers the tethering service's callback registration so the list's
 * tethering row can finish loading; NetTrafficDetailScreensTest reuses it.
 */
package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ITetheringConnector;
import android.net.ITetheringEventCallback;
import android.net.TetheringCallbackStartedParcel;
import android.net.TetheringConfigurationParcel;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.main.ShadowNetworkStatsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

/** Job 5: the statistics screen lists the apps by their use, largest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class NetTrafficStatsActivityTest {

    /**
     * The tethering service answers a callback's registration with its configuration, as on a device:
     * Robolectric's stand-in never answers, and the list's tethering row waits for it.
     */
    public static class Tethering extends ITetheringConnector.Default {
        /**
         * Registration is answered at once with a configuration whose only tetherable pattern is
         * wlan followed by a digit; the USB and Bluetooth lists are empty, so no interface of
         * theirs matches.
         */
        @Override
        public void registerTetheringEventCallback(ITetheringEventCallback callback, String callerPkg)
                throws android.os.RemoteException {
            TetheringCallbackStartedParcel started = new TetheringCallbackStartedParcel();
            started.config = new TetheringConfigurationParcel();
            started.config.tetherableUsbRegexs = new String[0];
            started.config.tetherableWifiRegexs = new String[] {"wlan\\d"};
            started.config.tetherableBluetoothRegexs = new String[0];
            // onCallbackStarted runs on the registering caller's thread before this method
            // returns.
            callback.onCallbackStarted(started);
        }
    }

    @Test
    public void appsAreListedLargestUseFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppsTestSupport.installApp("com.example.small", 0, 0, 0, "android.permission.INTERNET");
        AppsTestSupport.installApp("com.example.large", 0, 0, 0, "android.permission.INTERNET");
        PackageManager pm = app.getPackageManager();
        int small = pm.getPackageInfo("com.example.small", 0).applicationInfo.uid;
        int large = pm.getPackageInfo("com.example.large", 0).applicationInfo.uid;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The same subscriber id is set on the phone and on both usage rows below, so the rows
        // belong to the phone's SIM.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        ShadowServiceManager.addBinderService(Context.TETHERING_SERVICE, ITetheringConnector.class, new Tethering());
        ShadowNetworkStatsService.addUsage(small, "rmnet_data0", "460001234567890", 1024L, 0L);
        ShadowNetworkStatsService.addUsage(large, "rmnet_data0", "460001234567890", 8L * 1024 * 1024, 0L);

        NetTrafficStatsActivity activity = Robolectric.buildActivity(NetTrafficStatsActivity.class).setup().get();
        // Only the first NetTrafficStatsFragment in the manager is kept; any later ones are
        // ignored.
        NetTrafficStatsFragment month = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NetTrafficStatsFragment && month == null) {
                month = (NetTrafficStatsFragment) f;
            }
        }
        ListAdapter adapter = month.getListView().getAdapter();
        // Polls up to 1000 rounds, sleeping 10 ms and draining the main looper, until two rows are
        // listed.
        for (int i = 0; i < 1000 && adapter.getCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, adapter.getCount());
        // 8 MB ranks above 1 KB, so the large app is row 0 and the small one row 1.
        assertEquals("com.example.large", ((AppUsageItem) adapter.getItem(0)).getPackageinfo().packageName);
        assertEquals("com.example.small", ((AppUsageItem) adapter.getItem(1)).getPackageinfo().packageName);
    }
}
