/*
 * A TabActivity whose setIndicatorColor gives each existing tab view a state-list background: a 2
 * dp bar in the given colour along the bottom edge while the tab is selected, and a transparent
 * fill otherwise.
 */
package com.talletia.mifavor.widget;

import android.app.TabActivity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TabWidget;

/**
 * A tab activity whose selected tab is underlined in the indicator colour.
 */
public class TabActivityZTE extends TabActivity implements MfvActivity {

    @Override
    public void setIndicatorColor(int indicatorColor) {
        TabWidget tabs = getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab gets its own drawable; tabs added after this call keep their old background
            // until it is called again.
            tabs.getChildTabViewAt(i).setBackground(indicator(indicatorColor));
        }
    }

    private Drawable indicator(int color) {
        // setLayerGravity and setLayerHeight exist from API level 23 on.
        LayerDrawable line = new LayerDrawable(new Drawable[]{new ColorDrawable(color)});
        line.setLayerGravity(0, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        line.setLayerHeight(0, Utils.dpToPx(this, 2));
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, and the empty state set
        // matches everything, so the selected entry must be added first.
        states.addState(new int[]{android.R.attr.state_selected}, line);
        // Colour 0 is fully transparent.
        states.addState(new int[0], new ColorDrawable(0));
        return states;
    }
}
