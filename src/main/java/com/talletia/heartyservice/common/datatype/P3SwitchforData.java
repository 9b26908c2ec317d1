/*
 * A two-state checkbox-style view that shows its state only by swapping its background between a
 * checked drawable and an unchecked drawable. It keeps the state in its own mChecked field and the
 * listener in its own field. setChecked changes only the look, while toggle(), which onTouchEvent
 * calls when a finger lifts, changes the state and reports it to the listener.
 */
package com.talletia.heartyservice.common.datatype;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.talletia.heartyservice.R;

public class P3SwitchforData extends CompoundButton{
	private Context mContext;
	private Resources mResources;
	private Paint mPaint;
	private boolean mChecked;
	
	private Drawable mThumbDrawable;
	
	private float topMargin;
	private float leftMargin;
	
	private OnCheckedChangeListener mOnCheckedChangeListener;
	
	public P3SwitchforData(Context context) {
		this(context, null);
	}

	public P3SwitchforData(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public P3SwitchforData(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mResources = mContext.getResources();
		// Both margins are parsed from string resources; a value that is not a number throws
		// NumberFormatException and construction fails.
		leftMargin = Float.parseFloat(mContext.getString(R.string.zteswitch_lm));
		topMargin = Float.parseFloat(mContext.getString(R.string.zteswitch_tm));
		setChecked(false);//初始情况下默认关闭
		configPaint();
	}
	
	private void configPaint(){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}
	
	@Override
	public void setChecked(boolean checked) {
		// Setting the state from code never calls the listener; only a touch or a click does.
		mChecked = checked;
		if(mChecked){
			setBackgroundResource(R.drawable.checkbox_checked);
		}else{
			setBackgroundResource(R.drawable.checkbox_unchecked);
		}
		postInvalidate();
	}
	
	@Override
	public boolean isChecked() {
		return mChecked;
	}
	
	/**
	 * A keyboard or accessibility click flips the switch and reports the new state, as a touch does.
	 */
	@Override
	public void toggle() {
		setChecked(!mChecked);
		if(mOnCheckedChangeListener != null){
			mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
		}
	}
	
	/**
	 * Returns true for every event, even when disabled, so the parent never receives the touch.
	 * ACTION_UP toggles wherever the finger is, so a press that ends outside the view still flips
	 * the state.
	 */
	public boolean onTouchEvent(MotionEvent event){
		if(isEnabled()){
			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_UP:
				toggle();
				break;
			}
		}
		return true;
    }

	/**
	 * Stored in this class's own field rather than passed to the superclass, so the listener runs
	 * only from toggle().
	 */
	@Override
	public void setOnCheckedChangeListener(
			OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}
	
	
	
}
