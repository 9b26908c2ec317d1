/*
 * Draws an indeterminate progress spinner: a quarter-circle arc whose start angle a ValueAnimator
 * sweeps from 0 to 360 degrees once a second, at constant speed, with no end. Each animator frame
 * stores the angle and invalidates, and draw() then paints the arc at the stored angle.
 * onBoundsChange derives the stroke width and the arc's square from the bounds, so until bounds
 * are set the arc rectangle is empty and nothing shows. start() and stop() drive the animator, and
 * tint, alpha and colour filter all go into the single Paint.
 */
package com.talletia.mifavor.widget;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate spinner: an arc of a quarter circle turning once a second, in the tint colour.
 * ProgressBar starts and stops it as an indeterminate drawable.
 */
public class ProgressDrawable extends Drawable implements Animatable {
    /**
     * Intrinsic width and height in pixels, reported when the host gives the drawable no size of
     * its own.
     */
    private static final int SIZE = 48;
    /**
     * Stroke width as a fraction of the bounds' shorter side; 48 px bounds give a 4.8 px stroke.
     */
    private static final float STROKE_RATIO = 0.1f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 360f);
    /**
     * Current rotation in degrees, 0 to 360, written by the animator listener and read by draw.
     */
    private float mAngle;

    public ProgressDrawable() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Opaque black until setTintList supplies a colour.
        mPaint.setColor(0xff000000);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        // Runs on each animation frame while the animator runs; invalidateSelf asks the drawable's
        // callback to redraw.
        mAnimator.addUpdateListener(animation -> {
            mAngle = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        float stroke = Math.min(bounds.width(), bounds.height()) * STROKE_RATIO;
        mPaint.setStrokeWidth(stroke);
        mArcBounds.set(bounds);
        // Centres a square on the shorter side, pulled in by half the stroke so the round stroke
        // stays inside the bounds; bounds of 100x60 give stroke 6 and insets 3 + 20 = 23 and 3 + 0
        // = 3, so a 54x54 square.
        mArcBounds.inset(stroke / 2 + (bounds.width() - Math.min(bounds.width(), bounds.height())) / 2f,
                stroke / 2 + (bounds.height() - Math.min(bounds.width(), bounds.height())) / 2f);
    }

    @Override
    public void draw(Canvas canvas) {
        // drawArc measures 0 degrees at three o'clock, so subtracting 90 puts the arc's start at
        // the top when the angle is 0; the arc then sweeps 90 degrees clockwise.
        canvas.drawArc(mArcBounds, mAngle - 90, 90, false, mPaint);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        if (tint != null) {
            // Takes the colour for the drawable's state at this moment, falling back to the list's
            // default; a null list leaves the current colour unchanged.
            mPaint.setColor(tint.getColorForState(getState(), tint.getDefaultColor()));
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because only the arc is painted and the rest of the bounds stays clear.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return SIZE;
    }

    @Override
    public int getIntrinsicHeight() {
        return SIZE;
    }

    @Override
    public void start() {
        // Guard so a repeated start() does not restart the sweep from 0.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        // cancel leaves mAngle at its last value, so a later draw shows the arc where it stopped.
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }

}
