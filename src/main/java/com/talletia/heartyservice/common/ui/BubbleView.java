/*
 * Draws a short burst of eight ring-shaped bubbles, spaced 45 degrees apart, moving outward from
 * the view's center. onMeasure derives the start and end distances from the width and starts a
 * ValueAnimator. Each animator frame stores the distance in currentDis and the progress in rate,
 * then invalidates. onDraw repositions each bubble for that distance and strokes it with a radial
 * gradient from the theme color to bubble_end_color. Bubbles grow until 70% progress, then switch
 * to the minimum radius while the whole view fades, and nothing is drawn once the distance reaches
 * maxDis.
 */
package com.talletia.heartyservice.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talletia.heartyservice.R;

import java.util.ArrayList;
import java.util.List;

public class BubbleView extends View {
	/**
	 * Duration in milliseconds passed to startAnim from onMeasure.
	 */
	public static final int amimDuration = 200;

	private float initDis = 0;
	private float maxDis = 0;
	private float moveDis = 0;

	private int mViewWidth;
	private int mViewHeight;
	private int mViewHalfWidth;
	private int mViewHalfHeight;

	/**
	 * Boxed Float, so onDraw compares it with compareTo; it stays 0 until the first animation
	 * frame.
	 */
	private Float currentDis = (float) 0;
	/**
	 * Progress from 0 at initDis to 1 at maxDis.
	 */
	private float rate = 0;

	/**
	 * Shared by all bubbles and recomputed by each refresh, so getShader must follow refresh of
	 * the same bubble, as onDraw does.
	 */
	private float mRadius = 0;
	private float mBigRadius = 7;
	private float mDisapperaRadius = 3.5f;
	private final int mCircleWidth = 5;

	private ValueAnimator mAnimator;
	private Paint mCirclePaint;
	private List<Bubble> mBubbleList;
	// control bubble color
	private int[] bubbleColors;
	private int startColor;
	private int endColor;

	public BubbleView(Context context) {
		this(context, null);
	}

	public BubbleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BubbleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBubbleList = new ArrayList<>();
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(mCircleWidth);

		startColor = getResources().getColor(R.color.theme_default);
		endColor = getResources().getColor(R.color.bubble_end_color);
		bubbleColors = new int[] { startColor, endColor };

		mBigRadius = getResources().getDimension(R.dimen.bubble_max_radius);
		mDisapperaRadius = getResources()
				.getDimension(R.dimen.bubble_min_radius);

		// Angles 0, 45, ..., 315 degrees.
		for (int i = 0; i < 8; i++) {
			mBubbleList.add(new Bubble(45 * i));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.d("mytesta", "onMeasure called");
		mViewWidth = getMeasuredWidth();
		mViewHeight = getMeasuredHeight();
		mViewHalfWidth = mViewWidth >>> 1;
		mViewHalfHeight = mViewHeight >>> 1;
		// For example, a 300 px wide view gives half width 150, initDis 25, maxDis 105 and moveDis
		// 80.
		initDis = mViewHalfWidth / 6f;
		maxDis = mViewHalfWidth * 0.7f;
		moveDis = maxDis - initDis;
		// The animator is built once, so its range comes from the first call; later measures only
		// reset the duration and restart it.
		startAnim(BubbleView.amimDuration);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The last animated value equals maxDis, so the final frame draws nothing and the bubbles
		// vanish.
		if (currentDis.compareTo(maxDis) < 0) {
			for (Bubble bubble : mBubbleList) {
				bubble.refresh(currentDis);
				mCirclePaint.setShader(bubble.getShader());
				canvas.drawArc(bubble.getNextRectF(), 0, 360, false,
						mCirclePaint);
			}
		}
	}

	public void startAnim(int duration) {
		// Zero is accepted; only negative durations are rejected.
		if (duration < 0) {
			throw new IllegalArgumentException("duration must big than 0");
		}
		if (null == mAnimator) {
			mAnimator = ValueAnimator.ofFloat(initDis, maxDis);
			mAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(
								ValueAnimator valueAnimator) {
							currentDis = (Float) valueAnimator
									.getAnimatedValue();
							rate = (currentDis - initDis) / moveDis;
							invalidate();
						}
					});
		}

		mAnimator.setDuration(duration);
		mAnimator.start();
	}

	// internal class
	class Bubble {
		final double angle;
		float x;
		float y;
		RectF rect = new RectF();

		public Bubble(double angle) {
			this.angle = Math.toRadians(angle);
		}

		public RectF getNextRectF() {
			return rect;
		}

		/**
		 * rate 0.35 gives half of mBigRadius at full alpha, while rate 0.85 uses mDisapperaRadius
		 * with alpha 1-0.15/0.3=0.5; setAlpha here fades the whole view.
		 */
		public void refresh(float dis2center) {
			x = (float) (dis2center * Math.cos(angle) + mViewHalfWidth);
			y = (float) (dis2center * Math.sin(angle) + mViewHalfHeight);

			if (Float.compare(rate, 0.7f) < 0) {
				mRadius = mBigRadius * (rate / 0.7f);
				setAlpha(1f);
			} else {
				mRadius = mDisapperaRadius;
				setAlpha(1 - (rate - 0.7f) / 0.3f);
			}
			// At rate 0 the formula gives radius 0, so a floor keeps a minimal ring.
			if (mRadius < 0.5f) {
				mRadius = 0.5f;
			}
			rect.left = x - mRadius;
			rect.right = x + mRadius;
			rect.top = y - mRadius;
			rect.bottom = y + mRadius;
		}

		/**
		 * The gradient is centered on the bubble and reaches mCircleWidth past its radius; a new
		 * shader is built for each bubble on each frame.
		 */
		public Shader getShader() {
			return new RadialGradient(x, y, mRadius + mCircleWidth, bubbleColors,
					null, Shader.TileMode.REPEAT);
		}

	}
}
