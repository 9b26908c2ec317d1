/*
 * Exposes a permission-info object to the rest of the service through the AppPermissionsInfoQ API
 * by calling the same-named methods on a wrapped object through LoadMethodEx, and through no typed
 * reference to it. Each override forwards its arguments unchanged and casts the returned Object to
 * the declared type. getAllGroupNames additionally drops every group not listed in
 * PermissionSettingUtils.HS_CTRL_RT_PERMS. setGroupGranted and the two background-permission
 * queries substitute a fixed value when the call returns null.
 */
package com.talletia.heartyservice.permission.refactor;

import android.util.Log;

import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.privacy.runtime.AppPermissionsInfoQ;

import java.util.ArrayList;
import java.util.List;

public class InvokeAppPermissionsInfoDecorator extends AppPermissionsInfoQ {

    /**
     * The target of every forwarded call; the constructor sets it and nothing in this class
     * replaces it.
     */
    Object mOrgInfo;


    public InvokeAppPermissionsInfoDecorator(Object object) {
        super();
        mOrgInfo = object;
    }

    @Override
    public List<String> getAllGroupNames() {
        // Unfiltered names straight from the wrapped object; logged before filtering so both lists
        // can be compared in the log.
        List<String> allGroupNames = (List<String>) LoadMethodEx.invokeTargetMethod(mOrgInfo, "getAllGroupNames");
        Log.v("HS_PERM_TAG", "original groups=" + allGroupNames);
        // keep only the groups controlled by this service
        if (StringUtils.hasChildren(allGroupNames)) {
            // Names to drop are collected first and removed after the loop, because removing from
            // the list inside a for-each over it would throw ConcurrentModificationException. For
            // example, groups [A, B, C] with only B in HS_CTRL_RT_PERMS end as [B].
            List<String> deleteNames = new ArrayList<>();
            for (String groupName : allGroupNames) {
                if (!PermissionSettingUtils.HS_CTRL_RT_PERMS.contains(groupName)) {
                    deleteNames.add(groupName);
                }
            }
            // removeAll works on the list the call returned, not on a copy, so that list has to
            // support removal.
            allGroupNames.removeAll(deleteNames);
        }

        // If the hasChildren check fails, the list is logged and returned without filtering.
        Log.v("HS_PERM_TAG", "hs ctrl groups=" + allGroupNames);
        return allGroupNames;
    }


    @Override
    public List<String> getAllPermNamesOnGroup(String groupName) {
        return (List<String>) LoadMethodEx.invokeTargetMethod(mOrgInfo, "getAllPermNamesOnGroup", groupName);
    }

    @Override
    public int isGroupGranted(String groupName) {
        return (Integer) LoadMethodEx.invokeTargetMethod(mOrgInfo, "isGroupGranted", groupName);
    }

    @Override
    public int isPermGranted(String groupName, String permName) {
        return (Integer) LoadMethodEx.invokeTargetMethod(mOrgInfo, "isPermGranted", groupName, permName);
    }

    @Override
    public int checkBeforeSetGroupGranted(String groupName, int status) {
        return (Integer) LoadMethodEx.invokeTargetMethod(mOrgInfo, "checkBeforeSetGroupGranted", groupName, status);
    }

    @Override
    public int setGroupGranted(String groupName, int status) {
        Object result=LoadMethodEx.invokeTargetMethod(mOrgInfo, "setGroupGranted", groupName, status);
        // A null result becomes 2 instead of being unboxed.
        return result!=null?(int)result:2;
    }

    @Override
    public int setPermGranted(String groupName, String permName, int status) {
        return (Integer) LoadMethodEx.invokeTargetMethod(mOrgInfo, "setPermGranted", groupName, permName, status);
    }

    @Override
    public int set3StatusPermGranted(String groupName, String permName, int status) {
        // The wrapped object's method is called grant3StatusPermission, not set3StatusPermGranted,
        // so the forwarded name differs from this method's name.
        return (Integer) LoadMethodEx.invokeTargetMethod(mOrgInfo, "grant3StatusPermission", groupName, permName, status);
    }

    @Override
    public CharSequence getGroupLabel(String groupName) {
        return (CharSequence) LoadMethodEx.invokeTargetMethod(mOrgInfo, "getGroupLabel", groupName);
    }

    @Override
    public CharSequence getPermLabel(String groupName, String permName) {
        return (CharSequence) LoadMethodEx.invokeTargetMethod(mOrgInfo, "getPermLabel", groupName, permName);
    }

    @Override
    public void update() {
        LoadMethodEx.invokeTargetMethod(mOrgInfo, "update");
    }

    @Override
    public boolean hasPermissionWithBackgroundMode(String permName) {
       Object result= LoadMethodEx.invokeTargetMethod(mOrgInfo, "hasPermissionWithBackgroundMode", permName);
        Log.d("HS_PERM_TAG", "hasPermissionWithBackgroundMode = " + result);
        // A null result is read as false, as in areBackgroundPermissionGranted below.
        return result!=null ?(boolean)result:false;
    }

    @Override
    public boolean areBackgroundPermissionGranted(String groupName, String permName) {
        Object result=LoadMethodEx.invokeTargetMethod(mOrgInfo, "areBackgroundPermissionGranted", groupName, permName);
        Log.d("HS_PERM_TAG", "areBackgroundPermissionGranted = " + result);
        return result!=null ?(boolean)result:false;
    }

}
