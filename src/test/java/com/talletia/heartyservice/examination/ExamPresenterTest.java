/*
 * Runs one full examine-and-optimize pass of ExamPresenter with ADB switched on in the emulated
 * global settings, and collects what it reports through a stub IExamView. The stub puts fixed
 * items and unfixed items into two lists, and its finish callback releases a latch that the test
 * thread waits on. After that the test checks three things: ADB is off again, at least one item
 * was reported fixed, and the stored "exam_result_score" equals 100 minus the summed scores of the
 * unfixed items, never less than 50.
 */
package com.talletia.heartyservice.examination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.provider.Settings;

import com.talletia.heartyservice.common.utils.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExamPresenterTest {

    @Test
    public void checkUpFixesWhatItCanAndScoresTheRest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        // ADB is turned on first so the examination has a setting it can change; the check after
        // the latch expects it back at 0.
        Settings.Global.putInt(cr, Settings.Global.ADB_ENABLED, 1);
        // Copy-on-write lists let the callbacks add from whatever thread the presenter reports on
        // while the test thread iterates them later.
        final List<ExamListItem> fixed = new CopyOnWriteArrayList<ExamListItem>();
        final List<ExamListItem> problems = new CopyOnWriteArrayList<ExamListItem>();
        final CountDownLatch done = new CountDownLatch(1);
        IExamView view = new IExamView() {
            public void onFoundUnOptimizedItem(ExamListItem item) {
                problems.add(item);
            }

            public void onFoundOptimizedItem(ExamListItem item) {
                fixed.add(item);
            }

            public void onExamStart() {
            }

            public void onListViewUpdate() {
            }

            public void onExamAndOptimizeFinish() {
                done.countDown();
            }

            public void onBackgroundExamFinish(int score) {
            }
        };

        new ExamPresenter(app, view, null).startExamAndOptimize();
        // Fails instead of hanging if the finish callback never comes within 30 seconds.
        assertTrue(done.await(30, TimeUnit.SECONDS));

        assertEquals(0, Settings.Global.getInt(cr, Settings.Global.ADB_ENABLED));
        int lost = 0;
        for (ExamListItem item : problems) {
            lost += item.getScore();
        }
        assertTrue(fixed.size() > 0);
        // Example: if the unfixed items' getScore values sum to 30, the stored score must be 70;
        // any sum of 50 or more pins the expected value at 50.
        assertEquals(Math.max(50, 100 - lost), SettingUtils.getIntSetting(app, "exam_result_score", -1));
    }
}
