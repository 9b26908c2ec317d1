/*
 * Answers per-app permission queries for one permission group by sending the group's own
 * categories to ZTEPermissionSettingUtils and everything else to a wrapped PermissionAppsInfo.
 * Each method first matches mGroupName against the NETWORK, EXTEND and SMS group names. For
 * NETWORK and EXTEND the answer comes wholly from the utils singleton, while for SMS only
 * permissions whose category passes isInGROUP_SMS are served there and the rest fall through.
 * Remaining cases go to runtimeInfo, which may be null, so each fallback has a default value.
 * Labels and icons come from the utils by package name in every case.
 */
package com.talletia.heartyservice.permission.refactor;

import android.Manifest;
import android.app.AppOpsManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.talletia.privacy.runtime.PermissionAppsInfo;

import java.util.ArrayList;
import java.util.List;

public class ZTEPermissionAppsInfoDecorator implements PermissionAppsInfo {
    /**
     * Group this instance serves; set once in the constructor and compared against the group-name
     * strings in each routing method.
     */
    String mGroupName;
    /**
     * Delegate for permissions the utils do not handle; ZTEPermissionGroupsInfoDecorator passes
     * null for the NETWORK and EXTEND groups, so every use is null-checked.
     */
    PermissionAppsInfo runtimeInfo;

    public ZTEPermissionAppsInfoDecorator(String groupName, PermissionAppsInfo givenInfo) {
        mGroupName = groupName;
        runtimeInfo = givenInfo;
        mZTEPermissionSettingUtils = ZTEPermissionSettingUtils.getInstance();
    }

    /**
     * Shared singleton holding the category-based permission data; fetched once in the
     * constructor.
     */
    ZTEPermissionSettingUtils mZTEPermissionSettingUtils;

    @Override
    public String getGroupName() {
        return mGroupName;
    }

    @Override
    public int getPermTotalCount(String perName) {
        // NETWORK and EXTEND count apps for the permission's category without checking that the
        // category belongs to the group. SMS counts through the utils only for an SMS category;
        // otherwise it falls through to runtimeInfo, or to 0 without it.
        if("zte.permission-group.NETWORK".equals(mGroupName)){
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            return mZTEPermissionSettingUtils.getAppsNumWithType(category);
        } else if("zte.permission-group.EXTEND".equals(mGroupName)) {
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            return mZTEPermissionSettingUtils.getAppsNumWithType(category);
        } else if(Manifest.permission_group.SMS.equals(mGroupName)){
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            if(mZTEPermissionSettingUtils.isInGROUP_SMS(category))
                return mZTEPermissionSettingUtils.getAppsNumWithType(category);
        }
        return runtimeInfo != null ? runtimeInfo.getPermTotalCount(perName) : 0;
    }

    @Override
    public int getPermGrantedCount(String perName, int mode) {
        if("zte.permission-group.NETWORK".equals(mGroupName)){
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            return mZTEPermissionSettingUtils.getAppsNumWithType(category,mode);
        } else if("zte.permission-group.EXTEND".equals(mGroupName)) {
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            // EXTEND granted counts use a separate extend-permission counter, while the EXTEND
            // total count above uses getAppsNumWithType.
            return mZTEPermissionSettingUtils.getAppsExtendPermissionNumWithType(category,mode);
        } else if(Manifest.permission_group.SMS.equals(mGroupName)){
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            if(mZTEPermissionSettingUtils.isInGROUP_SMS(category))
                return mZTEPermissionSettingUtils.getAppsNumWithType(category,mode);
        }
        // The runtime fallback is used only for MODE_ALLOWED and MODE_IGNORED; any other mode,
        // such as MODE_ERRORED, yields 0 even when runtimeInfo is set.
        return (mode==AppOpsManager.MODE_ALLOWED || mode==AppOpsManager.MODE_IGNORED) && runtimeInfo != null ? runtimeInfo.getPermGrantedCount(perName,mode) : 0;
    }

    @Override
    public List<String> getAllPerPkgNames(String perName) {
        // A permission outside the group's category set gives an empty list for NETWORK and
        // EXTEND, whereas an unmatched SMS permission is answered by runtimeInfo.
        if("zte.permission-group.NETWORK".equals(mGroupName)){
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            if(mZTEPermissionSettingUtils.isInGROUP_NETWORK(category))
                return mZTEPermissionSettingUtils.getPackagesNamesUsingPermissionCategory(category);
            return new ArrayList<>();
        } else if("zte.permission-group.EXTEND".equals(mGroupName)) {
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            if(mZTEPermissionSettingUtils.isInGROUP_EXTEND(category))
                return mZTEPermissionSettingUtils.getPackagesNamesUsingPermissionCategory(category);
            return new ArrayList<>();
        } else if(Manifest.permission_group.SMS.equals(mGroupName)){
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            if(mZTEPermissionSettingUtils.isInGROUP_SMS(category))
                return mZTEPermissionSettingUtils.getPackagesNamesUsingPermissionCategory(category);
        }
        return runtimeInfo != null ? runtimeInfo.getAllPerPkgNames(perName) : new ArrayList<>();
    }

    @Override
    public int isPermAppGranted(String perName, String pkgName) {
        Log.d("HS_PERM_TAG","perName= "+perName+" pkgName="+pkgName+" mGroupName="+mGroupName);
        // Return codes: a NETWORK or EXTEND permission outside its category set gives -2. An SMS
        // permission of another category goes to runtimeInfo, or gives -2 without it. Any other
        // group goes to runtimeInfo, or gives 1 when it is null.
        if("zte.permission-group.NETWORK".equals(mGroupName)){
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            if(mZTEPermissionSettingUtils.isInGROUP_NETWORK(category))
                return mZTEPermissionSettingUtils.getAppCategoryPermissionType(category,pkgName);
            return -2;
        } else if("zte.permission-group.EXTEND".equals(mGroupName)) {
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            Log.d("HS_PERM_TAG","category= "+category);
            if(mZTEPermissionSettingUtils.isInGROUP_EXTEND(category)) {
                Log.d("HS_PERM_TAG", "isInGROUP_EXTEND= ");
                return mZTEPermissionSettingUtils.getExtendPermissionStateGrantType(pkgName,category);
            }
            return -2;
        } else if(Manifest.permission_group.SMS.equals(mGroupName)){
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            if(mZTEPermissionSettingUtils.isInGROUP_SMS(category))
                return mZTEPermissionSettingUtils.getAppCategoryPermissionType(category,pkgName);
            else if(runtimeInfo != null)
                return runtimeInfo.isPermAppGranted(perName, pkgName);
            return -2;
        }
        return runtimeInfo != null ? runtimeInfo.isPermAppGranted(perName, pkgName) : 1;
    }

    @Override
    public int checkBeforeSetPermAppGranted(String perName, String pkgName, int perOpt) {
        // NETWORK and EXTEND return 1 without looking up a category. SMS does the same, but only
        // for its own categories.
        if("zte.permission-group.NETWORK".equals(mGroupName) || "zte.permission-group.EXTEND".equals(mGroupName))
            return 1;
        else if(Manifest.permission_group.SMS.equals(mGroupName)){
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            if(mZTEPermissionSettingUtils.isInGROUP_SMS(category))
                return 1;
        }
        return runtimeInfo != null ? runtimeInfo.checkBeforeSetPermAppGranted(perName, pkgName,
                perOpt) : 1;
    }

    @Override
    public int setPermAppGranted(String perName, String pkgName, int perOpt) {
        // The utils-backed branches return 1 even when the category is not in the group; in that
        // case nothing is written. The runtime path is taken only for MODE_ALLOWED or MODE_IGNORED
        // with a delegate present. Other values also give 1 with no change.
        if("zte.permission-group.NETWORK".equals(mGroupName)){
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            if(mZTEPermissionSettingUtils.isInGROUP_NETWORK(category)) {
                mZTEPermissionSettingUtils.setAppCategoryPermission(category, pkgName, perOpt);
            }
        } else if("zte.permission-group.EXTEND".equals(mGroupName)) {
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            if(mZTEPermissionSettingUtils.isInGROUP_EXTEND(category)) {
                mZTEPermissionSettingUtils.setExtendPermissionStateGrantType(pkgName,category,perOpt);
            }
        } else if(Manifest.permission_group.SMS.equals(mGroupName)){
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            if(mZTEPermissionSettingUtils.isInGROUP_SMS(category)) {
                mZTEPermissionSettingUtils.setAppCategoryPermission(category, pkgName, perOpt);
            } else {
                return (perOpt==AppOpsManager.MODE_ALLOWED || perOpt==AppOpsManager.MODE_IGNORED) && runtimeInfo != null
                        ? runtimeInfo.setPermAppGranted(perName, pkgName, perOpt) : 1;
            }
        } else {
            return (perOpt==AppOpsManager.MODE_ALLOWED || perOpt==AppOpsManager.MODE_IGNORED) && runtimeInfo != null
                    ? runtimeInfo.setPermAppGranted(perName, pkgName, perOpt) : 1;
        }
        return 1;
    }

    @Override
    public CharSequence getPermAppLabel(String perName, String pkgName) {
        // perName is ignored here and in getPermAppIcon; the label and icon depend only on the
        // package.
        return mZTEPermissionSettingUtils.getPackageLable(pkgName);
    }

    @Override
    public Drawable getPermAppIcon(String perName, String pkgName) {
        return mZTEPermissionSettingUtils.getPackageIcon(pkgName);
    }

    @Override
    public void update() {
        // Only the runtime delegate is refreshed; the utils-backed data is not touched by this
        // call.
        if (runtimeInfo != null)
            runtimeInfo.update();
    }
}
