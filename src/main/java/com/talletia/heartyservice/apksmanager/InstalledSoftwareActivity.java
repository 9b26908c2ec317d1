/*
 * Lists the installed applications in two tabs, the data tab and the system tab, and lets the user
 * sort them and back up or uninstall checked entries through mIApksManagerService. A tab button or
 * package broadcast sends a request to the service, and the answer arrives in
 * onUpdateUninstallableAppList or onUpdateSystemAppList. Each callback turns every
 * UninstallableAppInfo into a SoftwareListItem using PackageManager, sorts the items by mOrder and
 * installs a new BaseListAdapter that calls back into updateViewInfo. Every item keeps its
 * position in the service list, so a row's sorted position can be mapped back to its package for
 * details, backup and uninstall. defaultState records which tab is shown and steers sorting,
 * reloads and click handling.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.NewCommonDialog;
import com.talletia.heartyservice.common.datatype.NewDialog;
import com.talletia.heartyservice.common.datatype.UninstallableAppInfo;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Inherits the service handle, the progress dialog helpers, the selection helpers and the menu
 * helpers from AbstractApkActivity; it also binds rows for its own adapters through
 * updateViewInfo.
 */
public class InstalledSoftwareActivity extends AbstractApkActivity implements BaseListAdapter.ListViewCallBacks {

    /**
     * Sort keys compared with mOrder in sortList; mOrder takes the spinner position directly, so
     * spinner entry 0 sorts by size, 1 by update time and 2 by name.
     */
    private static final int ORDER_NAME = 2;
    private static final int ORDER_SIZE = 0;
    private static final int ORDER_TIME = 1;
    private PackageManager mPackageManager= null;
    /**
     * Raw lists from the service, kept so that an item's stored index can be mapped back to its
     * package after sorting.
     */
    private List<UninstallableAppInfo> mUninstallableAppList = null;
    private List<UninstallableAppInfo> mSystemAppList = null;
    /**
     * Display lists for the data and system tabs; null means the tab has not been loaded or was
     * dropped by a package broadcast, and then its tab button asks the service instead of reusing
     * a cached list.
     */
    private ArrayList<AbstractListItem> dataBackedListItems=null;
    private ArrayList<AbstractListItem> systemBackedListItems=null;
    private ListView mListView = null;
    /**
     * Menu group ids: getMenuItemGroupByState returns the first for state 0 and the second for any
     * other state.
     */
    private final int MENUITEM_NULL_GROUPID = 0;
    private final int MENUITEM_USED_GROUPID = 1;
    /**
     * These values are also what optionsItemSelectedHandler switches on, both for the options menu
     * and for the menu views set up in initActionBar.
     */
    private final int MENUITEM_MOVE_ID = 0;
    private final int MENUITEM_BACKUP_ID = 1;
    private final int MENUITEM_UNINSTALL_ID = 2;
    /**
     * Action bar custom views, each inflated once by changeCustomView and then reused: the first
     * holds the title and the sort spinner, the second holds the selection count, select-all and
     * back controls.
     */
    private View mCustomViewGroupNull = null;
    private View mCustomViewGroupUsed = null;
    private final int CUSTOMVIEW_DEFAULT = 0;
    private final int CUSTOMVIEW_UPDATE = 1;
    /**
     * Ids for the managed dialogs built in onCreateDialog and passed to showDialog and
     * removeDialog.
     */
    private final int DIALOG_BACKUP_INPUT = 1;
    private final int DIALOG_BACKUP_FINISH = 3;
    private final int DIALOG_ERROR = 4;
    private final int DIALOG_UNINSTALL_INDICATE = 5;
    /**
     * Current sort key; starts as ORDER_NAME and is replaced by the spinner position whenever the
     * selection changes.
     */
    private int mOrder = 2;
    private TextView emptyTxtView;
    private View mInstruction;
    /**
     * True while the data tab is shown, false on the system tab; chooses which list sortList, item
     * clicks and package broadcasts act on.
     */
    private boolean defaultState = true;
	private Button buttonData;
	private Button buttonSystem;
	
    /**
     * Switches tabs: reuses the cached list of the chosen tab when there is one, otherwise asks
     * the service for it and keeps a progress dialog up until the matching list callback arrives.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.software_data:
                    buttonData.setSelected(true);
                    buttonSystem.setSelected(false);
                    if (dataBackedListItems != null) {
                    	// Checked flags are cleared so that the data tab always comes back with no
                    	// row selected.
                    	for (AbstractListItem item : dataBackedListItems) {
                            ((SoftwareListItem) item).setAppSelected(false);
						}
                        // Sorted again because the spinner only re-sorts the list of the shown
                        // tab, so this list may still be in an older order.
                        sortList(dataBackedListItems, mOrder);
                        // A fresh adapter is set on each switch because both tabs share the one
                        // list view.
                        BaseListAdapter adapter = new BaseListAdapter(
                                InstalledSoftwareActivity.this, R.layout.apks_manager_list_item, dataBackedListItems);
                        adapter.setListViewCallBacks(InstalledSoftwareActivity.this);
                        mListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // Either the empty text or the list is shown, never both.
                        if (dataBackedListItems.size() > 0) {
                            emptyTxtView.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        } else {
                            emptyTxtView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                        // The instruction view appears only with the data tab; defaultState is set
                        // so that later sorting and clicks target this list.
                        mInstruction.setVisibility(View.VISIBLE);
                        defaultState = true;
                    } else if (mIApksManagerService != null) {
                        try {
                            mIApksManagerService.listUninstallableApp(true);
                            createUpdateListProgressDialog(InstalledSoftwareActivity.this,
                                    R.string.software_manager_update_list_message,
                                    getResources().getString(R.string.software_manager_update_list_message),
                                    true);
                        } catch (RemoteException e) {
                        }
                    }
                    break;
                case R.id.software_system:
                    buttonData.setSelected(false);
                    buttonSystem.setSelected(true);
                    // Drops the checked positions left over from the data tab before the system
                    // rows, which have no checkbox, are shown.
                    mListView.clearChoices();
                    setmListView(mListView);
                    triggerByListItem();
                    if (systemBackedListItems != null) {
                        sortList(systemBackedListItems, mOrder);
                        BaseListAdapter adapter = new BaseListAdapter(
                                InstalledSoftwareActivity.this, R.layout.apks_manager_list_item, systemBackedListItems);
                        adapter.setListViewCallBacks(InstalledSoftwareActivity.this);
                        mListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        if (systemBackedListItems.size() > 0) {
                            emptyTxtView.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        } else {
                            emptyTxtView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                        mInstruction.setVisibility(View.GONE);
                        defaultState = false;
                    } else {
                        if (mIApksManagerService != null) {
                            try {
                                mIApksManagerService.listUninstallableApp(false);
                                createUpdateListProgressDialog(InstalledSoftwareActivity.this,
                                        R.string.software_manager_update_list_message,
                                        getResources().getString(R.string.software_manager_update_list_message),
                                        true);
                            } catch (RemoteException e) {
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Rebuilds the data tab from the service list: each entry gets a label, icon, formatted size
     * and last update time from PackageManager, and the sorted result replaces the adapter, closes
     * the progress dialog and turns the menu back on.
     */
    @Override
    public void onUpdateUninstallableAppList(
            List<UninstallableAppInfo> uninstallableAppList) throws RemoteException {
        Log.i("<==>dev", "onUpdateUninstallableAppList begin!");
        mUninstallableAppList = uninstallableAppList;
        if (dataBackedListItems != null) {
            dataBackedListItems.clear();
        } else {
            dataBackedListItems = new ArrayList<AbstractListItem>();
        }
        // Each package is built in its own try, so one failing package is skipped and the other
        // items are still sorted and shown.
        for (int i=0; i<uninstallableAppList.size(); i++) {
            try {
                UninstallableAppInfo uninstallableAppInfo = uninstallableAppList.get(i);
                // Throws when the package is no longer installed; the catch below then drops only
                // this entry.
                ApplicationInfo pInfo = mPackageManager.getApplicationInfo(uninstallableAppInfo.packageName, PackageManager.GET_META_DATA);
                CharSequence label_name = mPackageManager.getApplicationLabel(pInfo);
                String name = label_name.toString();
                Drawable icon = mPackageManager.getApplicationIcon(pInfo);
                String version = uninstallableAppInfo.versionName;
                // The raw byte count is also stored in size below, because the ORDER_SIZE
                // comparator needs the number and not this formatted string.
                String appSize = Formatter.formatFileSize(getBaseContext(), uninstallableAppInfo.storageSpace);

                SoftwareListItem backedListItem = new SoftwareListItem(version, name, "", icon, appSize, false);
                // The index is the entry's position in uninstallableAppList and is the only link
                // back to its UninstallableAppInfo once sorting reorders the items. A skipped
                // package leaves a gap, but the later items still carry their own i, so the
                // lookups stay correct.
                backedListItem.setIndex(i);
                PackageInfo packageInfo = mPackageManager.getPackageInfo(pInfo.packageName , 0);
                // Read by the ORDER_TIME comparator.
                backedListItem.lastUpdateTime = packageInfo.lastUpdateTime;
                backedListItem.size = uninstallableAppInfo.storageSpace;

                dataBackedListItems.add(backedListItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sortList(dataBackedListItems, mOrder);
        BaseListAdapter adapter = new BaseListAdapter(this, R.layout.apks_manager_list_item, dataBackedListItems);
        adapter.setListViewCallBacks(this);
        mListView.setAdapter(adapter);

        if (dataBackedListItems.size() > 0) {
            emptyTxtView.setVisibility(View.GONE);
        } else {
            emptyTxtView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        // The list is enabled again here; backupAllSelectedApk and uninstallApplications disable
        // it while their request runs.
        mListView.setEnabled(true);
        // Multiple choice lets several rows be checked for backup and uninstall; the checked ids
        // drive those actions.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new ItemSingleClickListener());
        setmListView(mListView);
        setMenuItemEnabled(true);
        triggerByAllBtn(mSelecteds[0].name());
        if (dataBackedListItems.size() == 0) {
            mListView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
        }
        // Closes the progress dialog that was opened when the list was requested.
        dismissUpdateListProgressDialog();
        mInstruction.setVisibility(View.VISIBLE);
        defaultState = true;
    }

    /**
     * Builds the system tab the same way as the data tab, but marks the rows type 1 and uses the
     * system row layout; the instruction view is hidden and defaultState becomes false.
     */
    @Override
    public void onUpdateSystemAppList(
            List<UninstallableAppInfo> uninstallableAppList) {
        Log.i("InstalledSoftwareActivity", "dev debug onUpdateSystemAppList begin!");
        mSystemAppList = uninstallableAppList;
        if (systemBackedListItems != null) {
            systemBackedListItems.clear();
        } else {
            systemBackedListItems = new ArrayList<AbstractListItem>();
        }
        for (int i=0; i<uninstallableAppList.size(); i++) {
            try {
                UninstallableAppInfo uninstallableAppInfo = uninstallableAppList.get(i);
                ApplicationInfo pInfo = mPackageManager.getApplicationInfo(uninstallableAppInfo.packageName, PackageManager.GET_META_DATA);
                CharSequence label_name = mPackageManager.getApplicationLabel(pInfo);
                String name = label_name.toString();
                Drawable icon = mPackageManager.getApplicationIcon(pInfo);
                String version = uninstallableAppInfo.versionName;
                String appSize = Formatter.formatFileSize(getBaseContext(), uninstallableAppInfo.storageSpace);

                SoftwareListItem backedListItem = new SoftwareListItem(version, name, "", icon, appSize, false);
                // type 1 makes updateViewInfo use the system row layout without a checkbox; data
                // rows keep type 0.
                backedListItem.type = 1;
                backedListItem.setIndex(i);
                PackageInfo packageInfo = mPackageManager.getPackageInfo(pInfo.packageName , 0);
                backedListItem.lastUpdateTime = packageInfo.lastUpdateTime;
                backedListItem.size = uninstallableAppInfo.storageSpace;

                systemBackedListItems.add(backedListItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sortList(systemBackedListItems, mOrder);
        BaseListAdapter adapter = new BaseListAdapter(this, R.layout.sys_apks_manager_list_item, systemBackedListItems);
        adapter.setListViewCallBacks(this);
        mListView.setAdapter(adapter);

        if (systemBackedListItems.size() > 0) {
            emptyTxtView.setVisibility(View.GONE);
        } else {
            emptyTxtView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        mListView.setEnabled(true);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new ItemSingleClickListener());
        // Returning false leaves long presses on system rows unconsumed.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                return false;
            }
        });
        setmListView(mListView);
        setMenuItemEnabled(true);
        triggerByAllBtn(mSelecteds[0].name());
        if (systemBackedListItems.size() == 0) {
            mListView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
        }
        dismissUpdateListProgressDialog();
        mInstruction.setVisibility(View.GONE);
        defaultState = false;

    }
    /**
     * Closes the backup progress dialog and reports the outcome; the list, which was disabled when
     * the backup was sent, is enabled again.
     */
    @Override  
    public void onNotifyBackupApkResult(boolean result) throws RemoteException {
        dismissUpdateListProgressDialog();
        // removeDialog discards the cached instance, so the next showDialog builds it again
        // through onCreateDialog.
        removeDialog(DIALOG_BACKUP_FINISH);
        showDialog(result ? DIALOG_BACKUP_FINISH : DIALOG_ERROR);
        mListView.setEnabled(true);
    }
    /**
     * Keeps a progress dialog up for running service tasks: for backup and listing, the task text
     * from the service is the message; for uninstall a fixed string is used; any other task name
     * is ignored.
     */
    @Override
    public void onNotifyProgress(String task, String taskName) throws RemoteException {
        if ("backupApksTask".equals(taskName)) {
            showUpdateListProgressDialog(this, R.string.software_manager_backup_list_message, task, true);
        } else if ("uninstallAppTask".equals(taskName)) {
            showUpdateListProgressDialog(this, R.string.software_manager_update_list_message, getResources().getString(R.string.software_manager_update_list_message), true);
        } else if ("listUninstallableAppTask".equals(taskName)) {
            showUpdateListProgressDialog(this, R.string.software_manager_update_list_message, task, true);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	 return optionsItemSelectedHandler(item.getItemId());
    }
    /**
     * Returns false for every id, including the unknown ones that are only logged.
     */
    private boolean optionsItemSelectedHandler(int itemId) {
        switch(itemId) {
            case MENUITEM_MOVE_ID:
                try {
                    Intent intent = new Intent(getApplicationContext(), SoftwareMoveActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MENUITEM_BACKUP_ID:
                // Backup needs external storage; without it the error dialog, whose title says the
                // storage is not ready, is shown instead.
                if (SDUtils.getExternalSD() != null) {
                    showDialog(DIALOG_BACKUP_INPUT);
                } else {
                    showDialog(DIALOG_ERROR);
                }
                break;
            case MENUITEM_UNINSTALL_ID:
                showDialog(DIALOG_UNINSTALL_INDICATE);
                break;
            default:
                Log.e("<==>dev", "optionsItemSelectedHandler unexpected!");
                break;
        }
        return false;
    }
    /**
     * Builds each managed dialog for its id; the buttons call removeDialog rather than only
     * dismissing, so the next showDialog creates the dialog again with fresh content.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Log.i("<==>dev", "onCreateDialog id="+id);
        Dialog dialog = null;
        switch (id) {
            case DIALOG_BACKUP_INPUT:
                Log.i("<==>dev", "onCreateDialog DIALOG_BACKUP_INPUT");
    			final NewCommonDialog	commonDialog= new NewCommonDialog(this, R.style.new_dialog_style);
    			dialog = commonDialog;
				commonDialog.setContentView(R.layout.new_software_dialog_input);
				NewDialog.setNewDialogWidth(this, dialog);

               final EditText inputText = (EditText) commonDialog.findViewById(R.id.input);
               TextView title =(TextView) commonDialog.findViewById(R.id.title);
               title.setText(R.string.software_manager_backup);
               TextView message =(TextView) commonDialog.findViewById(R.id.message);
               message.setText(R.string.software_manager_backup_input_message);
               // Prefilled with the timestamp from getDate, which the user may edit before
               // confirming.
               inputText.setText(getDate());
               Button cancleBtn = (Button)commonDialog.findViewById(R.id.dialog_button_cancel);
               Button sureBtn = (Button)commonDialog.findViewById(R.id.dialog_button_ok);
           	   cancleBtn.setText(R.string.apks_delete_negative);
        	   sureBtn.setText(R.string.apks_delete_positive);
        	   cancleBtn.setOnClickListener(new View.OnClickListener() {
   				
   				@Override
   				public void onClick(View v) {
            	    removeDialog(DIALOG_BACKUP_INPUT);
   				}
   			});
               sureBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					  // The progress dialog and the disabled menu are put in place before the
					  // request, and backupAllSelectedApk undoes both itself when space runs
					  // short.
					  removeDialog(DIALOG_BACKUP_INPUT);
	                   createBackupProgressDialog();
	                   setMenuItemEnabled(false);
	                   // Dots in the typed name are turned into commas before it is sent as
	                   // restorePoints.
	                   String restorePoints = inputText.getText().toString().replace(".", ",");
	                   backupAllSelectedApk(restorePoints);					
				}
			});
                break;
            case DIALOG_BACKUP_FINISH:
                NewDialog.Builder finishBuilder = new NewDialog.Builder(this);
                finishBuilder.setTitle(R.string.software_manager_backup_finish);

                finishBuilder.setPositiveButton(R.string.apks_delete_positive, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Both result dialogs pass the first mSelecteds name to triggerByAllBtn
                        // before closing.
                        triggerByAllBtn(mSelecteds[0].name());
                        dialog.dismiss();
                    }
                });
                dialog = finishBuilder.create();
                break;
            case DIALOG_ERROR:
                NewDialog.Builder errorBuilder = new NewDialog.Builder(this);
                errorBuilder.setTitle(R.string.software_manager_sdcard_not_ready);

                errorBuilder.setPositiveButton(R.string.apks_delete_positive, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        triggerByAllBtn(mSelecteds[0].name());
                        dialog.dismiss();
                    }
                });
                dialog = errorBuilder.create();
                break;

            case DIALOG_UNINSTALL_INDICATE:
                Log.i("<==>dev", "onCreateDialog DIALOG_UNINSTALL_INDICATE");
                // The count is read when the dialog is built. Because both buttons remove the
                // dialog, each new request counts the current checks again; for example, 3 checked
                // rows give a message that starts with 3.
                long[] checkedItems1 = getmListView().getCheckedItemIds();
                int num = checkedItems1.length;
                NewDialog.Builder uninstalBuilder = new NewDialog.Builder(this);
                uninstalBuilder.setTitle(R.string.software_manager_uninstall);
                uninstalBuilder.setMessage(Integer.toString(num) + getResources().getString(R.string.software_manager_uninstall_dialog));
                uninstalBuilder.setNegativeButton(R.string.apks_delete_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeDialog(DIALOG_UNINSTALL_INDICATE);
                    }
                });
                uninstalBuilder.setPositiveButton(R.string.apks_delete_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeDialog(DIALOG_UNINSTALL_INDICATE);
                        // The uninstalling progress dialog and the disabled menu are set before
                        // the service request is sent.
                        createUninstallingProgressDialog();
                        setMenuItemEnabled(false);
                        uninstallApplications();
                    }
                });
                dialog = uninstalBuilder.create();
                break;
            default:
                Log.i("<==>dev", "onCreateDialog default id = "+id);
                // Any other id gets a plain NewDialog with no content set.
                dialog = new NewDialog(getApplicationContext(), R.style.new_dialog_style);
            }
        return dialog;
    }
    /**
     * Runs once the service is reachable: hides the list, opens the progress dialog and requests
     * the data-tab list, whose callback shows the list again.
     */
    @Override
    protected void ServiceConnectedOperation() {
        try {
        mListView.setVisibility(View.GONE);
        createUpdateListProgressDialog(this, R.string.software_manager_update_list_message, getResources().getString(R.string.software_manager_update_list_message), true);
        mIApksManagerService.listUninstallableApp(true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reacts to package changes: the hidden tab's cached list is dropped so that switching to it
     * asks for a fresh one, and the shown tab is requested again now (true for data, false for
     * system).
     */
    @Override
    protected void BroadcastReceiverOperation(Context context, Intent intent) {
        try {
            createUpdateListProgressDialog(this, R.string.software_manager_update_list_message, getResources().getString(R.string.software_manager_update_list_message), true);
            if (defaultState) {
                systemBackedListItems = null;
            } else {
                dataBackedListItems = null;
            }
            mIApksManagerService.listUninstallableApp(defaultState);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected List<IntentFilterArray> getIntentFilterArray() {
        List<IntentFilterArray> ifList = new ArrayList<IntentFilterArray>();
        IntentFilterArray ifArray = new IntentFilterArray("package");
        ifArray.addAction(Intent.ACTION_PACKAGE_ADDED);
        ifArray.addAction(Intent.ACTION_PACKAGE_REPLACED);
        ifArray.addAction(Intent.ACTION_PACKAGE_REMOVED);

        ifList.add(ifArray);
        return ifList;
    }

    @Override
    protected int getActivityView() {
        return R.layout.installed_soft_view;
    }

    /**
     * Progress dialogs for backup and uninstall; they pass false as the last argument, where the
     * list-loading dialogs pass true.
     */
    private void createBackupProgressDialog() {
        createUpdateListProgressDialog(this, R.string.software_manager_backuping_title, getResources().getString(R.string.software_manager_backuping_message), false);
    }
    private void createUninstallingProgressDialog() {
        createUpdateListProgressDialog(this, R.string.software_manager_uninstalling_title, getResources().getString(R.string.software_manager_uninstalling_message), false);
    }
    /**
     * The views are looked up right after super.onCreate, and no content view is set here, so the
     * layout must already be in place by then. The list stays hidden until the first list
     * callback, and the data tab starts selected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("<==>dev", this +"; onCreate");
        super.onCreate(savedInstanceState);
        mPackageManager = getPackageManager();
        mListView = (ListView) findViewById(R.id.apks_manager_list);
        initActionBar();
        mListView.setVisibility(View.GONE);
        emptyTxtView = (TextView) findViewById(R.id.emptyTxt);
        mInstruction = findViewById(R.id.software_instruction);
        buttonData = (Button) findViewById(R.id.software_data);
        buttonSystem = (Button)findViewById(R.id.software_system);
        buttonData.setOnClickListener(mOnClickListener);
        buttonSystem.setOnClickListener(mOnClickListener);
        buttonData.setSelected(true);
        buttonSystem.setSelected(false);
        mInstruction.setVisibility(View.VISIBLE);
       
    }
    
    /**
     * Empties the raw data list and clears the adapter's callbacks so it no longer calls into this
     * activity; mListView is set to null only when an adapter had been set.
     */
    @Override
    public void onDestroy() {
        Log.i("<==>dev", " InstalledSoftwareActivity:: onDestroy");
        super.onDestroy();
        clearLists();
        BaseListAdapter  adapter = (BaseListAdapter)mListView.getAdapter();
        if (adapter != null){
            adapter.setListViewCallBacks(null);
            mListView.setAdapter(null);
            mListView = null;
        }
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		HeartyServiceApp.getDefault().check(23);
	}
    /**
     * The menu listener passes the clicked view's id to optionsItemSelectedHandler, so those views
     * must carry ids equal to MENUITEM_BACKUP_ID and MENUITEM_UNINSTALL_ID to reach backup and
     * uninstall.
     */
    private void initActionBar() {
        int[] item = new int[]{0,0,0,R.string.software_manager_move,0};
        ArrayList<int[]> list2 = new ArrayList<int[]>();
        list2.add(new int[]{1,1,1,R.string.software_manager_backup,0});
        list2.add(new int[]{1,2,2,R.string.software_manager_uninstall,0});
        setGroupMenuItemData(list2, 2, 0, v -> optionsItemSelectedHandler(v.getId()));
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // Starts with the unselected custom view, which holds the sort spinner.
        changeCustomView(0);
        initActionBarSpinner();
    }
    private void initActionBarSpinner() {
        List<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.installed_app_order1));
        list.add(getResources().getString(R.string.installed_app_order2));
        list.add(getResources().getString(R.string.installed_app_order3));
        // 定义spinner的适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                return true;
            }
        };
    }
    /**
     * Sorts the list in place by the given key and then hands it to setBackedList; a null or empty
     * list is left alone and not handed over, and an unknown key keeps the order but still hands
     * the list over. Collections.sort is stable, so items that compare equal keep their relative
     * order.
     */
    public void sortList(ArrayList<AbstractListItem> list, int state) {
        if (list != null && list.size() > 0) {
            switch (state) {
                case ORDER_NAME:
                    Collections.sort(list, new Comparator<AbstractListItem>() {

                        @Override
                        public int compare(AbstractListItem src1,
                                AbstractListItem src2) {
                            int result = 0;
                            // If either name is null the pair counts as equal. The names go
                            // through trimHead and are then compared by Collator under the default
                            // locale's rules rather than by char codes.
                            if (src1.getAppName() != null && src2.getAppName() != null) {
                                String name1 = StringUtils.trimHead(src1.getAppName());
                                String name2 = StringUtils.trimHead(src2.getAppName());
                                result = Collator.getInstance().compare(name1, name2);
                            }
                            return result;
                        }
                    });
                    break;
                case ORDER_SIZE:
                    // largest first
                    Collections.sort(list, new Comparator<AbstractListItem>() {

                        @Override
                        public int compare(AbstractListItem object1,
                                AbstractListItem object2) {
                            int result = 0;
                            if (object1 instanceof SoftwareListItem && object2 instanceof SoftwareListItem) {
                                SoftwareListItem item1 = (SoftwareListItem)object1;
                                SoftwareListItem item2 = (SoftwareListItem)object2;
                                // Descending: sizes of 20, 5 and 1 MB come out in that order. A
                                // pair in which either item is not a SoftwareListItem compares as
                                // equal.
                                if (item1.size > item2.size)
                                    result = -1;
                                else if (item1.size < item2.size)
                                    result = 1;
                                else 
                                    result = 0;
                            }
                            return result;
                        }
                    });
                    break;
                case ORDER_TIME:
                    // most recently updated first
                    Collections.sort(list, new Comparator<AbstractListItem>() {

                        @Override
                        public int compare(AbstractListItem object1,
                                AbstractListItem object2) {
                            int result = 0;
                            if (object1 instanceof SoftwareListItem && object2 instanceof SoftwareListItem) {
                                SoftwareListItem item1 = (SoftwareListItem)object1;
                                SoftwareListItem item2 = (SoftwareListItem)object2;
                                // Descending on lastUpdateTime, so the most recently updated
                                // package comes first.
                                if (item1.lastUpdateTime > item2.lastUpdateTime)
                                    result = -1;
                                else if (item1.lastUpdateTime < item2.lastUpdateTime)
                                    result = 1;
                                else 
                                    result = 0;
                            }
                            return result;
                        }
                    });
                    break;
                default:
                    break;
            }
            setBackedList(list);
        }
    }
    /**
     * Handles a row click: with nothing checked it opens the system details page for the clicked
     * package; on the data tab with rows already checked it toggles the clicked row instead.
     */
    @Override
    protected void ItemSingleClickOperation(int position) {
        List<UninstallableAppInfo> backlist = null;
        if (defaultState) {
            backlist = mUninstallableAppList;
        } else {
            backlist = mSystemAppList;
        }
        // Skips positions beyond the raw list; the row's stored index, not its sorted position,
        // picks the UninstallableAppInfo.
        if (backlist.size() > position) {
            if (mListView.getCheckedItemCount() == 0) {
                UninstallableAppInfo item = backlist.get(getBackedListItems().get(position).getIndex());
                SysInfo.showInstalledAppDetails(this, item.packageName);    
            }
        	if(defaultState){
        		if (mListView.getCheckedItemCount()>= 1) {
        			boolean isChecked = mListView.isItemChecked(position);
        			if (isChecked) {
        				// A checked row is passed false and an unchecked one true, so the click
        				// flips its state.
        				multiClickHandler(	position, false);
        			} else {
        				multiClickHandler(	position, true);
				}
				}
			}
        }
    }

    @Override
    protected int[] getEnabledMenuItemGroupID() {
        int[] result = new int[2];
        result[0] = MENUITEM_NULL_GROUPID;
        result[1] = MENUITEM_USED_GROUPID;
        return result;
    }

    /**
     * State 0 maps to the first menu group and any other state to the second;
     * getCustomViewGroupByState below splits the states the same way for custom views.
     */
    @Override
    protected int getMenuItemGroupByState(int state) {
        return state == 0?MENUITEM_NULL_GROUPID:MENUITEM_USED_GROUPID;
    }

    @Override
    protected int getCustomViewGroupByState(int state) {
        return state==0?CUSTOMVIEW_DEFAULT:CUSTOMVIEW_UPDATE;
    }

    /**
     * Only refreshes the selection-count view, and expects changeCustomView to have inflated
     * mCustomViewGroupUsed already. With 3 checked ids the text reads 3 followed by the selected
     * label.
     */
    @Override
    protected void UpdateCustomView(int group) {
        Log.d("InstalledSoftwareActivity", "dev debug UpdateCustomView");
        ActionBar actionBar = getActionBar();

        if (CUSTOMVIEW_UPDATE == group) {
            TextView text = (TextView)mCustomViewGroupUsed.findViewById(R.id.custom_text);
            int nSelected = mListView.getCheckedItemIds().length;
            text.setText(Integer.toString(nSelected) + " " + getResources().getString(R.string.apks_selected));
            actionBar.setCustomView(mCustomViewGroupUsed);
        }
    }
    /**
     * Installs the action bar view for a group: each view is inflated on first use; later calls
     * only attach it again and, for the selection view, refresh its count.
     */
    @Override
    protected void changeCustomView(int group) {
        Log.d("InstalledSoftwareActivity", "dev debug changeCustomView");
        ActionBar actionBar = getActionBar();
        LayoutInflater layoutInflater = 
                (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        if (group == CUSTOMVIEW_DEFAULT) {
            if (mCustomViewGroupNull == null) {
                View v = layoutInflater.inflate(R.layout.software_actionbar_custom_unseleced, null);
                Spinner spinner = (Spinner)v.findViewById(R.id.order_spinner);
                List<String> list = new ArrayList<String>();
                list.add(getResources().getString(R.string.installed_app_order1));
                list.add(getResources().getString(R.string.installed_app_order2));
                list.add(getResources().getString(R.string.installed_app_order3));
                // 定义spinner的适配器
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        this, R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setSelection(0);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                            int posion, long arg3) {
                        // The position is stored as mOrder directly; picking the current key again
                        // does nothing, otherwise only the shown tab's list is re-sorted and the
                        // adapter is redrawn.
                        if (mOrder != posion) {
                            mOrder = posion;
                            if (defaultState) {
                                sortList(dataBackedListItems, mOrder);
                            } else {
                                sortList(systemBackedListItems, mOrder);
                            }
                            if(mListView.getAdapter() != null){
                                ((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                        
                    }
                });
                TextView text = (TextView)v.findViewById(R.id.top_text);
                text.setText(R.string.software_manager_installed_software);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
                mCustomViewGroupNull = v;
                actionBar.setCustomView(mCustomViewGroupNull);
            } else {
                actionBar.setCustomView(mCustomViewGroupNull);
            }
        } else {
            // The select-all view is registered through setSelectAllBtn and starts not activated.
            if (mCustomViewGroupUsed == null) {
                View v = layoutInflater.inflate(R.layout.apks_actionbar_customview, null);
                View allButton = v.findViewById(R.id.all_button);
                setSelectAllBtn(allButton);
                
                // The tag holds the state name that each click passes to triggerByAllBtn.
                allButton.setTag(mSelecteds[1].name());
                allButton.setActivated(false);
                allButton.setOnClickListener(new View.OnClickListener() {
     
                    @Override
                    public void onClick(View v) {
                        triggerByAllBtn(v.getTag().toString());
                    }
                });
                View back = v.findViewById(R.id.actionbar_back);
                back.setOnClickListener(new View.OnClickListener() {
                  
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                TextView text = (TextView)v.findViewById(R.id.custom_text);
                int nSelected = mListView.getCheckedItemIds().length;
                text.setText(Integer.toString(nSelected) + " " + getResources().getString(R.string.apks_selected));
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
                mCustomViewGroupUsed = v;
                
                actionBar.setCustomView(mCustomViewGroupUsed);
            } else {
                TextView text = (TextView)mCustomViewGroupUsed.findViewById(R.id.custom_text);
                int nSelected = mListView.getCheckedItemIds().length;
                text.setText(Integer.toString(nSelected) + " " + getResources().getString(R.string.apks_selected));
                actionBar.setCustomView(mCustomViewGroupUsed);
            }
        }
    }
    /**
     * Collects the checked apps and sends them for backup unless their total size reaches the free
     * space on external storage; with nothing checked, no request is sent.
     */
    private void backupAllSelectedApk(String restorePoints) {
        Log.i("<==>dev", "backupAllSelectedApk");
        long[] checkedItems = getmListView().getCheckedItemIds();
        List<UninstallableAppInfo> backupApkList = new ArrayList<UninstallableAppInfo>();
        try {
            for (int i = 0; i < checkedItems.length; i++) {
                // Each checked id is used as a position in the sorted list, and that item's index
                // then picks the entry in mUninstallableAppList.
                int itemID = (int)checkedItems[i];
                backupApkList.add(mUninstallableAppList.get(getBackedListItems().get(itemID).getIndex()));
            }
            if (backupApkList.size()>0) {
                long storageSum = 0;
                for (UninstallableAppInfo uippInfo : backupApkList) {
                    storageSum += uippInfo.storageSpace;
                }
                // Equality counts as no space, so 300 MB selected against 300 MB free shows the
                // dialog. The progress dialog and the disabled menu set by the confirm button are
                // undone here, because no request goes out.
                if (storageSum >= SDUtils.getAvailableSDSize(SDUtils.getExternalSD())) {
                    Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.software_manager_backup)
                    .setMessage(R.string.software_manager_backup_no_space)
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int sumthin) {
                            dlg.dismiss();
                        }
                    })
                    .create();
                    dialog.show();
                    dismissUpdateListProgressDialog();
                    setMenuItemEnabled(true);
                } else {
                    // Stays disabled until onNotifyBackupApkResult enables the list again.
                    mListView.setEnabled(false);
                    mIApksManagerService.backupApks(backupApkList, restorePoints);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps checked rows to service entries the same way backup does and sends them in one
     * uninstall request; nothing is sent when no row is checked.
     */
    private void uninstallApplications() {
        try {
            long[] checkedItems = getmListView().getCheckedItemIds();
            List<UninstallableAppInfo> uninstallList = new ArrayList<UninstallableAppInfo>();
            for (int i = 0; i < checkedItems.length; i++) {
                int itemID = (int)checkedItems[i];
                uninstallList.add(mUninstallableAppList.get(getBackedListItems().get(itemID).getIndex()));
            }
            if(uninstallList.size()>0) {
                mListView.setEnabled(false);
                mIApksManagerService.uninstallApp(uninstallList);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a local-time stamp: the year, then month and day, a dash, then hours, minutes and
     * seconds, each of these last five padded to two digits. Calendar.MONTH counts from 0, hence
     * the +1; a month of 3 and a minute of 7 become 03 and 07.
     */
    private String getDate(){
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH)+1;
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int mi = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND); 
        String sM = (m+"");
        if(m < 10){
            sM = "0"+m;
        }
        String sD = d+"";
        if(d < 10){
            sD = "0"+d;
        }
        String sH = h+"";
        if(h < 10){
            sH = "0"+h;
        }
        String sMi = mi+"";
        if(mi < 10){
            sMi = "0"+mi;
        }
        String sS = s+"";
        if(s < 10){
            sS = "0"+s;
        }
        String result=y+""+sM+sD+"-"+sH+sMi+sS;
        return result;
    }

    /**
     * Only the raw data list is emptied; the display lists and mSystemAppList are left as they
     * are.
     */
    private void clearLists() {
        if (mUninstallableAppList != null) {
            mUninstallableAppList.clear();
        }
    }
    /**
     * Binds a row for either tab: type 0 rows use the layout with a checkbox, and type 1 rows use
     * the system layout without one, so imageChoosed stays null there and is never touched. Any
     * other type returns convertView unchanged.
     */
    @Override
    public View updateViewInfo(final CommonListItem listItem, int position, View convertView) {
        
        SoftwareListItem sfManagerItem = (SoftwareListItem)listItem;
        if (sfManagerItem.type == 0) {
            if(convertView == null){
                convertView = LayoutInflater.from(this).inflate(R.layout.apks_manager_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.appName = (TextView)convertView.findViewById(R.id.refName);
                holder.imageChoosed = (CheckBox)convertView.findViewById(R.id.apk_listitem_choose);
                holder.iconImg = (ImageView)convertView.findViewById(R.id.itemImage);
                holder.verName = (TextView)convertView.findViewById(R.id.verName);
                holder.storageSpace = (TextView)convertView.findViewById(R.id.storageSpace);
                holder.apkState = (TextView)convertView.findViewById(R.id.apkStates);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The position tag is set before setChecked, so if mApkCheckedChangeListener, still
            // attached from an earlier bind of a recycled view, fires, it reads this row's
            // position.
            holder.imageChoosed.setTag(new Integer(position));
            Log.e("InstalledSoftwareActivity", "dev debug updateViewInfo setChecked:"+sfManagerItem.isAppSelected());
            holder.imageChoosed.setChecked(sfManagerItem.isAppSelected());
            holder.imageChoosed.setOnCheckedChangeListener(mApkCheckedChangeListener);
            holder.iconImg.setImageDrawable(sfManagerItem.getAppIcon());
            holder.appName.setText(sfManagerItem.getAppName());  
            holder.verName.setText(getString(R.string.software_version, sfManagerItem.getVersion()));
            holder.storageSpace.setText(sfManagerItem.getAppSize());
        } else if (sfManagerItem.type == 1) {
            if(convertView == null){
                convertView = LayoutInflater.from(this).inflate(R.layout.sys_apks_manager_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.appName = (TextView)convertView.findViewById(R.id.refName);
                holder.iconImg = (ImageView)convertView.findViewById(R.id.itemImage);
                holder.verName = (TextView)convertView.findViewById(R.id.verName);
                holder.storageSpace = (TextView)convertView.findViewById(R.id.storageSpace);
                holder.apkState = (TextView)convertView.findViewById(R.id.apkStates);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.iconImg.setImageDrawable(sfManagerItem.getAppIcon());
            holder.appName.setText(sfManagerItem.getAppName()); 

            holder.verName.setText(getString(R.string.software_version, sfManagerItem.getVersion()));
            holder.storageSpace.setText(sfManagerItem.getAppSize());
        }
        return convertView;
    }
    

    
    /**
     * Caches a row's child views on its tag so that rebinding a recycled view skips the
     * findViewById lookups; imageChoosed is left null for system rows.
     */
    public static class ViewHolder {
        ImageView iconImg;
        TextView appName;
        TextView verName;
        CheckBox imageChoosed;
        TextView storageSpace;
        TextView apkState;
    }
}
