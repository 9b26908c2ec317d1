package com.talletia.heartyservice.common.datatype;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * ViewGroup that paints a black background and a stroked circle at fixed pixel coordinates: centre
 * (40, 70), radius 30.
 */
public class HeartImageView extends ViewGroup
{

    private Paint mPaint = new Paint();

    public HeartImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public HeartImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // layout() has set this view's frame before calling here, and there are no children to
        // place: calling layout() again from here would recurse.
    }

    private void drawCircle(Canvas canvas)
    {
        canvas.drawColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(40, 70, 30, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // A ViewGroup runs onDraw only when it is not marked will-not-draw, for example when it
        // has a background.
        super.onDraw(canvas);
        drawCircle(canvas);
    }

}
