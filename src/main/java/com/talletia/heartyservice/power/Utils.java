package com.talletia.heartyservice.power;

import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;

/**
 * Shows an amount of time on the power screens.
 */
public class Utils {

    /**
     * Writes the seconds as hours and minutes into the view, if it is a TextView.
     */
    public static void setTimeAmount(View view, int seconds) {
        if (view instanceof TextView) {
            int hours = seconds / 3600;
            int minutes = seconds % 3600 / 60;
            ((TextView) view).setText(view.getContext().getString(R.string.remaining_time_value, hours, minutes));
        }
    }
}
