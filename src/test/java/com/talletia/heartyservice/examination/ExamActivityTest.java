package com.talletia.heartyservice.examination;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;

import com.talletia.heartyservice.main.UiProcessApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class ExamActivityTest {

    @Test
    public void examinationActionChecksUpAndFixesWhatItCan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        Settings.Global.putInt(cr, Settings.Global.ADB_ENABLED, 1);
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.EXAMINATION")
                .setPackage(app.getPackageName());
        assertEquals(ExamActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        ExamActivity activity = Robolectric.buildActivity(ExamActivity.class, intent).setup().get();
        for (int i = 0; i < 400 && ReflectionHelpers.<Integer>getField(activity, "optimizedItemSize") == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(0, Settings.Global.getInt(cr, Settings.Global.ADB_ENABLED));
    }
}
