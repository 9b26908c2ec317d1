/*
 * Static switches for Wi-Fi, Bluetooth and mobile data. Wi-Fi calls go through a WifiManager that
 * is fetched once from the application and cached. Bluetooth calls fetch the default adapter each
 * time, and mobile data is passed to PortFunction. Failures are caught and printed, and the query
 * methods and setBluetoothEnabled then report false.
 */
package com.talletia.heartyservice.common.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class DeviceTools {
    private static WifiManager sWifiManager = null;

    /**
     * Synchronized so threads racing on the first call fetch the manager once. After that the
     * cached manager is reused for the life of the process.
     */
    public synchronized static void 
    init() {
        if (sWifiManager == null) {
            sWifiManager = (WifiManager) HeartyServiceApp.getApplication().getSystemService(
                    Context.WIFI_SERVICE);
        }
    }

    public static boolean isWifiEnabled() {
        boolean result = false;
        try {
            init();
            // Any exception, including one from the lookup in init, is printed and reported as
            // false, the same as Wi-Fi being off.
            result = sWifiManager.isWifiEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setWifiEnabled(boolean enable) {
        try {
            init();
            sWifiManager.setWifiEnabled(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isBluetoothEnable() {
        boolean result = false;
        try{
            // getDefaultAdapter returns null on a device without Bluetooth. The resulting
            // exception is caught, so such a device reads as disabled.
            BluetoothAdapter mAdapter = BluetoothAdapter.
                          getDefaultAdapter();
            result = mAdapter.isEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean setBluetoothEnabled(boolean enable) {
        boolean result = false;
        try {
            BluetoothAdapter mAdapter = BluetoothAdapter.
                         getDefaultAdapter();
            if (enable) {
                // Returns what enable or disable returns, which tells whether the request was
                // started, not whether the radio has finished switching. Any exception gives
                // false.
                result = mAdapter.enable();
            } else {
                result = mAdapter.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setMobileDataEnabled(boolean enable) {
        PortFunction.setMobileDataEnabled(enable);
    }
}
