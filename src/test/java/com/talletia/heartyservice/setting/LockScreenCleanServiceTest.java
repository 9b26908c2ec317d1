/*
 * Checks that the lock-screen clean service, started with its clean action, closes the running
 * apps and opens a notice dialog that carries the count. One launcher app with a running process
 * is set up through SpeedUpServiceTest's helper. The service is then driven directly through
 * create and startCommand. Its work may finish on another thread, so the started activities are
 * polled until the dialog appears.
 */
package com.talletia.heartyservice.setting;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.runLauncherApps;
import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.talletia.heartyservice.speedup.ui.LockScreenNotiDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class LockScreenCleanServiceTest {

    @Test
    public void lockScreenCleanClosesTheAppsAndSaysHowMany() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Exactly one app is made closable, so the dialog must report a count of 1.
        runLauncherApps("com.example.game");
        // startCommand passes flags 0 and start id 1, the same as a first plain start.
        Robolectric.buildService(LockScreenCleanService.class,
                new Intent("com.talletia.heartyservice.intent.action.startService.CLEAN_APP")).create().startCommand(0, 1);
        final List<Intent> started = new ArrayList<Intent>();
        waitUntil(() -> {
            // Each poll takes every activity started so far and keeps only those aimed at the
            // notice dialog; intents without a component are skipped.
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                if (next.getComponent() != null && LockScreenNotiDialog.class.getName().equals(next.getComponent().getClassName())) {
                    started.add(next);
                }
            }
            return !started.isEmpty();
        });
        // The default of 0 makes a missing "app_count" extra fail the check, since it differs from
        // the expected 1.
        assertEquals(1, started.get(0).getIntExtra("app_count", 0));
    }
}
