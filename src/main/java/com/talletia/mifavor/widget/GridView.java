package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The mifavor grid view; OverScrollDecoratorHelper gives it a vertical bounce.
 */
public class GridView extends android.widget.GridView {

    public GridView(Context context) {
        super(context);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
