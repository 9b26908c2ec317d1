/*
 * Drives the network settings screen: switches for traffic monitoring, the real-time traffic
 * notification, the network speed display, data saver, screen-lock monitoring and, where
 * PortFunction.isP845A02Project() is true, a data floater and its fixed-position option. Stored
 * switch states live in NetTrafficSettingDatas, and data saver lives in NetManagermentUtils.
 * Toggling a switch also starts or stops the matching service, sends or cancels the notification,
 * and reports an analytics event. Both onPreferenceChange and onPreferenceClick handle toggles:
 * the change path uses the value the checkbox offers, and the click path reads the stored state
 * and flips it. While monitoring is off the floater category is detached from the screen and
 * updateUI does nothing.
 */
package com.talletia.heartyservice.net;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.ui.CustomPreferenceFragment;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.floater.BackgroundService;
import com.talletia.heartyservice.floater.ScreenLockMonitorService;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.AlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class NetSettingsFragment extends CustomPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "NetSettingsFragment";
    CheckBoxPreference mTrafficMonitorSwitch;
    CheckBoxPreference mTrifficNotificationSwitch;
    CheckBoxPreference mFloaterSwitch;
    CheckBoxPreference mFixFloaterSwitchIcon;
    CheckBoxPreference mScreenlockSwitch;
    CheckBoxPreference mNetworkSpeedSwitch;
    /**
     * Category holding the floater switches; it is removed from and re-added to the screen as
     * monitoring toggles, so this field keeps the reference while it is detached.
     */
    PreferenceCategory mDataFloaterCategory;
    CheckBoxPreference mDataSaverSwitch;
    private NetTrafficSettingDatas netSettingDatas;
    /**
     * Activity used to start and stop services and to read settings; set in onCreate.
     */
    private Activity mContext = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        mContext = getActivity();
        addPreferencesFromResource(R.xml.net_settings);
        netSettingDatas = NetTrafficSettingDatas.getInstance(mContext);
        ThemeUtils.getSubTitleColorMF50();
        // The category is looked up before setupPreferences, which removes floater switches from
        // it.
        mDataFloaterCategory = (PreferenceCategory) findPreference(getString(R.string.key_sl_data_floater));
        mTrafficMonitorSwitch = (CheckBoxPreference) findPreference(getString(R.string.key_open_nettraffic_monitor));
        mTrafficMonitorSwitch.setOnPreferenceChangeListener(this);
        mTrafficMonitorSwitch.setOnPreferenceClickListener(this);
        // The monitor switch starts from the stored flag, and this fragment receives both its
        // change and click events.
        mTrafficMonitorSwitch.setChecked(netSettingDatas.getTrafficMonitor());

        mNetworkSpeedSwitch = (CheckBoxPreference) findPreference(getString(R.string.key_network_speed_display_on));
        mNetworkSpeedSwitch.setOnPreferenceChangeListener(this);
        mNetworkSpeedSwitch.setOnPreferenceClickListener(this);
        mNetworkSpeedSwitch.setChecked(netSettingDatas.isNetworkRateOpened(mContext));
        mDataSaverSwitch = (CheckBoxPreference) findPreference(getString(R.string.key_data_saver));
        mDataSaverSwitch.setOnPreferenceChangeListener(this);
        mDataSaverSwitch.setOnPreferenceClickListener(this);
        // The data saver switch is dropped from the screen when NetManagermentUtils reports no
        // support; otherwise it starts from the current enabled state.
        if (!NetManagermentUtils.getInstance(HeartyServiceApp.getDefault()).supportDataSaver()) {
            getPreferenceScreen().removePreference(mDataSaverSwitch);
        } else
            mDataSaverSwitch.setChecked(NetManagermentUtils.getInstance(HeartyServiceApp.getDefault()).isDataSaverEnabled());
        // setupPreferences must run before updateUI, which uses the notification, floater and
        // fix-floater fields it assigns.
        setupPreferences();
        // With monitoring off, the floater category is hidden at startup; it comes back only when
        // monitoring is switched on.
        if (!netSettingDatas.getTrafficMonitor()) {
            getPreferenceScreen().removePreference(mDataFloaterCategory);
        } else {
            updateUI();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView listView = this.getListView();
        if (listView != null) {
            // Dividers are cleared only once the list view exists.
            this.setDivider(null);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // Refreshes on every resume, so the switches show stored state again after the screen
        // returns.
        updateUI();
    }

    private void updateUI() {
        // Does nothing while monitoring is off, so the detached floater category is not touched.
        if (netSettingDatas.getTrafficMonitor()) {
            boolean monitor = netSettingDatas.getTrafficMonitor();
            mTrafficMonitorSwitch.setChecked(monitor);
            boolean noti = netSettingDatas.getTrafficNotification();
            mTrifficNotificationSwitch.setChecked(noti);
            mNetworkSpeedSwitch.setChecked(netSettingDatas.isNetworkRateOpened(mContext));
            // The fix-floater option is shown only while the floater is on; for example, turning
            // the floater off removes the option until it is turned on again.
            if (PortFunction.isP845A02Project()) {
                if (netSettingDatas.getFloaterOpen()) {
                    mFloaterSwitch.setChecked(true);
                    mDataFloaterCategory.addPreference(mFixFloaterSwitchIcon);
                } else {
                    mFloaterSwitch.setChecked(false);
                    mDataFloaterCategory.removePreference(mFixFloaterSwitchIcon);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    private void setupPreferences() {
        Log.e(TAG, "setupPreferences");
        mTrifficNotificationSwitch = (CheckBoxPreference) findPreference(getString(R.string.key_traffic_notification_title));
        mTrifficNotificationSwitch.setOnPreferenceChangeListener(this);
        mTrifficNotificationSwitch.setOnPreferenceClickListener(this);
        mTrifficNotificationSwitch.setChecked(netSettingDatas.getTrafficNotification());
        mFloaterSwitch = (CheckBoxPreference) findPreference(getString(R.string.key_floater_enable_title));
        mFixFloaterSwitchIcon = (CheckBoxPreference) findPreference(getString(R.string.key_fix_floater_title));
        // Where the porting check is false, both floater switches are removed from the category
        // and get no listeners, so they cannot be clicked.
        if (!PortFunction.isP845A02Project()) {
            mDataFloaterCategory.removePreference(mFloaterSwitch);
            mDataFloaterCategory.removePreference(mFixFloaterSwitchIcon);
        } else {
            mFloaterSwitch.setOnPreferenceChangeListener(this);
            mFloaterSwitch.setOnPreferenceClickListener(this);
            // Where the check holds, both floater switches start from their stored flags.
            mFloaterSwitch.setChecked(netSettingDatas.getFloaterOpen());
            mFixFloaterSwitchIcon.setOnPreferenceChangeListener(this);
            mFixFloaterSwitchIcon.setOnPreferenceClickListener(this);
            mFixFloaterSwitchIcon.setChecked(netSettingDatas.getFloaterFix());
        }
        // The screen-lock switch is bound regardless of the porting check.
        mScreenlockSwitch = (CheckBoxPreference) findPreference(getString(R.string.key_screenlock_monitor_settings_title));
        mScreenlockSwitch.setOnPreferenceChangeListener(this);
        mScreenlockSwitch.setOnPreferenceClickListener(this);
        mScreenlockSwitch.setChecked(netSettingDatas.getScreenLockMonitor());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Each branch casts newValue to boolean; every preference bound to this listener is a
        // CheckBoxPreference.
        String key = preference.getKey();
        if (key != null) {
            Log.e(TAG, "onPreferenceChange___" + key + "___" + newValue);
            if (key.equals(getString(R.string.key_open_nettraffic_monitor))) {
                if ((boolean) newValue) {
                    // Turning monitoring on re-adds the floater category and posts the
                    // notification. It restores the speed display if its cached state was on and
                    // restarts the floater service where the porting check holds and the floater
                    // was left open. updateUI then syncs the switches.
                    netSettingDatas.setTrafficMonitor(true);
                    getPreferenceScreen().addPreference(mDataFloaterCategory);
                    NetTrafficUtils.getInstance(mContext).sendTrafficNotification();
                    boolean rateShow = netSettingDatas.getNetworkRateStatusInCache();
                    if (rateShow) {
                        NetTrafficUtils.setNetworkRateShow(getContext(), true);
                    }
                    if (PortFunction.isP845A02Project()) {
                        boolean open = netSettingDatas.getFloaterOpen();
                        if (open) {
                            mContext.startService(new Intent(mContext, BackgroundService.class));
                        }
                    }
                    updateUI();
                } else {
                    // Turning monitoring off removes the category, cancels the notification, hides
                    // the speed display and stops the floater service. The floater-open flag is
                    // left as stored, which lets the on path restart the service later.
                    netSettingDatas.setTrafficMonitor(false);
                    getPreferenceScreen().removePreference(mDataFloaterCategory);
                    NetTrafficUtils.getInstance(mContext).cancelNotification();
                    NetTrafficUtils.setNetworkRateShow(getContext(), false);
                    if (PortFunction.isP845A02Project()) {
                        mContext.stopService(new Intent(mContext, BackgroundService.class));
                    }
                }
                // The event reports the monitoring state read back after the write.
                trackEventTrafficMonitor();
            } else if (key.equals(getString(R.string.key_traffic_notification_title))) {
                if ((boolean) newValue) {
                    netSettingDatas.setTrafficNotification(true);
                    NetTrafficUtils.getInstance(getContext()).sendTrafficNotification();
                } else {
                    netSettingDatas.setTrafficNotification(false);
                    NetTrafficUtils.getInstance(getContext()).cancelNotification();
                }
                // This event sends its parameter as a string map, unlike the Bundle-based events
                // below.
                HashMap<String, String> params = new HashMap<>();
                params.put("switch_on", String.valueOf((boolean) newValue));
                ZteTrackManager.getInstance().sendEvent("SE_realtime_flow_switch_status", params);
            } else if (key.equals(getString(R.string.key_floater_enable_title))) {
                if ((boolean) newValue) {
                    // The service is started or stopped before the flag is saved; updateUI then
                    // shows or hides the fix-floater option to match.
                    mContext.startService(new Intent(mContext, BackgroundService.class));
                    netSettingDatas.setFloaterOpen(true);
                } else {
                    mContext.stopService(new Intent(mContext, BackgroundService.class));
                    netSettingDatas.setFloaterOpen(false);
                }
                updateUI();
            } else if (key.equals(getString(R.string.key_fix_floater_title))) {
                if ((boolean) newValue) {
                    netSettingDatas.setFloaterFix(true);
                } else {
                    netSettingDatas.setFloaterFix(false);
                }
            } else if (key.equals(getString(R.string.key_screenlock_monitor_settings_title))) {
                if ((boolean) newValue) {
                    // The screen-lock service is started or stopped together with its stored flag.
                    mContext.startService(new Intent(mContext, ScreenLockMonitorService.class));
                    netSettingDatas.setScreenLockMonitor(true);
                } else {
                    mContext.stopService(new Intent(mContext, ScreenLockMonitorService.class));
                    netSettingDatas.setScreenLockMonitor(false);
                }
            } else if (key.equals(getString(R.string.key_network_speed_display_on))) {
                // Saves the choice and applies the display immediately.
                netSettingDatas.setNetworkRate((boolean) newValue);
                NetTrafficUtils.setNetworkRateShow(getContext(), (boolean) newValue);
                trackNetworkSpeedDisplayOn((boolean) newValue);
            } else if (key.equals(getString(R.string.key_data_saver))) {
                boolean isApOpened = isWifiApOpen(mContext);
                Log.d(TAG, "isApOpened:" + isApOpened + " checked:" + (boolean) newValue);
                boolean checked = (boolean) newValue;
                // Enabling data saver while the hotspot is on asks for confirmation first;
                // disabling it, or enabling it with the hotspot off, applies straight away.
                // Example: hotspot on and checked true shows the dialog, while hotspot on and
                // checked false applies false directly.
                if (isApOpened && checked) {
                    showDialog(checked);
                } else
                    NetManagermentUtils.getInstance(HeartyServiceApp.getDefault()).setDataSaverEnabled(checked);
                // Runs right after the branch, so while the dialog is open it reports the data
                // saver state read before the user answers.
                trackEventDataServer();
            }
        }
        // Returning true lets each checkbox keep the offered value, including data saver while its
        // dialog is pending.
        return true;
    }

    /**
     * Sends the speed-display state under "switch_on".
     */
    private void trackNetworkSpeedDisplayOn(Boolean checked) {
        Bundle params = new Bundle();
        params.putBoolean("switch_on", checked);
        ZteTrackManager.getInstance().sendEvent("SE_network_speed_switch", params);
    }

    /**
     * Reports what NetManagermentUtils says now rather than the value requested.
     */
    private void trackEventDataServer() {
        Bundle params = new Bundle();
        params.putBoolean("switch_on", NetManagermentUtils.getInstance(HeartyServiceApp.getDefault()).isDataSaverEnabled());
        ZteTrackManager.getInstance().sendEvent("SE_data_saver", params);
    }

    private void trackEventTrafficMonitor() {
        Bundle params = new Bundle();
        params.putBoolean("switch_on", netSettingDatas.getTrafficMonitor());
        ZteTrackManager.getInstance().sendEvent("SE_data_monitor", params);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key != null) {
            Log.e(TAG, "onPreferenceClick___" + key);
            if (key.equals(getString(R.string.key_open_nettraffic_monitor))) {
                // The click path works from stored state: it sets the checkbox to the opposite of
                // the stored flag, then adds or removes the category, posts or cancels the
                // notification, and starts or stops the floater service as the change path does.
                // It leaves the speed display alone.
                boolean monitor = netSettingDatas.getTrafficMonitor();
                mTrafficMonitorSwitch.setChecked(!monitor);
                if (!monitor) {
                    netSettingDatas.setTrafficMonitor(true);
                    getPreferenceScreen().addPreference(mDataFloaterCategory);
                    NetTrafficUtils.getInstance(mContext).sendTrafficNotification();
                    if (PortFunction.isP845A02Project()) {
                        boolean open = netSettingDatas.getFloaterOpen();
                        if (open) {
                            mContext.startService(new Intent(mContext, BackgroundService.class));
                        }
                    }
                    updateUI();
                } else {
                    netSettingDatas.setTrafficMonitor(false);
                    getPreferenceScreen().removePreference(mDataFloaterCategory);
                    NetTrafficUtils.getInstance(mContext).cancelNotification();
                    if (PortFunction.isP845A02Project()) {
                        mContext.stopService(new Intent(mContext, BackgroundService.class));
                    }
                }
                trackEventTrafficMonitor();
            } else if (key.equals(getString(R.string.key_traffic_notification_title))) {
                // Flips the notification flag, posts or cancels the notification to match, and
                // reports the new state.
                Boolean noti = netSettingDatas.getTrafficNotification();
                mTrifficNotificationSwitch.setChecked(!noti);
                netSettingDatas.setTrafficNotification(!noti);
                if (!noti) {
                    netSettingDatas.setTrafficNotification(true);
                    NetTrafficUtils.getInstance(getContext()).sendTrafficNotification();
                } else {
                    netSettingDatas.setTrafficNotification(false);
                    NetTrafficUtils.getInstance(getContext()).cancelNotification();
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("switch_on", String.valueOf(!noti));
                ZteTrackManager.getInstance().sendEvent("SE_realtime_flow_switch_status", params);
            } else if (key.equals(getString(R.string.key_floater_enable_title))) {
                // Reads the stored flag, flips the service and the flag, then sets the checkbox to
                // match; updateUI moves the fix-floater option accordingly.
                boolean open = netSettingDatas.getFloaterOpen();
                if (!open) {
                    mContext.startService(new Intent(mContext, BackgroundService.class));
                    netSettingDatas.setFloaterOpen(true);
                } else {
                    mContext.stopService(new Intent(mContext, BackgroundService.class));
                    netSettingDatas.setFloaterOpen(false);
                }
                mFloaterSwitch.setChecked(!open);
                updateUI();
            } else if (key.equals(getString(R.string.key_fix_floater_title))) {
                // The flag and the checkbox flip together from the stored value.
                boolean fix = netSettingDatas.getFloaterFix();
                mFixFloaterSwitchIcon.setChecked(!fix);
                netSettingDatas.setFloaterFix(!fix);
            } else if (key.equals(getString(R.string.key_screenlock_monitor_settings_title))) {
                // The screen-lock service and its flag are flipped from the stored value, and the
                // checkbox is set to the new state.
                boolean open = netSettingDatas.getScreenLockMonitor();
                mScreenlockSwitch.setChecked(!open);
                if (!open) {
                    mContext.startService(new Intent(mContext, ScreenLockMonitorService.class));
                    netSettingDatas.setScreenLockMonitor(true);
                } else {
                    mContext.stopService(new Intent(mContext, ScreenLockMonitorService.class));
                    netSettingDatas.setScreenLockMonitor(false);
                }
            } else if (key.equals(getString(R.string.key_network_speed_display_on))) {
                // The current display state comes from NetTrafficUtils; the flipped value is
                // applied and reported.
                boolean isOpen = NetTrafficUtils.isNetworkRateShow(getContext());
                mNetworkSpeedSwitch.setChecked(!isOpen);
                NetTrafficUtils.setNetworkRateShow(getContext(), !isOpen);
                trackNetworkSpeedDisplayOn(!isOpen);
            } else if (key.equals(getString(R.string.key_data_saver))) {
                // Flips from the live data saver state and sends the new value through
                // onPreferenceChange, so clicks get the same hotspot confirmation and event.
                boolean isOpen = NetManagermentUtils.getInstance(HeartyServiceApp.getDefault()).isDataSaverEnabled();
                mDataSaverSwitch.setChecked(!isOpen);
                onPreferenceChange(preference, !isOpen);
            }
        }

        return false;
    }

    // Reads the hidden hotspot state through reflection.
    private boolean isWifiApOpen(Context context) {
        // Finds getWifiApState and the WIFI_AP_STATE_ENABLED constant on the manager's runtime
        // class and counts the hotspot as open only when the two values are equal.
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getDeclaredMethod searches only the class itself, not its superclasses.
            Method method = manager.getClass().getDeclaredMethod("getWifiApState");
            int state = (int) method.invoke(manager);
            Field field = manager.getClass().getDeclaredField("WIFI_AP_STATE_ENABLED");
            int value = (int) field.get(manager);
            return state == value;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Any lookup or invoke failure is printed and treated as hotspot off, so data saver is
        // then enabled without the dialog.
        return false;
    }

    /**
     * Only called with onOff true. OK enables data saver, while Cancel and dismissal uncheck the
     * switch without changing the setting.
     */
    private void showDialog(boolean onOff) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.wifi_ap_close_title_prompt)
                .setMessage(R.string.wifi_ap_close_content_prompt)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Applies the pending value only when the user confirms.
                        NetManagermentUtils.getInstance(HeartyServiceApp.getDefault()).setDataSaverEnabled(onOff);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // onPreferenceChange returned true, so the checkbox was already accepted
                        // as on and has to be unchecked by hand.
                        mDataSaverSwitch.setChecked(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        // Cancelling the dialog, for example with the back key, is handled the
                        // same as the Cancel button.
                        mDataSaverSwitch.setChecked(false);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
