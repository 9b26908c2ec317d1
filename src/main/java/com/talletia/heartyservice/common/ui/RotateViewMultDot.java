/*
 * Draws three dots spaced 120 degrees apart on a circle around the view centre and spins them on a
 * SurfaceView. When the surface is created, a calculator thread runs an endless linear
 * ValueAnimator from 0 to 360 on its own Looper and puts each angle into a shared blocking queue.
 * A draw thread takes each angle, clears the surface, rotates the canvas about the centre by that
 * angle and draws the dots. onMeasure supplies the sizes and dot positions both threads depend on,
 * and surfaceDestroyed interrupts both threads. startRotate and endRotate only change visibility,
 * which brings the surface, and with it the threads, up or down.
 */
package com.talletia.heartyservice.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.talletia.heartyservice.R;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The two worker threads exist only between surfaceCreated and surfaceDestroyed and are rebuilt
 * each time the surface comes back.
 */
public class RotateViewMultDot extends SurfaceView implements SurfaceHolder.Callback {
    private final String TAG = "RotateViewMultDot";
    private boolean DEBUG = true;
    private SurfaceHolder holder;
    private int mViewWidth;
    private int mViewHeight;
    private int mHalfViewWidth;
    private int mHalfViewHeight;
    private CalculatePositionThread mCalculateThread;
    private DrawThread mDrawThread;
    /**
     * Hand-off from the calculator thread to the draw thread; each angle is drawn once, in the
     * order it was produced.
     */
    private BlockingQueue<Float> mDegreeQueue;
    private float circleDiameter;
    // 保存放大比例
    private double mBackgroundScale;
    /**
     * Milliseconds per full turn.
     */
    private int mScanDuration = 600;
    // 扫描小球的背景画布
    RectF centerOval = new RectF();
    private int rotateColorId;
    private int mColor;
    /**
     * Centre x and y of each dot before rotation; volatile so the draw thread sees the array that
     * onMeasure assigns on the UI thread.
     */
    private volatile float [][] mPointPosition;

    public RotateViewMultDot(Context context) {
        this(context, null);
    }

    public RotateViewMultDot(Context context,AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateViewMultDot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateSurfaceView);
        holder = this.getHolder();
        holder.addCallback(this);
        // A translucent format lets the pixels cleared each frame show what lies behind the
        // surface.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        //获取小球直径
        int defWidth = getResources().getDimensionPixelSize(R.dimen.progressbar_width);
        // Attribute index 0 is the dot diameter, falling back to the progressbar_width dimension.
        circleDiameter = (int)a.getDimension(0, defWidth);
        rotateColorId = a.getResourceId(1, R.color.rotate_view_color);
        mColor = a.getColor(1, getResources().getColor(R.color.rotate_view_color));
        a.recycle();
        this.setZOrderOnTop(true);
        mBackgroundScale = 0.15294117647058825;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();
        mHalfViewWidth = mViewWidth / 2;
        mHalfViewHeight = mViewHeight / 2;

        // The dots lie on a circle whose radius is mHalfViewHeight minus centerOval.left, at 0,
        // 120 and 240 degrees clockwise from the top. For a 200 by 200 view with a 20 px dot, left
        // is about 15.3 minus 10, so 5.3, and the radius is about 94.7. The dots then sit at about
        // (100, 5.3), (182, 147) and (18, 147).
        centerOval.left = (float) ((mHalfViewWidth * mBackgroundScale) - circleDiameter / 2.0);
        centerOval.top = (float) ((mHalfViewHeight * mBackgroundScale) - circleDiameter / 2.0);

        centerOval.right = (float) (mViewWidth - (mHalfViewHeight * mBackgroundScale) + circleDiameter / 2.0);
        centerOval.bottom = (float) (mViewHeight - (mHalfViewHeight * mBackgroundScale) + circleDiameter / 2.0);

        // 将多圆点的坐标计算出来
        mPointPosition = new float[][]{
                {(float) (mHalfViewWidth + Math.sin(Math.toRadians(0)) * (mHalfViewHeight - centerOval.left)),
                        (float) (mHalfViewHeight - Math.cos(Math.toRadians(0)) * (mHalfViewHeight - centerOval.left))},
                {(float) (mHalfViewWidth + Math.sin(Math.toRadians(120)) * (mHalfViewHeight - centerOval.left)),
                        (float) (mHalfViewHeight - Math.cos(Math.toRadians(120)) * (mHalfViewHeight - centerOval.left))},
                {(float) (mHalfViewWidth + Math.sin(Math.toRadians(240)) * (mHalfViewHeight - centerOval.left)),
                        (float) (mHalfViewHeight - Math.cos(Math.toRadians(240)) * (mHalfViewHeight - centerOval.left))}
        };
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (DEBUG) {
            Log.d(TAG, "on surfaceCreated");
        }
        // A fresh queue per surface, so angles left over from an earlier surface are never drawn.
        mDegreeQueue = new LinkedBlockingQueue<Float>();

        mDrawThread = new DrawThread(holder, mDegreeQueue);
        mCalculateThread = new CalculatePositionThread(mDegreeQueue);

        mCalculateThread.start();
        mDrawThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (DEBUG) {
            Log.d(TAG, "on surfaceDestroyed()");
        }
        if (mDrawThread != null) {
            // The interrupt wakes the draw thread from take, and the resulting exception ends its
            // loop; join waits until it has stopped drawing before the surface goes away.
            mDrawThread.interrupt();
            try {
                mDrawThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (mCalculateThread != null) {
            // The calculator thread is not waited for; it notices the interrupt on its next
            // animation update and quits its Looper.
            mCalculateThread.interrupt();
        }
    }


    public void startRotate() {
        if (DEBUG) {
            Log.d(TAG, "startRotate()");
        }
        // Becoming visible makes the SurfaceView create its surface, which starts both threads.
        this.setVisibility(View.VISIBLE);
    }

    public void endRotate() {
        if (DEBUG) {
            Log.d(TAG, "endRotate");
        }
        // GONE releases the surface, so surfaceDestroyed stops the threads.
        this.setVisibility(View.GONE);
    }

    //计算每次需要绘制原点的坐标，存入阻塞队列由绘制线程执行动作
    class CalculatePositionThread extends Thread {
        private BlockingQueue<Float> degreeQueue;
        private Float mDegree;

        public CalculatePositionThread(BlockingQueue<Float> degrees) {
            degreeQueue = degrees;
        }

        @Override
        public void run () {
            // One animator cycle is one full turn, and the linear interpolator keeps the angular
            // speed constant.
            final ValueAnimator va = ValueAnimator.ofFloat(0, 360);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // This check runs on every frame because the thread otherwise stays parked
                    // inside Looper.loop and never sees the interrupt; quitting the Looper lets
                    // run return.
                    if (Thread.interrupted()) {
                        va.cancel();
                        Looper.myLooper().quit();
                        if (DEBUG) {
                            Log.d(TAG, "CalculatePositionThread ValueAnimator cancel()");
                        }
                    }
                    mDegree = (Float) animation.getAnimatedValue();
                    try {
                        // The queue has no capacity limit, so put does not wait for the draw
                        // thread; if it is interrupted, it stops the thread the same way and sets
                        // the interrupt flag again.
                        degreeQueue.put(mDegree);
                    } catch (InterruptedException e) {
                        va.cancel();
                        Looper.myLooper().quit();
                        interrupt();
                        if (DEBUG) {
                            Log.d(TAG,"CalculatePositionThread get interrupt and exit");
                        }
                    }
                }
            });
            // mScanDuration is read only here, so setDuration affects only threads started after
            // the call.
            va.setDuration(mScanDuration);
            va.setRepeatCount(Animation.INFINITE);
            va.setInterpolator(new LinearInterpolator());
            // 每个动画子线程中都需要 Looper.prepare（）方法，否则动画不会执行
            Looper.prepare();
            va.start();
            // Delivers animation frames until quit is called from the update listener.
            Looper.loop();
        }
    }

    class DrawThread extends Thread {
        private SurfaceHolder holder;
        private BlockingQueue<Float> degreeQueue;
        private Canvas canvas;
        /**
         * paint fills the dots, and mPaint covers the whole canvas first to wipe the previous
         * frame.
         */
        Paint paint = new Paint();
        Paint mPaint = new Paint();

        public DrawThread(SurfaceHolder holder, BlockingQueue<Float> degrees) {
            this.holder = holder;
            //将整个画布刷成透明
            mPaint.setAlpha(0);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(rotateColorId));
            //是否抗锯齿
            paint.setAntiAlias(true);
            degreeQueue = degrees;
        }

        @Override
        public void run() {
            // Sizes come from onMeasure and are read once, when drawing starts.
            Rect canvasRect = new Rect(0, 0, mViewWidth, mViewHeight);
            float r = circleDiameter / 2;
            // Each pass draws one frame per angle taken; the loop ends on an interrupt, on a null
            // canvas or on any exception.
            while (!Thread.interrupted()) {
                try{
                    Float degree = degreeQueue.take();
                    // lockCanvas returns null once the surface is gone, which ends the loop below.
                    canvas = holder.lockCanvas(canvasRect);
                    if (canvas != null) {
                        canvas.drawPaint(mPaint);
                        paint.setColor(mColor);
                        // Rotating the canvas about the view centre turns all three fixed dot
                        // positions together, so the positions need no recomputing per frame.
                        canvas.rotate(degree,mHalfViewWidth,mHalfViewHeight);
                        for (int i = 0; i < mPointPosition.length; i++) {
                            canvas.drawCircle(mPointPosition[i][0],
                                    mPointPosition[i][1],r,paint);
                        }
                        // Posting releases the lock taken by lockCanvas and shows the frame.
                        holder.unlockCanvasAndPost(canvas);
                    } else {
                        if (DEBUG) {
                            Log.d(TAG, "canvas is null and break");
                        }
                        break;
                    }
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.d(TAG, "DrawThread catch Exception: " + e.toString());
                    }
                    break;
                }
            }
            if (DEBUG) {
                Log.d(TAG, "DrawThread end");
            }
        }
    }

    /**
     * Takes effect only when a new surface starts a new calculator thread.
     */
    public void setDuration(int duration) {
        mScanDuration = duration;
    }

    /**
     * The draw thread reads this on every frame, overriding the colour its constructor set from
     * rotateColorId.
     */
    public void setColor(int color) {
        mColor = color;
    }
}
