/*
 * Creates a power widget, sends it an update broadcast and checks that its text is the power_mode
 * entry for the current position. A tap must open PowerWidgetDialog. Picking two other modes in
 * that dialog must each show up on the widget. The widget view is fetched again after every
 * change, because the update replaces it.
 */
package com.talletia.heartyservice.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.power.SwitchTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PowerWidgetProviderTest {

    @Test
    public void updateShowsThePowerModeAndItsClickOpensTheDialog() {
        Application app = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(PowerWidgetProvider.class, R.layout.power_widget_layout);
        // Calls onReceive directly with the update action and the new widget's id, so no broadcast
        // delivery is needed.
        new PowerWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));

        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        // The label is looked up by the index that SwitchTools reports, so the test follows
        // whatever mode is current.
        String expected = app.getResources().getStringArray(R.array.power_mode)[new SwitchTools(app).getPosition(4)];
        assertEquals(expected, ((TextView) widget.findViewById(R.id.power_widget_txt)).getText().toString());

        widget.findViewById(R.id.power_widget).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PowerWidgetDialog.class.getName(), opened.getComponent().getClassName());

        // a mode chosen in the dialog is applied and the widget then shows it
        String[] titles = app.getResources().getStringArray(R.array.power_mode);
        int first = new SwitchTools(app).getPosition(4);
        // Picks the two positions after the current one, wrapping at 4. For example, current 3
        // gives 0 and then 1.
        for (int position : new int[] {(first + 1) % 4, (first + 2) % 4}) {
            // A fresh dialog is built from the same intent for each pick, and the looper is idled
            // so the applied mode reaches the widget.
            PowerWidgetDialog dialog = Robolectric.buildActivity(PowerWidgetDialog.class, opened).setup().get();
            shadowOf((ListView) dialog.findViewById(R.id.power_mode_list)).performItemClick(position);
            shadowOf(Looper.getMainLooper()).idle();
            widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
            assertEquals(titles[position], ((TextView) widget.findViewById(R.id.power_widget_txt)).getText().toString());
        }
    }
}
