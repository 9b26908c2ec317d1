package com.talletia.mifavor.widget;

import android.content.Context;
import android.provider.Settings;

/**
 * Display settings the mifavor views read.
 */
public class Util {

    /**
     * Motion effects are shown unless the user has turned animations off (animator scale 0).
     */
    public static boolean getDispalyMotionEffect(Context context) {
        float scale = Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
        return scale != 0f;
    }
}
