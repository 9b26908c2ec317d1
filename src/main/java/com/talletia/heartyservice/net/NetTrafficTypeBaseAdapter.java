/*
 * Shows one row per network-traffic type, each with a name and an on/off switch, and turns a
 * switch click into a change of one app's network permission. setData supplies the MenuItem rows.
 * getView binds each row and attaches an OnCheckedListener that carries the row's name and
 * package. The listener builds a NetTrafficControlItem and routes it by name to the data, Wi-Fi or
 * background handler. Those handlers call the NetTrafficContoler singleton and, when switching on,
 * clear the not-remind flag for the package.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.util.ArrayList;
import java.util.List;

public class NetTrafficTypeBaseAdapter extends BaseAdapter{
	private List<MenuItem> items;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Holds the holder of the row most recently bound; it is shared across getView calls and only
	 * meaningful within a single call.
	 */
	private ViewHolder viewHolder;

	public NetTrafficTypeBaseAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = new ArrayList<MenuItem>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MenuItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {
		// A new row is inflated and its views cached in a ViewHolder stored as the tag; a recycled
		// row reuses that tag, so findViewById runs once per row view.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.net_traffic_type_baseadapter_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) contentView.findViewById(R.id.name);
			viewHolder.switchZTE = (SwitchZTE) contentView.findViewById(R.id.switch_btn);
			contentView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) contentView.getTag();
		}
		MenuItem menuItem = items.get(position);
		String name = menuItem.getName();
		viewHolder.name.setText(name);
		if (menuItem.isOn()) {
			viewHolder.switchZTE.setChecked(true);
		}else {
			viewHolder.switchZTE.setChecked(false);
		}
		// A fresh listener is set on every bind, so a recycled switch acts for the item it now
		// shows rather than the one it showed before.
		viewHolder.switchZTE.setOnClickListener(new OnCheckedListener(name, menuItem.getPkgInfo()));
		return contentView;
	}
	
	static class ViewHolder {
		TextView name;
		SwitchZTE switchZTE;
	}
	
	static class MenuItem {
		private String name;
		/**
		 * New items start switched on until setOn says otherwise.
		 */
		private boolean isOn = true;
		private PackageInfo pkgInfo;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isOn() {
			return isOn;
		}

		public void setOn(boolean isOn) {
			this.isOn = isOn;
		}

		public PackageInfo getPkgInfo() {
			return pkgInfo;
		}

		public void setPkgInfo(PackageInfo pkgInfo) {
			this.pkgInfo = pkgInfo;
		}
	}
	
	class OnCheckedListener implements View.OnClickListener {
		private String name;
		private PackageInfo pkgInfo;
		
		public OnCheckedListener(String name, PackageInfo pkgInfo) {
			super();
			this.name = name;
			this.pkgInfo = pkgInfo;
		}

		@Override
		public void onClick(View view) {
			// Items without package info do nothing on click.
			if(pkgInfo != null){
				SwitchZTE button = (SwitchZTE) view;
				// The clicked switch's isChecked is taken as the requested state. The app's
				// current settings are gathered alongside it: the Wi-Fi checked value (default 1),
				// the permission type for category 24, and the background restriction for the
				// app's uid.
				boolean isChecked = button.isChecked();
				PackageInfo pi = pkgInfo;
				int mOperateLockOpened = NetManagermentUtils.getInstance(context).getWifiCheckedInt(pi.packageName, 1);
				int permissionType = PermissionSettingUtils.getInstance().getAppCategoryPermissionType(24, pi.packageName);
				NetTrafficControlItem ap = new NetTrafficControlItem(context, pi, permissionType, mOperateLockOpened, NetManagermentUtils.getInstance(context).getAppRestrictBackground(pi.applicationInfo.uid));
				String[] stringArray = context.getResources().getStringArray(R.array.net_traffic_type);
				// The row is matched to an action by comparing its name, ignoring case, with
				// entries 0, 1 and 2 of the net_traffic_type array; a name matching none does
				// nothing.
				if (stringArray[0].equalsIgnoreCase(name)) {
					setDataInternetPermisson(context, ap, isChecked);
				}else if (stringArray[1].equalsIgnoreCase(name)) {
					setWifiInternetPermisson(context, ap, isChecked);
				}else if (stringArray[2].equalsIgnoreCase(name)) {
					setDataBackgroundInternetPermisson(context, ap, isChecked);
				}
			}
			
		}
		
	}
	
	private void setDataInternetPermisson(Context context, NetTrafficControlItem ap, boolean isChecked){
		
		// The controller is skipped in two cases: permission type 0 with the switch checked, and
		// type 1 with it unchecked. For example, type 0 unchecked, or any other type either way,
		// reaches switchAppInternetPermisson.
		if (!(ap.getPermissonType() == 0 && isChecked)
				&& !(ap.getPermissonType() == 1 && !isChecked)) {
			NetTrafficContoler.getInstance().switchAppInternetPermisson(context, ap, isChecked);
			if(isChecked){
				// Only switching on clears the not-remind flag; the 0 here matches the background
				// handler, while the Wi-Fi handler passes 1.
				NetTrafficUtils.setNetDeniedNotRemind(ap.getPackageinfo().packageName, 0, false);
			}
		}
	}
	
	private void setWifiInternetPermisson(Context context, NetTrafficControlItem ap, boolean isChecked){
		NetTrafficContoler.getInstance().switchWifiInternetPermisson(context, ap, isChecked);
		if(isChecked){
			NetTrafficUtils.setNetDeniedNotRemind(ap.getPackageinfo().packageName, 1, false);
		}
	}
	
	private void setDataBackgroundInternetPermisson(Context context, NetTrafficControlItem ap, boolean isChecked){
		NetTrafficContoler.getInstance().switchAppRestrictBackground(context, ap, isChecked);
		if(isChecked){
			NetTrafficUtils.setNetDeniedNotRemind(ap.getPackageinfo().packageName, 0, false);
		}
	}
	
	/**
	 * A null list is ignored and the current rows are kept; otherwise the given list is held by
	 * reference and the view refreshed.
	 */
	public void setData(List<MenuItem> items){
		if(items != null){
			this.items = items;
			notifyDataSetChanged();
		}
	}
}
