/*
 * Checks that the rocket shortcut activity makes SpeedUpService stop the running apps. Robolectric
 * is told to answer a bind to the service's action with an in-process service instance. The
 * activity is then built, and two seconds of main-looper time are run for the launch. Completion
 * is detected from the remove-task broadcasts that carry the stopped packages, and the package
 * must also be gone from the running list.
 */
package com.talletia.heartyservice.speedup.client;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.checkedState;
import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.runLauncherApps;
import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.talletia.heartyservice.speedup.SpeedUpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class AccShortcutActivityV2Test {

    @Test
    public void rocketShortcutHasTheServiceStopTheRunningApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        runLauncherApps("com.example.game");
        SpeedUpService service = Robolectric.buildService(SpeedUpService.class).create().get();
        // The intent here has an action and a package but no class; a bind from the activity
        // reaches this service only if its intent matches these fields.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE")
                        .setPackage("com.talletia.heartyservice"),
                new ComponentName(app, SpeedUpService.class), service.onBind(new Intent()));

        Robolectric.buildActivity(AccShortcutActivityV2.class).setup();
        // Advances the main looper clock by 2 s, so delayed steps of the launch can run before
        // polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the stopped apps' tasks are removed from recents once the rocket has flown
        waitUntil(() -> stoppedTasks(app).contains("com.example.game"));
        assertEquals(-99, checkedState("com.example.game"));
    }

    /**
     * Gathers package names from the "pkglist" extra of every sent broadcast with the remove-task
     * action, in send order; other broadcasts are ignored.
     */
    private static java.util.List<String> stoppedTasks(Application app) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("HEARTYSERVICE_REMOVE_TASK".equals(sent.getAction())) {
                out.addAll(sent.getStringArrayListExtra("pkglist"));
            }
        }
        return out;
    }
}
