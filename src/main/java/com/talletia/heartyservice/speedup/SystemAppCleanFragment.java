/*
 * Lists system apps that the user can disable or uninstall, and carries out bulk actions on the
 * checked rows. Loading runs through CommonListAdapter's load task, which calls doInBackground
 * here. That method scans installed packages, filters them, measures each one's size
 * synchronously, and publishes rows in growing batches, sorted by the comparator picked from
 * mCurOrderType. The ListView's checked state and each SoftwareListItem's selected flag are kept
 * in step by the row click and checkbox handlers, which also drive the action bar and the bottom
 * buttons. Buttons start AsyncTasks that toggle enabled state, uninstall or back up the checked
 * apps, then drop the handled rows. Package broadcasts reload the list unless the removal was one
 * this fragment asked for.
 */
package com.talletia.heartyservice.speedup;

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
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AbstractApkFragment;
import com.talletia.heartyservice.apksmanager.AbstractListItem;
import com.talletia.heartyservice.apksmanager.SoftwareListItem;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.permission.PermissionSettingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the adapter's row binder and background loader, and receives the host activity's
 * select-all toggle.
 */
public class SystemAppCleanFragment extends AbstractApkFragment
        implements CommonListAdapter.ListViewCallBacks, CommonListAdapter.LoadDataTaskCallBacks,
        SystemAppCleanActivity.OnAllBtnClickListener {
    private static final String TAG = "SystemAppCleanFragment";
    public static final String[] FILTER_PACKAGE = new String[] {
            "com.appwoo.txtw.activity",
            "com.talletia.backup.mmi","com.tencent.android.qqplaza4zte" };
    /**
     * Package names kept out of the list even when they are non-updated system apps;
     * doInBackground matches them with StringUtils.stringEquals.
     */
    public static final String[] SYSTEM_FILTER_PACKAGE = new String[] {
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
        "com.slightech.slife.zte"
    };
    /**
     * Host activity, cast in onCreate; it is used for action-bar updates, dialogs and as the
     * Context for views, so the fragment must be attached to a SystemAppCleanActivity.
     */
    private SystemAppCleanActivity mActivity;
    private View mFirstBottomBar;
    private View mSecondBottomBar;
    private View mThirdBottomBar;
    private TextView emptyTxtView;
    private View mSubTitle;
    private ImageView mCloseView;
    /**
     * Holds the action buttons; showBottomBtn shows it only while at least one row is checked.
     */
    private View mButtonContainer;
    private Button mRecycleBinView;
    private Button mThirdAppRestoreView;
    private Button mSystemAppRestoreView;
    private Button mUninstallView;
    private View mInstruction;

    /**
     * Set through setFromClean. When true, onCreateView picks a different instruction text and
     * every row bind hides its checkbox.
     */
    private boolean isFromClean;

    /**
     * Sort keys kept in mCurOrderType; each one selects the comparator handed to adapter.loadData.
     */
    private static final int ORDER_SIZE = 0;
    private static final int ORDER_TIME = 1;
    private static final int ORDER_NAME = 2;

    private PackageManager mPackageManager = null;

    /**
     * Backing list shared with the adapter, because the same instance is passed to setItems. Row
     * positions and checked ids index into it, and doInBackground clears and refills it on every
     * load.
     */
    private ArrayList<CommonListItem> mDataBackedListItems = null;
    protected ListView mListView = null;

     /**
      * Ids passed to showAlertDialog and createDialog, and to the activity's removeDialog.
      */
     private final int DIALOG_BACKUP_INPUT = 1;
     private final int DIALOG_BACKUP_FINISH = 3;
     private final int DIALOG_ERROR = 4;
     private final int DIALOG_UNINSTALL_INDICATE = 5;
     /**
      * Starts as ORDER_SIZE, so the first load sorts largest first.
      */
     private int mCurOrderType = ORDER_SIZE;
     private CommonListAdapter adapter = null;
     /**
      * Monitor that blocks the loader thread until GetStateObserver delivers a package size; it
      * also guards storageSpace, which the observer writes on another thread.
      */
     private final Object wait = new Object();
     /**
      * Byte size of the package being measured right now. It is reset to 0 before each request, so
      * a reply with null stats leaves 0.
      */
     private Long storageSpace = 0L;
     private backupApksTask mBackupApksTask = null;
     private uninstallAppTask mUninstallAppTask = null;
     /**
      * Package names sent for uninstall. BroadcastReceiverOperation takes each one out when its
      * removal broadcast arrives and skips the reload for that package.
      */
     private List<String> uninstallList = new ArrayList<String>();
     private enableOrDisableAppsTask mEnableOrDisableAppsTask = null;
     /**
      * Row positions of the checked apps, copied by enableOrDisableApps before the toggle task
      * starts.
      */
     private List<Integer> enableOrDisableAppsList = new ArrayList<Integer>();
     DevicePolicyManager mDpm;
     /**
      * Receives a package size from the system. It sums code, data and cache bytes, e.g. 4 MB + 2
      * MB + 1 MB gives 7 MB, then wakes the loader blocked on wait.
      */
     private class GetStateObserver extends IPackageStatsObserver.Stub {

         @Override
         public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                 throws RemoteException {
             synchronized (wait) {
                 if (pStats != null)
                     storageSpace = pStats.codeSize + pStats.dataSize
                             + pStats.cacheSize;
                 // Notifies even when the stats are null or the query failed, so a failed size
                 // query still lets the loader continue.
                 wait.notify();
             }
         }

     }

     /**
      * Orders rows by app name with the default-locale Collator after StringUtils.trimHead. A null
      * name compares as an empty string.
      */
     private Comparator byName = new Comparator<CommonListItem>() {

         @Override
         public int compare(CommonListItem lhs, CommonListItem rhs) {

             String str_a = "";
             String str_b = "";
             // Both sides are cast to AbstractListItem, so every item in the list must be of that
             // type.
             if (((AbstractListItem) lhs).getAppName() != null) {
                 str_a = StringUtils
                         .trimHead(((AbstractListItem) lhs).getAppName());
             }
             if (((AbstractListItem) rhs).getAppName() != null) {
                 str_b = StringUtils
                         .trimHead(((AbstractListItem) rhs).getAppName());
             }

             return Collator.getInstance().compare(str_a, str_b);
         }
     };

     /**
      * Puts the newest lastUpdateTime first. Equal times, or a pair that is not both
      * SoftwareListItem, compare as 0.
      */
     private Comparator byTime = new Comparator<CommonListItem>() {

         @Override
         public int compare(CommonListItem lhs, CommonListItem rhs) {
             int result = 0;
             if ((lhs instanceof SoftwareListItem)
                     && (rhs instanceof SoftwareListItem)) {
                 SoftwareListItem aa = (SoftwareListItem) lhs;
                 SoftwareListItem bb = (SoftwareListItem) rhs;
                 // Descending order: the later time returns -1 and so sorts ahead.
                 if (aa.lastUpdateTime > bb.lastUpdateTime)
                     return -1;
                 else if (aa.lastUpdateTime < bb.lastUpdateTime)
                     return 1;
             }
             return result;
         }
     };

     /**
      * Puts the largest size first, e.g. 7 MB before 3 MB. Ties, and pairs that are not both
      * SoftwareListItem, compare as 0.
      */
     private Comparator bySize = new Comparator<CommonListItem>() {

         @Override
         public int compare(CommonListItem lhs, CommonListItem rhs) {
             int result = 0;
             if ((lhs instanceof SoftwareListItem)
                     && (rhs instanceof SoftwareListItem)) {
                 SoftwareListItem aa = (SoftwareListItem) lhs;
                 SoftwareListItem bb = (SoftwareListItem) rhs;
                 if (aa.size > bb.size)
                     return -1;
                 else if (aa.size < bb.size)
                     return 1;
             }
             return result;
         }
     };

    /**
     * Select-all toggle from the activity. Checking marks every row and then pushes the new count
     * to the action bar; unchecking goes through clearSelectedListViewItem, which also hides the
     * bottom buttons.
     */
    @Override
    public void onAllBtnClick(View v, boolean CheckedFlag) {
        if (CheckedFlag) {
            selectAllListViewItem();
            // The count is read after selecting, so for 12 rows the bar shows 12.
            mActivity.setActionBarSelectItemCount(mListView.getCheckedItemCount());
        } else {
            clearSelectedListViewItem();
        }
    }

     /**
      * True when the checked count equals the row count; with no rows, 0 == 0 also counts as all
      * selected.
      */
     private boolean isSelectedAll() {
         int selectedItemCount = mListView.getCheckedItemCount();
         return selectedItemCount == mListView.getCount();
     }

     private boolean isSelectedNothing() {
         int selectedItemCount = mListView.getCheckedItemCount();
         return selectedItemCount == 0;
     }

     /**
      * Checks every ListView row and sets the matching item's selected flag, so the list's choice
      * state and the item state agree. It needs ListView positions to line up one-to-one with
      * mDataBackedListItems. It is skipped when every row is already checked.
      */
     public void selectAllListViewItem() {

         if ((mListView != null) && (mDataBackedListItems != null)) {
             if (!isSelectedAll()) {
                 int childCount = mListView.getCount();
                 for (int i = 0; i < childCount; i++) {
                     mListView.setItemChecked(i, true);
                     ((SoftwareListItem) mDataBackedListItems.get(i))
                             .setAppSelected(true);
                 }
             }
         }

     }
     /**
      * Hides the bottom buttons first, then unchecks each row and clears its item flag. When the
      * list reports a checked count but no rows, it switches to the empty view instead.
      */
     public void clearSelectedListViewItem() {

         if ((mListView != null) && (mDataBackedListItems != null)) {
             showBottomBtn(false);
             if (!isSelectedNothing()) {
                 int childCount = mListView.getCount();
                 if (childCount == 0)
                     updateView(true);
                 else
                     for (int i = 0; i < childCount; i++) {
                         mListView.setItemChecked(i, false);
                         ((SoftwareListItem) mDataBackedListItems.get(i))
                                 .setAppSelected(false);
                     }
             }
         }
     }

     /**
      * Handles package add, replace and remove broadcasts. A removal of a package in uninstallList
      * is consumed silently, because uninstallAppTask drops those rows itself. Anything else
      * cancels a running load, clears the selection and reloads the whole list in the current sort
      * order.
      */
     @Override
     protected void BroadcastReceiverOperation(Context context, Intent intent) {
         Log.e(TAG, "BroadcastReceiverOperation____" + "Action=" + intent.getAction());
         // Only removal broadcasts can match uninstallList; add and replace broadcasts always
         // reload.
         if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
             Uri uri = intent.getData();
             if (uri != null) {
                 String pkgName = uri.getSchemeSpecificPart();
                 if(uninstallList.contains(pkgName)){
                     uninstallList.remove(pkgName);
                     return;
                 }
             }
         }
         
         // Re-enables the list in case a task disabled it before this broadcast arrived.
         mListView.setEnabled(true);
         // Stops a load in progress first, since a new load clears and refills the same backing
         // list.
         adapter.cancelLoadData(); 
         clearSelectedListViewItem();

         // Rebinds the same backing list; doInBackground clears and refills it during the new
         // load.
         adapter.setItems(mDataBackedListItems);
         switch (mCurOrderType) {
         case ORDER_NAME:
         {
             adapter.loadData(this,byName);
             break;
         }
         case ORDER_TIME:
         {
             adapter.loadData(this,byTime);
             break;
         }
         case ORDER_SIZE:
         {
             adapter.loadData(this,bySize);
             break;
         }
         }
     }

     /**
      * Registers one filter with the "package" data scheme for the three package actions. Package
      * broadcasts carry package: URIs, so a filter without that scheme would not match them.
      */
     @Override
     protected List<IntentFilterArray> getIntentFilterArray() {
         Log.e(TAG, "getIntentFilterArray");
         List<IntentFilterArray> ifList = new ArrayList<IntentFilterArray>();
         IntentFilterArray ifArray = new IntentFilterArray("package");
         ifArray.addAction(Intent.ACTION_PACKAGE_ADDED);
         ifArray.addAction(Intent.ACTION_PACKAGE_REPLACED);
         ifArray.addAction(Intent.ACTION_PACKAGE_REMOVED);
         ifList.add(ifArray);
         return ifList;
     }

     /**
      * Opens the shared progress dialog under the backup title; onNotifyProgress later replaces
      * its text with each app label.
      */
     private void createBackupProgressDialog(){
         createUpdateListProgressDialog(mActivity,
                 R.string.software_manager_backuping_title,
                 getResources().getString(R.string.software_manager_backuping_message),false);
     }
     /**
      * Opens the shared progress dialog under the uninstall title, before uninstallApplications
      * starts the task.
      */
     private void createUninstallingProgressDialog(){
         createUpdateListProgressDialog(mActivity,
                 R.string.software_manager_uninstalling_title,
                 getResources().getString(R.string.software_manager_uninstalling_message),false);
     }

     @Override
     protected void ServiceConnectedOperation() {
     }

     /**
      * Caches the package manager and the device policy service from the host. If getActivity
      * returns null both stay null. The active admins are only logged here.
      */
     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         mActivity = (SystemAppCleanActivity)getActivity();
         needConnectService = false;
         if (mActivity != null){
             mPackageManager = mActivity.getPackageManager();
             mDpm = (DevicePolicyManager)mActivity.getSystemService(Context.DEVICE_POLICY_SERVICE);
             List<ComponentName> activeAdmins = mDpm.getActiveAdmins();
             Log.e(TAG, "activeAdmins=" + activeAdmins);
             if(activeAdmins != null){
                 for (ComponentName componentName : activeAdmins) {
                     Log.e(TAG, "componentName=" + componentName);
                 }
             }
         }

     }

     /**
      * Builds the screen, wires every button and starts the first load with the comparator for
      * mCurOrderType. The adapter receives the backing list before any load, and the ListView
      * stays hidden until updateView reports data.
      */
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
         Log.i(TAG, this + "; onCreate");

         View containerView = inflater.inflate(
                 R.layout.sys_app_clean_fragment, container, false);
         if (containerView == null)
             return null;
         mSubTitle = containerView.findViewById(R.id.software_instruction_subtitle);
         mCloseView= (ImageView) containerView.findViewById(R.id.close);
         // The close icon only hides the instruction subtitle for this view.
         mCloseView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 mSubTitle.setVisibility(View.GONE);
             }
         });
         mListView = (ListView) containerView.findViewById(R.id.apks_manager_list);
         mListView.setVisibility(View.GONE);
         emptyTxtView = (TextView) containerView
                 .findViewById(R.id.emptyTxt);
         mInstruction = containerView.findViewById(R.id.software_instruction);
         // The adapter is created without items; setItems right after gives it the shared backing
         // list.
         adapter = new CommonListAdapter(mActivity, null);
         adapter.setListViewCallBacks(this);
         mDataBackedListItems = new ArrayList<CommonListItem>();
         adapter.setItems(mDataBackedListItems);
         mListView.setAdapter(adapter);
         mListView.setEnabled(true);

         // Multiple-choice mode is what makes getCheckedItemCount and getCheckedItemIds work for
         // the bulk actions.
         mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
         mListView.setOnItemClickListener(new OnItemSingleClickListener());
         mButtonContainer = containerView.findViewById(R.id.button_container);
         mRecycleBinView = (Button) containerView.findViewById(R.id.into_the_recycle_bin);

         setButtonTheme(mRecycleBinView);
         // Disabling asks for confirmation first. The two restore buttons call the same toggle
         // without a dialog, because disableSelected flips each checked app whichever state it is
         // in.
         mRecycleBinView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 Log.e(TAG, "mRecycleBinView onClick");
                 AlertDialog d = new AlertDialog.Builder(mActivity)
                 .setTitle(mActivity.getString(R.string.app_disable_warning_dialog_title))
                 .setMessage(mActivity.getString(R.string.app_disable_warning_dialog_text))
                 .setPositiveButton(R.string.app_disable_positive_button,
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 enableOrDisableApps();
                                 dialog.dismiss();

                                 // Refreshes the rows at once, although the toggle task keeps
                                 // running in the background.
                                 if (mListView.getAdapter() != null) {
                                     ((CommonListAdapter) mListView.getAdapter())
                                             .notifyDataSetChanged();
                                 }

                             }
                         }).setNegativeButton(R.string.app_disable_negative_button,
                                 new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         dialog.dismiss();
                                     }
                                 })
                         .setCancelable(true)
                         .create();
                 d.show();
                 DialogActivity.setCustomAlertDialogStyle(d);
             }
         });
         mThirdAppRestoreView = (Button) containerView.findViewById(R.id.third_app_restore);
         mThirdAppRestoreView.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View view) {
                 enableOrDisableApps();
             }

         });
         mSystemAppRestoreView = (Button) containerView.findViewById(R.id.system_app_restore);
         mSystemAppRestoreView.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View view) {
                 enableOrDisableApps();
             }

         });
         mUninstallView = (Button) containerView.findViewById(R.id.remove);
         mUninstallView.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View view) {
                 // Uninstall goes through a confirmation dialog that states how many rows are
                 // checked; createDialog returns null, so nothing opens, when none are.
                 showAlertDialog(DIALOG_UNINSTALL_INDICATE);
             }
         });
         mFirstBottomBar = containerView.findViewById(R.id.first_bottom_Bar);
         mSecondBottomBar = containerView.findViewById(R.id.second_bottom_Bar);
         mThirdBottomBar = containerView.findViewById(R.id.third_bottom_Bar);

         // Only the first bottom bar is visible at start; onCheckedChanged later switches to the
         // third.
         mFirstBottomBar.setVisibility(View.VISIBLE);
         mSecondBottomBar.setVisibility(View.GONE);
         mThirdBottomBar.setVisibility(View.GONE);
         // When getSecurityExtentionVersion returns -1 the not-supported text is shown, whatever
         // isFromClean is.
         if(PermissionSettingUtils.getInstance().getSecurityExtentionVersion() == -1){
             ((TextView)mInstruction).setText(
                     R.string.software_instruction_notsupport_text);
         }else if(isFromClean){
             ((TextView)mInstruction).setText(
                     R.string.instruction_text_from_clean);
         }else{
             ((TextView)mInstruction).setText(
                     R.string.system_software_clean_instruction_text);
         }
         Log.i(TAG, "onCreateView mCurOrderType=" + mCurOrderType);
         // Starts the first load with the comparator for the current order. The ORDER_SIZE case
         // has no break, which is harmless because it is the last case.
         switch (mCurOrderType) {
         case ORDER_NAME:
         {
             adapter.loadData(this,byName);
             break;
         }
         case ORDER_TIME:
         {
             adapter.loadData(this,byTime);
             break;
         }
         case ORDER_SIZE:
         {
             adapter.loadData(this,bySize);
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
         // Cancels the load task so it stops scanning packages after the fragment is destroyed.
         adapter.cancelLoadData();
     }

     /**
      * Sends the checked package names to an external backup activity through an intent action. If
      * that activity cannot start, it falls back to the in-app backup name dialog when an external
      * SD exists, and to the error dialog otherwise.
      */
     private void doBackupApps() {

         Intent intent = new Intent("com.talletia.backup.action.backupApk");
         intent.putExtra("startType", "backupApk2SD");
         ArrayList<String> apks = new ArrayList<String>();

         // Each checked id is cast to int and used as a position in mDataBackedListItems, so ids
         // must equal positions.
         long[] items = mListView.getCheckedItemIds();
         for (int i = 0; i < items.length; i++) {
             int itemID = (int) items[i];
             apks.add(((SoftwareListItem) mDataBackedListItems.get(itemID))
                     .getPackageName());
         }
         intent.putStringArrayListExtra("apkPakNames", apks);
         try {
             startActivity(intent);
             clearSelectedListViewItem();
         } catch (Exception e) {
             Log.i(TAG, "backup app not support this function");
             if(SDUtils.getExternalSD() != null)
                 showAlertDialog(DIALOG_BACKUP_INPUT);
             else
                 showAlertDialog(DIALOG_ERROR);
         }
     }

     /**
      * Copies the checked positions and starts enableOrDisableAppsTask on the thread pool,
      * cancelling any earlier one first. The list stays disabled until the task's onPostExecute
      * enables it again. With nothing checked, nothing happens. Exceptions are printed and
      * swallowed.
      */
     private void enableOrDisableApps() {
         try {
             long[] items = mListView.getCheckedItemIds();
             enableOrDisableAppsList.clear();
             for (int i = 0; i < items.length; i++) {
                 int itemID = (int) items[i];
                 enableOrDisableAppsList.add(new Integer(itemID));
             }

             if (enableOrDisableAppsList.size() > 0) {
                 mListView.setEnabled(false);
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

     /**
      * Only records the sort key; the next load, from a broadcast or onCreateView, applies it.
      */
     private void setOrder(int order) {
         mCurOrderType = order;
     }
     /**
      * Decides what a row tap does. With nothing checked, the tap opens the system app-details
      * page for that package. Once any row is checked, the tap toggles that row: the current
      * checked state is read back and the opposite is passed to multiClickHandler, so a checked
      * row becomes unchecked.
      */
     protected void doItemSingleClickOperation(int position,boolean IsChecked) {

         // Ignores positions past the data, e.g. a tap that arrives after rows were removed.
         if (mDataBackedListItems.size() > position) {
             Log.e(TAG, "doItemSingleClickOperation____" + mListView.getCheckedItemCount());
             if (mListView.getCheckedItemCount() == 0) {
                 SysInfo.showInstalledAppDetails(mActivity, ((SoftwareListItem)mDataBackedListItems.get(position)).getPackageName());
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
      * Applies one row's new check state to the ListView and copies the result into the item. It
      * then updates the UI from the new count. A count of 1 switches the action bar into selection
      * mode and a higher count updates its number. A count equal to the row count ticks
      * select-all. A count of 0 restores the default bar and hides the buttons.
      */
     private void multiClickHandler(int position,boolean isChecked){
         SoftwareListItem item = (SoftwareListItem) mDataBackedListItems.get(position);
         // When the item already has the requested state nothing is done. Rebinding a row calls
         // setChecked with the item's own state, which reaches OnItemCheckedChangeListener, so
         // without this check every bind would re-run the update.
         if(item.isAppSelected() != isChecked) {

             mListView.setItemChecked(position, isChecked);
             item.setAppSelected(mListView.isItemChecked(position));
             Log.e(TAG, "multiClickHandler____" + mListView.getCheckedItemCount());
             if (mListView.getCheckedItemCount() > 0) {
                 showBottomBtn(true);
                 if (mListView.getCheckedItemCount() == 1) {
                     mActivity.changeActionBarToSelectAll(mListView.getCheckedItemCount());
                 } else {
                     mActivity.setActionBarSelectItemCount(mListView.getCheckedItemCount());
                 }
                 if (mListView.getCheckedItemCount() == mListView.getCount()) {
                     mActivity.setActionBarSelectAll(true);
                 } else {
                     mActivity.setActionBarSelectAll(false);
                 }
             } else {
                 mActivity.changeActionBarToDefault();
                 showBottomBtn(false);
             }
         }
     }

     /**
      * Changes the button container's visibility only when it actually differs from the requested
      * state.
      */
     private void showBottomBtn(boolean show){
         if (show && mButtonContainer.getVisibility() != View.VISIBLE) {
             mButtonContainer.setVisibility(View.VISIBLE);
         } else if (!show && mButtonContainer.getVisibility() != View.GONE) {
             mButtonContainer.setVisibility(View.GONE);
         }
     }

     /**
      * Collects the checked package names and adds up their sizes. If the total reaches the free
      * space on the external SD, it shows a no-space dialog and closes the progress dialog opened
      * by the caller, e.g. 300 MB of apps against 250 MB free stops before copying. Otherwise it
      * starts backupApksTask writing into a folder named by restorePoints.
      */
     private void backupAllSelectedApk(String restorePoints) {
         Log.i(TAG, "backupAllSelectedApk");
         long[] items = mListView.getCheckedItemIds();
         List<String> backupApkList = new ArrayList<String>();
         long storageSum = 0L;
         try {
             for (int i = 0; i < items.length; i++) {
                 int itemID = (int) items[i];
                 SoftwareListItem item = (SoftwareListItem) mDataBackedListItems
                         .get(itemID);
                 backupApkList.add(item.getPackageName());
                 storageSum += item.getSize();
             }

             if (backupApkList.size() > 0) {
                 if(storageSum >= SDUtils.getAvailableSDSize(SDUtils.getExternalSD())){
                     Dialog dialog =new AlertDialog.Builder(mActivity)
                     .setTitle(R.string.software_manager_backup)
                     .setMessage(R.string.software_manager_backup_no_space)
                     .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int whichButton) {
                             dialog.dismiss();
                         }

                     }).create();
                     dialog.show();
                     DialogActivity.setCustomAlertDialogStyle((AlertDialog)dialog);
                     dismissUpdateListProgressDialog();
                 }else{
                     mListView.setEnabled(false);
                     if (mBackupApksTask != null) {
                         mBackupApksTask.cancel(true);
                         mBackupApksTask = null;
                     }
                     mBackupApksTask =
                             new backupApksTask(backupApkList,restorePoints);
                     mBackupApksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                 }
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
     }

     /**
      * Fills uninstallList with the checked package names and starts uninstallAppTask, cancelling
      * any earlier one. uninstallList is shared with BroadcastReceiverOperation, so the removals
      * this starts do not trigger a reload. The list is disabled until the task finishes.
      */
     private void uninstallApplications() {
         try {
             long[] items = mListView.getCheckedItemIds();
             uninstallList.clear();
             for (int i = 0; i < items.length; i++) {
                 int itemID = (int) items[i];
                 uninstallList.add(((SoftwareListItem) mDataBackedListItems
                         .get(itemID)).getPackageName());
             }

             if (uninstallList.size() > 0) {
                 mListView.setEnabled(false);
                 if (mUninstallAppTask != null) {
                     mUninstallAppTask.cancel(true);
                     mUninstallAppTask = null;
                 }
                 mUninstallAppTask =
                         new uninstallAppTask(uninstallList);
                 mUninstallAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
     }

     /**
      * 得到时间字符串，格式是yyyyMMdd-HHmmss
      *
      */
     private String getDate() {
         Calendar cal = Calendar.getInstance();
         int y = cal.get(Calendar.YEAR);
         // Calendar months start at 0, so 1 is added: the first month becomes 1 and is printed as
         // 01.
         int m = cal.get(Calendar.MONTH) + 1;
         int d = cal.get(Calendar.DATE);

         int h = cal.get(Calendar.HOUR_OF_DAY);
         int mi = cal.get(Calendar.MINUTE);
         int s = cal.get(Calendar.SECOND);

         // Each field below 10 gets a leading zero, so hour 9, minute 5 and second 3 become
         // 090503.
         String sM = "" + m;
         if(m <10){
             sM = "0" + m;
         }
         String sD = "" + d;
         if(d <10){
             sD = "0" + d;
         }

         String sH = "" + h;
         if(h <10){
             sH = "0" + h;
         }
         String sMi = "" + mi;
         if(mi <10){
             sMi = "0" + mi;
         }
         String sS = "" + s;
         if(s <10){
             sS = "0" + s;
         }
          return y + sM + sD +  "-" + sH + sMi + sS;
     }

     /**
      * Binds one row, reusing views through their ViewHolder tag. In from-clean mode the checkbox
      * is hidden. Otherwise the checkbox carries the row position as its tag and shows the item's
      * selected flag. The disable button is hidden on every row.
      */
     @Override
     public View updateViewInfo(CommonListItem listItem, int position,
             View convertview, ViewGroup parent) {
         SoftwareListItem sfManagerItem = (SoftwareListItem) listItem;

         ViewHolder holder = null;
         // A recycled view whose holder type is 1 cannot be reused and is inflated again.
         if (convertview == null || ((ViewHolder) convertview.getTag()).type == 1) {
             convertview = LayoutInflater.from(mActivity).inflate(R.layout.sys_app_clean_list_item, null);

             if (convertview == null)
                 return null;

             holder = new ViewHolder();

             holder.appName = (TextView) convertview.findViewById(R.id.refName);
             holder.imageChoosed = (CheckBox) convertview.findViewById(R.id.apk_listitem_choose);
             holder.iconImg = (ImageView) convertview.findViewById(R.id.itemImage);
             holder.verName = (TextView) convertview.findViewById(R.id.verName);
             holder.buttonDisable= (Button) convertview.findViewById(R.id.data_app_disable_btn);
             holder.storageSpace = (TextView) convertview.findViewById(R.id.storageSpace);
             holder.apkState = (TextView) convertview.findViewById(R.id.apkStates);
             // Type 0 marks a holder built here, so this view may be reused on the next bind.
             holder.type = 0;
             convertview.setTag(holder);
             // The listener is attached once per inflated view and reads the position from the tag
             // at call time, so it follows the row across reuse.
             holder.imageChoosed.setOnCheckedChangeListener(new OnItemCheckedChangeListener());
         } else {
             holder = (ViewHolder) convertview.getTag();
         }
         if(isFromClean){
             holder.imageChoosed.setVisibility(View.GONE);
         }else{
             // The tag is set before setChecked so that the listener, fired by setChecked, reads
             // this row's position rather than the position of the view's earlier row.
             holder.imageChoosed.setTag(position);
             Log.i(TAG, " debug updateViewInfo setChecked:" + sfManagerItem.isAppSelected());
             holder.imageChoosed.setChecked(sfManagerItem.isAppSelected());
             holder.imageChoosed.setVisibility(View.VISIBLE);
         }

         holder.iconImg.setImageDrawable(sfManagerItem.getAppIcon());
         holder.appName.setText(sfManagerItem.getAppName());
         holder.verName.setText(getString(R.string.software_version,
                 sfManagerItem.getVersion()));
         // Shows the preformatted size string; the raw byte count stays in the item for bySize.
         holder.storageSpace.setText(sfManagerItem.getAppSize());

         holder.buttonDisable.setVisibility(View.GONE);

         return convertview;
     }

     /**
      * Flips one app's enabled setting. Enabled or default becomes disabled by the user; disabled
      * or disabled by the user becomes enabled; any other state is left as it is. Changing another
      * app's state needs a system-level permission, and a SecurityException is only logged, so the
      * loop in the task moves on to the next app.
      */
     private void disableSelected(int position, int dataorsys) {
         try {
             String packageName = ((SoftwareListItem) mDataBackedListItems.get(position)).getPackageName();
                 if (mPackageManager != null) {
                     try{
                         if (mPackageManager.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                         || mPackageManager.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                             Log.e(TAG, "app disable");
                             mPackageManager.setApplicationEnabledSetting(packageName,
                                     PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
                             0);
                         } else if (mPackageManager.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                         || mPackageManager.getApplicationEnabledSetting(packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                             Log.e(TAG, "app enable");
                             mPackageManager.setApplicationEnabledSetting(packageName,
                                     PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                             0);
                         }
                     }catch (SecurityException e) {
                         Log.d(TAG, "java.lang.SecurityException: Permission Denial: attempt to change component state");
                     }
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
     }

     /**
      * Runs on the UI thread from backupApksTask.onPostExecute. It closes the progress dialog,
      * drops any finish dialog the activity still manages, shows the finish or error dialog for
      * the result, and enables the list again.
      */
     @Override
     public void onNotifyBackupApkResult(boolean result) {
         dismissUpdateListProgressDialog();
         mActivity.removeDialog(DIALOG_BACKUP_FINISH);
         showAlertDialog(result ? DIALOG_BACKUP_FINISH : DIALOG_ERROR);
         mListView.setEnabled(true);
     }

     /**
      * Shows a progress label in the shared dialog, choosing the title from the task name. Names
      * other than the two checked here are ignored.
      */
     @Override
     public void onNotifyProgress(String progress, String taskName){
         if("backupApksTask".equals(taskName))
            showUpdateListProgressDialog(mActivity,
                R.string.software_manager_backuping_title, progress,true);
         else if("uninstallAppTask".equals(taskName))
             showUpdateListProgressDialog(mActivity,
                     R.string.software_manager_uninstalling_title, progress,true);
     }
     /**********************************
      * backupApksTask class
      *******************************************/
     private class backupApksTask extends AsyncTask<Void, String, Boolean> {
         /**
          * Starts as a relative folder; doInBackground prefixes it with the SD root, e.g. a root
          * of /mnt/sd gives /mnt/sd/backup/.
          */
         private String SDPATH = "/backup/";
         private String progress = null;
         private List<String> mBackupApksList;
         private String mRestorePoints;
         /**
          * Set by any exception during a copy. The task result is its negation, so a single failed
          * file turns the whole backup into the error dialog.
          */
         private boolean mCopyFailed = false;

         public backupApksTask(List<String> list ,String rp) {
             mBackupApksList = list;
             mRestorePoints = rp;
         }

         /**
          * Turns each package name into its APK path, then copies them all. The list handed to
          * Backup holds paths, while mBackupApksList keeps the names; Backup reads both at the
          * same index to find labels, so the two must keep the same length and order.
          */
         @Override
         protected Boolean doInBackground(Void... params) {
             File vSDCard = SDUtils.getExternalSD();
             SDPATH = vSDCard.getPath() + SDPATH;
             List<String> apkFilePathList = new ArrayList<String>();
             for (String packageName : mBackupApksList) {
                 String filePath = getApkFilePath(packageName);
                 apkFilePathList.add(filePath);
             }
             if (apkFilePathList.size() > 0) {
                 Backup(apkFilePathList,mRestorePoints);
             }
             return !mCopyFailed;
         }

         @Override
         protected void onCancelled() {
             super.onCancelled();
         }

         @Override
         protected void onPostExecute(Boolean result) {
             Log.d(TAG, "backupApksTask onPostExecute");
             onNotifyBackupApkResult(result);
             mBackupApksTask = null;
         }

         @Override
         protected void onProgressUpdate(String... values){
             String progress = values[0];
             onNotifyProgress(progress,"backupApksTask");
         }

         /**
          * Copies each APK into SDPATH/restorePoints/, keeping the last segment of its source path
          * as the file name, e.g. /data/app/x/app.apk becomes .../backup/point/app.apk. After each
          * copy it publishes the app label. A null path, from a package that was not found, is
          * skipped with no progress. Null arguments or an empty list only log.
          */
         private void Backup(List<String> packageNameList, String restorePoints) {
             if (packageNameList == null) {
                 Log.e(TAG, "Backup packageNameList==null");
             } else if (restorePoints == null) {
                 Log.e(TAG, "Backup restorePoints==null");
             } else if (packageNameList.size() == 0) {
                 Log.e(TAG, "Backup 0 == packageNameList.size()");
             } else {
                 // mkdir creates the whole folder chain before any copy, so each copy finds its
                 // parent present.
                 String toDir = SDPATH + restorePoints + "/";
                 mkdir(toDir);
                 int now = 0;
                 for(int i = 0; i < packageNameList.size(); i++) {
                     String packageName = packageNameList.get(i);
                     if (null == packageName) {
                         continue;
                     }
                     String to = toDir + getNameFromPath(packageNameList.get(i)) + "/";
                     String from = packageNameList.get(i);
                     copyFileToSDcard(to, from, true);

                     now++;
                     try {
                         // Index i matches mBackupApksList because the path list was built in the
                         // same order from it.
                         ApplicationInfo ainfo = mPackageManager.getApplicationInfo(mBackupApksList.get(i), 0);
                         progress = mPackageManager.getApplicationLabel(ainfo).toString();
                     } catch (PackageManager.NameNotFoundException e) {
                         progress = packageName;
                     }
                     // Falls back to the package name so the progress dialog always receives some
                     // text.
                     if (progress == null)
                         progress = packageName;
                     publishProgress(progress);
                 }
             }
         }

         /**
          * Copies one file in 1 KB chunks. A missing, non-regular or unreadable source returns
          * quietly without marking failure. A missing parent folder is created, and an existing
          * target is deleted first when rewrite is true. The finally block closes the streams
          * again so they are released even after a failed read or write.
          */
         private void copyFileToSDcard(String to, String from, Boolean rewrite) {
             File fromFile = new File(from);
             File toFile = new File(to);

             if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
                 return;
             }
             if (!toFile.getParentFile().exists()) {
                 toFile.getParentFile().mkdirs();
             }
             if (toFile.exists() && rewrite) {
                 toFile.delete();
             }

             FileInputStream fosfrom = null;
             FileOutputStream fosto = null;
             try {
                 fosfrom = new FileInputStream(fromFile);
                 fosto = new FileOutputStream(toFile);

                 byte bt[] = new byte[1024];
                 int c;
                 // read returns -1 at the end of the file, and the loop stops at any count that is
                 // not positive.
                 while ((c = fosfrom.read(bt)) > 0) {
                     fosto.write(bt, 0, c);
                 }
                 fosfrom.close();
                 fosto.close();
             } catch (Exception ex) {
                 mCopyFailed = true;
                 Log.e(TAG, "copyFileToSDcard: " + ex.getMessage());
             } finally {
                 try {
                     if (fosfrom != null) {
                         fosfrom.close();
                     }
                 } catch (Exception e) {
                 }
                 try {
                     if (fosto != null) {
                         fosto.close();
                     }
                 } catch (Exception e) {
                 }
             }

             Log.i(TAG, "copyFileToSDcard from [" + from + "]'s length = " + fromFile.length());
             Log.i(TAG, "copyFileToSDcard to [" + to + "]'s length = " + toFile.length());
         }

         /**
          * Returns ApplicationInfo.publicSourceDir, the readable APK path, or null when the
          * package no longer exists; Backup then skips that entry.
          */
         private String getApkFilePath(String packageName) {
             String publicSourceDir = null;
             try {
                 ApplicationInfo ainfo = mPackageManager.getApplicationInfo(packageName,0);
                 publicSourceDir = ainfo.publicSourceDir;
             } catch (PackageManager.NameNotFoundException e) {
                 e.printStackTrace();
             }
             return publicSourceDir;
         }

         /**
          * Returns the text after the last slash, e.g. /a/b/app.apk gives app.apk, or null when
          * there is no slash.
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
          * Creates each prefix of the path in turn. For /mnt/sd/backup/p/ the split starts with an
          * empty segment, so the prefixes are /, /mnt/, /mnt/sd/ and so on up to the full path.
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

     /**********************************
      * uninstallAppTask class
      *******************************************/
     private class uninstallAppTask extends AsyncTask<Void, String, Boolean> {
         private Object wait = new Object();
         private String progress = null;
         /**
          * Private copy of the package names, so BroadcastReceiverOperation removing entries from
          * the fragment's uninstallList during the run does not change the rows this task removes
          * afterwards.
          */
         private List<String> list = new ArrayList<String>();

         public uninstallAppTask(List<String> list) {
             this.list.clear();
             this.list.addAll(list);
         }

         /**
          * Asks the package manager to delete each package, with an observer that reports
          * progress. When the call throws SecurityException, it opens the system uninstall screen
          * for that package instead, in a new task. Returns true whatever the outcome.
          */
         @Override
         protected Boolean doInBackground(Void... params) {
             if (list.size() > 0) {
                 for (String packageName : list) {
                     try {
                         mPackageManager.deletePackage(packageName,
                                 new PackageDeleteObserver(), 0);
                     } catch (SecurityException e) {
                         Uri packageURI = Uri.parse("package:" + packageName);
                         Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                         uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         startActivity(uninstallIntent);
                     }
                 }
             }
             return true;
         }

         @Override
         protected void onCancelled() {
             super.onCancelled();
         }

         /**
          * Closes the progress dialog, enables the list and clears the selection. It then removes
          * every row whose package is in this task's list. Matching rows are gathered first and
          * removed with one removeAll, so the loop never changes the list it iterates. Finally
          * choices are cleared and the adapter refreshed.
          */
         @Override
         protected void onPostExecute(Boolean result) {
             dismissUpdateListProgressDialog();
             mListView.setEnabled(true);

             clearSelectedListViewItem();
             ArrayList<CommonListItem> tmpList = new ArrayList<>();
             String pkgName;
             for (CommonListItem item : mDataBackedListItems) {
                 pkgName = ((SoftwareListItem)item).getPackageName();
                 if(list.contains(pkgName)){
                     tmpList.add(item);
                 }
             }
             mDataBackedListItems.removeAll(tmpList);

             mListView.clearChoices();
             if (mListView.getAdapter() != null) {
                 ((CommonListAdapter) mListView.getAdapter()).notifyDataSetChanged();
             }
         }

         @Override
         protected void onProgressUpdate(String... values){
             String progress = values[0];
             onNotifyProgress(progress, "uninstallAppTask");
         }

         /**
          * Called by the system when one deletion finishes. The label lookup falls back to the
          * package name, which is what happens once the package is gone, and the name is then
          * published to the progress dialog.
          */
         private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
             @Override
             public void packageDeleted(String packageName, int returnCode)
                     throws RemoteException {

                 try {
                     ApplicationInfo ainfo = mPackageManager.getApplicationInfo(packageName, 0);
                     progress = (String) mPackageManager.getApplicationLabel(ainfo);
                 } catch (PackageManager.NameNotFoundException e) {
                     progress = packageName;
                 }
                 if (progress == null)
                     progress = packageName;
                 publishProgress(progress);
             }

         }
     }

     /**********************************
      * enableOrDisableAppsTask class
      *******************************************/
     private class enableOrDisableAppsTask extends
             AsyncTask<Void, String, Boolean> {
         private Object wait = new Object();
         private String progress = null;
         /**
          * Row positions copied at construction, so later edits to enableOrDisableAppsList do not
          * affect this run.
          */
         private List<Integer> list = new ArrayList<Integer>();

         public enableOrDisableAppsTask(List<Integer> list) {
             this.list.clear();
             this.list.addAll(list);
         }

         /**
          * Toggles the app at each stored position through disableSelected, in checked order, and
          * always returns true.
          */
         @Override
         protected Boolean doInBackground(Void... params) {
             if (list.size() > 0) {
                 for (Integer id : list) {
                     int itemID = id;
                     disableSelected(itemID, 1);
                 }
             }
             return true;
         }

         @Override
         protected void onCancelled() {
             super.onCancelled();
         }

         /**
          * Removes the toggled rows. The items are looked up by their stored positions first and
          * removed together, because removing them one by one would shift later positions, e.g.
          * after row 2 went, stored row 5 would point at what was row 6.
          */
         @Override
         protected void onPostExecute(Boolean result) {
             dismissUpdateListProgressDialog();
             mListView.setEnabled(true);

             clearSelectedListViewItem();
             ArrayList<CommonListItem> tmpList = new ArrayList<>();
             for (Integer item : list) {
                 tmpList.add(mDataBackedListItems.get(item));
             }
             mDataBackedListItems.removeAll(tmpList);

             mListView.clearChoices();
             if (mListView.getAdapter() != null) {
                 ((CommonListAdapter) mListView.getAdapter()).notifyDataSetChanged();
             }
         }

         @Override
         protected void onProgressUpdate(String... values) {
             String progress = values[0];
             onNotifyProgress(progress, "uninstallAppTask");
         }

         private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
             @Override
             public void packageDeleted(String packageName, int returnCode)
                     throws RemoteException {

                 try {
                     ApplicationInfo ainfo = mPackageManager
                             .getApplicationInfo(packageName, 0);
                     progress = (String) mPackageManager
                             .getApplicationLabel(ainfo);
                 } catch (PackageManager.NameNotFoundException e) {
                     progress = packageName;
                 }
                 if (progress == null)
                     progress = packageName;
                 publishProgress(progress);
             }

         }
     }

     /**
      * Checkbox toggles go straight to multiClickHandler, using the position that updateViewInfo
      * stored in the tag.
      */
     private class OnItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
             int position = Integer.parseInt(buttonView.getTag().toString());
             multiClickHandler(position, isChecked);
         }
     }
     /**
      * In multiple-choice mode the ListView flips a row's checked state before calling this
      * listener. Setting it back to the item's own selected flag undoes that flip, so
      * doItemSingleClickOperation alone decides what the tap does. Exceptions are printed and
      * swallowed.
      */
     protected class OnItemSingleClickListener implements
     AdapterView.OnItemClickListener {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position,
                 long id) {
             try {
                 SoftwareListItem item = (SoftwareListItem) mDataBackedListItems.get(position);
                 boolean isSelected = item.isAppSelected();
                 mListView.setItemChecked(position, isSelected);
                 doItemSingleClickOperation(position, isSelected);
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
     }

     /**
      * Builds the dialog for the id and shows it, then applies the shared style. Only the
      * uninstall prompt with nothing checked produces null, and then nothing is shown.
      */
     private void showAlertDialog(int id) {
         AlertDialog dialog = createDialog(id);
         if(dialog != null){
             dialog.show();
             DialogActivity.setCustomAlertDialogStyle(dialog);
         }
     }

     /**
      * Builds a new AlertDialog for the id on every call. An unknown id gives an empty dialog.
      */
     private AlertDialog createDialog(int id) {

         Log.i(TAG, "onCreateDialog id=" + id);
         AlertDialog dialog;
         AlertDialog.Builder builder;
         switch (id) {
         case DIALOG_BACKUP_INPUT: {

             LayoutInflater mLayoutInflater = (LayoutInflater) mActivity
                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

             final View layout = mLayoutInflater.inflate(
                     R.layout.new_software_dialog_input, null);

             dialog = new AlertDialog.Builder(mActivity).create();
             dialog.setTitle(R.string.software_manager_backup);
             dialog.setView(layout);

             final EditText inputText = (EditText) layout.findViewById(R.id.input);
             final TextView msgTextView = (TextView)layout.findViewById(R.id.message);
             msgTextView.setText(R.string.software_manager_backup_input_message);
             // Prefills the restore-point name with the timestamp from getDate, so a new folder
             // name is offered each time.
             inputText.setText(getDate());

             dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                     getString(R.string.apks_delete_positive),
                     new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog,
                                 int whichButton) {
                             mActivity.removeDialog(DIALOG_BACKUP_INPUT);
                             // The progress dialog opens before the space check;
                             // backupAllSelectedApk closes it again when space is short.
                             createBackupProgressDialog();
                             // Dots in the entered name are replaced with commas before the name
                             // becomes a folder name.
                             String restorePoints = inputText.getText().toString().replace(".", ",");
                             backupAllSelectedApk(restorePoints);
                         }
                     });
             dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                     getString(R.string.apks_delete_negative),
                             new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                     mActivity.removeDialog(DIALOG_BACKUP_INPUT);
                                    }
                             });
             break;
         }
         case DIALOG_BACKUP_FINISH: {

             builder = new AlertDialog.Builder(mActivity);
             builder.setTitle(R.string.software_manager_backup_finish);
             builder.setPositiveButton(R.string.apks_delete_positive,
                             new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog,
                                         int whichButton) {
                             clearSelectedListViewItem();
                             dialog.dismiss();
                         }

                     });
             dialog = builder.create();
             break;
         }
         case DIALOG_ERROR: {

             builder = new AlertDialog.Builder(mActivity);
             builder.setTitle(R.string.software_manager_sdcard_not_ready);
             builder.setPositiveButton(R.string.apks_delete_positive,
                     new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog,
                                 int whichButton) {
                     clearSelectedListViewItem();
                     dialog.dismiss();
                 }

             });
             dialog = builder.create();
             break;
         }
         case DIALOG_UNINSTALL_INDICATE: {
             Log.i(TAG, "onCreateDialog DIALOG_UNINSTALL_INDICATE");
             // Counts the checked rows; the message begins with that number, e.g. 3 followed by
             // the uninstall text.
             long[] items = mListView.getCheckedItemIds();
             int num = items.length;
             if (num == 0)
                 return null;
             builder = new AlertDialog.Builder(mActivity);
             builder.setTitle(R.string.software_manager_uninstall);
             builder.setMessage(Integer.toString(num) + getResources().getString(R.string.software_manager_uninstall_dialog));
             builder.setNegativeButton(R.string.apks_delete_negative,
             new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog,
                         int whichButton) {
                     clearSelectedListViewItem();
                     mActivity.removeDialog(DIALOG_UNINSTALL_INDICATE);
                 }
             });
             builder.setPositiveButton(R.string.apks_delete_positive,
                     new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog,
                         int whichButton) {
                     mActivity.removeDialog(DIALOG_UNINSTALL_INDICATE);
                     createUninstallingProgressDialog();
                     uninstallApplications();
                 }
             });
             dialog = builder.create();
             break;
         }
         default:
             Log.i(TAG, "onCreateDialog default id = " + id);
            dialog = new AlertDialog.Builder(mActivity).create();
             break;
         }

         return dialog;
     }

     /**
      * Returns false when the package holds an active device admin and true otherwise; a null mDpm
      * in the check also gives true.
      */
     private boolean packageHasActiveAdmins(String packageName) {
         Log.e(TAG, "packageHasActiveAdmins____" + "packageName=" + packageName + "___" + mDpm.packageHasActiveAdmins(packageName));
         boolean res = true;
         if (mDpm != null && mDpm.packageHasActiveAdmins(packageName)) {
             Log.e(TAG, "Not removing package " + packageName + ": has active device admin");
             res = false;
         }
         return res;
     }

     /**
      * Loader body, run by the adapter's load task. It clears the backing list and walks every
      * installed package, including uninstalled ones whose data is kept. Rows are published in
      * batches: the first batch holds 1 item and each later batch 4 more, capped at a quarter of
      * the package count and at least 4. With 100 packages the cap is 25, so batches are 1, 5, 9,
      * 13, 17, 21, then 25 each. A cancelled task returns null, and an interrupted size wait
      * returns false.
      */
     @Override
     public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {

         mDataBackedListItems .clear();
         List<PackageInfo> packages = mPackageManager
                 .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
         List<SoftwareListItem> tempItems = new ArrayList<SoftwareListItem>();
         int per = 1;
         int sum = packages.size();
         int maxper = sum / 4;

         // Small package lists still get a cap of 4, e.g. 12 packages give 12 / 4 = 3, which is
         // raised to 4.
         if (maxper < 4)
             maxper = 4;
         LogUtil.i(TAG, "sum=" + sum);
         for (PackageInfo pinfo : packages) {
             boolean valid = true;

             ApplicationInfo ainfo = null;

             try {
                 int setting = mPackageManager.getApplicationEnabledSetting(pinfo.packageName);
                 ainfo = mPackageManager.getApplicationInfo(pinfo.packageName, 0);
                 Intent intent = mPackageManager.getLaunchIntentForPackage(pinfo.packageName);
                 // Skips apps that are already disabled, by the user or otherwise, since they have
                 // nothing left to disable here.
                 if ((setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
                         || (setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)) {
                     valid = false;
                 } else if (intent == null && ainfo.enabled == true) {
                     valid = false;
                 } else if (((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                         || ((ainfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                        || StringUtils.stringEquals(pinfo.packageName, SYSTEM_FILTER_PACKAGE)) {
                     valid = false;
                 }
             } catch (Exception e) {
                 valid = false;
             }
             LogUtil.i(TAG, "valid=" + valid);
             if (!valid) {
                 continue;
             }

             try {
                 Object[] args = new Object[] { pinfo.packageName,
                         new GetStateObserver() };
                 // Reset before each request so a size that never arrives leaves 0 rather than the
                 // previous app's value.
                 storageSpace = 0L;

                 // Wait until GetStateObserver reports the package size.
                 synchronized (wait) {
                     // The size request is sent while holding wait. The observer needs the same
                     // lock to notify, so it cannot notify before wait() has released the lock,
                     // and a fast reply cannot be missed.
                     try {
                         // getPackageSizeInfo is called by reflection through LoadMethodEx. If
                         // that call throws, the wait is skipped and the size stays 0.
                         LoadMethodEx.Load("android.content.pm.PackageManager",
                                 mPackageManager, "getPackageSizeInfo", args);
                         try {
                             wait.wait();
                         } catch (InterruptedException e) {
                             Log.e(TAG, "InterruptedException 1");
                             // An interrupt ends the whole load with false, leaving any
                             // unpublished items behind.
                             return false;
                         } catch (Exception e) {
                             Log.e(TAG, "Exception 1");
                         }
                     } catch (Exception e) {
                         Log.e(TAG, "Exception e1");
                     }
                 }

                 boolean isSystemApps = false;
                 boolean isDisabledApps = false;
                 PackageInfo pInfo = mPackageManager.getPackageInfo(
                         pinfo.packageName, 0);

                 // isSystemApps and isDisabledApps are false for every row. The size is stored
                 // both as a formatted string for display and as raw bytes for bySize.
                 SoftwareListItem backedListItem = new SoftwareListItem(
                         pinfo.versionName,
                         (String) mPackageManager.getApplicationLabel(ainfo),
                         pinfo.packageName,
                         mPackageManager.getApplicationIcon(ainfo),
                         Formatter.formatFileSize(
                         HeartyServiceApp.getDefault(),
                         storageSpace),
                         isSystemApps,
                         isDisabledApps, pInfo.lastUpdateTime,
                         storageSpace, 0);
                 tempItems.add(backedListItem);
                 // Cancellation is checked after each item, so a reload started from a broadcast
                 // stops this scan within one package.
                 if (task.isCancelled()){
                     return null;
                 }
                 LogUtil.i(TAG, "tempItems=" + tempItems.size());
                 // Holds items back until the current batch size is reached.
                 if (tempItems.size() < per){
                     continue;
                 }
                 SoftwareListItem[] array = new SoftwareListItem[tempItems.size()];
                 task.publishItem(tempItems.toArray(array));
                 tempItems.clear();
                 // Grows the batch by 4 until adding 4 more would reach the cap, then fixes it at
                 // the cap, e.g. with a cap of 25: 21 + 4 is not below 25, so the batch becomes
                 // 25.
                 if (per + 4 < maxper){
                     per += 4;
                 }else{
                     per = maxper;
                 }

             } catch (Exception e) {
                 Log.e(TAG, "Exception e3");
             }

         }
         if (task.isCancelled()){
             return null;
         }

         // Flushes what is left. With 100 valid packages, 91 go out in batches up to 25, and the
         // last 9 are published here.
         if (tempItems.size() > 0){
             SoftwareListItem[] array = new SoftwareListItem[tempItems.size()];
             task.publishItem(tempItems.toArray(array));
         }
         if (!task.isCancelled()) {
             Log.e(TAG, "mDataBackedListItemsInit = true");
         }

         return true;
     }

     @Override
     public void onPreExecute() {

     }

     /**
      * Shows either the empty message or the list. clearSelectedListViewItem calls it with true;
      * otherwise it is invoked through the adapter's callbacks.
      */
     @Override
     public void updateView(boolean isEmpty) {
         Log.i(TAG, "updateView isEmpty=" + isEmpty);
         if (isEmpty) {
             if (emptyTxtView != null) {
                 emptyTxtView.setText(R.string.software_manager_no_record1);
                 emptyTxtView.setVisibility(View.VISIBLE);
             }
             if (mListView != null)
                 mListView.setVisibility(View.GONE);

         } else {

             if (emptyTxtView != null) {
                 emptyTxtView.setVisibility(View.GONE);
             }

             if (mListView != null)
                 mListView.setVisibility(View.VISIBLE);
         }
     }
     /**
      * Per-row cache of child views, stored as the row's tag. Type 0 marks a holder built by
      * updateViewInfo, and type 1 forces a new inflate.
      */
     public static class ViewHolder {
         TextView appName;
         ImageView iconImg;
         CheckBox imageChoosed;
         TextView verName;
         TextView storageSpace;
         TextView apkState;
         Button buttonDisable;
         int type;
     }

     /**
      * A radio selection switches to the third bottom bar, resets the action bar and the choices,
      * and reloads through adapter.loadData without a comparator.
      */
     public void onCheckedChanged(RadioGroup group, int checkedId) {
         mFirstBottomBar.setVisibility(View.GONE);
         mSecondBottomBar.setVisibility(View.GONE);
         mThirdBottomBar.setVisibility(View.VISIBLE);
         mActivity.changeActionBarToDefault();
         mListView.clearChoices();
         adapter.loadData(this);
     }

    /**
     * Must be called before onCreateView, which reads the flag to pick the instruction text;
     * updateViewInfo reads it again on every bind.
     */
    public void setFromClean(boolean fromClean) {
        this.isFromClean = fromClean;
    }
}
