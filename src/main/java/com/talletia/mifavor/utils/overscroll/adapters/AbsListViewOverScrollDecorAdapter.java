package com.talletia.mifavor.utils.overscroll.adapters;

import android.view.View;
import android.widget.AbsListView;

/**
 * A list or grid is at an end when it can't scroll further that way.
 */
public class AbsListViewOverScrollDecorAdapter implements IOverScrollDecoratorAdapter {
    protected final AbsListView mView;

    public AbsListViewOverScrollDecorAdapter(AbsListView view) {
        mView = view;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public boolean isInAbsoluteStart() {
        return !mView.canScrollList(-1);
    }

    @Override
    public boolean isInAbsoluteEnd() {
        return !mView.canScrollList(1);
    }
}
