/*
 * Merges a runtime permission info object with extra permission categories read from the setting
 * utilities, so callers see one combined set of groups. The constructor and update() sort the
 * package's categories into three lists (SMS, NETWORK, EXTEND). Every query and setter then
 * branches on the group name. The custom NETWORK and EXTEND names are served only from those
 * lists, SMS combines its list with the runtime object, and any other group goes to the runtime
 * object when it exists. Category membership and the cached uid are rebuilt only in
 * initZTEPermissionType, so queries reflect the state as of the last construction or update().
 */
package com.talletia.heartyservice.permission.refactor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.privacy.runtime.AppPermissionsInfoQ;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the runtime type so it can stand in wherever one is expected, while forwarding most work
 * to the separate instance held in mRuntimeInfo.
 */
public class ZTEAppPermissionsInfoDecorator extends AppPermissionsInfoQ {
    private static final String TAG = "HS_PERM_TAG";
    private String mPkgName;
    private Context context;
    private ZTEPermissionSettingUtils mZTEPermissionSettingUtils;
    /**
     * Every use is null-checked, and each method has its own fallback when it is null: -2 or 1 for
     * grant queries, 1 for setters, and fixed label text for labels.
     */
    private AppPermissionsInfoQ mRuntimeInfo;
    /**
     * Together the three lists split the package's categories: a category lands in at most one
     * list, tested in SMS, NETWORK, EXTEND order.
     */
    private ArrayList<Integer> mZTESMSCategorys = new ArrayList<>();
    private ArrayList<Integer> mZTENetworkCategorys = new ArrayList<>();
    private ArrayList<Integer> mZTEExtendCategorys = new ArrayList<>();
    /**
     * Stays -100 unless initZTEPermissionType finds EXTEND categories and the package lookup
     * succeeds; the extend-state calls receive this uid.
     */
    private int mPkgUid = -100;

    public ZTEAppPermissionsInfoDecorator(Context context,String pkgName) {
        mPkgName = pkgName;
        mRuntimeInfo = RefactorPermissionUtils.getAppPermissionsInfo(context, pkgName);
        initZTEPermissionType();
    }

    /**
     * These checks gate most branches below; an empty list means the group is neither listed nor
     * queried through the category path.
     */
    private boolean hasGROUP_SMS(){
        return mZTESMSCategorys.size() > 0;
    }

    private boolean hasGROUP_NETWORK(){
       return mZTENetworkCategorys.size() > 0;
    }

    private boolean hasGROUP_EXTEND(){
        return mZTEExtendCategorys.size() > 0;
    }

    private void initZTEPermissionType(){
        mZTEPermissionSettingUtils = ZTEPermissionSettingUtils.getInstance();
        // Clearing first matters because update() calls this again; without it, categories would
        // be appended a second time.
        mZTESMSCategorys.clear();
        mZTENetworkCategorys.clear();
        mZTEExtendCategorys.clear();
        // A null or empty result leaves all three lists empty; categories that match none of the
        // three tests are dropped.
        ArrayList<Integer> ZTECategorys = ZTEPermissionSettingUtils.getInstance().getAllPackagePermissionCategorys(mPkgName);
        if (ZTECategorys!=null && ZTECategorys.size()>0) {
            for (Integer category : ZTECategorys) {
                // The else-if order makes SMS win over NETWORK, and NETWORK over EXTEND, for a
                // category that would pass more than one test.
                if (mZTEPermissionSettingUtils.isInGROUP_SMS(category)) {
                    mZTESMSCategorys.add(category);
                }else if (mZTEPermissionSettingUtils.isInGROUP_NETWORK(category)) {
                    mZTENetworkCategorys.add(category);
                }else if(ZTEPermissionSettingUtils.isInGROUP_EXTEND(category)){
                    mZTEExtendCategorys.add(category);
                }
            }
        }

        // The uid is needed only for extend permission state calls. Any exception, including
        // dereferencing a null package info, empties the EXTEND list, so that group is hidden
        // rather than queried with the -100 uid.
        if(mZTEExtendCategorys.size() > 0){
            try{
                PackageInfo packageInfo = InstalledPackages.getPackageInfo(mPkgName);
                mPkgUid = packageInfo.applicationInfo.uid;
            }catch (Exception e){
                mZTEExtendCategorys.clear();
            }
        }
    }

    /**
     * Runtime group names come first, then SMS if it is missing, then NETWORK and EXTEND. Example:
     * runtime gives [LOCATION, SMS] and only the SMS and NETWORK lists are non-empty, so the
     * result is [LOCATION, SMS, NETWORK name].
     */
    @Override
    public List<String> getAllGroupNames() {
        List<String> result = new ArrayList<>();
        if(mRuntimeInfo != null){
            List<String> resultRuntime = mRuntimeInfo.getAllGroupNames();
            if(resultRuntime != null && resultRuntime.size() > 0){
                for(String groupName : resultRuntime){
                        result.add(groupName);
                }
            }
        }
        if (hasGROUP_SMS()) {
            // The runtime list may already hold the SMS group, so this check keeps it from
            // appearing twice.
            if (!result.contains(Manifest.permission_group.SMS)) {
                result.add(Manifest.permission_group.SMS);
            }
        }
        if(hasGROUP_NETWORK()){
            result.add("zte.permission-group.NETWORK");
        }
        if(hasGROUP_EXTEND()){
            result.add("zte.permission-group.EXTEND");
        }

        return result;
    }

    /**
     * Custom groups map each stored category to a permission name. For SMS, the category-derived
     * names come first and the runtime names are appended after them. Unknown groups return only
     * the runtime names, or an empty list when there is no runtime object.
     */
    @Override
    public List<String> getAllPermNamesOnGroup(String groupName) {
        List<String> result = new ArrayList<>();
        if ("zte.permission-group.NETWORK".equals(groupName)) {
            if (hasGROUP_NETWORK()) {
                for (Integer category : mZTENetworkCategorys) {
                    result.add(mZTEPermissionSettingUtils.getPermissionNameByCategory(category));
                }
            }
        }else if ("zte.permission-group.EXTEND".equals(groupName)) {
            if (hasGROUP_EXTEND()) {
                for (Integer category : mZTEExtendCategorys) {
                    result.add(mZTEPermissionSettingUtils.getPermissionNameByCategory(category));
                }
            }
        }
        else{
            if (Manifest.permission_group.SMS.equals(groupName) && hasGROUP_SMS()) {
                for (Integer category : mZTESMSCategorys) {
                    result.add(mZTEPermissionSettingUtils.getPermissionNameByCategory(category));
                }
            }

            if(mRuntimeInfo != null){
                List<String> resultRuntime = mRuntimeInfo.getAllPermNamesOnGroup(groupName);
                if(resultRuntime != null && resultRuntime.size() > 0) {
                    for (String permName : resultRuntime) {
                        result.add(permName);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int isGroupGranted(String groupName) {
        // -2 is returned whenever no source answers, for example an EXTEND group whose every state
        // is null.
        int groupGrantedType = -2;
        if ("zte.permission-group.NETWORK".equals(groupName)) {
            if (hasGROUP_NETWORK()) {
                groupGrantedType = mZTEPermissionSettingUtils.getAppCategoryPermissionGroupType(9, mZTENetworkCategorys, mPkgName);
            }
        }else if ("zte.permission-group.EXTEND".equals(groupName)) {
            if (hasGROUP_EXTEND()) {
                // Returns 0 at the first permissible category. Otherwise the result is 1 if any
                // non-null state was seen. Example: states [not permissible, null, permissible]
                // give 0 on the third; [not permissible, null] give 1.
                ExtendPermissionUtils.AppOpPermissionState mStat = null;
                for (Integer category : mZTEExtendCategorys) {
                    mStat =  ZTEPermissionSettingUtils.getExtendPermissionState(mPkgName,mPkgUid,category);
                    if(null != mStat){
                        if(mStat.isPermissible()){
                            groupGrantedType = 0;
                            Log.d("ZTEAppPermissionsINfoDecorator", "test debug appOps isGroupGranted 000  groupName=" + groupName + ",perName" + groupGrantedType);
                            return groupGrantedType;
                        }else {
                            groupGrantedType = 1;
                        }
                    }
                }
                Log.d("ZTEAppPermissionsINfoDecorator", "test debug appOps isGroupGranted 111  groupName=" + groupName + ",perName" + groupGrantedType);
            }
        }else {
            if(Manifest.permission_group.SMS.equals(groupName) && hasGROUP_SMS()){
                // A category result of 0 settles the SMS group. Any other value defers to the
                // runtime answer, and the result stays -2 if there is no runtime object.
                int groupGrantedTypeZTE = mZTEPermissionSettingUtils.getAppCategoryPermissionGroupType(2, mZTESMSCategorys, mPkgName);
                if(groupGrantedTypeZTE == 0) {
                    groupGrantedType = 0;
                }
                else{
                    if(mRuntimeInfo != null){
                        groupGrantedType = mRuntimeInfo.isGroupGranted(groupName);
                    }
                }
            }
            else {
                if(mRuntimeInfo != null){
                    groupGrantedType = mRuntimeInfo.isGroupGranted(groupName);
                    // For the three-state location group, a runtime result other than 1 becomes 3
                    // when a background mode exists but background access is not granted. Example:
                    // runtime returns 0, background not granted, so the result is 3.
                    if (is3StatusLocPermission(groupName)) {
                        if ((groupGrantedType != 1) &&
                                hasPermissionWithBackgroundMode(groupName) &&
                                !areBackgroundPermissionGranted(groupName,"")) {
                            groupGrantedType = 3;
                        }
                    }
                }
            }
        }
        return groupGrantedType;
    }

    /**
     * The permission name is turned into a category for the custom and SMS paths. Unknown groups
     * with no runtime object return 1, not the -2 default.
     */
    @Override
    public int isPermGranted(String groupName, String perName) {
        int perGrantedType = -2;
        if("zte.permission-group.NETWORK".equals(groupName)){
            if(hasGROUP_NETWORK()) {
                int category = mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
                perGrantedType = mZTEPermissionSettingUtils.getAppCategoryPermissionType(category, mPkgName);
            }
        }else if("zte.permission-group.EXTEND".equals(groupName)){
            if(hasGROUP_EXTEND()) {
                int category = mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
                // Names in this list are read through the category setting. The others are read
                // from the extend op state: 0 if permissible, 1 if not, and -2 when the state is
                // null.
                if (ExtendPermissionUtils.HS_CTRL_OTHER_GROUP_CATAGERIES_NAMES.contains(perName)) {
                    Log.d(TAG, "groupName1=" + groupName + " perName=" + perName + " category=" + category);
                    perGrantedType = mZTEPermissionSettingUtils.getAppCategoryPermissionType(category, mPkgName);
                } else {
                    ExtendPermissionUtils.AppOpPermissionState mStat = ZTEPermissionSettingUtils.getExtendPermissionState(mPkgName, mPkgUid, category);
                    Log.v(TAG, "groupName2=" + groupName + " perName=" + perName + " category=" + category);
                    if (null != mStat) {
                        if (mStat.isPermissible()) {
                            perGrantedType = 0;
                        } else {
                            perGrantedType = 1;
                        }
                    } else {
                        Log.d(TAG, "groupName=" + groupName + " perName=" + perName + " perGrantedType=" + perGrantedType);
                    }
                }
            }
        }else{
            if(Manifest.permission_group.SMS.equals(groupName)){
                int category = mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
                // Only SMS permissions whose category belongs to this package's SMS list use the
                // category setting; the rest are answered by the runtime object.
                if(mZTESMSCategorys.contains(category)) {
                    perGrantedType = mZTEPermissionSettingUtils.getAppCategoryPermissionType(category, mPkgName);
                }
                else if (mRuntimeInfo != null){
                    perGrantedType = mRuntimeInfo.isPermGranted(groupName, perName);
                }
            }else {
                if (mRuntimeInfo != null) {
                    perGrantedType = mRuntimeInfo.isPermGranted(groupName, perName);
                } else {
                    perGrantedType = 1;
                }
            }
        }
        return perGrantedType;
    }

    /**
     * Both custom groups report 1 without consulting any state; other groups defer to the runtime
     * object, or get 1 when it is missing.
     */
    @Override
    public int checkBeforeSetGroupGranted(String groupName, int granted) {
        if("zte.permission-group.NETWORK".equals(groupName)){
            return 1;
        }
        else if("zte.permission-group.EXTEND".equals(groupName)){
            return 1;
        }
        else if(mRuntimeInfo != null){
            return mRuntimeInfo.checkBeforeSetGroupGranted(groupName, granted);
        }
        return 1;
    }

    @Override
    public int setGroupGranted(String groupName, int granted) {
        // The change notice is sent before any branch runs, so it fires even when nothing is
        // written.
        RefactorPermissionUtils.appPermssionChanged();
        if("zte.permission-group.NETWORK".equals(groupName)){
            if(hasGROUP_NETWORK()) {
                mZTEPermissionSettingUtils.setAppCategoryPermissionGroup(9, mZTENetworkCategorys, mPkgName,granted);
            }
        }else if("zte.permission-group.EXTEND".equals(groupName)){
            // Only 0 and 1 are applied; granted == 0 becomes true for every EXTEND category.
            // Example: 0 sets them all true, 1 sets them all false, and 3 writes nothing.
            if (granted == 0 || granted == 1) {
                for (Integer category : mZTEExtendCategorys) {
                    ZTEPermissionSettingUtils.setExtendPermissionState(mPkgName,mPkgUid,category,granted == 0);
                }
            }
        }else{
            if(Manifest.permission_group.SMS.equals(groupName) ){
                if(hasGROUP_SMS()) {
                    // Collapses the value to two states for the category store: 1 stays 1 and
                    // anything else becomes 0. Example: 3 becomes 0, and -1 becomes 0.
                    int grantedReal = granted;
                    if(grantedReal == 1){
                        grantedReal = 1;
                    }
                    else{
                        grantedReal = 0;
                    }

                    mZTEPermissionSettingUtils.setAppCategoryPermissionGroup(2, mZTESMSCategorys, mPkgName, grantedReal);
                }
            }
            // The SMS branch above does not return, so an SMS change is also forwarded here. Only
            // 0 or 1, or 3 for the three-state location group, reach the runtime object; other
            // values fall through to return 1.
            if (granted == 0 || granted == 1 ||
                    (granted == 3 && is3StatusLocPermission(groupName))) {
                if(mRuntimeInfo != null) {
                    return mRuntimeInfo.setGroupGranted(groupName, granted);
                }
            }
        }

        return 1;
    }

    /**
     * Unlike setGroupGranted, a value of 3 is never forwarded here.
     */
    @Override
    public int setPermGranted(String groupName,String perName,int granted) {
        RefactorPermissionUtils.appPermssionChanged();
        if("zte.permission-group.NETWORK".equals(groupName)){
            int category = mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            // Membership is checked against the whole NETWORK group, not against this package's
            // list, so a name outside that list can still be written.
            if(mZTEPermissionSettingUtils.isInGROUP_NETWORK(category)) {
                mZTEPermissionSettingUtils.setAppCategoryPermission(category, mPkgName,granted);
            }
        }else if("zte.permission-group.EXTEND".equals(groupName)){
            if (granted == 0 || granted == 1) {
            // The category comes from the permission name; 0 stores true and 1 stores false.
            int category = mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            ZTEPermissionSettingUtils.setExtendPermissionState(mPkgName,mPkgUid,category,granted == 0);
        }
        }else{
            if(Manifest.permission_group.SMS.equals(groupName) ){
                if(hasGROUP_SMS()) {
                    int grantedReal = granted;
                    if(grantedReal == 1){
                        grantedReal = 1;
                    }
                    else{
                        grantedReal = 0;
                    }

                    int category = mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
                    // When the category is in the SMS group, the write returns 1 right away and
                    // the runtime object is skipped; otherwise control falls through to the
                    // runtime path below.
                    if(mZTEPermissionSettingUtils.isInGROUP_SMS(category)) {
                        mZTEPermissionSettingUtils.setAppCategoryPermission(category, mPkgName, grantedReal);
                        return 1;
                    }
                }
            }
            if (granted == 0 || granted == 1) {
                if(mRuntimeInfo != null) {
                    return mRuntimeInfo.setPermGranted(groupName, perName, granted);
                }
            }
        }
        return 1;
    }

    @Override
    public CharSequence getGroupLabel(String groupName) {
        // Each custom group name, plus SMS and the DETAIL name, maps to a fixed description id;
        // other names use the runtime label, or fixed text when there is no runtime object.
        CharSequence groupLabel;
        if("zte.permission-group.NETWORK".equals(groupName)){
            groupLabel = mZTEPermissionSettingUtils.getPermissionGroupDescription(9);
        }else if("zte.permission-group.EXTEND".equals(groupName)){
            groupLabel = mZTEPermissionSettingUtils.getPermissionGroupDescription(21);
        }else if(Manifest.permission_group.SMS.equals(groupName)) {
            groupLabel = mZTEPermissionSettingUtils.getPermissionGroupDescription(2);
        }else if("zte.permission-group.DETAIL".equals(groupName)) {
            groupLabel = mZTEPermissionSettingUtils.getPermissionGroupDescription(20);
        }else if(mRuntimeInfo != null){
                groupLabel = mRuntimeInfo.getGroupLabel(groupName);
            }
        else{
            groupLabel = "no such permission";
        }

        return groupLabel;
    }

    @Override
    public CharSequence getPermLabel(String groupName, String perName) {
        // Stays UNKNOWN_PERMISSION_LABEL for non-custom groups when there is no runtime object,
        // and for SMS permissions outside the list in that same case.
        CharSequence permLabel = ZTEPermissionSettingUtils.UNKNOWN_PERMISSION_LABEL;
        if("zte.permission-group.NETWORK".equals(groupName)){
            permLabel = mZTEPermissionSettingUtils.getPermissionDescription(perName);
        }else if("zte.permission-group.EXTEND".equals(groupName)){
            permLabel = mZTEPermissionSettingUtils.getPermissionLabelByZTEAndSystem(perName);
        }else if(Manifest.permission_group.SMS.equals(groupName)){
            int category = mZTEPermissionSettingUtils.getCategoryByPermissionName(perName);
            if(mZTESMSCategorys.contains(category)) {
                permLabel = mZTEPermissionSettingUtils.getPermissionDescription(perName);
            }
            else if(mRuntimeInfo != null) {
                permLabel = mZTEPermissionSettingUtils.getPermissionLabelByZTEAndSystem(perName);
            }
        }
        else if(mRuntimeInfo != null){
            permLabel = mZTEPermissionSettingUtils.getPermissionLabelByZTEAndSystem(perName);
        }
        return permLabel;
    }

    /**
     * Category lists and the uid are rebuilt before the runtime object refreshes, so later queries
     * see both sources updated.
     */
    @Override
    public void update() {
        initZTEPermissionType();
        if(mRuntimeInfo != null) {
            mRuntimeInfo.update();
        }
    }


    /**
     * Returns false below Android Q, for any group other than location, or with no runtime object;
     * isGroupGranted's result of 3 depends on this being true.
     */
    @Override
    public boolean hasPermissionWithBackgroundMode(String groupName) {
        // Location is the only group that can have background permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                Manifest.permission_group.LOCATION.equals(groupName) && mRuntimeInfo != null) {
            return mRuntimeInfo.hasPermissionWithBackgroundMode(groupName);
        } else {
            return false;
        }
    }


    /**
     * Follows the same conditions as hasPermissionWithBackgroundMode; perName is passed through
     * unchanged, and isGroupGranted sends an empty string.
     */
    @Override
    public boolean areBackgroundPermissionGranted(String groupName, String perName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                Manifest.permission_group.LOCATION.equals(groupName) && mRuntimeInfo != null) {
            return mRuntimeInfo.areBackgroundPermissionGranted(groupName, perName);
        } else {
            return false;
        }
    }
}
