/*
 * Extends ListView so that a drag starting inside an item's tagged checkbox column toggles that
 * row and paints the same state onto each row the finger passes. Near either edge it auto-scrolls
 * one row at a time. dispatchTouchEvent consumes ACTION_DOWN when it lands in the column and calls
 * setStartCheckBoxState to fix mIsChecked, then on each position change feeds rows to
 * changeCheckBoxState. checkedPositionList records rows that were checked before being painted, so
 * moving back past them restores them. Touches outside the column, or on items without a visible
 * tagged view, go to ListView.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ScrollCheckboxListView extends ListView {

    // 滑动速度，数值越大，滑动越慢
    public static final int SCROLL_SPEED = 6;
    private static final String TAG = "ScrollCheckboxListView";
    /**
     * CheckBox layout 的 setTag 属性，此类使用byID找不到CheckBox，只能使用
     * findViewWithTag(CHECK_TAG)函数查找，故在item.xml中添加CheckBox时，必须
     * setTag属性为CHECK_TAG值
     */
    public static final String CHECK_TAG = "checkbox_layout";
    // 勾选框X坐标位置
    private float mCheckBoxX = -1;
    // 勾选框的宽度
    private int mCheckBoxWidth = -1;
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
    /**
     * 记录上一次触碰屏幕时的位置坐标
     */
    private int mPreY;

    // 记录是否向上滑动，默认是向下
    private boolean mUpOrDown = false;
    // 记录是否第一次移动
    private boolean mIsFirstMove = false;

    /**
     * Counts MOVE events in an edge zone; each one that is a multiple of mScrollSpeed jumps the
     * list by a row.
     */
    private int mCount = 0;

    // 查找CheckBox所用的Tag
    private String checkboxTag = CHECK_TAG;

    /**
     * Rows that were checked before the drag overwrote them; moving back checks them again from
     * here.
     */
    private List<Integer> checkedPositionList = new ArrayList<Integer>();
    /**
     * State painted onto rows: true unless the start row was already checked.
     */
    private boolean mIsChecked = true;
    private int mItemHeight;

    public ScrollCheckboxListView(Context context) {
        super(context);
    }

    public ScrollCheckboxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Values below 1 are ignored, keeping the divisor of mCount % mScrollSpeed at least 1.
     */
    public void setScrollSpeed(int rate) {
        if (rate >= 1)
            mScrollSpeed = rate;
    }

    public void setCheckTag(String str) {
        if (!str.isEmpty())
            checkboxTag = str;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean isSuccess = true;

        // Refreshed per event since auto-scroll moves the first visible row; every child index is
        // position minus this.
        mFirstVisiblePosition = getFirstVisiblePosition();
        int lastPosition = getLastVisiblePosition();

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {

            int x = (int) ev.getX();
            int y = (int) ev.getY();

            mPreY = y;
            mIsSetStartPosition = true;

            mCurrPosition = mStartPosition = pointToPosition(x, y); // 获取当前滑动的位置
            mPrePosition = mStartPosition;
            // checkBox变化状态列表初始化
            checkedPositionList.clear();
            mIsChecked = true; // 初始化勾选状态,防止上次的mIsChecked=false,而这次没有再次赋值
            mIsNeedScrollCheck = false;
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
            mItemHeight = item.getHeight();

            // Only the bounds of the tagged view are used here; setStartCheckBoxState and
            // changeCheckBoxState look it up again as a CheckBox.
            View checkBoxContainer = item.findViewWithTag(checkboxTag);
            if ((checkBoxContainer == null)
                    || (checkBoxContainer.getVisibility() != View.VISIBLE)) {
                mIsNeedScrollCheck = false;
                Log.e(TAG, "dispatchTouchEvent-->", new Throwable(
                        "Cannot get CheckBoxContainer!"));
                break;
            }

            mCheckBoxWidth = checkBoxContainer.getWidth();
            int[] location = new int[2];
            checkBoxContainer.getLocationOnScreen(location);
            int[] listLocation = new int[2];
            getLocationOnScreen(listLocation);
            // Subtracting the list's screen position gives the view's left edge in the list's own
            // coordinates, matching ev.getX(). Example: a view at screen x 300 in a list at 20,
            // width 60, gives a band of 280 to 340.
            mCheckBoxX = location[0] - listLocation[0]; // 获取X方向相对列表的坐标

            if (!(x >= mCheckBoxX && x <= (mCheckBoxX + mCheckBoxWidth))) {
                mIsNeedScrollCheck = false;
                break;
            }

            Log.d(TAG, "dispatchTouchEvent() DOWN mStartPosition: "
                    + mStartPosition);

            mIsNeedScrollCheck = true;
            mIsFirstMove = true;

            setStartCheckBoxState();
            // A press in the checkbox column is consumed and never reaches ListView.
            return isSuccess;
        }
        case MotionEvent.ACTION_MOVE: {

            int currentX = (int) ev.getX();
            int currentY = (int) ev.getY();

            // 获取当前触摸点的位置坐标
            mCurrPosition = pointToPosition(currentX, currentY);

            // 不需要滑动勾选时,直接执行滑动
            if (!mIsNeedScrollCheck || -1 == mFirstVisiblePosition
                    || -1 == lastPosition || -1 == mCurrPosition) {
                // Presses outside the column, or moves off any item, go to ListView through the
                // final super call.
                break;
            }

            // Rows are handled only when the finger enters a new position inside the checkbox
            // band; moves outside the band still auto-scroll below.
            if (mCurrPosition != mPrePosition) {
                // 判断手指是否处于CheckBox的横坐标范围
                if ((currentX >= mCheckBoxX)
                        && (currentX <= mCheckBoxX + mCheckBoxWidth)) {
                    // The first position change sets the direction from the vertical move. Later,
                    // a reversal flips mUpOrDown and reprocesses the row being left so
                    // changeCheckBoxState can undo it.
                    if (mIsFirstMove) {
                        mIsFirstMove = false;
                        // 第一次移动时根据滑动方向初始化滑动方向
                        if (currentY >= mPreY) {
                            mUpOrDown = false;
                        } else {
                            mUpOrDown = true;
                        }
                    } else if ((mCurrPosition > mPrePosition) && mUpOrDown) {
                        mUpOrDown = false;
                        changeCheckBoxState(mPrePosition - mFirstVisiblePosition);
                    } else if ((mCurrPosition < mPrePosition) && !mUpOrDown) {
                        mUpOrDown = true;
                        changeCheckBoxState(mPrePosition - mFirstVisiblePosition);
                    }

                    changeCheckBoxState(mCurrPosition - mFirstVisiblePosition);
                }
            }
            
            // 手指接近底部时向下自动滚动
            if (mCurrPosition >= lastPosition-1  && currentY > mPreY ) {
                // 向下滑动
                // 用count进行计数，实现延时的效果
                if (mCount % mScrollSpeed == 0) {
                    // 让滚动条每次滑动一个Index
                    setSelection(mFirstVisiblePosition + 1);
                }
                // The list jumps a row whenever the count is a multiple of mScrollSpeed; with the
                // default of 6 that is every sixth event in the zone, and the speed never changes
                // during a gesture.
                mCount++;
            } else if (mCurrPosition <= mFirstVisiblePosition  && currentY < mPreY) {
                // 向上滑动
                // 用count进行计数，实现延时的效果
                if (mCount % mScrollSpeed == 0) {
                    // 让滚动条每次滑动一个Index
                    setSelection(mFirstVisiblePosition - 1);
                }
                mCount++;
            }
            // 记录触摸过的坐标
            mPreY = currentY;
            // Both values are stored on every MOVE that gets this far, so the direction tests
            // compare with the previous event.
            mPrePosition = mCurrPosition;

            // Every valid MOVE of a scroll-check gesture is consumed.
            return isSuccess;
        }
        case MotionEvent.ACTION_UP: {
            if (mIsNeedScrollCheck) {
                mCount = 0;
                // Lifting after a scroll-check is not passed to ListView, and mCount restarts for
                // the next gesture.
                return false;
            }
            break;
        }
        default:
            break;
        }

        isSuccess = super.dispatchTouchEvent(ev);
        return isSuccess;
    }

    // 设置开始的勾选状态
    private void setStartCheckBoxState() {
        // Only a start row at or below the first visible row is handled; the flag is set on every
        // ACTION_DOWN.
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
        // A checked start row is recorded and turned off, so every painted row then gets false; an
        // unchecked one is turned on and mIsChecked stays true.
        if (checkBox.isChecked()) {
            checkedPositionList.add(mStartPosition);
            mIsChecked = false;
        }
        checkBox.setChecked(mIsChecked);
    }

    // 滑动时改变CheckBox勾选状态
    // 越过开始位置时，需要恢复到未选中状态
    public void changeCheckBoxState(int index) {
        // index is a child index, and off-screen rows are skipped. The start row is not excluded,
        // so it can be recorded and restored here too.
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        View item = getChildAt(index);
        if (item == null) {
            return;
        }

        CheckBox checkBox = (CheckBox) item.findViewWithTag(checkboxTag);
        if ((checkBox == null) || (checkBox.getVisibility() != View.VISIBLE)) {
            return;
        }

        int currIndex = mFirstVisiblePosition + index;
        Log.d(TAG, "dispatchTouchEvent--> currIndex: " + currIndex);

        // Extending block: the finger is at or beyond the start in its current direction, so the
        // row is recorded if checked, then painted with mIsChecked. When mCurrPosition equals
        // mStartPosition, this block and the next both run, in this order.
        if (!mUpOrDown && (mCurrPosition >= mStartPosition)
                || mUpOrDown && (mCurrPosition <= mStartPosition)) {
            // 向下滑动或者向上滑动后勾选状态越过开始位置重新回到开始位置
            if (checkBox.isChecked()) {
                checkedPositionList.add(currIndex);
            }
            checkBox.setChecked(mIsChecked);
        }

         // Retreating block: the finger has come back toward the start, so a row not in
         // checkedPositionList is cleared, and a recorded row is dropped from the list and checked
         // again.
         if (mUpOrDown && (mCurrPosition >= mStartPosition)
                 || !mUpOrDown && (mCurrPosition <= mStartPosition)) {
            // 向上滑动或者向下滑动后勾选状态越过开始位置重新回到开始位置，恢复原来状态
            if (!checkedPositionList.contains(currIndex)) {
                checkBox.setChecked(false);
            } else {
                // Boxing selects List.remove(Object), so the position value is removed, not the
                // element at that index.
                checkedPositionList.remove(new Integer(currIndex));
                if (!checkBox.isChecked())
                    checkBox.setChecked(true);
            }
        }
    }

}
