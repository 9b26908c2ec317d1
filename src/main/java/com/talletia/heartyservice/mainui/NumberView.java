/*
 * Shows an integer, either at once through setNumber or by counting through showAnimationNumber.
 * Both methods share mAnimator, and each cancels any running count first.
 */
package com.talletia.heartyservice.mainui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a score; a change can count up or down to the new value.
 */
public class NumberView extends TextView {
    private ValueAnimator mAnimator;

    public NumberView(Context context) {
        super(context);
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumber(int number) {
        // Without the cancel, the next update of a running count would overwrite the number set
        // here.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setText(String.valueOf(number));
    }

    /** Counts from start to end over duration ms. */
    public void showAnimationNumber(int start, int end, long duration) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(start, end);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedValue holds an Integer from ofInt; for example, counting 0 to 100
                // shows the intermediate integers and ends exactly on 100.
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        mAnimator.start();
    }
}
