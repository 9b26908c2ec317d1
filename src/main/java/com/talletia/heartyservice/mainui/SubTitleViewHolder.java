/*
 * Holds a list row's sub-title TextView, found once when the holder is created so binding code can
 * set its text without searching the row again.
 */
package com.talletia.heartyservice.mainui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;

public class SubTitleViewHolder extends RecyclerView.ViewHolder {

    public TextView subTitle;

    public SubTitleViewHolder(View itemView) {

        super(itemView);
        // Fails with a cast error if the sub_title view is not a TextView, and leaves the field
        // null if the row has no such view.
        subTitle = (TextView)itemView.findViewById(R.id.sub_title);
    }
}
