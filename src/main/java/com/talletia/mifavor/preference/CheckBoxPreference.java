package com.talletia.mifavor.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The mifavor CheckBoxPreference, on androidx.preference like PreferenceFragment.
 */
public class CheckBoxPreference extends androidx.preference.CheckBoxPreference {

    public CheckBoxPreference(Context context) {
        super(context);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * As in SwitchPreferenceZTE, a row with a click listener, an intent or a fragment is an
     * entrance: its click listener changes the value, so the click doesn't toggle it as well.
     */
    @Override
    protected void onClick() {
        if (getOnPreferenceClickListener() == null && getIntent() == null && getFragment() == null) {
            super.onClick();
        }
    }
}
