// Stand-in for the framework's hidden BatteryStatsImpl (absent from android-all 15); PortFunction only names the type and reaches its methods by reflection.
package com.android.internal.os;

import android.os.BatteryStats;

public abstract class BatteryStatsImpl extends BatteryStats {
}
