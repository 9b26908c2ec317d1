package com.talletia.heartyservice.appwidget;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.runLauncherApps;
import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.appwidget.refactor.SpeedupWidgetProvider;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.speedup.SpeedUpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WidgetAnimServiceTest {

    @Test
    public void memoryWidgetTapCleansAndToastsTheFreedMemoryAndStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        runLauncherApps("com.example.game", "com.example.chat");
        SpeedUpService speedUp = Robolectric.buildService(SpeedUpService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE")
                        .setPackage("com.talletia.heartyservice"),
                new ComponentName(app, SpeedUpService.class), speedUp.onBind(new Intent()));
        SysInfo.setAvailableMemory(1024L << 20);
        ActivityManager.MemoryInfo afterClean = new ActivityManager.MemoryInfo();
        afterClean.availMem = 1536L << 20;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(afterClean);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 100000, 100000);

        // the memory widget, as WidgetReceiver draws it, and a tap on it
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(SpeedupWidgetProvider.class, R.layout.mem_widget_layout);
        new WidgetReceiver().onReceive(app, new Intent(
                "com.talletia.heartyservice.appwidget.WidgetReceiver.memPercent").putExtra("widget_percent", 70));
        shadowOf(app).clearStartedServices();
        shadowOf(widgets).getViewFor(id).findViewById(R.id.mem_widget).performClick();
        Intent tap = shadowOf(app).getNextStartedService();
        assertEquals(id, tap.getIntExtra("widget_id_key", -1));
        Robolectric.buildService(WidgetAnimService.class, tap).create().startCommand(0, 1);

        // 100 MB of the data partition comes free while the clean runs
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 125600, 125600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        assertEquals(app.getString(R.string.widget_clear_result, "512.0MB", "100.0MB"), toast);
        assertFalse(toast.contains("%"));
    }

    /** Each broadcast gets a new receiver, and each update replaces the whole widget, as on a phone. */
    @Test
    public void aTitleChangeKeepsThePercentShownAndInTheWidgetsTap() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        int id = shadowOf(widgets).createWidget(SpeedupWidgetProvider.class, R.layout.mem_widget_layout);
        new WidgetReceiver().onReceive(app, new Intent(
                "com.talletia.heartyservice.appwidget.WidgetReceiver.memPercent").putExtra("widget_percent", 70));
        new WidgetReceiver().onReceive(app, new Intent("com.talletia.heartyservice.appwidget.WidgetReceiver.updateMem")
                .putExtra("title", app.getString(R.string.widget_title_1)).putExtra("widget_id", id));
        assertEquals("70", ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.mem_widget_percent))
                .getText().toString());
        shadowOf(app).clearStartedServices();
        shadowOf(widgets).getViewFor(id).findViewById(R.id.mem_widget).performClick();
        assertEquals(70, shadowOf(app).getNextStartedService().getIntExtra("widget_mem_percent", 0));
    }
}
