/*
 * Static factories that build Android animators for widget views: a horizontal slide, a percent
 * counter, a clip-drawable fill level with an optional percent label, a rotation, a scale, and a
 * combined shrink, move and spin. Each method configures and returns its animator without starting
 * it, so the caller decides when to call start() and can combine the animators. The percent
 * counter and the fill-level animator both write their label through setPercentValue, which gives
 * the trailing percent sign its own text size.
 */
package com.talletia.heartyservice.appwidget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.talletia.heartyservice.R;

public class AnimatorAcc {

    private static final String TAG = "AnimatorAcc";

    /**
     * ClipDrawable levels run from 0 to 10000, and 10000 shows the whole drawable. Fractions from
     * 0 to 1 are multiplied by this value, so 0.5 becomes level 5000.
     */
    public static final int CLIP_DRAWABLE_MAX_LEVEL = 10000;

    public static Animator getTranslateAni(final View v,
            int startX, int endX,
            boolean isRight,
            AnimatorListenerAdapter listerner) {

        // Negating both ends mirrors the slide, so the same distances move the view the other way.
        // For example, 0 to 300 becomes 0 to -300.
        if (isRight) {
            startX = -startX;
            endX = -endX;
        }

        Log.d("ACCANIMATION", "startX: " + startX + " endX: " + endX);
        // Each frame writes the animated int as translationX, which is an offset from the view's
        // laid-out position and not an absolute coordinate.
        ValueAnimator trAni = ValueAnimator.ofInt(startX, endX);
        trAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                v.setTranslationX(value);
            }
        });
        trAni.setDuration(500);
        if (listerner != null) {
            // removeAllListeners drops only lifecycle listeners; the update listener above is
            // kept, so the translation still runs.
            trAni.removeAllListeners();
            trAni.addListener(listerner);
        }
        Log.d(TAG, "panel anim");
        // The view becomes visible when the animator is built, not when it starts, so it shows at
        // its current translation until start() is called.
        v.setVisibility(View.VISIBLE);
        return trAni;
    }

    /**
     * startPercent and endPercent are fractions; 0.5 to 0.8 counts the label from "50%" up to
     * "80%" over one second.
     */
    public static ValueAnimator getOnlyPercentAni(final TextView percentView,
            float startPercent,
            float endPercent) {

        // One builder is shared by every frame and is cleared before each write, so no new builder
        // is made per frame.
        final StringBuilder percent = new StringBuilder();
        ValueAnimator perAni = ValueAnimator.ofFloat(startPercent,
                endPercent);
        perAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                percent.delete(0, percent.length());
                // The cast truncates and does not round: 0.456 gives 45.6, which is shown as
                // "45%".
                percent.append((int) (value * 100));
                percent.append("%");
                setPercentValue(percentView, percent.toString());
            }
        });
        perAni.setDuration(1000);

        return perAni;
    }

    public static ValueAnimator getWaterAni(final View v,
            final ClipDrawable ball,
            final TextView percentView,
            float startPercent,
            float endPercent,
            AnimatorListenerAdapter listerner) {

        ClipDrawable drawable = ball;
        // Without a passed drawable, ball_clip is loaded from resources and cast. The cast throws
        // ClassCastException if that resource is not a ClipDrawable.
        if (ball == null) {
            drawable = (ClipDrawable) v.getContext().getResources()
                    .getDrawable(R.drawable.ball_clip);
        }

        // The animation works on the passed or loaded clip drawable
        final ClipDrawable ballDrawable = drawable;

        final StringBuilder percent = new StringBuilder();
        // Drains the ball to empty first, then fills it up to the end level
        ValueAnimator waterAni = ValueAnimator.ofInt(
                (int) (startPercent * CLIP_DRAWABLE_MAX_LEVEL),
                0,
                (int) (endPercent * CLIP_DRAWABLE_MAX_LEVEL));
        waterAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                ballDrawable.setLevel(value);
                // The drawable is set as the background again on every frame after its level
                // changes.
                v.setBackgroundDrawable(ballDrawable);

                if (percentView != null) {
                    percent.delete(0, percent.length());
                    // Integer arithmetic truncates: level 4567 gives 456700 / 10000 = 45, shown as
                    // "45%".
                    percent.append(value * 100 / CLIP_DRAWABLE_MAX_LEVEL);
                    percent.append("%");
                    setPercentValue(percentView, percent.toString());
                }

            }
        });
        if (listerner != null) {
            waterAni.addListener(listerner);
        }

        // The three values are evenly spaced in animation fraction, so draining and refilling each
        // take half of the 1500 ms.
        waterAni.setDuration(1500);

        return waterAni;
    }

    /**
     * The size span covers only the last character, which is the '%' that both callers append. An
     * empty string would make the span start at -1, and setSpan rejects that.
     */
    public static void setPercentValue(TextView view, String value) {

        Resources res = view.getContext().getResources();
        SpannableString word = new SpannableString(value);
        AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan(
                (int) res.getDimension(R.dimen.acc_percent_szie));
        word.setSpan(spanSize,
                word.length() - 1,
                word.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(word);
    }

    /**
     * repeat is passed to setRepeatCount, so ValueAnimator.INFINITE (-1) spins forever. The linear
     * interpolator keeps the speed constant across repeats, with no easing at the joins.
     */
    public static Animator getRotateAnimator(View v, float startDegree,
            float endDegree, int duration, int repeat,
            AnimatorListenerAdapter aniListerner) {
        ObjectAnimator rotate = ObjectAnimator.ofFloat(v, "rotation",
                new float[] {startDegree, endDegree});
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(duration);
        rotate.setRepeatCount(repeat);
        if (aniListerner != null) {
            rotate.addListener(aniListerner);
        }
        return rotate;
    }

    /**
     * A duration of zero or less falls back to 1000 ms. The X and Y scales are animated together
     * by one ObjectAnimator.
     */
    public static Animator getScaleAnimator(View v, long duration,
            AnimatorListenerAdapter aniListerner, float fromX, float toX, float fromY, float toY) {
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", fromX, toX);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", fromY, toY);

        Animator scale = ObjectAnimator.ofPropertyValuesHolder(v, p1, p2);
        scale.setDuration(duration <= 0 ? 1000 : duration);
        if (aniListerner != null) {
            scale.addListener(aniListerner);
        }
        return scale;
    }

    /**
     * Scale is always 1 to 0.2 whatever is passed. Only the translation uses the from and to
     * arguments, and rotation always goes from 10 to 520 degrees. All holders share one duration,
     * which also falls back to 1000 ms when it is zero or less.
     */
    public static Animator getClearAnimator(View v, long duration, AnimatorListenerAdapter aniListerner
            , float fromX, float toX, float fromY, float toY) {
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.2f);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.2f);

        PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat("translationX", fromX, toX);
        PropertyValuesHolder p4 = PropertyValuesHolder.ofFloat("translationY", fromY, toY);

        PropertyValuesHolder p5 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

        PropertyValuesHolder p6 = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);

        PropertyValuesHolder p7 = PropertyValuesHolder.ofFloat("rotation", 10f, 520f);

        Animator anim = ObjectAnimator.ofPropertyValuesHolder(v, p1, p2, p3, p4, p5, p6, p7);
        anim.setDuration(duration <= 0 ? 1000 : duration);
        if (aniListerner != null) {
            anim.addListener(aniListerner);
        }
        return anim;
    }
}
