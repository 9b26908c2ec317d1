package com.talletia.heartyservice.apksmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 6: a tap on an app's row on the freezing screen freezes it, a second tap unfreezes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class AppFrozenActivityTest {

    /** The box's icons after its first page wait until the test opens the gate, as icons take their time on a device. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class PagedIcons extends ShadowApplicationPackageManager {
        static final CountDownLatch OPEN = new CountDownLatch(1);
        static int sLoaded;

        @Implementation
        @Override
        protected Drawable getApplicationIcon(ApplicationInfo info) throws PackageManager.NameNotFoundException {
            for (StackTraceElement frame : new Throwable().getStackTrace()) {
                if (frame.getClassName().startsWith(FrozenAppBoxActivity.class.getName())) {
                    try {
                        if (++sLoaded > 16) {
                            OPEN.await();
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    break;
                }
            }
            return super.getApplicationIcon(info);
        }
    }

    private static void tap(ListView list, String pkg) {
        ListAdapter rows = list.getAdapter();
        for (int i = rows.getCount() - 1; i >= 0; i--) { // a group's header comes before its rows
            if (rows.getItem(i) instanceof CommonListItem && pkg.equals(((CommonListItem) rows.getItem(i)).getTag())) {
                shadowOf(list).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(pkg + " is not listed");
    }

    /** An installed app with an icon on the launcher, which the freezing screen lists. */
    static void installLaunchable(String pkg) {
        AppsTestSupport.installApp(pkg, 0, 0, 0);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    @Test
    public void tappedAppIsFrozenAndAMistakenTapUndone() {
        installLaunchable("com.example.game");
        installLaunchable("com.example.mail");
        // the App-freezing tool's action
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.APPS_CLEAN");
        assertEquals(AppFrozenActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        AppFrozenActivity activity = Robolectric.buildActivity(AppFrozenActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.frozen_list);
        AppsTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);

        tap(list, "com.example.game");
        tap(list, "com.example.mail"); // the wrong app, tapped again to undo
        tap(list, "com.example.mail");

        PackageManager pm = activity.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, pm.getApplicationEnabledSetting("com.example.game"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting("com.example.mail"));
    }

    @Test
    public void tapsOnTheSettingsSwitchesTurnThemOff() {
        installLaunchable("com.example.game");
        installLaunchable("com.example.mail");
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.APPS_CLEAN");
        AppFrozenActivity activity = Robolectric.buildActivity(AppFrozenActivity.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(R.id.appfrozen_setting);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        AppFrozenSettings settings = Robolectric.buildActivity(AppFrozenSettings.class, opened).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.content);

        CheckBoxPreference autoFreeze = fragment.findPreference(settings.getString(R.string.app_frozen_set_switch));
        autoFreeze.performClick();
        assertFalse(autoFreeze.isChecked());
        assertEquals(0, SettingUtils.getIntSetting(SettingUtils.getSharedPreferences("settings"),
                AppFrozenSettings.AUTO_FROZEN_SWITCH, AppFrozenSettings.AUTO_FROZEN_SWITCH_DEFAULT));
        CheckBoxPreference notification = fragment.findPreference(settings.getString(R.string.app_frozen_notification));
        notification.performClick();
        assertFalse(notification.isChecked());
        assertEquals(0, SettingUtils.getIntSetting(SettingUtils.getSharedPreferences("settings"),
                AppFrozenSettings.FROZEN_NOTIFICATION, AppFrozenSettings.FROZEN_NOTIFICATION_DEFAULT));
    }

    @Test
    public void appsTappedInTheBoxsRemoveModeLeaveTheBoxAndAreUnfrozen() throws Exception {
        installLaunchable("com.example.game");
        installLaunchable("com.example.mail");
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.APPS_CLEAN");
        AppFrozenActivity activity = Robolectric.buildActivity(AppFrozenActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.frozen_list);
        AppsTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        tap(list, "com.example.game");
        tap(list, "com.example.mail");
        // the box's shortcut, added from its row with the reminder turned off, opens the box
        SettingUtils.putBooleanSetting(activity, "frozen_shorttcut_reminder", Boolean.FALSE);
        activity.findViewById(R.id.shortcut_layout).performClick();
        Intent shortcut = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        Set<Thread> before = AppsTestSupport.liveThreads();
        FrozenAppBoxActivity box = Robolectric.buildActivity(FrozenAppBoxActivity.class, shortcut).setup().visible().get();
        AppsTestSupport.waitFor(() -> box.findViewById(R.id.grid_view) != null
                && ((GridView) box.findViewById(R.id.grid_view)).getChildCount() == 2);

        // a long press enters remove mode, a tap removes that app and the other stays
        GridView grid = box.findViewById(R.id.grid_view);
        grid.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        grid = box.findViewById(R.id.grid_view);
        String kept = ((TextView) grid.getChildAt(1).findViewById(R.id.app_name)).getText().toString();
        grid.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        GridView shown = box.findViewById(R.id.grid_view);
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals(1, shown.getChildCount());
        assertEquals(kept, ((TextView) shown.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        // the last app tapped too: the box shows that it is empty and leaves remove mode
        shown.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, box.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, box.findViewById(R.id.normal_title).getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.remove_title).getVisibility());
        PackageManager pm = box.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting("com.example.game"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting("com.example.mail"));
        AppsTestSupport.joinAppThreads(before, "com.talletia.heartyservice.apksmanager");
    }

    @Test
    @Config(shadows = PagedIcons.class)
    public void anAppRemovedWhileTheBoxsIconsLoadLeavesTheOthersLoading() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (int i = 10; i < 50; i++) {
            installLaunchable("com.example.app" + i);
            pm.setApplicationEnabledSetting("com.example.app" + i, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        }
        FrozenAppBoxActivity box = Robolectric.buildActivity(FrozenAppBoxActivity.class).setup().visible().get();
        AppsTestSupport.waitFor(() -> box.findViewById(R.id.grid_view) != null
                && ((GridView) box.findViewById(R.id.grid_view)).getChildCount() == 16);

        // the first page is shown while the rest still load: an app is removed from it
        ((GridView) box.findViewById(R.id.grid_view)).getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        GridView grid = box.findViewById(R.id.grid_view);
        String removed = ((FrozenApp) grid.getAdapter().getItem(0)).packageName;
        grid.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        PagedIcons.OPEN.countDown();

        // the 39 apps left in the box all get their icons
        AppsTestSupport.waitFor(() -> {
            List<FrozenApp> apps = ReflectionHelpers.getField(box, "frozenApps");
            return apps.size() == 39 && apps.stream().allMatch(app -> app.icon != null && !app.packageName.equals(removed));
        });
    }
}
