/*
 * Static factories that build Android animators for a panel slide, a percent count-up, a
 * clip-drawable fill, rotation, scaling and a combined pop-and-fly effect. Each get… method
 * configures and returns an animator without starting it, so the caller decides when to start it.
 * A listener is attached only when the caller passes a non-null one. Both percent animators write
 * their label through setPercentValue, which gives the trailing "%" character its own text size.
 */
package com.talletia.heartyservice.speedup.client;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.talletia.heartyservice.R;

public class AnimatorAcc {
    private final static String TAG = "AnimatorAcc";

    /**
     * ClipDrawable levels run from 0 to 10000, and 10000 shows the whole drawable, so a fraction
     * is scaled by this value: 0.35 becomes level 3500.
     */
    public final static int CLIP_DRAWABLE_MAX_LEVEL = 10000;

    public static Animator getTranslateAni(final View v, int startX, int endX, boolean isRight,
            AnimatorListenerAdapter listerner) {

        // isRight negates both offsets, so 0→300 becomes 0→-300 and the view moves left instead of
        // right.
        if (isRight) {
            startX = -startX;
            endX = -endX;
        }
        Log.d("ACCANIMATION", "startX: " + startX + " endX: " + endX);

        ValueAnimator trAni = ValueAnimator.ofInt(startX, endX);
        trAni.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                v.setTranslationX(value.intValue());
            }
        });

        trAni.setDuration(500);
        if (listerner != null) {
            // removeAllListeners drops only lifecycle listeners added with addListener; the update
            // listener added above is kept, so the translation still runs.
            trAni.removeAllListeners();
            trAni.addListener(listerner);
        }
        Log.d(TAG, "panel anim");
        // The view becomes visible when the animator is built, not when it is started.
        v.setVisibility(View.VISIBLE);

        return trAni;
    }

    public static ValueAnimator getOnlyPercentAni(final TextView percentView, float startPercent,
            float endPercent) {

        // One builder is reused for every frame and emptied before each new label is written.
        final StringBuilder percent = new StringBuilder();

        ValueAnimator perAni = ValueAnimator.ofFloat(startPercent, endPercent);
        perAni.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();

                percent.delete(0, percent.length());
                // The fraction is truncated to a whole percent: 0.456 gives "45%".
                percent.append((int) (value.floatValue() * 100));
                percent.append("%");
                setPercentValue(percentView, percent.toString());
            }
        });

        perAni.setDuration(1000);
        return perAni;

    }

    public static ValueAnimator getWaterAni(final View v, ClipDrawable ball,
            final TextView percentView, float startPercent, float endPercent,
            AnimatorListenerAdapter listerner) {

        // With no drawable passed in, R.drawable.ball_clip is loaded and cast, so that resource
        // must be a clip drawable.
        if (ball == null) {
            ball = (ClipDrawable) v.getContext().getResources()
                    .getDrawable(R.drawable.ball_clip);
        }

        // The animation works on the passed or loaded clip drawable
        final ClipDrawable ballDrawable = ball;
        final StringBuilder percent = new StringBuilder();

        // Three keyframes make the fill drain to empty and then rise. For 0.3→0.8 the level goes
        // 3000→0→8000 over 1500 ms.
        ValueAnimator waterAni = ValueAnimator.ofInt((int) (startPercent * CLIP_DRAWABLE_MAX_LEVEL), 0,
                (int) (endPercent * CLIP_DRAWABLE_MAX_LEVEL));
        waterAni.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                ballDrawable.setLevel(value);
                // The drawable is assigned as the background on every frame, so the view shows the
                // newly set level.
                v.setBackgroundDrawable(ballDrawable);
                if (percentView != null) {

                    percent.delete(0, percent.length());
                    // Integer division turns the level back into a percent: 8000*100/10000 = 80.
                    percent.append(value.intValue() * 100 / CLIP_DRAWABLE_MAX_LEVEL);
                    percent.append("%");
                    setPercentValue(percentView, percent.toString());
                }
            }
        });

        if (listerner != null) {
            waterAni.addListener(listerner);
        }
        waterAni.setDuration(1500);
        return waterAni;
    }

    public static void setPercentValue(TextView view, final String value) {

        Resources res = view.getContext().getResources();
        SpannableString word = new SpannableString(value);
        // The size comes from a dimension resource and is applied in pixels.
        AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan((int) (res.getDimension(R.dimen.acc_percent_szie)));
        // The span covers only the last character, which is the "%" in the labels built above. The
        // value must be non-empty, because an empty string gives a span start of -1.
        word.setSpan(spanSize, word.length() - 1, word.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        view.setText(word);
    }

    public static Animator getRotateAnimator(View v, float startDegree, float endDegree, int duration,
            int repeat, AnimatorListenerAdapter aniListerner, long delay) {
        // The "rotation" property is in degrees. The linear interpolator keeps the speed constant
        // within each run and across repeats, and repeat counts extra runs after the first.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(v, "rotation", startDegree, endDegree);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(duration);
        rotate.setRepeatCount(repeat);
        rotate.setStartDelay(delay);
        if (aniListerner != null) {
            rotate.addListener(aniListerner);
        }
        return rotate;
    }

    public static Animator getScaleAnimator(View v, long duration, AnimatorListenerAdapter aniListerner,
            float fromX, float toX, float fromY, float toY) {

        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", fromX, toX);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", fromY, toY);
        Animator scale = ObjectAnimator.ofPropertyValuesHolder(v, p1, p2);
        // A duration of zero or less falls back to 1000 ms.
        scale.setDuration((duration <= 0 ? 1000 : duration));
        if (aniListerner != null) {
            scale.addListener(aniListerner);
        }

        return scale;
    }

    public static Animator getClearAnimator(View v, long duration, AnimatorListenerAdapter aniListerner,
            float fromX, float toX, float fromY, float toY) {

        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);

        // Rotation runs from 10 to 520 degrees, a sweep of 510 degrees.
        PropertyValuesHolder p4 = PropertyValuesHolder.ofFloat("rotation", 10f, 520f);

        // Only the translation uses the caller's from/to values; every other property has fixed
        // values.
        PropertyValuesHolder p5 = PropertyValuesHolder.ofFloat("translationX", fromX, toX);
        PropertyValuesHolder p6 = PropertyValuesHolder.ofFloat("translationY", fromY, toY);

        PropertyValuesHolder p7 = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0f);

        PropertyValuesHolder p8 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
        PropertyValuesHolder p9 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);

        Animator anim = ObjectAnimator.ofPropertyValuesHolder(v, p1, p2, p3, p4, p5, p6, p7, p8, p9);
        // The same 1000 ms fallback applies to this combined effect.
        anim.setDuration((duration <= 0 ? 1000 : duration));
        if (aniListerner != null) {
            anim.addListener(aniListerner);
        }

        return anim;
    }
}
