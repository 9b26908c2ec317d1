/*
 * Activity showing the total network speed, today's use and the rest of the month's quota, and a
 * per-app list of transfer rates. onCreate builds the quota text from NetTrafficUtils and shows a
 * placeholder. It then starts a thread that records the byte counts of installed apps requesting
 * INTERNET into map and posts WHAT once a second while isRun is true and the network state is not
 * 0. The main-thread Handler refreshes the total through NetworkUtil and calls updateAppNetFlow,
 * which rebuilds the list from each app's byte growth since the previous tick. isRun is cleared by
 * either button and by onDestroy.
 */
package com.talletia.heartyservice.floater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.mifavor.widget.ActivityHTS;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DetailNetMonitor extends ActivityHTS {
	Button closeButton;
	Button okButton;
	TextView netFlow;
	TextView netFlowChar;
	ImageView mClipImageView;
	LinearLayout mLayout;
	Map<String, Long> map = new TreeMap<String, Long>();
	private boolean isRun = true;
	private String flowInfoStr;
	private Handler mHandler;
	/**
	 * System.nanoTime of the previous sample; updateAppNetFlow divides by the time since it to
	 * turn byte growth into a rate.
	 */
	private long oldtime = 0;
	boolean isScreenOn = true;
	private static final String TAG = "NetMonitor";
	protected static final int WHAT = 0x123456;
	/**
	 * Total rate from NetworkUtil for the current tick, compared with allAppData, the sum of
	 * per-app rates in the same pass, to produce the remainder row.
	 */
	float totalData = 0;
	float allAppData = 0;
	int mCurrentSim=-1;
	/**
	 * Sets isScreenOn to false on ACTION_SCREEN_OFF and to true for any other action it receives.
	 */
	private BroadcastReceiver mLockUnlockReceiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.e(TAG, "ACTION_SCREEN_OFF  start");
				isScreenOn = false;
				Log.e(TAG, "ACTION_SCREEN_OFF  end");
			} else {
				isScreenOn = true;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		mCurrentSim = SimManager.getInstance().getDataSim();
		TextView title=(TextView) findViewById(R.id.title);
		// Starts at 2 and adds the whole days from install time to today's midnight; an install
		// 3.5 days before midnight gives 2 + 3 = 5, while an install after midnight gives a
		// negative num and adds nothing.
		long mOffset = 2;
        long mInstallTime = NetTrafficUtils.getInstallTime();
        if (mInstallTime > 0) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            // The divisor is 86,400,000, the number of milliseconds in a day.
            float num = (c.getTimeInMillis() - mInstallTime) / (24 * 3600 * 1000f);
            if (num > 0) {
                mOffset += (int) num;
            }
        }
        title.setText(getString(R.string.notification_title));
		closeButton = (Button) findViewById(R.id.dialog_button_cancel);
		closeButton.setText(getResources().getString(R.string.close_floating_box));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing also stops the floating service and stores the floater as closed; OK
				// only ends this screen and leaves the service running.
				stopService(new Intent(DetailNetMonitor.this,
						BackgroundService.class));
				NetTrafficSettingDatas netSettingDatas = NetTrafficSettingDatas.getInstance(DetailNetMonitor.this);
				if (null != netSettingDatas){
					netSettingDatas.setFloaterOpen(false);
				}
				isRun = false;
				finish();
			}
		});
		okButton = (Button) findViewById(R.id.dialog_button_ok);
		okButton.setText(getResources().getString(R.string.confirm_btn));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isRun = false;
				finish();
			}
		});
		netFlow = (TextView) findViewById(R.id.textView3);
		netFlow.setText("0.0K/S ");
		mClipImageView = (ImageView) findViewById(R.id.image);
		netFlowChar = (TextView) findViewById(R.id.netflowText);

		final NetTrafficUtils util = NetTrafficUtils.getInstance(getApplicationContext());
        double mTodayUse = util.getTrafficTodayUsed();
        double mUsedTotal = 0;
        long mThreshold = 0;
        // On multi-SIM devices, month usage and the threshold are read for the data SIM.
        if(SimManager.getInstance().isMultiSim()){
        	mUsedTotal = util.getTrafficMonthUsed(SimManager.getInstance().getDataSim());
        	mThreshold = util.getTrafficMonthThreshold(SimManager.getInstance().getDataSim());
        }else{
        	mUsedTotal = util.getTrafficMonthUsed();
        	mThreshold = util.getTrafficMonthThreshold();
        }
        // Rounds to two decimals: threshold 1024 and used 300.456 give 723.544, times 100 is
        // 72354.4, rounded to 72354, which is 723.54.
        double mNoUse = Math.round((mThreshold - mUsedTotal) * 100) / 100.0;
        Log.d(TAG, " monthThreshold =================" + mThreshold);
        // With no threshold set, the text becomes a prompt that opens the traffic package settings
        // screen when tapped.
        if(mThreshold>0){
        	netFlowChar.setText("" + getResources().getString(R.string.floater_today_used) + " " + mTodayUse + "M/"
                    + getResources().getString(R.string.floater_month_noused) + " " + mNoUse + "M");
        }else{
        	netFlowChar.setText(getResources().getString(R.string.net_flow_fee));
        	netFlowChar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_PACKAGES_SETTING");
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			});
        }
        // Sets a level from 0 to 10000 in proportion to use; 256 of 1024 gives 2500, and use above
        // the threshold gives more than 10000.
        mClipImageView.setImageLevel(mThreshold > 0 ? (int) Math.round((mUsedTotal / mThreshold) * 10000) : 0);
	    // Network state 1 hides the quota views, and the Handler re-applies this rule on every
	    // tick.
	    if (NetworkUtil.getNetworkState(this) == 1) {
	            mClipImageView.setVisibility(View.GONE);
	            netFlowChar.setVisibility(View.GONE);
	    }
		mLayout = (LinearLayout) findViewById(R.id.packagelist);
		// Placeholder shown until the first tick rebuilds the list.
		TextView mNothing = new TextView(this);
		mNothing.setText(getResources().getString(R.string.none_app));
		mNothing.setTextColor(getResources().getColor(
				R.color.black_90));
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentLayoutParams.gravity = Gravity.CENTER;
		RelativeLayout mRelativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams relaParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relaParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRelativeLayout.addView(mNothing, relaParam);
		mLayout.addView(mRelativeLayout, contentLayoutParams);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Set just before the baseline is read, so the first duration covers the time from
				// this snapshot to the first tick.
				oldtime = System.nanoTime();
				List<PackageInfo> packinfos = getPackageManager()
						.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
				for (PackageInfo info : packinfos) {
					String[] premissions = info.requestedPermissions;
					if (premissions != null && premissions.length > 0) {
						for (String premission : premissions) {
							if ("android.permission.INTERNET".equals(premission)) {
								int uid = info.applicationInfo.uid;
								long rx = TrafficStats.getUidRxBytes(uid);
								long tx = TrafficStats.getUidTxBytes(uid);
								// Only packages recorded here can ever be listed, because
								// updateAppNetFlow reports and updates only keys already in map.
								if (rx > 0 || tx > 0) {
									map.put(info.packageName, new Long(rx + tx));
								}
							}
						}
					}
				}
				// Sleeps about one second between posts, so each tick's rate covers roughly the
				// time since the last one.
				while (isRun) {
					if ( NetworkUtil.getNetworkState(HeartyServiceApp.getDefault()) != 0) {
						Message msg = new Message();
						msg.what = WHAT;
						if (null != mHandler){
							mHandler.sendMessage(msg);
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
				}
			}
		}).start();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (WHAT == msg.what) {
					NetworkUtil.updateFlowData(getApplicationContext(), 1);
					flowInfoStr = NetworkUtil.getFlowData();
					totalData = NetworkUtil.getFlowFloatData();

					netFlow.setText(flowInfoStr);
					updateAppNetFlow();
					if (NetworkUtil.getNetworkState(DetailNetMonitor.this) == 1) {
						mClipImageView.setVisibility(View.GONE);
						netFlowChar.setVisibility(View.GONE);
					} else {
						mClipImageView.setVisibility(View.VISIBLE);
						netFlowChar.setVisibility(View.VISIBLE);
					}
				}

			}

		};
	}

	/**
	 * With a null root, the inflater returns the row view itself without attaching it, and the
	 * caller adds it to mLayout.
	 */
	private View getAppItem() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.detail_net_monitor_item, null, true);
	}

	/**
	 * Runs on each tick. It clears the list, adds a row for each known app whose received plus
	 * sent bytes grew, adds a remainder row, and shows the placeholder if no row was added.
	 */
	private void updateAppNetFlow() {
		mLayout.removeAllViews();
		int appCount = 0;
		allAppData = 0;
		long nowtime = System.nanoTime();
		long duration = nowtime - oldtime;
		oldtime = nowtime;
		List<PackageInfo> packinfos = getPackageManager()
				.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo info : packinfos) {
			String[] premissions = info.requestedPermissions;
			if (premissions != null && premissions.length > 0) {
				for (String premission : premissions) {
					if ("android.permission.INTERNET".equals(premission)) {
						int uid = info.applicationInfo.uid;
						long rx = TrafficStats.getUidRxBytes(uid);
						long tx = TrafficStats.getUidTxBytes(uid);
						if (rx > 0 || tx > 0) {
							if (map.containsKey(info.packageName)) {
								Long oldValue = map.get(info.packageName);
								long diff = rx + tx - oldValue.longValue();
								if (diff > 0) {
									// Bytes are turned into KB per second; 2048 bytes over
									// 1,000,000,000 ns gives 2 / 1e9 * 1e9 = 2.0.
									float diff_f = (float) diff / (float) 1024 / (float) duration
											* (float) 1000000000;
									allAppData += diff_f;
									String diff_s = NetworkUtil.formatString(diff_f);
									View appItemView = getAppItem();
									ImageView imageView = (ImageView) appItemView
											.findViewById(R.id.icon);
									imageView.setImageDrawable(info.applicationInfo.loadIcon(getPackageManager()));
									TextView textView = (TextView) appItemView
											.findViewById(R.id.text);
									textView.setText(diff_s);
									mLayout.addView(appItemView);
									appCount++;
								}
								// update old value of this app
								map.put(info.packageName, new Long(rx + tx));
							}
						}
					}
				}
			}
		}
		// The part of the total not matched by listed apps is shown with the default icon; a total
		// of 10.0 with apps summing to 7.5 gives a 2.5 row.
		if (totalData  - allAppData > 0) {
			String diff_s = NetworkUtil.formatString(totalData - allAppData);
			View appItemView = getAppItem();
			ImageView imageView = (ImageView) appItemView
					.findViewById(R.id.icon);
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.sym_def_app_icon));
			TextView textView = (TextView) appItemView.findViewById(R.id.text);
			textView.setText(diff_s);
			mLayout.addView(appItemView);
			appCount++;
		}
		// Nothing was added this pass, so the same placeholder as in onCreate is rebuilt.
		if (appCount == 0) {
			TextView mNothing = new TextView(this);
			mNothing.setText(getResources().getString(R.string.none_app));
			mNothing.setTextColor(getResources().getColor(
					R.color.black_90));
			LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			contentLayoutParams.gravity = Gravity.CENTER;
			RelativeLayout mRelativeLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams relaParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			relaParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			mRelativeLayout.addView(mNothing, relaParam);
			mLayout.addView(mRelativeLayout, contentLayoutParams);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the polling loop when the activity is destroyed without either button being
		// pressed.
		isRun = false;
	}

	protected void setAllTheme()
	{
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
