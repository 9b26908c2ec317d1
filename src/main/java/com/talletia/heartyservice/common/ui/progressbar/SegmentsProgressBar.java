/*
 * Draws a horizontal bar inside the view's padding. First a light grey track fills the full width,
 * then coloured segments are laid from left to right, each as wide as its share of that width.
 * setScales and setSegmentsForCard change the state and invalidate the view, and onDraw reads that
 * state on the next frame.
 */
package com.talletia.heartyservice.common.ui.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar split into segments, one per share (0-1) of the whole, each in its own colour.
 */
public class SegmentsProgressBar extends View {
    private static final int[] DEFAULT_COLORS = { 0xff2f80ed, 0xff27ae60, 0xfff2994a, 0xffbdbdbd };
    private static final int[] CARD_COLORS = { 0xff56ccf2, 0xff6fcf97, 0xfff2c94c, 0xffe0e0e0 };
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int[] mColors = DEFAULT_COLORS;
    private float[] mScales = new float[0];

    public SegmentsProgressBar(Context context) {
        super(context);
    }

    public SegmentsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The colours of the screen-time card. */
    public void setSegmentsForCard() {
        mColors = CARD_COLORS;
        invalidate();
    }

    public void setScales(float[] scales) {
        // Copies the array so later changes by the caller do not alter the bar; null means no
        // segments.
        mScales = scales == null ? new float[0] : scales.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        mPaint.setColor(Color.LTGRAY);
        mRect.set(left, top, left + width, bottom);
        canvas.drawRect(mRect, mPaint);
        for (int i = 0; i < mScales.length; i++) {
            // A negative share gives zero width, and the right edge is clamped to the end of the
            // track, so shares summing past 1 stop at the edge of the bar. For example, width 200
            // with shares {0.5, 0.3} fills 0-100 and 100-160 and leaves the rest grey.
            float w = width * Math.max(0f, mScales[i]);
            // Colours repeat when there are more shares than colours.
            mPaint.setColor(mColors[i % mColors.length]);
            mRect.set(left, top, Math.min(left + w, getPaddingLeft() + width), bottom);
            canvas.drawRect(mRect, mPaint);
            left += w;
        }
    }
}
