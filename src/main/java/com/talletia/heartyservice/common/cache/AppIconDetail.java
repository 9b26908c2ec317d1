/*
 * Loads an installed app's icon in the background for an AsynLoadDetail queue, then shows it in an
 * ImageView. loadDetailAndNeedRefresh runs on the worker thread. It reuses a drawable from the
 * shared pool keyed by package name, or asks PackageManager and falls back to the default Android
 * drawable on failure. refreshDetailUI then runs on the UI thread. It applies the icon only if the
 * view's tag still equals the item's package, because the view may since have been bound to
 * another package.
 */
package com.talletia.heartyservice.common.cache;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AbstractListItem;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.Map;

public class AppIconDetail implements AsynLoadDetail.Detail {

    private static final String TAG = "AppIconDetail";
    ImageView mImageView;
    AbstractListItem mItem;
        /**
         * Written by the background load and read later by refreshDetailUI; loadAppIcon also
         * overwrites it.
         */
        Drawable icon;
    /**
     * Shared across details by package name; when null, nothing is read from or written to a pool.
     */
    private Map<String, Drawable> appIconPool;
    public AppIconDetail(ImageView imageView, AbstractListItem item,
            Map<String, Drawable> map) {
        mImageView = imageView;
        mItem = item;
        this.appIconPool = map;
    }

    /**
     * Always true, so AsynLoadDetail's size limit never drops this detail from its deque.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean loadDetailAndNeedRefresh() {
       String pkgName = mItem.packageName;
       PackageManager pm = HeartyServiceApp.getPackageManagerInstance();

        boolean ret = false;
        // A pool hit returns true without calling setAppIcon; only a fresh load stores the icon on
        // the item.
        if (appIconPool != null && appIconPool.get(pkgName) != null) {
            Log.i("AppIconDetail", "Robin has load pkg = " + pkgName);
            icon =  appIconPool.get(pkgName);
            ret = true;
        } else {
            try {
                ApplicationInfo info = pm.getApplicationInfo(
                        pkgName, PackageManager.GET_ACTIVITIES);
                  icon= pm.getApplicationIcon(info);
            } catch (Exception e) {
                // The fallback drawable goes down the same path as a real icon, so it is also
                // cached under this package name and set on the item.
                icon = HeartyServiceApp.getApplication().getResources()
                        .getDrawable(R.drawable.ic_android_os);
                Log.e(TAG, "Robin ReadBitMapTask appLockItem ="
                        + pkgName + ",message = " + e.getMessage());
            }
            if (icon != null) {
                ret = true;
                if (appIconPool != null) {
                    appIconPool.put(pkgName, icon);
                }
               mItem.setAppIcon(icon);
            }
        }
        return ret;
    }

    @Override
    public void refreshDetailUI() {
        String pkgName = mItem.packageName;
        Log.i(TAG, "Robin pkgName = " + pkgName);
        // A null package name shows the default drawable instead of the loaded icon.
        if (mImageView != null) {
            if (pkgName != null) {
                Object tag = mImageView.getTag();
                // The view may now be tagged with a different package. In that case the loaded
                // icon is not applied, and the icon of the tagged package is fetched here on the UI thread.
                if (pkgName.equals(tag)) {
                    mImageView.setImageDrawable(icon);
                } else {
                    loadAppIcon(tag instanceof String ? (String) tag : null);
                }
            } else {
                mImageView
                        .setImageResource(R.drawable.ic_android_os);
            }
        }
    }
    /**
     * An empty or null tag does nothing and leaves the view's current image; otherwise it replaces
     * this detail's icon field and caches the tagged package's icon.
     */
    private void loadAppIcon(String pkgName) {
        try {
            if (!TextUtils.isEmpty(pkgName)) {
                PackageManager pm = HeartyServiceApp.getPackageManagerInstance();
                if (pm == null) {
                    return;
                }
                ApplicationInfo info = pm.getApplicationInfo(pkgName, PackageManager.GET_ACTIVITIES);
                icon = pm.getApplicationIcon(info);
                mImageView.setImageDrawable(icon);
                if (appIconPool != null) {
                    appIconPool.put(pkgName, icon);
                }
            }
        } catch (Exception e) {
            mImageView
                    .setImageResource(R.drawable.ic_android_os);
            Log.e(TAG, "Robin refreshDetailUI appLockItem ="
                    + pkgName + ",message = " + e.getMessage());
        }
    }



}
