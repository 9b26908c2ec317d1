/*
 * A PreferenceCategory whose title colour can be set at runtime through SetColorable; the colour
 * is stored and applied to the title TextView each time the row is bound.
 */
package com.talletia.mifavor.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.talletia.mifavor.widget.SetColorable;

/**
 * The mifavor PreferenceCategory, on androidx.preference like PreferenceFragment.
 */
public class PreferenceCategory extends androidx.preference.PreferenceCategory implements SetColorable {
    /** Title colour set by SetColor; 0 keeps the theme's. */
    private int mColor;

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

    @Override
    public void SetColor(int color) {
        mColor = color;
        // Asks for a rebind, which is when the colour actually reaches the view.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The colour is applied again on every bind because row views are recycled; the instanceof
        // check skips layouts whose title isn't a TextView.
        if (mColor != 0 && holder.findViewById(android.R.id.title) instanceof TextView) {
            ((TextView) holder.findViewById(android.R.id.title)).setTextColor(mColor);
        }
    }
}
