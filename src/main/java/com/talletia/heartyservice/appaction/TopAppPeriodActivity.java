/*
 * Shows a seven-day bar chart of either launch counts or usage durations for the package named by
 * the "pkg_name" intent extra. On each resume, loadData shows a progress dialog and starts
 * LoadDataTask. The task's background step queries per-day stats for the time window saved by
 * TopAppSettingsFragment and fills mCommonList with one entry per day. onPostExecute then turns
 * that list into chart bars and dismisses the dialog. sortType is toggled from the options menu
 * and picks launch counts (0) or durations, and each toggle reloads; pausing cancels the task and
 * drops the dialog.
 */
package com.talletia.heartyservice.appaction;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.intercept.Tencent.DateUtil;
import com.talletia.mifavor.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TopAppPeriodActivity extends AbstractHeartyActivity {
    private static final String TAG = TopAppPeriodActivity.class.getSimpleName();
    
    /**
     * Replaced as a whole by the background load and read on the main thread in onPostExecute;
     * after a load it holds one entry per day, newest first.
     */
    private List<CommonListItem> mCommonList = new ArrayList<CommonListItem>();
    
    private BarChartView barChartView = null;
    
    private SharedPreferences sp = null;

    /**
     * Per-day stats from the DB helper, looked up by a date string built with DATA_FORMAT_STR, so
     * the keys must use that same pattern.
     */
    private HashMap<String, AppActionPeriodItem> appActionPeriodItems;
    
    private static final String DATA_FORMAT_STR = "MM/dd";
    
    private String mPkgName = "";
    /**
     * 0 charts launch counts and any other value charts durations; the app_ranking_type menu item
     * flips it.
     */
    private int sortType = 0;
    
    /**
     * Number of days charted, today included, and so the number of entries loadDataAndReflashUI
     * builds.
     */
    private static final int MAX_LENGH = 7;
    
    /**
     * Orders entries by endDate, newest first: it compares rhs to lhs, so the later day sorts
     * ahead.
     */
    private Comparator<CommonListItem> mComparator = new Comparator<CommonListItem>() {
        public int compare(CommonListItem lhs, CommonListItem rhs) {
            AppItem aItem = (AppItem) lhs.getTag();
            AppItem bItem = (AppItem) rhs.getTag();
            return Long.valueOf(bItem.endDate).compareTo(aItem.endDate);
        }
    };
    
    private ProgressDialog mProgressDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(getString(R.string.top_app_title), null);
        setContentView(R.layout.app_ranking_activity);
        sp= SettingUtils.getSharedPreferences("settings");
    }
    
    
    private void updateDisplayTitle() {
        String title = getString(R.string.top_app_title1,InstalledPackages.getAppName(mPkgName));
        initActionBar(title, null);
    }
    
    /**
     * Runs on the background thread from doInBackground and touches no views; it reads the window
     * and package, queries the stats once and builds the list that onPostExecute draws.
     */
    private void loadDataAndReflashUI() {
        long todayValue = DateUtil.getTodayStartTime();
        // Begin and end are offsets within a day in milliseconds, as TopAppSettingsFragment writes
        // them; each is 0 when never set.
        long beginTime = SettingUtils.getLongSetting(this,
                        TopAppSettingsFragment.BEGIN_TIME, 0L); 
        long endTime = SettingUtils.getLongSetting(this,
                        TopAppSettingsFragment.END_TIME, 0L); 
        mPkgName = getIntent().getStringExtra("pkg_name");
        String selection = Utility.getQuerySelelction(beginTime,
                        endTime);
        if (!TextUtils.isEmpty(mPkgName)) {
            // quotes in the package name are doubled so they stay inside the SQL literal
            selection = "(" + selection + ") AND " + " pkgname in ('" + mPkgName.replace("'", "''") + "')";
        }
        appActionPeriodItems = AppActionDBHelper.getAppPeriodStat(
                        this, selection);
        
        List<CommonListItem> list = new ArrayList<CommonListItem>();
        appActionPeriodItems.size();
        long dateValue;
        // Builds MAX_LENGH entries whether or not stats exist: i = 0 labels today and i = 6 labels
        // the day six days earlier.
        for (int i = 0; i < MAX_LENGH; i++) {
            // Steps back i calendar days from today's start, so each entry is a distinct local date.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(todayValue);
            cal.add(Calendar.DAY_OF_MONTH, -i);
            dateValue = cal.getTimeInMillis();
            String datestr = DateFormat.format(DATA_FORMAT_STR,
                            dateValue).toString();
            AppActionPeriodItem appActionPeriodItem = appActionPeriodItems
                            .get(datestr);
            AppItem mAppItem = new AppItem();
            mAppItem.title = InstalledPackages.getAppName(mPkgName);
            mAppItem.endDate = dateValue;
            mAppItem.date = datestr;
            // A day with no row in the map still gets an entry with zero count and duration, so
            // every charted day has a bar.
            if (appActionPeriodItem == null) {
                mAppItem.launchCount = 0;
                mAppItem.duration = 0;
                list.add(new CommonListItem(mPkgName, mAppItem));
            } else {
                mAppItem.launchCount = appActionPeriodItem.launch_count;
                mAppItem.duration = appActionPeriodItem.launch_duration;
                list.add(new CommonListItem(mPkgName, mAppItem));
            }
        }
        // Keeps the newest-first order that onPostExecute relies on when it fills bar slots.
        Collections.sort(list, mComparator);
        // The field is assigned only once the list is complete, so onPostExecute never reads a
        // partly built list.
        mCommonList = list;
    }
    
    /**
     * Tag carried by each CommonListItem: date is the bar label and endDate is the day's start
     * time used for ordering.
     */
    private class AppItem {
        public String title;
        public String summary;
        public String date;
        public long endDate;
        public int launchCount = 0;
        public long duration = 0;
    }
    
    private void sort() {
        if (mCommonList.size() > 1) {
            Collections.sort(mCommonList, mComparator);
        }
    }
    
    @Override
    protected void onResume() {
        // Reloading on every resume means that returning from the period settings screen redraws
        // with the newly saved window.
        super.onResume();
        loadData();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Once a cancel succeeds, AsyncTask calls onCancelled instead of onPostExecute, so a
        // paused screen is not redrawn by a stale load.
        cancelLoadData();
        dismissUpdateListProgressDialog();
    }
    
    private LoadDataTask mLoadDataTask = null;
    @SuppressWarnings("unchecked")
    public void loadData() {
        try {
            // Cancelling any running load first leaves only the newest task able to deliver
            // results; the new task runs on the shared thread pool.
            cancelLoadData();
            createUpdateListProgressDialog(this,
                            R.string.app_action_record_name, getResources()
                                            .getString(
                                                            R.string.software_manager_update_list_message),
                                            true);
            mLoadDataTask = new LoadDataTask();
            mLoadDataTask.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            
        } catch (Exception e) {
            Log.e(TAG, "mLoadDataTask Failed");
        }
    }

    public void cancelLoadData() {
        if (mLoadDataTask != null) {
            mLoadDataTask.cancel(true);
            mLoadDataTask = null;
        }
    }
    
    /**
     * Reuses an existing dialog and shows it only when it is hidden, so repeated loads never stack
     * dialogs; when cancelable, backing out dismisses it and finishes the activity.
     */
    public void createUpdateListProgressDialog(Context context,
                    int titleId, String message,
                    final boolean bCancelable) {
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(context);

            mProgressDialog.setTitle(titleId);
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

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }
    
    public void showUpdateListProgressDialog(Context context,
                    int titleId, String message,
                    final boolean bCancelable) {
        if (null != mProgressDialog) {
            mProgressDialog.setTitle(titleId);
            mProgressDialog.setMessage(message);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }
    
    protected void dismissUpdateListProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field makes the next createUpdateListProgressDialog build a fresh
            // dialog.
            mProgressDialog = null;
        }
    }
    
    public class LoadDataTask extends
                    AsyncTask<Void, CommonListItem, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            loadDataAndReflashUI();
            // A cancelled task's result is never drawn, because onPostExecute is skipped for it.
            if (isCancelled()) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(CommonListItem... items) {
            AppItem appItem = (AppItem) items[0].getTag();
            showUpdateListProgressDialog(TopAppPeriodActivity.this,
                            R.string.app_autorun_related_record_name,
                            appItem.title, true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            int size = mCommonList.size();
            
            updateDisplayTitle();
            
            int i = 0;
            // Seven bar slots, one per charted day, filled in mCommonList order.
            BarChartView.BarChartItemBean[] items = new BarChartView.BarChartItemBean[7];
            for (CommonListItem item : mCommonList) {
                AppItem mAppItem = (AppItem) item.getTag();
                if (sortType == 0) {
                    items[i++] = new BarChartView.BarChartItemBean(mAppItem.date, mAppItem.launchCount);
                } else {
                    items[i++] = new BarChartView.BarChartItemBean(mAppItem.date, mAppItem.duration);
                }
            }
            barChartView =(BarChartView)findViewById(R.id.bar_chart);
            barChartView.setItems(items);
            if (size > 0) {
            	// The no-data view is shown only when the list is empty.
            	findViewById(R.id.no_data).setVisibility(View.GONE);
            } else {
            	findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            }
            dismissUpdateListProgressDialog();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_app_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.app_ranking_type:
            // Reloading re-queries the stats rather than only redrawing, so a switch also picks up
            // new data.
            if (sortType == 0) {
                sortType = 1;
            } else {
                sortType = 0;
            }
            loadData();
            break;
        case R.id.app_ranking_period:
            // The settings screen saves a new window, and onResume applies it when the user comes
            // back.
            Intent intent = new Intent();
            intent.setClass(this, TopAppSettingsFragmentActivity.class);
            startActivity(intent);
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    @Override  
    public boolean onPrepareOptionsMenu(Menu menu) {  
        MenuItem item = menu.findItem(R.id.app_ranking_type);  
        if (item != null) {
            item.getActionView();
            // The title names the mode the item switches to: while counts are shown (0), it offers
            // duration.
            if (sortType == 0) {
                item.setTitle(R.string.app_ranking_duration);
            } else {
                item.setTitle(R.string.app_ranking_count);
            }
        }
        return super.onPrepareOptionsMenu(menu);  
    }
}
