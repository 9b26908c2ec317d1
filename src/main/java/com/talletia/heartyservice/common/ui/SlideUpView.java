/*
 * Turns a RelativeLayout into a panel that slides vertically by rewriting its own top margin in
 * the parent layout. The first layout pass records the starting top margin as the resting
 * position. Dragging moves the margin between 0 and that value, and releasing animates it to one
 * end, chosen by fling velocity or, failing that, by position. onInterceptTouchEvent takes over a
 * gesture once a vertical move passes the touch slop, and onTouchEvent then follows the finger and
 * picks the destination on release. A SlideListener hears each drag start, each move and each
 * animation end, and mIsExpand changes only when an animation finishes.
 */
package com.talletia.heartyservice.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SlideUpView extends RelativeLayout {
	private final static String TAG = "SlideUpView";
	/**
	 * Touch states: REST until a vertical move exceeds the touch slop, then SCROLLING until up or
	 * cancel.
	 */
	private final static int TOUCH_STATE_REST = 0;
	private final static int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Minimum fling speed in pixels per second, because velocity is computed with a 1000 ms unit
	 * on release.
	 */
	private final static int SNAP_VELOCITY = 300;
	private int mTouchState = 0;
	/**
	 * Offset between the finger's raw Y at down and the view's top margin at that moment, so
	 * makeScroll keeps the grabbed point under the finger.
	 */
	private float mViewTopMargin;
	private boolean mIsFirst = true;
	private ViewGroup mShortcutWorkspace;
	private ImageView mHeaderArrow;
	private float mLastDownY;
	private View mMiddleSplitBar;
	/**
	 * Resting top margin captured on the first layout; it is the upper clamp for drags and the
	 * target of animateToInitPos.
	 */
	private int mInitMarginTop = 0;
	/**
	 * Set to true only when animateToUp ends, and reset to false when animateToInitPos ends.
	 */
	private boolean mIsExpand = false;
	private int mMiddleSplitBarMarginTop = 0;
	/**
	 * Raw-Y drag distance accumulated during a drag and subtracted from each event's location in
	 * onTouchEvent.
	 */
	private float mTranslationY = 0.0f;
	private float mPreRawY = -1.0f;
	/**
	 * Kept so isAnimationRunning can report on it; the animator built by animateToUp is not
	 * stored.
	 */
	private ValueAnimator mAnimationToInitPos = null;
	private ViewGroup mParent;
	/**
	 * When this is false while expanded, touches are left to the children and no drag starts.
	 */
	private boolean mDoOnTouch = true;

	/**
	 * Callbacks receive raw screen Y: slideStart on each down, slideMove before each margin
	 * update, and one end callback when the matching animation finishes.
	 */
	public interface SlideListener {
		void slideStart(float rawY);

		void slideMove(float rawY);

		void slidDownEnd();

		void slideUpEnd();
	}

	private float mDownX;
	private float mDownY;
	private float mLastMotionY;

	private int mTouchSlop;
	private VelocityTracker mVelocityTracker;

	/**
	 * Pixels a release must move vertically, and the margin by which vertical travel must beat
	 * horizontal travel, to count as a fling.
	 */
	private final static int SIGNIFICANT_MOVE_THRESHOLD = 20;

	private int mMaximumVelocity;
	private SlideListener mSlideListener;
	private int mScreenHeight;

	public SlideUpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Touch slop and the fling cap are scaled to screen density, so the thresholds feel the
		// same on each device.
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
	}

	public SlideUpView(Context context) {
		this(context, null);
	}

	public SlideUpView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initLayoutParams() {
	}

	public int getInitMarginTop() {
		return mInitMarginTop;
	}

	public void setSlideListener(SlideListener slideListener) {
		this.mSlideListener = slideListener;
	}

	public boolean isExpand() {
		return mIsExpand;
	}

	/**
	 * Add a velocity tracker
	 * 
	 * @param event
	 */
	private void acquireVelocityTrackerAndAddMovement(MotionEvent event) {
		// Obtained lazily, so a tracker exists only during a gesture; releaseVelocityTracker
		// recycles it.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	public void setupView(ViewGroup shortcutWorkspace) {
		mShortcutWorkspace = shortcutWorkspace;
	}

	/**
	 * release the velocity tracker
	 */
	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			android.util.Log.i(TAG, "releaseVelocityTracker");
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Captures the margin once, so later layouts triggered by updateViewLayout cannot
		// overwrite the resting position. The cast requires margin layout params, and mParent must
		// be set here before any drag or animation uses it.
		if (mIsFirst) {
			mIsFirst = false;
			initLayoutParams();
			mParent = (ViewGroup) this.getParent();
			ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) this
					.getLayoutParams();
			mInitMarginTop = lp.topMargin;
			Log.i(TAG, "mInitMarginTop =" + mInitMarginTop);
		}

	}

	public void doArrowClick() {
		// mIsExpand flips only in onAnimationEnd, so a click during an animation still toggles
		// from the previous state.
		if (isExpand()) {
			animateToInitPos();
		} else {
			animateToUp();
		}
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.i(TAG, "Enter SlideUpView onInterceptTouchEvent mTouchState="
				+ mTouchState);
		Log.i(TAG, "onInterceptTouchEvent mIsExpand=" + mIsExpand
				+ ",mNotCanSlideDown=" + mDoOnTouch + ",action="
				+ ev.getAction());

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionY = mDownY = ev.getRawY();
			mDownX = ev.getRawX();
			MarginLayoutParams lParams = (MarginLayoutParams) this
					.getLayoutParams();
			mViewTopMargin = ev.getRawY() - lParams.topMargin;
		}

		// When expanded with touch handling turned off, this never intercepts, so children get the
		// whole gesture.
		if (mIsExpand && !mDoOnTouch) {
			Log.i(TAG, "onInterceptTouchEvent return false");
			return false;
		}

		/**
		 * The only time we want to intercept motion events is if we are in the
		 * drag mode.
		 */
		if ((ev.getAction() == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		mTranslationY = 0;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			Log.i(TAG,
					"Enter SlideUpView onInterceptTouchEvent ACTION_DOWN");
			mLastMotionY = mDownY = ev.getRawY();
			mDownX = ev.getRawX();
			MarginLayoutParams lParams = (MarginLayoutParams) this
					.getLayoutParams();
			mViewTopMargin = ev.getRawY() - lParams.topMargin;
			if (mSlideListener != null) {
				mSlideListener.slideStart(ev.getRawY());
			}

			Log.i(TAG,
					"onInterceptTouchEvent mViewTopMargin ="
							+ mViewTopMargin);
			break;
		}
		case MotionEvent.ACTION_MOVE:
			Log.i(TAG,
					"Enter SlideUpView onInterceptTouchEvent ACTION_MOVE 1111");
			final float mLastMotionYY = ev.getRawY();
			// Compares against the last recorded Y. For example, with a slop of 24, a move from
			// 500 to 530 gives 30 > 24 and starts the drag.
			final boolean yMoved = (int) Math.abs(mLastMotionYY - mLastMotionY) > mTouchSlop;
			Log.i(TAG, "yMoved = " + yMoved);
			boolean canScroll = yMoved;
			if (canScroll) {
				mTranslationY += (ev.getRawY() - mDownY);
				acquireVelocityTrackerAndAddMovement(ev);
				// Once scrolling, returning true takes the rest of the gesture from the children
				// and routes it to onTouchEvent.
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionY = mLastMotionYY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		}

		Log.i(TAG, "OnInterpretTouch return = "
				+ (mTouchState != TOUCH_STATE_REST));
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.i(TAG, "onTouchEvent SlideUpView");
		// Shifts the event by the accumulated drag distance before any handling.
		ev.offsetLocation(0, -mTranslationY);

		/**
		 * flow the pointer's action code to do different action
		 */
		int action = ev.getAction();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionY = ev.getRawY();
			mDownY = ev.getRawY();
			mDownX = ev.getRawX();
			MarginLayoutParams lParams = (MarginLayoutParams) this
					.getLayoutParams();
			mViewTopMargin = ev.getRawY() - lParams.topMargin;
		}
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			Log.i(TAG, "onTouchEvent ACTION_DOWN");
			if (!animationScrollEnd()) {
				abortScrollAnimation();
			}

			MarginLayoutParams lParams = (MarginLayoutParams) this
					.getLayoutParams();
			mViewTopMargin = ev.getRawY() - lParams.topMargin;
			Log.i(TAG, "onTouchEvent mViewTopMargin =" + mViewTopMargin);

			mLastMotionY = ev.getRawY();
			mDownY = ev.getRawY();
			mDownX = ev.getRawX();

			if (mSlideListener != null) {
				mSlideListener.slideStart(ev.getRawY());
			}
			// Seeds the tracker with the down event, so release velocity covers the whole drag.
			acquireVelocityTrackerAndAddMovement(ev);
			break;
		}
		case MotionEvent.ACTION_MOVE:
			// A drag begun where no child takes the down reaches only here.
			if (mTouchState == TOUCH_STATE_REST && !(mIsExpand && !mDoOnTouch)
					&& (int) Math.abs(ev.getRawY() - mLastMotionY) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			/**
			 * make sure the whole action should be treated as one continuous
			 * movement
			 */
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mTranslationY += (ev.getRawY() - mDownY);
				/**
				 * track the finger's motion speed for the UP action
				 */
				acquireVelocityTrackerAndAddMovement(ev);
				Log.i(TAG, "Enter SlideUpView onTouchEvent ACTION_MOVE SCROLLING");
				final float mLastMotionYY = ev.getRawY();
				mLastMotionY = mLastMotionYY;
				Log.i(TAG, "ACTION_MOVE onTouchEvent rawY=" + mLastMotionYY);
				// Moves the view to follow the finger; the listener sees the raw Y before
				// clamping.
				makeScroll(mLastMotionYY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				Log.i(TAG, "Enter SlideUpView ACTION_UP onTouchEvent");
				/**
				 * get the speed of the finger's motion
				 */
				VelocityTracker velocityTracker = mVelocityTracker;
				// Gives pixels per second, capped at the system's maximum fling velocity. The
				// tracker is non-null here because every move that sets SCROLLING also adds a
				// movement.
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityY = (int) velocityTracker.getYVelocity();
				int deltaY = (int) (ev.getRawY() - mDownY);
				int deltaX = (int) (ev.getRawX() - mDownX);
				/**
				 * only a clearly vertical move counts as a fling
				 */
				final boolean isMotionOperation = (Math.abs(deltaY) > SIGNIFICANT_MOVE_THRESHOLD
						&& (Math.abs(deltaY) - Math.abs(deltaX)) > SIGNIFICANT_MOVE_THRESHOLD);
				// Each fling branch needs a speed beyond SNAP_VELOCITY plus a particular sign of
				// overall displacement; anything else falls through to animateToDestination, which
				// decides by position.
				if (velocityY > SNAP_VELOCITY && isMotionOperation
						&& (deltaY < 0)) {
					Log.i(TAG,
							"Enter SlideUpView onTouchEvent velocityY > SNAP_VELOCITY");
					animateToUp();
				} else if (velocityY < -SNAP_VELOCITY && isMotionOperation
						&& (deltaY > 0)) {
					Log.i(TAG,
							"Enter SlideUpView onTouchEvent velocityY < -SNAP_VELOCITY");
					animateToInitPos();
				} else {
					Log.i(TAG,
							"Enter SlideUpView onTouchEvent ANIMATION TO DES ");
					animateToDestination();

				}
			}

			// Reset even when no drag happened, so the next gesture starts from REST.
			mTouchState = TOUCH_STATE_REST;
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// A cancelled drag settles by position and ignores velocity.
				animateToDestination();
			}
			mTouchState = TOUCH_STATE_REST;
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		}
		return true;
	}

	private void abortScrollAnimation() {

	}

	/**
	 * when the ACTION_POINTER_UP occurs
	 * 
	 * @param ev
	 *            the motion event
	 */
	private void onSecondaryPointerUp(MotionEvent ev) {
		// Restarts tracking from this event's position; clearing the samples keeps the lifted
		// pointer's motion out of the velocity.
		mLastMotionY = ev.getRawY();
		if (mVelocityTracker != null) {
			mVelocityTracker.clear();
		}
	}

	/**
	 * scroll to the rawY location
	 */
	private void makeScroll(float rawY) {
		Log.i(TAG, "makeScroll rawY:" + rawY);
		if (mSlideListener != null) {
			mSlideListener.slideMove(rawY);
		}
		ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) this
				.getLayoutParams();
		// Example: a down at rawY 800 with topMargin 600 gives mViewTopMargin 200; a move to 500
		// then sets the margin to 300, and a move to 900 gives 700, which is clamped to 600.
		layoutParams.topMargin = (int) (rawY - mViewTopMargin);
		Log.i(TAG, "makeScroll layoutParams.topMargin="
				+ layoutParams.topMargin);
		// Margin 0 is fully expanded and mInitMarginTop is the resting position, so a drag never
		// takes the view outside that range.
		if (layoutParams.topMargin < 0)
			layoutParams.topMargin = 0;

		else if (layoutParams.topMargin > mInitMarginTop) {
			layoutParams.topMargin = mInitMarginTop;
		}

		// Requires onLayout to have run first, so mParent is set.
		mParent.updateViewLayout(this, layoutParams);
	}

	/**
	 * animate the slide up view to up position
	 */
	private void animateToUp() {
		MarginLayoutParams lp = (MarginLayoutParams) this.getLayoutParams();
		Log.i(TAG, "animateToUp lp.topMargin:" + lp.topMargin);
		// Runs a 200 ms animation from the current margin to 0; each frame rewrites the margin and
		// relayouts the view through the parent.
		ValueAnimator ani = ValueAnimator.ofInt(lp.topMargin, 0);
		ani.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mSlideListener != null) {
					mSlideListener.slideUpEnd();
				}
				// Set only when the animation ends, so isExpand stays false while it runs.
				mIsExpand = true;
				Log.i(TAG, "animateToUp misExpand:" + mIsExpand);
			}
		});
		ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Integer value = (Integer) valueAnimator.getAnimatedValue();
				MarginLayoutParams lp = (MarginLayoutParams) SlideUpView.this
						.getLayoutParams();
				lp.topMargin = value;
				mParent.updateViewLayout(SlideUpView.this, lp);
			}
		});
		ani.setDuration(200);
		ani.start();
	}

	/**
	 * animate the slide up view to down position
	 */
	public void animateToInitPos() {
		MarginLayoutParams lp = (MarginLayoutParams) this.getLayoutParams();
		// Replaces any earlier animator in the field, so isAnimationRunning reports on the latest
		// one.
		mAnimationToInitPos = ValueAnimator.ofInt(lp.topMargin, mInitMarginTop);
		mAnimationToInitPos.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mSlideListener != null) {
					mSlideListener.slidDownEnd();
				}
				mIsExpand = false;
				Log.i(TAG, "animateToInitPos mIsExpand:" + mIsExpand);
			}
		});
		mAnimationToInitPos.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Integer value = (Integer) valueAnimator.getAnimatedValue();
				MarginLayoutParams lp = (MarginLayoutParams) SlideUpView.this
						.getLayoutParams();
				lp.topMargin = value;
				mParent.updateViewLayout(SlideUpView.this, lp);
			}
		});
		mAnimationToInitPos.setDuration(200);
		mAnimationToInitPos.start();
	}

	/**
	 * animate the slide up view whose finger have touched up the screen
	 */
	private void animateToDestination() {
		MarginLayoutParams lp = (MarginLayoutParams) this.getLayoutParams();
		// Example with a resting margin of 600: a margin of 320 is above 300 and returns to rest,
		// while 250 goes up. The integer division makes the midpoint of 601 also 300.
		if (lp.topMargin > mInitMarginTop)
			animateToInitPos();
		else if (lp.topMargin > (mInitMarginTop / 2)) {
			animateToInitPos();
		} else {
			animateToUp();
		}
	}

	private boolean animationScrollEnd() {
		return true;

	}

	public void setDoOnTouchDown(boolean notCanSlideDown) {
		mDoOnTouch = notCanSlideDown;
	}

	public boolean isAnimationRunning() {
		// Checks only the animation toward the resting position.
		if (mAnimationToInitPos != null && mAnimationToInitPos.isRunning()) {
			return true;
		} else {
			return false;
		}
	}
}
