// Stand-in for MPAndroidChart's BarChart (library not served): draws the given bars (plain, gradient or stacked), x labels, limit lines and the marker.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

/**
 * Unlike the library, this chart draws no axis lines, grid lines, y-axis labels, legend or
 * description, and it cannot be zoomed, dragged or scrolled by touch.
 */
public class BarChart extends Chart<BarData> {
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final XAxis mXAxis = new XAxis();
    private boolean mDrawGridBackground = false;
    private int mGridBackgroundColor = 0xFFF0F0F0;
    private boolean mDrawValueAboveBar = true;
    private int mMaxVisibleCount = 100;
    private float mVisibleXRangeMax = -1f;
    private float mVisibleXRangeMin = -1f;
    private float mViewLeftX = Float.NaN;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /**
     * Empty here, as are the scale, bar shadow, full-bar highlight and fit-bars setters below,
     * whereas the library applies each of these settings.
     */
    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public void setFitBars(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void setVisibleXRangeMaximum(float range) {
        mVisibleXRangeMax = range;
    }

    public void setVisibleXRangeMinimum(float range) {
        mVisibleXRangeMin = range;
    }

    /**
     * Moves the left edge of the shown x range to xValue, as far as the data reaches.
     */
    public void moveViewToX(float xValue) {
        mViewLeftX = xValue;
        invalidate();
    }

    private float[] dataXRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = set.getEntryForIndex(i).getX();
                min = Math.min(min, x);
                max = Math.max(max, x);
            }
        }
        if (min > max) {
            return new float[] { 0f, 1f };
        }
        float half = mData.getBarWidth() / 2f;
        return new float[] { min - Math.max(half, 0.5f), max + Math.max(half, 0.5f) };
    }

    /**
     * The x range drawn: all the data, or a window of the visible range limits placed by moveViewToX.
     */
    private float[] shownXRange() {
        float[] all = dataXRange();
        float range = all[1] - all[0];
        float shown = range;
        if (mVisibleXRangeMax > 0 && shown > mVisibleXRangeMax) {
            shown = mVisibleXRangeMax;
        }
        if (mVisibleXRangeMin > 0 && shown < mVisibleXRangeMin) {
            shown = mVisibleXRangeMin;
        }
        float left = Float.isNaN(mViewLeftX) ? all[0] : mViewLeftX;
        left = Math.max(all[0], Math.min(left, all[1] - shown));
        return new float[] { left, left + shown };
    }

    private float labelHeight() {
        mPaint.setTextSize(textPx(mXAxis.getTextSize()));
        return mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? mPaint.getFontSpacing() : 0f;
    }

    private float textPx(float size) {
        return size * getResources().getDisplayMetrics().density;
    }

    private float contentTop() {
        return getPaddingTop() + (mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? labelHeight() : 0f)
                + textPx(mExtraTop);
    }

    private float contentBottom() {
        return getHeight() - getPaddingBottom()
                - (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? labelHeight() : 0f)
                - textPx(mExtraBottom);
    }

    private float maxY() {
        float max = 0f;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getY());
            }
        }
        for (LimitLine l : mAxisLeft.getLimitLines()) {
            max = Math.max(max, l.getLimit());
        }
        // The y range always starts at 0 and ends 10% above the highest value or limit, ignoring
        // the axis minimum and the other axis settings the library would apply.
        return max <= 0f ? 1f : max * 1.1f;
    }

    /**
     * The entry of the first data set nearest to the touched x, or null without data.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mData.getDataSetCount() == 0 || getWidth() == 0) {
            return null;
        }
        float[] xr = shownXRange();
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        float xValue = xr[0] + (x - left) / (right - left) * (xr[1] - xr[0]);
        IBarDataSet set = mData.getDataSets().get(0);
        BarEntry best = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            // Only the first data set is searched and the touched y is ignored, while the library
            // also weighs y and checks every data set.
            if (best == null || Math.abs(e.getX() - xValue) < Math.abs(best.getX() - xValue)) {
                best = e;
            }
        }
        return best == null ? null : new Highlight(best.getX(), best.getY(), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float left = getPaddingLeft() + textPx(mExtraLeft);
        float right = getWidth() - getPaddingRight() - textPx(mExtraRight);
        float top = contentTop();
        float bottom = contentBottom();
        if (mDrawGridBackground) {
            mPaint.setShader(null);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        float[] xr = shownXRange();
        float xScale = (right - left) / (xr[1] - xr[0]);
        float yMax = maxY();
        float yScale = (bottom - top) / yMax;
        float barHalf = mData.getBarWidth() * xScale / 2f;
        // This compares the first data set's whole entry count with the limit, not the number of
        // entries on screen as the library does.
        boolean drawValues = mData.getDataSets().isEmpty()
                || mData.getDataSets().get(0).getEntryCount() <= mMaxVisibleCount;

        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (e.getX() < xr[0] || e.getX() > xr[1]) {
                    continue;
                }
                float cx = left + (e.getX() - xr[0]) * xScale;
                float base = bottom;
                float[] parts = e.isStacked() ? e.getYVals() : new float[] { e.getY() };
                for (int j = 0; j < parts.length; j++) {
                    // Negative values are clipped to zero height here, whereas the library draws
                    // them below the zero line.
                    float h = Math.max(0f, parts[j]) * yScale;
                    GradientColor g = e.isStacked() ? null : set.getGradientColor(i);
                    mPaint.setStyle(Paint.Style.FILL);
                    if (g != null) {
                        mPaint.setShader(new LinearGradient(0, base - h, 0, base, g.getStartColor(),
                                g.getEndColor(), Shader.TileMode.CLAMP));
                    } else {
                        mPaint.setShader(null);
                        mPaint.setColor(set.getColor(e.isStacked() ? j : i));
                    }
                    canvas.drawRect(cx - barHalf, base - h, cx + barHalf, base, mPaint);
                    base -= h;
                }
                mPaint.setShader(null);
                if (set.isHighlightEnabled() && mHighlight != null && mHighlight.getX() == e.getX()) {
                    mPaint.setColor(set.getHighLightColor());
                    // This uses half of the set's highlight alpha, while the library paints the
                    // highlight with that alpha as given.
                    mPaint.setAlpha(set.getHighLightAlpha() / 2);
                    canvas.drawRect(cx - barHalf, base, cx + barHalf, bottom, mPaint);
                    mPaint.setAlpha(255);
                }
                if (drawValues && set.isDrawValuesEnabled()) {
                    mPaint.setTextSize(textPx(set.getValueTextSize()));
                    mPaint.setColor(set.getValueTextColor(i));
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    float ty = mDrawValueAboveBar ? base - 4f : base + mPaint.getTextSize();
                    canvas.drawText(set.getFormattedValue(e.getY()), cx, ty, mPaint);
                }
                if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() && set == mData.getDataSets().get(0)) {
                    mPaint.setTextSize(textPx(mXAxis.getTextSize()));
                    mPaint.setColor(mXAxis.getTextColor());
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    float ly = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? top - 4f
                            : bottom + mPaint.getTextSize();
                    canvas.drawText(mXAxis.getFormattedLabel(e.getX()), cx, ly, mPaint);
                }
            }
        }

        for (LimitLine l : mAxisLeft.getLimitLines()) {
            float y = bottom - l.getLimit() * yScale;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(textPx(l.getLineWidth()));
            mPaint.setColor(l.getLineColor());
            mPaint.setPathEffect(l.getDashPathEffect());
            canvas.drawLine(left, y, right, y, mPaint);
            mPaint.setPathEffect(null);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(textPx(l.getTextSize()));
            mPaint.setColor(l.getTextColor());
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(l.getLabel(), right, y - 4f, mPaint);
        }

        if (mMarker != null && mHighlight != null && !mData.getDataSets().isEmpty()) {
            IBarDataSet set = mData.getDataSets().get(0);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (e.getX() == mHighlight.getX()) {
                    mMarker.refreshContent(e, mHighlight);
                    mMarker.draw(canvas, left + (e.getX() - xr[0]) * xScale, bottom - e.getY() * yScale);
                    break;
                }
            }
        }
    }
}
