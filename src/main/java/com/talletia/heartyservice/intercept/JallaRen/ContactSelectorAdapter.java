package com.talletia.heartyservice.intercept.JallaRen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import java.util.ArrayList;

/**
 * Rows of ContactSelectorActivity: title, info and time of each item, with its check box. The
 * list is shared with the activity, which toggles the selection on item clicks.
 */
public class ContactSelectorAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ContactSelectorActivity.ContactSelectorItem> mDataList;

	public ContactSelectorAdapter(Context context, ArrayList<ContactSelectorActivity.ContactSelectorItem> listdata) {
		mDataList = listdata;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<ContactSelectorActivity.ContactSelectorItem> listdata) {
		mDataList = listdata;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_check, null);
		}
		ContactSelectorActivity.ContactSelectorItem item = mDataList.get(position);
		((TextView) convertView.findViewById(R.id.item_top)).setText(item.getTitleText());
		((TextView) convertView.findViewById(R.id.item_bottomleft)).setText(item.getInfoText());
		((TextView) convertView.findViewById(R.id.item_bottomright)).setText(item.getTimeText());
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_check);
		checkBox.setChecked(item.isSelected());
		// Clicks go to the list row, which toggles the box.
		checkBox.setClickable(false);
		checkBox.setVisibility(item.isSingleSelect() ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
