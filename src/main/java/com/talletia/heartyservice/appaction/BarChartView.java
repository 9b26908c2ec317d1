/*
 * Draws a bar chart from an array of label/value pairs, redrawing whenever setItems replaces the
 * array. onDraw splits the width into equal slots, one per array element, finds the largest value,
 * and makes each bar's height its share of that maximum. The bars sit between a band at the top
 * for values and a band at the bottom for labels.
 */
package com.talletia.heartyservice.appaction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical bar chart: one bar per item, scaled to the largest value, with its label below and its
 * value above. Null slots of the item array are left empty.
 */
public class BarChartView extends View {

    public static class BarChartItemBean {
        public String itemType;
        public float itemValue;

        public BarChartItemBean(String itemType, float itemValue) {
            this.itemType = itemType;
            this.itemValue = itemValue;
        }
    }

    private BarChartItemBean[] mItems = new BarChartItemBean[0];
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarPaint.setColor(0xFF3F8FD2);
        mTextPaint.setColor(0xFF333333);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public BarChartItemBean[] getItems() {
        return mItems;
    }

    public void setItems(BarChartItemBean[] items) {
        // A null array becomes an empty one, so onDraw can read its length without a null check.
        mItems = items != null ? items : new BarChartItemBean[0];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItems.length == 0) {
            return;
        }
        // Because max starts at 0, negative values never become the maximum. When no value is
        // above zero, max stays 0 and every bar gets zero height.
        float max = 0;
        for (BarChartItemBean item : mItems) {
            if (item != null && item.itemValue > max) {
                max = item.itemValue;
            }
        }
        // One text line is 1.5 times the text size, and a band of this height is kept above and
        // below the bars.
        float textHeight = mTextPaint.getTextSize() * 1.5f;
        float slot = (float) getWidth() / mItems.length;
        float chartHeight = getHeight() - 2 * textHeight;
        for (int i = 0; i < mItems.length; i++) {
            BarChartItemBean item = mItems[i];
            if (item == null) {
                continue;
            }
            float centerX = slot * i + slot / 2;
            // For example, with chartHeight 200, max 50 and value 25, the factor is 1 - 0.5, so
            // top = textHeight + 100 and the bar fills half the chart.
            float top = textHeight + (max > 0 ? chartHeight * (1 - item.itemValue / max) : chartHeight);
            // Each bar is half a slot wide and centred in its slot.
            canvas.drawRect(centerX - slot / 4, top, centerX + slot / 4, textHeight + chartHeight, mBarPaint);
            // The cast to long drops the fraction, so 12.7 is shown as "12".
            canvas.drawText(String.valueOf((long) item.itemValue), centerX, top - textHeight / 4, mTextPaint);
            canvas.drawText(item.itemType != null ? item.itemType : "", centerX, getHeight() - textHeight / 4, mTextPaint);
        }
    }
}
