/*
 * Lists apps for one tab (installed or system, picked by mType) and lets the user allow or
 * restrict their background data, one app at a time through the adapter or all at once through the
 * header switch. LoadDataTask gathers packages off the main thread, and its onPostExecute fills
 * mlist with every loaded item and mSearchlist with the items shown, which is the list the adapter
 * reads. The Observer callback update refilters mSearchlist from mlist by search text.
 * SwitchTrafficStatsTask walks mSearchlist to flip each controllable app, and both it and update
 * hold the mSearchlist lock. After each of these steps the all-switch is recomputed from
 * mSearchlist through updateCheckBoxState.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.observer.Observer;
import com.talletia.heartyservice.common.observer.ObserverManager;
import com.talletia.heartyservice.common.ui.PartSelecteImageView;
import com.talletia.heartyservice.common.utils.NameFilter;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ListFragmentHTS;
import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers as a background-data listener of NetTrafficContoler and as a search-text Observer;
 * both are added in onCreate and removed in onDestroy.
 */
public class NetTrafficBackgroundControlFragment extends ListFragmentHTS implements
        NetTrafficContoler.NetTrafficControlBackgroundDateChanged, Observer {
    private static final String TAG = "NetTrafficBackgroundControlFragment";
    private ListView lv = null;
    private PartSelecteImageView mAllSwitch;
    /**
     * Last computed all-switch state (0 none allowed, 1 all allowed, 2 mixed). It starts at -1
     * until the first updateUI, so a click before loading ends takes the default branch and allows
     * all.
     */
    private int mDataAllCheckState = -1;
    /**
     * Every item loaded for this tab; the search filter always starts from this list.
     */
    private ArrayList<NetTrafficControlItem> mlist = new ArrayList<NetTrafficControlItem>();
    /**
     * Items currently shown and switched; the adapter holds this same list object, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<NetTrafficControlItem> mSearchlist = new ArrayList<NetTrafficControlItem>();
    private NetTrafficBackgroundControlAdapter mAdapter;
    private int mType = TYPE_INSTALL;
    private static final int MESSAGE_REFRESH = 0x01;
    private View mLoadView = null;
    private LoadDataTask mLoadDataTask = null;
    private View mControlPanel;
    private ProgressDialog mProgressDialog = null;
    /**
     * Non-null while a bulk switch runs; the all-switch ignores clicks until the task clears it.
     */
    private SwitchTrafficStatsTask switchTask = null;
    private NameFilter nameFilter = new NameFilter();

    public NetTrafficBackgroundControlFragment() {
    }

    /**
     * The tab fragment picks TYPE_INSTALL or TYPE_SYSTEM here; the value is also saved in
     * onSaveInstanceState because a recreated fragment comes through the no-argument constructor.
     */
    public NetTrafficBackgroundControlFragment(int type) {
        mType = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NetTrafficContoler.getInstance().addBackgroundListener(this);
        if (savedInstanceState!=null) {
            // Restores the tab type after recreation, falling back to TYPE_INSTALL (1).
            mType = savedInstanceState.getInt("type", 1);
        }
        ObserverManager.getInstance().registerObserver(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save data
        Log.i(TAG,"onSaveInstanceState____mType="+mType);
        outState.putInt("type", mType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mNetmanaRootView = inflater.inflate(R.layout.net_traffic_background_control_layout, container, false);

        mProgressDialog = new ProgressDialog(getActivity());

        mControlPanel = mNetmanaRootView.findViewById(R.id.control_title_panel);

        mAllSwitch = (PartSelecteImageView) mNetmanaRootView.findViewById(R.id.switch_all);
        // The click listener picks the switch direction from mDataAllCheckState.
        mAllSwitch.setOnClickListener(mDataTextViewListener);

        ProgressBar loading_progress = (ProgressBar) mNetmanaRootView.findViewById(R.id.loading_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        int color = getResources().getColor(R.color.black_54);
        progressDrawable.setTint(color);
        loading_progress.setIndeterminateDrawable(progressDrawable);

        mLoadView = mNetmanaRootView.findViewById(R.id.loading_view);
        // The loading indicator stays up until LoadDataTask.onPostExecute hides it.
        mLoadView.setVisibility(View.VISIBLE);

        return mNetmanaRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter reads mSearchlist directly, so notifyDataSetChanged after each in-place
        // change of that list is enough to redraw.
        mAdapter = new NetTrafficBackgroundControlAdapter(getActivity(), mSearchlist);
        lv = getListView();
        lv.setAdapter(mAdapter);
        // Loading starts here, after mAdapter exists, because onPostExecute calls it.
        loadData();
    }

    @Override
    public void onControlBackgroundDateChanged() {
        Log.i(TAG, "onControlBackgroundDateChanged");
        mAdapter.notifyDataSetChanged();
        updateCheckBoxState();
    }

    private void updateCheckBoxState() {
        mDataAllCheckState = getCheckBoxState();
        mAllSwitch.setSelectState(mDataAllCheckState);
    }

    // 2: partly selected, 1: all selected, 0: none selected
    private int getCheckBoxState() {
        // Items with background allowed (restriction false) count as checked and restricted ones
        // as unchecked, and 2 is returned as soon as both kinds are seen. Example: restrictions
        // false, false, true give checked 2, then unchecked 1 while checked is above 0, so 2
        // returns before the loop ends.
        int checkedSize = 0;
        int unCheckedSize = 0;
        int state = 2;
        synchronized (mSearchlist) {
            for (NetTrafficControlItem pi : mSearchlist) {
                // Items with uid -4, -5 or SYSTEM_UID do not count toward the all-switch state;
                // switchApps skips them as well.
                if (isUncontrolledUid(pi)) {
                    continue;
                }
                boolean avit = pi.getAppRestrictBackground();
                if (!avit) {
                    checkedSize++;
                    if (unCheckedSize > 0) {
                        return state;
                    }
                } else {
                    unCheckedSize++;
                    if (checkedSize > 0) {
                        return state;
                    }
                }
            }
            // Reached only when all counted items agree: 1 if all allow background data, 0 if all
            // restrict it, and also 0 for an empty list or one holding only uncontrolled uids.
            state = checkedSize > 0 ? 1 : 0;
        }
        return state;
    }

    private static boolean isUncontrolledUid(NetTrafficControlItem pi) {
        int uid = pi.getAppinfo().uid;
        return uid == -4 || uid == -5 || uid == Process.SYSTEM_UID;
    }

    private View.OnClickListener mDataTextViewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A click while a bulk switch is running is ignored.
            if (switchTask == null) {
                switch (mDataAllCheckState) {
                // Turning everything off asks for confirmation first; switchAll(false) then
                // restricts background data for every controllable item.
                case 1: // all selected
                    new AlertDialog.Builder(getActivity()).setMessage(
                            getActivity().getResources().getString(R.string.close_data_message)).setTitle(
                            getActivity().getResources().getString(R.string.warning_dialog_title)).setPositiveButton(
                            getActivity().getResources().getString(R.string.confirm_btn),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switchAll(false);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(getActivity().getResources().getString(R.string.cancel_btn),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            }).show();
                    break;
                // Mixed, none, or not yet computed (-1): background data is allowed for all items
                // without asking.
                default:
                    switchAll(true);
                    break;
                }

            }

        }
    };

    /**
     * Starts one bulk switch, where enable true allows background data and false restricts it.
     * switchTask is set before execute so that the click guard holds from this point on.
     */
    public void switchAll(boolean enable) {
        SwitchTrafficStatsTask task = new SwitchTrafficStatsTask(getActivity());
        switchTask = task;
        // The listener fires whether the user dismisses the dialog or
        // dismissUpdateListProgressDialog closes it when the task ends; it cancels the task (no
        // effect once the task has finished) and redraws the list.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                task.cancel(true);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

        });
        task.execute(Boolean.valueOf(enable));
    }

    /**
     * Runs refreshes on the looper of the thread that created the fragment; a message that arrives
     * after the fragment has detached is dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null == getActivity()) {
                return;
            }
            switch (msg.what) {
            case MESSAGE_REFRESH:
                updateUI();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Debounces refreshes: any pending MESSAGE_REFRESH is removed before a new one is posted, so
     * several calls within the delay give one updateUI.
     */
    public void updateUI(long delay) {
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_REFRESH), delay);
    }

    private void updateUI() {
        // The control panel first becomes visible here, once data is ready.
        mControlPanel.setVisibility(View.VISIBLE);
        updateCheckBoxState();
    }

    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_INSTALL = 1;

    /**
     * Fills tempList on a worker thread; only onPostExecute, on the main thread, copies it into
     * mlist and mSearchlist.
     */
    public class LoadDataTask extends AsyncTask<Void, NetTrafficControlItem, Boolean> {
        ArrayList<NetTrafficControlItem> tempList = new ArrayList<NetTrafficControlItem>();
        private long startTimeInMills;

        public LoadDataTask() {
            startTimeInMills = System.currentTimeMillis();
            Log.w(TAG, "LoadDataTask start...startTimeInMills=" + startTimeInMills);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Process.setThreadPriority(-3);
            loadApps();
            return true;
        }

        @Override
        protected void onProgressUpdate(NetTrafficControlItem... apps) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Both lists are refilled in place, which drops any active search filter until the
            // next update call.
            mlist.clear();
            mlist.addAll(tempList);
            mSearchlist.clear();
            mSearchlist.addAll(mlist);
            mAdapter.notifyDataSetChanged();
            updateUI();
            mLoadView.setVisibility(View.GONE);
            Log.w(TAG, "LoadDataTask end...time=" + (System.currentTimeMillis() - startTimeInMills));
        }

        private void loadApps() {
            tempList.clear();
            try {
                // Packages for permission category 24 are fetched and passed through addItem one
                // by one.
                List<PackageInfo> pkgList = PermissionSettingUtils.getInstance().getPackagesUsingPermissionCategory(
                        24, true);
                for (PackageInfo pi : pkgList) {
                    addItem(pi);
                }
            } catch (Exception e) {
            }
            // An exception during the scan is swallowed, so the list keeps the items added before
            // it; the result is then sorted by the items' natural ordering.
            Collections.sort(tempList);
        }

        /**
         * Builds one item from the uid's background restriction, the package's wifi checked value
         * (default 1) and its permission type, then keeps it only if its system flag matches this
         * tab.
         */
        private void addItem(PackageInfo pi) {
            if (pi != null) {
                Log.i(TAG, "addItem____" + pi.packageName);
                boolean avit = NetManagermentUtils.getInstance(getActivity()).getAppRestrictBackground(
                        pi.applicationInfo.uid);
                int mOperateLockOpened = NetManagermentUtils.getInstance(HeartyServiceApp.getDefault()).getWifiCheckedInt(pi.packageName,1);
                int permissionType = PermissionSettingUtils.getInstance().getAppCategoryPermissionType(
                        24, pi.packageName);
                NetTrafficControlItem appInfo = new NetTrafficControlItem(NetTrafficBackgroundControlFragment.this
                        .getContext(), pi, permissionType, mOperateLockOpened, avit);
                // FLAG_SYSTEM apps go only to the TYPE_SYSTEM tab and all others only to
                // TYPE_INSTALL, so each package shows on just one of the two tabs.
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    if (mType == TYPE_SYSTEM) {
                        tempList.add(appInfo);
                    }
                } else {
                    if (mType == TYPE_INSTALL) {
                        tempList.add(appInfo);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown mirrors onCreate: the load task is cancelled, pending refreshes are dropped and
        // both listener registrations are removed.
        cancelLoadData();
        mHandler.removeMessages(MESSAGE_REFRESH);

        NetTrafficContoler.getInstance().removeBackgroundListener(this);

        ObserverManager.getInstance().removeObserver(this);
        dismissUpdateListProgressDialog();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHandler.removeMessages(MESSAGE_REFRESH);
    }

    /**
     * Shows the progress dialog with messageStr, which is the app title published by the switch
     * task; onProgressUpdate replaces the title set here right after each call, and any exception
     * is swallowed.
     */
    public void showUpdateListProgressDialog(Context context, int titleResID, String messageStr,
            boolean canCancelable) {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.setTitle(R.string.software_manager_update_list_message);
                mProgressDialog.setMessage(messageStr);
                // show runs only on the first call; later calls just change the message.
                if (!mProgressDialog.isShowing()) {
                    Log.e("wangwei", "mProgressDialog show......");
                    mProgressDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismissing here also fires the dismiss listener set in switchAll.
     */
    protected void dismissUpdateListProgressDialog() {
        try {
            if (mProgressDialog != null) {

                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending refreshes are dropped while paused, and onResume does not post one again.
        mHandler.removeMessages(MESSAGE_REFRESH);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Any running load is cancelled first, so only the newest task fills the lists.
     */
    public void loadData() {
        try {
            cancelLoadData();
            mLoadDataTask = new LoadDataTask();
            mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            Log.e(TAG, "mLoadDataTask Failed ex=" + ex.getMessage());
        }
    }

    public void cancelLoadData() {
        if (mLoadDataTask != null) {
            mLoadDataTask.cancel(true);
            mLoadDataTask = null;
        }
    }

    /**
     * Switches every controllable item in mSearchlist on a worker thread, publishing each title to
     * the progress dialog, then reports the outcome for tracking.
     */
    private class SwitchTrafficStatsTask extends AsyncTask<Boolean, String, Void> {
        private Context mContext;
        /**
         * Comma-terminated lists: the packages whose background data was restricted, plus one
         * matching "false" entry per package in the state buffer.
         */
        private StringBuffer trackPackageBuffer = new StringBuffer();
        private StringBuffer trackPackageStateBuffer = new StringBuffer();
        private List<NetTrafficControlItem> netTrafficControlItemList = new ArrayList<NetTrafficControlItem>();
        private SwitchTrafficStatsTask(Context context) {
            mContext = context;
        }

        private void switchApps(boolean enable) {
            if (mSearchlist != null) {
                // Holding the lock keeps update from refilling the list during the walk.
                synchronized (mSearchlist) {
                    for (NetTrafficControlItem pi : mSearchlist) {
                        // A cancel from the dialog stops the walk; items already switched keep
                        // their new state.
                        if (isCancelled()) {
                            switchTask = null;
                            break;
                        }
                        if (isUncontrolledUid(pi)) {
                            continue;
                        }
                        publishProgress(pi.getTitle());
                        // Both the in-memory item and the stored setting change; enable true means
                        // restriction false.
                        pi.setAppRestrictBackground(!enable);
                        NetManagermentUtils.getInstance(mContext).setAppRestrictBackground(!enable, pi.getAppinfo().uid);
                        // Only restrictions are recorded for the tracking event.
                        if (!enable) {
                            updateTrackPackageBuffer(pi.getAppinfo().packageName);
                        }
                        netTrafficControlItemList.add(pi);
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            // params[0] is the direction passed in by switchAll.
            boolean enable = params[0];
            switchApps(enable);
            trackEvent(enable);
            // The handled items are reported even after a cancelled walk, in which case the list
            // is partial.
            NetTrafficContoler.getInstance().trackEventNetTrafficControlForAll(netTrafficControlItemList);
            return null;
        }

        private void trackEvent(boolean enable) {
            if (!enable) {
                if (trackPackageBuffer.length() != 0) {
                    Map<String, String> map = new HashMap<String, String>();
                    // Cutting at lastIndexOf(",") drops the trailing comma, so "a,b," becomes
                    // "a,b".
                    map.put("package_list", trackPackageBuffer.substring(0, trackPackageBuffer.lastIndexOf(",")));
                    map.put("background", trackPackageStateBuffer.substring(0, trackPackageStateBuffer.lastIndexOf(",")));
                    ZteTrackManager.getInstance().sendEvent("SE_data_control_closed", map);
                    trackPackageBuffer = null;
                }
            }
        }

        private void updateTrackPackageBuffer(String packageName) {
            if (trackPackageBuffer == null) {
                trackPackageBuffer = new StringBuffer();
            }
            trackPackageBuffer.append(packageName).append(",");
            trackPackageStateBuffer.append("false").append(",");// background is always disabled for tracked packages
        }

        @Override
        protected void onCancelled() {
            // Cancellation and completion end the same way: the all-switch is recomputed, the
            // dialog is closed and the click guard is released.
            updateCheckBoxState();
            dismissUpdateListProgressDialog();
            switchTask = null;
        }

        @Override
        protected void onPostExecute(Void result) {
            updateCheckBoxState();
            dismissUpdateListProgressDialog();
            switchTask = null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (isCancelled()) {
                switchTask = null;
            } else {
                String progress = values[0];
                showUpdateListProgressDialog(mContext, R.string.progress_switch_list_message, progress, true);
                // mDataAllCheckState still holds the state from before the switch, because it is
                // only recomputed when the task ends; 1 means this run is restricting.
                switch (mDataAllCheckState) {
                case 1: // all selected
                    mProgressDialog.setTitle(R.string.progress_switch_list_message);
                    break;
                default:
                    mProgressDialog.setTitle(R.string.progress_switch_on_message);
                    break;
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void update(String message) {
        Log.i(TAG, "update  message=" + message);
        synchronized (mSearchlist) {
            mSearchlist.clear();
            nameFilter.setPattern(message);
            // mlist is copied into a CommonListItem list because the filter takes and returns that
            // type; the results are cast back.
            final List<CommonListItem> tempList = new ArrayList<CommonListItem>();
            tempList.addAll(mlist);
            List<CommonListItem> result = nameFilter.filter(tempList);
            for (CommonListItem item : result) {
                mSearchlist.add((NetTrafficControlItem) item);
            }
        }
        mAdapter.notifyDataSetChanged();
        updateCheckBoxState();
    }

}
