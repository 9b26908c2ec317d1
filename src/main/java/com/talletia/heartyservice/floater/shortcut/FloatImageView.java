/*
 * A draggable image view that moves its own overlay window: on touch down it records where the
 * finger landed inside the view and the finger's screen position less the status bar height, and
 * on each move it sets the window's top-left to that screen position minus the in-view offset,
 * then applies it through FloatingManager's window manager.
 */
package com.talletia.heartyservice.floater.shortcut;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

public class FloatImageView extends ImageView {
	private static final String TAG = "FloatImageView";
	private WindowManager.LayoutParams wmParams = null;
	private float x,y;
	private float mXDownInSelf;
    private float mYDownInSelf;

	public FloatImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The layout params are fetched once here, and every later move writes into this same
		// object before updating the layout.
		wmParams = FloatingManager.getInstance(context).getSmallWMParams();
	}

	public FloatImageView(Context context) {
		this(context, null, 0);
	}

	public FloatImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		doOnTouch(event);
		super.onTouchEvent(event);
		// Returning true keeps this view receiving the rest of the gesture, including moves,
		// whatever the superclass returns.
		return true;
	}

	private void doOnTouch(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mXDownInSelf = event.getX();
            mYDownInSelf = event.getY();
            
            x = event.getRawX();
            // The status bar height is taken off so y is measured from the bottom of the status
            // bar, not the top of the screen.
            y = event.getRawY() - FloatingManager.getStatusBarHeight(FloatImageView.this.getContext());
            break;
        case MotionEvent.ACTION_MOVE:
            x = event.getRawX();
            y = event.getRawY() - FloatingManager.getStatusBarHeight(FloatImageView.this.getContext());
            Log.i(TAG, "ACTION_MOVE y=" + y);
            updateViewPosition();
            break;
        }
    }
	
	private void updateViewPosition() {
        try {
            // Example: a raw x of 300 with the finger 20 px into the view gives a window left of
            // 280, so the touched point stays under the finger.
            wmParams.x = (int) (x - mXDownInSelf);
            wmParams.y = (int) (y - mYDownInSelf);
            FloatingManager.getInstance(getContext()).getSysWindowManager().updateViewLayout(this, wmParams);
        } catch (Exception e) {
        }
    }
}
