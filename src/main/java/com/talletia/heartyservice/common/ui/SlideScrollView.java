/*
 * Turns a ScrollView into a sliding panel with rest positions at offset 0, mMiddleY and
 * mTopContainerHeight, sharing vertical drags with an embedded ListView. onInterceptTouchEvent
 * decides per gesture whether this view or the list gets the drag, from the drag direction, the
 * current offset and whether the list is at its top. When a drag this view handled ends, a message
 * delayed by 100 ms runs scrollEnd, which animates to the nearest rest position. Every scroll,
 * whether from touch, smoothScrollTo or the animators in easeScrollTo, passes through the
 * overridden scrollTo gate and is reported to the listener from onScrollChanged. If mCanScroll is
 * set, setListView must have been called first.
 */
package com.talletia.heartyservice.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class SlideScrollView extends ScrollView {
    private static final String TAG = "SlideScrollView";

    public interface SlideScrollViewListener {
        void onScrollDown();

        void onScrollTo(int posi);

        void onScrollUp();
    }

    private final static int MSG_SCROLL_END = 0;
    /**
     * Gates both touch interception and scrollTo while the offset is 0; once the view is off 0,
     * both work regardless.
     */
    private boolean mCanScroll = false;
    /**
     * True when the list could not scroll toward its start at ACTION_DOWN; only then may a
     * downward drag move this view.
     */
    private boolean mIsListShowTop = false;
    /**
     * Whether this view owns the current gesture; read on ACTION_UP to decide if snapping is
     * needed.
     */
    private boolean mSlipStart = true;
    private float mMoveStartY = 0;
    /**
     * 0 means no middle position, and scrollTo then refuses any positive target.
     */
    private int mMiddleY = 0;
    /**
     * Offset at which the top container is fully scrolled away; 300 px until set.
     */
    private int mTopContainerHeight = 300;
    private ValueAnimator animator;

    private ListView mListView = null;
    private View mBottomContainer = null;
    private SlideScrollViewListener mSlideScrollViewListener = null;
    private boolean mScrollNotBelowMiddle = false;

    public SlideScrollView(Context context) {
        super(context, null);
    }

    public SlideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SlideScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Makes the bottom container exactly one view tall so the scroll range reaches
        // mTopContainerHeight. Set before measuring, so this pass measures it at that height.
        if (mBottomContainer != null && mBottomContainer.getLayoutParams().height != height) {
            mBottomContainer.getLayoutParams().height = height;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returning 0 stops ScrollView from scrolling by itself to bring a focused child into view, so
     * focus changes never move the panel off its rest positions.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    public void setSlideScrollViewListener(SlideScrollViewListener listener) {
        mSlideScrollViewListener = listener;
    }

    public void setTopContainerHeight(int height) {
        mTopContainerHeight = height;
    }

    /**
     * Values outside 0..mTopContainerHeight are dropped without notice, so call
     * setTopContainerHeight first.
     */
    public void setMiddleY(int middleY) {
        if (middleY >= 0 && middleY <= mTopContainerHeight) {
            mMiddleY = middleY;
        }
    }

    public void setBottomContainer(View bottomContainer) {
        mBottomContainer = bottomContainer;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public void setScrollNotBelowMiddle(boolean enable) {
        mScrollNotBelowMiddle = enable;
    }

    public boolean isScrollNotBelowMiddle() {
        return mScrollNotBelowMiddle;
    }

    /**
     * The list can scroll toward its start when its first visible row is past 0, or when row 0 is
     * partly hidden above the top padding. A null or empty list gives false.
     */
    private boolean canListScrollUp() {
        boolean canListScrollUp = false;
        if (mListView != null && mListView.getCount() > 0) {
            if (mListView.getFirstVisiblePosition() > 0) {
                canListScrollUp = true;
            } else {
                canListScrollUp = false;
            }

            if (!canListScrollUp) {
                View child = mListView.getChildAt(0);
                if (child != null) {
                    if (child.getTop() < mListView.getPaddingTop()) {
                        canListScrollUp = true;
                    } else {
                        canListScrollUp = false;
                    }
                }
            }
        }
        return canListScrollUp;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling disabled or an empty list, a view already off 0 still intercepts, so it
        // can be dragged back.
        if ((mCanScroll && mListView.getCount() > 0) || getScrollY() != 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mMoveStartY = ev.getY();
                    mIsListShowTop = canListScrollUp() ? false : true;
                    // ScrollView's own answer for the down event becomes the starting ownership
                    // for this gesture.
                    mSlipStart = super.onInterceptTouchEvent(ev);
                    return mSlipStart;
                case MotionEvent.ACTION_MOVE:
                    float y = ev.getY();
                    float move_distance = y - mMoveStartY;
                    // Once this view owns the gesture, it keeps it until the gesture ends.
                    if (!mSlipStart) {
                        // The list may have moved since ACTION_DOWN; once it can scroll up,
                        // downward drags stay with the list for the rest of the gesture.
                        if (mIsListShowTop) {
                            if (canListScrollUp()) {
                                mIsListShowTop = false;
                            }
                        }
                        int scrollY = getScrollY();
                        if (move_distance < 0) {
                            //上滑
                            if (scrollY < mTopContainerHeight) {
                                mSlipStart = super.onInterceptTouchEvent(ev);
                            }
                        } else {
                            //下滑
                            if (mIsListShowTop) {
                                mSlipStart = super.onInterceptTouchEvent(ev);
                            }
                        }
                    }
                    return mSlipStart;
                default:
                    return super.onInterceptTouchEvent(ev);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ScrollView applies the drag first; snapping is only scheduled afterwards, and
        // hasMessages keeps repeated up or cancel events from queueing a second snap.
        boolean ret = super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "onTouchEvent mSlipStart" + mSlipStart);
                if (mSlipStart && !mHandle.hasMessages(MSG_SCROLL_END)) {
                    mHandle.sendEmptyMessageDelayed(MSG_SCROLL_END, 100);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
        return ret;
    }

    /**
     * Bound to the looper of the thread that constructs the view, so scrollEnd runs on that
     * thread.
     */
    private Handler mHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCROLL_END:
                    scrollEnd();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * With a height of 300 and mMiddleY at 100: scrollY 40 is below 50, so the view goes down, or
     * to the middle if that is required; 220 is 120 past the middle, more than 100, so it goes up;
     * 180 is 80 past, so it goes to the middle. Offsets of 100, of 300 or more, and of 0 (unless
     * the middle is required) are left alone.
     */
    private void scrollEnd() {
        int scrollY = getScrollY();
        Log.i(TAG, "Dev test debug clear scrollEnd  000  mScrollNotBelowMiddle =" + mScrollNotBelowMiddle +",scrollY="+scrollY);
        // scrollY is read once, and the next block needs it above 0, so at most one branch runs.
        if (scrollY == 0 && mScrollNotBelowMiddle) {
            //not allowed to rest below the middle position
            //auto scroll to middle
            scrollMiddle();
        }

        if (scrollY > 0 && scrollY != mMiddleY && scrollY < mTopContainerHeight) {

            if (scrollY < mMiddleY / 2) {
                Log.i(TAG, "Dev test debug clear scrollEnd  111  mScrollNotBelowMiddle =" + mScrollNotBelowMiddle);
                if (mScrollNotBelowMiddle) {
                    scrollMiddle();
                } else {
                    scrollDown();
                }
            } else if (scrollY - mMiddleY > (mTopContainerHeight - mMiddleY) / 2) {
                Log.i(TAG, "Dev test debug clear scrollEnd 222  mScrollNotBelowMiddle =" + mScrollNotBelowMiddle);
                scrollUp();
            } else {
                Log.i(TAG, "Dev test debug clear scrollEnd 333 mScrollNotBelowMiddle =" + mScrollNotBelowMiddle);
                scrollMiddle();
            }
        }
    }

    public void scrollUp() {
        Log.i(TAG, "Dev scrollUp _____IN______");
        // Uses ScrollView's own animation rather than the eased animator, so it doesn't cancel one
        // started by easeScrollTo.
        smoothScrollTo(0, mTopContainerHeight);
    }

    public void autoScrollUp() {
        Log.i(TAG, "Dev autoScrollUp _____IN______");
        easeScrollTo(mTopContainerHeight, true);
    }

    public void scrollMiddle() {
        easeScrollTo(mMiddleY, false);
        Log.i(TAG, "Dev scrollMiddle _____IN______");
    }

    public void autoScrollMiddle() {
        Log.i(TAG, "Dev scroll autoScrollMiddle mMiddleY = " + mMiddleY);
        easeScrollTo(mMiddleY, true);
    }

    /**
     * dy is an absolute target offset, not a delta. The auto flag picks a 450 ms curve that starts
     * slowly or a 400 ms curve that starts fast.
     */
    public void easeScrollTo(int dy, boolean auto) {
        int height = getHeight() - getPaddingBottom() - getPaddingTop();
        int bottom = getChildAt(0).getHeight();
        int maxy = Math.max(0, bottom - height);
        int scrolly = getScrollY();
        Log.i(TAG, "Dev easeScrollTo 111 dy = " + dy + ", scrolly = " + scrolly);
        // Cancelling first stops two animators from writing conflicting offsets.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // If the view is already at the target, no animator starts and the old one stays
        // cancelled.
        if (scrolly != dy) {
            animator = ValueAnimator.ofInt(scrolly, dy);
            if (auto) {
                animator.setInterpolator(PathInterpolatorCompat.create(0.51f, 0.1f, 0.23f, 1f));
                animator.setDuration(450);
            } else {
                animator.setInterpolator(PathInterpolatorCompat.create(0.25f, 0.55f, 0, 1f));
                animator.setDuration(400);
            }
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame goes through the overridden scrollTo, so the same mCanScroll and
                    // mMiddleY rules apply during animation.
                    SlideScrollView.this.scrollTo(0, (Integer) valueAnimator.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    public void scrollDown() {
        Log.i(TAG, "Dev scrollDown _____IN______");
        smoothScrollTo(0, 0);
    }

    public void autoScrollDown() {
        Log.i(TAG, "Dev autoScrollDown _____IN______");
        easeScrollTo(0, true);
    }

    public boolean isUp() {
        return getScrollY() >= mTopContainerHeight;
    }

    @Override
    public void scrollTo(int x, int y) {
        Log.i(TAG, "Dev scroll scrollTo x = " + x + ", y = " + y + ", mMiddleY = " + mMiddleY
                + " realY ="+getY());
        // With scrolling disabled, a panel that is off 0 may still move, but once it reaches 0,
        // further calls are ignored until scrolling is enabled.
        if (mCanScroll || getScrollY() != 0) {
            if (y > 0 && mMiddleY == 0) {
                // without a middle position, scrolling up is ignored
            } else {
                super.scrollTo(x, y);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.i(TAG, "Dev scroll onScrollChanged IN  l = " + l + ", t =" + t + ", oldl =" + oldl
                + ", oldt =" + oldt);
        // At or past the top the listener gets onScrollUp, at or below the middle onScrollDown,
        // and between them neither. onScrollTo is sent on every change: with a middle of 100 and a
        // top of 300, an offset of 200 sends only onScrollTo.
        if (mSlideScrollViewListener != null) {
            if (getScrollY() >= mTopContainerHeight) {
                mSlideScrollViewListener.onScrollUp();
            } else if (getScrollY() <= mMiddleY) {
                mSlideScrollViewListener.onScrollDown();
            }
            Log.i(TAG, "Dev scroll onScrollChanged scrollY = " + getScrollY());
            mSlideScrollViewListener.onScrollTo(getScrollY());
        }
    }
}
