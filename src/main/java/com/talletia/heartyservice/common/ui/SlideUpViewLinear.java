/*
 * A RelativeLayout panel that the user drags vertically between the position it is first laid out
 * at and the top of its parent, and that animates to one of those two rest points on release. The
 * first onLayout records the starting Y and finds the inner list and bottom container.
 * onInterceptTouchEvent and onTouchEvent share mTouchState, the down and last coordinates, and a
 * velocity tracker to decide when a vertical move becomes a drag. While dragging, makeScroll moves
 * the view with setY; on release, velocity and travel choose animateToUp, animateToInitPos or
 * animateToDestination. A SlideListener hears each drag start, each Y the panel is set to, and the
 * end of each animation, and mIsExpand changes only when an animation ends.
 */
package com.talletia.heartyservice.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talletia.heartyservice.R;

public class SlideUpViewLinear extends RelativeLayout {
    private static  final String TAG = "SlideUpViewLinear";
    /**
     * Parent view.
     */
    private ViewGroup mParent;
    /**
     * List view.
     */
    private ViewGroup mListView;
    /**
     * REST until a vertical move passes the slop in the direction takesDrag allows, then SCROLLING
     * until up or cancel; it is also forced to SCROLLING while the return animation runs.
     */
    private int mTouchState = TOUCH_STATE_REST;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private int mTouchSlop;
    private float mLastMotionY;
    private float mDownX;
    private float mDownY;
    private float mLastDownY;
    /**
     * Distance from the finger's raw Y to the view's top at the down event; makeScroll subtracts
     * it so the view keeps the same offset under the finger.
     */
    private float mViewTopMargin;
    private VelocityTracker mVelocityTracker;
    /**
     * Stays true until the first onLayout; animateToInitPos does nothing while it is true.
     */
    private boolean mIsFirst = true;
    /**
     * Collapsed Y and the lower clamp in makeScroll, so newY is kept within 0 to this value; the
     * first onLayout overwrites it with getY().
     */
    private int mInitMarginTop = 0;
    private boolean mIsExpand = false;
    /**
     * Pixels of vertical travel used by the release test in onTouchEvent; the horizontal margin
     * there is this divided by 1.5, i.e. 20.
     */
    private static final int SIGNIFICANT_MOVE_THRESHOLD = 30;
    /**
     * Release speed in pixels per second, compared with the tracker's velocity computed in units
     * of 1000 ms.
     */
    private static final int SNAP_VELOCITY = 13000;
    private boolean enableScrolling = true;
    /** Accumulated Y offset applied to incoming touch events */
    private float mTranslationY = 0.0f;
    /**
     * Kept in a field so isAnimationRunning can query it.
     */
    private ValueAnimator mAnimationToInitPos = null;

    private SlideListener mSlideListener;
    /** Bottom container view */
    private View mContainerBottom;
    /** Bottom container height */
    private int mContainerBottomHeight = 0;

    /**
     * scrollTo receives the view's new Y, while slideStart and slideMove receive the finger's raw
     * screen Y.
     */
    public interface SlideListener {
        void scrollTo(float newY);

        void slideStart(float rawY);

        void slideUpEnd();

        void slideMove(float newY);

        void slidDownEnd();
    }

    public int getInitMarginTop() {
        return mInitMarginTop;
    }

    /**
     * A value set before the first layout is replaced there by getY(), so it only sticks when set
     * after layout.
     */
    public void setInitMarginTop(int marginTop) {
        this.mInitMarginTop = marginTop;
    }

    public void setSlideListener(SlideListener listener) {
        mSlideListener = listener;
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    public SlideUpViewLinear(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Slop is 1.1 times the platform value and truncated, e.g. a scaled slop of 10 px gives
        // 11.
        mTouchSlop = (int) (1.1 * configuration.getScaledTouchSlop());
        // Upper bound passed to computeCurrentVelocity so a release fling is capped.
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public SlideUpViewLinear(Context context) {
        this(context, null);
    }

    public SlideUpViewLinear(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The tracker is created on the first sample of a gesture and recycled on up or cancel, so
     * each drag measures its own velocity.
     */
    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            Log.i(TAG, "releaseVelocityTracker");
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void initLayoutParams() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
            if (mIsFirst) {
                mIsFirst = false;
                mParent = (ViewGroup) this.getParent();
                // getY() includes any translation, so the collapsed position is wherever the view
                // sits after this first layout.
                mInitMarginTop = (int) this.getY();
                Log.i(TAG, "Jason onLayout  mInitMarginTop = " + mInitMarginTop);

                // The custom list id is tried first, then the platform list id.
                mListView = (ViewGroup) findViewById(R.id.slide_list_view);
                if (mListView == null) {
                    // if original ListView used
                    mListView = (ViewGroup) findViewById(android.R.id.list);
                }
                mContainerBottom = findViewById(R.id.bottom_container_id);
                // Only when a bottom container exists is the list shortened to leave room for it,
                // e.g. parent 1920 px and container 200 px give a list height of 1720. Any
                // exception in this block, such as a failed cast, is printed and layout goes on.
                if (mContainerBottom != null) {
                    mContainerBottomHeight = mContainerBottom.getHeight();
                    int height = mParent.getHeight() - mContainerBottomHeight;


                    ViewGroup.LayoutParams lp = mListView.getLayoutParams();
                    lp.height = height;
                    updateViewLayout(mListView, lp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListView(ViewGroup listview) {
        this.mListView = listview;
    }

    /**
     * Counts the list as scrolled to its top when there is no list, it has no children, or its
     * first child's top is at 0.
     */
    private boolean listViewNotScroll() {
        boolean ret;
        if (mListView == null || mListView.getChildCount() <= 0) {
            ret = true;
        } else {
            ret = mListView.getChildAt(0).getTop() == 0;
        }
        return ret;
    }

    /**
     * Whether a move of yDiff from mLastMotionY starts a drag: when expanded, a downward move past
     * the slop with the list at its top; when collapsed, an upward move past the slop.
     */
    private boolean takesDrag(int yDiff) {
        // Example with slop 11: collapsed, a move of -15 px starts a drag and +15 does not;
        // expanded, +15 starts one only if the list is at its top.
        return mIsExpand ? yDiff > mTouchSlop && listViewNotScroll() : yDiff < -mTouchSlop;
    }

    /**
     * Toggles by mIsExpand, which changes only when an animation ends, so a click during an
     * animation acts on the old state.
     */
    public void doArrowClick() {
        if (isExpand()) {
            animateToInitPos();
        } else {
            animateToUp();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With scrolling disabled, all touch handling falls back to RelativeLayout.
        if (!enableScrolling) {
            return super.onInterceptTouchEvent(event);
        }
        Log.i(TAG, "Enter SlideUpViewNew onInterceptTouchEvent mTouchState=" + mTouchState);
        Log.i(TAG, "onInterceptTouchEvent mIsExpand=" + mIsExpand + ",action=" + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = mLastMotionY = event.getRawY();
            mDownX = event.getRawX();
            float selfY = getY();
            mViewTopMargin = event.getRawY() - selfY;
        }
        // Setting SCROLLING while the return animation runs makes the early return below intercept
        // every move, keeping children from getting them.
        if (isAnimationRunning()) {
            // prevent the touching  interception during animation
            mTouchState = TOUCH_STATE_SCROLLING;
        }
        /*
         * The only time we want to intercept motion events is if we are in the
         * drag mode.
         */
        final int action = event.getAction();
        // Once dragging, moves are taken without re-checking the slop; returning true sends the
        // child a cancel and routes later events to onTouchEvent.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }
        // Reset on every event that reaches here, so the offset reflects only the current move.
        mTranslationY = 0.0f;
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE: {
            Log.i(TAG, "Enter SlideUpViewNew onInterceptTouchEvent ACTION_MOVE 1111");
            final float y = event.getRawY();
            final int yDiff = (int) (y - mLastMotionY);
            boolean yMoved = yDiff > mTouchSlop;
            Log.i(TAG, "yMoved = " + yMoved);
            // A move arriving here always finds mTouchState at rest (see the early return above).
            if (takesDrag(yDiff)) {
                mTouchState = TOUCH_STATE_SCROLLING;
            }
            if (mTouchState == TOUCH_STATE_SCROLLING) {
                // Offset from the down position, later subtracted from the event location in
                // onTouchEvent.
                mTranslationY += event.getRawY() - mDownY;
                acquireVelocityTrackerAndAddMovement(event);
                mLastMotionY = y;
            }
            break;
        }
        case MotionEvent.ACTION_DOWN: {
            Log.i(TAG, "Enter SlideUpViewNew onInterceptTouchEvent ACTION_DOWN");
            mDownY = mLastMotionY = event.getRawY();
            mDownX = event.getRawX();
            float selfY = getY();
            mViewTopMargin = event.getRawY() - selfY;
            // If no child takes the down, onTouchEvent also receives it and calls slideStart
            // again.
            if (mSlideListener != null) {
                mSlideListener.slideStart(event.getRawY());
            }
            Log.i(TAG, "onInterceptTouchEvent mViewTopMargin =" + mViewTopMargin);
            /*
             * Do the necessary initialization. Totally READY for the following
             * drag
             */
            break;
        }
        case MotionEvent.ACTION_CANCEL:
        // Up or cancel before a drag began ends the gesture and frees the tracker.
        case MotionEvent.ACTION_UP:
            mTouchState = TOUCH_STATE_REST;
            releaseVelocityTracker();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            onSecondaryPointerUp(event);
            break;
        }
        Log.i(TAG, "OnInterpretTouch return = " + (mTouchState != TOUCH_STATE_REST));
        // True hands the gesture to onTouchEvent.
        return (mTouchState != TOUCH_STATE_REST);
    }

    private int mMaximumVelocity;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableScrolling) {
            return super.onTouchEvent(event);
        }
        Log.i(TAG, "onTouchEvent SlideUpViewNew");
        // While the return animation runs, events are consumed but ignored, so the animation is
        // not disturbed.
        if (!isAnimationRunning()) {
            // compensate for the offset accumulated while intercepting
            event.offsetLocation(0, -mTranslationY);
            final int action = event.getAction();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mDownY = mLastMotionY = event.getRawY();
                mDownX = event.getRawX();

                float selfY = getY();
                mViewTopMargin = event.getRawY() - selfY;
            }

            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                Log.i(TAG, "onTouchEvent ACTION_DOWN");
                if (!animationScrollEnd()) {
                    abortScrollAnimation();
                }
                float selfY = getY();
                mViewTopMargin = event.getRawY() - selfY;

                Log.i(TAG, "onTouchEvent mViewTopMargin =" + mViewTopMargin);
                mDownY = mLastMotionY = event.getRawY();
                mDownX = event.getRawX();

                if (mSlideListener != null) {
                    mSlideListener.slideStart(event.getRawY());
                }
                // The down is the first velocity sample, so the release velocity covers the whole
                // drag.
                acquireVelocityTrackerAndAddMovement(event);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // A drag begun where no child takes the down reaches only here, so the slop is
                // checked here as well, in the directions onInterceptTouchEvent takes.
                if (mTouchState == TOUCH_STATE_REST
                        && takesDrag((int) (event.getRawY() - mLastMotionY))) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                if (mTouchState  == TOUCH_STATE_SCROLLING) {
                    mTranslationY += event.getRawY() - mDownY;
                    acquireVelocityTrackerAndAddMovement(event);
                    Log.i(TAG, "Enter SlideUpViewNew onTouchEvent ACTION_MOVE SCROLLING");
                    final float y = event.getRawY();
                    mLastMotionY = y;
                    Log.i(TAG, "ACTION_MOVE onTouchEvent rawY=" + y);
                    // Each drag move repositions the view from the raw finger Y.
                    makeScroll(y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    Log.i(TAG, "Enter SlideUpViewNew ACTION_UP onTouchEvent");
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    if (velocityTracker != null) {
                        // Velocity is in pixels per second, capped at the platform maximum fling
                        // speed.
                        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        int velocityY = (int) velocityTracker.getYVelocity();
                        int dy = (int) (event.getRawY() - mDownY);
                        int dx = (int) (event.getRawX() - mDownX);
                        boolean xmove = false;
                        // Travel counts as mostly vertical when it exceeds 30 px and beats
                        // horizontal travel by more than 20, e.g. dy -100 and dx 40 give 100 > 30
                        // and 60 > 20.
                        if (Math.abs(dy) > SIGNIFICANT_MOVE_THRESHOLD
                                && Math.abs(dy) - Math.abs(dx) > SIGNIFICANT_MOVE_THRESHOLD / 1.5) {
                            xmove = true;
                        }
                        // A direct snap needs a speed past SNAP_VELOCITY, mostly vertical travel,
                        // and the matching sign of dy; any other release is decided by position.
                        if (velocityY > SNAP_VELOCITY && xmove && dy < 0) {
                            // snap to top
                            Log.i(TAG, "Enter SlideUpViewNew onTouchEvent velocityY > SNAP_VELOCITY");
                            animateToUp();
                        } else if (velocityY < -SNAP_VELOCITY && xmove && dy > 0) {
                            Log.i(TAG,
                                    "Enter SlideUpViewNew onTouchEvent velocityY < -SNAP_VELOCITY");
                            // snap to initial position
                            animateToInitPos();
                        } else {
                            // decide destination according to current position
                            Log.i(TAG, "Enter SlideUpViewNew onTouchEvent ANIMATION TO DES ");
                            animateToDestination();
                        }
                    }
                    // Reset after the release animation starts, so the next gesture begins at
                    // rest.
                    mTouchState = TOUCH_STATE_REST;
                    releaseVelocityTracker();
                }
                break;
            // A cancelled drag still settles at the nearer rest point rather than stopping
            // mid-way.
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // scrolling is finished and need to finish the scrolling
                    animateToDestination();
                }
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
            }
        }
        // Always true, so the rest of the gesture keeps arriving here.
        return true;
    }
    private void abortScrollAnimation() {


    }



    /**
     * Restarting from the current Y and clearing the tracker samples drops the lifted pointer's
     * motion from the velocity.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        mLastMotionY = ev.getRawY();
        if (mVelocityTracker != null) {
            // TODO: Make this decision more intelligent.
            mVelocityTracker.clear();
        }
    }

    private void makeScroll(float y) {
        Log.i(TAG, "makeScroll rawY:"
                + y);
        float selfY = this.getY();

        // Example with collapsed Y 600 and grab offset 50: finger at 300 gives 250; finger at 700
        // gives 650, clamped to 600; finger at 20 gives -30, clamped to 0.
        float newY = y - mViewTopMargin;
        if (newY < 0) {
            newY = 0;
        } else if (newY > mInitMarginTop) {
            newY = mInitMarginTop;
        }
        Log.i(TAG, "makeScroll layoutParams.newY=" + newY);
        if (mSlideListener != null) {
            // The listener gets the raw finger Y first, then the clamped view Y.
            mSlideListener.slideMove(y);
            mSlideListener.scrollTo(newY);
        }
        this.setY(newY);
    }

    /**
     * Animate this view to the top edge of the parent View.
     */
    private void animateToUp() {
        float selfY = this.getY();
        // Runs from the current Y to 0 over 350 ms with the same ease curve as the return
        // animation; this animator is not kept in a field.
        ValueAnimator animationToUp = ValueAnimator.ofFloat(selfY, 0);

        animationToUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSlideListener != null) {
                    mSlideListener.slideUpEnd();
                }
                // Expanded state is set only at the end, so it stays false during the animation.
                mIsExpand = true;
                Log.i(TAG, "animateToUp misExpand:" + mIsExpand);
            }
        });
        animationToUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                Log.i(TAG, "animateToUp setY value = " + animatedValue);
                if (mSlideListener != null) {
                    mSlideListener.scrollTo(animatedValue);
                }
                setY(animatedValue);
            }
        });
        animationToUp.setInterpolator(PathInterpolatorCompat.create(0.25f, 0.55f, 0f, 1f));
        animationToUp.setDuration(350);

        animationToUp.start();
    }

    public void animateToInitPos() {
        // no need to animate before the first layout
        if (mIsFirst) {
            return;
        }
        // Animates from wherever the view is, so a partial drag returns from its current Y.
        float selfY = this.getY();
        Log.i(TAG, "Jason animateToInitPos curY =" + selfY
                + ", mInitMarginTop = " + mInitMarginTop);
        // Stored so isAnimationRunning can see it and block touches meanwhile.
        mAnimationToInitPos = ValueAnimator.ofFloat(selfY, mInitMarginTop);
        mAnimationToInitPos.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSlideListener != null) {
                    mSlideListener.slidDownEnd();
                }
                // Collapsed state is set only when the animation ends.
                mIsExpand = false;
                Log.i(TAG, "animateToInitPos mIsExpand:" + mIsExpand);
            }
        });
        mAnimationToInitPos.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                Log.i(TAG, "animateToInitPos setY value = " + animatedValue);
                if (mSlideListener != null) {
                    mSlideListener.scrollTo(animatedValue);
                }
                setY(animatedValue);
            }
        });
        mAnimationToInitPos.setInterpolator(PathInterpolatorCompat.create(0.25f, 0.55f, 0f, 1f));
        mAnimationToInitPos.setDuration(350);

        mAnimationToInitPos.start();

    }

    /**
     * Animate this view up or back to its initial position, depending on
     * the current position of its top edge.
     */
    private void animateToDestination() {
        float selfY = this.getY();
        // Example with collapsed Y 600: Y 700 or 350 (above the 300 midpoint) returns to 600, Y
        // 250 goes up to 0.
        if (selfY > mInitMarginTop) {
            this.animateToInitPos();
        } else {
            if (selfY > mInitMarginTop/2) {
                this.animateToInitPos();
            } else {
                this.animateToUp();
            }
        }
    }

    /**
     * @return True if animation scroll finished.
     */
    private boolean animationScrollEnd() {
        return true;
    }

    /**
     * @return True if animation scroll is running.
     */
    public boolean isAnimationRunning() {
        // Reports only the animation toward the initial position.
        if (mAnimationToInitPos != null && mAnimationToInitPos.isRunning()) {
            return true;
        }
        return false;
    }

    /**
     * When false, both touch methods defer to RelativeLayout and no drag happens.
     */
    public void setEnableScrolling(boolean b) {
        enableScrolling = b;
    }
}
