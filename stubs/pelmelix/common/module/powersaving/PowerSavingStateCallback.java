// Stand-in for the security-engine SDK's power-event receiver: turns the system's battery, radio and screen broadcasts into PowerSavingEventListener calls, and runs Bluetooth's auto close while the screen is off.
package pelmelix.common.module.powersaving;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

abstract class PowerSavingStateCallback extends BroadcastReceiver implements PowerSavingEventListener {
    /** Set when power saving switched the radio itself; reported with its next change, then cleared. */
    static volatile boolean wifiToggled;
    static volatile boolean mobileDataToggled;
    static volatile boolean bluetoothToggled;
    static volatile boolean bluetoothAutoClosed;
    /** Percent, from the last battery broadcast; -1 before one came. */
    static volatile int batteryLevel = -1;

    private int lastPlugged = -1;
    private boolean fullReported;
    private Boolean mobileConnected;

    public abstract boolean isConfigEnabled();

    public abstract PowerSavingConfig getPowerSavingConfig();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            onBattery(intent);
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_DISABLED) {
                boolean flag = wifiToggled;
                wifiToggled = false;
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    onOpenWifi(flag);
                } else {
                    onCloseWifi(flag);
                }
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                boolean flag = bluetoothToggled;
                bluetoothToggled = false;
                onOpenBlueTooth(flag);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                boolean flag = bluetoothToggled || bluetoothAutoClosed;
                bluetoothToggled = false;
                bluetoothAutoClosed = false;
                onCloseBlueTooth(flag);
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean connected = mobile != null && mobile.isConnected();
            if (mobileConnected != null && mobileConnected != connected) {
                boolean flag = mobileDataToggled;
                mobileDataToggled = false;
                if (connected) {
                    onOpenMobileNetwork(flag);
                } else {
                    onCloseMobileNetwork(flag);
                }
            }
            mobileConnected = connected;
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            PowerSavingConfig config = getPowerSavingConfig();
            if (isConfigEnabled() && config != null && config.mBlueToothAutoCloseCondition != 0) {
                BlueToothHelper.getInstance(context).startAutoClose(config);
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            BlueToothHelper.getInstance(context).stopAutoClose();
        }
    }

    /** The first broadcast only records the state; later ones report level and charging changes. */
    private void onBattery(Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int previousLevel = batteryLevel;
        batteryLevel = level;
        if (previousLevel != level) {
            onBatteryLevelChanged(intent);
        }
        if (lastPlugged == 0 && plugged != 0) {
            onStartBatteryCharging(intent);
        } else if (lastPlugged > 0 && plugged == 0) {
            onStopBatteryCharging(intent);
        }
        if (plugged == 0) {
            fullReported = false;
        } else if (status == BatteryManager.BATTERY_STATUS_FULL && !fullReported && lastPlugged != -1) {
            fullReported = true;
            onFinishBatteryCharging(intent);
        }
        lastPlugged = plugged;
    }
}
