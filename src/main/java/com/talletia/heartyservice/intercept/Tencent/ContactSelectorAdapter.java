/*
 * Renders ContactSelectorActivity.ContactSelectorItem rows as a title, an info line, a time and a
 * checkbox showing whether each item is selected. The check area is hidden for single-select
 * items. The adapter keeps the caller's CopyOnWriteArrayList by reference, so changes the caller
 * makes show up after notifyDataSetChanged. Reading a CopyOnWriteArrayList works on a snapshot, so
 * another thread can change it while rows are being drawn.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.mifavor.widget.CheckBoxZTE;

import java.util.concurrent.CopyOnWriteArrayList;

public class ContactSelectorAdapter extends BaseAdapter {
	public final static int MANUAL_ADD = 0;
	public final static int CONTACTS_PICK = 1;
	public final static int CALL_LOGS_PICK = 2;
	public final static int MESSAGE_LOGS_PICK = 3;
	public final static int CONTACTS_GROUP_PICK = 4;
	public final static String Manner = "manner";

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Starts empty so that getCount returns 0 when the constructor is given null.
	 */
	private CopyOnWriteArrayList<ContactSelectorActivity.ContactSelectorItem> mDataList = new CopyOnWriteArrayList<ContactSelectorActivity.ContactSelectorItem>();

	public ContactSelectorAdapter(Context context,
			CopyOnWriteArrayList<ContactSelectorActivity.ContactSelectorItem> listdata) {
		mContext = context;
		if (listdata != null) {
			mDataList = listdata;
		}
		mInflater = LayoutInflater.from(context);
	}

	public void setData(CopyOnWriteArrayList<ContactSelectorActivity.ContactSelectorItem> listdata) {
		// Replaces the reference without copying it and does not redraw the list.
		mDataList = listdata;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_check, null);

			itemView = new ItemView();
			itemView.layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);

			itemView.title = (TextView) convertView
					.findViewById(R.id.item_top);
			itemView.info = (TextView) convertView
					.findViewById(R.id.item_bottomleft);
			itemView.time = (TextView) convertView
					.findViewById(R.id.item_bottomright);
			itemView.checkBox = (CheckBoxZTE) convertView
					.findViewById(R.id.item_check);

			ThemeUtils.getCurrentThemeColor();
			itemView.checkarea = (LinearLayout) convertView
					.findViewById(R.id.item_check_area);

			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		ContactSelectorActivity.ContactSelectorItem item = mDataList.get(position);

		itemView.title.setText(item.getTitleText());
		itemView.info.setText(item.getInfoText());
		// Made visible on every bind, because recycled rows keep whatever visibility they had
		// before.
		itemView.time.setVisibility(View.VISIBLE);
		itemView.time.setText(item.getTimeText());

		// The checked state is set again from the item each time, since a recycled row may still
		// show another item's state.
		itemView.checkBox.setChecked(item.isSelected());
		// The checkbox and its area take no clicks, so a tap goes to the list row itself.
		itemView.checkBox.setClickable(false);
		itemView.checkarea.setClickable(false);
		// Both branches set the visibility, so a recycled row never keeps the previous item's
		// state.
		if (item.isSingleSelect()) {
			itemView.checkarea.setVisibility(View.GONE);
		} else {
			itemView.checkarea.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	static class ItemView {
		LinearLayout layout;
		TextView title;
		TextView info;
		TextView time;
		CheckBoxZTE checkBox;
		LinearLayout checkarea;
	}
}
