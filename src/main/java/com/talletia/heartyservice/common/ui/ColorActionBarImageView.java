/*
 * An ImageView whose constructors chain to the three-argument one, which only calls
 * ThemeUtils.getCurrentThemeType() and ignores the result, so the view otherwise behaves like a
 * plain ImageView.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColorActionBarImageView extends ImageView {

    public ColorActionBarImageView(Context context) {
        this(context, null);
    }

    public ColorActionBarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorActionBarImageView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeUtils.getCurrentThemeType();
    }

}
