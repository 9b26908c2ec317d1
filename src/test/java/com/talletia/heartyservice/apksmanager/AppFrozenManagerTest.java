package com.talletia.heartyservice.apksmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.talletia.heartyservice.common.restoredata.RestoreDataModel;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.SystemActionReceiver;
import com.talletia.heartyservice.main.HeartyServiceApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppFrozenManagerTest {

    private static final String PKG = "com.example.game";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(HeartyServiceApp.class, "sProcessType",
                ReflectionHelpers.getStaticField(HeartyServiceApp.class, "SERVICE_PROCESS"));
        ReflectionHelpers.setStaticField(SystemActionReceiver.class, "mReceivers", new HashMap<>());
        ReflectionHelpers.setStaticField(AppFrozenManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AppFrozenDBHelper.class, "instance", null);
        AppsTestSupport.installApp(PKG, 0, 0, 0);
    }

    /** What the system broadcasts after an app's enabled state changes. */
    private void packageChanged() {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:" + PKG)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void freezingDisablesTheAppForTheUserAndRecordsItUntilUnfrozen() {
        AppFrozenManager manager = AppFrozenManager.getInstance();
        PackageManager pm = app.getPackageManager();

        manager.frozenApplication(PKG);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, pm.getApplicationEnabledSetting(PKG));
        packageChanged();
        assertEquals(Collections.singletonList(PKG), AppFrozenDBHelper.listAllFrozenAppName(AppFrozenManager.FROZEN_APP_TYPE));

        assertTrue(manager.unFrozenApplication(PKG));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting(PKG));
        packageChanged();
        assertTrue(AppFrozenDBHelper.listAllFrozenAppName(AppFrozenManager.FROZEN_APP_TYPE).isEmpty());
    }

    @Test
    public void protectedPackagesAreNeverFrozen() {
        String protectedPkg = StandardInterfaceUtils.FROZEN_SPECIAL_FILTER_PACKAGE[0];
        AppsTestSupport.installApp(protectedPkg, 0, 0, 0);
        AppFrozenManager.getInstance().frozenApplication(protectedPkg);
        assertTrue(app.getPackageManager().getApplicationEnabledSetting(protectedPkg)
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
    }

    @Test
    public void backupAndRestoreKeepAnAppDisabledUntilUsedAsItWas() throws Exception {
        String idle = "com.example.idle";
        String mail = "com.example.mail";
        AppFrozenActivityTest.installLaunchable(idle);
        AppFrozenActivityTest.installLaunchable(mail);
        PackageManager pm = app.getPackageManager();
        pm.setApplicationEnabledSetting(idle, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED, 0);
        AppFrozenManager manager = AppFrozenManager.getInstance();
        manager.frozenApplication(mail);

        Set<Thread> before = AppsTestSupport.liveThreads();
        manager.backupFrozenList();
        AppsTestSupport.joinAppThreads(before, AppFrozenManager.class.getName());
        Files.copy(new File(RestoreDataModel.getInstance().getBackupDir(), "frozen_list.xml").toPath(),
                new File(RestoreDataModel.getInstance().getRestoreDir(), "frozen_list.xml").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        before = AppsTestSupport.liveThreads();
        manager.restoreFrozenList();
        AppsTestSupport.joinAppThreads(before, AppFrozenManager.class.getName());
        ShadowLooper.idleMainLooper();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED, pm.getApplicationEnabledSetting(idle));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, pm.getApplicationEnabledSetting(mail));
    }
}
