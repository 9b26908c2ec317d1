/*
 * A check box whose text size is managed by a FontScale helper. Each constructor chains down to
 * the four-argument one, which lets the platform build the view and then hands the helper this
 * view, its attributes and styles. setTextAppearance and both setTextFontScale forms pass their
 * values on to that same helper, while SetColor tints only the box.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

/**
 * A CheckBox whose text is scaled through FontScale, like ButtonZTE.
 */
public class CheckBoxZTE extends CheckBox implements FontScaleSupport, SetColorable {
    private FontScale mFontScale = new FontScale();

    public CheckBoxZTE(Context context) {
        this(context, null);
    }

    public CheckBoxZTE(Context context, AttributeSet attrs) {
        // Defaults to the platform check box style, so an instance made in code is styled like one
        // inflated without a style.
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public CheckBoxZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CheckBoxZTE(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mFontScale.init(this, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setTextAppearance(@StyleRes int resId) {
        // The platform applies the appearance first, then the helper is given the same resource
        // id.
        super.setTextAppearance(resId);
        mFontScale.setTextAppearance(resId);
    }

    /**
     * The box is drawn in the colour while checked, in grey otherwise.
     */
    @Override
    public void SetColor(int color) {
        // State lists match their entries in order; the empty set matches every state, so it has
        // to come last or the checked colour would never be chosen.
        setButtonTintList(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}}, new int[]{color, 0x8a000000}));
    }

    @Override
    public void setTextFontScale(int fontScaleType) {
        mFontScale.setScaleType(fontScaleType);
    }

    @Override
    public void setTextFontScale(int fontScaleType, float textSize) {
        mFontScale.update(fontScaleType, textSize);
    }
}
