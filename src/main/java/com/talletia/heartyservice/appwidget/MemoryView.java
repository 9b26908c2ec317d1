/*
 * Draws a fixed-size square with a circle that fills from the bottom up to show a percentage.
 * setCanvas stores the percent, turns it into a clip top edge and redraws. onDraw then draws the
 * circle in red above 80 or green otherwise, clipped to the band from that edge down to the view
 * bottom.
 */
package com.talletia.heartyservice.appwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StringUtils;

public class MemoryView extends View{
    private static final String TAG = "MemoryView";


    private float size = 85;    // view size
    private float radius = 31.2f; // 内存填充圆的半径
    private float viewTop; // 需要显示在内存view上面的内容，他会从内存圆的最下端涨到最上端
    private int percent = 0;
    private int adjustment1 = 0;
    private float scale;
    private Paint mPaint;
    private Context mContext;

    public MemoryView(Context context) {
        super(context);
        init(context);
    }

    public MemoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MemoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context ctx) {
        mContext = ctx;

        // Numeric strings from resources override the defaults when present; non-numeric text
        // makes Float.parseFloat throw.
        String size_str = ctx.getResources().getString(R.string.widget_memoryview_size, "");
        String radius_str = ctx.getResources().getString(R.string.widget_memoryview_radius, "");

        if (StringUtils.hasText(size_str)) {
            size = Float.parseFloat(size_str);
        }

        if (StringUtils.hasText(radius_str)) {
            radius = Float.parseFloat(radius_str);
        }

        // Starting the clip at the bottom edge leaves an empty area, so no circle shows until
        // setCanvas runs.
        viewTop = size;
        // Maps 0 to 100 percent onto the full diameter, since 100 * radius / 50 is 2 * radius.
        scale = radius / 50.0f;
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true); //设置抗锯齿     
        adjustment1 = mContext.getResources().getInteger(R.integer.widget_adjustment_1);
    }
        
    @Override
    public void onDraw(Canvas canvas) {
        if (percent > 80)  {
            // red
            mPaint.setColor(0xFFFF0000);
        } else {
            // green
            mPaint.setColor(0xFF66FF00);
        }
        canvas.clipRect(0, viewTop, size, size);        
        canvas.drawCircle(size/2, size/2, radius, mPaint);
        super.onDraw(canvas);
    }

    public void setCanvas(int percent) {
        this.percent = percent;
        // With the defaults, size 85 and radius 31.2, scale is 0.624, so percent 50 gives 42.5 +
        // 31.2 - 31.2 = 42.5, the centre, and percent 100 gives 11.3, the top.
        this.viewTop = size / 2 + radius - percent * scale;
        this.viewTop += adjustment1;
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's specs and reports size, truncated, for width and height.
        setMeasuredDimension((int)size, (int)size);
    }
}
