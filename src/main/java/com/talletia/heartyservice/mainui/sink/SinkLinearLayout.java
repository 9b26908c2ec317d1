/*
 * Lets a vertical drag pull this layout's content down, holds it at a sunk position, and animates
 * it back or into place on release. After inflation, a posted pass walks the descendant tree to
 * collect scroll views, lists, pagers and clickable views, and derives the sink thresholds from
 * the measured height. dispatchTouchEvent routes down, move and up/cancel events to the onDispatch
 * methods. These move the content with scrollTo using negative scroll offsets and report the sink
 * depth to the ISinkListener. On release a Scroller, driven by computeScroll, flings or settles
 * the offset to 0 or to minus maxSinkHeight, with downY, curScrollY, delta, hasDispatchUp and
 * isMoving carrying state between these calls.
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
import java.util.Iterator;
import java.util.List;

public class SinkLinearLayout extends LinearLayout {
    private static final String TAG = SinkLinearLayout.class.getSimpleName();
    /**
     * Unit for computeCurrentVelocity, so velocities are in pixels per second.
     */
    private static final int PIXELS_PER_SECOND = 1000;

    /**
     * Sink depth at which a released layout rests: one third of the height, set in the posted pass
     * in onFinishInflate and 0 until then.
     */
    private int maxSinkHeight = 0;
    /**
     * Release threshold: a resting depth below this animates back to 0, and a depth at or above it
     * animates to maxSinkHeight.
     */
    private int minSinkHeightRestore = 0;
    /**
     * Hard limit for a drag, maxSinkHeight plus a twelfth of the height; a release deeper than
     * maxSinkHeight springs back to it.
     */
    private int maxSinkHeightExtand = 0;
    /**
     * Y of the touch that drag distances are measured from; it is rebased whenever a move is not
     * consumed as a sink.
     */
    private float downY = 0.0F;
    private float distanceY = 0.0F;
    private float distanceOffset = 0.0F;
    /**
     * Last scroll offset applied by a drag (0 or negative while sinking); onDispatchUp treats a
     * nonzero value as proof that the gesture moved the layout.
     */
    private int delta = 0;
    /**
     * Offset held when the finger was lifted; while hasDispatchUp is set, drag distances are added
     * to it instead of starting from 0.
     */
    private int curScrollY = 0;
    private boolean isDistancePositive = true;
    /**
     * True once a drag has moved the layout; it lets the pull continue after the layout has left
     * rest and lets upward drags lift it.
     */
    private boolean isMoving = false;

    /**
     * True while the layout stays sunk after release, so the next gesture continues from
     * curScrollY.
     */
    private boolean hasDispatchUp = false;
    private Scroller scroller;

    private VelocityTracker mVelocityTracker;
    private int mMaxFlingVelocity;
    private int mMinFlingVelocity;

    /**
     * Filled by getAllChild. The pull starts only when every scroll view and list is at its top,
     * and lists and pagers are disabled while sinking.
     */
    private List<ScrollView> scrollViews;
    private List<AbsListView> listViews;
    private List<ViewPager> viewPagers;
    private List<View> hasOnClickListenerViews;

    private ISinkListener sinkListener;
    /**
     * Used to delay enableAllViewRunnable after a sink gesture when pagers are present.
     */
    private Handler handler = new Handler();
    private Runnable enableAllViewRunnable = new Runnable() {
        @Override
        public void run() {
            enableAllView();
        }
    };

    public SinkLinearLayout(Context context) {
        this(context, null);
    }

    public SinkLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SinkLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The interpolator shapes the 300 ms startScroll animations used to settle the layout.
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        scrollViews = new ArrayList<>();
        listViews = new ArrayList<>();
        viewPagers = new ArrayList<>();
        hasOnClickListenerViews = new ArrayList<>();

        // Fling thresholds in pixels per second, scaled for the screen; used by
        // enableVelocityTracker.
        ViewConfiguration vc = ViewConfiguration.get(context);
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Deferred with post so that the tree is complete and getHeight reflects a layout. The
        // collections are filled only here, so children added later are not tracked.
        post(new Runnable() {
            @Override
            public void run() {
                int childCount = getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View child = getChildAt(i);
                        getAllChild(child);
                    }
                }

                Log.e(TAG, "find view finished !");

                // For a height of 1200 px this gives maxSinkHeight 400, minSinkHeightRestore 200
                // and maxSinkHeightExtand 500; a height of 0 makes all three 0.
                maxSinkHeight = getHeight() / 3;
                minSinkHeightRestore = maxSinkHeight / 2;
                maxSinkHeightExtand = maxSinkHeight + getHeight() / 12;

                if (sinkListener != null) {
                    sinkListener.setMaxSinkHeight(maxSinkHeight);
                }
            }
        });
    }


    /**
     * Recursively walks a view tree. It records each view that has click listeners, recurses into
     * frame, relative and linear layouts and ViewPagers, records ViewPagers, and hands every other
     * view to addCacheViews.
     */
    private void getAllChild(View view) {
        if (view == null) {
            return;
        }

        if (view.hasOnClickListeners()) {
            hasOnClickListenerViews.add(view);
        }

        // ScrollView is excluded here because it is itself a FrameLayout; it falls to the else
        // branch, so it is recorded before its children are walked.
        if ((view instanceof FrameLayout && !(view instanceof ScrollView)) || (view instanceof RelativeLayout) || (view instanceof LinearLayout) || (view instanceof ViewPager)) {
            if (view instanceof FrameLayout) {
                FrameLayout frameView = (FrameLayout) view;
                int childCount = frameView.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View child = frameView.getChildAt(i);
                        getAllChild(child);
                    }
                }
            }

            if (view instanceof RelativeLayout) {
                RelativeLayout relativeView = (RelativeLayout) view;
                int childCount = relativeView.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View child = relativeView.getChildAt(i);
                        getAllChild(child);
                    }
                }
            }

            if (view instanceof LinearLayout) {
                LinearLayout linearView = (LinearLayout) view;
                int childCount = linearView.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View child = linearView.getChildAt(i);
                        getAllChild(child);
                    }
                }
            }

            if (view instanceof ViewPager) {
                if (viewPagers != null) {
                    Log.e(TAG, "ViewPager+++");
                    viewPagers.add((ViewPager) view);
                }

                ViewPager viewPagerView = (ViewPager) view;
                int childCount = viewPagerView.getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View child = viewPagerView.getChildAt(i);
                        getAllChild(child);
                    }
                }
            }
        } else {
            // AbsListViews are recorded, but their item views are not walked.
            addCacheViews(view);

            if (view != null && view instanceof ScrollView) {
                int childCount = ((ScrollView) view).getChildCount();
                if (childCount > 0) {
                    for (int i = 0; i < childCount; i++) {
                        View child = ((ScrollView) view).getChildAt(i);
                        getAllChild(child);
                    }
                }
            }
        }
    }

    /**
     * Records the view if it is a ScrollView or an AbsListView; any other view is ignored.
     */
    private void addCacheViews(View view) {
        if (view != null && view instanceof ScrollView) {
            Log.e(TAG, "ScrollView+++");
            if (scrollViews != null) {
                scrollViews.add((ScrollView) view);
            }
        }

        if (view != null && view instanceof AbsListView) {
            Log.e(TAG, "AbsListView+++");
            if (listViews != null) {
                listViews.add((AbsListView) view);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The tracker is obtained lazily and released in onDispatchUp; every event is added,
        // including events that bypass the sink handling.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);

        // When a listener is set and reports no toolbar, sink handling is skipped and events reach
        // children unchanged.
        if (sinkListener != null && !sinkListener.isToolbarExist()) {
            return super.dispatchTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDispatchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                return onDispatchMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return onDispatchUp(event);
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Stops any running settle or fling so that the new gesture starts from the current offset,
     * then records the start point.
     */
    private void onDispatchDown(MotionEvent event) {
        if (scroller != null) {
            scroller.forceFinished(true);
        }

        downY = event.getY();
        delta = 0;
    }

    //drag down or up
    private boolean onDispatchMove(MotionEvent event) {
        // Pulling down from the top sinks the content, pulling up lifts a sunk layout, and any
        // other move rebases downY and passes the event on. A sinking move is consumed with true
        // unless ViewPagers are present, in which case children still get it.
        float tempDownY = event.getY();
        distanceY = tempDownY - downY;
        // Outside the held state, a move at or above the start point while isDistancePositive is
        // still set is zeroed, so it takes the no-movement branch.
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

        //drag down
        if (distanceY > 0) {

            // canPullDown needs the layout at rest; once isMoving is set, only the children's top
            // checks apply, so the drag can keep going.
            if (canPullDown() || (isMoving && allScrollViewHasTop() && allListViewHasTop())) {
                delta = 0;

                if (hasDispatchUp) {
                    // Example: held at curScrollY -400 and dragged down 50 px gives delta -450;
                    // without a held offset the same drag gives -50.
                    delta = -(int) distanceY + curScrollY;
                } else {
                    delta = -(int) distanceY;
                }

                if (Math.abs(delta) > maxSinkHeight && Math.abs(delta) <= maxSinkHeightExtand) {

                }

                // Clamp to maxSinkHeightExtand and rebase downY at this point. curScrollY takes
                // the clamped position.
                if (Math.abs(delta) > maxSinkHeightExtand) {
                    delta = -maxSinkHeightExtand;
                    hasDispatchUp = true;
                    curScrollY = delta;
                    downY = event.getY();
                }

                scrollTo(0, delta);
                if (sinkListener != null) {
                    sinkListener.sinkDistanceY(-delta);
                }

                isMoving = true;
                // Lists and pagers are disabled and clickable views unpressed, so the drag does
                // not also scroll or click them.
                disableAllView();

                if (isListValid(viewPagers)) {
                    return super.dispatchTouchEvent(event);
                } else {
                    return true;
                }
            }

            enableAllView();
            downY = event.getY();
        }
        //no movement or drag up
        else {
            //no movement
            if (distanceY == 0) {
                // An offset left by an unheld drag is dropped to 0 at once; a held offset is kept.
                if (getScrollY() != 0 && !hasDispatchUp) {
                    scrollTo(0, 0);
                    if (sinkListener != null) {
                        sinkListener.sinkDistanceY(0);
                    }
                }

                downY = event.getY();
                enableAllView();
            }

            //drag up
            if (distanceY < 0) {
                // Upward drags act only after a drag has moved the layout; otherwise they go to
                // children.
                if (isMoving) {
                    delta = 0;
                    if (hasDispatchUp) {
                        // Example: held at -400 and dragged up 100 px gives delta -300; a result
                        // of 0 or more means the layout has been lifted to rest.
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

                        if (isListValid(viewPagers)) {
                            return super.dispatchTouchEvent(event);
                        } else {
                            return true;
                        }
                    } else {
                        // Lifted to or past rest: the offset is clamped at 0 and the drag and held
                        // states are cleared.
                        scrollTo(0, 0);
                        isMoving = false;
                        hasDispatchUp = false;
                        if (sinkListener != null) {
                            sinkListener.sinkDistanceY(0);
                        }

                        downY = event.getY();

                        enableAllView();
                    }
                } else {
                    downY = event.getY();

                    enableAllView();
                }
            } else {
                downY = event.getY();

                enableAllView();
            }
        }

        return super.dispatchTouchEvent(event);
    }

    private boolean canPullDown() {
        // True only when this layout is at rest and every tracked scroll view and list is at its
        // top.
        return getScrollY() == 0 && allScrollViewHasTop() && allListViewHasTop();
    }

    /**
     * True when no tracked ScrollView is scrolled down; an empty collection counts as at top.
     */
    private boolean allScrollViewHasTop() {
        boolean res = true;
        if (scrollViews != null && scrollViews.size() != 0) {
            Iterator iterator = scrollViews.iterator();

            while (iterator.hasNext()) {
                ScrollView view = (ScrollView) iterator.next();
                int scrollY = view.getScrollY();
                if (scrollY > 0) {
                    res = false;
                    break;
                }
            }
        }

        return res;
    }

    /**
     * False as soon as a list shows anything other than its first item flush with the top; lists
     * with no children, and an empty collection, count as at top.
     */
    private boolean allListViewHasTop() {
        boolean res = false;
        if (listViews != null && listViews.size() != 0) {
            Iterator iterator = listViews.iterator();

            while (iterator.hasNext()) {
                AbsListView view = (AbsListView) iterator.next();
                View firstView = view.getChildAt(0);
                if (firstView != null) {
                    int getTop = firstView.getTop();
                    int firstVisiblePosition = view.getFirstVisiblePosition();
                    if (firstVisiblePosition != 0 || getTop != 0) {
                        return res;
                    }
                }
            }

            res = true;
        } else {
            res = true;
        }

        return res;
    }

    /**
     * Disables tracked lists and pagers and clears the pressed state of clickable views; the
     * clickable views themselves stay enabled.
     */
    private void disableAllView() {
        if (isListValid(listViews)) {
            Iterator iterator = listViews.iterator();
            while (iterator.hasNext()) {
                AbsListView view = (AbsListView) iterator.next();
                if (view != null) {
                    view.setEnabled(false);
                }
            }
        }

        if (isListValid(viewPagers)) {
            Iterator iterator = viewPagers.iterator();
            while (iterator.hasNext()) {
                View view = (View) iterator.next();
                if (view != null) {
                    view.setEnabled(false);
                }
            }
        }

        disableAllHasOnClickListenerViews();
    }

    /**
     * Re-enables lists and pagers only, because clickable views were unpressed rather than
     * disabled.
     */
    private void enableAllView() {
        if (isListValid(listViews)) {
            Iterator iterator = listViews.iterator();
            while (iterator.hasNext()) {
                AbsListView view = (AbsListView) iterator.next();
                if (view != null) {
                    view.setEnabled(true);
                }
            }
        }

        if (isListValid(viewPagers)) {
            Iterator iterator = viewPagers.iterator();
            while (iterator.hasNext()) {
                View view = (View) iterator.next();
                if (view != null) {
                    view.setEnabled(true);
                }
            }
        }
    }

    private void disableAllHasOnClickListenerViews() {
        if (isListValid(hasOnClickListenerViews)) {
            Iterator iterator = hasOnClickListenerViews.iterator();
            while (iterator.hasNext()) {
                View view = (View) iterator.next();
                if (view != null) {
                    view.setPressed(false);
                }
            }
        }
    }

    /**
     * On release or cancel, a sunk layout is kept held and settled, while a layout at rest has its
     * drag state cleared. A release deeper than maxSinkHeight animates back to it over 300 ms, for
     * example from -500 by +100 to -400; shallower releases go through enableVelocityTracker.
     */
    private boolean onDispatchUp(MotionEvent event) {
        if (isMoving && scroller != null) {
            distanceOffset = -distanceY;
        }

        curScrollY = getScrollY();
        if (getScrollY() < 0) {
            hasDispatchUp = true;

            if (Math.abs(curScrollY) <= maxSinkHeight) {
                enableVelocityTracker();
            } else {
                scroller.startScroll(0, getScrollY(), 0, Math.abs(getScrollY()) - maxSinkHeight, 300);
                invalidate();
            }
        } else {
            hasDispatchUp = false;
            isMoving = false;
        }

        // Released after enableVelocityTracker has read the velocity, so each gesture gets a fresh
        // tracker.
        releaseVelocityTracker();

        // A nonzero delta means this gesture moved the layout. With pagers present, the event
        // still reaches them and re-enabling waits 300 ms; otherwise children are re-enabled now
        // and the event is consumed.
        if (Math.abs(delta) > 0) {
            if (isListValid(viewPagers)) {
                handler.postDelayed(enableAllViewRunnable, 300);
                return super.dispatchTouchEvent(event);
            } else {
                enableAllView();
                return true;
            }
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /**
     * True for a non-null, non-empty list.
     */
    private boolean isListValid(List list) {
        return list != null && list.size() > 0;
    }

    /**
     * A fast enough vertical fling runs the Scroller within the range minus maxSinkHeight to 0. A
     * slower release instead settles the offset to 0 or to minus maxSinkHeight, depending on the
     * restore threshold.
     */
    private void enableVelocityTracker() {
        if (mVelocityTracker != null) {
            // Velocity is computed per second and capped at the system maximum fling velocity.
            // Anything below the minimum fling velocity counts as no fling.
            mVelocityTracker.computeCurrentVelocity(PIXELS_PER_SECOND, mMaxFlingVelocity);
            float yVel = mVelocityTracker.getYVelocity();
            if (Math.abs(yVel) < mMinFlingVelocity) {
                yVel = 0;
            } else {
                yVel = Math.max(-mMaxFlingVelocity, Math.min(yVel, mMaxFlingVelocity));
            }

            if (yVel != 0) {
                // The scroll velocity is the negated finger velocity, so a downward fling sinks
                // the layout deeper and an upward one lifts it, bounded between minus
                // maxSinkHeight and 0.
                scroller.fling(0, getScrollY(), 0, -(int) yVel, 0, 0, -maxSinkHeight, 0);
                invalidate();
            } else if (getScrollY() != 0 && Math.abs(getScrollY()) < minSinkHeightRestore) {
                scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
                invalidate();
            } else if (getScrollY() != 0 && Math.abs(getScrollY()) >= minSinkHeightRestore && Math.abs(getScrollY()) < maxSinkHeight) {
                scroller.startScroll(0, getScrollY(), 0, -(maxSinkHeight - Math.abs(getScrollY())), 300);
                invalidate();
            }
        }
    }

    /**
     * Returns the tracker to the pool; dispatchTouchEvent obtains a new one on the next event.
     */
    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Advances the Scroller each frame, applies its offset with scrollTo, reports the sink depth,
     * and invalidates to request the next frame.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller.computeScrollOffset()) {
            // Reaching offset 0 returns the gesture state to rest, so the next gesture starts
            // fresh.
            if (scroller.getCurrY() != 0) {
                curScrollY = getScrollY();
                downY = scroller.getCurrY();
            } else {
                curScrollY = 0;
                downY = 0;
                hasDispatchUp = false;
                distanceOffset = 0;
                isDistancePositive = true;
                isMoving = false;
            }

            scrollTo(0, scroller.getCurrY());
            if (sinkListener != null) {
                sinkListener.sinkDistanceY(-scroller.getCurrY());
            }

            invalidate();

            // When a fling stops between thresholds, the same settle rules as in
            // enableVelocityTracker move it to 0 or to minus maxSinkHeight.
            if (scroller.getFinalY() == scroller.getCurrY()) {
                if (getScrollY() != 0 && Math.abs(getScrollY()) < minSinkHeightRestore) {
                    scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
                    invalidate();
                } else if (getScrollY() != 0 && Math.abs(getScrollY()) >= minSinkHeightRestore && Math.abs(getScrollY()) < maxSinkHeight) {
                    scroller.startScroll(0, getScrollY(), 0, -(maxSinkHeight - Math.abs(getScrollY())), 300);
                    invalidate();
                }

                disableAllHasOnClickListenerViews();
            }
        }
    }

    /**
     * The listener is read on every touch event, but setMaxSinkHeight reaches it only if it is set
     * before the posted pass in onFinishInflate runs.
     */
    public void setSinkListener(ISinkListener sinkListener) {
        this.sinkListener = sinkListener;
    }

}
