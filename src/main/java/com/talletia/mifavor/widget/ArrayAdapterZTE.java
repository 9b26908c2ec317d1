/*
 * ArrayAdapter whose dropdown rows get background drawables chosen by position, so the popup
 * list's top, middle and bottom rows have their own corner shapes. The constructors only pass
 * their arguments on to ArrayAdapter.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talletia.extres.R;

import java.util.List;

public class ArrayAdapterZTE<T> extends ArrayAdapter<T> {

    public ArrayAdapterZTE(Context context, int resource) {
        super(context, resource);
    }

    public ArrayAdapterZTE(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public ArrayAdapterZTE(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    public ArrayAdapterZTE(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ArrayAdapterZTE(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public ArrayAdapterZTE(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * 给PopupWindow的ListView添加背景
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The row comes from ArrayAdapter, so only its background is changed here.
        View view = super.getDropDownView(position, convertView, parent);
        // Example with 3 items: position 0 gets the top-corner background, position 1 the plain
        // one and position 2 the bottom-corner one. A single item gets all four corners, since it
        // is both first and last.
        if (view != null && getCount() > 0) {
            //one item included..
            if(getCount() == 1) {
                view.setBackgroundResource(R.drawable.popupwindow_list_item_bg_all_corner);
                return view;
            }
            //top and bottom mutually exclusive..
            if (position == 0) {
                view.setBackgroundResource(R.drawable.popupwindow_list_item_bg_top_corner);
            } else if (position == getCount() - 1) {
                view.setBackgroundResource(R.drawable.popupwindow_list_item_bg_bottom_corner);
            } else {
                view.setBackgroundResource(R.drawable.popupwindow_list_item_bg);
            }
        }

        return view;
    }
}
