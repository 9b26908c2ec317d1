/*
 * Adapter that lists gallery buckets. Each row shows the bucket name, its description text, and
 * either the bucket's bitmap or a placeholder background when there is no bitmap. Child views are
 * found once per inflated row and kept in an Item holder in the view's tag.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.AppUtils;

import java.util.List;

public class GallaryBucketAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater = null;
    /**
     * The list is held by reference, so getCount and getView always read its current contents.
     */
    private List<PrivacyGallaryBucketActivity.GallaryBucketItem> mGallayBucketList = null;
    private Context mContext;

    public GallaryBucketAdapter(Context context,
            List<PrivacyGallaryBucketActivity.GallaryBucketItem> gallayBucketList) {
        super();
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.mGallayBucketList = gallayBucketList;
    }

    public int getCount() {
        return mGallayBucketList.size();
    }

    public Object getItem(int position) {
        // Returns no data object, so callers cannot reach a bucket through getItem. Item ids are
        // simply positions.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Item mItem;
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout params come from the containing
            // list.
            convertView = mLayoutInflater
                    .inflate(R.layout.privacy_bucket_item_view, null);
            mItem = new Item();
            mItem.name = (TextView) convertView.findViewById(R.id.file_item_name);
            mItem.description = (TextView)convertView.findViewById(R.id.file_item_count);
            mItem.imageView = (ImageView) convertView
                    .findViewById(R.id.file_item_icon);
            convertView.setTag(mItem);
        } else {
            // A reused row already carries its holder from the inflate branch.
            mItem = (Item) convertView.getTag();
        }

        PrivacyGallaryBucketActivity.GallaryBucketItem gallaryBucketItem = mGallayBucketList
                .get(position);
        mItem.name.setText(gallaryBucketItem.bucketName);
        mItem.description.setText(gallaryBucketItem.description);
        if (gallaryBucketItem.bitMap != null) {
            mItem.imageView.setImageBitmap(gallaryBucketItem.bitMap);
        } else {
            // The image is cleared before the placeholder is set, so a reused row cannot show the
            // previous bucket's bitmap over it.
            mItem.imageView.setImageDrawable(null);
            AppUtils.setViewBackground(mItem.imageView, mContext
                    .getResources().getDrawable(R.drawable.ic_pic_bg));
        }

        return convertView;
    }

    private final class Item {
        public TextView name;
        public ImageView imageView;
        public TextView description;
    }

}
