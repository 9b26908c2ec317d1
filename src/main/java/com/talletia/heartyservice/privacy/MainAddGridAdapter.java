/*
 * Supplies the grid cells for a list of add-entries, each showing a title string, a white-tinted
 * icon and a background filled with that entry's color. The cell layout, landscape or portrait, is
 * fixed by the flag given at construction. Child views are cached in a holder stored as the view's
 * tag, so recycled cells skip the view lookups and are only rebound.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ColorImageView;

import java.util.List;

public class MainAddGridAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater = null;
    private List<MainPrivacyActivity.AddGridItem> mMainAddItemList = null;
    Context mContext;
    Boolean mIslandscape;

    public MainAddGridAdapter(Context context, List<MainPrivacyActivity.AddGridItem> mainAdditemList, Boolean isLandscape) {
        mContext = context;
        mMainAddItemList = mainAdditemList;
        mIslandscape = isLandscape;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mMainAddItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // No entry object is exposed here, so callers must read entries from the list passed to
        // the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is reordered or edited.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item mItem;

        if (convertView == null) {
            int layoutId;
            // The flag is a boxed Boolean unboxed here, so it must be non-null.
            if (mIslandscape) {
                layoutId = R.layout.privacy_add_grid_item_land;
            } else {
                layoutId = R.layout.privacy_add_grid_item_port;
            }
            convertView = mLayoutInflater.inflate(layoutId, parent, false);
            mItem = new Item();
            mItem.title = (TextView) convertView.findViewById(R.id.privacy_add_text_item);
            mItem.imageView = (ColorImageView) convertView.findViewById(R.id.privacy_add_image_item);
            mItem.imageLayout = convertView.findViewById(R.id.main_privacy_image_layout);
            // The holder is stored as the tag so the recycle branch below can fetch the cached
            // child views.
            convertView.setTag(mItem);
        } else {
            mItem = (Item) convertView.getTag();
        }

        MainPrivacyActivity.AddGridItem item = mMainAddItemList.get(position);
        mItem.title.setText(mContext.getString(item.titleNameId));
        mItem.imageView.setImageResource(item.imageId);

        mItem.imageView.setForegroundColor(mContext.getResources().getColor(R.color.white));
        // mutate() gives this cell's drawable its own state, so setting the color does not change
        // other cells that share the same background resource; the cast requires the layout's
        // background to be a GradientDrawable.
        GradientDrawable myGrad = (GradientDrawable) mItem.imageLayout.getBackground().mutate();
        myGrad.setColor(mContext.getResources().getColor(item.bgColorId));
        return convertView;
    }

    /**
     * Holds the cell's child views, looked up once per inflated view.
     */
    private final class Item {
        public TextView title;
        public ColorImageView imageView;
        public View imageLayout;
    }
}
