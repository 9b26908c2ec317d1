/*
 * Builds a list of apps that use the network permission category and lets the user block or allow
 * mobile data and WLAN access per app or for every visible app at once. LoadDataTask gathers
 * PackageInfo entries in the background and, on the main thread, fills mlist (all loaded items)
 * and mSearchlist (the filtered items the adapter shows). Observer updates re-filter mlist into
 * mSearchlist, and controller callbacks redraw the list. The two bulk switch tasks walk
 * mSearchlist, change each item and apply the network rule, then recompute the tri-state master
 * switches. The master click handlers start a task only while the matching task field is null, so
 * each kind of bulk switch runs one at a time.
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
import android.text.TextUtils;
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
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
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
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself as a controller data listener and as a search observer in onCreate, and
 * unregisters both in onDestroy, so callbacks stop once the fragment is destroyed.
 */
public class NetTrafficControlFragment extends ListFragmentHTS implements
        NetTrafficContoler.NetTrafficControlDateChanged , Observer{
    private static final String TAG = "NetTrafficControlFragment";
    /**
     * mType chooses which packages makeItem keeps: TYPE_SYSTEM keeps apps with FLAG_SYSTEM and the
     * OS pseudo-package, and TYPE_INSTALL keeps apps without FLAG_SYSTEM.
     */
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_INSTALL = 1;
    private ListView lv = null;
    private PermissionSettingUtils mPermUtils = null;
    private WifiSwitchTrafficStatsTask WifiswitchTask = null;
    /**
     * Master switch states are -1 until first computed, then 0, 1 or 2 from getCheckBoxState and
     * getWifiCheckBoxState; the click listeners ask for confirmation only when the state is 1.
     */
    private int mDataAllCheckState = -1;
    private int mWifiAllCheckState = -1;
    private PartSelecteImageView mAllSwitch;
    private PartSelecteImageView mWifiAllSwitch;
    private NetTrafficControlAdapter mAdapter;
    /**
     * mlist holds every item from the last load, and mSearchlist holds the subset matching the
     * current filter; bulk switches act on mSearchlist only, so a filtered view limits which apps
     * are changed.
     */
    private ArrayList<NetTrafficControlItem> mlist = new ArrayList<NetTrafficControlItem>();
    private CopyOnWriteArrayList<NetTrafficControlItem> mSearchlist = new CopyOnWriteArrayList<NetTrafficControlItem>();
    private static final int MESSAGE_REFRESH = 1;
    private WifiDataBaseAdapter mDBHelper;
    private int mType = TYPE_INSTALL;
    private View mControlPanel;
    private View mLoadView = null;
    private LoadDataTask mLoadDataTask = null;
    private ProgressDialog mProgressDialog=null;
    private SwitchTrafficStatsTask switchTask = null;
    /**
     * The no-argument constructor defaults to TYPE_INSTALL; when the framework recreates the
     * fragment through it, onCreate restores the real type from the saved Bundle.
     */
    public NetTrafficControlFragment() {
        super();
        Log.i(TAG, "NetTrafficControlFragment()____mType=" + mType);
    }

    public NetTrafficControlFragment(int type) {
        super();
        mType = type;
        Log.i(TAG, "NetTrafficControlFragment(int type)____mType=" + mType
                + "____type=" + type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate____mType=" + mType + "___savedInstanceState="
                + savedInstanceState);
        mPermUtils = PermissionSettingUtils.getInstance();
        mDBHelper = WifiDataBaseAdapter.getInstance();
        NetTrafficContoler.getInstance().addListener(this);
        // Restoring "type" here overrides the default left by the no-argument constructor, so a
        // recreated system-apps page keeps showing system apps.
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("type",
                    NetTrafficControlFragment.TYPE_INSTALL);
        }
        ObserverManager.getInstance().registerObserver(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState____mType=" + mType);
        // Saved under the same "type" key that onCreate reads back.
        outState.putInt("type", mType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView____mType=" + mType);
        View v = inflater
                .inflate(R.layout.net_traffic_control_layout, container, false);
        ProgressBar loading_progress = ((ProgressBar) v
                .findViewById(R.id.loading_progress));
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        loading_progress.setIndeterminateDrawable(progressDrawable);
        mLoadView = v.findViewById(R.id.loading_view);
        // The loading view stays visible until LoadDataTask.onPostExecute hides it.
        mLoadView.setVisibility(View.VISIBLE);
        mProgressDialog = new ProgressDialog(getActivity());
        mControlPanel=v.findViewById(R.id.control_title_panel);
        mAllSwitch = (PartSelecteImageView) v.findViewById(R.id.switch_all);
        mAllSwitch.setOnClickListener(mDataTextViewListener);
        mWifiAllSwitch = (PartSelecteImageView) v.findViewById(R.id.wifi_switch_all);
        mWifiAllSwitch.setOnClickListener(mWifiTextViewListener);
        // When the privacy utility reports version -1, both master switches are hidden, but their
        // listeners stay attached.
        if(ZTEPrivacyManagerUtils.getSecurityExtentionVersion() == -1){
            mWifiAllSwitch.setVisibility(View.GONE);
            mAllSwitch.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated____mType=" + mType);
        // The adapter is bound to mSearchlist itself, so clearing or refilling that list followed
        // by notifyDataSetChanged is enough to redraw.
        mAdapter = new NetTrafficControlAdapter(getActivity(), mSearchlist);
        lv = getListView();
        lv.setAdapter(mAdapter);
        // Loading starts only after the adapter exists, because onPostExecute calls
        // mAdapter.notifyDataSetChanged.
        loadData();
    }
    @Override
    public void onControlDateChanged() {
        Log.i(TAG, "onControlDateChanged");
        // Item states may have changed elsewhere, so both master switches are recomputed along
        // with the rows.
        mAdapter.notifyDataSetChanged();
        updateCheckBoxState();
        updateWifiCheckBoxState();
    }
    private void updateCheckBoxState() {
        mDataAllCheckState = getCheckBoxState();
        mAllSwitch.setSelectState(mDataAllCheckState);
    }

    // Returns 2 when mixed, 1 when all allowed, 0 when none allowed.
    private int getCheckBoxState() {
        // Packages with uid -4 or -5 and the package "com.zt.mdm.custom.device" are skipped.
        // Example: data types 0, 0, 1 give checkedSize 2, then the 1 makes unCheckedSize 1 while
        // checkedSize is above 0, so 2 is returned at once; an empty or fully skipped list returns
        // 0.
        int checkedSize = 0;
        int unCheckedSize = 0;

        synchronized (mSearchlist) {
            for (NetTrafficControlItem pi : mSearchlist) {
                // A data permission type of 0 counts as allowed and any other value as blocked.
                if (pi.getAppinfo().uid != -4 && pi.getAppinfo().uid != -5
                && !"com.zt.mdm.custom.device".equalsIgnoreCase(pi.getAppinfo().packageName)) {
                    if (pi.getPermissonType() == 0) {
                        checkedSize++;
                        if (unCheckedSize > 0) {
                            return 2;
                        }
                    } else {
                        unCheckedSize++;
                        if (checkedSize > 0) {
                            return 2;
                        }
                    }
                }
            }
            // Reached only when every counted item had the same state, so any counted item means
            // all were allowed.
            return (checkedSize > 0) ? 1 : 0;
        }
    }

    public void switchAll(boolean enable) {
        // The task is stored in switchTask so mDataTextViewListener ignores further clicks until
        // onPostExecute or onCancelled clears it.
        final SwitchTrafficStatsTask task=new SwitchTrafficStatsTask(getActivity());
        switchTask=task;
        // Dismissing the progress dialog cancels the task, so a user dismissal stops the loop at
        // its next isCancelled check; when the task dismisses the dialog itself after finishing,
        // cancelling a finished AsyncTask has no effect.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                task.cancel(true);
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // The Boolean is the target state: true allows data for every visible app, false blocks
        // it.
        task.execute(enable);
    }
    private void updateWifiCheckBoxState() {
        mWifiAllCheckState = getWifiCheckBoxState();
        mWifiAllSwitch.setSelectState(mWifiAllCheckState);
    }

    // Returns 2 when mixed, 1 when all allowed, 0 when none allowed.
    private int getWifiCheckBoxState() {
        Log.i(TAG, "getWifiCheckBoxState   start");
        int checkedSize = 0;
        int unCheckedSize = 0;
        synchronized (mSearchlist) {
            for (NetTrafficControlItem pi : mSearchlist) {
                // The WLAN check skips uids -4 and -5 and the package "cuuca.sendfiles.Activity",
                // which differs from the package skipped by the data check.
                if(pi.getAppinfo().uid == -4 || pi.getAppinfo().uid == -5
                    || "cuuca.sendfiles.Activity".equalsIgnoreCase(pi.getAppinfo().packageName)){
                    continue;
                }
                Log.i(TAG, pi.getTitle() + "___getWifiPermissonType=" + pi.getWifiPermissonType()
                        + "___checkedSize=" + checkedSize + "___unCheckedSize=" + unCheckedSize);
                // The WLAN type has the opposite encoding from the data type: 1 counts as allowed.
                // Example: 1, 1 returns 1; 0, 1 returns 2 when the 1 is met.
                if (pi.getWifiPermissonType() == 1) {
                    checkedSize++;
                    if (unCheckedSize > 0) {
                        return 2;
                    }
                } else {
                    unCheckedSize++;
                    if (checkedSize > 0) {
                        return 2;
                    }
                }
            }
            Log.i(TAG, "getWifiCheckBoxState   end   checkedSize=" + checkedSize);
            return (checkedSize > 0) ? 1 : 0;
        }
    }

    /**
     * Works like switchAll but with WifiSwitchTrafficStatsTask and the WifiswitchTask guard field.
     */
    public void WifiswitchAll(boolean enable) {
        final WifiSwitchTrafficStatsTask task=new WifiSwitchTrafficStatsTask(getActivity());
        WifiswitchTask=task;
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                task.cancel(true);
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        task.execute(enable);
    }
    @Override
    public void update(String arg) {
        Log.i(TAG, "update  message="+arg);
        // Filtering always starts from the full mlist, so narrowing or widening the pattern both
        // work; mSearchlist is emptied first to avoid duplicates.
        mSearchlist.clear();
        nameFilter.setPattern(arg);
        List<CommonListItem> beforeList = new ArrayList<CommonListItem>();
        // The items are copied into a List of CommonListItem because the name filter works on that
        // type; the results are cast back when added.
        beforeList.addAll(mlist);
        List<CommonListItem> afterList = nameFilter
                .filter(beforeList);
        for (CommonListItem obj : afterList) {
            mSearchlist.add((NetTrafficControlItem) obj);
        }
        mAdapter.notifyDataSetChanged();
        updateCheckBoxState();
        updateWifiCheckBoxState();
    }
    /**
     * Removing the pending refresh before posting collapses repeated calls into one. Example:
     * updateUI(500) then updateUI(200) runs a single refresh about 200 ms after the second call.
     */
    public void updateUI(long times) {
        mHandler.removeMessages(MESSAGE_REFRESH);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_REFRESH),times);
    }

    /**
     * Shows the control panel and recomputes both master states from mSearchlist; it runs from the
     * handler or after a load.
     */
    private void updateUI() {
        mControlPanel.setVisibility(View.VISIBLE);
        updateCheckBoxState();
        updateWifiCheckBoxState();
    }
    /**
     * One filter instance is reused; update sets its pattern before each filtering pass.
     */
    private NameFilter nameFilter = new NameFilter();

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume____mType=" + mType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy____mType=" + mType);
        // Cancelling the load keeps onPostExecute from touching views that are being destroyed.
        cancelLoadData();
        mHandler.removeMessages(MESSAGE_REFRESH);
        NetTrafficContoler.getInstance().removeListener(this);
        // Dismissing here also runs the dismiss listener set by switchAll or WifiswitchAll, which
        // cancels the task tied to it.
        if(mProgressDialog!=null){
            mProgressDialog.dismiss();
        }
        // Only the data switch task is cancelled directly here; the WLAN task is cancelled only
        // through the dialog's dismiss listener if WifiswitchAll set it last.
        if(switchTask!=null){
            switchTask.cancel(true);
        }
        ObserverManager.getInstance().removeObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach____mType=" + mType);
        mHandler.removeMessages(MESSAGE_REFRESH);
    }
    /**
     * The title set here is replaced right after by onProgressUpdate, which picks the title from
     * the master switch state; failures while showing are swallowed.
     */
    public void showUpdateListProgressDialog(Context mContext,int titleID,String message, boolean cancelable){
        try {
            if (mProgressDialog != null) {
                mProgressDialog.setTitle(R.string.software_manager_update_list_message);
                mProgressDialog.setMessage(message);
                if (!mProgressDialog.isShowing()) {
                    Log.e("progress_dialog", "mProgressDialog show......");
                    mProgressDialog.show();
                }
            }
        }catch (Exception e){
        }
    }
    /**
     * Called from both tasks' onPostExecute and onCancelled, so the dialog closes however a bulk
     * switch ends.
     */
    protected void dismissUpdateListProgressDialog(){
        try{
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }catch (Exception e){

        }
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause____mType=" + mType);
        mHandler.removeMessages(MESSAGE_REFRESH);
    }

    public void loadData() {
        try {
            // Any earlier load is cancelled and dropped first, so only the newest task updates the
            // lists.
            cancelLoadData();
            mLoadDataTask = new LoadDataTask();
            // Running on the thread pool means the load does not wait behind other AsyncTasks on
            // the default serial executor.
            mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Log.e(TAG, "mLoadDataTask Failed ex=" + e.getMessage());
        }
    }

    public void cancelLoadData() {

        if (mLoadDataTask != null) {
            mLoadDataTask.cancel(true);
            mLoadDataTask = null;
        }
    }

    /**
     * Builds items into its own tempList off the main thread and moves them into the shared lists
     * only in onPostExecute, which runs on the main thread.
     */
    public class LoadDataTask extends AsyncTask<Void, NetTrafficControlItem, Boolean> {
        ArrayList<NetTrafficControlItem> tempList = new ArrayList<NetTrafficControlItem>();
        private long startTimeInMills = System.currentTimeMillis();
        public LoadDataTask() {
            Log.w(TAG, "LoadDataTask start...startTimeInMills="
                    + startTimeInMills);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A negative nice value, so the loading thread runs at a higher priority than the
            // default.
            android.os.Process.setThreadPriority(-3);
            loadApps();
            return true;
        }

        @Override
        protected void onProgressUpdate(NetTrafficControlItem... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The full list is replaced, not merged, so apps removed since the last load
            // disappear.
            mlist.clear();
            mlist.addAll(tempList);

            // mSearchlist is reset to every item, so a filter pattern set before the load is not
            // applied to the new data until the next update call.
            mSearchlist.clear();
            mSearchlist.addAll(mlist);
            mAdapter.notifyDataSetChanged();
            // updateUI recomputes both master states from the freshly loaded mSearchlist.
            updateUI();
            mLoadView.setVisibility(View.GONE);
            Log.w(TAG, "LoadDataTask end...time="
                    + (System.currentTimeMillis() - startTimeInMills));
        }

        /**
         * Any exception while listing packages is only logged; tempList then keeps the items built
         * before the failure, or none.
         */
        private void loadApps() {
            tempList.clear();
            Log.i(TAG, "loadApps_______mType=" + mType);
            try {
                // 24 is the network permission category
                List<PackageInfo> pkgList = PermissionSettingUtils.getInstance()
                        .getPackagesUsingPermissionCategory(
                                24, true);
                Log.i(TAG, "pkgList   size=" + pkgList.size());

                // makeItem returns null for packages that do not belong to this page's type, and
                // those are dropped here.
                for (PackageInfo pi : pkgList) {
                    NetTrafficControlItem item = makeItem(pi);
                    if (item != null) {
                        tempList.add(item);
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "" + e.toString());
            }

            Log.i(TAG, "mlist   size=" + tempList.size());
            // Sorted with NetTrafficControlItem's natural ordering before it reaches the adapter.
            Collections.sort(tempList);

        }

        /**
         * Reads three stored states for the package (background restriction, the WLAN flag from
         * getWifiCheckedInt and the category 24 permission type), builds the item, and then
         * returns it or null depending on mType and FLAG_SYSTEM.
         */
        private NetTrafficControlItem makeItem(PackageInfo pi) {
            if (pi == null) {
                return null;
            }
            Log.i(TAG, "addItem____" + pi.packageName);
            NetTrafficControlItem appInfo = null;
            // The OS pseudo-package is checked against the system uid 1000
            if("com.android.os.packagename".equals(pi.packageName)){
                // The background restriction is read through the activity's context while the WLAN
                // flag uses the application context.
                boolean restrictBackground = NetManagermentUtils.getInstance(getActivity()).
                        getAppRestrictBackground(1000);
                int mOperateLockOpened = NetManagermentUtils.
                        getInstance(HeartyServiceApp.getDefault()).getWifiCheckedInt(pi.packageName, 1);
                int permissionType = PermissionSettingUtils.getInstance().
                        getAppCategoryPermissionType(24, pi.packageName);
                appInfo = new NetTrafficControlItem(getContext(), pi, permissionType,
                        mOperateLockOpened,restrictBackground);
                // The pseudo-package is kept only on the system page; on the installed page
                // control falls through to return null.
                if (mType == TYPE_SYSTEM) {
                    return appInfo;
                }
            }else
            {
                boolean restrictBackground = NetManagermentUtils.
                        getInstance(getActivity()).getAppRestrictBackground(pi.applicationInfo.uid);
                int mOperateLockOpened = NetManagermentUtils.
                        getInstance(HeartyServiceApp.getDefault()).getWifiCheckedInt(pi.packageName, 1);
                int permissionType = PermissionSettingUtils.getInstance().
                        getAppCategoryPermissionType(24, pi.packageName);
                appInfo = new NetTrafficControlItem(getContext(), pi, permissionType,
                        mOperateLockOpened,restrictBackground);

                // Example: a package with FLAG_SYSTEM is returned for TYPE_SYSTEM and dropped for
                // TYPE_INSTALL; one without the flag does the reverse.
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    if (mType == TYPE_SYSTEM) {
                        return appInfo;
                    }
                } else if (mType == TYPE_INSTALL) {
                    return appInfo;
                }
            }
            // The item is built before the type check, so items for the other page are created and
            // then discarded.
            return null;
        }

    }
    /**
     * Clicks are ignored while a data switch task is running, because switchTask is non-null until
     * the task ends.
     */
    private View.OnClickListener mDataTextViewListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(switchTask==null){
                switch (mDataAllCheckState) {
                    // State 1 means every counted app is allowed, so the click blocks them all,
                    // but only after the user confirms in the dialog.
                    case 1:
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getActivity().getResources().getString(
                                        R.string.close_data_message))
                                .setTitle(getActivity().getResources().getString(
                                        R.string.warning_dialog_title))
                                .setPositiveButton(
                                        getActivity().getResources().getString(
                                                R.string.confirm_btn),
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                switchAll(false);
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton(
                                        getActivity().getResources().getString(
                                                R.string.cancel_btn),
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                        break;
                    // States 0 and 2 (none allowed or mixed) allow data for every visible app
                    // right away, with no confirmation.
                    default:
                        switchAll(true);
                        break;
                }
            }
        }
    };
    /**
     * Same flow as the data listener, guarded by WifiswitchTask and driven by mWifiAllCheckState.
     */
    private View.OnClickListener mWifiTextViewListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(WifiswitchTask==null){
                // State 1 leads to a confirmation and WifiswitchAll(false); 0 or 2 call
                // WifiswitchAll(true) directly.
                switch (mWifiAllCheckState) {
                    case 1:
                        new AlertDialog.Builder(getActivity())
                                .setMessage(
                                        getActivity().getResources().getString(
                                                R.string.close_wlan_message))
                                .setTitle(getActivity().getResources().getString(
                                        R.string.warning_dialog_title))
                                .setPositiveButton(
                                        getActivity().getResources().getString(
                                                R.string.confirm_btn),
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                WifiswitchAll(false);
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton(
                                        getActivity().getResources().getString(
                                                R.string.cancel_btn),
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                        break;
                    default:
                        WifiswitchAll(true);
                        break;
                }
            }
        }
    };
    /**
     * The handler belongs to the main thread's looper, so refreshes posted by updateUI(long) run
     * on the UI thread.
     */
    private Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // A refresh that arrives after the fragment is detached is dropped, since the views
            // may be gone.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_REFRESH:
                    updateUI();
                    break;
            }
        }
    };
    /**
     * Runs the data bulk switch in the background, reports each changed app's title to the
     * progress dialog, and records the changed items for the controller and the tracking event.
     */
    private class SwitchTrafficStatsTask extends AsyncTask<Boolean, String, Void>{
        private StringBuffer trackPackageBuffer=new StringBuffer();
        private StringBuffer trackPackageStateBuffer=new StringBuffer();
        private List<NetTrafficControlItem> netTrafficControlItemList=new ArrayList<>();
        private Context mContext;
        private SwitchTrafficStatsTask(Context context) {
            this.mContext=context;
        }
        /**
         * Holding the lock on mSearchlist makes getCheckBoxState and getWifiCheckBoxState, which
         * lock the same list, wait until the loop ends.
         */
        private void switchApps(boolean enable){
            if (mSearchlist != null) {
                synchronized (mSearchlist) {
                    for (NetTrafficControlItem pi : mSearchlist) {
                        // Cancellation is checked before every item, so a dismissed dialog stops
                        // the loop between items; items already changed stay changed.
                        if (isCancelled()) {
                            switchTask = null;
                            break;
                        }
                        // Uses the same exclusions as getCheckBoxState, so the master switch state
                        // matches what the loop actually changes.
                        if ("com.zt.mdm.custom.device".equalsIgnoreCase(pi.getPackageinfo().packageName)||
                                pi.getAppinfo().uid == -4 || pi.getAppinfo().uid == -5) {
                            continue;
                        }
                        // data permission: 0 allows, 1 blocks
                        int pt = enable ? 0
                                : 1;
                        // Items already in the target state are skipped, so they produce no
                        // progress update, no rule call and no tracking entry.
                        if (pt != pi.getPermissonType()) {
                            publishProgress(pi.getTitle());
                            pi.setPermissonType(pt);
                            // These values feed only the new item built below, whose package info
                            // supplies the uid passed to setAppIpRule.
                            boolean restrictBackground = NetManagermentUtils.
                                    getInstance(getActivity()).
                                    getAppRestrictBackground(pi.getAppinfo().uid);
                            int mOperateLockOpened = NetManagermentUtils.
                                    getInstance(HeartyServiceApp.getDefault()).
                                    getWifiCheckedInt(pi.getAppinfo().packageName, 1);
                            int permissionType = PermissionSettingUtils.getInstance().
                                    getAppCategoryPermissionType(24,
                                            pi.getAppinfo().packageName);
                            // The item shown in the list is pi, which was already updated above;
                            // this new item is used only as the source of the uid.
                            NetTrafficControlItem appInfo = new NetTrafficControlItem(mContext,
                                    pi.getPackageinfo(), permissionType, mOperateLockOpened,
                                    restrictBackground);
                            try {
                                // The second argument is 0 in this data path and 1 in the WLAN
                                // path. The rule gets !enable, so blocking passes true. A failure
                                // is logged and the loop continues, even though pi already holds
                                // the new type.
                                NetTrafficUtils.removeNetAllowOnce(pi.getPackageinfo().packageName, 0);
                                NetManagermentUtils.getInstance(mContext)
                                        .setAppIpRule(appInfo.getPackageinfo().applicationInfo.uid, !enable);
                            } catch (Exception e) {
                                Log.i(TAG, "switchApps failed:" + e.getMessage());
                            }
                            // Only blocked apps go into the tracking buffers, because trackEvent
                            // sends nothing when enabling.
                            if(!enable){
                                updateTrackPackageBuffer(pi.getPackageinfo().packageName);
                            }
                            // Every changed item is collected, whether it was allowed or blocked,
                            // and later passed to trackEventNetTrafficControlForAll.
                            netTrafficControlItemList.add(pi);
                        }
                    }
                }
            }
        }
        @Override
        protected Void doInBackground(Boolean... params) {
            // Only the first parameter is read; switchAll always passes exactly one.
            boolean enable=params[0];
            switchApps(enable);
            // The tracking event and the controller call run even if the loop stopped early,
            // covering only the items changed so far.
            trackEvent(enable);
            NetTrafficContoler.getInstance().trackEventNetTrafficControlForAll(netTrafficControlItemList);
            return null;
        }
        /**
         * Sends one event that lists every blocked package, and only when blocking with a
         * non-empty buffer.
         */
        private void trackEvent(boolean enable) {
            if(enable){
                return;
            }
            if(TextUtils.isEmpty(trackPackageBuffer)||TextUtils.isEmpty(trackPackageStateBuffer)){
                return;
            }
            Map<String,String> map=new HashMap<>();
            // The text up to the last comma drops the trailing separator. Example: "a,b," becomes
            // "a,b", and the state buffer "false,false," becomes "false,false".
            map.put("package_list",trackPackageBuffer.substring(0,trackPackageBuffer.lastIndexOf(",")));
            map.put("data",trackPackageStateBuffer.substring(0,trackPackageStateBuffer.lastIndexOf(",")));
            ZteTrackManager.getInstance().sendEvent("SE_data_control_closed",map);
            //clear trackEvent
            trackPackageBuffer=null;
        }
        /**
         * The buffer is recreated when it is null, since trackEvent sets it to null after sending.
         */
        private void updateTrackPackageBuffer(String packageName) {
            if(trackPackageBuffer==null){
                trackPackageBuffer=new StringBuffer();
            }
            trackPackageBuffer.append(packageName).append(",");
            trackPackageStateBuffer.append(false).append(",");
        }

        @Override
        protected void onCancelled() {
            // Cancellation can stop the loop partway, so the master state is recomputed from the
            // items that actually changed.
            updateCheckBoxState();
            dismissUpdateListProgressDialog();
            switchTask=null;
        }

        /**
         * Runs on the main thread after doInBackground; clearing switchTask re-enables the data
         * master switch.
         */
        @Override
        protected void onPostExecute(Void result) {
            updateCheckBoxState();
            dismissUpdateListProgressDialog();
            switchTask=null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // A progress update that arrives after cancellation only clears the guard field and
            // does not show the dialog again.
            if(isCancelled()){
                switchTask=null;
            }else{
                String progress=values[0];
                showUpdateListProgressDialog(mContext,R.string.progress_switch_list_message,progress, true);
                // The title depends on the state from before the switch: state 1 means the task is
                // blocking, any other state means it is allowing.
                switch (mDataAllCheckState) {
                    case 1:
                        mProgressDialog.setTitle(R.string.progress_switch_list_message);
                        break;
                    default:
                        mProgressDialog.setTitle(R.string.progress_switch_on_message);
                        break;
                }
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * The WLAN version of SwitchTrafficStatsTask: it uses the WLAN permission type, stores the
     * flag per package and applies the WLAN rule.
     */
    private class WifiSwitchTrafficStatsTask extends AsyncTask<Boolean, String, Void>{
        private StringBuffer trackPackageBuffer=new StringBuffer();
        private StringBuffer trackPackageStateBuffer=new StringBuffer();
        private List<NetTrafficControlItem> netTrafficControlItemList=new ArrayList<>();
        private Context mContext;
        private WifiSwitchTrafficStatsTask(Context context) {
            this.mContext=context;
        }
        /**
         * Locks mSearchlist like the data loop, so the master state calculations wait until this
         * loop ends.
         */
        private void switchApps(boolean enable){
            if (mSearchlist != null) {
                synchronized (mSearchlist) {
                    for (NetTrafficControlItem pi : mSearchlist) {
                        if (isCancelled()) {
                            WifiswitchTask = null;
                            break;
                        }
                        // Uses the same exclusions as getWifiCheckBoxState, so the master state
                        // matches what the loop changes.
                        if("cuuca.sendfiles.Activity".equalsIgnoreCase(pi.getPackageinfo().packageName)||pi.getAppinfo().uid == -4 || pi.getAppinfo().uid == -5) {
                            continue;
                        }
                        // wifi permission: 1 allows, 0 blocks
						int pt = enable ? 1
                                : 0;
                        // Example: enabling makes pt 1, so items whose WLAN type is already 1 are
                        // skipped and only 0 items change.
                        if (pt != pi.getWifiPermissonType()) {
                            publishProgress(pi.getTitle());
                            pi.setWifiPermissonType(pt);
                            // The flag is stored under the package name, the same key makeItem
                            // reads with getWifiCheckedInt, so a reload shows the new state.
                            NetManagermentUtils.getInstance(mContext).putWifiCheckedInt(pi.getPackageinfo().packageName, pt);
                            try {
                                // The WLAN rule gets !enable, so blocking passes true; a failure
                                // is logged and the loop continues with the stored flag already
                                // changed.
                                NetTrafficUtils.removeNetAllowOnce(pi.getPackageinfo().packageName, 1);
                                NetManagermentUtils.getInstance(mContext).setWifiAppIpRule
                                    (pi.getPackageinfo().applicationInfo.uid, !enable);
                            } catch (Exception e) {
                                Log.i(TAG, "switchApps failed:" + e.getMessage());
                            }
                            if(!enable){
                                updateTrackPackageBuffer(pi.getPackageinfo().packageName);
                            }
                            netTrafficControlItemList.add(pi);
                        }
                    }
                }
            }
        }
        /**
         * Same order as the data task: switch, send tracking, then notify the controller with the
         * changed items.
         */
        @Override
        protected Void doInBackground(Boolean... params) {
            boolean enable=params[0];
            switchApps(enable);
            trackEvent(enable);
            // Passes the same changed items even when the loop stopped early because of
            // cancellation.
            NetTrafficContoler.getInstance().trackEventNetTrafficControlForAll(netTrafficControlItemList);
            return null;
        }
        /**
         * Sends the blocked packages under a "wifi" key instead of "data", using the same event
         * name as the data task.
         */
        private void trackEvent(boolean enable) {
            if(enable){
                return;
            }
            if(TextUtils.isEmpty(trackPackageBuffer)||TextUtils.isEmpty(trackPackageStateBuffer)){
                return;
            }
            Map<String,String> map=new HashMap<>();
            map.put("package_list",trackPackageBuffer.substring(0,trackPackageBuffer.lastIndexOf(",")));
            map.put("wifi",trackPackageStateBuffer.substring(0,trackPackageStateBuffer.lastIndexOf(",")));
            ZteTrackManager.getInstance().sendEvent("SE_data_control_closed",map);
            //clear trackEvent
            trackPackageBuffer=null;
        }
        /**
         * Unlike the data version, this method does not recreate a null buffer; it runs only
         * inside switchApps, before trackEvent sets the buffer to null.
         */
        private void updateTrackPackageBuffer(String packageName) {
            trackPackageBuffer.append(packageName).append(",");
            trackPackageStateBuffer.append(false).append(",");
        }
        /**
         * Recomputes the WLAN master state from the items that changed before cancellation and
         * re-enables its click listener.
         */
        @Override
        protected void onCancelled() {
            updateWifiCheckBoxState();
            dismissUpdateListProgressDialog();
            WifiswitchTask = null;
        }

        /**
         * Clearing WifiswitchTask on the main thread lets mWifiTextViewListener accept clicks
         * again.
         */
        @Override
        protected void onPostExecute(Void result) {
            updateWifiCheckBoxState();
            dismissUpdateListProgressDialog();
            WifiswitchTask = null;
        }

        /**
         * Updates the dialog message with each changed app's title and refreshes the rows, so the
         * list shows the switch as it happens.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            if(isCancelled()){
                WifiswitchTask=null;
            }else{
                String progress=values[0];
                showUpdateListProgressDialog(mContext,R.string.progress_switch_list_message,progress, true);
                // The title follows the WLAN state from before the switch: 1 means blocking,
                // otherwise allowing.
                switch (mWifiAllCheckState) {
                    case 1:
                        mProgressDialog.setTitle(R.string.progress_switch_list_message);
                        break;
                    default:
                        mProgressDialog.setTitle(R.string.progress_switch_on_message);
                        break;
                }
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
