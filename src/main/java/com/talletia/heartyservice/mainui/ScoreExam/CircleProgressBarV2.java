/*
 * Draws its image only inside a circular wedge that grows with the progress value, leaving a fixed
 * gap at the bottom of the ring. The first layout records the centre and radius. setProgress
 * stores a clamped value and schedules a redraw. onDraw then builds the wedge clip from those
 * values before the superclass draws the image, so the clip geometry depends on the first layout
 * having run.
 */
package com.talletia.heartyservice.mainui.ScoreExam;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talletia.heartyservice.R;

public class CircleProgressBarV2 extends ImageView {
    private static final String TAG = "CircleProgressBarV2";
    /**
     * Degrees-to-radians factor for the Math.cos and Math.sin calls in setArcClip.
     */
    private static double DEGREE = Math.PI / 180;
    private Bitmap mBg;
    private int max;
    private float progress;
    private float sweepAngle;
    private float startAngle;
    private float gapAngle;
    private Paint paint;

    private int radius;
    private int centerX;
    private int centerY;

    private boolean mIsFirst = true;

    private Path mClipPath;
    private RectF mArcRectF;

    public CircleProgressBarV2(Context context) {
        this(context, null);
    }

    public CircleProgressBarV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBarV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();
        mClipPath = new Path();
        mArcRectF = new RectF();

        getCircleProgressWhiteBg();

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

        // A 110 degree gap gives a start of 90 + 55 - 2 = 143 degrees and a sweep of 360 - 110 =
        // 250 degrees, ending at 393, which is 33 degrees. Canvas angles run clockwise from three
        // o'clock, so the gap sits at the bottom, shifted 2 degrees off centre.
        gapAngle = 110f;
        startAngle = 90f + gapAngle / 2 - 2;
        sweepAngle = 360f - gapAngle;
        Log.i(TAG, "startAngle = " + startAngle + ",sweepAngle=" + sweepAngle);

        // Max comes from the CircleProgressBar styleable at index 6 and falls back to 100 when the
        // attribute is unset.
        max = mTypedArray.getInteger(6, 100);

        mTypedArray.recycle();

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Software layer so that the path clip in onDraw is rasterised on the software canvas.
        setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Sets the canvas clip to a triangle from the centre to the start point and the current end
     * point, plus the arc between those angles. With progress 50 of 100 the sweep is 250 * 50 /
     * 100 = 125 degrees, so the end angle is 143 + 125 = 268.
     */
    private void setArcClip(Canvas canvas) {
        // The path object is reused on every draw, so its previous contours must be cleared first.
        mClipPath.reset();

        float curSweepAngle = sweepAngle * progress / max;
        float curEndAngle = startAngle + curSweepAngle;

        mClipPath.moveTo(centerX, centerY);
        mClipPath.lineTo((float) (centerX + radius * Math.cos(startAngle * DEGREE)), (float) (centerY + radius
                * Math.sin(startAngle * DEGREE)));
        mClipPath.lineTo((float) (centerX + radius * Math.cos(curEndAngle * DEGREE)), (float) (centerY + radius
                * Math.sin(curEndAngle * DEGREE)));

        mClipPath.close();

        mArcRectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        mClipPath.addArc(mArcRectF, startAngle, curSweepAngle);

        canvas.clipPath(mClipPath);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centre and radius come from the declared layout width, read on the first layout only.
        // The parent must therefore be a RelativeLayout and the width a fixed pixel size, and
        // later size changes are not picked up.
        if (mIsFirst) {
            mIsFirst = false;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            int width = lp.width;

            // The view is treated as square: the vertical centre reuses the horizontal one.
            centerX = centerY = width / 2;

            Log.i(TAG, "centerX=" + centerX + ",centerY=" + centerY);

            radius = centerX;// width/2
        }
    }

    private void getCircleProgressWhiteBg() {
        // Loads the white ring background and scales and centre-crops it to a square of the
        // configured dimension.
        mBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_circle_white);
        int circularSemicircleSize = getResources().getDimensionPixelSize(R.dimen.circle_progress_size);

        mBg = ThumbnailUtils.extractThumbnail(mBg, circularSemicircleSize, circularSemicircleSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping first cuts the image that the superclass draws to the current wedge.
        setArcClip(canvas);
        super.onDraw(canvas);
    }

    /**
     * Draw circle background
     */
    private void drawCircleBackground(Canvas canvas) {
        canvas.drawBitmap(mBg, 0, 0, null);
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Negative values throw. The new max takes effect on the next draw, because no redraw is
     * requested here.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized float getProgress() {
        return progress;
    }

    /**
     * Negative values throw, and values above max are clamped to max. postInvalidate lets callers
     * request the redraw from any thread.
     */
    public synchronized void setProgress(float progress) {
        Log.i(TAG, "setProgress pro=" + progress + ",max= " + max);
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            Log.i(TAG, "setProgress 222");
            postInvalidate();
        }
    }

    /**
     * Returns the full arc span, which is 250 degrees with the constructor's gap.
     */
    public float getSweepAngle() {
        return sweepAngle;
    }
}
