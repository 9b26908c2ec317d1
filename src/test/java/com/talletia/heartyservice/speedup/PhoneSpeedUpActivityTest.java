/*
 * Checks the memory speed-up screen from its intent to the one-tap close. Three launcher apps are
 * given running processes, and one of them is marked as not allowed to be killed through the user
 * strategy provider. The test first confirms that the action resolves to this activity. It then
 * waits until the adapter counts only the two closable apps, lets the list animation run, taps the
 * speed-up button and waits until both apps are gone from the shared running-process list.
 */
package com.talletia.heartyservice.speedup;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.checkedState;
import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.runLauncherApps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.strategy.UserStrategyProviderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class PhoneSpeedUpActivityTest {
    private static final String GAME = "com.example.game";
    private static final String CHAT = "com.example.chat";
    private static final String KEEP = "com.example.keep";

    /**
     * Polls up to 300 rounds; each round advances the main looper clock by 100 ms and sleeps 10 ms
     * of real time so background threads can post results. That gives up to 30 s of looper time.
     * The last assert gives a plain failure if the condition never holds.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Reads private fields by reflection, so renaming "mAdapter" or "totalRunningProc", or
     * changing the counter away from a long, breaks this helper at run time.
     */
    private static long listed(PhoneSpeedUpActivity activity) {
        Object adapter = ReflectionHelpers.getField(activity, "mAdapter");
        return ReflectionHelpers.<Long>getField(adapter, "totalRunningProc");
    }

    @Test
    public void memorySpeedUpListsTheRunningAppsAndClosesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        runLauncherApps(GAME, CHAT, KEEP);
        ContentValues keep = new ContentValues();
        keep.put("pkg_name", KEEP);
        // An allow_killed value of 0 is what keeps KEEP out of the list, leaving a count of 2.
        keep.put("allow_killed", 0);
        app.getContentResolver().insert(UserStrategyProviderSettings.UserStrategy.CONTENT_URI, keep);

        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.SPEED_UP_MEMORY")
                .setPackage(app.getPackageName());
        // Resolving through the package manager checks that the manifest routes this action to the
        // activity, not just that the class can be built.
        assertEquals(PhoneSpeedUpActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        final PhoneSpeedUpActivity activity = Robolectric.buildActivity(PhoneSpeedUpActivity.class, intent).setup().get();
        // the two apps that may be closed are listed, the protected one is not; the list then slides up
        waitFor(() -> listed(activity) == 2);
        // 30 rounds of 100 ms give the list 3 s of looper time to finish sliding up before the
        // button is tapped.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        activity.findViewById(R.id.one_key_speed).performClick();
        // checkedState returns -99 once a package is absent from the list, so this waits until
        // both closable apps have been removed.
        waitFor(() -> checkedState(GAME) == -99 && checkedState(CHAT) == -99);
    }
}
