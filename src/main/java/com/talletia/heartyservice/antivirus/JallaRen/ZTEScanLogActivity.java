/*
 * Shows the stored antivirus scan reports as a two-line list and lets the user erase them from the
 * options menu. Each resume reads the reports from AntiVirusAdapter through getVirusRecord into
 * raw maps. init then turns those maps into title and summary strings in mListdata, and a new
 * SimpleAdapter binds them. An empty list swaps the ListView for the empty-text view. The
 * clean-log menu item is offered only while mListdata has rows; after the user confirms, the
 * reports are cleared and onResume runs again to redraw.
 */
package com.talletia.heartyservice.antivirus.JallaRen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jallaren.security.adapter.AntiVirusAdapter;
import com.jallaren.security.adapter.ScanReport;
import com.talletia.heartyservice.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZTEScanLogActivity extends Activity {

	private Context mContext;

	/**
	 * Raw per-report maps keyed "_id", "ScanType", "ScanTime", "Risk", "Cured", "Virus" and
	 * "NotDeal", rebuilt on every resume.
	 */
	private List<Map<String, Object>> mRecordData;

	// ListView
	private ListView mListView;
	/**
	 * Display rows holding only the "title" and "record" keys; init clears and refills this same
	 * list object rather than replacing it.
	 */
	private List<Map<String, Object>> mListdata = new ArrayList<Map<String, Object>>();
	private LinearLayout mLean;
	private TextView noVirusRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.scan_log);

		mListView = (ListView) findViewById(R.id.scan_log_listView);

		noVirusRecord = (TextView) findViewById(R.id.emptyTxt);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means that returning to the screen, or doCleanLog
		// calling onResume, always shows the current reports.
		mRecordData = getVirusRecord();
		init();
		SimpleAdapter adapter = new SimpleAdapter(mContext, mListdata,
				R.layout.two_text_in_tow_line, new String[] { "title", "record" },
				new int[] { R.id.up_text1, R.id.buttom_text2 });
		mListView.setAdapter(adapter);

		if (mListdata.size() == 0) {
			mListView.setVisibility(View.GONE);
			noVirusRecord.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			noVirusRecord.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies the fields of each ScanReport into its own map in report order; an empty report list
	 * yields an empty list.
	 */
	private List<Map<String, Object>> getVirusRecord() {
		List<ScanReport> reports = AntiVirusAdapter.getAllScanResult(mContext);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> item = new HashMap<String, Object>();
		for (int i = 0; i < reports.size(); i++) {
			item = new HashMap<String, Object>();
			ScanReport report = reports.get(i);
			item.put("_id", report.mId);
			item.put("ScanType", report.mType);
			item.put("ScanTime", report.mTime);
			item.put("Risk", report.mRiskFound);
			item.put("Cured", report.mVirusCured);
			item.put("Virus", report.mVirusFound);
			item.put("NotDeal", report.mWaitingDealing);
			list.add(item);
		}
		return list;
	}

	private void init() {
		mListdata.clear();

		for (int i = 0; i < mRecordData.size(); i++) {
			Map<String, Object> tempData = mRecordData.get(i);
			// Unboxing cast; a scan type of 1 is labelled as an overall scan and any other value
			// as a quick scan.
			int mode = (Integer) tempData.get("ScanType");
			String modeString;
			if (mode == 1) {
				modeString = getString(R.string.overall_scan);
			} else {
				modeString = getString(R.string.quick_scan);
			}
			Map<String, Object> item = new HashMap<String, Object>();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// ScanTime is treated as epoch milliseconds and formatted to minute precision in the
			// device's default time zone.
			String date = format.format((Long) tempData.get("ScanTime"));
			String title = String.format(mContext.getResources().getString(
					R.string.show_report_title), date);
			// The summary format receives the mode name, then the virus, risk, cured and not-dealt
			// counts in that order, so its placeholders must follow that order.
			String record = String.format(mContext.getResources().getString(
					R.string.show_report_summary), modeString, tempData
					.get("Virus"), tempData.get("Risk"), tempData.get("Cured"),
					tempData.get("NotDeal"));
			item.put("title", title);
			item.put("record", record);
			mListdata.add(item);
		}

	}

	private void clickCleanLog() {

		DialogInterface.OnClickListener braConfirmListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doCleanLog();

			}

		};
		AlertDialog.Builder builder = AntiVirusAdapter.getAlertDialogBuilderDisableSearch(this)
				.setTitle(R.string.text_clean_log)
				.setMessage(R.string.show_tips).setPositiveButton(
						android.R.string.ok, braConfirmListener).setNegativeButton(
						android.R.string.cancel, null);
		builder.show();
	}

	private void doCleanLog() {
		AntiVirusAdapter.clearAllScanResult(mContext);
		// Calling onResume directly reloads the now-empty report list and rebuilds the adapter, so
		// the empty text appears.
		this.onResume();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is prepared, so the item disappears once the log is
		// empty.
		menu.clear();
		if (null != mListdata && mListdata.size() > 0) {
			// Item id 1 is the value onOptionsItemSelected matches to open the confirmation
			// dialog.
			menu.add(0, 1, 0, R.string.text_clean_log);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			clickCleanLog();
			break;
		default:
			break;
		}
		return true;
	}

}
