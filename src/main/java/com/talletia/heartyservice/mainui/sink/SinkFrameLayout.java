/*
 * Lets the user pull the whole layout down ("sink") by scrolling it to a negative scrollY from
 * within dispatchTouchEvent. After inflation it walks the child tree once to collect scroll views,
 * list views, view pagers and views with click listeners. A pull starts only when every collected
 * scroll and list view sits at its top. Move events drive scrollTo and report the sunk distance to
 * ISinkListener. On release, a Scroller driven by computeScroll flings, springs back to 0 or
 * settles at maxSinkHeight, and collected lists and pagers are disabled while sinking and
 * re-enabled afterwards.
 */
package com.talletia.heartyservice.mainui.sink;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class SinkFrameLayout extends FrameLayout {
    /**
     * Passed to computeCurrentVelocity as the time unit, so velocities are pixels per second.
     */
    private static final int PIXELS_PER_SECOND = 1000;
    private static final String TAG = SinkFrameLayout.class.getSimpleName();
    /**
     * Scaled velocities in pixels per second, used to ignore slow releases and cap fling speed.
     */
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private Scroller scroller;
    /**
     * These four lists are filled only once, by getAllChild after inflation, so views added later
     * are never tracked.
     */
    private List<ScrollView> scrollViews;
    private List<AbsListView> listViews;
    private List<ViewPager> viewPagers;
    private List<View> hasOnClickListenerViews;
    private VelocityTracker mVelocityTracker;
    private ISinkListener sinkListener;
    /**
     * Zero until the post-inflation runnable runs. For a height of 1200: maxSinkHeight 400,
     * minSinkHeightRestore 200, maxSinkHeightExtand 500.
     */
    private int maxSinkHeight = 0;
    private int minSinkHeightRestore = 0;
    private int maxSinkHeightExtand = 0;
    /**
     * Reference Y for the current drag; distanceY is measured from it. It is reset whenever a move
     * is not consumed, so distances restart from the latest point.
     */
    private float downY = 0;
    private float distanceY = 0;
    private float distanceOffset = 0f;
    /**
     * Target scrollY of the last sinking move (negative means sunk). A non-zero value makes
     * onDispatchUp treat the gesture as a sink rather than a plain touch.
     */
    private int delta = 0;
    /**
     * Negative scrollY kept after a release or clamp. While hasDispatchUp is true it is added to
     * the next drag, so the pull continues from the held position.
     */
    private int curScrollY = 0;
    /**
     * Direction of the previous move; used to zero the first upward move after downward ones.
     */
    private boolean isDistancePositive = true;
    /**
     * True once this layout has scrolled during a gesture. It lets a drag keep pulling even when
     * scrollY is no longer 0, and lets an upward drag push the content back.
     */
    private boolean isMoving = false;
    /**
     * True while the content is held sunk after a release or after hitting the extended limit.
     */
    private boolean hasDispatchUp = false;
    private Handler handler = new Handler();
    private Runnable enableAllViewRunnable = new Runnable() {
        @Override
        public void run() {
            enableAllView();
        }
    };

    public SinkFrameLayout(Context context) {
        this(context, null);
    }

    public SinkFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SinkFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        scrollViews = new ArrayList<>();
        listViews = new ArrayList<>();
        viewPagers = new ArrayList<>();
        hasOnClickListenerViews = new ArrayList<>();
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Posted so it runs after the first layout, when getHeight returns the real size the
        // thresholds need.
        post(new Runnable() {
            @Override
            public void run() {
                int childCount = getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View childView = getChildAt(i);
                        getAllChild(childView);
                    }
                }
                Log.e(TAG, "find view finished !");
                maxSinkHeight = getHeight() / 3;
                minSinkHeightRestore = maxSinkHeight / 2;
                maxSinkHeightExtand = maxSinkHeight + getHeight() / 12;
                // Only a listener set before this runnable runs receives maxSinkHeight.
                if (sinkListener != null) {
                    sinkListener.setMaxSinkHeight(maxSinkHeight);
                }
            }
        });
    }

    /**
     * FrameLayout (other than ScrollView), RelativeLayout, LinearLayout and ViewPager are
     * descended into but not recorded, except that ViewPagers are also added to viewPagers. Any
     * other view goes to addCacheViews. Only ScrollView children are descended into after that, so
     * other ViewGroup types and list rows are never searched.
     */
    private void getAllChild(View v) {
        if (v == null) {
            return;
        }

        if (v.hasOnClickListeners()) {
            hasOnClickListenerViews.add(v);
        }

        // ScrollView extends FrameLayout, so it must be excluded here or it would be treated as a
        // plain container and never recorded.
        if (v instanceof FrameLayout && !(v instanceof ScrollView) || v instanceof RelativeLayout || v instanceof LinearLayout || v instanceof ViewPager) {
            if (v instanceof FrameLayout) {
                FrameLayout fl = (FrameLayout) v;
                int mChildCount = fl.getChildCount();
                if (mChildCount > 0) {
                    for (int i = 0; i < mChildCount; i++) {
                        View childView = fl.getChildAt(i);
                        getAllChild(childView);
                    }
                }
            }

            if (v instanceof RelativeLayout) {
                RelativeLayout rl = (RelativeLayout) v;
                int mChildCount = rl.getChildCount();
                if (mChildCount > 0) {
                    for (int i = 0; i < mChildCount; i++) {
                        View childView = rl.getChildAt(i);
                        getAllChild(childView);
                    }
                }
            }

            if (v instanceof LinearLayout) {
                LinearLayout ll = (LinearLayout) v;
                int mChildCount = ll.getChildCount();
                if (mChildCount > 0) {
                    for (int i = 0; i < mChildCount; i++) {
                        View childView = ll.getChildAt(i);
                        getAllChild(childView);
                    }
                }
            }

            if (v instanceof ViewPager) {
                if (viewPagers != null) {
                    Log.e(TAG, "ViewPager+++");
                    viewPagers.add((ViewPager) v);
                }
                ViewPager vp = (ViewPager) v;
                int mChildCount = vp.getChildCount();
                if (mChildCount > 0) {
                    for (int i = 0; i < mChildCount; i++) {
                        View childView = vp.getChildAt(i);
                        getAllChild(childView);
                    }
                }
            }
            return;
        }

        addCacheViews(v);

        if (v != null && v instanceof ScrollView) {
            int mChildCount = ((ScrollView) v).getChildCount();
            if (mChildCount > 0) {
                for (int i = 0; i < mChildCount; i++) {
                    View childView = ((ScrollView) v).getChildAt(i);
                    getAllChild(childView);
                }
            }
        }
    }


    private void addCacheViews(View v) {
        if (v != null && v instanceof ScrollView) {
            Log.e(TAG, "ScrollView+++");
            if (scrollViews != null) {
                scrollViews.add((ScrollView) v);
            }
        }

        if (v != null && v instanceof AbsListView) {
            Log.e(TAG, "AbsListView+++");
            if (listViews != null) {
                listViews.add((AbsListView) v);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Created lazily on the first event of a gesture; it is recycled in onDispatchUp.
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        // Sink handling runs only with no listener, or when the listener reports a toolbar. A
        // cancel is handled as an up; other actions go straight to super.
        if (sinkListener == null
                || sinkListener.isToolbarExist()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onDispatchDown(ev);
                    break;

                case MotionEvent.ACTION_MOVE:
                    return onDispatchMove(ev);

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    return onDispatchUp(ev);
            }
            return super.dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    private void onDispatchDown(MotionEvent ev) {
        if (scroller != null) {
            scroller.forceFinished(true);
        }
        downY = ev.getY();
        delta = 0;
    }

    /**
     * distanceY > 0 means the finger moved down since downY. Outside a held state, the first
     * upward move after a downward one is zeroed. That case then resets downY and restores the
     * content to scrollY 0.
     */
    private boolean onDispatchMove(MotionEvent ev) {
        float curMoveY = ev.getY();
        distanceY = curMoveY - downY;
        if (!hasDispatchUp) {
            if (distanceY > 0) {
                isDistancePositive = true;
            } else {
                if (isDistancePositive) {
                    distanceY = 0;
                }
                isDistancePositive = false;
            }
        }

        if (distanceY > 0) {
            // Parsed as canPullDown() || (isMoving && tops). A gesture already sinking keeps
            // pulling even though scrollY is no longer 0.
            if (canPullDown() || isMoving && allScrollViewHasTop() && allListViewHasTop()) {
                delta = 0;
                if (hasDispatchUp) {
                    // Continues from the held offset: with curScrollY -400 and a 50 px drag, delta
                    // is -450.
                    delta = -(int) distanceY + curScrollY;
                } else {
                    delta = -(int) distanceY;
                }
                if (Math.abs(delta) > maxSinkHeight) {
                    if (Math.abs(delta) <= maxSinkHeightExtand) {
                        // long scrollY
                    }
                }

                // Clamps to the extended limit. With a height of 1200, delta -530 becomes -500,
                // the state turns to held at -500, and downY restarts so later movement is
                // measured from here.
                if (Math.abs(delta) > maxSinkHeightExtand) {
                    delta = -maxSinkHeightExtand;
                    hasDispatchUp = true;
                    curScrollY = delta;
                    downY = ev.getY();
                }
                scrollTo(0, delta);
                if (sinkListener != null) {
                    sinkListener.sinkDistanceY(-delta);
                }
                isMoving = true;
                disableAllView();
                // With pagers present the event still reaches super so the pager keeps tracking;
                // otherwise the move is consumed.
                return isListValid(viewPagers) ? super.dispatchTouchEvent(ev) : true;
            } else {
                enableAllView();
                downY = ev.getY();
            }
        } else if (distanceY == 0) {
            // A content held after release is left where it is; only an active drag is snapped
            // back to 0.
            if (getScrollY() != 0) {
                if (!hasDispatchUp) {
                    scrollTo(0, 0);
                    if (sinkListener != null) {
                        sinkListener.sinkDistanceY(0);
                    }
                }
            }
            downY = ev.getY();
            enableAllView();
        }

        // Dragging up while sinking follows the finger. Once delta reaches 0 or above, everything
        // resets to the unsunk state and children are re-enabled.
        if (distanceY < 0) {
            if (isMoving) {
                delta = 0;
                if (hasDispatchUp) {
                    delta = -(int) distanceY + curScrollY;
                } else {
                    delta = -(int) distanceY;
                }
                if (delta < 0) {
                    scrollTo(0, delta);
                    if (sinkListener != null) {
                        sinkListener.sinkDistanceY(-delta);
                    }
                    disableAllView();
                    return isListValid(viewPagers) ? super.dispatchTouchEvent(ev) : true;
                } else {
                    scrollTo(0, 0);
                    isMoving = false;
                    hasDispatchUp = false;
                    if (sinkListener != null) {
                        sinkListener.sinkDistanceY(0);
                    }
                    downY = ev.getY();
                    enableAllView();
                }
            } else {
                downY = ev.getY();
                enableAllView();
            }
        } else {
            downY = ev.getY();
            enableAllView();
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Requires the layout itself to be unsunk as well as every inner view to be at its top.
     */
    private boolean canPullDown() {
        return getScrollY() == 0 && allScrollViewHasTop() && allListViewHasTop();
    }

    /**
     * Any collected ScrollView scrolled past 0 blocks the pull; an empty list counts as at top.
     */
    private boolean allScrollViewHasTop() {
        boolean scrollHasTop = true;
        if (scrollViews != null && scrollViews.size() != 0) {
            for (ScrollView scrollView : scrollViews) {
                int localY = scrollView.getScrollY();
                if (localY > 0) {
                    scrollHasTop = false;
                    return scrollHasTop;
                }
            }
        }
        return scrollHasTop;
    }

    /**
     * A list is at top only when position 0 is first and its first child's top is exactly 0. A
     * list with no children counts as at top.
     */
    private boolean allListViewHasTop() {
        boolean listHasTop = true;
        if (listViews != null && listViews.size() != 0) {
            for (AbsListView absListView : listViews) {
                View firstView = absListView.getChildAt(0);
                if (firstView != null) {
                    int top = firstView.getTop();
                    int firstVisiblePosition = absListView.getFirstVisiblePosition();
                    if (!(firstVisiblePosition == 0 && top == 0)) {
                        listHasTop = false;
                        return listHasTop;
                    }
                }
            }
        }
        return listHasTop;
    }

    /**
     * Lists and pagers are disabled, but clickable views are only unpressed, and enableAllView
     * never touches them.
     */
    private void disableAllView() {
        if (isListValid(listViews)) {
            for (AbsListView absListView : listViews) {
                if (absListView != null) {
                    absListView.setEnabled(false);
                }
            }
        }

        if (isListValid(viewPagers)) {
            for (View viewPager : viewPagers) {
                if (viewPager != null) {
                    viewPager.setEnabled(false);
                }
            }
        }
        disableAllHasOnClickListenerViews();
    }

    private void enableAllView() {
        if (isListValid(listViews)) {
            for (AbsListView absListView : listViews) {
                if (absListView != null) {
                    absListView.setEnabled(true);
                }
            }
        }

        if (isListValid(viewPagers)) {
            for (View viewPager : viewPagers) {
                if (viewPager != null) {
                    viewPager.setEnabled(true);
                }
            }
        }
    }

    private void disableAllHasOnClickListenerViews() {
        if (isListValid(hasOnClickListenerViews)) {
            for (View view : hasOnClickListenerViews) {
                if (view != null) {
                    view.setPressed(false);
                }
            }
        }
    }

    /**
     * A release at scrollY within maxSinkHeight is settled by velocity. A release deeper than that
     * animates back to maxSinkHeight over 300 ms: from -480 with a max of 400, dy is 80 and the
     * end is -400.
     */
    private boolean onDispatchUp(MotionEvent ev) {
        if (isMoving && scroller != null) {
            distanceOffset = -distanceY;
        }
        curScrollY = getScrollY();
        if (getScrollY() < 0) {
            hasDispatchUp = true;
            if (Math.abs(curScrollY) <= maxSinkHeight) {
                enableVelocityTracker();
            } else {
                int startY = getScrollY();
                int dy = Math.abs(getScrollY()) - maxSinkHeight;
                scroller.startScroll(0, startY, 0, dy, 300);
                invalidate();
            }
        } else {
            hasDispatchUp = false;
            isMoving = false;
        }
        // Must follow enableVelocityTracker, which reads the tracker before it is recycled here.
        releaseVelocityTracker();

        // A gesture that sank the layout withholds the up from children when there are no pagers,
        // so it cannot trigger a click. With pagers the up is passed on and re-enabling waits 300
        // ms, the length of the settle animation.
        if (Math.abs(delta) > 0) {
            if (isListValid(viewPagers)) {
                handler.postDelayed(enableAllViewRunnable, 300);
                return super.dispatchTouchEvent(ev);
            } else {
                enableAllView();
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private boolean isListValid(List list) {
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * A capped velocity below the minimum counts as none. A fling is negated and bounded to
     * [-maxSinkHeight, 0], so a downward finger sinks further. Without one, the content springs
     * back to 0 when shallower than minSinkHeightRestore, else settles at maxSinkHeight. With a
     * max of 400, -150 goes to 0 and -300 moves by -100 to -400.
     */
    private void enableVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(PIXELS_PER_SECOND, mMaxFlingVelocity);
            float yVelocity = mVelocityTracker.getYVelocity();
            if (Math.abs(yVelocity) < mMinFlingVelocity) {
                yVelocity = 0;
            } else {
                yVelocity = Math.max(-mMaxFlingVelocity, Math.min(yVelocity, mMaxFlingVelocity));
            }
            if (yVelocity != 0) {
                scroller.fling(0, getScrollY(), 0, -(int) yVelocity, 0, 0, -maxSinkHeight, 0);
                invalidate();
            } else {
                if (getScrollY() != 0 && Math.abs(getScrollY()) < minSinkHeightRestore) {
                    scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
                    invalidate();
                } else if (getScrollY() != 0 && Math.abs(getScrollY()) >= minSinkHeightRestore && Math.abs(getScrollY()) < maxSinkHeight) {
                    int dy = -(maxSinkHeight - Math.abs(getScrollY()));
                    scroller.startScroll(0, getScrollY(), 0, dy, 300);
                    invalidate();
                }
            }
        }
    }

    private void releaseVelocityTracker() {
        if (null != mVelocityTracker) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Runs each frame while the scroller is active. Reaching y 0 clears all gesture state so the
     * next drag starts fresh.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrY() != 0) {
                curScrollY = getScrollY();
                downY = scroller.getCurrY();
            } else {
                curScrollY = 0;
                downY = 0f;
                hasDispatchUp = false;
                distanceOffset = 0f;
                isDistancePositive = true;
                isMoving = false;
            }
            scrollTo(0, scroller.getCurrY());
            if (sinkListener != null) {
                sinkListener.sinkDistanceY(-scroller.getCurrY());
            }
            invalidate();
            // When an animation or fling ends, the same snap rules as enableVelocityTracker apply,
            // so a fling stopping between positions settles at 0 or maxSinkHeight.
            if (scroller.getFinalY() == scroller.getCurrY()) {
                if (getScrollY() != 0 && Math.abs(getScrollY()) < minSinkHeightRestore) {
                    scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
                    invalidate();
                } else if (getScrollY() != 0 && Math.abs(getScrollY()) >= minSinkHeightRestore && Math.abs(getScrollY()) < maxSinkHeight) {
                    int dy = -(maxSinkHeight - Math.abs(getScrollY()));
                    scroller.startScroll(0, getScrollY(), 0, dy, 300);
                    invalidate();
                }
                disableAllHasOnClickListenerViews();
            }
        }
    }

    /**
     * With a listener set, sinking happens only while its isToolbarExist returns true.
     */
    public void setSinkListener(ISinkListener sinkListener) {
        this.sinkListener = sinkListener;
    }
}
