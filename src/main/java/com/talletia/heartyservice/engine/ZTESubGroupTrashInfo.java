/*
 * Builds a grouping node with a name, package and type, an empty child list and a parent link.
 * Uninstall leftovers get a fixed icon. Type 0, the software cache type, uses the installed
 * package's icon and falls back to the platform's default activity icon when none is found.
 */
package com.talletia.heartyservice.engine;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;

public class ZTESubGroupTrashInfo extends TrashInfo {

    public ZTESubGroupTrashInfo(String name, String pkg, int type, TrashInfo parent) {
        super();

        mName = name;
        mPkg = pkg;
        mType = type;
        mChildTrashInfo = new ArrayList<TrashInfo>();
        this.mParent = parent;
    }

    @Override
    public int getIconResId() {
        return mType == ZTETrashInfo.TYPE_UNINSTALL_RETAIL ? R.drawable.ic_delete_uninstall : super.getIconResId();
    }

    @Override
    public Drawable getIconDrawable() {
        Drawable iconDrawable = null;
        if (mType == 0) {
            iconDrawable = InstalledPackages.getIcon(mPkg);
            if (iconDrawable == null) {
                PackageManager pm = HeartyServiceApp.getApplication().getPackageManager();
                iconDrawable = pm.getDefaultActivityIcon();
            }
        } else {
            iconDrawable = super.getIconDrawable();
        }

        return iconDrawable;
    }
}
