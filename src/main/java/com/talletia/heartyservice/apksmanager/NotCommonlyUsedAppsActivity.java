/*
 * Lists the installed apps that InstalledAppsDisplayManager reports as recently not used, showing
 * each app's size and version. It lets the user uninstall one app through the system uninstall
 * screen, or several at once in a selection mode. InstalledApps holds the rows and the current
 * selection. addPackage0 fills it and queues a SizeDetail on mAsynLoadSize, whose finish callback
 * sets mFinishLoad and so enables sorting in the menu. updateViewInfo binds rows and keeps
 * selected2DelApps in step with the per-position flags that touchListener and runnable change
 * during drag-selection, which auto-scrolls near the list edges. Package added and removed
 * broadcasts patch the list, and a batch uninstall runs UninstallAppsTask, which deletes packages
 * in turn and waits on one observer per package.
 */
package com.talletia.heartyservice.apksmanager;

import android.Manifest;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.autorun.AutorunMultiSubListAdapter;
import com.talletia.heartyservice.common.cache.AppIconDetail;
import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.DecodeUtils;
import com.talletia.heartyservice.common.utils.NameFilter;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SystemActionReceiver;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.CheckBoxZTE;
import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The adapter is given this activity as its ListViewCallBacks, so updateViewInfo supplies each
 * row's view.
 */
public class NotCommonlyUsedAppsActivity extends
		AbstractHeartyActivity implements MultiSubListAdapter.ListViewCallBacks {

	private static final String TAG = NotCommonlyUsedAppsActivity.class
			.getSimpleName();
	private ListView mListView = null;
	private AutorunMultiSubListAdapter mAdapter;
	private BottomBar mMenuBtns = null;
	private View mMenuBtnShadow = null;
	private Menu mMenu = null;
	private ProgressDialog mProgressDialog = null;
	private PackageManager mPackageManager = null;
	private InstalledApps installedApps;
	/**
	 * Item whose system details screen was opened last. onResume forces a fresh size load for it
	 * and then clears it, because its storage may have changed on that screen.
	 */
	private SoftwareListItem mCurShowItemInfo = null;

	/**
	 * Set in onCreate only when this app holds DELETE_PACKAGES. It decides whether the menu entry
	 * that enters selection mode is shown, and the batch path calls PackageManager.deletePackage
	 * directly.
	 */
	private boolean mHasDeletePackagePermission = false;

	private UninstallAppsTask mUninstallAppsTask = null;
	/**
	 * Upper bound for waiting on one package deletion or size query. With WAIT_TIME_INCR at ten
	 * seconds, waitTime goes 0, 10, 20, 30, 40, 50, so one observer gets at most six waits.
	 */
	public static final long MAX_WAIT_TIME = TimeUnit.MINUTES.toMillis(1);
	// The amount of time to wait before polling if the task completed.
	public static final long WAIT_TIME_INCR = TimeUnit.SECONDS.toMillis(10);

	/**
	 * Index of the sort last applied, matching NAME_INDEX, TIME_INDEX or SIZE_INDEX. It stays -1
	 * until the first sort actually runs, and it is also the preselected entry of the sort dialog.
	 */
	private int mCurOrderType = -1;
	/**
	 * These values are positions in the sort dialog's choice array, because the dialog passes the
	 * chosen index straight to sortList.
	 */
	public static final int TIME_INDEX = 1;
	public static final int SIZE_INDEX = 2;
	public static final int NAME_INDEX = 0;
	/**
	 * False while a size load is pending. It is cleared each time a size load is queued and set by
	 * mAsynLoadSize's finish callback. refreshMenu enables the sort entry only while it is true.
	 */
	private boolean mFinishLoad = false;

	private Toolbar toolbar;
	private SearchView searchText;
	/**
	 * Holds the current search pattern. refreshList applies it every time the list is rebuilt.
	 */
	private NameFilter nameFilter = new NameFilter();

	/**
	 * In NORMAL each row shows an uninstall button and a tap opens its details. In SELECTED rows
	 * show checkboxes and the bottom bar offers a batch uninstall.
	 */
	protected enum State {
		NORMAL, SELECTED
	}

	private StorageManager sm = null;
	private StorageStatsManager stats = null;
	/**
	 * Adapter position of the row whose uninstall button was tapped last. refreshList selects the
	 * row above it after each rebuild, so the view stays near the removed app.
	 */
	private int mPosition = 0;
	/**
	 * Null until loadData sets NORMAL, so that first setCurState call always counts as a change of
	 * state.
	 */
	protected State mCurState = null;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Icons keyed by package name. A row whose icon is missing here queues an icon load.
	 */
	private Map<String, Drawable> appIconPool;
	/**
	 * Called for package added and removed broadcasts. ADDED goes through addPackage(String),
	 * which drops any old entry first, so reinstalling a listed app does not leave a duplicate
	 * row.
	 */
	private SystemActionReceiver.CallBack mCallBack = new SystemActionReceiver.CallBack() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The package name is the scheme-specific part of the broadcast's package: data
				// URI.
				String packageName = intent.getData().getSchemeSpecificPart();
				addPackage(packageName);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				String packageName = intent.getData().getSchemeSpecificPart();
				removePackage(packageName);
			}

		}
	};
	/**
	 * Selection flag per adapter position as it stood when the last touch gesture ended. Drag
	 * selection restores rows outside the dragged range from this baseline.
	 */
	private ArrayList<Boolean> everySelectItems;
	/**
	 * Live selection flags indexed by adapter position. In selection mode, updateViewInfo copies
	 * the flag for each bound row into selected2DelApps.
	 */
	private ArrayList<Boolean> selectItems;
	/**
	 * Checkbox of the row last bound at each position. touchListener uses it to test whether a
	 * touch lies on a checkbox, and entries stay null until their row is bound.
	 */
	private ArrayList<CheckBox> mCheckBoxs;

	/**
	 * Drops the package from both the listed apps and the selection. The UI is rebuilt only when
	 * something was actually removed.
	 */
	private void removePackage(String pkg) {
		if (!TextUtils.isEmpty(pkg)) {
			boolean hasChanged = false;
			if (installedApps.removePackage(pkg)) {
				hasChanged = true;
			}
			if (hasChanged) {
				refreshUI();
				refreshList();
			}
		}
	}

	/**
	 * Returns true, after adding the item, only when PkgDisplayFilter.filter does not reject the
	 * package; a true result from filter means the package is skipped.
	 */
	private boolean addPackage(PackageInfo pi) {
		boolean hasAdd = false;
		InstalledAppsDisplayManager.PkgDisplayFilter pkgFilter = new InstalledAppsDisplayManager.PkgDisplayFilter();
		if (!pkgFilter.filter(pi)) {
			addPackage0(pi);
			hasAdd = true;
		}
		return hasAdd;
	}

	/**
	 * Builds a row item and hands it to InstalledApps, which keeps it only if the package is among
	 * the recently unused apps. A size load is then queued without a TextView, so its result only
	 * updates the item and mFinishLoad.
	 */
	private void addPackage0(PackageInfo pi) {
		SoftwareListItem item = new SoftwareListItem();
		item.setVersion(pi.versionName);
		item.formatVersion();
		item.setPackageName(pi.packageName);
		item.setAppName(InstalledPackages.getAppName(pi.packageName));
		// A size of -1 marks the size as not loaded yet. SizeDetail then queries it, and rows show
		// only the version until it arrives.
		item.setSize(-1);
		item.lastUpdateTime = pi.lastUpdateTime;
		installedApps.addPackage(item);

		// Cleared before queuing, so sorting stays disabled until this new size has loaded.
		mFinishLoad = false;
		mAsynLoadSize.loadItemDetail(new SizeDetail(null, item, false));

	}

	/**
	 * Replaces any existing entry for the package with a fresh one built from the current
	 * PackageInfo, and refreshes the UI if either step changed the lists.
	 */
	private void addPackage(final String pkg) {
		if (!TextUtils.isEmpty(pkg)) {
			boolean hasChanged = false;
			boolean hasRemove = false;
			boolean hasAdd = false;
			if (installedApps.removePackage(pkg)) {
				hasRemove = true;
			}
			hasAdd = addPackage(InstalledPackages.getPackageInfo(pkg));
			// Both results are already computed, so either a removal or an addition triggers the
			// refresh.
			hasChanged = hasRemove | hasAdd;
			if (hasChanged) {
				refreshUI();
				refreshList();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. initListView creates the selection lists and the adapter, and
		// initMenuBtns creates the bottom bar; both must exist before loadData, which sorts, sets
		// the state and rebuilds the list. The broadcast callbacks are registered only after this
		// first load.
		super.onCreate(savedInstanceState);

		mPackageManager = getPackageManager();
		sm = (StorageManager) getSystemService(STORAGE_SERVICE);
		stats = (StorageStatsManager) getSystemService(Context.STORAGE_STATS_SERVICE);
		installedApps = new InstalledApps();
		InstalledPackages installedPackages = InstalledPackages.getInstance();
		appIconPool = installedPackages.getAllAppsIcon();
		mContext = this;
		mLayoutInflater = LayoutInflater.from(this);
		setContentView(R.layout.not_common_list_layout);
		ProgressBar mprogress = (ProgressBar) findViewById(R.id.loading_progress);

		ProgressDrawable progressDrawable = new ProgressDrawable();
		progressDrawable.setTint(getResources().getColor(R.color.black_54));
		mprogress.setIndeterminateDrawable(progressDrawable);
		TextView instruction = (TextView) findViewById(R.id.instruction_text);
		instruction.setText(getString(R.string.installed_app_tip));

		// Checks this app's own package, because the batch uninstall calls deletePackage directly
		// rather than going through the system screen.
		if (mPackageManager.checkPermission(
				Manifest.permission.DELETE_PACKAGES, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			mHasDeletePackagePermission = true;
		}
		initToolbar(getString(R.string.not_commonly_used_app_label));
		initListView();
		initMenuBtns();
		loadData();
		registerReceivers();
		// Sends an analytics event recording that this function was opened.
		Bundle params = new Bundle();
		params.putString("function_name", "UnusedApp");
		params.putString("path", "Optimize");
		ZteTrackManager.getInstance().sendEvent("SE_main_function", params);

	}

	private void initToolbar(String title) {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(title);
		setActionBar(toolbar);
	}

	private void initListView() {
		// Must run first, because it creates the lists that initData(count) then sizes to the
		// adapter's current count.
		initData();
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setEmptyView(findViewById(android.R.id.empty));
		mListView.setDivider(null);
		TextView mEmpty = (TextView) findViewById(R.id.empty_text);
		mEmpty.setText(R.string.software_manager_no_record);
		mEmpty.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.ic_empty_apk, 0, 0);
		mAdapter = new AutorunMultiSubListAdapter(this, null);
		mAdapter.setListViewCallBacks(this);
		mListView.setAdapter(mAdapter);
		// Adds drag-to-select on the checkbox column while the list keeps its normal scrolling and
		// clicks.
		mListView.setOnTouchListener(touchListener);
		initData(mAdapter.getCount());
	}

	private void initMenuBtns() {
		mMenuBtns = (BottomBar) findViewById(R.id.bottom_bar_panel);
		mMenuBtnShadow = findViewById(R.id.bottom_image);

		if (mMenuBtns != null) {
			// The click listener compares v.getId() with the string resource ids passed as the
			// first argument of addItem.
			mMenuBtns
					.setBtnOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.string.cancel:
								setCurState(State.NORMAL);
								break;
							case R.string.software_manager_uninstall:
								// Passes the live selection list. uninstallApps copies it for the
								// tracking event and collects package names from it before
								// starting the task.
								showUninstallDialog(installedApps.selected2DelApps);
								break;
							}
						}
					});

			mMenuBtns.addItem(R.string.cancel,
					this.getString(R.string.cancel),
					0,
					8,
					2);
			mMenuBtns.addItem(
					R.string.software_manager_uninstall,
					this.getString(R.string.software_manager_uninstall),
					0,
					8,
					1);
			mMenuBtns.refresh();
		}
	}

	private void registerReceivers() {
		// Both actions use the package scheme. unregisterReceivers removes the same callback in
		// onDestroy.
		SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_ADDED,
				"package", mCallBack);
		SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_REMOVED,
				"package", mCallBack);
	}

	private void unregisterReceivers() {
		SystemActionReceiver.removeCallBack(Intent.ACTION_PACKAGE_ADDED,
				mCallBack);
		SystemActionReceiver.removeCallBack(Intent.ACTION_PACKAGE_REMOVED,
				mCallBack);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mCurShowItemInfo != null) {
			// Cleared so the sort entry is disabled while the forced reload runs.
			mFinishLoad = false;
			// Reload the size of the item whose details were just shown
			mAsynLoadSize.loadItemDetail(new SizeDetail(null, mCurShowItemInfo,
					true));
			// Cleared so later resumes do not reload this item's size again.
			mCurShowItemInfo = null;
		}
	}

	private void cancelUninstallAppsTask() {
		// Cancels with interruption allowed. doInBackground checks isCancelled between packages
		// and in its wait loop. Because the field is nulled here, that task's later onFinish sees
		// it is no longer current and leaves the dialog and the state alone.
		if (mUninstallAppsTask != null) {
			mUninstallAppsTask.cancel(true);
			mUninstallAppsTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops both loaders, the auto-scroll runnable and any running uninstall, then unregisters
		// the callbacks and clears the shared icon pool.
		mAsynLoadSize.destroy();
		mAsynLoadIcon.destroy();
		handler.removeCallbacks(runnable);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		unregisterReceivers();
		cancelUninstallAppsTask();
		InstalledPackages.getInstance().clearAppIconPool();
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// Back first leaves selection mode, which clears the selection, and closes the screen only
		// from NORMAL.
		if (mCurState == State.SELECTED) {
			setCurState(State.NORMAL);

		} else {
			try {
				super.onBackPressed();
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}

		}
	}

	/**
	 * Opens the system app details screen; below API 9 it targets the settings activity by class
	 * name. mCurShowItemInfo is set only if startActivity did not throw, so onResume refreshes the
	 * size only after a real visit.
	 */
	private void showInstalledAppDetails(SoftwareListItem item) {
		String pkg = item.getPackageName();
		Intent intent;
		if (Build.VERSION.SDK_INT < 9) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", pkg);
			intent.putExtra("pkg", pkg);
		} else {
			intent = new Intent(
					"android.settings.APPLICATION_DETAILS_SETTINGS",
					Uri.parse("package:" + pkg));
		}
		try {
			this.startActivity(intent);
			mCurShowItemInfo = item;
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}

	}

	private void refreshList() {
		// Rebuilds the adapter from the filtered list, resizes the selection flags to the new row
		// count and restores each flag from selected2DelApps. That way selections survive
		// searching and sorting.
		mAdapter.clearSuject();
		List<CommonListItem> infrequentlyApps = nameFilter
				.filter(installedApps.infrequentlyApps);
		if (infrequentlyApps.size() > 0) {
			mAdapter.addSubjectDynamic(
					getString(R.string.recent_not_use_app),
					infrequentlyApps);
			getString(R.string.category_other);
			findViewById(R.id.instruction).setVisibility(View.VISIBLE);
			findViewById(R.id.close).setVisibility(View.GONE);
		} else {
			// With no matching apps, the instruction is hidden and the header empty view is shown
			// further down.
			findViewById(R.id.instruction).setVisibility(View.GONE);

		}
		Log.i(TAG, "Jason mAdapter.count = " + mAdapter.getCount() + ",mPosition="+mPosition);
		// initData(count) resets every flag to false. The loop below then sets the flags back by
		// looking each row's item up in selected2DelApps.
		initData(mAdapter.getCount());
		for (int i = 0; i < mAdapter.getCount(); i++) {
			boolean selected = installedApps.selected2DelApps.contains(mAdapter.getItem(i));
			selectItems.set(i, selected);
			everySelectItems.set(i, selected);
		}
		// A value of 0 or less leaves the scroll position alone; for example, mPosition 5 selects
		// row 4.
		if (mPosition >= 1) {
			mListView.setSelection(mPosition - 1);
		}
		View empty = findViewById(R.id.header_empty_view);
		empty.setVisibility(
				(mAdapter.getCount() != 0) ? View.GONE : View.VISIBLE);
	}

	/**
	 * With no apps all four action items are hidden. In SELECTED only select-all shows. In NORMAL
	 * sort shows, and the batch-uninstall entry shows only with delete permission.
	 */
	private void refreshMenu() {
		if (mMenu != null) {
			if (installedApps.isEmpty()) {
				MenuItem item = mMenu.findItem(R.id.select_all);
				item.setVisible(false);

				item = mMenu.findItem(R.id.unInstalled);
				item.setVisible(false);

				item = mMenu.findItem(R.id.sortOperator);
				item.setVisible(false);

				item = mMenu.findItem(R.id.default_setting);
				item.setVisible(false);

			} else {
				if (mCurState == State.SELECTED) {
					MenuItem item = mMenu.findItem(R.id.select_all);
					item.setVisible(true);
					View view = item.getActionView();
					// The select-all view is activated when every listed app is selected, for
					// example 4 listed and 4 selected. clickSelectAll uses the same comparison to
					// choose between clearing all and selecting all.
					if (installedApps.size() <= installedApps.selected2DelApps
							.size()) {
						view.setActivated(true);

					} else {
						view.setActivated(false);

					}

					item = mMenu.findItem(R.id.unInstalled);
					item.setVisible(false);
					item = mMenu.findItem(R.id.sortOperator);
					item.setVisible(false);

					item = mMenu.findItem(R.id.default_setting);
					item.setVisible(false);
				} else {
					MenuItem item = mMenu.findItem(R.id.select_all);
					item.setVisible(false);

					item = mMenu.findItem(R.id.unInstalled);
					if (mHasDeletePackagePermission) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}

					item = mMenu.findItem(R.id.sortOperator);
					item.setVisible(true);

					// Sorting is only possible once all sizes are loaded
					if (mFinishLoad) {
						item.setEnabled(true);
					} else {
						item.setEnabled(false);
					}

					item = mMenu.findItem(R.id.default_setting);
					// Shown when the delete permission is held or when all sizes have loaded.
					if (mHasDeletePackagePermission || mFinishLoad) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
				}
			}
		}
	}

	/**
	 * Uninstall button state that was last pushed to the bar with refresh. refreshUI and
	 * onItemClick call refresh only when the state changes from this value.
	 */
	boolean lastStatus = false;

	/**
	 * In selection mode, enables Uninstall and shows the count only when something is selected;
	 * for example, 3 selected gives the title "3" followed by the selected label. Empty selection
	 * shows the tap-to-select title. The menu is then updated in every state.
	 */
	private void refreshUI() {
		if (mCurState == State.SELECTED) {
			if (installedApps.selected2DelApps.isEmpty()) {
				mMenuBtns.setItemEnabled(
						R.string.software_manager_uninstall, false);
				toolbar.setTitle(R.string.tap_to_select);
			} else {
				mMenuBtns.setItemEnabled(
						R.string.software_manager_uninstall, true);
				toolbar.setTitle(Integer.toString(installedApps.selected2DelApps
						.size()) + " " + getString(R.string.apks_selected));
			}
			if (lastStatus != mMenuBtns
					.getItemEnabled(R.string.software_manager_uninstall)) {
				mMenuBtns.refresh();
				lastStatus = mMenuBtns
						.getItemEnabled(R.string.software_manager_uninstall);
			}
		}
		refreshMenu();
	}

	/**
	 * Runs after each selection change from a row tap or a row bind, and applies the same title,
	 * button and menu updates as refreshUI.
	 */
	private void onItemClick() {
		if (mCurState == State.SELECTED) {
			if (installedApps.selected2DelApps.isEmpty()) {
				mMenuBtns.setItemEnabled(
						R.string.software_manager_uninstall, false);
				toolbar.setTitle(R.string.tap_to_select);
			} else {
				mMenuBtns.setItemEnabled(
						R.string.software_manager_uninstall, true);
				toolbar.setTitle(Integer.toString(installedApps.selected2DelApps
						.size()) + " " + getString(R.string.apks_selected));
			}
			if (lastStatus != mMenuBtns
					.getItemEnabled(R.string.software_manager_uninstall)) {
				mMenuBtns.refresh();
				lastStatus = mMenuBtns
						.getItemEnabled(R.string.software_manager_uninstall);
			}
		}
		refreshMenu();
	}

	/**
	 * Resets both flag lists without resizing them. The caller must clear selected2DelApps itself.
	 */
	private void clearSelected() {
		for (int j = 0; j < selectItems.size(); j++) {
			selectItems.set(j, false);
			everySelectItems.set(j, false);
		}

	}

	private void clickSelectAll() {
		// If everything is already selected, this clears both the items and the flags. Otherwise
		// it marks every adapter row and adds any items that are missing, so repeated taps
		// alternate between all and none.
		if (installedApps.selected2DelApps.size() >= installedApps.size()) {
			installedApps.selected2DelApps.clear();
			clearSelected();
		} else {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				SoftwareListItem mCurShowItemInfo = (SoftwareListItem) mAdapter
						.getItem(i);

				selectItems.set(i, true);
				everySelectItems.set(i, true);
				if (!installedApps.selected2DelApps.contains(mCurShowItemInfo)) {
					installedApps.selected2DelApps.add(mCurShowItemInfo);
				}

			}
		}
		this.refreshUI();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both menus inflate into the same Menu. mMenu is stored before refreshMenu runs at the
		// end, because refreshMenu does nothing while mMenu is null.
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.select_all_menu, menu);
		mi.inflate(R.menu.installed_software_popumenu, menu);

		mMenu = menu;

		MenuItem item = mMenu.findItem(R.id.select_all);
		if (item != null) {
			View view = item.getActionView();
			// The select-all item uses an action view, so the click is handled on that view
			// instead of through onOptionsItemSelected.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickSelectAll();

				}
			});
		}

		MenuItem searchMenuItem = menu.findItem(R.id.search);
		if (searchMenuItem != null) {
			searchText =
					(SearchView) searchMenuItem.getActionView();

			searchText.setQueryHint(getString(R.string.search));

			searchText.setOnQueryTextListener(
					new SearchView.OnQueryTextListener() {

						@Override
						public boolean onQueryTextSubmit(
								String query) {
							return false;
						}

						@Override
						public boolean onQueryTextChange(
								String newText) {
							// Each change of the query resets the pattern and rebuilds the list at
							// once. Submitting returns false, which leaves the submit to the
							// default handling.
							String s = newText.toString();
							nameFilter.setPattern(s);
							refreshList();

							return true;
						}
					});
		}

		refreshMenu();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {

		case R.id.unInstalled:
			setCurState(State.SELECTED);
			break;

		case R.id.sortOperator:
			showSortBoxDialog();
			break;
		default:
			super.onOptionsItemSelected(item);
			break;
		}

		return true;
	}

	private void showSortBoxDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The entry checked on opening is mCurOrderType. Choosing one sorts the data, rebuilds the
		// list and closes the dialog.
		builder.setTitle(R.string.sort_by)
				.setSingleChoiceItems(R.array.sort_type_intalled,
						mCurOrderType,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								sortList(which);
								refreshList();
								dialog.dismiss();
							}

						});
		builder.setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * Sorts infrequentlyApps in place and leaves the caller to call refreshList. It does nothing
	 * when the order is the one already applied, when the list is empty, or in selection mode.
	 * mCurOrderType changes only when a sort actually runs.
	 */
	public void sortList(int order) {
		Log.i(TAG, "sortList" + order);
		if (mCurOrderType == order) {
			return;
		}
		if (installedApps.isEmpty()) {
			return;
		}
		if (mCurState == State.SELECTED) {
			return;
		}
		mCurOrderType = order;
		Log.i(TAG, "sortList mCurOrderType:" + mCurOrderType);
		switch (order) {
		case NAME_INDEX:
			Collections.sort(installedApps.infrequentlyApps,
					SoftwareListItem.NAME_COMPARATOR);
			break;
		case TIME_INDEX:
			Collections.sort(installedApps.infrequentlyApps,
					SoftwareListItem.TIME_COMPARATOR);
			break;
		case SIZE_INDEX:
			Collections.sort(installedApps.infrequentlyApps,
					SoftwareListItem.SIZE_COMPARATOR);
			break;
		default:
			break;

		}

	}

	/**
	 * Leaving SELECTED clears the selection and hides the bottom bar and its shadow; entering
	 * SELECTED shows them. refreshUI and the bar refresh run even when the state has not changed.
	 */
	private void setCurState(State state) {
		if (mCurState != state) {
			mCurState = state;
			if (mCurState == State.SELECTED) {
				mMenuBtns.setGroupVisible(0, View.VISIBLE);
				mMenuBtnShadow.setVisibility(View.VISIBLE);
			} else {
				installedApps.selected2DelApps.clear();
				clearSelected();
				mMenuBtns.setGroupVisible(0, View.GONE);
				mMenuBtnShadow.setVisibility(View.GONE);
				toolbar.setTitle(R.string.not_commonly_used_app_label);
			}
		}

		refreshUI();
		mMenuBtns.refresh();
	}

	private void loadData0() {
		for (PackageInfo pkg : InstalledAppsDisplayManager.getDisplayPkg()) {
			addPackage0(pkg);
		}
	}

	/**
	 * Full reload: clears the lists, fills them from the display manager, sorts by name, enters
	 * NORMAL and rebuilds the list.
	 */
	private void loadData() {
		installedApps.clear();
		loadData0();
		sortList(NAME_INDEX);
		setCurState(State.NORMAL);
		refreshList();

	}

	private static class BodyViewHolder {
		ImageView mIcon;
		TextView mTitle;
		TextView mSummary;
		CheckBoxZTE mCheck;
		Button mButton;
		View divider;
	}

	/**
	 * Binds one app row. In selection mode it also copies this position's flag from selectItems
	 * into selected2DelApps, so changes made to the flags by drag selection reach the real
	 * selection when the row is next bound.
	 */
	@Override
	public View updateViewInfo(final CommonListItem item, final int position,
			View convertView, ViewGroup parent) {
		BodyViewHolder holder;

		// A recycled view whose root is a TextView or LinearLayout is inflated afresh instead of
		// being reused as an app row.
		if (convertView == null || convertView instanceof TextView
				|| convertView instanceof LinearLayout) {
			convertView = mLayoutInflater.inflate(
					R.layout.app_item, parent, false);
			holder = new BodyViewHolder();

			holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title_text);
			holder.mSummary = (TextView) convertView
					.findViewById(R.id.summary_text);
			holder.mCheck = (CheckBoxZTE) convertView.findViewById(R.id.check);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.mButton = (Button) convertView.findViewById(R.id.button);
			int color = ThemeUtils.getCurrentThemeColor();
			holder.mButton.setTextColor(
					DecodeUtils.createColorStateList(color, color, color,
							(0x42000000 & color) + color));
			convertView.setTag(holder);
		}
		final SoftwareListItem softwareItem = (SoftwareListItem) item;

		holder = (BodyViewHolder) convertView.getTag();

		// A null item or a view without a holder is returned unbound.
		if (softwareItem == null || holder == null) {
			return convertView;
		}
		// The checkbox does not handle taps itself. The row click listener and touchListener
		// change the selection instead.
		holder.mCheck.setClickable(false);
		String pkgName = softwareItem.getPackageName();
		Drawable icon = null;
		if (null == appIconPool) {
			appIconPool = InstalledPackages.getInstance()
					.getAllAppsIcon();
		}

		if (null != appIconPool) {
			icon = appIconPool.get(pkgName);
		}
		// When the icon is missing, the ImageView is tagged with the package name and
		// AppIconDetail loads the icon; when found, the tag is cleared and the icon is set
		// directly.
		if (icon == null) {
			holder.mIcon.setTag(pkgName);
			mAsynLoadIcon.loadItemDetail(new AppIconDetail(holder.mIcon,
					softwareItem, appIconPool));
		} else {
			holder.mIcon.setTag(null);
			holder.mIcon.setImageDrawable(icon);
		}

		holder.divider.setVisibility(View.GONE);

		if (installedApps.infrequentlyApps.size() > 0 && position == installedApps.infrequentlyApps
				.size()) {
			holder.divider.setVisibility(View.GONE);
		}

		holder.mTitle.setText(softwareItem.getAppName());
		// A size of 0 or less, including the -1 marker, shows only the version. The summary is
		// then tagged with the item and a size load is queued. SizeDetail.refreshDetailUI writes
		// the text only while the tag still holds this item, so a recycled view never shows
		// another app's size.
		if (softwareItem.getSize() > 0) {
			holder.mSummary.setText(StringUtils.byteConverse2GMK(
					Build.VERSION.SDK_INT,
					HeartyServiceApp.getApplication(),
					(softwareItem.getSize()))
					+ "   " + softwareItem.getVersion());
			holder.mSummary.setTag(null);
		} else {
			holder.mSummary.setText(softwareItem.getVersion());
			holder.mSummary.setTag(softwareItem);
			mAsynLoadSize.loadItemDetail(new SizeDetail(holder.mSummary,
					softwareItem, false), true);
		}
		if (mCurState == State.SELECTED) {
			holder.mCheck.setVisibility(View.VISIBLE);
			// Positions index straight into selectItems, so the flags must have been sized by
			// refreshList. When the list is empty the copy into selected2DelApps is skipped.
			ArrayList<Boolean> list = getSelectItems();
			if (list.size() != 0) {
				Log.i(TAG, "Jason list.size = " + list.size());
				// The flag for this position decides: true adds the item if it is absent, false
				// removes it if present.
				if (list.get(position)) {
					Log.i(TAG, "Jason list.size = " + list.size() + ", pos = "
							+ position);
					if (!installedApps.selected2DelApps.contains(softwareItem)) {
						installedApps.selected2DelApps.add(softwareItem);
					}
				} else if (installedApps.selected2DelApps.contains(softwareItem)) {
					installedApps.selected2DelApps.remove(softwareItem);
				}
				onItemClick();
			}
			if (installedApps.selected2DelApps.contains(softwareItem)) {
				holder.mCheck.setChecked(true);
			} else {
				holder.mCheck.setChecked(false);
			}

			holder.mButton.setVisibility(View.GONE);
			holder.mButton.setOnClickListener(null);
		} else {
			holder.mCheck.setVisibility(View.GONE);
			holder.mButton.setVisibility(View.VISIBLE);
			// In NORMAL the button opens the system uninstall screen, records mPosition for the
			// scroll after the list changes, and sends a tracking event with this app's size and
			// package.
			holder.mButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					uninstallAppBySystemUI(softwareItem.getPackageName());
					mPosition = position;
					Bundle params = new Bundle();
					params.putString("data_size", StringUtils
							.byteConverse2GMK(softwareItem.size));
					params.putString("package_name", softwareItem.getPackageName());
					ZteTrackManager.getInstance().sendEvent(
							"SE_deep_clear_UnusedApp", params);
				}
			});

		}
		// Stores this row's checkbox for hit testing in touchListener. Positions past the end of
		// the list are skipped.
		if(position <= mCheckBoxs.size()-1){
			mCheckBoxs.set(position, holder.mCheck);
		}
		final BodyViewHolder holder1 = holder;
		// In selection mode remove() reports whether the item was selected, so a failed remove
		// means the tap adds it. In NORMAL a tap opens the details screen.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurState == State.SELECTED) {

					if (!installedApps.selected2DelApps.remove(softwareItem)) {
						installedApps.selected2DelApps.add(softwareItem);

						selectItems.set(position, true);
						holder1.mCheck.setChecked(true);
					} else {
						selectItems.set(position, false);
						holder1.mCheck.setChecked(false);
					}

					onItemClick();
				} else {
					showInstalledAppDetails(softwareItem);
				}
			}
		});

		return convertView;
	}

	/**
	 * Hands the package to the system uninstall screen. If it is removed, the list updates later
	 * through the package-removed broadcast.
	 */
	private void uninstallAppBySystemUI(String pkg) {

		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:"
				+ pkg));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	private void showUninstallDialog(final List<CommonListItem> list) {
		// A null or empty selection does nothing. One app goes straight to the system screen. Two
		// or more ask for confirmation showing the count, then uninstall in the background.
		if (null == list || list.isEmpty()) {
			return;
		}

		if (list.size() == 1) {

			uninstallAppBySystemUI(((SoftwareListItem) list.get(0))
					.getPackageName());
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.software_manager_uninstall);
			builder.setMessage(Integer.toString(list.size())
					+ this.getString(R.string.software_manager_uninstall_dialog));
			builder.setNegativeButton(R.string.cancel, null);
			builder.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							uninstallApps(list);
						}
					});
			builder.show();
		}

	}

	private void initProgressDialog() {
		// Created once and then reused. Dismissing it, including by back since it is cancelable,
		// cancels the running uninstall task.
		if (mProgressDialog == null) {
			mProgressDialog = new HSProgressDialog(this.mContext);
			mProgressDialog.setProgressStyle(1);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(
								DialogInterface dialog) {
							cancelUninstallAppsTask();
						}
					});
		}
	}

	private void uninstallApps(List<CommonListItem> list) {
		// The tracking event is sent on a pool thread with a copy of the list. The task gets only
		// package names.
		ThreadPoolUtil.getInstance().executeRunnable(
				new UninstallAppsTrackRunnable(new ArrayList<CommonListItem>(list)));
		final ArrayList<String> pkgList = new ArrayList<String>();
		for (CommonListItem item : list) {
			pkgList.add(((SoftwareListItem) item).getPackageName());
		}
		initProgressDialog();
		// The old task must be cancelled and nulled before the new one is assigned, so the old
		// task's callbacks see that it is no longer current.
		cancelUninstallAppsTask();
		mUninstallAppsTask = new UninstallAppsTask(pkgList);
		mUninstallAppsTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Deletes packages one after another. Each app name is published before its deletion, so the
	 * dialog shows which app is being removed and moves forward by one.
	 */
	private class UninstallAppsTask extends
			AsyncTask<Void, String, Void> {
		List<String> mPkgList = null;
		int mProgerss = 0;

		UninstallAppsTask(List<String> pkgList) {
			mPkgList = pkgList;
		}

		@Override
		protected void onPreExecute() {
			// Only the current task sets up the shared progress dialog.
			if (mUninstallAppsTask == this) {
				mProgressDialog.setMessage("");
				mProgressDialog.setMax(mPkgList.size());
				mProgressDialog.setProgress(mProgerss);
				mProgressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				for (String pkg : mPkgList) {
					if (isCancelled()) {
						return null;
					}
					publishProgress(InstalledPackages.getAppName(pkg));
					PackageDeleteObserver observer = new PackageDeleteObserver();
					// The lock is taken before deletePackage so the observer's notifyAll cannot
					// fire between the isDone check and wait, where the wakeup would be lost. wait
					// releases the lock while sleeping.
					synchronized (observer) {
						mPackageManager.deletePackage(pkg, observer,
								0);
						long waitTime = 0;
						// Waits until the observer reports, the task is cancelled, or
						// MAX_WAIT_TIME passes in WAIT_TIME_INCR steps.
						while ((!observer.isDone())
								&& (waitTime < MAX_WAIT_TIME) && !isCancelled()) {
							observer.wait(WAIT_TIME_INCR);
							waitTime += WAIT_TIME_INCR;
						}

						if (isCancelled()) {
							return null;
						}

						// A timeout stops the rest of the list. The exception is caught below and
						// only logged, so onPostExecute still runs.
						if (!observer.isDone()) {
							throw new PackageDeleteTimeoutException(
									"Timed out waiting for "
											+ "PackageDeleteObserver.packageDeleted");
						}
					}

				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// mProgerss counts the names published so far; after the first update the dialog shows
			// 1 of mPkgList.size().
			String pkgName = values[0];
			mProgressDialog.setMessage(getString(R.string.uninstalling_app,
					pkgName));
			mProgressDialog.setProgress(++mProgerss);
		}

		/**
		 * Only the current task clears itself, dismisses the dialog and returns to NORMAL. The
		 * field is nulled before dismiss, so the dismiss listener's cancel call finds nothing to
		 * cancel.
		 */
		void onFinish() {
			if (mUninstallAppsTask == this) {
				mUninstallAppsTask = null;
				mProgressDialog.dismiss();
				setCurState(State.NORMAL);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			onFinish();
		}

		@Override
		protected void onPostExecute(Void result) {
			onFinish();
		}
	}

	/**
	 * Joins the sizes and the package names of a batch into two comma-separated strings and sends
	 * them as one tracking event; for example, packages p1 and p2 give "p1,p2".
	 */
	class UninstallAppsTrackRunnable implements Runnable {
		private List<CommonListItem> list;

		public UninstallAppsTrackRunnable(List<CommonListItem> list) {
			this.list = list;
		}

		@Override
		public void run() {
			try {
				if (list != null && list.size() > 0) {
					String[] dataSizeArray = new String[list.size()];
					String[] pkgNameArray = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						SoftwareListItem softwareListItem = (SoftwareListItem) list.get(i);
						dataSizeArray[i] = StringUtils.byteConverse2GMK(softwareListItem.size);
						pkgNameArray[i] = softwareListItem.packageName;
					}
					StringBuilder dataSizeSB = new StringBuilder();
					for (String dataSize : dataSizeArray) {
						dataSizeSB.append(dataSize).append(",");
					}
					StringBuilder pkgNameSB = new StringBuilder();
					for (String pkgName : pkgNameArray) {
						pkgNameSB.append(pkgName).append(",");
					}
					// Strip the trailing separator
					String dataSizeStr = dataSizeSB.toString();
					if (!TextUtils.isEmpty(dataSizeStr)
							&& ",".equalsIgnoreCase(dataSizeStr.substring(dataSizeStr.length() - 1))) {
						dataSizeStr = dataSizeStr.substring(0, dataSizeStr.length() - 1);
					}
					String pkgNameStr = pkgNameSB.toString();
					if (!TextUtils.isEmpty(pkgNameStr)
							&& ",".equalsIgnoreCase(pkgNameStr.substring(pkgNameStr.length() - 1))) {
						pkgNameStr = pkgNameStr.substring(0, pkgNameStr.length() - 1);
					}
					Bundle params = new Bundle();
					params.putString("data_size", dataSizeStr);
					params.putString("package_name", pkgNameStr);
					ZteTrackManager.getInstance().sendEvent(
							"SE_deep_clear_UnusedApp", params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binder callback. It sets doneFlag and wakes the waiting task under its own lock, which the
	 * task holds around both deletePackage and wait.
	 */
	private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {

		private boolean doneFlag = false;

		@Override
		public void packageDeleted(String packageName, int returnCode)
				throws RemoteException {
			Log.d(TAG, "packageDeleted" + packageName);
			synchronized (this) {
				doneFlag = true;
				this.notifyAll();
			}
		}

		/**
		 * Read by the task while it holds this observer's lock.
		 */
		public boolean isDone() {
			return doneFlag;
		}
	}

	private static class PackageDeleteTimeoutException extends Exception {
		PackageDeleteTimeoutException(String detailMessage) {
			super(detailMessage);
		}
	}

	private AsynLoadDetail mAsynLoadSize = new AsynLoadDetail() {
		@Override
		protected void loadDetailTaskFinish() {
			// The first finish after mFinishLoad is cleared sets it and refreshes the menu, so
			// sorting becomes available. Further finishes do nothing until a new load clears the
			// flag again.
			if (mFinishLoad == false) {
				Log.i(TAG, "Jason loadDetail finish _____");
				mFinishLoad = true;

				refreshMenu();
			}
		}
	};

	private AsynLoadDetail mAsynLoadIcon = new AsynLoadDetail() {
		@Override
		protected void loadDetailTaskFinish() {
			Log.i(TAG, "Jason loadIcon finish _____");
		}
	};

	/**
	 * Background task that fills in one item's size. When it carries a TextView, it also asks the
	 * loader to refresh that view.
	 */
	private class SizeDetail implements AsynLoadDetail.Detail {

		TextView mTextView;
		SoftwareListItem mItem;
		boolean mForceLoad;

		public SizeDetail(TextView textView, SoftwareListItem item,
				boolean forceload) {
			mTextView = textView;
			mItem = item;
			mForceLoad = forceload;
		}

		/**
		 * Returns -1 when the package can no longer be found.
		 */
		private int getUid(final String pakName) {
			int uid;
			try {
				ApplicationInfo ai = mPackageManager
						.getApplicationInfo(pakName, PackageManager.GET_META_DATA);
				uid = ai.uid;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				uid = -1;
			}
			return uid;
		}

		@Override
		public boolean loadDetailAndNeedRefresh() {

			// Queries only when the size is still unknown (negative) or a reload is forced, as
			// after returning from the details screen.
			if (mItem.getSize() < 0 || mForceLoad) {
                try {
                    // From API 26, reads StorageStats for the app's uid on the volume that holds
                    // this app's files directory, which is found through getUuidForPath by
                    // reflection. Data bytes include the cache, so the cache is taken out of data
                    // before the sum; for example, app 50, data 30 and cache 10 give 50 + 10 + 20
                    // = 80.
                    if (Build.VERSION.SDK_INT >= 26){

                        File filesDir = getFilesDir();
                        Method getUuidForPath;
                        getUuidForPath = StorageManager.class.getMethod(
								"getUuidForPath", File.class);
                        UUID uuid =
                                (UUID) getUuidForPath.invoke(sm, filesDir);
                        int uid = getUid(mItem.getPackageName());
                        StorageStats storageStats = stats.queryStatsForUid(uuid, uid);
                        long appSize = storageStats.getAppBytes();
                        long cacheSize = storageStats.getCacheBytes();
                        long dataSize = storageStats.getDataBytes()-cacheSize;
						long size = appSize + cacheSize + dataSize;
						mItem.setSize(size);
                    } else {
                        // Below API 26, getPackageSizeInfo reports back asynchronously. This uses
                        // the same lock-then-wait pattern as the uninstall task, and the observer
                        // writes the size.
                        PackageStatsObserver observer = new PackageStatsObserver();
                        synchronized (observer) {
							mPackageManager.getPackageSizeInfo(
									mItem.getPackageName(), observer);
							Log.d(TAG, "getPackageSizeInfo ," + mItem.getPackageName());
                            long waitTime = 0;
                            while ((!observer.isDone())
									&& (waitTime < MAX_WAIT_TIME)) {
                                observer.wait(WAIT_TIME_INCR);
                                waitTime += WAIT_TIME_INCR;
                            }
                            // On timeout the size keeps its old value and the exception is only
                            // logged.
                            if (!observer.isDone()) {
                                throw new GetSizeTimeoutException(
                                        "Timed out waiting for "
												+ "PackageStatsObserver.onGetStatsCompleted");
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
			// Asks for a UI refresh only when a view is attached and a positive size is known.
			return (mTextView != null) && (mItem.getSize() > 0);
		}

		@Override
		public void refreshDetailUI() {
			// The tag check skips a view that was recycled for another item after this load was
			// queued.
			if (mItem == mTextView.getTag()) {

				if (mItem.getSize() > 0) {
					mTextView.setText(StringUtils.byteConverse2GMK(
							Build.VERSION.SDK_INT,
							HeartyServiceApp.getApplication(),
							(mItem.getSize()))
							+ "   " + mItem.getVersion());
				} else {
					mTextView.setText(mItem.getVersion());
				}
			}
		}

		@Override
		public boolean isValid() {
			return true;
		}

		@Override
		public boolean equals(Object object) {
			// Two details match when they hold the same item object and both have or both lack a
			// view; the views themselves are not compared. hashCode uses only the item, which fits
			// this rule.
			if (object != null && object instanceof SizeDetail) {
				SizeDetail obj = (SizeDetail) object;
				if (obj.mItem == mItem) {
					if (mTextView == null && obj.mTextView == null) {
						return true;
					} else if (obj.mTextView != null && mTextView != null) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			return mItem.hashCode();
		}

        /**
         * Adds only the positive cache, code and data sizes; for example, cache 0, code 40 and
         * data 12 give 52. It stores the total on the item and then wakes the waiting thread.
         */
        class PackageStatsObserver extends IPackageStatsObserver.Stub {

            private boolean doneFlag = false;

            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                    throws RemoteException {
                synchronized (this) {
                    doneFlag = true;
                    long total = 0;
					if (pStats.cacheSize > 0) {
						total += pStats.cacheSize;
					}
					if (pStats.codeSize > 0) {
						total += pStats.codeSize;
					}
					if (pStats.dataSize > 0) {
						total += pStats.dataSize;
					}
					mItem.setSize(total);
					notifyAll();
                }
            }

            public boolean isDone() {
                return doneFlag;
            }
        }
    }
    
    private static class GetSizeTimeoutException extends Exception {
        GetSizeTimeoutException(String detailMessage) {
            super(detailMessage);
        }
    }

	class Model {
		private String str;

		public Model(String str) {
			this.str = str;
		}
	}

	private HashMap<Integer, Model> mModels = new HashMap<Integer, Model>();
	/**
	 * Row the drag was over on the last step, or -1 when no drag is running.
	 */
	private int lastPosition = -1;
	/**
	 * Whether the first row touched was selected when the gesture began. Every row in the dragged
	 * range is set to the opposite state.
	 */
	private boolean mFirstPosState = false;
	private int mCurrentPos = -1;
	private int mRunableLastPos = -1;
	private boolean mIsSetFirstPos = false;
	private boolean mIsFirstMovePos = false;
	private boolean mIsEnterTouchDown = false;
	private boolean mEntryTouch = false;
	private boolean mHasSelected = false;
	private Handler handler = new Handler();
	private boolean isDownScroll = false;
	private boolean isUpScroll = false;
	/**
	 * mScrollHeight is the pixel step for each auto-scroll tick, negative for upward. mDMHeight is
	 * the screen height, and mMinTouchPos and mMaxTouchPos are the lowest and highest rows the
	 * drag has reached.
	 */
	private  int mDMHeight,mMinTouchPos,mMaxTouchPos,mY,mX,mScrollHeight=-10,mFirstTouchDownPos=-1,mFirstTouchMovePos=-1;
	private boolean isEntryTouchMove = false;
	// Keeps scrolling the list while a drag-selection is held near an edge
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Uses the row the touch listener just stored when a touch event came since the last
			// tick. Otherwise it reads the row at the last point and, when that lies outside the
			// list, falls back to the lowest or highest row the drag has reached.
			int scrollPos = -1;
			if ((mCurrentPos == -1) || (!mEntryTouch)) {
				scrollPos = mListView.pointToPosition(mX, mY);
				if ((scrollPos < 0) && (isUpScroll)) {
					scrollPos = mMinTouchPos;
				}
				if ((scrollPos < 0) && (isDownScroll)) {
					scrollPos = mMaxTouchPos;
				}
			} else {
				scrollPos = mCurrentPos;
			}
			mEntryTouch = false;
			// Extends the selection only when the row has changed since the last tick.
			if ((scrollPos >= 0) && (mRunableLastPos != scrollPos)) {
				selectAndunselect(scrollPos);
				mRunableLastPos = scrollPos;
			}
			mListView.scrollListBy(mScrollHeight);
			// Reposts itself every 10 ms until touchListener or onDestroy removes it.
			handler.postDelayed(this, 10);
			lastPosition = scrollPos;
			mAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Drag-select over the checkbox column. A gesture counts once it starts on or passes over a
	 * row's checkbox, and from then on every event is consumed until up or cancel. Returning false
	 * in other cases lets the list scroll and handle row clicks normally.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_CANCEL) {
				handler.removeCallbacks(runnable);
			}
			int x = (int) event.getX();
			int y = (int) event.getY();
			int currentPosition = mListView.pointToPosition((int) event.getX(),
					(int) event.getY());
			// Outside every row with no drag running, the event goes to the list.
			if ((currentPosition < 0) && (lastPosition < 0)) {
				return false;
			}
			// Outside every row during a drag, the events are consumed so the list does not
			// scroll, and the runnable keeps going.
			if ((currentPosition < 0) && (lastPosition >= 0)
					&& (action != MotionEvent.ACTION_UP)
					&& (action != MotionEvent.ACTION_CANCEL)) {
				return true;
			}
			boolean isTouchCheckbox = false;
			if ((currentPosition >= 0)
					&& (currentPosition <= mCheckBoxs.size() - 1)) {
				isTouchCheckbox = isTouchPointInView(
						mCheckBoxs.get(currentPosition),
						(int) event.getRawX(), (int) event.getRawY());
			}
			if (isTouchCheckbox || mHasSelected) {
				mCurrentPos = currentPosition;
				mEntryTouch = true;
				mY = y;mX = x;
				mHasSelected = true;
				// Scrolls up when the list can still move up and the finger is within a third of a
				// row's height from the top; with 120 px rows that means y below 40.
				isUpScroll = (mListView.canScrollList(-1))
						&& (y < mListView.getChildAt(0).getHeight() / 3);
				// Scrolls down within a third of a row's height from the bottom, or below the list
				// but still on screen; a 1000 px list with 120 px rows triggers from y 960.
				boolean isdown = ((mListView.getHeight() >= y)
						&& (mListView.getHeight()
								- y <= mListView.getChildAt(0).getHeight() / 3))
								|| ((mListView.getHeight() < y)
										&& (y <= mDMHeight));
				isDownScroll = (mListView.canScrollList(1)) && isdown;
				if (isUpScroll) {
					mScrollHeight = -16;
				} else {
					mScrollHeight = 16;
				}
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Only a down on a checkbox starts a drag. It records whether that row was
					// selected when the drag began.
					if (!isTouchCheckbox){
						break;
					}
					lastPosition = -1;
					if (!mIsEnterTouchDown) {
						if (getSelectItems().get(currentPosition)) {
							mFirstPosState = true;
						} else {
							mFirstPosState = false;
						}
						mIsEnterTouchDown = true;
					}
					mFirstTouchDownPos = currentPosition;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// At the end of a gesture the live flags become the new baseline in
					// everySelectItems.
					int len = mAdapter.getCount();
					for (int j = 0; (j < len) && (j < selectItems.size());j++) {
						if (selectItems.get(j)) {
							everySelectItems.set(j, true);
						} else {
							everySelectItems.set(j, false);
						}
					}
					// A down and up on the same checkbox with no move in between toggles that row,
					// based on the state captured at down.
					if ((!isEntryTouchMove) && (action == MotionEvent.ACTION_UP)
							&& (currentPosition == mFirstTouchDownPos)) {
						if (mFirstPosState) {
								selectItems.set(currentPosition, false);
								everySelectItems.set(currentPosition, false);
						} else {
								selectItems.set(currentPosition,
										true);
								everySelectItems.set(
										currentPosition, true);

						}
					}
					// Resets all gesture state so the next touch starts a fresh drag.
					mIsEnterTouchDown = false;
					lastPosition = -1;
					mMaxTouchPos = -1;
					mMinTouchPos = -1;
					mIsSetFirstPos = false;
					mIsFirstMovePos = false;
					isEntryTouchMove = false;
					mHasSelected = false;
					mRunableLastPos = -1;
					if (handler != null) {
						handler.removeCallbacks(runnable);
					}
					mAdapter.notifyDataSetChanged();
					break;
				case MotionEvent.ACTION_MOVE:
					if (isTouchCheckbox) {
						// The first move fixes the drag anchor, and the lowest and highest rows
						// reached both start there.
						if (!mIsFirstMovePos) {
							mFirstTouchMovePos = currentPosition;
							mMinTouchPos = mFirstTouchMovePos;
							mMaxTouchPos = mFirstTouchMovePos;
							mIsFirstMovePos = true;
						}
						// If no down landed on a checkbox, the first move on one records the
						// anchor's starting state instead.
						if (!mIsEnterTouchDown) {
							if (getSelectItems().get(currentPosition)) {
								mFirstPosState = true;
							} else {
								mFirstPosState = false;
							}
							mIsEnterTouchDown = true;
						}
						isEntryTouchMove = true;
						// Near an edge the runnable is started after 200 ms unless it is already
						// queued. Away from the edges it is stopped.
						if ((isUpScroll) || (isDownScroll)) {
							boolean hascalls = handler.hasCallbacks(runnable);
							if (!hascalls) {
								handler.postDelayed(runnable, 200L);
							}
						} else if (handler != null) {
							handler.removeCallbacks(runnable);
						}

						// Still on the same row: only the first time this row is the anchor does
						// it flip the anchor's flag. The event is consumed either way.
						if (lastPosition == currentPosition) {
							if ((!mIsSetFirstPos)
									&& (lastPosition == mFirstTouchMovePos)) {
								mIsSetFirstPos = true;
								if (mFirstPosState) {
									if (selectItems.get(mFirstTouchMovePos)) {
										selectItems.set(mFirstTouchMovePos,
												false);
									}
								} else if (!selectItems
										.get(mFirstTouchMovePos)) {
									selectItems.set(mFirstTouchMovePos, true);
								}
								mAdapter.notifyDataSetChanged();
							}
							return true;
						}
						// Away from the edges the range is updated here; near an edge the runnable
						// updates it.
						if ((!isUpScroll) && (!isDownScroll)) {
							selectAndunselect(currentPosition);
						}
						lastPosition = currentPosition;
						mAdapter.notifyDataSetChanged();
					} else if (handler != null) {
						handler.removeCallbacks(runnable);
					}
				}
				return true;

			}
			return false;
		}
	};


	/**
	 * Creates the three lists and reads the screen height used for the below-list scroll check.
	 */
	private void initData() {
		selectItems = new ArrayList<Boolean>();
		everySelectItems = new ArrayList<Boolean>();
		mCheckBoxs = new ArrayList<CheckBox>();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mDMHeight = dm.heightPixels;
	}

	/**
	 * Resizes all three lists to count, with every flag false and every checkbox null. Callers
	 * restore the flags afterwards.
	 */
	private void initData(int count) {
		selectItems.clear();
		everySelectItems.clear();
		mCheckBoxs.clear();
		for (int i = 0; i < count; i++) {
			selectItems.add(false);
			everySelectItems.add(false);
			mCheckBoxs.add(null);
		}
	}

	public ArrayList<Boolean> getSelectItems() {
		return selectItems;
	}

	/**
	 * Compares the raw x with the view's on-screen left and right edges. The row has already been
	 * chosen by pointToPosition, so this decides whether the touch lies in the checkbox column. A
	 * null view gives false.
	 */
	private boolean isTouchPointInView(View view, int x, int y) {
		if (view != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int left = location[0];
			int top = location[1];
			int right = left + view.getMeasuredWidth();
			int bottom = top + view.getMeasuredHeight();
			Log.i(TAG, "Jason touch left = " + left + ", r = " + right + ", t = "
					+ top + ", b = " + bottom + ", x = "
					+ x + ", y = " + y);
			if (x >= left && x <= right) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Recomputes the flags of the visible rows for a drag from the anchor mFirstTouchMovePos to
	 * currentPos. Rows inside the range take the opposite of the anchor's starting state, and rows
	 * outside go back to everySelectItems, so dragging back shrinks the range. For example, with
	 * anchor 2 unselected, dragging to 5 selects rows 2 to 5, and moving back to 3 restores rows 4
	 * and 5.
	 */
	private void selectAndunselect(int currentPos) {
		int firstPos = 1000;
		int lastPos = -1;
		if (currentPos < mMinTouchPos) {
			mMinTouchPos = currentPos;
		}
		if (mMaxTouchPos < currentPos) {
			mMaxTouchPos = currentPos;
		}
		if (currentPos > mFirstTouchMovePos) {
			firstPos = mFirstTouchMovePos;
			lastPos = currentPos;
		} else {
			firstPos = currentPos;
			lastPos = mFirstTouchMovePos;
		}
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int lastVisiblePosition = mListView.getLastVisiblePosition();
		// Only rows currently on screen are updated here.
		for (int k = firstVisiblePosition; k <= lastVisiblePosition; k++) {
			if ((k < firstPos) || (k > lastPos)) {
				if ((selectItems.get(k)) && (!everySelectItems
						.get(k))) {
						selectItems.set(k, false);
				}
				if ((!selectItems.get(k)) && (everySelectItems
						.get(k))) {
						selectItems.set(k, true);
				}
			} else if ((k >= firstPos) && (k <= lastPos)) {
				if (mFirstPosState) {
						if (selectItems.get(k)
								) {
							selectItems.set(k, false);
					}
				} else if (!selectItems.get(k)
						) {
					selectItems.set(k, true);

				}
			}
		}
	}

	/**
	 * pkg2Store maps each recently unused package, fixed when this object is built, to the list
	 * that holds it. addPackage keeps only packages found in that map, and removePackage finds the
	 * list through it.
	 */
	private class InstalledApps {
		public List<CommonListItem> infrequentlyApps = new ArrayList<CommonListItem>();
		public List<CommonListItem> selected2DelApps = new ArrayList<CommonListItem>();
		private Map<String, List<CommonListItem>> pkg2Store = new HashMap<String, List<CommonListItem>>();

		public InstalledApps() {
			for (String pkg : InstalledAppsDisplayManager.getRecentNotUsedApp()) {
				pkg2Store.put(pkg, infrequentlyApps);
			}
		}

		public void clear() {
			infrequentlyApps.clear();
			selected2DelApps.clear();
		}

		public int size() {
			return infrequentlyApps.size();
		}

		public boolean isEmpty() {
			return size() == 0;
		}

		/**
		 * Removes the package from its list and from the selection. The single | makes both
		 * removals run, and the result is true if either one removed something.
		 */
		public boolean removePackage(String pkgName) {
			return removeFromList(pkgName, pkg2Store.get(pkgName))
					| removeFromList(pkgName, selected2DelApps);
		}

		/**
		 * Removes the first item with that package name. A null name or list gives false.
		 */
		private boolean removeFromList(String pkgName, List<CommonListItem> list) {
			if (pkgName != null && list != null) {
				CommonListItem willDelete = null;
				for (CommonListItem item : list) {
					if (((SoftwareListItem) item).packageName.equals(pkgName)) {
						willDelete = item;
						break;
					}
				}
				return willDelete != null && list.remove(willDelete);
			}
			return false;
		}

		public void addPackage(SoftwareListItem item) {
			if (pkg2Store.get(item.packageName) != null) {
				pkg2Store.get(item.packageName).add(item);
			}
		}
	}
}
