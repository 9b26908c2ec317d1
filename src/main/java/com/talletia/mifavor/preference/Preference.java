/*
 * A subclass of androidx.preference.Preference that adds no behaviour; its four constructors pass
 * their arguments straight to the matching superclass constructors, so it can be declared under
 * this package.
 */
package com.talletia.mifavor.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The mifavor Preference, on androidx.preference like PreferenceFragment.
 */
public class Preference extends androidx.preference.Preference {

    public Preference(Context context) {
        super(context);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
