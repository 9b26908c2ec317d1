/*
 * Draws a background bitmap, then an app icon centred on a point from dimension resources and
 * clipped to a circle of radius 40 pixels around that point.
 */
package com.talletia.heartyservice.speedup.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.talletia.heartyservice.R;

public class AppView extends View {

    private Bitmap mAppBallBg;
    private Bitmap mAppIcon;
    /**
     * Centre of the circular clip and of the icon, in pixels, converted from dimension resources.
     */
    private float mLeft;
    private float mTop;

    /**
     * Only this constructor sets mAppIcon, and onDraw reads its size, so the icon must be set
     * before the view draws.
     */
    public AppView(Context context, Bitmap appIcon) {
        this(context, null, 0);
        mAppIcon = appIcon;
    }
    
    public AppView(Context context) {
        this(context, null, 0);
    }

    public AppView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mAppBallBg = BitmapFactory.decodeResource(getResources(), R.drawable.planet_bg);
        mLeft = getResources().getDimension(R.dimen.app_ball_left);
        mTop = getResources().getDimension(R.dimen.app_ball_top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mAppBallBg, 0, 0, null);

        // The save is needed so that restore removes the circular clip after the icon is drawn.
        canvas.save();
        Path circle = new Path();
        circle.addCircle(mLeft, mTop, 40, Path.Direction.CCW);
        canvas.clipPath(circle);

        // Half the width is an integer division before the float subtraction; a 61-pixel icon with
        // mLeft 50 gives left 50 - 30 = 20.
        int left = (int) (mLeft - mAppIcon.getWidth() / 2);
        int top = (int) (mTop- mAppIcon.getHeight() / 2);
        canvas.drawBitmap(mAppIcon, left, top, null);
        canvas.restore();
    }

}
