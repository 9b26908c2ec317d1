/*
 * A panel that the user slides vertically between a collapsed position near the bottom of the
 * screen and an expanded position at the top of its parent, moving itself by changing its own top
 * margin. On first layout it computes the collapsed margin from the cell height and dimension
 * resources, then places itself and the middle split bar and makes the header arrow and header
 * text toggle the panel. onInterceptTouchEvent claims vertical drags that pass the touch slop, and
 * onTouchEvent moves the margin with the finger. On release, a velocity and distance test or the
 * halfway point picks the animation to the top or back down. Each animation's end updates
 * mIsExpand and the arrow icon, then notifies the SlideListener. setupView must supply the
 * ShortcutWorkspace before any touch arrives while the panel is expanded.
 */
package com.talletia.heartyservice.mainui.shortcutpanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talletia.heartyservice.R;

public class SlideUpView extends RelativeLayout {
    private static final String TAG = "SlideUpView";

    /**
     * Not dragging; the intercept and touch handlers return to this state on up and cancel.
     */
    private static final int TOUCH_STATE_REST = 0;

    /**
     * Set once vertical movement passes the touch slop; while in this state every move is handled
     * as a drag.
     */
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Compared with a velocity computed in 1000 ms units, so it is in pixels per second.
     */
    private static final int SNAP_VELOCITY = 300;
    
    /**
     * In pixels, used twice: vertical travel must exceed it, and vertical travel must exceed
     * horizontal travel by more than it. For example, deltaY -50 and deltaX 20 give 50 > 20 and 30
     * > 20, so the move counts; with deltaX 35 the gap is 15, so it does not.
     */
    private static final int SIGNIFICANT_MOVE_THRESHOLD = 20;

    private int mTouchState = TOUCH_STATE_REST;

    private float mLastMotionY;

    private float mLastDownY;
    
    private float mDownY;
    
    private float mDownX;

    private int mTouchSlop;

    private int mMaximumVelocity;

    /**
     * Offset between the finger's raw Y and the top margin at touch down, so the panel keeps its
     * grip point. A down at 900 with margin 700 stores 200, and a move to 850 then yields margin
     * 650.
     */
    private float mViewTopMargin;

    private ViewGroup mParent;

    private ShortcutWorkspace mShortcutWorkspace;

    private VelocityTracker mVelocityTracker;

    /**
     * Makes the setup in onLayout run once.
     */
    private boolean mIsFirst = true;

    private int mScreenHeight;

    /**
     * Collapsed top margin. It is also the lower bound that makeScroll clamps drags to.
     */
    private int mInitMarginTop = 0;

    private View mSlideGuide;

    private boolean mIsExpand = false;

    private ImageView mHeaderArrow;

    /**
     * Distance from the panel's top to the middle split bar: the header plus two rows of cells and
     * their gaps.
     */
    private int mMiddleSplitBarMarginTop = 0;

    private View mMiddleSplitBar;

    private SlideListener mSlideListener;

    /**
     * Sums raw Y differences from the down point. onTouchEvent shifts each event's location by its
     * negative before reading it.
     */
    private float mTranslationY = 0;

    public SlideUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    public SlideUpView(Context context) {
        this(context, null, 0);
    }

    public SlideUpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs only while either value is still zero. With header 48, top gap 8, cell height 100 and
     * gap 10, the split bar margin is 48+8+200+20 = 276. A 1920 screen with a 72 status bar then
     * gives a collapsed margin of 1920-276-72 = 1572.
     */
    private void initLayoutParams() {
        if (mMiddleSplitBarMarginTop == 0 || mInitMarginTop == 0) {
            Resources res = getContext().getResources();
            CellLayout cellLayout = (CellLayout) findViewById(R.id.cellLayout);
            int cellHeight = cellLayout.getCellHeight();
            LogUtil.i(TAG, "initLayoutParams cellHeight="+cellHeight);
            int cellLayoutTopGap = res.getDimensionPixelSize(R.dimen.cell_layout_top_padding);
            int cellVGap = res.getDimensionPixelSize(R.dimen.workspace_height_gap);
            int headerBarHeight = res.getDimensionPixelSize(R.dimen.bar_height);
            mMiddleSplitBarMarginTop = headerBarHeight + cellLayoutTopGap + cellHeight * 2
                    + cellVGap *2;
            int statusBarHeight = CellLayout.getStatusBarHeight(getContext());
            mInitMarginTop = mScreenHeight - mMiddleSplitBarMarginTop - statusBarHeight;
        }
    }

    public int getInitMarginTop() {
    	return mInitMarginTop;
    }
    
    public void setSlideListener(SlideListener slideListener) {
        mSlideListener = slideListener;
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    /**
     * Obtains the tracker lazily, then reuses it for every movement until releaseVelocityTracker
     * recycles it.
     */
    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    public void setupView(ShortcutWorkspace shortcutWorkspace) {
        mShortcutWorkspace = shortcutWorkspace;
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
        	LogUtil.i(TAG, "releaseVelocityTracker");
            // The recycled tracker is set to null so the next gesture obtains a fresh one.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The setup needs the view to be attached and laid out, because it reads the parent and
        // the child views by id. The parent's layout params must be RelativeLayout.LayoutParams.
        if (mIsFirst) {
            mIsFirst = false;
            initLayoutParams();
            mSlideGuide = findViewById(R.id.slide_guide);
            mParent = (ViewGroup) getParent();
            mMiddleSplitBar = findViewById(R.id.middle_bar);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) 
                    getLayoutParams();
            lp.topMargin = mInitMarginTop;
            // Moves the panel to the collapsed position before the user sees it.
            mParent.updateViewLayout(this, lp);
            
            RelativeLayout.LayoutParams lpSplit = (RelativeLayout.LayoutParams) 
                    mMiddleSplitBar.getLayoutParams();
            lpSplit.topMargin = mMiddleSplitBarMarginTop;
            ViewGroup dragLayout = (ViewGroup) findViewById(R.id.drag_layer);
            // The split bar is a child of the drag layer, so that layer applies its new margin.
            dragLayout.updateViewLayout(mMiddleSplitBar, lpSplit);
            mHeaderArrow = (ImageView) findViewById(R.id.header_arrow);
            mHeaderArrow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doArrowClick();
                }

            });
            View headBarTxt = findViewById(R.id.header_txt);
            headBarTxt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doArrowClick();
                }

            });
        }
    }

    /**
     * Shared by the arrow and the header text, so a tap on either toggles between expanded and
     * collapsed.
     */
    private void doArrowClick() {
        if (isExpand()) {
            animateToInitPos();
        } else {
            animateToUp();
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /**
         * Shortcut workspace layout touch event descend to this layout level.
         *   
         */
        if (mIsExpand && mSlideGuide.getVisibility() != View.GONE) {
              // Once the panel is expanded, the guide is hidden and the listener removed. Later
              // slide ends then notify no one.
              mSlideGuide.setVisibility(View.GONE);
              this.setSlideListener(null);
            }

        // While the expanded workspace is dragging, leave the events to it
        if (mIsExpand && mShortcutWorkspace.isDragging()) {
            return false;
        }

        final int action = ev.getAction();
        // Once dragging, every further move is claimed without repeating the slop test.
        if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
            return true;
        }

        mTranslationY = 0;

        // Masking drops the pointer index bits, so a second finger lifting matches
        // ACTION_POINTER_UP.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                final float y = ev.getRawY();
                // Measured from the down point until a move passes the slop, because mLastMotionY
                // changes only then.
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                final boolean yMoved = yDiff > mTouchSlop;

                if (yMoved) {
                    // Scroll if the user moved far enough along the y axis
                    mTranslationY += ev.getRawY()-mDownY;
                    acquireVelocityTrackerAndAddMovement(ev);
                    mTouchState = TOUCH_STATE_SCROLLING;
                    mLastMotionY = y;
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                final float y = ev.getRawY();
                mLastMotionY = y;
                mDownY = y;
                mDownX = ev.getRawX();
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) getLayoutParams();
                // Records the grip offset here as well, so a drag taken over from a child keeps
                // the finger's spot on the panel.
                mViewTopMargin = ev.getRawY() - lParams.topMargin;
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP:		
                // The gesture continues from the current raw Y of the event.
                onSecondaryPointerUp(ev);
                break;
        }

        /*
         * The only time we want to intercept motion events is if we are in the
         * drag mode.
         */
        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Shifts the event's location by the accumulated drag offset before any coordinate is
    	// read.
    	ev.offsetLocation(0, -mTranslationY);
        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                // animationScrollEnd returns true, so this branch never calls
                // abortScrollAnimation.
                if (!animationScrollEnd()) {
                    abortScrollAnimation();
                }

                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) getLayoutParams();
                mViewTopMargin = ev.getRawY() - lParams.topMargin;

                // A down reaching here means no child consumed it, so the drag tracking starts
                // from this point.
                mDownY = mLastMotionY = ev.getRawY();
                mDownX = ev.getRawX();
                acquireVelocityTrackerAndAddMovement(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // If the gesture started here and not through interception, the state is still at
                // rest, so the slop test is applied again.
                if (mTouchState == TOUCH_STATE_REST
                        && Math.abs(ev.getRawY() - mLastMotionY) > mTouchSlop) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
            	if (mTouchState == TOUCH_STATE_SCROLLING) {
                    mTranslationY += ev.getRawY()-mDownY;
                    acquireVelocityTrackerAndAddMovement(ev);
                    // Scroll to follow the motion event
                    final float y = ev.getRawY();
                    mLastMotionY = y;
                    // The margin follows the finger, clamped by makeScroll.
                    makeScroll(y);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            	if (mTouchState == TOUCH_STATE_SCROLLING) {
                	// A cancelled drag settles by position alone, since no release velocity is
                	// used.
                	animateToDestination();
                }
            	 mTouchState = TOUCH_STATE_REST;
                 releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_UP:

                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity in pixels per second, capped at the system's maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int initialVelocity = (int) velocityTracker.getYVelocity();
                    int deltaY = (int) (ev.getRawY()-mDownY);
                    int deltaX = (int)(ev.getRawX()-mDownX);
                    boolean isSignificantMove = Math.abs(deltaY) > SIGNIFICANT_MOVE_THRESHOLD && 
                    		Math.abs(deltaY) - Math.abs(deltaX) > SIGNIFICANT_MOVE_THRESHOLD;
                    
                    // The first branch needs a Y velocity above +300, a significant move and a net
                    // upward displacement. The second needs a velocity below -300, a significant
                    // move and a net downward one. All other releases fall back to position.
                    if ((initialVelocity > SNAP_VELOCITY) && isSignificantMove && (deltaY < 0)) {
                    	// Fling up
                    	animateToUp();
                    } else if ((initialVelocity < -SNAP_VELOCITY) && isSignificantMove && (deltaY > 0)) {
                    	// Fling down
                    	animateToInitPos();
                    } else {
                    	animateToDestination();
                    }
                }
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }

        // Always consumes the event, so the rest of the gesture keeps coming to this view.
        return true;
    }

    private void abortScrollAnimation() {
    }

    /**
     * The last Y moves to the current raw Y and the samples are cleared, so the next velocity
     * ignores movement before the finger lifted.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        mLastMotionY = ev.getRawY();
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
    }

    private void makeScroll(float y) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // The result is clamped to [0, mInitMarginTop]. For example, y = 1700 with offset 50 gives
        // 1650, which becomes 1572 when the collapsed margin is 1572.
        layoutParams.topMargin = (int) (y - mViewTopMargin);
        if (layoutParams.topMargin < 0) {
            layoutParams.topMargin = 0;
        } else if (layoutParams.topMargin > mInitMarginTop) {
            layoutParams.topMargin = mInitMarginTop;
        }
        mParent.updateViewLayout(this, layoutParams);
    }

    /**
     * Animates the top margin from its current value to 0 over 400 ms. Each frame writes the value
     * and asks the parent to lay the panel out again.
     */
    private void animateToUp() {
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        final int destY = 0;
        ValueAnimator ani = ValueAnimator.ofInt(lp.topMargin, destY);

        ani.addListener(new AnimatorListenerAdapter(){

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSlideListener != null) {
                    mSlideListener.slideUpEnd();
                }
                // Expanded state is set only when the animation ends, so isExpand stays false
                // during the slide.
                mIsExpand = true;
                mHeaderArrow.setImageResource(R.drawable.ic_arrowhead_down);
            }
        });

        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer currValue = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                lp.topMargin = currValue;
                mParent.updateViewLayout(SlideUpView.this, lp);
            }
        });

        ani.setDuration(400);
        ani.start();
    }

    /**
     * Public counterpart of animateToUp that returns the panel to the collapsed margin, then
     * clears the expanded flag and shows the up arrow.
     */
    public void animateToInitPos() {
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        final int destY = mInitMarginTop;
        ValueAnimator ani = ValueAnimator.ofInt(lp.topMargin, destY);

        ani.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSlideListener != null) {
                    mSlideListener.slidDownEnd();
                }
                mIsExpand = false;
                mHeaderArrow.setImageResource(R.drawable.ic_arrowhead_up);
            }
        });

        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer currValue = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                lp.topMargin = currValue;
                mParent.updateViewLayout(SlideUpView.this, lp);
            }
        });

        ani.setDuration(400);
        ani.start();
    }

    private void animateToDestination() {
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        // Margins below the collapsed position or past its halfway point go down, and the rest go
        // up. With a collapsed margin of 1572 the half is 786: 800 collapses and 700 expands.
        if (lp.topMargin > mInitMarginTop) {
            animateToInitPos();
        } else if (lp.topMargin > mInitMarginTop / 2) {
            animateToInitPos();
        } else {
            animateToUp();
        }
    }

    private boolean animationScrollEnd() {
        return true;
    }

    /**
     * Both callbacks come from onAnimationEnd after the flag and the arrow icon are already
     * updated.
     */
    public static interface SlideListener {
        // Called when the view has finished sliding up
        public void slideUpEnd();

        // Called when the view has finished sliding back to its initial position
        public void slidDownEnd();
    }
}
