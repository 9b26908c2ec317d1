/*
 * List adapter that keeps a list of CommonListItem entries and delegates row views to a
 * ListViewCallBacks instance. Items can be set directly or loaded through LoadDataTask, an
 * AsyncTask whose background work comes from LoadDataTaskCallBacks. That callback hands items to
 * publishItem, and they are added on the UI thread and sorted when a comparator is given. Only the
 * task currently stored in mLoadDataTask may clear, add to or report on the adapter, so updates
 * from a replaced task are ignored. updateView reports only changes between the empty and
 * non-empty states.
 */
package com.talletia.heartyservice.common.datatype;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talletia.heartyservice.speedup.GarbageChildItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommonListAdapter extends BaseAdapter {
  public class LoadDataTask extends AsyncTask<Void, CommonListItem, Boolean> {

    private static final int EMPTY = 0;
    private static final int NOT_EMPTY = 1;
    private static final int UNDEFINED = -1;

    private LoadDataTaskCallBacks mCallBacks = null;
    /**
     * Starts UNDEFINED so the first updateView call always reports, whatever the count.
     */
    private int mState = UNDEFINED;
    private Comparator mComparator = null;

    public LoadDataTask(LoadDataTaskCallBacks callbacks, Comparator comparator) {
      super();

      mCallBacks = callbacks;
      mComparator = comparator;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      // Lower values mean higher priority on Android, so -3 runs this loader ahead of threads at
      // the default priority of 0.
      Process.setThreadPriority(-3);
      return mCallBacks.doInBackground(this, params);
    }

    @Override
    protected void onPreExecute() {
      // The guard drops UI callbacks from a task that a newer loadData or cancelLoadData has
      // replaced.
      if (mLoadDataTask == this) {
        clear();

        mCallBacks.onPreExecute();
      }
    }

    @Override
    protected void onProgressUpdate(CommonListItem... values) {
      if (mLoadDataTask == this) {
        add(values, mComparator);

        updateView();
      }
    }

    @Override
    protected void onPostExecute(Boolean result) {
      if (mLoadDataTask == this) {
        // Cleared before updateView, so a later cancelLoadData finds no running task and the empty
        // state is reported from the final item count.
        mLoadDataTask = null;

        updateView();
      }

      mCallBacks.onPostExecute();
    }

    /**
     * Called from the callbacks' doInBackground on the worker thread; the items reach
     * onProgressUpdate on the UI thread, where they are added.
     */
    public void publishItem(CommonListItem... items) {
      publishProgress(items);
    }

    protected void updateView() {
      // For example, 0 items gives EMPTY and 3 gives NOT_EMPTY; the callback fires only when this
      // state differs from the last one reported.
      int newState = (CommonListAdapter.this.getCount() > 0) ? NOT_EMPTY : EMPTY;
      if (mState != newState) {
        mState = newState;

        if (mCallBacks != null) {
          mCallBacks.updateView(mState == EMPTY);
        }
      }

    }
  }

  public interface ListViewCallBacks {
    public View updateViewInfo(CommonListItem commonListItem, int position, View view, ViewGroup parent);
  }

  public interface LoadDataTaskCallBacks {
    public Boolean doInBackground(LoadDataTask task, Void... params);

    public default void onPostExecute() {}

    public void onPreExecute();

    public void updateView(boolean isEmpty);
  }

  Context mContext;

  int[] appIcons = null;

  private List<CommonListItem> listItems;


  private ListViewCallBacks listViewCallBacks;

  private LoadDataTask mLoadDataTask = null;

  public CommonListAdapter(Context context) {
    mContext = context;
    this.listItems = new ArrayList<CommonListItem>();
  }

  public CommonListAdapter(Context context, List<CommonListItem> objects) {
    mContext = context;
    if (objects != null) {
      this.listItems = objects;
    } else {
      this.listItems = new ArrayList<CommonListItem>();
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // listViewCallBacks must be set before rows are requested, since this call dereferences it.
    return listViewCallBacks.updateViewInfo(getItem(position), position, convertView, parent);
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
    return (long) position;
  }

  public void removeItem(int postion) {
    // Removes by index, shifting every later item down by one position.
    listItems.remove(postion);
    notifyDataSetChanged();
  }

  public List<CommonListItem> getListItems() {
    return this.listItems;
  }

  public void refreshListAfterClean() {
    GarbageChildItem childitem;
    RunningProcessInfo tag;
    // Works on a copy so the loop reads a snapshot while listItems is cleared and refilled; items
    // are cast to GarbageChildItem and tags to RunningProcessInfo, so other types throw
    // ClassCastException.
    List<CommonListItem> listItems_temp = new ArrayList<CommonListItem>();
    listItems_temp.addAll(listItems);
    listItems.clear();
    for (CommonListItem childitemx : listItems_temp) {
      childitem = (GarbageChildItem) childitemx;
      tag = (RunningProcessInfo) childitem.tag;
      // Only unchecked entries are kept, in their original order; this method does not call
      // notifyDataSetChanged.
      if (!childitem.isChecked)
        this.listItems.add(childitem);
    }

  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  public void setListViewCallBacks(ListViewCallBacks listViewCallBacks) {
    this.listViewCallBacks = listViewCallBacks;
  }

  /**
   * Replaces listItems and notifies the data change
   */
  public void setItems(List<CommonListItem> items) {
    // The given list is used directly, not copied, so later changes to it show in the adapter.
    this.listItems = items;
    notifyDataSetChanged();
  }

  public void clear() {
    // Locks on the list object itself, the same lock that add and remove take.
    synchronized (listItems) {
      listItems.clear();

      notifyDataSetChanged();
    }
  }

  public void add(CommonListItem item) {
    add(item, null);
  }

  public void add(CommonListItem item, Comparator comparator) {
    synchronized (listItems) {
      listItems.add(item);

      if (comparator != null) {
        // The whole list is re-sorted after each single add, so items stay in comparator order.
        Collections.sort(listItems, comparator);
      }

      notifyDataSetChanged();
    }
  }

  public void add(CommonListItem[] items, Comparator comparator) {
    synchronized (listItems) {
      // All items are appended before a single sort and a single notification.
      for (CommonListItem item : items) {
        listItems.add(item);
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

  /** 실행스레드，데이터 로드 완료 후 ListViewAdapter 에 대응항목을 추가 */
  public void loadData(LoadDataTaskCallBacks callbacks) {
    loadData(callbacks, null);
  }

  /** 실행스레드，데이터 로드 완료 후 ListViewAdapter 에 대응항목을 추가 */
  public void loadData(LoadDataTaskCallBacks callbacks, Comparator comparator) {
    if (callbacks != null) {
      // Any earlier task is cancelled first, so only the newest task updates the list; a null
      // callbacks argument leaves the current task running.
      cancelLoadData();

      mLoadDataTask = new LoadDataTask(callbacks, comparator);
      mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /** Cancels the running load task */
  public void cancelLoadData() {
    if (mLoadDataTask != null) {
      // cancel(true) may interrupt the worker thread; clearing the field at once makes the old
      // task's pending UI callbacks fail the current-task check.
      mLoadDataTask.cancel(true);
      mLoadDataTask = null;
    }
  }

}
