/*
 * Describes one card in the clear list. It supplies the texts, icon and colour a row displays and
 * the junk size and scanning or handled state behind it. It also covers the click action, watched
 * flag, list position and the adapter it uses to refresh its own row.
 */
package com.talletia.heartyservice.clear;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;

public interface ClearCardViewInfo {

	/**
	 * View-type codes returned by getCardViewType; the value 2 is not defined here.
	 */
	public static final int TYPE_FIX_TOP = 0;
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_TEST = 3;
	
	/**
	 * The card keeps this adapter so notifyThisCardChanged can refresh its own row.
	 */
	public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter);
	public boolean isWatched();
	public void setWatched(boolean watched);
	public int getPosition();
	public void setPosition(int position);
	public int getItemLeftBgColor();
	public Drawable getItemIcon();
	public String getItemAddition();
	public String getTitle();
	public String getJunks();
	public String getMessage();
	public String getButtonText();
	public boolean needShow();
	public void onClick(Context context);
	public boolean isScanning();
	public boolean isHandled();
	public long getJunkSize();
	public int getIndex();
	public int getCardViewType();
	public String getCommentsAfterBeingWatched();
	public void notifyThisCardChanged();
}
