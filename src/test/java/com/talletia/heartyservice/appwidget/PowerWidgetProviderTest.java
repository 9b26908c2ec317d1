package com.talletia.heartyservice.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.power.SwitchTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PowerWidgetProviderTest {

    @Test
    public void updateShowsThePowerModeAndItsClickOpensTheDialog() {
        Application app = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(PowerWidgetProvider.class, R.layout.power_widget_layout);
        new PowerWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));

        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        String expected = app.getResources().getStringArray(R.array.power_mode)[new SwitchTools(app).getPosition(4)];
        assertEquals(expected, ((TextView) widget.findViewById(R.id.power_widget_txt)).getText().toString());

        widget.findViewById(R.id.power_widget).performClick();
        assertEquals(PowerWidgetDialog.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
