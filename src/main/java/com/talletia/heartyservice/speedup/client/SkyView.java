/*
 * Paints an endlessly scrolling star background from two screen-sized copies of one bitmap,
 * stacked one above the other and both shifted down by an animated offset. An 8-second
 * ValueAnimator, started in the constructor, drives that offset and repaints the view on every
 * frame. At each restart a listener swaps the two copies so the picture never jumps; detaching
 * cancels the animator and the next attach starts it again.
 */
package com.talletia.heartyservice.speedup.client;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.talletia.heartyservice.R;

public class SkyView extends ImageView {

    private static final String TAG = "SkyView";
    private Bitmap mSkyBgOne;
    private Bitmap mSkyBgTow;
    private float mTop = 0f;
    /**
     * Current scroll offset in pixels, from 0 up to the screen height; onDraw adds it to both
     * tops.
     */
    private float mDelta = 0f;
    private float mBgOneTop = 0f;
    private float mBgTowTop = 0f;
    /**
     * Picks the layout for the next restart: true puts copy one at 0 and copy two above it, false
     * the reverse.
     */
    private boolean mReverse = true;
    private ValueAnimator mBgAni;
    private int mScreenWidth;
    private int mScreenHeight;

    public SkyView(Context context) {
        this(context, null);
    }

    public SkyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        loadBgBitmap();
        startBgAnimation();
    }

    private void loadBgBitmap() {

        mSkyBgOne = BitmapFactory.decodeResource(getResources(),
                R.drawable.star_bg);
        // Scales and centre-crops the decoded image to exactly the screen size, so each copy
        // covers one screen height.
        mSkyBgOne = ThumbnailUtils.extractThumbnail(mSkyBgOne, mScreenWidth, mScreenHeight);
        mSkyBgTow = Bitmap.createBitmap(mSkyBgOne);

        // The two copies are stacked vertically so that scrolling one screen height loops seamlessly
        mBgOneTop = -mScreenHeight + mDelta;
        mBgTowTop = mDelta;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so the copies cover any image the ImageView holds. For a 1920
        // px screen at mDelta 960, copy one is at -960 and copy two at 960.
        canvas.drawBitmap(mSkyBgOne, 0, mBgOneTop + mDelta, null);
        canvas.drawBitmap(mSkyBgTow, 0, mBgTowTop + mDelta, null);
    }

    private void startBgAnimation() {
        final ValueAnimator bgAni = ValueAnimator.ofFloat(0, mScreenHeight);
        bgAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mDelta = (Float) valueAnimator.getAnimatedValue();
                postInvalidate(0, 0, mScreenWidth, mScreenHeight);
            }
        });

        bgAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.i(TAG, "onAnimationRepeat");
                if (mReverse) {
                    // At restart mDelta falls back to 0. Copy one has just reached 0 and stays
                    // there, while copy two, now below the screen, moves one height above it.
                    mBgOneTop = 0;
                    mBgTowTop = -mScreenHeight;
                    mReverse = false;
                } else {
                    mBgOneTop = -mScreenHeight;
                    mBgTowTop = 0;
                    mReverse = true;
                }
            }
        });
        bgAni.setInterpolator(new LinearInterpolator());
        bgAni.setRepeatMode(ValueAnimator.RESTART);
        bgAni.setRepeatCount(ValueAnimator.INFINITE);
        bgAni.setDuration(8000);
        bgAni.start();
        mBgAni = bgAni;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already started the animator, so this only restarts it after a detach
        // cancelled it.
        if (mBgAni != null && !mBgAni.isStarted()) {
            mBgAni.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mBgAni != null) {
            mBgAni.cancel();
        }
        super.onDetachedFromWindow();
    }

}
