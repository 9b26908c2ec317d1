/*
 * Keeps a TextView's text size tied to the system font-scale setting through one of five fixed
 * factor tables. A widget calls init with its attributes: the size and scale type are read first
 * from the text appearance, then from the view's own attributes, which win. The size is stored in
 * sp (pixels divided by scaledDensity). Each setter stores its value and calls updateView, which
 * pushes getScaledTextSize to the TextView only while a scale type other than TYPE_NONE is set.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.talletia.extres.R;

import java.util.Arrays;

/**
 * 按照系统字号缩放文字尺寸.
 */
public class FontScale {
    // =========================================================================
    //
    // Constants
    //
    // =========================================================================
    public static final int TYPE_NONE = 0;
    /**
     * Scale types 1 to 5 pick rows 0 to 4 of SCALE_FACTORS (type minus one), so only 0 to 5 are
     * valid values.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final String TAG = "FontScale";

    // =========================================================================
    //
    // Members
    //
    // =========================================================================
    private TextView mTextView;
    private Context mContext;
    private int mScaleType = TYPE_NONE;
    private float mTextSize;
    /**
     * Boxed Float so Arrays.asList(...).indexOf can find the current system font scale; only exact
     * matches give an index, and that index picks the column in SCALE_FACTORS.
     */
    private static final Float[] SYSTEM_SCALES = new Float[]{0.85f, 1.0f, 1.15f, 1.3f};

    private static final float[][] SCALE_FACTORS = new float[][]{
            {0.833f, 1.0f, 1.166f, 1.333f},
            {0.857f, 1.0f, 1.142f, 1.285f},
            {0.947f, 1.0f, 1.053f, 1.105f},
            {0.875f, 1.0f, 1.25f, 1.5f},
            {0.941f, 1.0f, 1.059f, 1.117f},
    };

    // =========================================================================
    //
    // Methods
    //
    // =========================================================================

    /**
     * 可借助此构造方法来替换初始字号.
     */
    public FontScale(float textSize) {
        // Starting size in sp; init replaces it whenever the text appearance or the view
        // attributes define textSize.
        mTextSize = textSize;
        mScaleType = TYPE_NONE;
    }

    public FontScale() {
        this(0.0f);
    }

    public void init(TextView textView, @Nullable AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        mTextView = textView;
        mContext = textView.getContext();
        Resources.Theme theme = mContext.getTheme();

        // Slot 0 reads the size; slot 1 reads the scale type from the numStars attribute, so a
        // style sets the scale type through that attribute.
        int[] attr = new int[]{android.R.attr.textSize, android.R.attr.numStars};
        TypedArray a = theme.obtainStyledAttributes(attrs,
                R.styleable.TextViewAppearance, defStyleAttr, defStyleRes);
        int textAppearanceId = a.getResourceId(
                R.styleable.TextViewAppearance_android_textAppearance, -1);
        a.recycle();
        float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
        if (textAppearanceId != -1) {
            a = theme.obtainStyledAttributes(textAppearanceId, attr);
            if (a.hasValue(0)) {
                mTextSize = a.getDimensionPixelSize(0, 0) / scale;
            }
            mScaleType = a.getInt(1, mScaleType);
            a.recycle();
        }
        // Read after the text appearance so the view's own attributes and default style override
        // it.
        a = theme.obtainStyledAttributes(attrs, attr, defStyleAttr, defStyleRes);
        if (a.hasValue(0)) {
            mTextSize = a.getDimensionPixelSize(0, 0) / scale;
        }
        mScaleType = a.getInt(1, mScaleType);
        a.recycle();
        updateView();
    }

    /**
     * 从TextAppearance中读入字号.
     */
    public void setTextAppearance(@StyleRes int id) {
        // Needs init to have run first, since mContext is set only there; the scale type is left
        // unchanged.
        float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
        int[] attr = new int[]{android.R.attr.textSize};
        TypedArray a = mContext.getTheme().obtainStyledAttributes(id, attr);
        if (a.hasValue(0)) {
            mTextSize = a.getDimensionPixelSize(0, 0) / scale;
        }
        a.recycle();
        updateView();
    }

    /**
     * TextView.setTextSize(float) is in sp, which the platform already multiplies by the system
     * font scale, so the size is divided by that scale and multiplied by the table factor instead.
     * Example: TYPE_1, 14 sp, system scale 1.15 gives index 2, so 14 / 1.15 * 1.166 ≈ 14.19 sp. A
     * system scale not in SYSTEM_SCALES leaves the stored size unchanged.
     */
    public float getScaledTextSize() {
        float fontScale;
        if (mScaleType == FontScale.TYPE_NONE) {
            fontScale = mTextSize;
        } else {
            fontScale = mTextSize;
            float systemScale = Settings.System
                    .getFloat(mContext.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
            int index = Arrays.asList(SYSTEM_SCALES).indexOf(systemScale);
            if (index >= 0) {
                fontScale = mTextSize / systemScale * SCALE_FACTORS[mScaleType - 1][index];
            }
        }
        return fontScale;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
        updateView();
    }

    public int getScaleType() {
        return mScaleType;
    }

    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
        updateView();
    }

    /**
     * 更新scale type 和 text size参数.
     */
    public void update(int scaleType, float textSize) {
        mScaleType = scaleType;
        mTextSize = textSize;
        updateView();
    }

    /**
     * With TYPE_NONE the TextView keeps whatever size it already has; nothing is reset.
     */
    private void updateView() {
        if (mScaleType != FontScale.TYPE_NONE) {
            mTextView.setTextSize(getScaledTextSize());
        }
    }
}
