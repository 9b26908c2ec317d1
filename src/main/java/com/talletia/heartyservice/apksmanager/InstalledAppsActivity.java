/*
 * Shows the installed apps in two groups, a recently-unused group and everything else, and lets
 * the user filter them by name, sort them by name, time or size, open the system details screen,
 * or uninstall apps one at a time or several at once. loadData fills InstalledApps from
 * InstalledAppsDisplayManager and queues a storage-size load for each item on mAsynLoadSize.
 * refreshList then pushes the filtered groups into the adapter and rebuilds the per-position
 * selection flags, and updateViewInfo binds each row and copies those flags into selected2DelApps.
 * mCurState switches between NORMAL and SELECTED, which changes the menu, the bottom bar and the
 * row widgets. A touch listener adds drag-selection across the checkbox column, with auto-scroll
 * driven by a Handler runnable. Package added and removed broadcasts reach mCallBack through
 * SystemActionReceiver: it is registered in onCreate and removed in onDestroy.
 */
package com.talletia.heartyservice.apksmanager;

import android.annotation.SuppressLint;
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
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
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
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.utils.NameFilter;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SystemActionReceiver;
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
 * Implements ListViewCallBacks so that the adapter calls updateViewInfo to bind every app row it
 * shows.
 */
public class InstalledAppsActivity extends AbstractHeartyActivity implements
        MultiSubListAdapter.ListViewCallBacks {
    private static final String TAG = "InstalledAppsActivity";

    private ListView mListView = null;
    private Menu mMenu = null;
    private ProgressDialog mProgressDialog = null;
    private PackageManager mPackageManager = null;
    /**
     * The list model holding both groups and the current selection. It is created once in onCreate
     * and emptied and refilled by loadData.
     */
    private InstalledApps installedApps;
    /**
     * Set when the details screen of an app is opened successfully. onResume then forces a fresh
     * size load for that item and clears this field, so a storage change made on that screen shows
     * up in the row.
     */
    private SoftwareListItem mCurShowItemInfo = null;

    /**
     * Set once in onCreate from a permission check. It decides whether the menu entry that enters
     * multi-select uninstall mode is shown.
     */
    private boolean mHasDeletePackagePermission = false;
    private LayoutInflater mLayoutInflater;
    /**
     * The batch uninstall task that is currently running, or null. cancelUninstallAppsTask cancels
     * it and drops the reference before a new one is started.
     */
    private UninstallAppsTask mUninstallAppsTask = null;

    /**
     * Starts at -1, meaning no order has been applied yet, so the first sortList(NAME_INDEX) in
     * loadData always sorts. It is also the checked entry in the sort dialog, and -1 leaves no
     * entry checked.
     */
    private int mCurOrderType = -1;
    /**
     * These indices match the positions in the sort dialog's choice array, because the dialog
     * passes its clicked index straight to sortList.
     */
    public static final int NAME_INDEX = 0;
    public static final int TIME_INDEX = 1;
    public static final int SIZE_INDEX = 2;
    /**
     * False while sizes are still being loaded and true after mAsynLoadSize reports that it has
     * finished. refreshMenu keeps the sort entry disabled until it is true. addPackage0 and
     * onResume set it back to false when they queue new size work.
     */
    private boolean mFinishLoad = false;
    private SearchView searchText;
    private Toolbar toolbar;
    /**
     * Package-name-to-icon map taken from InstalledPackages. Each row looks its icon up here, and
     * on a miss the map is passed to an AppIconDetail job on mAsynLoadIcon.
     */
    private Map<String, Drawable> appIconPool;
    /**
     * Its pattern is replaced on every change of the search query. refreshList passes both groups
     * through it before filling the adapter.
     */
    private NameFilter nameFilter = new NameFilter();
    private LinearLayout mBottomBarButton;
    Button mButton1;
    Button mButton2;
    /**
     * NORMAL shows a per-row uninstall button and opens app details on tap. SELECTED shows row
     * checkboxes, the select-all action and the bottom Cancel/Uninstall bar.
     */
    protected enum State {
        NORMAL, SELECTED
    }

    /**
     * Subtitle shown in selection mode, such as the selected count. It is restored when the search
     * view collapses.
     */
    private String mCurrentSubTitle = "";
    private StorageManager sm = null;
    private StorageStatsManager stats = null;
    private Context mContext;
    private MenuItem mSearchMenuItem;
    /**
     * Per adapter position: the live selected flag, including rows changed by a drag that is still
     * in progress. everySelectItems holds the state committed at the end of the last gesture, and
     * a drag uses it to restore rows it leaves. initData(count) keeps both lists the same size as
     * the adapter.
     */
    private ArrayList<Boolean> selectItems;
    private ArrayList<Boolean> everySelectItems;
    /**
     * Screen height in pixels. The touch listener treats a finger below the list but still within
     * this height as being in the bottom auto-scroll zone.
     */
    private int mDMHeight;
    /**
     * Adapter position of the row whose uninstall button was last tapped. refreshList scrolls to
     * the row just above it after the list is rebuilt.
     */
    private int mPosition = 0;
    /**
     * The checkbox last bound at each adapter position, or null if none has been bound yet. The
     * touch listener hit-tests against it to decide whether a gesture starts a drag-selection.
     */
    private ArrayList<CheckBox> mCheckBoxs;

    /**
     * Null until loadData calls setCurState(State.NORMAL).
     */
    protected State mCurState = null;

    boolean lastStatus = false;

    /**
     * Handles a package-removed broadcast. The screen is redrawn only when the package was
     * actually found in a group or in the selection.
     */
    private void removePackage(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            boolean hasDel = installedApps.removePackage(pkg);
            if (hasDel) {
                refreshUI();
                refreshList();
            }
        }
    }

    /**
     * Returns true and adds the package when the display filter does not reject it. A package the
     * filter rejects is left out, and false is returned.
     */
    private boolean addPackage(PackageInfo pi) {

        boolean isFilter = new InstalledAppsDisplayManager.PkgDisplayFilter().filter(pi);
        if (!isFilter) {
            addPackage0(pi);
            return true;
        }

        return false;
    }

    /**
     * Builds a list item with size -1, which marks the size as unknown, and queues a size load for
     * it. If the label cannot be loaded, the exception is printed and the app name stays unset.
     */
    private void addPackage0(PackageInfo pi) {
        SoftwareListItem item = new SoftwareListItem();
        item.setVersion(pi.versionName);
        item.formatVersion();
        item.setPackageName(pi.packageName);
        try {
            item.setAppName((String) pi.applicationInfo
                    .loadLabel(mPackageManager));
        } catch (Exception e) {
            e.printStackTrace();
        }

        item.setSize(-1);
        item.lastUpdateTime = pi.lastUpdateTime;
        installedApps.addPackage(item);
        // Reset so that the sort entry stays disabled until the loader reports that the new size
        // work is done.
        mFinishLoad = false;
        // The job has no text view, so loadDetailAndNeedRefresh returns false for it and only the
        // item's size is updated.
        mAsynLoadSize.loadItemDetail(new SizeDetail(null, item, false));
    }

    /**
     * Handles a package-added broadcast, which also arrives for an update or reinstall of a
     * package already listed. Removing first keeps the package from appearing twice. The screen is
     * redrawn when either step changed something, so a package that is now filtered out still
     * disappears.
     */
    private void addPackage(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            boolean hasAdd = false;
            hasAdd |= installedApps.removePackage(pkg);
            hasAdd |= addPackage(InstalledPackages.getPackageInfo(pkg));

            if (hasAdd) {
                refreshUI();
                refreshList();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPackageManager = getPackageManager();
        sm = (StorageManager) getSystemService(STORAGE_SERVICE);
        stats = (StorageStatsManager) getSystemService(STORAGE_STATS_SERVICE);
        installedApps = new InstalledApps();
        InstalledPackages installedPackages = InstalledPackages.getInstance();
        appIconPool = installedPackages.getAllAppsIcon();
        mContext = this;
        mLayoutInflater = LayoutInflater.from(this);
        setContentView(R.layout.common_list_layout_sink);

        ProgressBar loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        loading_progress.setIndeterminateDrawable(progressDrawable);

        TextView instruction_text = (TextView)findViewById(R.id.instruction_text);
        instruction_text.setText(getString(
                R.string.installed_app_tip));
        // Whether this app holds DELETE_PACKAGES decides if multi-select uninstall is offered,
        // since UninstallAppsTask calls PackageManager.deletePackage directly.
        final int result = mPackageManager.checkPermission(
                android.Manifest.permission.DELETE_PACKAGES, getPackageName());
        if (result == PackageManager.PERMISSION_GRANTED) {
            mHasDeletePackagePermission = true;
        }
        initToolbar(getString(R.string.installed_software_label));
        initListView();
        initMenuBtns();
        loadData();
        registerReceivers();
        // Reports a usage event for the uninstall feature to the analytics tracker each time the
        // screen is created.
        Bundle bundle = new Bundle();
        bundle.putString("function_name", "uninstall");
        bundle.putString("path", "Optimize");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);
    }

    private void initToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(title);
        setActionBar(toolbar);
    }

    /**
     * initData() must run first because it creates the flag lists and the checkbox list.
     * initData(count) then sizes them to the adapter, which starts with no data, and refreshList
     * sizes them again once the apps are loaded.
     */
    private void initListView() {
        initData();
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setEmptyView(findViewById(android.R.id.empty));
        mListView.setDivider(null);
        TextView emptyText = (TextView)findViewById(R.id.empty_text);
        emptyText.setText(R.string.software_manager_no_record);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_empty_apk,0,0);
        mAdapter = new AutorunMultiSubListAdapter(this,null);
        mAdapter.setListViewCallBacks(this);
        mListView.setAdapter(mAdapter);
        // The touch listener implements drag-selection over the checkbox column.
        mListView.setOnTouchListener(touchListener);
        initData(mAdapter.getCount());
    }

    /**
     * button1 leaves selection mode, which clears the selection. button2 starts uninstalling the
     * currently selected apps.
     */
    private View.OnClickListener bottomButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.string.cancel:
                case R.id.button1:
                    setCurState(State.NORMAL);
                    break;
                case R.string.software_manager_uninstall:
                case R.id.button2:
                    showUninstallDialog(installedApps.selected2DelApps);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Wires both bottom-bar buttons to one listener and hides the bar. updateBottomVisible shows
     * it again only in SELECTED state.
     */
    private void initMenuBtns() {

        mBottomBarButton = (LinearLayout)findViewById(R.id.bottom_bar_panel_mfv);
        mButton1 = (Button)mBottomBarButton.findViewById(R.id.button1);
        if(mButton1 != null){
            mButton1.setOnClickListener(bottomButtonClickListener);
            mButton1.setText(R.string.cancel);
            mButton1.setAllCaps(true);
        }
        mButton2 = (Button)mBottomBarButton.findViewById(R.id.button2);
        if(mButton2 != null){
            mButton2.setOnClickListener(bottomButtonClickListener);
            mButton2.setText(R.string.software_manager_uninstall);
            mButton2.setAllCaps(true);
        }
        mBottomBarButton.setVisibility(View.GONE);
    }

    /**
     * The package name is the scheme-specific part of the broadcast's "package:" data URI. Added
     * and removed packages are routed to addPackage and removePackage.
     */
    private SystemActionReceiver.CallBack mCallBack = new SystemActionReceiver.CallBack() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                addPackage(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                String packageName = intent.getData().getSchemeSpecificPart();
                removePackage(packageName);
            }
        }
    };

    private void registerReceivers() {
        SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_ADDED,
                "package", mCallBack);
        SystemActionReceiver.addCallBack(Intent.ACTION_PACKAGE_REMOVED,
                "package", mCallBack );
    }

    private void unregisterReceivers() {
        SystemActionReceiver.removeCallBack(Intent.ACTION_PACKAGE_ADDED,
                mCallBack);
        SystemActionReceiver.removeCallBack(Intent.ACTION_PACKAGE_REMOVED,
                mCallBack);
    }

    /**
     * Passing true forces the size to be reloaded even though the item already has one, because
     * SizeDetail otherwise skips items whose size is known.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mCurShowItemInfo != null) {
            mFinishLoad = false;
            mAsynLoadSize.loadItemDetail(new SizeDetail(null, mCurShowItemInfo, true));
            mCurShowItemInfo = null;
        }
    }

    /**
     * The reference is cleared right after cancel(true). When onCancelled later calls onFinish,
     * the task is therefore no longer current, so a task replaced or stopped here does not dismiss
     * the dialog or reset the state.
     */
    private void cancelUninstallAppsTask() {
        if (mUninstallAppsTask != null) {
            mUninstallAppsTask.cancel(true);
            mUninstallAppsTask = null;
        }
    }

    /**
     * Stops both detail loaders, the package callbacks, any pending auto-scroll runnable, the
     * progress dialog and the uninstall task before the activity goes away, and clears the shared
     * icon pool.
     */
    @Override
    protected void onDestroy() {
        mAsynLoadSize.destroy();
        mAsynLoadIcon.destroy();
        unregisterReceivers();
        handler.removeCallbacks(runnable);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        cancelUninstallAppsTask();
        InstalledPackages.getInstance().clearAppIconPool();
        super.onDestroy();
    }

    /**
     * While apps are being selected, back only leaves selection mode. Otherwise the default back
     * handling runs, and any exception it throws is logged rather than propagated.
     */
    @Override
    public void onBackPressed() {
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
     * Opens the system app-info screen. The item is remembered only if startActivity succeeds, so
     * that onResume reloads its size.
     */
    private void showInstalledAppDetails(SoftwareListItem item) {
        String pkg = item.getPackageName();
        Intent intent = null;
        // In Gingerbread (Android 2.3) we can use the new App info settings
        // action.
        if (Build.VERSION.SDK_INT < 9) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", pkg);
            intent.putExtra("pkg", pkg);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + pkg));
        }
        try {
            startActivity(intent);
            mCurShowItemInfo = item;
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * The size loader. Its finish callback refreshes the menu once per round of loading, enabling
     * the sort entry; later finishes are ignored until mFinishLoad is reset to false.
     */
    private AsynLoadDetail mAsynLoadSize = new AsynLoadDetail() {

        @Override
        protected void loadDetailTaskFinish() {
            if (!mFinishLoad) {
                Log.i(TAG, "Robin loadDetail finish _____");
                mFinishLoad = true;
                refreshMenu();
            }
        }
    };

    /**
     * The icon loader. Its finish callback only writes a log line.
     */
    private AsynLoadDetail mAsynLoadIcon = new AsynLoadDetail() {

        @Override
        protected void loadDetailTaskFinish() {
            Log.i(TAG, "Robin loadIcon finish _____");
        }
    };

    /**
     * Rebuilds the adapter contents. The recently-unused group comes first under its own heading,
     * and only then does the second group get the "other" heading; without the first group, the
     * second is added with a null title. The instruction panel is shown only while the first group
     * has matches.
     */
    private void refreshList() {
        mAdapter.clearSuject();
        String title = null;
        List<CommonListItem> list = nameFilter
                .filter(installedApps.infrequentlyApps);
        if (list.size() > 0) {
            mAdapter.addSubjectDynamic(getString(R.string.recent_not_use_app),
                    list);
            title = getString(R.string.category_other);
            findViewById(R.id.instruction).setVisibility(View.VISIBLE);
            findViewById(R.id.close).setVisibility(View.GONE);
        } else {
            findViewById(R.id.instruction).setVisibility(View.GONE);
        }
        list = nameFilter.filter(installedApps.frequentlyApps);
        if (list.size() > 0) {
            mAdapter.addSubjectDynamic(title, list);
        }
        Log.i(TAG, "Robin mAdapter.count = " + mAdapter.getCount()+",mPosition="+mPosition);
        // The list is rebuilt on every search, sort, install or removal, and the per-position
        // selection flags are rebuilt from the current selection to match the new row count.
        initData(mAdapter.getCount());
        // The flags are restored from selected2DelApps by item identity, so selected apps stay
        // checked after filtering or sorting moves them to new positions.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            boolean selected = installedApps.selected2DelApps.contains(mAdapter.getItem(i));
            selectItems.set(i, selected);
            everySelectItems.set(i, selected);
        }
        // For example, after the uninstall button on row 7 is used, the list is positioned at row
        // 6 when it is rebuilt. Position 0 leaves the scroll position unchanged.
        if(mPosition >=1 ){
            mListView.setSelection(mPosition-1);
        }

        // The header empty view is visible only when the adapter has no rows, for example when the
        // search pattern matches no app.
        View empty_view = findViewById(R.id.header_empty_view);
        empty_view.setVisibility(mAdapter.getCount() != 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the menu for one of three cases: no apps at all, in which case everything is hidden;
     * selection mode, where only select-all is shown; or normal mode. It does nothing until
     * onCreateOptionsMenu has stored the menu.
     */
    private void refreshMenu() {
        if (mMenu != null) {
            if (installedApps.isEmpty()) {
                MenuItem miSelAllItem = mMenu.findItem(R.id.select_all);
                miSelAllItem.setVisible(false);
                mMenu.findItem(R.id.unInstalled).setVisible(false);
                mMenu.findItem(R.id.sortOperator).setVisible(false);
                mMenu.findItem(R.id.default_setting).setVisible(false);
            } else if (mCurState == State.SELECTED) {
                MenuItem item = mMenu.findItem(R.id.select_all);
                item.setVisible(true);
                View view = item.getActionView();
                // The select-all view is activated when every app is selected. For example, 12 of
                // 12 selected activates it, and 11 of 12 does not.
                if(installedApps.size() <= installedApps.selected2DelApps.size()){
                    view.setActivated(true);
                } else {
                    view.setActivated(false);
                }

                mMenu.findItem(R.id.unInstalled).setVisible(false);
                mMenu.findItem(R.id.sortOperator).setVisible(false);
                mMenu.findItem(R.id.default_setting).setVisible(false);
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
                // Sorting stays disabled until sizes have loaded, because one sort order compares
                // sizes.
                if (mFinishLoad) {
                    item.setEnabled(true);
                } else {
                    item.setEnabled(false);
                }

                item = mMenu.findItem(R.id.default_setting);
                if (mHasDeletePackagePermission || mFinishLoad) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }
        }
    }

    /**
     * Updates the selection subtitle and the uninstall button, bottom-bar visibility and menu,
     * then asks the adapter to redraw. The uninstall button is disabled while nothing is selected.
     */
    private void refreshUI() {
        if (mCurState == State.SELECTED) {
            if (installedApps.selected2DelApps.isEmpty()) {
                mButton2.setEnabled(false);
                mCurrentSubTitle = getString(R.string.tap_to_select);
            } else {
                mButton2.setEnabled(true);
                mCurrentSubTitle = Integer
                        .toString(installedApps.selected2DelApps.size())
                        + " "
                        + getString(R.string.apks_selected);
            }
            toolbar.setSubtitle(mCurrentSubTitle);
        }
        updateBottomVisible();
        refreshMenu();
        mAdapter.notifyDataSetChanged();
    }

    private void updateBottomVisible() {
        mBottomBarButton.setVisibility(
                (mCurState == State.SELECTED) ? View.VISIBLE
                        : View.GONE);
    }

    /**
     * Does the same updates as refreshUI but without notifyDataSetChanged. updateViewInfo calls it
     * while a row is being bound.
     */
    private void onItemClick() {
        if (mCurState == State.SELECTED) {
            if (installedApps.selected2DelApps.isEmpty()) {
                mButton2.setEnabled(false);
                mCurrentSubTitle = getString(R.string.tap_to_select);
            } else {
                mButton2.setEnabled(true);
                mCurrentSubTitle = Integer
                        .toString(installedApps.selected2DelApps.size())
                        + " "
                        + getString(R.string.apks_selected);
            }
            toolbar.setSubtitle(mCurrentSubTitle);
            updateBottomVisible();
        }
        refreshMenu();
    }

    /**
     * Resets only the position flags. Callers clear selected2DelApps themselves.
     */
    private void clearSelected() {
        for (int i = 0; i < selectItems.size(); i++) {
            selectItems.set(i, false);
            everySelectItems.set(i, false);
        }
    }

    /**
     * Toggles select-all. When the selection already covers every app it is cleared; otherwise
     * every row currently in the adapter is added. With a search filter active, only the rows that
     * match are added: for example, with 20 apps and 5 shown, the selection becomes 5, and the
     * next tap adds rather than clears.
     */
    private void clickSelectAll() {
        if (installedApps.selected2DelApps.size() >= installedApps.size()) {
            installedApps.selected2DelApps.clear();
            clearSelected();
        } else {
            for (int i = 0; i <mAdapter.getCount() ; i++) {
                SoftwareListItem softwareListItem = (SoftwareListItem) mAdapter.getItem(i);
                selectItems.set(i,true);
                everySelectItems.set(i,true);
                if (!installedApps.selected2DelApps.contains(softwareListItem)) {
                    installedApps.selected2DelApps
                            .add(softwareListItem);
                }
            }
        }
        refreshUI();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates the select-all menu and the main menu into one menu. The select-all item works
     * through a click listener on its action view rather than through onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.select_all_menu, menu);
        menuInflater.inflate(R.menu.installed_software_popumenu, menu);
        mMenu = menu;
        MenuItem item = mMenu.findItem(R.id.select_all);
        if(item != null){
            View view = item.getActionView();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickSelectAll();
                }
            });
        }

        mSearchMenuItem = menu.findItem(R.id.search);
        if(mSearchMenuItem != null){
            searchText = (SearchView) mSearchMenuItem.getActionView();
            searchText.setQueryHint(getString(R.string.search));
            mSearchMenuItem.collapseActionView();

            // Expanding the search view blanks the title and subtitle. Collapsing restores them,
            // keeping the selection subtitle only while in selection mode.
            MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    updateToolBarTitle("", "");
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (mCurState == State.NORMAL)
                        mCurrentSubTitle = "";
                    updateToolBarTitle(getString(R.string.installed_software_label),
                            mCurrentSubTitle);
                    return true;
                }
            });

            // Every change to the text re-filters and rebuilds the list at once. Submit returns
            // false so the SearchView handles it by default.
            searchText.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    String pattern = s.toString();
                    nameFilter.setPattern(pattern);
                    refreshList();
                    return true;
                }
            });
        }
        refreshMenu();
        return super.onCreateOptionsMenu(menu);
    }

    private void updateToolBarTitle(String string, String subTitle) {
        toolbar.setTitle(string);
        toolbar.setSubtitle(subTitle);
    }

    /**
     * Uninstall enters selection mode and sort opens the sort dialog. Any other item goes to the
     * superclass, and true is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.unInstalled:
            Log.e(TAG, "onOptionsItemSelected: unInstalled ");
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

    /**
     * The dialog's clicked index is used directly as the order type for sortList, then the list is
     * rebuilt and the dialog closes.
     */
    private void showSortBoxDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sort_by).setSingleChoiceItems(
                R.array.sort_type_intalled, mCurOrderType,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sortList(which);
                        refreshList();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * Sorts each group separately with the same comparator, so the two groups never mix. Nothing
     * happens when the requested order is already applied, when there are no apps, or while in
     * selection mode; mCurOrderType changes only when a sort actually runs.
     */
    public void sortList(int order) {
        Log.i(TAG, "sortList" + order);
        if (mCurOrderType != order && !installedApps.isEmpty()
                && mCurState != State.SELECTED) {
            mCurOrderType = order;
            Log.i(TAG, "sortList mCurOrderType:" + mCurOrderType);
            switch (order) {
            case NAME_INDEX:
                Collections.sort(installedApps.frequentlyApps,
                        SoftwareListItem.NAME_COMPARATOR);
                Collections.sort(installedApps.infrequentlyApps,
                        SoftwareListItem.NAME_COMPARATOR);
                break;
            case TIME_INDEX:
                Collections.sort(installedApps.frequentlyApps,
                        SoftwareListItem.TIME_COMPARATOR);
                Collections.sort(installedApps.infrequentlyApps,
                        SoftwareListItem.TIME_COMPARATOR);
                break;
            case SIZE_INDEX:
                Collections.sort(installedApps.frequentlyApps,
                        SoftwareListItem.SIZE_COMPARATOR);
                Collections.sort(installedApps.infrequentlyApps,
                        SoftwareListItem.SIZE_COMPARATOR);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Leaving selection mode clears both the selection and the flags. The title is restored only
     * when the search view is not expanded, so an open search keeps its blank title. refreshUI
     * runs even when the state did not change.
     */
    private void setCurState(State state) {
        if (mCurState != state) {
            mCurState = state;
            if (mCurState != State.SELECTED) {
                installedApps.selected2DelApps.clear();
                clearSelected();
                mCurrentSubTitle = "";
                if(mSearchMenuItem == null || !mSearchMenuItem.isActionViewExpanded()){
                    updateToolBarTitle(getString(R.string.installed_software_label),
                            mCurrentSubTitle);
                }
            }
            updateBottomVisible();
        }
        refreshUI();
    }

    /**
     * Adds every package the display manager reports, without the per-package filter that
     * addPackage(PackageInfo) applies.
     */
    private void loadData0() {
        for (PackageInfo info : InstalledAppsDisplayManager
                .getDisplayPkg()) {
            addPackage0(info);
        }
    }

    /**
     * Rebuilds the model from scratch. sortList runs before setCurState because mCurState is still
     * null on the first call, which passes sortList's not-in-selection check.
     */
    private void loadData() {
        installedApps.clear();
        loadData0();
        sortList(NAME_INDEX);
        setCurState(State.NORMAL);
        refreshList();
    }

    /**
     * Caches the views of an app row in the row's tag so that recycled rows skip findViewById.
     */
    private static class BodyViewHolder {
        ImageView mIcon;
        TextView mTitle;
        TextView mSummary;
        CheckBoxZTE mCheck;
        View divider;
        Button mButton;
    }

    /**
     * A convertView that is null, a TextView or a LinearLayout is not reused; a new app row is
     * inflated and given a holder. Every other convertView is expected to carry a BodyViewHolder
     * from an earlier inflation.
     */
    @Override
    public View updateViewInfo(CommonListItem listItem, int position, View convertView,
                               ViewGroup parent) {
        if (convertView == null || convertView instanceof TextView || convertView instanceof LinearLayout) {
            convertView = mLayoutInflater.inflate(
                    R.layout.app_item, parent, false);
            BodyViewHolder holder = new BodyViewHolder();
            holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.mTitle = (TextView) convertView
                    .findViewById(R.id.title_text);
            holder.mSummary = (TextView) convertView
                    .findViewById(R.id.summary_text);
            holder.mCheck = (CheckBoxZTE) convertView.findViewById(R.id.check);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.mButton = (Button)convertView.findViewById(R.id.button);
            convertView.setTag(holder);
        }

        final SoftwareListItem item = (SoftwareListItem) listItem;
        BodyViewHolder holder = (BodyViewHolder) convertView.getTag();
        if (item != null && holder != null) {
            // The checkbox is not clickable itself; selection changes go through the row click
            // listener and the touch listener.
            holder.mCheck.setClickable(false);
            String pkgName = item.getPackageName();
            Drawable icon = null;
            if (appIconPool == null)
                appIconPool = InstalledPackages.getInstance().getAllAppsIcon();

            if (appIconPool != null) {
                icon = appIconPool.get(pkgName);
            }

            // On a cache miss the icon view is tagged with the package name before the
            // asynchronous icon job is queued.
            if (icon == null) {
                holder.mIcon.setTag(pkgName);
                mAsynLoadIcon.loadItemDetail(new AppIconDetail(holder.mIcon,
                        item, appIconPool));

            } else {
                holder.mIcon.setImageDrawable(icon);
            }

            holder.divider.setVisibility(View.GONE);

            if ((installedApps.infrequentlyApps.size() > 0 && installedApps.frequentlyApps.size() > 0)) {
                if (position == installedApps.infrequentlyApps.size()) {
                    holder.divider.setVisibility(View.GONE);
                }
            }

            holder.mTitle.setText(item.getAppName());

            // A known size is shown formatted together with the version. Otherwise only the
            // version is shown and the summary is tagged with the item, because
            // SizeDetail.refreshDetailUI writes only while the tag is still that item, so a
            // recycled row now showing another app is not overwritten.
            if (item.getSize() > 0) {
                holder.mSummary.setText(StringUtils.byteConverse2GMK(
                        Build.VERSION.SDK_INT, HeartyServiceApp.getApplication(),item.getSize())
                        + "   " + item.getVersion());
                holder.mSummary.setTag(null);
            } else {
                holder.mSummary.setText(item.getVersion());
                holder.mSummary.setTag(item);
                mAsynLoadSize.loadItemDetail(new SizeDetail(holder.mSummary,
                        item, false),true);

            }

            // In selection mode the position flag decides whether the item is in selected2DelApps.
            // This is how changes made by the touch listener in selectItems reach the real
            // selection: notifyDataSetChanged rebinds the visible rows. The flag list must cover
            // this position.
            if (mCurState == State.SELECTED) {
                holder.mCheck.setVisibility(View.VISIBLE);
                ArrayList<Boolean> list = getSelectItems();
                if (list.size() != 0) {
                    Log.i(TAG, "Robin list.size = " + list.size());
                    if (list.get(position)) {
                        Log.i(TAG, "Robin list.size = " + list.size()
                                + ", pos = " + position);
                        if (!installedApps.selected2DelApps.contains(item)) {
                            installedApps.selected2DelApps.add(item);
                        }
                    } else {
                        if (installedApps.selected2DelApps.contains(item)) {
                            installedApps.selected2DelApps.remove(item);
                        }
                    }
                    onItemClick();
                }
                if (installedApps.selected2DelApps.contains(item)) {
                    holder.mCheck.setChecked(true);
                } else {
                    holder.mCheck.setChecked(false);
                }
                holder.mButton.setVisibility(View.GONE);
                holder.mButton.setOnClickListener(null);
            } else {
                holder.mCheck.setVisibility(View.GONE);
                holder.mButton.setVisibility(View.VISIBLE);
                // In normal mode the row's button starts the system uninstall flow for this app
                // and records the position for refreshList.
                holder.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uninstallAppBySystemUI(item.getPackageName());
                        mPosition = position;
                    }
                });
            }
            // Records this row's checkbox for the touch listener's hit test. Positions past the
            // end of the list are ignored.
            if(position <= mCheckBoxs.size()-1)
                mCheckBoxs.set(position, holder.mCheck);
            final BodyViewHolder finalHolder = holder;
            // In selection mode a tap toggles the item. remove returning true means it was
            // selected, so the else branch unselects; otherwise the item is added. Outside
            // selection mode a tap opens the app's details.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurState == State.SELECTED) {
                        if (!installedApps.selected2DelApps.remove(item)) {
                            installedApps.selected2DelApps.add(item);
                            selectItems.set(position,true);
                            finalHolder.mCheck.setChecked(true);
                        }else{
                            selectItems.set(position,false);
                            finalHolder.mCheck.setChecked(false);
                        }
                        onItemClick();
                    } else {
                        showInstalledAppDetails(item);
                    }
                }
            });

        }
        return convertView;
    }

    /**
     * Opens the system uninstall confirmation. If the user confirms, the removal comes back as a
     * package-removed broadcast handled by mCallBack.
     */
    private void uninstallAppBySystemUI(String pkg) {
        Intent i = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Does nothing for a null or empty list. A single app goes through the system uninstall
     * screen. Several apps first need confirmation and are then deleted directly by
     * UninstallAppsTask; the message is the count followed by the confirmation string, for example
     * "3" plus that text.
     */
    private void showUninstallDialog(List<CommonListItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        if (list.size() == 1) {
            uninstallAppBySystemUI(
                    ((SoftwareListItem)list.get(0)).getPackageName());
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.software_manager_uninstall);
            builder.setMessage(Integer.toString(list.size())
                    + getString(R.string.software_manager_uninstall_dialog));
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.sure,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            uninstallApps(list);
                        }
                    });
            builder.show();
        }
    }

    /**
     * The dialog is created once and reused. Any dismissal, whether by back or by onFinish,
     * cancels the current uninstall task; touching outside it does not dismiss it.
     */
    private void initProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new HSProgressDialog(mContext);
            mProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelUninstallAppsTask();
                        }
                    });
        }
    }

    /**
     * Copies the package names into a new list, so the task does not iterate the live selection
     * list. Any earlier task is cancelled before the new one is started on the thread pool.
     */
    private void uninstallApps(List<CommonListItem> list) {
        ArrayList<String> pkgList = new ArrayList<String>();
        for (CommonListItem item : list) {
            pkgList.add(((SoftwareListItem)item).getPackageName());
        }

        initProgressDialog();
        cancelUninstallAppsTask();
        mUninstallAppsTask = new UninstallAppsTask(pkgList);
        mUninstallAppsTask
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One size-loading job for one item, optionally bound to the summary view that should show the
     * result. equals and hashCode identify a job by its item and by whether it has a text view.
     */
    private class SizeDetail implements AsynLoadDetail.Detail {
        TextView mTextView;
        SoftwareListItem mItem;
        boolean mForceLoad;

        public SizeDetail(TextView textView, SoftwareListItem item,
                          boolean forceLoad) {
            mTextView = textView;
            mItem = item;
            mForceLoad = forceLoad;
        }

        /**
         * Returns -1 when the package is no longer installed.
         */
        private int getUid(String pakName) {
            int uid = -1;
            try {
                ApplicationInfo ai = mPackageManager.getApplicationInfo(
                        pakName, PackageManager.GET_META_DATA);
                uid = ai.uid;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return uid;
        }

        @SuppressLint("NewApi")
        @Override
        public boolean loadDetailAndNeedRefresh() {
            if (mItem.getSize() < 0 || mForceLoad) {
                try {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        File files = getFilesDir();
                        // API level 26
                        Method getUuidForPath = StorageManager.class.getMethod("getUuidForPath", File.class);
                        UUID uuid = (UUID) getUuidForPath.invoke(sm, files);
                        int uid = getUid(mItem.getPackageName());
                        StorageStats storageStats = stats.queryStatsForUid(uuid, uid);
                        long appSize = storageStats.getAppBytes();
                        long cacheSize = storageStats.getCacheBytes();
                        long dataSize = storageStats.getDataBytes() - cacheSize;
                        // app + cache + (data - cache) is app + data. For example, app 40 MB and
                        // data 25 MB including 5 MB of cache gives 40 + 5 + 20 = 65 MB.
                        long size = appSize + cacheSize + dataSize;
                        mItem.setSize(size);
                    }else {
                        PackageStatsObserver observer = new PackageStatsObserver();
                        // The lock is taken before the request is sent. Because the observer's
                        // callback sets its flag under the same lock, and wait releases it, a
                        // reply that arrives before the loop starts is seen through isDone rather
                        // than lost.
                        synchronized (observer) {
                            mPackageManager.getPackageSizeInfo(
                                    mItem.getPackageName(), observer);
                            Log.d(TAG, "getPackageSizeInfo ," + mItem.getPackageName());
                            long waitTime = 0;
                            // Waits in 10-second steps up to one minute, which is at most six
                            // waits. The observer stores the size on the item itself.
                            while (!observer.isDone() && waitTime < MAX_WAIT_TIME) {
                                observer.wait(WAIT_TIME_INCR);
                                waitTime += WAIT_TIME_INCR;
                            }

                            if (!observer.isDone()) {
                                throw new GetSizeTimeoutException(
                                        "Timed out waiting for PackageStatsObserver.onGetStatsCompleted");
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }

            // True only when there is a view to update and a positive size, meaning
            // refreshDetailUI has something to show.
            return (mTextView != null && mItem.getSize() > 0);
        }

        /**
         * Writes only while the view's tag is still this item, since a recycled row may now show
         * another app. A size of zero or less falls back to showing just the version.
         */
        @Override
        public void refreshDetailUI() {
            if (mItem == mTextView.getTag()) {
                if (mItem.getSize() > 0) {
                    mTextView.setText(StringUtils.byteConverse2GMK(
                            Build.VERSION.SDK_INT, HeartyServiceApp.getApplication(),mItem.getSize())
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

        /**
         * Two jobs are equal when they share the same item instance and either both have a text
         * view or both lack one.
         */
        @Override
        public boolean equals(Object object) {
            if (object == null || !(object instanceof SizeDetail)) {
                return false;
            }

            SizeDetail other = (SizeDetail) object;
            if (other.mItem != mItem) {
                return false;
            }

            return (mTextView == null && other.mTextView == null)
                    || (other.mTextView != null && mTextView != null);
        }

        @Override
        public int hashCode() {
            return mItem.hashCode();
        }

        /**
         * Receives the pre-O size callback. It sums only the positive cache, code and data sizes
         * and stores the total on the item, then wakes the waiting loader thread.
         */
        class PackageStatsObserver extends IPackageStatsObserver.Stub {
            private boolean doneFlag = false;

            @Override
            public void onGetStatsCompleted(PackageStats pStats,
                                            boolean succeeded) throws RemoteException {
                synchronized (this) {
                    doneFlag = true;
                    long totalSize = 0;
                    if (pStats.cacheSize > 0) {
                        totalSize += pStats.cacheSize;
                    }
                    if (pStats.codeSize > 0) {
                        totalSize += pStats.codeSize;
                    }
                    if (pStats.dataSize > 0) {
                        totalSize += pStats.dataSize;
                    }
                    mItem.setSize(totalSize);
                    notifyAll();
                }
            }

            public boolean isDone() {
                return doneFlag;
            }
        }
    }

    class Model{
        private String s;
        public Model(String str){
            s = str;
        }

    }

    /**
     * Thrown inside loadDetailAndNeedRefresh when the size reply does not arrive within
     * MAX_WAIT_TIME. The same method catches and logs it.
     */
    private static class GetSizeTimeoutException extends Exception {
        GetSizeTimeoutException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Deletes the given packages one after another on a background thread and shows progress in
     * mProgressDialog. Progress is published before each delete, so with 3 packages the bar reads
     * 1, 2 and 3 of 3 as each one starts.
     */
    private class UninstallAppsTask extends AsyncTask<Void, String, Void> {
        List<String> mPkgList = null;
        int mProgerss = 0;

        UninstallAppsTask(List<String> pkgList) {
            mPkgList = pkgList;
        }

        @Override
        protected void onPreExecute() {
            // Shows the dialog only if this task is still the current one.
            if (mUninstallAppsTask == this) {
                mProgressDialog.setMessage("");
                mProgressDialog.setMax(mPkgList.size());
                mProgressDialog.setProgress(mProgerss);
                mProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Cancellation is checked before each package and while waiting. Each delete waits
                // at most MAX_WAIT_TIME in WAIT_TIME_INCR steps. A timeout throws out of the loop,
                // so the remaining packages are not attempted and the exception is logged.
                for (String pkg : mPkgList) {
                    if (isCancelled()) {
                        break;
                    }

                    publishProgress(InstalledPackages.getAppName(pkg));

                    PackageDeleteObserver observer = new PackageDeleteObserver();
                    synchronized (observer) {
                        // Deletes directly through PackageManager, which needs the DELETE_PACKAGES
                        // permission checked in onCreate. The lock is already held here, so the
                        // observer's packageDeleted cannot set its flag before the wait loop
                        // checks it.
                        mPackageManager.deletePackage(pkg, observer, 0);
                        long waitTime = 0;
                        while (!observer.isDone() && waitTime < MAX_WAIT_TIME
                                && !isCancelled()) {
                            observer.wait(WAIT_TIME_INCR);
                            waitTime += WAIT_TIME_INCR;
                        }

                        if (isCancelled()) {
                            break;
                        }

                        if (!observer.isDone()) {
                            throw new PackageDeleteTimeoutException(
                                    "Timed out waiting for PackageDeleteObserver.packageDeleted");
                        }
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
            return null;
        }

        /**
         * Runs on the main thread: the message shows the app being removed, and the counter
         * advances by one per package.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            String pkgName = values[0];
            mProgressDialog.setMessage(getString(R.string.uninstalling_app,
                    pkgName));
            mProgressDialog.setProgress(++mProgerss);
        }

        /**
         * Acts only for the current task. The reference is cleared before dismiss, so the dialog's
         * dismiss listener finds no task to cancel. Returning to NORMAL clears the selection, and
         * the rows themselves go away through the package-removed broadcasts.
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
     * One minute and ten seconds. Both the size wait and the delete wait use these, so each gives
     * up after at most six waits.
     */
    public static final long MAX_WAIT_TIME = TimeUnit.MINUTES.toMillis(1);
    public static final long WAIT_TIME_INCR = TimeUnit.SECONDS.toMillis(10);

    /**
     * Marks completion under its own lock and wakes the waiting task thread. The result code
     * passed back is not examined.
     */
    private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        private boolean doneFlag = false;

        @Override
        public void packageDeleted(String packageName, int arg1)
                throws RemoteException {
        	Log.d(TAG, "packageDeleted"+ packageName);
            synchronized (this) {
                doneFlag = true;
                notifyAll();
            }
        }

        public boolean isDone() {
            return doneFlag;
        }
    }

    private static class PackageDeleteTimeoutException extends Exception {
        PackageDeleteTimeoutException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Holds the two groups and the selection. pkg2Store maps each package to the group list it
     * belongs to: the recently-unused names are mapped to infrequentlyApps at construction, and
     * any other package is mapped to frequentlyApps the first time it is added. clear() does not
     * touch this map, so a package keeps its group for the whole life of the activity.
     */
    private class InstalledApps {
        public List<CommonListItem> frequentlyApps = new ArrayList<CommonListItem>();
        public List<CommonListItem> infrequentlyApps = new ArrayList<CommonListItem>();
        public List<CommonListItem> selected2DelApps = new ArrayList<CommonListItem>();
        // hashmap:table Key is the packet name, and value is stored in the list
        private Map<String, List<CommonListItem>> pkg2Store = new HashMap<String, List<CommonListItem>>();

        public InstalledApps() {
            for (String s : InstalledAppsDisplayManager.getRecentNotUsedApp()) {
                pkg2Store.put(s, infrequentlyApps);
            }
        }

        public void clear() {
            frequentlyApps.clear();
            infrequentlyApps.clear();
            selected2DelApps.clear();
        }

        public int size() {
            return frequentlyApps.size() + infrequentlyApps.size();
        }

        public boolean isEmpty() {
            return size() == 0;
        }

        /**
         * The non-short-circuit | makes sure the package is removed from both its group and the
         * selection, even when the first removal succeeds.
         */
        public boolean removePackage(String pkgName) {
            return removeFromList(pkgName, pkg2Store.get(pkgName))
                    | removeFromList(pkgName, selected2DelApps);
        }

        /**
         * Removes the first item with the given package name. It returns false for a null name,
         * for a package with no group mapping (null list), or when nothing matches.
         */
        private boolean removeFromList(String pkgName,
                                       List<CommonListItem> list) {
            if (pkgName == null || list == null) {
                return false;
            }

            SoftwareListItem hasRemove = null;
            for (CommonListItem item : list) {
                if (((SoftwareListItem)item).packageName.equals(pkgName)) {
                    hasRemove = (SoftwareListItem) item;
                    break;
                }
            }

            return hasRemove != null && list.remove(hasRemove);
        }

        /**
         * An item whose package already has a mapping goes into the mapped list. Otherwise the
         * package is mapped to frequentlyApps and the item is added there.
         */
        public void addPackage(SoftwareListItem item) {
            if (pkg2Store.get(item.packageName) != null) {
                pkg2Store.get(item.packageName).add(item);
            } else {
                pkg2Store.put(item.packageName, frequentlyApps);
                frequentlyApps.add(item);
            }
        }
    }

    private HashMap<Integer,Model> mModels = new HashMap<>();
    /**
     * The last row handled by the current drag, or -1 between gestures. The touch listener passes
     * a touch through when the finger is off the rows and this is -1.
     */
    private int lastPosition = -1;
    /**
     * The selected state of the row where the gesture began. When true, the drag unselects every
     * row it covers; when false, it selects them.
     */
    private boolean mFirstPosState = false;
    /**
     * The row under the finger at the latest touch event. mEntryTouch marks it as fresh, and the
     * runnable uses it only once.
     */
    private int mCurrentPos = -1;
    /**
     * The last row the runnable applied, so that repeated ticks on the same row do not reapply the
     * range.
     */
    private int mRunableLastPos = -1;
    /**
     * The latest touch coordinates relative to the list, which the runnable uses to find the row
     * while the list scrolls beneath a still finger.
     */
    private int mX;
    private int mY;
    private boolean mIsSetFirstPos = false;
    private boolean mIsFirstMovePos = false;
    private boolean mIsEnterTouchDown = false;
    private boolean mEntryTouch = false;
    /**
     * Set once a gesture has started on a checkbox, so later events in the same gesture are
     * handled even after the finger leaves the checkbox column.
     */
    private boolean mHasSelected = false;
    private Handler handler = new Handler();
    private boolean isDownScroll = false;
    private boolean isUpScroll = false;
    /**
     * Pixels scrolled per runnable tick: -16 when scrolling up and 16 when scrolling down.
     */
    private int mScrollHeight = -10;
    private int mFirstTouchDownPos = -1;
    /**
     * The anchor row of the drag, set on the first move event. The range being changed always runs
     * from here to the current row.
     */
    private int mFirstTouchMovePos = -1;
    private boolean isEntryTouchMove = false;
    private AutorunMultiSubListAdapter mAdapter;


    /**
     * Auto-scroll step. It is first posted 200 ms after a move into a top or bottom zone and then
     * reposts itself every 10 ms until a move outside the zones, finger up or cancel, or onDestroy
     * removes it. Each tick applies the range for the current row, scrolls by mScrollHeight and
     * redraws.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            int pos = -1;

            // a fresh touch gives the position directly; otherwise take it
            // from the last touch point, or the edge of the touched range
            if(-1 != mCurrentPos &&mEntryTouch){
                pos = mCurrentPos;
            } else {
                pos = mListView.pointToPosition(mX, mY);

                // When the finger is outside every row, the extreme row reached so far stands in.
                // For example, a finger held below the last row while scrolling down uses
                // mMaxTouchPos.
                if (pos < 0 && isUpScroll) {
                    pos = mMinTouchPos;
                }
                if (pos < 0 && isDownScroll) {
                    pos = mMaxTouchPos;
                }
            }

            mEntryTouch = false;
            if (pos >= 0) {
                if (mRunableLastPos != pos) {
                    selectAndunselect(pos);
					mRunableLastPos = pos;
                }
            }
            mListView.scrollListBy(mScrollHeight);
            handler.postDelayed(this, 10);
            lastPosition = pos;
            mAdapter.notifyDataSetChanged();
        }
    };
	/**
	 * The lowest and highest rows reached during the current drag. They are reset to -1 at the end
	 * of each gesture.
	 */
	private int mMaxTouchPos;
	private int mMinTouchPos;
	
    // Applies the drag range to the selection states of the visible items
    private void selectAndunselect(int pos){
		// Sets every visible row between the anchor and pos, inclusive, to the opposite of the
		// starting row's state, and returns visible rows outside that range to their committed
		// state. For example, with an unselected anchor at 3, dragging to 6 selects rows 3 to 6;
		// moving back to 5 returns row 6 to its state from everySelectItems. Rows scrolled out of
		// view keep whatever value they last had.
		if(pos < mMinTouchPos){
			mMinTouchPos = pos;
		}
		if(mMaxTouchPos < pos){
			mMaxTouchPos = pos;
		}
        int firstPos;
        int endPos;
        if(pos > mFirstTouchMovePos){
            firstPos = mFirstTouchMovePos;
            endPos = pos;
        } else {
            firstPos = pos;
            endPos = mFirstTouchMovePos;
        }

        int firstVisiblePos = mListView.getFirstVisiblePosition();
        int lastVisiblePos = mListView.getLastVisiblePosition();
        for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
            if (i >= firstPos && i <= endPos) {
                if (i >= firstPos && i <= endPos) {
                    if (mFirstPosState) {
                        if (selectItems.get(i)) {
                            selectItems.set(i, false);
                        }
                    } else {
                        if (selectItems.get(i) == false) {
                            selectItems.set(i, true);
                        }
                    }
				  }
            } else {
                if (selectItems.get(i) == true && everySelectItems.get(i) != true) {
                    selectItems.set(i, false);
                }

                if (selectItems.get(i) == false && everySelectItems.get(i) == true) {
                    selectItems.set(i, true);
                }
            }
        }
    }

    /**
     * Handles only gestures that start inside the horizontal extent of a row's checkbox, or that
     * continue one already started. Any other touch returns false so the list keeps its normal
     * scrolling and clicks. Selection changes are made in selectItems and reach selected2DelApps
     * when the rows are rebound.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumeEvent = true;
            int action = event.getAction();
            int x = (int)event.getX();
            int y = (int)event.getY();

            int pos = mListView.pointToPosition((int)event.getX(), (int) event.getY());
            // The finger is not over a row and no drag is active, so the event is left to the
            // list.
            if(pos <0 && lastPosition < 0){
                return false;
            }
            // During a drag, a move outside the rows is consumed but not processed. Up and cancel
            // continue so that the gesture is still ended.
            if(pos < 0 && lastPosition >= 0){
                if(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL){
                    return true ;
                }
            }

            //judge checkBox view in screen
            boolean inLocationCheckbox = false;
            if (pos >= 0 && pos <= mCheckBoxs.size()-1) {
                CheckBox cb = mCheckBoxs.get(pos);
                inLocationCheckbox = isTouchPointInView(cb, (int)event.getRawX(), (int)event.getRawY());
            }

            if(!inLocationCheckbox && !mHasSelected){
                return false;
            }

            mCurrentPos = pos;
            mEntryTouch = true;
            mY = y;
            mX = x;
            mHasSelected = true;

            // The top zone is the upper third of the first visible child's height, and only counts
            // while the list can still scroll up. For example, a 150-pixel child gives a 50-pixel
            // zone. This relies on the list having a visible first child.
            isUpScroll =mListView.canScrollList(-1) && y < mListView.getChildAt(0).getHeight()/3 ;

            // near the bottom edge of the list, or below it
            boolean scrollIng = ((mListView.getHeight() >= y
                    && mListView.getHeight()-y <= mListView.getChildAt(0).getHeight()/3) || (mListView.getHeight() < y && y <= mDMHeight));
            //down listView scroller
            isDownScroll = mListView.canScrollList(1) && scrollIng;

            if (isUpScroll) {
                mScrollHeight = -16;
            } else {
                mScrollHeight = 16;
            }

            switch (action){
                // A down on a checkbox remembers the touched row's initial state and position. The
                // state is fixed only once per gesture through mIsEnterTouchDown.
                case MotionEvent.ACTION_DOWN:
                    if(inLocationCheckbox){
                        lastPosition = -1;
                        if(!mIsEnterTouchDown){
                            if(getSelectItems().get(pos)){
                                mFirstPosState = true;
                            }else{
                                mFirstPosState = false;
                            }
                            mIsEnterTouchDown = true;
                        }
                        mFirstTouchDownPos = pos;
                    }
                    break;

                // The first move of a gesture fixes the anchor and the range bounds. Auto-scroll
                // is started in a zone and stopped outside one. Away from the zones the range is
                // applied at once; inside them the runnable applies it.
                case MotionEvent.ACTION_MOVE:
                    if(inLocationCheckbox){
                        if(!mIsFirstMovePos){
                            mFirstTouchMovePos = pos;
                            mMinTouchPos = mFirstTouchMovePos;
                            mMaxTouchPos = mFirstTouchMovePos;
                            mIsFirstMovePos = true;
                        }
                        if(!mIsEnterTouchDown){
                            if(getSelectItems().get(pos)){
                                mFirstPosState = true;
                            }else{
                                mFirstPosState = false;
                            }
                            mIsEnterTouchDown = true;
                        }
                        isEntryTouchMove = true;
                        if(isUpScroll || isDownScroll){
                            boolean hascalls = handler.hasCallbacks(runnable);
                            if(!hascalls){
                                handler.postDelayed(runnable, 200);
                            }
                        }else{
                            if(handler != null){
                                handler.removeCallbacks(runnable);
                            }
                        }

                        // The finger has not reached a new row. On the first such event on the
                        // anchor row, that row is given the opposite of the starting state once,
                        // and then the rest of the move handling is skipped.
                        if(lastPosition == pos){
                            if(!mIsSetFirstPos){
                                if(lastPosition ==  mFirstTouchMovePos){
                                    mIsSetFirstPos = true;
                                    if(mFirstPosState){
                                        if(selectItems.get(mFirstTouchMovePos)){
                                            selectItems.set(mFirstTouchMovePos,false);
                                        }
                                    }else{
                                        if(!selectItems.get(mFirstTouchMovePos)){
                                            selectItems.set(mFirstTouchMovePos,true);
                                        }
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        }

                        if(!isUpScroll && !isDownScroll){
                            selectAndunselect(pos);
                        }
                        lastPosition = pos;
                        mAdapter.notifyDataSetChanged();
                    }else{
                        if(handler != null){
                            handler.removeCallbacks(runnable);
                        }
                    }
                    break;

                // Commits the live flags into everySelectItems. A tap with no move toggles the
                // tapped row from its starting state. Then every gesture field is reset, the
                // runnable is stopped and the rows are redrawn, which syncs selected2DelApps.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    for (int i = 0; i <mAdapter.getCount() && i <selectItems.size() ; i++) {
                        if (selectItems.get(i)) {
                            everySelectItems.set(i, true);
                        } else {
                            everySelectItems.set(i, false);
                        }
                    }

                    if(!isEntryTouchMove && action == MotionEvent.ACTION_UP){
                        if(pos == mFirstTouchDownPos){
                            if(mFirstPosState){
                                selectItems.set(pos,false);
                                everySelectItems.set(pos,false);
                            }else{
                                selectItems.set(pos,true);
                                everySelectItems.set(pos,true);
                            }
                        }
                    }

                    mIsEnterTouchDown = false;
                    lastPosition = -1;
                    mMaxTouchPos = -1;
					mMinTouchPos = -1;
                    mIsSetFirstPos = false;
                    mIsFirstMovePos = false;
                    isEntryTouchMove = false;
                    mHasSelected = false;
					mRunableLastPos = -1;
                    if(handler != null){
                        handler.removeCallbacks(runnable);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
            return consumeEvent;
        }
	};

    /**
     * Creates the three position lists and records the screen height. It is called once, from
     * initListView.
     */
    private void initData(){
        selectItems = new ArrayList<>();
        everySelectItems = new ArrayList<>();
        mCheckBoxs = new ArrayList<>();

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        mDMHeight = dm.heightPixels;
    }

    /**
     * Resets all three lists to count entries: unselected flags and no checkbox. Every rebuild
     * therefore starts from a clean slate, and refreshList then restores the flags from the
     * selection.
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

    /**
     * Returns the live list itself, so updateViewInfo reads the current drag state.
     */
    public ArrayList<Boolean> getSelectItems() {
        return selectItems;
    }

    // Only the horizontal extent of the view is checked
    private boolean isTouchPointInView(View view, int x, int y) {
        boolean inCheckBox = false;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            Log.i(TAG, "Robin touch left = " + left+", r = "+right+", t = "+top+", b = "+bottom+", x = "+x+", y = "+y);
            if (x >= left && x <= right) {
                return true;
            }
        }
        return inCheckBox;
    }
}
