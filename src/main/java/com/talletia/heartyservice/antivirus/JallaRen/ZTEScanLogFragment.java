/*
 * Shows the antivirus scan history as a list and lets the user erase it. On each resume,
 * getVirusRecord copies every ScanReport from AntiVirusAdapter into a keyed map and stores the
 * list in mRecordData; init then turns each map into a pair of display strings in mListdata, which
 * a SimpleAdapter binds to the ListView. The clear button wipes the stored results and calls
 * onResume again, so the list is rebuilt from the now-empty store and the empty-state views
 * appear.
 */
package com.talletia.heartyservice.antivirus.JallaRen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jallaren.security.adapter.AntiVirusAdapter;
import com.jallaren.security.adapter.ScanReport;
import com.talletia.heartyservice.R;
import com.talletia.mifavor.widget.FragmentZTE;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZTEScanLogFragment extends FragmentZTE {

    private Context mContext;
    /**
     * Reused across resumes; init clears it before refilling, so rows are not duplicated.
     */
    private List<Map<String, Object>> mListdata = new ArrayList<Map<String, Object>>();
    private ListView mListView;
    private TextView noVirusRecord;
    private Button cleanButton;
    /**
     * Raw per-report maps keyed by "_id", "ScanType", "ScanTime", "Risk", "Cured", "Virus" and
     * "NotDeal"; init reads them by these exact keys.
     */
    private List<Map<String, Object>> mRecordData;
    private LinearLayout mLean;
    private View scanNothing;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Kept for the adapter calls, string lookups and list adapter used later in onResume and
        // init.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = mInflater.inflate(R.layout.scan_log, container, false);
        mListView = (ListView) v.findViewById(R.id.scan_log_listView);
        noVirusRecord = (TextView) v.findViewById(R.id.emptyTxt);
        cleanButton = (Button)v.findViewById(R.id.clean_record);
        setButtonTheme(cleanButton);
        scanNothing=v.findViewById(R.id.scan_nothing);
        // A click erases every stored scan result and then refreshes the list through doCleanLog.
        cleanButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doCleanLog();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run before init, which reads mRecordData.
        mRecordData = getVirusRecord();
        init();
        // "record" goes to the upper text view and "title" to the lower one, so the summary sits
        // above the timestamp line.
        SimpleAdapter ListAdapter = new SimpleAdapter(mContext, mListdata,
                R.layout.two_text_in_tow_line, new String[] { "record",
                        "title" }, new int[] { R.id.up_text1,
                        R.id.buttom_text2 });
        mListView.setAdapter(ListAdapter);
        // An empty store hides the list and shows both empty-state views; otherwise the reverse.
        if (mListdata.size() == 0) {// no results
            mListView.setVisibility(View.GONE);
            noVirusRecord.setVisibility(View.VISIBLE);
            scanNothing.setVisibility(View.VISIBLE);

        } else {// have results
            mListView.setVisibility(View.VISIBLE);
            noVirusRecord.setVisibility(View.GONE);
            scanNothing.setVisibility(View.GONE);

        }
    }

    private List<Map<String, Object>> getVirusRecord() {
        List<ScanReport> ScanReport = AntiVirusAdapter
                .getAllScanResult(mContext);
        List<Map<String, Object>> mListOfScanRecord = new ArrayList<Map<String, Object>>();
        Map<String, Object> mMapOfScanRecord = new HashMap<String, Object>();
        for (int index = 0; index < ScanReport.size(); index++) {
            // A fresh map for each report keeps entries from sharing one map.
            mMapOfScanRecord = new HashMap<String, Object>();
            ScanReport mReport = ScanReport.get(index);
            mMapOfScanRecord.put("_id", mReport.mId);// 记录扫描记录的id
            mMapOfScanRecord.put("ScanType", mReport.mType);// 记录扫描记录的type，0为快速扫，1为全盘扫
            mMapOfScanRecord.put("ScanTime", mReport.mTime);// 记录扫描记录的时间
            mMapOfScanRecord.put("Risk", mReport.mRiskFound);// 记录扫描记录的风险
            mMapOfScanRecord.put("Cured", mReport.mVirusCured);// 记录扫描记录的修复风险
            mMapOfScanRecord.put("Virus", mReport.mVirusFound);// 记录扫描记录的病毒数
            // Count of findings still waiting to be dealt with.
            mMapOfScanRecord.put("NotDeal", mReport.mWaitingDealing);
            mListOfScanRecord.add(mMapOfScanRecord);
        }
        return mListOfScanRecord;
    }


    private void init() {
        mListdata.clear();
        for (int i = 0; i < mRecordData.size(); i++) {
            Map<String, Object> mTempData = mRecordData.get(i);

            String ScanType;
            // The cast unboxes the stored Integer; only 1 gets the overall label, so 0 or 2 both
            // show as a quick scan.
            int mtype = (Integer) mTempData.get("ScanType");
            if (mtype == 1) {
                ScanType = getString(R.string.overall_scan);
            } else {
                ScanType = getString(R.string.quick_scan);
            }

            Map<String, Object> mMap = new HashMap<String, Object>();
            // Minute precision, no seconds; format accepts a Date or a Number of milliseconds and
            // throws IllegalArgumentException for other types.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm");
            String timeStr = simpleDateFormat
                    .format(mTempData.get("ScanTime"));// 更改时间格式
            // The title resource is a format string taking the timestamp as its only argument.
            timeStr = String.format(mContext.getResources().getString(
                    R.string.show_report_title), timeStr);
            // Arguments are passed in order: scan type label, virus, risk, cured and not-dealt
            // counts, matching the summary resource's placeholders.
            String ScanRecordString = String.format(mContext.getResources()
                    .getString(R.string.show_report_summary), ScanType,
                    mTempData.get("Virus"), mTempData.get("Risk"),
                    mTempData.get("Cured"), mTempData.get("NotDeal"));
            mMap.put("title", timeStr);
            mMap.put("record", getResources().getString(R.string.scan_report)+ScanRecordString);
            mListdata.add(mMap);
        }
    }

    private void clickCleanLog() {
        DialogInterface.OnClickListener dummy = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doCleanLog();
            }
        };
        // The OK button runs doCleanLog through the listener above; Cancel passes null, so it only
        // closes the dialog.
        AlertDialog.Builder builder = AntiVirusAdapter
                .getAlertDialogBuilderDisableSearch(mContext).setTitle(
                        R.string.text_clean_log);
        builder.setMessage(R.string.show_tips).setPositiveButton(
                android.R.string.ok, dummy).setNegativeButton(
                android.R.string.cancel, null);
        builder.show();
    }

    private void doCleanLog() {
        AntiVirusAdapter.clearAllScanResult(mContext);
        // Calling onResume directly re-reads the emptied store and rebuilds the adapter and
        // visibility.
        onResume();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item, so this fragment shows no options menu entries.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }
        // Every item is reported as handled, without any action.
        return true;
    }

}
