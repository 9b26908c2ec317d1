/*
 * Adds a spring (bounce) effect to the platform list by routing its touch, fling and scroll events
 * to a SpringAnimationCommon bound to the view's TRANSLATION_Y. Every constructor ends in the
 * four-argument one, which builds the helper and the gesture detector, so both exist before any
 * event arrives. Touch and intercept events reach the helper only while the spring is on, and
 * ACTION_MOVE can switch it off per event depending on the app bar and the list ends. After
 * inflation, a scroll listener estimates how far the content moved and passes the running offset
 * to the helper; dispatchTouchEvent resets that offset on each ACTION_DOWN. The string setters
 * parse tuning values and leave the helper unchanged when parsing throws NumberFormatException.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.talletia.mifavor.utils.SpringAnimationCommon;

public class ListView extends android.widget.ListView {
    private static final String TAG = "-QW-View-SpringLV";
    /**
     * Returns the sum of pixels of list items moved before it is got
     * by scrollview.
     */
    private int mTotalyDy = 0;
    /**
     * Effective spring switch, written only in the constructor and setUseSpring, where it is ANDed
     * with mIsDispalyMotion, so it is true only when requested and display motion is enabled.
     */
    private boolean mIsUseSpring = true;
    /**
     * Read once at construction from Util.getDispalyMotionEffect; later calls to setUseSpring
     * cannot turn the spring on while this is false.
     */
    private boolean mIsDispalyMotion = true;
    @Nullable
    private GestureDetector mGestureDetector = null;

    /**
     * Created in the constructor and never reassigned, so it is non-null for all later callbacks.
     */
    SpringAnimationCommon mSpringAnimationCommon;

    /**
     * Only fling is overridden; every other gesture keeps the SimpleOnGestureListener defaults.
     */
    private class TouchGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean ret = true;
            final boolean canScrollUp = ListView.this.canScrollVertically(-1);
            final boolean canScollDown = ListView.this.canScrollVertically(1);
            Log.e(TAG, "onFling+++++++++++++++++++++, velocityY = "
                    + velocityY
                    + ", canScrollUp = " + canScrollUp
                    + ", canScollDown = "+canScollDown
                    + ", IsBeingDragged = " + mSpringAnimationCommon.getIsBeingDragged()
            );
            // The fling goes to the helper only when no drag is in progress; during a drag it
            // returns false to report the fling as unhandled. The velocity is negated and
            // truncated, e.g. velocityY 1200.7 becomes fling(-1200).
            if (!mSpringAnimationCommon.getIsBeingDragged()) {
                if (mIsUseSpring
                        && mSpringAnimationCommon != null) {
                    mSpringAnimationCommon.fling((int) -velocityY);
                }
            } else {
                ret = false;
                Log.w(TAG, "fling+++++++++++++++++++++, ignore fling, velocityY = " + velocityY);
            }
            return ret;
        }
    }

    public ListView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Supplies the platform listViewStyle attribute, so XML inflation gets the standard list
     * styling.
     */
    public ListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ListView(@NonNull Context context, AttributeSet attrs,
                    int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ListView(@NonNull Context context, AttributeSet attrs,
                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Log.d(TAG, "ListView in, context = " + context);
        mSpringAnimationCommon = new SpringAnimationCommon();
        // The spring acts on this view's vertical translation, so the bounce moves the whole list
        // rather than its scroll position.
        mSpringAnimationCommon.initSpringAnimation(this, SpringAnimation.TRANSLATION_Y, 0);
        mSpringAnimationCommon.getActivityByContext(getContext());
        mIsDispalyMotion = Util.getDispalyMotionEffect(context);
        // The spring stays on only if both the default request and the display-motion setting
        // allow it.
        mIsUseSpring = mIsUseSpring && mIsDispalyMotion;
        mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
        // Built after the helper because TouchGesture reads mSpringAnimationCommon in onFling.
        mGestureDetector = new GestureDetector(getContext(), new TouchGesture());
        Log.d(TAG, "ListView out. mIsDispalyMotion = " + mIsDispalyMotion + ", mIsUseSpring = " + mIsUseSpring);
    }

    /**
     * The helper is consulted first, and because of the short-circuit the platform intercept is
     * skipped for any event the helper claims.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        Log.d(TAG, "++++++++onInterceptTouchEvent in, action = " + action + ", mIsUseSpring = " + mIsUseSpring);
        final boolean ret;
        if (mIsUseSpring && mSpringAnimationCommon != null) {
            ret = mSpringAnimationCommon.onInterceptTouchEvent(event) || super.onInterceptTouchEvent(event);
            Log.d(TAG, "++++++++onInterceptTouchEvent out, return ret=" + ret + "," + "action=" + action);
        } else {
            Log.w(TAG, "onInterceptTouchEvent, mIsUseSpring = " + mIsUseSpring);
            ret = super.onInterceptTouchEvent(event);
        }
        return ret;
    }

    /**
     * The platform scrolls the list first and its result is what is returned; the helper's own
     * handling never changes the return value.
     */
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        boolean result = super.onTouchEvent(event);
        final boolean canScrollUp = canScrollVertically(-1);
        final boolean canScollDown = canScrollVertically(1);
        Log.d(TAG, "++++++++++++++++++++++++onTouchEvent in. " +
                "action=" + action +
                ", canScrollUp=" + canScrollUp +
                ", canScollDown=" + canScollDown);

        if (mSpringAnimationCommon != null && mIsUseSpring) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // During a move, the spring runs only if the app bar is collapsed and either
                    // not expanded, or expanded with the list at one end. Example: collapsed and
                    // expanded both true, with the list able to scroll both ways, turns the spring
                    // off and the list scrolls normally.
                    if (mSpringAnimationCommon.isAppBarCollapsed() &&
                            (!(mSpringAnimationCommon.isAppBarExpanded())
                                    || (mSpringAnimationCommon.isAppBarExpanded() && (!canScrollUp || !canScollDown)))
                    ) {
                        mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
                    } else {
                        mSpringAnimationCommon.setIsUseSpring(false);
                    }
                    break;
                default:
                    // Any other action, such as UP or CANCEL, restores the configured value, so a
                    // move that turned the spring off does not carry over to the next gesture.
                    mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
                    break;
            }
            // Runs after the enable flag has been set for this action, so the helper sees the
            // correct state for this event.
            mSpringAnimationCommon.onTouchEvent(event);
        } else {
            Log.e(TAG, "onTouchEvent, not call Spring Animation. mIsUseSpring = " + mIsUseSpring);
        }
        // Fed every event whether or not the spring is on; onFling checks mIsUseSpring itself.
        if (null != mGestureDetector) {
            mGestureDetector.onTouchEvent(event);
        }

        Log.d(TAG, "++++++++++++++++++++++++onTouchEvent out. " +
                "return result=" + result +
                ", action=" + action);
        return result;
    }

    @Override
    @SuppressWarnings({"unused"})
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate in. mIsUseSpring = " + mIsUseSpring);
        // 用于滑动的时候，设置从contentview中总共滚动了多少偏移量，用于判断和更新appbar显示。
        if (mIsUseSpring) {
            setOnScrollListener(new OnScrollListener() {
                // Maps adapter position to the height and top seen when that item was first
                // visible; entries are overwritten but never removed.
                private SparseArray recordSp = new SparseArray(0);
                private int mCurrentfirstVisibleItem = 0;
                private int mLastScrollY = 0;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    Log.d(TAG, "onScrollStateChanged in, state = " + scrollState);

                    if (!mIsUseSpring || mSpringAnimationCommon == null) {
                        Log.w(TAG, "onScrollStateChanged don't use animation, mIsUseSpring = " + mIsUseSpring);
                        return;
                    }

                    switch (scrollState) {
                        // Only an idle state with a collapsed app bar reaches the helper; the
                        // early return also skips the exit log. getChildAt(0) is null when the
                        // list has no children.
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            if (mSpringAnimationCommon.isAppBarCollapsed()) {
                                final boolean canScrollUp = canScrollVertically(-1);
                                final boolean canScollDown = canScrollVertically(1);

                                Log.w(TAG, "onScrollStateChanged, state = " + scrollState
                                        + ", canScrollUp = " + canScrollUp
                                        + ", canScollDown = " + canScollDown);

                                View childView = getChildAt(0);
                                mSpringAnimationCommon.onScrollStateChanged(childView, 1001);
                                return;
                            }
                            break;

                        default:
                            break;
                    }

                    Log.d(TAG, "onScrollStateChanged out, state = " + scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Stored before the null check so that getScrollY always uses the newest first
                    // position.
                    mCurrentfirstVisibleItem = firstVisibleItem;
                    View firstView = view.getChildAt(0);
                    // An empty list has no first child, so no record is made and the offset stays
                    // as it is.
                    if (firstView == null) {
                        return;
                    }

                    ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (itemRecord == null) {
                        itemRecord = new ItemRecod();
                    }

                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    // Appending a key that already exists overwrites its record, so each position
                    // keeps its latest measurements.
                    recordSp.append(firstVisibleItem, itemRecord);

                    // Zero-height first views are skipped.
                    if (itemRecord.height != 0) {
                        // The pixels moved since the last call, from the estimated scroll: 250 px
                        // after 200 px gives 50, which is subtracted from mTotalyDy.
                        int dy = getScrollY() - mLastScrollY;
                        mLastScrollY += dy;
                        mTotalyDy = mTotalyDy - dy;
                        mSpringAnimationCommon.setScrollOffsetY(mTotalyDy);
                    }
                }

                // Estimates the content scroll as the summed heights of the items above the first
                // visible one, minus that item's top. Example: items 0 and 1 recorded at 100 px
                // each and item 2 first, with top -30, gives 200 - (-30) = 230. Items that were
                // never recorded add nothing.
                private int getScrollY() {
                    int height = 0;
                    for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                        ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                        if (itemRecod != null) {
                            height += itemRecod.height;
                        }
                    }

                    ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                    // With no record, top counts as 0 and the result is just the summed heights.
                    if (itemRecod == null) {
                        itemRecod = new ItemRecod();
                    }
                    return height - itemRecod.top;
                }

                /**
                 * ListView中子节点的高度
                 */
                class ItemRecod {
                    int height = 0;
                    int top = 0;
                }

            });
        }
    }

    /**
     * Each ACTION_DOWN notifies the helper and zeroes mTotalyDy, so the offset passed by onScroll
     * counts only movement since the current touch began.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mSpringAnimationCommon.dispatchTouchEvent();
                mTotalyDy = 0;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * "0.5" becomes 0.5f and is passed on; text that is not a number only prints a stack trace.
     */
    public void setDampingRatio(String dampingRatio) {
        try {
            Log.d(TAG, "setDampingRatio dampingRatio = " + dampingRatio);
            float fDampingRatio = Float.parseFloat(dampingRatio);
            mSpringAnimationCommon.setDampingRatio(fDampingRatio);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setStiffness(String stiffness) {
        try {
            Log.d(TAG, "setStiffness stiffness = " + stiffness);
            float fStiffness = Float.parseFloat(stiffness);
            mSpringAnimationCommon.setStiffness(fStiffness);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setSlipAmplitude(String slipAmplitude) {
        try {
            Log.d(TAG, "setSlipAmplitude slipAmplitude = " + slipAmplitude);
            float fSlipAmplitude = Float.parseFloat(slipAmplitude);
            mSpringAnimationCommon.setSlipAmplitude(fSlipAmplitude);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setUseSpring(boolean useSpring) {
        // Cannot turn the spring on when display motion was off at construction; the helper is
        // updated to match.
        mIsUseSpring = useSpring && mIsDispalyMotion;
        mSpringAnimationCommon.setIsUseSpring(mIsUseSpring);
        Log.d(TAG, "setUseSpring mIsUseSpring = " + mIsUseSpring);
    }

    public void setDragAmplitude(String dragAmplitude) {
        try {
            Log.d(TAG, "setDragAmplitude dragAmplitude = " + dragAmplitude);
            // Integer.valueOf accepts only whole numbers, e.g. "12" gives 12, while "1.5" throws
            // and is ignored.
            int iDragAmplitude = Integer.valueOf(dragAmplitude);
            mSpringAnimationCommon.setDragAmplitude(iDragAmplitude);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
