/*
 * Handles anti-virus push commands named T_N_A_V. parseCmdMap rejects an empty parameter map, then
 * handleCmd reads the command type and content strings and either broadcasts a virus database
 * update or edits a package white or black list. Those lists are kept as string sets in the
 * settings SharedPreferences, and black-list changes also freeze or unfreeze each listed package.
 * List content must have the form HEAD:pkg1,pkg2, where HEAD matches the command type; otherwise
 * the list handlers return false.
 */
package com.talletia.heartyservice.antivirus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talletia.heartyservice.antivirus.Tencent.EngineDataUpdateManager;
import com.talletia.heartyservice.apksmanager.AppFrozenManager;
import com.talletia.heartyservice.apksmanager.AppFrozenUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.push.model.PushCmdMapNormListener;
import com.talletia.heartyservice.push.util.PushCmdUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AntiVirusPushMessageListener extends PushCmdMapNormListener{

    public static final String ANTI_VIRUS_CMD_CONTENT = "antivirus_cmd_content";
    public static final String ANTI_VIRUS_CMD_TYPE = "antivirus_cmd_type";

    public static final String TYPE_VIRUS_LIB = "t_virus_lib";
    public static final String TYPE_ADD_WHITE_LIST = "t_add_WL";
    public static final String TYPE_REMOVE_WHITE_LIST = "t_remove_WL";
    public static final String TYPE_ADD_BLACK_LIST = "t_add_BL";
    public static final String TYPE_REMOVE_BLACK_LIST = "t_remove_BL";

    private static final String HEAD_ADD_WHITE_LIST = "AD_WL";
    private static final String HEAD_REMOVE_WHITE_LIST = "RE_WL";
    private static final String HEAD_ADD_BLACK_LIST = "AD_BL";
    private static final String HEAD_REMOVE_BLACK_LIST = "RE_BL";
    
    public static final String UPDATING_CONDITION_IMMEDIATE = "LIB_immediate";
    public static final String UPDATING_CONDITION_ONLY_WIFI = "LIB_only_wifi";
    
    /**
     * Shared instance created by getInstance; the constructor is public too, so other instances
     * can exist alongside it.
     */
    private static AntiVirusPushMessageListener listener = null;
    private static final String TAG = "AntiVirusPushListener";
    private Context mContext = null;
    private EngineDataUpdateManager mEngineDataUpdateManager = null;
    
    public AntiVirusPushMessageListener(Context context) {
        mContext = context;
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static synchronized AntiVirusPushMessageListener getInstance(Context context) {
        if (listener == null) {
            listener = new AntiVirusPushMessageListener(context);
        }
        return listener;
    }
    
    @Override
    protected boolean parseCmdMap(String cmdSN, String cmdFilter, String cmdName,
            HashMap<String, Object> cmdParamMap) {
        VirusLogHelper.i("test debug push parseCmdMap ,msgSN=" + cmdSN + ",msgId=" + cmdFilter
                + ",cmdName=" + cmdName + ",cmdParamMap=" + cmdParamMap + ",this="
                + this);
        // true only when the command was taken: a known type with its content well formed
        if (PushCmdUtil.isMapEmpty(cmdParamMap)) {
            VirusLogHelper.i("test debug push error parseCmdMap,map is empty !");
            return false;
        }
        return handleCmd(cmdParamMap);
    }

    /**
     * Both values are cast to String, so a non-String value in the map throws ClassCastException.
     * A missing type or content, an unknown type, or a virus-lib content other than the two known
     * conditions gives false.
     */
    private boolean handleCmd(HashMap<String, Object> map) {
        String type = null;
        String condition = null;
        if (map.containsKey(ANTI_VIRUS_CMD_TYPE)) {
            type = (String) map.get(ANTI_VIRUS_CMD_TYPE);
            condition = (String) map.get(ANTI_VIRUS_CMD_CONTENT);
            if(condition != null && type != null){
                if (type.equals(TYPE_VIRUS_LIB)) {
                    if(condition.equals(UPDATING_CONDITION_IMMEDIATE)){
                        // Only the immediate condition starts work, by broadcasting the update
                        // action with the condition as an extra; LIB_only_wifi is accepted but
                        // nothing is sent from here.
                        Intent intent = new Intent("com.talletia.heartyservice.intent.action.UPDATE_VIRUS_DB");
                        intent.putExtra("condition", UPDATING_CONDITION_IMMEDIATE);
                        HeartyServiceApp.getApplication().sendBroadcast(intent);
                        return true;
                   }else if (condition.equals(UPDATING_CONDITION_ONLY_WIFI)) {
                        return true;
                   }
                } else if (type.equals(TYPE_ADD_WHITE_LIST)) {
                    return handleAddingWhiteList(condition);
                }else if(type.equals(TYPE_REMOVE_WHITE_LIST)){
                    return handleRemovingWhiteList(condition);
                }else if(type.equals(TYPE_ADD_BLACK_LIST)){
                    return handleAddingBlackList(condition);
                }else if (type.equals(TYPE_REMOVE_BLACK_LIST)) {
                    return handleRemovingBlackList(condition);
                }
            }
        } 
        return false;
    }
 
    @Override
    public boolean isCmdNameMatch(String cmdName, String filter) {
        VirusLogHelper.i("Robin push cmdName = " + cmdName);
        return "T_N_A_V".equals(cmdName);
    }
    
    /**
     * Example: "AD_BL:com.a,com.b" splits into the head AD_BL and the list com.a,com.b, so both
     * names are stored in virus_black_list and then frozen one by one. Content with a second colon
     * splits into three parts and is rejected. A head that does not match the command type, such
     * as RE_BL under t_add_BL, is rejected too.
     */
    private boolean handleAddingBlackList(String blacklist){
        String[] temp = blacklist.split(":");
        VirusLogHelper.i("Robin push handleAddingBlackList : " + blacklist);
        if(temp!=null && temp.length==2){
            if(temp[0].equals(HEAD_ADD_BLACK_LIST)){
                String[] bl = temp[1].split(",");
                addToList("virus_black_list", bl);
                for(String pkgName: bl){
                    VirusLogHelper.i("Robin start frozen pkg = " + pkgName);
                    // Freezing runs for every name in the command, including names already on the
                    // stored list.
                    AppFrozenUtil.frozenApp(pkgName);
                }
                
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same HEAD:names format as adding, with the RE_BL head. Listed names are dropped
     * from the stored set, and each one is unfrozen even if it was not on the list.
     */
    private boolean handleRemovingBlackList(String blacklist) {
        String[] temp = blacklist.split(":");
        VirusLogHelper.i("Robin push handleRemovingBlackList : " + blacklist);
        if (temp != null && temp.length == 2) {
            if (temp[0].equals(HEAD_REMOVE_BLACK_LIST)) {
                String[] bl = temp[1].split(",");
                removeList("virus_black_list", bl);

                for(String pkgName: bl){
                    VirusLogHelper.i("Robin unFrozenApp pkgname = " + pkgName);
                    AppFrozenManager.getInstance().unFrozenApplication(pkgName);
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Merges the given names into the stored set under the key passed as type.
     */
    private void addToList(String type, String[] pkgName){
        SharedPreferences sp = SettingUtils.getSettingSharedPreferences(mContext);
        Set<String> list = new HashSet<String>();
        list = sp.getStringSet(type, list);
        VirusLogHelper.i("Robin push addToList type = " + type);
        // Both branches produce the union of the stored names and the new ones; a HashSet ignores
        // duplicates either way.
        if(list.size() > 0){
            for(String name: pkgName){
                if(!list.contains(name)){
                    list.add(name);
                }
            }
        } else {
            for (String name : pkgName) {
                list.add(name);
            }
        }
        VirusLogHelper.i("Robin push addToList list = " + list.toString());
        // The key is removed and committed before the merged set is written in a second commit, so
        // both steps are written synchronously.
        sp.edit().remove(type).commit();
        sp.edit().putStringSet(type, list).commit();
    }
    
    /**
     * Stores the names from "AD_WL:pkg1,pkg2" under virus_white_list; unlike the black list, no
     * package is frozen.
     */
    private boolean handleAddingWhiteList(String whitelist){
        String[] temp = whitelist.split(":");
        VirusLogHelper.i("Robin push handleWhiteList : " + whitelist);
        if(temp!=null && temp.length==2){
            if(temp[0].equals(HEAD_ADD_WHITE_LIST)){
                String[] wl = temp[1].split(",");
                addToList("virus_white_list", wl);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Removes the names in "RE_WL:pkg1,pkg2" from virus_white_list. It returns true once the head
     * matches, even if none of the names were stored.
     */
    private boolean handleRemovingWhiteList(String whitelist){
        String[] temp = whitelist.split(":");
        VirusLogHelper.i("Robin push handleRemovingWhiteList : " + whitelist);
        if(temp!=null && temp.length==2){
            if(temp[0].equals(HEAD_REMOVE_WHITE_LIST)){
                String[] wl = temp[1].split(",");
                removeList("virus_white_list", wl);
                return true;
            }
        }
        return false;
    }
    
    /**
     * When the key holds no names, nothing is written; names not present in the set are skipped.
     */
    private void removeList(String type, String[] listName){
        SharedPreferences sp = SettingUtils.getSettingSharedPreferences(mContext);
        Set<String> list = new HashSet<String>();
        list = sp.getStringSet(type, list);
        VirusLogHelper.i("Robin push removeList type = " + type);
        if(list.size() > 0){
            for(String name: listName){
                if(list.contains(name)){
                    list.remove(name);
                }
            }
            VirusLogHelper.i("Robin push removeList wl = " + list.toString());
            sp.edit().remove(type).commit();
            sp.edit().putStringSet(type, list).commit();
        }
    }
}
