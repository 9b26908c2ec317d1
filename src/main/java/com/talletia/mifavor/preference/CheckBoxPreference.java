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
}
