/*
 * Shows and edits the permissions that one package holds, either as compact group rows or, when
 * the detail flag is set, as a flat list where each group header is followed by its permission
 * rows. When the runtime-control version is above zero, onCreate hands the package to
 * RefactorAppPermissonsControlActivity and finishes instead. A background task builds
 * PermissionGroup and PermissionItem objects from PermissionSettingUtils, and the RecyclerView
 * adapter maps flat row positions onto them. Switch and spinner changes store the touched group or
 * item in an activity field and then post a message. MyHandler applies the new type, clears those
 * fields and rebinds the list, so the field has to be set before the message is sent.
 */
package com.talletia.heartyservice.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.refactor.ExtendPermissionUtils;
import com.talletia.heartyservice.permission.refactor.RefactorAppPermissonsControlActivity;
import com.talletia.heartyservice.permission.refactor.RefactorPermissionUtils;
import com.talletia.heartyservice.permission.refactor.ZTEPermissionSettingUtils;
import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the package being edited and the state shared by the load task, the adapter and the
 * handler. pkgName and appName come from the "AppPermsCtrl" bundle extra. All three helpers read
 * these fields directly, so they must be set in onCreate before the first load starts.
 */
public class AppPermissonsControlActivity extends AbstractHeartyActivity {
    // ------------------------------------------------------------------------
    // debug parms
    // ------------------------------------------------------------------------
    private static final String TAG = "AppPermissonsControlActivity";
    /**
     * Gates the verbose Log.d calls in this class. A few calls, such as the notifyDataSetChanged
     * and cancelNotification logs, run even when it is false.
     */
    private static final boolean DEBUG = PermLogHeler.DEBUG;

    // ------------------------------------------------------------------------
    // member variables
    // ------------------------------------------------------------------------
    private RecyclerView list;
    /**
     * Stays null when the launch intent carries no "AppPermsCtrl" bundle. The load task then
     * passes null to every PermissionSettingUtils lookup.
     */
    private String pkgName = null;
    private String appName = null;
    /**
     * Filled from the installed package's application uid in onCreate. It keeps -100 when the
     * lookup throws. The three-argument PermissionItem constructor copies this value into each
     * item it builds.
     */
    int mPkgUid = -100;
    private Context mContext;
    /**
     * Created once in onCreate. Each finished load pushes a fresh group list into it through
     * updateGroupList rather than building a new adapter.
     */
    private MultiSubPermissionGroupListAdapter listAdapter = null;
    /**
     * Shared PermissionSettingUtils instance. Every read and write of permission state in this
     * screen goes through it or through the extend-permission helpers.
     */
    private PermissionSettingUtils mPermUtils = null;
    /**
     * One dialog reused by every load task. Each task shows it only when asked to, and dismisses
     * it only in that same case.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Set by the adapter just before it posts a HANDLER_TAG_PERM_GROUP message. MyHandler reads
     * it, applies the new type and sets it back to null.
     */
    private PermissionGroup mPermissionGroup;
    /**
     * Same hand-off as mPermissionGroup, but for a single permission row and the
     * HANDLER_TAG_PERM_ITERM message.
     */
    private PermissionItem mPermissionItem;
    /**
     * Holds the permission named by the "permname" extra. The load task computes its row position
     * so the list can scroll to it, and binding draws that row in red.
     */
    private SpecialPerm mSpecialPerm;
    /**
     * False gives one row per group plus a row that opens the detail screen. True gives a header
     * row per group followed by its permission rows. It becomes true only through the bundle's
     * "showDetail" flag, which defaults to true when a bundle is present.
     */
    private boolean mShowPermissionDetail = false;

    /*----- Handler Variables --------*/
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Applies permission changes on the main thread. It keeps only a weak reference, so a queued
     * message does not keep a finished activity alive. msg.what selects the action and msg.obj
     * carries the boxed permission type.
     */
    private static class MyHandler extends Handler {
        /**
         * Group message: the new type goes to mPermissionGroup.
         */
        private static final int HANDLER_TAG_PERM_GROUP = 0;
        /**
         * Item message: the new type goes to mPermissionItem.
         */
        private static final int HANDLER_TAG_PERM_ITERM = 1;
        /**
         * Whole-package message sent from the options menu. Its type is not clamped.
         */
        private static final int HANDLER_TAG_PERM_ALL = 2;
        WeakReference<AppPermissonsControlActivity> mActivity;

        MyHandler(AppPermissonsControlActivity activity) {
            mActivity = new WeakReference<AppPermissonsControlActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AppPermissonsControlActivity theActivity = mActivity.get();
            if (theActivity != null) {
                int handlerTag = msg.what;
                int permType = (Integer) msg.obj;
                // Group and item messages accept only 0 (allow), 1 (reject) or 2 (ask); any other
                // value is changed to 2. For example, the -2 that DoItemSelected uses for an
                // unknown spinner index is applied as ask. Whole-package messages keep the raw
                // value, so the menu's -2 reaches PermissionSettingUtils unchanged.
                if (handlerTag != HANDLER_TAG_PERM_ALL
                        && permType != 0
                        && permType != 1
                        && permType != 2) {
                    permType = 2;
                }
                switch (handlerTag) {
                    case HANDLER_TAG_PERM_GROUP:
                        if (theActivity.mPermissionGroup != null) {
                            // Stores the group type. For the extend group, setPermissonGroupType
                            // pushes the type to each item; for the other groups it persists the
                            // type through PermissionSettingUtils.
                            theActivity.mPermissionGroup.setPermissonGroupType(permType);
                            if (DEBUG) {
                                Log.d(TAG, "onClick, handleMessage::mPermissionGroup:groupID=" +
                                        theActivity.mPermissionGroup.groupID + ", GroupType=" +
                                        permType);
                            }
                            try {
                                if (null != theActivity.listAdapter
                                        && null != theActivity.listAdapter.getPermissionGroupsList())

                                {
                                    // Copies the new type into each item's cached permissionType
                                    // field. getPermissonGroupStates counts those cached fields
                                    // directly, so without this step the group's spinner or switch
                                    // would be bound from the old item values.
                                    int index = theActivity.listAdapter.getPermissionGroupsList()
                                            .indexOf(
                                                    theActivity.mPermissionGroup);
                                    PermissionGroup pg = theActivity.listAdapter
                                            .getPermissionGroupsList()
                                            .get(index);
                                    for (PermissionItem pi : pg.mAllPermItemsInGroup) {
                                        int i = pg.mAllPermItemsInGroup.indexOf(pi);
                                        pi.permissionType = permType;
                                        theActivity.listAdapter.getPermissionGroupsList()
                                                .get(index)
                                                .mAllPermItemsInGroup.set(i, pi);
                                    }
                                }
                            } catch (Exception e) {
                                // Logs any failure of the mirror step, for example when the group
                                // is no longer in the adapter's list and indexOf returns -1.
                                Log.e(TAG, "", e);
                            }
                        }
                        break;
                    case HANDLER_TAG_PERM_ITERM:
                        if (theActivity.mPermissionItem != null) {
                            // Persists the item's type. Extend permissions write their app-op
                            // state, and the others write through PermissionSettingUtils.
                            theActivity.mPermissionItem.setPermissonType(permType);
                            if (DEBUG) {
                                Log.d(TAG, "onClick, handleMessage::mPermissionItem: Category ="
                                        +
                                        ", PermissionCategory =" +
                                        theActivity.mPermissionItem.mPermissionCategory + ", Type =" +
                                        permType);
                            }
                        }
                        break;
                    case HANDLER_TAG_PERM_ALL:
                        // Sets every permission of the package to the chosen type in one call. The
                        // extend group is updated separately below, because its items are stored
                        // through app-op state.
                        theActivity.mPermUtils.setPackegeAllPermissionsSyncRuntimeDefault(
                                theActivity.pkgName, permType);
                        if (theActivity.listAdapter != null) {
                            theActivity.listAdapter.setExtendGroupAllPermissionsType(permType);
                        }
                        break;
                    default:
                        break;
                }
                // Clears the hand-off fields whatever the tag was, so a later message cannot act
                // on a stale group or item.
                theActivity.mPermissionGroup = null;
                theActivity.mPermissionItem = null;
                if (theActivity.listAdapter != null) {
                    Log.d(TAG, "onClick, listAdapter.notifyDataSetChanged");
                    // Rebinds every row so switches and spinners show the types just written.
                    theActivity.listAdapter.notifyDataSetChanged();
                }
                if (HANDLER_TAG_PERM_ALL == handlerTag) {
                    // Calls onResume directly so that a fresh load task rebuilds the groups from
                    // stored state after a whole-package change.
                    theActivity.onResume();
                }
            }
        }
    }

    /**
     * Redirects to the newer screen. The package and app names are copied into a new bundle under
     * the same keys, and showDetail is forced to true. The activity then finishes, so Back does
     * not return to this empty screen.
     */
    private void switchToRefactorAppPermissionsControlActivity(Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction("com.talletia.heartyservice.intent.action.startActivity.APP_PERMISSION_SCANNER_R");
        intent.setClass(this, RefactorAppPermissonsControlActivity.class);
        intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
        if (null != bundle) {
            pkgName = bundle.getString("apkname");
            appName = bundle.getString("appname");
            Bundle bundleTemp = new Bundle();
            bundleTemp.putString("apkname", pkgName);
            bundleTemp.putString("appname", appName);
            bundleTemp.putBoolean("showDetail", true);
            intent.putExtra("AppPermsCtrl", bundleTemp);
        }
        startActivity(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null. In that case pkgName, appName and the special permission stay at their
        // defaults, and detail mode stays off.
        Bundle mBundle = getIntent().getBundleExtra("AppPermsCtrl");
        // Any runtime-control version above zero sends the user to the newer screen. Nothing below
        // runs in that case, including setContentView and the adapter setup.
        if (RefactorPermissionUtils.getRuntimeCtrlVersion() > 0) {
            switchToRefactorAppPermissionsControlActivity(mBundle);
        } else {
            setContentView(R.layout.permission_list_app_perm_group);
            mContext = AppPermissonsControlActivity.this;
            mPermUtils = PermissionSettingUtils.getInstance();
            mSpecialPerm = new SpecialPerm();
            if (mBundle != null) {
                pkgName = mBundle.getString("apkname");
                appName = mBundle.getString("appname");
                try {
                    // A failed lookup is ignored, and mPkgUid keeps -100.
                    final PackageInfo packageInfo = InstalledPackages.getPackageInfo(pkgName);
                    mPkgUid = packageInfo.applicationInfo.uid;
                } catch (Exception e) {
                }
                // Without the key the detail view is used. startDetailActivity passes true
                // explicitly.
                mShowPermissionDetail = mBundle.getBoolean("showDetail", true);
                mSpecialPerm.specialPerm = mBundle.getString("permname");
                Log.d(TAG, "permisson contral panel package name =" + pkgName + ", " +
                        " specialPerm =" + ((mSpecialPerm.specialPerm == null) ? ""
                        : mSpecialPerm.specialPerm));
                // Packages that are granted by default but not shown are closed before any UI or
                // loading is set up.
                if (PermissionSettingUtils.isGrantDefaultButNotShowPackage(pkgName)) {
                    finish();
                    return;
                }
                // Turns the permission string from the intent into its category index. A name that
                // is missing from permissionsStringToIndex leaves permCategory at 0, and the
                // scroll and highlight then use category 0.
                if (mSpecialPerm.specialPerm != null && mSpecialPerm.specialPerm.length() != 0) {
                    if ((PermissionSettingUtils.permissionsStringToIndex
                            .containsKey(mSpecialPerm.specialPerm)))
                    {
                        if (DEBUG) {
                            Log.d(TAG, "specialPerm --- > mSpecialPerm");
                        }
                        mSpecialPerm.permCategory = PermissionSettingUtils.permissionsStringToIndex
                                .get(mSpecialPerm.specialPerm);
                    }

                }
            }
            // Opening this screen clears the permission notice through a broadcast and cancels
            // both permission notifications.
            sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.clean_permission_notice"));
            cancelNotification();
            // Must run before the action bar and its menu are created, so the overflow button is
            // shown even on devices with a hardware menu key.
            getOverflowMenu();
            initActionBar(appName, null);

            list = (RecyclerView) findViewById(R.id.list);
            listAdapter = new MultiSubPermissionGroupListAdapter(mContext);
            list.setAdapter(listAdapter);
            mProgressDialog = new ProgressDialog(mContext);
            // The progress dialog is shown only on API 19 and below. Newer releases load without
            // it.
            if (android.os.Build.VERSION.SDK_INT > 19) {
                loadData(false);
            } else {
                loadData(true);
            }
        }
    }

    /**
     * Reads three permission-check results and the usage-access app-op state for pkgName. It then
     * flips usage access to the opposite state and logs the state before and after. It
     * dereferences the package info directly, so pkgName must name an installed package.
     */
    private void testUsageAppPermissions() {
        final int type_usage = checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS");
        final int type_get_appop = checkCallingOrSelfPermission("android.permission.GET_APP_OPS_STATS");
        final int type_update_appop = checkCallingOrSelfPermission("android.permission.UPDATE_APP_OPS_STATS");
        final PackageInfo packageInfo = InstalledPackages.getPackageInfo(pkgName);
        final ExtendPermissionUtils extendPermissionUtils = ExtendPermissionUtils
                .getInstance();
        ExtendPermissionUtils.AppOpPermissionState state = extendPermissionUtils
                .getAppOpUsagePermissionState(pkgName,
                        packageInfo.applicationInfo.uid);
        Log.d(TAG, "test debug appOps mode testUsageAppPermissions 000 state=" + state +
                ",type_usage=" + type_usage +
                ",type_get_appop=" + type_get_appop +
                ",type_update_appop=" + type_update_appop);
        extendPermissionUtils.setUsageAccessEnable(
                !state.isPermissible(), pkgName, packageInfo.applicationInfo.uid);
        state = extendPermissionUtils
                .getAppOpUsagePermissionState(pkgName,
                        packageInfo.applicationInfo.uid);
        Log.d(TAG, "test debug appOps mode testUsageAppPermissions 111 state=" +
                state);
    }

    /**
     * Same toggle-and-log sequence for the draw-over-other-apps app-op. It also logs whether
     * getting and updating app ops is supported.
     */
    private void testOverlayAppPermissions() {
        final boolean isAppOpSupport = ExtendPermissionUtils
                .checkGetAndUpdateAppOpSupport();
        final PackageInfo packageInfo = InstalledPackages.getPackageInfo(pkgName);
        final ExtendPermissionUtils extendPermissionUtils = ExtendPermissionUtils
                .getInstance();
        ExtendPermissionUtils.AppOpPermissionState state = extendPermissionUtils
                .getAppOpOverlayPermissionState(pkgName,
                        packageInfo.applicationInfo.uid);
        Log.d(TAG, "test debug appOps mode testOverlayAppPermissions 000 state=" +
                state + ",isAppOpSupport=" + isAppOpSupport);
        extendPermissionUtils.setCanDrawOverlay(
                !state.isPermissible(), pkgName, packageInfo.applicationInfo.uid);
        state = extendPermissionUtils
                .getAppOpOverlayPermissionState(pkgName,
                        packageInfo.applicationInfo.uid);
        Log.d(TAG, "test debug appOps mode testOverlayAppPermissions 111 state=" +
                state);
    }

    /**
     * Opens a second instance of this activity in detail mode for the same package. The compact
     * instance is not finished, so it stays underneath and reloads in onResume when the user
     * returns.
     */
    private void startDetailActivity() {
        Intent mIntent = new Intent();
        mIntent.setAction("com.talletia.heartyservice.intent.action.startActivity.APP_PERMISSION_SCANNER");
        mIntent.setClass(AppPermissonsControlActivity.this,
                AppPermissonsControlActivity.class);
        mIntent.setPackage(HeartyServiceApp.getDefault().getPackageName());
        Bundle bundle = new Bundle();
        //append parm
        bundle.putString("apkname", pkgName);
        bundle.putString("appname", appName);
        bundle.putBoolean("showDetail", true);
        mIntent.putExtra("AppPermsCtrl", bundle);
        startActivity(mIntent);
    }

    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
     * action bar shows an overflow button. Any reflection failure is logged and the menu keeps its
     * default behaviour.
     */
    private void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                // The field is static, so reflection ignores the instance argument and the change
                // applies process-wide.
                menuKeyField.setBoolean(config, false);
            }

        } catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_perms_ctrl_popumenu, menu);
        // The "ask" entry exists in the menu resource but is always hidden here.
        menu.findItem(R.id.all_ask).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Maps menu entries to whole-package types: default sends -2, allowed sends 0 and denied
        // sends 1. Each is posted to MyHandler rather than applied inline.
        switch (item.getItemId()) {
            case R.id.all_default: {
                Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_ALL,
                        -2);
                mHandler.sendMessage(msg);
                break;
            }
            case R.id.all_allowed: {
                Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_ALL,
                        0);
                mHandler.sendMessage(msg);
                break;
            }
            case R.id.all_denied: {
                Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_ALL,
                        1);
                mHandler.sendMessage(msg);
                break;
            }
            case R.id.all_ask: {
                Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_ALL,
                        -2);
                mHandler.sendMessage(msg);
                break;
            }
            default:
                // Unknown items go to the superclass, but the method still reports them as
                // handled.
                super.onOptionsItemSelected(item);
                return true;
        }
        return true;
    }

    /**
     * Cancels both permission notification types, so none of them is left showing after the user
     * opens this screen.
     */
    private void cancelNotification() {
        Log.d(TAG, "cancelNotification");
        HSNotificationManager hsnm = HSNotificationManager.getInstance();
        hsnm.cancelNotification(HSNotificationManager.TYPE_PERMISSION_MANAGER);
        hsnm.cancelNotification(HSNotificationManager.TYPE_PERMISSION_SENSITIVE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen becomes visible, so changes made in a detail instance show
        // up when the user returns. MyHandler also calls this after whole-package changes.
        if (android.os.Build.VERSION.SDK_INT > 19) {
            loadData(false);
        } else {
            loadData(true);
        }
    }

    public void loadData(boolean showDialog) {
        // Resets the last control mode to 0 before each load.
        mPermUtils.setLastControlMode(0);
        // Uses the shared thread pool, so two loads can run at once, for example one started in
        // onCreate and one in onResume. That is why doInBackground locks mSpecialPerm.
        new LoadingAppPermissionGroupTask(mContext, showDialog).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, pkgName);
    }

    /**
     * Builds the group list off the main thread, works out the row of the special permission, and
     * then hands the list to the adapter on the main thread.
     */
    private class LoadingAppPermissionGroupTask extends
            AsyncTask<String, String, List<PermissionGroup>> {
        private Context mContext;
        private boolean mShowProgressDialog = true;

        private LoadingAppPermissionGroupTask(Context context, boolean showDialog) {
            mContext = context;
            mShowProgressDialog = showDialog;

        }

        /**
         * Walks every category in PermissionSettingUtils.allPermissionCategory in order. It keeps
         * a PermissionItem for each category the package has, and each item reads its current type
         * when it is constructed.
         */
        private ArrayList<PermissionItem> getPermissions(String packageName) {
            ArrayList<PermissionItem> permList = new ArrayList<PermissionItem>();
            for (int p : PermissionSettingUtils.allPermissionCategory) {
                if (mPermUtils.isPackagehasPermissionInCategory(packageName, p)) {
                    if (DEBUG) {
                        Log.d(TAG, "getPermissions::permCategory =" + p + ", pkg =" + packageName);
                    }
                    PermissionItem permItem = new PermissionItem(mContext, packageName, p);
                    if (!permList.contains(permItem)) {
                        permList.add(permItem);
                    }
                }
            }
            return permList;
        }

        /**
         * Groups the package's items by group category and orders the groups by id. It sorts each
         * group's items by name, then adds either the detail-entry group or the extend group,
         * depending on the view mode.
         */
        private List<PermissionGroup> getPermissionGroupItems(String packageName) {
            ArrayList<PermissionItem> mAllPermItemsList;

            mAllPermItemsList = getPermissions(packageName);

            int groupId;
            List<PermissionGroup> mPGL = new ArrayList<PermissionGroup>();
            // Only group ids 0 to 11 are collected by the ordered pass below. Items in any other
            // group category are dropped from the list.
            final int maxGroupSize = 12;
            HashMap<Integer, PermissionGroup> map = new HashMap<Integer, PermissionGroup>(
                    maxGroupSize);
            for (PermissionItem pi : mAllPermItemsList) {
                groupId = pi.getPermissonGroupCategory();
                if (DEBUG) {
                    Log.d(TAG, "getPermissionGroupItems:: permCategory =" + pi.getPermissonCategory() + ", groupId =" +
                            groupId + ", pkg is: " + packageName);
                }
                // group 9 is only listed in the detail view
                if (!mShowPermissionDetail
                        && groupId == 9) {
                    continue;
                }
                // Creates a group the first time one of its items is seen. A group object
                // therefore exists only if the package has at least one item in it.
                if (!map.containsKey(groupId)) {
                    map.put(groupId, new PermissionGroup(packageName, groupId));
                }
                PermissionGroup pg = map.get(groupId);
                pg.addPermItemsInGroup(pi);
                map.put(groupId, pg);
            }
            PermissionGroup pgItem;
            // Emits groups in ascending id order, whatever order their items arrived in, and skips
            // ids that have no items.
            for (int i = 0; i < maxGroupSize; i++) {
                pgItem = map.get(i);
                if (pgItem != null) {
                    mPGL.add(pgItem);
                }
            }

            for (PermissionGroup pg : mPGL) {
                // Sorts each group's items by their description, using Collator for locale-aware
                // order. For example, the two descriptions "Camera" and "contacts" stay in that
                // order, even though a plain String compare would put lowercase after uppercase.
                Collections.sort(pg.mAllPermItemsInGroup, new Comparator<PermissionItem>() {
                    public int compare(PermissionItem o1, PermissionItem o2) {
                        String s1 = mPermUtils.getPermissionDescription(o1
                                .getPermissonCategory());
                        String s2 = mPermUtils.getPermissionDescription(o2
                                .getPermissonCategory());
                        return Collator.getInstance().compare(s1, s2);
                    }
                });
            }

            // Compact mode ends with group 20. Its row shows an arrow that opens the detail view.
            if (!mShowPermissionDetail) {
                PermissionGroup mDetailGroup = new PermissionGroup(packageName, 20);
                mPGL.add(mDetailGroup);
            } else {
                // Detail mode adds the extend group only when getting and updating app ops is
                // supported and the package uid can be read as a positive value.
                if (!ExtendPermissionUtils
                        .checkGetAndUpdateAppOpSupport()) {
                } else {
                    int uid = -100;
                    try {
                        final PackageInfo packageInfo = InstalledPackages.getPackageInfo(pkgName);
                        uid = packageInfo.applicationInfo.uid;
                    } catch (Exception ex) {
                    }
                    if (uid > 0) {
                        ArrayList<Integer> extendCategorys =
                                ZTEPermissionSettingUtils.getAllExtendPermissionCategorys(mContext,
                                        packageName, false);
                        // Builds items with the uid constructor and keeps only those that report
                        // isExtendPermission. Group 21 is added only if at least one item
                        // qualifies, so an app with no such categories gets no empty extend
                        // header.
                        if (extendCategorys.size() > 0) {
                            PermissionGroup mExtendGroup = new PermissionGroup(packageName,
                                    21);
                            ArrayList<PermissionItem> mExtendPermissionList = new ArrayList<PermissionItem>();
                            boolean hasItem = false;
                            for (Integer p : extendCategorys) {
                                PermissionItem permItem = new PermissionItem(mContext, packageName, uid, p);
                                if (permItem.isExtendPermission) {
                                    mExtendGroup.addPermItemsInGroup(permItem);
                                    hasItem = true;
                                }
                            }
                            if (hasItem) {
                                mPGL.add(mExtendGroup);
                            }
                        }
                    }
                }

            }

            return mPGL;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The title is set on every run, even when the dialog is not shown, so a later show
            // displays the right text.
            mProgressDialog.setTitle(R.string.software_manager_update_list_message);
            // Another task may already be showing the shared dialog. In that case this task does
            // not show it again.
            if (!mProgressDialog.isShowing() && mShowProgressDialog) {
                try {
                    mProgressDialog.show();

                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        }

        @Override
        protected List<PermissionGroup> doInBackground(String... params) {
            // params[0] is the pkgName passed to executeOnExecutor.
            List<PermissionGroup> allPermGroupItems = getPermissionGroupItems(params[0]);
            // Guards against two overlapping tasks both computing the position.
            synchronized (mSpecialPerm) {
            // isGetPos makes the scroll position a one-time result. Later reloads from onResume
            // keep the first value, even if the list has changed since.
            if (!mSpecialPerm.isGetPos
                    && (mSpecialPerm.specialPerm != null && mSpecialPerm.specialPerm.length() != 0)) {
                mSpecialPerm.isGetPos = true;
                mSpecialPerm.permPos = 0;

                // Adds up the rows of the groups before the target group, then adds the item's
                // offset within that group plus one for the header. For example, with a first
                // group of 2 items (3 rows) and the target at index 1 of the next group, permPos =
                // 3 + 1 + 1 = 5. That is row 5: header at 3, items at 4 and 5.
                int lenth = allPermGroupItems.size();
                for (int i = 0; i < lenth; i++) {
                    int group;
                    if (PermissionSettingUtils.permissionsIndexToGroup
                            .containsKey(mSpecialPerm.permCategory)) {
                        group = PermissionSettingUtils.permissionsIndexToGroup
                                .get(mSpecialPerm.permCategory);
                    } else {
                        // Unmapped categories use group 10, which matches the fallback in
                        // PermissionItem.
                        group = 10;
                    }
                    if (group == allPermGroupItems.get(i).groupID) {
                        List<PermissionItem> listPermInGroup = allPermGroupItems.get(i).mAllPermItemsInGroup;
                        boolean isFindPos = false;
                        int permNumInGroup = listPermInGroup.size();
                        for (int j = 0; j < permNumInGroup; j++) {
                            if (mSpecialPerm.permCategory
                                    == listPermInGroup.get(j).getPermissonCategory()) {
                                mSpecialPerm.permPos += j + 1;
                                isFindPos = true;
                                break;
                            }

                        }
                        // Stops once the item is found. If it is missing from its group, the scan
                        // continues and adds the sizes of later groups too.
                        if (isFindPos) {
                            break;
                        }
                    } else {
                        mSpecialPerm.permPos += allPermGroupItems.get(i).getListSize();
                    }
                }

                if (DEBUG) {
                    Log.d(TAG, "doInBackground permPos=" + mSpecialPerm.permPos);
                }
            }
            }

            return allPermGroupItems;
        }

        @Override
        protected void onPostExecute(List<PermissionGroup> listGroup) {
            super.onPostExecute(listGroup);
            if (listAdapter != null) {
                try {
                    // A new layout manager is set on every load, so each reload starts at the top
                    // of the list before any special-permission scroll.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                            LinearLayoutManager.VERTICAL, false);
                    layoutManager.scrollToPosition(0);
                    list.setLayoutManager(layoutManager);
                    list.setHasFixedSize(true);
                    // updateGroupList replaces the list and recounts the rows, so getItemCount is
                    // correct before the rebind.
                    listAdapter.updateGroupList(listGroup);
                    listAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
                // An empty result hides the RecyclerView entirely.
                if (listAdapter.getItemCount() > 0) {
                    list.setVisibility(View.VISIBLE);
                } else {
                    list.setVisibility(View.GONE);
                }
            }

            // Dismisses only when this task was the one allowed to show the dialog.
            if (mProgressDialog != null && mShowProgressDialog) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }

            if (DEBUG) {
                Log.d(TAG, "onPostExecute mSpecialPerm:\n" +
                        " specialPerm=" + mSpecialPerm.specialPerm + "\n" +
                        " isFocused=" + mSpecialPerm.isFocused + "\n" +
                        " list!=null:" + (list != null) + "\n" +
                        " listAdapter!=null:" + (listAdapter != null));
            }
            // Scrolls only when the launch intent named a permission, its position was computed,
            // and its category maps to a group. In compact mode permPos counts header and item
            // rows, while the list holds only group rows.
            if ((!(mSpecialPerm.specialPerm == null) && (mSpecialPerm.specialPerm.length() != 0)) && mSpecialPerm.isGetPos &&
                    list != null && listAdapter != null) {
                int group;
                if (PermissionSettingUtils.permissionsIndexToGroup
                        .containsKey(mSpecialPerm.permCategory)) {
                    group = PermissionSettingUtils.permissionsIndexToGroup
                            .get(mSpecialPerm.permCategory);
                    list.scrollToPosition(mSpecialPerm.permPos);
                }
                if (DEBUG) {
                    Log.d(TAG, "onPostExecute list.setSelection permPos=" + mSpecialPerm.permPos);
                }
                // isFocused is only set and logged, and it is not read anywhere else here.
                mSpecialPerm.isFocused = true;
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            String progress = values[0];
            mProgressDialog.setTitle(R.string.software_manager_update_list_message);
            mProgressDialog.setMessage(progress);
            if (!mProgressDialog.isShowing() && mShowProgressDialog) {
                try {
                    mProgressDialog.show();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }

        }
    }

    // ------------------------------------------------------------------------
    // inner class
    // ------------------------------------------------------------------------
    class SpecialPerm {
        /**
         * Set after the first scroll. It appears only in the debug log.
         */
        boolean isFocused = false;
        /**
         * True once a doInBackground has computed permPos. It also gates the scroll in
         * onPostExecute.
         */
        boolean isGetPos = false;
        String specialPerm = "";
        /**
         * Category index of the special permission. It stays 0 when the name is unknown.
         */
        int permCategory = 0;
        /**
         * Row position of the special permission, computed as a sum in doInBackground.
         */
        int permPos = 0;

        public SpecialPerm() {
        }
    }

    /**
     * One view type serves every row. Binding decides whether a row is a group header, a compact
     * group row or a permission row, and whether it shows a switch, a spinner, an arrow or
     * nothing.
     */
    class MultiSubPermissionGroupListAdapter extends RecyclerView.Adapter<MultiSubPermissionGroupListAdapter.ViewHolder> {
        /**
         * Caches the row's views. Each holder builds its own spinner adapter from the
         * permisson_type_setting array, whose order must match the SPINNER_ITEM_ID constants.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public View mFrame;
            public View mDivideView;
            public TextView mItemName;
            public View mArrow;
            public SwitchZTE mSwitch_button;
            public Spinner mSpinner_button;
            public View mItem_line;

            public ViewHolder(View itemView) {
                super(itemView);
                mFrame = itemView.findViewById(R.id.frame);
                mDivideView = itemView.findViewById(R.id.divider);
                mItemName = (TextView) itemView.findViewById(R.id.permission_name);
                mArrow = itemView.findViewById(R.id.arrow);
                mSwitch_button = (SwitchZTE) itemView.findViewById(R.id.switch_button);
                mSwitch_button.setClickable(true);
                if (DEBUG) {
                    Log.d(TAG, "ViewHolder, itemView  mItemName=" + mItemName.getText());
                }
                mSpinner_button = (Spinner) itemView.findViewById(R.id.spinner_button);
                mSpinner_button.setClickable(true);
                String PERMTYPE[] = HeartyServiceApp.getDefault().getResources()
                        .getStringArray(R.array.permisson_type_setting);
                final List<String> permTypeList = new ArrayList<String>(Arrays.asList(PERMTYPE));
                // The spinner's closed view uses spinner_checked_text. Dropdown rows are inflated
                // from spinner_item_layout each time, without reusing convertView.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.spinner_checked_text, permTypeList) {
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        TextView label = (TextView) AppPermissonsControlActivity.this.getLayoutInflater().inflate(R.layout.spinner_item_layout, null, false);
                        label.setText(permTypeList.get(position));
                        return label;
                    }
                };
                mSpinner_button.setAdapter(adapter);
                mItem_line = itemView.findViewById(R.id.item_line);
            }
        }

        // ----------------------------------
        // member variables
        // ----------------------------------
        private List<PermissionGroup> mPermissionGroupsList = new ArrayList<PermissionGroup>();
        private LayoutInflater mInflater;
        private Context mContext;
        /**
         * The last group 21 seen by updateGroupList. Whole-package menu actions apply their type
         * to it.
         */
        private PermissionGroup mExtendGroup;
        private int mGroupHeight = 0;
        private int mGroupTransY = 0;
        private int mTitleTxtSize = 0;
        /**
         * Spinner positions. DoItemSelected maps them to types 0, 1 and 2.
         */
        final static int SPINNER_ITEM_ID_ALLOW = 0;
        final static int SPINNER_ITEM_ID_REJECT = 1;
        final static int SPINNER_ITEM_ID_ASK = 2;
        /**
         * Side result of getItemAtIndex in detail mode: the index of the group that holds the last
         * position looked up. removeItem relies on it.
         */
        private int groupNumber = 1;
        /**
         * Number of permission rows across all groups, not counting headers. Detail-mode
         * getItemCount adds one header per group to it.
         */
        private int listSize = 0;
        /**
         * A value of -1 means no color has been set.
         */
        private int permissionGroupTitleTextColor = -1;
        private int permissionGroupTitleBackgroundColor = -1;
        // ----------------------------------
        // Constructor & beta functions
        // ----------------------------------
        public MultiSubPermissionGroupListAdapter(Context context) {
            mContext = context;
            // Group headers are 90% of the single-line avatar row height. They are shifted down by
            // half of the list's top padding.
            mGroupHeight = (int) (mContext.getResources().getDimension(R.dimen.list_item_single_line_avatar_height) * 0.9f);
            mGroupTransY = (int) (mContext.getResources().getDimension(R.dimen.list_view_padding_top) / 2.0f);
            mTitleTxtSize = (int) mContext.getResources().getDimension(R.dimen.category_title_text_size);
            mInflater = LayoutInflater.from(context);
            // Passing -1 for the background keeps it unset.
            setPermissionGroupTitleStyle(ThemeUtils.getSubTitleColorMF50(), -1);
        }

        // add for change list dynamic
        public void updateGroupList(List<PermissionGroup> permissionGroupsList) {
            mExtendGroup = null;
            listSize = 0;
            if (permissionGroupsList == null){
                mPermissionGroupsList.clear();
            } else {
                mPermissionGroupsList = permissionGroupsList;
            }

            int size = permissionGroupsList.size();
            for (int i = 0; i < size; i++) {
                PermissionGroup group = permissionGroupsList.get(i);
                listSize += group.getAllPermItemsInGroup().size();
                if (group.isExtendGroup()) {
                    mExtendGroup = group;
                }
            }
        }

        /**
         * A value of -1 leaves the matching style untouched, so callers can change just one of the
         * two.
         */
        public void setPermissionGroupTitleStyle(int textColor, int backgroundColor) {
            if (textColor != -1) {
                permissionGroupTitleTextColor = textColor;
            }
            if (backgroundColor != -1) {
                permissionGroupTitleBackgroundColor = backgroundColor;
            }
        }

        /**
         * Appends a group and adds its items to listSize. It does not call notifyDataSetChanged.
         */
        public void addPermissionGroup(PermissionGroup permGroup) {
            mPermissionGroupsList.add(permGroup);
            listSize += permGroup.getAllPermItemsInGroup().size();
        }

        // add for change list dynamic
        public void addPermissionGroups(List<PermissionGroup> permissionGroupsList) {
            mPermissionGroupsList = permissionGroupsList;
            for (PermissionGroup permGroup : mPermissionGroupsList) {
                listSize += permGroup.getAllPermItemsInGroup().size();
            }
        }

        /**
         * Builds a group from listItems, keeping that list object itself, and refreshes the list.
         */
        public void addAllPermissionItemToGroupDynamic(String packageName,
                                                       int permissionGroupCategory, List<PermissionItem> listItems) {
            PermissionGroup group = new PermissionGroup(packageName, permissionGroupCategory);
            group.mAllPermItemsInGroup = listItems;
            mPermissionGroupsList.add(group);
            listSize += listItems.size();
            notifyDataSetChanged();
        }

        public List<PermissionGroup> getPermissionGroupsList() {
            return mPermissionGroupsList;
        }

        /**
         * Adds an item to the first group with a matching id. Otherwise it builds a new group for
         * it. listSize grows by one either way.
         */
        public void addPermissionItemToGroupDynamic(String packageName,
                                                    int permissionGroupCategory, PermissionItem item) {
            boolean is_find = false;
            if (mPermissionGroupsList.size() > 0) {
                for (PermissionGroup permGroup : mPermissionGroupsList) {
                    if (permGroup.groupID == permissionGroupCategory) {
                        permGroup.addPermItemsInGroup(item);
                        is_find = true;
                        break;
                    }
                }
            }
            if (!is_find) {
                List<PermissionItem> listItems = new ArrayList<PermissionItem>();
                listItems.add(item);
                if (mPermissionGroupsList.get(permissionGroupCategory) == null) {
                    PermissionGroup group = new PermissionGroup(packageName,
                            permissionGroupCategory);
                    group.addPermItemsInGroup(item);
                    mPermissionGroupsList.add(group);
                }
            }
            listSize++;
            notifyDataSetChanged();
        }

        /**
         * Empties the list and zeroes listSize, so getItemCount returns 0 in both modes.
         */
        public void clearPermissionGroup() {
            mPermissionGroupsList.clear();
            listSize = 0;
            notifyDataSetChanged();
        }

        private Context getContext() {
            return mContext;
        }

        /**
         * Swaps the list but leaves listSize and mExtendGroup as they were. Detail-mode row counts
         * keep following the old item total until updateGroupList runs.
         */
        public void changeList( List<PermissionGroup> permissionGroupsList){
            mPermissionGroupsList = permissionGroupsList;
            notifyDataSetChanged();
        }

        /**
         * Applies a whole-package type to the extend group's items. It does nothing when the last
         * update found no extend group.
         */
        public void setExtendGroupAllPermissionsType(int permissionType) {
            if (mExtendGroup != null) {
                mExtendGroup.setPermissonGroupType(permissionType);
            }
        }

        /**
         * In detail mode, subtracts each group's row count until the remainder falls inside a
         * group. A remainder of 0 is that group's header. For example, with groups of 3 and 2
         * rows, position 3 leaves 0 in the second group, so it is a header, and position 4 leaves
         * 1, so it is an item. In compact mode every row is a group.
         */
        public boolean isGroupItem(int position) {
            if (mShowPermissionDetail) {
                int index = position;
                for (PermissionGroup permGroup : mPermissionGroupsList) {
                    if ((index) < permGroup.getListSize()) {
                        break;
                    }
                    index -= permGroup.getListSize();
                }
                return (index == 0 );
            }
            return true;
        }

        /**
         * Uses the same walk as isGroupItem and records the group index in groupNumber. A
         * remainder r greater than 0 returns item r - 1 of that group. In compact mode the
         * position indexes the group list directly, and groupNumber is left untouched.
         */
        public Object getItemAtIndex(int position) {
            Object mPermItem = null;
            int index = position;
            if (mShowPermissionDetail) {
                groupNumber = 0;
                for (PermissionGroup permGroup : mPermissionGroupsList) {
                    if ((index) < permGroup.getListSize()) {
                        break;
                    }
                    index -= permGroup.getListSize();
                    groupNumber++;
                }
                if (index == 0) {
                    if (DEBUG) {
                        Log.d(TAG, "getItemAtIndex(" + position + ") =" +
                                mPermissionGroupsList.get(groupNumber).getPermissonGroupName() + ", index =0");
                    }
                    mPermItem = mPermissionGroupsList.get(groupNumber);
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "getItemAtIndex(" + position + ") =" +
                                mPermissionGroupsList.get(groupNumber).getAllPermItemsInGroup().get(index - 1).getPermissionName() +
                                ", index =" + index);
                    }
                    mPermItem = mPermissionGroupsList.get(groupNumber).getAllPermItemsInGroup().get(index - 1);
                }
            } else {
                mPermItem = mPermissionGroupsList.get(position);
            }
            return mPermItem;
        }

        /**
         * Header rows are never removed. A group with exactly one item (getListSize 2) is removed
         * as a whole, so no header is left with nothing under it. Otherwise only the item is
         * removed.
         */
        public void removeItem(int position) {
            Log.d(TAG, "delete postion:: " + position);
            if (isGroupItem(position)) {
                if (DEBUG) {
                    Log.d(TAG, "this is GroupItem,  delete false");
                }
            } else {//delete
                PermissionItem permItem = (PermissionItem) getItemAtIndex(position);
                if (mPermissionGroupsList.get(groupNumber).getListSize() == 2) {
                    mPermissionGroupsList.remove(groupNumber);
                } else {
                    mPermissionGroupsList.get(groupNumber).removePermissonGroupListItem(permItem);
                }
                listSize--;
                notifyDataSetChanged();
            }
        }

        // ----------------------------------
        // override RecyclerView.Adapter
        // ----------------------------------
        @Override
        public AppPermissonsControlActivity.MultiSubPermissionGroupListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates permission_list_item_perm_group for every row, since binding handles all
            // row kinds with the same layout.
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View permGroupView = inflater.inflate(R.layout.permission_list_item_perm_group, parent, false);
            AppPermissonsControlActivity.MultiSubPermissionGroupListAdapter.ViewHolder viewHolder = new AppPermissonsControlActivity.MultiSubPermissionGroupListAdapter.ViewHolder(permGroupView);
            return viewHolder;
        }

        /**
         * The switch, spinner and row click listeners are cleared before any setChecked or setSelection call below. A recycled
         * holder still carries the listeners of the row it showed before, and leaving them
         * attached would write that row's permission while this row's state is being bound.
         */
        @Override
        public void onBindViewHolder( AppPermissonsControlActivity.MultiSubPermissionGroupListAdapter.ViewHolder viewHolderParm, int position) {
            final int curPosition = position;
            if (DEBUG) {
                Log.d(TAG, "onBindViewHolder, position =" + position);
            }
            final AppPermissonsControlActivity.MultiSubPermissionGroupListAdapter.ViewHolder viewHolder = viewHolderParm;
            viewHolder.mSwitch_button.setOnCheckedChangeListener(null);
            viewHolder.mSpinner_button.setOnItemSelectedListener(null);
            viewHolder.mFrame.setOnClickListener(null);
            if (isGroupItem(position)) {//mPermissionGroup
                PermissionGroup mPermGroupItem = (PermissionGroup) getItemAtIndex(position);
                if (mPermGroupItem == null) {
                    if (DEBUG) {
                        Log.d(TAG, "PermissionGroup mPermGroupItem == null, position =" + position);
                    }
                    return;
                }
                // True only for the group 20 row in compact mode. That row opens the detail view
                // instead of showing a switch.
                final boolean isDetailGroupItem = ((!mShowPermissionDetail) && mPermGroupItem.isDetailGroup()) ? true : false;

                // Detail-mode headers are shorter, use the title text size and are shifted down.
                // The subtitle color is set last, so it is the color shown. A configured title
                // color also turns on bold.
                if (mShowPermissionDetail) {
                    viewHolder.mDivideView.setVisibility(View.VISIBLE);
                    viewHolder.mItem_line.setVisibility(View.VISIBLE);
                    final ViewGroup.LayoutParams params = viewHolder.mFrame.getLayoutParams();
                    params.height = mGroupHeight;
                    viewHolder.mFrame.setLayoutParams(params);
                    viewHolder.mItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTxtSize);
                    viewHolder.mItemName.setTranslationY(mGroupTransY);
                    if (this.permissionGroupTitleTextColor != -1) {
                        viewHolder.mItemName.setTextColor(this.permissionGroupTitleTextColor);
                        viewHolder.mItemName.getPaint().setFakeBoldText(true);
                    }
                    viewHolder.mItemName.setTextColor(ThemeUtils.getSubTitleColorMF50());
                } else {
                    // Compact group rows reset every style a recycled header may have set, so they
                    // look like ordinary permission rows.
                    viewHolder.mDivideView.setVisibility(View.GONE);
                    viewHolder.mItem_line.setVisibility(View.VISIBLE);
                    viewHolder.mItemName.setTextColor(HeartyServiceApp.getDefault().getResources().getColor(R.color.main_black_text_color));
                    viewHolder.mItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.list_item_title_text_size));
                    viewHolder.mItemName.getPaint().setFakeBoldText(false);
                }
                viewHolder.mItemName.setText((mPermGroupItem.getPermissonGroupName()));
                // Counts are computed from the items' cached types each time a row is bound.
                PermissionStats stats = mPermGroupItem.getPermissonGroupStates();
                if (DEBUG) {
                    Log.d(TAG, "PermissionStats :" +
                            "   numPermAll =" + stats.numPermAll +
                            "  numPermAllow =" + stats.numPermAllow +
                            "  numPermForbid =" + stats.numPermForbid +
                            "  numPermAsk =" + stats.numPermAsk);
                }
                // Group 9 uses the allow, reject or ask spinner instead of a switch.
                if (is3StateGroupItem(mPermGroupItem.groupID)) {
                    viewHolder.mSwitch_button.setVisibility(View.GONE);
                    viewHolder.mSpinner_button.setClickable(true);
                    viewHolder.mSpinner_button.setTranslationY(mGroupTransY);
                    // A security-extension version of -1 hides the control and returns before any
                    // listener is attached, so the row stays inert.
                    if (-1 == ZTEPrivacyManagerUtils.getSecurityExtentionVersion()) {
                        viewHolder.mSpinner_button.setVisibility(View.GONE);
                        return;
                    }
                    // The spinner shows a value only when every counted item agrees. For example,
                    // with 3 items where 2 are allowed and 1 asks, no branch matches and the
                    // spinner is hidden.
                    if (stats.numPermAll > 0) {
                        if (stats.numPermAll == stats.numPermAllow) {
                            viewHolder.mSpinner_button.setVisibility(View.VISIBLE);
                            viewHolder.mSpinner_button.setSelection(SPINNER_ITEM_ID_ALLOW, true);
                        } else if (stats.numPermAll == stats.numPermForbid) {
                            viewHolder.mSpinner_button.setVisibility(View.VISIBLE);
                            viewHolder.mSpinner_button.setSelection(SPINNER_ITEM_ID_REJECT, true);
                        } else if (stats.numPermAll == stats.numPermAsk) {
                            viewHolder.mSpinner_button.setVisibility(View.VISIBLE);
                            viewHolder.mSpinner_button.setSelection(SPINNER_ITEM_ID_ASK, true);
                        } else {
                            viewHolder.mSpinner_button.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.mSpinner_button.setVisibility(View.GONE);
                    }
                    viewHolder.mSpinner_button.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int itemPos, long id) {
                            DoItemSelected(curPosition, itemPos);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            //DO NOTHING
                        }
                    });
                    // Detail headers hide the spinner after it has been bound. Only the permission
                    // rows below are edited there.
                    if (mShowPermissionDetail) {
                        viewHolder.mSpinner_button.setVisibility(View.GONE);
                    }
                } else if (mPermGroupItem.groupID == 10) {
                    viewHolder.mSpinner_button.setVisibility(View.GONE);
                    viewHolder.mSwitch_button.setVisibility(View.GONE);
                } else {
                    viewHolder.mSpinner_button.setVisibility(View.GONE);
                    viewHolder.mSwitch_button.setClickable(true);
                    if (mShowPermissionDetail) {
                        viewHolder.mSwitch_button.setTranslationY(mGroupTransY);
                        viewHolder.mArrow.setTranslationY(mGroupTransY);
                    }
                    if (-1 == ZTEPrivacyManagerUtils.getSecurityExtentionVersion()) {
                        viewHolder.mSwitch_button.setVisibility(View.GONE);
                        return;
                    }
                    // A unanimous group shows a checked or unchecked switch. Unless feature 20 is
                    // supported, binding also grants or revokes the group's runtime permissions,
                    // so runtime state follows the stored type whenever the row is drawn.
                    if (stats.numPermAll > 0) {
                        if (stats.numPermAll == stats.numPermAllow) {
                            viewHolder.mSwitch_button.setVisibility(View.VISIBLE);
                            viewHolder.mSwitch_button.setChecked(true);
                            if (!ZTEPrivacyManagerUtils.checkFeatureSupport(20)) {
                                mPermUtils.grantRuntimePermissions(
                                        mPermGroupItem.packageName, mPermGroupItem.groupID);
                            }
                        } else if (stats.numPermAll == stats.numPermForbid) {
                            viewHolder.mSwitch_button.setVisibility(View.VISIBLE);
                            viewHolder.mSwitch_button.setChecked(false);
                            if (!ZTEPrivacyManagerUtils.checkFeatureSupport(20)) {
                                mPermUtils.revokeRuntimePermissions(mPermGroupItem.packageName, mPermGroupItem.groupID);
                            }
                        } else {
                            // With feature 20, a mixed group shows a checked switch only when
                            // some, but not all, items are allowed, for example 1 of 3. Without
                            // it, a mixed group shows checked in compact mode and hidden in detail
                            // mode.
                            if (ZTEPrivacyManagerUtils.checkFeatureSupport(20)) {
                                if (stats.numPermAllow > 0 && stats.numPermAllow < stats.numPermAll) {
                                    viewHolder.mSwitch_button.setVisibility(View.VISIBLE);
                                    viewHolder.mSwitch_button.setChecked(true);
                                }
                            } else {
                                if (!mShowPermissionDetail) {
                                    viewHolder.mSwitch_button.setVisibility(View.VISIBLE);
                                    viewHolder.mSwitch_button.setChecked(true);
                                } else {
                                    viewHolder.mSwitch_button.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        viewHolder.mSwitch_button.setVisibility(View.GONE);
                    }
                    // In detail mode, headers never show a switch or an arrow.
                    if (mShowPermissionDetail) {
                        viewHolder.mSwitch_button.setVisibility(View.GONE);
                        viewHolder.mArrow.setVisibility(View.GONE);
                    } else {
                        // The detail-entry row shows only the arrow, and tapping either the arrow
                        // or the whole row opens the detail view.
                        if (isDetailGroupItem) {
                            viewHolder.mSwitch_button.setVisibility(View.GONE);
                            viewHolder.mArrow.setVisibility(View.VISIBLE);
                            viewHolder.mArrow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDetailActivity();
                                }
                            });
                            viewHolder.mFrame.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDetailActivity();
                                }
                            });
                        } else {
                            viewHolder.mSwitch_button.setVisibility(View.VISIBLE);
                            viewHolder.mArrow.setVisibility(View.GONE);
                            // Tapping anywhere on the row toggles the switch. The toggle fires the
                            // checked listener attached below, so a row tap and a switch tap take
                            // the same path.
                            viewHolder.mFrame.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (viewHolder.mSwitch_button.isChecked()) {
                                        viewHolder.mSwitch_button.setChecked(false);
                                    } else {
                                        viewHolder.mSwitch_button.setChecked(true);
                                    }
                                }
                            });
                        }
                    }
                    // Attached after setChecked above, so the state set during binding does not
                    // trigger a write.
                    viewHolder.mSwitch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            DoSwitchButtonOnCheckedChange(curPosition, isChecked);
                        }
                    });
                }
                if (DEBUG) {
                    Log.d(TAG, "PermissionGroup:   groupID =" + mPermGroupItem.groupID + ", Type ="
                            + mPermGroupItem.getPermissonGroupType() + ", position =" + position);
                }
            } else {//mPermissionItem
                // A permission row in detail mode. getItemAtIndex returns the item that follows
                // this row's group header.
                PermissionItem mPermItem = (PermissionItem) getItemAtIndex(position);
                if (mPermItem == null) {
                    if (DEBUG) {
                        Log.d(TAG, "PermissionItem mPermItem ==null, position =" + position);
                    }
                    return;
                }
                int mPermissionGroupCategory = mPermItem.getPermissonGroupCategory();
                viewHolder.mDivideView.setVisibility(View.GONE);
                viewHolder.mItem_line.setVisibility(View.VISIBLE);
                viewHolder.mItemName.setText((mPermItem.getPermissionName()));
                viewHolder.mItemName.setTextColor(HeartyServiceApp.getDefault().getResources().getColor(R.color.main_black_text_color));
                viewHolder.mItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.list_item_title_text_size));
                viewHolder.mItemName.getPaint().setFakeBoldText(false);
                /*----- highlight the permission passed in the launch intent --------*/
                if ((mSpecialPerm.specialPerm != null && mSpecialPerm.specialPerm.length() != 0) && (mSpecialPerm.permCategory == mPermItem.mPermissionCategory)) {
                    viewHolder.mItemName.setTextColor(HeartyServiceApp.getDefault().getResources().getColor(R.color.permisson_red));
                    if (DEBUG) {
                        Log.d(TAG, " Selected highlight");
                    }
                }
                int permType = mPermItem.getPermissonType();
                // Categories 25, 26 and 27 use the three-state spinner. All other items use a
                // switch.
                if (is3StateItem(mPermItem.mPermissionCategory)) {
                    viewHolder.mSwitch_button.setVisibility(View.GONE);
                    viewHolder.mSpinner_button.setVisibility(View.VISIBLE);
                    viewHolder.mSpinner_button.setClickable(true);
                    if (-1 == ZTEPrivacyManagerUtils.getSecurityExtentionVersion()) {
                        viewHolder.mSpinner_button.setVisibility(View.GONE);
                        return;
                    }
                    // Maps the stored type to a spinner position. Any other type, such as -2 when
                    // nothing was read, hides the spinner.
                    switch (permType) {
                        case 0:
                            viewHolder.mSpinner_button.setSelection(SPINNER_ITEM_ID_ALLOW, true);
                            break;
                        case 1:
                            viewHolder.mSpinner_button.setSelection(SPINNER_ITEM_ID_REJECT, true);
                            break;
                        case 2:
                            viewHolder.mSpinner_button.setSelection(SPINNER_ITEM_ID_ASK, true);
                            break;
                        default:
                            viewHolder.mSpinner_button.setVisibility(View.GONE);
                            break;
                    }
                    viewHolder.mSpinner_button.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int itemPos, long id) {
                            DoItemSelected(curPosition, itemPos);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            //DO NOTHING
                        }
                    });
                } else {
                    viewHolder.mSpinner_button.setVisibility(View.GONE);
                    viewHolder.mSwitch_button.setVisibility(View.VISIBLE);
                    viewHolder.mSwitch_button.setClickable(true);
                    if (-1 == ZTEPrivacyManagerUtils.getSecurityExtentionVersion()) {
                        viewHolder.mSwitch_button.setVisibility(View.GONE);
                        return;
                    }
                    // Binding writes the runtime permission to match the stored type: 0 grants and
                    // 1 revokes. Any other type hides the switch and writes nothing.
                    switch (permType) {
                        case 0:
                            viewHolder.mSwitch_button.setChecked(true);
                            mPermUtils.setRuntimePermission(mPermItem.packageName, mPermItem.mPermissionCategory, true);
                            break;
                        case 1:
                            viewHolder.mSwitch_button.setChecked(false);
                            mPermUtils.setRuntimePermission(mPermItem.packageName, mPermItem.mPermissionCategory, false);
                            break;
                        default:
                            viewHolder.mSwitch_button.setVisibility(View.GONE);
                            break;
                    }
                    viewHolder.mSwitch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            DoSwitchButtonOnCheckedChange(curPosition, isChecked);
                        }
                    });
                    viewHolder.mFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (viewHolder.mSwitch_button.isChecked()) {
                                viewHolder.mSwitch_button.setChecked(false);
                            } else {
                                viewHolder.mSwitch_button.setChecked(true);
                            }
                        }
                    });
                }
                if (DEBUG) {
                    Log.d(TAG, "PermissionItem:   groupID =" + mPermItem.getPermissonGroupCategory() + ", Type ="
                            + mPermItem.getPermissonType() + ", position =" + position);
                }
            }
        }

        /**
         * Turns a spinner position into a type: allow is 0, reject is 1, ask is 2, and anything
         * else is -2. It then hands the row's group or item to MyHandler through the activity
         * fields.
         */
        public void DoItemSelected(final int position, int itemPos) {
            int type = -2;
            switch (itemPos) {
                case SPINNER_ITEM_ID_ALLOW:
                    type = 0;
                    break;
                case SPINNER_ITEM_ID_REJECT:
                    type = 1;
                    break;
                case SPINNER_ITEM_ID_ASK:
                    type = 2;
                    break;
                default:
                    type = -2;
                    break;
            }
            if (isGroupItem(position)) {
                PermissionGroup mPermGroupItem = (PermissionGroup) getItemAtIndex(position);
                if (mPermGroupItem != null) {
                    // Nothing is posted when the selection equals the stored type. This keeps
                    // rebinding from writing back the value it just displayed.
                    if (mPermGroupItem.getPermissonGroupType() != type) {
                        mPermissionGroup = mPermGroupItem;
                        if (DEBUG) {
                            Log.d(TAG, "onClick , DoItemSelected , mPermissionGroupCategory ="
                                    + mPermissionGroup.getPermissonGroupName() +
                                    ", position =" + position);
                        }
                        Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_GROUP, type);
                        mHandler.sendMessage(msg);
                    }
                }
            } else {
                PermissionItem mPermItem = (PermissionItem) getItemAtIndex(position);
                if (mPermItem != null) {
                    if (mPermItem.getPermissonType() != type) {
                        mPermissionItem = mPermItem;
                        if (DEBUG) {
                            Log.d(TAG, "onClick , DoItemSelected , PermissonCategory ="
                                    + mPermissionItem.getPermissonCategory() + ", position ="
                                    + position);
                        }
                        Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_ITERM, type);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }

        /**
         * A checked switch means type 0 and an unchecked one means type 1. A group change grants
         * or revokes its runtime permissions at once, and the stored type is then written by
         * MyHandler.
         */
        public void DoSwitchButtonOnCheckedChange(final int position, boolean isChecked) {
            int type = isChecked ? 0 : 1;
            if (isGroupItem(position)) {
                PermissionGroup mPermGroupItem = (PermissionGroup) getItemAtIndex(position);
                if (mPermGroupItem != null) {
                    if (mPermGroupItem.getPermissonGroupType() != type) {
                        mPermissionGroup = mPermGroupItem;
                        if (DEBUG) {
                            Log.d(TAG, "onClick DoSwitchButtonOnCheckedChange, mPermissionGroup ="
                                    + mPermissionGroup.getPermissonGroupName() +
                                    ", position =" + position);
                        }
                        if (isChecked) {
                            mPermUtils.grantRuntimePermissions(
                                    mPermissionGroup.packageName, mPermissionGroup.groupID);
                        } else {
                            mPermUtils.revokeRuntimePermissions(
                                    mPermissionGroup.packageName, mPermissionGroup.groupID);
                        }
                        Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_GROUP, type);
                        mHandler.sendMessage(msg);
                    }
                }
            } else {
                PermissionItem mPermItem = (PermissionItem) getItemAtIndex(position);
                if (mPermItem != null) {
                    if (mPermItem.getPermissonType() != type) {
                        mPermissionItem = mPermItem;
                        if (DEBUG) {
                            Log.d(TAG, "onClick DoSwitchButtonOnCheckedChange, mPermissionItem ="
                                    + mPermissionItem.getPermissionName() +
                                    ", position =" + position + ", PermissonCategory"
                                    + mPermissionItem.getPermissonCategory());
                        }
                        // For a single item, only checking the switch touches runtime grants here,
                        // and only when they are not granted yet. Without feature 20, the whole
                        // category group is granted; with it, only this category is. Unchecking
                        // changes only the stored type, through the handler.
                        if (!ZTEPrivacyManagerUtils.checkFeatureSupport(20)) {
                            if (isChecked && !mPermUtils.areRuntimePermissionsGranted(
                                    mPermissionItem.packageName, mPermissionItem.mPermissionCategoryGroup)) {
                                mPermUtils.grantRuntimePermissions(
                                        mPermissionItem.packageName, mPermissionItem.mPermissionCategoryGroup);
                            }
                        } else {
                            if (isChecked && !mPermUtils.isRuntimePermGranted(
                                    mPermissionItem.packageName, mPermissionItem.getPermissonCategory())) {
                                mPermUtils.setRuntimePermission(
                                        mPermissionItem.packageName, mPermissionItem.getPermissonCategory(), true);
                            }
                        }
                        Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_ITERM, type);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }

        /**
         * Only group 9 is three-state.
         */
        public boolean is3StateGroupItem(int permGroupCategory) {
            boolean is3StateGroupItem = false;
            if (permGroupCategory == 9) {
                is3StateGroupItem = true;
            }
            return is3StateGroupItem;
        }

        /**
         * Only categories 25, 26 and 27 are three-state.
         */
        public boolean is3StateItem(int permCategory) {
            boolean is3StateItem = false;
            if (permCategory == 26 ||
                    permCategory == 27 ||
                    permCategory == 25)
            {
                is3StateItem = true;
            }
            return is3StateItem;
        }

        @Override
        public int getItemCount() {
            // Detail mode counts one header per group plus listSize item rows. For example, groups
            // with 2 and 1 items give 3 + 2 = 5 rows. Compact mode counts one row per group.
            return mShowPermissionDetail ? listSize + mPermissionGroupsList.size() : mPermissionGroupsList.size();
        }

        public boolean isEmpty() {
            // Treats a null list the same as an empty one.
            return (mPermissionGroupsList == null || mPermissionGroupsList.size() == 0);
        }
    }

    /**
     * One group of permission rows for a package. The group id selects its behaviour: 20 is the
     * detail-entry row, 21 is the extend group, and ids found in permissionsIndexToGroup read and
     * write a stored group type.
     */
    class PermissionGroup {
        String packageName;
        int groupID;
        String groupName;
        List<PermissionItem> mAllPermItemsInGroup = null;
        /**
         * A single counts object, reset and refilled by each getPermissonGroupStates call. Callers
         * therefore share it and should read it before the next call.
         */
        PermissionStats stats = new PermissionStats();
        /**
         * Cached group type. getPermissonGroupType overwrites it, except for group 20, which keeps
         * whatever was last set.
         */
        int permissionType;
        PermissionSettingUtils utils;

        public PermissionGroup(String packageName, int mPermissionGroupCategory) {
            this.packageName = packageName;
            utils = PermissionSettingUtils.getInstance();
            groupID = mPermissionGroupCategory;
            mAllPermItemsInGroup = new ArrayList<PermissionItem>();
            // Groups 20, 21 and every id mapped in permissionsIndexToGroup get a name. Only mapped
            // ids read a stored type. Other ids, such as the fallback 10 when it is not mapped,
            // keep a null name, which getPermissonGroupName turns into "".
            if (groupID == 20) {
                groupName = mPermUtils.getPermissionGroupDescription(groupID);
            } else if ( groupID == 21 )
            {
                groupName = mPermUtils.getPermissionGroupDescription(groupID);
            } else if (PermissionSettingUtils.permissionsIndexToGroup.containsValue(mPermissionGroupCategory)) {
                groupName = mPermUtils.getPermissionGroupDescription(groupID);
                permissionType = utils.getAppCategoryPermissionGroupType(groupID, packageName);
            }
        }

        public String getPermissonGroupName() {
            if (groupName == null) {
                groupName = "";
            }
            return groupName;
        }

        public void setPermissonGroupName(String name) {
            groupName = name;
        }

        public List<PermissionItem> getAllPermItemsInGroup() {
            return mAllPermItemsInGroup;
        }

        public void setAllPermItemsInGroup(List<PermissionItem> listItems) {
            this.mAllPermItemsInGroup = listItems;
        }

        public void addPermItemsInGroup(PermissionItem listItem) {
            mAllPermItemsInGroup.add(listItem);
        }

        /**
         * Adds one for the header row. The position walk in the adapter and removeItem's check for
         * exactly 2 depend on this count.
         */
        public int getListSize() {
            return mAllPermItemsInGroup.size() + 1;
        }

        public void removePermissonGroupListItem(PermissionItem permItem) {
            mAllPermItemsInGroup.remove(permItem);
        }

        public boolean isDetailGroup() {
            return (groupID == 20);
        }

        public boolean isExtendGroup() {
            return (groupID == 21);
        }

        /**
         * Counts the items' types into stats. Groups 20 and 21 always report zeros, so their rows
         * never get a switch or a spinner value from these counts.
         */
        public PermissionStats getPermissonGroupStates() {
            stats.numPermAllow = 0;
            stats.numPermForbid = 0;
            stats.numPermAsk = 0;
            stats.numPermAll = 0;
            if (isDetailGroup()) {
            } else if ( isExtendGroup())
            {
            } else {
                for (PermissionItem i : mAllPermItemsInGroup) {
                    // Items in categories 14 and 15 re-read their type before being counted.
                    // getPermissonType stores the fresh value in the field that the switch below
                    // reads, while the other items are counted from their cached type.
                    if (i.getPermissonCategory() == 15 ||
                            i.getPermissonCategory() == 14) {
                        i.getPermissonType();
                    }
                    switch (i.permissionType) {
                        case 0:
                            stats.numPermAllow++;
                            break;
                        case 1:
                            stats.numPermForbid++;
                            break;
                        case 2:
                            stats.numPermAsk++;
                            break;
                        default:
                            break;
                    }
                }
                // Only types 0, 1 and 2 are counted, so an item with type -2 leaves numPermAll
                // below the number of items.
                stats.numPermAll = stats.numPermAllow + stats.numPermForbid + stats.numPermAsk;
            }
            return stats;
        }

        /**
         * The extend group reports 0 if any item is allowed and 1 otherwise, including when it has
         * no items. Other groups re-read the stored type, and group 20 returns its cached field.
         */
        public int getPermissonGroupType() {
            if (isDetailGroup()) {
            } else if ( isExtendGroup())
            {
                // allowed if any item is allowed, otherwise forbidden
                if (mAllPermItemsInGroup != null) {
                    permissionType = 1;
                    for (PermissionItem i : mAllPermItemsInGroup) {
                        if (i.getPermissonType() == 0) {
                            permissionType = 0;
                            break;
                        }
                    }
                }
            } else
            {
                permissionType = utils.getAppCategoryPermissionGroupType(groupID, packageName);
            }
            return permissionType;
        }

        /**
         * Group 20 only caches the type. Group 21 pushes it to each item's app-op state, and other
         * groups persist it through PermissionSettingUtils.
         */
        public void setPermissonGroupType(int type) {
            this.permissionType = type;
            if (isDetailGroup()) {
            } else if ( this.isExtendGroup())
            {
                if (mAllPermItemsInGroup != null) {
                    for (PermissionItem i : mAllPermItemsInGroup) {
                        i.setPermissonType(type);
                    }
                }
            } else {
                utils.setAppCategoryPermissionGroup(groupID, packageName, permissionType);
            }
        }
    }

    /**
     * One permission category of the package. Ordinary items read and write their type through
     * PermissionSettingUtils. Extend items read and write an app-op state for the package uid.
     */
    class PermissionItem {
        private String packageName;
        private int mPermissionCategory;
        private int mPermissionCategoryGroup;
        private String permissionName;
        /**
         * Stays -2 until a read succeeds. -2 is the value every binding and count treats as having
         * no type.
         */
        private int permissionType = -2;
        private PermissionSettingUtils utils;
        private boolean isExtendPermission;
        private int uid = -100;

        /**
         * Builds an ordinary item using the activity's mPkgUid. It takes its group from
         * permissionsIndexToGroup, falling back to 10, and reads its type right away.
         */
        public PermissionItem(Context context, String packageName, int mPermissionCategory) {
            this.packageName = packageName;
            uid = mPkgUid;
            this.mPermissionCategory = mPermissionCategory;
            utils = PermissionSettingUtils.getInstance();
            permissionName = utils.getPermissionDescription(mPermissionCategory);
            if (PermissionSettingUtils.permissionsIndexToGroup.containsKey(mPermissionCategory)) {
                this.mPermissionCategoryGroup = PermissionSettingUtils.permissionsIndexToGroup
                        .get(mPermissionCategory);
            } else {
                this.mPermissionCategoryGroup = 10;
            }
            permissionType = getPermissonType();
            isExtendPermission = false;
        }

        /**
         * Builds an item with an explicit uid. Extend categories get group 21 and type 0 or 1 from
         * the app-op state. Other categories behave like the three-argument constructor.
         */
        public PermissionItem(Context context, String packageName, int uid, int mPermissionCategory) {
            this.packageName = packageName;
            this.uid = uid;
            this.mPermissionCategory = mPermissionCategory;
            utils = PermissionSettingUtils.getInstance();
            if (ZTEPermissionSettingUtils.isInGROUP_EXTEND(mPermissionCategory)) {
                isExtendPermission = true;
                this.permissionName = utils.getPermissionDescription(mPermissionCategory);
                this.mPermissionCategoryGroup = 21;
                ExtendPermissionUtils.AppOpPermissionState state =
                        ZTEPermissionSettingUtils.getExtendPermissionState(packageName, uid, mPermissionCategory);
                // When no state is returned, the type stays -2, so such an item is skipped by the
                // group counts.
                if (null != state) {
                    permissionType = (state.isPermissible() ? 0
                            : 1);
                }
            } else {
                this.permissionName = utils.getPermissionDescription(mPermissionCategory);
                if (PermissionSettingUtils.permissionsIndexToGroup.containsKey(mPermissionCategory)) {
                    this.mPermissionCategoryGroup = PermissionSettingUtils.permissionsIndexToGroup
                            .get(mPermissionCategory);
                } else {
                    this.mPermissionCategoryGroup = 10;
                }
                permissionType = getPermissonType();
                isExtendPermission = false;
            }
        }

        public int getPermissonCategory() {
            return mPermissionCategory;
        }

        public String getPermissionName() {
            return permissionName;
        }

        public int getPermissonGroupCategory() {
            return mPermissionCategoryGroup;
        }

        /**
         * Re-reads the stored type on every call and caches it. For an extend item whose state
         * comes back null, the previous cached value is returned.
         */
        public int getPermissonType() {
            if (isExtendPermission) {
                ExtendPermissionUtils.AppOpPermissionState state =
                        ZTEPermissionSettingUtils.getExtendPermissionState(packageName, uid, mPermissionCategory);
                if (null != state) {
                    permissionType = (state.isPermissible() ? 0
                            : 1);
                }
            } else {
                permissionType = utils.getAppCategoryPermissionType(mPermissionCategory, packageName);
            }
            return permissionType;
        }

        /**
         * The cached type is always updated. Extend items write app-op state only for 0 (allow)
         * and 1 (deny), so a 2 from the spinner is kept only in the field. Other items persist any
         * value.
         */
        public void setPermissonType(int type) {
            this.permissionType = type;
            if (isExtendPermission) {
                if (type == 0) {
                    ZTEPermissionSettingUtils.setExtendPermissionState(packageName, uid, mPermissionCategory, true);
                } else if (type == 1) {
                    ZTEPermissionSettingUtils.setExtendPermissionState(packageName, uid, mPermissionCategory, false);
                }
            } else {
                utils.setAppCategoryPermission(mPermissionCategory, packageName, permissionType);
            }
        }
    }

    /**
     * Per-group counts of items by type, filled in by getPermissonGroupStates. numPermAll is the
     * sum of the other three.
     */
    class PermissionStats {
        public int numPermAll;
        public int numPermAllow;
        public int numPermForbid;
        public int numPermAsk;
    }
}
