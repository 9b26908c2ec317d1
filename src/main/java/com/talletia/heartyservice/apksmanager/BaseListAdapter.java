/*
 * Fills an Android list from a background load and draws each row through a ListViewCallBacks set
 * beforehand. loadData starts a LoadDataTask that hands itself to the caller's doInBackground; the
 * caller pushes batches with publishItem, and each batch reaches the UI thread in
 * onProgressUpdate, where add appends it, optionally sorts and refreshes the list. Only the task
 * held in mLoadDataTask may change the list or fire callbacks, so starting a new load makes any
 * older task's results be ignored.
 */
package com.talletia.heartyservice.apksmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talletia.heartyservice.common.datatype.CommonListItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseListAdapter extends BaseAdapter {


    Context mContext = null;
    List<CommonListItem> abstractListItems = null;
    private LoadDataTask mLoadDataTask = null;
    private ListViewCallBacks listViewCallBacks;

    public BaseListAdapter(Context context, int resourceId, List<? extends CommonListItem> objects) {
        abstractListItems = (List<CommonListItem>) objects;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonListItem abstractListItem = getItem(position);
        return listViewCallBacks.updateViewInfo(abstractListItem, position, convertView);
    }

    @Override
    public int getCount() {
        synchronized (abstractListItems) {
            return abstractListItems.size();
        }
    }

    @Override
    public CommonListItem getItem(int position) {
        synchronized (abstractListItems) {
            return abstractListItems.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setListViewCallBacks(ListViewCallBacks listViewCallBacks) {
        this.listViewCallBacks = listViewCallBacks;
    }

    public void clear() {
        synchronized (abstractListItems) {
            abstractListItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Appends the batch and, with a comparator, re-sorts the whole list, so rows already shown can
     * move; with null the batch stays in arrival order after the existing items.
     */
    public void add(AbstractListItem[] items, Comparator comparator) {
        synchronized (abstractListItems) {
            Collections.addAll(abstractListItems, items);
            if (comparator != null) {
                Collections.sort(abstractListItems, comparator);
            }
            notifyDataSetChanged();
        }
    }

    public void loadData(LoadDataTaskCallBacks callbacks) {
        loadData(callbacks, null);
    }

    /**
     * With null callbacks nothing happens and a running load keeps going; otherwise the current
     * task is cancelled first, so at most one task is current, and the thread-pool executor runs
     * it without waiting behind other AsyncTasks.
     */
    public void loadData(LoadDataTaskCallBacks CallBacks, Comparator comparator) {
        if (CallBacks != null) {
            cancelLoadData();
            mLoadDataTask = new LoadDataTask(CallBacks, comparator);

            mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void cancelLoadData() {
        if (mLoadDataTask != null) {
            mLoadDataTask.cancel(true);
            // Once cleared, the mLoadDataTask == this checks block every later UI callback of the
            // cancelled task.
            mLoadDataTask = null;
        }
    }

    public interface LoadDataTaskCallBacks {
        void onPreExecute();

        void onPostExecute();

        void updateView(boolean isEmpty);

        Boolean doInBackground(BaseListAdapter.LoadDataTask task, Void... params);
    }

    public interface ListViewCallBacks {
        public View updateViewInfo(CommonListItem abstractListItem, int position, View convertView);
    }
    public class LoadDataTask extends AsyncTask<Void, AbstractListItem, Boolean> {
        private static final int EMPTY = 0;
        private static final int NOT_EMPTY = 1;
        private static final int UNDEFINED = -1;

        private LoadDataTaskCallBacks mCallBacks = null;
        /**
         * UNDEFINED equals neither EMPTY nor NOT_EMPTY, so this task's first updateView always
         * reports to the callbacks.
         */
        private int mState = UNDEFINED;
        private Comparator mComparator = null;

        public LoadDataTask(LoadDataTaskCallBacks CallBacks, Comparator comparator) {
            mCallBacks = CallBacks;
            mComparator = comparator;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            android.os.Process.setThreadPriority(-3);
            // The task passes itself so the callback's loading code can call publishItem.
            return mCallBacks.doInBackground(this, params);
        }

        @Override
        protected void onPreExecute() {
            if (mLoadDataTask == this) {
                // Empties the list before any batch arrives, so each load starts from a blank
                // list.
                clear();
                mCallBacks.onPreExecute();
            }
        }

        @Override
        protected void onProgressUpdate(AbstractListItem... items) {
            if (mLoadDataTask == this) {
                BaseListAdapter.this.add(items, mComparator);
                updateView();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mLoadDataTask == this) {
                // Cleared before the final callbacks, so the load already counts as finished when
                // onPostExecute runs.
                mLoadDataTask = null;
                updateView();
                mCallBacks.onPostExecute();
            }
        }

        public void publishItem(AbstractListItem[] items) {
            this.publishProgress(items);
        }
        protected void updateView() {
            // Reports only when emptiness changes: a first batch of 3 items moves UNDEFINED to
            // NOT_EMPTY and calls updateView(false); later batches report nothing.
            int tmpState = (getCount() > 0) ? NOT_EMPTY : EMPTY;
            if (mState != tmpState) {
                mState = tmpState;
                if (mCallBacks != null) {
                    mCallBacks.updateView(mState == EMPTY);
                }
            }
        }
    }

}
