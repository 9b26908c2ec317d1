/*
 * Holds the views of one clear-card row in a RecyclerView. The constructor looks each child up by
 * id once, so binding code can set icons, texts and visibility on these fields directly, without
 * repeating the lookups.
 */
package com.talletia.heartyservice.clear;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;

public class ClearCardViewHolder extends RecyclerView.ViewHolder {
    public ImageView itemIcon;
	public TextView itemAddition;
	public TextView title;
	public TextView junks;
	public TextView message;
	public TextView toDeal;
	public ImageView statusIcon;
	public TextView comments;
	public View deal_container;
	public View leftItemLayout;
	public TextView loading_progress;
	/**
	 * Starts false; nothing in this class reads or changes it, so its meaning is set by the code
	 * that binds the row.
	 */
	public boolean bSet = false;

	public ClearCardViewHolder(View itemView) {
		super(itemView);

		itemIcon = (ImageView) itemView.findViewById(R.id.item_icon);
		itemAddition = (TextView) itemView.findViewById(R.id.item_addition);
		title = (TextView) itemView.findViewById(R.id.title);
		junks = (TextView) itemView.findViewById(R.id.junks);
		message = (TextView) itemView.findViewById(R.id.message);
		toDeal = (TextView) itemView.findViewById(R.id.to_deal);
		deal_container = itemView.findViewById(R.id.deal_container);
	    leftItemLayout = itemView.findViewById(R.id.left_item_area);
		comments = (TextView) itemView.findViewById(R.id.comments);
		loading_progress = (TextView) itemView.findViewById(R.id.loading_progress);
	}
}
