/*
 * Draws a spinning arc: a Handler posts one message every 100 ms, and each message invalidates the
 * view and advances the arc's start angle. Size, stroke width and colour come from resources in
 * init, and onMeasure forces a square of that size. startAnimation begins the message chain,
 * endAnimation removes the pending message and drops the handler, and setPaintColor recolours at
 * any time.
 */
package com.talletia.heartyservice.common.datatype;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talletia.heartyservice.R;

public class InflateAnimation extends View
{

    private static final String TAG = "InflateAnimation";

    private Paint mPaint;

    private Context mContext;

    private RectF rectF;

    private int areaSize = 0;

    private FrameHandler mHandler;

    private int adjustmentValue = 5;

    private final Integer DELETE_MSGS = -1;

    private int passDegree = 80;

    private int fromDegree = 0;

    public InflateAnimation(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public InflateAnimation(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public InflateAnimation(Context context)
    {
        super(context);
        init(context);
    }

    private void init(Context context)
    {
        mContext = context;
        areaSize = context.getResources().getInteger(R.integer.translate_aniamtion_diameter);
        Log.i(TAG, "areaSize:: " + areaSize);
        // Keeps the arc 5 pixels inside each edge; with areaSize 100 the bounds run from (5,5) to
        // (95,95).
        rectF = new RectF(5, 5, areaSize - 5, areaSize - 5);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Replaces the field's initial 5, so each frame moves the arc by 12 degrees.
        adjustmentValue = 12;
        mPaint.setStrokeWidth(context.getResources().getInteger(
                R.integer.translate_aniamtion_StrokeWidth));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor(mContext.getString(R.color.speed_green)));
        mHandler = new FrameHandler();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Draws an open 80-degree stroke (useCenter false) starting at fromDegree, measured
        // clockwise from the 3 o'clock position.
        canvas.drawArc(rectF, fromDegree, passDegree, false, mPaint);
        super.onDraw(canvas);
    }

    public void startAnimation()
    {
        if (mHandler == null)
            mHandler = new FrameHandler();
        mPaint.setColor(Color.parseColor(mContext.getString(R.color.speed_green)));
        mHandler.sendEmptyMessageDelayed(DELETE_MSGS, 100);
    }

    public void setPaintColor(int colorId)
    {
        mPaint.setColor(Color.parseColor(mContext.getString(colorId)));
        this.invalidate();
    }

    public void endAnimation()
    {
        if (mHandler != null)
        {
            mHandler.removeMessages(DELETE_MSGS);
            mHandler = null;
        }
        System.gc();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs and always reports an areaSize by areaSize square.
        setMeasuredDimension(areaSize, areaSize);
    }

    private class FrameHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Schedules the next frame before redrawing, so the chain continues until endAnimation
            // removes the pending message.
            sendEmptyMessageDelayed(DELETE_MSGS, 100);
            reDraw();
        }
    }

    private void reDraw()
    {
        // invalidate only schedules a draw, so the next onDraw already sees the updated
        // fromDegree.
        invalidate();
        // With step 12, 348 + 12 = 360 resets to 0, so start angles cycle 0, 12, ..., 348.
        if (fromDegree + adjustmentValue >= 360)
        {
            fromDegree = 0;
        }
        else
        {
            fromDegree += adjustmentValue;
        }
    }
}
