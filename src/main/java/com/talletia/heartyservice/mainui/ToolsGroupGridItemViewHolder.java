/*
 * Holds one grid cell of a tools group and looks up the ShortcutItemView with id shortcut once, at
 * construction.
 */
package com.talletia.heartyservice.mainui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.mainui.shortcutpanel.ShortcutItemView;

public class ToolsGroupGridItemViewHolder extends RecyclerView.ViewHolder {
    public ShortcutItemView shortcut;

    public ToolsGroupGridItemViewHolder(View itemView) {
        super(itemView);
        shortcut = (ShortcutItemView)itemView.findViewById(R.id.shortcut);
    }
}
