/*
 * Shows the antivirus home screen: virus database version, last scan time and result, a reminder
 * to scan, and buttons to update the database or start a quick or full scan. onCreate binds the
 * views once, and every onResume reads the latest state from AntiVirusAdapter again. Database
 * updates run through AntiVirusAdapter.updateDB with the mUpdateObserver callback. That callback
 * toggles the static update flag and button, then refreshes the database text. Scans are delegated
 * to ZTEVirusScanningActivity, and the screen refreshes when the user returns.
 */
package com.talletia.heartyservice.antivirus.JallaRen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.security.adapter.AntiVirusAdapter;
import com.jallaren.security.adapter.IUpdateObserver;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.NewCommonDialog;
import com.talletia.heartyservice.common.datatype.NewDialog;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZTEVirusScanActivity extends Activity {
	/**
	 * Static, so it outlives this instance. A recreated screen binds its update button disabled
	 * while an update started earlier is still running.
	 */
	private static boolean mIsUpdatingDB = false;
	/**
	 * True from onCreate until onDestroy. onFinished checks it before touching views, because an
	 * update can finish after the screen is gone.
	 */
	private static boolean mActivityExist;
	private TextView mScanTimeText;
	private TextView mScanResultText;
	private TextView mPoweredByext;
	private TextView mNeedScan;
	private Button mQuickScanBtn;
	private Button mOverallScanBtn;
	private TextView mVirusLib;
	private TextView mNeedUpdate;
	private Context mContext;
	/**
	 * Static, so the observer reaches whichever instance bound it most recently; findViews
	 * reassigns it and onDestroy clears it.
	 */
	private static Button mUpdateBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityExist = true;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.virus_scan);
		
		mContext = this.getApplicationContext();

		findViews();
	}

	/**
	 * Must run after setContentView, because every lookup here reads the inflated virus_scan
	 * layout.
	 */
	private void findViews() {
		mUpdateBtn = (Button) findViewById(R.id.update_btn);

		mUpdateBtn.setOnClickListener(mClickListener);


		if (mIsUpdatingDB) {
			mUpdateBtn.setEnabled(false);
		} else {
			mUpdateBtn.setEnabled(true);
		}
		mQuickScanBtn = (Button) findViewById(R.id.quick_scan_btn);

		mQuickScanBtn.setOnClickListener(mClickListener);

		mOverallScanBtn = (Button) findViewById(R.id.overall_scan_btn);

		mOverallScanBtn.setOnClickListener(mClickListener);

		mScanTimeText = (TextView) findViewById(R.id.scan_time);
		mScanResultText = (TextView) findViewById(R.id.scan_result);

		mPoweredByext = (TextView) findViewById(R.id.powered_by);
		mPoweredByext.setText(mContext.getResources().getString(R.string.nq_powered_by));
		
		mNeedScan = (TextView) findViewById(R.id.need_scan);
		
		ImageView iv=(ImageView) findViewById(R.id.imageView1);
		iv.setImageResource(R.drawable.nq_icon);

		mVirusLib = (TextView) findViewById(R.id.virus_lib_text);
		mNeedUpdate = (TextView) findViewById(R.id.need_update_text);
	}

	/**
	 * Returns true when the database version is 15 or more days older than today, or when the
	 * adapter reports a newer version than the installed one.
	 */
	private boolean isVirusDBExpired() {
		//This is a string with the format yyyyMMdd
		String latestVer = AntiVirusAdapter.getLatestVirusDBVersion(mContext);

		String createDateString = AntiVirusAdapter
				.getCurrentVirusDBVersion(mContext);

		// Both versions are yyyyMMdd strings, so comparing them as strings orders them the same
		// way as comparing the dates.
		boolean flag = latestVer.compareTo(createDateString) > 0;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Date d1 = null;
		Date d2 = new Date();
		long diffDays = 0;

		int year = 0;
		int month = 0;
		int day = 1;

		// A version that is too short throws from substring, and one that is not numeric throws
		// from parseInt; both are RuntimeExceptions and land in the catch.
		try {
			year = Integer.parseInt(createDateString.substring(0, 4));
			month = Integer.parseInt(createDateString.substring(4, 6));
			day = Integer.parseInt(createDateString.substring(6, 8));
		} catch (RuntimeException e) {
			// Day was never reassigned before the failure, so the fallback date is the 1st of
			// month 8 of year 2011.
			year = 2011;
			month = 8;
		}
		try {
			d1 = sdf.parse(year + "/" + month + "/" + day);
			// Formatting now and parsing it back drops the time of day, so both dates fall at
			// midnight and the division yields whole days. For example, a version dated 20 days
			// ago gives diffDays 20, and the method returns true.
			d2 = sdf.parse(sdf.format(d2));
			diffDays = (d2.getTime() - d1.getTime()) / 1000 / 60 / 60 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (diffDays >= 15) {
			return true;
		}

		return flag;
	}

	/**
	 * Shows the installed database version and makes the update button visible.
	 */
	private void checkAvLib() {
		if (isVirusDBExpired() || AntiVirusAdapter.getUpdateAvLibFlag(mContext)) {
		}

		String createDateString = AntiVirusAdapter.getCurrentVirusDBVersion(mContext);

		String y = "", m = "", d = "";

		// An 8-character yyyyMMdd version is reformatted with dashes for display; shorter strings
		// are shown as they are in the else branch.
		if (createDateString.length() >= 8) {
			y = createDateString.substring(0, 4);
			m = createDateString.substring(4, 6);
			d = createDateString.substring(6, 8);
			String sccreateDateString = y + "-" + m + "-" + d;
			mVirusLib.setText(this.getString(R.string.virus_bd_time,
					sccreateDateString));


			try {
				int y1 = Integer.parseInt(y) - 1900;
				int m1 = Integer.parseInt(m) - 1;
				int d1 = Integer.parseInt(d);

				Date every = new Date(y1, m1, d1);
				Date now = new Date();

				long timeInterval = TimeUtils.getDaysBetween(every, now);
				Log.d("VirusScan", "alex debug y="+y1+" m="+m1+" d="+d1+" Interval:" + timeInterval);
			}
			catch (Exception e) {
			    
			}
		} else {
			mVirusLib.setText(this.getString(R.string.virus_bd_time,
					createDateString));
		}
		mNeedUpdate.setVisibility(View.GONE);
		mUpdateBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Supplied to AntiVirusAdapter.updateDB. onStartUpdate disables the update button for the
	 * duration, and onFinished re-enables it.
	 */
	private IUpdateObserver mUpdateObserver = new IUpdateObserver() {

		@Override
		public void onStartUpdate() {
			mIsUpdatingDB = true;
			mUpdateBtn.setEnabled(false);
		}

		@Override
		public void onFinished(int state) {
			// Only -1 counts as failure; every other state is treated as success.
			boolean res = state != -1;
			mIsUpdatingDB = false;
			if (res) {
				Toast.makeText(mContext,
						getString(R.string.virus_update_success),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext,
						getString(R.string.virus_update_failure),
						Toast.LENGTH_SHORT).show();
			}
			// After onDestroy, mUpdateBtn is null and the views are gone, so the UI refresh is
			// skipped; the static flag is still cleared above.
			if (mActivityExist) {
				mUpdateBtn.setEnabled(true);
				checkAvLib();
			}
		}

	};


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to the screen, for example after a scan, so the time, result and
		// reminder reflect the latest scan.
		checkAvLib();
		setScanState();
		showScanRemind();
		HeartyServiceApp.getDefault().check(19);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivityExist = false;
		// Clears the static reference so the destroyed screen's button is not held past its
		// lifetime.
		mUpdateBtn = null;
	}

	private void showScanRemind() {
		long lastScanTime = AntiVirusAdapter.getLastScanTimeLong(
				mContext, 0L);
		// remind when never scanned or the last scan is a week (in ms) old
		if (lastScanTime == 0
				|| lastScanTime + 604800000L <= System
						.currentTimeMillis()) {
			mNeedScan.setVisibility(View.VISIBLE);
		} else
			mNeedScan.setVisibility(View.GONE);
	}

	/**
	 * An empty last-scan string means no scan is recorded. The time label is then made INVISIBLE
	 * rather than GONE, so it keeps its space in the layout.
	 */
	private void setScanState() {
		String lasttime = AntiVirusAdapter.getLastScanTime(mContext, "");
		if (lasttime.equals("")) {
			mScanTimeText.setVisibility(View.INVISIBLE);
		} else {
			String scantime = String.format(mContext.getString(R.string.last_scan_time),
					lasttime);
			mScanTimeText.setVisibility(View.VISIBLE);
			mScanTimeText.setText(scantime);
		}
		String resultstr = AntiVirusAdapter.getLastScanResult(mContext);
		mScanResultText.setText(resultstr);
		AntiVirusAdapter.checkHasVirus(mContext);
	}


	/**
	 * One listener serves all three buttons and tells them apart by reference comparison with the
	 * bound fields.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mUpdateBtn == v) {
				// Disabled at once so a second tap cannot start another update. It is re-enabled
				// by the dialog's cancel button, a back-key cancel, or the observer once the
				// update finishes.
				mUpdateBtn.setEnabled(false);
				// The confirmation dialog appears only when isCMVersion is true and the user has
				// not ticked the don't-notice box; otherwise the update starts straight away.
				if (XmlParseUtils.isCMVersion() && 
						!SettingUtils.getBooleanSetting                          
						(ZTEVirusScanActivity.this, "updatevirusdb_dont_notice", false)) {
					final NewCommonDialog dialog = new NewCommonDialog(ZTEVirusScanActivity.this, R.style.new_dialog_style);
					dialog.setContentView(R.layout.virus_update_dialog_layout);
					NewDialog.setNewDialogWidth(ZTEVirusScanActivity.this, dialog);
					
					TextView message = (TextView)dialog.findViewById(R.id.message);
					message.setText(R.string.virusdb_update_alert_message);
					
					CheckBox cb = (CheckBox)dialog.findViewById(R.id.item_check);
					
					// Each toggle is saved immediately, so ticking the box and then cancelling
					// still suppresses the dialog next time.
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							SettingUtils.putBooleanSetting                          
							(ZTEVirusScanActivity.this, "updatevirusdb_dont_notice", isChecked);
						}
					});
					
					TextView title = (TextView)dialog.findViewById(R.id.title);
					title.setText(R.string.update_virus_db_title);
					
					Button cancleBtn = (Button) dialog.findViewById(R.id.dialog_button_cancel);
					cancleBtn.setText(R.string.cancel);
					
					Button sureBtn = (Button) dialog.findViewById(R.id.dialog_button_ok);
					sureBtn.setText(R.string.ok);
					sureBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(mContext, getString(R.string.virus_update_start), Toast.LENGTH_SHORT).show();
							// Dismissing here does not re-enable the button; that is left to the
							// observer's onFinished.
							AntiVirusAdapter.updateDB(mContext, mUpdateObserver);
							dialog.dismiss();		
						}
					});						
					
					cancleBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							mUpdateBtn.setEnabled(true);
						}
					});											
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface d) {
							mUpdateBtn.setEnabled(true);
						}
					});
					// Outside touches do not dismiss it; a back-key cancel re-enables the update
					// button like the cancel button.
					dialog.setCanceledOnTouchOutside(false);	
					dialog.show();						
				}
				else {
					Toast.makeText(mContext, getString(R.string.virus_update_start), Toast.LENGTH_SHORT).show();
					AntiVirusAdapter.updateDB(mContext, mUpdateObserver);					
				}
			} else if (mQuickScanBtn == v) {
				// Without a type extra this is the quick scan; the full scan below passes type 1.
				startActivity(new Intent(ZTEVirusScanActivity.this, ZTEVirusScanningActivity.class));
			} else if (mOverallScanBtn == v) {
				Intent intent = new Intent(ZTEVirusScanActivity.this,
						ZTEVirusScanningActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		}
	};
	
}
