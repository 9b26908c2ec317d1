package com.talletia.heartyservice.appwidget;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.runLauncherApps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class LargeWidgetAnimationActivityTest {

    @Test
    public void widgetSpeedUpCleansThenRefreshesTheWidgetAndCloses() throws Exception {
        runLauncherApps("com.example.game");
        Intent fromWidget = new Intent().putExtra("widget_mem_percent", 80);
        fromWidget.setSourceBounds(new Rect(100, 100, 400, 200));
        LargeWidgetAnimationActivity activity =
                Robolectric.buildActivity(LargeWidgetAnimationActivity.class, fromWidget).setup().get();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity.getApplication()).getAllStartedServices().stream().anyMatch(started ->
                started.getComponent() != null
                        && WidgetMemUpdateService.class.getName().equals(started.getComponent().getClassName())));
    }

    /** Screen off, on and off again: the speed-up service bound at the start is unbound once. */
    @Test
    public void pausedTwiceUnbindsTheServiceOnce() {
        runLauncherApps("com.example.game");
        Intent fromWidget = new Intent().putExtra("widget_mem_percent", 80);
        fromWidget.setSourceBounds(new Rect(100, 100, 400, 200));
        ActivityController<LargeWidgetAnimationActivity> controller =
                Robolectric.buildActivity(LargeWidgetAnimationActivity.class, fromWidget).setup();
        shadowOf(Looper.getMainLooper()).idle();
        int unbound = shadowOf(controller.get().getApplication()).getUnboundServiceConnections().size();
        controller.pause().resume().pause();
        assertEquals(unbound + 1, shadowOf(controller.get().getApplication()).getUnboundServiceConnections().size());
    }
}
