/*
 * A spacer view for a tab row whose width is set only by its LinearLayout weight. Every
 * constructor builds two layout-parameter objects, and the view swaps between them as the
 * orientation and the display mode from the "zdmm" service change. onConfigurationChanged gives it
 * weight 1 and shows it only in landscape with display mode 2; otherwise it gives it weight 0 and
 * hides it. onDraw also paints the theme color and can drop the weight, but it never puts the
 * weight back.
 */
package com.talletia.heartyservice.common.ui.smarttablayout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talletia.comp.DisplayModeManagerComp;
import com.talletia.comp.ServiceMap;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.ui.ThemeUtils;

public class TabSpace extends View {
    private LinearLayout.LayoutParams layoutParamsNoWeight;
    private LinearLayout.LayoutParams layoutParamsWeight;

    public TabSpace(Context context) {
        super(context);

        // Width is 0 and height is -1 (match parent). With weight 0 the spacer takes no width;
        // with weight 1 it takes a share of whatever width the row has left over.
        layoutParamsNoWeight = new LinearLayout.LayoutParams(0, -1, 0);
        layoutParamsWeight = new LinearLayout.LayoutParams(0, -1, 1);
    }

    public TabSpace(Context context, AttributeSet attrs) {
        super(context, attrs);

        layoutParamsNoWeight = new LinearLayout.LayoutParams(0, -1, 0);
        layoutParamsWeight = new LinearLayout.LayoutParams(0, -1, 1);
    }

    public TabSpace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        layoutParamsNoWeight = new LinearLayout.LayoutParams(0, -1, 0);
        layoutParamsWeight = new LinearLayout.LayoutParams(0, -1, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Theme type 0 leaves the background as it is; any other type paints it in the theme color
        // on every draw.
        if (ThemeUtils.getCurrentThemeType() != 0) {
            setBackgroundColor(ThemeUtils.getCurrentThemeColor());
        }
        if (PortFunction.isSupportLandscape()) {
            DisplayModeManagerComp displayModeManagerComp = (DisplayModeManagerComp) ServiceMap
                    .getService("zdmm");
            int displayMode = displayModeManagerComp.getCurrentMode();

            // Only landscape with display mode 2 keeps the current parameters here. In every other
            // case, and always when landscape isn't supported, the weight is reset to 0.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    || displayMode != 2) {
                setLayoutParams(layoutParamsNoWeight);
            }
        } else {
            setLayoutParams(layoutParamsNoWeight);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (PortFunction.isSupportLandscape()) {
            DisplayModeManagerComp displayModeManagerComp = (DisplayModeManagerComp) ServiceMap
                    .getService("zdmm");
            int displayMode = displayModeManagerComp.getCurrentMode();

            // Orientation is read from the resources rather than from newConfig. Both branches set
            // the parameters and the visibility together, so after either one the spacer is never
            // visible with zero weight.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && displayMode == 2) {
                setLayoutParams(layoutParamsWeight);
                setVisibility(View.VISIBLE);
            } else {
                setLayoutParams(layoutParamsNoWeight);
                setVisibility(View.GONE);
            }
        }

        super.onConfigurationChanged(newConfig);
    }
}
