/*
 * Shows one group's shortcut items, each as a grid cell or a list row depending on that item's
 * displayStyle. getItemViewType picks the type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder passes the holder to configureGridItem or configureListItem. Click and
 * long-click listeners come from the shared FeaturesViewInfo, and every bound view carries its
 * ItemInfo as its tag so one listener can tell which item was tapped. Grid binding remembers the
 * view that shows the privacy-login action in mPrivacy, so that updatePrivacyItemTitle can later
 * change that view's title in place.
 */
package com.talletia.heartyservice.mainui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.mainui.shortcutpanel.ShortcutItemView;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.ItemInfo;
import com.talletia.heartyservice.privacy.PrivacyFacade;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ToolsGroupRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private static final String TAG = "HSRecyclerViewAdapter";
    private MainUIController mainUIController;
    private static final long REMOVED_DELAY_TIME = 3000;
    private ShortcutItemView mPrivacy;

    private FeaturesViewPagerAdapter featuresViewPagerAdapter;
    /**
     * Holds the same list object as featuresViewInfo.shortcuts, so changes made to that list
     * appear here once the adapter is notified.
     */
    private List<ItemInfo> mItems;
    private FeaturesViewInfo mFeaturesViewInfo;

    //Features View Type
    private final int TYPE_FEATURES_GRID = 0;
    /**
     * These values match ItemInfo.displayStyle: 0 gives a grid cell and any other value gives a
     * list row.
     */
    private final int TYPE_FEATURES_LIST = 1;

    // Shortcut Intent Action.
    private static final String ANTI_THEFT_ACTION = "com.talletia.heartyservice.intent.action.startApk.RETRIEVE.ALIAS";
    private static final String APP_MANAGER = "intent.action.startActivity.SOFTWARE";
    private static final String AUTO_RUN_MANAGER = "com.talletia.heartyservice.intent.action.startActivity.AUTO_RUN_APP";

    public ToolsGroupRecyclerViewAdapter(Context context, FeaturesViewInfo featuresViewInfo) {
        mContext = context;
        mFeaturesViewInfo = featuresViewInfo;
        // featuresViewInfo and its shortcuts list must be non-null, because the log line below
        // calls size() on the list straight away.
        mItems = mFeaturesViewInfo.shortcuts;
        Log.i(TAG, "Robin mItems.count = " + mItems.size() + ", style = " + mFeaturesViewInfo.displayStyle);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder = null;

        // getItemViewType returns 0 or 1 for each non-null item, which picks one of these two
        // layouts; inflating with attachToRoot false leaves attaching the view to RecyclerView.
        switch(viewType) {
            case TYPE_FEATURES_GRID: {
                View itemGridView= inflater.inflate(R.layout.tool_fragment_grid_layout, parent, false);
                viewHolder = new ToolsGroupGridItemViewHolder(itemGridView);
                break;
            }

            case TYPE_FEATURES_LIST: {
                View itemListView= inflater.inflate(R.layout.tools_list_shortcut, parent, false);
                viewHolder = new ToolsGroupListItemViewHolder(itemListView);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The holder's type was set from getItemViewType when it was created, so the cast in each
        // case matches the class built in onCreateViewHolder.
        int viewType = viewHolder.getItemViewType();

        switch(viewType) {
            case TYPE_FEATURES_GRID: {
                ToolsGroupGridItemViewHolder featuresViewHolder = (ToolsGroupGridItemViewHolder)viewHolder;
                configureGridItem(featuresViewHolder, position);
                break;
            }

            case TYPE_FEATURES_LIST: {
                ToolsGroupListItemViewHolder featuresListViewHolder = (ToolsGroupListItemViewHolder)viewHolder;
                configureListItem(featuresListViewHolder, position);

                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        // instanceof is false for a null entry, and the -1 default is then kept.
        if (mItems.get(position) instanceof ItemInfo) {
            ItemInfo item = mItems.get(position);
            // For example, displayStyle 0 gives TYPE_FEATURES_GRID, and 1 or 2 gives
            // TYPE_FEATURES_LIST.
            if (item.displayStyle == 0) {
                viewType = TYPE_FEATURES_GRID;
            } else {
                viewType = TYPE_FEATURES_LIST;
            }
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private void configureGridItem(ToolsGroupGridItemViewHolder viewHolder, int position) {
        ShortcutItemView icon = viewHolder.shortcut;
        ItemInfo info = mItems.get(position);
        // Replaces a null title with an empty one on the shared ItemInfo itself, so later binds
        // and title reads see a string.
        if (info.title == null) {
            info.title = "";
        }

        FeatureTextViewForToolGrid favorite = (FeatureTextViewForToolGrid) icon.findViewById(R.id.item_app);

        favorite.applyFromShortcutInfo(info);

        // The same listeners are set on every cell; the tag set below is what tells them which
        // item was used.
        icon.setOnLongClickListener(mFeaturesViewInfo.onLongClickListener);
        icon.setOnClickListener(mFeaturesViewInfo.onClickListener);

        icon.setTag(info);
        String privacyAction = "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN";
        // The item's intent and its action must be non-null, because equals is called on the
        // action.
        if(info.getIntent().getAction().equals(privacyAction)){
            mPrivacy = icon;
            Log.i(TAG, "Robin configGridItem _222_IN info.title = " + info.title);
            updatePrivacyItemTitle();
        } else if (mPrivacy == icon) {
            mPrivacy = null;
        }

        // Show the update information.
        String action = info.getIntent().getAction();
        TextView infoTips = (TextView) icon.findViewById(R.id.infoCount);
        // The badge shows only for the anti-theft shortcut when a new version is flagged, and is
        // hidden for every other item.
        if (action.equals(ANTI_THEFT_ACTION) && info.newVersion) {
            infoTips.setVisibility(View.VISIBLE);
            Log.i(TAG, "Robin createShortcut retrieve canUpdate = true");
        } else {
            infoTips.setVisibility(View.GONE);
        }

        // A positive count overrides the choice above: a count of 3 shows "3" even on an item
        // whose badge was just hidden, while zero or a negative count keeps that choice.
        if(info.cachedNotifyCount > 0) {
            infoTips.setText(Integer.toString(info.cachedNotifyCount));
            infoTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * List rows use the icon as a background tinted with iconColor, and get only the click
     * listener, with no long-click listener.
     */
    private void configureListItem(ToolsGroupListItemViewHolder viewHolder, int position) {
        ItemInfo info = mItems.get(position);
        if (info.title == null) {
            info.title = "";
        }
        viewHolder.title.setText(info.title);
        viewHolder.leftIcon.setBackground(info.icon);
        viewHolder.leftIcon.setBackgroundTintList(ColorStateList.valueOf(info.iconColor));

        viewHolder.listContainer.setOnClickListener(mFeaturesViewInfo.onClickListener);
        viewHolder.listContainer.setTag(info);
    }

    /**
     * Counts every package that is not a plain preinstalled system app: a user app counts, a
     * system app with FLAG_UPDATED_SYSTEM_APP counts, and a system app without that flag is
     * skipped. The same test is applied to the third-party map and to the system map.
     */
    private int getInstalledAppsCount() {
        int count = 0;
        Set<Map.Entry<String, PackageInfo>> thirdAppList = InstalledPackages.getInstance().getThirdPartPackages().entrySet();
        Set<Map.Entry<String, PackageInfo>> sysAppList = InstalledPackages.getInstance().getSystemPackages().entrySet();

        for (Map.Entry<String, PackageInfo> entry : thirdAppList) {
            PackageInfo pi = entry.getValue();
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
            }
            count ++;
        }

        for (Map.Entry<String, PackageInfo> entry : sysAppList) {
            PackageInfo pi = entry.getValue();
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }
            }
            count ++;
        }

        return count;
    }

    /**
     * Counts auto-launch packages that are still installed and have auto-launch enabled; a null
     * map gives 0.
     */
    private int getAutoRunAppsCount() {
        int count = 0;
        Map<String, ApplicationInfo> mPkgAppMap = AutoRunUtil.getAutoLaunchPackages(mContext);
        if (mPkgAppMap != null) {
            for (String key : mPkgAppMap.keySet()) {
                ApplicationInfo mApplicationInfo = mPkgAppMap.get(key);
                String pkg = mApplicationInfo.packageName;
                if (checkApkExist(pkg)) {
                    boolean enableLauncher = AutoRunUtil.isAutoLaunchPackageEnabled(mContext, pkg);
                    if (enableLauncher) {
                        count ++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * A null or empty name gives false, and any exception from the lookup is treated as the
     * package not being found.
     */
    private boolean checkApkExist(String packageName) {
        boolean found = false;
        if (TextUtils.isEmpty(packageName)) {
            return found;
        }
        try {
            PackageInfo packageInfo = InstalledPackages.getPackageInfo(packageName);
            if (null != packageInfo) {
                found = true;
            }
        }catch (Exception e){
        }
        return found;
    }

    /**
     * Reads the ItemInfo tag set in configureGridItem. A non-empty entry name is stored into that
     * ItemInfo and shown; otherwise the default privacy string is shown and info.title is left as
     * it was.
     */
    public void updatePrivacyItemTitle(){
        if(mPrivacy != null){
            String title = PrivacyFacade.getEnterName();
            ItemInfo info = (ItemInfo)mPrivacy.getTag();
            Log.i(TAG, "Robin updatePrivacyItemTitle __IN info.title = " + info.title);
            if(!TextUtils.isEmpty(title)) {
                info.title = title;
                mPrivacy.setTitle(title);
            } else {
                mPrivacy.setTitle(mContext.getString(R.string.privacy_protect));
            }
        }
    }
}
