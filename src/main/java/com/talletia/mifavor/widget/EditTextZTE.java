/*
 * A text field whose text size is managed by a FontScale helper. Each constructor chains down to
 * the four-argument one, which lets the platform build the view and then gives the helper the
 * view, its attributes and styles. setTextAppearance and both setTextFontScale forms forward to
 * that helper, and SetColor tints the background.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

/**
 * A EditText whose text is scaled through FontScale, like ButtonZTE.
 */
public class EditTextZTE extends EditText implements FontScaleSupport, SetColorable {
    private FontScale mFontScale = new FontScale();

    public EditTextZTE(Context context) {
        this(context, null);
    }

    public EditTextZTE(Context context, AttributeSet attrs) {
        // Defaults to the platform edit text style, the same style an inflated EditText gets when
        // no style is given.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EditTextZTE(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mFontScale.init(this, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setTextAppearance(@StyleRes int resId) {
        super.setTextAppearance(resId);
        mFontScale.setTextAppearance(resId);
    }

    /**
     * The underline takes the colour.
     */
    @Override
    public void SetColor(int color) {
        // A single-colour list, so the tint stays the same in every state, focused or not.
        setBackgroundTintList(ColorStateList.valueOf(color));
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
