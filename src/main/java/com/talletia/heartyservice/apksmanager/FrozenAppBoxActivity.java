/*
 * Shows the apps that are disabled on the device, together with those recorded as temporarily
 * unfrozen, in a paged grid of 16 cells per page, with name search and a remove mode. Each resume
 * starts AsyncLoadData, which scans the cached system and third-party packages and keeps the
 * disabled or temporarily unfrozen ones. It writes a status row for each through
 * AppFrozenDBHelper, ranks the most used first, sorts the list and publishes it to the UI in
 * batches as icons load. refreshGridView rebuilds every pager page from frozenApps through
 * nameFilter. Tapping an app enables and launches it; remove mode and the quick-freeze counter
 * undo or redo those states. The status field decides which title bar shows, what the back key
 * does and what a cell tap means.
 */
package com.talletia.heartyservice.apksmanager;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talletia.comp.DisplayModeManagerComp;
import com.talletia.comp.ServiceMap;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.appaction.AppActionDBHelper;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the screen state that the title bars, the grid adapters and the loader share. Most
 * handlers change status and then call refreshGridView, so the visible mode and the grid stay in
 * step.
 */
public class FrozenAppBoxActivity extends AbstractHeartyActivity implements View.OnClickListener {
    private static final String TAG = "FrozenAppBoxActivity";
    private View clearIcon;
    private View emptyView;
    private ProgressBar loadingView;
    private LinearLayout mLlDot;
    private ViewPager mPager;
    private LayoutInflater myInflater;
    private LayoutInflater inflater;
    private PackageManager mPackageManager = null;
    /**
     * The unfiltered list behind every page. Each progress update and the final result of
     * AsyncLoadData replace it, and pages are only ever built from it through nameFilter.
     */
    private List<FrozenApp> frozenApps;
    private EditText searchText;
    private View searchTitle;
    private View normalTitle;
    private View removeTitle;
    private View searchView;
    /**
     * Shows the number of temporarily unfrozen apps, and when tapped offers to freeze them all
     * again.
     */
    private TextView quick_froze;

    /**
     * Holds the current search pattern, which the text watcher sets on every edit; refreshGridView
     * applies it.
     */
    private NameFilter nameFilter = new NameFilter();

    /**
     * Keeps only the apps whose FrozenApp.nameMatch accepts the pattern.
     */
    private class NameFilter {
        private String pattern;

        public void setPattern(String pattern) {
            this.pattern = pattern;
        }

        /**
         * With a null or empty pattern it returns the same list object, not a copy, so changes to
         * the result change the source. Otherwise it builds a new list in the original order; for
         * example, a pattern that matches two of five apps gives a two-element list.
         */
        public List<FrozenApp> filter(List<FrozenApp> list) {
            if (!TextUtils.isEmpty(pattern)) {
                List<FrozenApp> result = new ArrayList<FrozenApp>();
                for (FrozenApp app : list) {
                    if (app.nameMatch(pattern)) {
                        result.add(app);
                    }
                }
                list = result;
            }
            return list;
        }
    }

    /**
     * Holds the package names read from AppFrozenDBHelper on each load and stays null until the
     * first load runs. Its size is the number on quick_froze, and remove mode and one-key freeze
     * edit it in place.
     */
    List<String> tempUnFrozen = null;
    /**
     * Set whenever an enable or disable call is made; onStop then backs up the frozen list on a
     * worker thread and clears the flag.
     */
    private boolean modifyFrozenState = false;

    // 每页显示的个数
    private final int pageSize = 16;
    /**
     * Used only as the initial capacity of the priority map; getCommonUsedApp passes its own
     * literal 4 as the count.
     */
    private final int commonUsedAppsNums = 4;

    // 每页的GridView视图
    private List<View> mPagerList;
    /**
     * Page count from the last rebuild, the ceiling of the filtered size over pageSize.
     */
    private int pageCount;
    /**
     * Message code for showing the spinner. onCreate posts it with a one second delay so the
     * spinner appears only on slow loads, and hideLoadingView removes it once data arrives.
     */
    private final int INIT_LOADING_VIEW = 0;
    /**
     * Selected pager page. Callers pass it to refreshGridView before clearOvalLayout resets it to
     * 0 inside, so the current page carries over a rebuild.
     */
    private int curIndex = 0;
    /**
     * Set once parsePinyinName has run over a loaded list; the search button parses only while
     * this is false.
     */
    private boolean parsedPinyinName = false;

    /**
     * Read by the title handlers, the back key, item taps and the delete badge on each cell.
     */
    private STATUS status = STATUS.NORMAL;

    private enum STATUS {
        NORMAL,
        SEARCH,
        REMOVE
    }

    /**
     * Bound to the main looper so the delayed spinner message runs on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_LOADING_VIEW:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * The search button parses pinyin names on first use so that pinyin matching has data. Back
     * clears the text, and through the text watcher this rebuilds the grid with no pattern.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                showSearchTitle();
                AppUtils.showSoftInput(this, searchText);
                if (!parsedPinyinName) {
                    parsePinyinName();
                }
                status = STATUS.SEARCH;
                break;
            case R.id.back:
                showNormalTitle();
                AppUtils.hideInputMethod(this, searchText);
                searchText.setText("");
                status = STATUS.NORMAL;
                break;
            case R.id.clear:
                searchText.setText("");
                break;
            case R.id.main_icon:
                Intent intent = new Intent();
                // Opens another screen by action name, limited to this app's package so only this
                // app can resolve it.
                intent.setAction("com.talletia.heartyservice.intent.action.startActivity.APPS_CLEAN");
                intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
                startActivity(intent);
                break;
            case R.id.quick_froze:
                showNormalTitle();
                status = STATUS.NORMAL;
                // The title is reset before the dialog opens; the dialog's positive button does
                // the freezing.
                onekeyFrozenAlertDialog();
                break;
            case R.id.remove_finish:
                showNormalTitle();
                // Cells read status when the grid lays them out, after this handler has set
                // NORMAL, so the rebuilt cells show no delete badge.
                refreshGridView(curIndex);
                status = STATUS.NORMAL;
                break;
            case R.id.manual_layout_frame:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Also shows the quick-freeze counter when any app is temporarily unfrozen; three entries show
     * "3".
     */
    private void showNormalTitle() {
        normalTitle.setVisibility(View.VISIBLE);
        searchTitle.setVisibility(View.GONE);
        removeTitle.setVisibility(View.GONE);
        if (tempUnFrozen != null && tempUnFrozen.size() > 0) {
            quick_froze.setVisibility(View.VISIBLE);
            quick_froze.setText(String.valueOf(tempUnFrozen.size()));
        } else {
            quick_froze.setVisibility(View.GONE);
        }
    }

    /**
     * Focus goes to the field here, before onClick opens the soft keyboard, so the keyboard
     * targets the search text.
     */
    private void showSearchTitle() {
        searchTitle.setVisibility(View.VISIBLE);
        normalTitle.setVisibility(View.GONE);
        removeTitle.setVisibility(View.GONE);
        quick_froze.setVisibility(View.GONE);
        searchText.requestFocus();
    }

    private void showRemoveTitle() {
        removeTitle.setVisibility(View.VISIBLE);
        searchTitle.setVisibility(View.GONE);
        normalTitle.setVisibility(View.GONE);
        quick_froze.setVisibility(View.GONE);
    }

    /**
     * Back first leaves remove or search mode and closes the activity only in NORMAL. Clearing the
     * search text rebuilds the grid through the text watcher.
     */
    @Override
    public void onBackPressed() {
        if (status == STATUS.REMOVE) {
            showNormalTitle();
            status = STATUS.NORMAL;
            refreshGridView(curIndex);
        } else if (status == STATUS.SEARCH) {
            showNormalTitle();
            searchText.setText("");
            status = STATUS.NORMAL;
        } else {
            super.onBackPressed();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frozen_app_shortcut_layout);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mLlDot = (LinearLayout) findViewById(R.id.ll_dot);
        myInflater = LayoutInflater.from(this);
        mPackageManager = getPackageManager();

        inflater = LayoutInflater.from(this);
        searchTitle = findViewById(R.id.search_title);
        searchView = findViewById(R.id.search);
        quick_froze = (TextView) findViewById(R.id.quick_froze);
        normalTitle = findViewById(R.id.normal_title);
        removeTitle = findViewById(R.id.remove_title);
        searchText = (EditText) findViewById(R.id.search_text);
        clearIcon = findViewById(R.id.clear);
        emptyView = findViewById(R.id.empty_view);
        loadingView = (ProgressBar) findViewById(R.id.loading_progress);
        // The counter stays hidden until a load finds temporarily unfrozen apps.
        quick_froze.setVisibility(View.GONE);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.quick_froze).setOnClickListener(this);
        findViewById(R.id.main_icon).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.remove_finish).setOnClickListener(this);
        findViewById(R.id.manual_layout_frame).setOnClickListener(this);
        findViewById(R.id.content_frame_layout).setOnClickListener(this);
        // Each edit sets the pattern, shows the clear icon only for non-empty text, and rebuilds
        // from page 0 because the number of pages may shrink.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pattern = s.toString();
                nameFilter.setPattern(pattern);
                clearIcon.setVisibility("".equals(pattern) ? View.GONE : View.VISIBLE);
                refreshGridView(0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The spinner starts hidden and is shown only if no data has arrived after one second.
        initLoadingView();
        mHandler.sendEmptyMessageDelayed(INIT_LOADING_VIEW, 1000);
        Window w = FrozenAppBoxActivity.this.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Window width comes from the screen pixels. Landscape takes 72% of the width, so 1920 px
        // gives 1382 px. If reading the metrics throws, both sizes stay 0.
        int screenOrientation = getResources().getConfiguration().orientation;
        int swidth = 0;
        int sHeight = 0;
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            swidth = dm.widthPixels;
            sHeight = dm.heightPixels;
            Log.i(TAG, "Robin swidth = " + swidth + ", sHeight = " + sHeight);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = (int) (swidth * 0.72f);
        }
        // The display mode service's result overrides the width. In mode 2, landscape takes half
        // the width at the lower left and portrait takes 72% at the bottom. Otherwise landscape
        // takes 72% and portrait the full width. If the lookup or cast throws, the landscape width
        // set above stays and the message is logged.
        try {
            DisplayModeManagerComp displayModeManagerComp = (DisplayModeManagerComp) ServiceMap
                    .getService("zdmm");
            if (displayModeManagerComp.getCurrentMode() == 2) {
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    lp.width = swidth / 2;
                    lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                } else {
                    lp.width = (int) (swidth * 0.72f);
                    lp.gravity = Gravity.BOTTOM;
                }
            } else {
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    lp.width = (int) (swidth * 0.72f);
                } else {
                    lp.width = swidth;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "Robin e = " + e.getMessage());
        }
        // Writes the edited params back to the window, which is needed for the new width and
        // gravity to take effect.
        w.setAttributes(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so enable states changed while the screen was away are picked
        // up.
        asyncLoadData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void asyncLoadData() {
        // Runs on the thread pool executor, so this load does not wait behind other AsyncTasks on
        // the serial executor.
        new AsyncLoadData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }


    /**
     * Builds the list off the main thread and hands it over in steps: one progress update after
     * every 16 icons, then the final result. Both callbacks replace frozenApps and rebuild the
     * grid on the UI thread.
     */
    private class AsyncLoadData extends AsyncTask<Void, List<FrozenApp>, List<FrozenApp>> {

        @Override
        protected List<FrozenApp> doInBackground(Void... params) {
            List<FrozenApp> frozenApps = new ArrayList<FrozenApp>();
            InstalledPackages installedPackages = InstalledPackages.getInstance();

            // Merges system and third-party packages into one list to scan.
            List<PackageInfo> packages = new ArrayList<PackageInfo>(installedPackages.getSystemPackages().values());
            packages.addAll(installedPackages.getThirdPartPackages().values());

            // Packages for which this filter returns true are left out of the list.
            FrozenPackageFilter packageFilter = new FrozenPackageFilter(FrozenAppBoxActivity.this, 1);
            // Replaced on each load; refreshGridView, remove mode and the quick-freeze dialog all
            // read this same list.
            tempUnFrozen = AppFrozenDBHelper.listTempUnfrozenAppName();

            ContentValues value;
            ArrayList<ContentValues> table_values = new ArrayList<ContentValues>();
            for (PackageInfo packageinfo : packages) {
                int enableState;
                ApplicationInfo appInfo;
                try {
                    // A package whose enabled state cannot be read, for example one no longer
                    // installed, is skipped.
                    enableState = mPackageManager.getApplicationEnabledSetting(packageinfo.packageName);
                    appInfo = packageinfo.applicationInfo;
                } catch (Exception ex) {
                    continue;
                }
                String packageName = packageinfo.packageName;

                boolean tempUnfrozen = tempUnFrozen.contains(packageName);


                if (packageFilter.filter(packageName)) {
                    continue;
                }

                // An app is listed when it is disabled in any way or recorded as temporarily
                // unfrozen. The non-short-circuit | evaluates both sides, and neither has side
                // effects.
                if (isPackageFrozen(enableState) | tempUnfrozen) {
                    FrozenApp item = new FrozenApp();
                    item.packageName = packageName;
                    item.appInfo = appInfo;
                    item.softwareName = mPackageManager.getApplicationLabel(appInfo).toString();
                    item.temporaryUnfrozen = tempUnfrozen;
                    frozenApps.add(item);
                    // Each listed app gets a row with frozen_status 0 when temporarily unfrozen
                    // and 1 otherwise, plus the current time in milliseconds as a string.
                    value = new ContentValues();
                    value.put("package_name", item.packageName);
                    value.put("frozen_status", item.temporaryUnfrozen ? 0 : 1);
                    value.put("unfrozen_time", String.valueOf(System.currentTimeMillis()));
                    table_values.add(value);
                }
            }
            // A final copy for the worker thread. The bulk insert runs on its own thread so the
            // load does not wait for the database.
            final ArrayList<ContentValues> values = new ArrayList<ContentValues>();
            values.addAll(table_values);
            Log.d(TAG, "values.size=" + values.size());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppFrozenDBHelper.bulkInsert(values);
                }
            }).start();
            // Ranks the most used listed apps: the first package returned gets the highest
            // priority, equal to the result size, and the last gets 1. For example, [a, b] gives
            // a=2 and b=1. Apps not returned keep the prior they already had.
            List<String> commonApps = getCommonUsedApp(frozenApps);
            if (commonApps != null && commonApps.size() > 0) {
                HashMap<String, Integer> map = new HashMap<String, Integer>(commonUsedAppsNums);
                int i = 0;
                for (String pkg : commonApps) {
                    map.put(pkg, commonApps.size() - i++);
                }
                for (FrozenApp app : frozenApps) {
                    if (map.containsKey(app.packageName)) {
                        app.prior = map.get(app.packageName);
                    }
                }
            }
            // Sorts by FrozenApp's own ordering before any icon loads, so every batch published
            // later shows the same order.
            Collections.sort(frozenApps);
            // 加载图标
            int count = 0;
            // Walks a copy: once published, the list is the screen's, and remove mode may take
            // apps out of it while the icons still load.
            for (FrozenApp app : new ArrayList<FrozenApp>(frozenApps)) {
                // Icons load last because they are the slow step; a cell whose icon is still null
                // keeps the layout's default image.
                app.icon = mPackageManager.getApplicationIcon(app.appInfo);
                // Publishes after every 16th icon. With 40 apps, updates come after 16 and 32, and
                // the final result covers the last 8.
                if (++count % pageSize == 0) {
                    publishProgress(frozenApps);
                }
            }
            return frozenApps;
        }

        @Override
        public void onProgressUpdate(List<FrozenApp>... values) {
            frozenApps = values[0];
            hideLoadingView();
            refreshGridView(curIndex);
        }

        @Override
        public void onPostExecute(List<FrozenApp> result) {
            frozenApps = result;
            hideLoadingView();
            refreshGridView(curIndex);
        }

        /**
         * Drops the pending show message first, so the spinner cannot appear after the data is on
         * screen.
         */
        private void hideLoadingView() {
            if (mHandler.hasMessages(INIT_LOADING_VIEW)) {
                mHandler.removeMessages(INIT_LOADING_VIEW);
            }
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the bar a ProgressDrawable tinted with black_54 as its indeterminate drawable, then
     * hides it until the delayed message shows it.
     */
    private void initLoadingView() {
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        loadingView.setIndeterminateDrawable(progressDrawable);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * One adapter per pager page. Each reads a window of pageSize items, starting at pageIndex *
     * pageSize, from a list that all pages share.
     */
    private class ItemAdapter extends BaseAdapter {
        private List<FrozenApp> data;
        private int pageIndex;

        ItemAdapter(List<FrozenApp> data, int index) {
            this.data = data;
            this.pageIndex = index;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (data != null) {
                count = data.size() - pageIndex * pageSize;
                if (count > pageSize) {
                    count = pageSize;
                }
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            // The position is offset by the page start, so page 2, position 3 reads index 35.
            return data != null ? data.get(pageIndex * pageSize + position) : null;
        }

        @Override
        public long getItemId(int position) {
            return pageIndex * pageSize + position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final FrozenApp item = (FrozenApp) getItem(position);
            // Each call inflates a fresh cell and ignores convertView, so no listener or badge
            // state carries over from another item.
            convertView = myInflater.inflate(R.layout.frozen_app_item_layout, parent, false);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            TextView name = (TextView) convertView.findViewById(R.id.app_name);
            View mark = convertView.findViewById(R.id.mark);
            if (item.icon != null) {
                icon.setImageDrawable(item.icon);
            }
            name.setText(item.softwareName);
            mark.setVisibility(item.temporaryUnfrozen ? View.VISIBLE : View.GONE);
            // The badge follows status at the moment the cell is created, so a change of mode
            // shows only after the grid is rebuilt.
            if (status == STATUS.REMOVE) {
                convertView.findViewById(R.id.delete).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.delete).setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (status == STATUS.REMOVE) {
                        // Removes the app from the list this adapter reads before the grid is
                        // rebuilt. With an empty search pattern, that list is frozenApps itself.
                        data.remove(item);
                        doRemoveFrozenApp(item);
                    } else {
                        // Hides the keyboard before the app launches or the first-use dialog
                        // opens.
                        AppUtils.hideInputMethod(FrozenAppBoxActivity.this, searchText);
                        doUnFrozenAndLaunch(item);
                    }
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press enters remove mode only from NORMAL, and the rebuild then gives
                    // every cell its delete badge.
                    if (status == STATUS.NORMAL) {
                        status = STATUS.REMOVE;
                        showRemoveTitle();
                        refreshGridView(curIndex);
                    }
                    return false;
                }
            });
            return convertView;
        }
    }

    /**
     * Rebuilds every pager page from frozenApps filtered by the current pattern. The empty check
     * uses the unfiltered list, so a search with no match shows a pager with no pages while the
     * empty view stays hidden.
     */
    private void refreshGridView(int page) {
        // 初始化总页数
        clearOvalLayout();
        // With no apps at all it leaves remove mode, since nothing is left to remove, and it hides
        // the search button and the counter.
        if (frozenApps == null || frozenApps.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
            mPager.setAdapter(null);
            if (status == STATUS.REMOVE) {
                status = STATUS.NORMAL;
                showNormalTitle();
            }
            quick_froze.setVisibility(View.GONE);
            return;
        } else {
            emptyView.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
        }
        if (tempUnFrozen != null && tempUnFrozen.size() > 0) {
            quick_froze.setVisibility(View.VISIBLE);
            quick_froze.setText(String.valueOf(tempUnFrozen.size()));
        } else {
            quick_froze.setVisibility(View.GONE);
        }
        List<FrozenApp> list = nameFilter.filter(frozenApps);
        // For example, 33 matches give ceil(33 / 16) = 3 pages.
        pageCount = (int) Math.ceil(list.size() * 1.0 / pageSize);
        mPagerList = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            // 每个页面都是inflate出一个新实例
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.gridview, mPager, false);
            GridView gridView = (GridView) layout.findViewById(R.id.grid_view);
            // All pages share the one filtered list, and each adapter reads its own window of it.
            gridView.setAdapter(new ItemAdapter(list, i));

            // 添加到数据集
            mPagerList.add(layout);
        }
        // A new adapter replaces the old pages. The dots were cleared at the start and are added
        // back only when there are two or more pages.
        mPager.setAdapter(new ViewPagerAdapter(mPagerList));
        // 初始化小圆点
        if (pageCount > 1) {
            setOvalLayout();
        }
        // 显示指定页，不超过最后一页
        mPager.setCurrentItem(Math.min(page, pageCount - 1));
    }

    /**
     * Computes pinyin names for the list loaded at that moment. If frozenApps is still null, the
     * flag stays false and the next search tap tries again.
     */
    private void parsePinyinName() {
        if (frozenApps != null) {
            for (FrozenApp app : frozenApps) {
                app.generatePinyinName();
            }
            parsedPinyinName = true;
        }
    }

    /**
     * Serves page views that were built in advance. instantiateItem attaches the view and returns
     * it as the key, and isViewFromObject compares keys by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private List<View> mViewList;

        ViewPagerAdapter(List<View> list) {
            mViewList = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public int getCount() {
            return mViewList == null ? 0 : mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 禁用/启动
     *
     * @param packageName 包名
     * @param enableState true为启用，false为禁用
     */
    private void setAutoRunState(String packageName, boolean enableState) {
        // Acts only for the one package named in the check, and only when the auto-run framework
        // version is 0 or higher; for any other package it does nothing.
        if ("com.google.android.gms".equals(packageName) && AutoRunUtil.getAutoRunFrameworkVersion(this) >= 0) {
            AutoRunUtil.setAutoLaunchPackageEnabled(this, packageName, enableState, false, false);
        }
    }

    /**
     * Enables the package only when its state is DISABLED or DISABLED_USER, and then turns on
     * auto-run through setAutoRunState. A SecurityException is logged and dropped.
     * modifyFrozenState is set even when nothing changed, so onStop still runs a backup.
     */
    private void unFrozenApplication(String packageName) {
        if (mPackageManager != null) {
            try {
                if (mPackageManager.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || mPackageManager.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                    Log.d(TAG, "app enable unFrozenApplication frozen box");
                    StandardInterfaceUtils.setAppEnabledSetting(packageName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            0, "unFrozenApplication");
                    setAutoRunState(packageName, true);
                }
            } catch (SecurityException e) {
                Log.d(TAG, e.toString());
            }
            modifyFrozenState = true;
        }
    }

    /**
     * Disables the package as DISABLED_USER only when it is ENABLED or DEFAULT, so an app already
     * disabled in another way keeps its state.
     */
    private void frozenApplication(String packageName) {
        if (mPackageManager != null) {
            try {
                if (mPackageManager.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        || mPackageManager.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    StandardInterfaceUtils.setAppEnabledSetting(packageName,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                            0, "unFrozenApplication");
                    setAutoRunState(packageName, false);
                }
            } catch (SecurityException e) {
                Log.d(TAG, e.toString());
            }
            modifyFrozenState = true;
        }
    }

    /**
     * An app with no launch intent gets a toast with its name instead of starting.
     */
    private void startLauncherActivity(String packageName, String softwareName, boolean showMsg) {
        Intent intent = mPackageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Toast.makeText(this, getString(R.string.app_no_launcher, softwareName),
                    Toast.LENGTH_SHORT).show();
        } else {
            startActivity(intent);
        }
    }

    /**
     * Maps the auto_frozen_delay setting to a label from app_frozen_strategy_rule. The values 0,
     * 3, 5 and 10 pick entries 0 to 3, and any other value picks entry 2, as does the default 5.
     * The array needs at least four entries.
     */
    private String getDelayTimeString() {
        String delayTimeStr = null;
        String[] mEntries = getResources().getStringArray(R.array.app_frozen_strategy_rule);
        SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
        int mDelay = SettingUtils.getIntSetting(sp, "auto_frozen_delay", 5);
        switch (mDelay) {
            case 0:
                delayTimeStr = mEntries[0].toString();
                break;
            case 3:
                delayTimeStr = mEntries[1].toString();
                break;
            case 5:
                delayTimeStr = mEntries[2].toString();
                break;
            case 10:
                delayTimeStr = mEntries[3].toString();
                break;
            default:
                delayTimeStr = mEntries[2].toString();
        }
        return delayTimeStr;
    }

    /**
     * A temporarily unfrozen app is already enabled, so it just launches. Other apps go through
     * launcherAppTemp, except on first use, when the info dialog runs it only after OK.
     */
    private void doUnFrozenAndLaunch(FrozenApp app) {
        if (app.temporaryUnfrozen) {
            startLauncherActivity(app.packageName, app.softwareName, false);
        } else {
            int isFirstUseFrozen = SettingUtils.getIntSetting(this, "shared_first_use_frozen_box", 0);
            if (isFirstUseFrozen >= 1) {
                launcherAppTemp(app);
            } else {
                showInfoDialog(app);
            }
        }
    }

    /**
     * Enables the app and then launches it. When auto_frozen_switch is 1, which is its default, it
     * also broadcasts an "add" operation for the package and stores the app through
     * AppFrozenDBHelper.
     */
    private void launcherAppTemp(FrozenApp app) {
        unFrozenApplication(app.packageName);
        startLauncherActivity(app.packageName, app.softwareName, true);
        SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
        int isAutoFrozenEnable = SettingUtils.getIntSetting(sp, "auto_frozen_switch", 1);
        if (isAutoFrozenEnable == 1) {
            sendFrozenMsg2ServiceProcess(app.packageName, "add");
            saveToDB(app);
        }
    }

    private void saveToDB(FrozenApp app) {
        AppFrozenDBHelper.insertFrozenApp(app);
    }

    /**
     * Broadcast carrying package_name and operation extras; this screen sends only "add" and
     * "remove".
     */
    private void sendFrozenMsg2ServiceProcess(String pkgName, String type) {
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.FROZEN_APP");
        intent.putExtra("package_name", pkgName);
        intent.putExtra("operation", type);
        sendBroadcast(intent);
    }

    private void removeFromDB(FrozenApp app) {
        AppFrozenDBHelper.deleteFrozenApp(app.packageName);
    }

    /**
     * For a temporarily unfrozen app it undoes the temporary record: it broadcasts "remove",
     * deletes the row and drops the name from tempUnFrozen, updating the counter. For a frozen app
     * it enables the app for good. Either way the grid is rebuilt, and the cell handler has
     * already taken the item out of the adapter's list.
     */
    private void doRemoveFrozenApp(FrozenApp app) {
        if (app.temporaryUnfrozen) {
            sendFrozenMsg2ServiceProcess(app.packageName, "remove");
            removeFromDB(app);
            if (tempUnFrozen != null && tempUnFrozen.contains(app.packageName)) {
                tempUnFrozen.remove(app.packageName);
                quick_froze.setText(String.valueOf(tempUnFrozen.size()));
            }
        } else {
            unFrozenApplication(app.packageName);
        }
        refreshGridView(curIndex);
    }

    /**
     * Clears the temporary record with a "remove" broadcast and a row delete before disabling the
     * app again.
     */
    private void doFrozenApp(FrozenApp app) {
        sendFrozenMsg2ServiceProcess(app.packageName, "remove");
        removeFromDB(app);
        frozenApplication(app.packageName);
    }

    /**
     * Passes the package names and the count 4 to AppActionDBHelper. The order of the result sets
     * the priorities in AsyncLoadData.
     */
    private List<String> getCommonUsedApp(List<FrozenApp> list) {
        ArrayList<String> pkgs = new ArrayList<String>();
        for (FrozenApp frozenApp : list) {
            pkgs.add(frozenApp.packageName);
        }
        List<String> result = AppActionDBHelper.getAppsUseFrequency(this, pkgs, 4);
        Log.d(TAG, "get frequency app " + result);
        return result;
    }

    /**
     * Any state other than ENABLED or DEFAULT counts as frozen, including DISABLED, DISABLED_USER
     * and DISABLED_UNTIL_USED.
     */
    private boolean isPackageFrozen(int enableState) {
        return !(enableState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || enableState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
    }

    /**
     * Adds one dot per page and fills the first. On each page change it moves the fill from
     * curIndex to the new page and records that page.
     */
    private void setOvalLayout() {
        for (int i = 0; i < pageCount; i++) {
            mLlDot.addView(inflater.inflate(R.layout.dot, null));
        }
        // 默认选中第一个圆点
        mLlDot.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.navigation_dot_full);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mLlDot.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.navigation_dot_outline);
                mLlDot.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.navigation_dot_full);
                curIndex = position;
            }
        });
    }

    /**
     * Called at the start of each rebuild, so the new pager's dot state begins at page 0.
     */
    private void clearOvalLayout() {
        mLlDot.removeAllViews();
        curIndex = 0;
    }

    // 一键冻结需要确认
    private void onekeyFrozenAlertDialog() {
        // The message shows the size of tempUnFrozen. Any exception while building or showing the
        // dialog is printed, and then no dialog appears.
        try {
            AlertDialog d = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.one_key_frozen))
                    .setMessage(getString(R.string.frozen_app_used, tempUnFrozen.size()))
                    .setPositiveButton(R.string.app_disable, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button marks each listed app that is in tempUnFrozen as
                            // no longer temporary and freezes it again. It takes the count for the
                            // toast before clearing the list, then rebuilds.
                            if (tempUnFrozen == null || tempUnFrozen.size() == 0) {
                                return;
                            }
                            int size = tempUnFrozen.size();
                            for (FrozenApp frozenApp : frozenApps) {
                                if (tempUnFrozen.contains(frozenApp.packageName)) {
                                    frozenApp.temporaryUnfrozen = false;
                                    doFrozenApp(frozenApp);
                                }
                            }
                            modifyFrozenState = true;
                            Toast.makeText(
                                    FrozenAppBoxActivity.this,
                                    getString(R.string.onekey_froze_app_toast,
                                            size), Toast.LENGTH_SHORT).show();
                            tempUnFrozen.clear();
                            refreshGridView(curIndex);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.exit_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true).create();
            d.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backs up on a worker thread only when an enable or disable was made since the last backup.
     * The flag is cleared on that thread after the backup.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (modifyFrozenState) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppFrozenManager.getInstance().backupFrozenList();
                    modifyFrozenState = false;
                }
            }).start();
        }
    }

    /**
     * OK stores shared_first_use_frozen_box = 1, so later taps skip this dialog, and then runs
     * launcherAppTemp; the app starts only from that button.
     */
    private void showInfoDialog(final FrozenApp app) {
        SharedPreferences sp = SettingUtils.getSharedPreferences("settings");
        int mDelay = SettingUtils.getIntSetting(sp, "auto_frozen_delay", 5);
        String delayTimeStr = getDelayTimeString();
        String msg = getResources().getString(R.string.first_use_frozen_box, delayTimeStr);
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.temp_unfronzen))
                .setMessage(msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        SettingUtils.putIntSetting(FrozenAppBoxActivity.this, "shared_first_use_frozen_box", 1);
                        launcherAppTemp(app);
                    }
                })
                .show();
    }

}
