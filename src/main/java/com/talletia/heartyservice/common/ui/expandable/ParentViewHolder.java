package com.talletia.heartyservice.common.ui.expandable;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a group row of an ExpandableAdapter; its views are looked up once by id.
 */
public class ParentViewHolder<P> extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(P parent) {
    }

    public View getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }
}
