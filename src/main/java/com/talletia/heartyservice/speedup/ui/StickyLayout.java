/*
 * Shrinks and restores a header view and three text labels inside a LinearLayout as the user drags
 * or flings vertically. The header and labels are looked up by resource name the first time the
 * window gains focus. Their measured height and text sizes at that point become the upper limits.
 * onInterceptTouchEvent decides when a vertical drag belongs to this layout rather than to a
 * child. onTouchEvent then scales the header with the finger and, on a fast enough release,
 * animates it fully collapsed or expanded through smoothSetHeaderHeight. Every header resize goes
 * through setHeaderHeight, which clamps the values and stores them as the state that later drags
 * add to.
 */
package com.talletia.heartyservice.speedup.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.NoSuchElementException;

public class StickyLayout extends LinearLayout {
    private static final String TAG = "StickyLayout";
    private static final boolean DEBUG = false;

    private static final int TAN = 2;
    private View mHeader;

    private TextView mContent1;
    private TextView mContent2;
    private TextView mContent3;
    private OnGiveUpTouchEventListener mGiveUpTouchEventListener;
    private VelocityTracker mVelocityTracker;
    /**
     * Fastest vertical fling speed in pixels per second seen during the current gesture; it is
     * reset to 0 on each ACTION_DOWN in onInterceptTouchEvent and compared with ±500 on release.
     */
    private double velocityY = 0;
    private int mTouchSlop;
    private int mHeaderHeight;
    private float mHeaderTextSize1;
    private float mHeaderTextSize2;
    private int mOriginalHeaderHeight;
    private float mOriginalTextSize1;
    private float mOriginalTextSize2;
    /**
     * Starts as STATUS_EXPANDED; only the fling branches of onTouchEvent change it, and
     * onInterceptTouchEvent reads it to decide whether an upward drag may be taken from children.
     */
    private int mStatus = 1;
    private int mLastX = 0;
    private int mLastY = 0;
    private int mLastXIntercept = 0;
    private int mLastYIntercept = 0;

    public final static int STATUS_EXPANDED = 1;
    public final static int STATUS_COLLAPSED = 2;

    private boolean mIsSticky = true;

    /**
     * This constructor does not obtain a VelocityTracker; acquireVelocityTrackerAndAddMovement
     * creates one on the first touch event instead.
     */
    @TargetApi(11)
    public StickyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVelocityTracker = VelocityTracker.obtain();
    }

    public StickyLayout(Context context) {
        super(context);
        mVelocityTracker = VelocityTracker.obtain();
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Runs only while the header or first label is still unset, so later focus changes do
            // not overwrite the originals with sizes a collapse has already shrunk;
            // getMeasuredHeight is meaningful only after a measure pass, not in a constructor.
            if (mHeader == null || mContent1 == null) {
                initData();
            }
        }
    }

    private void initData() {
        int headerId = getResources().getIdentifier("header_framelayout", "id", getContext().getPackageName());
        int contentId1 = getResources().getIdentifier("size_count_tv", "id", getContext().getPackageName());
        int contentId2 = getResources().getIdentifier("size_unit_tv", "id", getContext().getPackageName());
        int contentId3 = getResources().getIdentifier("size_hint_tv", "id", getContext().getPackageName());
        // getIdentifier returns 0 for an unknown name, so a layout without the header or the first
        // label fails here with an exception.
        if (headerId != 0 && contentId1 != 0) {
            mHeader = findViewById(headerId);

            mContent1 = (TextView) findViewById(contentId1);
            mContent2 = (TextView) findViewById(contentId2);
            mContent3 = (TextView) findViewById(contentId3);
            // The measured height and the labels' pixel text sizes captured here are the ceilings
            // setHeaderHeight clamps to and the targets of an expanding fling.
            mOriginalHeaderHeight = mHeader.getMeasuredHeight();
            mOriginalTextSize1 = mContent1.getTextSize();
            mOriginalTextSize2 = mContent2.getTextSize();
            mHeaderHeight = mOriginalHeaderHeight;
            mHeaderTextSize1 = mOriginalTextSize1;
            mHeaderTextSize2 = mOriginalTextSize2;

            // Minimum vertical travel in pixels from the press point before onInterceptTouchEvent
            // takes a drag.
            mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        } else {
            throw new NoSuchElementException("Did your view with id \"header\" or \"content\" exists?");
        }
    }

    public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener l) {
        mGiveUpTouchEventListener = l;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        int intercepted = 0;
        int x = (int) event.getX();
        int y = (int) event.getY();
        // 记录速率
        acquireVelocityTrackerAndAddMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The press point seeds both the interception origin and mLastX/mLastY, so the
                // first move onTouchEvent sees after interception is measured from here; clearing
                // velocityY starts a fresh peak for this gesture.
                mLastXIntercept = x;
                mLastYIntercept = y;
                mLastX = x;
                mLastY = y;
                velocityY = 0;
                intercepted = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 上滑发生事件拦截
                int deltaX = x - mLastXIntercept;
                int deltaY = y - mLastYIntercept;

                // With a slop of 24, pressing at y=300 and moving to y=270 gives deltaY -30, which
                // takes the drag while expanded; a downward drag needs the listener to agree and a
                // deltaY of at least +24.
                if (mStatus == STATUS_EXPANDED && deltaY <= -mTouchSlop) {
                    intercepted = 1;
                } else if (mGiveUpTouchEventListener != null) {
                    if (mGiveUpTouchEventListener.giveUpTouchEvent(event) && deltaY >= mTouchSlop) {
                        intercepted = 1;
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                intercepted = 0;
                mLastYIntercept = 0;
                mLastXIntercept = 0;

                final VelocityTracker velocityTracker = mVelocityTracker;
                ViewConfiguration configuration = ViewConfiguration.get(getContext());
                velocityTracker.computeCurrentVelocity(1000,
                    configuration.getScaledMaximumFlingVelocity());
                double vy = velocityTracker.getYVelocity();
                // The tracker is recycled at the end of each gesture and recreated on the next
                // event.
                releaseVelocityTracker();
                break;
            }
        }

        // While setSticky(false) is in effect no event is intercepted, so children keep the whole
        // gesture.
        return (intercepted != 0 && mIsSticky) ? true : false;
    }

    /**
     * Always returns true, so once this layout receives a gesture it keeps receiving it; when not
     * sticky it consumes events without changing anything.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsSticky) {
            acquireVelocityTrackerAndAddMovement(event);

            int x = (int) event.getX();
            int y = (int) event.getY();
            float headerTextSizeTarget1 = 0;
            float headerTextSizeTarget2 = 0;
            int headerHeightTarget = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int deltaX = x - mLastX;
                    int deltaY = y - mLastY;
                    // The header follows a third of the finger travel and the labels a sixth and
                    // an eighteenth of it; dragging up 90 px lowers the height by 30, the first
                    // size by 15 and the second by 5. The height step uses integer division, so
                    // moves under 3 px between events add nothing.
                    mHeaderHeight += deltaY/3;
                    mHeaderTextSize1 += deltaY/6f;
                    mHeaderTextSize2 += deltaY/18f;
                    if (mHeaderTextSize1 < 0) {
                        mHeaderTextSize1 = 0;
                    }
                    if (mHeaderTextSize2 < 0) {
                        mHeaderTextSize2 = 0;
                    }
                    
                    // Clamped here so the running sizes never drift past their limits between
                    // events; setHeaderHeight clamps again, height included, and writes the
                    // clamped values back.
                    if (mHeaderTextSize1 > mOriginalTextSize1) {
                        mHeaderTextSize1 = mOriginalTextSize1;
                    }
                    if (mHeaderTextSize2 > mOriginalTextSize2) {
                        mHeaderTextSize2 = mOriginalTextSize2;
                    }
                    
                    // 速率
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    ViewConfiguration configuration = ViewConfiguration.get(getContext());
                    velocityTracker.computeCurrentVelocity(1000,
                        configuration.getScaledMaximumFlingVelocity());
                    double vy_temp = velocityTracker.getYVelocity();
                    // Keeps the fastest speed beyond 500 px/s in the current direction, while a
                    // reversal past 500 replaces it: with velocityY at 900, a reading of 700 is
                    // ignored but -600 becomes the new value.
                    if (vy_temp > 500 && vy_temp > velocityY) {
                        velocityY = vy_temp;
                    } else if (vy_temp < -500 && vy_temp < velocityY) {
                        velocityY = vy_temp;
                    }
                    
                    setHeaderHeight(mHeaderHeight, mHeaderTextSize1, mHeaderTextSize2);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    releaseVelocityTracker();
                    // On release only a recorded fling decides the outcome: below -500 collapses,
                    // above 500 expands, each animated with a nominal 1000 ms.
                    if (velocityY < -500) { // 隐藏Header
                        headerHeightTarget = 0;
                        headerTextSizeTarget1 = 0;
                        headerTextSizeTarget2 = 0;
                        mStatus = STATUS_COLLAPSED;
                    } else if (velocityY > 500) { // 显示Header
                        headerHeightTarget = mOriginalHeaderHeight;
                        headerTextSizeTarget1 = mOriginalTextSize1;
                        headerTextSizeTarget2 = mOriginalTextSize2;
                        mStatus = STATUS_EXPANDED;
                    } else {
                        // With no fling the header stays at the size the drag left, mStatus is
                        // unchanged, and mLastX/mLastY are not updated.
                        return true;
                    }
                    smoothSetHeaderHeight(mHeaderHeight, headerHeightTarget, mHeaderTextSize1, headerTextSizeTarget1, mHeaderTextSize2, headerTextSizeTarget2, 1000);
                    break;
                }
                default:
                    break;
            }

            mLastX = x;
            mLastY = y;
        }
        return true;
    }

    public void smoothSetHeaderHeight(final int from, final int to, final float fromTextSize1, final float toTextSize1, final float fromTextSize2, final float toTextSize2, final long duration) {
        smoothSetHeaderHeight(from, to, fromTextSize1, toTextSize1, fromTextSize2, toTextSize2, duration, false);
    }

    public void smoothSetHeaderHeight(final int from, final int to, final float fromTextSize1, final float toTextSize1, final float fromTextSize2, final float toTextSize2, final long duration, final boolean modifyOriginalHeaderHeight) {
        // Assumes 60 frames per second plus one, so a 1000 ms duration gives 61 frames, each a
        // 1/61 step from the start values.
        final int frameCount = (int) (duration / 1000f * 60) + 1;
        final float partation = (float)(to - from) / frameCount;
        final float partation1 = (toTextSize1 - fromTextSize1) / frameCount;
        final float partation2 = (toTextSize2 - fromTextSize2) / frameCount;

        new Thread("Thread#smoothSetHeaderHeight") {
            @Override
            public void run() {
                for (int i = 0; i < frameCount; i++) {
                    final int height;
                    final float textsize1;
                    final float textsize2;
                    // The last frame uses the targets directly because from + partation * i stops
                    // one step short of to when i reaches frameCount - 1.
                    if (i == frameCount - 1) {
                        height = to;
                        textsize1 = toTextSize1;
                        textsize2 = toTextSize2;
                    } else {
                        height = (int) (from + partation * i);
                        // Intermediate text sizes step linearly from fromTextSize toward the
                        // targets.
                        textsize1 = fromTextSize1 + partation1 * i;
                        textsize2 = fromTextSize2 + partation2 * i;
                    }
                    // Each frame is posted so the views are changed on the UI thread, while this
                    // worker thread only computes values and sleeps.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setHeaderHeight(height, textsize1, textsize2);
                        }
                    });
                    try {
                        // Long division makes the pause duration / frameCount / 4: for 1000 ms and
                        // 61 frames it is 1000 / 61 = 16, then 4 ms, so all frames are posted
                        // within roughly a quarter of a second.
                        sleep(duration / frameCount / 4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // When requested, the targets are stored as the new limits once every frame has
                // been posted.
                if (modifyOriginalHeaderHeight) {
                    setOriginalHeaderHeight(to, toTextSize1, toTextSize2);
                }
            }
        }.start();
    }

    /**
     * Sets the ceilings setHeaderHeight clamps to and the sizes an expanding fling returns to; it
     * resizes nothing itself.
     */
    public void setOriginalHeaderHeight(int originalHeaderHeight, float originalTextSize1, float originalTextSize2) {
        mOriginalHeaderHeight = originalHeaderHeight;
        mOriginalTextSize1 = originalTextSize1;
        mOriginalTextSize2 = originalTextSize2;
    }

    public void setHeaderHeight(int height, float originalTextSize1, float originalTextSize2, boolean modifyOriginalHeaderHeight) {
        // The limits are updated first so a height or size larger than the old originals is not
        // clamped back down by the call below.
        if (modifyOriginalHeaderHeight) {
            setOriginalHeaderHeight(height, originalTextSize1, originalTextSize2);
        }
        setHeaderHeight(height, originalTextSize1, originalTextSize2);
    }

    /**
     * Clamps the height and both text sizes to the range from 0 to their originals before applying
     * them, so a height of -12 becomes 0.
     */
    public void setHeaderHeight(int height, float textsize1, float textsize2) {
        if (height < 0) {
            height = 0;
        } else if (height > mOriginalHeaderHeight) {
            height = mOriginalHeaderHeight;
        }

        if (textsize1 < 0) {
            textsize1 = 0;
        } else if (textsize1 > mOriginalTextSize1) {
            textsize1 = mOriginalTextSize1;
        }

        if (textsize2 < 0) {
            textsize2 = 0;
        } else if (textsize2 > mOriginalTextSize2) {
            textsize2 = mOriginalTextSize2;
        }

        // Nothing is applied or stored until the header exists and has layout params, so
        // mHeaderHeight and the running sizes keep their previous values.
        if (mHeader != null && mHeader.getLayoutParams() != null) {
            mHeader.getLayoutParams().height = height;
            mHeader.requestLayout();

            // text sizes are kept in pixels; convert them back to sp for setTextSize
            final float fontScale = HeartyServiceApp.getDefault().getResources().getDisplayMetrics().scaledDensity;
            // Example: 54 px with scaledDensity 3 gives 54/3 = 18 sp. The third label
            // follows the second size.
            mContent1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize1 / fontScale);
            mContent2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize2 / fontScale);
            mContent3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize2 / fontScale);
            // Storing the clamped values means the next drag in onTouchEvent adds to what is
            // actually shown.
            mHeaderHeight = height;
            mHeaderTextSize1 = textsize1;
            mHeaderTextSize2 = textsize2;
        }
    }

    /**
     * With false, drags no longer resize the header; an animation already started keeps running.
     */
    public void setSticky(boolean isSticky) {
        mIsSticky = isSticky;
    }

    /**
     * Asked only during ACTION_MOVE when the layout is collapsed or the drag is not an upward one
     * past the slop; returning true lets a downward drag of at least the slop be intercepted.
     */
    public interface OnGiveUpTouchEventListener {
        public boolean giveUpTouchEvent(MotionEvent event);
    }

    /**
     * Creates the tracker lazily because the three-argument constructor does not obtain one and
     * releaseVelocityTracker clears it on each ACTION_UP.
     */
    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (null != mVelocityTracker) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
