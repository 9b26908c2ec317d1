/*
 * Launches the exam screen under the UI-process application and reads the statistics counter under
 * key "i14" after each showing. Launching counts once, and a pause followed by a resume must add
 * exactly one more.
 */
package com.talletia.mifavor.widget;

import static org.junit.Assert.assertEquals;

import com.talletia.heartyservice.examination.MainExamActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A base screen records one statistics event (its module's opening count) each time it is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class ScreenStatisticsTest {

    @Test
    public void eachShowingOfAScreenCountsOnce() {
        ActivityController<MainExamActivity> screen =
                Robolectric.buildActivity(MainExamActivity.class).setup();
        // setup() takes the activity through create, start and resume, which counts as the first
        // showing.
        assertEquals(1, HeartyServiceApp.getDefault().find("i14"));
        screen.pause().resume();
        assertEquals(2, HeartyServiceApp.getDefault().find("i14"));
    }
}
