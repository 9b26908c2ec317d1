/*
 * Holds one row view for a RecyclerView and looks up its nested features_list RecyclerView once,
 * when constructed.
 */
package com.talletia.heartyservice.mainui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talletia.heartyservice.R;

public class FeaturesViewHolder extends RecyclerView.ViewHolder {

    RecyclerView shortcutsList;

    public FeaturesViewHolder(View itemView) {
        super(itemView);
        shortcutsList = (RecyclerView) itemView.findViewById(
                R.id.features_list);
    }
}
