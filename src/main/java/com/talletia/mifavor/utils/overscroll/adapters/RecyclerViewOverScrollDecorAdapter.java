package com.talletia.mifavor.utils.overscroll.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A recycler view is at an end when it can't scroll further that way, along the axis its layout
 * manager scrolls (vertical unless it scrolls only horizontally).
 */
public class RecyclerViewOverScrollDecorAdapter implements IOverScrollDecoratorAdapter {
    protected final RecyclerView mView;

    public RecyclerViewOverScrollDecorAdapter(RecyclerView view) {
        mView = view;
    }

    @Override
    public View getView() {
        return mView;
    }

    private boolean isHorizontal() {
        RecyclerView.LayoutManager lm = mView.getLayoutManager();
        return lm != null && lm.canScrollHorizontally() && !lm.canScrollVertically();
    }

    @Override
    public boolean isInAbsoluteStart() {
        return isHorizontal() ? !mView.canScrollHorizontally(-1) : !mView.canScrollVertically(-1);
    }

    @Override
    public boolean isInAbsoluteEnd() {
        return isHorizontal() ? !mView.canScrollHorizontally(1) : !mView.canScrollVertically(1);
    }
}
