package com.talletia.mifavor.utils.overscroll.adapters;

import android.view.View;

/**
 * Tells an over-scroll decorator whether its view's content is scrolled to either end.
 */
public interface IOverScrollDecoratorAdapter {

    View getView();

    boolean isInAbsoluteStart();

    boolean isInAbsoluteEnd();
}
