package com.talletia.heartyservice.speedup;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.runLauncherApps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.clear.ClearTrashActivityTest;
import com.talletia.heartyservice.setting.SettingsScreensTest;
import com.talletia.heartyservice.speedup.grouListview.ProcessListItem;
import com.talletia.heartyservice.strategy.UserStrategyProviderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class PhoneSpeedUpActivityTest {
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static long listed(PhoneSpeedUpActivity activity) {
        Object adapter = ReflectionHelpers.getField(activity, "mAdapter");
        return ReflectionHelpers.<Long>getField(adapter, "totalRunningProc");
    }

    /** A finger drawn slowly up the view by dy px, from its bottom. */
    public static void dragUp(Activity activity, View view, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() - 2;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100L, action,
                    x, y - dy * Math.min(i, 10) / 10f, 0));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void memorySpeedUpShowsTheRunningAppsWholeAndClosesTheTickedOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = app.getSystemService(ActivityManager.class);
        for (String qualifiers : new String[] {"w320dp-h470dp", "w360dp-h640dp-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            // six apps that may be closed and a protected one, named for this size
            String base = "com.example" + qualifiers.length() + ".";
            String[] apps = new String[7];
            for (int i = 0; i < apps.length; i++) {
                apps[i] = base + "app" + i;
            }
            String keep = apps[6];
            runLauncherApps(apps);
            ContentValues protect = new ContentValues();
            protect.put("pkg_name", keep);
            protect.put("allow_killed", 0);
            app.getContentResolver().insert(UserStrategyProviderSettings.UserStrategy.CONTENT_URI, protect);

            Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.SPEED_UP_MEMORY")
                    .setPackage(app.getPackageName());
            assertEquals(PhoneSpeedUpActivity.class.getName(),
                    app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            final PhoneSpeedUpActivity activity = Robolectric.buildActivity(PhoneSpeedUpActivity.class, intent).setup().get();
            // the six apps that may be closed are listed, the protected one is not; the list then slides up
            waitFor(() -> listed(activity) == 6);
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

            // each row is seen whole, reached by finger drags; a finger on the fourth row's box unticks it
            ListView list = activity.findViewById(R.id.slide_list_view);
            View scroll = activity.findViewById(R.id.slide_scroll_view);
            String untick = apps[3];
            TreeSet<String> seen = new TreeSet<>();
            for (int drags = 0; drags < 20 && seen.size() < 6; drags++) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                    if (item instanceof ProcessListItem && ClearTrashActivityTest.whole(row)
                            && seen.add(((ProcessListItem) item).pkgname)
                            && untick.equals(((ProcessListItem) item).pkgname)) {
                        SettingsScreensTest.tap(activity, row.findViewById(R.id.right_layout));
                    }
                }
                dragUp(activity, scroll, scroll.getHeight() / 3);
            }
            assertEquals(qualifiers, Arrays.asList(apps).subList(0, 6), new ArrayList<>(seen));
            assertEquals(5, listed(activity));

            SettingsScreensTest.tap(activity, activity.findViewById(R.id.one_key_speed));
            // the close's thread has ended once its result reached the screen
            waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "hasMemoryScanCompleted"));
            for (String pkg : apps) {
                assertEquals(pkg, !pkg.equals(untick) && !pkg.equals(keep),
                        shadowOf(am).isPackageForceStopped(pkg));
            }
            activity.finish();
        }
    }
}
