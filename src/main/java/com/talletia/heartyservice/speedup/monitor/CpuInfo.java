package com.talletia.heartyservice.speedup.monitor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * CPU use of one process (or, with pid 0, of the whole device) between two samples, read from
 * /proc/stat and /proc/[pid]/stat. The first sample gives 0.
 */
public class CpuInfo {
    private final int pid;
    private long lastProcessTime = -1;
    private long lastTotalTime = -1;
    private long lastSystemTime = -1;

    public CpuInfo(int pid) {
        this.pid = pid;
    }

    /** Per cent of all CPU time the process used since the last call, as "12.50". */
    public String getProcessCpuRatio() {
        long total = readTotalCpu()[0];
        long process = getProcessCpuTime(pid);
        float ratio = 0;
        if (lastTotalTime >= 0 && total > lastTotalTime) {
            ratio = 100f * (process - lastProcessTime) / (total - lastTotalTime);
        }
        lastProcessTime = process;
        lastTotalTime = total;
        return String.format(Locale.US, "%.2f", ratio);
    }

    /** Per cent of CPU time spent in user and in system code since the last call. */
    public String[] getTotalCpuRatio() {
        long[] cpu = readTotalCpu();
        float user = 0;
        float system = 0;
        if (lastTotalTime >= 0 && cpu[0] > lastTotalTime) {
            user = 100f * (cpu[1] - lastProcessTime) / (cpu[0] - lastTotalTime);
            system = 100f * (cpu[2] - lastSystemTime) / (cpu[0] - lastTotalTime);
        }
        lastTotalTime = cpu[0];
        lastProcessTime = cpu[1];
        lastSystemTime = cpu[2];
        return new String[] { String.format(Locale.US, "%.2f", user), String.format(Locale.US, "%.2f", system) };
    }

    /** Jiffies used by the process so far (user plus system), 0 when it cannot be read. */
    public static long getProcessCpuTime(int pid) {
        String line = readLine("/proc/" + pid + "/stat");
        if (line == null || line.lastIndexOf(')') < 0) {
            return 0;
        }
        String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
        try {
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Total, user (user plus nice) and system jiffies of the device. */
    static long[] readTotalCpu() {
        long[] cpu = new long[3];
        String line = readLine("/proc/stat");
        if (line == null) {
            return cpu;
        }
        String[] fields = line.trim().split("\\s+");
        for (int i = 1; i < fields.length; i++) {
            try {
                long value = Long.parseLong(fields[i]);
                cpu[0] += value;
                if (i <= 2) {
                    cpu[1] += value;
                } else if (i == 3) {
                    cpu[2] += value;
                }
            } catch (NumberFormatException e) {
                break;
            }
        }
        return cpu;
    }

    private static String readLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
