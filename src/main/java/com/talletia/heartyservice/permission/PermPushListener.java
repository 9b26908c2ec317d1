/*
 * Applies "T_N_PERM" push commands, whose parameter is a JSON object that may carry three list
 * strings: pm_bg_ss_bl, pm_lock_show_wl and pm_bg_start_bl. Each list that is present and passes
 * StringUtils.hasText is saved through savePushMsg under its own key. A key that is missing or has
 * no text leaves that stored list unchanged. After all three keys are handled, appPermssionChanged
 * is signalled and true is returned. Any other command name, and any exception, returns false.
 */
package com.talletia.heartyservice.permission;

import android.util.Log;

import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.permission.refactor.RefactorPermissionUtils;
import com.talletia.heartyservice.permission.refactor.ZTEPermissionSettingUtils;
import com.talletia.heartyservice.push.model.CmdListenerType;
import com.talletia.heartyservice.push.model.PushCmdListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PermPushListener implements PushCmdListener {

    private static final String TAG = "HS_PERM_TAG_push";

    @Override
    public boolean onPushCommand(String msgSN, String msgId, String cmdName, String cmdParam) {
        Log.d(TAG, "perm msgSN" + msgSN + " msgId=" + msgId + " cmdName=" + cmdName + " cmdParam=" + cmdParam);
        if("T_N_PERM".equals(cmdName)) {
            try {
                JSONObject json = new JSONObject(cmdParam);
                String key="pm_bg_ss_bl";
                // A key that is present but fails hasText is still logged, but nothing is saved
                // for it.
                if (json.has(key)) { 
                    String list = json.getString(key);            
                    if(StringUtils.hasText(list)){
                        ZTEPermissionSettingUtils.getInstance().savePushMsg(key,list);
                    }
                    Log.d(TAG, "bg screenshot black list= " +list);
                }

                key="pm_lock_show_wl";
                if(json.has(key)){
                    String list = json.getString(key);
                    if (StringUtils.hasText(list)) {
                        ZTEPermissionSettingUtils.getInstance().savePushMsg(key,list);
                    }
                    Log.d(TAG, "lock show white list " + list);
                }

                key = "pm_bg_start_bl";
                if (json.has(key)) {
                    String list = json.getString(key);
                    if (StringUtils.hasText(list)) {
                        ZTEPermissionSettingUtils.getInstance().savePushMsg(key,list);
                    }
                    Log.d(TAG, "bg start activity black list= " +list);
                }
                // Runs even when none of the three keys was present.
                RefactorPermissionUtils.appPermssionChanged();
                return true;
            } catch (JSONException e) {
                Log.e(TAG, "perm onPushCommand e=", e);
            } catch (Exception e2) {
                Log.e(TAG, "perm onPushCommand e1=", e2);
            }

        }
        return false;
    }

    @Override
    public CmdListenerType getType() {
        return CmdListenerType.NORM;
    }

    @Override
    public boolean isCmdNameMatch(String cmdName, String cmdFilter) {
        Log.d(TAG, "perm isCmdNameMatch cmdName=" + cmdName +  " \n cmdFilter=" + cmdFilter);
        return "T_N_PERM".equals(cmdName);
    }

}
