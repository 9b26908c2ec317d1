/*
 * Clips this layout's drawing to an oval sized by the junk_background_diameter dimension, and
 * keeps a vertical scan position that an animator can sweep. The constructor derives every size
 * from that one diameter: it stretches the scan bitmap's width, places the scan start just below
 * the oval and builds the inset oval bounds. onDraw applies the clip after the superclass has
 * drawn, and a running animator updates mY and requests a redraw on each frame.
 */
package com.talletia.heartyservice.antivirus;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talletia.heartyservice.R;

public class ScanningBackgroundLinearLayout extends LinearLayout {
    private RectF rectF;

    private ValueAnimator yAnimator;
    private boolean drawScanningBar = true;

    /**
     * The constructor replaces these 450 defaults with the diameter plus 100, so the sweep starts
     * 100 pixels below the oval's bottom edge.
     */
    private Float mY = 450f;
    private Float mYMax = 0f;
    private Float mYstart = 450f;

    String TAG = "Linearlayouttest";

    private int targetH = 0;
    private int targetW = 0;

    private Path mPath = new Path();
    private Bitmap mScanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_scan);
    private Bitmap mBackground = BitmapFactory.decodeResource(getResources(), R.drawable.ic_virus_scanner_bg);

    private Bitmap resizeBmp;

    public ScanningBackgroundLinearLayout(Context context) {
        this(context, null);
    }

    public ScanningBackgroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanningBackgroundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        targetH = getResources().getDimensionPixelSize(R.dimen.junk_background_diameter);
        targetW = getResources().getDimensionPixelSize(R.dimen.junk_background_diameter);

        //calculate scale
        int bmpH = mBackground.getHeight();
        int bmpW = mBackground.getWidth();
        int scanH = mScanBitmap.getHeight();
        int scanW = mScanBitmap.getWidth();
        double hscale = (float) targetH / bmpH;
        double wscale  = (float) targetW / bmpW;
        float wscanscale = (float) targetW / scanW;
        float afterscaleW = (float) targetH;
        float afterScaleH = (float) targetH;
        int scanAScaleW = (int) (scanW * wscanscale);
        // Only the width is scaled: a 200-pixel-wide scan image and a 600-pixel diameter give a
        // factor of 3.0 and a 600-wide bitmap that keeps its original height.
        resizeBmp = Bitmap.createScaledBitmap(mScanBitmap, scanAScaleW, scanH, true);
        mYMax += afterScaleH + 100;
        mY = afterScaleH + 100;
        mYstart = afterScaleH + 100;

        // The inset is 4 pixels on each side and 6 at top and bottom; with a 600 diameter the oval
        // spans (4, 6) to (596, 594).
        rectF = new RectF(4, 6, afterscaleW-4, afterScaleH-6);

    }


    private void makePath(Canvas canvas) {
        mPath.addOval(rectF, Path.Direction.CCW);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        canvas.clipPath(mPath);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        makePath(canvas);
    }

    private void startScan() {
        if (yAnimator != null) {
            yAnimator.start();
        } else {
            // Built once and then only restarted; it runs from the start position down to -10 in
            // 800 ms, reverses, and repeats until cancelled.
            yAnimator = ValueAnimator.ofFloat(mYMax, -10F);
            yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mY = (Float) valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });
            yAnimator.setDuration(800);
            yAnimator.setRepeatCount(ValueAnimator.INFINITE);
            yAnimator.setRepeatMode(ValueAnimator.REVERSE);
            yAnimator.start();
        }
    }

    private void stopScan() {
        // Requires startScan to have run first, because the animator is only created there.
        yAnimator.cancel();
    }

    public void showScanningBar(boolean show){
        drawScanningBar = show;
        // Turning the bar on moves it back to the starting position below the oval.
        if(drawScanningBar) mY=mYstart;
    }
}
