/*
 * Lists stored virus scan reports and lets the user delete them all. onCreate creates the
 * QScanInfoDao, and onCreateView inflates the layout and wires the clear button. Every onResume
 * reloads the reports from the DAO, turns each into a two-line row and switches between the list
 * and the empty views. Clearing goes through the same onResume path, so the screen refreshes right
 * after the reports are removed.
 */
package com.talletia.heartyservice.antivirus.Tencent;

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
import com.talletia.mifavor.widget.FragmentZTE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZTEScanLogFragment extends FragmentZTE {

	private LinearLayout mLean;
	/**
	 * Adapter rows, each a map holding "title" (the record's scanDate) and "record" (the report
	 * text). init rebuilds the list in place.
	 */
	private List<Map<String, Object>> mListdata = new ArrayList<Map<String, Object>>();

	private Context mContext;

	private ListView mListView;
	private TextView noVirusRecord;
	private Button cleanButton;

	private QScanInfoDao mQScanInfoDao;
	private List<Map<String, Object>> mRecordData;
	private View scanNothing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mQScanInfoDao = new QScanInfoDao(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View containView = inflater
				.inflate(R.layout.scan_log, container, false);
		mListView = (ListView) containView.findViewById(R.id.scan_log_listView);
		noVirusRecord = (TextView) containView.findViewById(R.id.emptyTxt);
		cleanButton = (Button) containView.findViewById(R.id.clean_record);
		
		setButtonTheme(cleanButton);



		scanNothing = containView.findViewById(R.id.scan_nothing);
		cleanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				doCleanLog();
			}

		});
		return containView;
	}

	@Override
	public void onResume() {
		super.onResume();

		mRecordData = mQScanInfoDao.getVirusRecord();
		init();
		// The "record" key feeds up_text1 and "title" feeds buttom_text2, so the report text is
		// the top line and the date the bottom one. A fresh adapter is set on each resume.
		SimpleAdapter adapter = new SimpleAdapter(mContext,
				mListdata, R.layout.two_text_in_tow_line, new String[] {
						"record", "title" }, new int[] { R.id.up_text1,
						R.id.buttom_text2 });
		mListView.setAdapter(adapter);

		if (mListdata.size() == 0) {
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
	 * Init data
	 */
	private void init() {
		// Cleared first because this list outlives each resume; without it every resume would
		// append duplicate rows. mRecordData must already be loaded, as onResume does just before
		// calling this.
		mListdata.clear();
		for (int i = 0; i < mRecordData.size(); i++) {
			Map<String, Object> tempData = mRecordData.get(i);
			Map<String, Object> item = new HashMap<String, Object>();
			String title = mRecordData.get(i).get("scanDate").toString();
			item.put("title", title);
			item.put("record", getResources().getString(R.string.scan_report)
					+ QScanInfoDao.getVirusRecordString(tempData));
			mListdata.add(item);
		}
	}

	private void doCleanLog() {
		if (mQScanInfoDao == null) {
			mQScanInfoDao = new QScanInfoDao(mContext);
		}
		mQScanInfoDao.removeAllReports();
		// Reruns the resume logic to reload the now-empty record list and show the empty views.
		onResume();
	}
}
