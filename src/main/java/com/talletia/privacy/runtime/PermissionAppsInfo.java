package com.talletia.privacy.runtime;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * The apps that request the permissions of one group, and each app's grant state.
 */
public interface PermissionAppsInfo {

    String getGroupName();

    int getPermTotalCount(String onlyPerm);

    int getPermGrantedCount(String perm, int status);

    List<String> getAllPerPkgNames(String permName);

    int isPermAppGranted(String permName, String pkgName);

    int checkBeforeSetPermAppGranted(String permName, String pkgName, int status);

    int setPermAppGranted(String permName, String pkgName, int status);

    CharSequence getPermAppLabel(String perm, String pkg);

    Drawable getPermAppIcon(String perm, String pkg);

    void update();
}
