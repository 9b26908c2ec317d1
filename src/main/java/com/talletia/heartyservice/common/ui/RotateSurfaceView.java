/*
 * A SurfaceView that draws one filled dot circling the view's centre, using two threads that share
 * a blocking queue. On surfaceCreated, CalculatePositionThread runs a ValueAnimator from 0 to 360
 * degrees on its own Looper and turns each angle into an x,y point, which it puts on the queue.
 * DrawThread takes each point, wipes the surface and paints the dot there. surfaceDestroyed
 * interrupts both threads to stop them. A RotateListener can be told each time a lap ends, and
 * that call runs on the calculating thread.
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
import android.view.animation.DecelerateInterpolator;

import com.talletia.heartyservice.R;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RotateSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback{

	private final String TAG = "RotateSurfaceView";

	private boolean DEBUG = true;

	private SurfaceHolder holder;
	private DrawThread mDrawThread;
	private CalculatePositionThread mCalculateThread;

	// 可用队列来传输不同线程间的数据，效率较高
	private BlockingQueue<SpotPosition> positionQueue; 

	RectF centerOval = new RectF();

	// 控件宽度和高度
	private int mViewWidth;
	private int mViewHeight;
	private int mHalfViewWidth;
	private int mHalfViewHeight;

	private float circleDiameter;
	private int mColor;
	private int rotateColorId;
	private double mBackgroundScale;

	// 扫描动画的时长，默认2000毫秒
	private int mScanDuration = 2000;

	// 旋转圈数
	private int mRotateCircleNum = 0;

	public RotateSurfaceView(Context context) {
		this(context, null);
	}

	public RotateSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RotateSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.RotateSurfaceView);
		holder = this.getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSLUCENT);

		int defaultSize = getResources().getDimensionPixelSize(
				R.dimen.progressbar_width);
		// Attribute index 0 is the dot diameter and falls back to progressbar_width. The cast
		// drops any fraction.
		circleDiameter = (int) ta.getDimension(0, defaultSize);

		rotateColorId = ta.getResourceId(1, R.color.rotate_view_color);
		// Attribute index 1 gives both the resource id, used for the paint's first colour, and the
		// colour used on every frame.
		mColor = ta.getColor(1, getResources().getColor(R.color.rotate_view_color));

		mBackgroundScale = 26d/170d;

		// 设置控件在顶层，这样不会遮挡图形
		this.setZOrderOnTop(true);
		
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//计算view的width和height
		mViewWidth = getMeasuredWidth();
		mViewHeight = getMeasuredHeight();
		mHalfViewWidth = mViewWidth / 2;
		mHalfViewHeight = mViewHeight / 2;
		// The track radius is later taken as mHalfViewHeight - centerOval.left. For a 170x170 view
		// with a 10px dot: 85*26/170 = 13, left = 13-5 = 8, radius = 85-8 = 77.
		centerOval.left = (float) (mHalfViewWidth * mBackgroundScale - circleDiameter / 2);
		centerOval.top = (float) (mHalfViewHeight * mBackgroundScale - circleDiameter / 2);
		centerOval.right = (float) (mViewWidth - mHalfViewHeight
										* mBackgroundScale + circleDiameter / 2);
		centerOval.bottom = (float) (mViewHeight - mHalfViewHeight
											* mBackgroundScale + circleDiameter / 2);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (DEBUG) Log.d(TAG, "on surfaceCreated");
		// The lap count starts again each time a surface is made, which also happens when the view
		// is shown again after endRotate.
		mRotateCircleNum = 0;
		positionQueue = new LinkedBlockingQueue<SpotPosition>();
		// 开启DrawThread，CalculatePositionThread线程
		mDrawThread = new DrawThread(holder, positionQueue);
		mCalculateThread = new CalculatePositionThread(positionQueue);
		mCalculateThread.start();
		mDrawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (DEBUG) Log.d(TAG, "on surfaceDestroyed()");
		//surfaceview被destroy的时候中断CalculatePositionthread 和 DrawThread
		if(mDrawThread!=null){
			mDrawThread.interrupt();
		}
		if(mCalculateThread != null){
			mCalculateThread.interrupt();
		}
		// Only the draw thread is joined, so it has stopped posting to the holder before this
		// callback returns.
		if(mDrawThread!=null){
			try {
				mDrawThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private class SpotPosition {
		float x, y;

		public SpotPosition(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	class DrawThread extends Thread {

		Paint paint = new Paint();
		Paint mPaint = new Paint();
		private Canvas canvas;
		private SurfaceHolder holder;
		private BlockingQueue<SpotPosition> positionQueue;

		public DrawThread(SurfaceHolder holder,
				BlockingQueue<SpotPosition> position) {
			this.holder = holder;
			// With SRC mode, drawPaint copies this alpha-0 paint over every pixel, so the last
			// frame's dot is erased. The later setXfermode call replaces the CLEAR one.
			mPaint.setAlpha(0);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getResources().getColor(rotateColorId));
			paint.setAntiAlias(true);
			positionQueue = position;
		}

		@Override
		public void run() {
			// The view size is read once, when the thread starts.
			Rect rect = new Rect(0, 0, mViewWidth, mViewHeight);
			SpotPosition newPosition;
			float r = circleDiameter / 2;
			while (true) {
				try {
					if (Thread.interrupted())
						break;
					// 必须要用take，如果没有值怎么办？
					newPosition = positionQueue.take();
					canvas = holder.lockCanvas(rect);
					if (canvas != null) {
						canvas.drawPaint(mPaint);
						// 设置颜色
						paint.setColor(mColor);
						canvas.drawCircle(newPosition.x, newPosition.y, r,
								paint);
						holder.unlockCanvasAndPost(canvas);
					} else {
						if (DEBUG)Log.d(TAG, "canvas is null and break");
						// A null canvas means the surface is gone, so the loop ends rather than
						// spinning.
						break;
					}

				} catch (Exception e) {
					if (DEBUG)Log.d(TAG, "DrawThread catch Exception: "+e.toString());
					break;
				}
			}
			if (DEBUG)Log.d(TAG, "DrawThread end");
		}
	}

	class CalculatePositionThread extends Thread {

		private float circle_x, circle_y;
		private double mDegree;
		private BlockingQueue<SpotPosition> positionQueue;

		public CalculatePositionThread(BlockingQueue<SpotPosition> position) {
			this.positionQueue = position;
		}

		@Override
		public void run() {
			try {
				// 先延时一下再开始画
				double radian = Math.toRadians(0);
				// At 0 degrees sin is 0 and cos is 1, so the first dot sits straight above the
				// centre. In the example that is (85, 8). The 700 ms sleep holds it there before
				// the motion starts.
				circle_x = (float) (mHalfViewWidth + Math.sin(radian)
						* (mHalfViewHeight - centerOval.left));
				circle_y = (float) (mHalfViewHeight - Math.cos(radian)
						* (mHalfViewHeight - centerOval.left));
				positionQueue.put(new SpotPosition(circle_x, circle_y));
				Thread.sleep(700);
			} catch (InterruptedException e) {
				if (DEBUG)
					Log.d(TAG,
							"CalculatePositionThread va not start and exit");
				Thread.currentThread().interrupt();
				return;
			}

			// Angles grow clockwise on screen. At 90 degrees the example gives (85+77, 85) = (162,
			// 85).
			final ValueAnimator va = ValueAnimator.ofFloat(0f, 360f);
			va.addUpdateListener(
					new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(
								ValueAnimator valueAnimator) {
							// Thread.interrupted clears the flag as it reads it, and quitting the
							// Looper ends the loop() call below.
							if (Thread.interrupted()) {
								va.cancel();
								Looper.myLooper().quit();
								if (DEBUG)
									Log.d(TAG,
											"CalculatePositionThread ValueAnimator cancel()");
							}
							double lastDegree = mDegree;
							mDegree = (Float) valueAnimator.getAnimatedValue();
							if (null != mListener) {
								// 仅在越过358度的那一帧计数，每圈只计一次
								if (mDegree >= 358 && lastDegree < 358) {
									mRotateCircleNum++;
									mListener
											.onCircleUpdate(mRotateCircleNum);
								}
							}
							double radian = Math.toRadians(mDegree);
							circle_x = (float) (mHalfViewWidth + Math
									.sin(radian)
									* (mHalfViewHeight - centerOval.left));
							circle_y = (float) (mHalfViewHeight - Math
									.cos(radian)
									* (mHalfViewHeight - centerOval.left));
							try {
								positionQueue.put(new SpotPosition(
										circle_x, circle_y));
							} catch (InterruptedException e) {
								// 如果在ValueAnimator的onAnimationUpdate中收到interrupted，停止线程
								va.cancel();
								Thread.currentThread().interrupt();
								Looper.myLooper().quit();
								if (DEBUG)
									Log.d(TAG,
											"CalculatePositionThread get interrupt and exit");
							}
						}
					});
			// The duration is read only here, so setDuration takes effect the next time a surface
			// is created.
			va.setDuration(mScanDuration);
			va.setRepeatCount(ValueAnimator.INFINITE);
			va.setInterpolator(new DecelerateInterpolator(1.5f));
			// The animator needs a Looper on this thread to get its frame callbacks. loop() blocks
			// until quit is called from the listener.
			Looper.prepare();
			va.start();
			Looper.loop();
		}
	}

	public void startRotate() {
		if (DEBUG)
			Log.d(TAG,
					"startRotate()");
		this.setVisibility(View.VISIBLE);
	}

	public void endRotate() {
		if (DEBUG)
			Log.d(TAG,
					"endRotate");
		// Hiding a SurfaceView destroys its surface, which runs surfaceDestroyed and stops both
		// threads. Setting it VISIBLE again creates a new surface and new threads.
		this.setVisibility(View.GONE);
	}

	public void setDuration(int duration) {
		mScanDuration = duration;
	}

	/**
	 * 设置旋转圈数监听器
     */
	public void addRotateListener(RotateListener listener) {
		// Only one listener is kept, and a new one replaces the old one. The animator thread reads
		// it on every frame.
		mListener = listener;
	}

	/**
	 * 移除旋转圈数监听器
	 */
	public void removeRotateListener() {
		mListener = null;
	}

	public void setColor(int color) {
		// The draw thread reads mColor on every frame, so the change shows on the next dot drawn.
		mColor = color;
	}
	
	public interface RotateListener {
		void onCircleUpdate(int num);
	}

	private RotateListener mListener;
}
