/*
 * Tests three antivirus jobs. A connectivity broadcast starts a rescan of third-party apps only
 * when the last cloud scan is more than an hour old. Push commands edit the white list and black
 * list in settings and ask for a library update. The home card reports recorded threats and opens
 * the scan screen. Started services and sent broadcasts are read back from the application's
 * shadow.
 */
package com.talletia.heartyservice.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ZTEVirusScanActivity;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.VirusScanResult;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.mainui.OnLoadCardViewInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntivirusJobsTest {
    /**
     * Action of the scan service intent that the rescan test waits for.
     */
    private static final String VIRUSSCAN = "com.talletia.heartyservice.intent.action.startService.VIRUSSCAN";

    /**
     * Takes started services off the shadow queue until a scan intent turns up. Any others are
     * consumed and lost; null means the queue ran empty.
     */
    private static Intent nextScan(Application app) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (VIRUSSCAN.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void aReturningNetworkRescansTheAppsOnlyWhenTheLastScanIsAnHourOld() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The empty loop drains scans started earlier, such as at app start, so only scans from
        // this test are seen.
        while (nextScan(app) != null) { }

        // A scan that has just happened: the next broadcast must not start another.
        SettingUtils.putLongSetting(app, "lastCloudScanTime", System.currentTimeMillis());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Moving the main looper 2 minutes ahead runs any delayed reaction to the broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // A short real sleep lets any background thread start a scan before the queue is checked.
        Thread.sleep(300);
        assertNull(nextScan(app));

        // 2 × 3600 × 1000 = 7,200,000 ms, two hours back and well past the one-hour limit.
        SettingUtils.putLongSetting(app, "lastCloudScanTime", System.currentTimeMillis() - 2 * 3600 * 1000L);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Intent scan = null;
        // Polls for up to about 2 seconds (100 × 20 ms), since the scan is started off the test
        // thread.
        for (int i = 0; i < 100 && scan == null; i++) {
            Thread.sleep(20);
            scan = nextScan(app);
        }
        // If no scan arrived, scan is null and this throws. Otherwise its scanList must hold
        // exactly the third-party package names.
        assertEquals(InstalledPackages.getInstance().getThirdPartPackages().keySet(),
                new HashSet<String>(scan.getStringArrayListExtra("scanList")));
    }

    /** Whether the listener took the command. */
    private static boolean push(AntiVirusPushMessageListener listener, String type, String content) {
        // The command type and content travel as two entries of one map under the listener's key
        // constants.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(AntiVirusPushMessageListener.ANTI_VIRUS_CMD_TYPE, type);
        map.put(AntiVirusPushMessageListener.ANTI_VIRUS_CMD_CONTENT, content);
        // The same command name is used that isCmdNameMatch accepts below.
        return listener.parseCmdMap("1", "", "T_N_A_V", map);
    }

    @Test
    public void pushCommandsEditTheListsAndAskForALibraryUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo bad = new PackageInfo();
        bad.packageName = "com.example.bad";
        shadowOf(app.getPackageManager()).installPackage(bad);
        SharedPreferences sp = SettingUtils.getSettingSharedPreferences(app);
        AntiVirusPushMessageListener listener = new AntiVirusPushMessageListener(app);
        assertTrue(listener.isCmdNameMatch("T_N_A_V", null));

        // Adding two names and removing one should leave only com.b.
        assertTrue(push(listener, "t_add_WL", "AD_WL:com.a,com.b"));
        assertTrue(push(listener, "t_remove_WL", "RE_WL:com.a"));
        // malformed: a removal under the add type, a list with no head, a type nobody knows
        assertFalse(push(listener, "t_add_WL", "RE_WL:com.c"));
        // A list without the head is refused too.
        assertFalse(push(listener, "t_add_WL", "com.c"));
        // An unknown type is refused even with well-formed content.
        assertFalse(push(listener, "t_rename_WL", "AD_WL:com.c"));
        // The refused commands changed nothing: the set still holds only com.b.
        assertEquals(new HashSet<String>(Arrays.asList("com.b")), sp.getStringSet("virus_white_list", null));

        assertTrue(push(listener, "t_add_BL", "AD_BL:com.example.bad"));
        assertEquals(new HashSet<String>(Arrays.asList("com.example.bad")), sp.getStringSet("virus_black_list", null));
        // Blacklisting an installed package also disables it at user level.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                app.getPackageManager().getApplicationEnabledSetting("com.example.bad"));
        assertTrue(push(listener, "t_remove_BL", "RE_BL:com.example.bad"));
        // Removing the last name leaves an empty set rather than deleting the key.
        assertTrue(sp.getStringSet("virus_black_list", null).isEmpty());

        assertTrue(push(listener, "t_virus_lib", "LIB_immediate"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The latest broadcast is the update request, carrying the command content as its
        // condition.
        Intent update = sent.get(sent.size() - 1);
        assertEquals("com.talletia.heartyservice.intent.action.UPDATE_VIRUS_DB", update.getAction());
        assertEquals("LIB_immediate", update.getStringExtra("condition"));
    }

    @Test
    public void theHomeCardShowsRecordedThreatsAndOpensTheScan() {
        Application app = RuntimeEnvironment.getApplication();
        OnLoadCardViewInfo card = VirusCardViewInfo.newInstance();
        // With no threat recorded, the card stays hidden.
        assertFalse(card.needShow());

        VirusScanResult found = new VirusScanResult();
        found.pkgName = "com.example.bad";
        found.resultCode = VirusScanResult.TYPE_VIRUS;
        found.apkType = 0;
        found.modifyTime = String.valueOf(System.currentTimeMillis());
        // One virus row in the table is enough to make the card show.
        VirusDBUtils.insertAppInfoToTable(Arrays.asList(found), false);
        assertTrue(card.needShow());
        // The message is formatted with the threat count, 1 here.
        assertEquals(app.getString(R.string.find_virus_tip, 1), card.getMessage());

        // The activity is only built, not set up; that is enough to start the next screen from it.
        Activity home = Robolectric.buildActivity(Activity.class).get();
        card.onClick(home);
        assertEquals(ZTEVirusScanActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
