/*
 * A RecyclerView that lays its rows out as a vertical list: both constructors install a
 * LinearLayoutManager, which is vertical by default, so callers only need to set the adapter.
 */
package com.talletia.heartyservice.common.ui.expandable;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list for an ExpandableAdapter.
 */
public class ExpandableRecyclerView extends RecyclerView {

    public ExpandableRecyclerView(Context context) {
        this(context, null);
    }

    public ExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
