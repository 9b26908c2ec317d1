package com.talletia.heartyservice.apksmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.talletia.heartyservice.common.datatype.DefaultSettingAppInfo;
import com.talletia.heartyservice.common.datatype.MoveableAppInfo;
import com.talletia.heartyservice.common.datatype.SDCardApksInfo;
import com.talletia.heartyservice.common.datatype.UninstallableAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApksManagerServiceTest {

    /** What the service reports back through its callback. */
    static class Lists extends IApksManagerCallBack.Stub {
        final List<List<UninstallableAppInfo>> installed = Collections.synchronizedList(new ArrayList<>());
        final List<List<MoveableAppInfo>> moveable = Collections.synchronizedList(new ArrayList<>());
        final List<List<DefaultSettingAppInfo>> defaults = Collections.synchronizedList(new ArrayList<>());
        final List<Boolean> backups = Collections.synchronizedList(new ArrayList<>());

        public void UpdateUninstallableAppList(List<UninstallableAppInfo> list, boolean inData) {
            installed.add(list);
        }

        public void UpdateMoveableAppList(List<MoveableAppInfo> list) {
            moveable.add(list);
        }

        public void UpdateDefaultSettingAppList(List<DefaultSettingAppInfo> list) {
            defaults.add(list);
        }

        public void UpdateSDCardApksList(List<SDCardApksInfo> list) {
        }

        public void NotifyBackupApkResult(boolean success) {
            backups.add(success);
        }

        public void NotifyProgress(String progress, String task) {
        }
    }

    private static UninstallableAppInfo find(List<UninstallableAppInfo> list, String pkg) {
        for (UninstallableAppInfo info : list) {
            if (pkg.equals(info.packageName)) {
                return info;
            }
        }
        return null;
    }

    private IApksManagerService bind(Lists lists) throws RemoteException {
        ApksManagerService service = Robolectric.buildService(ApksManagerService.class).create().get();
        IApksManagerService binder = IApksManagerService.Stub.asInterface(service.onBind(new Intent()));
        binder.registerCallBack(lists);
        return binder;
    }

    @Test
    public void listsInstalledAppsWithSizesAndUninstallsOne() throws Exception {
        AppsTestSupport.installApp("com.example.game", 1000, 200, 30);
        Lists lists = new Lists();
        IApksManagerService binder = bind(lists);

        binder.listUninstallableApp(true);
        AppsTestSupport.waitFor(() -> lists.installed.size() == 1);
        UninstallableAppInfo game = find(lists.installed.get(0), "com.example.game");
        assertEquals(1230L, game.storageSpace);
        assertEquals(null, find(lists.installed.get(0), RuntimeEnvironment.getApplication().getPackageName()));

        binder.uninstallApp(Collections.singletonList(game));
        Map<String, ?> pendingDeletes = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "pendingDeleteCallbacks");
        for (int i = 0; i < 1000 && !pendingDeletes.containsKey("com.example.game"); i++) {
            Thread.sleep(10);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).doPendingUninstallCallbacks();
        AppsTestSupport.waitFor(() -> lists.installed.size() == 2);
        assertEquals(null, find(lists.installed.get(1), "com.example.game"));
    }

    /** The screen's callback as the service holds it when the screen runs in the ":ui" process: reached through parcels. */
    private static IApksManagerCallBack inUiProcess(final IApksManagerCallBack.Stub screen) {
        return IApksManagerCallBack.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                Parcel answer = Parcel.obtain();
                try {
                    return screen.transact(code, data, answer, flags);
                } finally {
                    answer.recycle();
                }
            }
        });
    }

    @Test
    public void installedAppsReachAScreenInTheUiProcess() throws Exception {
        AppsTestSupport.installApp("com.example.game", 1000, 200, 30);
        AppsTestSupport.installApp("com.example.mail", 400, 0, 0);
        Lists lists = new Lists();
        ApksManagerService service = Robolectric.buildService(ApksManagerService.class).create().get();
        IApksManagerService binder = IApksManagerService.Stub.asInterface(service.onBind(new Intent()));
        binder.registerCallBack(inUiProcess(lists));

        binder.listUninstallableApp(true);
        AppsTestSupport.waitFor(() -> lists.installed.size() == 1);
        UninstallableAppInfo game = find(lists.installed.get(0), "com.example.game");
        assertNotNull(game);
        assertEquals(1230L, game.storageSpace);
        assertEquals(400L, find(lists.installed.get(0), "com.example.mail").storageSpace);
    }

    @Test
    public void backupOnAPhoneWithoutAnSdCardReportsAFailure() throws Exception {
        AppsTestSupport.installApp("com.example.game", 1000, 0, 0);
        AppsTestSupport.installApp("com.example.mail", 400, 0, 0);
        Lists lists = new Lists();
        IApksManagerService binder = bind(lists);
        UninstallableAppInfo game = new UninstallableAppInfo();
        game.packageName = "com.example.game";
        UninstallableAppInfo mail = new UninstallableAppInfo();
        mail.packageName = "com.example.mail";

        binder.backupApks(Arrays.asList(game, mail), "20260101-120000");
        AppsTestSupport.waitFor(() -> lists.backups.size() == 1);
        assertFalse(lists.backups.get(0));
    }

    @Test
    public void moveToSdFailsWhereThePlatformHasNoObserverMoveAndTheListIsReloaded() throws Exception {
        AppsTestSupport.installApp("com.example.game", 1000, 0, 0);
        Lists lists = new Lists();
        IApksManagerService binder = bind(lists);
        MoveableAppInfo app = new MoveableAppInfo();
        app.packageName = "com.example.game";

        binder.moveApptoSD(Collections.singletonList(app));
        AppsTestSupport.waitFor(() -> lists.moveable.size() == 1);
        assertEquals(0, RuntimeEnvironment.getApplication().getPackageManager()
                .getApplicationInfo("com.example.game", 0).flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE);
        assertTrue(lists.moveable.get(0) != null);
    }

    @Test
    public void clearsAnAppsDefaultSettings() throws Exception {
        AppsTestSupport.installApp("com.example.browser", 0, 0, 0);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        pm.addPreferredActivity(web, IntentFilter.MATCH_CATEGORY_SCHEME, null,
                new ComponentName("com.example.browser", "com.example.browser.Main"));
        Lists lists = new Lists();
        IApksManagerService binder = bind(lists);

        binder.listDefaultSettingApp();
        AppsTestSupport.waitFor(() -> lists.defaults.size() == 1);
        assertEquals(1, lists.defaults.get(0).size());
        assertEquals("com.example.browser", lists.defaults.get(0).get(0).packageName);

        binder.clearDefaultSetting(lists.defaults.get(0));
        AppsTestSupport.waitFor(() -> lists.defaults.size() == 2);
        assertTrue(lists.defaults.get(1).isEmpty());
    }
}
