/*
 * A list adapter that holds CommonListItem objects and hands the drawing of every row to one
 * ListViewCallBacks. Direct edits (add, remove, clear, setItems) each end with
 * notifyDataSetChanged. loadData starts a background task. The task clears the list, lets the
 * caller's doInBackground push items through publishItem, and adds them on the UI thread, sorted
 * if a comparator is given. It then reports whether the list is empty. Only the task held in
 * mLoadDataTask changes the adapter, so a newer loadData or cancelLoadData makes an older task's
 * updates be skipped.
 */
package com.talletia.heartyservice.privacy.password.common;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommonListAdapter extends BaseAdapter {
    Context mContext;
    int[] appIcons = null;
    private List<CommonListItem> listItems;
    private ListViewCallBacks listViewCallBacks;

    public CommonListAdapter(Context context) {
        mContext = context;
        listItems = new ArrayList<CommonListItem>();
    }

    public CommonListAdapter(Context context, List<CommonListItem> objects) {
        mContext = context;
        if (objects != null) {
            listItems = objects;
        } else {
            listItems = new ArrayList<CommonListItem>();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is no null check, so setListViewCallBacks must be called before the list is shown.
        return this.listViewCallBacks.updateViewInfo(this.getItem(position), position, convertView, parent);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public CommonListItem getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a remove or a sort the same id can point at a different
        // item; this is why hasStableIds returns false.
        return position;
    }

    /**
     * 移除内容
     *
     * @param postion
     */
    public void removeItem(int postion) {
        // Removes by index, and later items shift down by one. An index outside 0 to getCount()-1
        // throws IndexOutOfBoundsException.
        listItems.remove(postion);
        notifyDataSetChanged();
    }

    public List<CommonListItem> getListItems() {
        return listItems;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 唯一的回调接口 用于定制每一项的item样式
     *
     * @param listViewCallBacks
     */
    public void setListViewCallBacks(ListViewCallBacks listViewCallBacks) {
        this.listViewCallBacks = listViewCallBacks;
    }

    /**
     * 设置内容数据
     *
     * @param items
     */
    public void setItems(List<CommonListItem> items) {
        // The caller's list is kept as it is, so later changes by the caller show up here; a null
        // list makes getCount throw.
        listItems = items;
        notifyDataSetChanged();
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        synchronized (listItems) {
            listItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Add the specified object at the end of the array.
     *
     * @param object
     */
    public void add(CommonListItem object) {
        add(object, null);
    }

    public void add(CommonListItem object, Comparator comparator) {
        synchronized (listItems) {
            listItems.add(object);
            if (comparator != null) {
                // The whole list is sorted again after each add. For example, with a comparator by
                // name, adding B to [A, C] gives [A, C, B], which the sort turns into [A, B, C].
                Collections.sort(listItems, comparator);
            }
            notifyDataSetChanged();
        }
    }

    public void add(CommonListItem[] objects, Comparator comparator) {
        synchronized (listItems) {
            // The batch is appended first and then sorted once, instead of once per item.
            for (CommonListItem obj : objects) {
                listItems.add(obj);
            }
            if (comparator != null) {
                Collections.sort(listItems, comparator);
            }
            notifyDataSetChanged();
        }
    }

    public void remove(CommonListItem item) {
        synchronized (listItems) {
            listItems.remove(item);
            notifyDataSetChanged();
        }
    }

    public void loadData(LoadDataTaskCallBacks Callbacks) {
        loadData(Callbacks, null);
    }

    public void loadData(LoadDataTaskCallBacks Callbacks, Comparator comparator) {
        if (Callbacks != null) {
            // The previous task stops being current before the new one is stored, so its callbacks
            // fail the mLoadDataTask == this check and do nothing.
            cancelLoadData();
            // The field must be set before execution starts, because onPreExecute runs inside
            // executeOnExecutor and checks that it is the current task.
            mLoadDataTask = new LoadDataTask(Callbacks, comparator);
            mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void cancelLoadData() {
        if (mLoadDataTask != null) {
            mLoadDataTask.cancel(true);
            mLoadDataTask = null;
        }
    }

    private LoadDataTask mLoadDataTask = null;

    public interface ListViewCallBacks {
        /**
         * 在此设置每一项的内容(包括内容的绑定，布局指定等)
         *
         * @param info
         * @param position
         * @param convertView
         * @param parent
         * @return
         */
        public View updateViewInfo(CommonListItem info, int position,
                                   View convertView, ViewGroup parent);
    }

    public interface LoadDataTaskCallBacks {

        public void onPreExecute();

        /**
         * Runs off the UI thread and gives items back by calling publishItem on the task passed
         * in; the Boolean result reaches onPostExecute but is not read there.
         */
        public Boolean doInBackground(LoadDataTask task, Void... param);

        public void onPostExecute();

        public void updateView(boolean isEmpty);

    }

    public class LoadDataTask extends AsyncTask<Void, CommonListItem, Boolean> {
        private static final int UNDEFINED = -1;
        private static final int EMPTY = 0;
        private static final int NOT_EMPTY = 1;
        private LoadDataTaskCallBacks mCallBacks = null;
        /**
         * Starting at UNDEFINED means the first updateView always reports, even when the list is
         * empty.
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
            return mCallBacks.doInBackground(this, params);
        }

        @Override
        protected void onPreExecute() {
            if (mLoadDataTask == this) {
                // Old content is dropped so that the loaded items replace it, not add to it.
                CommonListAdapter.this.clear();
                mCallBacks.onPreExecute();
            }
        }

        @Override
        protected void onProgressUpdate(CommonListItem... item) {
            if (mLoadDataTask == this) {
                CommonListAdapter.this.add(item, mComparator);
                updateView();
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (mLoadDataTask == this) {
                // Clearing the field marks loading as finished, so a later cancelLoadData has
                // nothing to cancel.
                mLoadDataTask = null;
                updateView();
            }
            // Runs even for a task that has been replaced, while the adapter updates above are
            // skipped.
            mCallBacks.onPostExecute();
        }

        public void publishItem(CommonListItem... item) {
            // Meant to be called from the background thread; publishProgress delivers the items on
            // the UI thread to onProgressUpdate.
            publishProgress(item);
        }

        protected void updateView() {
            int newState;
            if (CommonListAdapter.this.getCount() > 0) {
                newState = NOT_EMPTY;
            } else {
                newState = EMPTY;
            }
            // The callback runs only when the state changes. For example, the first item gives a
            // count of 1, which moves UNDEFINED to NOT_EMPTY and calls updateView(false); later
            // items cause no call. If nothing is published, onPostExecute finds a count of 0 and
            // calls updateView(true).
            if (mState != newState) {
                mState = newState;
                if (mCallBacks != null) {
                    mCallBacks.updateView(mState == EMPTY);
                }
            }
        }
    }

}
