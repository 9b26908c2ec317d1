/*
 * Lists every installed app that uses one permission category and lets the user set that
 * permission for each app or for all apps at once. onCreate reads the category from the launching
 * intent, works out its group, and decides whether rows show a two-state switch or a three-state
 * spinner. loadData then starts LoadingAppsTask, which builds and sorts AppItem objects off the
 * main thread and hands the list to AppItemAdapter. A change in a row stores the item in mAppItem
 * and posts a message to MyHandler. MyHandler writes the new state through
 * AppItem.setPermissonType and then refreshes the list. The task result, the row listeners and the
 * handler all share allAppItems.
 */
package com.talletia.heartyservice.permission;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AbstractListItem;
import com.talletia.heartyservice.common.cache.AppIconDetail;
import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.utils.ZTEPrivacyManagerUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.refactor.ExtendPermissionUtils;
import com.talletia.heartyservice.permission.refactor.ZTEPermissionSettingUtils;
import com.talletia.mifavor.widget.ProgressDrawable;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Every read and write of permission state goes through PermissionSettingUtils, or through the
 * extend utility when isExtendPerm is set. Apart from the list build in LoadingAppsTask, all work
 * runs on the main thread.
 */
public class PermissionForAllAppsActivity extends AbstractHeartyActivity {
    private static final String TAG = "PermissionForAllAppsAct";
    private static final boolean DEBUG = PermLogHeler.DEBUG;

    private RecyclerView list;

    /**
     * Set only for categories 25, 26 and 27. It makes rows use the spinner and keeps the "all ask"
     * menu item visible.
     */
    boolean is3StatePerm = false;
    /**
     * Set when the category belongs to the extend group. AppItem then reads and writes its state
     * through the extend utility and skips the runtime permission sync.
     */
    boolean isExtendPerm = false;

    private int permCategory; // permission index
    private int permCategoryGroup; // permission group index
    private String permName = null;
    /**
     * Starts as an empty list so bulk handler messages have something to loop over before the
     * first load ends. Each finished load replaces it.
     */
    private ArrayList<AppItem> allAppItems = new ArrayList<AppItem>();
    private AppItemAdapter listAdapter = null;
    private Context mContext;
    private PermissionSettingUtils mPermUtils = null;
    private ZTEPermissionSettingUtils mZTEPermUtils = null;
    /**
     * This is the target of a pending single-item change. A row listener sets it just before
     * posting HANDLER_TAG_PERM_APP, and MyHandler clears it after every message.
     */
    private AppItem mAppItem = null;
    private int appItemPos = -1;
    private AsynLoadDetail mAsynLoadIcon = new AsynLoadDetail();
    /**
     * Maps package names to icons. When it has an entry, rows use that icon; when it has none,
     * they start an async load.
     */
    private Map<String, Drawable> appIconPool;
    private View mLoadView = null;
    private View mEmptyView = null;
    /**
     * MyHandler holds the activity only through a weak reference, so a queued message does not
     * keep a finished activity alive. It is created during field setup and so handles messages on
     * the main thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_list_item_apps_setting);
        mContext = this;
        mPermUtils = PermissionSettingUtils.getInstance();
        ProgressBar loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        loading_progress.setIndeterminateDrawable(progressDrawable);
        mLoadView = findViewById(R.id.loading_view);
        // The loading view and the empty view both start visible. onPostExecute hides the loading
        // view and then shows only one of the list or the empty view.
        mLoadView.setVisibility(View.VISIBLE);
        mEmptyView = findViewById(android.R.id.empty);
        mEmptyView.setVisibility(View.VISIBLE);
        // Without this bundle, permCategory stays 0, permName stays null and both flags stay
        // false, yet a load still runs for category 0.
        Bundle mBundle = this.getIntent().getBundleExtra("PermForAllAppCtrl");
        if(null != mBundle)
        {
            permCategory = mBundle.getInt("permCategory");
            // Extend categories first need app-op support; when the check fails the screen closes
            // before any state is read.
            if(ZTEPermissionSettingUtils.isInGROUP_EXTEND(permCategory)){
                if(!ExtendPermissionUtils.checkGetAndUpdateAppOpSupport()){
                    // finish() only schedules closing, so onCreate returns here without starting
                    // a load.
                    finish();
                    return;
                }
                this.permCategoryGroup = 21;
                isExtendPerm = true;
                mZTEPermUtils = ZTEPermissionSettingUtils.getInstance();
            } else {
                // A category missing from the table falls back to group 10. setPermissonType skips
                // the runtime permission sync for groups 9 and 10.
                if(PermissionSettingUtils.permissionsIndexToGroup.containsKey(permCategory)){
                    this.permCategoryGroup = PermissionSettingUtils.permissionsIndexToGroup.get(permCategory);
                } else {
                    this.permCategoryGroup = 10;
                }
            }
            if(permCategory == 26
                    || permCategory == 27
                    || permCategory == 25)
            {
                is3StatePerm = true;
            }
            permName = mBundle.getString("permName");
            if(DEBUG) Log.d (TAG , "permisson contral panel perm name =" + permName);
        }
        // This must run before the action bar and menu are set up so the overflow button appears.
        getOverflowMenu();//移出overflow
        initActionBar(permName, null);
        InstalledPackages installedPackages = InstalledPackages.getInstance();
        appIconPool = installedPackages.getAllAppsIcon();
        list = (RecyclerView) findViewById(R.id.list);
        listAdapter = new AppItemAdapter(mContext);
        list.setAdapter(listAdapter);
        loadData();
    }
    /**
     * Clears ViewConfiguration's private sHasPermanentMenuKey flag by reflection, so the action
     * bar acts as if the device has no hardware menu key. getDeclaredField throws rather than
     * returning null, and any exception is only logged, which leaves the default menu behaviour in
     * place.
     */
    private void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField(
                    "sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_perms_ctrl_popumenu, menu);
        MenuItem mItem_all_default = menu.findItem(R.id.all_default);
        MenuItem mItem_all_ask = menu.findItem(R.id.all_ask);
        // The "all default" item is always hidden, so only allowed, denied and, for three-state
        // categories, ask remain.
        mItem_all_default.setVisible(false);

        if (!is3StatePerm) {
            mItem_all_ask.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each bulk item posts HANDLER_TAG_PERM_APP_ALL with the state to apply to every listed
        // app: -2 for default, 0 allowed, 1 denied, 2 ask. Bulk messages skip the handler's range
        // clamp, so -2 reaches the items unchanged.
        switch (item.getItemId()) {
            case R.id.all_default:
                Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP_ALL, Integer.valueOf(-2));
                mHandler.sendMessage(msg);
                break;

            case R.id.all_allowed:
                Message msg1 = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP_ALL, Integer.valueOf(0));
                mHandler.sendMessage(msg1);
                break;

            case R.id.all_denied:
                Message msg2 = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP_ALL, Integer.valueOf(1));
                mHandler.sendMessage(msg2);
                break;

            case R.id.all_ask:
                Message msg3 = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP_ALL, Integer.valueOf(2));
                mHandler.sendMessage(msg3);
                break;

            default:
                // Unhandled items still go to the superclass, but the method reports every item as
                // handled.
                super.onOptionsItemSelected(item);
                break;
        }

        return true;
    }

    /**
     * Each call starts a new task on the shared thread pool. Because onCreate and onResume both
     * call it, the result that finishes last is the one left in allAppItems and the adapter.
     */
    public void loadData()
    {
        if (mContext==null) {
            Log.i(TAG, "PermissionControl is detach");
        } else {
            mPermUtils.setLastControlMode(1);
            LoadingAppsTask loadingAppsTask = new LoadingAppsTask(mContext);
            loadingAppsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Reloading here makes rows show states that changed while the screen was hidden. MyHandler
     * also calls this directly after a bulk change, so the list is re-read from stored states.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
        appItemPos = -1;
        mAppItem = null;
    }

    /**
     * Runs getApps on a pool thread and then, on the main thread, swaps in the result and switches
     * the loading, list and empty views.
     */
    private class LoadingAppsTask extends AsyncTask<Void, Integer, ArrayList<AppItem>> {
        private Context mContext;

        private LoadingAppsTask(Context context) {
            this.mContext = context;
        }

        /**
         * 功能描述：获取当前权限组下面的所有apps列表
         *
         * @param permissionCategory   当前权限所属的组，如：日历、联系人、电话、等
         * @return
         */
        private  ArrayList<AppItem> getApps(int permissionCategory) {
            ArrayList<AppItem> appList = new ArrayList<AppItem>();
            List<PackageInfo> pkgList = null;
            // The package query and each AppItem's state reads go to the extend utility for extend
            // categories and to PermissionSettingUtils for all others.
            if(isExtendPerm){
                pkgList = mZTEPermUtils.getPackagesUsingPermissionCategory(permissionCategory);
            } else {
                pkgList = mPermUtils.getPackagesUsingPermissionCategory(permissionCategory);
            }
            // Each AppItem constructor calls PackageManager and reads permission state, so this
            // loop does per-package work; that is why it runs in doInBackground.
            for (PackageInfo pi : pkgList) {
                AppItem appInfo = new AppItem(mContext, pi, permissionCategory);
                appList.add(appInfo);
            }
            // Sorts by the default locale's Collator, not by char codes. For labels "Zoo", "apple"
            // and "Éclair", plain String.compareTo gives Zoo (90), apple (97), Éclair (201), while
            // the collator gives apple, Éclair, Zoo.
            Collections.sort(appList, new Comparator<AppItem>() {
                Collator collator = Collator.getInstance();

                @Override
                public int compare(AppItem appItem1, AppItem appItem2) {
                    // getAppName loads the label once and caches it, so repeated comparisons only
                    // rebuild the collation keys.
                    CollationKey key1 = collator.getCollationKey(appItem1.getAppName());
                    CollationKey key2 = collator.getCollationKey(appItem2.getAppName());
                    return key1.compareTo(key2);
                }
            });
            return appList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<AppItem> doInBackground(Void... params) {
            // The list is built on the background thread. onPostExecute assigns it to allAppItems
            // and hands the same list to the adapter on the main thread.
            return getApps(permCategory);
        }

        @Override
        protected void onPostExecute(ArrayList<AppItem> appItems) {
            super.onPostExecute(appItems);
            // The adapter receives this same list object below, so later row callbacks can index
            // allAppItems and mAppItemList the same way.
            allAppItems = appItems;
            Log.e(TAG, "onPostExecute expandGroup groupPos=" + appItemPos);
            if (null == listAdapter) {
                return;
            }
            try {
                // A fresh layout manager on every load puts the list back at its first row.
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
                layoutManager.scrollToPosition(0);
                list.setLayoutManager(layoutManager);
                list.setHasFixedSize(true);
                // updateList sets listSize from the result's size, and getItemCount returns that
                // value; notifyDataSetChanged then rebinds every row.
                listAdapter.updateList(appItems);
                listAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
            mLoadView.setVisibility(View.GONE);
            // The count comes from listSize, so an empty result, for example zero packages using
            // the category, leaves only the empty view showing.
            if (listAdapter.getItemCount() > 0) {
                list.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Holds per-state counts for one permission.
     */
    class PermissionStats {
        public int numPermAll;
        public int numPermAllow;
        public int numPermForbid;
        public int numPermAsk;
    }

    /**
     * One row: the package, its cached label, and the cached state of the current category. For
     * non-extend categories it also holds the state of the matching runtime permission group.
     */
    private class AppItem extends AbstractListItem {
        public PackageInfo mPkgInfo;
        public String appName;
        public PackageManager pm;
        private ApplicationInfo mAppInfo = null;
        /**
         * -2 is the initial value and is passed on unchanged by getPermissonType. onBindViewHolder
         * hides the row's control for it.
         */
        private int permissionType = -2;
        private int permissionGroupType = -2;
        private PermissionSettingUtils utils;
        private int category;
        private int curPermCategoryGroup;

        public AppItem(Context context, PackageInfo pkgInfo, int mPermissionCategory) {
            mPkgInfo = pkgInfo;
            pm = context.getPackageManager();
            packageName = mPkgInfo.packageName;
            utils = PermissionSettingUtils.getInstance();
            // This value survives only when getApplicationInfo throws; otherwise the
            // category-specific read below replaces it.
            this.permissionType = utils.getPkgPermState(mPkgInfo.packageName);
            this.category = mPermissionCategory;
            try {
                // When the package is no longer installed this throws. mAppInfo then stays null,
                // so getAppName falls back to the package name, and curPermCategoryGroup keeps its
                // default of 0.
                mAppInfo = pm.getApplicationInfo(mPkgInfo.packageName, 0);
                this.curPermCategoryGroup = permCategoryGroup;
                if( isExtendPerm ){
                    permissionType = ZTEPermissionSettingUtils.getExtendPermissionStateGrantType( mPkgInfo.packageName, permCategory);
                } else {
                    this.permissionType = utils.getAppCategoryPermissionType(mPermissionCategory, mPkgInfo.packageName);
                    this.permissionGroupType = utils.getAppCategoryPermissionGroupType(curPermCategoryGroup, mPkgInfo.packageName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "", e);
            }
        }

        public int getPermissonType() {
            return permissionType;
        }

        /**
         * Caches the new state and writes it to storage. For non-extend categories whose group is
         * not 9 or 10, it also updates the matching Android runtime permissions. With feature 20
         * supported, setRuntimePermission grants unless the state is 1. Without it, allow grants
         * the group only if it is not already granted, and deny revokes only if the stored group
         * type reads 1. Ask (2) and -2 cause no runtime change on that second path.
         */
        public void setPermissonType(int type) {
            this.permissionType = type;
            if(isExtendPerm){
                ZTEPermissionSettingUtils.setExtendPermissionStateGrantType(mPkgInfo.packageName, category, permissionType);
            } else {
                utils.setAppCategoryPermission(permCategory, mPkgInfo.packageName, permissionType);
                if(permCategoryGroup != 9 && permCategoryGroup != 10){
                    if(ZTEPrivacyManagerUtils.checkFeatureSupport(20)){
                        // Only deny (1) passes false, so ask (2) and allow (0) both leave the
                        // runtime permission granted.
                        mPermUtils.setRuntimePermission(mPkgInfo.packageName, permCategory, !(permissionType == 1));
                    } else {
                        if(permissionType == 0){
                            // Example: allow on an app whose group is not yet granted sets the
                            // group type to 0, and SyncSysPermGroup then grants it.
                            if (!utils.areRuntimePermissionsGranted(mPkgInfo.packageName, curPermCategoryGroup)) {
                                this.permissionGroupType = 0;
                                SyncSysPermGroup(mPkgInfo.packageName, curPermCategoryGroup, permissionGroupType);
                            }
                        } else if(permissionType == 1) {
                            if(utils.getAppCategoryPermissionGroupType(curPermCategoryGroup, mPkgInfo.packageName) == 1) {
                                this.permissionGroupType = 1;
                                SyncSysPermGroup(mPkgInfo.packageName, curPermCategoryGroup, permissionGroupType);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Group type 0 grants the group's runtime permissions and any other value revokes them;
         * extend categories are left alone.
         */
        public void SyncSysPermGroup(String packageName, int permissionCategoryGroup, int permGroupType) {
            if (DEBUG) Log.d(TAG, "SyncSysPermGroup :"
                + ", packageName =" + packageName
                + ", permissionCategoryGroup =" + permissionCategoryGroup
                + ", permGroupType =" + permGroupType);
            if( !isExtendPerm ){
                boolean granted = (permGroupType == 0)? true: false;
                if (granted) {
                    mPermUtils.grantRuntimePermissions(packageName, permissionCategoryGroup);
                } else {
                    mPermUtils.revokeRuntimePermissions(packageName, permissionCategoryGroup);
                }
            }
        }

        @Override
        public String getAppName() {
            if (null == appName) {
                if (mAppInfo != null) {
                    appName = PermissionSettingUtils.trimHead(mAppInfo.loadLabel(pm).toString());
                } else {
                    appName = PermissionSettingUtils.trimHead(mPkgInfo.packageName);
                }
            }
            return appName;
        }

        public PackageInfo getPkgInfo() {
            return mPkgInfo;
        }

        /**
         * This returns the PackageInfo's own applicationInfo, not the mAppInfo fetched in the
         * constructor.
         */
        public ApplicationInfo getAppinfo() {
            return mPkgInfo.applicationInfo;
        }
    }

    class AppItemAdapter extends RecyclerView.Adapter<AppItemAdapter.ViewHolder> {
        private Context mContext;
        /**
         * updateList keeps the caller's list rather than a copy, so after a load this is the same
         * object as allAppItems.
         */
        private List<AppItem> mAppItemList = new ArrayList<AppItem>();
        private int groupNumber = 1;
        /**
         * getItemCount reports this count, not the list's size. Any change to the list must adjust
         * it as well, as updateList, addPermissionGroups, clearPermissionGroup and removeItem do.
         */
        private int listSize = 0;
        private PermissionSettingUtils permUtils;
        private PackageManager pm;
        private LayoutInflater mInflater;

        /**
         * Spinner positions for allow, reject and ask. onBindViewHolder maps states 0, 1 and 2 to
         * them, and the spinner listener maps them back.
         */
        static final int SPINNER_ITEM_ID_ALLOW = 0;
        static final int SPINNER_ITEM_ID_REJECT = 1;
        static final int SPINNER_ITEM_ID_ASK = 2;

        public AppItemAdapter(Context context) {
            this.mContext = context;
            this.pm = context.getPackageManager();
            permUtils = PermissionSettingUtils.getInstance();
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * A null list empties the current list and leaves the count at 0; otherwise the count
         * becomes the new list's size.
         */
        public void updateList(List<AppItem> appItems) {
            listSize = 0;
            if (null != appItems) {
                this.mAppItemList = appItems;
                listSize += appItems.size();
            } else {
                this.mAppItemList.clear();
            }
        }

        /**
         * The list is replaced, but its size is added to the current count rather than replacing
         * it.
         */
        public void addPermissionGroups(List<AppItem> appItems) {
            this.mAppItemList = appItems;
            listSize += appItems.size();
        }

        public List<AppItem> getmAppItems() {
            return this.mAppItemList;
        }

        public void clearPermissionGroup() {
            this.mAppItemList.clear();
            listSize = 0;
            this.notifyDataSetChanged();
        }

        private Context getContext() {
            return this.mContext;
        }

        public void changeList(List<AppItem> appItems) {
            this.mAppItemList = appItems;
            notifyDataSetChanged();
        }

        public Object getItemAtIndex(int position) {
            return mAppItemList.get(position);
        }

        /**
         * The count drops by one along with the list, keeping getItemCount consistent before the
         * full refresh.
         */
        public void removeItem(int position) {
            Log.d(TAG, "delete postion:: " + position);
            mAppItemList.remove(position);
            listSize--;
            notifyDataSetChanged();

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();

            View permGroupView = LayoutInflater.from(context).inflate(R.layout.permission_list_item_app, parent, false);
            ViewHolder viewHolder = new ViewHolder(permGroupView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolderParm, final int positionParm) {
            int position = positionParm;
            final int curPosition = position;
            if (DEBUG)
                Log.d(TAG, "onBindViewHolder, position =" + position);
            final ViewHolder viewHolder = viewHolderParm;
            viewHolder.mSwitch_button.setOnCheckedChangeListener(null);//避免新view复用时，响应前一view发起的事件
            viewHolder.mSpinner_button.setOnItemSelectedListener(null);
            // position must be below listSize, and the item is read from the adapter's own list.
            final AppItem curAppItem = mAppItemList.get(position);
            if (null == curAppItem) {
                if (DEBUG)
                    Log.d(TAG, "PermissionItem curAppItem ==null, position =" + position);
                return;
            }

            String pkgName = curAppItem.packageName;
            // The item's own icon counts only while no pool exists. Once a pool is present, its
            // entry replaces the item's icon even when that entry is null, which sends the row to
            // the async load.
            Drawable icon = curAppItem.getAppIcon();
            if (appIconPool == null) {
                appIconPool = InstalledPackages.getInstance().getAllAppsIcon();
            }
            if (appIconPool != null) {
                icon = appIconPool.get(pkgName);
            }
            if (icon == null) {
                // The tag records which package this view is waiting on during the async load. The
                // else branch clears it, so a recycled view that gets its icon directly does not
                // keep an earlier package.
                viewHolder.mAppIcon.setTag(curAppItem.packageName);
                mAsynLoadIcon.loadItemDetail(new AppIconDetail(viewHolder.mAppIcon, curAppItem, appIconPool));
            } else {
                viewHolder.mAppIcon.setTag(null);
                viewHolder.mAppIcon.setImageDrawable(icon);
            }
            viewHolder.mItemName.setText(curAppItem.getAppName());
            viewHolder.mItemName.setTextColor(HeartyServiceApp.getDefault().getResources().getColor(R.color.main_black_text_color));

            int permType = curAppItem.getPermissonType();
            if( is3StatePerm ){
                viewHolder.mSwitch_button.setVisibility(View.GONE);
                viewHolder.mSpinner_button.setVisibility(View.VISIBLE);
                viewHolder.mSpinner_button.setClickable(true);
                // A version of -1 hides the control and returns before any listener is attached,
                // so the row cannot change the state.
                if(-1 == ZTEPrivacyManagerUtils.getSecurityExtentionVersion()){
                    viewHolder.mSpinner_button.setVisibility(View.GONE);
                    return;
                }
                // A state outside 0 to 2, such as -2, hides the spinner, but the listener below is
                // still attached.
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
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int type = -2;
                        switch (position){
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
                                break;
                        }
                        // This reads allAppItems, not mAppItemList. Both name the same list
                        // object, because onPostExecute assigns allAppItems and updateList keeps
                        // that reference. curPosition is the position captured when the row was
                        // bound.
                        AppItem appItem = allAppItems.get(curPosition);
                        // This comparison drops callbacks that only echo the bound state. For
                        // example, a spinner bound to position 1 for state 1 that reports position
                        // 1 again sends no message.
                        if (appItem.getPermissonType() != type) {
                            mAppItem = appItem;
                            // The state travels as an Integer in msg.obj; MyHandler unboxes it and
                            // applies it to mAppItem.
                            Message msg = mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP, (Integer) type);
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                viewHolder.mSpinner_button.setVisibility(View.GONE);
                viewHolder.mSwitch_button.setVisibility(View.VISIBLE);
                viewHolder.mSwitch_button.setClickable(true);
                if(-1 == ZTEPrivacyManagerUtils.getSecurityExtentionVersion()){
                    viewHolder.mSwitch_button.setVisibility(View.GONE);
                    return;
                }
                // In two-state rows only 0 and 1 have a switch position; any other state,
                // including 2, hides the switch.
                switch (permType) {
                    case 0:
                        viewHolder.mSwitch_button.setChecked(true);
                        break;

                    case 1:
                        viewHolder.mSwitch_button.setChecked(false);
                        break;

                    default:
                        viewHolder.mSwitch_button.setVisibility(View.GONE);
                        break;
                }
                viewHolder.mSwitch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checked maps to allow (0) and unchecked to deny (1). As with the
                        // spinner, a state equal to the cached one sends nothing.
                        int type = isChecked ? 0 : 1;
                        AppItem appItem = allAppItems.get(curPosition);
                        if (appItem.getPermissonType() != type) {
                            mAppItem = appItem;
                            Message msg =mHandler.obtainMessage(MyHandler.HANDLER_TAG_PERM_APP, (Integer) type);
                            mHandler.sendMessage(msg);
                        }
                    }
                });

                // Tapping the row frame flips the switch, which fires the checked-change listener
                // above, so frame taps and switch taps follow one path.
                viewHolder.mFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(viewHolder.mSwitch_button.isChecked()){
                            viewHolder.mSwitch_button.setChecked(false);
                        }else {
                            viewHolder.mSwitch_button.setChecked(true);
                        }
                    }
                });
            }

            if (DEBUG)
                Log.d(TAG, "AppItemItem: , Type =" + curAppItem.getPermissonType() + ", position =" + position);
        }

        @Override
        public int getItemCount() {
            return listSize;
        }

        public boolean isEmpty() {
            return (mAppItemList == null || mAppItemList.size() == 0);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public View mFrame;
            public ImageView mAppIcon;
            public TextView mItemName;
            public SwitchZTE mSwitch_button;
            public Spinner mSpinner_button;

            public ViewHolder(View itemView) {
                super(itemView);
                this.mFrame = itemView.findViewById(R.id.frame);
                this.mAppIcon = (ImageView) itemView.findViewById(R.id.app_icon);
                this.mItemName = (TextView) itemView.findViewById(R.id.app_name);
                this.mSwitch_button = (SwitchZTE) itemView.findViewById(R.id.switch_button);
                this.mSwitch_button.setClickable(true);
                this.mSpinner_button = (Spinner) itemView.findViewById(R.id.spinner_button);
                this.mSpinner_button.setClickable(true);
                // Each holder reads the string array and builds its own spinner adapter once, so
                // binding only has to set the selection.
                String[] PERMTYPE = HeartyServiceApp.getDefault().getResources().getStringArray(R.array.permisson_type_setting);
                final List<String> permTypeList = new ArrayList<String>(Arrays.asList(PERMTYPE));
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(AppItemAdapter.this.mContext, R.layout.spinner_checked_text, permTypeList){
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        // Each drop-down entry is inflated fresh from a separate layout and
                        // convertView is not reused, so the open list looks different from the
                        // closed spinner.
                        TextView label = (TextView) PermissionForAllAppsActivity.this.getLayoutInflater().inflate(R.layout.spinner_item_layout, null, false);
                        label.setText(permTypeList.get(position));
                        return label;
                    }
                };
                mSpinner_button.setAdapter(adapter);
            }
        }
    }

    /**
     * Applies changes posted from row listeners and the options menu, then refreshes the adapter.
     */
    private static class MyHandler extends Handler {
        private static final int HANDLER_TAG_PERM_APP = 0;
        private static final int HANDLER_TAG_PERM_APP_ALL = 1;
        WeakReference<PermissionForAllAppsActivity> mActivity;
        MyHandler(PermissionForAllAppsActivity activity) {
            mActivity= new WeakReference<PermissionForAllAppsActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            PermissionForAllAppsActivity theActivity = mActivity.get();
            if(theActivity == null)return;
            int handlerTag = msg.what;
            // msg.obj must be an Integer for every tag, because it is unboxed before the tag is
            // checked.
            int permType = (Integer) msg.obj;
            // Single-item states outside 0 to 2 become ask. For example, -2 from an unmatched
            // spinner position is stored as 2. Bulk messages keep their value as sent.
            if(handlerTag != HANDLER_TAG_PERM_APP_ALL && (permType != 0 && permType != 1 && permType != 2)) {
                permType = 2;
            }
            switch (handlerTag) {
                case HANDLER_TAG_PERM_APP:
                    try {
                        if (theActivity.mAppItem != null) {
                            // The item's own write to storage happens here, on the main thread,
                            // before the list is refreshed.
                            theActivity.mAppItem.setPermissonType(permType);
                            if(theActivity.allAppItems != null) {
                                int pos = theActivity.allAppItems.indexOf(theActivity.mAppItem);
                                theActivity.allAppItems.set(pos, theActivity.mAppItem);
                            }
                            if (DEBUG)
                                Log.d(TAG, "onClick, mAppItem: appName =" + theActivity.mAppItem.appName + ", Type =" + theActivity.mAppItem.permissionType);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                    break;

                case HANDLER_TAG_PERM_APP_ALL:
                    try {
                        if (theActivity.allAppItems != null) {
                            for (AppItem ai : theActivity.allAppItems) {
                                // Items are written one by one. An exception is caught outside the
                                // loop, so it stops at the failing item and earlier items keep
                                // their new state.
                                ai.setPermissonType(permType);
                                int pos = theActivity.allAppItems.indexOf(ai);
                                theActivity.allAppItems.set(pos, ai);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                    break;

                default:
                    break;
            }
            // mAppItem is cleared after every message, including unknown tags, so a stale target
            // is never reused.
            theActivity.mAppItem = null;
            if (theActivity.listAdapter != null) {
                theActivity.listAdapter.notifyDataSetChanged();
            }
            // Only bulk changes reload through onResume; a single change relies on its cached
            // state and the refresh above.
            if(handlerTag == HANDLER_TAG_PERM_APP_ALL){
                theActivity.onResume();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending icon loads and clears the icon pool before the superclass teardown.
        mAsynLoadIcon.destroy();
        InstalledPackages.getInstance().clearAppIconPool();
        super.onDestroy();
    }

}
