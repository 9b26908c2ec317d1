/*
 * Filters push commands by this app's version code. It matches only messages whose serial is
 * "T_F_V_C", and parseCmdMap returns true to stop a message when the command's version rules are
 * not met. It is a lazily created singleton and caches the installed version code after the first
 * successful lookup.
 */
package com.talletia.heartyservice.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.push.model.PushCmdMapFilterListener;
import com.talletia.heartyservice.push.util.PushCmdUtil;

import java.util.HashMap;

public class CommonFilterPushListener extends PushCmdMapFilterListener {
    private static final String TAG = "CommonFilterPushListener";
    static final String KEY_VERSION_CODE = "versionCode";
    static final String KEY_VERSION_CODE_MIN = "versionCodeMin";
    static final String KEY_VERSION_CODE_MAX = "versionCodeMax";
    private static final int VERSION_CODE_INITIAL = -100;
    private int mVersionCode = VERSION_CODE_INITIAL;
    private static CommonFilterPushListener mInstance = null;
    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized CommonFilterPushListener getInstance() {
        if(mInstance == null){
            mInstance = new CommonFilterPushListener();
        }
        return mInstance;
    }

    private CommonFilterPushListener() {
        
    }

    @Override
    public boolean isCmdNameMatch(String sn, String cmdFilter) {
        // Only the serial is compared; cmdFilter is ignored.
        return "T_F_V_C".equals(sn);
    }

    @Override
    protected boolean parseCmdMap(String msgSN, String messageId, String cmdName,
                                  HashMap<String, Object> map) {
        PushCmdUtil.Log(TAG, "test debug push parseCmdMap " + ",msgSN=" + msgSN + ",msgId="
                + messageId + ",cmdName=" + cmdName + ",cmdParamMap=" + map + ",this=" + this);
        // A command with no parameters has no version rule, so the message is let through.
        if (map == null || map.isEmpty()) {
            PushCmdUtil.Log(TAG, "test debug push not intercept,map is empty!");
            return false;
        }
        // The command stops the message (true) unless this app's version code equals versionCode
        // and lies within versionCodeMin..versionCodeMax, each where given; a value that is no
        // number is not met.
        int curr = getCurrVersionCode();
        // Example: with curr 50, versionCodeMin 40 and versionCodeMax 45, the min check gives
        // false and the max check gives 50 > 45, so the result is true and the message is stopped.
        boolean intercept = false;
        try {
            if (map.containsKey(KEY_VERSION_CODE)) {
                // A null value becomes the text "null" through String.valueOf, which fails to
                // parse and lands in the catch below.
                intercept = curr != Integer.parseInt(String.valueOf(map.get(KEY_VERSION_CODE)).trim());
            }
            if (map.containsKey(KEY_VERSION_CODE_MIN)) {
                intercept |= curr < Integer.parseInt(String.valueOf(map.get(KEY_VERSION_CODE_MIN)).trim());
            }
            if (map.containsKey(KEY_VERSION_CODE_MAX)) {
                intercept |= curr > Integer.parseInt(String.valueOf(map.get(KEY_VERSION_CODE_MAX)).trim());
            }
        } catch (NumberFormatException e) {
            // A parse failure replaces any result already found, so one bad value always stops the
            // message.
            intercept = true;
        }
        PushCmdUtil.Log(TAG, "test debug push intercept=" + intercept + ",versionCode=" + curr);
        return intercept;
    }


    private int getCurrVersionCode() {
        // The value -100 marks "not yet read"; if the lookup throws, it stays -100, that value is
        // returned, and the next call tries again.
        if (mVersionCode != VERSION_CODE_INITIAL) {
            return mVersionCode;
        }
        try {
            Context context = HeartyServiceApp.getApplication();
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            mVersionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mVersionCode;
    }
}
