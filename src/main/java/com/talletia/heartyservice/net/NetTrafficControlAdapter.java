/*
 * Binds a list of NetTrafficControlItem rows to list rows that show an app icon, the app label and
 * two checkboxes, one for mobile data access and one for WLAN access. getView reuses row views
 * through a ViewHolder kept as the view tag. It takes icons from a shared package-name-to-icon map
 * and queues a load on mAsynLoadIcon when the map has no icon. Each checkbox's listener sends the
 * toggle to NetTrafficContoler for the row's item. resetData swaps in a new list, and
 * destroyAsynLoadDetail tears down the shared icon loader.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.AppIconDetail;
import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.mifavor.widget.CheckBoxZTE;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetTrafficControlAdapter extends BaseAdapter {

	private static final String TAG = "NetTraffControlAdapter";

	private Context mContext;

	private LayoutInflater mInflater;

	private List<NetTrafficControlItem> list;

	private PackageManager pm;

	private WifiDataBaseAdapter mDBHelper;

	/**
	 * Maps package names to icons, taken from InstalledPackages; it may be null here, so getView
	 * tries to fetch it again on each bind until it is non-null.
	 */
	private Map<String, Drawable> appIconPool;


	public NetTrafficControlAdapter(Context context, List<NetTrafficControlItem> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.pm = context.getPackageManager();
		this.mContext = context;
		this.mDBHelper = WifiDataBaseAdapter.getInstance();
		appIconPool = InstalledPackages.getInstance().getAllAppsIcon();
	}

	/**
	 * Stores the given list as the new backing list and asks the attached view to rebind every
	 * visible row.
	 */
	public void resetData(ArrayList<NetTrafficControlItem> list){
		this.list = list;
		notifyDataSetChanged();
	}

	public void destroyAsynLoadDetail() {
		if (mAsynLoadIcon != null) {
			mAsynLoadIcon.destroy();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes whenever resetData changes the order.
		return position;
	}

	/**
	 * One loader is shared by all rows; destroyAsynLoadDetail destroys it.
	 */
	private AsynLoadDetail mAsynLoadIcon = new AsynLoadDetail();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		if ( convertView == null) {
			convertView = mInflater.inflate( R.layout.net_stats_control_list_item, null );
			holder = new ViewHolder();
			holder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.app_name = ( TextView ) convertView.findViewById( R.id.app_name );
			holder.permission_icon = (CheckBoxZTE) convertView.findViewById( R.id.permission_icon );
			//setThemeColor
			int themeColor = ThemeUtils.getCurrentThemeColor();
			holder.permission_icon.SetColor(themeColor);

			holder.wlan_permission_icon = (CheckBoxZTE) convertView.findViewById( R.id.wifi_permission_icon );
			holder.wlan_permission_icon.SetColor(themeColor);

			convertView.setTag( holder );
		} else {
			holder = ( ViewHolder ) convertView.getTag();
		}
		convertView.setVisibility(View.VISIBLE);

		final NetTrafficControlItem ap = ( NetTrafficControlItem ) this.getItem( position );
		// Items with uid -4, -5 or the system uid get the package manager's default activity icon
		// and no per-package lookup.
		if( ap.getAppinfo().uid == -4
			|| ap.getAppinfo().uid == -5
			|| ap.getAppinfo().uid == Process.SYSTEM_UID){
			holder.app_icon.setImageDrawable(pm.getDefaultActivityIcon());
		} else {
			String pkgName = ap.getAppinfo().packageName;
			Drawable icon =  ap.getAppIcon();
			//Async load icons
			if (appIconPool == null) {
				appIconPool = InstalledPackages.getInstance().getAllAppsIcon();
			}
			// Whenever the pool exists, its entry replaces the item's own icon; a missing entry
			// gives null and sends the row to the async loader.
			if (appIconPool != null) {
				icon = appIconPool.get(pkgName);
			}
			if (icon == null) {
				// The tag records which package this ImageView is waiting on; the cached branch
				// sets it to null so the ImageView no longer carries a package name.
				holder.app_icon.setTag(pkgName);
				mAsynLoadIcon.loadItemDetail(
						new AppIconDetail(holder.app_icon, ap, appIconPool));

			} else {
				holder.app_icon.setTag(null);
				holder.app_icon.setImageDrawable(icon);
			}
		}

		holder.app_name.setText( ap.getTitle() );

	    	holder.permission_icon.setVisibility(View.VISIBLE);
	    	holder.wlan_permission_icon.setVisibility(View.VISIBLE);
		//clear the last listeners
		holder.permission_icon.setOnCheckedChangeListener(null);
		holder.wlan_permission_icon.setOnCheckedChangeListener(null);
		// Only uids -4 and -5 hide both checkboxes; the system uid still shows them.
		if (ap.getAppinfo().uid == -4
			|| ap.getAppinfo().uid == -5) {
	    		holder.permission_icon.setVisibility(View.GONE);
	    		holder.wlan_permission_icon.setVisibility(View.GONE);
		}


		// Type 0 means checked and type 1 unchecked; any other value leaves whatever checked state
		// the recycled row already had.
		if (ap.getPermissonType() == 0) {//data
			holder.permission_icon.setChecked(true);
		} else if (ap.getPermissonType() == 1) {
			holder.permission_icon.setChecked(false);
		}

		int enable = ap.getWifiPermissonType();//wifi
		// WLAN state is shown only when a security extension version is present (not -1);
		// otherwise the WLAN checkbox is hidden. Its mapping differs from mobile data: 1 is
		// checked, 0 is unchecked, and any other value is checked.
		if (ZTEPrivacyManagerUtils.getSecurityExtentionVersion() != -1) {
			if (enable == 1) {
				holder.wlan_permission_icon.setChecked(true);
			} else if (enable == 0) {
				holder.wlan_permission_icon.setChecked(false);
			} else {
				holder.wlan_permission_icon.setChecked(true);
			}
		} else {
			holder.wlan_permission_icon.setVisibility(View.GONE);
		}

	    	// The listener captures this bind's item, so a toggle always acts on the app now shown
	    	// in the row; re-enabling also clears that app's not-remind flag for network type 0.
	    	holder.permission_icon.setOnCheckedChangeListener(
	    		new CompoundButton.OnCheckedChangeListener(){
	    			@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	    				NetTrafficContoler.getInstance().switchAppInternetPermisson(mContext, ap, isChecked);

	    				if (isChecked) {//remove the not remind dialog
		    				NetTrafficUtils.setNetDeniedNotRemind(ap.getPackageinfo().packageName, 0, false);
		    			}
		    		}
	    		}
	    	);

	    	// Same as the mobile data listener, but it switches WLAN permission and clears the
	    	// not-remind flag for network type 1.
	    	holder.wlan_permission_icon.setOnCheckedChangeListener(
	        		new CompoundButton.OnCheckedChangeListener(){
	        			@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	        				NetTrafficContoler.getInstance().switchWifiInternetPermisson(mContext, ap, isChecked);

	        				if (isChecked) {//remove the not remind dialog
			    				NetTrafficUtils.setNetDeniedNotRemind(ap.getPackageinfo().packageName, 1, false);
			    			}
	        			}
	        		}
	        	);

		return convertView;
	}

	/**
	 * Holds one row's child views so rebinding skips findViewById; it is stored with setTag when
	 * the row is inflated.
	 */
	public static class ViewHolder {
		ImageView  app_icon;
		TextView app_name;
		CheckBoxZTE permission_icon;
		CheckBoxZTE wlan_permission_icon;
	}
}
