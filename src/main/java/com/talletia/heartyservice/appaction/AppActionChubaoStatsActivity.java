/*
 * Shows a ranked list of apps, where each row's tag is an AppItem carrying a launch count, title
 * and duration. Each onResume cancels any earlier load, shows a progress dialog and starts a
 * LoadDataTask on the thread pool. When the task finishes, updateList binds mCommonList to a new
 * CommonListAdapter or shows the empty view, then dismisses the dialog. The adapter calls back
 * into updateViewInfo to fill each row. mCommonList, mProgressDialog and mLoadDataTask are shared
 * between the UI callbacks and the task.
 */
package com.talletia.heartyservice.appaction;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.talletia.mifavor.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppActionChubaoStatsActivity extends AbstractHeartyActivity implements
        CommonListAdapter.ListViewCallBacks {

    private static final String TAG = AppActionChubaoStatsActivity.class.getSimpleName();
    /**
     * Backs both the adapter and the click lookup; every item's tag must be an AppItem, because
     * the comparator and updateViewInfo cast it without checking.
     */
    private List<CommonListItem> mCommonList = new ArrayList<CommonListItem>();
    private ListView lockedList;
    private static final String DATA_FORMAT_STR = "HH:mm";
    private int totalCount = 0;
    private int maxCount = 0;
    private List<AppActionDayItem> mAppActionRecordList;
    /**
     * Replaced with a fresh instance on each updateList that finds data.
     */
    protected CommonListAdapter appAdapter;

    // Orders items by launch count, highest first
    private Comparator<CommonListItem> mComparator = new Comparator<CommonListItem>() {

        @Override
        public int compare(CommonListItem lhs, CommonListItem rhs) {
            AppItem aItem = (AppItem) lhs.getTag();
            AppItem bItem = (AppItem) rhs.getTag();
            // Arguments are reversed for a descending order: with lhs at 3 launches and rhs at 7,
            // the result is 7 compared to 3, which is positive, so rhs sorts first. Equal counts
            // return 0, and Collections.sort is stable, so ties keep their list order.
            return Integer.valueOf(bItem.launchCount).compareTo(aItem.launchCount);

        }
    };

    /**
     * View holder stored as the row view's tag, so findViewById runs only when a row is first
     * inflated, not on each recycle.
     */
    final class ItemHolder {
        ImageView app_icon;
        TextView app_name;
        TextView app_traffics;
        TextView app_traffics2;
        ProgressBar progress;
    }

    /**
     * Per-row data, attached to a CommonListItem through its tag.
     */
    private class AppItem {
        public long duration = 0;
        public int launchCount;
        public String summary;
        public String title;
        public String date;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stats_layout);
        initActionBar(getString(R.string.app_action_chubao), null);
        lockedList = (ListView) findViewById(R.id.listview);
        lockedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "onItemClick");
                // The position indexes mCommonList directly, which lines up because the adapter is
                // built from that same list.
                CommonListItem item = mCommonList.get(position);

            }
        });
    }

    private void loadDataAndReflashUI() {
    }

    @Override
    public View updateViewInfo(CommonListItem item, int position, View convertView, ViewGroup parent) {
        ItemHolder holder;

        // A null convertView means there is no recycled row, so a new one is inflated and gets a
        // holder.
        if (convertView == null) {

            convertView = LayoutInflater.from(this).inflate(R.layout.stats_list_item, parent,
                    false);
            holder = new ItemHolder();

            holder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.app_name = (TextView) convertView.findViewById(R.id.app_name);
            holder.app_traffics2 = (TextView) convertView.findViewById(R.id.app_traffics2);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);

            convertView.setTag(holder);
        } else {
            // A recycled row always came from the branch above, so its tag is the holder set
            // there.
            holder = (ItemHolder) convertView.getTag();
        }

        AppItem mAppItem = (AppItem) item.getTag();

        // The icon is looked up by the item's ref name in the InstalledPackages cache.
        holder.app_icon.setImageDrawable(InstalledPackages.getIcon(item.getRefName()));
        // The launch count is passed as the format argument of the rank string resource.
        holder.app_traffics2.setText(getString(R.string.app_launch_rank, mAppItem.launchCount));
        holder.app_name.setText(mAppItem.title);
        holder.progress.setVisibility(View.VISIBLE);

        long duration = mAppItem.duration;

        return convertView;
    }

    private void sort() {
        // Sorting runs only when there are at least two items.
        if (!mCommonList.isEmpty() && mCommonList.size() > 1) {
            Collections.sort(mCommonList, mComparator);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes to the foreground.
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the background load while the screen is not visible.
        cancelLoadData();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down, so its window does not outlive
        // the activity.
        dismissUpdateListProgressDialog();
        super.onDestroy();
    }

    /**
     * Called from onPostExecute on the main thread. It builds a new adapter instead of notifying
     * the old one.
     */
    private void updateList() {
        int commonListSize = mCommonList.size();
        if (commonListSize > 0) {
            findViewById(R.id.no_data).setVisibility(View.GONE);
            lockedList.setVisibility(View.VISIBLE);
            appAdapter = new CommonListAdapter(this, mCommonList);
            appAdapter.setListViewCallBacks(this);
            lockedList.setAdapter(appAdapter);
            findViewById(R.id.no_data).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            lockedList.setVisibility(View.GONE);
        }
        // The dialog is closed in both cases, whether or not there is data.
        dismissUpdateListProgressDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }

        return super.onOptionsItemSelected(item);
    }

    protected void dismissUpdateListProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field makes the next createUpdateListProgressDialog build a new dialog.
            mProgressDialog = null;
        }
    }

    private ProgressDialog mProgressDialog = null;
    private LoadDataTask mLoadDataTask = null;

    /**
     * Takes no input, publishes CommonListItem progress values and returns a Boolean result.
     */
    public class LoadDataTask extends AsyncTask<Void, CommonListItem, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            loadDataAndReflashUI();
            // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so this
            // false is not delivered to onPostExecute.
            if (isCancelled()) {
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(CommonListItem... values) {
            AppItem tag = (AppItem) values[0].getTag();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so it can touch the views.
            updateList();
        }

    }

    public void loadData() {
        try {
            // The earlier task is cancelled first, so mLoadDataTask only ever refers to the newest
            // task.
            cancelLoadData();
            createUpdateListProgressDialog(this, R.string.app_action_record_name, getResources()
                    .getString(R.string.software_manager_update_list_message), true);
            mLoadDataTask = new LoadDataTask();
            // The thread pool executor lets this task run alongside others instead of waiting in
            // the default serial queue.
            mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // A failure is only logged.
            Log.e(TAG, "mLoadDataTask Failed");
        }
    }

    public void cancelLoadData() {
        if (mLoadDataTask != null) {
            // Passing true interrupts the worker thread if it is running.
            mLoadDataTask.cancel(true);
            mLoadDataTask = null;
        }
    }

    public void createUpdateListProgressDialog(Context context, int titleResID, String message,
            boolean bCancelable) {
        // The dialog is built once. Later calls only show it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setTitle(titleResID);
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(bCancelable);
            // A touch outside the dialog does not dismiss it; only the back key does, when the
            // dialog is cancelable.
            mProgressDialog.setCanceledOnTouchOutside(false);

            DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissUpdateListProgressDialog();
                    // Cancelling the dialog closes the whole screen, not just the dialog.
                    finish();
                }
            };

            if (bCancelable) {
                // The listener is attached only when the dialog can be cancelled.
                mProgressDialog.setOnCancelListener(onCancel);
            }
        }
        if (mProgressDialog.isShowing() == false) {
            mProgressDialog.show();
        }
    }

    public void showUpdateListProgressDialog(Context context, int titleResID, String message,
            boolean bCancelable) {
        // Changes only an existing dialog; when none exists, the call does nothing.
        if (mProgressDialog != null) {
            mProgressDialog.setTitle(titleResID);
            mProgressDialog.setMessage(message);
            if (mProgressDialog.isShowing() == false) {
                mProgressDialog.show();
            }
        }
    }
}
