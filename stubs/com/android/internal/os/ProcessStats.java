// Stand-in for the older framework's com.android.internal.os.ProcessStats (android-all 15 has it only as ProcessCpuTracker); MainSpeedingActivity only declares a field of it.
package com.android.internal.os;

public class ProcessStats {
}
