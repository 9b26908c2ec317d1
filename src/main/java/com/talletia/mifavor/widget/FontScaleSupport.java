package com.talletia.mifavor.widget;

/**
 * A text view whose text size follows the system font scale through FontScale.
 */
public interface FontScaleSupport {

    void setTextFontScale(int fontScaleType);

    void setTextFontScale(int fontScaleType, float textSize);
}
