package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab layout of the main screen's pages: a PagerSecond.
 */
public class TabLayoutZTE extends PagerSecond {

    public TabLayoutZTE(Context context) {
        super(context);
    }

    public TabLayoutZTE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutZTE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
