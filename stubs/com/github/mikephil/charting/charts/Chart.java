// Stand-in for MPAndroidChart's Chart (library not served): base view holding data, description, legend, marker and selection.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

public abstract class Chart<T extends ChartData> extends View {
    protected T mData;
    /**
     * These are only stored: no chart here draws the description or the legend, unlike the
     * library.
     */
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected MarkerView mMarker;
    protected Highlight mHighlight;
    protected boolean mHighlightPerTapEnabled = true;
    protected OnChartGestureListener mGestureListener;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public void highlightValue(Highlight h) {
        mHighlight = h;
        invalidate();
    }

    /**
     * Only the first highlight is kept, whereas the library keeps them all.
     */
    public void highlightValues(Highlight[] highs) {
        highlightValue(highs == null || highs.length == 0 ? null : highs[0]);
    }

    public Highlight getHighlighted() {
        return mHighlight;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        mGestureListener = l;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /**
     * The data is drawn in full at once; the duration and easing are not played.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    /**
     * Touches go to the gesture listener: a press starts a gesture and a release ends it as a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps never highlight a value here, whatever setHighlightPerTapEnabled says, and no
        // single-tap, fling or other listener callback is made, while the library does both.
        if (mGestureListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mGestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mGestureListener.onChartGestureEnd(event, ChartTouchListener.ChartGesture.SINGLE_TAP);
                break;
            default:
                break;
        }
        return true;
    }
}
