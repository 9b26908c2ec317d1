/*
 * Lists the installed apps that use one charge-related permission category and lets the user
 * change each app's setting for it. The intent extra per_ctrl_type picks the title and the
 * category: the SMS type maps to category 1, the call type to 2, and anything else falls back to
 * the SMS case. On every resume, and whenever the hooking-finished broadcast arrives, loadData
 * starts LoadingAppsTask. That task builds one PermissionGroup of AppItem objects on a pool thread
 * and hands a PermissionGroupAdapter to the list on the main thread. AppItem holds each app's
 * setting (0, 1 or 2) and saves changes through PermissionSettingUtils. Row switches, the optional
 * select-all row (through mHandler) and the shared popup (through mAppItem and onClick) all change
 * settings this way and then refresh the adapter.
 */
package com.talletia.heartyservice.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ServiceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermissionSettingUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Also serves as the click listener for the popup's three choices and as its dismiss listener,
 * which clears mAppItem.
 */
public class ChargePermissionControl extends AbstractHeartyActivity implements
		OnClickListener, OnGroupClickListener, OnChildClickListener,
		PopupWindow.OnDismissListener {

	/**
	 * Screen types read from the per_ctrl_type extra; getPermissionGroups maps them to permission
	 * categories 1 and 2.
	 */
	public static final int PERM_CTRL_TYPE_SMS = 0;
	public static final int PERM_CTRL_TYPE_CALL = 1;

	private static final boolean DEBUG = false ;
	private static final String TAG = "ChargePermissionControl";

	/**
	 * Keeps the SMS default when the extra is absent or reading it throws.
	 */
	private int mQureyType = PERM_CTRL_TYPE_SMS;
	/**
	 * Assigned only in onPostExecute, so it stays null until the first load finishes; every use
	 * checks for null first.
	 */
	private PermissionGroupAdapter listAdapter = null;

	private ListView list;
	private PermissionSettingUtils mPermUtils = null;
	/**
	 * App whose popup is open: set just before the popup is shown, cleared in onDismiss, and read
	 * by onClick.
	 */
	private AppItem mAppItem = null ;
	/**
	 * Categories whose rows use the three-choice layout; getView looks up the group's category
	 * here.
	 */
	private HashSet<Integer> set = new HashSet<Integer>();
	/**
	 * Guards against registering or unregistering twice; unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	private boolean mIsBroadcastReceiverRegisted = false;

	/**
	 * Created lazily on the first tap of a choose button and reused for every row after that.
	 */
	private PopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// If reading the extra throws, the exception is swallowed and mQureyType keeps its SMS
			// default.
			mQureyType = getIntent().getIntExtra("per_ctrl_type",
					PERM_CTRL_TYPE_SMS);
		} catch (Exception e) {
		}
		 // An unknown type gets the SMS title, which matches the fallback to category 1 in
		 // getPermissionGroups.
		 switch(mQureyType){
		 case PERM_CTRL_TYPE_SMS:
		 	initActionBar(getString(R.string.charge_sms_pro), null);
		 	break;
		 case PERM_CTRL_TYPE_CALL:
		 	initActionBar(getString(R.string.charge_call_pro), null); 
		 	break;
		 default:
		 	initActionBar(getString(R.string.charge_sms_pro), null);  
		 	break;	
		 }
		
		setContentView(R.layout.charge_permission_list_control);
		list = (ListView) findViewById(R.id.list);
		// Categories shown with the three-choice (allow / reject / ask) row
		set.add(15);
		set.add(13);
		set.add(14);

		mPermUtils = PermissionSettingUtils.getInstance();
		// Registered here and released in onDestroy, so the receiver stays active while the
		// activity is paused.
		registerHookingEventReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so that settings changed elsewhere show up when the user
		// returns.
		loadData();
	}

	public void loadData(){
		mPermUtils.setLastControlMode(1);
		// Each call starts a new task on the pool executor, so loads can overlap; every load calls
		// setAdapter, and the last onPostExecute to run decides what is shown.
		new LoadingAppsTask(this)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		HeartyServiceApp.getDefault().check(28);
		
		// Dismissing also fires onDismiss, which clears mAppItem before the list is rebuilt.
		if(mPopupWindow != null){
			mPopupWindow.dismiss();
		}
	}

	private class LoadingAppsTask extends
			AsyncTask<Void, Integer, PermissionGroupAdapter> {

		private Context mContext;

		private LoadingAppsTask(Context context) {
			this.mContext = context;
		}

		private ArrayList<PermissionGroup> getPermissionGroups() {
			int currPermissionCategory;
			switch (mQureyType) {
			case PERM_CTRL_TYPE_SMS:
				currPermissionCategory = 1;
				break;
			case PERM_CTRL_TYPE_CALL:
				currPermissionCategory = 2;
				break;
			default:
				currPermissionCategory = 1;
				break;
			}

			ArrayList<PermissionGroup> permGroups = new ArrayList<PermissionGroup>();
			List<AppItem> appList = getApps(currPermissionCategory);
			PermissionGroup group_item = new PermissionGroup(
					currPermissionCategory, appList);
			permGroups.add(group_item);

			return permGroups;
		}

		/**
		 * Creates one AppItem per returned package; each constructor looks up that app's current
		 * setting.
		 */
		private ArrayList<AppItem> getApps(int permissionCategory) {
			ArrayList<AppItem> appList = new ArrayList<AppItem>();
			List<PackageInfo> pkgList = mPermUtils
					.getPackagesUsingPermissionCategory(permissionCategory);
			for (PackageInfo pi : pkgList) {
				AppItem appInfo = new AppItem(mContext, pi, permissionCategory);
				appList.add(appInfo);
			}

			return appList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PermissionGroupAdapter doInBackground(Void... params) {
			// listAdapter is assigned in onPostExecute on the main thread, together with the
			// list's adapter.
			return new PermissionGroupAdapter(mContext, getPermissionGroups());
		}

		@Override
		protected void onPostExecute(PermissionGroupAdapter result) {
			super.onPostExecute(result);
			listAdapter = result;
			list.setAdapter(result);

		}
	}

	/**
	 * Flat list over the single group, with an extra select-all row at position 0 when the privacy
	 * service exists.
	 */
	public class PermissionGroupAdapter extends BaseAdapter {

		/**
		 * The {@link Context} that this adapter is associated with.
		 */
		private Context context;

		/** The groups list */
		private List<PermissionGroup> groups;

		/** The LayoutInflater for the child. */
		private LayoutInflater mChildInflater;
		private LayoutInflater mGroupInflater;
		private PackageManager pm;
		private PermissionSettingUtils permUtils;
		/**
		 * Null when no service is registered under that name; in that case getCount and getView
		 * leave out the header row.
		 */
		private IBinder privacy;

		public PermissionGroupAdapter(Context c,
				List<PermissionGroup> groups) {
			this.context = c;
			mChildInflater = (LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mGroupInflater = (LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.groups = groups;
			pm = context.getPackageManager();
			permUtils = PermissionSettingUtils.getInstance();
			privacy = ServiceManager.getService("privacy");
		}

		@Override
		public int getCount() {

			int i = 0;
			try {
				// Example: five apps with the privacy service present give 6 rows, and 5 without
				// it. An empty groups list throws, the exception is caught and logged, and the
				// count is 0.
				i = privacy != null ? groups.get(0).children.size() + 1
						: groups.get(0).children.size();
			} catch (Exception e) {
				Log.d("", e.toString());
			}
			return i;

		}

		@Override
		public Object getItem(int i) {
			return groups.get(0).children.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Position 0 is the header whenever the privacy service exists; it is inflated fresh
			// each time and never reused.
			if (i <= 0 && privacy != null) {
				view = mChildInflater.inflate(
						R.layout.permission_list_select_all, null);
				final P3Switch switch_ = (P3Switch) view
						.findViewById(R.id.switch_button);
				final List<AppItem> childrenList = groups.get(0).children;
				int count = groups.get(0).children.size();
				// The switch stays on only when no child is 0 or 2, which includes an empty list.
				// For example, types [1, 1, 2] leave it off.
				boolean checked = true;
				for (int j = 0; j < count; j++) {
					int permissionType = childrenList.get(j)
							.getPermissonType();
					if (permissionType == 0
							|| permissionType == 2) {
						checked = false;
						break;
					}
				}
				switch_.setChecked(checked);
				// The listener is attached after setChecked, so the initial state does not trigger
				// a bulk change.
				switch_.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// On sends type 1 to every child and off sends 0; mHandler then applies
						// the change and refreshes the list.
						int permissonType = isChecked ? 1 : 0;
						Message msg = mHandler.obtainMessage(permissonType,
								childrenList);
						mHandler.sendMessage(msg);
					}
				});
			}

			else {
				if (privacy != null) {
					// Shifts past the header row: list row 3 becomes child 2.
					i--;
				}
				if (set.contains(groups.get(0).permissionCategory)) {
					AppHolder3Choose holder;
					// The tag's type is checked because the two layouts differ; a recycled header
					// view has no holder tag and is inflated again.
					if (view != null && view.getTag() != null
							&& view.getTag() instanceof AppHolder3Choose) {
						holder = (AppHolder3Choose) view.getTag();
					} else {
						view = mChildInflater.inflate(
								R.layout.permission_list_item_app_3_choose,
								null);
						holder = new AppHolder3Choose();
						holder.appIcon = (ImageView) view
								.findViewById(R.id.app_icon);
						holder.appName = (TextView) view
								.findViewById(R.id.app_name);
						holder.choose = (TextView) view
								.findViewById(R.id.choose);
						holder.chooseBtn = (ImageView) view
								.findViewById(R.id.choose_button);

						view.setTag(holder);
					}
					AppItem info = groups.get(0).children.get(i);
					holder.appItem = info;
					if (info != null) {
						holder.appIcon.setImageDrawable(info.getAppinfo()
								.loadIcon(pm));
						holder.appName.setText(info.getAppName());
						PositionHolder positionHolder = new PositionHolder();
						positionHolder.groupPosition = 0;
						positionHolder.childPosition = i;
						// The row's position is stored on the button, so the click handler finds
						// the right item when tapped even after the view is recycled.
						holder.chooseBtn.setTag(positionHolder);
						// Removes a listener left over from a recycled row; if the version check
						// below fails, the button keeps no listener.
						holder.chooseBtn.setOnClickListener(null);
						switch (info.getPermissonType()) {
						case 0:
							holder.choose.setText(R.string.allow);
							holder.choose.setTextColor(context.getResources()
									.getColor(R.color.green));
							break;
						case 1:
							holder.choose.setText(R.string.reject);
							holder.choose.setTextColor(context.getResources()
									.getColor(R.color.red));
							break;
						case 2:
							holder.choose.setText(R.string.ask);
							holder.choose.setTextColor(context.getResources()
									.getColor(R.color.deep_gray));
							break;
						default:
							holder.choose.setVisibility(View.GONE);
							holder.chooseBtn.setVisibility(View.GONE);
							break;
						}
						// Listeners are attached only when the extension version is not -1;
						// otherwise the row just shows the setting.
						if (PermissionSettingUtils.getInstance()
								.getSecurityExtentionVersion() != -1) {
							holder.chooseBtn
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View view) {
											if (mPopupWindow == null) {
												View popupwindow_3_choose = mChildInflater
														.inflate(
																R.layout.popupwindow_3_choose,
																null);
												((TextView) popupwindow_3_choose
														.findViewById(R.id.reject))
														.setOnClickListener(ChargePermissionControl.this);
												((TextView) popupwindow_3_choose
														.findViewById(R.id.allow))
														.setOnClickListener(ChargePermissionControl.this);
												((TextView) popupwindow_3_choose
														.findViewById(R.id.ask))
														.setOnClickListener(ChargePermissionControl.this);
												mPopupWindow = new PopupWindow(
														popupwindow_3_choose,
														WindowManager.LayoutParams.WRAP_CONTENT,
														WindowManager.LayoutParams.WRAP_CONTENT,
														true);
												// A background drawable is set together with
												// outside-touchable so that a touch outside the
												// popup dismisses it.
												mPopupWindow
														.setBackgroundDrawable(new BitmapDrawable());
												mPopupWindow
														.setFocusable(true);
												mPopupWindow
														.setOutsideTouchable(true);
												mPopupWindow
														.setAnimationStyle(R.style.PopupAnimation);
												mPopupWindow
														.setOnDismissListener(ChargePermissionControl.this);
											}
											mPopupWindow.update();
											int[] location = new int[2];
											view.getLocationOnScreen(location);
											PositionHolder pHolder = (PositionHolder) view
													.getTag();
											AppItem item = groups
													.get(pHolder.groupPosition).children
													.get(pHolder.childPosition);
											// Records the tapped app before showing the popup,
											// because onClick applies the chosen value to
											// mAppItem.
											mAppItem = item ;
											// The popup is placed up and to the left of the
											// button. For example, a button at (600, 900) with
											// dimens of 120 and 40 shows it at (480, 860).
											mPopupWindow
													.showAtLocation(
															view,
															Gravity.NO_GRAVITY,
															location[0]
																	- (int) getResources()
																			.getDimension(
																					R.dimen.popupwindow_right),
															location[1]
																	- (int) getResources()
																			.getDimension(
																					R.dimen.popupwindow_gap));
										}

									});
						}
					}
				} else {
					AppHolder holder;
					if (view != null && view.getTag() != null
							&& view.getTag() instanceof AppHolder) {
						holder = (AppHolder) view.getTag();
					} else {
						view = mChildInflater.inflate(
								R.layout.permission_list_item_app, null);
						holder = new AppHolder();
						holder.appIcon = (ImageView) view
								.findViewById(R.id.app_icon);
						holder.appName = (TextView) view
								.findViewById(R.id.app_name);
						holder.switchBtn = (CompoundButton) view
								.findViewById(R.id.switch_button);
						view.setTag(holder);
					}
					AppItem info = groups.get(0).children.get(i);
					holder.appItem = info;
					if (info != null) {
						holder.appIcon.setImageDrawable(info.getAppinfo()
								.loadIcon(pm));
						holder.appName.setText(info.getAppName());
						PositionHolder positionHolder = new PositionHolder();
						positionHolder.groupPosition = 0;
						positionHolder.childPosition = i;
						holder.switchBtn.setTag(positionHolder);
						// Cleared before setChecked so that a recycled view's old listener cannot
						// write this state to the previous row's app.
						holder.switchBtn.setOnCheckedChangeListener(null);
						holder.switchBtn.setVisibility(View.VISIBLE);
						// 0 shows the switch on and 1 shows it off; any other value, such as 2
						// (ask), hides the switch.
						if (info.getPermissonType() == 0) {
							holder.switchBtn.setChecked(true);
						} else if (info.getPermissonType() == 1) {
							holder.switchBtn.setChecked(false);
						} else {
							holder.switchBtn.setVisibility(View.GONE);
						}

						if (PermissionSettingUtils.getInstance()
								.getSecurityExtentionVersion() != -1) {
							holder.switchBtn
									.setOnCheckedChangeListener(new OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											PositionHolder pHolder = (PositionHolder) buttonView
													.getTag();
											AppItem item = groups
													.get(pHolder.groupPosition).children
													.get(pHolder.childPosition);
											// On stores 0 and off stores 1; setPermissonType also
											// saves the value through PermissionSettingUtils.
											item.setPermissonType(isChecked ? 0 : 1);
											// The refresh rebinds every row, so the select-all
											// header recalculates its state.
											if (listAdapter != null) {
												listAdapter
														.notifyDataSetChanged();
											}
										}
									});
						}
					}
				}
			}

			return view;
		}

		/**
		 * Tag for a row's choose button or switch; groupPosition is always 0 because the adapter
		 * holds one group.
		 */
		class PositionHolder {
			int groupPosition;
			int childPosition;
		}

		class AppHolder3Choose {
			ImageView appIcon;
			TextView appName;
			TextView choose;
			ImageView chooseBtn;
			AppItem appItem;
		}

		class AppHolder {
			ImageView appIcon;
			TextView appName;
			CompoundButton switchBtn;
			AppItem appItem;
		}
	}

	private class PermissionGroup {

		/** The permissionCategory that represent this group. */
		public int permissionCategory;

		/**
		 * The children of this group.
		 */
		public List<AppItem> children;

		public PermissionGroup(int permissionCategory, List<AppItem> children) {
			this.permissionCategory = permissionCategory;
			this.children = children;
		}

		/**
		 * Counts apps per setting; values other than 0, 1 and 2 are counted in none, so the three
		 * totals can add up to less than the child count.
		 */
		public GroupAppStats getGroupAppStats() {
			int allowAppNum = 0;
			int forbidAppNum = 0;
			int askAppNum = 0;
			for (AppItem ai : children) {
				if (ai.getPermissonType() == 1) {
					forbidAppNum++;
				}
				if (ai.getPermissonType() == 0) {
					allowAppNum++;
				}
				if (ai.getPermissonType() == 2) {
					askAppNum++;
				}
			}
			GroupAppStats mStats = new GroupAppStats();
			mStats.allowAppNum = allowAppNum;
			mStats.forbidAppNum = forbidAppNum;
			mStats.askAppNum = askAppNum;
			return mStats;
		}

		public class GroupAppStats {
			public int allowAppNum;
			public int forbidAppNum;
			public int askAppNum;
		}

	}

	/**
	 * Wraps one package together with its setting for the category; the app name is loaded lazily
	 * and cached.
	 */
	public class AppItem implements Comparable {
		private PackageInfo mPkgInfo = null;
		private ApplicationInfo mAppInfo = null;
		private int mPermissionCategory;
		private int permissionType ;
		private String appName = null;
		private PackageManager pm;
		private PermissionSettingUtils utils;

		public AppItem(Context context, PackageInfo pkgInfo, int permissionCategory) {
			mPkgInfo = pkgInfo;
			pm = context.getPackageManager();
			this.mPermissionCategory = permissionCategory;
			utils = PermissionSettingUtils.getInstance();
			// If the package is not found, mAppInfo falls back to the application info held in
			// pkgInfo.
			try {
				// If the first call throws NameNotFoundException, permissionType keeps its default
				// of 0.
				permissionType = utils.getAppCategoryPermissionType(permissionCategory, mPkgInfo.packageName);
				mAppInfo = pm.getApplicationInfo(mPkgInfo.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				mAppInfo = mPkgInfo.applicationInfo;
			}
		}
		
		public int getPermissonType(){
			return permissionType ;
		}
		
		/**
		 * Updates the in-memory value and saves it right away for this item's category and
		 * package.
		 */
		public void setPermissonType(int type){
			this.permissionType = type ;
			utils.setAppCategoryPermission(mPermissionCategory, mPkgInfo.packageName, permissionType) ;			
		}

		private String trimHead(String str) {
			String space1 = "\u00A0";
			String space2 = " ";

			while (str.startsWith(space1) || str.startsWith(space2)) {
				str = str.substring(1, str.length());
			}

			return str;
		}

		public String getAppName() {
			if (appName == null) {
				// The label is loaded and trimmed once; later calls return the cached string.
				appName = trimHead(mAppInfo.loadLabel(pm).toString());
			}
			return appName;
		}

		/**
		 * Returns the application info carried by the PackageInfo, not mAppInfo; getView loads
		 * icons from it.
		 */
		public ApplicationInfo getAppinfo() {
			return mPkgInfo.applicationInfo;
		}

		public PackageInfo getPkginfo() {
			return mPkgInfo;
		}

		@Override
		public int compareTo(Object another) {
			// Orders items by case-sensitive name comparison; any other object compares as -1.
			if (another instanceof AppItem && another != null) {
				return getAppName().compareTo(
						((AppItem) another).getAppName());
			} else {
				return -1;
			}
		}
	}

	/**
	 * Created with the activity on the main thread's looper, so select-all changes are applied and
	 * the list refreshed on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			List<AppItem> children = (List<AppItem>) msg.obj;
			int count = children.size();
			// what carries the new type (1 or 0 from the select-all switch) and obj carries the
			// children list.
			int permissonType = msg.what;
			for (int i = 0; i < count; i++) {
				AppItem appInfo = children.get(i);
				appInfo.setPermissonType(permissonType);
			}
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public boolean onChildClick(ExpandableListView listView, View v,
			int groupPosition, int childPosition, long id) {
		// Returning false leaves the click to the default handling.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView listView, View v,
			int groupPosition, long id) {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterHookingEventReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reject:
			// Only the in-memory value changes here; it is saved below.
			mAppItem.permissionType = 1;
			break;
		case R.id.allow:
			mAppItem.permissionType = 0;
			break;
		case R.id.ask:
			mAppItem.permissionType = 2;
			break;
		default:
			// Clicks from any other view return without saving or dismissing.
			return; 
		}
		// Must run before dismiss, because dismissing fires onDismiss, which sets mAppItem to
		// null.
		mPermUtils.setAppCategoryPermission(mAppItem.mPermissionCategory, mAppItem.mAppInfo.packageName, mAppItem.permissionType) ;							
		mPopupWindow.dismiss();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}	
	}

	@Override
	public void onDismiss() {
		// Clearing it means a later choice cannot reach an app whose popup is already closed.
		mAppItem = null ;
	}

	private void unRegisterHookingEventReceiver() {
		if (mIsBroadcastReceiverRegisted == true) {
			unregisterReceiver(mBroadcastReceiver);
			mIsBroadcastReceiverRegisted = false;
		}
	}

	private void registerHookingEventReceiver() {
		if (mIsBroadcastReceiverRegisted == false) {
			IntentFilter filter = new IntentFilter();
			// Listens only for the hooking-finished action; the receiver reloads the list when it
			// arrives.
			filter.addAction("zte.intent.action.ACTION_HOOKING_FINISHED");
			registerReceiver(mBroadcastReceiver, filter);
			mIsBroadcastReceiverRegisted = true;
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("zte.intent.action.ACTION_HOOKING_FINISHED".equals(action)) {
				// updateUI
				updatePermissionControlFragmentUI();
			}
		}
	};

	public void updatePermissionControlFragmentUI() {
		// Runs the full reload, which also dismisses any open popup.
		loadData();
	}

}
