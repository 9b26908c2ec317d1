/*
 * A CheckBoxZTE whose constructors chain to the three-argument one, which only calls
 * ThemeUtils.getCurrentThemeType() and ignores the result, adding no behavior of its own.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.talletia.mifavor.widget.CheckBoxZTE;

public class ColorCheckBoxZTE extends CheckBoxZTE {
    public ColorCheckBoxZTE(Context context) {
        this(context, null);
    }

    public ColorCheckBoxZTE(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorCheckBoxZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeUtils.getCurrentThemeType();
    }
}
