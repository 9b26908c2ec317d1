/*
 * Frame that holds the score gauge: a gradient progress bar, a number view for the score, a unit
 * label and a summary text, all looked up by id after inflation. smoothToValue moves the bar and
 * the number from the last shown value to a new one over 1500 ms. startRotating resets that last
 * value to zero and spins the bar, and endRotateAnim or releaseProgressBar stops it. updateTheme
 * recolors the unit and summary labels.
 */
package com.talletia.heartyservice.mainui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.GradientProgressBar;

import java.util.Locale;

public class PanelContainer extends FrameLayout {

    private static final String TAG = "PanelContainer";

    private NumberView mScoreTextView;
    private TextView mScoreUnit;
    private TextView mOptimize;
    private GradientProgressBar gradientProgressBar;
    private RotateAnimation rotateAnim;

    private boolean bFirst = true;
    /**
     * Last value sent to the bar; the next animation starts from here.
     */
    private int startProgress = 0;
    ValueAnimator animator;

    public PanelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelContainer(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
    }

    public PanelContainer(Context context) {
        this(context, null);
    }

    /**
     * Calls made while an animation runs are dropped. Example: from 0, smoothToValue(80) animates
     * the bar 0 to 80 and records 80 at once; a second call with 80 then sets the bar directly.
     */
    public void smoothToValue(int value) {
        if (animator != null && animator.isStarted()) {
            return;
        }

        if (startProgress == value) {
            //沒有數值需要變化。直接將數值設置過去
            if (gradientProgressBar != null) {
                gradientProgressBar.setPercent(startProgress);
            }

            if (mScoreTextView != null) {
                mScoreTextView.showAnimationNumber(startProgress, value, 1500);
            }

        } else {
            animator = ValueAnimator.ofInt(startProgress, value);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int cur = (int) animation.getAnimatedValue();
                    if (gradientProgressBar != null) {
                        gradientProgressBar.setPercent(cur);
                    }
                }
            });
            if (mScoreTextView != null) {
                mScoreTextView.showAnimationNumber(startProgress, value, 1500);
            }
            // Recorded before the animation finishes, so the next change animates from this
            // target.
            startProgress = value;
            animator.setDuration(1500);
            animator.start();
            Log.i(TAG, "Jason smoothToValue value = " + value);
        }
    }

    /**
     * Resetting to zero makes the next smoothToValue animate up from empty.
     */
    public void startRotating() {
        startProgress = 0;
        if (gradientProgressBar != null) {
            gradientProgressBar.setPercent(startProgress);
            gradientProgressBar.startRotating();
        }
    }

    public void endRotateAnim() {
        if (gradientProgressBar != null) {
            gradientProgressBar.endRotating();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScoreTextView = (NumberView) findViewById(R.id.main_score);
        gradientProgressBar = (GradientProgressBar) findViewById(R.id.gradientProgressBar);
        mScoreUnit = (TextView) findViewById(R.id.score_unit);
        // The unit label is shown only for a Chinese locale; its visibility is set once, at
        // inflation.
        if (isZh()) {
            mScoreUnit.setVisibility(VISIBLE);
        } else {
            mScoreUnit.setVisibility(GONE);
        }
        mOptimize = (TextView) findViewById(R.id.summary_tv);
    }

    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        Log.i(TAG, "Jason language = " + language);
        // Language codes such as "zh" match; any code ending in "zh" does too.
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Type 0 selects the default colors and any other value the white set; it needs
     * onFinishInflate to have run, since the labels are used without null checks.
     */
    public void updateTheme(int type) {
        Resources res = getResources();

        if (type == 0) {
            mScoreUnit.setTextColor(res.getColor(R.color.theme_default));
            mOptimize.setTextColor(res.getColor(R.color.black_54));
        } else {
            int white70 = res.getColor(R.color.white70);
            mScoreUnit.setTextColor(res.getColor(R.color.white));
            mOptimize.setTextColor(white70);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bFirst) {
            bFirst = false;
        }
    }

    /**
     * After this the field is null, so the other methods skip the bar through their null checks.
     */
    public void releaseProgressBar() {
        if (gradientProgressBar != null) {
            gradientProgressBar.endRotating();
            gradientProgressBar.clearAnimation();
            gradientProgressBar = null;
        }
    }
}
