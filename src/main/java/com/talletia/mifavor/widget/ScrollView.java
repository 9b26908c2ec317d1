/*
 * A subclass of the platform ScrollView under the same simple name; its three constructors pass
 * straight to the matching super constructors and it adds no behaviour of its own.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The mifavor scroll view; OverScrollDecoratorHelper gives it a vertical bounce.
 */
public class ScrollView extends android.widget.ScrollView {

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
