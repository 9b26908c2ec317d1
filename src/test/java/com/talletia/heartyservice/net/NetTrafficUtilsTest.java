package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.talletia.heartyservice.apksmanager.AppsTestSupport;
import com.talletia.heartyservice.common.restoredata.RestoreDataModel;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.main.ShadowNetworkStatsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NetTrafficUtilsTest {
    /** The backup and restore threads' code. */
    private static final String APP_THREADS = NetTrafficUtils.class.getName() + "$";

    private NetTrafficUtils withMobileUse(long bytes) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSubscriberId("460001234567890");
        ShadowNetworkStatsService.reset();
        ShadowNetworkStatsService.addUsage(10500, "rmnet_data0", "460001234567890", bytes, 0L);
        ReflectionHelpers.setStaticField(NetTrafficUtils.class, "mUtils", null); // made by an earlier test's app
        return NetTrafficUtils.getInstance(app);
    }

    @Test
    public void monthUseComesFromStatsAndCrossesTheWarningPercent() {
        // The start's backup thread reads these settings through MODE_MULTI_PROCESS, which reloads
        // a file that doesn't exist yet over the first write: the file is made before the settings.
        SettingUtils.getSharedPreferences("com_talletia_onekeyhelper_net_setting").edit().commit();
        NetTrafficSettingDatas settings = NetTrafficSettingDatas.getInstance(RuntimeEnvironment.getApplication());
        settings.setMonthThreshold(-1, 100);
        settings.setMonthFlowWarnPct(80, -1);

        NetTrafficUtils utils = withMobileUse(90L * 1024 * 1024);
        assertEquals(90d, utils.getTrafficMonthUsed(-1), 0.01d);
        assertTrue(utils.isOverMonthLimit(-1));

        assertFalse(withMobileUse(50L * 1024 * 1024).isOverMonthLimit(-1));
    }

    @Test
    public void netDeniedDialogShowsAndKeepsDontRemind() {
        NetTrafficUtils.showNetDeniedDialog("com.example.blocked", NetDeniedDialog1.DATA);
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetDeniedDialog1);
        assertTrue(dialog.isShowing());

        NetDeniedDialog1 denied = (NetDeniedDialog1) dialog;
        denied.mCheckBox.setChecked(true);
        View forbid = new View(RuntimeEnvironment.getApplication());
        forbid.setId(com.talletia.heartyservice.R.string.forbid);
        denied.onClick(forbid);

        assertFalse(denied.isShowing());
        assertTrue(NetTrafficUtils.getNetDeniedNotRemind("com.example.blocked", NetDeniedDialog1.DATA));
        assertFalse(NetTrafficUtils.getNetDeniedNotRemind("com.example.blocked", NetDeniedDialog1.WLAN));
    }

    /** Job 9: a changed plan setting is backed up, and the backup's file brings it back on restore. */
    @Test
    public void packagesSettingsAreBackedUpAndRestored() throws Exception {
        Set<Thread> before = AppsTestSupport.liveThreads();
        // made before the settings: see monthUseComesFromStatsAndCrossesTheWarningPercent
        SettingUtils.getSharedPreferences("com_talletia_onekeyhelper_net_setting").edit().commit();
        NetTrafficSettingDatas settings = NetTrafficSettingDatas.getInstance(RuntimeEnvironment.getApplication());
        RestoreDataModel model = RestoreDataModel.getInstance();
        File backup = new File(model.getBackupDir(), "net_traffic_packages_settings.xml");
        // the start's own backup (HeartyServiceApp's thread) may read the setting before the change: it ends first
        AppsTestSupport.joinAppThreads(before, HeartyServiceApp.class.getName() + "$", APP_THREADS);
        settings.setMonthFlowWarnPct(70, -1); // a change starts the backup
        AppsTestSupport.joinAppThreads(before, APP_THREADS);
        assertEquals("70", model.readXmlAttr(backup).get("MONTH_WARN_PERCENT0"));

        assertTrue(backup.renameTo(new File(model.getRestoreDir(), backup.getName()))); // as the backup app does
        settings.setMonthFlowWarnPct(50, -1, false);
        NetTrafficUtils.getInstance(RuntimeEnvironment.getApplication()).restorePackagesSettings();
        AppsTestSupport.joinAppThreads(before, APP_THREADS);
        assertEquals(70, settings.getMonthFlowWarnPct(-1));
    }
}
