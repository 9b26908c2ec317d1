/*
 * Turns the shared list of ShortcutItemInfo into rows, inflating an AddShortcutsItemViewHolder for
 * each and filling its title, state icon and theme tint at bind time. The list is held by
 * reference, so pinned flags changed by the activity show after notifyDataSetChanged.
 */
package com.talletia.heartyservice.setting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.privacy.PrivacyFacade;

import java.util.List;

public class AddShortcutsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ShortcutItemInfo> itemInfos;
    private Context context;

    public AddShortcutsRecyclerViewAdapter(Context context, List<ShortcutItemInfo> items) {
        this.context = context;
        this.itemInfos = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.add_shortcuts_item_view, parent, false);
        RecyclerView.ViewHolder viewHolder = new AddShortcutsItemViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AddShortcutsItemViewHolder itemViewHolder = (AddShortcutsItemViewHolder) viewHolder;
        ShortcutItemInfo itemInfo = itemInfos.get(position);
        // Each item must carry an intent with a non-null action. The privacy entry's title is
        // fetched on every bind and written back into the item, so the shortcut name and id follow
        // the current entry name.
        if (itemInfo.intent.getAction().equals("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_START")) {
            String title = PrivacyFacade.getEnterName();
            itemInfo.title = title;
        }
        itemViewHolder.title.setText(itemInfo.title);
        itemViewHolder.setItemInfo(context, itemInfo);
        // Re-reading the theme color on each bind lets rows pick up a theme change whenever they
        // are rebound.
        int themeColor = ThemeUtils.getCurrentThemeColor();
        itemViewHolder.icon.setSupportBackgroundTintList(ColorStateList.valueOf(themeColor));
    }

    @Override
    public int getItemCount() {
        return itemInfos.size();
    }
}
