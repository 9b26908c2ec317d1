package com.talletia.mifavor.utils.overscroll;

import android.view.View;

/**
 * An over-scroll effect attached to a view.
 */
public interface IOverScrollDecor {

    View getView();

    /**
     * True while the user drags the view past its edge.
     */
    boolean getIsBeingDragged();
}
