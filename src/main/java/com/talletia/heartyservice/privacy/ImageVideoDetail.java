/*
 * Loads the thumbnail bitmap for one encrypted image or video item and then shows it in an
 * ImageView, as a detail task for AsynLoadDetail. loadDetailAndNeedRefresh first looks in the
 * shared thumbnail pool under the item's nn key. On a miss it decodes through PrivacyHelper,
 * choosing the call by tp and version, stores the result in the pool and tries up to three times.
 * refreshDetailUI later puts the item's bitMap into the view, but only if the view's tag still
 * holds this item. Equality and hashing go by the view's identity alone.
 */
package com.talletia.heartyservice.privacy;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.utils.AppUtils;

import java.nio.channels.ClosedByInterruptException;

class ImageVideoDetail implements AsynLoadDetail.Detail {
    private static final String TAG = "ImageVideoDetail";

    /**
     * The item's bitMap field is written by the load step and read by the refresh step.
     */
    protected EncryImageVideoItem imageVideoItem;
    protected ImageView refreshView;

    ImageVideoDetail(EncryImageVideoItem encryImageVideoItem, ImageView view) {
        imageVideoItem = encryImageVideoItem;
        refreshView = view;
    }

    @Override
    public boolean loadDetailAndNeedRefresh() {
        // Every branch sets the refresh flag to true, so the method returns true on every path,
        // including after three failed attempts.
        boolean analysisReturnValue = true;
        boolean isLoadoverNeedRefrash = true;

        Bitmap cachedBitmap = PrivacyModel.getInstance().getThumbnailBitmapPoll()
                .getItem(imageVideoItem.nn);
        // A recycled pool bitmap counts as a miss, so it is decoded again instead of being drawn.
        if (cachedBitmap == null || cachedBitmap.isRecycled()) { // not cached yet
            Log.d(TAG,
                    "ReadBitMapTask version=" + imageVideoItem.version
                            + " tp=" + imageVideoItem.tp + " nn="
                            + imageVideoItem.nn + " hasCode="
                            + this.hashCode());

            // retry up to three times
            for (int i = 0; i < 3; i++) {
                Log.i(TAG, "i=" + i);
                // Reset for each attempt, so a failure in an earlier pass does not stop a later
                // success from returning.
                analysisReturnValue = true;
                try {
                    // tp 1 and 5 decode nothing and leave bitMap as it was. When tp is 3, 4 or 6
                    // and version is not 1 to 3, bitMap also keeps its prior value, and that value
                    // is still added to the pool.
                    switch (imageVideoItem.tp) {
                        case 1:
                        case 5:
                            isLoadoverNeedRefrash = true;
                            break;
                        case 2:
                            imageVideoItem.bitMap = PrivacyHelper.getBitMapWhenWithoutBitmap(
                                    imageVideoItem.nn, imageVideoItem.keyData);
                            PrivacyModel.getInstance().getThumbnailBitmapPoll()
                                    .addCacheBitmap(imageVideoItem.nn, imageVideoItem.bitMap);
                            isLoadoverNeedRefrash = true;
                            break;
                        case 3:
                        case 4:
                        case 6:
                            if (imageVideoItem.version == 1) {
                                imageVideoItem.bitMap = PrivacyHelper.getBitMapWhenHeadWithBitmap(
                                        imageVideoItem.nn,
                                        imageVideoItem.hs,
                                        imageVideoItem.keyData);

                            } else if (imageVideoItem.version == 2 ||
                                   imageVideoItem.version == 3 ) {
                                imageVideoItem.bitMap =
                                        PrivacyHelper.getBitMapFromEncrypt(
                                                imageVideoItem);
                            }
                            PrivacyModel.getInstance().getThumbnailBitmapPoll()
                                    .addCacheBitmap(imageVideoItem.nn, imageVideoItem.bitMap);
                            isLoadoverNeedRefrash = true;
                            break;
                    }
                } catch (ClosedByInterruptException cbie) {
                    Log.e(TAG, "ImageVideoDetail ClosedByInterruptException! " + cbie.toString());
                    analysisReturnValue = false;

                } catch (Exception e) {
                    Log.e(TAG, "ImageVideoDetail Exception! " + e.toString());
                    analysisReturnValue = false;
                }

                // For example, if the first pass throws and the second succeeds, the method
                // returns at i=1.
                if (analysisReturnValue) {
                    return isLoadoverNeedRefrash;
                }
            }
        } else {
            Log.d(TAG, "has loaded imageVideoItem = " + imageVideoItem.nn+" bitmap="+cachedBitmap.hashCode());
            imageVideoItem.bitMap = cachedBitmap;
        }

        return isLoadoverNeedRefrash;
    }

    @Override
    public void refreshDetailUI() {
        // The view may now be showing another item; the reference comparison drops the stale
        // result.
        if (imageVideoItem == refreshView.getTag()) {
            Log.d(TAG, "refresh imageVideoItem = " + imageVideoItem.nn);
            AppUtils.setViewBackground(refreshView, null);
            refreshView.setImageBitmap(imageVideoItem.bitMap);
        }
        else{
            Log.d(TAG,"data has changed imageVideoItem = " + imageVideoItem.nn);
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean equals(Object other) {
        boolean ret = false;

        if (other == null || !(other instanceof ImageVideoDetail)) {
            return false;
        }

        ImageVideoDetail data = (ImageVideoDetail) other;
        // Views are compared by reference, so two details for the same view are equal whatever
        // their items.
        if(data.refreshView == refreshView){
            return true;
        }
        return ret;
    }

    @Override
    public int hashCode() {

        // Uses the view's identity hash to match equals, which compares views by reference.
        return System.identityHashCode(refreshView);
    }
}
