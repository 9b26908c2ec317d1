/*
 * Adapts a group-level permission-info object to the PermissionGroupsInfo interface by calling
 * same-named methods on the wrapped object through LoadMethodEx. The two count methods treat a
 * null result as 0. getAllPermissionAppsInfo wraps a non-null result in
 * InvokePermissionAppsInfoDecorator, so callers get an object of the same adapter kind one level
 * down.
 */
package com.talletia.heartyservice.permission.refactor;

import com.talletia.heartyservice.common.utils.LoadMethodEx;
import com.talletia.privacy.runtime.PermissionAppsInfo;
import com.talletia.privacy.runtime.PermissionGroupsInfo;

import java.util.List;

public class InvokePermissionGroupsInfoDecorator implements PermissionGroupsInfo {
    /**
     * The wrapped object that receives each call; only the constructor assigns it.
     */
    Object mOrgInfo;

    public InvokePermissionGroupsInfoDecorator(Object object) {
        mOrgInfo=object;
    }

    @Override
    public List<String> getAllGroupNames() {
        return (List<String>) LoadMethodEx.invokeTargetMethod(mOrgInfo,"getAllGroupNames");
    }

    @Override
    public List<String> getAllPermNamesOnGroup(String groupName) {
        return (List<String>) LoadMethodEx.invokeTargetMethod(mOrgInfo,"getAllPermNamesOnGroup",groupName);
    }

    @Override
    public CharSequence getGroupLabel(String groupName) {
        return (CharSequence) LoadMethodEx.invokeTargetMethod(mOrgInfo,"getGroupLabel",groupName);
    }

    @Override
    public CharSequence getPermLabel(String groupName, String permName) {
        return (CharSequence) LoadMethodEx.invokeTargetMethod(mOrgInfo,"getPermLabel",groupName,permName);
    }

    @Override
    public int getPermTotalCount(String groupName, String permName) {
        Object result= LoadMethodEx.invokeTargetMethod(mOrgInfo,"getPermTotalCount",groupName,permName);
        // A null result counts as 0 rather than being unboxed; getPermGrantedCount does the same.
        return result!=null?(int)result:0;
    }

    @Override
    public int getPermGrantedCount(String groupName, String permName, int status) {
        Object result= LoadMethodEx.invokeTargetMethod(mOrgInfo,"getPermGrantedCount",groupName,permName,status);
        return result!=null?(int)result:0;
    }

    @Override
    public PermissionAppsInfo getAllPermissionAppsInfo(String groupName) {
        Object result= LoadMethodEx.invokeTargetMethod(mOrgInfo,"getAllPermissionAppsInfo",groupName);
        // The returned object is wrapped so its own calls are also forwarded by name. A null
        // result stays null and is not wrapped.
        return result!=null? new InvokePermissionAppsInfoDecorator(result):null;
    }

    @Override
    public void update() {
        LoadMethodEx.invokeTargetMethod(mOrgInfo,"update");
    }
}
