/*
 * Shows per-app usage records in one of three modes read through AppActionDBHelper: a normal mode,
 * a distribution mode and a long-idle mode. onResume and each menu choice set the mode and filter
 * fields, then start LoadDataTask. Its background step queries the helper and turns each row into
 * a CommonListItem tagged with an AppItem, sorted by start time, newest first. onPostExecute, on
 * the UI thread, sets the action-bar title for the mode and binds the list through a
 * CommonListAdapter, whose updateViewInfo callback fills each row. The filter dialog offers the
 * packages collected by earlier loads, and the import option rewrites stored records from an ini
 * file on internal storage before reloading.
 */
package com.talletia.heartyservice.appaction;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.appaction.utils.IniUtils;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.strategy.LogHelper;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's ListViewCallBacks, so CommonListAdapter asks updateViewInfo for each row's
 * view.
 */
public class AppActionRecordActivity extends AbstractHeartyActivity implements  CommonListAdapter.ListViewCallBacks {
    private static final String TAG = AppActionRecordActivity.class.getSimpleName();
    /**
     * Pattern for DateFormat.format; for example, a start time of 5 March 14:30 shows as 03/05
     * 14:30.
     */
    private static final String DATA_FORMAT_STR = "MM/dd HH:mm";
    /**
     * Values of action_type; each one picks the DBHelper query in loadDataAndReflashUI, the row
     * texts and the action-bar title.
     */
    private static final int NORMAL_ACTION = 0;
    private static final int DISTRIBUTION_ACTION = 1;
    private static final int LONG_IDLE_ACTION = 2;

    private List<AppActionDayItem> mAppActionRecordList;
    private List<CommonListItem> mCommonList = new ArrayList<CommonListItem>();
    private ListView lockedList;
    protected CommonListAdapter appAdapter;
    /**
     * Packages seen in any load, in first-seen order; filter dialog row i maps to index i - 1
     * here.
     */
    private List<String> appList = new ArrayList<String>();
    /**
     * Package that the normal mode is limited to; empty means no limit. Only the normal-mode query
     * uses it.
     */
    private String currentFilterPkg = "";
    /**
     * Read both by the background load and by onPostExecute, so the title follows the mode at the
     * time the task finishes.
     */
    private int action_type = NORMAL_ACTION;
    /**
     * Orders rows by AppItem.endDate, largest first; for example, endDate values 500 and 900 sort
     * as 900, 500. Every list item must carry an AppItem tag or the cast fails.
     */
    private Comparator<CommonListItem> mComparator = new Comparator<CommonListItem>() {
        @Override
        public int compare(CommonListItem a, CommonListItem b) {
            AppItem aItem = (AppItem) a.getTag();
            AppItem bItem = (AppItem) b.getTag();
            return Long.valueOf(bItem.endDate).compareTo(
                    Long.valueOf(aItem.endDate));
        }
    };

    /**
     * Shared by all loads: the first load that finds it null creates it, and
     * dismissUpdateListProgressDialog sets it back to null.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * The running load, or null; cancelLoadData clears it.
     */
    private LoadDataTask mLoadDataTask = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_action_record);
        initActionBar(getString(R.string.app_action_record_title),
                null);
       // The list is bound only when a load finishes; until then the layout's own state shows.
       lockedList = (ListView) findViewById(R.id.listview);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.app_action_record_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.app_action_context_menu:
                // The normal mode reloads only after a row is picked in the filter dialog.
                action_type = NORMAL_ACTION;
                showFilterDialog();
                break;
            case R.id.app_action_long_idle:
                // The filter is kept here although the long-idle query ignores it, so the filter
                // dialog still marks it later.
                action_type = LONG_IDLE_ACTION;
                loadData();
                break;
            case R.id.app_action_distribution:
                // Distribution mode drops any package filter.
                currentFilterPkg = "";
                action_type = DISTRIBUTION_ACTION;
                loadData();
                break;
            case R.id.app_action_input:
                // The import runs on the UI thread before the reload, so the new task reads the
                // rewritten records.
                exportDataFromSd();
                currentFilterPkg = "";
                action_type = NORMAL_ACTION;
                loadData();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
            }
            return result;
        }

        private void exportDataFromSd() {
            // Reads config.ini at the root of internal SD storage; without it a toast is shown and
            // the stored records stay untouched.
            File f = new File(SDUtils.getInternalSD() + "/config.ini");
            if (!f.exists()) {
                Toast.makeText(this, R.string.app_action_no_file, Toast.LENGTH_SHORT).show();
                return;
            }
            // Each key's first value is a comma-separated list of "M/d H:m duration" entries. An
            // entry that lacks these parts or holds a non-number throws and is skipped by the
            // catch below.
            Map<String, List<String>> test = IniUtils.readIni(f.getPath());
            // The clear is called before any entry is parsed, so after import the table holds only
            // the entries that parsed.
            AppActionDBHelper.clearAppAction(this, "app_time_action");
            for (String key : test.keySet()) {
                // Only the first value under each key is read, and the key is passed as the item's
                // first field.
                String actions = test.get(key).get(0);
                String[] timeActions = actions.split(",");
                for (String s : timeActions) {
                    try {
                    // For "3/5 14:30 20", month becomes 2 (Calendar months start at 0), day 5,
                    // hour 14, minute 30 and duration 20.
                    String[] timeDuration = s.split(" ");
                    String[] dateStr = timeDuration[0].split("/");
                    int month = Integer.decode(dateStr[0]) - 1;
                    int day = Integer.decode(dateStr[1]);

                    String[] timeStr = timeDuration[1].split(":");
                    int hour = Integer.decode(timeStr[0]);
                    int minute = Integer.decode(timeStr[1]);
                    int duration = Integer.decode(timeDuration[2]);
                    // The year comes from the current time, so each entry lands in the current
                    // year.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DATE, day);
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    long endTime = calendar.getTime().getTime();
                        // The parsed time goes in as the third argument, and that time plus the
                        // duration in minutes as the second; for 20 minutes that is 1,200,000 ms
                        // later.
                        AppActionTimeItem item = new AppActionTimeItem(key, endTime + duration * 60 * 1000L, endTime);
                        AppActionDBHelper.setAppTimeAction(this,item);
                    } catch (Exception e) {
                        LogHelper.trace(e);
                    }
                }
            }
        }

        /**
         * Runs on the LoadDataTask worker thread under the activity lock; it touches no views and
         * leaves a fresh, sorted mCommonList behind.
         */
        private void loadDataAndReflashUI() {
            // 3 * 30 days is 7,776,000,000 ms; the 1000L keeps the product in long range, since it
            // exceeds the int range.
            long todayValue = System.currentTimeMillis() - 3 * 30 * 24 * 3600 * 1000L;// about three months

            // A query condition string; with filter com.x it reads endtime>T AND pkgname in
            // ('com.x'). Only the normal query gets it: distribution gets an empty one and long
            // idle none.
            String section = "endtime>" + todayValue;
            if(!TextUtils.isEmpty(currentFilterPkg)) {
                section = section +" AND pkgname in " + "('" + currentFilterPkg + "')";
            }
            switch (action_type) {
                case NORMAL_ACTION:
                    mAppActionRecordList = AppActionDBHelper.updateAppDayAction(this,section);
                    break;
                case DISTRIBUTION_ACTION:
                    mAppActionRecordList = AppActionDBHelper.getActiveTimeDistribution(this, "");
                    break;
                case LONG_IDLE_ACTION:
                    mAppActionRecordList = AppActionDBHelper.getLongIdleRecord(this);
                    break;
                default:
                    break;
            }

            // A new list on each load, so a list handed to an earlier adapter is never cleared or
            // refilled from the worker thread.
            mCommonList = new ArrayList<CommonListItem>();
            int size = mAppActionRecordList.size();
            for (int i = 0; i < size; i++) {
                AppActionDayItem appActionDayItem = mAppActionRecordList.get(i);
                final String pkg = appActionDayItem.pkgName;
                int launch_count = appActionDayItem.launch_count;
                long launch_duration = appActionDayItem.launch_duration;
                long start_date = appActionDayItem.start_date;
                long end_date = appActionDayItem.end_date;
                // appList is never cleared, so the filter dialog offers every package seen by any
                // earlier load in any mode. The contains check keeps it free of duplicates, and
                // the long-idle rows' empty package is left out, as the dialog has no row for it.
                if(!TextUtils.isEmpty(pkg) && !appList.contains(pkg)) {
                    appList.add(pkg);
                }

                Log.i(TAG,"pkg = " + pkg + ",launch_count=" + launch_count+ ",launch_duration=" + launch_duration);
                String appName;
                // If the name lookup throws, the row is dropped in the normal and distribution
                // modes; long-idle rows are kept, as their title does not use the name.
                try {
                    appName = InstalledPackages.getAppName(pkg);
                } catch (Exception e) {
                    Log.e(TAG, "loadDataAndReflashUI get  appName =" + e.getMessage());
                    appName = "unKnown";
                    if(action_type != LONG_IDLE_ACTION)
                        continue;
                }

                AppItem mAppItem = new AppItem();
                // The sort key is the start time, whatever the field name suggests.
                mAppItem.endDate = start_date;
                final String startDate = DateFormat.format(DATA_FORMAT_STR, start_date).toString();
                String date = startDate;

                if(action_type == NORMAL_ACTION) {
                    mAppItem.title = getString(R.string.app_launch, appName);
                    mAppItem.summary = getString(R.string.app_launch_item, TimeUtils.formatDateTime(this, launch_duration));
                } else if(action_type == DISTRIBUTION_ACTION) {
                    // Distribution rows show a start--end range instead of only the start.
                    final String endDate = DateFormat.format(DATA_FORMAT_STR, end_date).toString();
                    date = startDate +"--" + endDate;
                    mAppItem.title = getString(R.string.app_launch_distribution, appName,launch_count);
                    // Distribution durations are multiplied by 60 before formatting; the other
                    // modes pass theirs unchanged.
                    mAppItem.summary = getString(R.string.app_launch_summery_distribution, TimeUtils.formatDateTime(this, launch_duration * 60));
                } else {
                    mAppItem.title = getString(R.string.long_idle_title);
                    mAppItem.summary = getString(R.string.long_idle_summery, TimeUtils.formatDateTime(this, launch_duration));
                }

                mAppItem.date = date;
                // The package becomes the item's ref name, which updateViewInfo uses to look up
                // the icon.
                mCommonList.add(new CommonListItem(pkg, mAppItem));
            }
            sort();
        }

        @Override
        public View updateViewInfo(CommonListItem listItem, int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(this).inflate(R.layout.app_autorun_related_record_item, parent, false);
                holder = new ItemHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.title);
                holder.summaryBlockTextView = (TextView) convertView.findViewById(R.id.summary);
                holder.summaryTimeTextView = (TextView) convertView.findViewById(R.id.time);
                holder.iconView = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            AppItem mAppItem = (AppItem) listItem.getTag();
            Drawable appIcon = null;
            // A failed icon lookup leaves appIcon null, which clears the image so a recycled row
            // does not keep another app's icon.
            try {
                appIcon = InstalledPackages.getIcon(listItem.getRefName());
            } catch (Exception ex) {
                Log.e(TAG, "getView ex=" + ex.getMessage());
            }

            holder.nameView.setText(mAppItem.title);
            holder.summaryBlockTextView.setText(mAppItem.summary);

            final long duration = mAppItem.duration;
            holder.summaryTimeTextView.setText(mAppItem.date);
            holder.iconView.setImageDrawable(appIcon);
            return convertView;
        }

        private void sort() {
            // Lists of zero or one item are already in order.
            if (mCommonList.size() > 1) {
                Collections.sort(mCommonList, mComparator);
            }
        }

        @Override
        protected void onResume() {
            super.onResume();
            // Reloads on every return to the screen, picking up records written while away.
            loadData();
        }

        @Override
        protected void onPause() {
            super.onPause();
            // Cancels the load and drops the dialog, so no result is bound while paused; onResume
            // starts over.
            cancelLoadData();
            dismissUpdateListProgressDialog();
        }

        /**
         * 异步加载数据
         */
        public void loadData() {
            try {
                // Only one load runs at a time. The earlier task is cancelled, and AsyncTask then
                // skips its onPostExecute; a new task's load waits for the earlier one to end, and
                // each task shows the list of its own load.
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
         * 取消loaddata task
         */
        public void cancelLoadData() {
            if (mLoadDataTask != null) {
                // cancel(true) may interrupt the worker thread, and onPostExecute is not called
                // for a cancelled task.
                mLoadDataTask.cancel(true);
                mLoadDataTask = null;
            }
        }

        /**
         * 显示updateListView ProgressDialog
         */
        public void createUpdateListProgressDialog(Context context, int titleResID, String message,
                                                   boolean bCancelable) {
            // Builds a dialog only when none exists; while one is up, a new load keeps it with its
            // first title and message.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setTitle(titleResID);
                mProgressDialog.setMessage(message);
                mProgressDialog.setCancelable(bCancelable);
                mProgressDialog.setCanceledOnTouchOutside(false);

                // Cancelling the dialog, for example with Back, closes the whole activity, not
                // just the load.
                DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dismissUpdateListProgressDialog();
                       finish();
                    }
                };
                if (bCancelable) {
                    mProgressDialog.setOnCancelListener(onCancel);
                }
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        /**
         * 显示updateListView ProgressDialog
         */
        public void showUpdateListProgressDialog(Context context, int titleResID, String message,
                                                 boolean bCancelable) {
            // Does nothing when no dialog exists, so it never creates or reopens one after a
            // dismiss.
            if (mProgressDialog != null) {
                mProgressDialog.setTitle(titleResID);
                mProgressDialog.setMessage(message);
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        }

        /**
         * 移除updateListView ProgressDialog
         */
        protected void dismissUpdateListProgressDialog() {
            // Nulling the field lets the next load build a fresh dialog.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        public class LoadDataTask extends AsyncTask<Void, CommonListItem, Boolean> {
            private List<CommonListItem> mResult;

            @Override
            protected Boolean doInBackground(Void... params) {
                // The lock on the activity keeps two tasks from running the load at once over the
                // shared list fields. Taking mResult inside it ties each task to the list its own
                // load built.
                synchronized (AppActionRecordActivity.this) {
                    loadDataAndReflashUI();
                    mResult = mCommonList;
                }
                // A cancelled task still finishes the load; its false result is never bound,
                // because AsyncTask then calls onCancelled instead of onPostExecute.
                if (isCancelled()) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onProgressUpdate(CommonListItem... items) {
                // Uses the first published item's title as the dialog message.
                AppItem item = (AppItem) items[0].getTag();
                showUpdateListProgressDialog(AppActionRecordActivity.this, R.string.app_autorun_related_record_name,
                        item.title, true);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the UI thread; this write makes mCommonList match what the adapter
                // shows.
                mCommonList = mResult;
                int commonListSize = mCommonList.size();
            // The title follows action_type as it is now, not as it was when the task started.
            switch (action_type) {
                case NORMAL_ACTION:
                    initActionBar(getString(R.string.app_action_record_title),
                            null);
                    break;
                case DISTRIBUTION_ACTION:
                    initActionBar(getString(R.string.app_action_distribution),
                            null);
                    break;
                case LONG_IDLE_ACTION:
                    initActionBar(getString(R.string.app_action_long_idle),
                            null);
                    break;
                default:
                    break;
            }

                if (commonListSize > 0) {
                    findViewById(R.id.no_data).setVisibility(View.GONE);
                    lockedList.setVisibility(View.VISIBLE);
                    // A new adapter for each load, so the list always shows this load's items.
                    appAdapter = new CommonListAdapter(AppActionRecordActivity.this, mCommonList);
                    appAdapter.setListViewCallBacks(AppActionRecordActivity.this);
                    lockedList.setAdapter(appAdapter);
                    findViewById(R.id.no_data).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                    lockedList.setVisibility(View.GONE);
                }

                // 取消进度框
                dismissUpdateListProgressDialog();
            }
        }

        /**
         * Row views cached in each row's tag by updateViewInfo.
         */
        final class ItemHolder {
            TextView nameView;

            TextView summaryBlockTextView;

            TextView summaryTimeTextView;

            ImageView iconView;
        }

        /**
         * Display data for one row, stored as the CommonListItem tag: endDate holds the row's
         * start time and is the sort key, and date holds the text shown.
         */
        private class AppItem {
            public long duration = 0L;
            public String title;
            public String summary;
            public long endDate;
            public String date;
        }

    private void showFilterDialog() {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // Row 0 clears the filter and row i shows appList entry i - 1. With appList [a, b] and
            // filter b, the rows are the filter label, a's name and b's name, and row 2 starts
            // checked; checkedPos stays 0 when no filter is set.
            int checkedPos = 0;
            CharSequence[] items = new CharSequence[appList.size() + 1];
            items[0] = getString(R.string.app_action_filter);
            int i = 1;
            for (String app: appList) {
                // appList never holds empty names, so every row is filled and the row-to-index
                // shift stays one.
                if(!TextUtils.isEmpty(app)) {
                    items[i] = InstalledPackages.getAppName(app);
                    if (TextUtils.equals(currentFilterPkg, app)) {
                        checkedPos = i;
                    }
                    i++;
                }
            }
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_action_context_menu)
                    .setSingleChoiceItems(items, checkedPos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A pick sets the filter and reloads in normal mode; Cancel leaves the
                            // filter and the list as they were.
                            if (which <= 0) {
                                currentFilterPkg = "";
                            } else {
                                currentFilterPkg = appList.get(which - 1);
                            }
                            loadData();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }

    }
