/*
 * Shows a scrolling list of installed third-party apps that have permissions in the scope of
 * PermissionSettingUtils, each row with icon, name and a line built from the app's total and
 * forbidden permission counts. loadData builds AppItem rows in getAppItems, hands the same list to
 * AppItemAdapter, and queues PermsNumDetail jobs on mAsynLoadSize to fill the counts, while
 * mAsynLoadIcon loads missing icons. Tapping a row opens AppPermissonsControlActivity and clears
 * that row's counts, so onResume rebinds it and the counts are read again. onCreate must run
 * before onCreateView, since loadData relies on mPermUtils and mActivity from onCreate and on list
 * from onCreateView.
 */
package com.talletia.heartyservice.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AbstractListItem;
import com.talletia.heartyservice.common.cache.AppIconDetail;
import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.refactor.ExtendPermissionUtils;
import com.talletia.heartyservice.permission.refactor.ZTEPermissionSettingUtils;
import com.talletia.mifavor.widget.FragmentHTS;
import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.privacy.ZTEPackagePermissionSetting;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the fragment-wide state shared by the nested row, group and item classes: mPermUtils,
 * mActivity, the icon pool and the two async loaders.
 */
public class PackageControlFragment extends FragmentHTS {
    private static final String TAG = "PackageControlActivity";
    private static final boolean DEBUG = PermLogHeler.DEBUG;

    /**
     * One row of the list for one package; the label and the two permission counts are computed
     * lazily and cached on the item.
     */
    private class AppItem extends AbstractListItem {
        public String appName;
        private Context context;
        public ApplicationInfo mAppInfo = null;
        public PackageManager pm;
        public PackageInfo mPkgInfo;
        public PermissionSettingUtils utils;
        public int mAutoState;
        /**
         * -1 means not yet counted for both count fields; PermsNumDetail fills them and a row
         * click sets them back to -1 to force a reload.
         */
        public int permsAllCount = -1;
        public int permsForbidCount = -1;

        /**
         * When the package manager cannot find the package, mAppInfo stays null and getAppName
         * falls back to the package name.
         */
        public AppItem(Context context, PackageInfo pkgInfo) {
            this.context = context;
            mPkgInfo = pkgInfo;
            utils = PermissionSettingUtils.getInstance();
            packageName = mPkgInfo.applicationInfo.packageName;
            pm = context.getPackageManager();
            try {
                mAppInfo = pm.getApplicationInfo(mPkgInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "", e);
            }
        }

        /**
         * Writes through the fragment's mPermUtils, so it can only be called after onCreate has
         * set that field.
         */
        public void setPkgPermState(int autoState) {
            mAutoState = autoState;
            mPermUtils.setPkgPermState(mPkgInfo.packageName, mAutoState);

        }

        @Override
        public String getAppName() {
            // The label is computed once and cached in appName; later calls return the cached
            // value even if the label changes.
            if (appName == null) {
                if (mAppInfo != null) {
                    appName = (PermissionSettingUtils.trimHead(mAppInfo.loadLabel(pm)
                            .toString()));
                } else {
                    appName = (PermissionSettingUtils.trimHead(mPkgInfo.packageName));
                }
            }
            return appName;
        }

        public PackageInfo getPkgInfo() {
            return mPkgInfo;
        }

        public ApplicationInfo getAppinfo() {
            return mPkgInfo.applicationInfo;
        }

        /**
         * Counts permission categories only when the security extension is enabled; otherwise the
         * result is 0.
         */
        private int getAllPackagePermissionItemsCount(PackageInfo pkgInfo) {
            int mPermissionsCount = 0;
            String packageName = pkgInfo.packageName;
            if (utils.isSecurityExtentionEnabled()) {
                ArrayList<Integer> allPkgPermCategorys = utils
                        .getAllPackagePermissionCategorys(packageName);
                if (DEBUG)
                    Log.d(TAG, "getAllPackagePermissionItems packageName =" + packageName
                            + " ,allPkgPermCategorys.size =" + allPkgPermCategorys.size());
                mPermissionsCount = allPkgPermCategorys.size();
            }
            return mPermissionsCount;
        }

        /**
         * Builds one PermissionItem per category of the package, reading each state from the app's
         * permission-setting object; uses mActivity, so it needs onCreate to have run. Returns an
         * empty list when the extension is disabled or no setting object exists.
         */
        private ArrayList<PermissionItem> getAllPackagePermissionItems(PackageInfo pkgInfo) {
            String packageName = pkgInfo.packageName;
            Context mContext = mActivity.getBaseContext();
            ArrayList<PermissionItem> mAllPermissionItems = new ArrayList<PermissionItem>();
            if (utils.isSecurityExtentionEnabled()) {
                ZTEPackagePermissionSetting mPkgPerms = PermissionSettingUtils.getInstance()
                        .getAppPermissions(packageName);
                if (mPkgPerms == null) return mAllPermissionItems;
                ArrayList<Integer> allPkgPermCategorys = utils
                        .getAllPackagePermissionCategorys(packageName);
                if (DEBUG)
                    Log.d(TAG, "getAllPackagePermissionItems packageName =" + packageName
                            + " ,allPkgPermCategorys.size =" + allPkgPermCategorys.size());
                for (int p : allPkgPermCategorys) {
                    PermissionItem pi = new PermissionItem(mContext, packageName, p);
                    // Picks the field of the setting object that matches the category number;
                    // categories 9, 11, 12 and 13 all read read_sms, and numbers without a case
                    // keep the item's initial -2.
                    switch (p) {
                        case 1:
                            pi.permissionType = mPkgPerms.read_phone_state;
                            break;

                        case 2:
                            pi.permissionType = mPkgPerms.call_phone;
                            break;

                        case 3:
                            // For categories 3 and 4, SDK levels below 16 read the contacts
                            // fields, later ones the call-log fields.
                            if (Build.VERSION.SDK_INT < 16) {
                                pi.permissionType = mPkgPerms.read_contacts;
                            } else {
                                pi.permissionType = mPkgPerms.read_calllog;
                            }
                            break;

                        case 4:
                            if (Build.VERSION.SDK_INT < 16) {
                                pi.permissionType = mPkgPerms.write_contacts;
                            } else {
                                pi.permissionType = mPkgPerms.write_calllog;
                            }
                            break;

                        case 5:
                            pi.permissionType = mPkgPerms.read_contacts;
                            break;

                        case 6:
                            pi.permissionType = mPkgPerms.write_contacts;
                            break;

                        case 7:
                            pi.permissionType = mPkgPerms.send_sms;
                            break;

                        case 8:
                            pi.permissionType = mPkgPerms.send_mms;
                            break;

                        case 9:
                            pi.permissionType = mPkgPerms.read_sms;
                            break;

                        case 10:
                            pi.permissionType = mPkgPerms.write_sms;
                            break;

                        case 11:
                            pi.permissionType = mPkgPerms.read_sms;
                            break;

                        case 12:
                            pi.permissionType = mPkgPerms.read_sms;
                            break;

                        case 13:
                            pi.permissionType = mPkgPerms.read_sms;
                            break;

                        case 14:
                            pi.permissionType = mPkgPerms.access_fine_location;
                            break;

                        case 15:
                            pi.permissionType = mPkgPerms.access_coarse_location;
                            break;

                        case 16:
                            pi.permissionType = mPkgPerms.read_calendar;
                            break;

                        case 17:
                            pi.permissionType = mPkgPerms.write_calendar;
                            break;

                        case 18:
                            pi.permissionType = mPkgPerms.record_audio;
                            break;

                        case 19:
                            pi.permissionType = mPkgPerms.camera;
                            break;

                        case 21:
                            pi.permissionType = mPkgPerms.read_exstorage;
                            break;

                        case 22:
                            pi.permissionType = mPkgPerms.write_exstorage;
                            break;

                        case 23:
                            pi.permissionType = mPkgPerms.body_sensors;
                            break;

                        case 24:
                            pi.permissionType = mPkgPerms.access_internet;
                            break;

                        case 25:
                            pi.permissionType = mPkgPerms.bluetooth;
                            break;

                        case 26:
                            pi.permissionType = mPkgPerms.change_net_state;
                            break;

                        case 27:
                            pi.permissionType = mPkgPerms.change_wifi_state;
                            break;

                        default:
                            break;
                    }
                    // Only allowed (0), forbidden (1) and ask (2) are kept; anything else falls back to 0
                    switch (pi.permissionType) {
                        case 0:
                        case 1:
                        case 2:
                            break;
                        // Example: category 20 has no case above, so the item keeps its
                        // constructor value -2 and ends up as 0 here.
                        default:
                            pi.permissionType = 0;
                            break;
                    }
                    mAllPermissionItems.add(pi);
                }
            }
            return mAllPermissionItems;
        }

        /**
         * Gathers items into PermissionGroup objects in first-seen order, then sorts items and
         * groups by their localized descriptions. Group ids index arrays of size 12 and 30, so
         * every item's group id must stay below 12.
         */
        private List<PermissionGroup> getAllPackagePermissionGroups(
                ArrayList<PermissionItem> mAllPermItemsList) {
            List<PermissionGroup> mPGL = new ArrayList<PermissionGroup>();
            int[] groupsChilrenNum = new int[12];
            int[] groupsOrder = new int[30];
            for (int i = 0; i < groupsChilrenNum.length; i++) {
                groupsChilrenNum[i] = 0;
            }
            int g = 0;
            for (PermissionItem pi : mAllPermItemsList) {
                // The first item of a group creates it; since g equals the list's current size,
                // add at that index appends. Example: groups 3, 5, 3 give group 3 at index 0,
                // group 5 at index 1, and the third item joins index 0.
                if (groupsChilrenNum[pi.mPermissionCategoryGroup] == 0) {
                    PermissionGroup pg = new PermissionGroup(context, mPkgInfo.packageName,
                            pi.mPermissionCategoryGroup);
                    groupsOrder[pi.mPermissionCategoryGroup] = g++;
                    mPGL.add(groupsOrder[pi.mPermissionCategoryGroup], pg);
                }
                groupsChilrenNum[pi.mPermissionCategoryGroup]++;
                mPGL.get(groupsOrder[pi.mPermissionCategoryGroup]).mAllGroupPermItems.add(pi);
            }
            // Items within each group are ordered by locale-aware comparison of their permission
            // descriptions.
            for (PermissionGroup pg : mPGL) {
                Collections.sort(pg.mAllGroupPermItems, new Comparator<PermissionItem>() {
                    @Override
                    public int compare(PermissionItem o1, PermissionItem o2) {
                        String s1 = mPermUtils.getPermissionDescription(o1.mPermissionCategory);
                        String s2 = mPermUtils.getPermissionDescription(o2.mPermissionCategory);
                        return java.text.Collator.getInstance().compare(s1, s2);
                    }
                });
            }

            // After this sort groupsOrder no longer matches list positions; it is not read again.
            Collections.sort(mPGL, new java.util.Comparator<PermissionGroup>() {
                @Override
                public int compare(PermissionGroup o1, PermissionGroup o2) {
                    String s1 = mPermUtils.getPermissionGroupDescription(o1.groupID);
                    String s2 = mPermUtils.getPermissionGroupDescription(o2.groupID);
                    return java.text.Collator.getInstance().compare(s1, s2);
                }
            });
            return mPGL;
        }
    }

    /**
     * A set of permission items shown under one heading; group ids below 12 are real permission
     * groups, while larger ids wrap a single category stored as groupID minus 12.
     */
    class PermissionGroup {
        public ArrayList<PermissionItem> mAllGroupPermItems = new ArrayList<>();
        private String packageName;
        private int permissionType;
        private String groupName;
        public int groupID;
        private PermissionSettingUtils utils;
        private PermissionStats stats = new PermissionStats();

        public PermissionGroup(Context context, String packageName,
                int mPermissionGroupCategory) {
            this.packageName = packageName;
            utils = PermissionSettingUtils.getInstance();
            groupID = mPermissionGroupCategory;
            // Whether the id is a real group is decided by its presence among the mapping's group
            // values.
            if (PermissionSettingUtils.permissionsIndexToGroup
                    .containsValue(mPermissionGroupCategory)) {
                groupName = mPermUtils.getPermissionGroupDescription(groupID);
                permissionType = utils.getAppCategoryPermissionGroupType(groupID, packageName);
            } else { // the group have just one permission
                // Example: groupID 15 stands for category 3, so name and type come from that
                // category.
                int mCategory = groupID - 12;
                groupName = mPermUtils.getPermissionDescription(mCategory);
                permissionType = utils.getAppCategoryPermissionType(mCategory, packageName);
            }
        }

        /**
         * Never returns null; a missing name becomes an empty string.
         */
        public String getPermissonGroupName() {
            if (groupName == null) {
                groupName = "";
            }
            return groupName;
        }

        /**
         * Recounts on every call into the same stats object, so a result kept by a caller changes
         * on the next call; types other than 0, 1 and 2 are counted nowhere, so numPermAll can be
         * less than the item count.
         */
        public PermissionStats getPermissonGroupStates() {
            stats.numPermAllow = 0;
            stats.numPermForbid = 0;
            stats.numPermAsk = 0;
            stats.numPermAll = 0;
            for (PermissionItem item : mAllGroupPermItems) {
                switch (item.permissionType) {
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
            stats.numPermAll = stats.numPermAllow + stats.numPermForbid + stats.numPermAsk;
            return stats;
        }

        /**
         * Reads the stored type again on each call instead of using the cached field; for
         * single-category groups it needs at least one item, which groups built by
         * getAllPackagePermissionGroups always have.
         */
        public int getPermissonGroupType() {
            if (groupID >= 12) {
                permissionType = utils.getAppCategoryPermissionType(
                        mAllGroupPermItems.get(0).mPermissionCategory, packageName);
            } else {
                permissionType = utils.getAppCategoryPermissionGroupType(groupID, packageName);
            }
            return permissionType;
        }

        /**
         * Updates the cached type and persists it, per category for single-category groups and per
         * group otherwise.
         */
        public void setPermissonGroupType(int type) {
            permissionType = type;
            if (groupID >= 12) {
                utils.setAppCategoryPermission(
                        mAllGroupPermItems.get(0).mPermissionCategory, packageName, permissionType);
            } else {
                utils.setAppCategoryPermissionGroup(groupID, packageName, permissionType);
            }
        }

    }

    /**
     * One permission category of one package; its group comes from permissionsIndexToGroup, with
     * 10 used when the category is not mapped.
     */
    class PermissionItem {
        private String packageName;
        /**
         * getAllPackagePermissionItems assigns this field directly, so items built there skip the
         * lazy read in getPermissonType.
         */
        private int permissionType = -2;
        private int mPermissionCategory;
        private int mPermissionCategoryGroup;
        private String permissionName;
        private PermissionSettingUtils utils;

        public PermissionItem(Context context, String packageName, int mPermissionCategory) {
            this.packageName = packageName;
            this.mPermissionCategory = mPermissionCategory;
            utils = PermissionSettingUtils.getInstance();

            permissionName = utils.getPermissionDescription(mPermissionCategory);
            if (PermissionSettingUtils.permissionsIndexToGroup.containsKey(mPermissionCategory)) {
                mPermissionCategoryGroup =
                        PermissionSettingUtils.permissionsIndexToGroup.
                        get(mPermissionCategory).intValue();
            } else {
                mPermissionCategoryGroup = 10;
            }
        }

        public int getPermissonCategory() {
            return mPermissionCategory;
        }

        public String getPermissionName() {
            return permissionName;
        }

        public int getPermissonGroup() {
            return mPermissionCategoryGroup;
        }

        public int getPermissonType() {
            // -2 means the type has not been read yet
            if (permissionType == -2) {
                permissionType = utils.getAppCategoryPermissionType(
                        mPermissionCategory, packageName);
            }
            return permissionType;
        }

        /**
         * Caches the new type and persists it through the settings utility in one step.
         */
        public void setPermissonType(int type) {
            permissionType = type;
            utils.setAppCategoryPermission(mPermissionCategory, packageName,
                    permissionType);
        }

    }

    /**
     * Tallies filled by PermissionGroup.getPermissonGroupStates; numPermAll is the sum of the
     * other three.
     */
    class PermissionStats {
        public int numPermAllow;
        public int numPermForbid;
        public int numPermAsk;
        public int numPermAll;
    }


    /**
     * Set by casting the hosting activity in onCreate, so the host must implement PermissionHost.
     */
    private PermissionHost mActivity;
    private AppItemAdapter listAdapter = null;
    private PermissionSettingUtils mPermUtils = null;
    /**
     * The same list object is handed to the adapter, so removeItem in the adapter also removes
     * from this list that onClick indexes.
     */
    private ArrayList<AppItem> allAppItems;
    /**
     * Position of the package named in the launching intent after sorting, or -1; reset in
     * onPause.
     */
    private int appItemPos = -1;
    private ProgressDialog mProgressDialog = null;
    /**
     * Cleared whenever getAppItems queues a count job and set again when mAsynLoadSize reports its
     * task finished.
     */
    private boolean mFinishLoad = false;
    private RecyclerView list;
    /**
     * Package-name-to-icon map from InstalledPackages; fetched in onCreate and again while binding
     * if still null.
     */
    private Map<String, Drawable> appIconPool;
    /**
     * When true, permission counts also include the extended permission categories.
     */
    private boolean mSupportExtend = false;

    private AsynLoadDetail mAsynLoadIcon = new AsynLoadDetail();
    /**
     * Row last tapped, or -1; onResume rebinds it so its counts reload after returning from the
     * detail screen.
     */
    private int clickedPosition = -1;

    /**
     * Loader for permission counts; its only extra duty is marking loading as finished.
     */
    private AsynLoadDetail mAsynLoadSize = new AsynLoadDetail() {
        @Override
        protected void loadDetailTaskFinish() {
            if (!mFinishLoad) {
                mFinishLoad = true;
            }
        }
    };

    /**
     * Builds rows for third-party packages that have permissions in scope, queues a count job for
     * each, sorts rows by collated app name and records where the requested package ended up.
     */
    private ArrayList<AppItem> getAppItems(Context mContext, String packageName) {
        ArrayList<AppItem> appItems = new ArrayList<AppItem>();
        // One-element holder for the row whose package matches the requested name, compared
        // case-insensitively.
        final AppItem[] item = new AppItem[1];

        Set<Map.Entry<String, PackageInfo>> allApps = InstalledPackages
                .getInstance().getThirdPartPackages()
                .entrySet();
        for (Map.Entry<String, PackageInfo> entry : allApps) {

            PackageInfo pi = entry.getValue();
            AppItem appItem = new AppItem(mContext, pi);
            appItem.mAutoState = mPermUtils.getPkgPermState(pi.packageName);
            if (appItem.utils.isPackageHasPermInMine(appItem.mPkgInfo)) {
                appItems.add(appItem);
                if (pi.packageName.equalsIgnoreCase(packageName)) {
                    item[0] = appItem;
                }
                mFinishLoad = false;
                // The null text view makes the job only precompute counts;
                // loadDetailAndNeedRefresh then reports no UI refresh.
                mAsynLoadSize.loadItemDetail(new PermsNumDetail(null, appItem, false));
            }
        }

        if (appItems.size() > 0) {
            // Collation keys give locale-aware ordering of labels, so accented names sort next to
            // their plain letters.
            Collections.sort(appItems, new Comparator<AppItem>() {
                Collator collator = Collator.getInstance();
                @Override
                public int compare(AppItem a, AppItem b) {
                    String str_a = "";
                    String str_b = "";
                    if (a.getAppName() != null) {
                        str_a = a.getAppName();
                    }
                    if (b.getAppName() != null) {
                        str_b = b.getAppName();
                    }
                    CollationKey key1 = collator.getCollationKey(str_a);
                    CollationKey key2 = collator.getCollationKey(str_b);
                    return (key1.compareTo(key2));
                }
            });
        }
        // The index is taken after sorting, so it refers to the row's displayed position.
        if (item[0] != null) {
            appItemPos = appItems.indexOf(item[0]);
            Log.e(TAG, "getAppItems:: ItemPos = " + appItemPos);
        }
        return appItems;
    }


    /**
     * Binds AppItem rows; the item count comes from listSize, which removeItem keeps in step with
     * the list.
     */
    class AppItemAdapter extends
            RecyclerView.Adapter<AppItemAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public ImageView mAppIcon;
            public TextView mAppName;
            public TextView mAppDes;
            public ImageView mTipIcon;

            public ViewHolder(View itemView) {
                super(itemView);
                mAppIcon = (ImageView) itemView.findViewById(R.id.app_icon);
                mAppName = (TextView) itemView.findViewById(R.id.app_name);
                mAppDes = (TextView) itemView.findViewById(R.id.app_des);
                mTipIcon = (ImageView) itemView.findViewById(R.id.expand_icon);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v){
                // The tapped position is remembered so onResume can rebind exactly that row.
                int position = getLayoutPosition();
                clickedPosition = position;
                if (DEBUG) Log.i(TAG, "onClick position =" + position);
                Intent mIntent = new Intent();
                mIntent.setAction("com.talletia.heartyservice.intent.action.startActivity.APP_PERMISSION_SCANNER");
                mIntent.setClass(mContext, AppPermissonsControlActivity.class);
                mIntent.setPackage(HeartyServiceApp.getDefault().getPackageName());
                Bundle bundle = new Bundle();
                // Looks the row up in the fragment's allAppItems, the same list the adapter
                // displays.
                AppItem appItem = allAppItems.get(position);
                bundle.putString("apkname", appItem.getPkgInfo().packageName);
                bundle.putString("appname", appItem.appName);
                bundle.putBoolean("showDetail", false);
                mIntent.putExtra("AppPermsCtrl", bundle);
                // Clearing the counts makes the next bind show "..." and recount, since
                // permissions may change in the opened screen.
                appItem.permsAllCount = -1;
                appItem.permsForbidCount = -1;
                PackageControlFragment.this.startActivity(mIntent);
            }
        }

        private Context mContext;
        private LayoutInflater mInflater;
        private List<AppItem> mAppItemList;
        private PackageManager pm;
        private PermissionSettingUtils permUtils;
        private int groupNumber = 1;
        private int listSize = 0;

        /**
         * A null list leaves mAppItemList null and listSize 0, so the adapter shows nothing.
         */
        public AppItemAdapter(Context context, List<AppItem> appItems) {
            mContext = context;
            if (appItems != null) {
                mAppItemList = appItems;
                listSize += appItems.size();
            }
            pm = context.getPackageManager();
            permUtils = PermissionSettingUtils.getInstance();
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Removes from the shared list, so allAppItems loses the row too; full-data refresh
         * follows.
         */
        public void removeItem(int position) {
            Log.d(TAG, "delete postion:: " + position);
            mAppItemList.remove(position);
            listSize--;
            notifyDataSetChanged();
        }

        @Override
        public AppItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            Context context = parent.getContext();
            View permGroupView = LayoutInflater.from(context).inflate(
                    R.layout.permission_list_item_appdetail,
                            parent, false);
            AppItemAdapter.ViewHolder viewHolder = new AppItemAdapter.ViewHolder(permGroupView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AppItemAdapter.ViewHolder viewHolder,
                int position) {

            if (DEBUG) Log.d(TAG, "Tomas onBindViewHolder, position =" + position);

            AppItem curAppItem = mAppItemList.get(position);
            if (curAppItem == null) {
                if (DEBUG) Log.d(TAG, "PermissionItem curAppItem ==null, position =" + position);
            } else {
                // An icon from the shared pool overrides the item's own; when the pool lacks it,
                // the view is tagged with the package name and the icon is queued on
                // mAsynLoadIcon, otherwise the tag is cleared and the icon set at once.
                String pkgName = curAppItem.packageName;
                Drawable icon = curAppItem.getAppIcon();
                if (appIconPool == null) {
                    appIconPool = InstalledPackages.getInstance().getAllAppsIcon();
                }
                if (appIconPool != null) {
                    icon = appIconPool.get(pkgName);
                }
                if (icon == null) {
                    viewHolder.mAppIcon.setTag(curAppItem.packageName);
                    mAsynLoadIcon.loadItemDetail(new AppIconDetail(viewHolder.mAppIcon, curAppItem,
                            appIconPool));
                } else {
                    viewHolder.mAppIcon.setTag(null);
                    viewHolder.mAppIcon.setImageDrawable(icon);
                }
                viewHolder.mAppName.setText(curAppItem.getAppName());
                viewHolder.mAppName.setTextColor(HeartyServiceApp.getDefault().getResources().getColor(R.color.main_black_text_color));
                // Missing counts show "..." and the view is tagged with this row's item, so
                // PermsNumDetail.refreshDetailUI writes only if the recycled view still shows the
                // same item.
                if ((curAppItem.permsAllCount == -1) || (curAppItem.permsForbidCount == -1)) {
                    viewHolder.mAppDes.setText("...");
                    viewHolder.mAppDes.setTag(curAppItem);
                    mAsynLoadSize.loadItemDetail(new PermsNumDetail(viewHolder.mAppDes, curAppItem,
                            false), true);
                } else {
                    // The total is passed as a string and the forbidden count as an int to the
                    // app_group_des format.
                    viewHolder.mAppDes.setText(HeartyServiceApp.getDefault().getResources().
                            getString(R.string.app_group_des, "" + curAppItem.permsAllCount,
                                    curAppItem.permsForbidCount));
                }
            }

        }

        @Override
        public int getItemCount() {
            return listSize;
        }

        /**
         * Empty when there is no list or it holds no rows.
         */
        public boolean isEmpty() {
            return (mAppItemList == null || mAppItemList.size() == 0);
        }
    }

    /**
     * Async job that computes one row's permission counts off the UI thread and then writes them
     * into its text view.
     */
    private class PermsNumDetail implements AsynLoadDetail.Detail {
        TextView mTextView;
        AppItem mItem;
        boolean mForceLoad;

        public PermsNumDetail(TextView textView, AppItem item, boolean forceLoad) {
            mTextView = textView;
            mItem = item;
            mForceLoad = forceLoad;
        }

        /**
         * The total is the count for type -2 plus, when extended permissions are supported, the
         * number of extended categories; the forbidden count is the type 1 count plus extended
         * categories whose grant type is 1. Extended categories are fetched only in the total
         * branch, so they join the forbidden count only when both counts were missing. Example: 8
         * + 2 extended gives 10; 3 + 1 forbidden extended gives 4.
         */
        private void getPackagePermsSize(AppItem item) {
            ArrayList<Integer> extendCategorys = null;
            if (item.permsAllCount == -1) {
                item.permsAllCount = item.utils.getPackagePermsCountWithType(item.mPkgInfo,
                        -2);
                if (mSupportExtend && item.mPkgInfo != null) {
                    extendCategorys = ZTEPermissionSettingUtils.getAllExtendPermissionCategorys(
                            HeartyServiceApp.getContext(), item.mPkgInfo.packageName, false);
                    if (extendCategorys != null) {
                        item.permsAllCount += extendCategorys.size();
                    }
                }
            }
            if (item.permsForbidCount == -1) {
                item.permsForbidCount = item.utils.getPackagePermsCountWithType(
                        item.mPkgInfo, 1);
                if (mSupportExtend && item.mPkgInfo != null && extendCategorys != null &&
                        extendCategorys.size() > 0) {
                    for (int category : extendCategorys) {
                        if (ZTEPermissionSettingUtils.getExtendPermissionStateGrantType(
                                item.mPkgInfo.packageName, category) == 1) {
                            item.permsForbidCount++;
                        }
                    }
                }
            }
        }

        @Override
        public boolean loadDetailAndNeedRefresh() {
            // Counts are computed only when one is missing or the job was forced; failures are
            // logged and leave the values as they were.
            if ((mItem.permsAllCount < 0) || (mItem.permsForbidCount < 0) || mForceLoad) {
                try {
                    getPackagePermsSize(mItem);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }

            // Asks for a UI refresh only when a view is attached and both counts are known.
            if ((mTextView != null) && (mItem.permsAllCount >= 0) && (mItem.permsForbidCount >= 0)) {
                return true;
            }
            return false;
        }

        @Override
        public void refreshDetailUI() {
            // The tag check skips writing into a view recycled for another row; negative counts
            // are shown as 0 and 0.
            if (mItem == mTextView.getTag()) {
                if ((mItem.permsAllCount < 0) || (mItem.permsForbidCount < 0)) {
                    mItem.permsAllCount = 0;
                    mItem.permsForbidCount = 0;
                }
                mTextView.setText(HeartyServiceApp.getDefault().getResources().
                        getString(R.string.app_group_des, "" +
                        mItem.permsAllCount,
                        mItem.permsForbidCount));
            }
        }

        @Override
        public boolean isValid() {
            return true;
        }

        /**
         * Two jobs are equal when they hold the same item and either both have a view or neither
         * does; hashCode uses only the item, which keeps the two consistent.
         */
        @Override
        public boolean equals(Object object) {
            if (object == null || !(object instanceof PermsNumDetail)) {
                return false;
            }
            PermsNumDetail o = (PermsNumDetail) object;
            if ((o.mItem == mItem)) {
                if (mTextView == null && o.mTextView == null) {
                    return true;
                } else if ((o.mTextView != null && mTextView != null)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            return mItem.hashCode();
        }
    }

    /**
     * Sets mActivity, mPermUtils, extended-permission support and the icon pool, all of which
     * loadData and binding rely on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (PermissionHost) getActivity();
        mPermUtils = PermissionSettingUtils.getInstance();
        mSupportExtend = ExtendPermissionUtils.checkGetAndUpdateAppOpSupport();
        InstalledPackages installedPackages = InstalledPackages.getInstance();
        appIconPool = installedPackages.getAllAppsIcon();
    }

    /**
     * Loads the data synchronously while creating the view, so package scanning runs on the
     * calling thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View containerView = inflater.inflate(
                R.layout.permission_list_item_apps, container, false);
        list = (RecyclerView) containerView.findViewById(R.id.list);
        mProgressDialog = new ProgressDialog(getActivity());

        Log.i(TAG,"Tomas invoke loadData by onCreateView ________");
        loadData();
        return containerView;
    }

    /**
     * Rebinding the tapped row re-reads its counts, which onClick reset to -1.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (clickedPosition != -1 && listAdapter != null) {
            Log.i(TAG,"Tomas notifyItemChanged pos = " + clickedPosition);
            listAdapter.notifyItemChanged(clickedPosition);
        }
    }

	/**
	 * Stops both loaders before the fragment goes away; clickedPosition is cleared so no stale row
	 * is rebound.
	 */
	@Override
    public void onDestroy() {
        mAsynLoadIcon.destroy();
        mAsynLoadSize.destroy();
        clickedPosition = -1;
        super.onDestroy();
    }

    /**
     * Needs loadData to have created listAdapter.
     */
    private void refreshUI() {
    	listAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing but log when the fragment is detached; otherwise rebuilds rows and a new
     * adapter from scratch, focusing on the package named by "apkname" in the activity's extras.
     */
    public void loadData() {
    	Activity activity = getActivity();
    	if(activity == null){
    		Log.i(TAG, "loadData PkgCtrl is detach");
    	}else{
        	Bundle bundle = activity.getIntent().getExtras();
            String packageName = null;
            if (bundle != null) {
                packageName = bundle.getString("apkname");
            }
            Log.d(TAG, "PackageControlFragment loadData package name="+packageName);
            // Records list mode 0 as the last control mode in the settings utility.
            mPermUtils.setLastControlMode(0);
            allAppItems = getAppItems(activity, packageName);
            listAdapter = new AppItemAdapter(activity, allAppItems);
            // An empty result hides the list.
            if (listAdapter.getItemCount() > 0) {
                list.setVisibility(View.VISIBLE);
            } else {
                list.setVisibility(View.GONE);
            }
            try {
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                layoutManager.scrollToPosition(0);
                list.setLayoutManager(layoutManager);
                list.setHasFixedSize(true);
                list.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
    	}

    }

    /**
     * The recorded position of the requested package is dropped when the fragment pauses.
     */
    @Override
    public void onPause() {
        appItemPos = -1;
        super.onPause();
    }

}
