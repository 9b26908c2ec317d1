/*
 * A square ring-shaped progress view, drawn as stripCount radial strokes ("strips") spaced
 * 360/stripCount degrees apart. A background ring of all strips is always drawn. Over it the view
 * shows either a static arc proportional to percent, or, while startRotate is true, two spinning
 * 72-degree arcs. startRotating runs rotateAnimator without end over strip indices 0..stripCount,
 * and each tick turns the index into the angle rotatingCount. endRotating cancels the animator and
 * returns to the static arc. Strip color comes from a sweep gradient, a custom color, or white,
 * depending on theme and customStripColor.
 */
package com.talletia.heartyservice.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.talletia.heartyservice.R;

public class GradientProgressBar extends View {

	private static final String TAG = "GradientProgressBar";

	private Paint bgCirclePaint;
	private Paint fgCirclePaint;
	
	private float bgCircleBorderWidth;
	private int bgCircleStrokeWidth;
	private float fgCircleBorderWidth;
	private int fgCircleStrokeWidth;
	/**
	 * Gap between the ring's outer edge and the view bounds: 10dp converted to pixels with the
	 * view's display metrics.
	 */
	private float circlePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						getResources().getDisplayMetrics());
	
	private int bgCircleColor;
	private int stripColor;
	private int stripCount;
	private float stripSpan;
	private int percent = 0;
	private boolean startRotate = false;
	private ValueAnimator rotateAnimator;

	/**
	 * Rotation offset in degrees, always a whole number of strips: the animated index times
	 * stripSpan.
	 */
	private float rotatingCount = 0;
	private boolean oneCircle = false;

	private boolean customStripColor = false;
	
	private int[] gradientColorArray;
	
	public GradientProgressBar(Context context) {
		this(context, null);
	}

	public GradientProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GradientProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientProgressBar);
		// Indices follow the GradientProgressBar styleable. A BorderWidth is the radial length of
		// a strip and a StrokeWidth its thickness. Defaults are in pixels.
		bgCircleBorderWidth = typedArray.getDimensionPixelOffset(0, 20);
		bgCircleStrokeWidth = typedArray.getDimensionPixelOffset(1, 10);
		fgCircleBorderWidth = typedArray.getDimensionPixelOffset(3, 30);
		fgCircleStrokeWidth = typedArray.getDimensionPixelOffset(4, 10);
		bgCircleColor = typedArray.getColor(2, Color.GRAY);
		stripCount = typedArray.getInteger(5, 120);
		// With the default 120 strips, each strip is 3 degrees from the next.
		stripSpan = 360f / stripCount;
		typedArray.recycle();
		gradientColorArray = context.getResources().getIntArray(R.array.gradient_color);
		init();
	}
	
	private void init() {
		bgCirclePaint = new Paint();
		bgCirclePaint.setAntiAlias(true);
		bgCirclePaint.setStrokeCap(Paint.Cap.ROUND);
		bgCirclePaint.setStrokeWidth(bgCircleStrokeWidth);
		bgCirclePaint.setColor(bgCircleColor);

		fgCirclePaint = new Paint();
		fgCirclePaint.setAntiAlias(true);
		fgCirclePaint.setStrokeCap(Paint.Cap.ROUND);
		fgCirclePaint.setColor(Color.GRAY);
		fgCirclePaint.setStrokeWidth(fgCircleStrokeWidth);
		
		// The animated value is a strip index, so one cycle turns the arcs a full circle in
		// whole-strip steps.
		rotateAnimator = ValueAnimator.ofInt(0, stripCount);
		rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				rotatingCount = (int) valueAnimator.getAnimatedValue() * stripSpan;
				invalidate();
			}
		});
		rotateAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (oneCircle) {
					oneCircle = false;
					startRotate = false;
				} 
			}

			// Reached through endRotating's cancel, this resets the rotation so the next draw
			// shows the static arc.
			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				startRotate = false;
				rotatingCount = 0;
			}
		});
	}
	
	public void startRotating() {
		startRotate = true;
		// These settings are reapplied on every start. With 120 strips, a full turn takes 1100 ms,
		// about 9 ms per strip.
		rotateAnimator.setDuration(1100);
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
		rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotateAnimator.start();
	}
	
	public void endRotating() {
		rotateAnimator.cancel();
		startRotate = false;
		oneCircle = false;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Both sides take the smaller spec size so the ring fits a square; the spec mode is
		// ignored.
		setMeasuredDimension(Math.min(measureWidth, measureHeight), Math.min(measureWidth, measureHeight));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Radius at the strips' outer ends. For example, a 300px width with 10dp padding at
		// density 3 (30px) gives (300 - 60) / 2 = 120.
		float radius = (getMeasuredWidth() - (circlePadding * 2)) / 2;
		int centerX = getMeasuredWidth() / 2;

		// The theme is read on every draw, so colors follow the current theme on the next
		// invalidate.
		int themeType = ThemeUtils.getCurrentThemeType();
		if (themeType == 0) {
			bgCircleColor = getResources().getColor(
					R.color.bg_circle_color);
		} else {
			bgCircleColor = getResources().getColor(R.color.white50);
		}
		bgCirclePaint.setColor(bgCircleColor);
		// x uses sin and y uses cos, so angle 0 points straight down and larger angles turn
		// counter-clockwise on screen. The square size lets centerX also serve as the vertical
		// center.
		for (float i = 0; i < 360f; i = i + stripSpan) {
			double rad = (i * Math.PI) / 180;
			float startX = (float) (centerX + (radius - bgCircleBorderWidth) * Math.sin(rad));
			float startY = (float) (centerX + (radius - bgCircleBorderWidth) * Math.cos(rad));
			float stopX = (float) (centerX + radius * Math.sin(rad));
			float stopY = (float) (centerX + radius * Math.cos(rad));
			canvas.drawLine(startX, startY, stopX, stopY, bgCirclePaint);
		}

		if (themeType == 0) {
			if (customStripColor) {
				fgCirclePaint.setColor(stripColor);
				fgCirclePaint.setShader(null);
			} else {
				// The gradient sweeps around the view center through the gradient_color array,
				// evenly spaced because positions are null.
				SweepGradient sweepGradient = new SweepGradient(
						getMeasuredWidth() / 2, getMeasuredHeight() / 2,
						gradientColorArray, null);
				fgCirclePaint.setShader(sweepGradient);
			}
		} else {
			fgCirclePaint.setColor(getResources().getColor(R.color.white));
			fgCirclePaint.setShader(null);
		}

		if (!startRotate) {
			float i = -180f;
			// Maps percent to strips. For example, 50% of 120 strips gives round(60.0) = 60
			// strips.
			float temp = percent * (stripCount / 100f);
	        int tempPercent = Math.round(temp);
	    	if (tempPercent >= stripCount) {
	    		tempPercent = stripCount;
	    	}
			// The strip count at 100%, which is stripCount itself. It keeps a full ring free of
			// the short head strip.
			int maxPercent = Math.round(100f * (stripCount / 100f));
			float tempWidth;
			for (int j = 0; j < tempPercent; j++) {
				// Starting one span past -180 (straight up) and decreasing, the arc grows
				// clockwise from the top.
				i = i - stripSpan;
				double rad = (i * Math.PI) / 180;
				// The last strip of a partial arc is drawn short (background length plus 1.5dp) to
				// mark the head. At 100%, every strip keeps full length.
				if (j + 1 == tempPercent && j + 1 != maxPercent) {
					tempWidth = bgCircleBorderWidth +
							TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());
				} else {
					tempWidth = fgCircleBorderWidth;
				}
				float startX = (float) (centerX + (radius - tempWidth) * Math.sin(rad));
				float startY = (float) (centerX + (radius - tempWidth) * Math.cos(rad));
				float stopX = (float) (centerX + (radius) * Math.sin(rad));
				float stopY = (float) (centerX + (radius) * Math.cos(rad));
				double distance = Math.sqrt(Math.pow(stopX - startX, 2) + Math.pow(stopY - startY, 2));
				canvas.drawLine(startX, startY, stopX, stopY, fgCirclePaint);
			}
		}

		if (startRotate) {
			int count = 0;
			float tempWidth;
			// Each following strip is 0.2dp shorter, which tapers the rotating arc toward its
			// tail.
			float deta = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.2f,
		               getResources().getDisplayMetrics());
			// The first arc spans 72 degrees (24 strips at 3 degrees) starting at -rotatingCount.
			// As rotatingCount grows, it moves clockwise.
			for (float m = 0 - rotatingCount; m < 72 - rotatingCount; m = m + stripSpan) {
				float i = m;
				double rad = (i * Math.PI) / 180;
				// The leading strip is short like the static arc's head. Later strips lose 0.2dp
				// per step, capped at 16 steps, so at most 3.2dp.
				if (count == 0) {
					tempWidth = bgCircleBorderWidth
							+ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());
				} else {
					tempWidth = fgCircleBorderWidth - count * deta;
				}
				count++;
				if (count >= 16) {
					count = 16;
				}

				float startX = (float) (centerX + (radius - tempWidth) * Math.sin(rad));
				float startY = (float) (centerX + (radius - tempWidth) * Math.cos(rad));
				float stopX = (float) (centerX + radius * Math.sin(rad));
				float stopY = (float) (centerX + radius * Math.cos(rad));
				canvas.drawLine(startX, startY, stopX, stopY, fgCirclePaint);
			}

			int count2 = 0;
			float tempWidth2;
			// Same as the first arc but offset by 180 degrees, so the two arcs spin opposite each
			// other.
			for (float m = 180 - rotatingCount; m < 252 - rotatingCount; m = m + stripSpan) {
				float i = m;
				double rad = (i * Math.PI) / 180;
				if (count2 == 0) {
					tempWidth2 = bgCircleBorderWidth
							+ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());
				} else {
					tempWidth2 = fgCircleBorderWidth - count2 * deta;
				}
				count2++;
				if (count2 >= 16) {
					count2 = 16;
				}

				float startX = (float) (centerX + (radius - tempWidth2) * Math.sin(rad));
				float startY = (float) (centerX + (radius - tempWidth2) * Math.cos(rad));
				float stopX = (float) (centerX + radius * Math.sin(rad));
				float stopY = (float) (centerX + radius * Math.cos(rad));
				canvas.drawLine(startX, startY, stopX, stopY, fgCirclePaint);
			}
		}
	}

	/**
	 * Out-of-range values are clamped. For example, 130 becomes 100 and -5 becomes 0.
	 */
	public void setPercent(int percent) {
    	if (percent < 0) {
    		percent = 0;
    	} else if (percent > 100) {
    		percent = 100;
    	}
    	this.percent = percent;
		invalidate();
	}
    
	/**
	 * Has effect only under theme type 0; other themes always draw white strips.
	 */
	public void setCustomStripColor(boolean isCustom) {
		this.customStripColor = isCustom;
		invalidate();
	}
	
	public void setStripColor(int color) {
		// No invalidate here, so the color shows at the next redraw, and only while
		// customStripColor is true under theme 0.
		this.stripColor = color;
	}
}
