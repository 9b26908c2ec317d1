/*
 * Lists the device's non-updated system apps with icon, version and storage size, lets them be
 * sorted by size, update time or name, and opens the system app-details screen when a row is
 * tapped. onCreateView attaches a CommonListAdapter to the shared systemBackedListItems list and
 * starts adapter.loadData with the comparator for mOrder. doInBackground receives the load task,
 * scans the installed packages, and asks the package manager for each kept package's size. It then
 * blocks on the wait monitor until GetStateObserver stores the size and notifies, and publishes
 * the built items to the task in batches that grow over time. updateViewInfo binds each row,
 * updateView switches between the empty text and the list, and sortList reorders the shared list
 * in place.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermissionSettingUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SystemSoftwareFragment extends AbstractApkFragment implements CommonListAdapter.ListViewCallBacks, CommonListAdapter.LoadDataTaskCallBacks {

    /**
     * Package names left out of the list even when they pass the system-app checks in
     * doInBackground; StringUtils.stringEquals tests a package name against this whole array.
     */
    static private final String[] SYSTEM_FILTER_PACKAGE = new String[] {
        "com.android.contacts", "com.android.mms", "com.android.settings", "com.talletia.input",
        "com.talletia.heartyservice", "com.android.providers.downloads",
        "com.talletia.backup.mmi", "com.android.gallery3d", "talletia.com.cn.camera",
        "talletia.com.cn.filer", "com.android.quicksearchbox",
        "com.android.stk", "talletia.com.cn.taskmanager", "com.android.mipop", "com.talletia.videoplayer",
        "talletia.com.cn.gallery3d", "com.android.screen", "com.talletia.lqsoft.launcher", "talletia.com.cn.alarmclock"
    };
    /**
     * Order codes shared by mOrder, sortList and the switch in onCreateView; any other value
     * starts no load in onCreateView and leaves the list unsorted in sortList.
     */
    private static final int ORDER_SIZE = 0;
    private static final int ORDER_TIME = 1;
    private static final int ORDER_NAME = 2;
    private static final String TAG = "InstalledSoftwareActivityBack";
    private InstalledSoftwareFragmentActivity mActivity;
    private TextView emptyTxtView;
    private PackageManager mPackageManager = null;
    private boolean systemBackedListItemsInit = true;
    /**
     * List that backs the adapter: doInBackground clears it at the start of every load, sortList
     * sorts it in place, and click handlers index it by row position, so a list position equals an
     * index here.
     */
    private ArrayList<CommonListItem> systemBackedListItems = null;
    private View mInstruction;
    private ListView mListView = null;
    private int mOrder = ORDER_SIZE;
    private CommonListAdapter adapter = null;
    /**
     * Row views cached in the row's tag; type records which layout was inflated so updateViewInfo
     * inflates again when a recycled row carries a type 0 holder.
     */
    public static class ViewHolder {
        TextView appName;
        ImageView iconImg;
        TextView verName;
        TextView storageSpace;
        TextView apkState;
        Button buttonDisable;
        int type;
    }
    /**
     * Monitor that the loading code waits on after requesting a package's size; GetStateObserver
     * writes storageSpace and calls notify while holding it.
     */
    private final Object wait = new Object();
    /**
     * Byte size of the package being measured: reset to zero before each request, then set by the
     * observer to code + data + cache; it stays zero if the stats arrive null or the request
     * throws.
     */
    private Long storageSpace = (long)0;
    /**
     * Compares names after StringUtils.trimHead using the default-locale Collator; a null name
     * counts as the empty string, so such items sort ahead of named ones.
     */
    private Comparator byName = new Comparator<CommonListItem>() {
        
        @Override
        public int compare(CommonListItem o1, CommonListItem o2) {
            String name1 = "";
            String name2 = "";
            if (null != ((AbstractListItem) o1).getAppName())
                name1 = StringUtils.trimHead(((AbstractListItem) o1).getAppName());
            if (null != ((AbstractListItem) o2).getAppName())
                name2 = StringUtils.trimHead(((AbstractListItem) o2).getAppName());
            return Collator.getInstance().compare(name1, name2);
        }
    };
    /**
     * Newest first: the larger lastUpdateTime returns -1, so 200 versus 100 puts the 200 item
     * first; a pair that is not both SoftwareListItem compares equal.
     */
    private Comparator byTime = new Comparator<CommonListItem>() {
        
        @Override
        public int compare(CommonListItem o1, CommonListItem o2) {
            int ret = 0;
            if (o1 instanceof SoftwareListItem && o2 instanceof SoftwareListItem) {
                SoftwareListItem item1 = ((SoftwareListItem) o1);
                SoftwareListItem item2 = ((SoftwareListItem) o2);
                if (item1.lastUpdateTime > item2.lastUpdateTime)
                    ret = -1;
                else if (item1.lastUpdateTime < item2.lastUpdateTime)
                    ret = 1;
            }
            return ret;
        }
    };
    /**
     * Largest first, by the same pattern as byTime: a size of 5000 against 2000 returns -1, so the
     * 5000 item comes first; equal sizes or non-SoftwareListItem pairs return 0.
     */
    private Comparator bySize = new Comparator<CommonListItem>() {
        
        @Override
        public int compare(CommonListItem o1, CommonListItem o2) {
            int ret = 0;
            if (o1 instanceof SoftwareListItem && o2 instanceof SoftwareListItem) {
                SoftwareListItem item1 = ((SoftwareListItem) o1);
                SoftwareListItem item2 = ((SoftwareListItem) o2);
                if (item1.size > item2.size)
                    ret = -1;
                else if (item1.size < item2.size)
                    ret = 1;
            }
            return ret;
        }
    };

    @Override
    protected void BroadcastReceiverOperation(Context context, Intent intent) {
        
    }

    @Override
    protected void ServiceConnectedOperation() {
        
    }
    
    /**
     * The cast needs the host to be an InstalledSoftwareFragmentActivity, or it throws
     * ClassCastException. The cached PackageManager is used by every enable-state and package
     * query below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (InstalledSoftwareFragmentActivity) getActivity();
        // Turns off the inherited needConnectService flag for this fragment.
        needConnectService = false;
        mPackageManager = mActivity.getPackageManager();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i("<==>ui", this + "; onCreate");
        View view = inflater.inflate(R.layout.installed_soft_view_sys_fragment, container, false);
        emptyTxtView = (TextView) view.findViewById(R.id.emptyTxt);
        mInstruction = view.findViewById(R.id.software_instruction);
        mListView  = (ListView)view.findViewById(R.id.apks_manager_list);
        // The list stays hidden until updateView reports that there is data.
        mListView.setVisibility(View.GONE);
        adapter = new CommonListAdapter(mActivity, null);
        adapter.setListViewCallBacks(this);
        // A fresh list is created and handed to the adapter before loading starts, so
        // doInBackground and sortList work on the same instance the adapter shows.
        systemBackedListItems = new ArrayList<CommonListItem>();
        adapter.setItems(systemBackedListItems);
        mListView.setAdapter(adapter);
        mListView.setEnabled(true);
        mListView.setOnItemClickListener(new OnItemSingleClickListener());
        
        // A security extension version of -1 selects the not-supported instruction text; any other
        // value shows the normal instruction.
        if(PermissionSettingUtils.getInstance()
                .getSecurityExtentionVersion() == -1){
            ((TextView)mInstruction).setText(R.string.software_instruction_notsupport_text);
        }
        else{
            ((TextView)mInstruction).setText(R.string.system_software_instruction_text);
        }
        
        Log.i(TAG,"onCreateView mOrder=" + mOrder);
        // mOrder starts at ORDER_SIZE and nothing here changes it, so the first load uses bySize.
        switch (mOrder) {
            case ORDER_SIZE:
                adapter.loadData(this,bySize);
                break;
            case ORDER_TIME:
                adapter.loadData(this,byTime);
                break;
            case ORDER_NAME:
                adapter.loadData(this,byName);
                break;
        }
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs the app-wide check with this fragment's fixed code on every resume.
        HeartyServiceApp.getDefault().check(23);
    }
    
    @Override 
    public void onDestroy(){
        super.onDestroy();
        // Stops the load started in onCreateView; doInBackground checks task.isCancelled after
        // each kept package and returns null once it is set.
        adapter.cancelLoadData();
    }

    
    /**
     * Returns without change when the list is null or empty. Otherwise it sorts in place and
     * notifies the adapter so the visible rows redraw; an unknown order still triggers the notify.
     */
    public void sortList(int order) {
        Log.i(TAG,"sortList systemitems 1111");
        if((systemBackedListItems == null) || (systemBackedListItems.size() <= 0)){
            return;
        }
        switch (order) {
        case ORDER_TIME:
            Collections.sort(systemBackedListItems, byTime);
            break;
        case ORDER_SIZE:
            Collections.sort(systemBackedListItems, bySize);
            break;
        case ORDER_NAME:
            Collections.sort(systemBackedListItems, byName);
            break;
        }

        
        Log.i(TAG,"sortList systemitems 1111");
        if(mListView.getAdapter() != null)
            ((CommonListAdapter)mListView.getAdapter()).notifyDataSetChanged(); 
        
    }


    @Override
    public View updateViewInfo(CommonListItem _item, int i, View convertView, ViewGroup parent) {
        SoftwareListItem sfManagerItem = (SoftwareListItem)_item;
        if(sfManagerItem.type == 1){
            ViewHolder holder;
            if(convertView == null || ((ViewHolder)convertView.getTag()).type == 0){
                convertView = LayoutInflater.from(mActivity).inflate(
                        R.layout.sys_apks_manager_list_item, null);
                holder = new ViewHolder();       
                holder.appName = (TextView) convertView.findViewById(R.id.refName);
                holder.iconImg = (ImageView) convertView.findViewById(R.id.itemImage);
                holder.verName = (TextView) convertView.findViewById(R.id.verName);
                holder.buttonDisable = (Button) convertView.findViewById(R.id.sys_app_disable_btn);
                holder.storageSpace = (TextView)convertView.findViewById(R.id.storageSpace);
                holder.apkState = (TextView)convertView.findViewById(R.id.apkStates);
                holder.type = 1;
                convertView.setTag(holder);
            }else{
                 holder = (ViewHolder) convertView.getTag();
            }
            holder.iconImg.setImageDrawable(sfManagerItem.getAppIcon());
            holder.appName.setText(sfManagerItem.getAppName());
            // The version is inserted into the software_version format string.
            holder.verName.setText(getString(R.string.software_version,sfManagerItem.getVersion()));
            holder.storageSpace.setText(sfManagerItem.getAppSize());
            // The disable button is always hidden in these rows, so DisableBtnOnClickListener is
            // not reached from them.
            holder.buttonDisable.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Toggles the enabled state of the package at list index poss. An ENABLED or DEFAULT package
     * becomes DISABLED_USER, and a DISABLED or DISABLED_USER package becomes ENABLED. Any other
     * state is left as is.
     */
    private void disableSelected(int poss,int dataorsys) {
       
        try  {
            SoftwareListItem sfManagerItem = (SoftwareListItem)systemBackedListItems.get(poss);
            String package_name = sfManagerItem.getPackageName();
            
            if (mPackageManager != null) {
                try {
                    if (mPackageManager.getApplicationEnabledSetting(package_name) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
                        mPackageManager.getApplicationEnabledSetting(package_name) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                        Log.e("AppToggle", "app disable");
	                        mPackageManager.setApplicationEnabledSetting(package_name, 
	                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
                    } else if (mPackageManager.getApplicationEnabledSetting(package_name) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                            mPackageManager.getApplicationEnabledSetting(package_name) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                        Log.e("AppToggle", "app enable");
                        mPackageManager.setApplicationEnabledSetting(package_name, 
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
                    }
                } catch (SecurityException e) {
                    Log.d(TAG,"java.lang.SecurityException: Permission Denial: attempt to change component state");
                }
            }
		} catch (Exception e) {
			Log.e(TAG, "Failed to change application enabled state", e);
		}
    }
    
    /**
     * Opens the system app-details screen for the tapped package; a position past the end of the
     * list is ignored, which can happen after doInBackground clears the list.
     */
    private class OnItemSingleClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                long id) {
            if(systemBackedListItems.size() > pos){
                SysInfo.showInstalledAppDetails(mActivity,((SoftwareListItem)systemBackedListItems.get(pos)).getPackageName());
            }
        }
    }
    
    /**
     * The button's tag holds the row position as a string. For a system app that is enabled, a
     * confirmation dialog runs before disabling; otherwise the app is toggled at once. The data
     * button toggles without a dialog.
     */
    protected class DisableBtnOnClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.sys_app_disable_btn:
            { 
                SoftwareListItem sfManagerItem = (SoftwareListItem)systemBackedListItems.get(Integer.parseInt(v.getTag().toString()));
                String package_name = sfManagerItem.getPackageName();
                // Held in a final local so the dialog's positive-button listener can capture it.
                final int selected = Integer.parseInt(v.getTag().toString());
                if (mPackageManager.getApplicationEnabledSetting(package_name) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
                        mPackageManager.getApplicationEnabledSetting(package_name) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    AlertDialog d = new AlertDialog.Builder(mActivity)
                       .setTitle(mActivity.getString(R.string.app_disable_warning_dialog_title))
                       .setMessage(mActivity.getString(R.string.app_disable_warning_dialog_text))
                       .setPositiveButton(R.string.app_disable_positive_button, new DialogInterface.OnClickListener() {

                           public void onClick(DialogInterface dialog, int which) {
                              disableSelected(selected, 1);              
                               dialog.dismiss();
                               // Notifies again here because the notify at the end of onClick runs
                               // while the dialog is still open, before the user chooses.
                               if(mListView.getAdapter() != null)
                                   ((CommonListAdapter)mListView.getAdapter()).notifyDataSetChanged();
                           }

                       })
                        .setNegativeButton(R.string.app_disable_negative_button, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();
                            }

                        })
                       .setCancelable(true)
                       .create();
                    d.show();
                } else {
                    disableSelected(selected, 1);              
                }
                break;
            }
            case R.id.data_app_disable_btn:
                disableSelected(Integer.parseInt(v.getTag().toString()),0);
                break;
            default:
                break;
            }
                if(mListView.getAdapter() != null)
                    ((CommonListAdapter)mListView.getAdapter()).notifyDataSetChanged();
        }
    }
    
    protected View.OnClickListener DisableOnClickListener = new DisableBtnOnClickListener();
    
    @Override
    public void onNotifyProgress(String namekey, String roundName) {
        
        
    
    }
    /**
     * Builds SoftwareListItem rows for every kept package and publishes them to the task in
     * batches. Returns true when the scan finishes, false if a wait is interrupted, and null if
     * the task is cancelled.
     */
    @Override
    public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {
        Log.i(TAG,"doInBackground 111");
        
        // Empties the shared list so a reload does not keep rows from an earlier load.
        systemBackedListItems.clear();
        
        List<PackageInfo> packageInfos = mPackageManager
                .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        int pkgcount = packageInfos.size();
        // Batch limit: a quarter of the package count, but at least 4. range starts at 1 and grows
        // by 4 after each publish until it reaches DiffNum. For 100 packages, DiffNum is 25 and
        // batches hold 1, 5, 9, 13, 17, 21, then 25 items each.
        int DiffNum = pkgcount / 4;
        if (DiffNum < 4)
            DiffNum = 4;       
        int range =1;
        
        List<SoftwareListItem> items = new ArrayList<SoftwareListItem>();
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo pinfo = packageInfos.get(i);
            try {
                ApplicationInfo ainfo = mPackageManager.getApplicationInfo(
                        pinfo.packageName, 0);
                Intent intent = mPackageManager
                        .getLaunchIntentForPackage(pinfo.packageName);

                // only non-updated system apps that are launchable or disabled, minus the filter list
                if (((intent != null) || !ainfo.enabled)
                        && ((ainfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        && ((ainfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
                        && (!StringUtils.stringEquals(pinfo.packageName, SYSTEM_FILTER_PACKAGE))) {

                    // Arguments for getPackageSizeInfo(packageName, observer), which LoadMethodEx
                    // calls by name; each package gets its own observer.
                    Object[] args = {
                            pinfo.packageName, new GetStateObserver()
                    };
                    storageSpace = (long)0;
                    // The lock is taken before the request so the observer's notify cannot happen
                    // before this thread waits. The observer needs the same lock, so it proceeds
                    // only once wait releases it. If the request throws, the wait is skipped and
                    // the size stays 0.
                    synchronized (wait) {
                        try {
                            LoadMethodEx.Load("android.content.pm.PackageManager",
                                    mPackageManager,
                                    "getPackageSizeInfo", args);
                            try {
                                wait.wait();
                            } catch (InterruptedException e) {
                                Log.e("20140401", "InterruptedException 2");
                                // An interrupt ends the whole load and returns false; items
                                // already collected in the current batch are not published.
                                return false;
                            } catch (Exception e) {
                                Log.e("20140401", "Exception 2");
                            }
                        } catch (Exception et) {
                            Log.e("20140401", "Exception e2");
                        }
                    }

                    PackageInfo pInfo = mPackageManager.getPackageInfo(
                            pinfo.packageName, 0);
                    // Carries the formatted size for display, plus the raw size and lastUpdateTime
                    // that bySize and byTime read. Type 1 makes updateViewInfo bind the item.
                    SoftwareListItem backedListItem = new SoftwareListItem(
                            pinfo.versionName,
                            mPackageManager.getApplicationLabel(ainfo).toString(),
                            pinfo.packageName,
                            mPackageManager.getApplicationIcon(ainfo),
                            Formatter.formatFileSize(HeartyServiceApp.getDefault(), storageSpace),
                            false,
                            false,
                            pInfo.lastUpdateTime,
                            storageSpace,
                            1
                            );

                    items.add(backedListItem);

                    // Cancellation is checked after each kept package; returning null drops the
                    // pending batch.
                    if (task.isCancelled()) {
                        return null;
                    }
                    if (items.size() >= range) {                                          
                        SoftwareListItem[] temp = new SoftwareListItem[items
                        .size()];                                                     
                        task.publishItem((CommonListItem[])items.toArray(temp));                                  
                        items.clear();                                                              
                        if ((range + 4) < DiffNum) {                       
                                range += 4;                                
                            }
                        else {
                           range = DiffNum;
                        }                         
                    }
                } else {
                    continue;
                }
            } catch (Exception e) {
                Log.e("20140401", "Exception e3");
                continue;
            }
    
        }
    
        if (task.isCancelled()) {                                         
            return null;
        }
        
        // Publishes the leftover items that never filled the last batch limit.
        if(items.size() > 0)                                             
        {
            SoftwareListItem[] list = new SoftwareListItem[items.size()];  
            task.publishItem((CommonListItem[])items.toArray(list));                  
        }
        
        
        if (!task.isCancelled()) {
            systemBackedListItemsInit = true;
            Log.e("20140401", "systemBackedListItemsInit = true");
        }
        
        
        return true;
    }
    
    /**
     * Measures and builds one item the same way as the loop in doInBackground, but publishes it
     * alone at once. Returns false on interrupt, and lets NameNotFoundException from
     * getPackageInfo propagate.
     */
    private boolean loadSystemApps(CommonListAdapter.LoadDataTask task,PackageInfo pinfo,ApplicationInfo ainfo) throws PackageManager.NameNotFoundException{
        
    
        Object[] args = {
                pinfo.packageName, new GetStateObserver()
        };
        storageSpace = (long)0;
        synchronized (wait) {
            try {
                LoadMethodEx.Load("android.content.pm.PackageManager",
                        mPackageManager,
                        "getPackageSizeInfo", args);
                try {
                    wait.wait();
                } catch (InterruptedException e) {
                    Log.e("20140401", "InterruptedException 2");
                    return false;
                } catch (Exception e) {
                    Log.e("20140401", "Exception 2");
                }
            } catch (Exception et) {
                Log.e("20140401", "Exception e2");
            }
        }
    
        PackageInfo pInfo = mPackageManager.getPackageInfo(
                pinfo.packageName, 0);
        SoftwareListItem backedListItem = new SoftwareListItem(
                pinfo.versionName,
                mPackageManager.getApplicationLabel(ainfo).toString(),
                pinfo.packageName,
                mPackageManager.getApplicationIcon(ainfo),
                Formatter.formatFileSize(HeartyServiceApp.getDefault(), storageSpace),
                false,
                false,
                pInfo.lastUpdateTime,
                storageSpace,
                1
                );
    
        task.publishItem(backedListItem);
        return true;
    }

    @Override
    public void onPreExecute() {
    
    }
    
    /**
     * Shows the empty text and hides the list when isEmpty is true, and the reverse otherwise.
     * Null checks allow calls before onCreateView has set the views.
     */
    @Override
    public void updateView(boolean isEmpty) {
        Log.i(TAG,"updateView isEmpty="+isEmpty);
        if(isEmpty){
            if(emptyTxtView != null){
                emptyTxtView.setVisibility(View.VISIBLE);
            }
            if(mListView != null){
                mListView.setVisibility(View.GONE);
            }
        }else{
            if(emptyTxtView != null){
                emptyTxtView.setVisibility(View.GONE);
            }
            if(mListView != null){
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Receives the size result for one request. It calls notify whether or not the request
     * succeeded, so the waiting thread always resumes, keeping a size of 0 when pStats is null.
     */
    private class GetStateObserver extends IPackageStatsObserver.Stub {

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                throws RemoteException {
            synchronized (wait) {
                if (pStats != null) {
                    // Total footprint is code plus data plus cache bytes; for example, 10 + 4 + 1
                    // MB gives 15 MB before formatting.
                    storageSpace = pStats.codeSize + pStats.dataSize
                            + pStats.cacheSize;
                }
                wait.notify();
            }

        }

    }
    
}
