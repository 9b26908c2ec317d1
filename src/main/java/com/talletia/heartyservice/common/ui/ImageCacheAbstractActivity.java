/*
 * Loads an icon for each tagged ImageView through an AsynLoadDetail and stores finished drawables
 * in the shared ImageCache. The view's tag is the info object that subclasses turn into a drawable
 * (getDrawable) and a cache key (getPath). A result is applied, and cached, only while the view
 * still carries the same tag. onPause clears the cache and pending loads, and onDestroy destroys
 * the loader.
 */
package com.talletia.heartyservice.common.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.AsynLoadDetail;
import com.talletia.heartyservice.common.cache.ImageCache;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;

public abstract class ImageCacheAbstractActivity extends AbstractHeartyActivity {

    private static final String TAG = "ImageCacheAbstractActivity";
    private ImageCache mImageCache = null;
    /**
     * Read only once, in onCreate, to size the loader, so changing it after onCreate has no
     * effect.
     */
    protected int mMaxViewCount = 30;
    private AsynLoadDetail mAsynLoadDetail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageCache = ImageCache.getInstance();
        mAsynLoadDetail = new AsynLoadDetail(mMaxViewCount);
    }

    @Override
    protected void onPause() {
        mImageCache.clear();
        mAsynLoadDetail.clearLoadItems();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mAsynLoadDetail.destroy();
        super.onDestroy();
    }

    protected abstract String getPath(Object info);

    protected abstract Drawable getDrawable(Object info);

    /**
     * Null views and views with no tag are skipped; otherwise the current tag is captured with the
     * view in a new request.
     */
    protected void loadIcon(ImageView imagev) {
        if (imagev == null) {
            return;
        }
        Object info = imagev.getTag();
        if (info == null) {
            return;
        }
        Log.i(TAG, "loadIcon info:" + imagev + ":" + info);
        mAsynLoadDetail.loadItemDetail(new IconDetail(imagev, info));
    }

    /**
     * Two requests are equal, and hash alike, when they target the same ImageView instance,
     * whatever their info.
     */
    private class IconDetail implements AsynLoadDetail.Detail {
        ImageView mImageView;
        Object mInfo;
        Drawable mDrawable = null;

        public IconDetail(ImageView imagev, Object info) {
            mImageView = imagev;
            mInfo = info;
        }

        @Override
        public boolean loadDetailAndNeedRefresh() {
            // True only when a drawable came back, so a null result asks for no UI refresh.
            mDrawable = getDrawable(mInfo);
            return (mDrawable != null);
        }

        @Override
        public void refreshDetailUI() {
            // Identity compare: if the view was rebound to other info after the request, the
            // drawable is dropped and not cached.
            if (mDrawable != null && mImageView.getTag() == mInfo) {
                if (mImageView instanceof ImageView) {
                    mImageView.setBackground(null);
                }
                mImageView.setImageDrawable(mDrawable);
                mImageView.setBackground(null);
                // Optional helper views stored as tags on the image view: the play overlay is
                // shown and the icon_res view's image is cleared with resource 0.
                View playView = (View) mImageView.getTag(R.id.video_play);
                if (playView != null) {
                    playView.setVisibility(View.VISIBLE);
                }
                ImageView iconResView = (ImageView) mImageView.getTag(R.id.icon_res);
                if (iconResView != null) {
                    iconResView.setImageResource(0);
                }
                mImageCache.addBitmapToCache(getPath(mInfo), mDrawable);
            }
        }

        @Override
        public boolean isValid() {
            // A request stays valid only while the view keeps the same tag and is shown.
            return ((mImageView.getTag() == mInfo) && mImageView.isShown());
        }

        @Override
        public boolean equals(Object object) {
            if (object == null) {
                return false;
            }
            if (!(object instanceof IconDetail)) {
                return false;
            }
            IconDetail detail = (IconDetail) object;
            if (detail.mImageView == this.mImageView) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return mImageView.hashCode();
        }
    }
}
