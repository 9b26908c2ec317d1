/*
 * Listener for monitor results: running programs, CPU usage text with a flag, and memory figures.
 */
package com.talletia.heartyservice.speedup.monitor;

import java.util.Collection;

public interface OnMonitorCallback {
    void onMonitorUpdate(Collection<Programe> runningPrograme);

    void onMonitorCpuUpdate(String cpuUsage, String flag);

    void onMonitorMemoryUpdate(long availMemory, long percentMemory);
}
