/*
 * Draws axis labels and a polyline from three inputs that are set separately: the x labels, the y
 * labels, and a map from x index to y index. Each setter replaces its input and requests a redraw.
 * Nothing is drawn until both label arrays are non-empty. In onDraw the x positions step evenly
 * across the width after a left margin, the y positions step upward from the bottom label band,
 * and data points are plotted at those grid positions.
 */
package com.talletia.heartyservice.appaction.lineChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * Line chart over labelled axes: the x labels run left to right, the y labels bottom to top, and
 * each data entry maps an x label index to a y label index. Points are joined in x order.
 */
public class SimpleLineChart extends View {

    private String[] mXItems = new String[0];
    private String[] mYItems = new String[0];
    /**
     * Keys are x label indices and values are y label indices. onDraw looks up only keys
     * 0..xItems.length-1, so other keys are never drawn.
     */
    private HashMap<Integer, Integer> mData = new HashMap<Integer, Integer>();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimpleLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(0xFF3F8FD2);
        mLinePaint.setStrokeWidth(3);
        mTextPaint.setColor(0xFF333333);
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setXItem(String[] xItems) {
        mXItems = xItems;
        invalidate();
    }

    public void setYItem(String[] yItems) {
        mYItems = yItems;
        invalidate();
    }

    public void setData(HashMap<Integer, Integer> data) {
        mData = data;
        invalidate();
    }

    public String[] getXItems() {
        return mXItems;
    }

    public String[] getYItems() {
        return mYItems;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mXItems.length == 0 || mYItems.length == 0) {
            return;
        }
        float textHeight = mTextPaint.getTextSize() * 1.5f;
        // The width of a four-character text is reserved on the left for the y labels.
        float left = mTextPaint.measureText("0000");
        float bottom = getHeight() - textHeight;
        // For example, with width 500, left 40 and four labels, xStep is 115 and labels start at
        // 40, 155, 270 and 385. Dividing by the count rather than count-1 leaves the last step
        // empty.
        float xStep = (getWidth() - left) / mXItems.length;
        // Index 0 sits on the bottom line, and each higher index is one step further up.
        float yStep = (bottom - textHeight) / mYItems.length;
        for (int i = 0; i < mXItems.length; i++) {
            canvas.drawText(mXItems[i], left + xStep * i, getHeight() - textHeight / 4, mTextPaint);
        }
        for (int i = 0; i < mYItems.length; i++) {
            canvas.drawText(mYItems[i], 0, bottom - yStep * i, mTextPaint);
        }
        // -1 marks that no point has been drawn yet. Every plotted x is at least left, which is
        // positive, so after the first point lastX is never negative.
        float lastX = -1;
        float lastY = -1;
        for (int i = 0; i < mXItems.length; i++) {
            Integer y = mData.get(i);
            // Indices missing from the map get no point, and the line joins the nearest plotted
            // points straight across the gap.
            if (y == null) {
                continue;
            }
            float x = left + xStep * i;
            // For example, with bottom 400, yStep 30 and y index 2, the point is drawn at 340.
            float pointY = bottom - yStep * y;
            canvas.drawCircle(x, pointY, 4, mLinePaint);
            if (lastX >= 0) {
                canvas.drawLine(lastX, lastY, x, pointY, mLinePaint);
            }
            lastX = x;
            lastY = pointY;
        }
    }
}
