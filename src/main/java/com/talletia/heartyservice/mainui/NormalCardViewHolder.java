/*
 * Caches the widgets of one card row so a RecyclerView adapter can fill them on each bind without
 * searching the view tree again.
 */
package com.talletia.heartyservice.mainui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;

public class NormalCardViewHolder extends RecyclerView.ViewHolder {
	public ImageView itemIcon;
	public TextView itemAddition;
	public TextView title;
	public TextView message;
	public Button toDeal;
	public Button knew;
	public View leftItemLayout;
	public View statusContainer;
	public TextView comments;
	public TextView statusTitle;
	public ImageView statusIcon;
	
	/**
	 * Each lookup runs once per inflated row. A cast fails if an id names a widget of another
	 * type, and an id missing from the layout leaves its field null, so binding code must match
	 * the inflated layout.
	 */
	public NormalCardViewHolder(View rootView) {
		super(rootView);
		itemIcon = (ImageView) rootView.findViewById(R.id.item_icon);
		itemAddition = (TextView) rootView.findViewById(R.id.item_addition);
		title = (TextView) rootView.findViewById(R.id.title);
		message = (TextView) rootView.findViewById(R.id.message);
		toDeal = (Button) rootView.findViewById(R.id.to_deal);
		leftItemLayout = rootView.findViewById(R.id.left_item_area);
		statusContainer = rootView.findViewById(R.id.status_info_container);
		comments = (TextView) rootView.findViewById(R.id.comments);
		statusTitle = (TextView) rootView.findViewById(R.id.status_title);
		statusIcon = (ImageView) rootView.findViewById(R.id.status_icon);
		knew = (Button) rootView.findViewById(R.id.knew);
	}

	
}
