package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.ITetheringConnector;
import android.net.ITetheringEventCallback;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.net.TetheringCallbackStartedParcel;
import android.net.TetheringConfigurationParcel;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/** Job 5: the statistics screen lists the apps by their use, largest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class NetTrafficStatsActivityTest {

    /** Platform stats whose per-app summary holds the given uid and byte pairs (public: the app finds its calls by reflection). */
    public static class PerAppSession extends INetworkStatsSession.Default {
        final int[] uids;
        final long[] bytes;

        PerAppSession(int[] uids, long[] bytes) {
            this.uids = uids;
            this.bytes = bytes;
        }

        @Override
        public NetworkStats getSummaryForNetwork(NetworkTemplate template, long start, long end) {
            long total = 0;
            for (long b : bytes) {
                total += b;
            }
            return new NetworkStats(0L, 1).insertEntry("rmnet0", total, 1L, 0L, 0L);
        }

        @Override
        public NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end, boolean includeTags) {
            NetworkStats stats = new NetworkStats(0L, uids.length);
            for (int i = 0; i < uids.length; i++) {
                stats = stats.insertEntry("rmnet0", uids[i], NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                        bytes[i], 1L, 0L, 0L, 0L);
            }
            return stats;
        }
    }

    public static class PerAppStats extends INetworkStatsService.Default {
        final PerAppSession session;

        PerAppStats(int[] uids, long[] bytes) {
            session = new PerAppSession(uids, bytes);
        }

        @Override
        public INetworkStatsSession openSession() {
            return session;
        }
    }

    /**
     * The tethering service answers a callback's registration with its configuration, as on a device:
     * Robolectric's stand-in never answers, and the list's tethering row waits for it.
     */
    public static class Tethering extends ITetheringConnector.Default {
        @Override
        public void registerTetheringEventCallback(ITetheringEventCallback callback, String callerPkg)
                throws android.os.RemoteException {
            TetheringCallbackStartedParcel started = new TetheringCallbackStartedParcel();
            started.config = new TetheringConfigurationParcel();
            started.config.tetherableUsbRegexs = new String[0];
            started.config.tetherableWifiRegexs = new String[] {"wlan\\d"};
            started.config.tetherableBluetoothRegexs = new String[0];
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
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        ShadowServiceManager.addBinderService(Context.TETHERING_SERVICE, ITetheringConnector.class, new Tethering());
        NetTrafficUtils.getInstance(app); // the start's thread makes its copy with the stock stats first
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                new PerAppStats(new int[] {small, large}, new long[] {1024L, 8L * 1024 * 1024}));
        ReflectionHelpers.setStaticField(NetTrafficUtils.class, "mUtils", null);

        NetTrafficStatsActivity activity = Robolectric.buildActivity(NetTrafficStatsActivity.class).setup().get();
        NetTrafficStatsFragment month = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NetTrafficStatsFragment && month == null) {
                month = (NetTrafficStatsFragment) f;
            }
        }
        ListAdapter adapter = month.getListView().getAdapter();
        for (int i = 0; i < 1000 && adapter.getCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, adapter.getCount());
        assertEquals("com.example.large", ((AppUsageItem) adapter.getItem(0)).getPackageinfo().packageName);
        assertEquals("com.example.small", ((AppUsageItem) adapter.getItem(1)).getPackageinfo().packageName);
    }
}
