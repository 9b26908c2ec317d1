/*
 * Button that hands font scaling to a FontScale helper. Every constructor chains to the
 * four-argument one, which initialises the helper with the same attributes and style after the
 * button is built.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

public class ButtonZTE extends Button implements FontScaleSupport {
    private FontScale mFontScale = new FontScale();

    public ButtonZTE(Context context) {
        this(context, null);
    }

    public ButtonZTE(Context context, AttributeSet attrs) {
        // Uses the platform buttonStyle attribute as the default, so a button inflated without a
        // style still looks like a standard button.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ButtonZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ButtonZTE(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mFontScale.init(this, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setTextAppearance(@StyleRes int resId) {
        super.setTextAppearance(resId);
        // Applied after the platform call, so the helper sees the text appearance that has just
        // been set.
        mFontScale.setTextAppearance(resId);
    }

    /************************* FontScaleSupport *************************/
    @Override
    public void setTextFontScale(int fontScaleType) {
        mFontScale.setScaleType(fontScaleType);
    }

    @Override
    public void setTextFontScale(int fontScaleType, float textSize) {
        // Passes both the scale type and an explicit text size to the helper at once.
        mFontScale.update(fontScaleType, textSize);
    }
}
