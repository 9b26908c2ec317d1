/*
 * Connects this app to the scanning library's adapter. Construction registers the instance as the
 * library's adapter. Library notifications become a notification-refresh broadcast. Access to the
 * server depends on configuration flags and a user setting.
 */
package com.talletia.heartyservice.antivirus.JallaRen;

import android.content.Context;
import android.content.Intent;

import com.jallaren.security.adapter.AntiVirusAdapter;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;

public class AntiVirusAdapterImp extends AntiVirusAdapter {
    private Context mContext;

    public AntiVirusAdapterImp(Context context) {
        mContext = context;
        setAntiVirusAdapter();
    }

    @Override
    public void setAntiVirusAdapter() {
        // Stores this instance in the inherited adapter field, and the constructor calls it, so
        // registration happens as soon as the object exists.
        mAntiVirusAdapter = this;
    }

    @Override
    public void sendNotificationfromAv(Context context){
        Intent intent = new Intent();
        // AntivirusService.onFindVirus sends this same action with the same "from" extra.
        intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
        intent.putExtra("from", "antivirus");
        context.sendBroadcast(intent);
    }

    @Override
    public void showDBUpdateNotification(){
    }

    @Override
    public boolean canConnectToServer() {
        // True only when either configuration flag holds and the user setting is on; true is
        // passed as the fallback for that setting.
        return (XmlParseUtils.autoUpdateVirusDb() || XmlParseUtils
                .isForeignVersion())
                && SettingUtils.getBooleanSetting(mContext, "virusdb_auto_update_enable",
                        true);
    }
}
