/*
 * Shows per-app usage statistics as a list, with each row giving an app's icon, name, launch count
 * and its share of the total launch time as a progress bar. onCreate stores a query time window in
 * settings, and onResume then starts a LoadDataTask. The task reads that window and an optional
 * whitelist filter, queries the database on a background thread and builds a fresh list plus
 * totals in the mLoaded* fields. onPostExecute copies those into mCommonList and totalCount, which
 * the adapter callback updateViewInfo reads for each row. A progress dialog is shown while loading
 * and is dismissed when loading finishes or is cancelled.
 */
package com.talletia.heartyservice.appaction;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.intercept.Tencent.DateUtil;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.settings.WhiteListInfo;
import com.talletia.mifavor.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppActionStatsActivity extends AbstractHeartyActivity implements
        CommonListAdapter.ListViewCallBacks {
    private static final String TAG = AppActionStatsActivity.class.getSimpleName();

    protected CommonListAdapter appAdapter;
    private ListView lockedList;
    private List<AppActionDayItem> mAppActionRecordList;
    private List<CommonListItem> mCommonList = new ArrayList<CommonListItem>();
    private int totalCount = 0;
    private int maxCount = 0;
    private List<CommonListItem> mLoadedList = new ArrayList<CommonListItem>();
    private int mLoadedTotal = 0;
    private int mLoadedMax = 0;
    private static final String DATA_FORMAT_STR = "HH:mm";

    /**
     * Orders rows by AppItem.duration from longest to shortest, because entry2 is compared against
     * entry1; for example, durations 500 and 200 sort as 500 then 200.
     */
    private Comparator<CommonListItem> mComparator = new Comparator<CommonListItem>() {
        @Override
        public int compare(CommonListItem entry1, CommonListItem entry2) {
            AppItem traffic1 = (AppItem) entry1.getTag();
            AppItem traffic2 = (AppItem) entry2.getTag();
            return Long.valueOf(traffic2.duration).compareTo(Long.valueOf(traffic1.duration));
        }
    };

    private ProgressDialog mProgressDialog = null;
    private LoadDataTask mLoadDataTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_layout);
        String title = getString(R.string.app_action_stats_name);
        initActionBar(title, null);

        lockedList = (ListView) findViewById(R.id.listview);

        // Milliseconds elapsed since the start of today as given by DateUtil; at 10:00 this is
        // 36,000,000, giving a window of 32,400,000 to 39,600,000.
        long nowTime = System.currentTimeMillis() - DateUtil.getTodayStartTime();
        long beginTime = nowTime - 60 * 60 * 1000;// 1 hour
        long endTime = nowTime + 60 * 60 * 1000;// 1 hour
        SettingUtils.putLongSetting(this, "BEGIN_TIME",
                beginTime);
        SettingUtils.putLongSetting(this, "END_TIME", endTime);
        // The values stored last are a window of 0 to 86340*1000 ms, where 86340 s is 23 h 59 min;
        // these are the values loadDataAndReflashUI reads.
        SettingUtils.putLongSetting(this, "BEGIN_TIME", 0);
        SettingUtils.putLongSetting(this, "END_TIME", 86340*1000);
        lockedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "onItemClick");
                // mCommonList is the same list the adapter was built on in onPostExecute, so the
                // clicked position indexes the matching row.
                CommonListItem reference = mCommonList.get(position);
                if (null != reference) {
                    Intent intent = new Intent();
                    intent.putExtra("pkg_name", reference.getRefName());
                    intent.setClass(AppActionStatsActivity.this, TopAppPeriodActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs on the background thread from doInBackground. It only builds mLoadedList and the
     * loaded totals; onPostExecute hands them to the views.
     */
    private void loadDataAndReflashUI() {
        long beginTime = SettingUtils.getLongSetting(AppActionStatsActivity.this,
                "BEGIN_TIME", 0);
        long endTime = SettingUtils.getLongSetting(AppActionStatsActivity.this,
                "END_TIME", 0);
        boolean ignore_switch = SettingUtils.getBooleanSetting(AppActionStatsActivity.this,
                "IGNORE_SWITCH", false);
        // Only whitelist entries with allow_killed == 1 are added; if none qualify, the base
        // selection is used unchanged.
        String select = Utility.getQuerySelelction(beginTime, endTime);
        String ignore_str = " AND pkgname in ('";
        String ignore_pkg = "";
        if(ignore_switch){
            List<WhiteListInfo> whiteList =  SpeedupSettingUtils.getAllWhiteList(this,null);
            for (WhiteListInfo item : whiteList) {
                if (item.allow_killed == 1)
                {
                    // Each package appends "pkg','", so packages a and b give "a','b','"; trimming
                    // the last two characters leaves "a','b", and the selection becomes "(sel) AND
                    // pkgname in ('a','b')", which keeps only the listed packages.
                    ignore_pkg = ignore_pkg + item.pkgname + "'," + "'";
                }
            }
            if(!TextUtils.isEmpty(ignore_pkg)){
                ignore_pkg = ignore_pkg.substring(0, ignore_pkg.length() - 2);
                select = "(" + select + ")" + ignore_str + ignore_pkg + ")";
            }
        }

        mAppActionRecordList = AppActionDBHelper.getAppStatAction(this, select);

        // A new list is built here rather than clearing the old one, because the old list may
        // still be the one the adapter is showing on the UI thread.
        mLoadedList = new ArrayList<CommonListItem>();
        mLoadedTotal = 0;
        mLoadedMax = 0;
        for (int i = 0, size = mAppActionRecordList.size(); i < size; i++) {
            AppActionDayItem item = mAppActionRecordList.get(i);
            String pkg = item.pkgName;
            int launch_count = item.launch_count;
            long launch_duration = item.launch_duration;
            long start_date = item.start_date;
            Log.i(TAG, "pkg = " + pkg + ",launch_count=" +launch_count+",launch_duration="+launch_duration);
            String appName = InstalledPackages.getAppName(pkg);

            AppItem mAppItem = new AppItem();
            mAppItem.title = appName;
            mAppItem.summary = getString(R.string.app_launch_item,
                    TimeUtils.formatDateTime(this, launch_duration));
            mAppItem.duration = launch_duration;
            mAppItem.launchCount = launch_count;
            // The running sum is cast to int at each step, so it holds totals only up to
            // Integer.MAX_VALUE milliseconds, about 24.8 days.
            mLoadedTotal = (int)(mLoadedTotal + launch_duration);
            if (mLoadedMax < launch_duration) {
                mLoadedMax = new Long(launch_duration).intValue();
            }
            // The record's start time is rendered as hours and minutes, for example "09:05".
            String timeStr = DateFormat.format(DATA_FORMAT_STR, start_date).toString();
            mAppItem.date = timeStr;
            CommonListItem listItem = new CommonListItem(pkg, mAppItem);
            mLoadedList.add(listItem);
        }
    }

    @Override
    public View updateViewInfo(CommonListItem listItem, int position, View convertView,
            ViewGroup parent) {
        ItemHolder holder = null;

        // A new row view and its holder are made only when no recycled view is passed in; recycled
        // views reuse the holder stored in their tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.stats_list_item, parent, false);

            holder = new ItemHolder();
            holder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.app_name = (TextView) convertView.findViewById(R.id.app_name);
            holder.app_traffics2 = (TextView) convertView.findViewById(R.id.app_traffics2);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder)convertView.getTag();
        }

        AppItem mAppItem = (AppItem) listItem.getTag();
        holder.app_icon.setImageDrawable(InstalledPackages.getIcon(listItem.getRefName()));
        holder.app_traffics2.setText(getString(R.string.app_launch_count, mAppItem.launchCount));
        holder.app_name.setText(mAppItem.title);

        int total = (new Long(totalCount)).intValue();
        // The share of the total time as a whole percent; with durations 300000 and 100000 (total
        // 400000) the rows get 75 and 25. A total of zero gives 0 rather than a division by zero.
        int progress = total == 0 ? 0 : (int) (mAppItem.duration * 100 / total);
        holder.progress.setProgress(progress);
        holder.progress.setVisibility(View.VISIBLE);
        long duration = mAppItem.duration;

        return convertView;
    }


    private void sort() {
        if (mCommonList.size() <= 1) {
            return;
        }

        Collections.sort(mCommonList, mComparator);
    }

    /**
     * The data is reloaded on every resume, so returning from the settings or detail screen shows
     * fresh results.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here keeps a paused activity from receiving results and closes the dialog.
        cancelLoadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_period_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        switch (item.getItemId()) {
        // Opens the settings screen; onResume reloads the list when the user comes back.
        case R.id.select_period_type:
            Intent intent = new Intent();
            intent.setClass(this, TopAppSettingsFragmentActivity.class);
            startActivity(intent);
            break;
        default:
            bRet = super.onOptionsItemSelected(item);
            break;
        }
        return bRet;
    }

    /**
     * Any running task is cancelled first, so only the newest task delivers results. The thread
     * pool executor lets this task start without waiting behind other AsyncTasks, and any
     * exception is only logged.
     */
    public void loadData() {
        try {
            cancelLoadData();
            createUpdateListProgressDialog(this, R.string.app_action_record_name,
                    getResources().getString(R.string.software_manager_update_list_message), true);
            mLoadDataTask = new LoadDataTask();
            mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Log.e(TAG, "mLoadDataTask Failed");
        }
    }

    /**
     * After cancel(true), AsyncTask does not call onPostExecute, so a cancelled task never
     * replaces the displayed list.
     */
    public void cancelLoadData() {
        if (mLoadDataTask != null) {
            mLoadDataTask.cancel(true);
            mLoadDataTask = null;
        }
        dismissUpdateListProgressDialog();
    }

    /**
     * A dialog is built only when none exists; an existing one is reused and shown if it is
     * hidden.
     */
    public void createUpdateListProgressDialog(Context context, int title_id, String msg,
            boolean isCancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setTitle(title_id);
            mProgressDialog.setMessage(msg);

            mProgressDialog.setCancelable(isCancelable);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Cancelling the dialog, for example with the back key, dismisses it and closes the
            // whole activity, not just the load.
            final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissUpdateListProgressDialog();
                    finish();
                }
            };
            if (isCancelable) {
                mProgressDialog.setOnCancelListener(cancelListener);
            }
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Only updates and shows a dialog that already exists; it does nothing when mProgressDialog is
     * null.
     */
    public void showUpdateListProgressDialog(Context context, int title_id, String msg,
            boolean isCancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.setTitle(title_id);
            mProgressDialog.setMessage(msg);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    protected void dismissUpdateListProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the reference makes the next createUpdateListProgressDialog build a new
            // dialog.
            mProgressDialog = null;
        }
    }

    public class LoadDataTask extends AsyncTask<Void, CommonListItem, Boolean> {
        private List<CommonListItem> mList;
        private int mTotal;
        private int mMax;

        @Override
        protected Boolean doInBackground(Void... params) {
            // The lock on the activity keeps two overlapping tasks from interleaving their writes
            // to mLoadedList and the totals, and the copies taken inside the lock give this task
            // its own consistent snapshot.
            synchronized (AppActionStatsActivity.this) {
                loadDataAndReflashUI();
                mList = mLoadedList;
                mTotal = mLoadedTotal;
                mMax = mLoadedMax;
            }
            return isCancelled() ? false : true;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(CommonListItem... progresses) {
            AppItem reference = (AppItem) progresses[0].getTag();
        }

        @Override
        protected void onPostExecute(Boolean bResult) {
            // Runs on the main thread, so the list and totals read by updateViewInfo change only
            // here.
            mCommonList = mList;
            totalCount = mTotal;
            maxCount = mMax;
            final int listCount = mCommonList.size();
            if (listCount > 0) {
                findViewById(R.id.no_data).setVisibility(View.GONE);
                lockedList.setVisibility(View.VISIBLE);
                appAdapter = new CommonListAdapter(AppActionStatsActivity.this, mCommonList);
                appAdapter.setListViewCallBacks(AppActionStatsActivity.this);
                lockedList.setAdapter(appAdapter);
                findViewById(R.id.no_data).setVisibility(View.GONE);
            } else {
                findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                lockedList.setVisibility(View.GONE);
            }

            dismissUpdateListProgressDialog();
        }
    }

    /**
     * Caches a row's child views so that recycled rows skip repeated findViewById calls.
     */
    final class ItemHolder {
        ImageView app_icon;
        TextView app_name;
        TextView app_traffics;
        TextView app_traffics2;
        ProgressBar progress;
    }

    /**
     * Per-app data held as the tag of each CommonListItem; the comparator and updateViewInfo cast
     * the tag back to this type.
     */
    private class AppItem {

        public String title;
        public String date;
        public String summary;
        public long duration = 0;
        public int launchCount;

    }
}
