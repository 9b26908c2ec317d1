package com.talletia.mifavor.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The mifavor PreferenceCategory, on androidx.preference like PreferenceFragment.
 */
public class PreferenceCategory extends androidx.preference.PreferenceCategory {

    public PreferenceCategory(Context context) {
        super(context);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
