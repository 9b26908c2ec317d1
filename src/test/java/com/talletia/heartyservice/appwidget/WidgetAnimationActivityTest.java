package com.talletia.heartyservice.appwidget;

import static com.talletia.heartyservice.speedup.SpeedUpServiceTest.runLauncherApps;
import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class WidgetAnimationActivityTest {

    /** Screen off, on and off again, then closed: the speed-up service bound at the start is unbound once. */
    @Test
    public void pausedTwiceThenClosedUnbindsTheServiceOnce() {
        runLauncherApps("com.example.game");
        Intent fromWidget = new Intent().putExtra("widget_mem_percent", 80);
        fromWidget.setSourceBounds(new Rect(100, 100, 400, 200));
        ActivityController<WidgetAnimationActivity> controller =
                Robolectric.buildActivity(WidgetAnimationActivity.class, fromWidget).setup();
        shadowOf(Looper.getMainLooper()).idle();
        int unbound = shadowOf(controller.get().getApplication()).getUnboundServiceConnections().size();
        controller.pause().resume().pause().stop().destroy();
        assertEquals(unbound + 1, shadowOf(controller.get().getApplication()).getUnboundServiceConnections().size());
    }
}
