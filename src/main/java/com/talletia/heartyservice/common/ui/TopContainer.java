package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The header above a slide-up list: it moves up at half the list's pace and fades as the list
 * covers it, and comes back as the list slides down.
 */
public class TopContainer extends FrameLayout implements SlideUpViewLinear.SlideListener {
    private float mInitY = Float.NaN;

    public TopContainer(Context context) {
        super(context);
    }

    public TopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(float newY) {
        if (Float.isNaN(mInitY)) {
            mInitY = newY;
        }
        float moved = Math.min(0, newY - mInitY);
        setTranslationY(moved / 2);
        if (getHeight() > 0) {
            setAlpha(Math.max(0f, 1f + moved / getHeight()));
        }
    }

    @Override
    public void slideStart(float rawY) {
    }

    @Override
    public void slideUpEnd() {
    }

    @Override
    public void slideMove(float newY) {
    }

    @Override
    public void slidDownEnd() {
        setTranslationY(0);
        setAlpha(1f);
    }
}
