/*
 * Checkbox preference whose state changes only when the checkbox widget itself is toggled, not
 * when the row is clicked. Each bind attaches one shared listener that asks the preference change
 * listener and either saves the new state or flips the widget back.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class SettingsCheckBoxPreference extends CheckBoxPreference {

    private final Listener mListener = new Listener();

    public SettingsCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingsCheckBoxPreference(Context context) {
        this(context, null);
    }

    public SettingsCheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onBindView(View view) {
        // Attached after super binds, so a check change made during binding does not go through
        // the listener.
        CheckBox checkableView = (CheckBox) view.findViewById(android.R.id.checkbox);
        if (checkableView != null) {
            checkableView.setOnCheckedChangeListener(null);
        }
        super.onBindView(view);
        if (checkableView != null) {
            checkableView.setOnCheckedChangeListener(mListener);
        }
    }

    /**
     * Left empty so clicking the row does not toggle the preference.
     */
    @Override
    protected void onClick() {
    }

    private class Listener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // On rejection the widget is flipped back, which fires this listener again with the
            // restored value; on acceptance setChecked records the new state.
            if (!callChangeListener(isChecked)) {
                buttonView.setChecked(!isChecked);
            } else {
                setChecked(isChecked);
            }
        }
    }
}
