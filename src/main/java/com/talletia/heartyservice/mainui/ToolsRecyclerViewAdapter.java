/*
 * Shows a vertical list of tool groups as cards, each holding a nested RecyclerView driven by a
 * ToolsGroupRecyclerViewAdapter. Every card uses the same layout, and the group's displayStyle
 * decides the inner layout manager at bind time: a three-column grid for 0 and a vertical list
 * otherwise. Each bind builds a fresh inner adapter and keeps the latest one in gridAdapter or
 * listAdapter, and notifyDataChanged goes through gridAdapter to refresh one inner item.
 */
package com.talletia.heartyservice.mainui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.porting.PortFunction;

import java.util.ArrayList;
import java.util.List;

public class ToolsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "HSRecyclerViewAdapter";
    private static final long REMOVED_DELAY_TIME = 3000;
    private Context mContext;
    private MainUIController mainUIController;

    private List<Object> initialItems;
    /**
     * The caller's list itself is held here, so the caller's changes show once the adapter is
     * notified.
     */
    private ArrayList<ToolsGroupInfo> mItems;
    private FeaturesViewPagerAdapter featuresViewPagerAdapter;
    private ToolsGroupRecyclerViewAdapter gridAdapter;
    /**
     * Only the most recently bound inner adapter of each type is kept, so with several grid groups
     * only the last one bound is reachable.
     */
    private ToolsGroupRecyclerViewAdapter listAdapter;

    //Features View Type
    private final int TYPE_FEATURES_GRID = 0;
    private final int TYPE_FEATURES_LIST = 1;

    public ToolsRecyclerViewAdapter(Context context, ArrayList<ToolsGroupInfo> items) {
        mContext = context;
        mItems = items;
    }

    /**
     * Refreshes a single item in the last bound grid adapter, position 1 when PortFunction reports
     * landscape support and position 2 otherwise; before any grid group is bound, nothing happens.
     */
    public void notifyDataChanged() {
        Log.i(TAG, "Robin notifiDataChanged grid = " + gridAdapter);
        if (gridAdapter != null) {
            if (PortFunction.isSupportLandscape()) {
                gridAdapter.notifyItemChanged(1);
            } else {
                gridAdapter.notifyItemChanged(2);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder = null;
        // viewType is not used here, because every group shares one card layout and its
        // differences are applied when it is bound.
        View itemCardView = inflater.inflate(R.layout.tools_group, parent, false);
        viewHolder = new ToolsGroupViewHolder(itemCardView);
        return viewHolder;
    }

    private void configureGroupView(RecyclerView.ViewHolder viewHolder, int position, int type) {
        ToolsGroupViewHolder groupViewHolder = (ToolsGroupViewHolder)viewHolder;
        ToolsGroupInfo toolsGroupInfo = mItems.get(position);
        String title = toolsGroupInfo.title;
        groupViewHolder.title.setText(title);

        if(position == 0) {
            groupViewHolder.deviderLine.setVisibility(View.GONE);
        }else {
            groupViewHolder.deviderLine.setVisibility(View.GONE);
        }

        RecyclerView groupList = groupViewHolder.groupList;
        switch(type) {
            case TYPE_FEATURES_GRID: {
                // A new inner adapter is built on every bind, so a recycled card always shows the
                // group now at this position instead of the one it held before.
                gridAdapter = new ToolsGroupRecyclerViewAdapter(mContext, toolsGroupInfo.featuresViewInfo);
                groupList.setAdapter(gridAdapter);
                groupList.setLayoutManager(new GridLayoutManager(mContext, 3));
                break;
            }

            case TYPE_FEATURES_LIST: {
                listAdapter = new ToolsGroupRecyclerViewAdapter(mContext, toolsGroupInfo.featuresViewInfo);
                groupList.setAdapter(listAdapter);
                groupList.setLayoutManager(new LinearLayoutManager(mContext));
                break;
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The type comes from getItemViewType, so 0 gives a grid card and 1 gives a list card.
        int viewType = viewHolder.getItemViewType();

        switch(viewType) {
            case TYPE_FEATURES_GRID: {
                configureGroupView(viewHolder, position, TYPE_FEATURES_GRID);
                break;
            }

            case TYPE_FEATURES_LIST: {
                configureGroupView(viewHolder, position, TYPE_FEATURES_LIST);
                break;
            }
        }
    }

    public void updatePrivacyItemTitle(){
        if(featuresViewPagerAdapter != null){
            featuresViewPagerAdapter.updatePrivacyItemTitle();
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = -1;
        // A null entry fails instanceof and keeps -1, which matches neither case in
        // onBindViewHolder.
        if (mItems.get(position) instanceof ToolsGroupInfo) {
            ToolsGroupInfo item = mItems.get(position);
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
}
