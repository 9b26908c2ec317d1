/*
 * Lets the user select grid items by tapping or dragging across each item's checkbox view, and
 * auto-scrolls the grid while a drag rests near its top or bottom edge. Two parallel lists indexed
 * by adapter position hold the live selection (selectItems, which the adapter reads through
 * getSelectItems) and the selection committed when the last gesture ended (everySelectItems).
 * During a drag, every visible item between the anchor item and the finger is forced to the
 * opposite of the anchor's starting state, and visible items outside that range fall back to their
 * committed state. A Handler-posted runnable repeats that range update and scrolls the grid every
 * 10 ms until ACTION_UP/CANCEL or a move outside the edge zones removes it. The caller must fill
 * the public mCheckBoxs list with one view per position and call initData(size) whenever the
 * adapter count changes.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;

public class GridViewMultiChoiceTouchListener implements View.OnTouchListener {
    private static final String TAG = "GridMultiChoice";

    private Context mContext;
    private GridView mGridView;
    private BaseAdapter mAdapter;
    private Rect mTouchFrame = null;
    /**
     * Screen height in pixels; a y below the grid counts toward the down-scroll zone only up to
     * this value.
     */
    private int mDMHeight;
    /**
     * Item under the finger at the last handled MOVE or runnable tick, or -1 when no drag is
     * active; it decides whether off-item events are consumed.
     */
    private int lastPosition = -1;

    /**
     * 拖动起始项的选择状态
     */
    private boolean mFirstPosState = false;
    /**
     * Position from the most recent accepted event; the runnable uses it once after each event
     * while mEntryTouch is set.
     */
    private int mCurrentPos = -1;
    /**
     * Position the runnable last applied, so a tick reruns the range update only when the position
     * changes.
     */
    private int mRunableLastPos = -1;

    /**
     * Set once a repeated MOVE on the anchor item has forced it to the drag state, so that forcing
     * happens once per gesture.
     */
    private boolean mIsSetFirstPos = false;
    private boolean mIsFirstMovePos = false;
    private boolean mIsEnterTouchDown = false;
    private boolean mEntryTouch = false;
    private boolean mHasSelected = false;
    private int mX;
    private int mY;

    private Handler handler = new Handler();
    private boolean isDownScroll = false;
    private boolean isUpScroll = false;

    /**
     * Pixels scrolled per runnable tick: -20 scrolls up, 20 scrolls down.
     */
    private int mScrollHeight = -10;

    /**
     * Live selection state per adapter position, mutated during the gesture.
     */
    private ArrayList<Boolean> selectItems;
    /**
     * Selection as committed at the end of the previous gesture; items leaving the drag range are
     * restored from here.
     */
    private ArrayList<Boolean> everySelectItems;
    public ArrayList<View> mCheckBoxs;

    private int mFirstTouchDownPos = -1;
    private int mFirstTouchMovePos = -1;

    /**
     * Smallest and largest positions the drag has reached; the runnable falls back to them when
     * the finger is off every item.
     */
    private int mMinTouchPos;
    private int mMaxTouchPos;

    private boolean isEntryTouchMove = false;

    /**
     * Both lists are sized to the adapter count here; a position at or past that size would make
     * the get(touchPos) calls in onTouch throw.
     */
    public GridViewMultiChoiceTouchListener(Context ctx, GridView gridListView, BaseAdapter adapter) {
        mContext = ctx;
        mAdapter = adapter;
        mGridView = gridListView;
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        mDMHeight = dm.heightPixels;
        initData();
        initData(mAdapter.getCount());
    }

    private void clearSelected() {
        for (int i = 0; i < selectItems.size(); i++) {
            selectItems.set(i, false);
            everySelectItems.set(i, false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean result = false;
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int touchPos = getPointedPosition((int) ev.getX(), (int) ev.getY());
        Log.i(TAG, "Robin privacy touchPos = " + touchPos + ", lastPosition = " + lastPosition);
        // 如果拖动超出整个区域，还是要完成状态更新动作
        if (touchPos < 0 && lastPosition < 0) {
            // Off every item with no drag in progress: the grid handles the event normally.
            return false;
        }
        // While a drag is active and the finger is off every item, consume the event so the grid
        // does not scroll. ACTION_UP or ACTION_CANCEL still gets through so the gesture commits.
        if (touchPos < 0 && lastPosition >= 0 && action != MotionEvent.ACTION_UP
                && action != MotionEvent.ACTION_CANCEL) {
            return true;
        }
        boolean isTouchCheckbox = false;

        if (touchPos >= 0) {
            // Uses raw screen coordinates because isTouchPointInView compares against the view's
            // on-screen location.
            isTouchCheckbox = isTouchPointInView(mCheckBoxs.get(touchPos), (int) ev.getRawX(), (int) ev.getRawY());
        }
        // A gesture is claimed only when it starts on a checkbox; once mHasSelected is set, later
        // events are handled even away from the checkbox.
        if (!isTouchCheckbox && !mHasSelected) {
            return false;
        }
        Log.i(TAG, "Robin privacy mHasSelected = " + mHasSelected + ", isTouchCheckbox = " + isTouchCheckbox);

        mCurrentPos = touchPos;
        mEntryTouch = true;
        mY = y;
        mX = x;
        mHasSelected = true;
        result = true;
        // Up-scroll zone is the top third of the first child's height, e.g. a 300 px child gives y
        // < 100, and only while the grid can still scroll up.
        isUpScroll =
            mGridView.canScrollVertically(-1) && y < mGridView.getChildAt(0).getHeight() / 3;
        // Down zone is either the bottom third of the grid (grid 1500 px, child 300 px: y from
        // 1400 to 1500) or below the grid but not past the screen height.
        boolean isY =
            (mGridView.getHeight() >= y && mGridView.getHeight() - y <= mGridView.getChildAt(0).getHeight() / 3)
                || (mGridView.getHeight() < y && y <= mDMHeight);
        isDownScroll = mGridView.canScrollVertically(1) && isY;

        if (isUpScroll) {
            mScrollHeight = -20;
        } else {
            mScrollHeight = 20;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // On DOWN the touched item's state is remembered once per gesture, and
                // lastPosition is reset so the first MOVE is never treated as a repeat.
                if (isTouchCheckbox) {
                    lastPosition = -1;
                    if (!mIsEnterTouchDown) {
                        mFirstPosState = getSelectItems().get(touchPos);
                        mIsEnterTouchDown = true;
                    }
                    mFirstTouchDownPos = touchPos;
                    Log.i(TAG, "Robin privacy mFirstTouchDownPos = " + mFirstTouchDownPos);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Commit the live selection so the next drag reverts to this state.
                for (int i = 0; i < mCheckBoxs.size(); i++) {
                    everySelectItems.set(i, selectItems.get(i));
                }
                Log.i(TAG, "Robin privacy isEntryTouchMove = " + isEntryTouchMove + ", touchPos = " + touchPos
                    + ", mFirstTouchDownPos = " + mFirstTouchDownPos);
                // A plain tap, with no MOVE and UP on the DOWN item, flips that item from its
                // state at DOWN; CANCEL never flips.
                if (!isEntryTouchMove && touchPos == mFirstTouchDownPos && action == MotionEvent.ACTION_UP) {
                    if (mFirstPosState) {
                        selectItems.set(touchPos, false);
                        everySelectItems.set(touchPos, false);
                    } else {
                        selectItems.set(touchPos, true);
                        everySelectItems.set(touchPos, true);
                    }
                }

                // Reset all gesture state; removing the runnable stops any auto-scroll.
                mIsEnterTouchDown = false;
                lastPosition = -1;
                mMaxTouchPos = -1;
                mMinTouchPos = -1;
                mIsSetFirstPos = false;
                mIsFirstMovePos = false;
                isEntryTouchMove = false;
                mHasSelected = false;
                mRunableLastPos = -1;
                if (handler != null) {
                    // 释放事件
                    handler.removeCallbacks(runnable);
                }
                mAdapter.notifyDataSetChanged();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouchCheckbox) {
                    // The first MOVE over a checkbox fixes the drag anchor and seeds the min/max
                    // range with it.
                    if (!mIsFirstMovePos) {
                        mFirstTouchMovePos = touchPos;
                        mMinTouchPos = mFirstTouchMovePos;
                        mMaxTouchPos = mFirstTouchMovePos;
                        mIsFirstMovePos = true;
                    }
                    // Records the start state here when DOWN did not, e.g. when DOWN was not on a
                    // checkbox.
                    if (!mIsEnterTouchDown) {
                        mFirstPosState = getSelectItems().get(touchPos);
                        mIsEnterTouchDown = true;
                    }
                    isEntryTouchMove = true;
                    Log.i(TAG, "Robin privacy mIsFirstMovePos = " + mIsFirstMovePos + ", isEntryTouchMove = " + isEntryTouchMove);
                    Log.i(TAG, "Robin privacy isUpScroll = " + isUpScroll + ", isDownScroll = " + isDownScroll);
                    if (isUpScroll || isDownScroll) {
                        // Posting only when no callback is pending keeps a single scroll loop
                        // running.
                        boolean hascalls = handler.hasCallbacks(runnable);
                        if (!hascalls) {
                            handler.postDelayed(runnable, 200);
                        }
                    } else {
                        if (handler != null) {
                            // 释放事件
                            handler.removeCallbacks(runnable);
                        }
                    }
                    // A MOVE on the same item as before is consumed without a range update; only
                    // the first such repeat on the anchor forces the anchor to the drag state.
                    if (lastPosition == touchPos) {
                        if (!mIsSetFirstPos && lastPosition == mFirstTouchMovePos) {
                            mIsSetFirstPos = true;
                            if (mFirstPosState) {
                                if (selectItems.get(mFirstTouchMovePos)) {
                                    selectItems.set(mFirstTouchMovePos, false);
                                }
                            } else {
                                if (!selectItems.get(mFirstTouchMovePos)) {
                                    selectItems.set(mFirstTouchMovePos, true);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                    // While auto-scrolling, range updates come from the runnable instead.
                    if (!isUpScroll && !isDownScroll) {
                        Log.i(TAG, "Robin privacy invoke selectAndunselect " + " pos = " + touchPos);
                        selectAndunselect(touchPos);
                    }

                    lastPosition = touchPos;
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                }
        }
        return result;
    }

    /**
     * 选择态还原
     */
    private void selectAndunselect(int currentPos) {
        // Track the drag extremes so the runnable can fall back to them.
        if (currentPos < mMinTouchPos) {
            mMinTouchPos = currentPos;
        }
        if (mMaxTouchPos < currentPos) {
            mMaxTouchPos = currentPos;
        }
        int start;
        int end;
        // The range runs between the anchor and the current position in either direction; anchor 3
        // and current 7, or anchor 7 and current 3, both give 3..7.
        if (currentPos > mFirstTouchMovePos) {
            start = mFirstTouchMovePos;
            end = currentPos;
        } else {
            start = currentPos;
            end = mFirstTouchMovePos;
        }

        int lastItemPosition = mGridView.getLastVisiblePosition(); // 可见区域中最后一个item的position
        int firstItemPosition = mGridView.getFirstVisiblePosition();
        // Only visible positions are updated, so items scrolled out of view keep their current
        // live state until they reappear in a later update.
        for (int i = firstItemPosition; i <= lastItemPosition; i++) {
            if (i < start || i > end) {
                // 范围外的项还原为原先的选中状态
                if (selectItems.get(i) && !everySelectItems.get(i)) {
                    selectItems.set(i, false);
                } else if (!selectItems.get(i) && everySelectItems.get(i)) {
                    selectItems.set(i, true);
                }
            } else if (i >= start && i <= end) {
                if (i >= start && i <= end) {
                    if (mFirstPosState) {
                        if (selectItems.get(i)) {
                            selectItems.set(i, false);
                        }
                    } else {
                        if (!selectItems.get(i)) {
                            selectItems.set(i, true);
                        }
                    }
                }
            }
        }
    }

    private void initData() {
        selectItems = new ArrayList<Boolean>();
        everySelectItems = new ArrayList<Boolean>();
        mCheckBoxs = new ArrayList<View>();
        for (int i = 0; i < 100; i++) {
            selectItems.add(false);
            everySelectItems.add(false);
            mCheckBoxs.add(null);
        }
    }

    public void initData(int size) {
        selectItems.clear();
        everySelectItems.clear();
        mCheckBoxs.clear();
        for (int i = 0; i < size; i++) {
            selectItems.add(false);
            everySelectItems.add(false);
            mCheckBoxs.add(null);
        }
    }

    /**
     * Each tick picks a position: the latest event's position if one arrived since the last tick,
     * otherwise the item under the stored point, or min/max when off the grid in the scroll
     * direction. It then scrolls and reposts itself 10 ms later.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            int currentPosition = -1;
            if (mCurrentPos != -1 && mEntryTouch) {
                currentPosition = mCurrentPos;
            } else {
                currentPosition = getPointedPosition(mX, mY);
                if (currentPosition < 0 && isUpScroll)
                    currentPosition = mMinTouchPos;
                if (currentPosition < 0 && isDownScroll)
                    currentPosition = mMaxTouchPos;
            }
            // Clearing this makes the following ticks re-query the item under the stored point as
            // content scrolls beneath the finger.
            mEntryTouch = false;
            if (currentPosition >= 0 && mRunableLastPos != currentPosition) {
                selectAndunselect(currentPosition);
                mRunableLastPos = currentPosition;
            }
            mGridView.scrollListBy(mScrollHeight);
            handler.postDelayed(this, 10);
            // Keeps MOVE's repeat check in step with positions reached by scrolling.
            lastPosition = currentPosition;
            mAdapter.notifyDataSetChanged();
        }
    };

    private int getPointedPosition(int x, int y) {
        // pointToPosition gives AdapterView.INVALID_POSITION (-1) when the point is over no item.
        int position = mGridView.pointToPosition(x, y);
        return position;
    }

    public ArrayList<Boolean> getSelectItems() {
        return selectItems;
    }

    /**
     * The point counts as inside when its raw x lies between the view's on-screen left and right
     * edges; a null view never matches.
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        boolean flag = false;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            if (x >= left && x <= right) {
                flag = true;
            }
        }
        return flag;
    }

}
