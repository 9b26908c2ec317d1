/*
 * An ImageButton that tints its image once at construction, based on theme type. Type 0 uses the
 * theme_green resource color, type 1 uses the current theme color, and any other type leaves the
 * tint unset.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.talletia.heartyservice.R;

public class ColorImageButton extends ImageButton {

    public ColorImageButton(Context context) {
        this(context, null);
    }

    public ColorImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorImageButton(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int themeType = ThemeUtils.getCurrentThemeType();
        // The tint is fixed here, so a later change of theme does not update buttons that already
        // exist.
        if (themeType == 0) {
            setImageTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.theme_green)));
        } else if (themeType == 1) {
            setImageTintList(ColorStateList.valueOf(ThemeUtils.getCurrentThemeColor()));
        }
    }

}
