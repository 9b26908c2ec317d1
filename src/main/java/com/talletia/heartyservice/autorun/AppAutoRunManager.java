/*
 * Shows the apps that the auto-launch framework reports, split into an enabled section and a
 * disabled section with one switch per app, and writes each switch change back through
 * AutoRunUtil. Each resume starts a LoadDataTask that queries the framework off the main thread
 * and builds and sorts both lists. On the main thread it then filters the lists by the search
 * pattern, builds titled sections and installs a fresh adapter. Toggles adjust the section counts
 * in place; menu actions flip or reset every app and reload. While resumed, package add/remove
 * broadcasts trigger reloads, and onPause backs up the switches when anything changed.
 */
package com.talletia.heartyservice.autorun;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.apksmanager.AbstractListItem;
import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubLayout;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.NameFilter;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDrawable;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AppAutoRunManager extends AbstractHeartyActivity implements
		MultiSubListAdapter.ListViewCallBacks, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Message types handed to LoadDataTask: MSG_LOAD always hides the empty-result header, while
	 * MSG_SEARCH shows it when no section survives the filter.
	 */
	private final static int MSG_LOAD = 0;
	private final static int MSG_SEARCH = 1;
	/**
	 * Evaluated once, when the class is initialised, from the application context; only framework
	 * versions below 1 get the widget warning when an app is switched off.
	 */
	private static final boolean IS_OLD_VERSION =
			AutoRunUtil.getAutoRunFrameworkVersion(HeartyServiceApp.getDefault()) < 1;

	private Context mContext;
	private ListView lockedList;

	private String[] importantApps;

	/**
	 * Rebuilt by every completed load in onPostExecute; updateSubTitle rewrites their titles in
	 * place after each toggle.
	 */
	private MultiSubListAdapter.Subject openSubject;
	private MultiSubListAdapter.Subject closedSubject;

	private List<MultiSubListAdapter.Subject> subjects;
	private LayoutInflater layoutInflater;

	/**
	 * Icon cache from InstalledPackages; onDestroy clears the shared pool, and updateViewInfo
	 * fetches it again if this reference is null.
	 */
	private Map<String, Drawable> appIconPool;
	
	private Map<String, ApplicationInfo> mPkgAppMap;
	
	private AutorunMultiSubListAdapter lockedAppAdapter;

	private List<CommonListItem> openListItems = new ArrayList<CommonListItem>();
	private List<CommonListItem> closedListItems = new ArrayList<CommonListItem>();
	
	private String emptyItemStr = "2131362409";
	private String emptyItemStr1 = "2131362410";
	
	private CommonListItem emptyItem = new CommonListItem(emptyItemStr);
	private CommonListItem emptyItem1 = new CommonListItem(emptyItemStr1);
	private static final String TAG = AppAutoRunManager.class.getSimpleName();
	/**
	 * Packages from the framework's "white_list" table, loaded only when the framework version is
	 * 2 or more; onCheckedChanged sets an item's defaultStrategy to 1 if its package is listed,
	 * otherwise to 0.
	 */
	List<String> autoRunWhiteList = null;
	/**
	 * Scratch list filled by setAllAppAutoLaunch and cleared right after the power save update
	 * that uses it.
	 */
	List<String> allPkgList = new ArrayList<String>();
	private View mRelatedView;
	/**
	 * Number of apps with blocked wakeups; when positive, the related-apps row is shown with this
	 * count.
	 */
	private int mRelateAppsNum = 0;
	private View mLoadView = null;
	/**
	 * Set by any switch toggle or bulk menu action; onPause persists it and, when true, starts a
	 * backup of the switch states.
	 */
	public boolean isModifyAutoRunList = false;
	private SearchView mSearchView;
	
	private AsynLoadDetail mAsynLoadIcon = new AsynLoadDetail();
	private PackageManager mPm;
	private Handler handler = new Handler();
	/**
	 * Section header counts, taken from the list sizes after a load and then moved by one per
	 * toggle in updateSubTitle.
	 */
	private int openAppNum = 0;
	private int closedAppNum = 0;
	/**
	 * Holds the current search pattern; it is applied only in onPostExecute, so a search is
	 * carried out as a full reload.
	 */
	private NameFilter nameFilter = new NameFilter();
	
	/**
	 * Posted through the handler from the worker thread in setAppEnable, so the adapter refresh
	 * runs on the main thread where the handler was created.
	 */
	private Runnable updateAdapterRunnable = new Runnable() {
		public void run() {
			lockedAppAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Orders rows by AppItem.name using a Collator for the default locale; every item's tag must
	 * be an AppItem or the cast fails.
	 */
	private Comparator<CommonListItem> mComparator = new Comparator<CommonListItem>() {
		@Override
		public int compare(CommonListItem item1, CommonListItem item2) {
			AppItem tag1 = (AppItem) item1.getTag();
			AppItem tag2 = (AppItem) item2.getTag();
			return Collator.getInstance().compare(tag1.name, tag2.name);
		}
	};
	/**
	 * Packages toggled by hand since the current load began (cleared in onPreExecute, duplicates
	 * possible). Toggled items stay in their original list, so setAllAppAutoLaunch writes these as
	 * well to catch ones sitting in the list it does not walk.
	 */
	ArrayList<String> mChangedPkg = new ArrayList<String>();

	/**
	 * View holder stored as each app row's tag so recycled rows skip the findViewById calls.
	 */
	final class LockItemHolder {
		SwitchZTE btnView;
		
		TextView nameView;
		View divider;
		ImageView iconView;
	}

	/**
	 * No data is loaded here; onResume starts the first load, and the loading view stays visible
	 * until onPostExecute hides it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_autorun_manager);
		ProgressBar loading_progress=(ProgressBar) findViewById(R.id.loading_progress);
		ProgressDrawable drawable = new ProgressDrawable();
		drawable.setTint(getResources().getColor(R.color.black_54));
		loading_progress.setIndeterminateDrawable(drawable);
		mContext = this;
		initActionBar(getString(R.string.background_auto_running_app), null);
		InstalledPackages packages = InstalledPackages.getInstance();
		appIconPool = packages.getAllAppsIcon();
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lockedList = (ListView) findViewById(R.id.locked_list);
		mRelatedView = findViewById(R.id.related_view);
		
		mPm = getPackageManager();
		
		importantApps = getResources().getStringArray(
				R.array.auto_run_manager_import_apps);
		mLoadView = findViewById(R.id.loading_view);
		mLoadView.setVisibility(View.VISIBLE);
		// Reports an analytics event naming this feature each time the screen is created.
		Bundle inputBundle = new Bundle();
		inputBundle.putString("function_name", "AutoStart");
		inputBundle.putString("path", "Optimize");
		ZteTrackManager.getInstance().sendEvent("SE_main_function",inputBundle);
		
	}
	/**
	 * Same related-view setup as in onPostExecute, except the blocked-wakeup count is queried on
	 * the calling thread.
	 */
	private void initRelatedViewUI() {
		boolean isSupport = AutoRunUtil.getAutoRunFrameworkVersion(this) >= 2;
		if (isSupport) {
			// get relate count.
			mRelateAppsNum = AutoRunUtil.getAllWakeupBlockedPkgCount(this);
			boolean need = mRelateAppsNum > 0;
			mRelatedView.setVisibility(need ? View.VISIBLE : View.GONE);
			if (need){
				TextView summaryTextView = (TextView) mRelatedView.findViewById(R.id.summery);
				summaryTextView.setText(getString(R.string.auto_launch_related_launch_summary,mRelateAppsNum));
				mRelatedView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AppAutoRunManager.this, AppRelatedActivity.class);
						startActivity(intent);
					}
				});
			}
		}
	}
	
	private void loadDataAndReflashUI() {
		loadData(MSG_LOAD);
	}

	/**
	 * Returns false for an empty name or any exception during the lookup; otherwise true only when
	 * package info is found.
	 */
	private boolean checkApkExist(String packageName) {
		if (TextUtils.isEmpty(packageName))
			return false;
		try {
			PackageInfo info = InstalledPackages.getPackageInfo(packageName);
			return info != null;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean containsApp(List<CommonListItem> items, String pkg) {
		for (CommonListItem tmp : items) {
			if (pkg.equals(tmp.getRefName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adapter callback for app rows. A new row is inflated when there is no convertView, or when
	 * the recycled view is a LinearLayout, which is not reused as an app row.
	 */
	@Override
	public View updateViewInfo(CommonListItem item, int position,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.app_autorun_item,
					null, true);
			LockItemHolder holder = new LockItemHolder();
			holder.btnView = (SwitchZTE) convertView.findViewById(R.id.btn);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.img);
			holder.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(holder);
		} else if (convertView instanceof LinearLayout) {
			convertView = layoutInflater.inflate(R.layout.app_autorun_item,
					null, true);
			LockItemHolder holder = new LockItemHolder();
			holder.btnView = (SwitchZTE) convertView.findViewById(R.id.btn);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.img);
			holder.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(holder);
		}
		LockItemHolder holder = (LockItemHolder) convertView.getTag();
		holder.divider.setVisibility(View.GONE);
		if (closedListItems.size() > 0 && openListItems.size() > 0) {
			if (position == openListItems.size()) {
				holder.divider.setVisibility(View.GONE);
			}
		}
		AppItem mAppItem = (AppItem)item.getTag();
		String pkgName = mAppItem.packageName;
		// Icon choice: a pool entry replaces the item's own icon; when the pool lacks the package
		// the icon becomes null and falls back to InstalledPackages.getIcon, then to the default
		// drawable.
		Drawable icon = mAppItem.getAppIcon();
		if (appIconPool == null) {
			appIconPool = InstalledPackages.getInstance().getAllAppsIcon();
		}
		if (appIconPool != null) {
			icon = appIconPool.get(pkgName);
		}
		if (icon == null) {
			icon = InstalledPackages.getIcon(pkgName);
			holder.iconView.setTag(null);
			if(icon == null){ 
				holder.iconView.setImageResource(R.drawable.ic_android_os);
				Log.w(TAG,"test zdm icon  updateViewInfo icon default pkgName="+pkgName+",icon == null");
			}else {
				holder.iconView.setImageDrawable(icon);
				Log.w(TAG,"test zdm icon  updateViewInfo icon direct pkgName="+pkgName+",icon ="+icon);
			}
		} else {
			holder.iconView.setTag(null);
			holder.iconView.setImageDrawable(icon);
		}
		
		String appName = mAppItem.name;
		holder.iconView.setVisibility(View.VISIBLE);
		holder.nameView.setVisibility(View.VISIBLE);
		holder.btnView.setVisibility(View.VISIBLE);
		holder.nameView.setText(appName);
		holder.btnView.setBackground(null);
		// The listener is removed before setChecked so that binding a recycled row does not fire
		// onCheckedChanged and write a setting; it is reattached once the state is set.
		holder.btnView.setOnCheckedChangeListener(null);
		// The switch carries its list item so onCheckedChanged can find the app without the
		// position.
		holder.btnView.setTag(item);
		if (mAppItem.enable) {
			holder.btnView.setChecked(true);
		} else {
			holder.btnView.setChecked(false);
		}
		holder.btnView.setOnCheckedChangeListener(this);
		return convertView;
	}

	/**
	 * Order of steps: counts, item state, asynchronous framework write, then the package is
	 * recorded in mChangedPkg so bulk actions also cover it.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateSubTitle(isChecked);
		CommonListItem item = (CommonListItem) buttonView.getTag();
		AppItem mAppItem = (AppItem)item.getTag();
		mAppItem.enable = isChecked;
		item.setTag(mAppItem);
		String pkg = item.getRefName();
		setAppEnable(pkg, isChecked);
		mChangedPkg.add(pkg);
		if (autoRunWhiteList != null) {
			if (autoRunWhiteList.contains(pkg)) {
				mAppItem.defaultStrategy = 1;
			}  else  {
				mAppItem.defaultStrategy = 0;
			}
		}
		Log.e(TAG, "name enable = " + mAppItem.name + " " + mAppItem.enable);
		isModifyAutoRunList = true;
		// Only on the old framework, and only when an app that declares a widget-update receiver
		// is switched off. Cancelling the dialog re-checks the switch, which runs this listener
		// again and writes the app back as enabled.
		if (IS_OLD_VERSION && !isChecked && isWidgetApp(pkg)) {
			autoRunNotice(buttonView, R.string.app_autorun_warnning);
		}
	}

	/**
	 * The framework write runs off the main thread. A one-element list of the thread's own
	 * carries the package to the power save update. The adapter refresh is posted back through
	 * the handler created with the activity.
	 */
	private void setAppEnable(final String pkg, final boolean isEnable) {
		new Thread() {
			@Override
			public void run() {
				AutoRunUtil.setAutoLaunchPackageEnabled(mContext, pkg, isEnable, false, false);
				List<String> pkgList = new ArrayList<String>();
				pkgList.add(pkg);
				SpeedupSettingUtils.updatePowerSaveMode(pkgList);
				handler.post(updateAdapterRunnable);
			}
		}.start();
	}

	/**
	 * Example: with 5 open and 3 closed, switching one app on gives 6 open and 2 closed, and both
	 * titles are reformatted.
	 */
	private void updateSubTitle(boolean isCheck) {
		if (isCheck) {
			openAppNum++;
			closedAppNum--;
		} else {
			openAppNum--;
			closedAppNum++;
		}
		openSubject.setTitle(getString(R.string.app_autorun_title_open,
				openAppNum));
		closedSubject.setTitle(getString(R.string.app_autorun_title_close,
				closedAppNum));
	}

	/**
	 * Loads the framework's auto-launch packages into sorted enabled and disabled lists in the
	 * background, then rebuilds the sections and adapter on the main thread.
	 */
	public class LoadDataTask extends AsyncTask<Void, CommonListItem, Boolean> {
		
		int messageType = MSG_LOAD;
		
		public LoadDataTask(int msgType) {
			this.messageType = msgType;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the background work; the fresh data will already
			// reflect earlier hand toggles, so they are forgotten.
			mChangedPkg.clear();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isSupport = AutoRunUtil.getAutoRunFrameworkVersion(AppAutoRunManager.this) >= 2;
			if (isSupport) {
				// get relate count.
				mRelateAppsNum = AutoRunUtil.getAllWakeupBlockedPkgCount(AppAutoRunManager.this);
			}
			
			mPkgAppMap = AutoRunUtil.getAutoLaunchPackages(AppAutoRunManager.this);
			if (isSupport) {
				autoRunWhiteList = AutoRunUtil.getAllPkgNamesFromTable(AppAutoRunManager.this,
						"white_list");
			}
			SettingUtils.putStringSetting(mContext, "killed_then_autorun", "");
			// Fresh lists are assigned at the start of every run instead of clearing the old ones.
			openListItems = new ArrayList<CommonListItem>();
			closedListItems = new ArrayList<CommonListItem>();
			if (mPkgAppMap != null) {
				for (final String key : mPkgAppMap.keySet()) {
					ApplicationInfo mApplicationInfo = mPkgAppMap.get(key);
					final String pkg = mApplicationInfo.packageName;
					
					Log.e(TAG, "pkg = " + pkg);
					// Packages the framework reports but InstalledPackages cannot find are
					// skipped.
					if (checkApkExist(pkg)) {
						final boolean isEnable = AutoRunUtil.isAutoLaunchPackageEnabled(mContext, pkg);
						// If the label lookup fails the name stays "unKnown", which also becomes
						// the sort key.
						String appName = "unKnown";
						try {
							ApplicationInfo applicationInfo2 = mPm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
							appName = mPm.getApplicationLabel(applicationInfo2).toString();
						} catch (Exception e) {
							Log.e(TAG, "loadDataAndReflashUI get  appName ="+e.getMessage());
						}
						AppItem mAppItem = new AppItem(appName, isEnable);
						mAppItem.packageName = pkg;
						AbstractListItem item = new AbstractListItem();
						item.setRefName(pkg);
						item.setTag(mAppItem);
						item.setAppName(appName);
						publishProgress(item);
						if (isEnable) {
							openListItems.add(item);
						} else {
							closedListItems.add(item);
						}

						// Cancellation is checked after each installed package; a cancelled
						// AsyncTask gets onCancelled instead of onPostExecute, so the screen is
						// left as it was.
						if (isCancelled()) {
							return false;
						}
					}
				}
			}
			// Sorting happens here, off the main thread, so onPostExecute filters lists that are
			// already ordered.
			sort();
			return true;
		}

		@Override
		protected void onProgressUpdate(CommonListItem... values) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			boolean need=mRelateAppsNum > 0;
			mRelatedView.setVisibility(need?View.VISIBLE:View.GONE);
			if (need){
				TextView summaryTextView = (TextView) mRelatedView.findViewById(R.id.summery);
				summaryTextView.setText(getString(R.string.auto_launch_related_launch_summary,mRelateAppsNum));
				mRelatedView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AppAutoRunManager.this,
								AppRelatedActivity.class);
						startActivity(intent);
					}
				});
			}
			// Counts come from the unfiltered lists, so headers show totals while a search hides
			// rows; for example, 10 enabled apps with 2 matching still shows 10.
			openAppNum = openListItems.size();
			closedAppNum = closedListItems.size();
			
			List<CommonListItem> openListItemsFilter=nameFilter.filter(openListItems);
			List<CommonListItem> closeListItemsFilter=nameFilter.filter(closedListItems);
			
			openSubject = new MultiSubListAdapter.Subject(
					getString(R.string.app_autorun_title_open, openAppNum),
					openListItemsFilter);
			closedSubject = new MultiSubListAdapter.Subject(
					getString(R.string.app_autorun_title_close, closedAppNum),
					closeListItemsFilter);
			subjects = new ArrayList<MultiSubListAdapter.Subject>();
			// A section with no rows left after filtering is omitted, so subjects may hold zero,
			// one or two sections.
			if (StringUtils.hasChildren(openListItemsFilter)) {
				subjects.add(openSubject);
			}
			if (StringUtils.hasChildren(closeListItemsFilter)) {
				subjects.add(closedSubject);
			}
			
			mLoadView.setVisibility(View.GONE);
			
			// A new adapter is built on every load; whether the related-apps row is shown is
			// passed in as well.
			lockedAppAdapter = new AutorunMultiSubListAdapter(
					AppAutoRunManager.this, subjects, need);
			lockedAppAdapter.setListViewCallBacks(AppAutoRunManager.this);
			lockedList.setAdapter(lockedAppAdapter);
			lockedList.setOnItemClickListener(mListItemClickListener);
			
			
			View empty_view = findViewById(R.id.header_empty_view);
			if ( this.messageType == MSG_LOAD) { 
				empty_view.setVisibility(View.GONE);
			} else if (this.messageType == MSG_SEARCH) {
				empty_view.setVisibility(subjects.size() == 0 ? View.VISIBLE: View.GONE);
			}
			
		}

		protected void updateView() {
		}
	}

	/**
	 * Lists with fewer than two items are left unsorted.
	 */
	private void sort() {
		if (openListItems.size() > 1) {
			Collections.sort(openListItems, mComparator);
		}
		if (closedListItems.size() > 1) {
			Collections.sort(closedListItems, mComparator);
		}
	}

	@Override
	protected void onDestroy() {
		mAsynLoadIcon.destroy();
		super.onDestroy();
		// Runs after super.onDestroy and empties the shared icon pool that this screen read from.
		InstalledPackages.getInstance().clearAppIconPool();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads, so changes made in other screens show up; the package receiver is
		// registered only between onResume and onPause.
		loadData(MSG_LOAD);
		registerReflash();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The flag is persisted before it is reset below.
		SettingUtils.putBooleanSetting(AppAutoRunManager.this, "isModifyAutoRunList", isModifyAutoRunList);
		Log.d(TAG, "onPause, openAppNum=" + openAppNum + ",isModifyAutoRunList="+isModifyAutoRunList);
		unRegisterReflash();
		cancelLoadData();
		// The backup runs on its own thread and the flag is reset right away, so a later pause
		// with no new changes does not back up again.
		if (isModifyAutoRunList) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Log.d(TAG,"test debug autorun onPause to backupAutoRunSwitch 000 start,isModifyAutoRunList="+isModifyAutoRunList);
					com.talletia.heartyservice.common.utils.AutoRunUtil.backupAutoRunSwitch(AppAutoRunManager.this);
					Log.d(TAG,"test debug autorun onPause to backupAutoRunSwitch 111 end,isModifyAutoRunList="+isModifyAutoRunList);
				}
			}).start();
			isModifyAutoRunList = false;
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu with the log-history entry is used only when auto-launch logging is enabled.
		if(AutoRunUtil.isAutoLaunchLogEnable(HeartyServiceApp.getDefault())) {
	    	 getMenuInflater().inflate(R.menu.app_autorun_menu_has_log, menu);
	    	}else {
	    		getMenuInflater().inflate(R.menu.app_autorun_menu, menu);
	    	}
		MenuItem searchItem = menu.findItem(R.id.search);
		mSearchView=  (SearchView) searchItem.getActionView();
		mSearchView.setQueryHint(getString(R.string.search));
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				Log.i(TAG,"onQueryTextChange  newText="+newText);
				String pattern = newText.toString();
				nameFilter.setPattern(pattern);
				loadData(MSG_SEARCH);
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retcode = true;
		switch (item.getItemId()) {
			case R.id.default_setting:
				break;
			case R.id.make_all_protected:
				setAllAppOpen();
				retcode = super.onOptionsItemSelected(item);
				break;
			case R.id.default_setting_confirm:
				setDeafaultSettings();
				break;
			case R.id.make_all_no_protected:
				setAllAppClose();
				retcode = super.onOptionsItemSelected(item);
				break;
			case R.id.log_history_record:
				startRecordActivity();
				retcode = super.onOptionsItemSelected(item);
				break;
			default:
				retcode = super.onOptionsItemSelected(item);
				break;
		}
		return retcode;
	}
	
	/**
	 * Resets every package to its default, then starts an asynchronous reload; the toast appears
	 * at once, before the reload finishes.
	 */
	private void setDeafaultSettings() {
		AutoRunUtil.setAllAutoLaunchPackagesDefault(this, false);
		loadDataAndReflashUI();
		Toast.makeText(this, R.string.app_autorun_restore_finished,
				Toast.LENGTH_SHORT).show();
		isModifyAutoRunList = true;
	}
	
	private void setAllAppOpen() {
		setAllAppAutoLaunch(true);
		isModifyAutoRunList = true;
	}

	private void setAllAppClose() {
		setAllAppAutoLaunch(false);
		isModifyAutoRunList = true;
	}

	private void startRecordActivity() {
		Intent intent = new Intent(this, AppRelatedRecordActivity.class);
		startActivity(intent);

	}
	
	/**
	 * Runs on the main thread and walks the list opposite to the target state: enabling all walks
	 * closedListItems, disabling all walks openListItems.
	 */
	private void setAllAppAutoLaunch(final boolean is) {
		List<CommonListItem> currListItem = null;
		if (is){
			currListItem = closedListItems;
		} else {
			currListItem = openListItems;
		}
		// Nothing happens when that list is empty and no package was toggled by hand.
		if (currListItem.size() > 0 || mChangedPkg.size() > 0) {
			Log.d(TAG, "test debug setAllAppAutoLaunch 000 "+" enable="+is+",mChangedPkg.size()="+mChangedPkg.size());
			int size = currListItem.size();
			for (int i = 0; i < size; i++) {
				CommonListItem item = currListItem.get(i);
				String pkg = item.getRefName();
				if (!allPkgList.contains(pkg)) {
					allPkgList.add(pkg);
				}
				AppItem tag = (AppItem)item.getTag();
				// Removing the package here keeps the second loop from writing it again;
				// remove(Object) drops only one occurrence.
				mChangedPkg.remove(pkg);
				AutoRunUtil.setAutoLaunchPackageEnabled(mContext, pkg, is, false, false);
			}
			Log.d(TAG, "test debug setAllAppAutoLaunch 111 "+" enable="+is+",mChangedPkg.size()="+mChangedPkg.size());
			String pkg = null;
			for (String changedPkg : mChangedPkg) {
				pkg = changedPkg;
				AutoRunUtil.setAutoLaunchPackageEnabled(mContext, pkg, is, false, false);
				if (!allPkgList.contains(pkg)) {
					allPkgList.add(pkg);
				}
			}
			// The reload is asynchronous, so the power save update below runs before the new lists
			// arrive.
			loadDataAndReflashUI();
			SpeedupSettingUtils.updatePowerSaveMode(allPkgList);
			allPkgList.clear();
		}
	}

	/**
	 * Reloads the whole screen on any package add or remove while the activity is resumed.
	 */
	private BroadcastReceiver mReflashReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "action = " + intent.getAction());
			loadDataAndReflashUI();
		}
	};

	private void registerReflash() {
		Log.e(TAG, "registerReflash");
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, so the filter must name that scheme to
		// match them.
		filter.addDataScheme("package");
		registerReceiver(mReflashReceiver, filter);
	}

	private void unRegisterReflash() {
		Log.e(TAG, "unRegisterReflash");
		unregisterReceiver(mReflashReceiver);
	}

	/**
	 * Warning dialog with no outside-touch dismissal; Cancel turns the switch back on, and Confirm
	 * keeps it off.
	 */
	private void autoRunNotice(final CompoundButton buttonView, int resId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater.from(builder.getContext());
		AlertDialog alertDialog = builder
				.setTitle(R.string.background_auto_running_app)
				.setMessage(resId)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichBtn) {
								buttonView.setChecked(true);
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.confirm_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	/**
	 * Linear search of the important-apps resource array.
	 */
	private boolean isImportantApp(String pkg) {
		boolean ret = false;
		for (String app : importantApps) {
			if (app.equals(pkg)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * 自启动类型
	 */
	private String[] mAutoLaunchFisrtEnableActions = {
			AppWidgetManager.ACTION_APPWIDGET_UPDATE,
			};
	
	/**
	 * True when the package has a broadcast receiver for the widget-update action, counting
	 * disabled components; a package that is not installed breaks the loop and yields false.
	 */
	private boolean isWidgetApp(String packageName) {
		for (String action : mAutoLaunchFisrtEnableActions) {
			Intent intent = new Intent(action)
					.setPackage(packageName);
			try {
				mPm.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				break;
			}
			List<ResolveInfo> infos = mPm.queryBroadcastReceivers(intent,
					PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_RECEIVERS);
			if (infos != null && infos.size() > 0) {
				return true;
			}
		}
		return false;
	}
	
	private LoadDataTask mLoadDataTask = null;
	
	/**
	 * Keeps at most one load running: any earlier task is cancelled, and the new one runs on the
	 * thread pool instead of the serial AsyncTask queue.
	 */
	public void loadData(int msgType) {
		try {
			cancelLoadData();
			mLoadDataTask = new LoadDataTask(msgType);
			mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			Log.e(TAG, "mLoadDataTask Failed");
		}
	}
	
	public void cancelLoadData() {
		if (mLoadDataTask != null) {
			mLoadDataTask.cancel(true);
			mLoadDataTask = null;
		}
	}
	
	private ListItemClickListener mListItemClickListener = new ListItemClickListener();
	/**
	 * Tapping an app row flips its switch, which goes through onCheckedChanged like a direct
	 * toggle; section header views (MultiSubLayout) are ignored.
	 */
	private class ListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			if (!(view instanceof MultiSubLayout)) {
				CompoundButton btn = (CompoundButton) view.findViewById(R.id.btn);
				if (btn != null) {
					boolean ckecked = btn.isChecked();
					btn.setChecked(!ckecked);
				}
			}
		}
	}
	
	/**
	 * Row data attached as each list item's tag; defaultStrategy stays -1 until a toggle sets it
	 * from the white list.
	 */
	private class AppItem extends AbstractListItem{
		public String name;
		public boolean enable;
		public int defaultStrategy = -1;
		AppItem(String name,boolean enable){
			this.name = name;
			this.enable = enable;
			
		}
	}

}
