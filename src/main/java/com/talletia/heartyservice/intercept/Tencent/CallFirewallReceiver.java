/*
 * Sets a stored call-filter mode from two broadcast actions. The "on" action stores mode 2 and the
 * "off" action stores mode 0, both through the shared ConfigDao instance. Any other action leaves
 * the stored mode unchanged.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;

public class CallFirewallReceiver extends BroadcastReceiver {
    public static String call_firewall_on =
        "com.talletia.heartyservice.intent.action.call_firewall_on";
    public static String call_firewall_off =
        "com.talletia.heartyservice.intent.action.call_firewall_off";
    public static int WHILTLISTTYPE = 1;
    public static String LISTTYPE = "list_type";
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String action = intent.getAction();
        // Actions are compared by exact string value, so a sender must use the constant text
        // above.
        if (action.equals(call_firewall_on)) {
            ConfigDao.getInstance().setFilterMod(2);
        } else if (action.equals(call_firewall_off)) {
            ConfigDao.getInstance().setFilterMod(0);
        }
    }
}
