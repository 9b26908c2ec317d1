package com.talletia.heartyservice.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talletia.heartyservice.R;

/**
 * Draws a ring-shaped progress indicator: a full gray ring stroked at the arc_width2 dimension,
 * with a colored arc on top that starts at the bottom (90 degrees) and sweeps clockwise by the
 * angle given to setArgs. init builds both paints once. onLayout sizes the oval to the view.
 * onDraw relies on onLayout having run first, because mOval is only created there.
 */
public class ArcView2 extends View {
    private float mArcWidth = 59;
    private Paint mArcPaint;
    private Paint mArcPaintBg;
    private RectF mOval;
    private float mCenterY;
    private float mCenterX;
    private Context mContext;
    /**
     * Sweep in degrees, used by onDraw exactly as setArgs passed it; it starts at 0.
     */
    private float sweepAngle = 0;

    public ArcView2(Context context) {
        super(context);
        init(context);
    }

    public ArcView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArcView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context){
        mContext = context;
        mArcWidth = mContext.getResources().getDimension(
                R.dimen.arc_width2);
        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(mArcWidth);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        // The foreground starts transparent until setArgs supplies a color, so at first only the
        // gray ring shows.
        mArcPaint.setColor(mContext.getResources().getColor(R.color.transparent));

        mArcPaintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaintBg.setStyle(Paint.Style.STROKE);
        mArcPaintBg.setStrokeWidth(mArcWidth);
        mArcPaintBg.setColor(mContext.getResources().getColor(
                R.color.sw_main_arc_bg_gray));
    }
    
    /**
     * value is the sweep in degrees and colorResId is a color resource id, not a color value;
     * invalidate schedules a redraw that uses both.
     */
    public void setArgs(float value,int colorResId)
    {
        sweepAngle = value;
        mArcPaint.setColor(mContext.getResources().getColor(colorResId));
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        Log.d("", "jdoe debug onLayout changed:" + changed + " left:" + left
                + " top:" + top + " right:" + right + " bottom:" + bottom);
        // The stroke is centered on the oval's edge, so the oval is inset by half the stroke
        // width: a 20px stroke on a 200x200 view gives an oval from 10 to 190, and the stroke
        // covers exactly 0 to 200.
        float padding = mArcWidth / 2;
        mOval = new RectF(padding, padding, right - left - padding, bottom
                - top - padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(mOval, 0, 360, false, mArcPaintBg);
        // Draws the first tenth of the sweep with a square cap (a sweep of 180 gives 18 degrees),
        // then the full sweep with a round cap over it. The cap ends as ROUND, which is how init
        // left the paint.
        mArcPaint.setStrokeCap(Paint.Cap.SQUARE);
        canvas.drawArc(mOval, 90, sweepAngle/10, false, mArcPaint);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(mOval, 90, sweepAngle, false, mArcPaint);
    }
}
