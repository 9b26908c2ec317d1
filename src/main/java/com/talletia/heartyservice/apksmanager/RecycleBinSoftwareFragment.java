/*
 * Lists installed packages whose enabled setting is neither ENABLED nor DEFAULT, split by mType
 * into a third-party bin and a system bin, and lets the user act on a multi-selection.
 * CommonListAdapter drives loading through the doInBackground callback. That callback filters the
 * packages, measures each one's size through a wait/notify handshake with GetStateObserver on the
 * shared wait lock, and publishes items in growing batches into mDataBackedListItems. Selection is
 * mirrored in two places, the ListView checked state and each SoftwareListItem's selected flag,
 * and the handlers keep both in step. Bottom-bar buttons start AsyncTasks that toggle enabled
 * state or uninstall, then drop the affected rows. Package broadcasts trigger a full reload.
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
 * Hosted by SoftwareRecycleBinFragmentActivity, which it casts from getActivity() and calls for
 * action-bar changes; it serves as both the row renderer and the background loader for its
 * CommonListAdapter.
 */
public class RecycleBinSoftwareFragment extends AbstractApkFragment implements
		CommonListAdapter.ListViewCallBacks,
		CommonListAdapter.LoadDataTaskCallBacks,SoftwareRecycleBinFragmentActivity.OnAllBtnClickListener{

	/**
	 * Log tag shared by this fragment's own log calls; other calls use a separate literal tag.
	 */
	private static final String TAG = "RecycelBinSoftwareFragment";
	/**
	 * Sort keys stored in mCurOrderType; because the field starts at 0, a fresh fragment loads
	 * sorted by size.
	 */
	private static final int ORDER_NAME = 2;
	private static final int ORDER_SIZE = 0;
	private static final int ORDER_TIME = 1;
	/**
	 * Values for mType, passed through the one-argument constructor; they choose the package
	 * filter, the empty-list text and which bottom bar is shown.
	 */
	public static final int RECYCLE_BIN_THIRD = 1;
	public static final int RECYCLE_BIN_SYSTEM = 2;
	private SoftwareRecycleBinFragmentActivity mActivity;
	private PackageManager mPackageManager = null;

	/**
	 * Set true by the loader only when a full scan finishes without cancellation; reset to false
	 * before each broadcast-driven reload.
	 */
	private boolean mDataBackedListItemsInit = false;
	/**
	 * Backing rows for the adapter, created in onCreateView; loader, click handlers and task
	 * callbacks synchronize on this list, and a row's index is also its ListView position.
	 */
	private ArrayList<CommonListItem> mDataBackedListItems = null;
	protected ListView mListView = null;
	/**
	 * Ids understood by createDialog; other values fall through to an empty AlertDialog.
	 */
	private final int DIALOG_BACKUP_INPUT = 1;
	private final int DIALOG_BACKUP_FINISH = 3;
	private final int DIALOG_ERROR = 4;
	private final int DIALOG_UNINSTALL_INDICATE = 5;
	private int mType = RECYCLE_BIN_THIRD;
	private int mCurOrderType = 0;

	private TextView emptyTxtView;
	private CommonListAdapter adapter = null;
	/**
	 * Sorts by display name with the default-locale Collator after StringUtils.trimHead; a null
	 * name compares as an empty string, so it sorts ahead of named rows.
	 */
	private Comparator byName = new Comparator<CommonListItem>() {
		@Override
		public int compare(CommonListItem a, CommonListItem b) {
			String str_a = "";
			String str_b = "";
			if (((AbstractListItem) a).getAppName() != null) {
				str_a = StringUtils.trimHead(((AbstractListItem) a).getAppName());
			}
			if (((AbstractListItem) b).getAppName() != null) {
				str_b = StringUtils.trimHead(((AbstractListItem) b).getAppName());
			}
			return Collator.getInstance().compare(str_a, str_b);
		}
	};
	/**
	 * Sorts largest first: with sizes 5 and 3 it returns -1, so the 5 row comes first; pairs that
	 * are not both SoftwareListItem compare as equal.
	 */
	private Comparator bySize = new Comparator<CommonListItem>() {
		@Override
		public int compare(CommonListItem a, CommonListItem b) {
			int i = 0;
			if (a instanceof SoftwareListItem && b instanceof SoftwareListItem) {
				SoftwareListItem aa = (SoftwareListItem) a;
				SoftwareListItem bb = (SoftwareListItem) b;
				if (aa.size > bb.size) {
					i = -1;
				} else if (aa.size < bb.size) {
					i = 1;
				}
			}
			return i;
		}
	};
	/**
	 * Sorts most recently updated first, using lastUpdateTime the same way bySize uses size.
	 */
	private Comparator byTime = new Comparator<CommonListItem>() {
		@Override
		public int compare(CommonListItem a, CommonListItem b) {
			int i = 0;
			if (a instanceof SoftwareListItem && b instanceof SoftwareListItem) {
				SoftwareListItem aa = (SoftwareListItem) a;
				SoftwareListItem bb = (SoftwareListItem) b;
				if (aa.lastUpdateTime > bb.lastUpdateTime) {
					i = -1;
				} else if (aa.lastUpdateTime < bb.lastUpdateTime) {
					i = 1;
				}
			}
			return i;
		}
	};
	/**
	 * Lock and condition shared by the loader thread and GetStateObserver's binder callback while
	 * one package's size is being measured.
	 */
	private final Object wait = new Object();
	/**
	 * Holds the size of the package currently being measured; written by GetStateObserver under
	 * the wait lock and read by the loader after wait() returns.
	 */
	private Long storageSpace = Long.valueOf(0);
	private backupApksTask mBackupApksTask = null;
	private uninstallAppTask mUninstallAppTask = null;
	/**
	 * Packages the current uninstall targets; BroadcastReceiverOperation removes one entry per
	 * matching removal broadcast and skips the reload for it.
	 */
	private List<String> uninstallList = new ArrayList<String>();
	/**
	 * Positions in mDataBackedListItems chosen for restore, copied into enableOrDisableAppsTask.
	 */
	private List<Integer> enableOrDisableAppsList = new ArrayList<Integer>();
	private enableOrDisableAppsTask mEnableOrDisableAppsTask = null;
	private View	mFirstBottomBar;
	private View	mSecondBottomBar;
	private Button	mSystemAppRestoreView;
	private Button	mThirdAppRestoreView;
	private Button	mUninstallView;
	protected View.OnClickListener DisableOnClickListener = new DisableBtnOnClickListener();
	/**
	 * Uninstalls a batch of packages off the UI thread, reports each finished package as progress,
	 * and removes the batch's rows when done.
	 */
	private class uninstallAppTask extends AsyncTask<Void, String, Boolean> {
		private Object wait = new Object();
		private String progress = null;
		private List<String> list = new ArrayList<String>();

		/**
		 * Copies the list, because the caller's uninstallList keeps changing as removal broadcasts
		 * arrive while the task is still running.
		 */
		public uninstallAppTask(List<String> list) {
			this.list.clear();
			this.list.addAll(list);
		}



		/**
		 * Requests a silent delete for each package; a SecurityException from deletePackage falls
		 * back to the system uninstall screen, which needs NEW_TASK because it is started from a
		 * background thread. It returns TRUE in every case.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			if (list.size() > 0) {
				for (String packageName : list) {
					try {					
						mPackageManager.deletePackage(packageName,
								new PackageDeleteObserver(), 0);
					} catch (SecurityException e) {
						Uri packageURI = Uri.parse("package:" + packageName);
						Intent uninstallIntent = new Intent(
								Intent.ACTION_DELETE, packageURI);
						uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(uninstallIntent);
					}
				}
			}
			return Boolean.TRUE;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the UI thread, so it can re-enable the list and edit mDataBackedListItems
		 * directly.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			dismissUpdateListProgressDialog();
			mListView.setEnabled(true);
			clearSelectedListViewItem();
			// Rows are collected first and then removed together, so the iteration never modifies
			// the list it is walking; rows are matched by package name for every requested
			// package.
			ArrayList<CommonListItem> tmpList = new ArrayList<CommonListItem>();
			for (CommonListItem item:mDataBackedListItems) {
				String pkgName = ((SoftwareListItem)item).getPackageName();
				if (list.contains(pkgName)) {
					tmpList.add(item);
				}
			}
			mDataBackedListItems.removeAll(tmpList);
			if (mListView.getAdapter() != null) {
				((CommonListAdapter) mListView.getAdapter()).notifyDataSetChanged();
			}

		}

		@Override
		protected void onProgressUpdate(String... values) {
			String progress = values[0];
			onNotifyProgress(progress, "uninstallAppTask");
		}

		/**
		 * Called once per deleted package; it resolves a display label for the progress dialog.
		 */
		private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
			@Override
			public void packageDeleted(String packageName, int returnCode)
					throws RemoteException {
				// After removal, getApplicationInfo can throw NameNotFoundException, and in that
				// case the raw package name becomes the progress text.
				try {
					ApplicationInfo ainfo = mPackageManager
							.getApplicationInfo(packageName, 0);
					progress = mPackageManager
							.getApplicationLabel(ainfo).toString();
				} catch (PackageManager.NameNotFoundException e) {
					progress = packageName;
				}

				if (progress == null) {
					progress = packageName;
				}

				// publishProgress is safe to call from this binder thread; AsyncTask delivers
				// onProgressUpdate on the UI thread.
				publishProgress(progress);
			}

		}
	}

	/**
	 * Copies the selected packages' APK files into a folder named after the restore point on
	 * external storage, then reports success or failure to onNotifyBackupApkResult.
	 */
	private class backupApksTask extends AsyncTask<Void, String, Boolean> {
		/**
		 * Relative suffix until doInBackground prefixes the storage root, so doInBackground must
		 * run only once per task instance.
		 */
		private String SDPATH = "/backup/";
		private String progress = null;;
		/**
		 * Set by any stream exception during copying; the task's result is its negation.
		 */
		private boolean mCopyFailed = false;
		
		private List<String> mBackupApksList;
		private String mRestorePoints;
		public backupApksTask(List<String> backupApksList, String rp) {
			mBackupApksList = backupApksList;
			mRestorePoints = rp;
		}


		/**
		 * Maps each package to its installed APK path. A package that cannot be found contributes
		 * null, which Backup skips, so the path list stays index-aligned with mBackupApksList.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			File sdCard = SDUtils.getExternalSD();
			SDPATH = sdCard.getPath() + SDPATH;

		
			List<String> apkFilePathList = new ArrayList<String>();
			for (String packageName : mBackupApksList) {
				String filePath = getApkFilePath(packageName);
				apkFilePathList.add(filePath);
			}
			if (apkFilePathList.size() > 0)
				Backup(apkFilePathList, mRestorePoints);

			return Boolean.valueOf(!mCopyFailed);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d("<==>qvm", "backupApksTask onPostExecute");
			onNotifyBackupApkResult(result);
			mBackupApksTask = null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			String progress = values[0];
			onNotifyProgress(progress, "backupApksTask");
		}

		/**
		 * Despite the parameter name, the list holds APK file paths; index i also picks the
		 * matching package in mBackupApksList to look up the progress label.
		 */
		private void Backup(List<String> packageNameList, String restorePoints) {
			if (null == packageNameList) {
				Log.e("<==>qvm", "Backup packageNameList==null");
			} else if (null == restorePoints) {
				Log.e("<==>qvm", "Backup restorePoints==null");
			} else if (0 == packageNameList.size()) {
				Log.e("<==>qvm", "Backup 0 == packageNameList.size()");
			} else {
				// With the storage root at /sdcard and restore point R, toDir is
				// /sdcard/backup/R/.
				String toDir = SDPATH + restorePoints + "/";
				mkdir(toDir);
				int now = 0;
				for (int i = 0; i < packageNameList.size(); i++) {
					String packageName = packageNameList.get(i);
					if (packageName != null) {
						// java.io.File drops the trailing slash, so a source of
						// /data/app/x/base.apk lands at toDir/base.apk.
						String to = toDir + getNameFromPath(packageNameList.get(i)) + "/";
						String from = packageNameList.get(i);
						copyFileToSDcard(to, from, true);
						now++;

						// The label lookup uses the package name, not the file path, because
						// getApplicationInfo takes a package name.
						try {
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
						publishProgress(progress);
					}
				}
			}
		}

		/**
		 * Copies one file byte for byte, deleting an existing target first when rewrite is true.
		 */
		private void copyFileToSDcard(String to, String from, Boolean rewrite) {
			File fromFile = new File(from);
			File toFile = new File(to);
			// A source that is missing, not a regular file or unreadable is skipped without
			// setting mCopyFailed.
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
					int c = 0;
					byte bt[] = new byte[1024];
					// read returns -1 at end of stream, so the loop ends once the whole file has
					// been written.
					while ((c = fosfrom.read(bt)) > 0) {
						fosto.write(bt, 0, c);
					}
				} catch (Exception ex) {
					// Any exception marks the whole backup failed; the finally block still closes
					// both streams.
					mCopyFailed = true;
					Log.e("<==>qvm", "copyFileToSDcard: " + ex.getMessage());
				} finally {
					try {
						if (fosfrom != null) fosfrom.close();
					} catch (Exception e) {
					}
					try {
						if (fosto != null) fosto.close();
					} catch (Exception e) {
					}
				}
				Log.i("<==>qvm", "copyFileToSDcard from [" + from
						+ "]'s length = " + fromFile.length());
				Log.i("<==>qvm", "copyFileToSDcard to [" + to + "]'s length = "
						+ toFile.length());
			}
		}

		/**
		 * Returns publicSourceDir, the readable path of the installed APK, or null when the
		 * package is unknown.
		 */
		private String getApkFilePath(String packageName) {
			String publicSourceDir;
			try {
				ApplicationInfo ainfo = mPackageManager.getApplicationInfo(
						packageName, 0);
				publicSourceDir = ainfo.publicSourceDir;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				publicSourceDir = null;
			}
			return publicSourceDir;
		}

		/**
		 * Returns the text after the last slash, for example base.apk from /data/app/x/base.apk,
		 * or null when the path has no slash.
		 */
		private String getNameFromPath(String pathandname) {
			int start = pathandname.lastIndexOf("/");
			if (start != -1) {
				return pathandname.substring(start + 1, pathandname.length());
			} else {
				return null;
			}

		}

		/**
		 * Creates each prefix in turn: /sdcard/backup/R/ splits into "", "sdcard", "backup", "R",
		 * giving the prefixes /, /sdcard/, /sdcard/backup/ and /sdcard/backup/R/.
		 */
		private void mkdir(String path) {
			String[] fileList = path.split("/");
			String filepaht = "";
			for (int i = 0; i < fileList.length; i++) {
				filepaht = filepaht + fileList[i] + "/";
				File file = new File(filepaht);
				if (!file.exists()) {
					file.mkdirs();
				}
			}
		}

	}

	/**
	 * Handles per-row disable buttons whose tag carries the row position as text.
	 */
	protected class DisableBtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.data_app_disable_btn:
				disableSelected(
						Integer.parseInt(v.getTag().toString()), 0);
				break;
			case R.id.sys_app_disable_btn:
				// The package name and the position are both read from the button's tag at click
				// time, so the final dialog callback acts on the row that was clicked.
				final String package_name = ((SoftwareListItem)mDataBackedListItems
						.get(Integer.parseInt(v.getTag().toString())))
						.getPackageName();
				final int selected = Integer.parseInt(v.getTag().toString());
				// Only a currently enabled or default-state system app gets the warning dialog;
				// any other state toggles back at once without asking.
				if (mPackageManager.getApplicationEnabledSetting(package_name) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						|| mPackageManager
								.getApplicationEnabledSetting(package_name) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
					AlertDialog warningDialog = new AlertDialog.Builder(
							mActivity)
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
											disableSelected(
													selected,1);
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
					warningDialog.show();
					setCustomAlertDialogStyle(warningDialog);
				} else {
					disableSelected(selected,1);
				}
				break;

			default:
				break;
			}
			// Refreshes rows straight away; in the warning path the dialog's positive button
			// refreshes again after the change.
			if (mListView.getAdapter() != null) {
				((CommonListAdapter) mListView.getAdapter())
						.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Row checkbox listener; the checkbox tag is the position that updateViewInfo set before
	 * setting the checked state.
	 */
	private class OnItemCheckedChangeListener implements 
										CompoundButton.OnCheckedChangeListener{
	
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			int position = Integer.parseInt(buttonView.getTag().toString());
			multiClickHandler(position, isChecked);
		}
	}
	
	/**
	 * In CHOICE_MODE_MULTIPLE the ListView has already toggled the row before this runs. Restoring
	 * the item's own stored flag undoes that toggle, so doItemSingleClickOperation sees the
	 * selection as it was before the click.
	 */
	protected class OnItemSingleClickListener implements AdapterView.OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			try{
				synchronized(mDataBackedListItems) {
					SoftwareListItem item = (SoftwareListItem) mDataBackedListItems.get(position);
					boolean isSelected = item.isAppSelected();
					mListView.setItemChecked(position, isSelected);
					doItemSingleClickOperation(position, isSelected);
				}
			} catch(Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/**
	 * Cached row views; type records which layout was inflated, and updateViewInfo always sets it
	 * to 0.
	 */
	public static class ViewHolder{
		CheckBox imageChoosed;
		ImageView iconImg;
		TextView appName;
		TextView verName;
		TextView storageSpace;
		TextView apkState;
		Button buttonDisable;
		int type;
	}
	
	
	
	/**
	 * No-argument form keeps mType at RECYCLE_BIN_THIRD.
	 */
	public RecycleBinSoftwareFragment(){
	}
	public RecycleBinSoftwareFragment(int type){
		mType = type;
	}
	
	/**
	 * Toggles one package: ENABLED or DEFAULT becomes DISABLED_USER, and DISABLED or DISABLED_USER
	 * becomes ENABLED. Flags of 0 leave DONT_KILL_APP unset. A SecurityException is only logged,
	 * and any other failure, such as a bad position, is swallowed.
	 */
	private void disableSelected(int position, int dataorsys) {
		try {
			String packageName;
			synchronized(mDataBackedListItems) {
				packageName = ((SoftwareListItem) mDataBackedListItems.get(position)).getPackageName();
			}
			if (mPackageManager != null) {
				try {
					if (mPackageManager.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
								|| mPackageManager.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT){
						Log.e("ORLA", "app disable");
							mPackageManager.setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
					} else if (mPackageManager.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
									|| mPackageManager.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
						Log.e("ORLA", "app enable");
						mPackageManager.setApplicationEnabledSetting(
								packageName,
								PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
								0);
					}
				} catch (SecurityException e) {
					Log.d(TAG,
							"java.lang.SecurityException: Permission Denial: attempt to change component state");
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			return ;
		}
	}
	/**
	 * Entry point for the activity's select-all toggle.
	 */
	public void onAllBtnClick(View v, boolean selectAll){
		if(selectAll)
			selectAllListViewItem();
		else
			clearSelectedListViewItem();
	}
	/**
	 * Compares the number of checked rows with the total; an empty list counts as fully selected.
	 */
	private boolean isSelectedAll(){
		int selectedItemCount = mListView.getCheckedItemCount();
		return selectedItemCount == mListView.getCount();
	}
	private boolean isSelectedNothing() {
		int selectedItemCount = mListView.getCheckedItemCount();
		return selectedItemCount == 0;
	}
	/**
	 * Assumes mDataBackedListItems has at least as many entries as the ListView has rows, since
	 * each index is used for both.
	 */
	public void selectAllListViewItem() {
		if (mListView == null || mDataBackedListItems == null)
			return;
		// Leaves the rows untouched when every row is already checked.
		if (isSelectedAll()) {
			return;
		}
		int childCount = mListView.getCount();
		for (int i = 0; i < childCount; i++) {
			mListView.setItemChecked(i, true);
			SoftwareListItem item;
			synchronized (mDataBackedListItems) {
				item = (SoftwareListItem) mDataBackedListItems.get(i);
				item.setAppSelected(true);
			}
		}
	}
	/**
	 * Hides the bottom bar and puts the action bar back to its spinner on every path except the
	 * first null guard.
	 */
	public void clearSelectedListViewItem() {
		if (mListView == null || mDataBackedListItems == null)
			return;
		showBottomBtn(false);
		if (isSelectedNothing()){
			mActivity.changeActionBarToSpinner();
			return;
		}
		int childCount = mListView.getCount();
		// Reaching here with nothing in the list means the list emptied while rows were counted as
		// checked, so the empty-state text is shown instead.
		if(childCount == 0){
			updateView(true);
			mActivity.changeActionBarToSpinner();
			return;
		}
		for (int i = 0; i < childCount; i++) {
			mListView.setItemChecked(i, false);
			synchronized(mDataBackedListItems) {
				((SoftwareListItem) mDataBackedListItems.get(i))
				.setAppSelected(false);
			}
		}
		mActivity.changeActionBarToSpinner();
	}
	/**
	 * Receives package added, replaced and removed broadcasts.
	 */
	@Override
	protected void BroadcastReceiverOperation(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null) {
				String pkgName = uri.getSchemeSpecificPart();
				// A removal caused by this fragment's own uninstall only consumes its pending
				// entry, because uninstallAppTask.onPostExecute removes that row itself.
				if (uninstallList.contains(pkgName)) {
					uninstallList.remove(pkgName);
					return;
				}
			}
		}
		// Any other broadcast cancels a running load, clears the selection, marks the data stale
		// and reloads with the comparator for the current order.
		mActivity.setCurPager(0);
		mListView.setEnabled(true);
		adapter.cancelLoadData();
		clearSelectedListViewItem();
		mDataBackedListItemsInit = false;
		adapter.setItems(mDataBackedListItems);
		switch (mCurOrderType) {		
		case RecycleBinSoftwareFragment.ORDER_NAME:
			adapter.loadData(RecycleBinSoftwareFragment.this, byName);
			break;
		case RecycleBinSoftwareFragment.ORDER_SIZE:
			adapter.loadData(RecycleBinSoftwareFragment.this, bySize);
			break;
		case RecycleBinSoftwareFragment.ORDER_TIME:
			adapter.loadData(RecycleBinSoftwareFragment.this, byTime);
			break;
		default:
			break;
	}
	}

	/**
	 * Declares the three package actions handled by BroadcastReceiverOperation.
	 */
	@Override
	protected List<IntentFilterArray> getIntentFilterArray() {
		List<IntentFilterArray> ifList = new ArrayList<AbstractApkFragment.IntentFilterArray>();
		IntentFilterArray ifArray = new IntentFilterArray("package");
		ifArray.addAction(Intent.ACTION_PACKAGE_ADDED);
		ifArray.addAction(Intent.ACTION_PACKAGE_REPLACED);
		ifArray.addAction(Intent.ACTION_PACKAGE_REMOVED);
		ifList.add(ifArray);
		return ifList;
	}
	/**
	 * Shows the non-cancelable progress dialog before the backup starts; onNotifyProgress later
	 * updates it with each package label.
	 */
	private void createBackupProgressDialog() {
		createUpdateListProgressDialog(
				mActivity,
				R.string.software_manager_backuping_title,
				getResources().getString(
						R.string.software_manager_backuping_message), false);
	}
	private void createUninstallingProgressDialog() {
		createUpdateListProgressDialog(
				mActivity,
				R.string.software_manager_uninstalling_title,
				getResources().getString(R.string.software_manager_uninstalling_message), false);
	}
	@Override
	protected void ServiceConnectedOperation() {
	}
	/**
	 * mActivity and mPackageManager are set here; background code assumes both are non-null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (SoftwareRecycleBinFragmentActivity)getActivity();
		// This fragment never binds the service, which is why ServiceConnectedOperation has an
		// empty body.
		needConnectService = false;
		if (mActivity != null){
			mPackageManager = mActivity.getPackageManager();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("<==>qvm", this + "; onCreate");
		View containerView = inflater.inflate(R.layout.recycle_bin_software_fragment,
				container, false);

		if (containerView == null){
			containerView = null;
		}else{
			mListView = (ListView) containerView.findViewById(R.id.apks_manager_list);
			// Kept hidden until updateView learns whether the load produced any rows.
			mListView.setVisibility(View.GONE);
			emptyTxtView = (TextView) containerView.findViewById(R.id.emptyTxt);

			// The adapter starts with no items and is pointed at mDataBackedListItems just below,
			// so loader batches and the ListView share one list.
			adapter = new CommonListAdapter(mActivity,
					null);
			adapter.setListViewCallBacks(RecycleBinSoftwareFragment.this);

			mDataBackedListItems = new ArrayList<CommonListItem>();
			adapter.setItems(mDataBackedListItems);
			mListView.setAdapter(adapter);
			mListView.setEnabled(true);
			// Multiple choice lets getCheckedItemCount and getCheckedItemIds drive selection, the
			// bottom bar and the actions.
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mListView.setOnItemClickListener(new OnItemSingleClickListener());


			mFirstBottomBar =  containerView.findViewById(R.id.first_bottom_Bar);
			mSecondBottomBar =  containerView.findViewById(R.id.second_bottom_Bar);
			mThirdAppRestoreView = (Button) containerView.findViewById(R.id.third_app_restore);
			setButtonTheme(mThirdAppRestoreView);
			mThirdAppRestoreView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view) {
					enableOrDisableApps();
				}

			});
			mSystemAppRestoreView = (Button) containerView.findViewById(R.id.system_app_restore);
			setButtonTheme(mSystemAppRestoreView);
			mSystemAppRestoreView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					enableOrDisableApps();
				}

			});
			mUninstallView = (Button) containerView.findViewById(R.id.remove);
			mUninstallView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					showAlertDialog(RecycleBinSoftwareFragment.this.DIALOG_UNINSTALL_INDICATE);
				}

			});

			Log.i(TAG, "onCreateView mCurOrderType=" + mCurOrderType);
			// Starts the first background load with the comparator for the current order, which is
			// size on a fresh fragment.
			switch (mCurOrderType) {
				case RecycleBinSoftwareFragment.ORDER_NAME:
					adapter.loadData(RecycleBinSoftwareFragment.this, byName);
					break;
				case RecycleBinSoftwareFragment.ORDER_SIZE:
					adapter.loadData(RecycleBinSoftwareFragment.this, bySize);
					break;
				case RecycleBinSoftwareFragment.ORDER_TIME:
					adapter.loadData(RecycleBinSoftwareFragment.this, byTime);
					break;
				default:
					break;
			}

		}
		return containerView;
	}

	@Override
	public void onResume() {
		super.onResume();
		HeartyServiceApp.getDefault().check(23);
	}

	/**
	 * Cancelling lets the loader loop stop at its next isCancelled check rather than keep querying
	 * packages.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.cancelLoadData();
	}

	private void setOrder(int order) {
		mCurOrderType = order;
	}

	/**
	 * Re-sorts the loaded rows in place; a call with the current order does nothing.
	 */
	public void sortList(int order) {

		Log.i(TAG, "sortList 111");

		if (mCurOrderType == order) {
			return;
		}
		// The order is stored before the empty check, so a later reload still uses it when nothing
		// is loaded yet.
		setOrder(order);
		if (mDataBackedListItems == null || mDataBackedListItems.size() <= 0)
			return;
		Log.i(TAG, "sortList 222");
		switch (order) {
		case RecycleBinSoftwareFragment.ORDER_NAME:
			Collections.sort(mDataBackedListItems, byName);
			break;
		case RecycleBinSoftwareFragment.ORDER_SIZE:
			Collections.sort(mDataBackedListItems, bySize);
			break;
		case RecycleBinSoftwareFragment.ORDER_TIME:
			Collections.sort(mDataBackedListItems, byTime);
			break;
		}

		CommonListAdapter listAdapter = (CommonListAdapter) mListView
				.getAdapter();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Handles a row click with the selection in its pre-click state.
	 */
	protected void doItemSingleClickOperation(int position,boolean checked) 
	{

		// Protects against clicks on a row that was removed after the view was bound.
		if(position >= mDataBackedListItems.size())
			return ;

		// With nothing selected, a click opens the system details screen for that package instead
		// of starting a selection.
		if(mListView.getCheckedItemCount() == 0)
		{
			synchronized (mDataBackedListItems) {
				SysInfo.showInstalledAppDetails(
						mActivity,
						((SoftwareListItem) mDataBackedListItems.get(position))
								.getPackageName());
			}
			showBottomBtn(false);
		}else if(mListView.getCheckedItemCount() >= 1) {
			// Once a selection exists, a click flips this row's checked state.
			boolean isChecked = mListView.isItemChecked(position);
			if (isChecked) {
				multiClickHandler(position, false);
			}
			else {
				multiClickHandler(position, true);
			}

		}
	}
	/**
	 * Sets one row's checked state, then updates the item flag, the bottom bar and the action bar
	 * from the new count.
	 */
	private void multiClickHandler(int position,boolean isChecked)
	{
		mListView.setItemChecked(position, isChecked);
		synchronized(mDataBackedListItems) {
			SoftwareListItem item = (SoftwareListItem) mDataBackedListItems.get(position);
			// Reading the state back from the ListView keeps the item flag equal to what the
			// ListView actually holds.
			item.setAppSelected(mListView.isItemChecked(position));
		}
		if (mListView.getCheckedItemCount() > 0) {
			showBottomBtn(true);
			// The first selection switches the action bar from spinner to select-all mode; later
			// ones only update the count.
			if(mActivity.IsSpinnerActionBar()){
				mActivity.changeActionBarToSelectAll(mListView.getCheckedItemCount());
			}
			else
				mActivity.setActionBarSelectItemCount(mListView.getCheckedItemCount());
			// Turns the select-all indicator on only when every row is checked.
			if(mListView.getCheckedItemCount() == mListView.getCount())
				mActivity.setActionBarSelectAll(true);
			else
				mActivity.setActionBarSelectAll(false);
		} else {
			showBottomBtn(false);
			mActivity.changeActionBarToSpinner();
		}
	}

	/**
	 * Shows or hides only the bar that belongs to this mType; visibility is changed only when it
	 * differs.
	 */
	private void showBottomBtn(boolean show){
		switch(mType){
			case RECYCLE_BIN_THIRD:{
				if ( show && (mFirstBottomBar.getVisibility() != View.VISIBLE) ){
					mFirstBottomBar.setVisibility(View.VISIBLE);
				} else if( !show && (mFirstBottomBar.getVisibility() != View.GONE) ){
					mFirstBottomBar.setVisibility(View.GONE);
				}
			}break;
			case RECYCLE_BIN_SYSTEM:{
				if ( show && (mSecondBottomBar.getVisibility() != View.VISIBLE) ){
					mSecondBottomBar.setVisibility(View.VISIBLE);
				} else if ( !show && (mSecondBottomBar.getVisibility() != View.GONE) ){
					mSecondBottomBar.setVisibility(View.GONE);
				}
			}break;
		}

	}

	/**
	 * Backs up the checked rows to restorePoints, provided their total size is less than the free
	 * space on external storage.
	 */
	private void backupAllSelectedApk(String restorePoints) {
		Log.i("<==>qvm", "backupAllSelectedApk");
		// Each checked id is used as an index into mDataBackedListItems, which relies on the
		// adapter's ids matching positions.
		long[] items = mListView.getCheckedItemIds();

		List<String> backupApkList = new ArrayList<String>();
		
		// Sums the measured app sizes, so a selection of 30 MB and 50 MB with 60 MB free gets the
		// no-space dialog.
		long storageSum = 0;
		try{
			for (int i = 0; i < items.length; i++) {
				int itemID = (int) items[i];
				SoftwareListItem item;
				synchronized (mDataBackedListItems) {
					item = (SoftwareListItem) mDataBackedListItems.get(itemID);
					backupApkList.add(item.getPackageName());
					storageSum = storageSum+item.getSize();				
				}
			}
			
			if (backupApkList.size() > 0) {
				if (storageSum >= SDUtils.getAvailableSDSize(SDUtils.getExternalSD()) ) {
					Dialog dialog = new AlertDialog.Builder(mActivity)
							.setTitle(R.string.software_manager_backup)
							.setMessage(R.string.software_manager_backup_no_space)
							.setNegativeButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();
					setCustomAlertDialogStyle((AlertDialog) dialog);
					// Closes the progress dialog that the input dialog opened before calling this
					// method.
					dismissUpdateListProgressDialog();
				} else {
					mListView.setEnabled(false);
					// A backup still running is cancelled and replaced, so only one backupApksTask
					// is referenced at a time.
					if (mBackupApksTask != null) {
						mBackupApksTask.cancel(true);
						mBackupApksTask = null;
					}
					mBackupApksTask = new backupApksTask(backupApkList, restorePoints);
					mBackupApksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			return ;
		}
	}
	
		
	/**
	 * Collects the checked rows' package names into uninstallList and starts a fresh
	 * uninstallAppTask; any earlier task is cancelled first.
	 */
	private void uninstallApplications() {
		try{
			long[] items = mListView.getCheckedItemIds();
			// Clearing drops leftovers from an earlier batch whose removal broadcasts never
			// arrived.
			uninstallList.clear();
			for (int i = 0; i < items.length; i++) {
				int itemID = (int) items[i];
				SoftwareListItem item;
				synchronized (mDataBackedListItems) {
					item = (SoftwareListItem) mDataBackedListItems.get(itemID);
					uninstallList.add(item.getPackageName());
				}
				
			}
			
			if (uninstallList.size() > 0) {
				mListView.setEnabled(false);
				if (mUninstallAppTask != null) {
					mUninstallAppTask.cancel(true);
					mUninstallAppTask = null;
				}
				mUninstallAppTask = new uninstallAppTask(uninstallList);
				mUninstallAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}catch(Exception e) {
			e.printStackTrace();
			return ;
		}
	}
	/**
	 * Builds a default restore-point name such as yyyyMMdd-HHmmss from the local clock,
	 * zero-padding each field except the year, so month 3 becomes 03.
	 */
	private String getDate(){
		Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        String sM = "" + month , sD = "" + day, sH = "" + hour, sMi = "" + minute, sS = "" + second;
        if (month < 10) sM  = "0" + month;
        if (day < 10)	sD  = "0" + day;
		if (hour < 10)	sH  = "0" + hour;
		if (minute < 10) sMi  = "0" + minute;
		if (second < 10) sS  = "0" + second;
        
        String result = year + sM + sD + "-" + sH + sMi + sS;
        return result;
	}

	/**
	 * Binds one row. Only items of type 0 are drawn; for any other type the recycled view, or
	 * null, is returned as it is.
	 */
	@Override
	public View updateViewInfo(CommonListItem listItem, int position,
			View convertView, ViewGroup parent) 
	{
		SoftwareListItem sfManagerItem = (SoftwareListItem) listItem;

		if( sfManagerItem.type == 0x00 )
		{
			ViewHolder holder;
			// A missing view or a holder of type 1 forces a fresh inflate of the type-0 layout.
			if (convertView == null || ((ViewHolder) convertView.getTag()).type == 1) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.software_clean_list_item, null);

				if (convertView == null) {
					return null;
				}

				holder = new ViewHolder();
				holder.appName = (TextView) convertView.findViewById(R.id.refName);
				holder.imageChoosed = (CheckBox) convertView
						.findViewById(R.id.apk_listitem_choose);
				holder.iconImg = (ImageView) convertView
						.findViewById(R.id.itemImage);
				holder.verName = (TextView) convertView.findViewById(R.id.verName);
				holder.buttonDisable = (Button) convertView.findViewById(R.id.data_app_disable_btn);
				holder.storageSpace = (TextView) convertView.findViewById(R.id.storageSpace);
				holder.apkState = (TextView) convertView.findViewById(R.id.apkStates);
				holder.type = 0x00;
				convertView.setTag(holder);
				
				
				holder.imageChoosed.setOnCheckedChangeListener(new OnItemCheckedChangeListener());
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag must be set before setChecked: a change of checked state fires
			// OnItemCheckedChangeListener, which reads this tag and re-applies the item's own
			// value to the same row.
			holder.imageChoosed.setTag(position);
			Log.i(TAG," debug updateViewInfo setChecked:"+sfManagerItem.isAppSelected() );
			holder.imageChoosed.setChecked(sfManagerItem.isAppSelected());
			holder.imageChoosed.setVisibility(View.VISIBLE);

			holder.iconImg.setImageDrawable(sfManagerItem.getAppIcon());
			holder.appName.setText(sfManagerItem.getAppName());
			holder.verName.setText(getString(R.string.software_version,sfManagerItem.getVersion()));
			holder.storageSpace.setText(sfManagerItem.getAppSize());
			// The per-row disable button is always hidden in this list.
			holder.buttonDisable.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	/**
	 * Called on the UI thread by backupApksTask; it swaps the progress dialog for a finish or
	 * error dialog and re-enables the list.
	 */
	@Override
	public void onNotifyBackupApkResult(boolean result) {
		dismissUpdateListProgressDialog();
		// removeDialog clears any activity-managed dialog with this id; showAlertDialog then
		// builds a new one.
		mActivity.removeDialog(DIALOG_BACKUP_FINISH);
		showAlertDialog(result ? DIALOG_BACKUP_FINISH : DIALOG_ERROR);
		mListView.setEnabled(true);
	}
	/**
	 * Updates the shared progress dialog, choosing the title by the calling task's name; unknown
	 * names are ignored.
	 */
	@Override
	public void onNotifyProgress(String progress,String taskName) {
		if("backupApksTask".equals(taskName))
			showUpdateListProgressDialog(
				mActivity,
				R.string.software_manager_backuping_title,
				progress, true);
		else if("uninstallAppTask".equals(taskName))
			showUpdateListProgressDialog(
					mActivity,
					R.string.software_manager_uninstalling_title,
					progress, true);
	}
	/**
	 * createDialog can return null, for example for an uninstall request with nothing checked, and
	 * then nothing is shown.
	 */
	private void showAlertDialog(int id) {
		AlertDialog dialog = createDialog(id);
		if(dialog != null){
			dialog.show();
			setCustomAlertDialogStyle(dialog);
		}
	}
	/**
	 * Builds a fresh AlertDialog for each id rather than relying on the activity's managed dialog
	 * cache.
	 */
	private AlertDialog createDialog(int id) {
		Log.i("<==>qvm", "onCreateDialog id=" + id);
		AlertDialog alertDialog = null;

		switch (id) {
		case DIALOG_BACKUP_INPUT: {
			LayoutInflater factory = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = factory.inflate(
					R.layout.new_software_dialog_input, null);
			alertDialog = new AlertDialog.Builder(mActivity).create();
			alertDialog.setTitle(R.string.software_manager_backup);
			alertDialog.setView(layout);

			final EditText inputText = (EditText) layout.findViewById(R.id.input);

			final TextView message = (TextView)layout.findViewById(R.id.message);
				message.setText(R.string.software_manager_backup_input_message);

			// Pre-fills the restore-point name with the current timestamp, which the user may
			// edit.
			inputText.setText(getDate());
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(
					R.string.apks_delete_positive), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					mActivity.removeDialog(DIALOG_BACKUP_INPUT);

					createBackupProgressDialog();

					String restorePoints = inputText.getText().toString();
					// Dots in the name become commas before it is used as a folder name.
					restorePoints = restorePoints.replace(".", ",");
					backupAllSelectedApk(restorePoints);
				}
			});

			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(
					R.string.apks_delete_negative), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mActivity.removeDialog(DIALOG_BACKUP_INPUT);
				}
			});
		}
			break;
		case DIALOG_BACKUP_FINISH:
			AlertDialog.Builder finishBuilder = new AlertDialog.Builder(mActivity);
			finishBuilder.setTitle(R.string.software_manager_backup_finish);
			finishBuilder.setPositiveButton(R.string.apks_delete_positive,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							clearSelectedListViewItem();
							dialog.dismiss();
						}
					});
			alertDialog = finishBuilder.create();
			break;
		case DIALOG_ERROR:
			AlertDialog.Builder errorBuilder = new AlertDialog.Builder(mActivity);
			errorBuilder.setTitle(R.string.software_manager_sdcard_not_ready);
			errorBuilder.setPositiveButton(R.string.apks_delete_positive,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							clearSelectedListViewItem();
							dialog.dismiss();
						}
					});
			alertDialog = errorBuilder.create();
			break;
		// The count in the message comes from the checked ids; with none checked, the dialog is
		// left null.
		case DIALOG_UNINSTALL_INDICATE:
			Log.i("<==>qvm", "onCreateDialog DIALOG_UNINSTALL_INDICATE");
			long[] items = mListView.getCheckedItemIds();
			int num = items.length;
			if (num == 0)
				break;
			AlertDialog.Builder uninstalBuilder = new AlertDialog.Builder(
					mActivity);
			uninstalBuilder.setTitle(R.string.software_manager_uninstall);
			uninstalBuilder.setMessage(Integer.toString(num) + getResources().getString(R.string.software_manager_uninstall_dialog));
			uninstalBuilder.setNegativeButton(R.string.apks_delete_negative,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							clearSelectedListViewItem();
							mActivity.removeDialog(DIALOG_UNINSTALL_INDICATE);
						}
					});
			uninstalBuilder.setPositiveButton(R.string.apks_delete_positive,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mActivity.removeDialog(DIALOG_UNINSTALL_INDICATE);
							createUninstallingProgressDialog();
							uninstallApplications();
						}
					});
			alertDialog = uninstalBuilder.create();
			break;
		// Unknown ids produce an empty dialog, not null.
		default:
			Log.i("<==>qvm", "onCreateDialog default id = " + id);
			alertDialog = new AlertDialog.Builder(mActivity).create();
			break;
		}

		return alertDialog;
	}
	/**
	 * Background loader for CommonListAdapter. It returns true on completion, null when cancelled
	 * and false if interrupted while waiting for a size. Rows reach the list only through
	 * task.publishItem.
	 */
	@Override
	public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {
		// Cleared under the list lock, because the UI thread reads this list while a reload is
		// running.
		synchronized(mDataBackedListItems) {
			mDataBackedListItems.clear();
		}
		ApplicationInfo ainfo = null;
		SoftwareListItem backedListItem;
		Boolean b;
		List<PackageInfo> packages = mPackageManager
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		List<SoftwareListItem> tempItems = new ArrayList<SoftwareListItem>();
		// Batch size starts at 1 and grows by 4 up to maxper = max(4, sum/4). With 100 packages
		// maxper is 25, so batches hold 1, 5, 9, 13, 17, 21 and then 25 items until the end.
		int sum = packages.size();
		int per = 1;
		int maxper = sum / 4;
		maxper = maxper < 4 ? 4 : maxper;
		for (PackageInfo pinfo : packages) {
			ainfo = null;
			boolean valid = true;
			boolean valid2 = true;
			try {
				// A package stays valid only when its enabled setting is neither ENABLED nor
				// DEFAULT and its ApplicationInfo can be read; any lookup exception also rejects
				// it.
				int setting = mPackageManager
						.getApplicationEnabledSetting(pinfo.packageName);
				ainfo = mPackageManager.getApplicationInfo(pinfo.packageName,
						0);
				mPackageManager.getLaunchIntentForPackage(pinfo.packageName);
				if (setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						|| setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) 
				{
					valid = false;
				}
			} catch (Exception e) {
				valid = false;
			}

			if (valid) {
				try{
					Intent intent = mPackageManager.getLaunchIntentForPackage(pinfo.packageName);
					valid2 = true;
					// Because && binds tighter than ||, the third-party bin drops non-updated
					// system apps and this app itself, so user apps and updated system apps
					// remain.
					switch (mType) {
					case RECYCLE_BIN_THIRD:
						if (((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) && (ainfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 ||(pinfo.packageName.equals(mActivity.getPackageName()))){
							valid2 = false;
						}
						break;
					// The system bin drops enabled apps with no launch intent, updated system apps
					// and all non-system apps, so it keeps non-updated system apps.
					case RECYCLE_BIN_SYSTEM:
						if (intent == null && ainfo.enabled) {
							valid2 = false;
						}  else if ((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
								if((ainfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
								{
									valid2 = false;
								}
							} else {
							valid2 = false;
						}
						break;
					default:
						break;
					}
				}catch(Exception e){
					valid2 = false;
				}
			}
			// Rejected packages are skipped before the size measurement, so only listed packages
			// cost a round trip.
			if (!valid || !valid2) {
				continue;
			}
			try {
				Object[] args = new Object[2];
				args[0] = pinfo.packageName;
				args[1] = new GetStateObserver();
				// Reset per package, so a failed or null stats callback leaves a size of 0 instead
				// of the previous package's value.
				storageSpace = (long) 0;
				// GetStateObserver fills storageSpace and notifies the lock once the size is known
				synchronized (wait) {
					// The loader holds the wait lock from before the reflective getPackageSizeInfo
					// call until wait() releases it. GetStateObserver therefore cannot notify
					// before the wait begins, and the wakeup is not lost.
					try {
						LoadMethodEx.Load("android.content.pm.PackageManager",
								mPackageManager, "getPackageSizeInfo",
								args);
						try {
							wait.wait();
						} catch (InterruptedException e) {
							Log.e("20140401", "InterruptedException 1");
							// An interrupt ends the whole load with false; rows already published
							// stay in the list.
							return false;
						} catch (Exception e) {
							Log.e("20140401", "Exception 1");
						}

					} catch (Exception e) {
						Log.e("20140401", "Exception e1");
					}
				}
				
				PackageInfo pInfo=mPackageManager.
						getPackageInfo(pinfo.packageName, 0);
				// Both the formatted size text and the raw storageSpace used by bySize and the
				// backup space check come from the measurement above.
				backedListItem = new SoftwareListItem(
						pinfo.versionName,
						mPackageManager
								.getApplicationLabel(ainfo).toString(),
						pinfo.packageName,
						mPackageManager
								.getApplicationIcon(ainfo),
						Formatter.formatFileSize(
								HeartyServiceApp.getDefault(),
								storageSpace),
						false, false,pInfo.lastUpdateTime,storageSpace,0 );
				tempItems.add(backedListItem);
				// Checked after each item so that onDestroy or a reload stops the scan; the
				// unpublished batch is discarded.
				if (task.isCancelled()) {
					b = null;
					break;
				}

				if (tempItems.size() >= per) {
					SoftwareListItem[] array = new SoftwareListItem[tempItems
							.size()];
					task.publishItem(tempItems.toArray(array));
					tempItems.clear();
					// Each full batch raises the next threshold by 4, stopping at maxper.
					if (per + 4 < maxper)
						per += 4;
					else
						per = maxper;
				}
			} catch (Exception e) {
				// A failure for one package, such as it being uninstalled during the scan, skips
				// only that package.
				Log.e("20140401", "Exception e3");
				continue;
			}
		}

		// Leftover items smaller than the current batch size are published here unless the task
		// was cancelled.
		if (task.isCancelled()) {
			b = null;
		} else {
			if (tempItems.size() > 0) {
				SoftwareListItem[] array = new SoftwareListItem[tempItems
						.size()];
				task.publishItem(tempItems.toArray(array));
			}
			b = true;
			if (!task.isCancelled()) {
				mDataBackedListItemsInit = true;
				Log.e(TAG, "mDataBackedListItemsInit = true");
			}
		}
		return b;
	}

	@Override
	public void onPreExecute() {

	}

	/**
	 * Shows either the empty-state text, with wording chosen by mType, or the list.
	 */
	@Override
	public void updateView(boolean isEmpty) {
		Log.i(TAG, "updateView isEmpty=" + isEmpty);
		if(isEmpty){
			switch(mType){
			case RECYCLE_BIN_THIRD:
				emptyTxtView.setText(R.string.recycle_bin_third_software_no_record);
				break;
			case RECYCLE_BIN_SYSTEM:
				emptyTxtView.setText(R.string.recycle_bin_system_software_no_record);
				break;
			}
			if (emptyTxtView != null){
				emptyTxtView.setVisibility(View.VISIBLE);
			}
			if (mListView != null){
				mListView.setVisibility(View.GONE);
			}
		}else{
			if (emptyTxtView != null){
				emptyTxtView.setVisibility(View.GONE);
			}
			if (mListView != null){
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Binder callback for getPackageSizeInfo; it runs on a binder thread, not on the loader
	 * thread.
	 */
	private class GetStateObserver extends IPackageStatsObserver.Stub {
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)  	
		{
			synchronized (wait) 
			{
				if (pStats != null) 
				{
					// The size counts code, data and cache; for example 10 MB + 4 MB + 1 MB
					// reports 15 MB.
					storageSpace = pStats.codeSize + pStats.dataSize + pStats.cacheSize;
				}
				// Notifies even when pStats is null, so the loader is released with a size of 0.
				wait.notify();
			}
		}
	}

	/**
	 * Stores the checked positions, treating ids as positions, and starts a fresh
	 * enableOrDisableAppsTask, cancelling any earlier one first.
	 */
	private void enableOrDisableApps() {
		try{
			long[] items = mListView.getCheckedItemIds();
			enableOrDisableAppsList.clear();
	
			for (int i = 0; i < items.length; i++) {
				int itemID = (int) items[i];
				enableOrDisableAppsList.add(new Integer(itemID));
	
			}
			
			if (enableOrDisableAppsList.size() > 0) {
				mListView.setEnabled(false);
				if (mEnableOrDisableAppsTask != null) {
					mEnableOrDisableAppsTask.cancel(true);
					mEnableOrDisableAppsTask = null;
				}
				mEnableOrDisableAppsTask = new enableOrDisableAppsTask(enableOrDisableAppsList);
				mEnableOrDisableAppsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}catch(Exception e) {
			e.printStackTrace();
			return ;
		}
	}
	
	/**
	 * Toggles each chosen package's enabled state through disableSelected off the UI thread, then
	 * removes those rows.
	 */
	private class enableOrDisableAppsTask extends AsyncTask<Void, String, Boolean> {
		private Object wait = new Object();
		private String progress = null;
		private List<Integer> list = new ArrayList<Integer>();

		/**
		 * Copies the positions so later changes to enableOrDisableAppsList do not affect this run.
		 */
		public enableOrDisableAppsTask(List<Integer> list) {
			this.list.clear();
			this.list.addAll(list);
		}



		@Override
		protected Boolean doInBackground(Void... params) {
			if (list.size() > 0) {
				for (Integer id : list) {
					int itemID = id.intValue();
					// mType 1 or 3 passes 0 and mType 2 passes 1 as disableSelected's second
					// argument; either way the enabled state is toggled.
					switch (mType) {
					case 1:
					case 3:
						disableSelected(itemID, 0);
						break;
					case 2:
						disableSelected(itemID, 1);
						break;
					default:
						break;
					}
				}
			}
			return Boolean.TRUE;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the UI thread after every toggle has been attempted.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			dismissUpdateListProgressDialog();
			mListView.setEnabled(true);
			clearSelectedListViewItem();
			// Rows are resolved by position before any removal, because removing one row first
			// would shift the positions of the rest.
			ArrayList<CommonListItem> tmpList = new ArrayList<CommonListItem>();
			for (Integer item:list) {
				tmpList.add(mDataBackedListItems.get(item));
			}
			mDataBackedListItems.removeAll(tmpList);
			// clearChoices drops the checked positions, which would otherwise point at the rows
			// that moved into the removed ones' places.
			mListView.clearChoices();
			if (mListView.getAdapter() != null) {
				((CommonListAdapter) mListView.getAdapter()).notifyDataSetChanged();
			}

		}

		/**
		 * Shows progress under the uninstalling title, reusing the uninstallAppTask route of
		 * onNotifyProgress.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			String progress = values[0];
			onNotifyProgress(progress, "uninstallAppTask");
		}

		/**
		 * Same label-or-package-name progress reporting as uninstallAppTask's observer, bound to
		 * this task's publishProgress.
		 */
		private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
			@Override
			public void packageDeleted(String packageName, int returnCode)
					throws RemoteException {
				try {
					ApplicationInfo ainfo = mPackageManager
							.getApplicationInfo(packageName, 0);
					progress = mPackageManager
							.getApplicationLabel(ainfo).toString();
				} catch (PackageManager.NameNotFoundException e) {
					progress = packageName;
				}

				if (progress == null) {
					progress = packageName;
				}

				publishProgress(progress);
			}

		}
	}
	
}
