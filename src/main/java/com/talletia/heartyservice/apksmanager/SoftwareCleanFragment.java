/*
 * Lists installed packages for one of three views chosen by mType: enabled third-party or updated
 * apps, enabled system apps, or disabled apps split by a radio group. Lets the user select many of
 * them to disable, re-enable, uninstall or back up. The list is filled in the background through
 * the CommonListAdapter callbacks. Each package's size is fetched with a wait/notify handshake on
 * a lock shared with GetStateObserver. Selection is kept both in the ListView check state and in
 * each item's selected flag, and the click and select-all paths update the two together. Each bulk
 * action disables the list, runs an AsyncTask and drops the affected items in onPostExecute;
 * package broadcasts reload the list in the current sort order.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermissionSettingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SoftwareCleanFragment extends AbstractApkFragment implements
        CommonListAdapter.ListViewCallBacks, CommonListAdapter.LoadDataTaskCallBacks,
        SoftwareCleanTypeFragmentActivityNew.OnAllBtnClickListener, RadioGroup.OnCheckedChangeListener {
    private final static String TAG = "SoftwareCleanFragment";
    private PackageManager mPackageManager = null;

    /**
     * Set to true only at the end of a load that was not cancelled, and reset to false when a
     * package broadcast forces a reload.
     */
    private boolean mDataBackedListItemsInit = false; // To indicate the mDataBackedListItems were initialized
    /**
     * Entry i must stay in step with ListView position i, because selection, click handling and
     * every task look items up here by position or by checked item id.
     */
    private ArrayList<CommonListItem> mDataBackedListItems = null; // Backing list of the ListView items
    private CommonListAdapter adapter;
    /**
     * Lock shared by the load loop and GetStateObserver: the loop waits on it after requesting a
     * package size, and the observer notifies it once the size is stored.
     */
    private final Object wait = new Object();
    /**
     * Last package size written by GetStateObserver and read by the load loop. It is reset to zero
     * before each request, so a missing or failed size reading shows as zero.
     */
    private Long storageSpace = 0L;

    protected ListView mListView = null;
    private View mSubTitle;
    private View mInstruction;
    private TextView emptyTxtView;
    private View mButtonContainer;

    private RadioGroup mRadioGroup;
    private RadioButton mRadioThird;
    private RadioButton mRadioSystem;

    private Button mRecycleBinView;
    private Button mThirdAppRestoreView;
    private Button mSystemAppRestoreView;
    private Button mUninstallView;

    private View mFirstBottomBar;
    private View mSecondBottomBar;
    private View mThirdBottomBar;

    /**
     * Ids understood by createDialog and passed to the activity's removeDialog; id 2 is not used
     * by any case, so it would fall to the empty default dialog.
     */
    private final int DIALOG_BACKUP_INPUT = 1;
    private final int DIALOG_BACKUP_FINISH = 3;
    private final int DIALOG_ERROR = 4;
    private final int DIALOG_UNINSTALL_INDICATE = 5;
    /**
     * Only one backup and one uninstall task are kept; starting a new one cancels the running one
     * first.
     */
    private backupApksTask mBackupApksTask = null;
    private uninstallAppTask mUninstallAppTask = null;
    /**
     * Package names picked for the current uninstall. The broadcast receiver also reads it, to
     * tell removals made by this screen from other package changes.
     */
    private List<String> uninstallList = new ArrayList<String>();
    /**
     * Checked list positions for the enable or disable task; it is refilled on each call and the
     * task takes its own copy.
     */
    private List<Integer> enableOrDisableAppsList = new ArrayList<Integer>();
    private ImageView mCloseView;

    private enableOrDisableAppsTask mEnableOrDisableAppsTask = null;
    /**
     * Sort modes for the three comparators; mCurOrderType picks the comparator for every reload.
     */
    private static final int ORDER_SIZE = 0;
    private static final int ORDER_TIME = 1;
    private static final int ORDER_NAME = 2;
    private int mCurOrderType = ORDER_SIZE;

    DevicePolicyManager mDpm;

    private SoftwareCleanTypeFragmentActivityNew mActivity;

    /**
     * View mode, default 1. The value must be set through setType before onCreateView, which reads
     * it to pick layout, bottom bar and instruction text; doInBackground reads it again to filter
     * packages.
     */
    int mType = 1;

    /**
     * Packages left out of the third-party listings (mode 1, and mode 3 with the third-party radio
     * checked).
     */
    public static final String[] FILTER_PACKAGE = {
        "com.appwoo.txtw.activity",
        "com.talletia.backup.mmi",
        "com.tencent.android.qqplaza4zte",
    };

    /**
     * System packages that are never offered in the system app list
     */
    public static final String[] SYSTEM_FILTER_PACKAGE = {
        "com.android.contacts",
        "com.android.dialer",
        "com.android.mms",
        "com.android.settings",
        "com.talletia.input",
        "com.talletia.heartyservice",
        "com.android.providers.downloads",
        "com.talletia.backup.mmi",
        "com.android.gallery3d",
        "talletia.com.cn.camera",
        "talletia.com.cn.filer",
        "com.android.quicksearchbox",
        "com.android.stk",
        "talletia.com.cn.taskmanager",
        "com.android.mipop",
        "com.talletia.videoplayer",
        "talletia.com.cn.gallery3d",
        "com.android.screen",
        "com.talletia.lqsoft.launcher",
        "talletia.com.cn.alarmclock",
        "com.mediatek.op09.plugin",
        "cn.com.zte.yp",
        "com.slightech.slife.zte"
    };

    /**
     * Locale-aware name order through Collator; a null app name compares as an empty string, and
     * both names pass through StringUtils.trimHead first.
     */
    private Comparator<CommonListItem> byName = new Comparator<CommonListItem>() {
        @Override
        public int compare(CommonListItem o1, CommonListItem o2) {
            String strThis = "";
            String strAnother = "";
            Collator cmp = Collator.getInstance();

            if (((AbstractListItem)o1).getAppName() != null) {
                strThis = StringUtils.trimHead(((AbstractListItem)o1).getAppName());
            }
            if (((AbstractListItem)o2).getAppName() != null) {
                strAnother = StringUtils.trimHead(((AbstractListItem)o2).getAppName());
            }

            return cmp.compare(strThis, strAnother);
        }
    };

    /**
     * Newest first: a larger lastUpdateTime sorts earlier. Pairs that are not both
     * SoftwareListItem compare equal.
     */
    private Comparator<CommonListItem> byTime = new Comparator<CommonListItem>() {
        @Override
        public int compare(CommonListItem o1, CommonListItem o2) {
            final int BEFORE = -1;
            final int EQUAL = 0;
            final int AFTER = 1;
            int compareValue = EQUAL;

            if (o1 instanceof SoftwareListItem && o2 instanceof SoftwareListItem) {
                SoftwareListItem lhs = (SoftwareListItem) o1;
                SoftwareListItem rhs = (SoftwareListItem) o2;

                if (lhs.lastUpdateTime > rhs.lastUpdateTime) {
                    return BEFORE;
                }
                if (lhs.lastUpdateTime < rhs.lastUpdateTime) {
                    return AFTER;
                }
            }

            return compareValue;
        }
    };

    /**
     * Largest first: with sizes 20 and 10 the 20 item returns BEFORE and is placed ahead. Pairs
     * that are not both SoftwareListItem compare equal.
     */
    private Comparator<CommonListItem> bySize = new Comparator<CommonListItem>() {
        @Override
        public int compare(CommonListItem o1, CommonListItem o2) {
            final int BEFORE = -1;
            final int EQUAL = 0;
            final int AFTER = 1;
            int compareValue = EQUAL;

            if (o1 instanceof SoftwareListItem && o2 instanceof SoftwareListItem) {
                SoftwareListItem lhs = (SoftwareListItem) o1;
                SoftwareListItem rhs = (SoftwareListItem) o2;

                if (lhs.size > rhs.size) {
                    return BEFORE;
                }
                if (lhs.size < rhs.size) {
                    return AFTER;
                }
            }

            return compareValue;
        }
    };

    /**
     * Handler for the per-row disable buttons, whose view tag holds the row position.
     */
    protected View.OnClickListener DisableOnClickListener = new DisableBtnOnClickListener();

    /**
     * Receives the asynchronous package size result. It stores code, data and cache sizes summed,
     * for example 5 + 2 + 1 MB giving 8 MB, then wakes the load loop. A null stats object leaves
     * storageSpace at zero but still notifies, so the loop is not left waiting.
     */
    private class GetStateObserver extends IPackageStatsObserver.Stub {
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                throws RemoteException {
            synchronized (wait) {
                if (pStats != null) {
                    storageSpace = pStats.codeSize + pStats.dataSize + pStats.cacheSize;
                }
                // Wake up the load task waiting for the size result
                wait.notify();
            }
        }
    }

    /**
     * Select-all toggle from the activity's action bar. Checking it marks every row and refreshes
     * the shown count; unchecking it clears every row and hides the bottom buttons.
     */
    @Override
    public void onAllBtnClick(View view, boolean isChecked) {
        if (isChecked) {
            selectAllListViewItem();
            mActivity.setActionBarSelectItemCount(mListView.getCheckedItemCount());
        } else {
            clearSelectedListViewItem();
        }
    }

    private boolean isSelectedAll() {
        int selectedItemCount = mListView.getCheckedItemCount();
        return selectedItemCount == mListView.getCount();
    }

    private boolean isSelectedNothing() {
        int selectedItemCount = mListView.getCheckedItemCount();
        return selectedItemCount == 0;
    }

    /**
     * Marks all rows in both the ListView and the backing items, so that updateViewInfo, which
     * draws the checkbox from the item flag, agrees with the ListView. It does nothing when the
     * views are not created yet or everything is already checked.
     */
    public void selectAllListViewItem() {
        if (mListView != null && mDataBackedListItems != null) {
            if (isSelectedAll()) {
                return;
            } else {
                int childCount = mListView.getCount();
                for (int i = 0; i < childCount; i++) {
                    mListView.setItemChecked(i, true);
                    // Set the data backed item to selected also
                    ((SoftwareListItem)mDataBackedListItems.get(i)).setAppSelected(true);
                }
            }
        } else {
            return;
        }
    }

    /**
     * Hides the bottom buttons first, even when it then returns early because nothing is selected.
     * After that it unchecks every row in the ListView and in the backing items.
     */
    public void clearSelectedListViewItem() {
        showBottomBtn(false);
        if (mListView != null && mDataBackedListItems != null) {
            if (isSelectedNothing()) {
                return;
            } else {
                int childCount = mListView.getCount();
                if (childCount == 0) {
                    updateView(true);
                } else {
                    for (int i = 0; i < childCount; i++) {
                        mListView.setItemChecked(i, false);
                        ((SoftwareListItem)mDataBackedListItems.get(i)).setAppSelected(false);
                    }
                }
            }
        } else {
            return;
        }
    }

    /**
     * Handles package added, replaced and removed broadcasts. A removal of a package that this
     * screen is uninstalling only drops the name from uninstallList. uninstallAppTask copied the
     * list in its constructor, so this does not change which items its onPostExecute removes.
     */
    @Override
    protected void BroadcastReceiverOperation(Context context, Intent intent) {
        Log.e(TAG, "BroadcastReceiverOperation____Action=" + intent.getAction());
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                String pkgName = uri.getSchemeSpecificPart();
                // Packages removed by our own uninstall task are already dropped from the list
                if (uninstallList.contains(pkgName)) {
                    uninstallList.remove(pkgName);
                    return;
                }
            }
        }
        // For any other package change, stop the running load, clear selection, mark the data as
        // not loaded and reload with the comparator for the current sort order.
        mListView.setEnabled(true);
        adapter.cancelLoadData();
        clearSelectedListViewItem();
        mDataBackedListItemsInit = false;
        adapter.setItems(mDataBackedListItems);
        switch (mCurOrderType) {
            case ORDER_SIZE:
                adapter.loadData(this, bySize);
                break;
            case ORDER_TIME:
                adapter.loadData(this, byTime);
                break;
            case ORDER_NAME:
                adapter.loadData(this, byName);
                break;
            default:
                break;
        }
    }

    @Override
    protected List<IntentFilterArray> getIntentFilterArray() {
        Log.e(TAG, "getIntentFilterArray");
        // Registers one IntentFilterArray built with "package" for the added, replaced and removed
        // actions handled above.
        List<IntentFilterArray> ifList = new ArrayList<IntentFilterArray>();
        IntentFilterArray ifArray = new IntentFilterArray("package");
        ifArray.addAction(Intent.ACTION_PACKAGE_ADDED);
        ifArray.addAction(Intent.ACTION_PACKAGE_REPLACED);
        ifArray.addAction(Intent.ACTION_PACKAGE_REMOVED);

        ifList.add(ifArray);
        return ifList;
    }

    /**
     * Shows the progress dialog that backupApksTask updates through onNotifyProgress and that
     * onNotifyBackupApkResult dismisses.
     */
    private void createBackupProgressDialog() {
        createUpdateListProgressDialog(mActivity,
                R.string.software_manager_backuping_title,
                getResources().getString(R.string.software_manager_backuping_message), false);
    }

    private void createUninstallingProgressDialog() {
        createUpdateListProgressDialog(mActivity,
                R.string.software_manager_uninstalling_title,
                getResources().getString(R.string.software_manager_uninstalling_message), false);
    }

    @Override
    protected void ServiceConnectedOperation() {}
    
    /**
     * Takes the hosting activity as SoftwareCleanTypeFragmentActivityNew; the cast fails if the
     * fragment is attached elsewhere. The device admin list is only logged here;
     * packageHasActiveAdmins queries mDpm later.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("lsy", "onCreate---mType=" + mType);
        mActivity = (SoftwareCleanTypeFragmentActivityNew)getActivity();
        needConnectService = false;

        if (mActivity != null) {
            mPackageManager = mActivity.getPackageManager();
            Log.e(TAG, "onCreate");
            mDpm = (DevicePolicyManager)mActivity.getSystemService(Context.DEVICE_POLICY_SERVICE);
            List<ComponentName> activeAdmins = mDpm.getActiveAdmins();
            Log.e(TAG, "activeAdmins=" + activeAdmins);
            if (activeAdmins != null) {
                for (ComponentName componentName : activeAdmins) {
                    Log.e(TAG, "componentName=" + componentName);
                }
            }
        }
    }

    /**
     * Must be called before onCreateView, since the layout and filters are chosen from mType at
     * that point.
     */
    public void setType(int type) {
        Log.e("lsy", "setType=" + type);
        mType = type;
    }

    /**
     * Builds the list, the buttons and the bottom bars for the current mType, then starts the
     * first load. The ListView stays hidden until updateView reports whether any items arrived.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.e("lsy", "onCreateView");
        Log.i("<==>tsj", this + "; onCreate");
        View containerView = inflater.inflate(R.layout.software_clean_fragment, container, false);

        if (containerView == null) {
            containerView = null;
        } else {
            mSubTitle = containerView.findViewById(R.id.software_instruction_subtitle);
            mCloseView = (ImageView)containerView.findViewById(R.id.close);
            mCloseView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mSubTitle.setVisibility(View.GONE);
                }
            });
            mListView = (ListView)containerView.findViewById(R.id.apks_manager_list);
            mListView.setVisibility(View.GONE);
            emptyTxtView = (TextView)containerView.findViewById(R.id.emptyTxt);
            mInstruction = containerView.findViewById(R.id.software_instruction);

            // The adapter is given the backing list itself, so items it publishes and items
            // removed by the tasks are the same objects the fragment indexes by position.
            adapter = new CommonListAdapter(mActivity, null);
            adapter.setListViewCallBacks(this);

            mDataBackedListItems = new ArrayList<CommonListItem>();
            adapter.setItems(mDataBackedListItems);

            mListView.setAdapter(adapter);
            mListView.setEnabled(true);
            // Multiple choice lets getCheckedItemIds and getCheckedItemCount drive the bottom
            // buttons and bulk actions.
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mListView.setOnItemClickListener(new OnItemSingleClickListener());

            mButtonContainer = containerView.findViewById(R.id.button_container);

            LinearLayout mContentRadioGroup = (LinearLayout)containerView
                    .findViewById(R.id.content_radio_group);

            mRadioGroup = (RadioGroup)containerView.findViewById(R.id.radio_group);

            // Mode 3 hides the subtitle and shows the third-party and system radio group; its
            // listener reloads the list on each switch.
            if (mType == 3) {
                mSubTitle.setVisibility(View.GONE);
                mContentRadioGroup.setVisibility(View.VISIBLE);
                mRadioGroup.setOnCheckedChangeListener(this);
            }

            mRadioThird = (RadioButton)containerView.findViewById(R.id.radio_third_apps);
            mRadioSystem = (RadioButton)containerView.findViewById(R.id.radio_system_apps);
            setLeftButtonTheme();

            mRecycleBinView = (Button)containerView.findViewById(R.id.into_the_recycle_bin);
            setButtonTheme(mRecycleBinView);
            mRecycleBinView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Log.e(TAG, "mRecycleBinView onClick");
                    // In mode 2 the change to the selected system apps is confirmed in a dialog
                    // first; the other modes act at once. The task removes rows later in
                    // onPostExecute, so notifyDataSetChanged here only redraws current rows.
                    if (mType == 2) {
                        AlertDialog d = new AlertDialog.Builder(mActivity)
                        .setTitle(
                                mActivity
                                .getString(R.string.app_disable_warning_dialog_title))
                                .setMessage(
                                        mActivity
                                        .getString(R.string.app_disable_warning_dialog_text))
                                        .setPositiveButton(
                                                R.string.app_disable_positive_button,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        enableOrDisableApps();
                                                        mActivity
                                                        .setNeedUpdateFragment(
                                                                2,
                                                                true);
                                                        dialog.dismiss();
                                                        if(mListView.getAdapter() != null){
                                                            ((CommonListAdapter)mListView.getAdapter()).notifyDataSetChanged();
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(
                                                        R.string.app_disable_negative_button,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        }).setCancelable(true).create();
                        d.show();
                        setCustomAlertDialogStyle(d);
                    } else {
                        enableOrDisableApps();
                        mActivity.setNeedUpdateFragment(2, true);
                        if(mListView.getAdapter() != null){
                            ((CommonListAdapter)mListView.getAdapter()).notifyDataSetChanged();
                        }
                    }
                }
            });

            mThirdAppRestoreView = (Button)containerView.findViewById(R.id.third_app_restore);
            setButtonTheme(mThirdAppRestoreView);
            mThirdAppRestoreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Restore runs the same toggle as disable: disableSelected sets disabled apps
                    // back to enabled, which is what the mode 3 list holds.
                    enableOrDisableApps();
                    mActivity.setNeedUpdateFragment(0, true);
                }
            });

            mSystemAppRestoreView = (Button)containerView.findViewById(R.id.system_app_restore);
            mSystemAppRestoreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    enableOrDisableApps();
                    mActivity.setNeedUpdateFragment(1, true);
                }
            });

            mUninstallView = (Button)containerView.findViewById(R.id.remove);
            mUninstallView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // createDialog returns null when nothing is checked, so no dialog appears in
                    // that case.
                    showAlertDialog(DIALOG_UNINSTALL_INDICATE);
                }
            });

            mFirstBottomBar = containerView.findViewById(R.id.first_bottom_Bar);
            mSecondBottomBar = containerView.findViewById(R.id.second_bottom_Bar);
            mThirdBottomBar = containerView.findViewById(R.id.third_bottom_Bar);

            // Modes 1 and 2 show the first bar, mode 3 starts on the second; onCheckedChanged
            // later switches between the second and third bars.
            switch (mType) {
                case 1:
                case 2:
                    mFirstBottomBar.setVisibility(View.VISIBLE);
                    mSecondBottomBar.setVisibility(View.GONE);
                    mThirdBottomBar.setVisibility(View.GONE);
                    break;
                case 3:
                    mFirstBottomBar.setVisibility(View.GONE);
                    mSecondBottomBar.setVisibility(View.VISIBLE);
                    mThirdBottomBar.setVisibility(View.GONE);
                    break;
            }

            // A security extension version of -1 selects the not-supported text; otherwise mode 1
            // gets the app text and modes 2 and 3 the system text.
            if (PermissionSettingUtils.getInstance().getSecurityExtentionVersion() == -1) {
                ((TextView)mInstruction).setText(R.string.software_instruction_notsupport_text);
            } else {
                if (mType == 1){
                    ((TextView)mInstruction).setText(R.string.software_clean_instruction_text);
                } else
                    ((TextView)mInstruction).setText(R.string.system_software_clean_instruction_text);
            }
            Log.i(TAG, "onCreateView mCurOrderType=" + mCurOrderType);
            // Starts the first load sorted by the current order; the list is still empty at this
            // point.
            switch (mCurOrderType) {
                case ORDER_SIZE:
                    adapter.loadData(this, bySize);
                    break;
                case ORDER_TIME:
                    adapter.loadData(this, byTime);
                    break;
                case ORDER_NAME:
                    adapter.loadData(this, byName);
                    break;
                default:
                    break;
            }
        }
        return containerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        HeartyServiceApp.getDefault().check(23);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any load still running so its background thread does not keep filling the list
        // after the fragment is gone.
        adapter.cancelLoadData();
    }

    /**
     * Asks another app through an intent to back up the checked packages. If starting it throws,
     * it falls back to the input dialog when external storage exists and to the error dialog when
     * it does not.
     */
    private void doBackupApps() {
        Intent intent = new Intent("com.talletia.backup.action.backupApk");
        intent.putExtra("startType", "backupApk2SD");
        ArrayList<String> apks = new ArrayList<String>();
        // Checked item ids are cast to int and used as indexes into the backing list.
        long[] items = mListView.getCheckedItemIds();
        for (int i = 0; i < items.length; i++) {
            int itemID = (int)items[i];
            apks.add(((SoftwareListItem)mDataBackedListItems.get(itemID)).getPackageName());
        }
        intent.putStringArrayListExtra("apkPakNames", apks);
        try {
            startActivity(intent);
            clearSelectedListViewItem();
        } catch (Exception e) {
            Log.i(TAG, "backup app not support this function");
            if (SDUtils.getExternalSD() != null) {
                showAlertDialog(DIALOG_BACKUP_INPUT);
            } else {
                showAlertDialog(DIALOG_ERROR);
            }
        }
    }

    /**
     * Collects the checked positions and starts enableOrDisableAppsTask. The list stays disabled
     * until that task's onPostExecute. With nothing checked, nothing happens and the list stays
     * enabled.
     */
    private void enableOrDisableApps() {
        Log.e("xxll", "enableOrDisableApps--type=" + mType);
        try {
            long[] items = mListView.getCheckedItemIds();
            enableOrDisableAppsList.clear();
            for (int i = 0; i < items.length; i++) {
                int itemID = (int)items[i];
                enableOrDisableAppsList.add(new Integer(itemID));
            }

            if (enableOrDisableAppsList.size() > 0) {
                mListView.setEnabled(false);
                // Cancels any running toggle task before starting a new one, so only one task
                // changes the backing list at a time.
                if (mEnableOrDisableAppsTask != null) {
                    mEnableOrDisableAppsTask.cancel(true);
                    mEnableOrDisableAppsTask = null;
                }
                mEnableOrDisableAppsTask = new enableOrDisableAppsTask(enableOrDisableAppsList);
                mEnableOrDisableAppsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOrder(int order) {
        mCurOrderType = order;
    }

    /**
     * Sorts in place only when the order actually changes. With an empty list it just records the
     * order for the next load.
     */
    public void sortList(int order) {
        Log.i(TAG, "sortList 111");
        if (mCurOrderType != order) {
            setOrder(order);
            if (mDataBackedListItems != null && mDataBackedListItems.size() > 0) {
                Log.i(TAG, "sortList 222");
                switch (order) {
                    case ORDER_SIZE:
                        Collections.sort(mDataBackedListItems, bySize);
                        break;
                    case ORDER_TIME:
                        Collections.sort(mDataBackedListItems, byTime);
                        break;
                    case ORDER_NAME:
                        Collections.sort(mDataBackedListItems, byName);
                        break;
                    default:
                        break;
                }
                // Only a redraw is needed, since the adapter holds the same list object that was
                // just sorted.
                CommonListAdapter listAdapter = (CommonListAdapter)mListView.getAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Called after the click listener has reset the row's check to the item's stored flag. With
     * nothing checked, a tap opens the package through SysInfo.showInstalledAppDetails and leaves
     * selection mode. Otherwise the tap flips that row's selection.
     */
    protected void doItemSingleClickOperation(int position, boolean isSelected) {
        if (mDataBackedListItems.size() > position) {
            Log.e(TAG, "doItemSingleClickOperation____" + mListView.getCheckedItemCount());
            if (mListView.getCheckedItemCount() == 0) {
                SysInfo.showInstalledAppDetails(mActivity,
                        ((SoftwareListItem)mDataBackedListItems.get(position)).getPackageName());
                showBottomBtn(false);
                mActivity.changeActionBarToDefault();
            } else if (mListView.getCheckedItemCount() >= 1) {
                boolean isChecked = mListView.isItemChecked(position);
                if (isChecked) {
                    multiClickHandler(position, false);
                } else {
                    multiClickHandler(position, true);
                }
            }
        }
    }

    /**
     * Keeps the ListView check and the item flag in step. It returns early when the item already
     * has the wanted state, which also stops the checkbox listener from looping when
     * updateViewInfo sets a checkbox from the flag.
     */
    private void multiClickHandler(int position, boolean toCheck) {
        SoftwareListItem item = (SoftwareListItem)mDataBackedListItems.get(position);
        if (item.isAppSelected() == toCheck)
            return;
        mListView.setItemChecked(position, toCheck);
        // The flag copies what the ListView actually recorded rather than toCheck, so the two
        // states cannot drift apart.
        item.setAppSelected(mListView.isItemChecked(position));

        Log.e(TAG, "multiClickHandler____" + mListView.getCheckedItemCount());
        // A count of 1 switches the action bar into selection mode, larger counts only refresh the
        // number, and the select-all toggle is on exactly when every row is checked. A count of 0
        // returns to the default bar.
        if (mListView.getCheckedItemCount() > 0) {
            showBottomBtn(true);
            if (mListView.getCheckedItemCount() == 1) {
                mActivity.changeActionBarToSelectAll(mListView.getCheckedItemCount());
            } else {
                mActivity.setActionBarSelectItemCount(mListView.getCheckedItemCount());
            }
            if (mListView.getCheckedItemCount() == mListView.getCount())
                mActivity.setActionBarSelectAll(true);
            else
                mActivity.setActionBarSelectAll(false);
        } else {
            mActivity.changeActionBarToDefault();
            showBottomBtn(false);
        }
    }

    /**
     * Changes visibility only when it differs from the wanted state, so repeated calls cost
     * nothing.
     */
    private void showBottomBtn(boolean isShow) {
        Log.e("clean", "showBottomBtn---show=" + isShow);
        if (isShow && mButtonContainer.getVisibility() != View.VISIBLE) {
            mButtonContainer.setVisibility(View.VISIBLE);
        } else if (!isShow && mButtonContainer.getVisibility() != View.GONE) {
            mButtonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Adds up the sizes of the checked packages and compares them with the free space on external
     * storage. For example, 30 MB and 50 MB selected against 60 MB free shows the no-space dialog
     * and closes the progress dialog opened by the input dialog. Otherwise it starts
     * backupApksTask.
     */
    private void backupAllSelectedApk(String fileName) {
        Log.i("<==>tsj", "backupAllSelectedApk");
        long[] items = mListView.getCheckedItemIds();
        List<String> backupApkList = new ArrayList<String>();
        long storageSum = 0;
        try {
            for (int i = 0; i < items.length; i++) {
                int itemID = (int)items[i];
                SoftwareListItem item = (SoftwareListItem)mDataBackedListItems.get(itemID);
                backupApkList.add(item.getPackageName());
                storageSum += item.getSize();
            }
            if (backupApkList.size() > 0) {
                if (storageSum >= SDUtils.getAvailableSDSize(SDUtils.getExternalSD())) {
                    Dialog dialog = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.software_manager_backup)
                        .setMessage(R.string.software_manager_backup_no_space)
                            .setNegativeButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                    dialog.show();
                    setCustomAlertDialogStyle((AlertDialog)dialog);
                    dismissUpdateListProgressDialog();
                } else {
                    // The list stays disabled until onNotifyBackupApkResult re-enables it.
                    mListView.setEnabled(false);
                    if (mBackupApksTask != null) {
                        mBackupApksTask.cancel(true);
                        mBackupApksTask = null;
                    }
                    mBackupApksTask = new backupApksTask(backupApkList, fileName);
                    mBackupApksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the shared uninstallList with the checked package names and starts uninstallAppTask,
     * which copies the names. The list stays disabled until the task finishes.
     */
    private void uninstallApplications() {
        try {
            long[] items = mListView.getCheckedItemIds();
            uninstallList.clear();
            for (int i = 0; i < items.length; i++) {
                int itemID = (int)items[i];
                String packageurl = ((SoftwareListItem)mDataBackedListItems.get(itemID))
                        .getPackageName();
                uninstallList.add(packageurl);
            }

            if (uninstallList.size() > 0) {
                mListView.setEnabled(false);
                if (mUninstallAppTask != null) {
                    mUninstallAppTask.cancel(true);
                    mUninstallAppTask = null;
                }
                mUninstallAppTask = new uninstallAppTask(uninstallList);
                mUninstallAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a default folder name: year, zero-padded month, day, a dash, then zero-padded hour,
     * minute and second. For example 9:05:07 gives the suffix "-090507".
     */
    private String getDate() {
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1.
        int m = cal.get(Calendar.MONTH) + 1;
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int mi = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        String sM = "" + m;
        if (m < 10) {
            sM = "0" + m;
        }
        String sD = "" + d;
        if (d < 10) {
            sD = "0" + d;
        }
        String sH = "" + h;
        if (h < 10) {
            sH = "0" + h;
        }
        String sMi = "" + mi;
        if (mi < 10) {
            sMi = "0" + mi;
        }
        String sS = "" + s;
        if (s < 10) {
            sS = "0" + s;
        }
        String result = y + sM + sD + "-" + sH + sMi + sS;
        return result;

    }

    /**
     * Caches the row's child views. type marks how the view was built: rows inflated here get 0,
     * and a tag with 1 forces a fresh inflate.
     */
    public static class ViewHolder {
        TextView appName;
        ImageView iconImg;
        CheckBox imageChoosed;
        TextView verName;
        Button buttonDisable;
        TextView storageSpace;
        TextView apkState;
        int type;
    }

    @Override
    public View updateViewInfo(CommonListItem commonItem, int position,
        View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        SoftwareListItem sfManagerItem = (SoftwareListItem)commonItem;

        Log.e("llxx", "updateViewInfo--sfManagerItem=" + sfManagerItem.getPackageName());
        // A recycled row is reused only when its holder type is not 1. The row layout inflated
        // here gets a checkbox listener once, when it is created.
        if (convertView == null || ((ViewHolder)convertView.getTag()).type == 1) {
            convertView = LayoutInflater.from(mActivity).inflate(
                R.layout.software_clean_list_item, null);
            if (convertView == null) {
                return null;
            }

            holder = new ViewHolder();
            holder.appName = (TextView)convertView.findViewById(R.id.refName);
            holder.imageChoosed = (CheckBox)convertView.findViewById(R.id.apk_listitem_choose);
            holder.iconImg = (ImageView)convertView.findViewById(R.id.itemImage);
            holder.verName = (TextView)convertView.findViewById(R.id.verName);
            holder.buttonDisable = (Button)convertView.findViewById(R.id.data_app_disable_btn);
            holder.storageSpace = (TextView)convertView.findViewById(R.id.storageSpace);
            holder.apkState = (TextView)convertView.findViewById(R.id.apkStates);
            holder.type = 0;
            convertView.setTag(holder);
            holder.imageChoosed.setOnCheckedChangeListener(new OnItemCheckedChangeListener());
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The position tag must be set before setChecked, because setChecked can fire
        // OnItemCheckedChangeListener, which reads this tag to find the item.
        holder.imageChoosed.setTag(position);
        Log.i(TAG, " debug updateViewInfo setChecked:" + sfManagerItem.isAppSelected());
        // The checkbox mirrors the item's stored flag; if it matches, multiClickHandler ignores
        // the resulting callback.
        holder.imageChoosed.setChecked(sfManagerItem.isAppSelected());
        holder.imageChoosed.setVisibility(View.VISIBLE);

        // 设置Icon
        holder.iconImg.setImageDrawable(sfManagerItem.getAppIcon());
        // 设置Name
        holder.appName.setText(sfManagerItem.getAppName());
        // 设置VersionName
        holder.verName.setText(getString(R.string.software_version, sfManagerItem.getVersion()));

        // 设置StorageSpace
        holder.storageSpace.setText(sfManagerItem.getAppSize());

        // The per-row disable button is hidden in this list; bulk actions go through the bottom
        // bar.
        holder.buttonDisable.setVisibility(View.GONE);
        return convertView;
    }


    /**
     * Flips the package's enabled state through the platform constants: default (0) or enabled (1)
     * becomes disabled by user (3), and disabled (2) or disabled by user (3) becomes enabled (1).
     * Any other state is left as it is. A missing permission is logged and swallowed.
     */
    private void disableSelected(int position ,int dataorsys) {
        try {
            String packageurl = ((SoftwareListItem)mDataBackedListItems.get(position)).getPackageName();
            if (mPackageManager != null) {
                try {
                    if (mPackageManager.getApplicationEnabledSetting(packageurl) == 1
                            || mPackageManager.getApplicationEnabledSetting(packageurl) == 0) {                                      
                        Log.e(TAG,"app disable");
                        mPackageManager.setApplicationEnabledSetting(
                                packageurl, 3, 0);
                    } else if (mPackageManager
                            .getApplicationEnabledSetting(packageurl) == 2 ||
                            mPackageManager.getApplicationEnabledSetting(packageurl) == 3) {
                        Log.e(TAG,"app enable");
                        mPackageManager.setApplicationEnabledSetting(packageurl, 1, 0);
                    }
                } catch (SecurityException e) {
                    Log.d(TAG,
                            "java.lang.SecurityException: Permission Denial: attempt to change component state");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the progress dialog, clears any kept finish dialog so it is rebuilt, and reports
     * success or the error dialog.
     */
    @Override
    public void onNotifyBackupApkResult(boolean result) {
        dismissUpdateListProgressDialog();
        mActivity.removeDialog(DIALOG_BACKUP_FINISH);
        showAlertDialog(result ? DIALOG_BACKUP_FINISH : DIALOG_ERROR);
        mListView.setEnabled(true);
    }

    /**
     * Routes progress text to the progress dialog; the title follows the task name string.
     */
    @Override
    public void onNotifyProgress(String progress, String taskName) {
        if ("backupApksTask".equals(taskName)) {
            showUpdateListProgressDialog(mActivity,
                    R.string.software_manager_backuping_title, progress, true);
        } else if ("uninstallAppTask".equals(taskName)) {
            showUpdateListProgressDialog(mActivity,
                    R.string.software_manager_uninstalling_title, progress, true);
        }
    }

    /**
     * Copies each selected package's APK file into a folder named after the restore point under
     * the backup directory on external storage, publishing each app's label as progress. It
     * returns false if any copy throws.
     */
    private class backupApksTask extends AsyncTask<Void, String, Boolean> {
        private String SDPATH = "/backup/";
        private String progress = null;
        private List<String> mBackupApksList;
        private String mRestorePoints;
        private boolean mCopyFailed = false;

        public backupApksTask(List<String> list, String rp) {
            mBackupApksList = list;
            mRestorePoints = rp;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            File vSDCard = SDUtils.getExternalSD();
            // The relative backup path is turned into an absolute one only once the task runs, so
            // the external storage lookup happens off the UI thread.
            SDPATH = vSDCard.getPath() + SDPATH;
            List<String> apkFilePathList = new ArrayList<String>();
            for (String packageName : mBackupApksList) {
                // A package that cannot be found gives a null path; Backup skips null entries but
                // still keeps the list aligned by index.
                String filePath = getApkFilePath(packageName);
                apkFilePathList.add(filePath);
            }
            if (apkFilePathList.size() > 0) {
                Backup(apkFilePathList, mRestorePoints);
            }
            return !mCopyFailed;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d("<==>tsj", "backupApksTask onPostExecute");
            onNotifyBackupApkResult(result);
            mBackupApksTask = null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String progress = values[0];
            onNotifyProgress(progress, "backupApksTask");
        }

        /**
         * Quits early on a null or empty list or a null restore point. Otherwise it creates the
         * target folder and copies file by file, publishing one progress step per non-null path.
         */
        private void Backup(List<String> packageNameList, String restorePoints) {
            if (null == packageNameList) {
                Log.e("<==>tsj", "Backup packageNameList==null");
                return;
            }
            if (null == restorePoints) {
                Log.e("<==>tsj", "Backup restorePoints==null");
                return;
            }
            if (0 == packageNameList.size()) {
                Log.e("<==>tsj", "Backup 0 == packageNameList.size()");
                return;
            }
            int now = 0;
            String toDir = SDPATH + restorePoints + "/";
            mkdir(toDir);
            for (int i = 0; i < packageNameList.size(); i++) {
                String packageName = packageNameList.get(i);
                if (packageName != null) {
                    // The target is the APK's file name under the restore folder; for a source
                    // "/a/b/c.apk" it is toDir + "c.apk". java.io.File drops the trailing slash.
                    String fileTo = toDir + getNameFromPath(packageNameList.get(i)) + "/";
                    String fileFrom = packageNameList.get(i);
                    copyFileToSDcard(fileTo, fileFrom, true);
                    ++now;
                    try {
                        // Index i points to the same package in mBackupApksList, since the path
                        // list was built from it in order. A missing label falls back to the path
                        // string.
                        ApplicationInfo ainfo = mPackageManager.getApplicationInfo(mBackupApksList.get(i), 0);
                        progress = mPackageManager.getApplicationLabel(ainfo).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        progress = packageName;
                    }
                    if (progress == null) {
                        progress = packageName;
                    }
                    this.publishProgress(progress);
                }
            }
            return;
        }

        /**
         * Copies in 1024-byte chunks. It returns silently when the source is missing, not a
         * regular file or unreadable. An existing target is deleted first when bCoverWhenExist is
         * set. Only an exception during the copy sets mCopyFailed.
         */
        private void copyFileToSDcard(String fileTo, String fileFrom, Boolean bCoverWhenExist) {
            File ffrom = new File(fileFrom);
            File fto = new File(fileTo);
            if (ffrom.exists() == false)
                return;
            if (ffrom.isFile() == false)
                return;
            if (ffrom.canRead() == false)
                return;
            if (fto.getParentFile().exists() == false)
                fto.getParentFile().mkdirs();
            if (fto.exists()) {
                if (bCoverWhenExist)
                    fto.delete();
            }

            FileInputStream fosfrom = null;
            FileOutputStream fosto = null;
            try {
                fosfrom = new FileInputStream(ffrom);
                fosto = new FileOutputStream(fto);
                byte bt[] = new byte[1024];
                int c;

                while ((c = fosfrom.read(bt)) > 0) {
                    fosto.write(bt, 0, c);
                }
                fosfrom.close();
                fosto.close();
            } catch (Exception ex) {
                mCopyFailed = true;
                Log.e("<==>tsj", "copyFileToSDcard: " + ex.getMessage());
            } finally {
                try {
                    if (fosfrom != null) {
                        fosfrom.close();
                    }
                } catch (Exception ex) {
                    Log.e("<==>tsj", "copyFileToSDcard: " + ex.getMessage());
                }
                try {
                    if (fosto != null) {
                        fosto.close();
                    }
                } catch (Exception ex) {
                    Log.e("<==>tsj", "copyFileToSDcard: " + ex.getMessage());
                }
            }
            Log.i("<==>tsj", "copyFileToSDcard from [" + fileFrom + "]'s length = "
                    + ffrom.length());
            Log.i("<==>tsj", "copyFileToSDcard to [" + fileTo + "]'s length = "
                    + fto.length());
        }

        private String getApkFilePath(String packageName) {
            String publicSourceDir = null;
            try {
                ApplicationInfo ainfo = mPackageManager.getApplicationInfo(packageName, 0);
                publicSourceDir = ainfo.publicSourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return publicSourceDir;
        }

        /**
         * Returns the text after the last slash, or null when the path has none.
         */
        private String getNameFromPath(String pathandname) {
            int start = pathandname.lastIndexOf("/");
            if (start != -1) {
                return pathandname.substring(start + 1, pathandname.length());
            } else {
                return null;
            }
        }

        /**
         * Creates each prefix of the path in turn. For "/x/y/" the split gives "", "x" and "y", so
         * it checks "/", "/x/" and "/x/y/".
         */
        private void mkdir(String path) {
            String[] fileList = path.split("/");
            String filepaht = "";
            for (int i = 0; i < fileList.length; i++) {
                filepaht = filepaht + fileList[i] + "/";
                File file = new File(filepaht);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
    }

    /**
     * Requests deletion of each listed package and blocks until every request made directly has
     * reported back through its observer. After that it removes those packages from the list by
     * name.
     */
    private class uninstallAppTask extends AsyncTask<Void, String, Boolean> {
        /**
         * A lock of the task's own, separate from the fragment's size lock of the same name.
         */
        private Object wait = new Object();
        private String progress = null;
        private List<String> list = new ArrayList<String>();
        private int mDeleted = 0;

        public uninstallAppTask(List<String> list) {
            this.list.clear();
            this.list.addAll(list);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (list.size() > 0) {
                int requested = 0;
                for (String packageName : list) {
                    try {
                        // Each result comes back through PackageDeleteObserver, which publishes
                        // the app name as progress and counts the callback. The return code is
                        // not examined.
                        mPackageManager.deletePackage(packageName, new PackageDeleteObserver(), 0);
                        requested++;
                    } catch (SecurityException e) {
                        Uri packageURI = Uri.parse("package:" + packageName);
                        Intent uninstallIntent =
                                new Intent(Intent.ACTION_DELETE, packageURI);
                        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(uninstallIntent);
                    }
                }
                // Waits until the callbacks match the requests; with three requests, the third
                // callback raises mDeleted to 3 and the loop ends. An interrupt, such as from
                // cancel(true), stops the wait.
                synchronized (wait) {
                    while (mDeleted < requested) {
                        try {
                            wait.wait();
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissUpdateListProgressDialog();
            mListView.setEnabled(true);
            clearSelectedListViewItem();
            // Selected packages are dropped from the list by name once all requests have been
            // issued and their observer callbacks received. Their outcome is not examined.
            ArrayList<CommonListItem> tmpList = new ArrayList<CommonListItem>();
            for (CommonListItem item : mDataBackedListItems) {
                String pkgName = ((SoftwareListItem)item).getPackageName();
                if (list.contains(pkgName)) {
                    tmpList.add(item);
                }
            }
            mDataBackedListItems.removeAll(tmpList);
            mListView.clearChoices();
            if(mListView.getAdapter() != null){
                ((CommonListAdapter)mListView.getAdapter()).notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String progress = values[0];
            onNotifyProgress(progress, "uninstallAppTask");
        }

        /**
         * Publishes the removed app's label, or its package name once the label can no longer be
         * found. Then it counts the callback under the task lock and wakes the waiting loop.
         */
        private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
            public void packageDeleted(String packageName, int returnCode) {
                try {
                    ApplicationInfo ainfo = mPackageManager.getApplicationInfo(packageName, 0);
                    progress = mPackageManager.getApplicationLabel(ainfo).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    progress = packageName;
                }
                if (progress == null) {
                    progress = packageName;
                }
                publishProgress(progress);
                synchronized (wait) {
                    mDeleted++;
                    wait.notify();
                }
            }
        }
    }

    /**
     * Toggles the enabled state of the packages at the given list positions, stopping between
     * packages if cancelled. Afterwards it removes those rows from the list.
     */
    private class enableOrDisableAppsTask extends AsyncTask<Void, String, Boolean> {
        private Object wait = new Object();
        private String progress = null;
        private List<Integer> list = new ArrayList<Integer>();

        public enableOrDisableAppsTask(List<Integer> list) {
            this.list.clear();
            this.list.addAll(list);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (list.size() > 0) {
                for (Integer id : list) {
                    if (isCancelled()) {
                        break;
                    }
                    // Modes 1 and 3 pass 0 and mode 2 passes 1; the toggle itself is done by
                    // disableSelected.
                    switch (mType) {
                        case 1:
                        case 3:
                            disableSelected(id,0);                            
                            break;
                        case 2:
                            disableSelected(id,1);                            
                            break;
                    }
                }
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissUpdateListProgressDialog();
            mListView.setEnabled(true);
            clearSelectedListViewItem();
            // The items are collected before removeAll so their positions stay valid. Removing
            // position 2 first would shift position 5 to 4 and drop the wrong item.
            ArrayList<CommonListItem> tmpList = new ArrayList<CommonListItem>();
            for (Integer item : list) {
                tmpList.add(mDataBackedListItems.get(item));
            }
            mDataBackedListItems.removeAll(tmpList);
            mListView.clearChoices();
            if(mListView.getAdapter() != null){
                ((CommonListAdapter)mListView.getAdapter()).notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String progress = values[0];
            onNotifyProgress(progress, "uninstallAppTask");
        }

        /**
         * Publishes a package label as progress; it does not change any count or lock.
         */
        private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
            public void packageDeleted(String packageName, int returnCode) {
                try {
                    ApplicationInfo ainfo = mPackageManager.getApplicationInfo(packageName, 0);
                    progress = mPackageManager.getApplicationLabel(ainfo).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    progress = packageName;
                }
                if (progress == null) {
                    progress = packageName;
                }
                publishProgress(progress);
            }
        }
    }

    @Override
    public void onPreExecute() {}

    /**
     * Shows the empty message and hides the list when no items came back, and the reverse
     * otherwise. In mode 3 the message follows the checked radio button.
     */
    @Override
    public void updateView(boolean isEmpty) {
        // Passing an unthrown exception makes the log include the caller's stack trace.
        Log.i(TAG, "updateView isEmpty=" + isEmpty, new AndroidRuntimeException(""));
        if (isEmpty) {
            if (emptyTxtView != null) {
                if (mType == 3) {
                    if(mRadioThird.isChecked()){
                        emptyTxtView.setText(R.string.recycle_bin_third_software_no_record);
                    }else if(mRadioSystem.isChecked()){
                        emptyTxtView.setText(R.string.recycle_bin_system_software_no_record);
                    }
                } else {
                    emptyTxtView.setText(R.string.software_manager_no_record);
                }
                emptyTxtView.setVisibility(View.VISIBLE);
            }
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
            }
        } else {
            if (emptyTxtView != null) {
                emptyTxtView.setVisibility(View.GONE);
            }
            if (mListView != null) {
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Reads the row position from the button tag. The data button toggles at once. The system
     * button asks for confirmation before disabling an app that is enabled or default, and toggles
     * at once in other states.
     */
    protected class DisableBtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.data_app_disable_btn:
                    disableSelected(Integer.parseInt(view.getTag().toString()),0);
                    break;
                case R.id.sys_app_disable_btn:
                    final String package_name = ((SoftwareListItem)mDataBackedListItems.get(Integer.parseInt(view
                            .getTag().toString())))
                            .getPackageName();    
                    final int selected = Integer.parseInt(view.getTag().toString());   
                    if(mPackageManager.getApplicationEnabledSetting(package_name) == 1 || mPackageManager.getApplicationEnabledSetting(package_name) == 0){
                        AlertDialog d = new AlertDialog.Builder(mActivity).setTitle(mActivity
                            .getString(R.string.app_disable_warning_dialog_title))
                            .setMessage(mActivity.getString(R.string.app_disable_warning_dialog_text))
                            .setPositiveButton(R.string.app_disable_positive_button,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {  
                                            disableSelected(selected,1);
                                            dialog.dismiss();
                                            if(mListView.getAdapter() != null){
                                                ((CommonListAdapter)mListView.getAdapter()).notifyDataSetChanged();
                                            }
                                        }
                            }).setNegativeButton(R.string.app_disable_negative_button,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setCancelable(true).create();
                        d.show();
                        setCustomAlertDialogStyle(d);
                    }else{
                        disableSelected(selected,1);
                    }                      
                    break;
                default:
                    break;
            }
            if(mListView.getAdapter() != null){
                ((CommonListAdapter)mListView.getAdapter()).notifyDataSetChanged();
            }
        }
    }
    
    /**
     * In multiple-choice mode the ListView has already flipped the tapped row. Resetting it to the
     * item's stored flag undoes that, so doItemSingleClickOperation sees the count as it was
     * before the tap. For example, a tap with nothing selected leaves the count at 0 and opens the
     * app details.
     */
    protected class OnItemSingleClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                SoftwareListItem item;
                item = (SoftwareListItem)mDataBackedListItems.get(position);
                boolean isSelected = item.isAppSelected();
                mListView.setItemChecked(position, isSelected);
                doItemSingleClickOperation(position, isSelected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checkbox taps go straight to multiClickHandler, using the position tag set in
     * updateViewInfo.
     */
    private class OnItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = Integer.parseInt(buttonView.getTag().toString());
            multiClickHandler(position, isChecked);
        }
    }
    
    /**
     * Shows a dialog only when createDialog built one, then applies the shared dialog style.
     */
    private void showAlertDialog(int id){
        AlertDialog dialog = createDialog(id);
        if (dialog != null) {
            dialog.show();
            setCustomAlertDialogStyle(dialog);
        }
    }
    
    /**
     * Builds the dialog for one of the ids above; an unknown id gives an empty dialog.
     */
    private AlertDialog createDialog(int id) {
        Log.i("<==>tsj", "onCreateDialog id=" + id);
        AlertDialog dialog = null;
        switch (id) {
            case DIALOG_BACKUP_INPUT:
                final LayoutInflater inflater = (LayoutInflater)mActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(
                    R.layout.new_software_dialog_input, null);
                dialog = new AlertDialog.Builder(mActivity).create();
                dialog.setTitle(R.string.software_manager_backup);
                dialog.setView(layout);

                final EditText inputText = (EditText)layout.findViewById(R.id.input);
                final TextView messageText = (TextView)layout
                        .findViewById(R.id.message);
                messageText.setText(R.string.software_manager_backup_input_message);
                // The folder name starts as the current time from getDate, and dots typed by the
                // user become commas, so "a.b" is stored as "a,b".
                inputText.setText(getDate());
                dialog.setButton(Dialog.BUTTON_POSITIVE,
                        getString(R.string.apks_delete_positive),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mActivity.removeDialog(DIALOG_BACKUP_INPUT);
                                createBackupProgressDialog();
                                String fileName = inputText.getText()
                                        .toString().replace(".", ",");
                                backupAllSelectedApk(fileName);
                            }

                        });
                dialog.setButton(Dialog.BUTTON_NEGATIVE,
                        getString(R.string.apks_delete_negative),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mActivity.removeDialog(DIALOG_BACKUP_INPUT);
                            }
                        });
                break;
            case DIALOG_BACKUP_FINISH:
                AlertDialog.Builder finishBuilder = new AlertDialog.Builder(mActivity);
                finishBuilder.setTitle(R.string.software_manager_backup_finish);
                finishBuilder.setPositiveButton(R.string.apks_delete_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clearSelectedListViewItem();
                        dialog.dismiss();
                    }
                });
                dialog = finishBuilder.create();
                break;
            case DIALOG_ERROR:
                AlertDialog.Builder errorBuilder = new AlertDialog.Builder(mActivity);
                errorBuilder.setTitle(R.string.software_manager_sdcard_not_ready);
                errorBuilder.setPositiveButton(R.string.apks_delete_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clearSelectedListViewItem();
                        dialog.dismiss();
                    }
                });
                dialog = errorBuilder.create();
                break;
            case DIALOG_UNINSTALL_INDICATE:
                Log.i("<==>tsj", "onCreateDialog DIALOG_UNINSTALL_INDICATE");
                long[] items = mListView.getCheckedItemIds();
                int num = items.length;
                // Returns null when nothing is checked, so showAlertDialog shows nothing.
                if (num == 0) {
                    return null;
                }
                AlertDialog.Builder uninstalBuilder = new AlertDialog.Builder(mActivity);
                uninstalBuilder.setTitle(R.string.software_manager_uninstall);
                uninstalBuilder.setMessage(Integer.toString(num)
                        + getResources().getString(R.string.software_manager_uninstall_dialog));
                uninstalBuilder.setNegativeButton(R.string.apks_delete_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clearSelectedListViewItem();
                        mActivity.removeDialog(DIALOG_UNINSTALL_INDICATE);
                    }
                });
                uninstalBuilder.setPositiveButton(R.string.apks_delete_positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mActivity.removeDialog(DIALOG_UNINSTALL_INDICATE);
                                createUninstallingProgressDialog();
                                uninstallApplications();
                                // The activity is told through setNeedUpdateFragment(0, true)
                                // right after the uninstall starts, not after it finishes.
                                mActivity.setNeedUpdateFragment(0, true);
                            }
                        });
                dialog = uninstalBuilder.create();
                break;
            default:
                Log.i("<==>tsj", "onCreateDialog default id = " + id);
                dialog = new AlertDialog.Builder(mActivity).create();
                break;
        }
        return dialog;
    }
    
    /**
     * Returns true when the package has no active device admin, and false when one is active.
     */
    private boolean packageHasActiveAdmins(String packageName){
        Log.e(TAG,"packageHasActiveAdmins____packageName="+packageName +"___"+mDpm.packageHasActiveAdmins(packageName));
        if (mDpm != null && mDpm.packageHasActiveAdmins(packageName)) {
            Log.e(TAG, "Not removing package " + packageName + ": has active device admin");
            return false;
        }else
            return true;
    }

    /**
     * Rebuilds the list on the adapter's worker thread. For each installed package it checks the
     * filter for mType, fetches the size and publishes items in growing batches. It returns null
     * if cancelled, false if the size wait is interrupted, and true otherwise.
     */
    @Override
    public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {
        mDataBackedListItems.clear();

        List<PackageInfo> packages =
                mPackageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        List<SoftwareListItem> tempItems = new ArrayList<SoftwareListItem>();
        
        // Batches grow from one item by four at a time up to a quarter of the package count, but
        // at least 4. With 40 packages the batches are 1, 5, 9 and then 10. The batch size grows
        // only after a batch has been published.
        int sum = packages.size();
        int per = 1;
        int maxper = sum/4;
        if(maxper<4)
            maxper = 4;

        for (PackageInfo pinfo : packages) {
            ApplicationInfo ainfo = null;
            Intent it = null;
            try {
                // Any exception here, such as a package vanishing, skips that package.
                int setting = mPackageManager.getApplicationEnabledSetting(pinfo.packageName);
                ainfo = mPackageManager.getApplicationInfo(pinfo.packageName, 0);
                it = mPackageManager.getLaunchIntentForPackage(pinfo.packageName);
                boolean add = true;
                switch (mType) {
                    case 1:
                        // Mode 1 drops disabled packages, then non-updated system apps, this app
                        // itself and FILTER_PACKAGE, leaving enabled third-party apps and updated
                        // system apps.
                        if(setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED){
                            add = false;
                        }else if ((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        && (ainfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                        || pinfo.packageName.equals(mActivity.getPackageName())
                        || StringUtils.stringEquals(pinfo.packageName, FILTER_PACKAGE)) {
                            add = false;
                        }
                        break;
                    // Mode 2 drops disabled packages, then third-party apps, updated system apps,
                    // enabled apps with no launch intent and SYSTEM_FILTER_PACKAGE entries.
                    case 2:
                        if(setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED){
                            add = false;
                        }else if ((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        || (ainfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                        || (it == null && ainfo.enabled) || StringUtils.stringEquals(pinfo.packageName, SYSTEM_FILTER_PACKAGE)) {
                            add = false;
                        }
                        break;
                    case 3:
                        // Mode 3 keeps only packages in a disabled state, then narrows them by the
                        // radio button. With neither radio checked, every disabled package stays.
                        if(setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT){
                            add = false;
                        }else if(mRadioThird.isChecked()){
                            if ((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                            && (ainfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                            || pinfo.packageName.equals(mActivity.getPackageName())
                            || StringUtils.stringEquals(pinfo.packageName, FILTER_PACKAGE)) {
                                add = false;
                            }
                        }else if(mRadioSystem.isChecked()){
                            if ((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                                    || (it == null && ainfo.enabled) || StringUtils.stringEquals(pinfo.packageName, SYSTEM_FILTER_PACKAGE)) {
                                add = false;
                            }
                        }
                        break;
                }
                if (!add) {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }
            try {
                Object[] args = new Object[2];
                args[0] = pinfo.packageName;
                args[1] = new GetStateObserver();
                // Zeroed before the request so a size that never arrives shows as 0.
                storageSpace = 0L;
                // The size arrives asynchronously through GetStateObserver
                synchronized (wait) {
                    try {
                        LoadMethodEx.Load("android.content.pm.PackageManager", mPackageManager,
                                "getPackageSizeInfo", args);
                        try {
                            // The lock is held from the request until wait() releases it, and the
                            // observer must take the same lock to notify, so its notify cannot
                            // come before this wait starts. If the reflective call throws, no wait
                            // happens and the size stays 0.
                            wait.wait();
                        } catch (InterruptedException e) {
                            Log.e("20140401", "InterruptedException 1");
                            return false;
                        } catch (Exception e) {
                            Log.e("20140401", "Exception 1");
                        }
                    } catch (Exception e) {
                        Log.e("20140401", "Exception e1");
                    }
                }
                PackageInfo pInfo = mPackageManager.getPackageInfo(pinfo.packageName, 0);
                SoftwareListItem backedListItem = new SoftwareListItem(pinfo.versionName,
                        mPackageManager.getApplicationLabel(ainfo).toString(), pinfo.packageName,
                        mPackageManager.getApplicationIcon(ainfo),
                        Formatter.formatFileSize(HeartyServiceApp.getDefault(), storageSpace), false, false,
                        pInfo.lastUpdateTime, storageSpace, 0);
                tempItems.add(backedListItem);
                // Checked after each item so a cancelled load stops without publishing more.
                if (task.isCancelled())
                    return null;
                if (tempItems.size() < per)
                    continue;
                SoftwareListItem[] array = new SoftwareListItem[tempItems.size()];
                task.publishItem(tempItems.toArray(array));
                tempItems.clear();
            } catch (Exception e) {
                Log.e("20140401", "Exception e3");
                continue;
            }
            // Publish in growing batches, capped at maxper
            if((per+4) < maxper)
                per +=4;
            else
                per = maxper;
        }

        if (task.isCancelled()) {
            return null;
        }

        if (tempItems.size() > 0) {
            SoftwareListItem[] array = new SoftwareListItem[tempItems.size()];
            task.publishItem(tempItems.toArray(array));
        }
        // The loaded flag is set only for a load that ran to the end.
        if (!task.isCancelled()) {
            mDataBackedListItemsInit = true;
            Log.e("20140401", "mDataBackedListItemsInit = true");
        }
        return true;
    }
    
    /**
     * Switching between the third-party and system radios swaps the bottom bar, drops the
     * selection and reloads. doInBackground reads the radio state to pick its filter.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.e("clean", "onCheckedChanged---checkedId=" + checkedId);
        switch (checkedId) {
            case R.id.radio_third_apps:
                mFirstBottomBar.setVisibility(View.GONE);
                mSecondBottomBar.setVisibility(View.VISIBLE);
                mThirdBottomBar.setVisibility(View.GONE);
                break;
            case R.id.radio_system_apps:
                mFirstBottomBar.setVisibility(View.GONE);
                mSecondBottomBar.setVisibility(View.GONE);
                mThirdBottomBar.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
        showBottomBtn(false);
        mActivity.changeActionBarToDefault();
        mListView.clearChoices();
        adapter.loadData(this);
    }

    /**
     * Theme values 0 to 3 pick matching radio backgrounds; any other value leaves the layout
     * defaults.
     */
    private void setLeftButtonTheme() {
        switch (currentTheme) {
            case 0:
                mRadioThird.setBackgroundResource(R.drawable.theme_blue_clear_app_btn_up);
                mRadioSystem.setBackgroundResource(R.drawable.theme_blue_clear_app_btn_down);
                break;
            case 1:
                mRadioThird.setBackgroundResource(R.drawable.theme_gold_clear_app_btn_up);
                mRadioSystem.setBackgroundResource(R.drawable.theme_gold_clear_app_btn_down);
                break;
            case 2:
                mRadioThird.setBackgroundResource(R.drawable.theme_green_clear_app_btn_up);
                mRadioSystem.setBackgroundResource(R.drawable.theme_green_clear_app_btn_down);
                break;
            case 3:
                mRadioThird.setBackgroundResource(R.drawable.theme_purple_clear_app_btn_up);
                mRadioSystem.setBackgroundResource(R.drawable.theme_purple_clear_app_btn_down);
                break;

            default:
                break;
        }
    }
    
    /**
     * Reloads through adapter.loadData(this) with no comparator passed, unlike the sorted loads
     * above.
     */
    public void loadDateForUpdate() {
            Log.e("xxll","loadDateForUpdate--type="+mType);
            adapter.loadData(this);
    }

}
