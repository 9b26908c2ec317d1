/*
 * Backs an expandable list of per-app notification groups held by SoftwareNotifyManager. Each
 * group row is either a title row showing titleName or an app row showing the package's label,
 * icon, description, an expand arrow and a switch that reads and writes the app's notification
 * permission through AppNotificationManager. Child rows show the group's app icon, and a long
 * press opens a dialog whose message tap asks the activity to delete that item, with a toast if
 * deletion fails. The groups list is the activity's own object, not a copy, so the adapter reads
 * whatever it holds when rows are drawn.
 */
package com.talletia.heartyservice.antinotice;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.P3Switch;

import java.util.ArrayList;

public class NotifyGroupAdapter extends BaseExpandableListAdapter {

	/**
	 * Both come from the same system service; group rows use mGroupInflater and child rows use
	 * mChildInflater.
	 */
	private LayoutInflater mGroupInflater, mChildInflater;
	private SoftwareNotifyManager mActivity;
	private ArrayList<SoftwareNotifyManager.NotifyGroup> groups = null;

	public NotifyGroupAdapter(SoftwareNotifyManager activity,
			ArrayList<SoftwareNotifyManager.NotifyGroup> activityGroups) {
		mGroupInflater = (LayoutInflater) activity
				.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		mChildInflater = (LayoutInflater) activity
				.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		groups = activityGroups;
		mActivity = activity;
	}	
	
	/**
	 * Tapping the dialog's message view dismisses it and calls deleteItem with the captured
	 * positions; a false result shows the notification_delete_fault toast.
	 */
	private void showDeleteDialog(final int groupPostion, final int childPosition){
		final Dialog dialog = new Dialog(mActivity);
		dialog.setContentView(R.layout.delete_dialog_style);
		TextView message = (TextView)dialog.findViewById(R.id.message);
		dialog.setTitle("test");
		
		final Window dialogWindow = dialog.getWindow();
        dialog.show();
        WindowManager wm = mActivity.getWindowManager();
        Display display = wm.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Width is set after show() to 80% of the display width, e.g. a 1080 px display gives 864
        // px.
        params.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(params);
        
        message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissed before deleting, so the dialog closes whether or not deletion
				// succeeds.
				dialog.dismiss();
				
				if(!mActivity.deleteItem(groupPostion, childPosition)){
					Toast.makeText(mActivity, R.string.notification_delete_fault, Toast.LENGTH_SHORT).show();
				}
			}
		});		
	}

	/**
	 * Indexes the group's notifyInfo list; positions past its size throw from ArrayList.get.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).notifyInfo.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return (childPosition - 1);
	}

	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// Inflates a new row on every call and does not reuse convertView.
		View view = mChildInflater.inflate(R.layout.notification_list_select, null);

		ChildHolder holder = new ChildHolder();
		holder.appIcon = (ImageView) view.findViewById(R.id.notify_app_icon);
		holder.message = (TextView) view.findViewById(R.id.notify_message_name);
		holder.des = (TextView) view.findViewById(R.id.notify_message_des);
		holder.receiveTime = (TextView) view.findViewById(R.id.data_time);

		view.setTag(holder);
		
		PackageManager pm = mActivity.getPackageManager();
		PackageInfo pkg = groups.get(groupPosition).pkgInfo;
		String pkgName = pkg.packageName;
		// If the package is not installed, NameNotFoundException leaves the icon view as inflated.
		try {
			ApplicationInfo mAppInfo = pm.getApplicationInfo(pkgName, 0);
			holder.appIcon.setImageDrawable(mAppInfo.loadIcon(pm));
		} catch (PackageManager.NameNotFoundException e) {

		}
		
		holder.message.setText(mActivity.getResources().getString(R.string.activity_scanner));
		holder.des.setText(mActivity.getResources().getString(R.string.need_scan_advance));
		holder.receiveTime.setText("2015-6-2");		
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {

				showDeleteDialog(groupPosition, childPosition);
	
				// Returning true consumes the long press, so no click is delivered after it.
				return true;
			}
		});
		return view;
	}

	public int getChildrenCount(int groupPosition) {
		return 2;
	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int position, boolean isExpanded, View view, ViewGroup parent) {
		// Title groups and app groups use different layouts; each call inflates a new view for the
		// chosen one.
		SoftwareNotifyManager.NotifyGroup grp = groups.get(position);
		if (grp.isTitle) {
			GroupHolder holder = new GroupHolder();
			view = mGroupInflater.inflate(R.layout.notify_list_item_title, null);
			holder.permission = (TextView) view.findViewById(R.id.notify_name);					
			view.setTag(holder);

			holder.permission.setText(grp.titleName);
			view.setEnabled(true);
			view.setClickable(true);
		} else {		
			if (!grp.isTitle) {
				GroupHolder holder = new GroupHolder();
				
				view = mGroupInflater.inflate(R.layout.notify_permission_list_app, null);
				holder.permission = (TextView) view.findViewById(R.id.permission_name);
				holder.des = (TextView) view.findViewById(R.id.permission_des);
				holder.expandIcon = (ImageView)view.findViewById(R.id.expand_icon);
				holder.appIcon = (ImageView) view.findViewById(R.id.app_icon);
				holder.switchBtn = (P3Switch) view.findViewById(R.id.switch_button);
				
				view.setTag(holder);

				String appName = null;
				PackageManager pm = mActivity.getPackageManager();
				PackageInfo pkg = grp.pkgInfo;
				final String pkgName = pkg.packageName;
				// If the lookup fails, appName stays null, the label keeps its layout text and the
				// switch is not set.
				try {
					ApplicationInfo mAppInfo = pm.getApplicationInfo(pkgName, 0);
					// trimHead removes leading spaces so labels starting with them line up.
					appName = trimHead(mAppInfo.loadLabel(pm).toString());
					holder.appIcon.setImageDrawable(mAppInfo.loadIcon(pm));
					if (AppNotificationManager.getPkgNotifyPermission(mActivity, pkgName)) {
						holder.switchBtn.setChecked(true);
					} else {
						holder.switchBtn.setChecked(false);
					}
				} catch (PackageManager.NameNotFoundException e) {
				}							

				if (appName != null) {
					holder.permission.setText(appName);
				}
				
				holder.des.setText(grp.des);
				
				// The arrow points up while the group is expanded and down while collapsed.
				if(isExpanded){
					holder.expandIcon.setImageResource(R.drawable.list_arrow_up);
				}else{
					holder.expandIcon.setImageResource(R.drawable.list_arrow_down);
				}				

				// The listener is attached after setChecked, so restoring the initial state does
				// not write the permission back.
				holder.switchBtn
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								AppNotificationManager.setPkgNotifyPermission(mActivity, isChecked, pkgName);								
							}
						});
			}
		}
		return view;
	}

	private String trimHead(String str) {
		String space1 = "\u00A0";
		String space2 = " ";

		while (true) {
			if (str.startsWith(space1) || str.startsWith(space2)) {
				str = str.substring(1, str.length());
				continue;
			}
			break;
		}

		return str;
	}

	public boolean hasStableIds() {
		// False tells the list view that ids may change when the data changes.
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the child row's views; set as the row's tag.
	 */
	class ChildHolder {
		ImageView appIcon;
		TextView message;
		TextView des;
		TextView receiveTime;
	}

	/**
	 * Title rows fill only permission; app rows fill every field.
	 */
	class GroupHolder {
		TextView permission;
		TextView des;
		ImageView expandIcon;
		ImageView appIcon;
		P3Switch switchBtn;
	}
}
