/*
 * Shows which apps used the most network traffic, as collected by ScreenLockMonitorService into
 * its static usedList. onCreate builds the views, picks a SIM slot and registers a receiver that
 * closes the screen when the display turns off. It then calls bindMsg, which sorts the list and
 * fills the adapter with the top ten entries. Each row shows an app's bytes and its share of the
 * shown total, and tapping a row opens a per-app traffic detail screen. A switch starts or stops
 * the monitoring service and stores the choice in NetTrafficSettingDatas.
 */
package com.talletia.heartyservice.floater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.mifavor.widget.ProgressBarZTE;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ScreenLockMonitor extends AbstractHeartyActivity implements
		Runnable, OnItemClickListener {
	private MyAdapter adapter;
	private List<Map<String, Object>> list = null;
	private ListView softlist;
	private Context mContext;
	private List<ResolveInfo> mAllApps;
	private PackageManager mPackageManager;
	private Button closeButton;
	private Button settingButton;
	private List<AppUsedData> needShowList = new LinkedList<AppUsedData>();
	private static final String TAG = "ScreenLockMonitor";
	private TextView mTitle;
	private TextView titlePrompt;
	private long offScreenTime = -1;
	private long onScreenTime = -1;
	/**
	 * Sum of usedData over the rows shown rather than the whole list; each row uses it as the
	 * denominator for its progress bar.
	 */
	private long totalSize = 0;
	private SwitchZTE switchZTE;
	private RelativeLayout switchLayout;
	private NetTrafficSettingDatas netSettingDatas;
	/**
	 * SIM slot passed to the detail screen; it stays -2 on a device that is not multi-SIM, as
	 * getSimPos shows.
	 */
	private int simPos = -2;

	@Override
	public void onDestroy() {
		// Unregisters through the same application context that onCreate registered on, so the two
		// calls pair up.
		getApplicationContext().unregisterReceiver(mLockUnlockReceiver);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenlock_monitor);
		initActionBar(getString(R.string.screenlock_monitor_settings_title),
				null);
		// initView must run before bindMsg, which needs softlist and titlePrompt to be found
		// already.
		initView();
		simPos = getSimPos();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		getApplicationContext().registerReceiver(mLockUnlockReceiver, filter);
		bindMsg();
	}

	private void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			offScreenTime = intent.getLongExtra("OFF_SCREEN_TIME", -1);
			onScreenTime = intent.getLongExtra("ON_SCREEN_TIME", -1);
		}
		Log.i(TAG, "onCreate_____intent=" + intent + "___offScreenTime="
				+ offScreenTime + "____onScreenTime=" + onScreenTime);
		netSettingDatas = NetTrafficSettingDatas.getInstance(this);
		mContext = this;
		mPackageManager = getPackageManager();
		softlist = (ListView) findViewById(R.id.ListView01);
		titlePrompt = (TextView) findViewById(R.id.monitor_title_prompt);
		switchLayout = (RelativeLayout) findViewById(R.id.switch_layout);
		switchLayout.setOnClickListener(switchClickListener);
		switchZTE = (SwitchZTE) findViewById(R.id.switch_zte);
		switchZTE.setChecked(netSettingDatas.getScreenLockMonitor());
	}

	private BroadcastReceiver mLockUnlockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only screen-off closes the activity; screen-on is in the filter but is ignored here.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				long startTime = LogUtil.startTimeTrace();
				finish();
				LogUtil.endTimeTrace(TAG, "ScreenLockMonitor ACTION_SCREEN_OFF ", startTime);
			}
		}
	};

	private OnClickListener switchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The switch shows the stored setting, so a tap flips it: a checked switch stops the
			// service and saves false, and an unchecked one starts it and saves true.
			boolean isChecked = switchZTE.isChecked();
			if (isChecked) {
				stopService(new Intent(ScreenLockMonitor.this,
						ScreenLockMonitorService.class));
				netSettingDatas.setScreenLockMonitor(false);
				switchZTE.setChecked(false);
			} else {
				ScreenLockMonitor.this.startService(new Intent(
						ScreenLockMonitor.this, ScreenLockMonitorService.class));
				netSettingDatas.setScreenLockMonitor(true);
				switchZTE.setChecked(true);
			}
		}
	};

	private void bindMsg() {
		Log
				.i(TAG, "bindMsg_____usedList="
						+ ScreenLockMonitorService.usedList.size());
		// Sorts the service's static list itself in place, with the largest usedData first;
		// comparing rhs to lhs gives the descending order.
		Collections.sort(ScreenLockMonitorService.usedList,
				new Comparator<AppUsedData>() {
					@Override
					public int compare(AppUsedData lhs, AppUsedData rhs) {
						Long lLong = new Long(lhs.usedData);
						Long rLong = new Long(rhs.usedData);
						return rLong.compareTo(lLong);
					}

				});
		// Show at most the top 10 apps by usage
		for (int i = 0; i < ScreenLockMonitorService.usedList.size() && i < 10; ++i) {
			Log
					.i(TAG, ""
							+ ScreenLockMonitorService.usedList
									.get(i).usedPackageInfo.packageName);
			AppUsedData data = ScreenLockMonitorService.usedList.get(i);
			totalSize += data.usedData;
			needShowList.add(data);
		}
		adapter = new MyAdapter(mContext, needShowList);
		softlist.setAdapter(adapter);
		softlist.setOnItemClickListener(this);
		// The prompt's placeholder receives the number of rows shown, which is at most ten.
		int count = (needShowList == null ? 0 : needShowList.size());
		titlePrompt.setText(String.format(
				getString(R.string.screenlock_monitor_title_prompt), String
						.valueOf(count)));
	}

	/**
	 * Formats a byte count with one decimal from 1 KB up: 500 gives 500B, 1536 gives 1.5KB and
	 * 3145728 gives 3.0MB, while exactly 1048576 already falls in the MB branch.
	 */
	private String getSize(long netUsed) {
		String valueAll;
		if (netUsed < 1024) {
			valueAll = netUsed + "B";
		} else if (netUsed < 1048576) {
			valueAll = (double) Math.round((float) netUsed / 1024 * 10) / 10
					+ "KB";
		} else {
			valueAll = (double) Math
					.round((float) netUsed / (1024 * 1024) * 10) / 10 + "MB";
		}
		return valueAll;
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<AppUsedData> resInfo;

		public MyAdapter(Context context, List<AppUsedData> resInfo) {
			this.context = context;
			this.resInfo = resInfo;
			infater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return resInfo.size();
		}

		@Override
		public AppUsedData getItem(int position) {
			return resInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ImageView app_icon = null;
		private TextView app_tilte = null;
		private TextView app_des = null;
		private LayoutInflater infater = null;
		private AppUsedData res;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder vh;
			// A new row is inflated and tagged with its holder; a recycled row gets its holder
			// back from the tag.
			if (convertView == null) {
				view = infater.inflate(R.layout.screenlock_monitor_item, null);
				vh = new ViewHolder(view);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			res = resInfo.get(position);
			vh.appIcon.setImageDrawable(res.usedPackageInfo.applicationInfo
					.loadIcon(getPackageManager()));
			// uid 1000 is the system uid
			if (res.usedPackageInfo.applicationInfo.uid == 1000) {
				vh.tvAppLabel.setText(getString(R.string.process_stats_os_label));
			} else {
				vh
						.tvAppLabel
						.setText(res.usedPackageInfo.applicationInfo
								.loadLabel(getPackageManager()).toString());
			}

			vh.tvPkgName.setText(getSize(res.usedData));
			// Percent of the shown total: 300 bytes out of a 1200-byte total gives 25.
			vh.progressBarZTE
					.setProgress((int) ((res.usedData) * 100 / totalSize));
			return view;
		}
	}

	/**
	 * Caches one row's child views so that getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		ImageView appIcon;
		TextView tvAppLabel;
		TextView tvPkgName;
		ProgressBarZTE progressBarZTE;

		public ViewHolder(View view) {
			this.appIcon = (ImageView) view.findViewById(R.id.ItemImage);
			this.tvAppLabel = (TextView) view.findViewById(R.id.ItemTitle);
			this.tvPkgName = (TextView) view.findViewById(R.id.ItemText);
			progressBarZTE = (ProgressBarZTE) view
					.findViewById(R.id.flow_progress);
		}
	}

	/**
	 * Returns -2 on a single-SIM device, 0 when every SIM is ready, and otherwise the id of the
	 * first ready SIM.
	 */
	private int getSimPos(){
		SimManager mSimManager = SimManager.getInstance();
        int mCurrentSim = -2;
        if( mSimManager.isMultiSim()){
        	boolean mAllSimReady = mSimManager.isAllSimReady();
        	if( mAllSimReady){
        		mCurrentSim = 0;
        	}else{
        		mCurrentSim =mSimManager.getFirstReadyId();
        	}
        }    	
        return mCurrentSim;
	}
	
	/**
	 * Formats a millisecond timestamp as hour:minute in the default time zone and pads only the
	 * minutes, so 9:05 gives 9:05 rather than 09:05, and 14:30 gives 14:30.
	 */
	public String refFormatNowDate(long m) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(m);
		int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int mMinutes = mCalendar.get(Calendar.MINUTE);
		String retStrFormatNowDate;

		if (mMinutes < 10) {
			retStrFormatNowDate = mHour + ":0" + mMinutes;
		} else {
			retStrFormatNowDate = mHour + ":" + mMinutes;
		}
		return retStrFormatNowDate;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Hands the row's package info, type 1 and the chosen SIM slot to the detail screen
		// through an implicit action.
		AppUsedData data = adapter.getItem(position);
		Intent intent =new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_STATS_APP_DETAIL");
		intent.putExtra("packageInfo", data.usedPackageInfo);
		intent.putExtra("type",1);
		intent.putExtra("simPos",simPos);

		startActivity(intent);			
	}	
	
}
