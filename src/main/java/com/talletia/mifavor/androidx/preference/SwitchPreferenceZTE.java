/*
 * A switch preference that can also act as an entrance row. When an intent, fragment or click
 * listener is attached, clicks stop toggling the switch and an entrance indicator view is shown.
 * Binding also stretches the widget frame to full row height. The single isEntrance check drives
 * both binding and click handling, so the indicator and the click behaviour always agree.
 */
package com.talletia.mifavor.androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import com.talletia.extres.R;

/**
 * A {@link SwitchPreference} add entrance mode.
 *
 *
 */
public class SwitchPreferenceZTE extends SwitchPreference {

    public SwitchPreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SwitchPreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SwitchPreferenceZTE(Context context, AttributeSet attrs) {
        // Inflation from XML goes through here, so the library's own switch style attribute
        // becomes the default style unless a caller passes another one.
        this(context, attrs, R.attr.switchPreferenceStyleMFS);
    }

    public SwitchPreferenceZTE(Context context) {
        this(context, null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View widgetFrame = holder.findViewById(android.R.id.widget_frame);
        // stretch the widget frame to the full height of the row.
        if (widgetFrame != null) {
            ViewGroup.LayoutParams params = widgetFrame.getLayoutParams();
            params.height =  ViewGroup.LayoutParams.MATCH_PARENT;
            widgetFrame.setLayoutParams(params);
        }

        // The indicator exists only in row layouts that declare this id; the null check lets plain
        // layouts bind without it.
        View entranceIndicator = holder.findViewById(R.id.entrance_indicator);
        if (entranceIndicator != null) {
            entranceIndicator.setVisibility(isEntrance() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onClick() {
        // In entrance mode super.onClick is skipped, so the checked state is neither toggled nor
        // persisted; the click listener, fragment or intent is still handled by
        // Preference.performClick after this returns.
        if (!isEntrance()) {
            super.onClick();
        }
    }

    private boolean isEntrance() {
        // Any one of the three is enough: a preference with only an intent set returns true.
        return getIntent() != null || getFragment() != null || getOnPreferenceClickListener() != null;
    }

}
