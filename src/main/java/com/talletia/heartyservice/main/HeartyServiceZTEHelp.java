package com.talletia.heartyservice.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

/**
 * Bound service with two binder calls. help_1 turns the GPS location provider on through secure
 * settings. help_2 turns mobile data on through the telephony service when data is not already
 * connected. Both catch and print any exception, so a caller gets no error back when a change
 * fails, for example when the needed system permission is missing.
 */
public class HeartyServiceZTEHelp extends Service {
    private static String ZTE_HELP_SERVICE = "android.permission.ZTE_HELP_SERVICE";
    private IZTEHelpService.Stub mBinder = new IZTEHelpService.Stub() {
        @Override
        public void help_1() throws RemoteException {
            try {
                Settings.Secure.setLocationProviderEnabled(getContentResolver(),
                        LocationManager.GPS_PROVIDER, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void help_2() throws RemoteException {
            TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // only acts when mobile data is not connected yet
            if (mTm.getDataState() != TelephonyManager.DATA_CONNECTED) {
                // Fixed at false, so the branch below takes the enable path and mobile data is
                // switched on, not off.
                boolean isEnabled = false;
                try {
                    // Gets the raw telephony binder from ServiceManager and wraps it as ITelephony
                    // to call its data connectivity methods with this package's name.
                    IBinder b = ServiceManager.getService(Context.TELEPHONY_SERVICE);
                    ITelephony telephony = ITelephony.Stub.asInterface(b);
                    if (isEnabled) {
                        telephony.disableDataConnectivity(getPackageName());
                    } else {
                        telephony.enableDataConnectivity(getPackageName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

}
