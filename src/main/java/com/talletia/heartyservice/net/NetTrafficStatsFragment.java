/*
 * Shows per-app mobile and Wi-Fi traffic for a month-to-date, week or single-day window as a
 * sorted list, and offers dialogs that change an app's data, Wi-Fi and background network
 * permissions. Setup runs in lifecycle order: onAttach builds the dialog option arrays, onCreate
 * picks the data SIM and restores the window, and onActivityCreated computes the window, the total
 * used and the adapter. updateUI then takes mobile and Wi-Fi NetworkStats snapshots on the calling
 * thread and starts LoadingTrafficStatsTask, which reads those snapshots in the background and
 * publishes app rows in growing batches. Each batch is merged into mlist on the UI thread,
 * re-sorted and copied into adapterList, with an optional work-profile summary row first. mlist,
 * adapterList, stats, statsWifi, startTime and endTime are shared between the fragment and the
 * running task.
 */
package com.talletia.heartyservice.net;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.comp.ConnectivityManagerComp;
import com.talletia.comp.ServiceMap;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ListFragmentHTS;
import com.talletia.mifavor.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter callback's only shown method, onListSwitchChanged, has an empty body here.
 */
public class NetTrafficStatsFragment extends ListFragmentHTS implements
		AppListAdapter.AppListAdapterCallback {

	private ListView lv = null;
	private AppListAdapter mAdapter;
	private ArrayList<Object> adapterList;
	private PermissionSettingUtils mPermUtils = null;
	private NetTrafficUtils mNetTrafficUtils = null;
	private LoadingTrafficStatsTask mLoadingTrafficStatsTask = null;
	/**
	 * Initial and edited states of the control dialog's options: index 0 is mobile data, 1 is
	 * Wi-Fi, and 2 (present only when background restriction is supported) is background data.
	 */
	private boolean[] mChecked = null;
	/**
	 * Per-option tap counts for the open dialog; an odd count means the option ended up changed
	 * and must be applied on OK.
	 */
	private int[] mCheckClicked = null;
	private String[] mCheckedTitle = null;
	private ProgressDialog mProgressDialog = null;
	private TextView emptyTv;
	private View emptyView;
	/**
	 * Mobile and Wi-Fi snapshots for the current window, replaced by updateUI before each task
	 * starts and read by that task's background thread.
	 */
	private NetworkStats stats;
	private NetworkStats statsWifi;
	/**
	 * Forwarded to the detail screen on item click; set from outside through setSimPos.
	 */
	private int simPos;

	/**
	 * Summary row for work-profile apps; once set it stays and is put first each time adapterList
	 * is rebuilt.
	 */
	private WorkAppUsageItem workAppItem;
	private static final String TAG = "NetTrafficStatsFragment";
	private static final int MESSAGE_REFRESH = 1;
	public static final int MONTH = 0;
	public static final int DAY = 1;
	public static final int WEEK = 2;
	/**
	 * Chooses the time window: MONTH runs from the calculated period start to now, WEEK covers the
	 * current week, and any other value uses mMonth and mDate as a single day.
	 */
	private int mType = MONTH;
	long startTime, endTime;
	/**
	 * Total bytes used in the window, computed once in onActivityCreated and handed to the
	 * adapter; updateUI does not recompute it.
	 */
	private double mTotalBytes;
	private int mMonth, mDate;
	private ArrayList<AppUsageItem> mlist;
	public static final int MODE_NET_TRAFFIC_CONTROL = 0;
	public static final int MODE_NET_TRAFFIC_DISPLAY = 1;
	private int mMode = MODE_NET_TRAFFIC_DISPLAY;
	private OnModeChangeListener mModeListener;
	private boolean mIsWiFi = false;
	private boolean mIsIdle = false;

	/**
	 * Stays -1 on single-SIM devices; otherwise holds the data SIM read in onCreate and is passed
	 * to every stats query.
	 */
	private int mCurrentSim = -1;

	/**
	 * Collapses refresh requests into one MESSAGE_REFRESH on the looper of the thread that builds
	 * the fragment, so updateUI runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message that arrives after detach is dropped, because updateUI needs the activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case MESSAGE_REFRESH:
				updateUI();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Constructor arguments live only in fields; after the system re-creates the fragment with
	 * this no-argument constructor, onCreate restores only type, month and date, and isWiFi,
	 * isIdle, mode and list fall back to their defaults.
	 */
	public NetTrafficStatsFragment() {
	}

	public NetTrafficStatsFragment(int type) {
		mType = type;
	}

	public NetTrafficStatsFragment(int type, int mode) {
		mType = type;
		mMode = mode;
	}

	public NetTrafficStatsFragment(int type, int month, int date,
			boolean isWiFi, boolean isIdle) {
		mType = type;
		mMonth = month;
		mDate = date;
		mIsWiFi = isWiFi;
		mIsIdle = isIdle;
	}

	public NetTrafficStatsFragment(int type, int month, int date,
			boolean isWiFi, boolean isIdle, int mode) {
		mType = type;
		mMonth = month;
		mDate = date;
		mIsWiFi = isWiFi;
		mIsIdle = isIdle;
		mMode = mode;
	}

	/**
	 * The given list becomes mlist itself, so the task constructor clears the caller's list, and
	 * onResume loads only while it is empty.
	 */
	public NetTrafficStatsFragment(int type, ArrayList<AppUsageItem> list) {
		if (null != list)
			Log.i(TAG, "NetTrafficStatsFragment____list.size=" + list.size());
		mType = type;
		mlist = list;
	}

	/**
	 * mMode only decides whether getApps adds the uninstalled, tethering and system rows; the
	 * adapter always gets mode 1 whatever the argument. mAdapter and lv must already exist, so
	 * call this only after onActivityCreated.
	 */
	public void setMode(int mode) {
		mMode = mode;
		mAdapter.setMode(1);
		mAdapter.notifyDataSetChanged();
		lv.invalidate();
	}

	public void setModeListener(OnModeChangeListener listener) {
		mModeListener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		init(activity);
	}

	/**
	 * With background restriction supported, the dialog gets all three titles from the array;
	 * otherwise only the first two, and mChecked and mCheckClicked shrink to two entries to match.
	 * The true defaults are overwritten by upDateCheckedStates before each dialog.
	 */
	private void init(Context context) {
		String[] array = context.getResources().getStringArray(
				R.array.net_traffic_type);
		if (NetManagermentUtils.getInstance(context)
				.supportAppRestrictBackground()) {
			mChecked = new boolean[] { true, true, true };
			mCheckClicked = new int[] { 0, 0, 0 };
			mCheckedTitle = array;
		} else {
			mChecked = new boolean[] { true, true };
			mCheckClicked = new int[] { 0, 0 };
			mCheckedTitle = new String[2];
			mCheckedTitle[0] = array[0];
			mCheckedTitle[1] = array[1];
		}

	}

	@Override
	public void onListSwitchChanged() {
	}

	private void showEmptyView() {
		if (lv != null) {
			lv.setVisibility(View.GONE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void hideEmptyView() {
		if (lv != null) {
			lv.setVisibility(View.VISIBLE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPermUtils = PermissionSettingUtils.getInstance();
		mNetTrafficUtils = NetTrafficUtils.getInstance(getActivity());
		if (SimManager.getInstance().isMultiSim()) {
			mCurrentSim = SimManager.getInstance().getDataSim();
		}
		// Month and date fall back to the value 0 when missing from the saved state.
		if (savedInstanceState != null) {
			mType = savedInstanceState.getInt("type", MONTH);
			mMonth = savedInstanceState.getInt("month", MONTH);
			mDate = savedInstanceState.getInt("date", MONTH);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState____mType=" + mType);
		outState.putInt("type", mType);
		outState.putInt("month", mMonth);
		outState.putInt("date", mDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View containerView = inflater.inflate(R.layout.net_traffic_stats_layout,
				container, false);
		mProgressDialog = new ProgressDialog(getActivity());
		emptyView = containerView.findViewById(R.id.empty_view);
		emptyTv = (TextView) containerView.findViewById(R.id.empty_text);
		emptyTv.setText(R.string.black_white_no_record);
		return containerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		// The same window selection is repeated in updateUI, and the two must stay in step or the
		// total and the per-app rows would cover different periods.
		if (mType == MONTH) {
			this.startTime = mNetTrafficUtils.getCalculateTime(getActivity(),
					MONTH);
			this.endTime = mNetTrafficUtils.getCalculateTime(getActivity(), DAY);
		} else if (mType == WEEK) {
			this.endTime = mNetTrafficUtils.getWeekTimeEnd();
			this.startTime = mNetTrafficUtils.getWeekTimeBegin(endTime);
		} else {
			this.startTime = mNetTrafficUtils.getDateMillsStart(mMonth, mDate);
			this.endTime = mNetTrafficUtils.getDateMillsEnd(mMonth, mDate);
		}

		mTotalBytes = mNetTrafficUtils.getTrafficUsed(mCurrentSim, startTime,
				endTime);

		if (mlist == null) {
			mlist = new ArrayList<AppUsageItem>();
		}
		if (adapterList == null) {
			adapterList = new ArrayList<Object>();
		}

		// The adapter shares adapterList by reference; the task mutates that list and then calls
		// notifyDataSetChanged.
		mAdapter = new AppListAdapter(getActivity(), adapterList, this,
				mIsWiFi, mIsIdle, 1, mTotalBytes);
		lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "onItemClick");
				if (adapterList != null) {
					// Position indexes adapterList, whose first row may be the WorkAppUsageItem;
					// the instanceof check lets only app rows open the detail screen.
					Object o = adapterList.get(position);
					if (o instanceof AppUsageItem) {
						Intent intent = new Intent(
								"com.talletia.heartyservice.intent.action.startActivity.NET_STATS_APP_DETAIL");
						intent.putExtra("packageInfo",
								((AppUsageItem) o).getPackageinfo());
						// 点击跳转时，传入排序方式
						intent.putExtra("type", mType);
						intent.putExtra("simPos", simPos);
						startActivity(intent);
					}
				}
			}
		});
		lv.setAdapter(mAdapter);
	}

	public void updateUI(long delay) {
		// Removing the pending message first makes repeated calls collapse: a call at 0 ms with
		// delay 500 followed by one at 200 ms with delay 500 gives a single refresh at 700 ms.
		mHandler.removeMessages(MESSAGE_REFRESH);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_REFRESH),
				delay);
	}

	private void updateUI() {
		if (mType == MONTH) {
			this.startTime = mNetTrafficUtils.getCalculateTime(getActivity(),
					MONTH);
			this.endTime = mNetTrafficUtils.getCalculateTime(getActivity(), DAY);
		} else if (mType == WEEK) {
			this.endTime = mNetTrafficUtils.getWeekTimeEnd();
			this.startTime = mNetTrafficUtils.getWeekTimeBegin(endTime);
		} else {
			this.startTime = mNetTrafficUtils.getDateMillsStart(mMonth, mDate);
			this.endTime = mNetTrafficUtils.getDateMillsEnd(mMonth, mDate);
		}
		mAdapter.setMode(1);
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		// Both snapshots are taken on the calling thread before the task starts, so the task's
		// background thread reads the new window's data.
		stats = mNetTrafficUtils.getAppNetworkStats(mCurrentSim,
				ConnectivityManager.TYPE_MOBILE, startTime, endTime);
		statsWifi = mNetTrafficUtils.getAppNetworkStats(mCurrentSim,
				ConnectivityManager.TYPE_WIFI, startTime,  endTime);

		if (mLoadingTrafficStatsTask != null) {
			// cancel(true) stops the older task from publishing more rows, because its getApps and
			// onProgressUpdate both check isCancelled; the new task's constructor then clears both
			// lists.
			mLoadingTrafficStatsTask.cancel(true);
		}
		mLoadingTrafficStatsTask = new LoadingTrafficStatsTask(getActivity());
		mLoadingTrafficStatsTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only while the list is empty, so returning from the detail screen keeps the rows
		// already shown.
		if (mlist != null && mlist.size() == 0) {
			updateUI();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling and removing the pending refresh keeps either from touching the views after
		// the fragment is destroyed.
		if (mLoadingTrafficStatsTask != null) {
			mLoadingTrafficStatsTask.cancel(true);
			mLoadingTrafficStatsTask = null;
		}
		mHandler.removeMessages(MESSAGE_REFRESH);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mHandler.removeMessages(MESSAGE_REFRESH);
	}

	public void showUpdateListProgressDialog(Context context, int titleResID,
			String message, boolean bCancelable) {
		// Any exception from showing or updating the dialog is swallowed, so a failed show leaves
		// the screen without a progress dialog instead of crashing.
		try {
			if (mProgressDialog != null) {
				mProgressDialog.setTitle(titleResID);
				mProgressDialog.setMessage(message);
				if (!mProgressDialog.isShowing()) {
					Log.e("jdoe", "mProgressDialog show......");
					mProgressDialog.show();
				}
			}
		} catch (Exception e) {

		}
	}

	protected void dismissUpdateListProgressDialog() {
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeMessages(MESSAGE_REFRESH);
	}

	/**
	 * Plain holder for the work-profile total: a label plus the summed mobile and Wi-Fi bytes of
	 * every running work-profile uid.
	 */
	static class WorkAppUsageItem {
		private String title;
		private long dataTrafficStats;
		private long wifiTrafficStats;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public long getDataTrafficStats() {
			return dataTrafficStats;
		}

		public void setDataTrafficStats(long dataTrafficStats) {
			this.dataTrafficStats = dataTrafficStats;
		}

		public long getWifiTrafficStats() {
			return wifiTrafficStats;
		}

		public void setWifiTrafficStats(long wifiTrafficStats) {
			this.wifiTrafficStats = wifiTrafficStats;
		}

	}

	/**
	 * Progress values are batches of rows; the result is mlist itself, which onPostExecute checks
	 * to choose between the list and the empty view.
	 */
	private class LoadingTrafficStatsTask extends
			AsyncTask<Void, AppUsageItem, ArrayList<AppUsageItem>> {
		private Context mContext;

		/**
		 * Built on the UI thread in updateUI, so clearing both lists and notifying the adapter
		 * here happens before any background work. It locks mlist, the same lock onProgressUpdate
		 * uses.
		 */
		private LoadingTrafficStatsTask(Context context) {
			mContext = context;
			synchronized (mlist) {
				mlist.clear();
			}
			synchronized (adapterList) {
				adapterList.clear();
			}
			mAdapter.notifyDataSetChanged();
		}

		/**
		 * Rows are published in batches whose size starts at 4 and grows by 8 up to maxper, a
		 * third of the packages but at least 4. With 60 packages maxper is 20, so batches are 4,
		 * 12, 20, 20 and so on. Leftovers are flushed at the end. Any exception ends the scan
		 * quietly, with mlist holding whatever was published.
		 */
		private ArrayList<AppUsageItem> getApps() {
			try {
				List<PackageInfo> pkgList = mPermUtils
						.getPackagesUsingPermissionCategory(24, true);
				int sum = pkgList.size();
				int maxper = sum / 3;
				if (maxper < 4) {
					maxper = 4;
				}
				int per = 4;

				List<AppUsageItem> tempItems = new ArrayList<AppUsageItem>();

				LauncherApps la = mContext
						.getSystemService(LauncherApps.class);
				List<UserHandle> userHandleList = la.getProfiles();
				HashSet<Integer> uidSet = new HashSet<Integer>();
				// A work profile is assumed only when more than one profile exists, and the
				// profile at index 1 is treated as the work one.
				if (userHandleList != null && userHandleList.size() > 1) {
					UserHandle workUserHandle = userHandleList.get(1);// 获取工作应用userHandle
					// 获取运行中的应用的uid
					ActivityManager am = (ActivityManager) mContext
							.getSystemService(Context.ACTIVITY_SERVICE);
					PackageManager pm = mContext.getPackageManager();
					List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am
							.getRunningAppProcesses();

					for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
						UserHandle userHandle = UserHandle
								.getUserHandleForUid(runningAppProcessInfo.uid);
						// 判断进程是否属于工作应用
						if (userHandle.equals(workUserHandle)) {
							Log.d(TAG,
									"processName-->"
											+ runningAppProcessInfo.processName);
							Log.d(TAG, "uid-->"
											+ runningAppProcessInfo.uid);
							// Each running work-profile process is mapped to a shortened uid, and
							// the set removes duplicates, so several processes of one app count
							// once.
							int toUid = handleUidFromUserHandle(
									workUserHandle,
									runningAppProcessInfo.uid);
							Log.d(TAG, "to uid-->"
											+ toUid);
							uidSet.add(toUid);
						}
					}

					// Sum the traffic of all work app uids
					int uid;
					long totalDataTrafficStats = 0;
					long totalWifiTrafficStats = 0;
					Iterator<Integer> iterator = uidSet.iterator();
					while (iterator.hasNext()) {
						uid = iterator.next();
						long dataTrafficStats = getTrafficStats(stats, uid);
						totalDataTrafficStats += dataTrafficStats;
						long wifiTrafficStats = getTrafficStatsWifi(
								statsWifi, uid);
						totalWifiTrafficStats += wifiTrafficStats;
					}

					// The summary row is created even when no work process runs, and its totals
					// are then 0.
					workAppItem = new WorkAppUsageItem();
					workAppItem.setTitle(mContext
							.getString(R.string.all_work_apps));
					workAppItem
							.setDataTrafficStats(totalDataTrafficStats);
					workAppItem
							.setWifiTrafficStats(totalWifiTrafficStats);
					// The empty batch only makes onProgressUpdate rebuild adapterList, so the
					// summary row shows before any app batch.
					this.publishProgress(new AppUsageItem[0]);

				}

				for (PackageInfo pi : pkgList) {
					int mOperateLockOpened = NetManagermentUtils.getInstance(
							mContext).getWifiCheckedInt(pi.packageName, 1);
					// Apps with zero traffic are dropped; the Wi-Fi lock value is read with 1 as
					// its default and passed into the row.
					AppUsageItem appInfo = new AppUsageItem(mContext, pi,
							24, mOperateLockOpened, stats, statsWifi,
							mNetTrafficUtils, mCurrentSim, startTime, endTime);
					Log.i(TAG,
							"packageName=" + pi.packageName + "___uid="
									+ pi.applicationInfo.uid + "____TrafficStats="
									+ appInfo.getTrafficStats());
					if (appInfo.getTrafficStats() != 0) {
						tempItems.add(appInfo);
						// Cancellation is checked only after an app with traffic is added, so a
						// long run of zero-traffic packages is scanned without a check.
						if (isCancelled()) {
							return null;
						}
						if (tempItems.size() >= per) {
							AppUsageItem[] array = new AppUsageItem[tempItems
									.size()];
							this.publishProgress(tempItems.toArray(array));
							tempItems.clear();
							// The batch size grows by 8 but never past maxper: with maxper 20, 4
							// becomes 12, and then 20 because 12 + 8 is not below 20.
							if ((per + 8) < maxper) {
								per += 8;
							} else {
								per = maxper;
							}
						}
					}

				}

				// In display mode three extra rows are built from synthetic PackageInfo objects
				// with uids -4 and -5 and the system uid, labelled with the uninstalled-apps,
				// tethering and OS strings. Each is kept only when its traffic is above 0.
				if (mMode == NetTrafficStatsFragment.MODE_NET_TRAFFIC_DISPLAY) {
					ConnectivityManagerComp cm = (ConnectivityManagerComp)ServiceMap.getService(
							Context.CONNECTIVITY_SERVICE);
					PackageInfo pi = new PackageInfo();
					pi.applicationInfo = new ApplicationInfo();
					pi.applicationInfo.uid = -4;
					pi.applicationInfo.icon = R.drawable.ic_launcher;
					pi.applicationInfo.name = getString(R.string.data_usage_uninstalled_apps);
					AppUsageItem appInfo = new AppUsageItem(mContext, pi,
							24, 0, stats, statsWifi,
							mNetTrafficUtils, mCurrentSim, startTime,
							endTime);
					if (appInfo.getTrafficStats() > 0) {
						tempItems.add(appInfo);
					}

					pi = new PackageInfo();
					pi.applicationInfo = new ApplicationInfo();
					pi.applicationInfo.uid = -5;
					pi.applicationInfo.icon = R.drawable.ic_launcher;
					pi.applicationInfo.name = getString(NetTrafficUtils.getInstance(mContext).getTetheringLabel(cm));
					appInfo = new AppUsageItem(mContext, pi,
							24, 0, stats, statsWifi,
							mNetTrafficUtils, mCurrentSim, startTime,
							endTime);
					if (appInfo.getTrafficStats() > 0) {
						tempItems.add(appInfo);
					}

					pi = new PackageInfo();
					pi.applicationInfo = new ApplicationInfo();
					pi.applicationInfo.uid = android.os.Process.SYSTEM_UID;
					pi.applicationInfo.icon = R.drawable.ic_launcher;
					pi.applicationInfo.name = getString(R.string.process_stats_os_label);
					appInfo = new AppUsageItem(mContext, pi,
							24, 0, stats, statsWifi,
							mNetTrafficUtils, mCurrentSim, startTime,
							endTime);
					if (appInfo.getTrafficStats() > 0) {
						tempItems.add(appInfo);
					}
				}
				if (isCancelled()) {
					return null;
				}

				// Flushes rows left below the batch threshold, together with any extra rows, as
				// one last batch.
				if (tempItems.size() > 0) {
					AppUsageItem[] array = new AppUsageItem[tempItems.size()];
					this.publishProgress(tempItems.toArray(array));
				}
			} catch (Exception e) {
			}
			return mlist;
		}

		// Strips the user id digits of the handle from the front of the uid
		private int handleUidFromUserHandle(UserHandle userHandle, int fromUid) {
			// Removes as many leading characters from the uid as there are digits in the handle's
			// string form. With a handle printed as UserHandle{10} and uid 1010123, two characters
			// are dropped, giving 10123. If nothing is left, the result is -1, and a uid shorter
			// than the digit count makes substring throw, which getApps catches.
			int toUid = -1;
			String userHandleStr = String.valueOf(userHandle);
			StringBuilder sbStart = new StringBuilder();
			if (!TextUtils.isEmpty(userHandleStr)) {
				for (int i = 0; i < userHandleStr.length(); i++) {
					char charIndex = userHandleStr.charAt(i);
					if (charIndex >= '0' && charIndex <= '9') {
						sbStart.append(charIndex);
					}
				}
			}

			String fromUidStr = String.valueOf(fromUid);
			int sbLength = sbStart.toString().length();
			if (sbLength > 0) {
				fromUidStr = fromUidStr.substring(sbLength);
			}
			
			if (!TextUtils.isEmpty(fromUidStr)) {
				toUid = Integer.valueOf(fromUidStr);
			}
			return toUid;
		}

		@Override
		protected ArrayList<AppUsageItem> doInBackground(Void... params) {
			// Lowest thread priority keeps the package scan from competing with the UI thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
			return getApps();
		}

		@Override
		protected void onPostExecute(final ArrayList<AppUsageItem> result) {
			// Clearing the field means a later updateUI has no finished task to cancel.
			mLoadingTrafficStatsTask = null;
			if (result == null || result.size() == 0) {
				showEmptyView();
			} else {
				hideEmptyView();
			}
		}

		@Override
		protected void onProgressUpdate(AppUsageItem... appInfos) {
			if (isCancelled()) {
				return;
			}
			synchronized (mlist) {
				for (AppUsageItem item : appInfos) {
					mlist.add(item);
				}
			}

			if (mIsWiFi) {
				Collections.sort(mlist, TRAFFIC_WIFI_COMPARATOR);
			} else {
				Collections.sort(mlist, TRAFFIC_COMPARATOR);
			}

			hideEmptyView();

			if (adapterList != null) {
				adapterList.clear();

				if (workAppItem != null) {
					adapterList.add(workAppItem);
				}

				adapterList.addAll(mlist);
			}

			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Puts nulls last and orders by mobile bytes descending: rows with 300 and 900 bytes end up as
	 * 900 then 300. Equal values return 0, and Collections.sort is stable, so ties keep their
	 * arrival order.
	 */
	public static final Comparator<AppUsageItem> TRAFFIC_COMPARATOR = new Comparator<AppUsageItem>() {
		@Override
		public final int compare(AppUsageItem a, AppUsageItem b) {
			if (a == null && b == null) {
				return 0;
			} else if (a == null) {
				return 1;
			} else if (b == null) {
				return -1;
			}

			// Compare by traffic used, decreasing order
			long ta = a.getTrafficStats();
			long tb = b.getTrafficStats();
			if (ta != tb) {
				return (ta > tb) ? -1 : 1;
			}

			return 0;
		}
	};

	/**
	 * Same ordering as TRAFFIC_COMPARATOR, but by Wi-Fi bytes.
	 */
	public static final Comparator<AppUsageItem> TRAFFIC_WIFI_COMPARATOR = new Comparator<AppUsageItem>() {
		@Override
		public final int compare(AppUsageItem a, AppUsageItem b) {
			if (a == null && b == null) {
				return 0;
			} else if (a == null) {
				return 1;
			} else if (b == null) {
				return -1;
			}

			// Compare by traffic used, decreasing order
			long ta = a.getTrafficStatsWifi();
			long tb = b.getTrafficStatsWifi();
			if (ta != tb) {
				return (ta > tb) ? -1 : 1;
			}

			return 0;
		}
	};

	private void upDateDataCheckedStates(AppUsageItem item) {
		int permissionType = PermissionSettingUtils.getInstance()
				.getAppCategoryPermissionType(24,
						(item.getPackageinfo()).packageName);
		// Permission type 0 ticks data and 1 unticks it; any other value leaves the previous
		// dialog's state in place.
		if (0 == permissionType) {
			mChecked[0] = true;
		} else if (1 == permissionType) {
			mChecked[0] = false;
		}
	}

	private void upDateWifiCheckedStates(AppUsageItem item) {
		int operateLockOpened = NetManagermentUtils.getInstance(getActivity())
				.getWifiCheckedInt((item.getPackageinfo()).packageName, 1);
		// A lock value of 0 unticks Wi-Fi, and any other value ticks it.
		if (operateLockOpened == 0) {
			mChecked[1] = false;
		} else {
			mChecked[1] = true;
		}

	}

	private void upDateBackgroundCheckedStates(AppUsageItem item) {
		// Index 2 exists only when background restriction is supported, so this guard must match
		// the one in init. A restricted app shows unticked.
		if (NetManagermentUtils.getInstance(HeartyServiceApp.getDefault())
				.supportAppRestrictBackground()) {
			boolean mode = NetManagermentUtils.getInstance(getActivity())
					.getAppRestrictBackground((item.getPackageinfo()).applicationInfo.uid);
			if (mode) {
				mChecked[2] = false;
			} else {
				mChecked[2] = true;
			}
		}
	}

	/**
	 * Must run before the dialog is built, because the builder shows mChecked as the starting
	 * ticks.
	 */
	private void upDateCheckedStates(AppUsageItem item) {
		upDateDataCheckedStates(item);
		upDateWifiCheckedStates(item);
		upDateBackgroundCheckedStates(item);
	}

	private void showWarningDialog(final AppUsageItem item) {
		PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
		String message = this.getResources().getString(
				R.string.net_traffic_control_warning_message,
				item.getPackageinfo().applicationInfo.loadLabel(pm));
		// Confirming the warning opens the control dialog for the same item; cancel just closes
		// it.
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.warning_dialog_title)
				.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichBtn) {
								showNetControlDialog(item);
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						null).show();
	}

	private void showNetControlDialog(final AppUsageItem item) {
		upDateCheckedStates(item);
		PackageManager pm = HeartyServiceApp.getDefault().getPackageManager();
		CharSequence lable = item.getPackageinfo().applicationInfo.loadLabel(pm);
		String title =lable + " "+ getResources().getString(R.string.net_traffic_control);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The builder gets the mChecked array itself, and the click listener keeps it and
		// mCheckClicked in step. The index check keeps a click within the arrays' size.
		AlertDialog dialog =  builder.setTitle(title)
				.setMultiChoiceItems(mCheckedTitle, mChecked,
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								if (which < mChecked.length
										&& which < mCheckClicked.length) {
									mChecked[which] = isChecked;
									mCheckClicked[which]++;
								}
							}
						})
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichBtn) {
								PackageInfo pi = item.getPackageinfo();
								boolean appRestrictBackground = NetManagermentUtils
										.getInstance(getActivity())
										.getAppRestrictBackground(
												pi.applicationInfo.uid);
								int mOperateLockOpened = NetManagermentUtils
										.getInstance(getActivity())
										.getWifiCheckedInt(
												pi.packageName, 1);
								int permissionType = PermissionSettingUtils
										.getInstance()
										.getAppCategoryPermissionType(
												24, pi.packageName);
								// The app's current data permission, Wi-Fi lock and background
								// flag are read again at OK time, so the setters compare against
								// live settings rather than those shown when the dialog opened.
								NetTrafficControlItem ap = new NetTrafficControlItem(
										getActivity(), pi, permissionType,
										mOperateLockOpened,
										NetManagermentUtils
												.getInstance(getActivity())
												.getAppRestrictBackground(
														item.getAppinfo().uid));
								Log.i(TAG, "___mCheckClicked[0]="
										+ mCheckClicked[0] + "___mChecked[0]="
										+ mChecked[0]
										+ "____mCheckClicked[1]="
										+ mCheckClicked[1] + "___mChecked[1]="
										+ mChecked[1]);
								Log.i(TAG, "mCheckClicked[0]%2="
										+ mCheckClicked[0] % 2
										+ "___mCheckClicked[1]%2="
										+ mCheckClicked[1] % 2);

								// Only an odd tap count applies a change. Ticking and unticking
								// data gives a count of 2, so nothing is sent. Background, when
								// supported, is applied on every OK regardless of taps.
								if (mCheckClicked[0] % 2 == 1) {
									setDataInternetPermisson(ap, mChecked[0]);
								}

								if (mCheckClicked[1] % 2 == 1) {
									setWifiInternetPermisson(ap, mChecked[1]);
								}

								if (NetManagermentUtils.getInstance(
										HeartyServiceApp.getDefault())
										.supportAppRestrictBackground()) {
									setDataBackgroundInternetPermisson(ap,
											mChecked[2]);
								}
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						null).show();
		// OK also dismisses the dialog, so the counts reset after the positive handler has read
		// them, ready for the next dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				for (int i = 0;i<mCheckClicked.length;i++){
					mCheckClicked[i] = 0;
				}
			}
		});
	}

	private void setDataInternetPermisson(NetTrafficControlItem ap,
			boolean isChecked) {
		// Returns without a call when the setting already matches: type 0 with data ticked, or
		// type 1 with it unticked. Enabling also clears the deny-reminder flag for channel 0.
		if ((ap.getPermissonType() == 0 && isChecked)
				|| (ap.getPermissonType() == 1 && !isChecked)) {
			return;
		}
		NetTrafficContoler.getInstance().switchAppInternetPermisson(getActivity(),
				ap, isChecked);
		if (isChecked) {
			NetTrafficUtils.setNetDeniedNotRemind(ap.getPackageinfo().packageName,
					0, false);
		}
	}

	private void setWifiInternetPermisson(NetTrafficControlItem ap,
			boolean isChecked) {
		// Unlike the data setter, this always calls the controller. Enabling clears the
		// deny-reminder flag for channel 1.
		NetTrafficContoler.getInstance().switchWifiInternetPermisson(getActivity(),
				ap, isChecked);
		if (isChecked) {
			NetTrafficUtils.setNetDeniedNotRemind(ap.getPackageinfo().packageName,
					1, false);
		}
	}

	private void setDataBackgroundInternetPermisson(NetTrafficControlItem ap,
			boolean isChecked) {
		// Called on every OK when supported. A ticked box clears the channel 0 deny-reminder flag,
		// the same one the data setter uses.
		NetTrafficContoler.getInstance().switchAppRestrictBackground(getActivity(),
				ap, isChecked);
		if (isChecked) {
			NetTrafficUtils.setNetDeniedNotRemind(ap.getPackageinfo().packageName,
					0, false);
		}
	}

	public interface OnModeChangeListener {
		public void onModeChanged(int mode);

		public void onListSwitchChanged();
	}

	public void setSimPos(int simPos) {
		this.simPos = simPos;
	}

	/**
	 * Sums received and sent bytes over every entry with the uid. Entries of 100/20 and 50/30 give
	 * 200. The Entry object is reused across getValues calls, and null stats give 0.
	 */
	private long getTrafficStats(NetworkStats stats, int fromUid) {
		long rxBytes = 0;
		long txBytes = 0;
		long totalBytes = 0;
		if (stats == null) {
			Log.i(TAG, "getTrafficStats stats == null return");
		} else {
			NetworkStats.Entry entry = null;

			final int size = stats.size();
			for (int i = 0; i < size; i++) {
				entry = stats.getValues(i, entry);
				int uid = entry.uid;
				if (uid == fromUid) {
					rxBytes += entry.rxBytes;
					txBytes += entry.txBytes;
				}
			}
			totalBytes = rxBytes + txBytes;
			Log.i(TAG, "fromUid=" + fromUid + "_totalBytes=" + totalBytes);
		}
		return totalBytes;
	}

	/**
	 * Same summing as getTrafficStats for the Wi-Fi snapshot, without logging; null gives 0.
	 */
	private long getTrafficStatsWifi(NetworkStats statsWifi, int fromUid) {
		long rxBytes = 0;
		long txBytes = 0;
		long totalBytes = 0;
		if (statsWifi != null) {
			NetworkStats.Entry entry = null;
			final int size = statsWifi.size();
			for (int i = 0; i < size; i++) {
				entry = statsWifi.getValues(i, entry);
				int uid = entry.uid;
				if (uid == fromUid) {
					rxBytes += entry.rxBytes;
					txBytes += entry.txBytes;
				}
			}
			totalBytes = rxBytes + txBytes;
		}
		return totalBytes;
	}
}
