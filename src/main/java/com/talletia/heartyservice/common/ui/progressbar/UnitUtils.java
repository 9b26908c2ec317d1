/*
 * Converts density-independent pixels to whole pixels by delegating to Utils.dpToPx.
 */
package com.talletia.heartyservice.common.ui.progressbar;

import android.content.Context;

import com.talletia.mifavor.widget.Utils;

/**
 * Unit conversions for drawing.
 */
public class UnitUtils {

    public static int dip2px(Context context, float dp) {
        return Utils.dpToPx(context, dp);
    }
}
