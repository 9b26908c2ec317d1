package com.talletia.mifavor.widget;

import android.content.Context;

public class Utils {
    /** Controller colour used when the system gives none. */
    public static final int DEFAULT_COLOR = 0xff1e88e5;

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
