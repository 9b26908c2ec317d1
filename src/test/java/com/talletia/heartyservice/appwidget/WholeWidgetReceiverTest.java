package com.talletia.heartyservice.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WholeWidgetReceiverTest {

    /** Each broadcast gets a new receiver, and each update replaces the whole widget, as on a phone. */
    @Test
    public void theMemoryPercentStaysWhenThePowerModeRedrawsTheWidget() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        int id = shadowOf(widgets).createWidget(WholeWidgetProvider.class, R.layout.whole_widget_layout);
        new WholeWidgetReceiver().onReceive(app, new Intent(
                "com.talletia.heartyservice.appwidget.WidgetReceiver.memPercent").putExtra("widget_percent", 70));
        new WholeWidgetReceiver().onReceive(app, new Intent(
                "com.talletia.heartyservice.appwidget.WidgetReceiver.updatePowerMode"));

        View widget = shadowOf(widgets).getViewFor(id);
        assertEquals("70", ((TextView) widget.findViewById(R.id.mem_widget_percent)).getText().toString());
        widget.findViewById(R.id.mem_widget).performClick();
        assertEquals(70, shadowOf(app).getNextStartedActivity().getIntExtra("widget_mem_percent", 0));
    }
}
