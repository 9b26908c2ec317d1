/*
 * Lets a ListView of checkbox rows be toggled by tapping a checkbox or by dragging across several
 * rows. Live state sits in selectItems, which runs parallel to mCheckBoxs (filled through
 * setCheckBox). everySelectItems is a snapshot taken at each ACTION_UP or ACTION_CANCEL and
 * restored on rows that fall outside the current drag range. A gesture starts only when the touch
 * lands within the horizontal span of a row's checkbox. The first row's state decides whether the
 * drag checks or clears rows. Near the top or bottom edge, a Runnable reposts itself every 10 ms,
 * scrolling 20 px and extending the selection. All lists are indexed by adapter position, so
 * initData must match the adapter count.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

public class ListViewMultiChoiceTouchListener implements View.OnTouchListener {
    private static final String TAG = "MultiChoiceTouchListener";
    /**
     * Row handled most recently during a drag; -1 when no gesture is under way.
     */
    private int lastPosition = -1;
    /**
     * State of the first touched row at gesture start: true makes the drag clear rows, false makes
     * it check them.
     */
    private boolean mFirstPosState = false;
    private int mCurrentPos = -1;
    private int mRunableLastPos = -1;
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
     * Sign gives scroll direction; onTouch resets it on each handled event to -20 (up) or 20
     * (down).
     */
    private int mScrollHeight = -10;
    private int mFirstTouchDownPos = -1;
    private int mFirstTouchMovePos = -1;
    private boolean isEntryTouchMove = false;
    /**
     * Lowest and highest rows reached in this drag; the runnable falls back to them when the
     * finger is beyond the list's rows.
     */
    private int mMinTouchPos;
    private int mMaxTouchPos;
    private ArrayList<CheckBox> mCheckBoxs;
    private Context mContext;
    private ListView mListView;
    private BaseAdapter mAdapter;

    /**
     * Screen height, so a finger below the list but still on screen counts as the bottom edge.
     */
    private int mDMHeight;

    /**
     * selectItems is the live state; everySelectItems holds the state as of the last gesture end.
     */
    private ArrayList<Boolean> selectItems;
    private ArrayList<Boolean> everySelectItems;

    public ListViewMultiChoiceTouchListener(Context context, ListView listView, BaseAdapter adapter) {
        mContext = context;
        mListView = listView;
        mAdapter = adapter;
        selectItems = new ArrayList<Boolean>();
        everySelectItems = new ArrayList<Boolean>();
        mCheckBoxs = new ArrayList<CheckBox>();

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        mDMHeight = dm.heightPixels;
        initData(mAdapter.getCount());

    }

    // Keeps scrolling the list while the finger stays near the top or bottom edge,
    // extending the selection to the item under the finger.
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A position that onTouch stored since the last run (mEntryTouch) wins; otherwise the
            // last coordinates are hit-tested again. Example: scrolling up with the finger above
            // the rows gives -1 from pointToPosition, so mMinTouchPos is used.
            int scrollPos = -1;

            if ((mCurrentPos != scrollPos) && (mEntryTouch)) {
                scrollPos = mCurrentPos;
            } else {
                scrollPos = mListView.pointToPosition(mX, mY);
                if (scrollPos < 0 && isUpScroll) {
                    scrollPos = mMinTouchPos;
                }
                if (scrollPos < 0 && isDownScroll) {
                    scrollPos = mMaxTouchPos;
                }
            }
            // Cleared so later runs hit-test again while the list scrolls under a still finger.
            mEntryTouch = false;

            // Selection is reapplied only when the row under the finger changed since the previous
            // run.
            if (scrollPos >= 0 && mRunableLastPos != scrollPos) {
                selectAndUnselect(scrollPos);
                mRunableLastPos = scrollPos;
            }

            mListView.scrollListBy(mScrollHeight);
            // Keeps reposting itself until onTouch removes it.
            handler.postDelayed(this, 10);
            lastPosition = scrollPos;
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        int curPos = mListView.pointToPosition((int) event.getX(), (int) event.getY());

        // Off any row, touches are ignored unless a drag is under way. Then they are consumed, and
        // ACTION_UP or ACTION_CANCEL still runs so the state resets.
        if (curPos < 0 && lastPosition < 0) {
            return false;
        } else if (curPos < 0 && lastPosition >= 0 && action != MotionEvent.ACTION_UP
                && action != MotionEvent.ACTION_CANCEL) {
            return true;
        }

        boolean does_this = false;
        // True when the raw touch x lies within that row's registered checkbox; rows with no
        // checkbox yet never match.
        if (curPos >= 0 && curPos < mCheckBoxs.size()) {
            does_this = isTouchPointInView(mCheckBoxs.get(curPos), (int) event.getRawX(), (int) event.getRawY());
        }

        // Touches away from the checkbox pass through to the list, unless a gesture already
        // started, which is then followed anywhere.
        if (!does_this && !mHasSelected) {
            return false;
        }

        mCurrentPos = curPos;
        mEntryTouch = true;
        mY = y;
        mX = x;
        mHasSelected = true;

        // Edge zones are a third of the first child's height. Example: 150 px rows give a 50 px
        // band at the top and at the list bottom; any point below the list but within screen
        // height also counts as bottom. Each direction needs the list to be able to scroll that
        // way.
        isUpScroll = mListView.canScrollList(-1) && (mY < mListView.getChildAt(0).getHeight() / 3);
        boolean isDownButtonPos = (mListView.getHeight() >= mY)
                && (mListView.getHeight() - mY) <= mListView.getChildAt(0).getHeight() / 3;
        boolean isDownCustomPos = false;
        isDownCustomPos = (mListView.getHeight() < mY) && (mY <= mDMHeight);
        isDownScroll = mListView.canScrollList(1) && (isDownButtonPos || isDownCustomPos);
        if (isUpScroll) {
            mScrollHeight = -20;
        } else {
            mScrollHeight = 20;
        }

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (does_this) {

                // The first row's state is recorded once per gesture, whether the first checkbox
                // hit comes with DOWN or with MOVE.
                lastPosition = -1;
                if (!mIsEnterTouchDown) {
                    if (getSelectItems().get(curPos)) {
                        mFirstPosState = true;
                    } else {
                        mFirstPosState = false;
                    }
                    mIsEnterTouchDown = true;
                }

                mFirstTouchDownPos = curPos;
            }
            break;
        case MotionEvent.ACTION_MOVE:

            if (does_this) {
                // The first move on a checkbox fixes the anchor row, and the min/max range starts
                // there.
                if (!mIsFirstMovePos) {
                    mFirstTouchMovePos = curPos;
                    mMinTouchPos = mFirstTouchMovePos;
                    mMaxTouchPos = mFirstTouchMovePos;
                    mIsFirstMovePos = true;
                }

                if (!mIsEnterTouchDown) {
                    if (getSelectItems().get(curPos)) {
                        mFirstPosState = true;
                    } else {
                        mFirstPosState = false;
                    }
                    mIsEnterTouchDown = true;
                }
                isEntryTouchMove = true;

                // Auto-scroll starts after 200 ms; the hasCallbacks check keeps only one copy of
                // the runnable posted.
                if (isUpScroll || isDownScroll) {
                    boolean hascalls = handler.hasCallbacks(runnable);
                    if (!hascalls) {
                        handler.postDelayed(runnable, 200);
                    }
                } else {
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                }

                // Staying on the same row changes nothing, except that the anchor row is forced
                // once to the opposite of its starting state.
                if (lastPosition == curPos) {
                    if (!mIsSetFirstPos && lastPosition == mFirstTouchMovePos) {
                        mIsSetFirstPos = true;
                        if (mFirstPosState) {
                            if (selectItems.get(mFirstTouchMovePos)) {
                                selectItems.set(mFirstTouchMovePos, false);
                                mCheckBoxs.get(mFirstTouchMovePos).setChecked(false);
                            }
                        } else {
                            if (!selectItems.get(mFirstTouchMovePos)) {
                                selectItems.set(mFirstTouchMovePos, true);
                                mCheckBoxs.get(mFirstTouchMovePos).setChecked(true);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    return true;
                } else {
                    // While auto-scrolling, the runnable applies the selection, so it is skipped
                    // here.
                    if (!isUpScroll && !isDownScroll) {
                        selectAndUnselect(curPos);
                    }
                    lastPosition = curPos;
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Snapshot of the final live state, which later drags restore outside their range.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (selectItems.get(i)) {
                    everySelectItems.set(i, true);
                } else {
                    everySelectItems.set(i, false);
                }
            }

            // A tap with no move flips the row only when it is released on the row it went down
            // on. Example: row 3 unchecked, down and up on row 3, so it becomes checked.
            if (!isEntryTouchMove && action == MotionEvent.ACTION_UP) {
                if (curPos == mFirstTouchDownPos) {
                    if (mFirstPosState) {
                        selectItems.set(curPos, false);
                        everySelectItems.set(curPos, false);
                        mCheckBoxs.get(curPos).setChecked(false);
                    } else {
                        selectItems.set(curPos, true);
                        everySelectItems.set(curPos, true);
                        mCheckBoxs.get(curPos).setChecked(true);
                    }
                }
            }

            // Clear all gesture state so the next touch starts fresh; the pending auto-scroll is
            // removed too.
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
                handler.removeCallbacks(runnable);
            }
            mAdapter.notifyDataSetChanged();
            break;
        }

        return true;
    }

    /**
     * Widens min/max and then checks or clears every visible row between the anchor and curPos.
     * Visible rows outside that range go back to the snapshot. Example: anchor 2, drag to 5 sets
     * rows 2–5; moving back to 4 restores row 5.
     */
    private void selectAndUnselect(int curPos) {
        if (curPos < mMinTouchPos) {
            mMinTouchPos = curPos;
        }
        if (mMaxTouchPos < curPos) {
            mMaxTouchPos = curPos;
        }

        int min = -1;
        int max = -1;

        if (curPos > mFirstTouchMovePos) {
            min = mFirstTouchMovePos;
            max = curPos;
        } else {
            min = curPos;
            max = mFirstTouchMovePos;
        }
        int first = mListView.getFirstVisiblePosition();
        int end = mListView.getLastVisiblePosition();

        Log.i(TAG, "Robin selectAndUnselect curPos = " + curPos);
        for (int i = first; i <= end; i++) {
            if (i >= min && i <= max) {
                if (i >= min && i <= max) {
                    if (mFirstPosState) {
                        // Rows with no registered checkbox are left unchanged.
                        if (selectItems.get(i) && mCheckBoxs.get(i) != null) {
                            selectItems.set(i, false);
                            mCheckBoxs.get(i).setChecked(false);
                        }
                    } else {
                        if (!selectItems.get(i) && mCheckBoxs.get(i) != null) {
                            selectItems.set(i, true);
                            mCheckBoxs.get(i).setChecked(true);
                        }
                    }
                }
            } else {
                // Outside the dragged range, restore the state saved at the last ACTION_UP.
                if (selectItems.get(i) && !everySelectItems.get(i) && mCheckBoxs.get(i) != null) {
                    selectItems.set(i, false);
                    mCheckBoxs.get(i).setChecked(false);
                }

                if (!selectItems.get(i) && everySelectItems.get(i) && mCheckBoxs.get(i) != null) {
                    selectItems.set(i, true);
                    mCheckBoxs.get(i).setChecked(true);
                }
            }
        }
    }

    /**
     * Clears both the live state and the snapshot, so a later drag does not restore old
     * selections.
     */
    public void clearSelected() {
        for (int i = 0; i < selectItems.size(); i++) {
            selectItems.set(i, false);
            if (mCheckBoxs.get(i) != null) {
                mCheckBoxs.get(i).setChecked(false);
            }
            everySelectItems.set(i, false);
        }
    }

    /**
     * Sets every row in both lists, so the snapshot agrees with the new state.
     */
    public void selectAll(boolean bSelected) {
        for (int i = 0; i < selectItems.size(); i++) {
            selectItems.set(i, bSelected);
            if (mCheckBoxs.get(i) != null) {
                mCheckBoxs.get(i).setChecked(bSelected);
            }
            everySelectItems.set(i, bSelected);
        }
    }

    /**
     * Rebuilds all three lists at size num with nothing selected and no checkboxes. The touch code
     * indexes them by adapter position, so num must match the adapter count, and checkboxes must
     * then be registered again.
     */
    public void initData(int num) {
        selectItems.clear();
        everySelectItems.clear();
        mCheckBoxs.clear();
        for (int i = 0; i < num; i++) {
            selectItems.add(false);
            everySelectItems.add(false);
            mCheckBoxs.add(null);
        }
        Log.i(TAG, "Robin initData count = " + selectItems.size());
    }

    /**
     * A position at or beyond the size set by initData is ignored.
     */
    public void setCheckBox(int position, CheckBox checkBox) {
        if (mCheckBoxs != null && mCheckBoxs.size() > position)
            mCheckBoxs.set(position, checkBox);
    }

    /**
     * Updates the snapshot as well, so the change survives later drags; out-of-range positions are
     * ignored.
     */
    public void setSelectItems(int position, boolean bs) {
        if (selectItems != null && selectItems.size() > position) {
            selectItems.set(position, bs);
            Log.i(TAG, "Robin setSelectItems pos = " + position + ", bs = " + bs);
            everySelectItems.set(position, bs);
            CheckBox checkBox = mCheckBoxs.get(position);
            if (checkBox != null) {
                checkBox.setChecked(bs);
            }

        }
    }

    /**
     * Returns the live list itself, so changes by the caller affect the touch logic directly.
     */
    public ArrayList<Boolean> getSelectItems() {
        return selectItems;
    }

    // Only the horizontal extent of the view is checked.
    private boolean isTouchPointInView(View view, int x, int y) {
        boolean result = false;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            // x and y are raw screen coordinates, compared against the view's on-screen position;
            // a view that is not VISIBLE never matches.
            if (view.getVisibility() == View.VISIBLE && x >= left && x <= right) {
                result = true;
            }
        }
        return result;
    }

}
