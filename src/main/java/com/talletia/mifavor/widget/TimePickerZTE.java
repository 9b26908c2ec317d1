/*
 * A subclass of the platform TimePicker whose three constructors pass straight to the matching
 * super constructors; TimePickerDialogZTE creates one and reads its hour and minute.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * The mifavor time picker.
 */
public class TimePickerZTE extends TimePicker {

    public TimePickerZTE(Context context) {
        super(context);
    }

    public TimePickerZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
