/*
 * Builds the list of permission groups and their permissions by merging a runtime
 * PermissionGroupsInfo with category-based groups from ZTEPermissionSettingUtils. The constructor
 * obtains the runtime source and then sorts each category reported by the utils into SMS, NETWORK
 * and EXTEND lists, which later queries read. Each query method routes by group name. NETWORK and
 * EXTEND are answered from the utils, SMS mixes utils categories with runtime permissions, and
 * other groups go to mRuntimeInfo when it is present. Per-app details are handed out as
 * ZTEPermissionAppsInfoDecorator instances that repeat the same routing.
 */
package com.talletia.heartyservice.permission.refactor;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.util.Log;

import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.privacy.runtime.PermissionAppsInfo;
import com.talletia.privacy.runtime.PermissionGroupsInfo;

import java.util.ArrayList;
import java.util.List;

public class ZTEPermissionGroupsInfoDecorator implements PermissionGroupsInfo {
    Context context;

    public ZTEPermissionGroupsInfoDecorator(Context context) {
        // Field initializers, including the three category lists and extendSupport, run before
        // this body, so initZTEPermissionType can fill the lists and test extendSupport.
        // mRuntimeInfo may be null, and later methods check for that.
        this.mRuntimeInfo = RefactorPermissionUtils.getPermissionGroupsInfo(context);
        initZTEPermissionType();
    }

    /**
     * 获取所有ZTE独有权限类型
     */
    ZTEPermissionSettingUtils mZTEPermissionSettingUtils;
    /**
     * Categories per group, filled by initZTEPermissionType. A category lands in at most one list,
     * tested in the order SMS, NETWORK, EXTEND.
     */
    ArrayList<Integer> mZTESMSCategorys=new ArrayList<>();
    ArrayList<Integer> mZTENetworkCategorys=new ArrayList<>();
    ArrayList<Integer> mZTEExtendCategorys=new ArrayList<>();
    /**
     * Evaluated once per instance; when false, the EXTEND group is neither listed nor populated.
     */
    final boolean extendSupport=ExtendPermissionUtils.checkGetAndUpdateAppOpSupport();

    PermissionGroupsInfo mRuntimeInfo;

    @Override
    public List<String> getAllGroupNames() {
        // Runtime groups are kept only if listed in PermissionSettingUtils.HS_CTRL_RT_PERMS. SMS
        // is then added if missing, NETWORK is always added, and EXTEND is added only with
        // extendSupport. Example: runtime groups A and SMS, with only SMS in that set, give SMS,
        // NETWORK and, when supported, EXTEND.
        List<String> result = new ArrayList<>();
        if (mRuntimeInfo != null) {
            List<String> resultRuntime = mRuntimeInfo.getAllGroupNames();
            if (resultRuntime != null && resultRuntime.size() > 0) {
                for (String groupName : resultRuntime) {
                    if(PermissionSettingUtils.HS_CTRL_RT_PERMS.contains(groupName)) {
                        result.add(groupName);
                    }
                }
            }
        }
        if(!result.contains(Manifest.permission_group.SMS))
            result.add(Manifest.permission_group.SMS);
        result.add("zte.permission-group.NETWORK");
        if(extendSupport)
            result.add("zte.permission-group.EXTEND");
        return result;
    }

    @Override
    public List<String> getAllPermNamesOnGroup(String groupName) {
        List<String> result = new ArrayList<>();
        // Names come from the category lists built at construction, so categories reported later
        // are not seen until a new instance is made. With extendSupport false, EXTEND falls to the
        // last branch and is asked of mRuntimeInfo. For SMS, utils names come first and runtime
        // names are appended without removing duplicates.
        if("zte.permission-group.NETWORK".equals(groupName)){
            for(Integer i:mZTENetworkCategorys){
                result.add(mZTEPermissionSettingUtils.getPermissionNameByCategory(i));
            }
        } else if(extendSupport && "zte.permission-group.EXTEND".equals(groupName)) {
            for(Integer i:mZTEExtendCategorys){
                result.add(mZTEPermissionSettingUtils.getPermissionNameByCategory(i));
            }
        } else {
            if(Manifest.permission_group.SMS.equals(groupName)){
                for(Integer i:mZTESMSCategorys){
                    result.add(mZTEPermissionSettingUtils.getPermissionNameByCategory(i));
                }
            }
            if (mRuntimeInfo != null) {
                List<String> resultRuntime = mRuntimeInfo.getAllPermNamesOnGroup(groupName);
                if (resultRuntime != null && resultRuntime.size() > 0) {
                    for (String perName : resultRuntime) {
                        result.add(perName);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public CharSequence getGroupLabel(String groupName) {
        // Labels for the three utils-backed groups and the DETAIL group are read from the utils by
        // fixed index. Any other group uses the runtime label, or UNKNOWN_PERMISSION_LABEL without
        // a runtime source.
        if("zte.permission-group.NETWORK".equals(groupName)){
            return mZTEPermissionSettingUtils.getPermissionGroupDescription(9);
        } else if("zte.permission-group.EXTEND".equals(groupName)) {
            return mZTEPermissionSettingUtils.getPermissionGroupDescription(21);
        } else if(Manifest.permission_group.SMS.equals(groupName)){
            return mZTEPermissionSettingUtils.getPermissionGroupDescription(2);
        } else if("zte.permission-group.DETAIL".equals(groupName)){
            return mZTEPermissionSettingUtils.getPermissionGroupDescription(20);
        }
        return mRuntimeInfo != null ? mRuntimeInfo.getGroupLabel(groupName) :
                ZTEPermissionSettingUtils.UNKNOWN_PERMISSION_LABEL;
    }

    @Override
    public CharSequence getPermLabel(String groupName, String perName) {
            if("zte.permission-group.NETWORK".equals(groupName)){
                return mZTEPermissionSettingUtils.getPermissionDescription(perName);
            } else if("zte.permission-group.EXTEND".equals(groupName)) {
                // Under supportCtaV2 the description is looked up with the group name rather than
                // the permission name, so every EXTEND permission gets the same label.
                if (PermUtils.supportCtaV2()){
                    String permLabel=mZTEPermissionSettingUtils.getPermissionDescription(groupName);
                    Log.d("HS_PERM_TAG_groups","getPermLabel: groupName ="+groupName +", permLabel = "+permLabel);
                    return permLabel;
                }
                return mZTEPermissionSettingUtils.getPermissionDescription(perName);
            } else if(Manifest.permission_group.SMS.equals(groupName)){
                // SMS permissions of a known SMS category use their own description. Other SMS
                // permissions and other groups use the combined lookup only when a runtime source
                // exists; otherwise the method reaches UNKNOWN_PERMISSION_LABEL.
                int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
                if(mZTESMSCategorys.contains(category))
                    return mZTEPermissionSettingUtils.getPermissionDescription(perName);
                else if(mRuntimeInfo != null)
                    return mZTEPermissionSettingUtils.getPermissionLabelByZTEAndSystem(perName);
            } else if(mRuntimeInfo != null)
                    return mZTEPermissionSettingUtils.getPermissionLabelByZTEAndSystem(perName);
        return ZTEPermissionSettingUtils.UNKNOWN_PERMISSION_LABEL;
    }

    @Override
    public int getPermTotalCount(String groupName, String perName) {
        // Same routing as ZTEPermissionAppsInfoDecorator.getPermTotalCount, with the group passed
        // on each call instead of stored.
        if("zte.permission-group.NETWORK".equals(groupName)){
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            return mZTEPermissionSettingUtils.getAppsNumWithType(category);
        } else if("zte.permission-group.EXTEND".equals(groupName)) {
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            return mZTEPermissionSettingUtils.getAppsNumWithType(category);
        } else if(Manifest.permission_group.SMS.equals(groupName)){
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            if(mZTEPermissionSettingUtils.isInGROUP_SMS(category))
                return mZTEPermissionSettingUtils.getAppsNumWithType(category);
        }
        return mRuntimeInfo != null ? mRuntimeInfo.getPermTotalCount(groupName, perName) : 0;
    }

    @Override
    public int getPermGrantedCount(String groupName, String perName, int mode) {
        if("zte.permission-group.NETWORK".equals(groupName)){
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            return mZTEPermissionSettingUtils.getAppsNumWithType(category,mode);
        } else if("zte.permission-group.EXTEND".equals(groupName)) {
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            return mZTEPermissionSettingUtils.getAppsExtendPermissionNumWithType(category,mode);
        } else if(Manifest.permission_group.SMS.equals(groupName)){
            int category=mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            if(mZTEPermissionSettingUtils.isInGROUP_SMS(category))
                return mZTEPermissionSettingUtils.getAppsNumWithType(category,mode);
        }
        // Only MODE_ALLOWED and MODE_IGNORED reach the runtime source; other modes count as 0.
        return (mode==AppOpsManager.MODE_ALLOWED || mode==AppOpsManager.MODE_IGNORED) && mRuntimeInfo != null ? mRuntimeInfo.getPermGrantedCount(groupName, perName,
                mode) : 0;
    }


    @Override
    public PermissionAppsInfo getAllPermissionAppsInfo(String groupName) {
        // ExtendPermission      由ZTEPermissionAppsInfoDecorator实现
        // NetWorkPermission     由ZTEPermissionAppsInfoDecorator实现
        // AppOpsManager运行时权限由ZTEPermissionAppsInfoDecorator实现
        if("zte.permission-group.NETWORK".equals(groupName)){
            // NETWORK and EXTEND get a decorator with no runtime delegate, so the utils answer
            // every query for them.
            return new ZTEPermissionAppsInfoDecorator(groupName, null);
        } else if("zte.permission-group.EXTEND".equals(groupName)) {
            return new ZTEPermissionAppsInfoDecorator(groupName, null);
        } else if(mRuntimeInfo != null) {
            PermissionAppsInfo result = mRuntimeInfo.getAllPermissionAppsInfo(groupName);
            // A null result triggers one update and a second lookup. If that is still null, the
            // decorator wraps null and falls back to its own defaults. This method returns null
            // only when the group is neither NETWORK nor EXTEND and there is no runtime source.
            if (result == null) {
                mRuntimeInfo.update();
            }
            return new ZTEPermissionAppsInfoDecorator(groupName, mRuntimeInfo.getAllPermissionAppsInfo(groupName));
        }
        return null;
    }
    @Override
    public void update() {
        // Refreshes only the runtime source; the category lists stay as built at construction.
        if (mRuntimeInfo != null)
            mRuntimeInfo.update();
    }

    private void initZTEPermissionType(){
        mZTEPermissionSettingUtils=ZTEPermissionSettingUtils.getInstance();
        mZTESMSCategorys.clear();
        mZTENetworkCategorys.clear();
        mZTEExtendCategorys.clear();
        // The lists are cleared first, so a repeated call rebuilds them rather than appending. A
        // null or empty category list leaves all three empty.
        List<Integer> ZTECategorys = ZTEPermissionSettingUtils.getInstance().getAllPermissionsType();
        if(ZTECategorys != null && ZTECategorys.size()>0) {
            for(Integer i:ZTECategorys){
                if(mZTEPermissionSettingUtils.isInGROUP_SMS(i)){
                    mZTESMSCategorys.add(i);
                } else if(mZTEPermissionSettingUtils.isInGROUP_NETWORK(i)){
                    mZTENetworkCategorys.add(i);
                } else if(extendSupport && ZTEPermissionSettingUtils.isInGROUP_EXTEND(i)){
                    mZTEExtendCategorys.add(i);
                }
            }
        }
    }
}
