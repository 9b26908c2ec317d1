/*
 * Feeds a GridView with one TextView per GridInfo, built or recycled in getView. setList swaps in
 * the caller's list itself, not a copy, and refreshes the grid. Each item's id is its position.
 */
package com.talletia.heartyservice.intercept.Common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the mark grid: each GridInfo's name with its icon above it. Blank cells (icon -1)
 * show nothing.
 */
public class GridAdapter extends BaseAdapter {

    private Context mContext;
    private GridView mGridView;
    private List<GridInfo> mList = new ArrayList<GridInfo>();

    public GridAdapter(Context context, GridView gridView) {
        mContext = context;
        mGridView = gridView;
    }

    public void setList(List<GridInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        GridInfo info = mList.get(position);
        cell.setGravity(Gravity.CENTER);
        cell.setText(info.getName());
        // The icon goes in the top slot; -1 becomes 0, which sets no drawable there, so a reused
        // cell loses its old icon.
        cell.setCompoundDrawablesWithIntrinsicBounds(0, info.getIcon() != -1 ? info.getIcon() : 0, 0, 0);
        return cell;
    }
}
