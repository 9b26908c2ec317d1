/*
 * Builds and shows the installed-permission list: permission categories become PermissionItem
 * objects, are bucketed by group id into PermissionGroup objects, and
 * MultiSubPermissionGroupListAdapter flattens them into rows where each group's header row is
 * followed by its item rows. Per-item app counts start at -1 and are filled through the shared
 * AsynLoadDetail loader, first by view-less requests queued while the groups are built, then by
 * requests bound to a row's description view during binding. Clicking an item resets its counts,
 * records its position and opens the all-apps screen; onResume then rebinds that row so its counts
 * load again.
 */
package com.talletia.heartyservice.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.refactor.ExtendPermissionUtils;
import com.talletia.heartyservice.permission.refactor.ZTEPermissionSettingUtils;
import com.talletia.mifavor.widget.ProgressDialog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PermissionControlFragment extends Fragment {

    private final static String TAG = "PermissionControlFragment";
    private final static boolean DEBUG = PermLogHeler.DEBUG;
    private Context mContext;
    private PermissionHost mActivity;
    private MultiSubPermissionGroupListAdapter listAdapter = null;
    private RecyclerView list;

    /**
     * Shared category utilities, set in onCreate; the sort comparator and PermissionGroup names
     * read them, so they must be set before getPermissionGroupItems runs.
     */
    private PermissionSettingUtils mPermUtils = null;
    /**
     * Set only when app-op support is reported; AppsNumDetail uses it for items whose
     * isExtendGroup is true.
     */
    private ZTEPermissionSettingUtils mZTEPermUtils = null; // for zte extend
    private ProgressDialog mProgressDialog = null;
    /**
     * Cleared each time getPermissionGroupItems queues a count load and set by the loader's finish
     * callback.
     */
    private boolean mFinishLoad = false;
    /**
     * Adapter position of the last clicked item row, or -1 when none; onResume uses it to rebind
     * that row and onDestroy resets it.
     */
    private int clickedPosition = -1;

    /**
     * Builds the group list on the calling thread. Each category from allPermissionCategory
     * becomes an item, gets a view-less count load queued, and is bucketed by its group id; only
     * groups with ids 0 through 11 are then emitted, in ascending id order. Example: items in
     * groups 3, 0 and 3 give the list [group 0, group 3] with two items in group 3.
     */
    private ArrayList<PermissionGroup> getPermissionGroupItems() {
        ArrayList<PermissionGroup> mPGL = new ArrayList<PermissionGroup>();

        //Get all permission categories Index into HashMap<>
        int maxGroupSize =12;
        // A group is created the first time one of its items is seen, so each id yields exactly
        // one group.
        HashMap<Integer, PermissionGroup> map = new HashMap<Integer, PermissionGroup>(
                maxGroupSize);
        PermissionGroup pg;
        PermissionItem pi;
        for (int permissionCategory : PermissionSettingUtils.allPermissionCategory) {
            pi = new PermissionItem(mContext,permissionCategory);
            // The request carries no text view, so it only fills the item's counts and never asks
            // for a UI refresh.
            mFinishLoad = false;
            mAsynLoadSize.loadItemDetail(new AppsNumDetail(null,pi,false),false);

            int groupId = pi.getPermissonGroupCategory();
            if (!map.containsKey(groupId)) {
                map.put(groupId, new PermissionGroup(mContext,groupId));
            }

            pg = map.get(groupId);
            pg.mAllPermItemsInGroup.add(pi);
            map.put(groupId, pg);
        }

        //Add them into the List<>
        for (Integer gi = 0; gi < maxGroupSize; gi++) {
            // Walking ids in ascending order fixes the group order in the list regardless of map
            // iteration order; ids with no items are skipped.
            PermissionGroup pgitem = map.get(gi);
            if (pgitem != null) {
                mPGL.add(pgitem);
            }
        }
        // Sort each items in the item_list of each single group
        for (PermissionGroup group : mPGL) {
            // Items inside each group are ordered by the default-locale Collator applied to their
            // category descriptions; the extend group added below is not sorted.
            Collections.sort(group.mAllPermItemsInGroup, new Comparator<PermissionItem>() {
                public int compare(PermissionItem o1, PermissionItem o2) {
                    String name1 = mPermUtils.getPermissionDescription(o1.getPermissonCategory());
                    String name2 = mPermUtils.getPermissionDescription(o2.getPermissonCategory());
                    return Collator.getInstance().compare(name1, name2);
                }
            });
        }

        // With app-op support, categories that isInGROUP_EXTEND accepts go into a single group
        // with id 21, appended after the sorted groups in the order getAllPermissionsType returns
        // them, and their counts are queued the same view-less way.
        if(ExtendPermissionUtils.checkGetAndUpdateAppOpSupport()){
            //Get ExtendPermission category
            PermissionGroup extendGroup = null;
            extendGroup = new PermissionGroup(mContext,21);
            for (int permissionCategory : ZTEPermissionSettingUtils.getInstance().getAllPermissionsType()) {
                if (ZTEPermissionSettingUtils.isInGROUP_EXTEND(permissionCategory)) {
                    pi = new PermissionItem(mContext,permissionCategory);
                    mFinishLoad = false;
                    mAsynLoadSize.loadItemDetail(new AppsNumDetail(null,pi,false),false);
                    extendGroup.mAllPermItemsInGroup.add(pi);
                }
            }
            mPGL.add(extendGroup);
        }
        return mPGL;
    }

    /**
     * The result is the size of the package list returned for the category; getPermAppsNum uses it
     * as the all-apps count of non-extend items.
     */
    private int getAppsNumInPermCategory(int permissionCategory) {
        List<PackageInfo> pkgList = mPermUtils.getPackagesUsingPermissionCategory(permissionCategory);
        return  pkgList.size();
    }

    /**
     * Single loader shared by every count request in this fragment and destroyed in onDestroy; its
     * finish callback only sets mFinishLoad.
     */
    private AsynLoadDetail mAsynLoadSize = new AsynLoadDetail() {
        protected void loadDetailTaskFinish() {
            if (!mFinishLoad ) {
                mFinishLoad = true;
            }
        }
    };
    /**
     * One count-load request for an item, optionally bound to the TextView showing its counts;
     * loadDetailAndNeedRefresh fills the counts and reports whether refreshDetailUI has something
     * to show.
     */
    private class AppsNumDetail implements AsynLoadDetail.Detail{
        TextView mTextView;
        PermissionItem mItem;
        boolean mForceLoad;

       public AppsNumDetail(TextView textView,PermissionItem item,boolean forceLoad) {
            mTextView = textView;
            mItem = item;
            mForceLoad = forceLoad;
        }

        /**
         * Fills only counts still at -1. Extend-group items take both counts from the extend
         * utilities; other items take the all-apps count from the package list size and the
         * forbidden count from the item's utilities, each forbidden lookup using type argument 1.
         */
        private void getPermAppsNum(PermissionItem item){
            Log.i(TAG,"Robin refresh getPermAppsNum __ aaa ____");
            if(item.appsAllNum == -1){
                Log.i(TAG,"Robin refresh getPermAppsNum __ 000 ____");
                if(item.isExtendGroup())
                {
                    item.appsAllNum = mZTEPermUtils.getAppsNumWithType(item.getPermissonCategory());
                    Log.i(TAG,"Robin refresh getPermAppsNum __ 111 ____");
                }
                else
                {
                    item.appsAllNum = getAppsNumInPermCategory(item.getPermissonCategory());
                    Log.i(TAG,"Robin refresh getPermAppsNum __ bbbb ____");
                }
            }

            if(item.appsForbidNum == -1){
                if(item.isExtendGroup())
                {
                    Log.i(TAG,"Robin refresh getPermAppsNum __ 222 ____");
                    item.appsForbidNum = mZTEPermUtils.getAppsExtendPermissionNumWithType(item.getPermissonCategory(), 1);
                }
                else
                {
                    Log.i(TAG,"Robin refresh getPermAppsNum __ 333 ____");
                    item.appsForbidNum = item.utils.getAppsNumWithType(item.getPermissonCategory(), 1);
                    Log.i(TAG,"Robin refresh getPermAppsNum __ 444 ____");
                }
            }
        }

        /**
         * Loads counts when either is negative or the request is forced, logging any exception
         * instead of propagating it. Returns true only when a text view is attached and both
         * counts are now non-negative, so the view-less requests from getPermissionGroupItems
         * never ask for a refresh.
         */
        @Override
        public boolean loadDetailAndNeedRefresh() {
            if (mItem.appsAllNum < 0 || mItem.appsForbidNum < 0 || mForceLoad ) {
                try {
                    getPermAppsNum(mItem);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
            return mTextView != null && mItem.appsAllNum >= 0 && mItem.appsForbidNum >= 0;
        }

        /**
         * Writes only if the view's tag is still this item; a recycled row rebound to another item
         * carries a different tag and is left alone. If either count is negative both are set to 0
         * on the item before formatting, so later binds show the zeros instead of the placeholder.
         */
        @Override
        public void refreshDetailUI() {
            if (mItem == mTextView.getTag()) {
                if (mItem.appsAllNum < 0 || mItem.appsForbidNum < 0) {
                    mItem.appsAllNum = 0;
                    mItem.appsForbidNum = 0;
                }
                mTextView.setText(HeartyServiceApp.getDefault().getResources().getString(
                        R.string.perm_app_num_for_perm, mItem.appsAllNum, mItem.appsForbidNum));
                Log.i(TAG,"Robin refresh AppsNumDetail __");
            }
        }

        @Override
        public boolean isValid() {
            return true;
        }

        /**
         * Two requests are equal when they share the same item instance and either both have a
         * text view or both lack one; which view is attached does not matter, so a view-less
         * request and a view-bound request for one item differ.
         */
        @Override
        public boolean equals(Object object) {
            boolean result = false;
            if (object != null && (object instanceof AppsNumDetail)) {
                AppsNumDetail detail = (AppsNumDetail) object;
                if ((detail.mItem == this.mItem)) {
                    if (mTextView == null && detail.mTextView == null) {
                        result = true;
                    } else if (detail.mTextView != null && mTextView != null) {
                        result = true;
                    }
                }
            }
            return result;
        }

        /**
         * Consistent with equals: equal requests always share an item, so hashing the item alone
         * suffices.
         */
        @Override
        public int hashCode() {
            return mItem.hashCode();
        }
    }

    /**
     * An AsyncTask for loading the groups items for the app permission list page.
     */
    private class LoadingAppPermissionGroupTask extends AsyncTask<Void,Integer,MultiSubPermissionGroupListAdapter>{
        private boolean mShowProgressDialog = true;
        private Context mContext;

        /**
         * Builds the adapter in the background and applies it in onPostExecute with the same setup
         * as loadData; the flag decides whether mProgressDialog is dismissed afterwards.
         */
        private LoadingAppPermissionGroupTask(Context context,boolean isShowProgessDialog){
            mContext = context;
            mShowProgressDialog = isShowProgessDialog;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected MultiSubPermissionGroupListAdapter doInBackground(Void...params){
            // Assigns the fragment's listAdapter as well as returning it, so onResume and
            // refreshUI see the new adapter.
            listAdapter = new MultiSubPermissionGroupListAdapter(mContext, getPermissionGroupItems());
            return listAdapter;
        }

        @Override
        protected void onPostExecute(MultiSubPermissionGroupListAdapter adapter){
            super.onPostExecute(adapter);
            // An adapter with no rows hides the list entirely.
            if(adapter.getItemCount() > 0){
                list.setVisibility(View.VISIBLE);
            }else{
                list.setVisibility(View.GONE);
            }
            try{
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
                layoutManager.scrollToPosition(0);
                list.setLayoutManager(layoutManager);
                list.setHasFixedSize(true);
                list.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }catch (Exception e){
                Log.e(TAG,"",e);
            }
            // Dismisses only when this task was told to show the dialog and one exists; a failed
            // dismiss is logged.
            if(mProgressDialog !=null && mShowProgressDialog){
                try {
                    mProgressDialog.dismiss();
                } catch(Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }

/**
 * mContext and mActivity are set only when the host activity implements PermissionHost; otherwise
 * both stay null and loadData skips building the list.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getActivity() instanceof PermissionHost) {
        mContext  = (PermissionHost) getActivity();
        mActivity = (PermissionHost) getActivity();
    }

    mPermUtils = PermissionSettingUtils.getInstance();
    // The extend utilities are fetched under the same app-op check that adds the extend group in
    // getPermissionGroupItems.
    if(ExtendPermissionUtils.checkGetAndUpdateAppOpSupport()){
        mZTEPermUtils = ZTEPermissionSettingUtils.getInstance();
    }
}

    /**
     * Inflates the layout and builds the list synchronously; list must be assigned before loadData
     * because loadData configures it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.permission_list_perms, container, false);
        list = (RecyclerView) containerView.findViewById(R.id.list);
        loadData();

        return containerView;
    }

    /**
     * A clicked item had its counts reset to -1, so rebinding its row shows the placeholder and
     * queues a fresh view-bound load.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (clickedPosition != -1 && listAdapter != null) {
            Log.i(TAG, "Robin notifyItemChanged pos = " + clickedPosition);
            listAdapter.notifyItemChanged(clickedPosition);
        }
    }

    /**
     * Releases the shared loader before the fragment goes away and clears the remembered click.
     */
    @Override
    public void onDestroy() {
        mAsynLoadSize.destroy();
        clickedPosition = -1;
        super.onDestroy();
    }

    /**
     * Rebinds every row; listAdapter must already exist, which loadData ensures.
     */
    private void refreshUI() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Without a context it only logs. Otherwise it records control mode 1 with the utilities,
     * builds a new adapter from freshly built groups, shows or hides the list by row count,
     * attaches a vertical layout manager and the adapter, and finally hides the host's progress
     * layout.
     */
    public void loadData(){
        if (mContext == null) {
            Log.i(TAG, "PermissionControl is detach");
        } else {
            mPermUtils.setLastControlMode(1);

            listAdapter = new MultiSubPermissionGroupListAdapter(mContext, getPermissionGroupItems());

            if(listAdapter.getItemCount() > 0){
                list.setVisibility(View.VISIBLE);
            }else{
                list.setVisibility(View.GONE);
            }

            try{
                // Setup failures are logged, and the host's progress layout is still hidden
                // afterwards.
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
                layoutManager.scrollToPosition(0);
                list.setLayoutManager(layoutManager);
                list.setHasFixedSize(true);
                list.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();

            }catch (Exception e){
                Log.e(TAG,"",e);
            }

            if(mActivity != null){
                mActivity.hideProgressLayout();
            }
        }

    }

    /**
     * An permission item class for the app permission list page.
     */
    class PermissionItem{
        private int mPermissionCategory;
        private int mPermissionCategoryGroup;
        private String permissionName;
        private PermissionSettingUtils utils;

        /**
         * -1 means not loaded: binding shows a placeholder while either is -1, AppsNumDetail fills
         * them, and a click resets them to -1.
         */
        public int appsAllNum = -1;
        public int appsForbidNum = -1;

       /**
        * The name is the category description. The group id is 21 when isInGROUP_EXTEND accepts
        * the category, otherwise the permissionsIndexToGroup entry, otherwise 10; for example a
        * category absent from both lands in group 10.
        */
       public PermissionItem(Context context, int permissionCategory){
            mPermissionCategory = permissionCategory;
            utils = PermissionSettingUtils.getInstance();
            permissionName = utils.getPermissionDescription(mPermissionCategory);
            if(ZTEPermissionSettingUtils.isInGROUP_EXTEND(permissionCategory)){
                mPermissionCategoryGroup = 21;
            }else if(PermissionSettingUtils.permissionsIndexToGroup.containsKey(permissionCategory)){
                mPermissionCategoryGroup = PermissionSettingUtils.permissionsIndexToGroup.get(permissionCategory);
            }else{
                mPermissionCategoryGroup = 10;
            }
        }

        public int getPermissonCategory(){
            return mPermissionCategory;
        }

        public String getPermissionName(){
            return permissionName;
        }

        public int getPermissonGroupCategory(){
            return mPermissionCategoryGroup;
        }

        public int getAppsAllNum(){
            return  appsAllNum;
        }

        public int getAppsForbidNum(){
            return  appsForbidNum;
        }

        public boolean isExtendGroup(){
            return mPermissionCategoryGroup == 21;
        }
    }

    /**
     * Data for one header row plus its item rows; the item list is exposed directly and filled by
     * getPermissionGroupItems.
     */
    class PermissionGroup{
        public List<PermissionItem> mAllPermItemsInGroup = null;
        public int groupID ;
        private String groupName;

        public PermissionGroup(Context context, int permissionGroup){
            groupID = permissionGroup;
            mAllPermItemsInGroup = new ArrayList<PermissionItem>();
            // Groups other than 21 whose id is not a value of permissionsIndexToGroup get the
            // others label; the rest use the group description from the utilities, which needs
            // mPermUtils already set.
            if (permissionGroup != 21
                    && !PermissionSettingUtils.permissionsIndexToGroup.containsValue(permissionGroup)) {
                groupName = HeartyServiceApp.getDefault().getResources().getString(R.string.others);
            } else {
                groupName = mPermUtils.getPermissionGroupDescription(groupID);
            }
        }

        public List<PermissionItem> getAllPermItemsInGroup() {
            return mAllPermItemsInGroup;
        }

        public void setAllPermItemsInGroup(List<PermissionItem> listItems) {
            this.mAllPermItemsInGroup = listItems;
        }

        public void addPermItemsInGroup(PermissionItem listItem) {
            this.mAllPermItemsInGroup.add(listItem);
        }

        /**
         * Rows this group occupies in the adapter: one header plus one per item, so three items
         * give 4.
         */
        public int getListSize() {
            return (mAllPermItemsInGroup.size() + 1);
        }

        public void removePermissonGroupListItem(PermissionItem permItem) {
            this.mAllPermItemsInGroup.remove(permItem);
        }

        /**
         * A null name becomes an empty string, so binding never passes null to setText.
         */
        public String getPermissonGroupName() {
            if (groupName == null) {
                groupName = "";
            }
            return groupName;
        }
    }


    /**
     * Flattens the groups into consecutive rows, each group's header immediately followed by its
     * items.
     */
    class MultiSubPermissionGroupListAdapter extends RecyclerView.Adapter<MultiSubPermissionGroupListAdapter.ViewHolder> {
        private int groupNumber=1;
        /**
         * Item rows summed once in the constructor; getItemCount adds one header per group, so
         * item lists changed after construction do not change the row count.
         */
        private int listSize=0;
        /**
         * Title colors start at -1; setPermissionGroupTitleStyle leaves a color unchanged when
         * passed -1.
         */
        private int permissionGroupTitleTextColor = -1;
        private int permissionGroupTitleBackgroundColor = -1;

        private List<PermissionGroup> mPermissionGroupsList;
        private LayoutInflater mInflater;
        private Context mContext;

        public  MultiSubPermissionGroupListAdapter(Context context, List<PermissionGroup> permissionGroupsList){
            mContext = context;
            if (permissionGroupsList != null) {
                mPermissionGroupsList = permissionGroupsList;
                int size = permissionGroupsList.size();
                for(int i=0; i<size; i++) {
                    listSize = listSize + permissionGroupsList.get(i).getAllPermItemsInGroup().size();
                }
            }
            mInflater = LayoutInflater.from(context);
            // Only the text color is set here; passing -1 for the background leaves that field at
            // -1.
            setPermissionGroupTitleStyle(
                    ThemeUtils.getSubTitleColorMF50(),
                    -1);

        }

        @Override
        public MultiSubPermissionGroupListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            final Context context = viewGroup.getContext();
            final View permGroupView = LayoutInflater.from(context)
                    .inflate(R.layout.permission_list_item_perm, viewGroup, false);
            return new ViewHolder(permGroupView);
        }

        /**
         * Header rows hide the item layout and show the group layout and divider; item rows hide
         * the group layout. An item with unloaded counts shows a placeholder and queues a
         * view-bound load; with loaded counts it shows them, or hides the item layout when no app
         * uses the category.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            if(DEBUG)Log.d(TAG,"onBindViewHolder, position =" + position);
            if (isGroupItem(position)) {
                PermissionGroup mPermGroupItem = (PermissionGroup)getItemAtIndex(position);
                if (mPermGroupItem == null) {
                    if(DEBUG)Log.d(TAG,"PermissionGroup mPermGroupItem == null, position =" + position);
                } else {
                    viewHolder.mLayout_item.setVisibility(View.GONE);
                    viewHolder.mLayout_group.setVisibility(View.VISIBLE);
                    viewHolder.mDivideView.setVisibility(View.VISIBLE);
                    viewHolder.mGroupName.setText(mPermGroupItem.getPermissonGroupName());
                }
            } else {
                PermissionItem mPermItem = (PermissionItem)getItemAtIndex(position);
                if (mPermItem == null) {
                    if(DEBUG)Log.d(TAG,"PermissionItem mPermItem ==null, position =" + position);
                } else {
                    viewHolder.mLayout_group.setVisibility(View.GONE);
                    viewHolder.mLayout_item.setVisibility(View.VISIBLE);
                    viewHolder.mItemName.setText(mPermItem.getPermissionName());

                        // Counts not loaded yet: show a placeholder and load them asynchronously
                        if(mPermItem.appsAllNum ==-1 || mPermItem.appsForbidNum ==-1){
                            viewHolder.mItemDes.setText("...");
                            // The tag lets refreshDetailUI check that this view still belongs to
                            // the item when the load completes.
                            viewHolder.mItemDes.setTag(mPermItem);
                            mAsynLoadSize.loadItemDetail(new AppsNumDetail(viewHolder.mItemDes,mPermItem,false),true);
                        }else{
                            if (mPermItem.appsAllNum == 0) {
                                viewHolder.mLayout_item.setVisibility(View.GONE);
                            } else {
                                viewHolder.mItemDes.setText(HeartyServiceApp.getDefault().getResources()
                                        .getString(R.string.perm_app_num_for_perm, mPermItem.appsAllNum, mPermItem.appsForbidNum));
                            }
                        }
                        if (DEBUG) Log.d(TAG,"PermissionItem:   groupID =" + mPermItem.getPermissonGroupCategory() +", position =" + position);
                    }
            }
        }


        /**
         * Subtracts each group's row count from position until it falls inside a group; a
         * remaining offset of 0 is that group's header. Example: with groups of 2 and 3 items,
         * position 3 leaves offset 0, a header, and position 4 leaves offset 1, an item.
         */
        public boolean isGroupItem(int position) {
            int len = 0;
            for (PermissionGroup permGroup : mPermissionGroupsList) {
                len = permGroup.getListSize();
                if (position < len) {
                    break;
                }
                position -= len;
            }
            return (position == 0);
        }

        /**
         * Same walk as isGroupItem, also counting skipped groups into groupNumber; offset 0
         * returns the group and offset k returns its item k-1. Example: with groups of 2 and 3
         * items, position 4 skips the first group's 3 rows, leaving offset 1 in group 1, the
         * second group's first item. The position must be below getItemCount.
         */
        public Object getItemAtIndex(int position) {
            int len = 0;
            int index = position;
            Object o;
            groupNumber =0;
            for (PermissionGroup permGroup : mPermissionGroupsList) {
                len = permGroup.getListSize();
                if (index < len) {
                    break;
                }
                index -= len;
                groupNumber ++;
            }

            if (index == 0) {
                if(DEBUG)Log.d(TAG,"getItemAtIndex("+position+") ="+mPermissionGroupsList.get(groupNumber).getPermissonGroupName()+", index ="+index);
                o=mPermissionGroupsList.get(groupNumber);
            } else {
                if(DEBUG)Log.d(TAG,"getItemAtIndex("+position+") ="+mPermissionGroupsList.get(groupNumber).getAllPermItemsInGroup().get(index-1).getPermissionName()+", index ="+index);
                o=mPermissionGroupsList.get(groupNumber).getAllPermItemsInGroup().get(index-1);
            }
            return o;
        }


        public boolean is3StateGroupItem(int iGroupCata) {
            boolean ret = false;
            if (iGroupCata == 9) {
                ret = true;
            }
            return ret;
        }

        public boolean is3StateItem(int iItemCata) {
            boolean ret = false;

            if (iItemCata == 26
                    || iItemCata == 27
                    || iItemCata == 25) {
                ret = true;
            }
            return ret;
        }

        /**
         * One row per item plus one header per group; groups of 2 and 3 items give 7 rows.
         */
        @Override
        public int getItemCount() {
            return (listSize + mPermissionGroupsList.size());
        }

        /**
         * Reports empty for a null or zero-length group list.
         */
        public boolean isEmpty() {
            return (mPermissionGroupsList == null || mPermissionGroupsList.size() == 0);
        }

        /**
         * Every row view holds both a group layout and an item layout; binding decides which one
         * is visible.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public View mLayout_group;
            public TextView mGroupName;

            public View mLayout_item;
            public View mDivideView;
            public TextView mItemName;
            public TextView mItemDes;

            public ViewHolder(View itemView) {
                super(itemView);
                mLayout_group = itemView.findViewById(R.id.layout_group);
                mLayout_item = itemView.findViewById(R.id.layout_item);
                // GroupView
                mGroupName = (TextView)itemView.findViewById(R.id.permission_group_name);
                mGroupName.setTextColor(ThemeUtils.getSubTitleColorMF50());
                mDivideView = itemView.findViewById(R.id.divider);

                // Item view
                mItemName = (TextView)itemView.findViewById(R.id.permission_name);
                mItemDes = (TextView)itemView.findViewById(R.id.permission_des);

                itemView.setOnClickListener(this);
            }


            /**
             * Header rows ignore clicks. For an item row the position is remembered and its counts
             * reset to -1 so onResume reloads them, then the all-apps permission screen is opened
             * by explicit class within this app's package, with the item's name and category in a
             * bundle under PermForAllAppCtrl.
             */
            @Override
            public void onClick(View view) {
                // Use getLayoutPosition() to get index of ViewHolder is clicked, User can call this method to retrieve the position of the clicked item.
                int position = getLayoutPosition();
                if(DEBUG)Log.i(TAG, "onClick position =" + position);
                if (!isGroupItem(position)) {
                    // Reset the counts so they are reloaded when returning to this page
                    clickedPosition = position;
                    PermissionItem mPermItem = (PermissionItem) getItemAtIndex(position);
                    mPermItem.appsAllNum = -1;
                    mPermItem.appsForbidNum = -1;
                    final Intent mIntent = new Intent();
                    mIntent.setAction("com.talletia.heartyservice.intent.action.startActivity.APP_PERMISSION_SCANNER");
                    mIntent.setClass(mContext, PermissionForAllAppsActivity.class);
                    mIntent.setPackage(HeartyServiceApp.getDefault().getPackageName());
                    Bundle bundle = new Bundle();
                    PermissionItem pi = (PermissionItem)getItemAtIndex(position);
                    bundle.putString("permName", pi.getPermissionName());
                    bundle.putInt("permCategory", pi.getPermissonCategory());
                    mIntent.putExtra("PermForAllAppCtrl", bundle);
                    startActivity(mIntent);
                }

            }
        }

        /**
         * A -1 argument leaves the corresponding color unchanged.
         */
        public void setPermissionGroupTitleStyle(int textColor, int backgroundColor) {
            if (textColor != -1) {
                permissionGroupTitleTextColor = textColor;
            }
            if (backgroundColor != -1) {
                permissionGroupTitleBackgroundColor = backgroundColor;
            }
        }
    }
}
