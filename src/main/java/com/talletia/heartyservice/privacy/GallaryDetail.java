/*
 * Background thumbnail load for one gallery item, run through AsynLoadDetail.
 * loadDetailAndNeedRefresh gets a bitmap from the shared pool or by decoding the file: GIFs
 * through decodeThumbnail, other pictures as a rounded-rect square of thumbSize that is rotated
 * when needed, and videos as a MINI_KIND frame scaled to thumbSize. refreshDetailUI puts the
 * bitmap in the pool and shows it only if the target ImageView is still tagged with this item.
 */
package com.talletia.heartyservice.privacy;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.DecodeUtils;
import com.talletia.heartyservice.common.utils.RoundRect;

class GallaryDetail implements AsynLoadDetail.Detail {
    private static final String TAG = "GallaryDetail";
    protected PrivacyGallaryChooseActivity.GallaryChooseItem gallaryChooseItem;
    protected ImageView refreshView;
    protected int thumbSize;
    protected int radisSize;

    GallaryDetail(PrivacyGallaryChooseActivity.GallaryChooseItem gallaryChooseItem, ImageView refreshView, int thumbSize, int radisSize) {
        this.gallaryChooseItem = gallaryChooseItem;
        this.refreshView = refreshView;
        this.thumbSize = thumbSize;
        this.radisSize = radisSize;
    }

    @Override
    public boolean loadDetailAndNeedRefresh() {
        // A usable bitmap already in the pool is reused and reported as needing a refresh, with no
        // decoding.
        if (PrivacyModel.getInstance().getGalleryBitmapPoll().hasItem(gallaryChooseItem.path)) {
            Log.d(TAG, "has loaded gallaryChooseItem = " + gallaryChooseItem.path);
            gallaryChooseItem.bitMap = PrivacyModel.getInstance().getGalleryBitmapPoll().getItem(gallaryChooseItem.path);
            // A null or recycled pooled bitmap falls through to decoding from the file.
            if (gallaryChooseItem.bitMap == null || gallaryChooseItem.bitMap.isRecycled()) {
                gallaryChooseItem.bitMap = null;
            } else {
                return true;
            }
        }

        Log.d(TAG, "ReadBitMapTask gallaryChooseItem.path=" + gallaryChooseItem.path);
        try {
            if (gallaryChooseItem.type == 1) {
                if (gallaryChooseItem.path.endsWith(".gif")) {
                    gallaryChooseItem.bitMap = DecodeUtils.decodeThumbnail(gallaryChooseItem.path, null, 150);
                } else {
                    // Square target of thumbSize on each side, with radisSize as the corner
                    // radius.
                    RoundRect roundRect = new RoundRect(gallaryChooseItem.path, thumbSize, thumbSize, radisSize, 1.0f);
                    Bitmap tempBitMap = DecodeUtils.toRoundRectByPath(roundRect);
                    int rotateAngle = PrivacyHelper.getRotateAngle(gallaryChooseItem.path);
                    // The bitmap is rotated only when the reported angle is non-zero; otherwise
                    // the decoded bitmap is used as is.
                    gallaryChooseItem.bitMap = (rotateAngle == 0) ? tempBitMap : PrivacyHelper.adjustPhotoRotation(tempBitMap, rotateAngle);
                }
            } else {
                gallaryChooseItem.bitMap = ThumbnailUtils.createVideoThumbnail(gallaryChooseItem.path, MediaStore.Video.Thumbnails.MINI_KIND);
                // OPTIONS_RECYCLE_INPUT recycles the full MINI_KIND frame once the scaled copy is
                // made, so only the thumbSize square stays in memory.
                gallaryChooseItem.bitMap = ThumbnailUtils.extractThumbnail(gallaryChooseItem.bitMap, thumbSize, thumbSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        } catch (IllegalArgumentException e) {
            // On an IllegalArgumentException the method returns false, so no refresh runs and the
            // placeholder stays.
            Log.d(TAG, "ReadBitMapTask loadDetailAndNeedRefresh.path=" + gallaryChooseItem.path);
            return false;
        }
        return true;
    }

    @Override
    public void refreshDetailUI() {
        // The bitmap is cached even when the view has moved on to another item, so a later bind of
        // this item finds it in the pool.
        PrivacyModel.getInstance().getGalleryBitmapPoll().addCacheBitmap(gallaryChooseItem.path, gallaryChooseItem.bitMap);
        // Compares identity with the tag the adapter set. After the view is reused for another
        // item, or bound to a cached bitmap (tag null), the result is not drawn.
        if (gallaryChooseItem == refreshView.getTag()) {
            Log.d(TAG, "refresh gallaryChooseItem = " + gallaryChooseItem.path);
            AppUtils.setViewBackground(refreshView, null);
            refreshView.setImageBitmap(gallaryChooseItem.bitMap);
        } else {
            Log.d(TAG, "data has changed gallaryChooseItem = " + gallaryChooseItem.path);
        }
    }

    @Override
    public boolean isValid() {
        // Tasks are never marked stale; staleness is checked only through the tag in
        // refreshDetailUI.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof GallaryDetail) {
            GallaryDetail asynLoadDetail = (GallaryDetail) o;
            if (asynLoadDetail.refreshView == refreshView) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // The hash comes from the item, not from the ImageView that equals compares.
        return gallaryChooseItem.hashCode();
    }
}
