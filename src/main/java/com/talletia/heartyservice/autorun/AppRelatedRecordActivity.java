/*
 * Shows the records of apps that were started or woken by other apps, read from the "wakup_log"
 * table, as one list row per title per day with allow and forbid counts, newest first. Each
 * onResume starts a LoadDataTask on a thread pool behind a progress dialog. The task rebuilds the
 * shared mWakeUpRecordList and mCommonList fields, and onPostExecute binds them to a
 * CommonListAdapter, which calls back into updateViewInfo for each row. The clean button asks
 * AutoRunUtil to delete from the table and then rebuilds synchronously through
 * loadDataAndReflashUI. Both rebuilds lock on the class object, and onPause cancels the task and
 * dismisses the dialog.
 */
package com.talletia.heartyservice.autorun;

import android.app.AutoLaunchWakeupItem;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.mifavor.widget.ButtonZTE;
import com.talletia.mifavor.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as the adapter's ListViewCallBacks, so row views are built here rather than in the adapter.
 */
public class AppRelatedRecordActivity extends AbstractHeartyActivity implements
        CommonListAdapter.ListViewCallBacks {

    private static final String TAG = AppRelatedRecordActivity.class
            .getSimpleName();

    private ListView lockedList;

    protected CommonListAdapter appAdapter;
    
    private ButtonZTE cleanButton;
    private PackageManager mPm;
    private Context mContext;
    /**
     * Rows to display; each CommonListItem carries an AppItem tag and the target package name used
     * for the icon; every load replaces this list with a new one.
     */
    private List<CommonListItem> mCommonList = new ArrayList<CommonListItem>();
    /**
     * Raw records from the wake-up table, replaced by every load; null from AutoRunUtil is turned
     * into an empty list.
     */
    private List<AutoLaunchWakeupItem> mWakeUpRecordList = new ArrayList<AutoLaunchWakeupItem>();
    private RelativeLayout itemSpeedItemLayout = null;
    /**
     * Month/day pattern used both for the row date and for the same-day merge test, so it holds no
     * year.
     */
    private static final String DATA_FORMAT_STR = "MM/dd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_autorun_related_record);
        mContext = this;
        // The same log flag is read again during loading to decide whether records whose caller is
        // "android" get the log-style title and counts.
        if (AutoRunUtil.isAutoLaunchLogEnable(this)) {
            initActionBar(getString(R.string.app_autorun_log_history_record), null);
        } else {
            initActionBar(getString(R.string.app_autorun_settings_record_title), null);
        }

        lockedList = (ListView) findViewById(R.id.listview);

        mPm = getPackageManager();
        cleanButton = (ButtonZTE) findViewById(R.id.clean_record);
        cleanButton.setText(R.string.clean_permission_record);
        cleanButton.setClickable(true);
        // After clearRecord rebuilds the list, the listener forces the empty state regardless of
        // what the rebuild found.
        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                clearRecord();
                lockedList.setVisibility(View.GONE);
                findViewById(R.id.no_data).setVisibility(View.VISIBLE); // show
                                                                        // no
                                                                        // record
                                                                        // msg
            }
        });

    }

    private void clearRecord() {
        // Table name and arguments are passed through to AutoRunUtil, which defines their meaning;
        // the reload then runs on the calling UI thread.
        AutoRunUtil.deletePkgListFromWakeupTable(this, "wakup_log", 2, null, -1);

        loadDataAndReflashUI();
    }

    /**
     * Returns true only when the name is non-empty and PackageManager resolves it; a lookup
     * exception is logged and yields false, as do null and empty names.
     */
    private boolean checkApkExist(String packageName) {
        boolean bExisted = false;
        if (!TextUtils.isEmpty(packageName)) {
            PackageInfo info = null;
            try {
                info = mPm.getPackageInfo(packageName, 0);
            } catch (Exception e) {
                Log.i(TAG, "getPackageInfo not found : " + packageName);
            }

            if (info == null) {
                bExisted = false;
            } else {
                bExisted = true;
            }
        }

        return bExisted;
    }

    /**
     * Synchronous rebuild used after clearing. Unlike the background task, it drops records whose
     * target or caller package is not installed, and it sorts just before binding.
     */
    private void loadDataAndReflashUI() {
        // The lock is on the class object, so this rebuild and LoadDataTask, even of another
        // instance, never replace the shared lists at the same time.
        synchronized (AppRelatedRecordActivity.class) {
            mWakeUpRecordList = AutoRunUtil.getAllItemFromWakeupTable(this,
                    "wakup_log", -1, -1);
            // An empty list makes the loop run zero times, so the no-data view is shown.
            if (mWakeUpRecordList == null) {
                mWakeUpRecordList = new ArrayList<AutoLaunchWakeupItem>();
            }

            mCommonList = new ArrayList<CommonListItem>();
            int size = mWakeUpRecordList.size();
            boolean isAutoLaunchLogEnabe = AutoRunUtil.isAutoLaunchLogEnable(this);
            for (int i = 0; i < size; i++) {
                AutoLaunchWakeupItem mAutoLaunchWakeupItem = mWakeUpRecordList.get(i);
                String pkg = mAutoLaunchWakeupItem.pkgName;
                String callPkg = mAutoLaunchWakeupItem.callerPkgName;

                if (!checkApkExist(pkg) || !checkApkExist(callPkg)) {
                    continue;
                }

                String appName, callAppName;
                Log.e(TAG, "pkg = " + pkg);
                try {
                    ApplicationInfo info;
                    // Any exception here, from a failed lookup or from the String cast of the
                    // label, skips the record.
                    info = mPm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                    appName = (String) mPm.getApplicationLabel(info);
                    ApplicationInfo mCallInfo;
                    mCallInfo = mPm.getApplicationInfo(callPkg,
                            PackageManager.GET_META_DATA);
                    callAppName = (String) mPm.getApplicationLabel(mCallInfo);
                } catch (Exception e) {
                    Log.e(TAG, "loadDataAndReflashUI get  appName =" + e.getMessage());
                    continue;
                }

                AppItem mAppItem = new AppItem();
                boolean isAutoLaunchLogItem = false;
                // A record counts as a log item only when the log flag is on and the caller is the
                // "android" package.
                if (isAutoLaunchLogEnabe && "android".equals(callPkg)) {
                    isAutoLaunchLogItem = true;
                }
                int allowNum, forbidNum;
                if (isAutoLaunchLogItem) {
                    mAppItem.title = getString(R.string.app_autorun_log_record_item_name, appName);
                    // startupType is used as a repeat count when positive, else 1. Example:
                    // blocked == 1 and startupType == 3 give forbidNum 3 and allowNum 0. A blocked
                    // value other than 0 or 1 gives zero for both.
                    int realCount = 1;
                    if (mAutoLaunchWakeupItem.startupType > 0) {
                        realCount = mAutoLaunchWakeupItem.startupType;
                    }
                    // allow
                    allowNum = (mAutoLaunchWakeupItem.blocked == 0 ? realCount : 0);
                    // forbid
                    forbidNum = (mAutoLaunchWakeupItem.blocked == 1 ? realCount : 0);
                } else {
                    // Other records count once, and the title names both the started app and its
                    // caller.
                    mAppItem.title = getString(R.string.app_autorun_related_record_item_name,
                            appName, callAppName);
                    // allow
                    allowNum = (mAutoLaunchWakeupItem.blocked == 0 ? 1 : 0);
                    // forbid
                    forbidNum = (mAutoLaunchWakeupItem.blocked == 1 ? 1 : 0);
                }
                // A new AppItem starts at zero, so these additions just copy the record's counts.
                if (allowNum > 0) {
                    mAppItem.allowCount += allowNum;
                }
                if (forbidNum > 0) {
                    mAppItem.forbidCount += forbidNum;
                }
                long currTime = mAutoLaunchWakeupItem.timestamp;
                mAppItem.time = currTime;

                boolean isNewRecord = true; // new record add

                { // try to add CommonList
                    // Linear scan that merges into the first row with the same title (ignoring
                    // case), the same MM/dd string and a whole-day difference of zero. Example: a
                    // row at 09:00 and a record at 18:00 the same day differ by 32,400,000 ms,
                    // which integer division by 86,400,000 turns into 0, so the counts are added.
                    // The row keeps the first record's time. The day-difference test stops the
                    // same MM/dd in different years from merging.
                    int mCommonListSize = mCommonList.size();
                    long time;
                    String oldItemDay;
                    String currItemDay = DateFormat.format(DATA_FORMAT_STR, mAppItem.time)
                            .toString();
                    for (int j = 0; j < mCommonListSize; j++) {
                        AppItem itemInList = (AppItem) mCommonList.get(j).getTag();
                        time = (mAppItem.time - itemInList.time) / (1000 * 3600 * 24);
                        oldItemDay = DateFormat.format(DATA_FORMAT_STR, itemInList.time)
                                .toString();
                        if ((time == 0) && null != currItemDay && currItemDay.equals(oldItemDay)
                                && mAppItem.title.equalsIgnoreCase(itemInList.title)) {
                            itemInList.allowCount += mAppItem.allowCount;
                            itemInList.forbidCount += mAppItem.forbidCount;
                            isNewRecord = false;
                            break;
                        }
                    }
                }

                if (isNewRecord) {
                    // Keyed by the target package, which updateViewInfo uses to look up the icon.
                    mCommonList.add(new CommonListItem(pkg, mAppItem));
                }
            }
        }

        if (mCommonList.size() > 0) {
            findViewById(R.id.no_data).setVisibility(View.GONE);
            lockedList.setVisibility(View.VISIBLE);
            // Sorting happens before the adapter is created, so rows appear newest first.
            sort();
            appAdapter = new CommonListAdapter(AppRelatedRecordActivity.this, mCommonList);
            appAdapter.setListViewCallBacks(AppRelatedRecordActivity.this);

            lockedList.setAdapter(appAdapter);
        } else {
            findViewById(R.id.no_data).setVisibility(View.VISIBLE); // show
                                                                    // no
                                                                    // record
                                                                    // msg
            lockedList.setVisibility(View.GONE);
        }

    }

    /**
     * Called by CommonListAdapter for each row; uses a view holder stored in the view tag, so each
     * recycled view is inflated and searched only once.
     */
    @Override
    public View updateViewInfo(CommonListItem listItem, int position, View convertView,
            ViewGroup parent) {
        ItemHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(this)
                    .inflate(R.layout.app_autorun_related_record_item, parent, false);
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
        try {
            // Icon comes from the InstalledPackages cache by target package; on an exception it
            // stays null, and setImageDrawable(null) clears any icon left from a recycled row.
            appIcon = InstalledPackages.getIcon(listItem.getRefName());
        } catch (Exception ex) {
            Log.e(TAG, "getView ex=" + ex.getMessage());
        }

        holder.nameView.setText(mAppItem.title);

        // Allow and forbid texts are concatenated; when both counts are zero the summary is empty.
        String summary = "";
        if (mAppItem.allowCount > 0) {
            summary += getString(R.string.app_autorun_related_record_summary_open,
                    mAppItem.allowCount);
        }
        if (mAppItem.forbidCount > 0) {
            summary += getString(R.string.app_autorun_related_record_summary_close,
                    mAppItem.forbidCount);
        }
        holder.summaryBlockTextView.setText(summary);

        long time = mAppItem.time;
        // Shows only the month and day of the first record merged into this row.
        String timeStr = DateFormat.format(DATA_FORMAT_STR, time).toString();
        holder.summaryTimeTextView.setText(timeStr);

        holder.iconView.setImageDrawable(appIcon);

        return convertView;
    }

    /**
     * Inflates the given layout resource and attaches it as a child of speedItemLayout.
     */
    protected void layoutInit(RelativeLayout speedItemLayout, int listItemId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(listItemId, speedItemLayout, true);
    }

    /**
     * Caches a row's child views so they are not looked up again on reuse.
     */
    final class ItemHolder {
        TextView nameView;
        TextView summaryBlockTextView;
        TextView summaryTimeTextView;
        ImageView iconView;
    }

    /**
     * Aggregated row data: time is the timestamp in milliseconds of the first record merged into
     * the row, and the counts are summed across merged records.
     */
    private class AppItem {
        public String title;
        public String summary;
        public long time = 0;
        public int allowCount = 0;
        public int forbidCount = 0;
    }

    /**
     * Orders rows by descending time using Long.compareTo, which avoids the overflow that
     * subtracting timestamps could cause.
     */
    private Comparator<CommonListItem> mComparator = new Comparator<CommonListItem>() {

        @Override
        public int compare(CommonListItem lhs, CommonListItem rhs) {
            final AppItem aItem = (AppItem) lhs.getTag();
            final AppItem bItem = (AppItem) rhs.getTag();

            return Long.valueOf(bItem.time).compareTo(Long.valueOf(aItem.time));
        }
    };

    /**
     * Lists of zero or one row are already in order.
     */
    private void sort() {
        if (mCommonList.size() > 1) {
            Collections.sort(mCommonList, mComparator);
        }
    }

    /**
     * Reloads every time the screen comes to the foreground, so records added while it was hidden
     * appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so the dialog must be dismissed here or it would
     * stay up.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelLoadData();
        dismissUpdateListProgressDialog();
    }

    // AsyncTask: loading wake-up record data
    private ProgressDialog mProgressDialog = null;
    /**
     * Current load; null when no load is running or after it has been cancelled.
     */
    private LoadDataTask mLoadDataTask = null;

    /**
     * Order matters: the previous task is cancelled first, then the dialog is created or reused,
     * then a new task runs on THREAD_POOL_EXECUTOR so it does not queue behind other AsyncTasks.
     * Failures are only logged.
     */
    public void loadData() {
        try {
            cancelLoadData();
            createUpdateListProgressDialog(this, R.string.app_autorun_related_record_name,
                    getResources()
                    .getString(R.string.software_manager_update_list_message), true);
            mLoadDataTask = new LoadDataTask();
            mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Log.e(TAG, "mLoadDataTask Failed");
        }
    }

    /**
     * cancel(true) may interrupt the worker thread; doInBackground also polls isCancelled after
     * each record.
     */
    public void cancelLoadData() {
        if (mLoadDataTask != null) {
            mLoadDataTask.cancel(true);
            mLoadDataTask = null;
        }
    }

    /**
     * Background version of the rebuild; its progress type is a row whose title onProgressUpdate
     * puts into the dialog.
     */
    public class LoadDataTask extends AsyncTask<Void, CommonListItem, Boolean> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            synchronized (AppRelatedRecordActivity.class) {
                // same loading as loadDataAndReflashUI, on a background thread

                Log.d(TAG, "test autolaunch log doInBackground 000");
                mWakeUpRecordList = AutoRunUtil.getAllItemFromWakeupTable(mContext,
                        "wakup_log", -1, -1);
                if (mWakeUpRecordList == null) {
                    mWakeUpRecordList = new ArrayList<AutoLaunchWakeupItem>();
                }
                Log.d(TAG, "test autolaunch log doInBackground 111 mWakeUpRecordList="
                        + mWakeUpRecordList);

                mCommonList = new ArrayList<CommonListItem>();
                int size = mWakeUpRecordList.size();
                // Util calls use mContext, the activity itself, since this code runs on a worker
                // thread inside the inner class.
                boolean isAutoLaunchLogEnabe = AutoRunUtil.isAutoLaunchLogEnable(mContext);
                for (int i = 0; i < size; i++) {
                    AutoLaunchWakeupItem mAutoLaunchWakeupItem = mWakeUpRecordList.get(i);
                    String pkg = mAutoLaunchWakeupItem.pkgName;
                    String callPkg = mAutoLaunchWakeupItem.callerPkgName;

                    String appName, callAppName;
                    Log.e(TAG, "pkg = " + pkg);
                    try {
                        ApplicationInfo info;
                        info = mPm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                        appName = (String) mPm.getApplicationLabel(info);
                        ApplicationInfo mCallInfo;
                        mCallInfo = mPm
                                .getApplicationInfo(callPkg,
                                        PackageManager.GET_META_DATA);
                        callAppName = (String) mPm.getApplicationLabel(mCallInfo);
                    } catch (Exception e) {
                        Log.e(TAG, "loadDataAndReflashUI get  appName =" + e.getMessage());
                        continue;
                    }

                    AppItem mAppItem = new AppItem();
                    boolean isAutoLaunchLogItem = false;
                    if (isAutoLaunchLogEnabe && "android".equals(callPkg)) {
                        isAutoLaunchLogItem = true;
                    }
                    int allowNum, forbidNum;
                    if (isAutoLaunchLogItem) {
                        mAppItem.title = getString(R.string.app_autorun_log_record_item_name,
                                appName);
                        int realCount = 1;
                        if (mAutoLaunchWakeupItem.startupType > 0) {
                            realCount = mAutoLaunchWakeupItem.startupType;
                        }
                        // allow
                        allowNum = (mAutoLaunchWakeupItem.blocked == 0 ? realCount : 0);
                        // forbid
                        forbidNum = (mAutoLaunchWakeupItem.blocked == 1 ? realCount : 0);
                    } else {
                        mAppItem.title = getString(R.string.app_autorun_related_record_item_name,
                                appName, callAppName);
                        // allow
                        allowNum = (mAutoLaunchWakeupItem.blocked == 0 ? 1 : 0);
                        // forbid
                        forbidNum = (mAutoLaunchWakeupItem.blocked == 1 ? 1 : 0);
                    }
                    if (allowNum > 0) {
                        mAppItem.allowCount += allowNum;
                    }
                    if (forbidNum > 0) {
                        mAppItem.forbidCount += forbidNum;
                    }
                    long currTime = mAutoLaunchWakeupItem.timestamp;
                    mAppItem.time = currTime;

                    boolean isNewRecord = true; // new record add

                    { // try to add CommonList
                        int mCommonListSize = mCommonList.size();
                        long time;
                        String oldItemDay;
                        String currItemDay = DateFormat.format(DATA_FORMAT_STR, mAppItem.time)
                                .toString();
                        for (int j = 0; j < mCommonListSize; j++) {
                            AppItem itemInList = (AppItem) mCommonList.get(j).getTag();
                            // 1000 * 3600 * 24 is 86,400,000 and fits in an int; the division
                            // truncates toward zero, so differences under a day in either
                            // direction give 0.
                            time = (mAppItem.time - itemInList.time) / (1000 * 3600 * 24);
                            oldItemDay = DateFormat.format(DATA_FORMAT_STR, itemInList.time)
                                    .toString();
                            if ((time == 0) && null != currItemDay
                                    && currItemDay.equals(oldItemDay)
                                    && mAppItem.title.equalsIgnoreCase(itemInList.title)) {

                                itemInList.allowCount += mAppItem.allowCount;
                                itemInList.forbidCount += mAppItem.forbidCount;
                                isNewRecord = false;

                                break;
                            }
                        }
                    }

                    if (isNewRecord) {
                        mCommonList.add(new CommonListItem(pkg, mAppItem));
                    }

                    // Checked after each record; returning early leaves mCommonList partly built
                    // and unsorted.
                    if (isCancelled()) {
                        return false;
                    }
                }

                // Sorting in the background means onPostExecute can bind the list as is.
                if (mCommonList.size() > 1) {
                    sort();
                }
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(CommonListItem... values) {
            // Only the first value is read; its AppItem title becomes the dialog message.
            final AppItem item = (AppItem) values[0].getTag();
            showUpdateListProgressDialog(AppRelatedRecordActivity.this,
                    R.string.app_autorun_related_record_name, item.title, true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread and reads mCommonList without taking the class lock.
            final int commonListSize = mCommonList.size();
            if (commonListSize > 0) {
                findViewById(R.id.no_data).setVisibility(View.GONE);
                lockedList.setVisibility(View.VISIBLE);
                appAdapter = new CommonListAdapter(AppRelatedRecordActivity.this, mCommonList);
                appAdapter.setListViewCallBacks(AppRelatedRecordActivity.this);

                lockedList.setAdapter(appAdapter);
                findViewById(R.id.no_data).setVisibility(View.GONE);
            } else {
                findViewById(R.id.no_data).setVisibility(View.VISIBLE); // show
                                                                        // no
                                                                        // record
                                                                        // msg
                lockedList.setVisibility(View.GONE);
            }
            // Dismissed whether or not any rows were found.
            dismissUpdateListProgressDialog();
        }

    }

    /**
     * Builds the dialog only when none exists, so repeated loads reuse one dialog. When
     * cancelable, cancelling it (for example with Back) dismisses it and finishes the activity.
     */
    public void createUpdateListProgressDialog(Context context, int titleResID, String message,
            boolean bCancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);

            mProgressDialog.setTitle(titleResID);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(bCancelable);
            mProgressDialog.setCanceledOnTouchOutside(false);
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

        // Shows a dialog that was reused but not currently showing.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Only updates and shows an existing dialog; does nothing when none has been created.
     */
    public void showUpdateListProgressDialog(Context context, int titleResID, String message,
            boolean bCancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.setTitle(titleResID);
            mProgressDialog.setMessage(message);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * The field is cleared so the next createUpdateListProgressDialog builds a fresh dialog.
     */
    protected void dismissUpdateListProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Dismissing here keeps a still-showing dialog from leaking its window when the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        dismissUpdateListProgressDialog();
        super.onDestroy();
    }
}
