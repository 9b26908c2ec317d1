/*
 * Runs a single background worker that drains a deque of Detail jobs one at a time. loadItemDetail
 * queues an item and starts a LoadDetailTask if none exists; otherwise it sets mHasAddFlag. The
 * worker polls under mLock and calls loadDetailAndNeedRefresh off the UI thread. It publishes
 * items that need it, so refreshDetailUI runs on the UI thread. When the deque empties the task
 * ends, and onPostExecute starts another if items were added meanwhile.
 */
package com.talletia.heartyservice.common.cache;

import android.os.AsyncTask;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayDeque;

public class AsynLoadDetail {
    private final static String TAG = "AsynLoadDetail";

    /**
     * Non-null while a worker exists; cleared in onPostExecute so the next loadItemDetail starts a
     * new one.
     */
    private LoadDetailTask mLoadDetailTask = null;
    /**
     * Set when an item is added while a worker exists. The worker clears it each pass and checks
     * it before stopping, and onPostExecute restarts a worker if it is still set.
     */
    private boolean mHasAddFlag = false;

    private ArrayDeque<Detail> mLoadItemDeque = null;
    private Object mLock = new Object();

    private boolean mHasInit = false;
    /**
     * Zero or less means no limit.
     */
    protected int mMaxItemCount = -1;

    public AsynLoadDetail() {
        this(-1);
    }

    public AsynLoadDetail(int maxItemCount) {
        mLoadItemDeque = new ArrayDeque<Detail>();
        mMaxItemCount = maxItemCount;

        init();
    }

    private void init() {

        HeartyServiceApp.checkThreadValid();

        if (!mHasInit) {

            mHasInit = true;
        }
    }

    public void clearLoadItems() {

        HeartyServiceApp.checkThreadValid();

        mHasAddFlag = false;

        synchronized (mLock) {
            mLoadItemDeque.clear();
        }
    }

    public void destroy() {
        clearLoadItems();
        if (mLoadDetailTask != null) {
            mLoadDetailTask.cancel(true);
        }

        // init is only called from the constructor, so after destroy every loadItemDetail call
        // returns early.
        mHasInit = false;
    }

    /**
     * Called under mLock before an add, it removes at most one item, and only an invalid head. For
     * example, with max 3 and four queued items whose head is invalid, the head is dropped. A
     * valid head is kept even past the limit.
     */
    private void restrictDequeSize() {
        if (mMaxItemCount > 0 && mLoadItemDeque.size() > mMaxItemCount) {
            Detail itemTop = mLoadItemDeque.peek();

            if (itemTop != null && !itemTop.isValid()) { // release an invalid item.
                mLoadItemDeque.poll();
            }
        }
    }

    public void loadItemDetail(Detail item) {
        loadItemDetail(item, false);
    }

    public void loadItemDetail(Detail item, boolean bForceFront) {

        HeartyServiceApp.checkThreadValid();

        if (!mHasInit) {
            return;
        }

        if (item == null) {
            return;
        }

        synchronized (mLock) {
            // Removing first means a re-queued item moves to its new position instead of appearing
            // twice; ArrayDeque.remove matches by equals.
            mLoadItemDeque.remove(item);

            restrictDequeSize(); // keep deque not over max count.

            if (bForceFront) {
                mLoadItemDeque.addFirst(item);
            } else {
                mLoadItemDeque.add(item);
            }
        }

        if (mLoadDetailTask == null){
            mLoadDetailTask = new LoadDetailTask();
            mLoadDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            mHasAddFlag = true;
        }
    }

    /**
     * Runs on completion only when the task was not cancelled and nothing was added meanwhile;
     * empty here for subclasses to override.
     */
    protected void loadDetailTaskFinish() {

    }

    private class LoadDetailTask extends AsyncTask<Void, Detail, Void>{

        @Override
        protected Void doInBackground(Void... arg0) {

            Detail item = null;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            try {
                do {
                    mHasAddFlag = false;
                    synchronized (mLock) { // get item
                        item = mLoadItemDeque.poll();
                    }

                    if (item != null) { // do load work

                        try {
                            if (item.loadDetailAndNeedRefresh()) { // update ui
                                publishProgress(item);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "", e);
                        }

                    } else {
                        // An empty deque ends the task only if nothing was added since this pass
                        // began; otherwise the loop polls again.
                        if (!mHasAddFlag) {
                            Log.i(TAG, "loadIconTask close");
                            return null;
                        }
                    }

                } while (!isCancelled());

            } catch(Exception e) {
                Log.e(TAG,"", e);
            }

            return null;

        }

        @Override
        protected void onProgressUpdate(Detail... params) {
            Detail item = params[0];
            item.refreshDetailUI();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared first so that later loadItemDetail calls start a fresh worker.
            mLoadDetailTask = null;
            if (!isCancelled()) {
                if (mHasAddFlag) {
                    mLoadDetailTask = new LoadDetailTask();
                    mLoadDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    loadDetailTaskFinish();
                }
            }
        }

    }

    /**
     * loadDetailAndNeedRefresh runs on the worker thread and returns whether refreshDetailUI
     * should follow on the UI thread; isValid lets the size limit drop a stale head item.
     */
    static public interface Detail {

        public void refreshDetailUI();

        public boolean loadDetailAndNeedRefresh();

        public boolean isValid();
    }


}
