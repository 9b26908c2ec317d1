/*
 * Shows the packages that the auto-run framework reports for wakeup blocking, split into a section
 * whose wakeups are allowed and a section whose wakeups are blocked, with one switch per row that
 * writes its state back through AutoRunUtil. On each resume, LoadDataTask reads the package list,
 * caller counts and labels off the UI thread, sorts both sections by label, and hands the lists,
 * counts and a new adapter to the activity in onPostExecute. Package install and remove broadcasts
 * rebuild the same state synchronously through loadDataAndReflashUI. The adapter calls back into
 * updateViewInfo to bind each row, and a switch change goes through onCheckedChanged, which
 * updates the section titles, the stored item and the framework setting, then may show a confirm
 * dialog. Any change marks the list modified, so onPause starts a background backup of the wakeup
 * switches.
 */
package com.talletia.heartyservice.autorun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.VirusMultiSubListAdapter;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubLayout;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts both as the adapter's row binder through updateViewInfo and as the listener for every row
 * switch, so the two callbacks share the activity's list and count fields.
 */
public class AppRelatedActivity extends AbstractHeartyActivity implements MultiSubListAdapter.ListViewCallBacks, CompoundButton.OnCheckedChangeListener {
	private static final String TAG = AppRelatedActivity.class.getSimpleName();
	private Context mContext;
	private String[] importantApps;
	private LayoutInflater layoutInflater;
	private ListView lockedList;
	/**
	 * Computed once when the class loads, from the application-wide context rather than this
	 * activity; it is true when the reported framework version is below 1.
	 */
	private static final boolean IS_OLD_VERSION = (AutoRunUtil.getAutoRunFrameworkVersion(HeartyServiceApp.getDefault()) < 1) ? true : false;
	private List<MultiSubListAdapter.Subject> subjects;
	/**
	 * Replaced wholesale on every load rather than edited in place, and not changed when a switch
	 * flips, so a toggled row stays in its old section until the next load.
	 */
	private List<CommonListItem> openListItems = new ArrayList<CommonListItem>();
	private MultiSubListAdapter.Subject openSubject;
	private List<CommonListItem> closedListItems = new ArrayList<CommonListItem>();
	private MultiSubListAdapter.Subject closedSubject;

	private String emptyItemStr = "2131362409";
	private String emptyItemStr1 = "2131362410";
	private CommonListItem emptyItem = new CommonListItem(emptyItemStr);
	private CommonListItem emptyItem1 = new CommonListItem(emptyItemStr1);
	private static final int STATE_ENABNLE = 0;
	private static final int STATE_DISABNLE = 1;
	/**
	 * Both load paths replace a null framework result with an empty list, so size() can be called
	 * on it after a load.
	 */
	public List<ApplicationInfo> mWakeupAppInfoList = new ArrayList<ApplicationInfo>();
	/**
	 * Filled only by LoadDataTask, and only when the framework version is 2 or higher; while it
	 * stays null, onCheckedChanged leaves defaultStrategy untouched.
	 */
	List<String> wakeupWhiteList = null;
	/**
	 * Set by any switch change and read in onPause to decide whether the wakeup switches must be
	 * backed up.
	 */
	private boolean isModifyAutoRunList = false;
	/**
	 * Counts shown in the two section titles; each load sets them from the list sizes, and
	 * updateSubTitle then moves them by one per switch change.
	 */
	private int openAppNum = 0;
	private int closedAppNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_autorun_related);
		mContext = this;
		initActionBar(getString(R.string.auto_launch_related_launch_title), null);
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		lockedList = (ListView) findViewById(R.id.locked_list);
		// Both load paths read labels through this, so it has to be assigned here, before onResume
		// starts a load.
		mPm = getPackageManager();
		// Packages that trigger a warning dialog when their wakeup is switched off;
		// onCheckedChanged matches them exactly against the package name.
		importantApps = mContext.getResources().getStringArray(R.array.auto_run_manager_import_apps);
	}

	/**
	 * Per-row state kept as the tag of a CommonListItem whose ref name is the package.
	 */
	private class AppItem {
		public String name;
		public boolean enable;
		public int relatedNum;
		/**
		 * Stays -1 until a switch change sets it to 1 (package in the wakeup white list) or 0 (not
		 * in it), which only happens once that list has been loaded.
		 */
		public int defaultStrategy = -1;

		AppItem(String name, boolean enable, int relatedNum) {
			this.name = name;
			this.enable = enable;
			this.relatedNum = relatedNum;
		}
	}
	
	private PackageManager mPm;

	/**
	 * Synchronous rebuild on the calling thread, used by the package broadcast receiver and
	 * setDeafaultSettings; it mirrors LoadDataTask except that it does not read the white list or
	 * set the item click listener.
	 */
	private void loadDataAndReflashUI() {
		mWakeupAppInfoList = AutoRunUtil.getAllWakeupBlockedPkgInfo(this);
		if (mWakeupAppInfoList == null) {
			mWakeupAppInfoList = new ArrayList<ApplicationInfo>();
		}
		openListItems = new ArrayList<CommonListItem>();
		closedListItems = new ArrayList<CommonListItem>();
		int size = mWakeupAppInfoList.size();
		ApplicationInfo mApplicationInfo = null;
		for (int i = 0; i < size; i++) {
			mApplicationInfo = mWakeupAppInfoList.get(i);
			String pkg = mApplicationInfo.packageName;
			Log.e(TAG, "pkg = " + pkg);
			// Packages the framework still lists but that are no longer installed are dropped, so
			// they get no row.
			if (!checkApkExist(pkg)) {
				continue;
			}

			boolean taskEnable = false; // 是否可被自启动调用
			int relatedNum = 0;// 被自启动调用的个数
			String appName = "";
			// The framework returns 1 for mode 4 when the package is blocked, so the switch shows
			// on for any other result; setAppEnable writes 0 or 1 under the same mode.
			boolean enable = AutoRunUtil.isAppWakeupBlocked(this, pkg, null, null, 4) == 1 ? false : true;
			try {
				ApplicationInfo ai = null;
				ai = mPm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
				appName = mPm.getApplicationLabel(ai).toString();
			} catch (Exception e) {
				Log.e(TAG, "loadDataAndReflashUI get  appName =" + e.getMessage());
				appName = "unKnown";
			}

			List<ApplicationInfo> relatedAppList = AutoRunUtil.getAppWakeupBlockedCallerPkgInfo(this, pkg);
			// Number of packages the framework lists as callers of this one, shown later in the
			// summary text of enabled rows.
			relatedNum = relatedAppList.size();
			taskEnable = enable;
			AppItem mAppItem = new AppItem(appName, enable, relatedNum);

			if (taskEnable) {
				openListItems.add(new CommonListItem(pkg, mAppItem));
			} else {
				closedListItems.add(new CommonListItem(pkg, mAppItem));
			}

		}

		// Sorting happens before the counts and subjects are built, so the lists the subjects hold
		// are already ordered.
		sort();

		openAppNum = openListItems.size();
		closedAppNum = closedListItems.size();
		openSubject = new MultiSubListAdapter.Subject(getString(R.string.app_autorun_related_title_open, openAppNum), openListItems);
		closedSubject = new MultiSubListAdapter.Subject(getString(R.string.app_autorun_related_title_close, closedAppNum), closedListItems);

		subjects = new ArrayList<MultiSubListAdapter.Subject>();
		// An empty section is left out entirely, so with no blocked packages only the allowed
		// section is shown, and with none at all the adapter gets an empty subject list.
		if (StringUtils.hasChildren(openListItems)) {
			subjects.add(openSubject);
		}
		if (StringUtils.hasChildren(closedListItems)) {
			subjects.add(closedSubject);
		}
		// A new adapter is built on every rebuild, so any state held in the previous adapter is
		// discarded.
		lockedAppAdapter = new VirusMultiSubListAdapter(this, subjects, false);
		lockedAppAdapter.setListViewCallBacks(this);
		lockedList.setAdapter(lockedAppAdapter);
	}

	/**
	 * Returns false for an empty or null name, for a package the installed-package cache does not
	 * know, and for any exception thrown by the lookup.
	 */
	private boolean checkApkExist(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}

		try {
			PackageInfo packageInfo = InstalledPackages.getPackageInfo(packageName);
			return packageInfo != null ? true : false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Linear scan matching the package name against each item's ref name; returns false for an
	 * empty list.
	 */
	private boolean containsApp(List<CommonListItem> listItems, String pkg) {
		for (CommonListItem listItem : listItems) {
			if (pkg.equals(listItem.getRefName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Row binder called by the adapter: it reuses or inflates a row, fills in icon, label and
	 * switch from the item's AppItem, and reattaches this activity as the switch listener.
	 */
	public View updateViewInfo(CommonListItem listItem, int position, View convertView, ViewGroup parent) {
		// A recycled view that is a LinearLayout is not reused for this row; a fresh row is
		// inflated and its holder stored as the view tag.
		if (convertView == null || convertView instanceof LinearLayout) {
			convertView = layoutInflater.inflate(R.layout.app_autorun_related_item, null, true);
			LockItemHolder holder = new LockItemHolder();
			holder.btnView = (SwitchZTE) convertView.findViewById(R.id.btn);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.img);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.summaryTextView = (TextView) convertView.findViewById(R.id.summary);
			convertView.setTag(holder);
		}
		LockItemHolder holder = (LockItemHolder) convertView.getTag();
		// The divider is hidden for every row, including the first row after the allowed section.
		holder.divider.setVisibility(View.GONE);
		if (closedListItems.size() > 0 && openListItems.size() > 0) {
			if (position == openListItems.size()) {
				holder.divider.setVisibility(View.GONE);
			}
		}
		AppItem mAppItem = (AppItem) listItem.getTag();
		Drawable appIcon = InstalledPackages.getIcon(listItem.getRefName());
		String appName = mAppItem.name;
		holder.iconView.setVisibility(View.VISIBLE);
		holder.nameView.setVisibility(View.VISIBLE);
		holder.btnView.setVisibility(View.VISIBLE);
		holder.summaryTextView.setVisibility(View.VISIBLE);
		holder.iconView.setImageDrawable(appIcon);
		holder.nameView.setText(appName);
		holder.btnView.setBackground(null);
		// The listener is detached before setChecked, so binding a row does not run
		// onCheckedChanged, which would write the setting and move the title counts.
		holder.btnView.setOnCheckedChangeListener(null);
		// onCheckedChanged reads this tag to find the item and package behind the switch that
		// changed.
		holder.btnView.setTag(listItem);

		if (mAppItem.enable) {
			holder.btnView.setChecked(true);
		} else {
			holder.btnView.setChecked(false);
		}
		reflashSummary(holder.summaryTextView, mAppItem.enable, mAppItem.relatedNum);
		holder.btnView.setOnCheckedChangeListener(this);
		return convertView;
	}

	/**
	 * Enabled rows show the caller count, for example 3 callers gives the open summary string
	 * formatted with 3; disabled rows hide the summary. A null view is ignored.
	 */
	private void reflashSummary(TextView summaryTextView, boolean enable, int relatedNum) {
		if (summaryTextView == null) {
			return;
		}
		if (enable) {
			summaryTextView.setVisibility(View.VISIBLE);
			summaryTextView.setText(this.getString(R.string.app_autorun_related_summary_open, relatedNum));
		} else {
			summaryTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Set just before a dialog's Cancel button flips the switch back, so the re-entrant
	 * onCheckedChanged call skips showing dialogs again.
	 */
	private boolean isUserEnable = false;

	/**
	 * Runs for user taps, row clicks and dialog reverts; bound rows never trigger it because
	 * updateViewInfo detaches the listener while setting the state.
	 */
	public void onCheckedChanged(final CompoundButton compoundButton, boolean checked) {
		// Counts and titles are moved before the item is updated; the row itself stays in its
		// current section.
		updateSubTitle(checked);
		
		CommonListItem listItem = (CommonListItem) compoundButton.getTag();
		AppItem mAppItem = (AppItem) listItem.getTag();
		mAppItem.enable = checked;
		listItem.setTag(mAppItem);

		final String pkg = listItem.getRefName();
		// Writes the framework setting immediately, so a later dialog cancel has to write it again
		// through the re-entrant call.
		setAppEnable(pkg, checked);

		// Assumes the switch sits exactly two levels below the row view that contains the summary
		// text.
		View cv = (View) compoundButton.getParent().getParent();
		TextView summaryTextView = (TextView) cv.findViewById(R.id.summary);
		reflashSummary(summaryTextView, mAppItem.enable, mAppItem.relatedNum);

		Log.e(TAG, "name enable = " + mAppItem.name + " " + mAppItem.enable);
		// defaultStrategy is only recorded once LoadDataTask has loaded the white list.
		if (wakeupWhiteList != null) {
			if (wakeupWhiteList.contains(pkg)) {
				mAppItem.defaultStrategy = 1;
			} else {
				mAppItem.defaultStrategy = 0;
			}
		}

		// On the call made by a dialog's Cancel button the flag is consumed and no dialog opens;
		// otherwise turning on shows the caller list and turning off an important app shows a
		// warning.
		if (isUserEnable) {
			isUserEnable = false;
		} else {
			if (checked) {
				closeRelatedNotice(compoundButton);
			}
			if (!checked && isImportantApp(pkg)) {
				autoRunNotice(compoundButton, R.string.app_autorun_warnning_important_app);
			}
		}

		// Set even for reverts from a dialog, so onPause backs up the switches whenever any change
		// happened.
		isModifyAutoRunList = true;
	}

	/**
	 * Warning shown after an important app is switched off; Cancel turns the switch back on, and
	 * confirm keeps it off.
	 */
	private void autoRunNotice(final CompoundButton compoundButton, int stringId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(builder.getContext());
		AlertDialog alertDialog = builder.setTitle(R.string.background_auto_running_app)
				.setMessage(stringId)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Must be set before setChecked, because setChecked calls onCheckedChanged
						// synchronously and that call reads the flag.
						isUserEnable = true;
						compoundButton.setChecked(true);
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// Touches outside the dialog do not dismiss it, so the choice comes from one of the two
		// buttons.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Exact, case-sensitive comparison against each entry of the resource array; returns false
	 * when the array is empty.
	 */
	private boolean isImportantApp(String pkg) {
		boolean isImportantApp = false;
		int length = importantApps.length;
		for (int i = 0; i < length; i++) {
			String importantPkg = importantApps[i];
			if (importantPkg.equals(pkg)) {
				isImportantApp = true;
				break;
			}
		}
		return isImportantApp;
	}

	private void setAppEnable(String target, boolean enable) {
		// true is written as 0 and false as 1, the inverse of how loading reads a result of 1 as
		// blocked; notifyDataSetChanged then rebinds the visible rows.
		AutoRunUtil.setAppWakeupBlocked(this, target, null, null, 4, enable == true ? 0 : 1);
		lockedAppAdapter.notifyDataSetChanged();

	}

	/**
	 * Moves one package between the two title counts; for example open 5 and closed 3 become 6 and
	 * 2 when a switch turns on.
	 */
	private void updateSubTitle(boolean checked) {
		if (checked) {
			openAppNum++;
			closedAppNum--;
		} else {
			openAppNum--;
			closedAppNum++;
		}
		openSubject.setTitle(getString(R.string.app_autorun_related_title_open, openAppNum));
		closedSubject.setTitle(getString(R.string.app_autorun_related_title_close, closedAppNum));
	}

	/**
	 * Inflates the layout resource removeId and attaches it as a child of speedItemLayout.
	 */
	protected void layoutInit(RelativeLayout speedItemLayout, int removeId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(removeId, speedItemLayout, true);
	}

	/**
	 * Caches a row's child views in the row tag so rebinding does not repeat the findViewById
	 * lookups.
	 */
	final class LockItemHolder {
		SwitchZTE btnView;
		TextView nameView;
		ImageView iconView;
		View divider;
		TextView summaryTextView;
	}

	/**
	 * Orders rows by app label with the default-locale Collator, so labels sort by language rules
	 * rather than by raw character codes.
	 */
	private Comparator<CommonListItem> mComparator = new Comparator<CommonListItem>() {
		public int compare(CommonListItem aListItem, CommonListItem bListItem) {
			AppItem a = (AppItem) aListItem.getTag();
			AppItem b = (AppItem) bListItem.getTag();
			return Collator.getInstance().compare(a.name, b.name);
		}
	};

	/**
	 * Sorts each section in place; lists of zero or one item are left as they are.
	 */
	private void sort() {
		int size = openListItems.size();
		if (size > 1) {
			Collections.sort(openListItems, mComparator);
		}
		size = closedListItems.size();
		if (size > 1) {
			Collections.sort(closedListItems, mComparator);
		}
	}
	
	private VirusMultiSubListAdapter lockedAppAdapter;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reloads on every resume, so returning from the settings screen or another app shows the
	 * current framework state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
		registerReflash();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters here because onResume registers, keeping the receiver registered at most
		// once.
		unRegisterReflash();
		// A load that is still running is cancelled, so its onPostExecute does not run while the
		// activity is paused.
		cancelLoadData();

		if (isModifyAutoRunList) {
			Log.d(TAG, "onPause, openAppNum=" + openAppNum + ",isModifyAutoRunList=" + isModifyAutoRunList);
			// The backup runs on its own thread so onPause does not wait for it; the flag is
			// cleared at once on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					Log.d(TAG, "test debug autorun onPause to backupWakeupSwitch 000 start isModifyAutoRunList=" + isModifyAutoRunList);
					AutoRunUtil.backupWakeupSwitch(AppRelatedActivity.this);
					Log.d(TAG, "test debug autorun onPause to backupWakeupSwitch 111 end isModifyAutoRunList=" + isModifyAutoRunList);
				}
			}).start();

			isModifyAutoRunList = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.app_autorun_related_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns true for the default setting item it handles and leaves other items to the base
	 * class.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.default_setting:
				startRecord();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	/**
	 * Opens AppAutoRunSettings; when the user returns, onResume reloads the list.
	 */
	private void startRecord() {
		Intent iStart = new Intent(this, AppAutoRunSettings.class);
		this.startActivity(iStart);
	}

	/**
	 * Clears the cached package list and rebuilds the rows synchronously from the framework.
	 */
	private void setDeafaultSettings() {
		mWakeupAppInfoList.clear();
		loadDataAndReflashUI();
	}

	/**
	 * Any package add or remove triggers a full synchronous rebuild, which replaces the adapter
	 * and both sections.
	 */
	private BroadcastReceiver mReflashReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "action = " + intent.getAction());
			mWakeupAppInfoList.clear();
			loadDataAndReflashUI();
		}
	};

	private void registerReflash() {
		Log.e(TAG, "registerReflash");
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so the filter needs this data scheme to match
		// them.
		filter.addDataScheme("package");
		registerReceiver(mReflashReceiver, filter);
	}

	private void unRegisterReflash() {
		Log.e(TAG, "unRegisterReflash");
		// Must stay paired with registerReflash; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(mReflashReceiver);
	}

	/**
	 * Shown when a switch is turned on. It lists the apps that currently wake this one, numbered
	 * from 1. The description uses the count stored when the list was loaded.
	 */
	private void closeRelatedNotice(final CompoundButton compoundButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(builder.getContext());
		View editView = factory.inflate(R.layout.app_autorun_related_dialog, null);

		// get app name, close related apps num ,and content
		CommonListItem listItem = (CommonListItem) compoundButton.getTag();
		AppItem mAppItem = (AppItem) listItem.getTag();
		String appName = mAppItem.name;
		int relatedNum = mAppItem.relatedNum;
		String pkg = listItem.getRefName();

		TextView description = (TextView) editView.findViewById(R.id.description);
		description.setText(getString(R.string.app_autorun_related_dialog_description, relatedNum));

		TextView appNameList = (TextView) editView.findViewById(R.id.app_name_list);
		// The callers are queried again here, so the numbered list can differ from the stored
		// count if the callers changed since loading.
		List<ApplicationInfo> appInfoList = AutoRunUtil.getAppWakeupBlockedCallerPkgInfo(this, pkg);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < appInfoList.size(); i++) {
			ApplicationInfo mApplicationInfo = appInfoList.get(i);
			String appLabel = mPm.getApplicationLabel(mApplicationInfo).toString();
			// The number shown is the index plus one, so the first caller appears as item 1.
			String tmp = getString(R.string.app_autorun_related_dialog_item, (i + 1), appLabel);
			sb.append(tmp);
		}
		appNameList.setText(sb);

		AlertDialog alertDialog = builder.setTitle(appName).setView(editView).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// cancel
				isUserEnable = true;
				compoundButton.setChecked(false);
				Log.e(TAG, "----");
				dialog.dismiss();
			}
		}).setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	private ProgressDialog mProgressDialog = null;
	private LoadDataTask mLoadDataTask = null;
	private ListItemClickListener mListItemClickListener = new ListItemClickListener();

	/**
	 * Starts a fresh background load after cancelling any earlier one; the thread pool executor
	 * lets it run in parallel with other AsyncTasks instead of queueing on the serial default.
	 */
	public void loadData() {
		try {
			cancelLoadData();
			mLoadDataTask = new LoadDataTask();
			mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			Log.e(TAG, "mLoadDataTask Failed");
		}
	}

	public void cancelLoadData() {
		if (mLoadDataTask != null) {
			// Passing true interrupts the worker, and the loop in doInBackground also checks
			// isCancelled after each package.
			mLoadDataTask.cancel(true);
			mLoadDataTask = null;
		}
	}

	/**
	 * Creates the dialog only once and reuses it afterwards; later calls with other arguments only
	 * show the existing dialog.
	 */
	public void createUpdateListProgressDialog(Context context, int titleResID, String message, boolean bCancelable) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setTitle(titleResID);
			mProgressDialog.setMessage(message);
			mProgressDialog.setCancelable(bCancelable);
			mProgressDialog.setCanceledOnTouchOutside(false);

			DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					dismissUpdateListProgressDialog();
					finish();
				}
			};

			// The cancel listener is attached only for a cancelable dialog, and cancelling it also
			// finishes the activity.
			if (bCancelable) {
				mProgressDialog.setOnCancelListener(onCancel);
			}
		}

		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Does nothing until createUpdateListProgressDialog has built the dialog.
	 */
	public void showUpdateListProgressDialog(Context context, int titleResID, String message, boolean bCancelable) {
		if (mProgressDialog != null) {
			mProgressDialog.setTitle(titleResID);
			mProgressDialog.setMessage(message);

			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}

	protected void dismissUpdateListProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the reference makes the next create call build a new dialog.
			mProgressDialog = null;
		}
	}

	/**
	 * Builds both sections off the UI thread and applies them in onPostExecute, replacing all
	 * list, count, subject and adapter fields at once.
	 */
	public class LoadDataTask extends AsyncTask<Void, CommonListItem, Boolean> {
		private List<ApplicationInfo> mTaskAppInfoList;
		private List<CommonListItem> mTaskOpenItems;
		private List<CommonListItem> mTaskClosedItems;

		@Override
		protected Boolean doInBackground(Void... params) {

			// These lists are built on the background thread and handed to the activity fields by
			// onPostExecute on the UI thread once the loop finishes.
			mTaskAppInfoList = AutoRunUtil.getAllWakeupBlockedPkgInfo(AppRelatedActivity.this);
			if (mTaskAppInfoList == null) {
				mTaskAppInfoList = new ArrayList<ApplicationInfo>();
			}
			// The white list table is read only from framework version 2 on.
			if (AutoRunUtil.getAutoRunFrameworkVersion(AppRelatedActivity.this) >= 2) {
				wakeupWhiteList = AutoRunUtil.getAllPkgNamesFromTable(AppRelatedActivity.this, "wakeup_white_list");
			}

			mTaskOpenItems = new ArrayList<CommonListItem>();
			mTaskClosedItems = new ArrayList<CommonListItem>();
			int size = mTaskAppInfoList.size();
			ApplicationInfo mApplicationInfo = null;
			for (int i = 0; i < size; i++) {
				mApplicationInfo = mTaskAppInfoList.get(i);
				String pkg = mApplicationInfo.packageName;
				Log.e(TAG, "pkg = " + pkg);
				// Uninstalled packages are skipped as in loadDataAndReflashUI.
				if (!checkApkExist(pkg)) {
					continue;
				}

				boolean taskEnable = false; // 是否可被自启动调用
				int relatedNum = 0;// 被自启动调用的个数
				String appName = "";
				boolean enable = AutoRunUtil.isAppWakeupBlocked(AppRelatedActivity.this, pkg, null, null, 4) == 1 ? false : true;
				try {
					ApplicationInfo ai = null;
					ai = mPm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
					appName = mPm.getApplicationLabel(ai).toString();
				} catch (Exception e) {
					Log.e(TAG, "loadDataAndReflashUI get  appName =" + e.getMessage());
					appName = "unKnown";
				}

				List<ApplicationInfo> relatedAppList = AutoRunUtil.getAppWakeupBlockedCallerPkgInfo(AppRelatedActivity.this, pkg);
				relatedNum = relatedAppList.size();
				taskEnable = enable;
				AppItem mAppItem = new AppItem(appName, enable, relatedNum);

				if (taskEnable) {
					mTaskOpenItems.add(new CommonListItem(pkg, mAppItem));
				} else {
					mTaskClosedItems.add(new CommonListItem(pkg, mAppItem));
				}

				// Checked after each package so a cancel from onPause or a new loadData stops the
				// loop early.
				if (isCancelled()) {
					return false;
				}

			}

			// Sorts each finished section by app label before handing it to the UI.
			Collections.sort(mTaskOpenItems, mComparator);
			Collections.sort(mTaskClosedItems, mComparator);

			return true;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(CommonListItem... items) {
			AppItem mAppItem = (AppItem) items[0].getTag();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			AppRelatedActivity.this.mWakeupAppInfoList = mTaskAppInfoList;
			AppRelatedActivity.this.openListItems = mTaskOpenItems;
			AppRelatedActivity.this.closedListItems = mTaskClosedItems;
			AppRelatedActivity.this.openAppNum = AppRelatedActivity.this.openListItems.size();
			AppRelatedActivity.this.closedAppNum = AppRelatedActivity.this.closedListItems.size();
			AppRelatedActivity.this.openSubject = new MultiSubListAdapter.Subject(getString(R.string.app_autorun_related_title_open, AppRelatedActivity.this.openAppNum), AppRelatedActivity.this.openListItems);
			AppRelatedActivity.this.closedSubject = new MultiSubListAdapter.Subject(getString(R.string.app_autorun_related_title_close, AppRelatedActivity.this.closedAppNum), AppRelatedActivity.this.closedListItems);

			AppRelatedActivity.this.subjects = new ArrayList<MultiSubListAdapter.Subject>();
			if (StringUtils.hasChildren(AppRelatedActivity.this.openListItems)) {
				AppRelatedActivity.this.subjects.add(AppRelatedActivity.this.openSubject);
			}
			if (StringUtils.hasChildren(AppRelatedActivity.this.closedListItems)) {
				AppRelatedActivity.this.subjects.add(AppRelatedActivity.this.closedSubject);
			}
			lockedAppAdapter = new VirusMultiSubListAdapter(AppRelatedActivity.this, subjects, false);
			lockedAppAdapter.setListViewCallBacks(AppRelatedActivity.this);
			lockedList.setAdapter(AppRelatedActivity.this.lockedAppAdapter);
			// Attached on every completed load, so tapping anywhere on a row toggles its switch.
			lockedList.setOnItemClickListener(mListItemClickListener);
		}

		protected void updateView() {
		}
	}

	/**
	 * Toggles the switch of a clicked row, which then goes through onCheckedChanged exactly as a
	 * direct tap does.
	 */
	private class ListItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks on MultiSubLayout views are ignored, and so are rows without a view with the
			// switch id.
			if (!(view instanceof MultiSubLayout)) {
				CompoundButton btn = (CompoundButton) view.findViewById(R.id.btn);
				if (btn != null) {
					boolean ckecked = btn.isChecked();
					btn.setChecked(!ckecked);
				}
			}
		}

	}
}
