/*
 * Extends the permission-info contract for groups with more than two states: the network group on
 * any SDK, and the location group only from SDK 29. The constructor loads one resource string
 * array per such group into a list, and getMultiStatusArray hands back the list for a group.
 * Subclasses supply the background-mode checks.
 */
package com.talletia.privacy.runtime;

import android.content.Context;
import android.os.Build;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AppPermissionsInfoQ implements AppPermissionsInfo {
    private List<String> networkList = null;
    private List<String> locationList = null;

    public AppPermissionsInfoQ() {
        Context hApp = HeartyServiceApp.getApplication();
        String[] networkPermissions = hApp.getResources().getStringArray(
                R.array.permisson_type_setting);
        // Arrays.asList gives a fixed-size view, so the ArrayList copy is a list that can grow and
        // shrink.
        networkList = new ArrayList<String>(Arrays.asList(networkPermissions));
        String[] locationPermissions = hApp.getResources().getStringArray(
                R.array.permisson_type_setting_1);
        locationList = new ArrayList<String>(Arrays.asList(locationPermissions));
    }

    public abstract boolean hasPermissionWithBackgroundMode(String perm);

    public boolean is3StatusPermission(String group) {
        return "zte.permission-group.NETWORK".equals(group)
                || (Build.VERSION.SDK_INT >= 29
                && "android.permission-group.LOCATION".equals(group));
    }

    public boolean is3StatusLocPermission(String group) {
        return Build.VERSION.SDK_INT >= 29
                && "android.permission-group.LOCATION".equals(group);
    }

    /**
     * On SDK 28 the location group gets null here, the same as any group that is not multi-state,
     * so callers must handle null.
     */
    public List<String> getMultiStatusArray(String group) {
        return "zte.permission-group.NETWORK".equals(group) ? networkList
                : (Build.VERSION.SDK_INT >= 29
                && "android.permission-group.LOCATION".equals(group)) ? locationList
                : null;
    }

    public abstract
    boolean areBackgroundPermissionGranted(String pkgName, String permission);

    /**
     * Returns 0 for any input and changes nothing; a subclass must override it to apply a status.
     */
    public int set3StatusPermGranted(String group, String perm, int status) {
        return 0;
    }
}
