/*
 * Creates a speed-up widget, taps its icon and checks the whole path. The tap must produce a
 * START_ACC broadcast that names SpeedupWidgetProvider explicitly, and that provider must then
 * start SpeedupWidgetService with START_SERVICE. Started services are cleared first, so only those
 * caused by the tap are read.
 */
package com.talletia.heartyservice.appwidget.refactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.talletia.heartyservice.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedupWidgetProviderTest {

    @Test
    public void tapOnTheWidgetReachesItsProviderWhichStartsTheClearing() {
        Application app = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(SpeedupWidgetProvider.class, R.layout.speed_up_widget_mfvclr);
        // Services started while the widget was created would otherwise mix with those caused by
        // the tap.
        shadowOf(app).clearStartedServices();

        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.acc_icon).performClick();
        // Idling delivers the broadcast that the click sent, so the provider has run before the
        // intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The last broadcast is taken as the tap's, because it was sent after all the others.
        Intent tap = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.appwidget.action.START_ACC", tap.getAction());
        // explicit, so that the manifest receiver gets it on Android 8 and later
        assertEquals(SpeedupWidgetProvider.class.getName(), tap.getComponent().getClassName());
        List<String> started = new ArrayList<String>();
        // Drains the queue of started services, recording each as class name plus action.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            started.add(service.getComponent().getClassName() + " " + service.getAction());
        }
        assertTrue(started.contains(SpeedupWidgetService.class.getName() + " START_SERVICE"));
    }
}
