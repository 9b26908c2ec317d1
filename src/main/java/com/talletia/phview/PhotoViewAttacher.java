/*
 * Zooms and pans an ImageView through three matrices. The base matrix fits the drawable, centred,
 * into the padded view; the supplementary matrix holds the user's zoom and pan; and their product
 * is what the view draws with. Touches go to a scale detector, for pinches clamped to the scale
 * range, and a gesture detector, for taps, double taps and drags, and both edit the supplementary
 * matrix and then call applyMatrix. applyMatrix first corrects the pan through checkBounds, then
 * composes the matrices and hands the result to the view. update() rebuilds the base matrix and
 * clears the zoom, and runs for a new drawable or a size change.
 */
package com.talletia.phview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted to the view, pinched between MIN_SCALE and
 * MAX_SCALE, zoomed to MID_SCALE and back by a double tap, and dragged while zoomed without
 * leaving the view's edges. A single tap goes to the OnViewTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * Scales are relative to the fitted picture, so 1.0 means the fit.
     */
    public static final float MIN_SCALE = 1.0f;
    public static final float MID_SCALE = 1.75f;
    public static final float MAX_SCALE = 3.0f;
    /**
     * Number of frames an animated zoom takes.
     */
    private static final int ZOOM_STEPS = 8;

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan applied on top of the base matrix; getScale reads its x scale.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Scratch array that getScale fills from the supplementary matrix.
     */
    private final float[] mValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private OnViewTapListener mViewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Clamps the wanted scale, then turns it into a ratio to the current one;
                        // at scale 2.8 a factor of 1.2 would give 3.36, which is clamped to 3.0,
                        // so scaleBy applies 3.0 / 2.8, about 1.071.
                        float target = Math.max(MIN_SCALE,
                                Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                        scaleBy(target / getScale(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (mViewTapListener != null) {
                            mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Below MID_SCALE a double tap zooms to MID_SCALE at the tap point; at or
                        // above it, for example after pinching to 2.5, it returns to MIN_SCALE.
                        setScale(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY(), true);
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // Drags pan only while zoomed in.
                        if (getScale() > MIN_SCALE) {
                            // dx and dy are the distances scrolled since the last event, negative
                            // when the finger moves right or down, so negating them moves the
                            // picture with the finger.
                            mSuppMatrix.postTranslate(-dx, -dy);
                            applyMatrix();
                        }
                        return true;
                    }
                });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    public float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only the x scale is read; the supplementary matrix is only ever scaled by equal factors
        // on both axes, and translations do not change this entry.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Zooms to scale around the focus point, in ZOOM_STEPS animation frames when animate is set.
     */
    public void setScale(final float scale, final float focusX, final float focusY, boolean animate) {
        // Without animate, or on API levels below 16, the whole ratio is applied at once.
        if (!animate || Build.VERSION.SDK_INT < 16) {
            scaleBy(scale / getScale(), focusX, focusY);
            return;
        }
        // The per-frame factor is the ZOOM_STEPS-th root of the whole ratio, so the steps multiply
        // back to it; going from 1.0 to 1.75 gives a step of about 1.0725.
        final float step = (float) Math.pow(scale / getScale(), 1.0 / ZOOM_STEPS);
        JellyBean.postOnAnimation(mImageView, new Runnable() {
            private int mStep;

            @Override
            public void run() {
                // Frames 1 to 7 apply the fixed step; the eighth applies whatever ratio is left,
                // so the zoom lands on the target scale despite rounding or a pinch during the
                // animation.
                scaleBy(++mStep < ZOOM_STEPS ? step : scale / getScale(), focusX, focusY);
                // Reposts itself for the next frame until ZOOM_STEPS frames have run.
                if (mStep < ZOOM_STEPS) {
                    JellyBean.postOnAnimation(mImageView, this);
                }
            }
        });
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        // Scaling around the focus keeps the point under it in place, until checkBounds shifts the
        // picture back inside the view.
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * Fits the picture to the view again and drops any zoom; called when picture or size change.
     */
    public void update() {
        Drawable d = mImageView.getDrawable();
        // Padding is subtracted so the picture fits the content area; before layout the size is 0,
        // and onLayoutChange calls update again once the view has a size.
        int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBaseMatrix.reset();
        // A drawable without a positive intrinsic size keeps an identity base matrix.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        // Clearing the supplementary matrix drops any zoom and pan, so the scale returns to 1.0.
        mSuppMatrix.reset();
        applyMatrix();
    }

    private void applyMatrix() {
        // The correction is written into the supplementary matrix before composing, so the matrix
        // the view receives already includes it.
        checkBounds();
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    /**
     * Keeps the picture on the view: centred when smaller, its edges outside the view's otherwise.
     */
    private void checkBounds() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return;
        }
        // Maps the drawable's own rectangle through base and supplementary matrices to find where
        // it would appear on screen.
        Matrix m = new Matrix(mBaseMatrix);
        m.postConcat(mSuppMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(rect);
        int viewWidth = mImageView.getWidth();
        int viewHeight = mImageView.getHeight();
        mSuppMatrix.postTranslate(offset(rect.left, rect.right, viewWidth),
                offset(rect.top, rect.bottom, viewHeight));
    }

    /**
     * Returns the shift for one axis. A 200-wide picture at left 20 in a 300 view fits, so it
     * returns 50 - 20 = 30 and centres it; a 600-wide picture at left 40 returns -40 to pin its
     * left edge; one spanning -350 to 250 returns 50 to bring its right edge to 300.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Both detectors see every event, and returning true consumes it, so the view's own
        // onTouchEvent is not called.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a real size change refits; moving the view at the same size keeps the zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
