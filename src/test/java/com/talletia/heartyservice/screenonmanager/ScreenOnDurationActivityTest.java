package com.talletia.heartyservice.screenonmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.AppsStatisticsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreenOnDurationActivityTest {

    @Test
    public void todayPageShowsTheTimeAppsWereInFront() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        // the screen counts apps that the launcher shows
        ComponentName main = new ComponentName(game.packageName, game.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        shadowOf(usm).addEvent(game.packageName, now - 70000, UsageEvents.Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent(game.packageName, now - 10000, UsageEvents.Event.ACTIVITY_PAUSED);

        ScreenOnDurationActivity activity = Robolectric.buildActivity(ScreenOnDurationActivity.class).setup().get();
        for (int i = 0; i < 200 && ReflectionHelpers.getField(activity, "mViews") == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        View today = ReflectionHelpers.<List<View>>getField(activity, "mViews").get(0);
        assertEquals(AppsStatisticsUtils.formatElapsedTime(null, 60),
                ((TextView) today.findViewById(R.id.time_of_screen_on)).getText().toString());
    }
}
