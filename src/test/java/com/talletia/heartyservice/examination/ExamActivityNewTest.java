package com.talletia.heartyservice.examination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.provider.Settings;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.UiProcessApp;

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
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class ExamActivityNewTest {

    @Test
    public void checkUpScreenOptimisesAndRaisesTheScore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        Settings.Global.putInt(cr, Settings.Global.ADB_ENABLED, 1);
        SettingUtils.putIntSetting(app, "exam_result_score", 40);

        ExamActivityNew activity = Robolectric.buildActivity(ExamActivityNew.class).setup().get();
        for (int i = 0; i < 400 && ReflectionHelpers.getField(activity, "optimizedParentsList") == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(0, Settings.Global.getInt(cr, Settings.Global.ADB_ENABLED));
        assertTrue(ReflectionHelpers.<List<?>>getField(activity, "optimizedList").size() > 0);
        int lost = 0;
        for (ExamListItem item : ReflectionHelpers.<List<ExamListItem>>getField(activity, "unOptimizedList")) {
            lost += item.getScore();
        }
        int score = SettingUtils.getIntSetting(app, "exam_result_score", -1);
        assertEquals(Math.max(50, 100 - lost), score);
        assertTrue(score > 40);
    }

    @Test
    public void eachOptimisedGroupWithItemsEndsShownUnderItsOwnTitle() throws Exception {
        // SMS interception's standard mode is off, so the last group (others) has nothing optimised
        ConfigDao.updateSMSInterceptModeFlags(-1, 1, false);
        ExamActivityNew activity = Robolectric.buildActivity(ExamActivityNew.class).setup().get();
        for (int i = 0; i < 600 && !ReflectionHelpers.<Boolean>getField(activity, "bCompleted"); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "bCompleted"));

        List<String> expected = new ArrayList<>();
        for (ExamParent group : ReflectionHelpers.<List<ExamParent>>getField(activity, "optimizedParentsList")) {
            if (!group.getChildren().isEmpty()) {
                expected.add(group.getTitle());
            }
        }
        List<String> shown = new ArrayList<>();
        for (ExamParent row : ReflectionHelpers.<List<ExamParent>>getField(activity, "showingList")) {
            if (row.getType() == R.layout.exam_parent_item) {
                shown.add(row.getTitle());
            }
        }
        assertEquals(expected, shown);
    }
}
