/*
 * Shows a list of installed third-party apps that a permission-settings helper reports as having
 * permissions, sorted by their localized labels, and opens a permission screen for the app the
 * user taps. Each onResume calls loadData, which rebuilds the allAppItems list in place through
 * loadAppItems; the list adapter holds that same list object, so one notifyDataSetChanged redraws
 * it. Each row first shows "..." and queues a PermsNumDetail on the AsynLoadDetail loader. That
 * detail counts total and forbidden permissions, caches the counts on the AppItem and writes them
 * into the row if the row still shows that item. onCreate must run before loadData because it sets
 * the helper singletons that loadAppItems and loadData use.
 */
package com.talletia.heartyservice.permission.refactor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.PermLogHeler;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.mifavor.widget.FragmentHTS;
import com.talletia.privacy.runtime.AppPermissionsInfo;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class RefactorPackageControlFragment extends FragmentHTS {

    /**
     * Sent as a boolean extra set to true when the system permission screen is started from
     * onAppItemViewClick.
     */
    static final String EXTRA_HIDE_INFO_BUTTON = "hideInfoButton";
    private static final String TAG = "HS_PERM_TAG_PacCtrl";
    private static final boolean DEBUG = PermLogHeler.DEBUG;
    /**
     * The host activity cast in onCreate; loadDetailTaskFinish uses it to hide the progress
     * layout.
     */
    private RefactorPermissionHost mActivity;
    /**
     * The one list shared by the fragment and AppItemListAdapter: addData keeps this reference,
     * and loadData clears and refills it rather than replacing it.
     */
    private ArrayList<AppItem> allAppItems = new ArrayList<>();
    private ListView listView;
    private AppItemListAdapter appItemListAdapter;
    private ZTEPermissionSettingUtils mZTEPermissionSettingUtils = null;
    private PermissionSettingUtils mPermUtils = null;

    /**
     * Set by loadAppItems to the sorted index of the app named in the launch intent, and reset to
     * -1 in onPause.
     */
    private int appItemPos = -1;
    /**
     * Makes the progress layout hide on the first loader finish only; nothing in this class sets
     * it back to false.
     */
    private boolean mFinishLoad = false;

    /**
     * The position indexes allAppItems, so it must come from a row bound to the current list
     * contents. When supportCtaV2 is true, the system permission-management action is started with
     * the package name. If no activity handles that action, the failure is logged and nothing
     * opens. Otherwise the in-app permission activity is started, with the package and label
     * packed into a bundle under "AppPermsCtrl".
     */
    private void onAppItemViewClick(int position) {
        if (PermUtils.supportCtaV2()) {
            AppItem appItem = allAppItems.get(position);
            Intent intent = new Intent("android.intent.action.MANAGE_APP_PERMISSIONS");
            intent.putExtra(Intent.EXTRA_PACKAGE_NAME, appItem.getPkgInfo().packageName);
            intent.putExtra(EXTRA_HIDE_INFO_BUTTON, true);
            Log.e(TAG, "start from permission controller");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "No app can handle android.intent.action.MANAGE_APP_PERMISSIONS");
            }
        } else {
            Intent mIntent = new Intent();
            mIntent.setAction("com.talletia.heartyservice.intent.action.startActivity.APP_PERMISSION_SCANNER_R");
            // setClass makes the intent explicit, so this activity opens whatever the action
            // string says.
            mIntent.setClass(getActivity().getApplicationContext(), RefactorAppPermissonsControlActivity.class);
            mIntent.setPackage(HeartyServiceApp.getDefault().getPackageName());
            Bundle bundle = new Bundle();
            AppItem appItem = allAppItems.get(position);
            bundle.putString("apkname", appItem.getPkgInfo().packageName);
            // This reads the cached appName field directly; it is non-null here because the
            // comparator or row binding has already called getAppName.
            bundle.putString("appname", appItem.appName);
            bundle.putBoolean("showDetail", false);

            mIntent.putExtra("AppPermsCtrl", bundle);
            startActivity(mIntent);
        }

    }

    /**
     * Wraps every third-party package in an AppItem but keeps only those the helper reports as
     * having permissions. It also remembers the first item whose package matches packageName,
     * ignoring case. The match is looked for among all packages, so a matching app that was
     * filtered out gives an index of -1 from indexOf.
     */
    private ArrayList<AppItem> loadAppItems(Context mContext, String packageName) {
        ArrayList<AppItem> list = new ArrayList<>();
        Collection<PackageInfo> packages = InstalledPackages.getInstance().getThirdPartPackages().values();
        int appItemPos = -1;
        AppItem temp = null;
        for(PackageInfo pkgInfo : packages) {
            AppItem appItem = new AppItem(mContext, pkgInfo);
            if (mZTEPermissionSettingUtils.isPackageHasPermInMine(pkgInfo.packageName)) {
                list.add(appItem);
            }
            if (temp == null) {
                if (pkgInfo.packageName.equalsIgnoreCase(packageName)) {
                    temp = appItem;
                }
            }
        }

        if (list.size() > 0) {
            // Sorting uses a Collator for the default locale, so labels sort by language rules
            // rather than by raw char codes. Each comparison calls getAppName, which loads and
            // caches the label the first time.
            Collections.sort(list, new Comparator<AppItem>() {
                Collator collator = Collator.getInstance();

                @Override
                public int compare(AppItem object1, AppItem object2) {
                    // A null label is compared as an empty string, so such items sort before named
                    // ones instead of throwing.
                    String name1 = "";
                    String name2 = "";
                    if (object1.getAppName() != null) {
                        name1 = object1.getAppName();
                    }
                    if (object2.getAppName() != null) {
                        name2 = object2.getAppName();
                    }
                    CollationKey key1 = collator.getCollationKey(name1);
                    CollationKey key2 = collator.getCollationKey(name2);
                    return key1.compareTo(key2);
                }
            });
        }

        // The index is looked up after sorting, so it matches the order the list shows.
        if (temp != null) {
            appItemPos = list.indexOf(temp);
            Log.i(TAG, "loadAppItems:: ItemPos = " + appItemPos);
            this.appItemPos = appItemPos;
        }

        return list;
    }

    /**
     * Only caches the host and the two helper singletons; no data is loaded here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (RefactorPermissionHost) getActivity();
        mZTEPermissionSettingUtils = ZTEPermissionSettingUtils.getInstance();
        mPermUtils = PermissionSettingUtils.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The adapter gets allAppItems itself, which may still be empty here; the loadData call
        // from onResume fills it.
        View containerView = inflater.inflate(R.layout.refactor_permission_list, container, false);
        listView = (ListView) containerView.findViewById(R.id.list);

        appItemListAdapter = new AppItemListAdapter(getActivity().getApplicationContext());
        appItemListAdapter.addData(allAppItems);
        listView.setAdapter(appItemListAdapter);

        return containerView;
    }

    /**
     * Reloading on every resume refreshes the list after the user comes back from a permission
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadData();
    }

    private void refreshUI() {
        appItemListAdapter.notifyDataSetChanged();
    }

    /**
     * Synchronized so two loads cannot clear and refill allAppItems at the same time. It returns
     * early when the fragment is detached, because it needs the activity for the launch intent and
     * for the PackageManager used by AppItem.
     */
    public synchronized void loadData() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.i(TAG, "loadData PkgCtrl is detach");
            return;
        }
        Intent intent = activity.getIntent();
        Bundle mBundle = intent.getExtras();
        String packageName = null;
        if (mBundle != null) {
            // The optional "apkname" extra names the app whose position loadAppItems records.
            packageName = mBundle.getString("apkname");
        }
        Log.d(TAG, "PackageControlFragment loadData package name=" + packageName);
        mPermUtils.setLastControlMode(0);

            // The list is refilled in place because the adapter holds this same reference;
            // assigning a new list would leave the adapter showing the old one.
            allAppItems.clear();
            allAppItems.addAll(loadAppItems(activity, packageName));
            // A failure while notifying the adapter is logged and swallowed, so a failed redraw
            // does not stop the fragment.
            try {
                appItemListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
    }

    @Override
    public void onPause() {
        this.appItemPos = -1;
        super.onPause();
    }

    /**
     * Treats null and a zero-size list alike as empty.
     */
    boolean isListEmpty(List list) {
        return list == null || list.size() == 0;
    }

    /**
     * Return type of getAppPermissionCount; both counts start at zero, so a call that bails out
     * early yields 0 and 0.
     */
    static class PermissionCount {
        int permsAllCount = 0;
        int permsForbidCount = 0;
    }

    /**
     * One row's data. Both counts start at -1, meaning not computed yet; the row binders and
     * PermsNumDetail use that value to decide whether a background count is still needed.
     */
    private class AppItem {
        public String appName;
        public PackageInfo mPkgInfo;
        public ApplicationInfo mAppInfo = null;

        public int permsAllCount = -1;
        public int permsForbidCount = -1;

        public PackageManager pm;
        public AppPermissionsInfo appPermissionsInfo;

        /**
         * If the package manager no longer knows the package, the error is logged and mAppInfo
         * stays null; getAppName then falls back to the package name.
         */
        public AppItem(Context context,  PackageInfo pkgInfo) {
            this.mPkgInfo = pkgInfo;
            this.pm = context.getPackageManager();

            try {
                mAppInfo = pm.getApplicationInfo(mPkgInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "", e);
            }
        }

        /**
         * Loads the label once and caches it in appName; both the label and the fallback package
         * name go through trimHead.
         */
        public String getAppName() {
            if (appName == null) {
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
         * Returns the ApplicationInfo held in the PackageInfo, not mAppInfo from the constructor;
         * the row binders call loadIcon on it.
         */
        public ApplicationInfo getAppinfo() {
            return mPkgInfo.applicationInfo;
        }
    }

    /**
     * A background task for AsynLoadDetail that computes one AppItem's permission counts and then
     * updates the row's description TextView.
     */
    private class PermsNumDetail implements AsynLoadDetail.Detail {
        TextView mTextView;
        AppItem mItem;
        boolean mForceLoad;

        public PermsNumDetail(TextView vtext, AppItem item, boolean forceLoad) {
            mTextView = vtext;
            mItem = item;
            mForceLoad = forceLoad;
        }

        /**
         * Runs only while either count is still -1. The counts come from a cached
         * AppPermissionsInfo if the item has one, else from a fresh lookup; when no info is found
         * both become 0. With supportCtaV2, each supported app op adds 1 to the total and adds 1
         * to the forbidden count when its mode is non-zero. Example: base counts 5 and 2,
         * write-settings supported with mode 3 gives 6 and 3, install-packages supported with mode
         * 0 gives 7 and 3.
         */
        private void getPackagePermsSize(AppItem item) {
            if (item.permsAllCount == -1 || item.permsForbidCount == -1) {
                AppPermissionsInfo appPermissionsInfo =
                    item.appPermissionsInfo != null ? item.appPermissionsInfo :
                    RefactorPermissionUtils.getZTEAppPermissionsInfo(getActivity(), item.mPkgInfo.packageName);
                if (appPermissionsInfo == null) {
                    item.permsAllCount = 0;
                    item.permsForbidCount = 0;
                } else {
                    PermissionCount permissionCount = getAppPermissionCount(appPermissionsInfo);
                    item.permsAllCount = permissionCount.permsAllCount;
                    item.permsForbidCount = permissionCount.permsForbidCount;

                    if (PermUtils.supportCtaV2()) {
                        String packageName = item.mPkgInfo.packageName;
                        ExtendPermissionUtils extendPermissionUtils = ExtendPermissionUtils.getInstance();
                        PackageInfo info = InstalledPackages.getPackageInfo(packageName);
                        // The uid comes from the installed-packages cache, not from item.mPkgInfo,
                        // and the app-op state lookups below use it.
                        int uid = info.applicationInfo.uid;
                        // app op 23: write settings
                        boolean isSupportWriteSetting = ExtendPermissionUtils.isSupportAppOpsMode(
                            HeartyServiceApp.getContext(), packageName, 23);

                        if (isSupportWriteSetting) {
                            item.permsAllCount += 1;
                            ExtendPermissionUtils.AppOpPermissionState appOpPermissionState =
                                extendPermissionUtils.getAppOpWriteSettingsPermissionState(packageName, uid);
                            Log.d(TAG, "getPackagePermsSize: OP_WRITE_SETTINGS state = " + appOpPermissionState);
                            if (appOpPermissionState != null && appOpPermissionState.appOpMode != 0) {
                                item.permsForbidCount += 1;
                            }
                        }

                        // app op 66: request install packages
                        boolean isSupportRequestInstallPackages = ExtendPermissionUtils.isSupportAppOpsMode(
                            HeartyServiceApp.getContext(), packageName, 66);
                        if (isSupportRequestInstallPackages) {
                            item.permsAllCount += 1;
                            ExtendPermissionUtils.AppOpPermissionState appOpsModeState =
                                extendPermissionUtils.getAppOpRequestInstallPackagesPermissionState(packageName, uid);
                            Log.d(TAG, "getPackagePermsSize: OP_REQUEST_INSTALL_PACKAGES state = " + appOpsModeState);
                            if (appOpsModeState != null && appOpsModeState.appOpMode != 0) {
                                item.permsForbidCount += 1;
                            }
                        }

                        // The change-wifi-state op never adds to the total; it only adds 1 to the
                        // forbidden count when the app declares the permission and the state is
                        // not permissible. A null state returns early and keeps the counts already
                        // stored.
                        ExtendPermissionUtils.AppOpPermissionState appOpPermissionState =
                            extendPermissionUtils.getAppOpChangeWifiStatePermissionState(packageName, uid);
                        if (appOpPermissionState == null) {
                            return;
                        }
                        if (appOpPermissionState.permissionDeclared && !appOpPermissionState.isPermissible()) {
                            item.permsForbidCount += 1;
                        }
                    }
                }
            }
        }

        /**
         * For each group it adds the group's permission count to the total, then takes back those
         * in PERM_NOT_COUNT_LIST when supportCtaV2 is true. Among the rest, a permission counts as
         * forbidden when isPermGranted returns 1. Example: a group of 3 with one listed permission
         * and one returning 1 adds 2 to the total and 1 to the forbidden count. A null info or a
         * null group list yields 0 and 0, and groups with a null permission list are skipped.
         */
        public PermissionCount getAppPermissionCount(AppPermissionsInfo appPermissionsInfo) {
            PermissionCount permissionCount = new PermissionCount();
            if (appPermissionsInfo == null) {
                return permissionCount;
            }
            List<String> tmpGroups = appPermissionsInfo.getAllGroupNames();
            if(tmpGroups == null) {
                return permissionCount;
            }
            for (String group : tmpGroups) {
                List<String> tmpPerms = appPermissionsInfo.getAllPermNamesOnGroup(group);
                if (tmpPerms != null) {
                    int permsAllCount = tmpPerms.size();
                    int permsNotCountNum = 0;
                    permissionCount.permsAllCount += permsAllCount;

                    for(String perm :tmpPerms) {
                        // some permissions are excluded from the totals
                        if (PermUtils.supportCtaV2() &&
                            ExtendPermissionUtils.PERM_NOT_COUNT_LIST.contains(perm)) {
                            permsNotCountNum ++;
                            continue;
                        }
                        if (appPermissionsInfo.isPermGranted(group, perm) == 1) {
                            permissionCount.permsForbidCount ++;
                        }
                    }
                    permissionCount.permsAllCount -= permsNotCountNum;
                }
            }
            return permissionCount;
        }

        /**
         * Computes the counts when either is negative or mForceLoad is set; any exception is
         * logged so the loader keeps running. Returns true only when a TextView is present and
         * both counts are non-negative, so a failed count does not trigger refreshDetailUI through
         * this return.
         */
        @Override
        public boolean loadDetailAndNeedRefresh() {

            if ((mItem.permsAllCount < 0 || mItem.permsForbidCount < 0) || mForceLoad) {
                try {
                    getPackagePermsSize(mItem);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }

            return mTextView != null && mItem.permsAllCount >= 0 && mItem.permsForbidCount >= 0;

        }

        @Override
        public void refreshDetailUI() {
            // Rows are recycled, and the binders tag the TextView with the item they last bound.
            // Comparing that tag by identity keeps a late result from overwriting a row that now
            // shows another app.
            if (mItem == mTextView.getTag()) {
                // Negative counts are shown as 0 rather than as -1.
                if (mItem.permsAllCount < 0 || mItem.permsForbidCount < 0) {
                    mItem.permsAllCount = 0;
                    mItem.permsForbidCount = 0;
                }
                mTextView.setText(HeartyServiceApp.getDefault().getResources().getString(R.string.app_group_des, ""
                                + mItem.permsAllCount,
                        "" + mItem.permsForbidCount));

            }
        }

        @Override
        public boolean isValid() {
            return true;
        }

        /**
         * Two details are equal when they wrap the same AppItem object and either both or neither
         * have a TextView. hashCode uses only the item, so equal details always hash alike.
         */
        @Override
        public boolean equals(Object o) {
            boolean ret = false;
            if (o != null && o instanceof PermsNumDetail) {
                PermsNumDetail detail = (PermsNumDetail) o;
                if (detail.mItem == mItem) {
                    if ((mTextView == null && detail.mTextView == null) ||
                         (detail.mTextView != null && mTextView != null)) {
                        ret = true;
                    }
                }
            }
            return ret;
        }

        @Override
        public int hashCode() {
            return this.mItem.hashCode();
        }
    }

    /**
     * The shared background loader that every row queues PermsNumDetail tasks on.
     */
    private AsynLoadDetail mAsynLoadSize = new AsynLoadDetail() {

        @Override
        protected void loadDetailTaskFinish() {
            if(!mFinishLoad){
                mFinishLoad = true;
                Log.i(TAG, "loadDetailTaskFinish ...");
                if (mActivity != null) {
                    mActivity.hideProgressLayout();
                }

            }
        }
    };

    /**
     * RecyclerView version of the row binding: it uses the same row layout and the same lazy count
     * loading as AppItemListAdapter, but it keeps its own list reference given in the constructor.
     */
    class AppItemAdapter extends
            RecyclerView.Adapter<AppItemAdapter.ViewHolder> {
        private Context mContext;
        private List<AppItem> mAppItemList;

        private PackageManager pm;
        private PermissionSettingUtils permUtils;

        private LayoutInflater mInflater;

        public class ViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener {
            public ImageView mAppIcon;
            public TextView mAppName;
            public TextView mAppDes;
            public ImageView mTipIcon;
            public View mHeaderGap;

            public ViewHolder(View v) {
                super(v);
                mAppIcon = v.findViewById(R.id.app_icon);
                mAppName = v.findViewById(R.id.app_name);
                mAppDes = v.findViewById(R.id.app_des);
                mTipIcon = v.findViewById(R.id.expand_icon);
                mHeaderGap = v.findViewById(R.id.list_header_gap);

                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The layout position indexes the fragment's allAppItems, not this adapter's
                // mAppItemList, so both lists must hold the same order for a click to open the
                // right app.
                int position = getLayoutPosition();
                if (DEBUG)
                    Log.i(TAG, "onClick position =" + position);
                onAppItemViewClick(position);
            }

            /**
             * Always opens the in-app permission activity and never checks supportCtaV2.
             */
            public void onClickOrigin(View view) {
                int position = getLayoutPosition();
                if (DEBUG)
                    Log.i(TAG, "onClick position =" + position);
                Intent mIntent = new Intent();
                mIntent.setAction("com.talletia.heartyservice.intent.action.startActivity.APP_PERMISSION_SCANNER_R");
                mIntent.setClass(mContext, RefactorAppPermissonsControlActivity.class);
                mIntent.setPackage(HeartyServiceApp.getDefault().getPackageName());
                Bundle bundle = new Bundle();
                AppItem appItem = allAppItems.get(position);
                bundle.putString("apkname",
                        appItem.getPkgInfo().packageName);
                bundle.putString("appname", appItem.appName);
                bundle.putBoolean("showDetail", false);

                mIntent.putExtra("AppPermsCtrl", bundle);
                startActivity(mIntent);
            }
        }

        public AppItemAdapter(Context mContext, List<AppItem> appItems) {
            this.mContext = mContext;
            if (appItems != null)
                this.mAppItemList = appItems;
            this.pm = mContext.getPackageManager();
            this.permUtils = PermissionSettingUtils.getInstance();

            this.mInflater = LayoutInflater.from(mContext);
        }

        /**
         * Ignores positions at or past the end of the list. There is no check for negative
         * positions, so a negative position reaches List.remove.
         */
        public void removeItem(int position) {
            Log.d(TAG, "delete postion:: " + position);
            if (mAppItemList != null && mAppItemList.size() > position) {
                mAppItemList.remove(position);
                notifyDataSetChanged();
            }
        }

        @Override
        public AppItemAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                int viewType) {

            Context context = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // inflate the layout
            View applicationDetailView = inflater.inflate(
                    R.layout.permission_list_item_appdetail, viewGroup, false);

            // Return a new holder instance
            ViewHolder viewHolder = new ViewHolder(applicationDetailView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {

            if (DEBUG)
                Log.d(TAG, "onBindViewHolder, position =" + position);

            // A null list or a position past the end binds nothing and leaves the recycled views
            // showing their old contents.
            if (mAppItemList == null || mAppItemList.size() -1 < position) {
                Log.d(TAG, "PermissionItem mAppItemList  ==null, position ="
                        + position);
                return;
            }

            AppItem curAppItem = mAppItemList.get(position);
            if (curAppItem == null) {
                if (DEBUG)
                    Log.d(TAG, "PermissionItem curAppItem ==null, position ="
                        + position);
                return;
            }
            // Only the first row shows the header gap; the else branch matters because recycled
            // views must hide it again.
            viewHolder.mHeaderGap.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            Drawable drawableTemp = curAppItem.getAppinfo().loadIcon(pm);
            viewHolder.mAppIcon
                    .setImageDrawable(drawableTemp != null ? drawableTemp : getResources()
                            .getDrawable(R.drawable.sym_def_app_icon));

            viewHolder.mAppName.setText(curAppItem.getAppName());

            // Counts that are already cached are shown at once; otherwise the row shows "..." and
            // is tagged with the item so PermsNumDetail can check the row has not been reused.
            if (curAppItem.permsAllCount != -1 && curAppItem.permsForbidCount != -1) {
                viewHolder.mAppDes.setText(HeartyServiceApp.getDefault().getResources().getString(R.string.app_group_des, ""
                                + curAppItem.permsAllCount,
                        "" + curAppItem.permsForbidCount));
            } else {
                viewHolder.mAppDes.setText("...");
                viewHolder.mAppDes.setTag(curAppItem);
                mAsynLoadSize.loadItemDetail(new PermsNumDetail(viewHolder.mAppDes, curAppItem, false), true);
            }
        }

        @Override
        public int getItemCount() {
            return (mAppItemList == null) ? 0 : mAppItemList.size();
        }

        public boolean isEmpty() {
            return mAppItemList == null || mAppItemList.size() == 0;
        }
    }

    /**
     * Holder for AppItemListAdapter rows, stored in the row view's tag so findViewById runs only
     * when a row is first inflated.
     */
    static class ViewHolder {
        public ImageView mAppIcon;
        public TextView mAppName;
        public TextView mAppDes;
        public ImageView mTipIcon;
        public View mHeaderGap;
        public LinearLayout listLayout;
    }

    /**
     * The adapter set on the ListView. It has no list until addData is called, and getCount would
     * fail before then; onCreateView calls addData before setAdapter.
     */
    class AppItemListAdapter extends BaseAdapter {

        private Context mContext;
        private List<AppItem> mAppItemList;
        private PackageManager pm;

        public AppItemListAdapter(Context mContext) {
            this.mContext = mContext;
            this.pm = mContext.getPackageManager();
        }

        /**
         * Keeps the caller's list rather than a copy, so changes the fragment makes to allAppItems
         * show after notifyDataSetChanged.
         */
        public void addData(List<AppItem> appItems) {
            this.mAppItemList = appItems;
        }

        @Override
        public int getCount() {
            return mAppItemList.size();
        }

        @Override
        public Object getItem(int i) {
            return mAppItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.permission_list_item_appdetail, null, true);
                ViewHolder itemHolder = new ViewHolder();
                itemHolder.mAppIcon = view.findViewById(R.id.app_icon);
                itemHolder.mAppName = view.findViewById(R.id.app_name);
                itemHolder.mAppDes = view.findViewById(R.id.app_des);
                itemHolder.mTipIcon = view.findViewById(R.id.expand_icon);
                itemHolder.mHeaderGap = view.findViewById(R.id.list_header_gap);
                itemHolder.listLayout = view.findViewById(R.id.list_item_layout);
                view.setTag(itemHolder);
            }

            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            // A new listener is set on every bind so a recycled row opens the app at its current
            // position, not the one it was first built for. Rows whose layout lacks
            // list_item_layout get no click listener.
            if (viewHolder.listLayout != null) {
                viewHolder.listLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onAppItemViewClick(position);
                    }
                });
            }

            AppItem curAppItem = mAppItemList.get(position);
            viewHolder.mHeaderGap.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            Drawable drawableTemp = curAppItem.getAppinfo().loadIcon(pm);
            // If loadIcon returns null, the platform default app icon is shown instead.
            viewHolder.mAppIcon
                    .setImageDrawable(drawableTemp != null ? drawableTemp : mContext.getResources()
                            .getDrawable(R.drawable.sym_def_app_icon));

            viewHolder.mAppName.setText(curAppItem.getAppName());

            viewHolder.mAppName.setTextColor(HeartyServiceApp.getDefault().getResources().getColor(R.color.main_black_text_color));

            // Same lazy loading as the RecyclerView adapter: a new PermsNumDetail is queued only
            // while a count is still -1, and once both counts are cached they are drawn directly
            // without a background task.
            if (curAppItem.permsAllCount != -1 && curAppItem.permsForbidCount != -1) {
                viewHolder.mAppDes.setText(HeartyServiceApp.getDefault().getResources().getString(R.string.app_group_des, ""
                                + curAppItem.permsAllCount,
                        "" + curAppItem.permsForbidCount));
            } else {
                viewHolder.mAppDes.setText("...");
                viewHolder.mAppDes.setTag(curAppItem);
                mAsynLoadSize.loadItemDetail(new PermsNumDetail(viewHolder.mAppDes, curAppItem, false), true);
            }
            return view;
        }

    }

}
