/*
 * A RadioButton that hands its text sizing to a FontScale helper. The constructor chain ends by
 * calling the helper's init with the same attributes and styles the view was built from, and text
 * appearance and font-scale calls are forwarded to the helper after the platform has handled them.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

/**
 * A RadioButton whose text is scaled through FontScale, like ButtonZTE.
 */
public class RadioButtonZTE extends RadioButton implements FontScaleSupport {
    private FontScale mFontScale = new FontScale();

    public RadioButtonZTE(Context context) {
        this(context, null);
    }

    public RadioButtonZTE(Context context, AttributeSet attrs) {
        // The default style attribute is the platform's radio button style, so an instance built
        // without attributes looks like a plain RadioButton.
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public RadioButtonZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RadioButtonZTE(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Runs after super, once the view exists, with the same attribute set and style arguments
        // the view received.
        mFontScale.init(this, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setTextAppearance(@StyleRes int resId) {
        super.setTextAppearance(resId);
        // The helper is told about the appearance only after the platform has applied it.
        mFontScale.setTextAppearance(resId);
    }

    @Override
    public void setTextFontScale(int fontScaleType) {
        mFontScale.setScaleType(fontScaleType);
    }

    @Override
    public void setTextFontScale(int fontScaleType, float textSize) {
        // Passes the scale type together with an explicit text size, unlike the one-argument form,
        // which sets only the type.
        mFontScale.update(fontScaleType, textSize);
    }
}
