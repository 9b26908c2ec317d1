/*
 * Checks ExamActivity as opened by its EXAMINATION action. With ADB and developer settings on and
 * a stored score of 40, the check-up must turn ADB off. It must store max(50, 100 − the
 * unoptimised items' scores) and show that score once the display settles. The call-interception
 * item is then fixed by hand, and after pause and resume the stored and shown score must rise by
 * 3.
 */
package com.talletia.heartyservice.examination;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.UiProcessApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class ExamActivityTest {

    @Test
    public void examinationActionChecksUpAndFixesWhatItCan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        Settings.Global.putInt(cr, Settings.Global.ADB_ENABLED, 1);
        Settings.Global.putInt(cr, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        SettingUtils.putIntSetting(app, "exam_result_score", 40);
        // setPackage limits resolution to this app, and the manifest must map the action to
        // ExamActivity.
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.EXAMINATION")
                .setPackage(app.getPackageName());
        assertEquals(ExamActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        ActivityController<ExamActivity> controller = Robolectric.buildActivity(ExamActivity.class, intent).setup();
        ExamActivity activity = controller.get();
        // The loop waits up to 400 × 25 ms, about 10 s, until optimizedItemSize is no longer 0.
        for (int i = 0; i < 400 && ReflectionHelpers.<Integer>getField(activity, "optimizedItemSize") == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(0, Settings.Global.getInt(cr, Settings.Global.ADB_ENABLED));

        // the screen ends on the score that the check-up computed, not the one stored before
        int lost = 0;
        ExamListItem intercept = null;
        // One pass over the unoptimised items both sums their scores and finds the
        // call-interception item by its title string.
        for (ExamListItem item : ReflectionHelpers.<List<ExamListItem>>getField(activity, "unOptimizedList")) {
            lost += item.getScore();
            if (activity.getString(R.string.auto_intercept_call_disabled).equals(item.optimizeTitle)) {
                intercept = item;
            }
        }
        int score = SettingUtils.getIntSetting(app, "exam_result_score", -1);
        assertEquals(Math.max(50, 100 - lost), score);
        // 60 steps of 500 ms run 30 s of main-looper time, so the score shown has time to reach
        // its final value.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        TextView shown = (TextView) activity.findViewById(R.id.main_score);
        assertEquals(String.valueOf(score), shown.getText().toString());

        // fixing an item by hand: its settings screen turns interception on, back on the check-up
        intercept.doOptimize();
        // This sets the interception flags the way the settings screen would, turning interception
        // on.
        ConfigDao.updateCallInterceptModeFlags(-1, 1, true);
        // Pausing and resuming makes the activity check again and pick up the changed setting.
        controller.pause().resume();
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        int fixed = SettingUtils.getIntSetting(app, "exam_result_score", -1);
        // The fixed item adds 3 points back: if 30 points were lost, the score goes from 70 to 73,
        // and the floor of 50 still applies. If the title was never matched, intercept is null and
        // the doOptimize call above fails.
        assertEquals(Math.max(50, 100 - lost + 3), fixed);
        assertEquals(String.valueOf(fixed), shown.getText().toString());
    }
}
