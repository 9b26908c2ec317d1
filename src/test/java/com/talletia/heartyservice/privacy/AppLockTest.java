package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;

import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Job 9: once the app lock runs, switching to a locked app opens AppUnlockActivity, which opens it on the password; an unlocked one opens nothing; the provider answers the lock's routes; the lock list shows each app in a row whose switch locks it, finds its apps by name, and its settings turn the lock off. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /** A password of the given type set, the app lock started and com.example.bank locked. */
    static Application lockBank(String password, int type) {
        Application app = RuntimeEnvironment.getApplication();
        // The app holds its own management permission on a device.
        shadowOf(app).grantPermissions("android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
        PrivacyFacade.setOldPassword(password);
        assertTrue(PrivacyHelper.createRSAKeyPair(password, type));
        PrivacyFacade.initAppLock();
        assertTrue(StandardInterfaceUtils.addLockedPackage("com.example.bank"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return app;
    }

    @Test
    public void switchingToALockedAppAsksToUnlock() {
        Application app = lockBank("1234", 0);
        assertTrue(PrivacyFacade.isPackageLocked("com.example.bank"));
        assertFalse(PrivacyFacade.isPackageLocked("com.example.news"));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started by the setup
        }

        PrivacyFacade.checkAppLockStatus("com.example.news", "com.example.news.MainActivity");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());

        PrivacyFacade.checkAppLockStatus("com.example.bank", "com.example.bank.MainActivity");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(AppUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals("com.example.bank", unlock.getStringExtra("packageName"));

        // The system's lock routes answer from the lock table and settings.
        Robolectric.setupContentProvider(PrivacyContentProvider.class, PrivacyContentProvider.AUTHORITY_PRIVACY);
        ContentResolver resolver = app.getContentResolver();
        String base = "content://" + PrivacyContentProvider.AUTHORITY_PRIVACY + "/app/lock/";
        try (Cursor cur = resolver.query(Uri.parse(base + "package_is_lock/com.example.bank;com.example.bank.MainActivity;android"),
                null, null, null, null)) {
            assertEquals(1, cur.getCount());
        }
        try (Cursor cur = resolver.query(Uri.parse(base + "package_is_lock/com.example.news"), null, null, null, null)) {
            assertEquals(0, cur.getCount());
        }
        try (Cursor cur = resolver.query(Uri.parse(base + "enable"), null, null, null, null)) {
            assertTrue(cur.moveToFirst());
            assertEquals("true", cur.getString(0));
        }
        try (Cursor cur = resolver.query(Uri.parse(base + "all_lock_apps_str"), null, null, null, null)) {
            assertTrue(cur.moveToFirst());
            assertEquals(PrivacyHelper.strList2String(PrivacyFacade.getAllLockedPackages()), cur.getString(0));
            assertTrue(cur.getString(0).contains("com.example.bank"));
        }

        // The unlock screen: a wrong password is counted, the right one opens the app.
        shadowOf(app).declareComponentUnbindable(
                new ComponentName("com.talletia.faceverify", "com.talletia.faceverify.FaceVerifyService"));
        AppUnlockActivity screen = Robolectric.buildActivity(AppUnlockActivity.class, unlock).setup().get();
        ShadowLooper.idleMainLooper();
        EditText input = screen.findViewById(R.id.password_input_area).findViewById(R.id.edit_input);
        input.setText("4321");
        screen.findViewById(R.id.login_btn).performClick();
        assertEquals(screen.getString(R.string.password_error1, 4),
                ((TextView) screen.findViewById(R.id.password_lbl2)).getText().toString());
        assertFalse(screen.isFinishing());
        input.setText("1234");
        screen.findViewById(R.id.login_btn).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the app's own screen, opened on the password
        }
        // unlocked now, switching to it asks no more
        PrivacyFacade.checkAppLockStatus("com.example.bank", "com.example.bank.MainActivity");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The names the app lock list shows, section by section. */
    private static java.util.Set<String> listed(AppLockActivity screen) {
        java.util.Set<String> names = new java.util.TreeSet<>();
        android.widget.ListView list = screen.findViewById(android.R.id.list);
        for (MultiSubListAdapter.Subject subject : ((MultiSubListAdapter) list.getAdapter()).getSubjects()) {
            for (Object item : subject.getCommonListItems()) {
                names.add(((AppLockItem) item).getAppName());
            }
        }
        return names;
    }

    /** A password set, two apps on the launcher (Bank One, News Daily), the app lock started with the bank locked, and its list open. */
    private static AppLockActivity openLockList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ZTE_HEARTYSERVICE_MANAGEMENT");
        PrivacyFacade.setOldPassword("1234");
        assertTrue(PrivacyHelper.createRSAKeyPair("1234", 0));
        // two apps on the launcher
        String[][] apps = {{"com.example.bank", "Bank One"}, {"com.example.news", "News Daily"}};
        for (String[] entry : apps) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = entry[0];
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = entry[0];
            info.applicationInfo.nonLocalizedLabel = entry[1];
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName main = new ComponentName(entry[0], entry[0] + ".MainActivity");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        }
        PrivacyFacade.initAppLock();
        assertTrue(StandardInterfaceUtils.addLockedPackage("com.example.bank"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        AppLockActivity screen = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        for (int i = 0; i < 500 && !listed(screen).contains("News Daily"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return screen;
    }

    /** The shown row of the app of that package in the lock list. */
    private static View row(AppLockActivity screen, String pkg) {
        ShadowLooper.idleMainLooper();
        android.widget.ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View btn = list.getChildAt(i).findViewById(R.id.btn);
            if (btn != null && pkg.equals(((AppLockItem) btn.getTag()).getPackageName())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(pkg + " has no row");
    }

    @Test
    public void eachRowShowsIconNameAndSwitchInOneRowAndItsSwitchLocksTheApp() throws Exception {
        AppLockActivity screen = openLockList();
        android.content.pm.PackageManager pm = screen.getPackageManager();
        for (String pkg : new String[] {"com.example.bank", "com.example.news"}) {
            View row = row(screen, pkg);
            TextView name = row.findViewById(R.id.name);
            assertEquals(pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString(), name.getText().toString());
            int[] at = new int[2];
            int left = -1;
            for (View part : new View[] {row.findViewById(R.id.img), name, row.findViewById(R.id.btn)}) {
                assertTrue(part.isShown() && part.getWidth() > 0 && part.getHeight() > 0);
                part.getLocationInWindow(at);
                // left to right, each within the row's height
                assertTrue(at[0] > left);
                left = at[0];
                int top = at[1];
                row.getLocationInWindow(at);
                assertTrue(top >= at[1] && top + part.getHeight() <= at[1] + row.getHeight());
            }
        }
        // each switch shows its app's lock and turns it on or off
        assertTrue(((CompoundButton) row(screen, "com.example.bank").findViewById(R.id.btn)).isChecked());
        CompoundButton news = row(screen, "com.example.news").findViewById(R.id.btn);
        assertFalse(news.isChecked());
        news.performClick();
        // the lock list is read again once its change is broadcast
        ShadowLooper.idleMainLooper();
        assertTrue(PrivacyFacade.isPackageLocked("com.example.news"));
        ((CompoundButton) row(screen, "com.example.bank").findViewById(R.id.btn)).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PrivacyFacade.isPackageLocked("com.example.bank"));
        assertTrue(((CompoundButton) row(screen, "com.example.news").findViewById(R.id.btn)).isChecked());
    }

    @Test
    public void lockListSearchesItsAppsAndItsSettingTurnsTheLockOff() throws Exception {
        AppLockActivity screen = openLockList();
        assertTrue(listed(screen).containsAll(java.util.Arrays.asList("Bank One", "News Daily")));
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(screen);
        assertTrue(screen.onCreateOptionsMenu(menu));
        android.widget.SearchView search = (android.widget.SearchView) menu.findItem(R.id.search).getActionView();
        search.setQuery("News", false);
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Collections.singleton("News Daily"), listed(screen));
        // a new term searches all the apps again, not the last result
        search.setQuery("Bank", false);
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Collections.singleton("Bank One"), listed(screen));

        // The settings turn the lock off
        assertTrue(shadowOf(screen).clickMenuItem(R.id.applock_setting));
        AppLockSettingActivity settings = Robolectric.buildActivity(AppLockSettingActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        AppLockSettingsFragment fragment = (AppLockSettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.content);
        androidx.preference.CheckBoxPreference lock = fragment.findPreference(settings.getString(R.string.all_lock_enable));
        assertTrue(lock.isChecked());
        assertTrue(PrivacyFacade.isEnableAppLock());
        lock.performClick();
        assertFalse(PrivacyFacade.isEnableAppLock());
    }
}
