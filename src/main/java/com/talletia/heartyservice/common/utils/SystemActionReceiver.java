/*
 * Shares one registered broadcast receiver per intent action among many callbacks, each held
 * through a WeakReference. Adding the first callback for an action registers a receiver in the
 * static mReceivers map. Removing the last one, or a broadcast that finds no live callbacks,
 * unregisters it. Add and remove calls are posted to the main thread when made elsewhere, so the
 * map and lists are changed from the main looper.
 */
package com.talletia.heartyservice.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class SystemActionReceiver extends BroadcastReceiver {

    private static final String TAG = "SystemActionReceiver";
    /**
     * Maps action to its registered receiver; at most one receiver exists per action.
     */
    private static HashMap<String, SystemActionReceiver> mReceivers = new HashMap<String, SystemActionReceiver>();
    /**
     * Weak references: a callback the caller no longer references strongly is pruned and stops
     * receiving broadcasts.
     */
    private ArrayList<WeakReference<CallBack>> mCallBacks = new ArrayList<WeakReference<CallBack>>();

    public static interface CallBack {

        public void onReceive(Context context, Intent intent);
    }

    /*
     * 主线程有效
     */
    public static void addCallBack(final String action, final String dataScheme, final CallBack cb) {
        if (TextUtils.isEmpty(action) || cb == null) {
            return;
        }
        if (HeartyServiceApp.isInMainThread()) {
            SystemActionReceiver.addCallBackReal(action, dataScheme, cb);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    SystemActionReceiver.addCallBackReal(action, dataScheme, cb);
                }
            });
        }
    }

    /**
     * The dataScheme only shapes the filter when the receiver is first created. A later add for
     * the same action with another scheme reuses the existing filter. Adding the same callback
     * twice gives two entries and two calls per broadcast.
     */
    private static void addCallBackReal(String action, String dataScheme, CallBack cb) {
        if (TextUtils.isEmpty(action) || cb == null) {
            return;
        }
        HeartyServiceApp.checkThreadValid();
        SystemActionReceiver receiver = mReceivers.get(action);
        if (receiver == null) {
            receiver = new SystemActionReceiver();
            IntentFilter filter = new IntentFilter(action);
            if (!TextUtils.isEmpty(dataScheme)) {
                filter.addDataScheme(dataScheme);
            }
            HeartyServiceApp.getApplication().registerReceiver(receiver, filter);
            mReceivers.put(action, receiver);
        }
        receiver.mCallBacks.add(new WeakReference<CallBack>(cb));
    }

    /*
     * 主线程有效
     */
    public static void removeCallBack(final String action, final CallBack cb) {
        if (TextUtils.isEmpty(action) || cb == null) {
            return;
        }
        if (HeartyServiceApp.isInMainThread()) {
            SystemActionReceiver.removeCallBackReal(action, cb);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    SystemActionReceiver.removeCallBackReal(action, cb);
                }
            });
        }
    }

    private static void removeCallBackReal(String action, CallBack cb) {
        if (TextUtils.isEmpty(action) || cb == null) {
            return;
        }
        HeartyServiceApp.checkThreadValid();
        SystemActionReceiver receiver = mReceivers.get(action);
        if (receiver != null) {
            // Removes every entry that is cleared or is cb, including duplicates. The index--
            // keeps the loop from skipping the element that slides into the removed slot.
            for (int index = 0; index < receiver.mCallBacks.size(); index++) {
                CallBack callback = receiver.mCallBacks.get(index).get();
                if (callback == null || callback == cb) {
                    receiver.mCallBacks.remove(index);
                    index--;
                }
            }
            // Unregisters the action's receiver if this left its list empty.
            checkReceiver(action);
        }
    }

    /**
     * Unregisters every receiver and empties the map. A failing unregister is printed and the loop
     * carries on with the other actions.
     */
    public static void removeAllCallBack() {
        HeartyServiceApp.checkThreadValid();
        for (String action : mReceivers.keySet()) {
            try {
                HeartyServiceApp.getApplication().unregisterReceiver(mReceivers.get(action));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mReceivers.clear();
    }

    private static void checkReceiver(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        SystemActionReceiver receiver = mReceivers.get(action);
        if (receiver != null && receiver.mCallBacks.size() <= 0) {
            HeartyServiceApp.getApplication().unregisterReceiver(receiver);
            mReceivers.remove(action);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive start");
        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Log.e(TAG, "action is Empty");
            return;
        }
        // Ignores broadcasts delivered to an instance that is no longer the one mapped for this
        // action.
        if (mReceivers.get(action) != this) {
            Log.e(TAG, "mReceivers.get(action) != this");
            return;
        }
        // 复制一个新的ArrayList以防止onReceive中涉及CallBack的移除/添加操作
        ArrayList<CallBack> cbList = new ArrayList<SystemActionReceiver.CallBack>();
        for (int index = 0; index < mCallBacks.size(); index++) {
            CallBack cb = mCallBacks.get(index).get();
            if (cb != null) {
                cbList.add(cb);
            } else {
                mCallBacks.remove(index);
                index--;
            }
        }
        for (CallBack cb : cbList) {
            Log.i(TAG, "cb:" + cb + "start");
            cb.onReceive(context, intent);
            Log.i(TAG, "cb:" + cb + "end");
        }
        // If no live callback was found, the receiver is unregistered and dropped from the map.
        if (cbList.size() <= 0) {
            checkReceiver(action);
        }
        Log.i(TAG, "onReceive end");
    }
}
