/*
 * Extends GridView so that a sideways drag starting on an item's tagged CheckBox toggles that box
 * and then paints the same state onto the cells the finger crosses, row by row. A first move that
 * goes down or up leaves the gesture to normal GridView scrolling. dispatchTouchEvent drives the
 * whole gesture: ACTION_DOWN snapshots the start cell, column count and checkbox size, and
 * ACTION_MOVE classifies the drag into a MoveState. It then walks the cells between the previous
 * and current position through changeCheckBoxState, and auto-scrolls one row at a time near the
 * top or bottom edge. setStartCheckBoxState fixes the state to paint in mIsCheck, and
 * checkedPositionList remembers cells that were checked before being painted so that moving back
 * can restore them.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class ScrollCheckboxGridView extends GridView {
    // 滑动速度，数值越大，滑动越慢
    public static final int SCROLL_SPEED = 10;
    // 自动滚动加速的计数间隔，数值越大，加速越慢
    public static final int THRESHOLD = 15;
    private static final String TAG = "ScrollCheckboxGridView";
    /**
     * CheckBox layout 的 setTag 属性，此类使用byID找不到CheckBox，只能使用
     * findViewWithTag(CHECK_TAG)函数查找，故在item.xml中添加CheckBox时，必须
     * setTag属性为CHECK_TAG值
     */
    public static final String CHECK_TAG = "checkbox_layout";
    // 勾选框长、宽
    private int mCheckBoxWidth = -1;
    /**
     * Both sizes come from the start item's CheckBox on ACTION_DOWN and serve as drag thresholds:
     * one width sideways, one height down or half a height up.
     */
    private int mCheckBoxHeight = -1;
    // 当前可见的第一项的索引号
    private int mFirstVisiblePosition = -1;
    // 开始滑动的索引号
    private int mStartPosition = -1;
    // 前一次滑动的Position
    private int mPrePosition = -1;
    // 当前滑动的Position
    private int mCurrPosition = -1;
    // 是否需要滑动勾选
    private boolean mIsNeedScrollCheck = false;
    // 是否设置开始的滑动位置
    private boolean mIsSetStartPosition = false;
    // 自动滚动的滚动速度
    private int mScrollSpeed = SCROLL_SPEED;
    // 设置的滚动速度，每次按下时恢复
    private int mConfiguredScrollSpeed = SCROLL_SPEED;
    /**
     * 记录上一次触碰屏幕时的位置坐标
     */
    private int mPreY;
    /**
     * Updated only when the touched position changes during a scroll-check, so the NORMAL
     * thresholds measure total distance from the touch-down point.
     */
    private int mPreX;

    // 查找CheckBox所用的Tag
    private String checkboxTag = CHECK_TAG;

    /**
     * Once a move sets this away from NORMAL it is not re-classified in that gesture; while it is
     * LEFT or RIGHT no auto-scroll runs.
     */
    private MoveState mMoveState = MoveState.NORMAL;
    // 记录是否第一次移动
    private boolean mIsFirstMove = false;

    /**
     * Counts MOVE events spent in an edge zone; a scroll is issued when it is a multiple of
     * mScrollSpeed, and the speed drops when it is a multiple of THRESHOLD.
     */
    private int mCount = 0;

    public enum MoveState {
        LEFT, RIGHT, NORMAL, UP, DOWN // 左右,原地,上下
    }

    /**
     * Column count captured on ACTION_DOWN; a position difference of this size is one row.
     */
    private int mLineNum = 0;
    /**
     * State painted onto crossed cells, fixed by setStartCheckBoxState as the start cell's new
     * state.
     */
    private boolean mIsCheck = true;
    /**
     * True only when ACTION_DOWN landed on an item whose tagged CheckBox is visible; otherwise
     * MOVE events go straight to GridView.
     */
    private boolean mIsNeedCheck = false;
    /**
     * True while the selection grows toward positions above mStartPosition; set on the first
     * position change and flipped by checkIsPassStartPosition.
     */
    private boolean mIsStartDirection = false;
    private List<Integer> checkedPositionList = new ArrayList<Integer>();

    private int mItemHeight = -1;
    private int currentX = -1;
    private int currentY = -1;

    public ScrollCheckboxGridView(Context context) {
        super(context);
    }

    public ScrollCheckboxGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Values below 1 are ignored, keeping the divisor of mCount % mScrollSpeed at least 1. The
     * configured copy is restored on every ACTION_DOWN, so the per-gesture speed-up does not carry
     * over.
     */
    public void setScrollSpeed(int rate) {
        if (rate >= 1)
            mScrollSpeed = mConfiguredScrollSpeed = rate;
    }

    public void setCheckTag(String str) {
        if (!str.isEmpty())
            checkboxTag = str;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Refreshed on every event because auto-scroll changes which position the first child
        // shows; every child index below is position minus this value.
        mFirstVisiblePosition = getFirstVisiblePosition();
        int lastPosition = getLastVisiblePosition();
        
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {

            Log.d(TAG, "DOWN");

            int x = (int) ev.getX();
            int y = (int) ev.getY();

            mLineNum = getNumColumns();

            mPreY = y;
            mPreX = x;
            mIsSetStartPosition = true;
            mIsNeedScrollCheck = false;
            mIsNeedCheck = false;
            mScrollSpeed = mConfiguredScrollSpeed;
            mMoveState = MoveState.NORMAL;

            mCurrPosition = mStartPosition = pointToPosition(x, y); // 获取当前滑动的位置
            mPrePosition = mStartPosition;
            if (mStartPosition < mFirstVisiblePosition
                    || mStartPosition > lastPosition) {
                break;
            }

            View item = getChildAt(mStartPosition - mFirstVisiblePosition);
            if (item == null) {
                Log.e(TAG, "dispatchTouchEvent-->", new Throwable(
                        "Cannot get item view!"));
                break;
            }

            // Lookup is by tag, so the item layout must tag its CheckBox with checkboxTag; without
            // a visible one, mIsNeedCheck stays false and the grid behaves normally.
            CheckBox checkBox = (CheckBox) item.findViewWithTag(checkboxTag);
            if ((checkBox == null) || (checkBox.getVisibility() != View.VISIBLE)) {
                break;
            }

            mCheckBoxWidth = checkBox.getWidth();
            mCheckBoxHeight = checkBox.getHeight();

            mMoveState = MoveState.NORMAL;
            mIsFirstMove = true;
            mIsNeedCheck = true;
            mItemHeight = item.getHeight();
            checkedPositionList.clear();
            break;
        }
        case MotionEvent.ACTION_MOVE: {

            // Without a checkable start cell, MOVE is left to GridView through the final super
            // call.
            if (!mIsNeedCheck) {
                break;
            }
            
            currentX = (int) ev.getX();
            currentY = (int) ev.getY();

            // 获取当前触摸点的位置坐标
            mCurrPosition = pointToPosition(currentX, currentY);
            // 先判断当前处于什么状态
            if (mMoveState == MoveState.NORMAL) {
                // 再次判断当前状态，不需要滑动勾选时,直接执行滑动
                if (currentY >= (mPreY + mCheckBoxHeight)) {
                    // Order matters: a full checkbox height down wins over a sideways move. Down
                    // or up only sets the state and leaves mIsNeedScrollCheck false, so the
                    // gesture stays a normal scroll until the next touch-down.
                    mMoveState = MoveState.DOWN;
                } else if (currentX >= (mPreX + mCheckBoxWidth)) {
                    mIsNeedScrollCheck = true;
                    setStartCheckBoxState();
                    mMoveState = MoveState.RIGHT;
                } else if (currentX < (mPreX - mCheckBoxWidth)) {
                    mIsNeedScrollCheck = true;
                    setStartCheckBoxState();
                    mMoveState = MoveState.LEFT;
                } else if (currentY < (mPreY - mCheckBoxHeight / 2)) {
                    // 上滑需要滑动的距离更短些
                    mMoveState = MoveState.UP;
                } else {
                    mMoveState = MoveState.NORMAL;
                }

                if (mIsNeedScrollCheck) {
                    // GridView receives a cancel so it ends its own handling of this gesture;
                    // later events in a scroll-check are not passed to it.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    return super.dispatchTouchEvent(ev);
                }
            }
            if (!mIsNeedScrollCheck || -1 == mFirstVisiblePosition
                    || -1 == lastPosition || -1 == mCurrPosition) {
                break;
            }
            // Cells are processed only when the finger enters a new position, so pixel moves
            // within one cell change nothing here.
            if (mCurrPosition != mPrePosition) {
                int temp = 0, deviationValue = 0;
                // 第一次移动时,强制确定移动状态
                if (mIsFirstMove) {
                    mIsFirstMove = false;
                    // The first position change decides the state strictly: exactly one row away
                    // is vertical, and anything else is sideways by sign.
                    if (mCurrPosition == mPrePosition + mLineNum) {
                        mMoveState = MoveState.DOWN;
                    } else if (mCurrPosition == mPrePosition - mLineNum) {
                        mMoveState = MoveState.UP;
                    } else if (mCurrPosition > mPrePosition) {
                        mMoveState = MoveState.RIGHT;
                    } else if (mCurrPosition < mPrePosition) {
                        mMoveState = MoveState.LEFT;
                    }
                    if (mCurrPosition != mPrePosition)
                        mIsStartDirection = mCurrPosition > mPrePosition ? true
                                : false;
                } else {
                    // Later changes allow a one-cell diagonal slip. With 4 columns and
                    // mPrePosition 5, positions 8 to 10 count as DOWN, 0 to 2 as UP, and 6 or 4 as
                    // RIGHT or LEFT. A test is skipped when the state already equals its target.
                    if (mCurrPosition >= mPrePosition + mLineNum - 1
                            && mCurrPosition <= mPrePosition + mLineNum + 1
                            && mMoveState != MoveState.DOWN) {
                        mMoveState = MoveState.DOWN;
                    } else if (mCurrPosition >= mPrePosition - mLineNum - 1
                            && mCurrPosition <= mPrePosition - mLineNum + 1
                            && mMoveState != MoveState.UP) {
                        mMoveState = MoveState.UP;
                    } else if (mCurrPosition == mPrePosition + 1
                            && mMoveState != MoveState.RIGHT) {
                        mMoveState = MoveState.RIGHT;
                    } else if (mCurrPosition == mPrePosition - 1
                            && mMoveState != MoveState.LEFT) {
                        mMoveState = MoveState.LEFT;
                    }
                    Log.d(TAG, "mMoveState : " + mMoveState + " , mCurrPosition = "
                            + mCurrPosition + " , mPrePosition = " + mPrePosition);
                }
                // 实现勾选效果
                if (mMoveState == MoveState.DOWN || mMoveState == MoveState.UP) {
                    // 为解决跨行，由于手指过快跳过中间行而未勾选问题
                    if (mMoveState == MoveState.UP) {
                        // A diagonal row jump leaves one cell more or fewer between the two
                        // positions; deviationValue stretches or shortens the walk below by that
                        // cell.
                        if (mCurrPosition == mPrePosition - mLineNum - 1) {
                            deviationValue = 1;
                        } else if (mCurrPosition == mPrePosition - mLineNum + 1)
                            deviationValue = -1;
                    }
                    if (mMoveState == MoveState.DOWN) {
                        if (mCurrPosition == mPrePosition + mLineNum - 1)
                            deviationValue = -1;
                        else if (mCurrPosition == mPrePosition + mLineNum + 1)
                            deviationValue = 1;
                    }
                    // 跨行时逐个处理中间经过的项
                    temp = Math.abs(mCurrPosition - mPrePosition);
                    // Jumps under two rows are walked as exactly one row of cells; a larger jump
                    // from a fast finger walks every position in between.
                    if (temp < (mLineNum * 2))
                        temp = mLineNum;
                    // 向起点方向往回移动时，从前一位置开始处理，终点少处理一项
                    temp = ((mCurrPosition > mStartPosition) != (mCurrPosition > mPrePosition))
                            ? temp - 1 : temp;
                    // Differing answers for the current position against the start and against
                    // mPrePosition mean the finger is heading back. Example, 4 columns, start 5,
                    // previous 9, current 6: state UP, deviationValue -1, temp 3, and i runs 0 to
                    // 2 over cells 9, 8, 7. Moving away, start 5, previous 5, current 9: temp 4, i
                    // runs 1 to 4, painting 6 to 9.
                    int start = ((mCurrPosition > mStartPosition) != (mCurrPosition > mPrePosition))
                            ? 0 : 1;
                    for (int i = start; i <=
                            temp + deviationValue
                            ; i++) {
                        // 根据移动方向确定处理的位置
                        if (mMoveState == MoveState.UP)
                            changeCheckBoxState(mPrePosition - mFirstVisiblePosition - i, true);
                        else
                            changeCheckBoxState(
                                    mPrePosition - mFirstVisiblePosition + i, true);
                    }

                    // Moving away, mPrePosition also goes through the undo path; for the start
                    // cell changeCheckBoxState returns at once.
                    if (start != 0) {
                        changeCheckBoxState(mPrePosition - mFirstVisiblePosition, false);
                    }
                    Log.d(TAG, "deviationValue : " + deviationValue + " , start = " + start);
                } else {
                    // Sideways moves handle one cell: moving away from the start paints the new
                    // cell, and moving back or reaching the start undoes the cell being left.
                    if (((mCurrPosition > mStartPosition) == (mCurrPosition > mPrePosition))
                            && mCurrPosition != mStartPosition) {
                        changeCheckBoxState(mCurrPosition - mFirstVisiblePosition, true);
                    } else {
                        changeCheckBoxState(mPrePosition - mFirstVisiblePosition, false);
                    }
                }
                // 记录触摸过的坐标
                mPreY = currentY;
                mPreX = currentX;
                // mPreY now equals currentY, so on an event that changed position the bottom test
                // below can still pass (>=) while the top test cannot (<).
                mPrePosition = mCurrPosition;
            }
            if (mMoveState == MoveState.LEFT || mMoveState == MoveState.RIGHT) {
                return true;
            }

            // Bottom zone is the last visible row. Example with speed 10 and THRESHOLD 15: count 0
            // scrolls and drops the speed to 9, the next scroll comes at count 9, and count 15
            // drops it to 8; the speed stops falling at 2.
            if ((mCurrPosition > lastPosition - mLineNum) && currentY >= mPreY) {
                // Before any position change, a drop under 10 pixels does not scroll and restarts
                // the count.
                if (mIsFirstMove && currentY < mPreY + 10) {
                    mCount = 0;
                    break;
                }
                Log.d(TAG, "dispatchTouchEvent--> MOVE mCount: " + mCount
                        + ", mScrollSpeed = " + mScrollSpeed);

                // 向下滑动
                if (mMoveState == MoveState.NORMAL) {// 原地
                    mMoveState = MoveState.DOWN;
                }

                if (mCount % mScrollSpeed == 0) {
                    // 让滚动条每次滑动一行
                    smoothScrollToPositionFromTop(mFirstVisiblePosition + mLineNum, 0,
                            100);
                    // The runnable reads the field mFirstVisiblePosition when it runs 120 ms
                    // later, after the 100 ms smooth scroll, so it uses whatever value the latest
                    // event stored.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setSelection(mFirstVisiblePosition + mLineNum);
                        }
                    }, 120);
                }
                if (mCount % THRESHOLD == 0 && mScrollSpeed > 2)
                    // 实现滚动条的自动加速效果
                    --mScrollSpeed;
                mCount++;
            } else if (mCurrPosition < mFirstVisiblePosition + mLineNum
                    && currentY < mPreY) {
                // Top zone is the first visible row with the finger rising; before any position
                // change, a rise under 20 pixels is ignored and restarts the count.
                if (mIsFirstMove && currentY > mPreY - 20) {
                    mCount = 0;
                    break;
                }
                Log.d(TAG, "dispatchTouchEvent--> MOVE mCount: " + mCount);
                // 向上滑动
                if (mMoveState == MoveState.NORMAL) {// 原地
                    mMoveState = MoveState.UP;
                }

                // 用count进行计数，实现延时的效果
                if (mCount % mScrollSpeed == 0) {
                    // 让滚动条每次滑动一行
                    smoothScrollToPositionFromTop(mFirstVisiblePosition - mLineNum, 0,
                            100);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setSelection(mFirstVisiblePosition - mLineNum);
                        }
                    }, 120);
                }
                if (mCount % THRESHOLD == 0 && mScrollSpeed > 2)
                    // 实现滚动条的自动加速效果
                    --mScrollSpeed;
                mCount++;
            }
            // Only scroll-check moves get here, and each is kept from GridView.
            return true; // 必须返回true
        }
        case MotionEvent.ACTION_UP: {
            if (mIsNeedScrollCheck) {
                mCount = 0; // 重置滚动计数
                // mIsNeedScrollCheck stays set until the next ACTION_DOWN resets it.
                return false; // 松开时移动应不影响其他功能
            }
            break;
        }
        default:
            break;
        }
        // During a scroll-check, every other action, a cancel included, is consumed rather than
        // passed on.
        return mIsNeedScrollCheck ? true : super.dispatchTouchEvent(ev);
    }

    // 设置开始的勾选状态
    private void setStartCheckBoxState() {
        // mIsSetStartPosition is set on each ACTION_DOWN, so this mainly checks that the start
        // cell has not scrolled off the top.
        if (!mIsSetStartPosition || (mStartPosition < mFirstVisiblePosition)) {
            return;
        }
        View item = getChildAt(mStartPosition - mFirstVisiblePosition);
        if (item == null) {
            return;
        }

        CheckBox checkBox = (CheckBox) item.findViewWithTag(checkboxTag);
        if ((checkBox == null) || (checkBox.getVisibility() != View.VISIBLE)) {
            return;
        }
        if (checkBox.isChecked()) {
            mIsCheck = false;
        } else {
            mIsCheck = true;
        }
        checkBox.setChecked(mIsCheck);
    }

    // 上下滑动时改变CheckBox勾选状态
    // 越过开始位置时，需要恢复到未选中状态
    public void changeCheckBoxState(int index, boolean ISADDLIST) {

        // index is a child index (position minus mFirstVisiblePosition); off-screen cells are
        // skipped, and the start cell is never changed here.
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        int currIndex = mFirstVisiblePosition + index;
        View item = getChildAt(index);
        if (item == null) {
            return;
        }

        CheckBox checkBox = (CheckBox) item.findViewWithTag(checkboxTag);
        if ((checkBox == null) || (checkBox.getVisibility() != View.VISIBLE)) {
            return;
        }
        if (currIndex == mStartPosition) {
            return;
        }
        // Runs before isRightDirection so that a cell past the start switches the growing side
        // first.
        checkIsPassStartPosition(currIndex);

        // A cell is in the right direction when it lies on the growing side of the start and the
        // finger keeps moving that way; such cells get mIsCheck, and the others get false unless
        // restored.
        boolean isRightDirection = (mIsStartDirection)
                ? ((currIndex > mStartPosition) && (mCurrPosition > mPrePosition))
                : (currIndex < mStartPosition) && (mCurrPosition < mPrePosition);
        Boolean IS = isRightDirection ? mIsCheck : false;

        // ISADDLIST false is the undo path: a recorded cell on the wrong side is checked again and
        // its record dropped.
        if (!ISADDLIST) {
            if (!isRightDirection && checkedPositionList.contains(currIndex)) {
                // Boxing to Integer selects List.remove(Object), removing the position value
                // rather than the element at that index.
                checkedPositionList.remove(new Integer(currIndex));
                if (!checkBox.isChecked())
                    checkBox.setChecked(true);
            } else
                checkBox.setChecked(IS);
        } else {
            if (!checkedPositionList.contains(currIndex)) {
                // A cell checked before painting is recorded before setChecked overwrites it, so a
                // later undo can restore it.
                if (checkBox.isChecked() && isRightDirection && (mCurrPosition != mStartPosition))
                    checkedPositionList.add(currIndex);
                Log.d(TAG, " checkBox.os = " + checkBox.isChecked() + "checkBox  " + IS
                        + " checkedPositionList =" + checkedPositionList);

                checkBox.setChecked(IS);
            } else {
                // Reaching a recorded cell again counts as a return: its record is dropped and it
                // is set checked.
                checkedPositionList.remove(new Integer(currIndex));
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(true);
                }
            }
        }
    }

    private void checkIsPassStartPosition(int currPosition) {
        if (mIsStartDirection) {
            if (currPosition < mStartPosition)
                mIsStartDirection = false;
        } else {
            if (currPosition > mStartPosition)
                mIsStartDirection = true;
        }
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener);
    }
}
