/*
 * Binds a list of IgnoreDataUsageItem to rows that each show an icon, an app name and a switch. A
 * row's switch reflects the item's mIgnore flag. Toggling the switch updates the item and writes
 * the flag through IgnoreDataUsageUtil, updating a stored record for the package and SIM or
 * inserting one. resetData swaps the backing list and refreshes the view.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.util.ArrayList;

public class IgnoreDataUsageAdapter extends BaseAdapter {
	private static final String TAG = "IgnoreDataUsageAdapter";

	private LayoutInflater mInflater; 
	private ArrayList<IgnoreDataUsageItem> list;
	private PackageManager pm; 
	private Context mContext; 

	public IgnoreDataUsageAdapter(Context context,
			ArrayList<IgnoreDataUsageItem> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		pm = context.getPackageManager(); 
		mContext = context;
	}

	public void resetData(ArrayList<IgnoreDataUsageItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() { 
		// list must be non-null. The fragment passes its own list and refills it in place, so the
		// count follows its contents.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is reordered.
		return position; 
	}

	/**
	 * Reuses convertView and its ViewHolder tag when given one; otherwise it inflates a row and
	 * caches its child views on the tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if(convertView == null){
			convertView = mInflater.inflate(
					R.layout.ignore_data_usage_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);
			viewHolder.app_name = (TextView) convertView.findViewById(R.id.app_name);
			viewHolder.permission_icon = (SwitchZTE) convertView.findViewById(R.id.permission_icon);
			ThemeUtils.getCurrentThemeColor();
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		convertView.setVisibility(View.VISIBLE);
		final IgnoreDataUsageItem ap = (IgnoreDataUsageItem) getItem(position);
		viewHolder.app_icon.setImageDrawable(InstalledPackages.getIcon(ap.mPackageName));
		viewHolder.app_name.setText(ap.getTitle()); 
		viewHolder.permission_icon.setVisibility(View.VISIBLE);
		// detach the old listener so setChecked below does not write to the database
		viewHolder.permission_icon.setOnCheckedChangeListener(null); 
		Log.d("TAG", " getView ==========================");
		// Any value other than IGNORE, NOT_IGNORE included, shows the switch off.
		if(ap.mIgnore == IgnoreDataUsageItem.IGNORE){
			viewHolder.permission_icon.setChecked(true);
		}else {
			viewHolder.permission_icon.setChecked(false);
		}
		viewHolder.permission_icon
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecked stores 0, the NOT_IGNORE value, and checked stores IGNORE (1).
						int isType = 0;
						if(isChecked){
							isType = IgnoreDataUsageItem.IGNORE;
						}
						ap.mIgnore = isType;  
						// Looks up a stored record for this package and SIM to choose between
						// update and insert, so a second toggle updates instead of inserting
						// again.
						IgnoreDataUsageItem app = IgnoreDataUsageUtil.getInstance().getIgnoreDataUsageApp(ap.mPackageName, ap.mSim);
						if(app != null){
							IgnoreDataUsageUtil.getInstance().updateIgnoreDataUsageApp(app.mPackageName, isType,app.mSim);
						}else{
							IgnoreDataUsageUtil.getInstance().insertIgnoreDataUsageApp(ap.mPackageName,isType,ap.mSim);
						}
					}
				});
		return convertView;
	} 
	 /**
	  * Holds a row's child views on the row's tag so recycled rows skip findViewById.
	  */
	 public static class ViewHolder {
		 ImageView app_icon;
		 TextView app_name;
		 SwitchZTE permission_icon; 
	}
}
