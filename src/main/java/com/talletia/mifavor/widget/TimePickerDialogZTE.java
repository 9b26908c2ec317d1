/*
 * An alert dialog that hosts a TimePickerZTE preset to the given hour, minute and 12- or 24-hour
 * mode, with OK and Cancel buttons whose clicks both come to this dialog's onClick. Only the
 * positive button reports, handing the picker's hour and minute to the listener. setColor needs
 * the buttons to exist, so it has an effect only after show().
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * A dialog with a TimePickerZTE; its positive button reports the picked time.
 */
public class TimePickerDialogZTE extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * hourOfDay is on the 0-23 scale, as TimePicker.getHour returns it, whatever the display mode.
     */
    public interface OnTimeSetListener {
        void onTimeSet(TimePickerZTE view, int hourOfDay, int minute);
    }

    private final TimePickerZTE mTimePicker;
    private final OnTimeSetListener mListener;

    public TimePickerDialogZTE(Context context, OnTimeSetListener listener, int hourOfDay,
            int minute, boolean is24HourView) {
        this(context, 0, listener, hourOfDay, minute, is24HourView);
    }

    public TimePickerDialogZTE(Context context, int themeResId, OnTimeSetListener listener,
            int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId);
        mListener = listener;
        // Built with the dialog's context rather than the caller's.
        mTimePicker = new TimePickerZTE(getContext());
        mTimePicker.setIs24HourView(is24HourView);
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minute);
        setView(mTimePicker);
        // The button labels are the platform's ok and cancel strings.
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A negative click, or a null listener, does nothing here.
        if (which == BUTTON_POSITIVE && mListener != null) {
            // clearFocus commits a value still being typed into a picker field, so getHour and
            // getMinute return what the user entered.
            mTimePicker.clearFocus();
            mListener.onTimeSet(mTimePicker, mTimePicker.getHour(), mTimePicker.getMinute());
        }
    }

    /**
     * Colours the buttons; call it after show(), once they exist.
     */
    public void setColor(int color) {
        // A button that does not exist yet is skipped, so a call before show() changes nothing.
        for (int which : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            Button button = getButton(which);
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }
}
