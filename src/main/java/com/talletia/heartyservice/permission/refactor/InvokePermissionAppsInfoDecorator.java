/*
 * Adapts any object to PermissionAppsInfo by forwarding each interface call to the same-named
 * method on the wrapped object through LoadMethodEx.invokeTargetMethod. Object results are cast
 * straight to the declared type, while int results pass through toInt, which replaces a null with
 * a fallback.
 */
package com.talletia.heartyservice.permission.refactor;

import android.graphics.drawable.Drawable;

import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.privacy.runtime.PermissionAppsInfo;

import java.util.List;

public class InvokePermissionAppsInfoDecorator implements PermissionAppsInfo {
    /**
     * Target of every forwarded call, set only by the constructor and not checked for null here.
     */
    Object mOrgInfo;

    public InvokePermissionAppsInfoDecorator(Object object) {
        mOrgInfo=object;
    }

    @Override
    public String getGroupName() {
        return (String) LoadMethodEx.invokeTargetMethod(mOrgInfo,"getGroupName");
    }

    @Override
    public int getPermTotalCount(String onlyPerm) {
        // A null result counts as 0 like the count methods in InvokePermissionGroupsInfoDecorator,
        // and as 1 (ignored, proceed) in the state methods, like ZTEPermissionAppsInfoDecorator.
        return toInt(LoadMethodEx.invokeTargetMethod(mOrgInfo,"getPermTotalCount",onlyPerm), 0);
    }

    /**
     * Only null maps to the fallback: null with fallback 1 yields 1, Integer 3 yields 3, and a
     * non-Integer result throws ClassCastException.
     */
    private static int toInt(Object result, int fallback) {
        return result == null ? fallback : (Integer) result;
    }

    @Override
    public int getPermGrantedCount(String perm, int status) {
        return toInt(LoadMethodEx.invokeTargetMethod(mOrgInfo,"getPermGrantedCount",perm,status), 0);
    }

    @Override
    public List<String> getAllPerPkgNames(String permName) {
        // Unchecked cast: element types are not verified, so a wrong element type fails only when
        // an element is read.
        return (List<String>) LoadMethodEx.invokeTargetMethod(mOrgInfo,"getAllPerPkgNames",permName);
    }

    @Override
    public int isPermAppGranted(String permName, String pkgName) {
        return toInt(LoadMethodEx.invokeTargetMethod(mOrgInfo,"isPermAppGranted",permName,pkgName), 1);
    }


    @Override
    public int checkBeforeSetPermAppGranted(String permName, String pkgName, int status) {
        return toInt(LoadMethodEx.invokeTargetMethod(mOrgInfo,"checkBeforeSetPermAppGranted",permName,pkgName,status), 1);
    }

    @Override
    public int setPermAppGranted(String permName, String pkgName, int status) {
        return toInt(LoadMethodEx.invokeTargetMethod(mOrgInfo,"setPermAppGranted",permName,pkgName,status), 1);
    }

    @Override
    public CharSequence getPermAppLabel(String perm, String pkg) {
        // A null result is passed through unchanged by the cast.
        return (CharSequence) LoadMethodEx.invokeTargetMethod(mOrgInfo,"getPermAppLabel",perm,pkg);
    }

    @Override
    public Drawable getPermAppIcon(String perm, String pkg) {
        return (Drawable) LoadMethodEx.invokeTargetMethod(mOrgInfo,"getPermAppIcon",perm,pkg);
    }

    @Override
    public void update() {
        // Any result is discarded.
        LoadMethodEx.invokeTargetMethod(mOrgInfo,"update");
    }
}
