package com.talletia.heartyservice.common.ui.progressbar;

import android.content.Context;

/**
 * Unit conversions for drawing.
 */
public class UnitUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
