package com.talletia.heartyservice.privacy;

import com.talletia.heartyservice.common.datatype.CommonListItem;

/**
 * An app in the app lock lists: its label (refName), package, and the tag that holds its lock state.
 */
public class AppLockItem extends CommonListItem {
    private String packageName;

    public AppLockItem(String appName, String packageName, Boolean locked) {
        super(appName, locked);
        this.packageName = packageName;
    }

    public String getAppName() {
        return getRefName();
    }

    public String getPackageName() {
        return packageName;
    }
}
