/*
 * Shows a permission list grouped by permission group, with per-permission app counts, and opens a
 * detail screen when a row is tapped. Each onResume runs loadData, which starts
 * LoadingAppPermissionGroupTask on the thread pool. That task stores the fetched
 * PermissionGroupsInfo in the fragment field and builds a PermissionDataWrapper, which turns
 * groups into adapter Subjects of PermissionItemInfo rows. Its onPostExecute hands those Subjects
 * to the MultiSubListAdapter. The adapter then calls back into updateViewInfo for each row, which
 * reads labels from the same shared PermissionGroupsInfo field. The tap listener reads the item
 * stored in the row's tag.
 */
package com.talletia.heartyservice.permission.refactor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubLayout;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.privacy.runtime.PermissionAppsInfo;
import com.talletia.privacy.runtime.PermissionGroupsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RefactorPermissionControlFragment extends Fragment implements MultiSubListAdapter.ListViewCallBacks {
    private static final String TAG = "HS_PERM_TAG_PermCtrl";
    private static final boolean DEBUG = true;
    /**
     * Shared singleton, fetched in onCreate; loadData and getAppsNumInPermCategory rely on it
     * being set first.
     */
    private PermissionSettingUtils mPermUtils = null;
    /**
     * Application context, set only when the host activity is a RefactorPermissionHost; loadData
     * treats null as detached and skips loading.
     */
    private Context mContext;
    private RefactorPermissionHost mActivity;
    private ListView mListView;
    private MultiSubListAdapter multiSubListAdapter;
    private List<MultiSubListAdapter.Subject> subjects = new ArrayList<>();
    /**
     * Written on the background thread in doInBackground and read in updateViewInfo for row
     * labels, so rows can only be bound after a load has finished; onDestroy resets it to null.
     */
    private PermissionGroupsInfo mPermissionGroupsInfo = null;

    /**
     * One list row: a single permission within a group, with the number of apps using it and how
     * many of those are in state 1.
     */
    static class PermissionItemInfo extends CommonListItem {
        String groupName;
        String permissionName;
        boolean isGroup;
        int appsAllNum = 0;
        int appsForbidNum = 0;
    }

    /**
     * Binds one PermissionItemInfo into a row view, reusing a recycled row only when it is not a
     * MultiSubLayout. The holder is kept under the R.id.layout_item tag and the item under
     * R.id.layout_group, which the click listener in onCreateView reads back.
     */
    @Override
    public View updateViewInfo(CommonListItem commonListItem, int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null || convertView instanceof MultiSubLayout) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.permission_list_item_perm, viewGroup, false);
            convertView.setTag(R.id.layout_item, new PermViewHolder(convertView));
        }
        PermViewHolder holder = (PermViewHolder) convertView.getTag(R.id.layout_item);
        PermissionItemInfo info = (PermissionItemInfo) commonListItem;
        convertView.setTag(R.id.layout_group, info);
        // Row height is set on every bind because rows are recycled: extend rows get a single-line
        // height, others get back the height captured when the holder was created.
        if (PermUtils.supportCtaV2()) {
            holder.mItemDes.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = holder.mLayout_item.getLayoutParams();
            if ("zte.permission-group.EXTEND".equals(info.groupName)) {
                holder.mItemDes.setVisibility(View.GONE);
                // Converts the single-line dimension to dp and then back to px before assigning it
                // as the height.
                int itemHeight = PermUtils.pxToDp(mContext, (int) mContext.getResources().getDimension( R.dimen.list_item_single_line_height));
                lp.height = PermUtils.dpToPx(mContext, itemHeight);
            } else {
                lp.height = holder.mItemHeight;
            }
            holder.mLayout_item.setLayoutParams(lp);
        }

        holder.mLayout_group.setVisibility(View.GONE);
        holder.mLayout_item.setVisibility(View.VISIBLE);

        holder.mItemName.setText(mPermissionGroupsInfo.getPermLabel(info.groupName, info.permissionName));
        holder.mItemDes.setText(HeartyServiceApp.getDefault().getResources().getString(R.string.perm_app_num_for_perm, info.appsAllNum, info.appsForbidNum));
        // A row with no apps hides its expand icon; toViewAppsUseThisPerm also ignores taps on
        // such rows, so the two stay in step.
        if (info.appsAllNum == 0) {
            holder.mExpandIcon.setVisibility(View.GONE);
        } else {
            holder.mExpandIcon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Returns how many packages the shared settings helper reports for the given category; the
     * helper must not return null here.
     */
    private int getAppsNumInPermCategory(int category) {
        List<PackageInfo> packageList = mPermUtils.getPackagesUsingPermissionCategory(category);
        return packageList.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is taken only for a RefactorPermissionHost host, so a different host leaves
        // mContext null and loadData will not load.
        if (getActivity() instanceof RefactorPermissionHost) {
            mContext = getActivity().getApplicationContext();
        }
        mActivity = (RefactorPermissionHost)getActivity();
        mPermUtils = PermissionSettingUtils.getInstance();
        // The adapter starts with the empty subjects list and receives data later from
        // LoadingAppPermissionGroupTask.onPostExecute.
        multiSubListAdapter = new MultiSubListAdapter(getActivity(), subjects, false);
        multiSubListAdapter.setListViewCallBacks(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View containerView = inflater.inflate(R.layout.refactor_permission_list, container, false);
        mListView = (ListView) containerView.findViewById(R.id.list);
        mListView.setAdapter(multiSubListAdapter);
        // Views without an item under the R.id.layout_group tag are ignored, so only rows bound by
        // updateViewInfo react to taps.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PermissionItemInfo info = (PermissionItemInfo) view.getTag(R.id.layout_group);
                if (info != null) {
                    toViewAppsUseThisPerm(info);
                }
            }
        });

        mListView.setEmptyView(containerView.findViewById(R.id.empty));
        return containerView;
    }

    /**
     * Rows with zero apps do nothing. When PermUtils.supportCtaV2() is true, the extend group goes
     * to the MANAGE_PERMISSIONS action with its group name as an extra. All other rows open
     * RefactorPermissionForAllAppsActivity with a bundle holding the permission and group names.
     */
    private void toViewAppsUseThisPerm(PermissionItemInfo info) {
        if (info == null || info.appsAllNum == 0) {
            return;
        }
        if (PermUtils.supportCtaV2()) {
            if ("zte.permission-group.EXTEND".equals(info.groupName)) {
                Intent intent = new Intent("android.intent.action.MANAGE_PERMISSIONS");
                intent.putExtra("android.intent.extra.PERMISSION_GROUP_NAME", info.groupName);
                if (DEBUG) {
                    Log.e(TAG, "start from extend permission controller");
                }
                // If no activity handles the intent, only a warning is logged and the method
                // returns without falling through to the in-app screen.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "No app can handle android.intent.action.MANAGE_APP_PERMISSIONS");
                }
                return;
            }
        }

        Intent mIntent = new Intent();
        mIntent.setClass(mContext, RefactorPermissionForAllAppsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("permissionName", info.permissionName);
        bundle.putString("groupName", info.groupName);
        // The receiving activity reads the bundle stored under the "PermForAllAppCtrl" key.
        mIntent.putExtra("PermForAllAppCtrl", bundle);
        startActivity(mIntent);
    }

    /**
     * Reloading on every resume lets the counts reflect changes made on the detail screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    public void loadData() {
        if (mContext == null) {
            Log.i(TAG, "PermissionControl is detach");
        } else {
            // Sets the last control mode to 1 before starting each load.
            mPermUtils.setLastControlMode(1);
            new LoadingAppPermissionGroupTask(mContext, true)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the loaded subjects and group info so the fragment no longer holds them once
        // destroyed.
        if (!subjects.isEmpty()){
            subjects.clear();
        }
        mPermissionGroupsInfo = null;
        super.onDestroy();
    }

    /**
     * Loads group info off the main thread and publishes the resulting Subjects to the adapter on
     * the main thread.
     */
    private class LoadingAppPermissionGroupTask extends AsyncTask<Void, Integer, PermissionDataWrapper> {

        private LoadingAppPermissionGroupTask(Context context, boolean countGetPermError) {
            Log.v(TAG, "LoadingAppPermissionGroupTask is start....");
        }

        @Override
        protected PermissionDataWrapper doInBackground(Void... params) {
            // Assigns the fragment field, not a local, so that updateViewInfo can later read
            // labels from the same object.
            mPermissionGroupsInfo = RefactorPermissionUtils.getZTEPermissionGroupsInfo(mContext, true);
            Log.d(TAG, "doInBackground: mPermissionGroupsInfo = " + mPermissionGroupsInfo);
            PermissionDataWrapper dataWrapper = new PermissionDataWrapper(mContext, mPermissionGroupsInfo);
            return dataWrapper;
        }

        @Override
        protected void onPostExecute(PermissionDataWrapper result) {
            super.onPostExecute(result);
            Log.v(TAG, " getItemCount=" + result.getItemCount());
            if (mActivity != null) {
                mActivity.hideProgressLayout();
            }
            try {
                // Replaces the fragment's list with the wrapper's own Subject list before giving
                // it to the adapter.
                subjects = result.getPermSubs();
                multiSubListAdapter.addSubjects(subjects);
                multiSubListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * Caches a row's child views. mItemHeight keeps the item layout's original height so
     * updateViewInfo can restore it after a row was shrunk for the extend group.
     */
    static class PermViewHolder {
        public View mLayout_group;
        public View mLayout_item;
        public TextView mGroupName;
        public View mDivideView;
        public TextView mItemName;
        public TextView mItemDes;
        public View mExpandIcon;
        public int mItemHeight;

        public PermViewHolder(View view) {
            mLayout_group = view.findViewById(R.id.layout_group);
            mLayout_item = view.findViewById(R.id.layout_item);
            mItemHeight = mLayout_item.getLayoutParams().height;
            mGroupName = (TextView) view.findViewById(R.id.permission_group_name);
            mDivideView = view.findViewById(R.id.divider);
            mItemName = (TextView) view.findViewById(R.id.permission_name);
            mItemDes = (TextView) view.findViewById(R.id.permission_des);
            mExpandIcon = view.findViewById(R.id.expand_icon);
        }
    }

    /**
     * Built on the background thread; the constructor does all the work, so the Subject list is
     * ready as soon as the object exists. mGroupNames holds every group name from the info, while
     * mPermissionsMap and permSubs hold only the groups that were kept.
     */
    static class PermissionDataWrapper {
        private List<String> mGroupNames = new ArrayList<>();
        private HashMap<String, List<String>> mPermissionsMap = new HashMap<>();
        List<MultiSubListAdapter.Subject> permSubs = new ArrayList<MultiSubListAdapter.Subject>();
        private PermissionGroupsInfo mPermissionGroupsInfo = null;

        public PermissionDataWrapper(Context context, PermissionGroupsInfo info) {
            mPermissionGroupsInfo = info;
            updateAppPermissionInfoList();
        }

        public int getItemCount() {
            return getAllPermissionsCount(true);
        }

        /**
         * True when there is no info or no group names at all.
         */
        public boolean isEmpty() {
            return mPermissionGroupsInfo == null || mGroupNames == null || mGroupNames.size() == 0;
        }

        /**
         * With no info, the name list and map are emptied and permSubs stays empty. Otherwise, for
         * each group in getAllGroupNames order, when PermUtils.supportCtaV2() is true the network
         * group is dropped and the extend group becomes one synthetic row titled by its raw group
         * name. Every other group is mapped to its permission list and added as a Subject titled
         * by its group label.
         */
        private void updateAppPermissionInfoList() {
            if (mPermissionGroupsInfo == null) {
                mGroupNames.clear();
                mPermissionsMap.clear();
            } else {
                mGroupNames = mPermissionGroupsInfo.getAllGroupNames();
                if (mGroupNames == null) {
                    mGroupNames = new ArrayList<>();
                }
                permSubs.clear();
                mPermissionsMap.clear();
                int groupsCount = mGroupNames.size();
                if (groupsCount > 0) {
                    for (String groupName : mGroupNames) {
                        List<String> permList = mPermissionGroupsInfo
                                .getAllPermNamesOnGroup(groupName);
                        if (PermUtils.supportCtaV2()) {
                            // Under CTA v2 the network group is skipped
                            if ("zte.permission-group.NETWORK".equals(groupName)) {
                                continue;
                            }
                            if ("zte.permission-group.EXTEND".equals(groupName)) {
                                MultiSubListAdapter.Subject permSub = new MultiSubListAdapter.Subject(
                                        groupName, getExtendPermissionOnGroup(groupName));
                                permSubs.add(permSub);
                                continue;
                            }
                            // Location filtering runs before the list is stored, so both the map
                            // and the rows see only the filtered list.
                            updateLocationGroupList(groupName, permList);
                        }
                        mPermissionsMap.put(groupName, permList);
                        String groupLabel = (String)mPermissionGroupsInfo.getGroupLabel(groupName);
                        MultiSubListAdapter.Subject permSub = new MultiSubListAdapter.Subject(
                                groupLabel, getAllPermissionOnGroup(groupName, permList));
                        permSubs.add(permSub);
                    }
                }
            }
        }

        /**
         * Builds one row per permission name, skipping CTA extension permissions when
         * PermUtils.supportCtaV2() is true. An empty or null list yields no rows.
         */
        private List<CommonListItem> getAllPermissionOnGroup(String groupName, List<String> permList) {
            List<CommonListItem> items = new ArrayList<CommonListItem>();
            if (StringUtils.hasChildren(permList)) {
                for (String permName : permList) {
                    if (PermUtils.supportCtaV2()) {
                        // Skip CTA extension permissions
                        if (PermissionSettingUtils.isCtaExtPermission(groupName, permName)) {
                            continue;
                        }
                    }
                    PermissionItemInfo info = new PermissionItemInfo();
                    items.add(info);
                    info.groupName = groupName;
                    info.permissionName = permName;
                    info.isGroup = false;
                    info.appsAllNum = mPermissionGroupsInfo.getPermTotalCount(groupName, permName);
                    if (DEBUG) {
                        Log.d(TAG, "getAllPermissionOnGroup: groupName = " + groupName +
                                ", permName = " + permName +
                                ", appsAllNum = " + info.appsAllNum);
                    }
                    // The forbidden count is the count of apps in state 1; adjustNumForUserId999
                    // also treats state 1 as forbidden, so both counts are reduced on the same
                    // basis.
                    info.appsForbidNum = mPermissionGroupsInfo.getPermGrantedCount(groupName, permName, 1);
                    adjustNumForUserId999(groupName, permName, info);
                }
            }
            return items;
        }

        /**
         * Subtracts the packages that removeDuplicatePackageForUserId999 reports as duplicates
         * from the total, and from the forbidden count for each one in state 1. Example: total 5,
         * forbidden 2, two duplicates of which one is in state 1, giving total 3 and forbidden 1.
         */
        private void adjustNumForUserId999(String groupName, String permName, PermissionItemInfo info) {
            PermissionAppsInfo appsInfo = mPermissionGroupsInfo.getAllPermissionAppsInfo(groupName);
            List<String> allPerPkgNames = appsInfo.getAllPerPkgNames(permName);
            List<String> duplicatePackages = RefactorPermissionUtils.removeDuplicatePackageForUserId999(allPerPkgNames);
            if (duplicatePackages != null && duplicatePackages.size() > 0) {
                info.appsAllNum -= duplicatePackages.size();
                for (String pkgName : duplicatePackages) {
                    int stateForbid = appsInfo.isPermAppGranted(permName, pkgName);
                    if (1 == stateForbid) {
                        info.appsForbidNum--;
                    }
                }
            }
        }

        /**
         * The single extend row uses the group name as its permission name and has an app count of
         * 1, so it shows the expand icon and is not dropped by the zero-apps check when tapped.
         */
        private List<CommonListItem> getExtendPermissionOnGroup(String groupName) {
            List<CommonListItem> items = new ArrayList<CommonListItem>();
            PermissionItemInfo info = new PermissionItemInfo();
            info.groupName = groupName;
            info.permissionName = groupName;
            info.isGroup = false;
            info.appsAllNum = 1;
            info.appsForbidNum = 0;
            items.add(info);
            return items;
        }

        /**
         * For the location group only, removes from the given list in place every permission
         * except ACCESS_FINE_LOCATION; other groups are left untouched.
         */
        private void updateLocationGroupList(String groupName, List<String> permissionsList) {
            if ("android.permission-group.LOCATION".equals(groupName)) {
                Iterator<String> iterator = permissionsList.iterator();
                while (iterator.hasNext()) {
                    String perm = iterator.next();
                    if (!"android.permission.ACCESS_FINE_LOCATION".equals(perm)) {
                        iterator.remove();
                    }
                }
            }
        }

        /**
         * Removes one permission from a group's stored list when that list exists and is not
         * empty.
         */
        private void removePermissionOnGroup(String GroupName, String PermName) {
            List<String> permList = mPermissionsMap.get(GroupName);
            if (permList != null && permList.size() > 0) {
                permList.remove(PermName);
            }
        }

        /**
         * Drops a group from both the name list and the permission map.
         */
        private void removePermissionGroup(String GroupName) {
            mGroupNames.remove(GroupName);
            mPermissionsMap.remove(GroupName);
        }

        /**
         * Counts a group's permissions, plus one for its title when asked. Example: 3 permissions
         * gives 4 with the title and 3 without; an unknown group gives 1 or 0.
         */
        private int getPermissionsCountOnGroup(String GroupName, boolean withGroupTitle) {
            List<String> permList = mPermissionsMap.get(GroupName);
            return withGroupTitle ?
                    (permList == null ? 1 : permList.size() + 1) :
                    (permList == null ? 0 : permList.size());
        }

        /**
         * Returns "Invalid" when the group is unknown or the index is past the end. Example: a
         * list of size 2 with index 2 gives "Invalid".
         */
        private String getPermissionNameOnGroup(String GroupName, int index) {
            List<String> permList = mPermissionsMap.get(GroupName);
            return (permList == null || permList.size() < index + 1 ?
                    "Invalid" : permList.get(index));
        }

        /**
         * Adds one per name in mGroupNames when titles are counted, then the sizes of the stored
         * lists. Skipped groups still add their title but no permissions. Example: two stored
         * groups of 3 and 4 plus one skipped group gives 10.
         */
        private int getAllPermissionsCount(boolean withGroupTitle) {
            int itemCount = withGroupTitle ? mGroupNames.size() : 0;
            for (String groupName : mGroupNames) {
                List<String> permList = mPermissionsMap.get(groupName);
                if (permList != null) {
                    itemCount += permList.size();
                }
            }

            return itemCount;
        }

        public List<MultiSubListAdapter.Subject> getPermSubs() {
            return permSubs;
        }
    }
}
