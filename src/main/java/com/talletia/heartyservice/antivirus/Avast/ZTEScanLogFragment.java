/*
 * Shows the saved virus scan history as a two-line list and lets the user wipe it. onCreate builds
 * the AScanInfoDao, and every onResume reloads its records into mRecordData. init then turns each
 * record into a row map with keys "record" and "title", and a fresh SimpleAdapter binds those keys
 * to the two text views. When the list is empty, the list view is hidden and the empty-state views
 * are shown instead. The clear button deletes all reports through the DAO, then calls onResume
 * directly so the same reload path redraws the screen.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.QScanInfoDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZTEScanLogFragment extends Fragment {
    private Context mContext;

    private ListView mListView;
    private TextView noVirusRecord;
    private View scanNothing;

    /**
     * Raw records from AScanInfoDao.getVirusRecord; init reads each entry's "scanDate" key and
     * passes the whole map to QScanInfoDao.getVirusRecordString.
     */
    private List<Map<String, Object>> mRecordData;
    /**
     * Row maps handed to the SimpleAdapter; this same list instance is cleared and refilled on
     * every reload rather than replaced.
     */
    private List<Map<String, Object>> mListdata = new ArrayList<Map<String, Object>>();
    private Button cleanButton;
    private LinearLayout mLean;
    private AScanInfoDao mAScanInfoDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // 病毒记录
        mAScanInfoDao = new AScanInfoDao(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.scan_log, container, false);
        mListView = (ListView) containerView.findViewById(R.id.scan_log_listView);
        noVirusRecord = (TextView) containerView.findViewById(R.id.emptyTxt);
        cleanButton = (Button) containerView.findViewById(R.id.clean_record);
        scanNothing = containerView.findViewById(R.id.scan_nothing);
        // Attached as soon as the view is built, so the clear action works before the first resume
        // has filled the list.
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doCleanLog();
            }
        });
        return containerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run before init, which reads mRecordData; the DAO is created in onCreate, so it
        // exists by the time the fragment resumes.
        mRecordData = mAScanInfoDao.getVirusRecord();
        init();
        SimpleAdapter adapter = new SimpleAdapter(mContext, mListdata,
                R.layout.two_text_in_tow_line, new String[] {"record", "title"},
                new int[] {R.id.up_text1, R.id.buttom_text2});
        mListView.setAdapter(adapter);
        // Decided after init, so a zero-size list, for example right after doCleanLog, shows the
        // empty text and the scanNothing view.
        if(mListdata.size() == 0) {
            mListView.setVisibility(View.GONE);
            noVirusRecord.setVisibility(View.VISIBLE);
            scanNothing.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            noVirusRecord.setVisibility(View.GONE);
            scanNothing.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化数据
     */
    private void init() {
        mListdata.clear();
        for (int i = 0; i < mRecordData.size(); i++) {
            Map<String, Object> tempData = mRecordData.get(i);
            Map<String, Object> item = new HashMap<String, Object>();
            // Each record must carry a "scanDate" value, since toString is called on it directly;
            // the result becomes the row's lower line through the "title" key.
            String title = (mRecordData.get(i).get("scanDate")).toString();
            item.put("title", title);
            // The upper line is the scan_report string followed by the summary text built from the
            // record's map.
            item.put("record",
                    getResources().getString(R.string.scan_report)
                            + QScanInfoDao.getVirusRecordString(tempData));
            mListdata.add(item);
        }
    }

    /**
     * 清空日志
     */
    private void doCleanLog() {
        // 如果mAScanInfoDao为空，需要重新new出来
        if (mAScanInfoDao == null) {
            mAScanInfoDao = new AScanInfoDao(mContext);
        }
        // 清空所有报告
        mAScanInfoDao.removeAllReports();
        // 刷新列表
        onResume();
    }
}
