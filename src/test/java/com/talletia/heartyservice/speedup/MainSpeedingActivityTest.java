package com.talletia.heartyservice.speedup;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.runLauncherApps;
import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The speed-up screen lists what may be sped up and opens each list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class MainSpeedingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    private ApplicationInfo install(String pkg, ActivityInfo... receivers) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.receivers = receivers.length > 0 ? receivers : null;
        shadowOf(pm).installPackage(info);
        return info.applicationInfo;
    }

    /** Opens the speed-up screen, waits for its lists and taps one of them. */
    private Intent openListOfSpeedUpScreen(int item) throws Exception {
        final MainSpeedingActivity main = Robolectric.buildActivity(MainSpeedingActivity.class).setup().get();
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(main, "allScanFinished"));
        main.findViewById(item).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void autoStartScreenListsTheBootAppsAndOneKeyDisablesThem() throws Exception {
        final List<ComponentName> receivers = new ArrayList<ComponentName>();
        for (String pkg : new String[] {"com.example.alarm", "com.example.sync"}) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".BootReceiver";
            ri.activityInfo.applicationInfo = install(pkg);
            shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), ri);
            receivers.add(new ComponentName(pkg, ri.activityInfo.name));
        }

        AutorunAppActivity autorun = Robolectric.buildActivity(AutorunAppActivity.class,
                openListOfSpeedUpScreen(R.id.auto_running_app_item)).setup().get();
        assertEquals(autorun.getString(R.string.autorun_number_txt, 2),
                ((TextView) autorun.findViewById(R.id.autorun_number_label)).getText().toString());
        ListView list = (ListView) autorun.findViewById(R.id.autorun_list);
        assertEquals(2, list.getAdapter().getCount());
        // both rows are laid out on the screen, each with room
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(list.getChildAt(i).getHeight() > 0 && list.getChildAt(i).getWidth() > 0);
        }

        autorun.findViewById(R.id.key).performClick();
        Robolectric.buildActivity(OneKeySpeedActivity.class, shadowOf(autorun).getNextStartedActivity()).setup();
        waitUntil(() -> pm.getComponentEnabledSetting(receivers.get(0)) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && pm.getComponentEnabledSetting(receivers.get(1)) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        // an app removed since the list was made is left out, and the others are still listed
        shadowOf(pm).removePackage(SpeedupSettingUtils.getAutoRunAppInfoList().get(0).packageName);
        AutorunAppActivity again = Robolectric.buildActivity(AutorunAppActivity.class, autorun.getIntent()).setup().get();
        assertEquals(1, ((ListView) again.findViewById(R.id.autorun_list)).getAdapter().getCount());
    }

    @Test
    public void runningAppRowsHoldJustTheAppsNameIconAndCloseButton() throws Exception {
        List<String> labels = new ArrayList<String>();
        for (String pkg : new String[] {"com.example.game", "com.example.chat"}) {
            labels.add(pm.getApplicationLabel(install(pkg)).toString());
        }
        runLauncherApps("com.example.game", "com.example.chat");

        RunningAppActivity running = Robolectric.buildActivity(RunningAppActivity.class,
                openListOfSpeedUpScreen(R.id.running_app_item)).setup().get();
        ListView list = (ListView) running.findViewById(R.id.running_app_list);
        assertEquals(2, list.getAdapter().getCount());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.refName)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.itemImage)).getDrawable());
            assertNotNull(((ImageView) row.findViewById(R.id.itemStates)).getDrawable());
            // a row is no copy of the screen: no list, count or key of its own
            assertNull(row.findViewById(R.id.running_app_list));
            assertNull(row.findViewById(R.id.close_number_label));
            assertNull(row.findViewById(R.id.key));
        }
        assertTrue(names.containsAll(labels));
    }

    @Test
    public void backgroundAutoStartScreenShowsEachAppWithItsSwitchAndASwitchOffDisablesItsReceivers() throws Exception {
        for (String pkg : new String[] {"com.example.alarm", "com.example.sync"}) {
            ActivityInfo receiver = new ActivityInfo();
            receiver.packageName = pkg;
            receiver.name = pkg + ".BootReceiver";
            install(pkg, receiver);
        }
        final MainSpeedingActivity main = Robolectric.buildActivity(MainSpeedingActivity.class).setup().get();
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(main, "isListBackgroundAutoRunAppDone"));
        main.findViewById(R.id.background_auto_running_app_item).performClick();
        BackgroundAutorunAppActivity screen = Robolectric.buildActivity(BackgroundAutorunAppActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.background_autorun_list);
        // the open section's title, then one row for each app
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() == 3);

        List<String> names = new ArrayList<String>();
        for (int i = 1; i < 3; i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.name);
            CompoundButton btn = (CompoundButton) row.findViewById(R.id.btn);
            names.add(name.getText().toString());
            assertTrue(name.isShown() && name.getWidth() > 0 && name.getHeight() > 0);
            assertTrue(btn.isShown() && btn.getWidth() > 0 && btn.getHeight() > 0 && btn.isChecked());
        }
        assertEquals(java.util.Arrays.asList(pm.getApplicationLabel(pm.getApplicationInfo("com.example.alarm", 0)).toString(),
                pm.getApplicationLabel(pm.getApplicationInfo("com.example.sync", 0)).toString()), names);

        // switching the alarm app off has the service disable the receivers it found for it, and only those
        ((CompoundButton) list.getChildAt(1).findViewById(R.id.btn)).performClick();
        // the receivers the service read from the app's manifest (under Robolectric, the framework's one)
        Set<String> found = null;
        for (BackgroundAutoRunAppInfo info : SpeedupSettingUtils.getBackgroundAutoRunAppInfoList()) {
            found = "com.example.alarm".equals(info.packageName) ? info.receivers.keySet() : found;
        }
        final Set<String> receivers = found;
        assertTrue(!receivers.isEmpty());
        waitUntil(() -> {
            for (String receiver : receivers) {
                if (pm.getComponentEnabledSetting(new ComponentName("com.example.alarm", receiver))
                        != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    return false;
                }
            }
            return true;
        });
        for (String receiver : receivers) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    pm.getComponentEnabledSetting(new ComponentName("com.example.sync", receiver)));
        }
    }
}
