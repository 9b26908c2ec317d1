/*
 * Shows the APK archive files found on storage as a multi-select list, which the user can filter
 * by installation state and from which the selected files can be deleted or installed one after
 * another. Items arrive by one of two routes. When a service connection is needed,
 * ServiceConnectedOperation asks the remote service to scan and onUpdateSDCardApksList builds the
 * items. Otherwise listInit starts the adapter's load task, whose doInBackground builds items from
 * the application's cached list and publishes them in growing batches. Both routes fill
 * mSDCardApkListItems, the full set, and mShowinglistItems, the filtered subset bound to the
 * ListView. Package, media and install-finished broadcasts update item states, empty the list or
 * continue a queued batch install.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.SDCardApksInfo;
import com.talletia.heartyservice.common.utils.PackageUtil;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.talletia.heartyservice.common.ui.ThemeUtils;
/**
 * Activity that acts as the adapter's row binder and load-task callback, and as the click listener
 * for the delete and install action items.
 */
public class MainApksManagerActivity extends AbstractApkActivity implements
        BaseListAdapter.ListViewCallBacks,
        BaseListAdapter.LoadDataTaskCallBacks,
        OnClickListener {
    private PackageManager packageManager = null;
    private ListView mListView = null;
    private View noRecordsView;
    private TextView emptyTxtView;

    /**
     * Dialog id used by showAlertDialog, createDialog and removeDialog for the delete
     * confirmation.
     */
    private static final int DIALOG_DELETE_INDICATE = 1;
    /**
     * Every item from the latest scan, whatever the filter. switchListType derives the showing
     * list from it, and deletes and package-added updates change it together with the showing
     * list.
     */
    private ArrayList<ApksListItem> mSDCardApkListItems = new ArrayList<ApksListItem>();
    /**
     * Subset of mSDCardApkListItems that matches the current spinner filter. This is the list
     * handed to the adapter, so its indexes match ListView positions.
     */
    private ArrayList<AbstractListItem> mShowinglistItems = new ArrayList<AbstractListItem>();

    /**
     * Replaced by a new instance on every setListViewAdapter call.
     */
    private BaseListAdapter mAdapter = null;

    /**
     * Last spinner position chosen by the user. It is used whenever the action bar reports no
     * navigation index (-1).
     */
    private int mSelectedSpinnerIndex = 0;
    /**
     * startInstall is taken when an installer is launched and endInstall when its result returns.
     * installTime is the gap between them, in milliseconds.
     */
    private long startInstall = 0;
    private long endInstall = 0;
    private long installTime = 0;
    /**
     * Request code of an installer result that came back too quickly to chain the next install. A
     * later install-finished broadcast resumes the queue only while this is above zero.
     */
    private int globalRequestCode = 0;

    /**
     * Ids of the delete and install action items. onClick also compares clicked view ids against
     * them.
     */
    private static final int MENUITEM_ID_DELETE = 0;
    private static final int MENUITEM_ID_INSTALL = 1;
    /**
     * A state of 0 maps to the NULL groups and any other state maps to the USED groups.
     */
    private final static int MENUITEM_GROUPID_NULL = 0;
    private final static int MENUITEM_GROUPID_USED = 1;
    private final static int CUSTOMVIEW_GROUPID_NULL = 0;
    private final static int CUSTOMVIEW_GROUPID_USED = 1;
    /**
     * Spinner positions, in the same order as the entries added in changeCustomView.
     */
    private final static int SPINNER_ITEM_ID_ALL = 0;
    private final static int SPINNER_ITEM_ID_INSTALLED = 1;
    private final static int SPINNER_ITEM_ID_UNERECTED = 2;
    private final static int PROGRESSDIALOG_UPDATE_LIST = 0;
    private final static int PROGRESSDIALOG_UNINSTALL = 1;
    /**
     * Action bar custom views, inflated once and then reused.
     */
    private View mCustomViewGroupNull = null;
    private View mCustomViewGroupUsed = null;
    /**
     * Queue of APK paths for the batch install. installApk takes paths from the end, so files
     * install in reverse list order.
     */
    private ArrayList<String> installList = new ArrayList<String>();
    /**
     * Set to true in onPostExecute once a load task finishes. When no service connection is used,
     * spinner changes are ignored until then.
     */
    private boolean inited = false;

    /**
     * Sorts items by name for loadData. A null name counts as an empty string, names are
     * head-trimmed by StringUtils.trimHead, and the comparison uses the default locale's Collator,
     * so ordering follows locale rules rather than raw character codes.
     */
    private Comparator byName = new Comparator<AbstractListItem>() {
        public int compare(AbstractListItem a, AbstractListItem b) {
            String str_a = "";
            String str_b = "";
            if (a.getAppName() != null) {
                str_a = StringUtils.trimHead(a.getAppName());
            }
            if (b.getAppName() != null) {
                str_b = StringUtils.trimHead(b.getAppName());
            }
            return Collator.getInstance().compare(str_a, str_b);
        }
    };

    /**
     * Registered on the application context for the install-finished action. When an earlier
     * installer result stored a positive globalRequestCode, it launches the next queued APK. Only
     * onActivityResult assigns globalRequestCode, so the value stays in force for later broadcasts
     * too.
     */
    private BroadcastReceiver mLockUnlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (globalRequestCode > 0) {
                installApk();
            }
        }
    };

    /**
     * Rebuilds the list whenever the app broadcasts that the scanned APK info changed. listInit
     * acts only on the cached-list route.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            listInit();
        }
    };

    /**
     * Toggles the item at position by passing the opposite of its current selection to
     * multiClickHandler. Any exception, such as a position outside the showing list, is swallowed
     * and the click does nothing.
     */
    protected void ItemSingleClickOperation(int position) {
        try {
            ApksListItem item = (ApksListItem) mShowinglistItems
                    .get(position);
            boolean selected = item.isAppSelected();
            if (selected) {
                multiClickHandler(position, false);
            } else {
                multiClickHandler(position, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the USED group, which holds delete and install, is enabled.
     */
    @Override
    protected int[] getEnabledMenuItemGroupID() {
        int[] list = {
                MENUITEM_GROUPID_USED
        };
        return list;
    }

    /**
     * Dispatches on view id, so the action item views must carry the menu item ids 0 and 1. Delete
     * asks for confirmation first, while install starts at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case MENUITEM_ID_DELETE:
                showAlertDialog(DIALOG_DELETE_INDICATE);
                break;
            case MENUITEM_ID_INSTALL:
                installApksTask();
                break;
            default:
                break;
        }
    }

    /**
     * State 0 yields the NULL menu group. Any other value, including a negative one, yields USED.
     */
    @Override
    protected int getMenuItemGroupByState(int state) {
        return state == 0 ? MENUITEM_GROUPID_NULL : MENUITEM_GROUPID_USED;
    }

    /**
     * Same mapping as getMenuItemGroupByState, applied to the custom view groups.
     */
    protected int getCustomViewGroupByState(int state) {
        return state == 0 ? CUSTOMVIEW_GROUPID_NULL : CUSTOMVIEW_GROUPID_USED;
    }

    /**
     * Service callback with the scan results, and it replaces the full list. Each info becomes a
     * fresh, unselected item that gets its label and icon from the archive and its install state
     * from the package manager. The showing list is then rebuilt for the current filter. An empty
     * result leaves both lists empty and shows the no-records view.
     */
    @Override
    public void onUpdateSDCardApksList(List<SDCardApksInfo> SDCardApksList)
            throws RemoteException {
        // The scan has finished, so the progress dialog opened on connect or on media mount is
        // closed before the list is rebuilt.
        dismissUpdateListProgressDialog();
        mSDCardApkListItems.clear();

        for (int index = 0; index < SDCardApksList.size(); index++) {
            SDCardApksInfo sdCardApksInfo = SDCardApksList.get(index);
            ApksListItem item = new ApksListItem();
            item.setPackageName(sdCardApksInfo.packageName);
            item.setVersion(sdCardApksInfo.version);
            item.setVersionCode(sdCardApksInfo.versionCode);
            // storageSpace is a byte count, and Formatter turns it into a size string for the
            // current locale.
            item.setAppSize(Formatter.formatFileSize(getBaseContext(),
                    sdCardApksInfo.storageSpace));
            item.setApkPath(sdCardApksInfo.apkPath);
            item.setAppSelected(false);
            // acquireUninstallAPKInfo sets the path, label and icon from the archive.
            // acquireApkInstallationState then sets the state text that the spinner filters
            // compare against.
            acquireUninstallAPKInfo(sdCardApksInfo, item);
            acquireApkInstallationState(sdCardApksInfo, item);
            mSDCardApkListItems.add(item);
        }
        constructShowingList();
    }

    @Override
    public void onNotifyProgress(String progress, String taskName)
            throws RemoteException {
        // Shows the progress dialog, or reuses the one already shown, and replaces its message
        // with the service's progress text. taskName is not read.
        showUpdateListProgressDialog(this,
                R.string.software_manager_update_list_message, progress, true);
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(progress);
        }
    }

    private void showAlertDialog(int id) {
        AlertDialog dialog = createDialog(id);
        if (dialog != null) {
            dialog.show();
            // The custom style is applied after show(), once the dialog's views exist.
            setCustomAlertDialogStyle(dialog);
        }
    }

    /**
     * Builds the delete confirmation. The message puts the ListView's checked count in front of
     * the resource text, so 3 checked rows give "3" followed by the message. The positive button
     * removes the dialog and then runs deleteApksTask, while the negative button only removes the
     * dialog.
     */
    private AlertDialog createDialog(int id) {
        AlertDialog.Builder builder = null;
        switch (id) {
            case DIALOG_DELETE_INDICATE: {
                int nSelected = mListView.getCheckedItemCount();
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.apks_operate_delete);
                builder.setMessage(Integer.toString(nSelected) + getResources().getString(R.string.apks_del_dialog_message));
                builder.setNegativeButton(R.string.apks_delete_negative,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(DIALOG_DELETE_INDICATE);
                            }
                        });
                builder.setPositiveButton(R.string.apks_delete_positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(DIALOG_DELETE_INDICATE);
                                deleteApksTask();
                            }
                        });
            }
            break;
            default:
                break;
        }
        return builder.create();
    }

    /**
     * Runs on service connection. It hides the list, opens the progress dialog and requests a
     * scan. Results arrive in onUpdateSDCardApksList and progress in onNotifyProgress. A
     * RemoteException is only printed.
     */
    @Override
    protected void ServiceConnectedOperation() {
        try {
            mListView.setVisibility(View.GONE);
            createUpdateListProgressDialog(this,
                    R.string.software_manager_update_list_message, getResources()
                            .getString(R.string.software_manager_update_list_message),
                    true);
            mIApksManagerService.listSDCardApks();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the broadcasts registered through getIntentFilterArray. On package added, items
     * whose package name and version code match are marked installed and unselected in both lists.
     * On unmount or eject, the full list is emptied. On mount, a rescan is requested, but only on
     * the service route.
     */
    @Override
    protected void BroadcastReceiverOperation(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null) {
                String added_pkgName = data.getSchemeSpecificPart();
                // If the package cannot be found, versionCode stays -1, so only items recorded
                // with version code -1 can match.
                int versionCode = -1;
                try {
                    versionCode = packageManager.getPackageInfo(added_pkgName,
                            0).versionCode;
                } catch (NameNotFoundException ex) {
                    ex.printStackTrace();
                }
                boolean need_notify_adapter_changed = false;
                // Matching needs both the package name and the exact version code. For example, an
                // archive with versionCode 12 is left unchanged when the installed package reports
                // 13.
                for (int i = 0; i < mShowinglistItems.size(); i++) {
                    ApksListItem apkItem = (ApksListItem) mShowinglistItems
                            .get(i);
                    if (apkItem.getPackageName() != null) {
                        if (apkItem.getPackageName().equals(added_pkgName)) {
                            if (apkItem.getVersionCode() == versionCode) {
                                apkItem.setApkState(getResources().getString(R.string.apks_installed));
                                apkItem.setAppSelected(false);
                                need_notify_adapter_changed = true;
                            }
                        }
                    }
                }
                // Items filtered out of the showing list exist only in the full list, so this
                // second pass updates them as well.
                for (int i = 0; i < mSDCardApkListItems.size(); i++) {
                    ApksListItem apkItem = mSDCardApkListItems.get(i);
                    if (apkItem.getPackageName() != null) {
                        if (apkItem.getPackageName().equals(added_pkgName)) {
                            if (apkItem.getVersionCode() == versionCode) {
                                apkItem.setApkState(getResources().getString(R.string.apks_installed));
                                apkItem.setAppSelected(false);
                                need_notify_adapter_changed = true;
                            }
                        }
                    }
                }
                if (mAdapter != null) {
                    if (need_notify_adapter_changed) {
                        // Choices are cleared because constructShowingList binds a new adapter,
                        // and old checked positions could point at different items.
                        mListView.clearChoices();
                        mAdapter.notifyDataSetChanged();
                        constructShowingList();
                    }
                }
            }
        } else if (Intent.ACTION_MEDIA_UNMOUNTED
                .equals(intent.getAction())
                || Intent.ACTION_MEDIA_EJECT.equals(intent
                .getAction())) {
            // Reset mAdapter items
            mSDCardApkListItems.clear();
            // Checked positions would outlive the emptied list, so they are cleared before the
            // empty list is rebuilt.
            mListView.clearChoices();
            mAdapter.notifyDataSetChanged();
            constructShowingList();
        } else if (needConnectService
                && Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            // Media mounted on the service route: the list is hidden and a fresh scan is
            // requested, as in ServiceConnectedOperation.
            try {
                mListView.setVisibility(View.GONE);
                setEmptyListViewText(true);
                createUpdateListProgressDialog(this,
                        R.string.software_manager_update_list_message,
                        getResources().getString(
                                R.string.software_manager_update_list_message),
                        true);
                mIApksManagerService.listSDCardApks();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected List<IntentFilterArray> getIntentFilterArray() {
        // Two filter groups are needed because package broadcasts carry "package" scheme data and
        // media broadcasts carry "file" scheme data, and an IntentFilter with a data scheme
        // matches only intents of that scheme. REPLACED and REMOVED are registered, but
        // BroadcastReceiverOperation has no branch for them.
        List<IntentFilterArray> ifList = new ArrayList<AbstractApkActivity.IntentFilterArray>();

        IntentFilterArray ifArray1 = new IntentFilterArray("package");
        ifArray1.addAction(Intent.ACTION_PACKAGE_ADDED);
        ifArray1.addAction(Intent.ACTION_PACKAGE_REPLACED);
        ifArray1.addAction(Intent.ACTION_PACKAGE_REMOVED);
        ifList.add(ifArray1);

        IntentFilterArray ifArray2 = new IntentFilterArray("file");
        ifArray2.addAction(Intent.ACTION_MEDIA_MOUNTED);
        ifArray2.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        ifArray2.addAction(Intent.ACTION_MEDIA_EJECT);
        ifList.add(ifArray2);

        return ifList;
    }

    @Override
    protected int getActivityView() {
        return R.layout.main_apks_manager_view;
    }

    /**
     * When the app's own scan has completed, the service route is turned off and items load from
     * the cached list through listInit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (HeartyServiceApp.scanSDCardApksComplete) {
            needConnectService = false;
        }
        super.onCreate(savedInstanceState);
        packageManager = getPackageManager();
        mListView = (ListView) findViewById(R.id.apks_manager_list);
        noRecordsView = findViewById(R.id.no_records_view);
        mListView.setVisibility(View.GONE);

        emptyTxtView = (TextView) findViewById(R.id.emptyTxt);
        setEmptyListViewText(true);

        // Continue a pending batch install once an install started here finishes
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talletia.heartyservice.intent.action.install_by_heartyservice_finish");
        // Registered on the application context, and unregistered on that same context in
        // onDestroy. The two must match for unregistering to succeed.
        getApplicationContext().registerReceiver(mLockUnlockReceiver, filter);
        // The action bar is set up first, because the first list build in listInit reads its
        // navigation index.
        eventInit();
        listInit();
        IntentFilter filter2 = new IntentFilter(HeartyServiceApp.BROADCAST_ACTION_SDCARDAPKSINFOCHANGED);
        registerReceiver(mReceiver, filter2);
    }

    /**
     * Both receivers are unregistered, and the adapter's callback to this activity is cleared.
     * mListView is set to null only when an adapter exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        getApplicationContext().unregisterReceiver(mLockUnlockReceiver);
        if (null != mAdapter) {
            mAdapter.setListViewCallBacks(null);
            mListView.setAdapter(null);
            mListView = null;
        }
    }

    /**
     * Cached-list route only. It marks the list as not loaded, binds an adapter over the current
     * showing list, then starts the adapter's load task sorted by byName. inited becomes true
     * again in onPostExecute.
     */
    private void listInit() {
        if (!needConnectService) {
            inited = false;
            constructShowingList();
            if (null != mAdapter) {
                mAdapter.loadData(this, byName);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HeartyServiceApp.getDefault().check(24);
    }

    private void eventInit() {
        initActionBar();
    }

    /**
     * Registers the delete and install actions in the USED group with this activity as click
     * listener. It then colors the bar and shows the unselected custom view (group 0).
     */
    private void initActionBar() {
        ArrayList<int[]> dataList = new ArrayList<int[]>();
        dataList.add(new int[] {
                MENUITEM_GROUPID_USED, MENUITEM_ID_DELETE, 1,
                R.string.apks_operate_delete, 2
        });
        dataList.add(new int[] {
                MENUITEM_GROUPID_USED, MENUITEM_ID_INSTALL, 2,
                R.string.install, 1
        });
        setGroupMenuItemData(dataList, 2, MENUITEM_ID_DELETE, this);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // With the themed configuration on, the bar takes the current theme color. If ThemeUtils
        // returns -1 it falls back to green_mf_3_0. The chosen id is kept in currentColorId.
        if (getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
            final HeartyServiceApp app = (HeartyServiceApp) getApplication();
            int colorId = ThemeUtils.getCurrentColorId(app);
            if (colorId != -1) {
                actionBar.setBackgroundDrawable(getResources().getDrawable(colorId));
                currentColorId = colorId;
            } else {
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green_mf_3_0));
                currentColorId = R.color.green_mf_3_0;
            }
        }
        changeCustomView(0);
    }

    /**
     * Refills the showing list in place from the full list. Position 0 copies every item, 1 keeps
     * items whose state differs from "not installed", and 2 keeps only not-installed items; any
     * other value leaves the list empty. For example, states [installed, not installed, installed
     * new version] at position 1 keep the first and third items. A new adapter is then bound.
     */
    private void switchListType(int position) {
        if (mShowinglistItems != null) {
            mShowinglistItems.clear();
        }
        switch (position) {
            case SPINNER_ITEM_ID_ALL:
                if (mSDCardApkListItems != null) {
                    for (int i = 0; i < mSDCardApkListItems.size(); i++) {
                        mShowinglistItems.add(mSDCardApkListItems.get(i));
                    }
                }
                break;
            case SPINNER_ITEM_ID_INSTALLED:
                if (mSDCardApkListItems != null) {
                    for (int i = 0; i < mSDCardApkListItems.size(); i++) {
                        ApksListItem apkListItem = mSDCardApkListItems.get(i);
                        // The filter compares localized state strings, so it depends on item
                        // states having been set from these same resources.
                        if (!getResources().getString(R.string.apks_not_installed)
                                .equals(apkListItem.getApkState())) {
                            mShowinglistItems.add(apkListItem);
                        }
                    }
                }
                break;
            case SPINNER_ITEM_ID_UNERECTED:
                if (mSDCardApkListItems != null) {
                    for (int i = 0; i < mSDCardApkListItems.size(); i++) {
                        ApksListItem apkListItem = mSDCardApkListItems.get(i);
                        if (getResources().getString(
                                R.string.apks_not_installed).equals(apkListItem.getApkState())) {
                            mShowinglistItems.add(apkListItem);
                        }
                    }
                }
                break;
            default:
                break;
        }
        setListViewAdapter(position);
    }

    /**
     * Rebuilds the showing list for the active filter. The navigation index is -1 unless the bar
     * uses list or tab navigation, and changeCustomView sets standard mode, so the stored spinner
     * position usually applies.
     */
    private void constructShowingList() {
        ActionBar actionBar = getActionBar();
        int selectedSpinnerIndex = actionBar.getSelectedNavigationIndex();
        if (-1 == selectedSpinnerIndex) {
            selectedSpinnerIndex = mSelectedSpinnerIndex;
        }
        switchListType(selectedSpinnerIndex);
        setEmptyListViewText(false);
    }

    /**
     * Binds a new adapter over mShowinglistItems in multiple choice mode. The list and view are
     * handed to the base class for selection handling, and selection is reset through
     * triggerByAllBtn with the first mSelecteds value. An empty list is hidden in favour of the
     * no-records view. A NullPointerException, such as one from mListView being null after
     * onDestroy, is printed and the binding is abandoned.
     */
    private void setListViewAdapter(int position) {
        try {
            mAdapter = new BaseListAdapter(this,
                    R.layout.apks_manager_list_item,
                    mShowinglistItems);
            mAdapter.setListViewCallBacks(this);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            setBackedListItems(mShowinglistItems);
            mListView.setOnItemClickListener(new ItemSingleClickListener());
            mListView.setOnItemLongClickListener(new ItemLongClickListener());
            setmListView(mListView);
            triggerByAllBtn(mSelecteds[0].name());
            mListView.setVisibility(View.VISIBLE);
            if (mShowinglistItems.size() == 0) {
                mListView.setVisibility(View.GONE);
                noRecordsView.setVisibility(View.VISIBLE);
            } else {
                noRecordsView.setVisibility(View.GONE);
            }
        } catch (final NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the empty-list text when bDefault is true.
     */
    private void setEmptyListViewText(boolean bDefault) {
        if (emptyTxtView != null) {
            if (bDefault) {
                emptyTxtView.setText("");
            } else if (SDUtils.getExternalSD() == null && SDUtils
                    .getInternalSD() == null) {
            } else if (mShowinglistItems.size() == 0) {
            }
        }
    }

    /**
     * Group 0 shows the unselected bar, which has a title that finishes the activity when tapped
     * and the filter spinner. Any other group shows the selection bar with an "n selected" count.
     * Each bar is inflated once, and on reuse the selection count is refreshed.
     */
    @Override
    protected void changeCustomView(int group) {
        final ActionBar actionBar = getActionBar();
        if (group == CUSTOMVIEW_GROUPID_NULL) {
            if (mCustomViewGroupNull == null) {
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(
                        R.layout.software_actionbar_custom_unseleced, null);
                layout.findViewById(R.id.top_container)
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                ((TextView) layout.findViewById(R.id.top_text))
                        .setText(R.string.install_package_label_actionbar);
                final Spinner spinner = (Spinner) layout
                        .findViewById(R.id.order_spinner);
                List<String> list = new ArrayList<String>();
                list.add(getResources().getString(R.string.all_apks_label));
                list.add(getResources().getString(
                        R.string.all_installed_apks_label));
                list.add(getResources().getString(
                        R.string.all_unerected_apks_label));
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                // The spinner entries must stay in the order of the SPINNER_ITEM_ID constants.
                spinner.setSelection(SPINNER_ITEM_ID_ALL);
                spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View view,
                                               int position, long id) {
                        // On the cached-list route, spinner events are ignored until the first
                        // load ends, including the initial callback a Spinner delivers after
                        // layout. This keeps the load task's own filtering in place.
                        if (needConnectService || inited) {
                            mSelectedSpinnerIndex = position;
                            switchListType(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
                mCustomViewGroupNull = layout;
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                        ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(layout);
            } else {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                        ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(mCustomViewGroupNull);
            }
        } else {
            if (mCustomViewGroupUsed == null) {
                View layout = createCustomView(actionBar);
                mCustomViewGroupUsed = layout;
                actionBar.setCustomView(layout);
                actionBar.setDisplayShowCustomEnabled(true);
                // Standard navigation mode makes getSelectedNavigationIndex return -1, which
                // constructShowingList replaces with mSelectedSpinnerIndex.
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            } else {
                View layout = mCustomViewGroupUsed;
                TextView customText = (TextView) layout.findViewById(R.id.custom_text);
                int nSelected = mListView.getCheckedItemCount();
                customText.setText(Integer.toString(nSelected) + " " + getResources().getString(R.string.apks_selected));
                actionBar.setCustomView(layout);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
        }
    }

    @Override
    protected void UpdateCustomView(int group) {
        ActionBar actionBar = getActionBar();
        View layout = actionBar.getCustomView();
        if (CUSTOMVIEW_GROUPID_USED == group) {
            TextView customText = (TextView) layout.findViewById(R.id.custom_text);
            int nSelected = mListView.getCheckedItemCount();
            customText.setText(Integer.toString(nSelected) + " " + getResources().getString(R.string.apks_selected));
            actionBar.setCustomView(layout);
        }
    }

    /**
     * Builds the selection bar. The select-all button is tagged with mSelecteds[1].name(), and a
     * click passes the tag to triggerByAllBtn. The back button calls onBackPressed, which also
     * cancels any running load.
     */
    private View createCustomView(ActionBar actionBar) {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.apks_actionbar_customview, null);

        TextView customText = (TextView) layout.findViewById(R.id.custom_text);
        int nSelected = getmListView().getCheckedItemCount();
        customText.setText(Integer.toString(nSelected) + " " + getResources().getString(R.string.apks_selected));

        View allButton = layout.findViewById(R.id.all_button);
        setSelectAllBtn(allButton);
        allButton.setTag(mSelecteds[1].name());
        allButton.setSelected(false);
        allButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerByAllBtn(v.getTag().toString());
            }
        });

        View backButton = layout.findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return layout;
    }

    /**
     * First collects the paths of selected items in the showing list, then deletes each file. On
     * success, items with that path are removed from both lists. On failure, because the file is
     * missing or deletion was refused, they are only unselected. Choices are then cleared, the
     * list rebuilt, and triggerByListItem refreshes the selection UI.
     */
    protected void deleteApksTask() {
        ArrayList<String> mWaitingToDeleteApkListItemPaths = new ArrayList<String>();
        for (int i = 0; i < mShowinglistItems.size(); i++) {
            ApksListItem item = (ApksListItem) mShowinglistItems.get(i);
            if (item.isAppSelected()) {
                mWaitingToDeleteApkListItemPaths.add(item.getApkPath());
            }
        }

        for (int index = 0; index < mWaitingToDeleteApkListItemPaths.size(); index++) {
            String path = mWaitingToDeleteApkListItemPaths.get(index);
            // Logged at error level with the tag "devuser".
            Log.e("devuser", "deleteApksTask path=" + path);
            boolean ret = deleteApkFiles(path);
            if (ret) {
                for (int j = 0; j < mSDCardApkListItems.size(); j++) {
                    ApksListItem apkItem = mSDCardApkListItems.get(j);
                    if (path.equals(apkItem.getApkPath())) {
                        mSDCardApkListItems.remove(apkItem);
                    }
                }
                for (int k = 0; k < mShowinglistItems.size(); k++) {
                    ApksListItem apkItem = (ApksListItem) mShowinglistItems
                            .get(k);
                    if (path.equals(apkItem.getApkPath())) {
                        mShowinglistItems.remove(apkItem);
                    }
                }
            } else {
                Log.e("devuser", "deleteApksTask failed path=" + path);
                for (int j = 0; j < mSDCardApkListItems.size(); j++) {
                    ApksListItem apkItem = mSDCardApkListItems.get(j);
                    if (path.equals(apkItem.getApkPath())) {
                        apkItem.setAppSelected(false);
                    }
                }
                for (int k = 0; k < mShowinglistItems.size(); k++) {
                    ApksListItem apkItem = (ApksListItem) mShowinglistItems
                            .get(k);
                    if (path.equals(apkItem.getApkPath())) {
                        apkItem.setAppSelected(false);
                    }
                }
            }
        }
        mListView.clearChoices();
        mAdapter.notifyDataSetChanged();
        constructShowingList();

        triggerByListItem();
    }

    /**
     * Returns false for a missing file, otherwise the result of File.delete. A file already gone
     * therefore keeps its list entry, just unselected.
     */
    private boolean deleteApkFiles(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Appends the paths of selected items to installList and starts the first install. Paths still
     * queued from an earlier batch stay at the front, and since installApk takes from the end, the
     * new paths go first.
     */
    protected void installApksTask() {
        String path = null;
        ApksListItem item = null;
        for (int i = 0; i < mShowinglistItems.size(); i++) {
            item = (ApksListItem) mShowinglistItems.get(i);
            path = item.getApkPath();
            if (item != null && item.isAppSelected() && path != null) {
                installList.add(path);
            }
        }
        installApk();
    }

    /**
     * Removes the last queued path and opens it in the system installer with the APK MIME type.
     * The remaining queue size becomes the request code, so 3 queued paths launch with codes 2, 1
     * and then 0 for the last. An empty queue does nothing.
     */
    private void installApk() {
        int size = installList.size();
        if (size > 0) {
            size--;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(installList.remove(size))),
                    "application/vnd.android.package-archive");
            startInstall = System.currentTimeMillis();
            startActivityForResult(intent, size);
        }
    }

    /**
     * Runs for every result. If more paths remain (requestCode > 0) and the installer stayed open
     * longer than 500 ms, the next install starts at once. Otherwise the code is stored so the
     * install-finished broadcast can resume. For example, code 2 after 3000 ms chains the next
     * install, while code 2 after 200 ms stores 2 and waits. Code 0 marks the last item, so the
     * chain ends.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    Intent data) {
        endInstall = System.currentTimeMillis();
        installTime = endInstall - startInstall;
        if (requestCode > 0 && installTime > 500) {
            installApk();
        } else {
            globalRequestCode = requestCode;
        }
    }

    /**
     * Launches the installer for one file, with no queue and no result handling.
     */
    protected void installOneApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Compares the installed version with the archive's. An installed version that is higher gives
     * "installed new version", an equal or lower one gives "installed", and no installed package
     * gives "not installed". For example, archive 10 with installed 12 gives the new-version
     * state, and installed 9 gives "installed". A null info leaves the state unset.
     */
    private void acquireApkInstallationState(SDCardApksInfo info, ApksListItem item) {
        if (info != null) {
            PackageInfo pinfo = null;
            int current_apk_version = -1;
            try {
                pinfo = packageManager.getPackageInfo(info.packageName, 0);
            } catch (NameNotFoundException e) {
                item.setApkState(getResources().getString(
                        R.string.apks_not_installed));
            }
            current_apk_version = info.versionCode;
            if (pinfo != null) {
                if (pinfo.versionCode > current_apk_version) {
                    item.setApkState(getResources().getString(
                            R.string.apks_installed_new_version));
                } else {
                    item.setApkState(getResources().getString(
                            R.string.apks_installed));
                }
            } else {
                item.setApkState(getResources().getString(
                        R.string.apks_not_installed));
            }
        }
    }

    /**
     * Parses the archive with PackageUtil and copies its label and icon into the item. Any
     * failure, such as an unparsable file, is printed and the item keeps only its path and scan
     * fields.
     */
    private void acquireUninstallAPKInfo(SDCardApksInfo itemSDCardApks,
                                         ApksListItem item) {
        if (itemSDCardApks != null) {
            String apkPath = itemSDCardApks.apkPath;
            item.setApkPath(apkPath);
            try {
                // Initialize a parser for the apk archive
                File f = new File(apkPath);
                PackageParser.Package mPkgInfo = PackageUtil.getPackageInfo(f);
                // Set application name, label and icon
                PackageUtil.AppSnippet as = PackageUtil.getAppSnippet(this,
                        mPkgInfo.applicationInfo, f);
                PackageUtil.initSnippetForNewApp(this, as, item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses a view holder stored in the row's tag. The checkbox listener is detached before
     * setChecked, so binding a recycled row does not fire a change for the previous row. It is
     * then reattached, with the position in the tag so the listener can find the item.
     */
    @Override
    public View updateViewInfo(CommonListItem listItem, int position, View convertView) {
        ApksListItem apkListItem = (ApksListItem) listItem;
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.apks_package_manager_list_item, null);
            holder = new ViewHolder();
            holder.appName = (TextView)
                    convertView.findViewById(R.id.refName);
            holder.imageChoosed = (CheckBox)
                    convertView.findViewById(R.id.apk_listitem_choose);
            holder.iconImg = (ImageView)
                    convertView.findViewById(R.id.itemImage);
            holder.verName = (TextView) convertView.findViewById(R.id.verName);
            holder.storageSpace = (TextView)
                    convertView.findViewById(R.id.storageSpace);
            holder.apkState = (TextView) convertView.findViewById(R.id.apkStates);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imageChoosed.setTag(new Integer(position));
        holder.imageChoosed.setOnCheckedChangeListener(null);
        holder.imageChoosed.setChecked(apkListItem.isAppSelected());
        holder.imageChoosed
                .setOnCheckedChangeListener(mApkCheckedChangeListener);

        holder.iconImg.setImageDrawable(apkListItem.getAppIcon());
        holder.appName.setText(apkListItem.getAppName());
        holder.verName.setText(getString(
                R.string.software_version, String.valueOf(apkListItem
                        .getVersion())));
        holder.storageSpace.setText(apkListItem.getAppSize());
        holder.apkState.setText(apkListItem.getApkState());
        return convertView;
    }

    /**
     * Runs on the load task's worker thread while holding the lock on
     * HeartyServiceApp.mSDJNotifyWait, so other code synchronizing on it waits. Entries with only
     * a path are completed from the archive, and entries that cannot be read are skipped. Every
     * item goes into the full list, matching items are published in batches, and the method
     * returns null.
     */
    @Override
    public Boolean doInBackground(BaseListAdapter.LoadDataTask task,
                                  Void... params) {
        ActionBar actionBar = getActionBar();
        int selectedSpinnerIndex = actionBar.getSelectedNavigationIndex();
        if (-1 == selectedSpinnerIndex) {
            selectedSpinnerIndex = mSelectedSpinnerIndex;
        }
        synchronized (HeartyServiceApp.mSDJNotifyWait) {
            List<SDCardApksInfo> SDCardApksList = HeartyServiceApp.localSDCardApksInfoList;
            int sum = SDCardApksList.size();
            // Batch size starts at 1 and grows by 4 up to maxper, which is a quarter of the total
            // but at least 4. With 40 entries, maxper is 10 and batches are 1, 5, 9, 10, 10, with
            // the last 5 published after the loop.
            int maxper = sum / 4;
            if (maxper < 4)
                maxper = 4;
            int per = 1;
            List<ApksListItem> tempItems = new ArrayList<ApksListItem>();
            for (int index = 0; index < SDCardApksList.size(); index++) {
                SDCardApksInfo sdCardApksInfo = SDCardApksList.get(index);
                // Missing details are written back into the shared cached entry, so later loads
                // find them.
                if (sdCardApksInfo.packageName == null
                        && sdCardApksInfo.apkPath != null) {
                    SDCardApksInfo tmp = HeartyServiceApp
                            .getApkInfo(sdCardApksInfo.apkPath);
                    if (tmp == null)
                        continue;
                    sdCardApksInfo.packageName = tmp.packageName;
                    sdCardApksInfo.version = tmp.version;
                    sdCardApksInfo.versionCode = tmp.versionCode;
                    try {
                        // A failure here is ignored and storageSpace keeps its earlier value.
                        sdCardApksInfo.storageSpace = new File(
                                sdCardApksInfo.apkPath).length();
                    } catch (Exception e) {

                    }
                }

                ApksListItem item = new ApksListItem();
                item.setPackageName(sdCardApksInfo.packageName);
                item.setVersion(sdCardApksInfo.version);
                item.setVersionCode(sdCardApksInfo.versionCode);
                item.setAppSize(Formatter.formatFileSize(getBaseContext(),
                        sdCardApksInfo.storageSpace));
                item.setApkPath(sdCardApksInfo.apkPath);
                item.setAppSelected(false);
                acquireUninstallAPKInfo(sdCardApksInfo, item);
                acquireApkInstallationState(sdCardApksInfo, item);

                // The full list gets every item whatever the filter, so spinner changes can
                // refilter without reloading.
                mSDCardApkListItems.add(item);

                switch (selectedSpinnerIndex) {
                    case SPINNER_ITEM_ID_ALL:
                        tempItems.add(item);
                        break;
                    case SPINNER_ITEM_ID_INSTALLED:
                        if (!getResources().getString(
                                R.string.apks_not_installed).equals(item.getApkState())) {
                            tempItems.add(item);
                        }
                        break;
                    case SPINNER_ITEM_ID_UNERECTED:
                        if (getResources().getString(
                                R.string.apks_not_installed).equals(item.getApkState())) {
                            tempItems.add(item);
                        }
                        break;
                    default:
                        break;
                }

                // Cancellation is checked after each item. Returning here drops the batch not yet
                // published.
                if (task.isCancelled())
                    return null;
                // Publish in growing batches
                if (tempItems.size() >= per) {
                    ApksListItem[] array = new ApksListItem[tempItems.size()];
                    task.publishItem(tempItems.toArray(array));
                    tempItems.clear();

                    if ((per + 4) < maxper)
                        per = per + 4;
                    else
                        per = maxper;
                }
            }

            // Publishes the final partial batch, which is smaller than per.
            if (!task.isCancelled() && tempItems.size() > 0) {
                ApksListItem[] array = new ApksListItem[tempItems.size()];
                task.publishItem(tempItems.toArray(array));
            }
        }
        return null;
    }

    /**
     * Both lists are emptied before loading so published items do not mix with stale ones.
     * mAdapter is non-null here because listInit binds it before calling loadData.
     */
    @Override
    public void onPreExecute() {
        mSDCardApkListItems.clear();
        mShowinglistItems.clear();
        mListView.clearChoices();
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Shows the list when items exist, and the no-records view otherwise.
     */
    @Override
    public void updateView(boolean isEmpty) {
        if (!isEmpty) {
            if (mListView != null) {
                mListView.setVisibility(View.VISIBLE);
            }
            if (noRecordsView != null) {
                noRecordsView.setVisibility(View.GONE);
            }
        } else {
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
            }
            if (noRecordsView != null) {
                noRecordsView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Cancels a running load, so doInBackground stops at its next cancellation check.
     */
    @Override
    public void onBackPressed() {
        if (mAdapter != null) {
            mAdapter.cancelLoadData();
        }
        super.onBackPressed();
    }

    /**
     * Hands the showing list to the base class for selection handling, and sets inited so spinner
     * changes refilter on the cached-list route.
     */
    @Override
    public void onPostExecute() {
        setBackedListItems(mShowinglistItems);
        inited = true;
    }

    /**
     * Row child views, cached in the row's tag by updateViewInfo.
     */
    public static class ViewHolder {
        TextView appName;
        CheckBox imageChoosed;
        ImageView iconImg;
        TextView verName;
        TextView storageSpace;
        TextView apkState;
    }

}
