/*
 * Shows an expandable list in which each group is an installed app and each child is one
 * permission category of that app, with a switch to allow or forbid it. On every resume a
 * background task asks PermissionSettingUtils for the trusted packages and the permission
 * categories of each. It drops apps with no categories, sorts the rest by label with a locale
 * Collator, and records where a package named in the launch intent landed. onPostExecute installs
 * the new adapter and scrolls to and expands that group. Flipping a child switch saves the new
 * type through PermissionItem and refreshes the list, so the counts in the group headers follow.
 * The groupPos field carries the target position from the worker thread to onPostExecute and is
 * reset to -1 on pause.
 */
package com.talletia.heartyservice.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PackageControlActivity  extends Activity implements  ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener{
    private static final String TAG = "PackageControlActivity";
    private static final boolean DEBUG=false;
    private ExpandableListView list;
    private AppGroupAdapter listAdapter = null;
    private PermissionSettingUtils mPermUtils = null;
    /**
     * Index of the group to scroll to and expand after loading, or -1 for none; written by
     * getAppGroups on the worker thread and read in onPostExecute.
     */
    private int groupPos = -1;

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
    		int groupPosition, int childPosition, long id) {
        // Returning false lets ExpandableListView run its default handling, so taps still expand
        // and collapse groups.
        return false;
    }
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
    		int groupPosition, long id) {
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_list_control_apps);
        list = (ExpandableListView) findViewById(R.id.list);
        // The built-in indicator is removed because getGroupView draws its own up or down arrow in
        // expand_icon.
        list.setGroupIndicator(null);
        mPermUtils = PermissionSettingUtils.getInstance(this);
        list.setOnChildClickListener(this);
        list.setOnGroupClickListener(this);
    }

    @Override
    protected void onResume(){
    	super.onResume();
        Bundle bundle=getIntent().getExtras();
        String pkgName = null;
        if(bundle!=null)
        	pkgName = bundle.getString("notification_extra");
        Log.e(TAG, "PackageControlActivity onResume package name="+pkgName);
        mPermUtils.setLastControlMode(0);
        // The list is rebuilt on every resume rather than once in onCreate, so it reflects
        // permission changes made elsewhere; the thread pool executor lets it run alongside other
        // AsyncTasks.
        new LoadingAppsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,pkgName);
        HeartyServiceApp.getDefault().check(28);
    }
    @Override
    protected void onPause(){
        // Clearing groupPos here keeps a later resume with no matching package from re-expanding
        // the group found last time, since getAppGroups only writes groupPos on a match.
        groupPos = -1;
    	super.onPause();
    }
    private class LoadingAppsTask extends AsyncTask<String, Integer, AppGroupAdapter>{
        private Context mContext = null;
        private LoadingAppsTask(Context context) {
            mContext = context;
        }
        /**
         * Builds one AppGroup per trusted package and returns them sorted by label, or returns
         * null when the trusted list itself is null. As a side effect it sets groupPos to the
         * sorted index of the app whose package name matches packageName, ignoring case.
         */
        private ArrayList<AppGroup> getAppGroups(String packageName){
            ArrayList<AppGroup> appGroups = new ArrayList<AppGroup>();
            ArrayList<PackageInfo> allApps = mPermUtils.getTrustPackages(false);
            AppGroup ag = null;
            if (allApps == null)
            	appGroups = null;
            else{
            	// Iteration locks on the shared list returned by getTrustPackages, so any other
            	// code that also synchronizes on that list cannot change it during the loop.
            	synchronized (allApps) {
                    for (PackageInfo pi : allApps) {
                        List<PermissionItem> permList = getPermissions(pi);
                        AppGroup group_item = new AppGroup(mContext, pi, permList);
                        // Apps with no permission categories are left out of the list. A group is
                        // still built for them so the package match below can find them.
                        if (permList.size()>0) {
                            appGroups.add(group_item);
                        }
                        if (pi.packageName.equalsIgnoreCase(packageName))
                            ag = group_item;
                    }
                    // The Collator orders names by locale rules, not raw char codes. If either
                    // name is null the pair counts as equal.
                    if ((appGroups != null) && (appGroups.size() > 0) ) {
                        Collections.sort(appGroups, new Comparator<AppGroup>() {
                            public int compare(AppGroup m0, AppGroup m1) {
                                if (m0.getAppName() != null && m1.getAppName() != null)
                                    return Collator.getInstance().compare(m0.getAppName(), m1.getAppName());
                                else
                                    return 0;
                            }
                        });
                    }
                    if (ag!=null){
                        // indexOf is taken after sorting, so it gives the displayed position. If
                        // the matched app was dropped for having no categories, indexOf returns -1
                        // and nothing is expanded.
                        groupPos = appGroups.indexOf(ag);
                        Log.e(TAG, "getAppGroups:: groupPos = "+groupPos);
                    }
            	}
        	}
            return appGroups;
        }
        /**
         * Asks PermissionSettingUtils for every category and keeps only those it reports the
         * package as having. Each kept category becomes a PermissionItem that loads the package's
         * current allow or forbid type at construction.
         */
        private ArrayList<PermissionItem> getPermissions(PackageInfo pi){
            ArrayList<PermissionItem> permList = new ArrayList<PermissionItem>();
            ArrayList<Integer> allPermissionCategory = mPermUtils.getAllPermissionCategory();
            for (int permissionCategory : allPermissionCategory) {
                if (mPermUtils.isPackagehasPermissionInCategory(pi.packageName, permissionCategory)) {
                    PermissionItem permItem = new PermissionItem(mContext, pi.packageName, permissionCategory);
                    permList.add(permItem);
                }
            }
            return permList;
        }
        @Override
        protected AppGroupAdapter doInBackground(String... params) {
            // Runs on a worker thread and replaces the activity's listAdapter field.
            ArrayList<AppGroup> groups = getAppGroups(params[0]);
            // A null group list becomes an empty list, so the adapter and onPostExecute never have
            // to check for null.
            listAdapter = new AppGroupAdapter(mContext, groups != null ? groups : new ArrayList<AppGroup>());
            return listAdapter;
        }
        protected void onPreExecute(){
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(AppGroupAdapter result) {
            super.onPostExecute(result);
            // With zero groups the list is hidden.
            if (result.getGroupCount()>0)
                list.setVisibility(View.VISIBLE);
            else
                list.setVisibility(View.GONE);
            list.setAdapter(result);
            Log.e(TAG, "onPostExecute expandGroup groupPos="+groupPos);
            if (groupPos>=0){
                // setSelectedGroup scrolls the target app into view before it is expanded with
                // animation.
                list.setSelectedGroup(groupPos);
                list.expandGroup(groupPos,true);
            }
        }
    }

    /**
     * Holds one app's package data, its lazily loaded label, and the permission items shown as its
     * children.
     */
    private class AppGroup{
        public Context context;
        public String appName;
        public PackageInfo mPkgInfo;
        private ApplicationInfo mAppInfo = null;
        public List<PermissionItem> children;
        public PackageManager pm;
        public AppGroup(Context context, PackageInfo info, List<PermissionItem> children){
            this.context = context;
            mPkgInfo = info;
            this.children = children;
            pm = context.getPackageManager();
            try {
                // If the package cannot be found, mAppInfo stays null and getAppName falls back to
                // the package name.
                mAppInfo = pm.getApplicationInfo(mPkgInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e1) {
            }
        }

        /**
         * Loads the label once and caches it in appName, so sorting and every later redraw reuse
         * the same string.
         */
        public String getAppName() {
            if (appName == null) {
                if (mAppInfo != null)
                    appName = mAppInfo.loadLabel(pm).toString();
                else appName = mPkgInfo.packageName;
            }
            return appName;
        }

        public class PermissionStats{
        	public int allowPermNum;
        	public int forbidPermNum;
        }
        /**
         * Counts children by type, and types other than 0 and 1 are counted in neither total. For
         * example, types 0, 1, 0, 2 give allowPermNum 2 and forbidPermNum 1.
         */
        public PermissionStats getAppPermissionStats() {
        	int allowPermNum = 0;
            int forbidPermNum = 0;
            // permission type 0 = allowed, 1 = forbidden
            for( PermissionItem pi : children ) {
                if (pi.getPermissonType() == 1)
                    forbidPermNum++;
                if (pi.getPermissonType() == 0)
                    allowPermNum++;
            }
            PermissionStats mStats = new PermissionStats();
            mStats.allowPermNum = allowPermNum;
            mStats.forbidPermNum = forbidPermNum;
            return mStats;
        }
        /**
         * Returns the ApplicationInfo carried by the PackageInfo, not mAppInfo from the
         * constructor lookup; getGroupView loads the icon from it.
         */
        public ApplicationInfo getAppinfo(){
            return mPkgInfo.applicationInfo;
        }
    }
    /**
     * Pairs one package with one permission category and keeps a local copy of its type, which the
     * child switch reads and writes.
     */
    public class PermissionItem {
        private int mPermissionCategory;
        private int permissionType;
        private String packageName;
        private PermissionSettingUtils utils;
        private PackageManager pm;
        public int getPermissonType() {
            return permissionType;
        }
        /**
         * Updates the local copy first and then saves the new type through PermissionSettingUtils,
         * so the UI state and the stored setting are changed together.
         */
        public void setPermissonType(int type){
        	permissionType = type;
            utils.setAppCategoryPermission(mPermissionCategory, packageName, permissionType);
        }
        public PermissionItem(Context context, String packageName, int mPermissionCategory){
            pm = context.getPackageManager();
            this.packageName = packageName;
            this.mPermissionCategory = mPermissionCategory;
            utils = PermissionSettingUtils.getInstance(context);
            permissionType = utils.getAppCategoryPermissionType(mPermissionCategory, packageName);
        }
    }
    /**
     * Feeds the AppGroup list to the ExpandableListView: groups are apps, children are their
     * PermissionItems, and rows are recycled through view holders.
     */
    public class AppGroupAdapter extends BaseExpandableListAdapter {
        private List<AppGroup> groups;
        private Context context;
        private LayoutInflater mChildInflater;
        private LayoutInflater mGroupInflater;
        private PackageManager pm;
        private PermissionSettingUtils permUtils;
        public AppGroupAdapter(Context c, List<AppGroup> groups){
            context = c;
            mChildInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mGroupInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.groups = groups;
            pm = context.getPackageManager();
            permUtils = PermissionSettingUtils.getInstance(context);
        }
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).children.get(childPosition);
        }

        /**
         * Both ids are plain positions, which is consistent with hasStableIds returning false,
         * since a reload can re-sort the groups.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).children.size() ;
        }

        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        public int getGroupCount() {
            return groups.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        class GroupHolder {
            ImageView appIcon;
            TextView appName;
            TextView des;
            ImageView expandIcon;
        }

        @Override
        public View getGroupView(int position, boolean isExpanded,
				View view, ViewGroup parent) {
            GroupHolder holder;
            if (view == null) {
                view = mGroupInflater.inflate(R.layout.permission_list_item_group_app, null);
                holder = new GroupHolder();
                holder.appIcon = (ImageView) view.findViewById(R.id.app_icon);
                holder.appName = (TextView) view.findViewById(R.id.app_name);
                holder.des = (TextView) view.findViewById(R.id.app_des);
                holder.expandIcon = (ImageView)view.findViewById(R.id.expand_icon);
                view.setTag(holder);
            } else {
                holder = (GroupHolder) view.getTag();
            }
            AppGroup appInfo = groups.get(position);
            if (appInfo != null) {
                holder.appIcon.setImageDrawable( appInfo.getAppinfo().loadIcon(pm));
                holder.appName.setText(appInfo.getAppName());
                // A security extension version of -1 shows only the number of categories; any
                // other version shows separate allowed and forbidden counts from
                // getAppPermissionStats.
                if( -1 == permUtils.getSecurityExtentionVersion() ) {
                	holder.des.setText( context.getResources().getString( R.string.app_group_des_short, "" + appInfo.children.size()));
                } else {
                	AppGroup.PermissionStats stats = appInfo.getAppPermissionStats();
                	holder.des.setText(context.getResources().getString(R.string.app_group_des, ""+stats.allowPermNum, ""+stats.forbidPermNum) );
                }
                if (isExpanded){
                	holder.expandIcon.setImageResource(R.drawable.list_arrow_up);
                }else{
                	holder.expandIcon.setImageResource(R.drawable.list_arrow_down);
                }
            }
            return view;
        }

        /**
         * PositionHolder is attached to each switch so its listener can look up the item by the
         * row's current positions when it fires, not by an item captured earlier.
         */
        class PermissionHolder {
            TextView permName;
            P3Switch switchBtn;
        }
        class PositionHolder{
        	int groupPosition;
        	int childPosition;
        }
        @Override
        public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
            PermissionHolder holder;
            if (convertView == null) {
                convertView = mChildInflater.inflate(R.layout.permission_list_item_child_perm, null);
                holder = new PermissionHolder();
                holder.permName = (TextView) convertView.findViewById(R.id.permission_name);
                holder.switchBtn = (P3Switch) convertView.findViewById( R.id.switch_button );
                convertView.setTag(holder);
            } else {
                holder = (PermissionHolder) convertView.getTag();
            }
            PermissionItem info = groups.get(groupPosition).children.get(childPosition);
            if (info != null) {
                holder.permName.setText(mPermUtils.getPermissionDescription(info.mPermissionCategory));
                PositionHolder positionHolder = new PositionHolder();
                positionHolder.groupPosition = groupPosition;
                positionHolder.childPosition = childPosition;
                holder.switchBtn.setTag(positionHolder);
                // The old listener is removed before the switch state is set, so restoring a
                // recycled row's state does not fire a listener and save a change the user never
                // made.
                holder.switchBtn.setOnCheckedChangeListener(null);
                // recycled rows may have had the switch hidden
                holder.switchBtn.setVisibility(View.VISIBLE);
                // Type 0 shows as checked (allowed), type 1 as unchecked (forbidden), and any
                // other type hides the switch. The isChecked checks skip setChecked when the state
                // already matches.
                if (info.getPermissonType() == 0) {
                    if( !holder.switchBtn.isChecked() ) holder.switchBtn.setChecked(true);
                } else if (info.getPermissonType() == 1) {
                    if( holder.switchBtn.isChecked() ) holder.switchBtn.setChecked(false);
                } else holder.switchBtn.setVisibility(View.GONE);
                // The listener is attached only when the security extension version is not -1;
                // otherwise the switch can still be toggled but nothing is saved.
                if ( PermissionSettingUtils.getInstance( context ).getSecurityExtentionVersion() != -1 )
                	holder.switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                	@Override
                	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                		PositionHolder pHolder = (PositionHolder) buttonView.getTag();
                		PermissionItem item = AppGroupAdapter.this.groups.get(pHolder.groupPosition).children.get(pHolder.childPosition);
                		// Checked maps to type 0 and unchecked to type 1, the inverse of the
                		// mapping used above to draw the switch.
                		item.setPermissonType(isChecked? 0 : 1);
                		// Refreshing the list redraws the group header so its allowed and
                		// forbidden counts match the change just made.
                		if(listAdapter!=null)
                			listAdapter.notifyDataSetChanged();
                	}
                } );
            }else
                Log.e(TAG, "getChildView::info is null! ");
            return convertView;
        }
        public boolean hasStableIds() {
            return false;
        }
        public boolean isChildSelectable(int groupPosition,
                int childPosition) {
            // Child rows report themselves as selectable.
            return true;
        }
    }
}
