/*
 * Wraps a ThemeItemView as a recycler view holder. The constructor casts the item view, so it must
 * be a ThemeItemView. The click handler does nothing.
 */
package com.talletia.heartyservice.mainui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ThemeItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ThemeItemView themeItemView;

    public ThemeItemViewHolder(View itemView) {
        super(itemView);
        themeItemView= (ThemeItemView)itemView;
    }

    @Override
    public void onClick(View view) {

    }
}
