/*
 * Lists installed apps that have broadcast receivers, split into allowed and blocked auto-run
 * sections, with a switch per app to change its status. onCreate either forwards to the system
 * background-apps screen and finishes, when AutoRunOldUtils.ifSupportAutorunInFrak reports
 * support, or builds the list UI and starts LoadDataTask. The task scans packages off the main
 * thread, shows each label as loading text and sorts both groups by locale collation.
 * onPostExecute then builds a MultiSubListAdapter that calls back into updateViewInfo for each
 * row. Toggling a switch goes through checkedChanged, which moves the section counts and writes
 * the status via AutoRunOldUtils.setAutoRunStatus.
 */
package com.talletia.heartyservice.autorun.old;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubLayout;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.ProgressDrawable;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AutoRunOldActivity extends AbstractHeartyActivity implements MultiSubListAdapter.ListViewCallBacks {
    private static final String TAG = "AutoRunOldActivity";

    private ListView mListView;

    private Context mContext;

    /**
     * Both Subject objects are kept even when a section is left out of mSubjects, so
     * updateSubTitle can always retitle them.
     */
    private List<MultiSubListAdapter.Subject> mSubjects;
    private MultiSubListAdapter.Subject mOpenSubject;
    private MultiSubListAdapter.Subject mClosedSubject;

    /**
     * 记录已允许自启动app总数
     */
    private int mOpenAppNum = 0;
    /**
     * 记录已禁止自启动app总数
     */
    private int mClosedAppNum = 0;
    private MultiSubListAdapter mLockedAppAdapter;

    /**
     * At most one load runs at a time; loadData cancels any earlier task.
     */
    private LoadDataTask mLoadDataTask = null;

    /**
     * The loading overlay stays visible until onPostExecute; its text shows the label currently
     * being scanned.
     */
    private View mLoadView = null;
    private TextView mLoadingText = null;

    protected LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mInflater = LayoutInflater.from(mContext);
        // When the system supports auto-run management, this screen only forwards and closes, and
        // no layout is set.
        if(AutoRunOldUtils.ifSupportAutorunInFrak()){
            toSysBackgroundApps();
            finish();
        } else {
            setContentView(R.layout.common_list_layout);
            ProgressBar progressBar = findViewById(R.id.loading_progress);
            ProgressDrawable drawable = new ProgressDrawable();
            drawable.setTint(getResources().getColor(R.color.black_54));
            progressBar.setIndeterminateDrawable(drawable);
            mListView = (ListView) findViewById(android.R.id.list);
            initActionBar(getString(R.string.background_auto_running_app), null);
            // The empty view appears when the adapter has no rows, which happens when both
            // sections are empty.
            mListView.setEmptyView(findViewById(android.R.id.empty));
            TextView emptyText = (TextView) findViewById(R.id.empty_text);
            emptyText.setText(R.string.app_autorun_no_app);
            mLoadView = findViewById(R.id.loading_view);
            mLoadView.setVisibility(View.VISIBLE);
            mLoadingText = ((TextView) findViewById(R.id.loading_text));
            mLoadingText.setVisibility(View.VISIBLE);
            loadData();
        }
    }

    /**
     * cancel(true) asks the old task to stop; it notices only at its isCancelled check.
     * THREAD_POOL_EXECUTOR runs the task in parallel instead of on AsyncTask's serial executor.
     */
    public void loadData() {
        if (mLoadDataTask != null) {
            mLoadDataTask.cancel(true);
            mLoadDataTask = null;
        }
        mLoadDataTask = new LoadDataTask();
        mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The target is resolved by action, with speedup_main_type set to 1; if no activity handles
     * it, the exception is logged and onCreate still finishes this activity.
     */
    public void toSysBackgroundApps(){
        Intent intent = new Intent("com.talletia.powersavemode.autorunmanager");
        intent.putExtra("speedup_main_type", 1);
        try {
            startActivity(intent);

        } catch (Exception e) {
            Log.e(TAG,"",e);
        }
    }

    /**
     * Row model whose tag holds the BackgroundAutoRunAppInfo; a null icon leaves mIcon null, so
     * the row shows no image.
     */
    private static class AutoRunListItem extends CommonListItem {
        AutoRunListItem(String refName, Drawable icon, boolean isAllow, Object tag) {
            super(refName, tag);
            if (icon != null) {
                mIcon = icon;
            }
            mIsAllow = isAllow;
        }

        Drawable mIcon = null;
        boolean mIsAllow = false;
    }

    /**
     * View holder stored in each row's tag so recycled rows skip findViewById.
     */
    private static final class ItemHolder {
        TextView nameView;
        ImageView iconView;
        SwitchZTE btnView;
    }

    /**
     * 异步加载，执行加载已安装自启动app任务
     */
    public class LoadDataTask extends AsyncTask<Void, String, Void> {

        private List<CommonListItem> mOpenListItems = new ArrayList<CommonListItem>();
        private List<CommonListItem> mClosedListItems = new ArrayList<CommonListItem>();

        /**
         * Collator.getInstance uses the default locale, so names sort by that language's rules
         * rather than by raw character codes.
         */
        private Comparator<CommonListItem> mComparator = new Comparator<CommonListItem>() {
            @Override
            public int compare(CommonListItem lhs, CommonListItem rhs) {
                return Collator.getInstance().compare(lhs.getRefName(), rhs.getRefName());
            }
        };

        @Override
        protected Void doInBackground(Void... voids) {
            // Lowest priority keeps the package scan from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            try {
                PackageManager pm = HeartyServiceApp.getPackageManagerInstance();
                // GET_RECEIVERS fills receiver data into each PackageInfo, which is what
                // getAutoRunAppInfo is given.
                List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_RECEIVERS);
                for (PackageInfo info : packages) {
                    String label = info.applicationInfo.loadLabel(pm).toString();
                    // An empty label falls back to the package name.
                    if (TextUtils.isEmpty(label)) {
                        label = info.packageName;
                    }
                    // Progress is published before filtering, so the loading text also shows
                    // packages that are skipped.
                    publishProgress(label);

                    Drawable icon = info.applicationInfo.loadIcon(pm);
                    BackgroundAutoRunAppInfo appInfo = AutoRunOldUtils.getAutoRunAppInfo(info);
                    // Packages with no auto-run info or no receivers are left out of both lists.
                    if (appInfo == null || appInfo.receivers.isEmpty()) {
                        continue;
                    }
                    // stoppedState 0 means allowed; any other value puts the app in the closed
                    // list.
                    AutoRunListItem item = new AutoRunListItem(label, icon, appInfo.stoppedState == 0, appInfo);
                    if(item.mIsAllow){
                        mOpenListItems.add(item);
                    } else {
                        mClosedListItems.add(item);
                    }
                    // Cancellation is checked only after an item is added, so runs of skipped
                    // packages continue until the next kept one.
                    if (isCancelled()) {
                        return null;
                    }
                }

            } catch (Exception e) {
                Log.e(TAG,"",e);
            }
            sort();

            return null;
        }
        private void sort() {
            // Lists of size 0 or 1 are not sorted.
            if (mOpenListItems.size() > 1) {
                Collections.sort(mOpenListItems, mComparator);
            }

            if (mClosedListItems.size() > 1) {
                Collections.sort(mClosedListItems, mComparator);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            final int contentIndex = 0;
            if (values != null && values.length > contentIndex && mLoadingText != null) {
                mLoadingText.setText(values[contentIndex]);
            }
        }

        @Override
        protected void onPostExecute(Void v) {

            // Counts start from the list sizes and are then changed one step at a time by
            // updateSubTitle.
            mOpenAppNum = mOpenListItems.size();
            mClosedAppNum = mClosedListItems.size();

            mOpenSubject = new MultiSubListAdapter.Subject(getString(R.string.app_autorun_title_open, mOpenAppNum), mOpenListItems);
            mClosedSubject = new MultiSubListAdapter.Subject(getString(R.string.app_autorun_title_close, mClosedAppNum), mClosedListItems);

            mSubjects = new ArrayList<>();
            // Empty groups get no section; if both are empty, the list shows its empty view.
            if(!mOpenListItems.isEmpty()){
                mSubjects.add(mOpenSubject);
            }
            if(!mClosedListItems.isEmpty()){
                mSubjects.add(mClosedSubject);
            }

            mLockedAppAdapter = new MultiSubListAdapter(mContext, mSubjects);
            mLockedAppAdapter.setListViewCallBacks(AutoRunOldActivity.this);
            mListView.setAdapter(mLockedAppAdapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicks on section headers do nothing; a click on a row flips its switch,
                    // which fires the switch listener and so checkedChanged.
                    if(view instanceof MultiSubLayout){
                    } else {
                        CompoundButton c = (CompoundButton) view.findViewById(R.id.btn);
                        boolean chechecked = c.isChecked();
                        c.setChecked(!chechecked);
                    }
                }
            });
            if (mLoadView != null) {
                mLoadView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View updateViewInfo(final CommonListItem item, int position, View rowView, ViewGroup parent) {
        View view = rowView;
        final AutoRunListItem autoRunItem = (AutoRunListItem) item;

        ItemHolder holder;
        // A header view can be offered for recycling at a row position; it is never reused as a
        // row, and a fresh row is inflated instead.
        if (view == null || view instanceof MultiSubLayout) {
            view = mInflater.inflate(R.layout.app_autorun_item, parent, false);
            holder = new ItemHolder();
            holder.btnView = (SwitchZTE) view.findViewById(R.id.btn);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.iconView = (ImageView) view.findViewById(R.id.img);
            view.findViewById(R.id.empty_item).setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        holder.iconView.setImageDrawable(autoRunItem.mIcon);
        holder.nameView.setText(autoRunItem.getRefName());
        // The listener is cleared before setChecked so that restoring a recycled row's state does
        // not fire checkedChanged for the item it showed before.
        holder.btnView.setOnCheckedChangeListener(null);
        if (autoRunItem.mIsAllow) {
            holder.btnView.setChecked(true);
        } else {
            holder.btnView.setChecked(false);
        }

        // Each binding captures this row's item, so a toggle always updates the item now shown.
        holder.btnView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedChanged(autoRunItem, isChecked);
            }
        });

        return view;
    }

    /**
     * One app moves between the counts and both titles are rebuilt; the item stays in its original
     * section until the next load. Example: 5 allowed and 3 blocked, switching one off gives 4 and
     * 4.
     */
    private void updateSubTitle(boolean isAllow){
        if (isAllow) {
            mOpenAppNum++;
            mClosedAppNum--;
        } else {
            mOpenAppNum--;
            mClosedAppNum++;
        }
        mOpenSubject.setTitle(getString(R.string.app_autorun_title_open, mOpenAppNum));
        mClosedSubject.setTitle(getString(R.string.app_autorun_title_close, mClosedAppNum));
    }

    /**
     * Titles are updated first, then the item's flag, then the stored status, so a reused row
     * shows the new state.
     */
    private void checkedChanged(AutoRunListItem item, boolean isChecked) {
        updateSubTitle(isChecked);

        BackgroundAutoRunAppInfo appInfo = (BackgroundAutoRunAppInfo) item.getTag();
        item.mIsAllow = isChecked;
        AutoRunOldUtils.setAutoRunStatus(appInfo, isChecked);
    }

}
