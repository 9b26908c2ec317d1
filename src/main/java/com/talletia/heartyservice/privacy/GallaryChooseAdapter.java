/*
 * Grid adapter for choosing pictures or videos. Each cell shows a thumbnail from the shared
 * gallery bitmap pool in PrivacyModel. On a cache miss it shows a placeholder, tags the ImageView
 * with the item, and queues a GallaryDetail on AsynLoadDetail to decode the thumbnail later. It
 * also draws the check mask and checkbox, the video badge, and a preview button that opens a video
 * or image viewer. getView stores each row's check view in the activity's mCheckBoxs at that row's
 * position, and it casts the context to PrivacyGallaryChooseActivity.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.privacy.utils.ViewUtils;

import java.util.List;

public class GallaryChooseAdapter extends BaseAdapter {
    private static final String TAG = "PrivacyCommTag";
    private LayoutInflater mLayoutInflater = null;
    private List<PrivacyGallaryChooseActivity.GallaryChooseItem> mGallayChooseList = null;

    private Context mContext;
    /**
     * Read when the preview button is clicked, not when the cell is bound, so changes apply to
     * rows already shown.
     */
    private int mCurrentChooseType;
    private AsynLoadDetail asynLoadDetail = null;
    protected int thumbSize;
    /**
     * Corner radius for rounded thumbnails; this adapter always passes 0.
     */
    protected int radisSize;

    public GallaryChooseAdapter(Context context, List<PrivacyGallaryChooseActivity.GallaryChooseItem> mGallayChooseList, AsynLoadDetail asynLoaDetail) {
        super();
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.mGallayChooseList = mGallayChooseList;
        this.asynLoadDetail = asynLoaDetail;
        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.pic_img_thumb_size);
        radisSize = 0;
    }

    public void setCurrentChooseType(int currentChooseType) {
        this.mCurrentChooseType = currentChooseType;
    }


    public int getCount() {
        return mGallayChooseList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Item mItem;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_grid, null);
            mItem = new Item();
            mItem.imageView = (ImageView) convertView.findViewById(R.id.file_item_icon);
            mItem.iconMask = (ImageView) convertView.findViewById(R.id.check_icon);
            mItem.checkView = (ImageView) convertView.findViewById(R.id.file_item_check);
            mItem.videoPlayImage = (ImageView) convertView.findViewById(R.id.video_play);
            mItem.imagePreview = (ImageView) convertView.findViewById(R.id.image_preview);
            convertView.setTag(mItem);
        } else {
            mItem = (Item) convertView.getTag();
        }

        final PrivacyGallaryChooseActivity.GallaryChooseItem gallaryChooseItem = mGallayChooseList.get(position);
        // Cached thumbnails are looked up by file path.
        Bitmap picBitmap = PrivacyModel.getInstance().getGalleryBitmapPoll().getItem(gallaryChooseItem.path);
        // A recycled bitmap cannot be drawn, so it is treated as a cache miss.
        if (picBitmap != null && picBitmap.isRecycled()) {
            Log.d(TAG, "updateViewInfo picBitmap recyled?=" + picBitmap.isRecycled());
            picBitmap = null;
        }
        if (picBitmap != null) {
            AppUtils.setViewBackground(mItem.imageView, null);
            mItem.imageView.setImageBitmap(picBitmap);
            // Clearing the tag stops a pending GallaryDetail for an earlier item from drawing over
            // this cached bitmap, because refreshDetailUI only draws when the tag is still its own
            // item.
            mItem.imageView.setTag(null);
        } else {
            mItem.imageView.setImageBitmap(null);
            // Type 1 is a picture; any other type gets the video placeholder.
            if (gallaryChooseItem.type == 1) {
                AppUtils.setViewBackground(mItem.imageView, mContext.getResources().getDrawable(R.drawable.ic_pic_bg));
            } else {
                AppUtils.setViewBackground(mItem.imageView, mContext.getResources().getDrawable(R.drawable.video_play1));
            }
            // The tag records which item the view shows now, so a load that finishes after the
            // view is reused is dropped.
            mItem.imageView.setTag(gallaryChooseItem);

            // The task holds the ImageView, and its equals matches tasks by that view alone.
            asynLoadDetail.loadItemDetail(new GallaryDetail(gallaryChooseItem, mItem.imageView, thumbSize, radisSize));
        }

        if (gallaryChooseItem.type == 1) {
            mItem.videoPlayImage.setVisibility(View.GONE);
        } else {
            mItem.videoPlayImage.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind so it captures this row's item, not the one the
        // reused view showed before.
        mItem.imagePreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // choose types 1 and 4 list videos
                if (mCurrentChooseType == 1 || mCurrentChooseType == 4) {
                    PrivacyHelper.showVideo(mContext, gallaryChooseItem.path);
                } else {
                    PrivacyHelper.showImage(mContext, gallaryChooseItem.path);
                }
            }
        });

        ((PrivacyGallaryChooseActivity) mContext).mCheckBoxs.set(position, mItem.checkView);

        // Checked items show the overlay mask together with a checked box.
        if (gallaryChooseItem.checked) {
            mItem.iconMask.setVisibility(View.VISIBLE);
            ViewUtils.initCheckBox(mItem.checkView, true);
        } else {
            mItem.iconMask.setVisibility(View.GONE);
            ViewUtils.initCheckBox(mItem.checkView, false);

        }
        // Made non-clickable so the checkbox does not consume taps meant for the cell.
        mItem.checkView.setClickable(false);
        // The checkbox appears only while the item is in selecting state.
        if (gallaryChooseItem.bSelectingState) {
            mItem.checkView.setVisibility(View.VISIBLE);
        } else {
            mItem.checkView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Updates a row in place without rebinding: the check view is always shown, and the flag sets
     * both the mask and the checked state. v must be a row from this adapter, because its tag is
     * cast to Item.
     */
    public void setCheckBoxVisibility(View v, Boolean visibility) {
        if (null != v) {
            Item vh = (Item) v.getTag();
            Log.e(TAG, "setCheckBox: vh = " + vh);
            if (null != vh.checkView) {
                vh.checkView.setVisibility(View.VISIBLE);
                vh.iconMask.setVisibility(visibility ? View.VISIBLE : View.GONE);
                ViewUtils.setCheckBox(vh.checkView, visibility);
            }
        }
    }

    public final class Item {
        ImageView imageView;
        ImageView iconMask;
        ImageView checkView;
        ImageView videoPlayImage;
        ImageView imagePreview;
    }

}
