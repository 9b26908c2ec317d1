/*
 * Lists the running apps, system apps included, ordered by the CPU time each has used since it
 * started. The times are read once in onCreate, so the list is a snapshot that does not refresh.
 */
package com.talletia.heartyservice.speedup.batteryInfo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talletia.heartyservice.speedup.monitor.CpuInfo;
import com.talletia.heartyservice.speedup.monitor.ProcessInfo;
import com.talletia.heartyservice.speedup.monitor.Programe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Power ranking: the running apps, those that used the most CPU time first.
 */
public class BatteryTopActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument leaves system apps in the list, matching EmmageeService's
        // ignoreSystemapp flag when that flag is off.
        List<Programe> processList = new ProcessInfo().getRunningProcess(this, false);
        final List<Long> cpuTimes = new ArrayList<Long>();
        for (Programe programe : processList) {
            // cpuTimes.get(i) belongs to processList.get(i). A process whose stat file cannot be
            // read counts as 0 and sorts last.
            cpuTimes.add(CpuInfo.getProcessCpuTime(programe.getPid()));
        }
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < processList.size(); i++) {
            order.add(i);
        }
        // Sorting indexes instead of processes keeps the two lists aligned. Comparing another to
        // one gives descending order, and Collections.sort is stable, so ties keep process order.
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer one, Integer another) {
                return cpuTimes.get(another).compareTo(cpuTimes.get(one));
            }
        });
        List<String> rows = new ArrayList<String>();
        for (int i : order) {
            // Integer division of jiffies by 100, so 1234 jiffies shows as "12 s".
            rows.add(processList.get(i).getProcessLabel() + "  " + cpuTimes.get(i) / 100 + " s");
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(listView);
    }
}
