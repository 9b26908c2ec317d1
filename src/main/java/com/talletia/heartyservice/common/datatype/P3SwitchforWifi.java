/*
 * A two-state switch view that shows its state by swapping between a checked and an unchecked
 * background drawable. It keeps its own copy of the state, which setChecked writes and isChecked
 * returns. Releasing a touch on an enabled view flips that state, then notifies the listener held
 * in this class. The constructor reads two margin values from string resources and starts the
 * switch unchecked.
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

public class P3SwitchforWifi extends CompoundButton {

    // Drawables
    private Drawable mThumbDrawable;

    // Paints
    private Paint mPaint;

    private boolean mChecked;
    private float leftMargin;
    private float topMargin;
    private Context mContext;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private Resources mResources;

    public P3SwitchforWifi(Context context) {
        this(context, null);
    }

    public P3SwitchforWifi(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public P3SwitchforWifi(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.mResources = mContext.getResources();

        // Both strings must parse as floats, or Float.parseFloat throws NumberFormatException and
        // construction fails.
        this.leftMargin = Float.parseFloat(mContext.getString(R.string.zteswitch_lm));
        this.topMargin = Float.parseFloat(mContext.getString(R.string.zteswitch_tm));

        // Applies the unchecked background before the first draw, whatever state the base
        // constructor left.
        this.setChecked(false);

        configPaint();

    }

    private void configPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Kept in step with the base class state, because isChecked reads only this field.
        this.mChecked = checked;
        if (mChecked) {
            this.setBackgroundResource(R.drawable.checkbox_checked);
        } else {
            this.setBackgroundResource(R.drawable.checkbox_unchecked);
        }
        // postInvalidate queues a redraw and may be called off the UI thread.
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
        super.toggle();
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    // Each release inverts the state once; for example, from unchecked it becomes
                    // checked and the listener receives true.
                    setChecked(!mChecked);
                    if (mOnCheckedChangeListener != null) {
                        mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
        }
        // super.onTouchEvent is never called, so base click handling does not run, and every event
        // is consumed even when the view is disabled.
        return true;
    }

    /**
     * The listener is kept here and fired only from the touch and click paths, so calling
     * setChecked directly does not notify it.
     */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

}
