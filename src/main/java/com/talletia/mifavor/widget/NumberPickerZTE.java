/*
 * Wraps the platform value-change callback so the caller's listener receives this picker typed as
 * NumberPickerZTE; a null listener clears the platform callback instead of wrapping it.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The mifavor number picker; its listener is told of the NumberPickerZTE whose value changed.
 */
public class NumberPickerZTE extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerZTE picker, int oldVal, int newVal);
    }

    public NumberPickerZTE(Context context) {
        super(context);
    }

    public NumberPickerZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // this inside the lambda is the enclosing picker, the same object as the picker argument
        // but with the subclass type.
        super.setOnValueChangedListener(listener == null ? null
                : (picker, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
    }
}
