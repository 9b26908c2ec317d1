/*
 * Draws a two-state switch whose state is shown by swapping a background drawable and drawing an
 * on or off label over it. It keeps its own checked flag and listener, flips them on a finger lift
 * or a toggle() call, and redraws from that flag. Label texts, text size and label offsets come
 * from styled attributes and string resources when the view is built.
 */
package com.talletia.heartyservice.common.datatype;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StringUtils;

public class ZTESwitch extends CompoundButton {
	private boolean mChecked;
	private Paint mPaint;
	private Context mContext;
	private String textOn;
	private String textOff;
	private float textSize = 20;
	private int centerY;
	private float leftMargin;
    private float topMargin;
    private int textOnId;
    private int textOffId;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	public ZTESwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ZTESwitch);
		// Attribute index 1 holds the on label and index 0 the off label; a resource id of 0 means
		// the attribute is absent, so the default switch text is used.
		textOnId = ta.getResourceId(1, 0);
		textOffId = ta.getResourceId(0, 0);
		if (textOnId == 0) {
			textOn = context.getResources().getString(R.string.switch_on);
		} else {
			textOn = context.getResources().getString(textOnId);
		}
		if (textOffId == 0) {
			textOff = context.getResources().getString(R.string.switch_off);
		} else {
			textOff = context.getResources().getString(textOffId);
		}
		// Size and offsets are stored as string resources and parsed; a non-numeric value makes
		// Float.parseFloat throw and the view cannot be built.
		textSize = Float.parseFloat(mContext.getString(R.string.zteswitch_textsize));
        leftMargin = Float.parseFloat(mContext.getString(R.string.zteswitch_lm));
        topMargin = Float.parseFloat(mContext.getString(R.string.zteswitch_tm));
		// The white fill is replaced at once by the off background that setChecked(false) sets.
		setBackgroundColor(0xFFFFFFFF);
		this.setChecked(false);
		configPaint();
	}

	public ZTESwitch(Context context) {
		this(context, null);
	}

	public ZTESwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void configPaint() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(textSize);
		mPaint.setColor(mContext.getResources().getColor(R.color.switch_txt_color));
	}

	/**
	 * Swaps the background and redraws. The listener is not notified here, only on touch or click.
	 */
	public void setChecked(boolean checked) {
		mChecked = checked;
		if (mChecked) {
			this.setBackgroundResource(R.drawable.switch_on);
		} else {
			this.setBackgroundResource(R.drawable.switch_off);
		}
		postInvalidate();
	}

	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * A keyboard or accessibility click flips the switch and reports the new state, as a touch does.
	 */
	@Override
	public void toggle() {
		setChecked(!mChecked);
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        centerY = (getBottom() - getTop())/2;
        if (StringUtils.hasText(textOn)) {
			// Centers the label by the width of textOn for both states, then shifts it left by
			// leftMargin when on and right when off; e.g. width 100, text width 40 and leftMargin
			// 10 put the on label at x 20 and the off label at x 40. No label is drawn when textOn
			// is empty.
			double startTextPlace = (this.getWidth() - mPaint.measureText(textOn)) / 2;
			
			if (startTextPlace < 0) {
				startTextPlace = 0;
			}
			if (mChecked) {
				canvas.drawText(textOn, (float)startTextPlace - leftMargin, centerY + topMargin, mPaint);
			} else {
				canvas.drawText(textOff, (float)startTextPlace + leftMargin, centerY + topMargin, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed, even when disabled, and only the finger lift toggles the
		// switch.
		if (this.isEnabled()) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
				toggle();
				break;

			default:
				break;
			}
		}
		return true;
	}

	public void setOnCheckedChangeListener(
			OnCheckedChangeListener onCheckedChangeListener) {
		mOnCheckedChangeListener = onCheckedChangeListener;
	}

	public String getTextOn() {
		return textOn;
	}

	/**
	 * A new label appears only on the next redraw, since no invalidation is requested here.
	 */
	public void setTextOn(String textOn) {
		this.textOn = textOn;
	}

	public String getTextOff() {
		return textOff;
	}

	public void setTextOff(String textOff) {
		this.textOff = textOff;
	}
}
