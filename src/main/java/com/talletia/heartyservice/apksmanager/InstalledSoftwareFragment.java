/*
 * Lists the installed applications, leaving out system apps that were never updated, this app and
 * a fixed set of packages, and lets the user select rows to back up their APK files to the
 * external SD card or to uninstall them. A background load in doInBackground looks up each
 * package's size through a blocking observer and publishes batches to CommonListAdapter, which
 * calls back into updateViewInfo and updateView. Selection is held twice, as the ListView's
 * checked state and as each SoftwareListItem's selected flag, and multiClickHandler keeps both in
 * step with the action bar and the bottom buttons. Backup and uninstall run as AsyncTasks that
 * report progress through onNotifyProgress. Package broadcasts trigger a full reload unless the
 * removal came from this fragment's own uninstall task.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermissionSettingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the row binder and background loader for CommonListAdapter, and as the target of the
 * activity's select-all and clear actions.
 */
public class InstalledSoftwareFragment extends AbstractApkFragment implements
		CommonListAdapter.ListViewCallBacks, CommonListAdapter.LoadDataTaskCallBacks, InstalledSoftwareFragmentActivity.OnAllBtnClickListener {
	
	// onAllBtnClick will be called when Action bar only has select all(true) or
	// clear(false) item.
	@Override
	public void onAllBtnClick(View view, boolean selectAll) {
		if (selectAll) {
			selectAllListViewItem();
		} else {
			clearSelectedListViewItem();
		}
	}

	/**
	 * Compares the checked count with the row count, so an empty list also counts as fully
	 * selected.
	 */
	private boolean isSelectedAll() {

		int selectedItemCount = mListView.getCheckedItemCount();
		return selectedItemCount == mListView.getCount();
	}

	private boolean isSelectedNothing() {

		int selectedItemCount = mListView.getCheckedItemCount();
		return selectedItemCount == 0;
	}

	public void selectAllListViewItem() {//选择所有item时，根据isSelectedAll()的值判断是否全部选中了
		// Does nothing when every row is already checked. Indexes mDataBackedListItems by ListView
		// position, so both must hold the same rows in the same order.
		if(mListView != null && mDataBackedListItems != null && !isSelectedAll()){
			int childCount = mListView.getCount();
		for (int i = 0; i < childCount; i++) {
			mListView.setItemChecked(i, true);
			((SoftwareListItem) mDataBackedListItems.get(i))
					.setAppSelected(true);
		}}	
	}

	public void clearSelectedListViewItem() {//清除已经选中的所有item时，根据isSelectedNothing()的值判断是否全部清除了
		if (mListView != null && mDataBackedListItems != null) {
			// With nothing checked, only the action bar goes back to its spinner.
			if (isSelectedNothing()) {
				mActivity.changeActionBarToSpinner();
			} else {
				int childCount = mListView.getCount();
				// With no rows left, the empty text is shown in place of the list.
				if(childCount == 0){
					updateView(true);
					mActivity.changeActionBarToSpinner();
				}else{
				for (int i = 0; i < childCount; i++) {
					mListView.setItemChecked(i, false);
					((SoftwareListItem) mDataBackedListItems
							.get(i)).setAppSelected(false);
				}
				mActivity.changeActionBarToSpinner();
				}
			}
		}


	}

	private static final String TAG = "InstalledSoftwareFragment";

	/**
	 * Package names that doInBackground leaves out of the list, matched with
	 * StringUtils.stringEquals.
	 */
	private static final String[] FILTER_PACKAGE = {
			"com.appwoo.txtw.activity", "com.talletia.backup.mmi" };

	private InstalledSoftwareFragmentActivity mActivity;
	private PackageManager mPackageManager = null;

	/**
	 * Set true by doInBackground only when a load finishes without being cancelled, and reset to
	 * false before each reload; while false, updateViewInfo makes row checkboxes unclickable, so
	 * selection can't begin on a half-loaded list.
	 */
	private boolean mDataBackedListItemsInit = false;
	/**
	 * Row data shared with the adapter. Selection, backup, uninstall and disable all index it by
	 * list position.
	 */
	private ArrayList<CommonListItem> mDataBackedListItems = null;
	protected ListView mListView = null;
	private View mButtonContainer;
	private Button mBackupView;
	private Button mUninstallView;
	private TextView emptyTxtView;
	private View mInstruction;

	/**
	 * Ids passed to createDialog through showAlertDialog, and to the activity's removeDialog.
	 */
	private final int DIALOG_BACKUP_INPUT = 1;
	private final int DIALOG_BACKUP_FINISH = 3;
	private final int DIALOG_ERROR = 4;
	private final int DIALOG_UNINSTALL_INDICATE = 5;

	private final static int ORDER_SIZE = 0;
	private final static int ORDER_TIME = 1;
	private final static int ORDER_NAME = 2;

	/**
	 * Order applied by every loadData call and checked by sortList; it starts as size.
	 */
	private int mCurOrderType = ORDER_SIZE;

	private CommonListAdapter adapter = null;

	public InstalledSoftwareFragment() {

	}

	@Override
	protected void BroadcastReceiverOperation(Context context, Intent intent) {
		if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
			Uri uri = intent.getData();
			String pkgName = null;
			if (uri != null) {
				pkgName = uri.getSchemeSpecificPart();
				// Removals made directly by uninstallAppTask are consumed here without a reload, because
				// its onPostExecute drops those rows itself. Each name is removed once, so a later
				// removal of the same package does reload.
				if(uninstallList.contains(pkgName)){
					uninstallList.remove(pkgName);
					return;//这里return 控制应用实时更新
				}
			}

		}
		// Reached for an added or replaced package, and for any removal that uninstallAppTask did
		// not handle. Resets to the first page, cancels a running load, clears the selection and
		// reloads in the current order.
		mActivity.setCurPager(0);
		mListView.setEnabled(true);
		adapter.cancelLoadData();
		clearSelectedListViewItem();
		// Keeps checkboxes unclickable until the new load completes.
		mDataBackedListItemsInit = false;
		adapter.setItems(mDataBackedListItems);
		switch (mCurOrderType) {
		case ORDER_SIZE:
			adapter.loadData(this, bySize);
			break;
		case ORDER_TIME:
			adapter.loadData(this, byTime);
			break;
		case ORDER_NAME:
			adapter.loadData(this, byName);
			break;

		}
	}

	@Override
	protected List<IntentFilterArray> getIntentFilterArray() {
		// All three package actions go into one group, so each one ends up in
		// BroadcastReceiverOperation.
		List<IntentFilterArray> ifList = new ArrayList<IntentFilterArray>();

		IntentFilterArray ifArray = new IntentFilterArray("package");
		ifArray.addAction("android.intent.action.PACKAGE_ADDED");
		ifArray.addAction("android.intent.action.PACKAGE_REPLACED");
		ifArray.addAction("android.intent.action.PACKAGE_REMOVED");
		ifList.add(ifArray);

		return ifList;
	}

	private void createBackupProgressDialog() {
		createUpdateListProgressDialog(mActivity,
				R.string.software_manager_backuping_title,
				getResources().getString(R.string.software_manager_backuping_message), false);
	}

	private void createUninstallingProgressDialog() {
		createUpdateListProgressDialog(mActivity,
				R.string.software_manager_uninstalling_title,
				getResources().getString(R.string.software_manager_uninstalling_message), false);
	}

	@Override
	protected void ServiceConnectedOperation() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (InstalledSoftwareFragmentActivity) this.getActivity();
		needConnectService = false;
		if (mActivity != null) {
			mPackageManager = mActivity.getPackageManager();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i("<==>tsj", "" + this + "; onCreate");
		View containerView = inflater.inflate(
				R.layout.installed_soft_view_fragment, container, false);
		if (containerView == null) {
			return null;
		}
		mListView = (ListView) containerView
				.findViewById(R.id.apks_manager_list);
		// Stays hidden until updateView reports a non-empty load.
		mListView.setVisibility(View.GONE);
		emptyTxtView = (TextView) containerView.findViewById(R.id.emptyTxt);
		mInstruction = containerView
				.findViewById(R.id.software_instruction);
		adapter = new CommonListAdapter(mActivity, null);
		adapter.setListViewCallBacks(this);
		// The same list object is given to the adapter, so edits made here show up after
		// notifyDataSetChanged.
		mDataBackedListItems = new ArrayList<CommonListItem>();
		adapter.setItems(mDataBackedListItems);
		mListView.setAdapter(adapter);
		mListView.setEnabled(true);
		// Multiple-choice mode is what lets getCheckedItemIds and getCheckedItemCount track the
		// selection used by backup and uninstall.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setOnItemClickListener(new OnItemSingleClickListener());

		mButtonContainer = containerView.findViewById(R.id.button_container);
		mBackupView = (Button) containerView.findViewById(R.id.backup_btn);

		setButtonTheme(mBackupView);
		mBackupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doBackupApps();
			}

		});

		mUninstallView = (Button) containerView
				.findViewById(R.id.uninstall_btn);
		mUninstallView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View object) {
				showAlertDialog(DIALOG_UNINSTALL_INDICATE);
			}
		});
		//这里是文字显示不同手机不同的UI问题
		if (PermissionSettingUtils.getInstance().getSecurityExtentionVersion() == -1) {
			((TextView) mInstruction)
					.setText(R.string.software_instruction_notsupport_text);
		} else {
			((TextView) mInstruction)
					.setText(R.string.software_instruction_text);
		}
		Log.i(TAG, "onCreateView mCurOrderType="+mCurOrderType);
		// Starts the first load in the current order.
		switch (mCurOrderType) {
		case ORDER_SIZE:
			adapter.loadData(this, bySize);
			break;
		case ORDER_TIME:
			adapter.loadData(this, byTime);
			break;
		case ORDER_NAME:
			adapter.loadData(this, byName);
			break;
		}

		return containerView;
	}

	@Override
	public void onResume() {
		super.onResume();
		HeartyServiceApp.getDefault().check(23);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the background load; doInBackground checks task.isCancelled() before its last
		// publish and before marking the data as loaded.
		adapter.cancelLoadData();
	}

	private void doBackupApps() {
		// Hands the selected package names to an activity matching this action first. The in-app
		// backup runs only if starting that activity throws.
		Intent intent = new Intent("com.talletia.backup.action.backupApk");
		intent.putExtra("startType", "backupApk2SD");
		ArrayList<String> apks = new ArrayList<String>();
		long[] items = mListView.getCheckedItemIds();
		for (int i = 0; i < items.length; i++) {
			// Each checked item id is used directly as a row index into mDataBackedListItems.
			int itemID = (int) items[i];
			apks.add(((SoftwareListItem) mDataBackedListItems
					.get(itemID)).getPackageName());
		}
		intent.putStringArrayListExtra("apkPakNames", apks);
		
		try {
			startActivity(intent);
			clearSelectedListViewItem(); 
			
		} catch (Exception e) {
			// With an external SD card present, the user is asked for a restore-point name;
			// without one, the error dialog is shown.
			Log.i(TAG, "backup app not support this function");
			if (SDUtils.getExternalSD() != null) {
				showAlertDialog(DIALOG_BACKUP_INPUT);
			} else {
				showAlertDialog(DIALOG_ERROR);
			}
		}

	}

	private class OnItemCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The tag holds the row position, which updateViewInfo rewrites on every bind.
			int position = Integer.parseInt(buttonView.getTag().toString());
			multiClickHandler(position, isChecked);
		}
	}

	protected class OnItemSingleClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			try {
				SoftwareListItem item = (SoftwareListItem) mDataBackedListItems
						.get(position);
				boolean isSelected = item.isAppSelected();
				// the click has already toggled the item's checked state,
				// so restore it here before handling the click
				mListView.setItemChecked(position, isSelected);
				doItemSingleClickOperation(position, isSelected);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private static final int ROBIN_TYPE = 1;

	/**
	 * Caches a row's views. type records which layout the view was built from, so updateViewInfo
	 * can refuse to reuse a ROBIN_TYPE view for a normal row.
	 */
	public static class ViewHolder {
		ImageView iconImg;
		TextView appName;
		CheckBox imageChoosed;
		Button buttonDisable;
		TextView verName;
		TextView storageSpace;
		TextView apkState;
		int type;
	}

	private void setOrder(int order) {
		mCurOrderType = order;
	}

	public void sortList(int order) {
		Log.i(TAG, "sortList 111");
		// Works only when the order changes. With an empty list just the new order is stored, and
		// the next load applies it.
		if (mCurOrderType != order) {
			setOrder(order);
			if ((mDataBackedListItems != null)
					&& (mDataBackedListItems.size() > 0)) {
				Log.i(TAG, "sortList 222");
				switch (order) {
				case ORDER_SIZE:

					Collections.sort(mDataBackedListItems, bySize);
					break;
				case ORDER_TIME:

					Collections.sort(mDataBackedListItems, byTime);
					break;
				case ORDER_NAME:

					Collections.sort(mDataBackedListItems, byName);
					break;
				}
				// The sort runs in place on the shared list, so telling the adapter is enough to
				// redraw.
				CommonListAdapter listAdapter = (CommonListAdapter) this.mListView
						.getAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * With no row checked, a tap opens the system details screen for that package. Once any row is
	 * checked, a tap toggles that row's selection.
	 */
	protected void doItemSingleClickOperation(int position, boolean checked) {
		if ((mDataBackedListItems.size() > position)) {

			if (mListView.getCheckedItemCount() == 0) {				
				SysInfo.showInstalledAppDetails(
						mActivity,
						((SoftwareListItem) mDataBackedListItems
								.get(position)).getPackageName());
				showBottomBtn(false);

			} else if (mListView.getCheckedItemCount() >= 1) {

				boolean isChecked = mListView.isItemChecked(position);
				if (isChecked) {// 状态是选中的就变成没有选中，反之
					multiClickHandler(position, false);
				} else {
					multiClickHandler(position, true);

				}

			}
		}
	}
	/**
	 * Package names handed to the last uninstall run. BroadcastReceiverOperation removes each name
	 * as its removal broadcast arrives, and uninstallAppTask.onPostExecute takes out the ones
	 * passed to the system uninstall screen.
	 */
	private 	List<String> uninstallList = new ArrayList<String>();
	/**
	 * Sets the ListView check, then copies the resulting state into the item's flag so the two
	 * can't drift apart. The first selection switches the action bar from spinner to select-all
	 * mode; later ones only update the count.
	 */
	private void multiClickHandler(int position, boolean isChecked) {
		mListView.setItemChecked(position, isChecked);
		SoftwareListItem item = (SoftwareListItem) mDataBackedListItems
				.get(position);
		item.setAppSelected(mListView.isItemChecked(position));
		if (mListView.getCheckedItemCount() > 0) {
			showBottomBtn(true);
			if (mActivity.IsSpinnerActionBar()) {
				mActivity
						.changeActionBarToSelectAll(mListView
								.getCheckedItemCount());
			} else {
				mActivity.setActionBarSelectItemCount(mListView
						.getCheckedItemCount());
			}

			// Marks the select-all control when every row is checked, e.g. 5 of 5, and clears it
			// for 4 of 5.
			if (mListView.getCheckedItemCount() == mListView.getCount()) {
				mActivity.setActionBarSelectAll(true);
			} else {
				mActivity.setActionBarSelectAll(false);
			}
		} else if (mListView.getCheckedItemCount() <= 0) {
			showBottomBtn(false);
			mActivity.changeActionBarToSpinner();
		}
	}

	private void showBottomBtn(boolean show) {
		// Changes visibility only when it differs from the requested state.
		if (show && mButtonContainer.getVisibility() != View.VISIBLE) {
			mButtonContainer.setVisibility(View.VISIBLE);
		} else if (!show && mButtonContainer.getVisibility() != View.GONE) {
			mButtonContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects the selected package names and sums their stored sizes before starting
	 * backupApksTask.
	 */
	private void backupAllSelectedApk(String restorePoints) {
		Log.i("<==>tsj", "backupAllSelectedApk");
		long[] items = mListView.getCheckedItemIds();
		List<String> backupApkList = new ArrayList<String>();
		long storageSum = 0;
		try {
			for (int i = 0; i < items.length; i++) {
				int itemID = (int) items[i];
				SoftwareListItem item = (SoftwareListItem) mDataBackedListItems
						.get(itemID);
				backupApkList.add(item.getPackageName());
				storageSum = storageSum + item.getSize();
			}
			if (backupApkList.size() > 0) {
				// Refuses when the selection needs at least the free SD space; for example, 500 MB
				// selected against 400 MB free shows the no-space dialog.
				if (storageSum >= SDUtils
						.getAvailableSDSize(SDUtils.getExternalSD())) {
					Dialog dialog = new AlertDialog.Builder(mActivity)
							.setTitle(R.string.software_manager_backup)
							.setMessage(R.string.software_manager_backup_no_space)
							.setNegativeButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();
					setCustomAlertDialogStyle((AlertDialog)dialog);
					// Closes the progress dialog that the input dialog's OK handler opened before
					// calling here.
					dismissUpdateListProgressDialog();
				} else {
					mListView.setEnabled(false);
					// A backup already in progress is cancelled and replaced, so at most one task
					// is kept in mBackupApksTask.
					if (mBackupApksTask != null) {
						mBackupApksTask.cancel(true);
						mBackupApksTask = null;
					}
					mBackupApksTask = new backupApksTask(backupApkList,
							restorePoints);
					mBackupApksTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private void uninstallApplications() {
		try {
			long[] items = mListView.getCheckedItemIds();
			// Rebuilt on each run so that the broadcast check sees only this run's packages.
			uninstallList.clear();
			for (int i = 0; i < items.length; i++) {
				int itemID = (int) items[i];
				uninstallList.add(((SoftwareListItem) mDataBackedListItems
						.get(itemID)).getPackageName());
			}
			if (uninstallList.size() > 0) {
				// The list stays disabled until the task's onPostExecute turns it back on.
				mListView.setEnabled(false);
				if (mUninstallAppTask != null) {
					mUninstallAppTask.cancel(true);
					mUninstallAppTask = null;
				}
				mUninstallAppTask = new uninstallAppTask(uninstallList);
				mUninstallAppTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Builds a yyyyMMdd-HHmmss style stamp from the current local time, zero-padding every part
	 * but the year; for example, month 3 becomes "03".
	 */
	private String getDate() {
		Calendar cal = Calendar.getInstance();
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DATE);
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int mi = cal.get(Calendar.MINUTE);
		int s = cal.get(Calendar.SECOND);
		String sM = "" + m;
		if (m < 10) {
			sM = "0" + m;
		}
		String sD = "" + d;
		if (d < 10) {
			sD = "0" + d;
		}
		String sH = "" + h;
		if (h < 10) {
			sH = "0" + h;
		}
		String sMi = "" + mi;
		if (mi < 10) {
			sMi = "0" + mi;
		}
		String sS = "" + s;
		if (s < 10) {
			sS = "0" + s;
		}
		String result = y + sM + sD + "-" + sH + sMi + sS;

		return result;
	}

	@Override
	public View updateViewInfo(CommonListItem listItem, int position,
			View convertView, ViewGroup parent) {

		SoftwareListItem sfManagerItem = (SoftwareListItem) listItem;
		ViewHolder mViewHolder = null;
		// Only type 0 rows are bound; for any other type the given convertView comes back
		// unchanged.
		if (sfManagerItem.type == 0) {

			// A null view or one built as ROBIN_TYPE gets a new layout; other views are reused
			// through their holder.
			if (convertView == null
					|| ((ViewHolder) convertView.getTag()).type == ROBIN_TYPE) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.apks_manager_list_item, null);
				if (convertView == null) {
					return null;
				}
				mViewHolder = new ViewHolder();
				mViewHolder.appName = (TextView) convertView
						.findViewById(R.id.refName);
				mViewHolder.imageChoosed = (CheckBox) convertView
						.findViewById(R.id.apk_listitem_choose);
				mViewHolder.iconImg = (ImageView) convertView
						.findViewById(R.id.itemImage);
				mViewHolder.verName = (TextView) convertView
						.findViewById(R.id.verName);
				mViewHolder.buttonDisable = (Button) convertView
						.findViewById(R.id.data_app_disable_btn);
				mViewHolder.storageSpace = (TextView) convertView
						.findViewById(R.id.storageSpace);
				mViewHolder.apkState = (TextView) convertView
						.findViewById(R.id.apkStates);
				mViewHolder.type = 0;
				convertView.setTag(mViewHolder);
				// The listener is attached once, when the view is inflated, and reads the position
				// from the tag at click time.
				mViewHolder.imageChoosed.setOnCheckedChangeListener(new OnItemCheckedChangeListener());
				
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}	
			// Recycled views move between positions, so the tag has to be refreshed on every bind.
			mViewHolder.imageChoosed.setTag(position);
			Log.i(TAG," debug updateViewInfo setChecked:"+sfManagerItem.isAppSelected());
			// If the state changes, this can fire OnItemCheckedChangeListener for this position.
			// Because the value comes from the item's own flag, multiClickHandler only re-applies
			// that row's existing state.
			mViewHolder.imageChoosed.setChecked(sfManagerItem.isAppSelected());
			if(mDataBackedListItemsInit){
				mViewHolder.imageChoosed.setClickable(true);
			}else{
				mViewHolder.imageChoosed.setClickable(false);
			}
			mViewHolder.imageChoosed.setVisibility(View.VISIBLE);
			mViewHolder.iconImg.setImageDrawable(sfManagerItem.getAppIcon());
			mViewHolder.appName.setText(sfManagerItem.getAppName());
			mViewHolder.verName.setText(getString(R.string.software_version,
					sfManagerItem.getVersion()));
			mViewHolder.storageSpace.setText(sfManagerItem.getAppSize());
			// The disable button is never shown on these rows.
			mViewHolder.buttonDisable.setVisibility(View.GONE);

		}

		return convertView;
	}

	/**
	 * Handles the disable buttons. The row position comes from the button's tag.
	 */
	protected View.OnClickListener DisableOnClickListener = new DisableBtnOnClickListener();

	protected class DisableBtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.data_app_disable_btn:
				disableSelected(Integer.parseInt(v.getTag().toString()), 0);
				break;
			case R.id.sys_app_disable_btn: {

				String package_name = ((SoftwareListItem) mDataBackedListItems
						.get(Integer.parseInt(v.getTag().toString())))
						.getPackageName();
				final int selected = Integer.parseInt(v.getTag().toString());
				// Confirmation is asked only when the app is enabled or in its default state, that
				// is, only when this click would disable it; re-enabling happens at once.
				if (mPackageManager.getApplicationEnabledSetting(package_name) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						|| mPackageManager
								.getApplicationEnabledSetting(package_name) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)

				{

					AlertDialog d = new AlertDialog.Builder(mActivity)
							.setTitle(
									mActivity
											.getString(R.string.app_disable_warning_dialog_title))
							.setMessage(
									mActivity
											.getString(R.string.app_disable_warning_dialog_text))
							.setPositiveButton(
									R.string.app_disable_positive_button,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											disableSelected(selected, 1);
											dialog.dismiss();
											if (mListView.getAdapter() != null) {
												((CommonListAdapter) mListView
														.getAdapter())
														.notifyDataSetChanged();
											}
										}
									})
							.setNegativeButton(
									R.string.app_disable_negative_button,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).setCancelable(true).create();
					d.show();
					setCustomAlertDialogStyle(d);
				} else {
					disableSelected(selected, 1);

				}
				break;
			}
			}
			// Redraws after either button so the rows show the new enabled state.
			if (mListView.getAdapter() != null) {
				((CommonListAdapter) mListView.getAdapter())
						.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Flips a package between enabled and user-disabled. The dataorsys argument does not affect
	 * the outcome.
	 */
	private void disableSelected(int position, int dataorsys) {
		try {
			String packageName = ((SoftwareListItem) mDataBackedListItems
					.get(position)).getPackageName();
			if (mPackageManager == null) {
				return;
			}

			try {
				// Enabled or default goes to DISABLED_USER. Both DISABLED and DISABLED_USER go to
				// ENABLED. Any other state is left alone.
				if (mPackageManager.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						|| mPackageManager
								.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
					Log.e("AppState", "app disable");
					mPackageManager.setApplicationEnabledSetting(packageName,
							PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
				} else if (mPackageManager
						.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
						|| mPackageManager
								.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
					Log.e("AppState", "app enable");
					mPackageManager.setApplicationEnabledSetting(packageName,
							PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
				}
			} catch (SecurityException securityException) {
				// Without the permission to change component state, the request is only logged.
				Log.d(TAG,
						"java.lang.SecurityException: Permission Denial: attempt to change component state");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onNotifyBackupApkResult(boolean result) {
		dismissUpdateListProgressDialog();
		// Drops any dialog the activity still keeps for this id before the result dialog is built.
		mActivity.removeDialog(DIALOG_BACKUP_FINISH);
		showAlertDialog(result ? DIALOG_BACKUP_FINISH : DIALOG_ERROR);
		mListView.setEnabled(true);
	}

	private backupApksTask mBackupApksTask = null;
	private uninstallAppTask mUninstallAppTask = null;

	@Override
	public void onNotifyProgress(String progress, String taskName) {
		// The task names must match the strings each task passes from onProgressUpdate; any other
		// name is ignored.
		if ("backupApksTask".equals(taskName)) {
			showUpdateListProgressDialog(mActivity,
					R.string.software_manager_backuping_title, progress, true);
		} else if ("uninstallAppTask".equals(taskName)) {
			showUpdateListProgressDialog(mActivity,
					R.string.software_manager_uninstalling_title, progress,
					true);
		}
	}

	private void showAlertDialog(int id) {
		// createDialog returns null for the uninstall prompt when no row is checked, and then
		// nothing is shown.
		AlertDialog dialog = createDialog(id);
		if (dialog != null) {
			dialog.show();
			setCustomAlertDialogStyle(dialog);
		}
	}

	private AlertDialog createDialog(int id) {
		Dialog dialog;
		Log.i("<==>tsj", "onCreateDialog id=" + id);
		switch (id) {
		case DIALOG_BACKUP_INPUT: {
			LayoutInflater factory = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = factory.inflate(
					R.layout.new_software_dialog_input, null);

			AlertDialog dialog1 = new AlertDialog.Builder(mActivity).create();
			dialog1.setTitle(R.string.software_manager_backup);
			dialog1.setView(layout);
			final EditText inputText = (EditText) layout
					.findViewById(R.id.input);
			final TextView title = (TextView) layout.findViewById(R.id.message);
			title.setText(R.string.software_manager_backup_input_message);

			// Offers the current time stamp as the default restore-point name.
			inputText.setText(getDate());

			dialog1.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.apks_delete_positive),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							mActivity.removeDialog(DIALOG_BACKUP_INPUT);
							// Shows the progress dialog before the space check runs;
							// backupAllSelectedApk closes it again if the card is too full.
							createBackupProgressDialog();
							// Dots in the entered name become commas, so "a.b" becomes "a,b". The
							// result names the backup folder.
							String restorePoints = inputText.getText()
									.toString().replace(".", ",");
							backupAllSelectedApk(restorePoints);
						}
					});
			dialog1.setButton(AlertDialog.BUTTON_NEGATIVE,
					getString(R.string.apks_delete_negative),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							mActivity.removeDialog(DIALOG_BACKUP_INPUT);
						}
					});
			return dialog1;
		}

		case DIALOG_BACKUP_FINISH: {
			AlertDialog.Builder finishBuilder = new AlertDialog.Builder(mActivity);
			finishBuilder
					.setTitle(R.string.software_manager_backup_finish);
			finishBuilder.setPositiveButton(R.string.apks_delete_positive,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearSelectedListViewItem();//备份结束后检测是否是全选的状态，如果是则重置
							dialog.dismiss();
						}

					});
			dialog = finishBuilder.create();
			break;
		}
		
		case DIALOG_ERROR: {
			AlertDialog.Builder errorBuilder = new AlertDialog.Builder(mActivity);
			errorBuilder.setTitle(R.string.software_manager_sdcard_not_ready);
			errorBuilder.setPositiveButton(R.string.apks_delete_positive,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearSelectedListViewItem();
							dialog.dismiss();
						}

					});
			dialog = errorBuilder.create();
			break;
		}
		case DIALOG_UNINSTALL_INDICATE:
			Log.i("<==>tsj", "onCreateDialog DIALOG_UNINSTALL_INDICATE");
			// Reads the selection at the moment the dialog is built, and builds no dialog when
			// nothing is checked.
			final long[] items = mListView.getCheckedItemIds();
			final int num = items.length;
			if (num == 0) {
				return null;
			}

			final AlertDialog.Builder uninstalBuilder = new AlertDialog.Builder(mActivity);

			
			uninstalBuilder
					.setTitle(R.string.software_manager_uninstall);
			// The count is placed before the message text, e.g. "3" followed by the localized
			// message.
			uninstalBuilder.setMessage(Integer.toString(num)
					+ getResources().getString(R.string.software_manager_uninstall_dialog));
			uninstalBuilder.setNegativeButton(R.string.apks_delete_negative,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Cancelling also clears the selection and leaves multi-select mode.
							clearSelectedListViewItem();		
							mActivity.removeDialog(DIALOG_UNINSTALL_INDICATE);
						}
					});
			uninstalBuilder.setPositiveButton(R.string.apks_delete_positive,
					new DialogInterface.OnClickListener() {
								
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							mActivity.removeDialog(DIALOG_UNINSTALL_INDICATE);
							createUninstallingProgressDialog();
							uninstallApplications();
						}
					});
			dialog = uninstalBuilder.create();
			break;

		default:
			// An unknown id gets an empty dialog rather than null.
			Log.i("<==>tsj", "onCreateDialog default id = " + id);
			dialog = new AlertDialog.Builder(mActivity).create();

		}
		return (AlertDialog) dialog;
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	public Boolean doInBackground(final CommonListAdapter.LoadDataTask task, Void... params) {
		// Runs on the adapter's worker thread. Builds one SoftwareListItem per package and
		// publishes the rows in batches of growing size, so the first rows appear quickly.
		List<PackageInfo> packages = mPackageManager
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		List<SoftwareListItem> tempItems = new ArrayList<SoftwareListItem>();
		int sum = packages.size();
		// The batch limit is a quarter of all packages, but at least 4. With 100 packages, maxper
		// is 25 and the batches hold 1, 5, 9, 13, 17, 21 and then 25 rows each.
		int maxper = sum / 4;
		if (maxper < 4) {
			maxper = 4;
		}
		int per = 1;
		for (PackageInfo pinfo : packages) {
			try {
				ApplicationInfo ainfo = mPackageManager.getApplicationInfo(
						pinfo.packageName, 0);

				// Skips system apps unless they were updated.
				if (((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
						&& ((ainfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
					continue;
				}
				if (pinfo.packageName.equals(mActivity.getPackageName())
						|| StringUtils.stringEquals(pinfo.packageName,
								FILTER_PACKAGE)) {
					continue;
				}

				Object[] args = new Object[2];
				args[0] = pinfo.packageName;
				args[1] = new GetStateObserver();
				// Reset before each lookup so that a failed lookup records 0, not the previous
				// package's size.
				storageSpace = 0L;

				// GetStateObserver notifies once the package size is known
				synchronized (wait) {

					try {
						// The monitor is already held while the lookup starts, so the observer's
						// synchronized notify can't run until wait() releases it, and the wake-up
						// can't be lost. If the call throws, wait is skipped and the size stays 0.
						LoadMethodEx.Load(
								"android.content.pm.PackageManager",
								mPackageManager, "getPackageSizeInfo", args);
						try {
							wait.wait();
						} catch (InterruptedException e) {
							Log.e("20140401", "InterruptedException 1");
							// An interrupt ends the load and returns false without publishing the
							// pending rows.
							return false;

						} catch (Exception e) {
							Log.e("20140401", "Exception 1");
						}
					} catch (Exception e1) {
						Log.e("20140401", "Exception e1");
					}
				}

				// A second lookup is made only for lastUpdateTime, which byTime sorts on.
				PackageInfo pInfo = mPackageManager.getPackageInfo(
						pinfo.packageName, 0);
				SoftwareListItem backedListItem = new SoftwareListItem(
						pinfo.versionName,
						mPackageManager.getApplicationLabel(ainfo).toString(),
						pinfo.packageName,
						mPackageManager.getApplicationIcon(ainfo),
						Formatter.formatFileSize(HeartyServiceApp.getDefault(),
								storageSpace), false, false,
						pInfo.lastUpdateTime, storageSpace, 0);

				tempItems.add(backedListItem);
				// Rows are held back until the current batch is full.
				if (tempItems.size() < per) {
					continue;
				}
				SoftwareListItem[] array = new SoftwareListItem[tempItems.size()];
				task.publishItem(tempItems.toArray(array));
				tempItems.clear();
				if (per + 4 < maxper) {
					per += 4;
				} else {
					per = maxper;
				}

			} catch (Exception e) {
				Log.e("20140401", "Exception e3");
				continue;
			}
		}

		// A cancelled load returns null, publishes none of the leftover rows and leaves
		// mDataBackedListItemsInit false.
		if (task.isCancelled()) {
			return null;
		}
		if (tempItems.size() > 0) {
			SoftwareListItem[] array = new SoftwareListItem[tempItems.size()];
			task.publishItem(tempItems.toArray(array));
		}
		// Only a load that ran to the end enables the row checkboxes.
		if (!task.isCancelled()) {
			mDataBackedListItemsInit = true;
			Log.e("20140401", "mDataBackedListItemsInit = true");
		}
		return true;
	}

	@Override
	public void updateView(boolean isEmpty) {
		Log.i(TAG, "updateView isEmpty="+isEmpty);
		if (isEmpty) {
			if (emptyTxtView != null) {
				emptyTxtView.setVisibility(View.VISIBLE);
			}
			if (mListView != null) {
				mListView.setVisibility(View.GONE);
			}
		} else {
			if (emptyTxtView != null) {
				emptyTxtView.setVisibility(View.GONE);
			}
			if (mListView != null) {
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Orders rows by app label with a locale-aware Collator after StringUtils.trimHead. A null
	 * label compares as the empty string.
	 */
	private Comparator<CommonListItem> byName = new Comparator<CommonListItem>() {// 名称
		public int compare(CommonListItem o1, CommonListItem o2) {
			String name1 = "";
			String name2 = "";
			
			if (((AbstractListItem) o1).getAppName() != null) {
				name1 = StringUtils
						.trimHead(((AbstractListItem) o1).getAppName());
			}

			if (((AbstractListItem) o2).getAppName() != null) {
				name2 = StringUtils
						.trimHead(((AbstractListItem) o2).getAppName());
			}
			Comparator<Object> cmp = (Comparator<Object>) Collator.getInstance();
			return cmp.compare(name1, name2);
		}
	};
	/**
	 * Newest lastUpdateTime first. Items that are not SoftwareListItem compare as equal.
	 */
	private Comparator<CommonListItem> byTime = new Comparator<CommonListItem>() {// 时间
		public int compare(CommonListItem o1, CommonListItem o2) {
			int ret = 0;

			if ((o1 instanceof SoftwareListItem)
					&& (o2 instanceof SoftwareListItem)) {
				SoftwareListItem bk1 = (SoftwareListItem) o1;
				SoftwareListItem bk2 = (SoftwareListItem) o2;
				if (bk1.lastUpdateTime > bk2.lastUpdateTime) {
					ret = -1;
				} else if (bk1.lastUpdateTime < bk2.lastUpdateTime) {
					ret = 1;
				} else {
					ret = 0;
				}
			}

			return ret;
		}
	};
	/**
	 * Largest size first, with the same equal result for other item types.
	 */
	private Comparator<CommonListItem> bySize = new Comparator<CommonListItem>() {
		public int compare(CommonListItem o1, CommonListItem o2) {
			int ret = 0;

			if ((o1 instanceof SoftwareListItem)
					&& (o2 instanceof SoftwareListItem)) {
				SoftwareListItem bk1 = (SoftwareListItem) o1;
				SoftwareListItem bk2 = (SoftwareListItem) o2;
				if (bk1.size > bk2.size) {
					ret = -1;
				} else if (bk1.size < bk2.size) {
					ret = 1;
				} else {
					ret = 0;
				}
			}

			return ret;
		}
	};



	/**
	 * Monitor shared by doInBackground and GetStateObserver for the one-at-a-time size lookups.
	 */
	private Object wait = new Object();
	/**
	 * Size of the package being looked up. Written by the observer and read by doInBackground
	 * after its wait returns.
	 */
	private Long storageSpace = 0L;

	private class GetStateObserver extends IPackageStatsObserver.Stub {

		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {
			synchronized (wait) {
				if (pStats != null) {
					// The size is code plus data plus cache; for example 10 MB + 2 MB + 1 MB gives
					// 13 MB. A null result leaves the reset value of 0.
					storageSpace = pStats.codeSize + pStats.dataSize
							+ pStats.cacheSize;
				}
				// Notifies even when the lookup failed, so the loader never stays blocked on a
				// failed query.
				wait.notify();
			}
		}
	}

	/**
	 * Copies the selected APK files into a folder named by the restore point under "/backup/" on
	 * the external SD card, and reports each app as it finishes.
	 */
	private class backupApksTask extends AsyncTask<Void, String, Boolean> {

		private List<String> mBackupApksList;
		private String mRestorePoints;
		private String SDPATH = "/backup/";
		private String progress = null;
		private boolean mCopyFailed = false;

		public backupApksTask(List<String> list, String rp) {
			mBackupApksList = list;
			mRestorePoints = rp;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// find external SD card
			File vSDCard = SDUtils.getExternalSD();
			// The relative folder becomes absolute here, on the worker thread, so doInBackground
			// must run only once per task.
			SDPATH = vSDCard.getPath() + SDPATH;
			List<String> apkFilePathList = new ArrayList<String>();
			// Null paths are kept in the list so that index i still matches mBackupApksList in
			// Backup.
			for (String packageName : mBackupApksList) {
				String filePath = getApkFilePath(packageName);
				apkFilePathList.add(filePath);
			}
			if (apkFilePathList.size() > 0) {
				Backup(apkFilePathList, mRestorePoints);
			}
			// Reports success unless a copy threw. A source file that was missing or unreadable is
			// skipped without counting as a failure.
			return !mCopyFailed;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d("<==>tsj", "backupApksTask onPostExecute");
			onNotifyBackupApkResult(result);
			// Clears the field so a later backup doesn't try to cancel a finished task.
			mBackupApksTask = null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			String progress = values[0];
			onNotifyProgress(progress, "backupApksTask");
		}

		private void Backup(List<String> packageNameList, String restorePoints) {
			if (packageNameList == null) {
				Log.e("<==>tsj", "Backup packageNameList==null");
				return;
			} else if (restorePoints == null) {
				Log.e("<==>tsj", "Backup restorePoints==null");
				return;
			} else if (packageNameList.size() == 0) {
				Log.e("<==>tsj", "Backup 0 == packageNameList.size()");
				return;
			}

			// For restore point "x", files go under SDPATH + "x/"; mkdir creates the folders
			// first.
			String to_dir = SDPATH + restorePoints + "/";
			mkdir(to_dir);
			int now = 0;
			for (int i = 0; i < packageNameList.size(); i++) {
				String packageName = packageNameList.get(i);
				if (packageName == null) {
					continue;
				}

				// Each APK is saved under its own file name, taken from the last segment of its
				// source path.
				String to = to_dir + getNameFromPath(packageNameList.get(i))
						+ "/";
				String from = packageNameList.get(i);
				copyFileToSDcard(to, from, true);

				now++;
				try {
					// packageNameList holds file paths, so the label is looked up through the
					// package name at the same index of mBackupApksList.
					ApplicationInfo ainfo = mPackageManager
							.getApplicationInfo(mBackupApksList.get(i), 0);
					progress = mPackageManager
							.getApplicationLabel(ainfo).toString();
				} catch (PackageManager.NameNotFoundException e) {
					progress = packageName;
				}
				if (progress == null) {
					progress = packageName;
				}
				this.publishProgress(progress);
			}
		}

		/**
		 * Copies only a source that exists, is a regular file and is readable; anything else is
		 * skipped without a log entry. An existing target is deleted first when rewrite is true.
		 */
		private void copyFileToSDcard(String to, String from, Boolean rewrite) {
			File fromFile = new File(from);
			File toFile = new File(to);
			if (fromFile.exists() && fromFile.isFile() && fromFile.canRead()) {
				if (!toFile.getParentFile().exists()) {
					toFile.getParentFile().mkdirs();
				}

				if (toFile.exists() && rewrite) {
					toFile.delete();
				}

				FileInputStream fosfrom = null;
				FileOutputStream fosto = null;
				try {
					fosfrom = new FileInputStream(fromFile);
					fosto = new FileOutputStream(toFile);
					byte bt[] = new byte[1024];
					int c;
					// Copies in 1 KB chunks until read returns no more bytes.
					while ((c = fosfrom.read(bt)) > 0) {
						fosto.write(bt, 0, c);
					}
					fosfrom.close();
					fosto.close();
				} catch (Exception ex) {
					// A copy failure is remembered and makes doInBackground return false. The
					// remaining files are still copied.
					mCopyFailed = true;
					Log.e("<==>tsj", "copyFileToSDcard: " + ex.getMessage());
				} finally {
					try {
						if (fosfrom != null) {
							fosfrom.close();
						}
					} catch (Exception e) {
					}
					try {
						if (fosto != null) {
							fosto.close();
						}
					} catch (Exception e) {
					}
				}

				Log.i("<==>tsj", "copyFileToSDcard from [" + from
						+ "]'s length = " + fromFile.length());
				Log.i("<==>tsj", "copyFileToSDcard to [" + to + "]'s length = "
						+ toFile.length());
			}
		}

		/**
		 * Returns the APK path recorded for the package, or null if the package can't be found.
		 */
		private String getApkFilePath(String packageName) {
			String publicSourceDir = null;
			ApplicationInfo ainfo;
			try {
				ainfo = mPackageManager.getApplicationInfo(packageName, 0);
				publicSourceDir = ainfo.publicSourceDir;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return publicSourceDir;
		}
		
		/**
		 * Returns the text after the last slash, e.g. "x.apk" for "a/b/x.apk", or null when there
		 * is no slash.
		 */
		private String getNameFromPath(String pathandname) {     
			int start= pathandname.lastIndexOf("/");     
			if (start!=-1) {    
				return pathandname.substring(start+1, pathandname.length());    
			} else {    
				return null;    
			}    
		}     

		/**
		 * Creates each prefix of the path in turn; "a/b/" makes "a/" and then "a/b/". With an
		 * absolute path the first segment is empty, so the first prefix is "/".
		 */
		private void mkdir(String path) {
			String files[] = path.split("/");
			String filepaht = "";
			for (int i = 0; i < files.length; i++) {
				filepaht = filepaht + files[i] + "/";
				File f = new File(filepaht);
				if (!f.exists()) {
					f.mkdirs();
				}
			}
		}
	}

	/**
	 * Removes each selected package, either directly or through the system uninstall screen when
	 * the direct call is refused, and then drops the directly removed rows from the list.
	 */
	private class uninstallAppTask extends AsyncTask<Void, String, Boolean> {
		private Object wait = new Object();
		private String progress = null;
		private List<String> list = new ArrayList<String>();
		private List<String> systemUninstallList = new ArrayList<String>();

		/**
		 * Keeps its own copy, because uninstallList is changed later by the broadcast handler and
		 * by onPostExecute.
		 */
		public uninstallAppTask(List<String> list) {
			this.list.clear();
			this.list.addAll(list);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (list.size() > 0) {
				for (String packageName : list) {
					try {
					// Progress for each direct removal arrives through PackageDeleteObserver.
					mPackageManager.deletePackage(packageName,
							new PackageDeleteObserver(), 0);
					} catch (SecurityException se) {
						// Without permission for a direct delete, the system uninstall screen is
						// opened in a new task, and the package is noted so its row is left for
						// the later broadcast reload.
						Uri packageURI = Uri.parse("package:" + packageName);  
						 Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI); 
						 uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 startActivity(uninstallIntent);
						 systemUninstallList.add(packageName);
						
					}
				}
			}

			// Returns true regardless of the outcome; failures show up only in which rows are
			// removed.
			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissUpdateListProgressDialog();
			mListView.setEnabled(true);		
			clearSelectedListViewItem();
			//将卸载列表中的应用从mDataBackedListItems里删除，实现实时卸载列表功能
			uninstallList.removeAll(systemUninstallList);
			// Packages sent to the system screen were taken out of uninstallList just before this,
			// so their removal broadcasts lead to a full reload. Rows removed directly are dropped
			// here, and their broadcasts are swallowed by BroadcastReceiverOperation.
			ArrayList<CommonListItem> tmpList = new ArrayList<CommonListItem>();
			for(CommonListItem item : mDataBackedListItems){
				String pkgName = ((SoftwareListItem)item).getPackageName();
				if(list.contains(pkgName) && !systemUninstallList.contains(pkgName)){
					tmpList.add(item);
				}
			}
			// The adapter is told about the change below, while the rest of the list keeps its
			// order.
			mDataBackedListItems.removeAll(tmpList);
			if (mListView.getAdapter() != null) {
				((CommonListAdapter) mListView
						.getAdapter()).notifyDataSetChanged();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			String progress = values[0];
			onNotifyProgress(progress, "uninstallAppTask");
		}

		/**
		 * Called for each direct deletion. Publishes the app label as progress, or the package
		 * name if the label lookup fails or gives null.
		 */
		private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
			@Override
			public void packageDeleted(String packageName, int arg1)
					throws RemoteException {
				try {
					ApplicationInfo ainfo = mPackageManager.getApplicationInfo(
							packageName, 0);
					progress = mPackageManager.getApplicationLabel(ainfo).toString();
				} catch (PackageManager.NameNotFoundException e) {
					progress = packageName;
				}
				if (progress == null) {
					progress = packageName;
				}
				uninstallAppTask.this.publishProgress(progress);
			}
		}
	}
}
