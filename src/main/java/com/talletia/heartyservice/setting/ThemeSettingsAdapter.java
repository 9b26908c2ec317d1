/*
 * Shows the theme swatches and keeps a single selection among them. A click on a new swatch moves
 * the selected flag and saves the theme to `ThemeUtils`: type 0 for position 0, type 1 for any
 * other position, plus the swatch colour. It then tells the listener. `lastSelect` holds the index
 * in `mItems` of the selected item. `layoutPosition` stays -1 until the first click; until then
 * each item's own flag decides the highlight, and afterwards the clicked position does.
 */
package com.talletia.heartyservice.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.mainui.ThemeItem;
import com.talletia.heartyservice.mainui.ThemeItemView;
import com.talletia.heartyservice.mainui.ThemeItemViewHolder;

import java.util.ArrayList;

public class ThemeSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final String TAG = "ThemeSettingsAdapter";
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_CHANGE_COLOR = 1;
    private Context mContext;
    private OnThemeChangeListener onThemeChangeListener;
    /**
     * Stays 0 if no item arrives marked as selected.
     */
    private int lastSelect = 0;
    private int layoutPosition = -1;

    private ArrayList<ThemeItem> mItems;

    public interface OnThemeChangeListener {

        public void OnThemeChange(int themeType, int themeColor);
    }

    /**
     * Starts `lastSelect` at the first item flagged as selected. If several are flagged, later
     * ones are ignored.
     */
    public ThemeSettingsAdapter(Context context, ArrayList<ThemeItem> items) {
        mContext = context;
        mItems = items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                lastSelect = i;
                break;
            }
        }
    }

    public void setOnThemeChangeListener(OnThemeChangeListener listener) {
        onThemeChangeListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View fv = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.theme_item_view_holder, parent, false);
        RecyclerView.ViewHolder holder = new ThemeItemViewHolder(fv);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeItem item = mItems.get(position);
        bindItem(holder, item, position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Position 0 is reported as the default type and every other position as the colour type.
     * `onCreateViewHolder` inflates the same layout for both.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (position == 0) {
            type = TYPE_DEFAULT;
        } else {
            type = TYPE_CHANGE_COLOR;
        }
        return type;
    }

    private void bindItem(RecyclerView.ViewHolder holder, ThemeItem item, int position) {
        final ThemeItemViewHolder h = (ThemeItemViewHolder) holder;

        ThemeItemView view = h.themeItemView;

        // The tag carries the `ThemeItem` so the click handler can find it in `mItems`.
        view.setBackgroundTintList(item.stateList);
        view.setTag(item);

        if (position == 0) {
            view.setShowTitle(true);
        }

        Log.i(TAG, "Jason bindItem position = " + position + ", layoutPosition = "
                        + layoutPosition + ", info.selected =" + item.selected);
        // Before any click, the item's flag decides the highlight and `lastSelect` is kept in step
        // with it. After a click, only the clicked layout position is highlighted.
        if (layoutPosition == -1) {
            if (item.selected) {
                view.setSelected(true);
                lastSelect = position;
            } else {
                view.setSelected(false);
            }
        } else {
            if (position == layoutPosition) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is recorded even when the already selected swatch is clicked again,
                // so the highlight follows the last click.
                layoutPosition = h.getLayoutPosition();
                ThemeItem current = (ThemeItem) v.getTag();

                int index = mItems.indexOf(current);

                Log.i(TAG, "Jason ThemeSetting index = " + index + ", lastSelect ="
                                + lastSelect + ", layoutPosition =" + layoutPosition);
                // Clicking the current swatch changes no flags and saves nothing; it only triggers
                // the refresh below.
                if (lastSelect != index) {
                    ThemeItem lastItem = mItems.get(lastSelect);
                    lastItem.setSelected(false);
                    current.setSelected(true);
                    lastSelect = index;

                    // Index 0 becomes type 0 (the default preview) and any other index becomes
                    // type 1. For example, clicking index 3 saves type 1 with item 3's colour.
                    if (index == 0)
                        ThemeUtils.setCurrentThemeType(0);
                    else
                        ThemeUtils.setCurrentThemeType(1);
                    ThemeUtils.setCurrentThemeColor(current.color);

                    if (onThemeChangeListener != null) {
                        onThemeChangeListener.OnThemeChange(
                                ThemeUtils.getCurrentThemeType(), current.color);
                    }
                }
                // A full rebind is needed so every visible swatch re-checks itself against
                // `layoutPosition` and the old highlight clears.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * This handler swaps the selected flags and refreshes only the old and new rows. It does not
     * write to `ThemeUtils` or call the listener.
     */
    @Override
    public void onClick(View v) {
        ThemeItem current = (ThemeItem) v.getTag();

        int index = mItems.indexOf(current);

        if (lastSelect != index) {
            ThemeItem lastItem = mItems.get(lastSelect);
            lastItem.setSelected(false);
            notifyItemChanged(lastSelect);

            current.setSelected(true);
            notifyItemChanged(index);
            lastSelect = index;
        }
    }

}
