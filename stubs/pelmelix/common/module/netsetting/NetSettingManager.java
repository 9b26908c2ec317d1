// Stand-in for the security-engine SDK's network switches, done for real through the system services: Wi-Fi, mobile data and Bluetooth on and off.
package pelmelix.common.module.netsetting;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import pelmelix.common.creator.BaseManagerC;

public class NetSettingManager extends BaseManagerC {
    private Context mContext;

    @Override
    public void onCreate(Context context) {
        mContext = context;
    }

    @Override
    public int getSingletonType() {
        return 1;
    }

    private WifiManager wifi() {
        return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public boolean isWifiEnabled() {
        return wifi().isWifiEnabled();
    }

    public void setWifiEnabled(boolean enabled) {
        wifi().setWifiEnabled(enabled);
    }

    public boolean getMobileDataConnectivity() {
        return telephony().isDataEnabled();
    }

    public void setMobileDataConnectivity(boolean enabled) {
        telephony().setDataEnabled(enabled);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    public void disableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.disable();
        }
    }
}
