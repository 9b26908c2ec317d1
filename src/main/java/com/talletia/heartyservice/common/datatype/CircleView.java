/*
 * Extends the circular bitmap view with up to two horizontally centered lines of text drawn over
 * the circle. The three-argument constructor takes text colors, text sizes, the two texts and a
 * color stored in pressedDrawable from styled attributes. setText1 and setText2 replace a text and
 * post a redraw. onDraw first lets the parent paint the circle and update centerY, then draws
 * text1 above text2 when both exist, or alone on the center line. A single Paint is reset for each
 * line.
 */
package com.talletia.heartyservice.common.datatype;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StringUtils;

public class CircleView extends CircleDrawableView {

	private int pressedDrawable;

	protected String text1;
	protected Paint mPaint = new Paint();

	protected String text2;
	/**
	 * Slot 0 holds the color and size for text1 and slot 1 those for text2. Sizes start at 25 and
	 * 20 pixels until attributes replace them.
	 */
	protected int[] txtColors = new int[2];

	protected int[] textSizes = new int[] { 25, 20 };

	/**
	 * Distance in pixels from centerY down to text2's baseline. The three-argument constructor
	 * replaces it with a dimension resource.
	 */
	private int txtMarginTop = 10;

	private void init() {
		/*
		 * -------------------------------- 画笔
		 */
		// 防锯齿
		mPaint.setAntiAlias(true);
	}

	public CircleView(Context context) {
		super(context);
		init();
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
		int N = a.getIndexCount();
		int attr;
		int resouceId;
		// Only attributes actually present are visited. getIndex returns each one's position in
		// the styleable array, and the cases match on that position.
		for (int i = 0; i < N; i++) {
			attr = a.getIndex(i);
			switch (attr) {
			case 0:
				this.txtColors[0] = a.getColor(0, -1);
				break;
			case 1:
				this.txtColors[1] = a.getColor(1, -1);
				break;
			case 2:
				int int1 = a.getResourceId(2, 16);
				// The attribute holds a dimension resource id, which is resolved to whole pixels.
				this.textSizes[0] = getResources().getDimensionPixelSize(int1);
				break;
			case 3:
				int int2 = a.getResourceId(3, 13);
				this.textSizes[1] = getResources().getDimensionPixelSize(int2);
				break;
			case 4:
				this.pressedDrawable = a.getColor(4, -1);
				break;
			case 5:
				// A text attribute may reference a string resource or hold a literal. A positive
				// resource id selects the resource text; otherwise the raw string is used.
				resouceId = a.getResourceId(5, 0);
				this.text1 = (String) (resouceId > 0 ? a.getResources().getText(
						resouceId) : a.getString(5));
				break;
			case 6:
				resouceId = a.getResourceId(6, 0);
				this.text2 = (String) (resouceId > 0 ? a.getResources().getText(
						resouceId) : a.getString(6));
				break;
			default:
				break;
			}
		}
		// Returns the TypedArray for reuse, so it must come after the last attribute read.
		a.recycle();
		txtMarginTop = context.getResources().getDimensionPixelSize(
				R.dimen.circleview_txt_mtop);
	}

	public CircleView(Context context, AttributeSet attrs) {
		// init also runs once inside the three-argument constructor; setting anti-aliasing a
		// second time changes nothing.
		this(context, attrs, 0);
		init();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (StringUtils.hasText(text1)) {
			this.mPaint.setTextSize(this.textSizes[0]);
			this.mPaint.setColor(this.txtColors[0]);
			// Centers the measured text horizontally and clamps the start to 0, so text wider than
			// the view begins at the left edge. For example, width 200 and text width 80 give a
			// start of 60.
			double startText1_X = (getWidth() - this.mPaint.measureText(text1)) / 2.0D;
			if (startText1_X < 0.0D) {
				startText1_X = 0.0D;
			}
			// When a second line exists, text1's baseline moves 20 pixels above centerY to leave
			// room for it.
			if (StringUtils.hasText(text2)) {
				canvas.drawText(this.text1, (float) startText1_X,
						this.centerY - 20, this.mPaint);
			} else {
				canvas.drawText(this.text1, (float) startText1_X,
						this.centerY, this.mPaint);
			}
		}
		// Color and size are set again because the shared Paint may still hold text1's settings.
		if (StringUtils.hasText(text2)) {
			this.mPaint.setColor(this.txtColors[1]);
			this.mPaint.setTextSize(this.textSizes[1]);
			double startText2_X = (getWidth() - this.mPaint
					.measureText(this.text2)) / 2.0D;
			if (startText2_X < 0.0D) {
				startText2_X = 0.0D;
			}
			// text2's baseline sits txtMarginTop below centerY whether or not text1 was drawn.
			canvas.drawText(this.text2, (float) startText2_X, this.centerY
					+ this.txtMarginTop, this.mPaint);
		}
	}

	public String getText1() {
		return this.text1;
	}

	/**
	 * Only the field changes here; the posted invalidate makes onDraw pick up the new text on the
	 * next pass.
	 */
	public void setText1(String text1) {
		this.text1 = text1;
		postInvalidate();
	}

	
	public String getText2() {
		return this.text2;
	}

	
	public void setText2(String text2) {
		this.text2 = text2;
		postInvalidate();
	}

}
