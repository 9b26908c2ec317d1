package com.talletia.heartyservice.mainui;

import android.view.View;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.talletia.heartyservice.R;

/**
 * A tool shown as a list row: its icon, its title, and the row that takes the click.
 */
public class ToolsGroupListItemViewHolder extends RecyclerView.ViewHolder {
    public View listContainer;
    public View leftIcon;
    public TextView title;

    public ToolsGroupListItemViewHolder(View itemView) {
        super(itemView);
        listContainer = itemView.findViewById(R.id.list_container);
        leftIcon = itemView.findViewById(R.id.left_icon);
        title = (TextView) itemView.findViewById(R.id.item_title);
    }
}
