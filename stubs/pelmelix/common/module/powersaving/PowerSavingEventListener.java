// Stand-in for the security-engine SDK's listener of power events (battery, charging, radios going on or off; the flag tells whether power saving made the change).
package pelmelix.common.module.powersaving;

import android.content.Intent;

public interface PowerSavingEventListener {
    void onBatteryLevelChanged(Intent intent);

    void onStartBatteryCharging(Intent intent);

    void onStopBatteryCharging(Intent intent);

    void onFinishBatteryCharging(Intent intent);

    void onOpenWifi(boolean flag);

    void onCloseWifi(boolean flag);

    void onOpenMobileNetwork(boolean flag);

    void onCloseMobileNetwork(boolean flag);

    void onOpenBlueTooth(boolean flag);

    void onCloseBlueTooth(boolean flag);
}
