/*
 * Shows a bar chart ranking apps by launch count or by usage time over a chosen recent window,
 * with the data loaded off the UI thread. onCreate restores the ranking type and period from the
 * "settings" preferences. Every onResume calls loadData, which cancels any running LoadDataTask,
 * shows the progress dialog and starts a new task. The task builds mCommonList in the background
 * through loadDataAndReflashUI. Its onPostExecute turns that list into chart bars, updates the
 * title and the empty-state view, and dismisses the dialog. Menu choices change rankingType or
 * rankPeriod, save them (except the top-five choice) and reload.
 */
package com.talletia.heartyservice.appaction;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppRankingActivity extends AbstractHeartyActivity {
    private static final String TAG = AppRankingActivity.class.getSimpleName();
    private static final String DATA_FORMAT_STR = "MM/dd";
    private static final String RANKING_PERIOD = "RANKING_PERIOD";
    private static final String RANKING_TYPE = "RANKING_TYPE";
    /**
     * Rebuilt as a new list on each load and read by LoadDataTask once loading ends; each item's
     * tag is an AppItem.
     */
    private List<CommonListItem> mCommonList = new ArrayList<CommonListItem>();
    private BarChartView barChartView = null;
    /**
     * Type and period codes are plain instance ints. The stored preference values are these codes,
     * and the choice dialogs map them to and from list rows.
     */
    private int RANKING_TYPE_LAUNCHER_COUNT = 1;
    private int RANKING_TYPE_USED_DURATION = 2;
    private int RANKING_TYPE_TOP5 = 3;
    private int rankingType = RANKING_TYPE_LAUNCHER_COUNT;
    
    private int RANKING_PERIOD_4_HOURS = 1;
    private int RANKING_PERIOD_1_DAY = 2;
    private int RANKING_PERIOD_3_DAY = 3;
    private int RANKING_PERIOD_7_DAY = 4;
    private int rankPeriod = RANKING_PERIOD_4_HOURS;
    
    /**
     * Preferences file "settings", where the type and period codes are persisted.
     */
    private SharedPreferences sp = null;

    /**
     * Loads ranking data on a background thread and hands it to the chart on the UI thread; only
     * the list reference passes from doInBackground to onPostExecute.
     */
    public class LoadDataTask extends AsyncTask<Void, CommonListItem, Boolean> {
        private List<CommonListItem> mResult = new ArrayList<CommonListItem>();

        @Override
        protected Boolean doInBackground(Void... params) {
            // Tasks run on the thread pool, so two can overlap after a quick reload. Locking on
            // the activity makes their loads run one after the other rather than interleave on
            // mCommonList.
            synchronized (AppRankingActivity.this) {
                loadDataAndReflashUI();
                // Keeps the reference to the list just built, so a later load that assigns a new
                // mCommonList does not change what this task charts.
                mResult = mCommonList;
            }
            // When the task was cancelled, AsyncTask skips onPostExecute, so the chart is left as
            // it was.
            return isCancelled() ? false : true;
        }

        protected void onPreExecute() {
        }

        /**
         * Retitles the open progress dialog with the app name from the first item's AppItem; if
         * the dialog is gone, showUpdateListProgressDialog does nothing.
         */
        protected void onProgressUpdate(CommonListItem... progress) {
            // change the text of the loading message
            AppItem mAppItem = (AppItem) progress[0].getTag();
            
            showUpdateListProgressDialog(AppRankingActivity.this, R.string.app_autorun_related_record_name,
                    mAppItem.title, true);
            
        }

        /**
         * Runs on the UI thread. The bar array is sized to the result, with one bar per app in
         * sorted order. Bar values are the duration for the usage-time type and the launch count
         * for both the count and top-five types.
         */
        protected void onPostExecute(Boolean result) {
            int barNum = mResult.size();
            int i=0;
            BarChartView.BarChartItemBean[] list = new BarChartView.BarChartItemBean[barNum];
            
            for (CommonListItem commonListItem : mResult) {
                AppItem mAppItem = (AppItem) commonListItem.getTag();
                if (rankingType == RANKING_TYPE_USED_DURATION) {
                    list[i++] = new BarChartView.BarChartItemBean(mAppItem.title, mAppItem.duration);
                } else {
                    list[i++] = new BarChartView.BarChartItemBean(mAppItem.title, mAppItem.launchCount);
                }
            }
            barChartView = (BarChartView) findViewById(R.id.bar_chart);
            barChartView.setItems(list);
            updateDisplayTitle();
            // An empty result shows the no-data view; any other result hides it.
            if (barNum > 0) {
                findViewById(R.id.no_data).setVisibility(View.GONE);
                findViewById(R.id.no_data).setVisibility(View.GONE);
            } else {
                findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            }
            dismissUpdateListProgressDialog();
        }
    }

    /**
     * Created lazily by createUpdateListProgressDialog and set back to null on dismiss, so a null
     * field means no dialog exists.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * The one task this activity can cancel; each loadData call replaces it.
     */
    private LoadDataTask mLoadDataTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_ranking_activity);
        sp = SettingUtils.getSharedPreferences("settings");
        // Missing preferences fall back to the launch-count type and the four-hour period.
        rankingType = SettingUtils.getIntSetting(sp, RANKING_TYPE, RANKING_TYPE_LAUNCHER_COUNT);
        rankPeriod = SettingUtils.getIntSetting(sp, RANKING_PERIOD, RANKING_PERIOD_4_HOURS);
        // Sets the title before any data arrives; onPostExecute sets it again after each load.
        updateDisplayTitle(); 
    }
    
    @SuppressWarnings("deprecation")
    private void updateDisplayTitle() {
        String title = getString(R.string.app_ranking_title, getString(R.string.app_ranking_count));

        if (rankingType == RANKING_TYPE_USED_DURATION) {
            title = getString(R.string.app_ranking_title, getString(R.string.app_ranking_duration));
        }
        this.initActionBar(title, null);
    }
    
    /**
     * Builds a fresh, sorted list of AppItems for the chosen type and period. It is called from
     * doInBackground while holding the activity lock.
     */
    private void loadDataAndReflashUI() {
        long begDate = System.currentTimeMillis();
        // The window start is this many ms before now: 4 h is 14,400,000, one day 86,400,000,
        // three days 259,200,000 and seven days 604,800,000. Any unknown period code takes the
        // seven-day branch. For example, with now = 1,000,000,000,000 and the four-hour period,
        // the selection is "endtime>999985600000".
        if (rankPeriod == RANKING_PERIOD_4_HOURS) {
            begDate = begDate - 4 * 60 * 60 * 1000;
        } else if(rankPeriod == RANKING_PERIOD_1_DAY){
            begDate = begDate - 24 * 60 * 60 * 1000;
        } else if(rankPeriod == RANKING_PERIOD_3_DAY){
            begDate = begDate - 24 * 60 * 60 * 1000 * 3;
        } else {
            begDate = begDate - 7 * 24 * 60 * 60 * 1000;
        }
        String selection = "endtime>"+begDate;
        List<AppActionDayItem> mAppActionRecordList;
        // The top-five type ignores the period and its selection entirely.
        if (rankingType != RANKING_TYPE_TOP5) {
            mAppActionRecordList = AppActionDBHelper.getRankingStatAction(this, selection);
        } else {
            mAppActionRecordList = AppActionDBHelper.getTop5Apps(this);
        }
        
        // A new list rather than a cleared one, so an earlier task's result stays intact.
        mCommonList = new ArrayList<CommonListItem>();
        // read all data
        for (int i = 0; i < mAppActionRecordList.size(); i++) {
            AppActionDayItem appActionDayItem = mAppActionRecordList.get(i);
            String pkg = appActionDayItem.pkgName;
            int launch_count = appActionDayItem.launch_count;
            long launch_duration = appActionDayItem.launch_duration;
            long start_date = appActionDayItem.start_date;
            Log.i(TAG,
                    "pkg = " + pkg + ",launch_count=" + launch_count + ",launch_duration="
                            + launch_duration);
            // skip packages whose name cannot be resolved
            try {
                // Probes the name first; an exception here drops that record from the ranking
                // instead of failing the whole load.
                InstalledPackages.getAppName(pkg);
            } catch (Exception e) {
                Log.e(TAG, "loadDataAndReflashUI get  appName =" + e.getMessage());
                continue;
            }
            AppItem mAppItem = new AppItem();
            mAppItem.duration = launch_duration;
            mAppItem.title = InstalledPackages.getAppName(pkg);
            mAppItem.launchCount = launch_count;
            // endDate is filled from the record's start date.
            mAppItem.endDate = start_date;
            
            mCommonList.add(new CommonListItem(pkg, mAppItem));
        }
        sort();
    }
    
    /**
     * Sorting is skipped for zero or one item, which are already in order.
     */
    private void sort() {
        if (mCommonList.size() > 1) {
            Collections.sort(mCommonList, mComparator);
        }
    }

    /**
     * Orders from largest to smallest by swapping the operands. With a.launchCount 3 and
     * b.launchCount 5, 5 compared with 3 is positive, so b sorts first. Launch count is used only
     * for the launch-count type; usage time and top-five both sort by duration.
     */
    private Comparator<CommonListItem> mComparator = new Comparator<CommonListItem>() {
        public int compare(CommonListItem mCommonListItemA, CommonListItem mCommonListItemB) {
            AppItem aItem = (AppItem)mCommonListItemA.getTag();
            AppItem bItem = (AppItem)mCommonListItemB.getTag();
            if (rankingType == RANKING_TYPE_LAUNCHER_COUNT) {
                return ((Integer)bItem.launchCount).compareTo((Integer)aItem.launchCount);
            } else {
                return ((Long)bItem.duration).compareTo((Long)aItem.duration);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen becomes visible, so returning to it shows current figures.
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels the task and drops the dialog on pause, so neither outlives the visible screen.
        cancelLoadData();
        dismissUpdateListProgressDialog();
    }

    /**
     * Cancels any earlier task first, so only the latest one is held. Any exception while starting
     * is logged and swallowed.
     */
    public void loadData() {
        try {
            cancelLoadData();
            createUpdateListProgressDialog(this, R.string.app_action_record_name, getResources()
                    .getString(R.string.software_manager_update_list_message), true);
            mLoadDataTask = new LoadDataTask();
            // The thread pool executor lets a cancelled task that is still running overlap with
            // this one; the lock in doInBackground orders them.
            mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Log.e(TAG, "mLoadDataTask Failed");
        }
    }

    /**
     * cancel(true) may interrupt the worker thread. The field is then cleared, so the same task is
     * never cancelled twice.
     */
    public void cancelLoadData() {
        if (mLoadDataTask != null) {
            mLoadDataTask.cancel(true);
            mLoadDataTask = null;
        }
    }

    /**
     * Builds the dialog only when none exists, then shows it if it is hidden. A second call reuses
     * the existing dialog and keeps its old title and message. When cancellable, backing out of
     * the dialog dismisses it and finishes the activity.
     */
    public void createUpdateListProgressDialog(Context context, int titleResID, String message,
            boolean bCancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setTitle(titleResID);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(bCancelable);
            // Touches outside cannot dismiss it; only the back key cancels, and only when
            // bCancelable is true.
            mProgressDialog.setCanceledOnTouchOutside(false);
    
            DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // finish the activity
                    dismissUpdateListProgressDialog();
                    AppRankingActivity.this.finish();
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
     * Updates the title and message of an existing dialog only. It never creates one, and
     * bCancelable is not applied.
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
     * Does nothing when no dialog exists, so it can follow cancelLoadData in onPause
     * unconditionally.
     */
    protected void dismissUpdateListProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    
    /**
     * Per-app values for one ranking row, stored as the tag of each CommonListItem.
     */
    private class AppItem {
        public String title;
        public String summary;
        public String date;
        public int launchCount = 0;
        public long duration = 0;
        public long endDate = 0;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_ranking_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here report the event as consumed; others go to the superclass.
        boolean isConsume = true;
        switch (item.getItemId()) {
        case R.id.app_ranking_type:
            showRankingTypeDialog();
            break;
        case R.id.app_ranking_period:
            showRankingPeriodDialog();
            break;
        case R.id.app_top_app:
            // The top-five type is set only in memory and is not saved, so the next onCreate
            // restores the last saved type.
            rankingType = RANKING_TYPE_TOP5;
            loadData();
            break;
        default:
            isConsume = super.onOptionsItemSelected(item);
        }
        return isConsume;
    }

    private void showRankingTypeDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        int pos = 0;
        // The type list has two rows; the top-five type is shown as row 1, the usage-time row.
        if (rankingType == RANKING_TYPE_LAUNCHER_COUNT) {
            pos = 0;
        } else {
            pos = 1;
        }
        new AlertDialog.Builder(this).setTitle(R.string.app_ranking_type)
                .setSingleChoiceItems(R.array.app_rank_type_array, pos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getResources();
                        switch (which) {
                        case 0:
                            rankingType = RANKING_TYPE_LAUNCHER_COUNT;
                            break;
                        case 1:
                            rankingType = RANKING_TYPE_USED_DURATION;
                            break;
                        // Any row outside the two known ones falls back to launch count.
                        default:
                            rankingType = RANKING_TYPE_LAUNCHER_COUNT;
                            break;
                        }
                        // Saves the choice before reloading, so it is restored the next time the
                        // screen opens.
                        SettingUtils.putIntSetting(sp, RANKING_TYPE, rankingType);
                        loadData();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void showRankingPeriodDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        int pos = 0;
        
        // Maps the stored period code to its row in the period list, falling back to row 0 for any
        // unknown code.
        if (rankPeriod == RANKING_PERIOD_4_HOURS) {
            pos = 0;
        } else if(rankPeriod == RANKING_PERIOD_1_DAY){
            pos = 1;
        } else if(rankPeriod == RANKING_PERIOD_3_DAY){
            pos = 2;
        } else if(rankPeriod == RANKING_PERIOD_7_DAY){
            pos = 3;
        } else {
            pos = 0;
        }
        // A local handle on the same "settings" preferences, used by the click listener below.
        final SharedPreferences sp = SettingUtils.getSharedPreferences("settings");

        new AlertDialog.Builder(this).setTitle(R.string.app_ranking_period)
                .setSingleChoiceItems(R.array.app_rank_period_array, pos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getResources();
                        
                        switch (which) {
                        case 0:
                            rankPeriod = RANKING_PERIOD_4_HOURS;
                            break;
                        case 1:
                            rankPeriod = RANKING_PERIOD_1_DAY;
                            break;
                        case 2:
                            rankPeriod = RANKING_PERIOD_3_DAY;
                            break;
                        case 3:
                            rankPeriod = RANKING_PERIOD_7_DAY;
                            break;
                        // An unexpected row falls back to the four-hour period.
                        default:
                            rankPeriod = RANKING_PERIOD_4_HOURS;
                            break;
                        }
                        // Persisted before reloading, so loadDataAndReflashUI and the next
                        // onCreate both see the new period.
                        SettingUtils.putIntSetting(sp, RANKING_PERIOD, rankPeriod);
                        loadData();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }
    
}
