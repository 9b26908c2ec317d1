/*
 * Checks that AutoCloseBackgroundProcessTask runs to the end and closes a running launcher app.
 * SpeedUpServiceTest.runLauncherApps sets up the running package, the task runs on the thread
 * pool, and the test waits until it has FINISHED. SpeedUpServiceTest.checkedState then reports the
 * package's state.
 */
package com.talletia.heartyservice.examination;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import com.talletia.heartyservice.main.UiProcessApp;
import com.talletia.heartyservice.speedup.SpeedUpServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class AutoCloseBackgroundProcessTaskTest {

    @Test
    public void taskListsTheRunningAppsClosesThemAndEnds() throws Exception {
        SpeedUpServiceTest.runLauncherApps("com.example.game");
        final AutoCloseBackgroundProcessTask task = new AutoCloseBackgroundProcessTask(RuntimeEnvironment.getApplication());
        // The task runs on the thread pool, so the test thread stays free to poll its status.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        SpeedUpServiceTest.waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The expected value -99 is what SpeedUpServiceTest.checkedState returns for the package
        // once the task has run.
        assertEquals(-99, SpeedUpServiceTest.checkedState("com.example.game"));
    }
}
