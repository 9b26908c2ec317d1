/*
 * Binds a list of GarbageChildItem entries to rows of speed_garbage_clear_item, each showing an
 * icon, a name, a subhead, a formatted size and a checkbox. The adapter keeps a reference to the
 * caller's list rather than a copy, so it reads and writes those same items. A checkbox click
 * stores the new state on the item and on the AppFileInfo in its tag, then hands that AppFileInfo
 * to the callback given to setOnClickCallback.
 */
package com.talletia.heartyservice.speedup.musicJunk;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.speedup.GarbageChildItem;
import com.talletia.heartyservice.speedup.OnClickCallback;

import java.util.List;

/**
 * Rows of the music junk page: one checkable music file each. Checking a row reports the file to
 * mMusicOnClickCallback, which keeps the clean button's total.
 */
public class MusicListAdapter extends BaseAdapter {
	public List<GarbageChildItem> listItems;
	public OnClickCallback mMusicOnClickCallback;
	private Context mContext;
	private LayoutInflater mInflater;

	public MusicListAdapter(Context context, List<GarbageChildItem> listItems) {
		this.mContext = context;
		this.listItems = listItems;
		mInflater = LayoutInflater.from(context);
	}

	public void setOnClickCallback(OnClickCallback onClickListener) {
		mMusicOnClickCallback = onClickListener;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list view never asks getView for one.
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and a reused view still holds its previous item's contents, so every
		// field below is set again on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.speed_garbage_clear_item, parent, false);
		}
		final GarbageChildItem child = listItems.get(position);
		((ImageView) convertView.findViewById(R.id.itemImage)).setImageDrawable(child.icon);
		((TextView) convertView.findViewById(R.id.refName)).setText(child.name);
		((TextView) convertView.findViewById(R.id.subhead)).setText(child.subhead);
		((TextView) convertView.findViewById(R.id.itemsize)).setText(
				Formatter.formatFileSize(mContext, child.childsize));
		final CheckBox childItemCheck = (CheckBox) convertView.findViewById(R.id.childItemCheck);
		// The checkbox is set from the item on every bind so a recycled row never shows another
		// file's state; setChecked doesn't fire the click listener, so binding never reports a
		// change.
		childItemCheck.setChecked(child.isChecked);
		// A new listener per bind captures this row's child and replaces the one left from the
		// row's previous item.
		childItemCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				child.isChecked = childItemCheck.isChecked();
				// The item's tag must be an AppFileInfo; any other tag throws ClassCastException
				// on the first click.
				AppFileInfo appFileInfo = (AppFileInfo) child.tag;
				appFileInfo.isChecked = child.isChecked;
				if (mMusicOnClickCallback != null) {
					mMusicOnClickCallback.onTrashInfoSelectedChanged(appFileInfo);
				}
			}
		});
		return convertView;
	}
}
