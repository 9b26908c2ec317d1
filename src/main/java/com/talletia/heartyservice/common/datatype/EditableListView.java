/*
 * A long press on a row records it as the drag source. While a source is recorded, this view takes
 * every touch event itself; on release it finds the row under the finger and passes both positions
 * to the drop listener. Rows are removed only through removeItem, which forwards to the remove
 * listener. The view never reorders its adapter, so the listeners must do that.
 */
package com.talletia.heartyservice.common.datatype;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows are moved by a long press and a drag to another row; the drop listener is told
 * of the move from one position to the other.
 */
public class EditableListView extends ListView {
    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    /**
     * INVALID_POSITION means no drag is in progress.
     */
    private int mDragFrom = INVALID_POSITION;

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public EditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mDragFrom = position;
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    /** Removes row which through the remove listener. */
    public void removeItem(int which) {
        if (mRemoveListener != null) {
            mRemoveListener.remove(which);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a drag is active, every event is consumed here and none reaches ListView, so the
        // list does not scroll under the finger.
        if (mDragFrom != INVALID_POSITION) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                // A drop fires only on ACTION_UP over a different row. For example, a long press
                // on row 2 released over row 5 calls drop(2, 5). A cancel, or a release outside
                // any row or on the same row, ends the drag with no call.
                if (action == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != mDragFrom
                        && mDropListener != null) {
                    mDropListener.drop(mDragFrom, to);
                }
                // The drag source is reset on both up and cancel, so the next gesture starts
                // clean.
                mDragFrom = INVALID_POSITION;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
