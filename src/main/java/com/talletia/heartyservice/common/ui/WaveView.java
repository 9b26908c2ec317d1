/*
 * Draws water up to mPercent of the height as two filled sine waves half a period apart, the
 * bottom paint first and the top paint over it. While the level is between empty and full, each
 * onDraw advances the wave phase and schedules the next frame, which makes the waves move. At 0
 * nothing is drawn, at 1 the surface is flat, and in both cases the frame loop stops.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A level of water filled to a percentage, its surface two moving waves; clipped to a circle
 * unless clipping is turned off.
 */
public class WaveView extends View {
    /**
     * Delay in milliseconds between animation frames.
     */
    private static final long FRAME_DELAY = 30;
    private final Paint mTopPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final Path mClipPath = new Path();
    private float mPercent;
    private float mSpeed = 1.0f;
    /**
     * Shared by both waves; the top wave is offset from it by pi.
     */
    private float mPhase;
    private boolean mClip = true;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTopPaint.setColor(0x8000aaff);
        mBottomPaint.setColor(0xff0088dd);
    }

    public void setWaveColorTop(int color) {
        mTopPaint.setColor(color);
        invalidate();
    }

    public void setWaveColorBottom(int color) {
        mBottomPaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int color) {
        setWaveColorTop(color);
        setWaveColorBottom(color);
    }

    public void setClip(boolean clip) {
        mClip = clip;
        invalidate();
    }

    /** @param percent the level, 0 to 1 */
    public void setPercent(float percent) {
        // Clamped, so 1.4 becomes 1 and -0.2 becomes 0.
        mPercent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    /** @param speed how fast the waves move, 1 being the usual pace */
    public void setPercent(float percent, float speed) {
        // The speed scales how far the phase moves per frame.
        mSpeed = speed;
        setPercent(percent);
    }

    public float getPercent() {
        return mPercent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0 || mPercent <= 0) {
            return;
        }
        // save and restore keep the circular clip from outlasting this draw.
        canvas.save();
        if (mClip) {
            mClipPath.reset();
            mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        // Surface height from the top. For h = 200 and a level of 0.25, the surface sits at y =
        // 150 and water fills the lowest 50 px, with waves rising and falling 6 px (3% of h) about
        // it.
        float level = h * (1 - mPercent);
        float amplitude = mPercent >= 1 ? 0 : h * 0.03f;
        drawWave(canvas, mBottomPaint, level, amplitude, mPhase);
        drawWave(canvas, mTopPaint, level, amplitude, mPhase + (float) Math.PI);
        canvas.restore();
        // Only a moving surface schedules another frame, 30 ms later. The invalidate in setPercent
        // starts the loop again after it stops.
        if (amplitude > 0) {
            mPhase += 0.15f * mSpeed;
            postInvalidateDelayed(FRAME_DELAY);
        }
    }

    private void drawWave(Canvas canvas, Paint paint, float level, float amplitude, float phase) {
        int w = getWidth();
        mPath.reset();
        mPath.moveTo(0, getHeight());
        // The outline starts at the bottom left, follows one full sine period across the width
        // sampled every 4 px, then drops to the bottom right and closes, which fills everything
        // below the surface.
        for (int x = 0; x <= w; x += 4) {
            float y = level + amplitude * (float) Math.sin(2 * Math.PI * x / w + phase);
            mPath.lineTo(x, y);
        }
        mPath.lineTo(w, getHeight());
        mPath.close();
        canvas.drawPath(mPath, paint);
    }
}
