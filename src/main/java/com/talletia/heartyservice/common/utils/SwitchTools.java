/*
 * Sets the on/off state of mobile data, Wi-Fi, GPS, Bluetooth and master sync from integer codes
 * where 1 means on. The constructor captures the application context, its content resolver, the
 * Wi-Fi service and the default Bluetooth adapter, which the setters then share.
 * forceSwithingAboutWireless applies all five settings in a fixed order. The mobile-data setter
 * picks a per-subscription or a global route depending on SDK level, multi-SIM and platform.
 */
package com.talletia.heartyservice.common.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.NumberPicker;

import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.msim.SimManager;

import java.util.Formatter;

public class SwitchTools {

	private final static String tag = "SwitchTools";

	private Context mContext;

	private ContentResolver mContentResolver;

	private WifiManager wifiManager;

	private BluetoothAdapter bluetoothAdapter;

	public static boolean DEF_DoNotDisturbSwitch = false;//勿扰模式默认关闭

	public static int DEF_AutoCheckDay = 2;

	public static int DEF_AutoVirusScanDay = 2;

	public static int DEF_AutoNetTrafficAdjustDay = 2;

    /**
     * Reuses one builder, Formatter and argument array across calls, clearing the builder first,
     * so 7 gives "07"; all users of this static instance share that buffer.
     */
    public static final NumberPicker.Formatter TWO_DIGIT_FORMATTER =
            new NumberPicker.Formatter() {
                final StringBuilder mBuilder = new StringBuilder();
                final Formatter mFmt = new Formatter(mBuilder);
                final Object[] mArgs = new Object[1];
                @Override
                public String format(int value) {
                    mArgs[0] = value;
                    mBuilder.delete(0, mBuilder.length());
                    mFmt.format("%02d", mArgs);
                    return mFmt.toString();
                }
            };


	public SwitchTools(Context context) {
		// Only the application context is kept, so the instance does not hold on to the caller's
		// context.
		mContext = context.getApplicationContext();
		mContentResolver = mContext.getContentResolver();
		wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		// getDefaultAdapter may return null on hardware without Bluetooth; setBluetooth's catch
		// then absorbs the resulting exception.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void setNetdate(int netdata) {
		// 2 means the mobile data state is left unchanged
		if (netdata == 2) {
			return;
		}
		setRelNetdate(netdata);
	}

	public void setRelNetdate(int netdata) {

		Log.i(tag, "setRelNetdate___netdata=" + netdata);
		SimManager sm = SimManager.getInstance();
		// The per-subscription call targets the data SIM and is used only on SDK 21–22, on
		// multi-SIM devices, when PortFunction.isQualcommPlat() is true.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				&& (sm.isMultiSim())&&PortFunction.isQualcommPlat()) {

			boolean enable = true;
			// Only 1 enables; 0 and any other code except 2, which setNetdate stops earlier,
			// disable mobile data.
			if (netdata == 1) {
				enable = true;
			} else {
				enable = false;
			}
			PortFunction.setMobileDataEnabled4SubId(sm.getDataSim(), enable);
		} else {
			boolean mobileDataEnable = true;
			if (netdata == 1) {
				mobileDataEnable = true;
			} else {
				mobileDataEnable = false;
			}

			PortFunction.setMobileDataEnabled(mobileDataEnable);
		}

	}

	public void setWifi(int wifi) {
		try {
			// Any value other than 1 turns Wi-Fi off, and failures are only printed.
			wifiManager.setWifiEnabled(wifi == 1 ? true : false);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	private void setGps(int gps) {
		try {
			Settings.Secure.setLocationProviderEnabled(mContentResolver,
					LocationManager.GPS_PROVIDER, gps == 1 ? true : false);
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	public void setBluetooth(int bluetooth) {
		try {
			// Unlike the other setters, codes other than 1 and 0 leave Bluetooth as it is.
			if (bluetooth == 1) {
				bluetoothAdapter.enable();
			} else if (bluetooth == 0) {
				bluetoothAdapter.disable();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	private void setSync(int sync) {
		try {
			// Master sync is a global setting rather than a per-account one, and failures are only
			// printed.
			ContentResolver.setMasterSyncAutomatically(sync == 1 ? true : false);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each setter catches its own exceptions, except the mobile-data one, so a failure in a later
	 * setter does not stop the others.
	 */
	public void forceSwithingAboutWireless(int netdata, int wifi, int gps,
			int bluetooth, int sync) {
		this.setNetdate(netdata);
		this.setWifi(wifi);
		this.setGps(gps);
		this.setBluetooth(bluetooth);
		this.setSync(sync);
	}

}
