package com.talletia.heartyservice.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 4: the control screen lists the apps that use the network and blocks one app's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class NetTrafficControlActivityTest {

    private static NetTrafficControlFragment installedApps(NetTrafficControlActivity activity) {
        for (Fragment tabs : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tabs.getChildFragmentManager().getFragments()) { // the tabs are the tab fragment's children
                if (f instanceof NetTrafficControlFragment && f.getView() != null) {
                    return (NetTrafficControlFragment) f;
                }
            }
        }
        throw new AssertionError("no list of apps");
    }

    @Test
    public void blocksTheWifiOfOneListedApp() {
        AppsTestSupport.registerPrivacyService(1);
        AppsTestSupport.installApp("com.example.browser", 0, 0, 0, "android.permission.INTERNET");
        AppsTestSupport.installApp("com.example.chat", 0, 0, 0, "android.permission.INTERNET");
        AppsTestSupport.installApp("com.example.offline", 0, 0, 0); // uses no network: not listed

        NetTrafficControlActivity activity = Robolectric.buildActivity(NetTrafficControlActivity.class,
                new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_CONTROLER")).setup().get();
        ListAdapter apps = installedApps(activity).getListView().getAdapter();
        AppsTestSupport.waitFor(() -> apps.getCount() == 2);
        int chat = ((NetTrafficControlItem) apps.getItem(0)).getPackageinfo().packageName.equals("com.example.chat") ? 0 : 1;

        View row = apps.getView(chat, null, installedApps(activity).getListView());
        ((CheckBox) row.findViewById(R.id.wifi_permission_icon)).setChecked(false);

        NetManagermentUtils rules = NetManagermentUtils.getInstance(activity);
        assertEquals(0, rules.getWifiCheckedInt("com.example.chat", 1));
        assertEquals(1, rules.getWifiCheckedInt("com.example.browser", 1));
        assertFalse(((NetTrafficControlItem) apps.getItem(chat)).getWifiPermissonType() == 1);
    }
}
