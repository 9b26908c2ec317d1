/*
 * Shows the installed apps in up to three sections, protected, unprotected and smart, and lets the
 * user change each app's kill policy through a per-row spinner. LoadDataTask does the work in the
 * background. It may first apply a bulk action from the menu, then rereads the whitelist, sorts
 * each entry into a list by its allow_killed value, and sorts those lists. refreshListView then
 * runs on the UI thread: it filters the lists by the search pattern and builds a new
 * KillMultiSubListAdapter, which gets its rows from updateViewInfo. A spinner change goes through
 * changeFunctionAction, which updates the section counts, StratigyParser and the power-save mode.
 * The lists, counts, allPkgName and isModifyProtectedList are shared between the background task
 * and the UI thread. onPause saves the modify flag and the protected count, and onStop starts the
 * backup.
 */
package com.talletia.heartyservice.speedup.ui;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.AppIconDetail;
import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.AppSortComparator;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubLayout;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.utils.NameFilter;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.settings.WhiteListInfo;
import com.talletia.heartyservice.strategy.LogHelper;
import com.talletia.heartyservice.strategy.StratigyParser;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The adapter gets this activity as its ListViewCallBacks in refreshListView.
 */
public class ClearAppSettingsActivity extends AbstractHeartyActivity implements MultiSubListAdapter.ListViewCallBacks {

    /**
     * Positions in the speedup_app_setting string array. updateViewInfo maps allow_killed 4 or 5
     * to 0, 0 to 1, and 1 to 2, and changeFunctionAction maps them back the same way.
     */
    private static final int SPINNER_ITEM_ID_SMART = 0;
    private static final int SPINNER_ITEM_ID_PROTECTED = 1;
    private static final int SPINNER_ITEM_ID_KILLED = 2;

    /**
     * smart_List holds every loaded item with allow_killed 4 or 5. smart_unKill_List and
     * smart_kill_List split it into 4 and 5; refreshListView only counts them. All five lists are
     * filled in doInBackground and read on the UI thread.
     */
    private List<CommonListItem> smart_List = new ArrayList<CommonListItem>();
    private List<CommonListItem> smart_kill_List = new ArrayList<CommonListItem>();
    private List<CommonListItem> smart_unKill_List = new ArrayList<CommonListItem>();
    private List<CommonListItem> protected_List = new ArrayList<CommonListItem>();
    private List<CommonListItem> no_protected_List = new ArrayList<CommonListItem>();

    private ListView mListView;
    /**
     * Rebuilt on every refresh in the order protected, unprotected, smart. It holds only sections
     * whose filtered list is non-empty.
     */
    private List<MultiSubListAdapter.Subject> subjects;
    private MultiSubListAdapter.Subject protectedSubject;
    private MultiSubListAdapter.Subject unprotectedSubject;
    private MultiSubListAdapter.Subject smartSubject;
    /**
     * Replaced in onCreate by the PACKAGE_NAME extra, which is null when the intent lacks it, and
     * then passed to getAllWhiteList on every load.
     */
    private String topPackageName = "";
    private final static String TAG = "ClearAppSettingsActivity";
    private LoadDataTask mLoadDataTask = null;
    private KillMultiSubListAdapter mAdapter;
    private View mEmptyLayout = null;
    /**
     * ItemSingleClickListener skips items whose ref name equals either of these two strings.
     */
    private String emptyFrozenStr = "2131361971";
    private String fullFrozenStr = "2131361973";

    /**
     * Reset and counted in doInBackground, then changed by one at a time in changeFunctionAction.
     * They feed the section titles, and protectedCount is saved in onPause.
     */
    private int unProtectedCount = 0;
    private int smartCount = 0;
    private int protectedCount = 0;

    private View mLoadView = null;
    private LayoutInflater layoutInflater;
    private Map<String, Drawable> appIconPool;
    private TextView promptTv;
    private SearchView searchText;
    private NameFilter nameFilter = new NameFilter();
    /**
     * Set by bulk actions and spinner changes. onPause stores it, and onStop triggers the
     * protect-list backup and resets it.
     */
    private boolean isModifyProtectedList = false;
    private AsynLoadDetail mAsynLoadIcon = new AsynLoadDetail();

    /**
     * Packages whose strategy has just changed. They are passed to updatePowerSaveMode and then
     * cleared, both after a load and after each spinner change.
     */
    private List<String> allPkgName = new ArrayList<String>();
    /**
     * Created while the activity is constructed, so its posted runnables run on that thread; it is
     * used for the delayed search-view focus.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedup_list_setting_layout);
        // Tints the indeterminate drawable of the loading indicator, which stays visible until the
        // first refreshListView hides it.
        ProgressBar loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
        ProgressDrawable d = new ProgressDrawable();
        d.setTint(getResources().getColor(R.color.black_54));
        loading_progress.setIndeterminateDrawable(d);
        initActionBar(getString(R.string.setting_auto_clear_selection), null);

        InstalledPackages installedPackages = InstalledPackages.getInstance();
        appIconPool = installedPackages.getAllAppsIcon();
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mEmptyLayout = findViewById(R.id.empty_ralativelayout);
        mLoadView = findViewById(R.id.loading_view);
        mLoadView.setVisibility(View.VISIBLE);
        isModifyProtectedList = false;
        mListView = (ListView) findViewById(R.id.kill_list);
        promptTv = (TextView) findViewById(R.id.promt_text);
        subjects = new ArrayList<MultiSubListAdapter.Subject>();
        // The titles here have no counts; updateSubjectTitleOnly replaces them with
        // count-formatted titles once a load finishes.
        smartSubject = new MultiSubListAdapter.Subject(getString(R.string.apps_default_title), smart_List);
        protectedSubject = new MultiSubListAdapter.Subject(getString(R.string.apps_protected_title), protected_List);
        unprotectedSubject = new MultiSubListAdapter.Subject(getString(R.string.apps_no_protected_title), no_protected_List);
        topPackageName = getIntent().getStringExtra("PACKAGE_NAME");
        // Starts the first load; the list is filled only when onPostExecute calls refreshListView.
        loadData(LoadDataTask.DEFAULT_ACTION);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.protected_list_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.search);
        // updateSubjectTitle later posts a focus request to this view.
        searchText = (SearchView)menuItem.getActionView();
        searchText.setQueryHint(getString(R.string.search));
        searchText.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                String pattern = newText.toString();
                // The pattern is kept in nameFilter, so every later refreshListView, including the
                // one after a load, applies it.
                nameFilter.setPattern(pattern);
                // While a load is running, the lists are left alone; onPostExecute applies the pattern.
                if (mLoadDataTask == null || mLoadDataTask.getStatus() != AsyncTask.Status.RUNNING) {
                    refreshListView();
                }
                // Returning true marks the text change as handled by this listener.
                return true;
            }
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.default_setting:
                return true;
            case R.id.default_setting_confirm:
                // Each bulk action hides the list and shows the loader; refreshListView reverses
                // this. loadData drops a request made while a task is running, and the loader then
                // stays visible until that task finishes.
                mLoadView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                loadData(LoadDataTask.RESTORE_DEFAULT_ACTION);
                break;
            case R.id.make_all_protected:
                mLoadView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                loadData(LoadDataTask.MAKE_ALL_PROTECTED_ACTION);
                break;
            case R.id.make_all_no_protected:
                mLoadView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                loadData(LoadDataTask.MAKE_ALL_UNPROTECTED_ACTION);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The backup runs on its own thread so the UI thread does not wait for it. Resetting the flag
     * means it runs once per set of changes. onPause runs first, so the saved preference still
     * holds the value from before this reset.
     */
    protected void onStop() {
        super.onStop();
        if (isModifyProtectedList) {
            new Thread(new Runnable() {
                public void run() {
                    SpeedupSettingUtils.backupProtectlist();
                }
            }).start();
            isModifyProtectedList = false;
        }
    }

    /**
     * Builds one app row. A recycled LinearLayout is never reused and is replaced by a freshly
     * inflated row. Other recycled views are reused through their ItemHolder tag.
     */
    public View updateViewInfo(CommonListItem abListItem, int position, View convertView, ViewGroup parent) {
        if ((null == convertView) || (convertView instanceof LinearLayout)) {
            convertView = layoutInflater.inflate(R.layout.clear_app_item_layout, null, true);
            ItemHolder holder = new ItemHolder();
            holder.mSpinner_button = (Spinner) convertView.findViewById(R.id.spinner_button);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        }
        ItemHolder itemHolder = (ItemHolder) convertView.getTag();
        // Without a holder, an empty placeholder View is returned instead of a row.
        if (itemHolder == null) {
            convertView = new View(this);
        } else {
            itemHolder.iconView.setVisibility(View.VISIBLE);
            itemHolder.nameView.setVisibility(View.VISIBLE);
            final WhiteListInfo abstractlistItem = (WhiteListInfo) abListItem;
            String pkgName = abstractlistItem.pkgname;
            abstractlistItem.packageName = abstractlistItem.pkgname;
            Drawable icon = abstractlistItem.getAppIcon();
            // When the pool exists, its entry replaces the item's own icon, even when that entry
            // is null.
            if (appIconPool == null) {
                appIconPool = InstalledPackages.getInstance().getAllAppsIcon();
            }
            if (appIconPool != null) {
                icon = appIconPool.get(pkgName);
            }
            // The view is tagged with the package name when an async icon load is queued. The tag
            // is cleared when the icon is set directly.
            if (icon == null) {
                itemHolder.iconView.setTag(pkgName);
                mAsynLoadIcon.loadItemDetail(new AppIconDetail(itemHolder.iconView, abstractlistItem, appIconPool));
            } else {
                itemHolder.iconView.setTag(null);
                itemHolder.iconView.setImageDrawable(icon);
            }
            itemHolder.nameView.setText(abstractlistItem.appName);
            itemHolder.mSpinner_button.setClickable(true);

            // A new adapter is built on every bind. The array order must match the SPINNER_ITEM_ID
            // constants.
            final String[] PERMTYPE = getResources().getStringArray(R.array.speedup_app_setting);
            final List<String> permTypeList = new ArrayList<String>(Arrays.asList(PERMTYPE));
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(this, R.layout.spinner_checked_text, permTypeList) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            TextView label = (TextView) getLayoutInflater().inflate(R.layout.spinner_item_layout, null,
                                    false);
                            label.setText(permTypeList.get(position));
                            return label;
                        }
                    };
            itemHolder.mSpinner_button.setAdapter(adapter);
            // The old listener, bound to whatever item this recycled row last showed, is removed
            // before the selection is set programmatically.
            itemHolder.mSpinner_button.setOnItemSelectedListener(null);
            LogHelper.i("hqb_1 mSpinner_button  " + itemHolder.mSpinner_button);
            // allow_killed: 4/5 smart (auto not killed / auto killed), 0 protected, 1 killed
            if (abstractlistItem.allow_killed == 4 ||
                    abstractlistItem.allow_killed == 5) {
                // smart
                LogHelper.i("hqb_1 SPINNER_ITEM_ID_SMART  " + abstractlistItem.pkgname
                        + " + allow_killed=  " + abstractlistItem.allow_killed);
                itemHolder.mSpinner_button.setSelection(SPINNER_ITEM_ID_SMART, true);
            } else {
                if (abstractlistItem.allow_killed == 0) {
                    itemHolder.mSpinner_button.setSelection(SPINNER_ITEM_ID_PROTECTED, true);
                    LogHelper.i("hqb_1 SPINNER_ITEM_ID_PROTECTED " + abstractlistItem.pkgname
                            + "  allow_killed=  " + abstractlistItem.allow_killed);
                } else {
                    if (abstractlistItem.allow_killed == 1) {
                        itemHolder.mSpinner_button.setSelection(SPINNER_ITEM_ID_KILLED, true);
                        LogHelper.i("hqb_1 SPINNER_ITEM_ID_KILLED" + abstractlistItem.pkgname + "allow_killed = "
                                + abstractlistItem.allow_killed);
                    } else {
                        LogHelper.e("test1 error " + abstractlistItem.pkgname + " allow_killed = "
                                + abstractlistItem.allow_killed);
                    }
                }
            }
            // If the programmatic selection above reaches this listener, changeFunctionAction sees
            // that the state already matches and returns early.
            itemHolder.mSpinner_button.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int itempos, long id) {
                    LogHelper.i("hqb_2 mSpinner_button, onItemSelected,itempos=" + itempos + ",id=" + id);
                    changeFunctionAction(abstractlistItem, itempos);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        return convertView;
    }

    /**
     * Requests are not queued. While a task is RUNNING, a new action such as make-all-protected is
     * only logged and dropped. Otherwise any earlier task is cancelled and replaced. Tasks run on
     * the shared thread-pool executor, and any exception is logged.
     */
    public void loadData(int action_menu) {
        try {
            if (mLoadDataTask != null && mLoadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
                LogHelper.i("mLoadDataTask.getStatus RUNNING");
            } else {
                cancelLoadData();
                mLoadDataTask = new LoadDataTask();
                mLoadDataTask.action_menu = action_menu;
                mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            LogHelper.trace(e);
        }
    }

    public void cancelLoadData() {
        if (mLoadDataTask != null) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a cancelled
            // load never reaches refreshListView.
            mLoadDataTask.cancel(true);
            mLoadDataTask = null;
        }
    }
    
    /**
     * Both values are written on every pause, whether or not anything changed.
     */
    protected void onPause() {
        super.onPause();
        LogHelper.d("isModifyProtectedList=" + isModifyProtectedList + ",protectedCount=" + protectedCount);
        SettingUtils.putBooleanSetting(ClearAppSettingsActivity.this,
                "shared_prefs_modify_protected_list",
                Boolean.valueOf(isModifyProtectedList));
        SettingUtils.putIntSetting(ClearAppSettingsActivity.this,
                "shared_prefs_protected_app_count",
                protectedCount);
    }

    protected void onDestroy() {
        // Cancelled first, so a running load cannot refresh views after the activity is gone.
        cancelLoadData();
        InstalledPackages.getInstance().clearAppIconPool();
        super.onDestroy();
    }
    
    /**
     * Cached on each row view with setTag and read back in updateViewInfo.
     */
    final class ItemHolder {
        ImageView iconView;
        TextView nameView;
        TextView summaryView;
        Spinner mSpinner_button;
    }

    protected class ItemSingleClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Rows that are MultiSubLayout views are skipped, and so are items whose ref name
            // matches one of the two frozen strings.
            if (!(arg1 instanceof MultiSubLayout)) {
                WhiteListInfo listItem = (WhiteListInfo) mAdapter.getItem(position);
                if ((listItem != null) && !emptyFrozenStr.equals(listItem.getRefName())
                        && !fullFrozenStr.equals(listItem.getRefName())) {
                    Spinner mSpinner_button = (Spinner) arg1.findViewById(R.id.spinner_button);
                }
            }
        }
    }

    /**
     * Only the three displayed lists are sorted; lists with a single entry are skipped.
     * smart_kill_List and smart_unKill_List keep their load order.
     */
    private void sort() {
        if (protected_List.size() > 1) {
            Collections.sort(protected_List, new AppSortComparator());
        }
        if (no_protected_List.size() > 1) {
            Collections.sort(no_protected_List, new AppSortComparator());
        }
        if (smart_List.size() > 1) {
            Collections.sort(smart_List, new AppSortComparator());
        }
    }

    /**
     * loadData sets action_menu before executing the task. A single task handles the initial load,
     * restore-defaults and the two bulk actions, and always finishes with a full reload.
     */
    public class LoadDataTask extends AsyncTask<Void, WhiteListInfo, Boolean> {

        public static final int DEFAULT_ACTION = 0;
        public static final int RESTORE_DEFAULT_ACTION = 1;
        public static final int MAKE_ALL_PROTECTED_ACTION = 2;
        public static final int MAKE_ALL_UNPROTECTED_ACTION = 3;
        public int action_menu = DEFAULT_ACTION;

        protected void onPreExecute() {
        }

        /**
         * Raises the worker thread's priority above the default; in android.os.Process lower
         * values mean higher priority.
         */
        protected Boolean doInBackground(Void... params) {
            android.os.Process.setThreadPriority(-3);

            allPkgName.clear();
            switch (action_menu) {
                case DEFAULT_ACTION:
                    break;
                // Resets the stored network strategy version and poll time to 0 before restoring
                // the user strategy. This action adds nothing to allPkgName.
                case RESTORE_DEFAULT_ACTION:
                    SettingUtils.putIntSetting(ClearAppSettingsActivity.this,
                            "strategy_version_from_net",
                            0);
                    SettingUtils.putLongSetting(ClearAppSettingsActivity.this,
                            "poll_time_from_net",
                            0L);
                    SpeedupSettingUtils.restoreUserStrategy(ClearAppSettingsActivity.this);
                    isModifyProtectedList = true;
                    break;
                case MAKE_ALL_PROTECTED_ACTION:
                    // The bulk actions read the lists from the previous load, before they are
                    // cleared below. So they cover only apps currently listed, whatever the search
                    // filter shows.
                    List<CommonListItem> allList = new ArrayList<CommonListItem>();
                    allList.addAll(no_protected_List);
                    allList.addAll(protected_List);
                    allList.addAll(smart_List);
                    for (CommonListItem item : allList) {
                        String pkgname = ((WhiteListInfo) item).pkgname;
                        StratigyParser.getInstance().addWhiteApp(pkgname);
                        allPkgName.add(pkgname);
                    }
                    isModifyProtectedList = true;
                    break;
                case MAKE_ALL_UNPROTECTED_ACTION:
                    List<CommonListItem> allListTmp = new ArrayList<CommonListItem>();
                    allListTmp.addAll(no_protected_List);
                    allListTmp.addAll(protected_List);
                    allListTmp.addAll(smart_List);
                    for (CommonListItem item : allListTmp) {
                        String pkgname = ((WhiteListInfo) item).pkgname;
                        StratigyParser.getInstance().removeWhiteApp(pkgname);
                        allPkgName.add(pkgname);
                    }
                    isModifyProtectedList = true;
                    break;
                // An unrecognized action clears the modify flag. DEFAULT_ACTION leaves the flag as
                // it was.
                default:
                    isModifyProtectedList = false;
                    break;
            }

            // Everything is rebuilt from getAllWhiteList, so the bulk changes made above show up
            // in the new lists.
            smart_List.clear();
            smart_kill_List.clear();
            smart_unKill_List.clear();
            protected_List.clear();
            no_protected_List.clear();
            unProtectedCount = 0;
            protectedCount = 0;
            smartCount = 0;
            List<WhiteListInfo> list = SpeedupSettingUtils
                    .getAllWhiteList(ClearAppSettingsActivity.this, topPackageName);
            for (WhiteListInfo item : list) {
                // If the app name lookup throws, the item is skipped and joins no list or count.
                try {
                    item.appName = InstalledPackages.getAppName(item.pkgname);
                    item.setRefName(item.appName);
                    publishProgress(item);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    continue;
                }
                // Example: an item with allow_killed 5 goes into smart_List and smart_kill_List
                // and adds 1 to smartCount. Values other than 0, 1, 4 and 5 are only logged.
                if (item.allow_killed == 0) {
                    item.summery = getString(R.string.apps_protected);
                    protected_List.add(item);
                    protectedCount++;
                } else {
                    if (item.allow_killed == 1) {
                        item.summery = getString(R.string.apps_no_protected);
                        no_protected_List.add(item);
                        unProtectedCount++;
                    } else {
                        if (item.allow_killed == 4) {
                            item.summery = getString(R.string.apps_default);
                            smart_List.add(item);
                            smart_unKill_List.add(item);
                            smartCount++;
                        } else {
                            if (item.allow_killed == 5) {
                                item.summery = getString(R.string.apps_default);
                                smart_List.add(item);
                                smart_kill_List.add(item);
                                smartCount++;
                            } else {
                                LogHelper.d("error allow_killed =  " + item.allow_killed);
                            }
                        }
                    }
                }
            }
            // Carries the packages touched by a bulk action. For the default and restore actions
            // the list is empty.
            SpeedupSettingUtils.updatePowerSaveMode(allPkgName);
            allPkgName.clear();
            sort();
            // Returns null when cancelled, though AsyncTask then skips onPostExecute anyway.
            return isCancelled() ? null : Boolean.valueOf(true);
        }

        protected void onProgressUpdate(WhiteListInfo... values) {

        }

        /**
         * Runs on the UI thread and refreshes the views whatever the result value is.
         */
        protected void onPostExecute(Boolean success) {
            LogHelper.i("onPostExecute size= " + no_protected_List.size());
            refreshListView();
        }

        protected void updateView() {
        }

    }

    /**
     * Each section is filtered by the current pattern and added only if something matches. A new
     * adapter is set on every call.
     */
    private void refreshListView() {
        int count = smart_kill_List.size() + smart_unKill_List.size() + protected_List.size() + no_protected_List.size();
        subjects.clear();
        List<CommonListItem> protectedlList = nameFilter.filter(protected_List);
        if (StringUtils.hasChildren(protectedlList)) {
            protectedSubject.setCommonListItems(protectedlList);
            subjects.add(protectedSubject);
        }
        List<CommonListItem> unprotectedlList = nameFilter.filter(no_protected_List);
        if (StringUtils.hasChildren(unprotectedlList)) {
            unprotectedSubject.setCommonListItems(unprotectedlList);
            subjects.add(unprotectedSubject);
        }
        List<CommonListItem> smartList = nameFilter.filter(smart_List);
        if (StringUtils.hasChildren(smartList)) {
            smartSubject.setCommonListItems(smartList);
            subjects.add(smartSubject);
        }
        mAdapter = new KillMultiSubListAdapter(this, subjects);
        mAdapter.setListViewCallBacks(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new ItemSingleClickListener());

        mLoadView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        int count1 = subjects.size();
        // Example: a search that matches nothing leaves subjects empty, so the empty layout shows
        // and the prompt is hidden.
        if (count1 <= 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            promptTv.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            promptTv.setVisibility(View.VISIBLE);
            updateSubjectTitle();
        }
    }

    /**
     * Titles and adapter update first. The list takes focus, and 100 ms later the search view
     * takes it.
     */
    private void updateSubjectTitle() {
        updateSubjectTitleOnly();
        mAdapter.notifyDataSetChanged();
        mListView.requestFocus();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchText.requestFocus();
            }
        }, 100);
    }
    
    /**
     * Titles use the totals from the load plus any spinner changes, not the filtered sizes. With
     * 10 protected apps and a search showing 2, the title still shows 10.
     */
    private void updateSubjectTitleOnly() {
        protectedSubject.setTitle(getString(R.string.apps_protected_title, protectedCount));
        unprotectedSubject.setTitle(getString(R.string.apps_no_protected_title, unProtectedCount));
        smartSubject.setTitle(getString(R.string.apps_default_title, smartCount));
    }

    /**
     * Example: an item at 1 (killed) switched to smart. The provider returns allow_killed 1, so
     * the new value is 5; unProtectedCount drops by 1 and smartCount rises by 1. If the provider
     * returns 0 the new value is 4. If the query finds no row or throws, default_strategy stays 1
     * and the value is 5.
     */
    private void changeFunctionAction(WhiteListInfo abstractlistItem, int targetValue) {
        LogHelper.i("changeFunctionAction," + "targetValue=" + targetValue + ", allow_killed="
                + abstractlistItem.allow_killed);
        // This is set after the no-op checks below, so re-selecting the current state does not
        // mark the list as modified.
        switch (targetValue) {
            case SPINNER_ITEM_ID_SMART:
                if (abstractlistItem.allow_killed == 4 || abstractlistItem.allow_killed == 5) {
                    return;
                }
                break;
            case SPINNER_ITEM_ID_PROTECTED:
                if (abstractlistItem.allow_killed == 0) {
                    return;
                }
                break;
            case SPINNER_ITEM_ID_KILLED:
                if (abstractlistItem.allow_killed == 1) {
                    return;
                }
                break;
            default:
                break;
        }
        isModifyProtectedList = true;
        Cursor c = null;
        int default_strategy = 1;
        try {
            // Looks up the package's default row in the whitelist provider by appending the
            // package name to the lookup path.
            Uri uri = Uri.withAppendedPath(
                    Uri.parse("content://com.talletia.heartyservice.speedup.provider/whitelist_lookup/"),
                    abstractlistItem.pkgname);
            // Added only once, so repeated changes to the same app before the list is cleared do
            // not duplicate it.
            if (!allPkgName.contains(abstractlistItem.pkgname)) {
                allPkgName.add(abstractlistItem.pkgname);
            }
            c = getContentResolver().query(
                    uri, null, null, null, null);
            // If several rows come back, the last one's allow_killed wins. A null cursor throws
            // here, is logged, and leaves the default at 1.
            while (c.moveToNext()) {
                String name = c.getString(c.getColumnIndex("pkg_name"));
                default_strategy = c.getInt(c
                        .getColumnIndex("allow_killed"));

                LogHelper.i("changeFunctionAction, name=" + name + ",default_strategy=" + default_strategy);
            }
        } catch (Exception e) {
            LogHelper.trace(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Records the provider default on the item, whatever the chosen position is.
        abstractlistItem.default_killed = default_strategy;

        LogHelper.i("packageName=" + abstractlistItem.pkgname + ",targetValue=" + targetValue + ",allow_killed="
                + abstractlistItem.allow_killed);
        // The count of the old state is reduced before the new state is counted, so the three
        // totals keep their sum.
        if (abstractlistItem.allow_killed == 5 || abstractlistItem.allow_killed == 4) {
            smartCount -- ;
        } else {
            if (abstractlistItem.allow_killed == 0) {
                protectedCount -- ;
            } else {
                if (abstractlistItem.allow_killed == 1) {
                    unProtectedCount -- ;
                }
            }
        }
        // For positions outside 0 to 2, the old count has already been reduced but no new count is
        // added, and allow_killed stays unchanged.
        if (targetValue == SPINNER_ITEM_ID_PROTECTED) {
            protectedCount ++ ;
            abstractlistItem.allow_killed = 0;
            LogHelper.i("changeFunctionAction, EXPLICIT_UNCHECKED");
        } else {
            if (targetValue == SPINNER_ITEM_ID_KILLED) {
                unProtectedCount ++;
                abstractlistItem.allow_killed = 1;
                LogHelper.i("EXPLICIT_CHECKED EXPLICIT_CHECKED");
            } else {
                if (targetValue == SPINNER_ITEM_ID_SMART) {
                    smartCount ++;
                    if (default_strategy == 1) {
                        abstractlistItem.allow_killed = 5;
                        LogHelper.i("EXPLICIT_CHECKED AUTO_KILLED");
                    } else {
                        abstractlistItem.allow_killed = 4;
                        LogHelper.i("EXPLICIT_CHECKED AUTO_NOT_KILLED");
                    }
                } else {
                    LogHelper.e("error allow_killed=" + abstractlistItem.allow_killed);
                }
            }
        }
        // Stores the new value as the user's strategy for this package.
        StratigyParser.getInstance().updateUserStrategy(abstractlistItem.pkgname, abstractlistItem.allow_killed);
        // The item stays in the list it was loaded into. Sections are regrouped on the next load,
        // while the titles show the new counts at once.
        updateSubjectTitle();
        // Passes just this package, unless allPkgName already held others, and then clears the
        // list for the next change.
        SpeedupSettingUtils.updatePowerSaveMode(allPkgName);
        allPkgName.clear();
    }
}
