/*
 * Reports the view as already at both its start and its end whatever its size or content; the view
 * itself is never asked anything and is only handed back by getView.
 */
package com.talletia.mifavor.utils.overscroll.adapters;

import android.view.View;

/**
 * A view that doesn't scroll is always at both ends.
 */
public class StaticOverScrollDecorAdapter implements IOverScrollDecoratorAdapter {
    protected final View mView;

    public StaticOverScrollDecorAdapter(View view) {
        mView = view;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public boolean isInAbsoluteStart() {
        return true;
    }

    @Override
    public boolean isInAbsoluteEnd() {
        return true;
    }
}
