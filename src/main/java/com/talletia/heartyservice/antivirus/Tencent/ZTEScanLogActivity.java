/*
 * Shows stored virus scan reports as a two-line list and lets the user erase them. onCreate finds
 * the views and wires the single button once. onResume reloads records from QScanInfoDao each time
 * the screen appears, rebuilds the display rows through init, and switches between the list and
 * the empty views. The button clears all reports and refreshes when records exist, or closes the
 * screen when there are none, so onResume keeps its label in step with that choice.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZTEScanLogActivity extends AbstractHeartyActivity {
    
    private Context mContext;
    private ListView mListView;
    private LinearLayout mLean;
    private TextView noVirusRecord;
    private View scanNothing;
    /**
     * Raw rows from the DAO, replaced on every onResume; while it is still null the click handler
     * does nothing.
     */
    private List<Map<String, Object>> mRecordData;
    /**
     * Display rows derived from mRecordData by init, each holding the "title" and "record" keys
     * that the adapter binds to the two text views.
     */
    private List<Map<String, Object>> mListdata = new ArrayList<Map<String, Object>>();
    private QScanInfoDao mQScanInfoDao;
    private Button cleanButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_log);
        initActionBar(getString(R.string.virus_log_label), null);
        mQScanInfoDao = new QScanInfoDao(this);
        mListView = (ListView) findViewById(R.id.scan_log_listView);
        noVirusRecord = (TextView) findViewById(R.id.emptyTxt);
        scanNothing = findViewById(R.id.scan_nothing);
        // scan_log's clean_record is the Button that the engines' log fragments also cast it to
        cleanButton = (Button)findViewById(R.id.clean_record);
        cleanButton.setText(R.string.clean_permission_record);
        cleanButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                if (mRecordData != null) {
                    if (mRecordData.size() > 0) {
                        doCleanLog();
                    } else {
                        finish();
                    }
                }
            }
            
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mRecordData = mQScanInfoDao.getVirusRecord();
        // Label follows the same test the click handler uses, so an empty log shows a back label
        // and clicking it finishes.
        if (mRecordData.size() == 0) {
            cleanButton.setText(R.string.zte_back);
        } else {
            cleanButton.setText(R.string.clean_permission_record);
        }
        init();
        // A new adapter is made on each resume but reads the same mListdata list that init has
        // just refilled.
        SimpleAdapter adapter = new SimpleAdapter(this, mListdata,
                R.layout.two_text_in_tow_line, new String[] { "record","title" },
                new int[] { R.id.up_text1,R.id.buttom_text2 });
        mListView.setAdapter(adapter);
        if(mListdata.size()==0){
            mListView.setVisibility(View.GONE);
            noVirusRecord.setVisibility(View.VISIBLE);
            scanNothing.setVisibility(View.VISIBLE);
        }else{
            mListView.setVisibility(View.VISIBLE);
            noVirusRecord.setVisibility(View.GONE);
            scanNothing.setVisibility(View.GONE);
        }
    }
    
    private void init() {
        // Clearing first keeps repeated resumes from stacking duplicate rows.
        mListdata.clear();
        Map<String, Object> tempData;
        Map<String, Object> item;
        for(int i = 0; i < mRecordData.size();i++) {
        	tempData = mRecordData.get(i);
     		item = new HashMap<String, Object>();
            // Title comes from the record's "scanDate" value via toString.
            String title= mRecordData.get(i).get("scanDate").toString();
            item.put("title", title);
            // Row text is the scan_report string followed by the DAO's summary of this record.
            item.put("record", getResources().getString(R.string.scan_report)+QScanInfoDao.getVirusRecordString(tempData));
            mListdata.add(item);
     	}
    }
    
    private void doCleanLog() {
        if (mQScanInfoDao == null) {
            mQScanInfoDao = new QScanInfoDao(this);
        }
        mQScanInfoDao.removeAllReports();
        // Calling onResume directly reloads the now-empty data, sets the back label and shows the
        // empty views, so the next click closes the screen.
        onResume();
    }
}
