/*
 * A switch preference that becomes an entrance row once it has an intent, a fragment or a click
 * listener. In that state a click no longer toggles the switch, and an entrance indicator is shown
 * on bind. Each bind also stretches the widget frame to the full row height.
 */
package com.talletia.mifavor.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.extres.R;

public class SwitchPreferenceZTE extends SwitchPreference {
    private static final String TAG = "SwitchPreferenceZTE";

    public SwitchPreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SwitchPreferenceZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SwitchPreferenceZTE(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchPreferenceStyleZTE);
    }

    public SwitchPreferenceZTE(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View widgetView = view.findViewById(android.R.id.widget_frame);
        if (widgetView != null) {
            ViewGroup.LayoutParams paramses = widgetView.getLayoutParams();
            // MATCH_PARENT makes the widget frame fill the row vertically instead of wrapping the
            // switch.
            paramses.height = ViewGroup.LayoutParams.MATCH_PARENT;
            widgetView.setLayoutParams(paramses);
        }
        View entranceIndicator = view.findViewById(R.id.entrance_indicator);
        if (entranceIndicator != null) {
            entranceIndicator.setVisibility(isEntrance() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onClick() {
        // Returning early skips the base toggle, so the checked state and the stored value stay
        // unchanged for entrance rows.
        if (isEntrance()) {
            return;
        }

        super.onClick();
    }

    /**
     * This is true if any one of the three is set; the check is made again on every click and
     * bind, so it follows later changes to these values.
     */
    private boolean isEntrance() {
        return getIntent() != null
                || getFragment() != null
                || getOnPreferenceClickListener() != null;
    }
}
