/*
 * Abstract CompositeCursorAdapter base whose constructors forward directly to the superclass and
 * which requires each subclass to provide a title for every partition index.
 */
package com.talletia.mifavor.widget;

import android.content.Context;

import com.android.common.widget.CompositeCursorAdapter;

public abstract class ZTECompositeCursorAdapter extends CompositeCursorAdapter {

    public static final String TAG = "ZTECompositeCursorAdapter";

    public ZTECompositeCursorAdapter(Context context) {
        super(context);
    }

    /**
     * initialCapacity is forwarded unchanged to the superclass.
     */
    public ZTECompositeCursorAdapter(Context context, int initialCapacity) {
        super(context, initialCapacity);
    }

    /**
     * @return The title of the specified item.
     */
    public abstract String getItemTitle(int partitionIndex);

}
