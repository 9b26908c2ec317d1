/*
 * Static helpers for theme colors and one font. Color getters read resources through the
 * application context or a given context, falling back to a built-in constant or a default
 * resource. Setters store the theme color and type as ints in the "current_theme" preferences
 * through SettingUtils. getCurrentThemeType returns TYPE_DEFAULT without reading the stored value.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.NubiaUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class ThemeUtils {
    public static final int THEME_DEFAULT = 0xFF0094F3;
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_CHANGE_COLOR = 1;
    public static final String CURRENT_THEME_KEY = "current_theme_color_key";
    public static final String CURRENT_THEME_TYPE_KEY = "current_theme_type";

    /**
     * Reads the resource color only when NubiaUtil.isNubiaPro() is true; otherwise it returns
     * THEME_DEFAULT.
     */
    public static int getCurrentThemeColor() {
        if (NubiaUtil.isNubiaPro())
            return HeartyServiceApp.getContext().getColor(R.color.theme_default);
        return THEME_DEFAULT;
    }

    public static int getCurrentThemeColor(Context context) {
        return context.getColor(R.color.theme_default);
    }

    public static void setCurrentThemeColor(int color) {
        SharedPreferences sp = SettingUtils.getSharedPreferences("current_theme");
        SettingUtils.putIntSetting(sp, CURRENT_THEME_KEY, color);
    }

    public static void setCurrentThemeType(int type) {
        SharedPreferences sp = SettingUtils.getSharedPreferences("current_theme");
        SettingUtils.putIntSetting(sp, CURRENT_THEME_TYPE_KEY, type);
    }

    public static int getCurrentThemeType() {
        return TYPE_DEFAULT;
    }

    /**
     * Resolves the main_color theme attribute, following references, and returns its resource id.
     * A null context or an unresolved attribute yields theme_green.
     */
    public static int getCurrentColorId(Context context) {
        if (context != null) {
            TypedValue typedValue = new TypedValue();
            boolean ret = context.getTheme().resolveAttribute(R.attr.main_color, typedValue, true);
            if (ret) {
                return typedValue.resourceId;
            }
        }
        return R.color.theme_green;
    }

    public static int getCurrentColor(Context context) {
        int selectColorId = getCurrentColorId(context);
        return context.getResources().getColor(selectColorId);
    }

    public static int getSubTitleColorMF50() {
        return HeartyServiceApp.getContext().getColor(R.color.mfvc_primary_foreground_color_transp_44);
    }

    public static int getTabIndicatorColor() {
        return HeartyServiceApp.getContext().getColor(R.color.indicator_color);
    }

    /**
     * Loads the font file from the system font path on every call. Any exception is printed and
     * the TextView keeps its current typeface.
     */
    public static void setFontMediumTypeface(TextView tv) {
        if (tv != null) {
            try {
                Typeface typeface = Typeface.createFromFile("/system/fonts/NotoSansCJKsc-Medium.otf");
                if (typeface != null) {
                    tv.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
