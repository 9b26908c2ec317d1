/*
 * Connects the service environment to the AntiVirusAdapter base class. The constructor registers
 * this instance in the inherited mAntiVirusAdapter field. canConnectToServer checks configuration
 * flags against a user setting, and sendNotificationfromAv broadcasts a notification refresh
 * request.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.content.Context;
import android.content.Intent;

import com.jallaren.security.adapter.AntiVirusAdapter;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;

/**
 * [Purpose of this class] To adapt the environment of service.
 */
public class AntiVirusAdapterImp extends AntiVirusAdapter {

    private Context mContext = null;

    public AntiVirusAdapterImp(Context context) {
        mContext = context;
        setAntiVirusAdapter();
    }

    @Override
    public void setAntiVirusAdapter() {
        mAntiVirusAdapter = this;
    }

    @Override
    public void showDBUpdateNotification() {
    }

    @Override
    public boolean canConnectToServer() {
        // Server access needs either XML flag and a setting that is not false. The setting counts
        // as true if it was never stored, so a fresh install with autoUpdateVirusDb true may
        // connect.
        return ((XmlParseUtils.autoUpdateVirusDb() || XmlParseUtils.isForeignVersion()) &&
                SettingUtils.getBooleanSetting(mContext, "virusdb_auto_update_enable", true));
    }

    @Override
    public void sendNotificationfromAv(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
        intent.putExtra("from", "antivirus");
        context.sendBroadcast(intent);
    }
    
}
