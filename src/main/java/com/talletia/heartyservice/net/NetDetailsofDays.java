/*
 * Shows one row per date with that day's mobile data use, and opens a per-day detail screen when a
 * row is tapped. onCreate builds the list with an empty adapter. Each onResume queues a one-shot
 * idle handler, and that handler calls updateUI. updateUI reads the closing day for the data SIM
 * and gets its dates from NetTrafficUtils. It then looks up each date's traffic, formats it as
 * megabytes and refills the adapter.
 */
package com.talletia.heartyservice.net;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.DateInfo;
import com.talletia.heartyservice.msim.SimManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose list rows are DataItem objects rendered by MySimpleAdapter.
 */
public class NetDetailsofDays extends AbstractHeartyActivity {
    private ListView mListView = null;

    MySimpleAdapter mAdapter;
    /**
     * Working list rebuilt by updateUI and then copied into the adapter in one addAll call.
     */
    ArrayList<DataItem> mData = new ArrayList<DataItem>();
    private NetTrafficSettingDatas mNetSettingDatas;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.net_traffic_details_of_days_layout);

        initActionBar(getString(R.string.net_traffic_details_of_days), null);

        mListView = (ListView) findViewById(R.id.list);

        // The adapter starts empty; rows arrive only when the idle handler runs updateUI.
        mAdapter = new MySimpleAdapter(this,
                R.layout.net_traffic_details_of_days_item);

        mListView.setAdapter(mAdapter);
        // Must be set before updateUI runs, which reads the closing day from it.
        mNetSettingDatas=NetTrafficSettingDatas.getInstance(this);
    }

    @Override
    protected void initActionBar(String title, Drawable icon) {
        actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(icon);
        actionBar.setNavigationMode(8);
        // The one-argument call replaces all display options with title only; the masked call
        // below then sets just the home-as-up bit and leaves the title on.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Deferring the traffic queries until the queue is idle lets the screen draw first; a new
        // handler is added on every resume, so returning to the screen refreshes the list once
        // more.
        Looper.myQueue().addIdleHandler(new Idler());
    }

    private void updateUI() {
        long used = 0;
        
        // get closing day
        int currentSim = -1;
        // On a single-SIM device currentSim stays -1 and is passed unchanged to the settings and
        // traffic lookups.
        if (SimManager.getInstance().isMultiSim()) {
            currentSim = SimManager.getInstance().getDataSim();
        }

        int calDay = mNetSettingDatas.getCorrectionConfigClosingDay(currentSim);

        // Both lists are cleared so a repeated resume does not append duplicate rows.
        mData.clear();
        mAdapter.clear();

        NetTrafficUtils util = NetTrafficUtils.getInstance(this);

        List<DateInfo> dateInfos = util.generateDateInfo(calDay);
        // Walks the dates from last to first, so the list reverses generateDateInfo's order: dates
        // [a, b, c] become rows c, b, a.
        for (int i = dateInfos.size(); i > 0; i--) {
            DateInfo date = dateInfos.get(i - 1);
            // get month minus one because the calendar class's month number is from 0 to 11
            used = util.getTrafficUsedByDate(currentSim, date.getYear(), date.getMonth() - 1, date.getDay());
            String sUsed = util.getTrafficDisplayString(util.convertBytes(used,
                    NetTrafficUtils.CONVERT_TYPE_M));

            mData.add(new DataItem(date, sUsed));
        }
        mAdapter.addAll(mData);
    }

    private final class Idler implements MessageQueue.IdleHandler {

        @Override
        public final boolean queueIdle() {
            updateUI();
            // Returning false removes this handler after its single run.
            return false;
        }
    }

    private class MySimpleAdapter extends ArrayAdapter<DataItem> {
        private int mResource;
        private LayoutInflater mInflater;

        public MySimpleAdapter(Context c, int resource) {
            super(c, resource);

            // resource ID of custom view
            mResource = resource;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup par) {
            if (convertView == null) {
                convertView = mInflater.inflate(mResource, null);
            }
            TextView date = (TextView) convertView.findViewById(R.id.date);
            TextView used = (TextView) convertView.findViewById(R.id.used);
            DataItem dataItem = getItem(pos);

            // The DateInfo month is shown as stored here, while the traffic query above subtracts
            // one from it.
            String formatedDate = getResources().getString(R.string.date_format_string,dataItem.date.getMonth(), dataItem.date.getDay());
            date.setText(formatedDate);
            used.setText(dataItem.used);
            // The tag lets the click handler read the row's current item at click time, even after
            // the view has been recycled for another position.
            convertView.setTag(dataItem);

            // A new listener is set on each bind and replaces the one from the view's earlier
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            "com.talletia.heartyservice.intent.action.startActivity.NET_STATS_OF_DAY");
                    intent.putExtra("date",
                            ((DataItem) v.getTag()).date.getMonthAndDay());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    private class DataItem {
        public DateInfo date;
        public String used;

        public DataItem() {

        }

        public DataItem(DateInfo date, String used) {
            this.date = date;
            this.used = used;
        }
    }
}
