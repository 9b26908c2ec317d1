/*
 * Binds the shortcut list of a FeaturesViewInfo to a RecyclerView as grid cells, one
 * ShortcutItemView per item. Every item is inflated from the same grid layout and bound by
 * configureGridItem, which sets the text, click listeners, the ItemInfo tag and a badge. The
 * adapter remembers which recycled view currently shows the privacy shortcut so
 * updatePrivacyItemTitle can retitle it later. setItemHeight forces a rebind so each cell takes
 * the fixed height.
 */
package com.talletia.heartyservice.mainui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.mainui.shortcutpanel.ShortcutItemView;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.ItemInfo;
import com.talletia.heartyservice.privacy.PrivacyFacade;

import java.util.List;

public class OptimizingShortcutsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ShortcutsAdapter";
    private Context mContext;
    private FeaturesViewInfo mFeaturesViewInfo;
    /**
     * The same list object as viewInfo.shortcuts, so changes made to that list appear here once a
     * notify call is made.
     */
    private List<ItemInfo> mItems;
    private ShortcutItemView mPrivacy;
    private FeaturesViewPagerAdapter featuresViewPagerAdapter;
    private static final long REMOVED_DELAY_TIME = 3000L;
    final private int TYPE_FEATURES_GRID = 0;
    final private int TYPE_FEATURES_LIST = 1;
    private MainUIController mainUIController;

    /**
     * -1 means the inflated layout height is left unchanged.
     */
    private int itemHeight = -1;

    public OptimizingShortcutsRecyclerViewAdapter(Context context, FeaturesViewInfo viewInfo) {
        mContext = context;
        mFeaturesViewInfo = viewInfo;
        mItems = mFeaturesViewInfo.shortcuts;
        Log.i(TAG, "Jason mItems.count = " + mItems.size()+", style = " + mFeaturesViewInfo.displayStyle);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        RecyclerView.ViewHolder viewHolder;
        Context context = viewGroup.getContext();
        itemView = LayoutInflater.from(context).inflate(R.layout.shortcuts_grid, viewGroup, false);
        viewHolder = new ToolsGroupGridItemViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ToolsGroupGridItemViewHolder featuresViewHolder = (ToolsGroupGridItemViewHolder) viewHolder;
        configureGridItem(featuresViewHolder, position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private void configureGridItem(ToolsGroupGridItemViewHolder viewHolder, int position) {
        ShortcutItemView shortcut = viewHolder.shortcut;
        if (itemHeight != -1) {
            shortcut.getLayoutParams().height = itemHeight;
        }

        ItemInfo featuresGridInfo = mItems.get(position);
        // A null title is replaced in the shared ItemInfo itself, not only for display.
        if (featuresGridInfo.title == null) {
            featuresGridInfo.title = "";
        }


        FeatureTextView featureTextView = (FeatureTextView) shortcut.findViewById(R.id.item_app);
        featureTextView.applyFromShortcutInfo(featuresGridInfo);

        shortcut.setOnLongClickListener(mFeaturesViewInfo.onLongClickListener);
        shortcut.setOnClickListener(mFeaturesViewInfo.onClickListener);
        shortcut.setTag(featuresGridInfo);

        // Views are recycled, so mPrivacy is cleared when the view that held the privacy item is
        // rebound to another item. Without this, updatePrivacyItemTitle would retitle the wrong
        // cell.
        if (featuresGridInfo.getIntent().getAction().equals("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_START")) {
            mPrivacy = shortcut;
            updatePrivacyItemTitle();
        } else if (mPrivacy == shortcut) {
            mPrivacy = null;
        }

        String action = featuresGridInfo.getIntent().getAction();
        TextView infoTips = (TextView) shortcut.findViewById(R.id.infoCount);
        // The badge is shown for the retrieve item when it has a new version. After that, a
        // positive cachedNotifyCount shows the badge with its count on any item; a count of 3
        // shows "3".
        if (action.equals("com.talletia.heartyservice.intent.action.startApk.RETRIEVE.ALIAS")
                && featuresGridInfo.newVersion) {
            infoTips.setVisibility(View.VISIBLE);
            Log.i(TAG, "Jason createShortcut retrieve canUpdate = true");
        } else {
            infoTips.setVisibility(View.GONE);
        }

        if (featuresGridInfo.cachedNotifyCount > 0) {
            infoTips.setText(Integer.toString(featuresGridInfo.cachedNotifyCount));
            infoTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-empty name is written to both the item's title and the view. An empty name shows the
     * default privacy label but leaves the tag's title unchanged.
     */
    public void updatePrivacyItemTitle() {
        if (mPrivacy != null) {
            String newName = PrivacyFacade.getEnterName();
            ItemInfo tag = (ItemInfo) mPrivacy.getTag();
            if (!TextUtils.isEmpty(newName)) {
                tag.title = newName;
                mPrivacy.setTitle(newName);
            } else {
                mPrivacy.setTitle(mContext.getString(R.string.privacy_protect));
            }
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible cell, so configureGridItem applies the new
     * height.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        notifyDataSetChanged();
    }
}
