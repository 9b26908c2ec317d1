/*
 * Shows the storage that can be reclaimed as an expandable list of up to three groups: app caches,
 * APK files whose owner app is gone, and APK files whose owner app is installed, all built from
 * lists held by SpeedupSettingUtils. On resume the activity binds the speed-up service. It then
 * either builds the list at once or, when HeartyServiceApp reports the scan state as true, shows a
 * waiting state and builds the list when the scan-completed broadcast arrives. Tapping a row's
 * state icon sends that one item to the bound service, lowers the matching running total and
 * removes the row, while the clear button hands off to OneKeySpeedActivity and closes this screen.
 * The bind, callback registration and receiver made in onResume are all undone in onPause, and
 * group clicks keep at most one group expanded, tracked by sign.
 */
package com.talletia.heartyservice.speedup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.AutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.datatype.SpeedType;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own listener: onClick serves the clear button while it is enabled, onGroupClick
 * replaces the list's default expand and collapse, and onChildClick leaves row taps to the list.
 */
public class GarbageClearedActivity extends Activity implements
        View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    private View clearBtn = null;
    private TextView garbageNumberLabel = null;
    private TextView clearBtnText;
    private ExpandableListView mListView;
    /**
     * Created anew by adapterInit on each list build; the row click listeners read this field at
     * click time, so they act on whichever adapter is bound then.
     */
    GarbageClearedAdapter adapter = null;
    /**
     * Groups in display order (cache, deleted APK, installed APK), with any empty group left out;
     * the adapter holds this same list object and removes entries from it directly.
     */
    List<GarbageListItem> listItems = null;
    /**
     * Byte totals behind the group titles; they are loaded from SpeedupSettingUtils in
     * listViewInit and reduced by an item's size after each single-item clear that returns without
     * a RemoteException.
     */
    private long total_cache = 0;
    private long total_deleted_apk_file = 0;
    private long total_installed_apk_file = 0;
    /**
     * Monitor that the service callbacks take while handling a list update.
     */
    private Object lock = new Object();
    /**
     * True only until the first service connection, which then skips asking the service to list
     * caches and files; onPause also clears it, so every connection after a pause asks for fresh
     * lists.
     */
    private boolean init = true;
    private PackageManager packageManager = null;
    /**
     * Non-null from onResume until onPause; onPause checks it before unregistering and unbinding,
     * and the Idler rebinds only while it is set.
     */
    private ServiceConnection mSpeedUpServiceConnection = null;
    /**
     * One-shot idle handler; onPause removes it from the main queue so it cannot rebind after the
     * activity is paused.
     */
    private Idler mIdler = new Idler();
    /**
     * Service interface set on connect and cleared on disconnect; row clicks do nothing while it
     * is null.
     */
    private ISpeedUpService mISpeedUpService = null;
    /**
     * Set only while waiting for the scan-completed broadcast; onPause unregisters it and clears
     * the field, so null means no receiver is registered.
     */
    private AppFileScanReceiver mReceiver;
    /**
     * Position of the group the user has expanded, or -1 when none is; adapterInit sets it to 0
     * when it expands the first group.
     */
    private int sign = -1;
    /**
     * Rotation loaded by eventInit; it runs on ic_speed from each resume until
     * switchClearBtnState(true) clears it.
     */
    private Animation animation = null;
    private ImageView ic_speed = null;

    @Override
    protected void onResume() {
        super.onResume();
        // eventInit in onCreate must already have set ic_speed and animation, or this call throws
        // a NullPointerException.
        ic_speed.startAnimation(animation);
        // A new connection object is made on each resume because onPause unbinds the previous one
        // and sets the field to null.
        mSpeedUpServiceConnection = new SpeedUpServiceConnection();
        Intent intentSpeedUpService = new Intent(
                "com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
        // Restricting the action intent to this package lets bindService accept it, since recent
        // platform releases reject implicit service intents.
        intentSpeedUpService.setPackage("com.talletia.heartyservice");
        bindService(intentSpeedUpService, mSpeedUpServiceConnection,
                Context.BIND_AUTO_CREATE);
        // if appfile scan not complete, register receiver to handle it
        if (!HeartyServiceApp.getDefault().getAppFileScanState()) {
            // When the state is false the stored lists are used right away, and listViewInit
            // enables the button at its end.
            listViewInit();
        } else {
            // Until the broadcast arrives, the button has no listener, the label shows the waiting
            // text and ic_speed keeps spinning.
            switchClearBtnState(false);
            mReceiver = new AppFileScanReceiver();
            IntentFilter intentFilter = new IntentFilter(
                    "com.talletia.heartyservice.intent.action.appfile_scan_completed");
            // The receiver stays registered after it fires and is removed only in onPause; every
            // broadcast received before then rebuilds the list from scratch.
            registerReceiver(mReceiver, intentFilter);
        }
    }

    // receive appfile scan complete and then init listview
    private class AppFileScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Delivered on the main thread, as registerReceiver without a handler does, so
            // listViewInit can touch views directly.
            listViewInit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Looper.myQueue().removeIdleHandler(mIdler);
        // Clearing init here makes the connection made on the next resume request new cache and
        // file lists from the service.
        this.init = false;
        if (null != mSpeedUpServiceConnection) {
            try {
                // The callback is unregistered before unbinding, while the binder is still held; a
                // RemoteException is only printed and unbinding still goes ahead.
                if (mISpeedUpService != null) {
                    try {
                        mISpeedUpService
                                .unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Any exception from unbinding is swallowed, and the finally block nulls the
                // connection in every case, so a later onPause skips this block.
                unbindService(mSpeedUpServiceConnection);
            } catch (Exception e) {
            } finally {
                mSpeedUpServiceConnection = null;
            }
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_garbage_clear);
        ActionBar actionBar = getActionBar();
        // The title depends only on XmlParseUtils.isForeignVersion().
        if (XmlParseUtils.isForeignVersion()) {
            actionBar.setTitle(R.string.cache_clean);
        } else {
            actionBar.setTitle(R.string.gabage_cleared);
        }
        actionBar.setNavigationMode(8);
        // Replaces all display options at once, leaving only the title shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        packageManager = getPackageManager();
        garbageNumberLabel = (TextView) findViewById(R.id.garbage_number_label);
        // Must run here, before the first onResume, because onResume and switchClearBtnState use
        // the views and animation it looks up.
        eventInit();
    }

    // true: switch button mode, false: scanning mode
    private void switchClearBtnState(boolean type) {
        // Enabled mode attaches this activity as the click handler and stops the spin; waiting
        // mode detaches it, so taps during the scan do nothing, and leaves the animation running.
        if (type) {
            clearBtnText.setText(R.string.clear_right_now);
            clearBtn.setOnClickListener(this);
            ic_speed.clearAnimation();
        } else {
            garbageNumberLabel.setText(R.string.garbage_title_msg_wait);
            clearBtnText.setText(R.string.garbage_title_btn_wait);
            clearBtn.setOnClickListener(null);
        }
    }

    /**
     * 加载界面
     */
    protected void listViewInit() {
        // Each call builds a fresh group list and a new adapter, so a second build replaces the
        // first instead of adding to it.
        listItems = new ArrayList<GarbageListItem>();
        List<AppCacheInfo> list_cache = SpeedupSettingUtils
                .getAppCacheInfoList();
        // The header total comes from getAppCache(), not from summing the rows below, so entries
        // skipped for an unknown package still count in it.
        total_cache = SpeedupSettingUtils.getAppCache();
        String str = getString(R.string.garbage_number_txt, Formatter
                .formatFileSize(HeartyServiceApp.getDefault(), total_cache));
        garbageNumberLabel.setText(str);
        GarbageListItem cacheItem = new GarbageListItem();
        cacheItem.type = GarbageListItem.TYPE_CACHE;
        cacheItem.items = new ArrayList<GarbageChildItem>();
        cacheItem.name = getString(R.string.garbage_title, Formatter
                .formatFileSize(HeartyServiceApp.getDefault(), total_cache));
        cacheItem.subhead = getString(R.string.garbage_subhead);
        // An unknown package name skips only that entry. Any other exception abandons the whole
        // cache group, including children already collected.
        try {
            Iterator<AppCacheInfo> iterator = list_cache.iterator();
            while (iterator.hasNext()) {
                AppCacheInfo appCacheInfo = iterator.next();
                ApplicationInfo appInfo;
                try {
                    appInfo = packageManager.getApplicationInfo(
                            appCacheInfo.packageName,
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w("Garbage", "cache package not found: "
                            + appCacheInfo.packageName, e);
                    continue;
                }
                String appName = packageManager.getApplicationLabel(appInfo).toString();
                Drawable appIcon = packageManager.getApplicationIcon(appInfo);
                String cacheSize = Formatter.formatFileSize(HeartyServiceApp
                        .getDefault(), appCacheInfo.cache);
                // Cache rows get a null subhead, so getChildView shows their size text in the
                // subhead field; the AppCacheInfo rides along as the tag for the later clear call.
                GarbageChildItem childItem = new GarbageChildItem(
                        GarbageListItem.TYPE_CACHE, appIcon, appName,
                        null, cacheSize, appCacheInfo);
                cacheItem.items.add(childItem);
            }
            // Added only with at least one child, so the list never shows an empty cache header.
            if (cacheItem.items.size() > 0) {
                listItems.add(cacheItem);
            }
        } catch (Exception e) {
        }
        List<AppFileInfo> list_file = SpeedupSettingUtils
                .getStandardAppFileInfoList();
        // Both APK totals come from SpeedupSettingUtils, not from the files listed below.
        total_deleted_apk_file = SpeedupSettingUtils
                .getStandardDeletedAppFileSize();
        total_installed_apk_file = SpeedupSettingUtils
                .getStandardExistAppFileSize();
        GarbageListItem deletedApkFileItem = new GarbageListItem();
        deletedApkFileItem.type = GarbageListItem.TYPE_DELETED_APK_FILE;
        deletedApkFileItem.items = new ArrayList<GarbageChildItem>();
        String temp = Formatter.formatFileSize(
                HeartyServiceApp.getDefault(), total_deleted_apk_file);
        // Only when the formatter output is exactly the string "0.00 B" is it replaced by "0.01
        // B"; this applies to the initial deleted-APK title alone, since the title rebuilt after a
        // row clear uses the formatter output unchanged.
        if (temp.equals("0.00 B")) {
            temp = "0.01 B";
        }
        deletedApkFileItem.name = getString(R.string.deleted_apk_file_title,
                temp);
        deletedApkFileItem.subhead = getString(R.string.deleted_apk_file_subhead);
        GarbageListItem installedApkFileItem = new GarbageListItem();
        installedApkFileItem.type = GarbageListItem.TYPE_INSTALLED_APK_FILE;
        installedApkFileItem.items = new ArrayList<GarbageChildItem>();
        installedApkFileItem.name = getString(
                R.string.installed_apk_file_title,
                Formatter.formatFileSize(HeartyServiceApp.getDefault(),
                        total_installed_apk_file));
        installedApkFileItem.subhead = getString(R.string.installed_apk_file_subhead);
        // Any unexpected exception from one file drops both APK groups, because the adds come
        // after the loop.
        try {
            // Each file goes to one of the two APK groups by its exist flag: 0 sends it to the
            // deleted group, any other value to the installed group.
            Iterator<AppFileInfo> iterator = list_file.iterator();
            while (iterator.hasNext()) {
                AppFileInfo appFileInfo = iterator
                        .next();
                String size = Formatter.formatFileSize(HeartyServiceApp
                        .getDefault(), appFileInfo.fileSize);
                if (appFileInfo.exist == 0) {
                    Drawable appIcon = getResources().getDrawable(
                            R.drawable.app_delete);
                    String subhead;
                    // Duplicate labels are folded through the set, so the size checked below
                    // counts distinct labels.
                    HashSet<String> labelSet = new HashSet<String>();
                    Iterator<String> labelIterator = appFileInfo.lables.iterator();
                    while (true) {
                        if (!labelIterator.hasNext())
                            break;
                        String lable = labelIterator.next();
                        labelSet.add(lable);
                    }
                    // Example: labels [A, A] give one distinct label and the one-label string with
                    // A; labels [A, B, A] give the prefix string followed by A,B or B,A in the
                    // set's unspecified order; an empty label list gives the prefix alone.
                    if (labelSet.size() == 1) {
                        subhead = getString(R.string.apk_file_subhead_1,
                                appFileInfo.lables.get(0));
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append(getString(R.string.apk_file_subhead_2));
                        int i = 0;
                        Iterator<String> labelSetIterator = labelSet.iterator();
                        while (true) {
                            if (labelSetIterator.hasNext()) {
                                String lable = labelSetIterator.next();
                                if (i++ == 0) {
                                    builder.append(lable);
                                } else {
                                    builder.append(",").append(lable);
                                }
                            } else {
                                subhead = builder.toString();
                                break;
                            }
                        }
                    }
                    // APK rows use the file path as their name and always carry a subhead, so
                    // their size string is kept on the item but never displayed.
                    GarbageChildItem childItem = new GarbageChildItem(
                            GarbageListItem.TYPE_DELETED_APK_FILE, appIcon,
                            appFileInfo.path, subhead, size, appFileInfo);
                    deletedApkFileItem.items.add(childItem);
                } else {
                    Drawable appIcon = null;
                    HashSet<String> labelSet = new HashSet<String>();
                    Iterator<String> labelIterator = appFileInfo.exist_lables.iterator();
                    while (true) {
                        if (!labelIterator.hasNext())
                            break;
                        String lable = labelIterator.next();
                        labelSet.add(lable);
                    }
                    String subhead;
                    if (labelSet.size() == 1) {
                        // With a single distinct label, the icon comes from the first installed
                        // package name. If that package cannot be resolved, the default icon is
                        // used.
                        try {
                            // Reads exist_names.get(0) for the icon while the subhead below reads
                            // exist_lables.get(0); the two lists are indexed separately.
                            ApplicationInfo appInfo = packageManager
                                    .getApplicationInfo(
                                            appFileInfo.exist_names.get(0),
                                            PackageManager.GET_META_DATA);
                            appIcon = packageManager.getApplicationIcon(appInfo);
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.w("Garbage", "apk owner package not found", e);
                            appIcon = packageManager.getDefaultActivityIcon();
                        }
                        subhead = getString(R.string.apk_file_subhead_1,
                                appFileInfo.exist_lables.get(0));
                    } else {
                        // Two or more distinct owner labels, or none at all, show the shared
                        // folder drawable instead of an app icon.
                        appIcon = getResources().getDrawable(
                                R.drawable.fold_gongyong);
                        StringBuilder builder = new StringBuilder();
                        builder.append(getString(R.string.apk_file_subhead_2));
                        int i = 0;
                        Iterator<String> labelSetIterator = labelSet.iterator();
                        while (true) {
                            if (labelSetIterator.hasNext()) {
                                String lable = labelSetIterator.next();
                                if (i++ == 0) {
                                    builder.append(lable);
                                } else {
                                    builder.append(",").append(lable);
                                }
                            } else {
                                subhead = builder.toString();
                                break;
                            }
                        }
                    }
                    GarbageChildItem childItem = new GarbageChildItem(
                            GarbageListItem.TYPE_INSTALLED_APK_FILE, appIcon,
                            appFileInfo.path, subhead, size, appFileInfo);
                    installedApkFileItem.items.add(childItem);
                }
            }
            // Appended after the cache group, so group positions run cache, deleted, installed,
            // shifting up when an earlier group is left out.
            if (deletedApkFileItem.items.size() > 0) {
                listItems.add(deletedApkFileItem);
            }
            if (installedApkFileItem.items.size() > 0) {
                listItems.add(installedApkFileItem);
            }
        } catch (Exception e) {
        }
        // The adapter is bound before the button is enabled, so a clear tap always finds a built
        // list.
        adapterInit(listItems, R.id.garbage_clear_list);
        switchClearBtnState(true);
    }

    protected void adapterInit(List<GarbageListItem> listItems, int listViewId) {
        // Wraps listItems directly, so removals through removeViewInList also change the
        // activity's list.
        adapter = new GarbageClearedAdapter(listItems);
        mListView = (ExpandableListView) findViewById(listViewId);
        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnGroupClickListener(this);
        mListView.setOnChildClickListener(this);
        // With at least one group, the first is expanded and selected and sign records it, so the
        // next group click collapses or switches from it; with no groups, sign keeps its previous
        // value.
        if (listItems.size() > 0) {
            mListView.expandGroup(0);
            mListView.setSelectedGroup(0);
            sign = 0;
        }
    }

    /**
     * 事件初始化
     */
    private void eventInit() {
        clearBtn = findViewById(R.id.key);
        clearBtnText = (TextView) findViewById(R.id.garbage_clear_btn);
        ic_speed = (ImageView) findViewById(R.id.ic_speed);
        // The loaded animation is cast to AnimationSet, so the resource's root element must be a
        // set or the cast throws ClassCastException.
        animation = (AnimationSet) AnimationUtils.loadAnimation(this,
                R.anim.exam_rotate_anim);
    }

    /**
     * onClick事件响应
     *
     * @param v
     */
    public void onClick(View v) {
        Intent retIntent = null;
        // Only the clear button id is handled; any other id leaves retIntent null and the method
        // does nothing.
        int id = v.getId();
        switch (id) {
            case R.id.key:
                // Nothing is handed off when the cache total is zero or less and
                // getDeletedAppFileInfoListSize() is zero or less; the installed-APK total is not
                // part of this check.
                if (total_cache <= 0 && SpeedupSettingUtils.getDeletedAppFileInfoListSize() <= 0) {
                    Toast.makeText(this, R.string.do_not_need_clear_cache,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                retIntent = new Intent(this, OneKeySpeedActivity.class);
                // The action carries the SpeedType constant's name as a plain string.
                retIntent.setAction(SpeedType.GARBAGECLEARED.name());
                break;
        }
        /**
         * 增加对于retIntent内容的判断，如果为null就说明本类无法处理...
         */
        if (StringUtils.isObjNotNull(retIntent)) {
            startActivity(retIntent);
            // This screen finishes after the hand-off, so leaving OneKeySpeedActivity does not
            // return here.
            finish();
        }
    }

    /**
     * Inflates with attachToRoot true, so the inflated views become children of the given
     * RelativeLayout and are found later with findViewById on that wrapper.
     */
    protected void layoutInit(RelativeLayout speedItemLayout, int listItemId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(listItemId, speedItemLayout, true);
    }

    /**
     * Every lookup indexes listItems and each group's items directly, so a position that no longer
     * exists throws IndexOutOfBoundsException.
     */
    public class GarbageClearedAdapter extends BaseExpandableListAdapter {
        private List<GarbageListItem> listItems;

        public GarbageClearedAdapter(List<GarbageListItem> listItems) {
            this.listItems = listItems;
        }

        public Object getChild(int groupPosition, int childPosition) {
            return this.listItems.get(groupPosition).items.get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            // Example: group 2, child 5 gives 20005; ids stay distinct only while a group has
            // fewer than 10000 children, and hasStableIds declares them unstable.
            return groupPosition * 10000 + childPosition;
        }

        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            GarbageChildItem child = (GarbageChildItem) getChild(groupPosition,
                    childPosition);
            RelativeLayout speedItemLayout;
            ImageView itemStates;
            // A recycled row is reused as is; a new one is a RelativeLayout wrapper around the
            // inflated item layout.
            if (convertView == null) {
                speedItemLayout = new RelativeLayout(
                        GarbageClearedActivity.this);
                layoutInit(speedItemLayout, R.layout.speed_garbage_clear_item);
            } else {
                speedItemLayout = (RelativeLayout) convertView;
            }
            ImageView icon = (ImageView) speedItemLayout
                    .findViewById(R.id.itemImage);
            TextView name = (TextView) speedItemLayout
                    .findViewById(R.id.refName);
            TextView subhead = (TextView) speedItemLayout
                    .findViewById(R.id.subhead);
            itemStates = (ImageView) speedItemLayout
                    .findViewById(R.id.itemStates);
            // Positions are captured at bind time; after a removal, notifyDataSetChanged rebinds
            // the rows, giving their icons listeners with updated positions.
            final int localGroupPosition = groupPosition;
            final int localChildPosition = childPosition;
            // A new listener replaces the old one on every bind, so a recycled row never clears
            // the item it showed before.
            itemStates.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clicks are ignored while the service is not connected.
                    if (mISpeedUpService != null) {
                        GarbageListItem item;
                        // If the group position no longer exists, the click is dropped; the
                        // getChild call below has no such guard.
                        try {
                            item = (GarbageListItem) adapter
                                    .getGroup(localGroupPosition);
                        } catch (Exception e) {
                            return;
                        }
                        GarbageChildItem childItem = (GarbageChildItem) adapter
                                .getChild(localGroupPosition, localChildPosition);
                        if (GarbageListItem.TYPE_CACHE == childItem.type) {
                            // The one cache entry is sent as a one-element list; the totals and
                            // titles change only if the call returns without a RemoteException.
                            AppCacheInfo appCacheInfo = (AppCacheInfo) childItem.tag;
                            List<AppCacheInfo> clearList = new ArrayList<AppCacheInfo>();
                            clearList.add(appCacheInfo);
                            long cache = appCacheInfo.cache;
                            try {
                                mISpeedUpService.clearAppCache(clearList);
                                // Example: a total of 10,000,000 bytes and an entry of 2,500,000
                                // leave 7,500,000 shown in both the top label and the cache group
                                // title.
                                total_cache -= cache;
                                String str = getString(R.string.garbage_number_txt, Formatter
                                        .formatFileSize(HeartyServiceApp.getDefault(), total_cache));
                                garbageNumberLabel.setText(str);
                                item.name = getString(
                                        R.string.garbage_title,
                                        Formatter.formatFileSize(
                                                HeartyServiceApp.getDefault(),
                                                total_cache));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            // The row is removed whether or not the remote call succeeded, and
                            // removing the last child also drops the whole group.
                            adapter.removeViewInList(localGroupPosition, localChildPosition);
                        } else if (GarbageListItem.TYPE_DELETED_APK_FILE == childItem.type) {
                            AppFileInfo appFileInfo = (AppFileInfo) childItem.tag;
                            List<AppFileInfo> clearList = new ArrayList<AppFileInfo>();
                            clearList.add(appFileInfo);
                            long size = appFileInfo.fileSize;
                            try {
                                mISpeedUpService.clearAppFile(clearList);
                                // Only the group title is refreshed here; the top label still
                                // shows the cache total.
                                total_deleted_apk_file -= size;
                                item.name = getString(R.string.deleted_apk_file_title,
                                        Formatter.formatFileSize(HeartyServiceApp
                                                .getDefault(), total_deleted_apk_file));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            adapter.removeViewInList(localGroupPosition, localChildPosition);
                        } else if (GarbageListItem.TYPE_INSTALLED_APK_FILE == childItem.type) {
                            AppFileInfo appFileInfo = (AppFileInfo) childItem.tag;
                            List<AppFileInfo> clearList = new ArrayList<AppFileInfo>();
                            clearList.add(appFileInfo);
                            long size = appFileInfo.fileSize;
                            try {
                                mISpeedUpService.clearAppFile(clearList);
                                // Same pattern as the deleted-APK branch, lowering only the
                                // installed total and its group title.
                                total_installed_apk_file -= size;
                                item.name = getString(
                                        R.string.installed_apk_file_title,
                                        Formatter.formatFileSize(
                                                HeartyServiceApp.getDefault(),
                                                total_installed_apk_file));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            adapter.removeViewInList(localGroupPosition, localChildPosition);
                        }
                    }
                }
            });
            icon.setImageDrawable(child.icon);
            name.setText(child.name);
            // Cache rows have a null subhead and show their size there; APK rows show their
            // owner-label text instead.
            if (null != child.subhead) {
                subhead.setText(child.subhead);
            } else {
                subhead.setText(child.size);
            }
            return speedItemLayout;
        }

        public int getChildrenCount(int groupPosition) {
            return this.listItems.get(groupPosition).items.size();
        }

        public Object getGroup(int groupPosition) {
            return this.listItems.get(groupPosition);
        }

        public int getGroupCount() {
            return this.listItems.size();
        }

        public long getGroupId(int groupPosition) {
            // Group ids are plain positions, which change whenever an earlier group is removed.
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GarbageListItem item = (GarbageListItem) getGroup(groupPosition);
            RelativeLayout speedItemLayout;
            if (null == convertView) {
                speedItemLayout = new RelativeLayout(
                        GarbageClearedActivity.this);
                layoutInit(speedItemLayout, R.layout.garbage_list_item);
            } else {
                speedItemLayout = (RelativeLayout) convertView;
            }
            ImageView icon = (ImageView) speedItemLayout
                    .findViewById(R.id.icon);
            TextView name = (TextView) speedItemLayout.findViewById(R.id.name);
            TextView subhead = (TextView) speedItemLayout
                    .findViewById(R.id.subhead);
            // The arrow points up for an expanded group and down for a collapsed one.
            if (true == isExpanded) {
                icon.setImageResource(R.drawable.list_arrow_up);
            } else {
                icon.setImageResource(R.drawable.list_arrow_down);
            }
            name.setText(item.name);
            subhead.setText(item.subhead);
            return speedItemLayout;
        }

        public boolean hasStableIds() {
            return false;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Removes one child and, once the group has none left, the group itself, then redraws.
         * Example: with groups [cache, deleted, installed], clearing the last cache row moves
         * deleted to position 0.
         */
        public void removeViewInList(int groupPosition, int childPosition) {
            GarbageListItem item = (GarbageListItem) getGroup(groupPosition);
            item.items.remove(childPosition);
            if (item.items.size() == 0) {
                this.listItems.remove(groupPosition);
            }
            notifyDataSetChanged();
        }
    }

    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Returning false leaves child clicks to the list's default handling.
        return false;
    }

    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Example: with sign 0, a click on group 2 collapses 0, expands 2 and sets sign to 2; a
        // second click on group 2 collapses it and resets sign to -1.
        if (sign == -1) {
            mListView.expandGroup(groupPosition);
            mListView.setSelectedGroup(groupPosition);
            sign = groupPosition;
        } else if (sign == groupPosition) {
            mListView.collapseGroup(sign);
            sign = -1;
        } else {
            mListView.collapseGroup(sign);
            mListView.expandGroup(groupPosition);
            mListView.setSelectedGroup(groupPosition);
            sign = groupPosition;
        }
        // Returning true consumes the click, so the list's own toggle does not run on top of this
        // manual expand and collapse.
        return true;
    }

    private class SpeedUpServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Converts the binder into the service interface; the callback is registered again on
            // every connection.
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            try {
                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                // Example: the first connection after onCreate only flips init; a connection after
                // a pause and resume calls listAppCache and listAppFile(null).
                if (init == true) {
                    init = false;
                } else {
                    mISpeedUpService.listAppCache();
                    mISpeedUpService.listAppFile(null);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * The interface is dropped here, so row clicks stop calling the service until the next
         * connection.
         */
        public void onServiceDisconnected(ComponentName className) {
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mISpeedUpService = null;
        }
    }

    /**
     * Rebinds the stored connection once when the main queue goes idle; returning false removes
     * the handler from the queue after that single run.
     */
    private final class Idler implements MessageQueue.IdleHandler {
        public final boolean queueIdle() {
            if (mSpeedUpServiceConnection != null) {
                Intent intentSpeedUpService = new Intent(
                        "com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
                intentSpeedUpService.setPackage("com.talletia.heartyservice");
                bindService(intentSpeedUpService, mSpeedUpServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
            return false;
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity, so work posted through it runs
     * on the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * This one instance is passed both to registerCallBack on connect and to unregisterCallBack on
     * pause and disconnect.
     */
    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {
        public void UpdateRunningProcessList(
                List<RunningProcessInfo> runningProcessList, long freeMemory)
                throws RemoteException {
        }

        public void UpdateAutoRunAppList(List<AutoRunAppInfo> autoRunAppList)
                throws RemoteException {
        }

        public void UpdateAppCacheList(List<AppCacheInfo> appCacheList)
                throws RemoteException {
            synchronized (lock) {
            }
        }

        public void UpdateAppDataList(List<AppCacheInfo> appCacheList)
                throws RemoteException {
        }

        public void UpdateAppFileList(final List<AppFileInfo> appFileList)
                throws RemoteException {
            // Service calls can arrive on a binder thread, so UI work is posted through mHandler
            // to the main thread; the lock is held only while posting.
            synchronized (lock) {
                Log.d("Garbage", "jdoe debug UpdateAppFileList");
                mHandler.post(new Runnable() {
                    public void run() {
                    }
                });
            }
        }

        public void UpdateBackgroundAutoRunAppList(
                List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList)
                throws RemoteException {
        }
    };
}
