/*
 * Holds one tool group's card views, found once by id: its title text, a nested RecyclerView for
 * the group's shortcuts and a divider line.
 */
package com.talletia.heartyservice.mainui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;

public class ToolsGroupViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public RecyclerView groupList;
    public View deviderLine;

    public ToolsGroupViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.title);
        groupList = (RecyclerView) itemView.findViewById(R.id.features_list);
        deviderLine = itemView.findViewById(R.id.devider_line);
    }
}
