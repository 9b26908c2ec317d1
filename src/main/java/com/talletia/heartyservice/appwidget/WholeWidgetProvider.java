/*
 * Builds the combined widget with memory, traffic and power sections. onReceive caches the context
 * and system services before the base class dispatches, so onUpdate can first compute the traffic
 * text and level and the power title into fields. It then fills a fresh RemoteViews for each
 * requested widget with those values and per-widget click actions, and once all widgets are pushed
 * it starts WidgetMemUpdateService.
 */
package com.talletia.heartyservice.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.power.SwitchTools;

public class WholeWidgetProvider extends AppWidgetProvider {

	private static String TAG = "WholeWidgetProvider";

	private AppWidgetManager mAppWidgetManager;
	// traffic
	private TelephonyManager mTelephonyManager;
	private ConnectivityManager cm;
	private Context mContext;
	private String trafficText = null;
	private int trafficLevel = 0;
	private String powerTitle = null;
	private int powerLevel = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored so the private helpers, which take no context argument, can reach resources and
		// services during onUpdate; it has to be set before super.onReceive dispatches.
		mContext = context;
		
		if (mTelephonyManager == null) {
			mTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}

		if (mAppWidgetManager == null) {
			mAppWidgetManager = AppWidgetManager.getInstance(context);
		}

		if (cm == null) {
			cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Computed once before the loop, since the values are the same for every widget instance.
		updateArgs();
		for (int id : appWidgetIds) {
			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.whole_widget_layout);

			updateMemWidget(rv, id);
			updateTrafficWidget(rv, id);
			updatePowerWidget(rv, id);

			mAppWidgetManager.updateAppWidget(id, rv);
		}
		context.startService(new Intent(context, WidgetMemUpdateService.class));
	}

	private void updateArgs() {
		updateTraffic();
		updatePowerMode();
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}

	/**
	 * Sets only the tap action of the memory area, which opens LargeWidgetAnimationActivity with
	 * the widget id as an extra; using the widget id as request code keeps each instance's
	 * PendingIntent distinct.
	 */
	private void updateMemWidget(RemoteViews rv, int appWidgetId) {
		Intent intent = new Intent(mContext, LargeWidgetAnimationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("widget_id_key", appWidgetId);

		rv.setOnClickPendingIntent(R.id.mem_widget, PendingIntent.getActivity(
				mContext, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT));

	}

	private void updateTrafficWidget(RemoteViews rv, int appWidgetId) {
		rv.setTextViewText(R.id.traffic_widget_text, trafficText);
		// Drawable levels span 0 to 10000, so the 0 to 100 percentage is scaled by 100; for
		// example, 75 percent becomes level 7500.
		rv.setInt(R.id.traffic_widget_img_level, "setImageLevel", trafficLevel * 100);

		// Broadcast asking to adjust the traffic settings
		Intent intentSrc = new Intent(
				"com.talletia.heartyservice.appwidget.WidgetReceiver.adjustTraffic");
		// Attach an on-click listener to the icon
		rv.setOnClickPendingIntent(
				R.id.traffic_adjust,
				PendingIntent.getBroadcast(mContext, appWidgetId, intentSrc,
						PendingIntent.FLAG_CANCEL_CURRENT));
		// Like adjustTraffic, this action is matched in WholeWidgetReceiver.onReceive, while the
		// traffic_level area below starts an activity by action name.
		Intent intentSwitch = new Intent(
				"com.talletia.heartyservice.appwidget.WidgetReceiver.switchData");
		rv.setOnClickPendingIntent(
				R.id.traffic_data,
				PendingIntent.getBroadcast(mContext, appWidgetId, intentSwitch,
						PendingIntent.FLAG_CANCEL_CURRENT));
		Intent intent = new Intent(
				"com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		rv.setOnClickPendingIntent(R.id.traffic_level, PendingIntent
				.getActivity(mContext, appWidgetId, intent,
						PendingIntent.FLAG_CANCEL_CURRENT));

		// The icon shows the current state, and the hint offers the opposite action: when mobile
		// data is on, the text is switch_disable.
		boolean mDataProfile = cm.getMobileDataEnabled();
		Log.d(TAG, "jdoe debug updateTrafficWidget dataEnabled:"
				+ mDataProfile);
		if (mDataProfile) {
			rv.setImageViewResource(R.id.data_switch, R.drawable.data_on);
			rv.setTextViewText(R.id.data_tip_switch,
					mContext.getString(R.string.switch_disable));
		} else {
			rv.setImageViewResource(R.id.data_switch, R.drawable.data_off);
			rv.setTextViewText(R.id.data_tip_switch,
					mContext.getString(R.string.switch_enable));
		}
	}

	/**
	 * Derives the remaining-quota percentage and its label. For example, a threshold of 1000 with
	 * 250 used gives 750 available and level 75. Using 1200 gives level 0, and a threshold of 0 or
	 * less means no limit, with level 100. A SIM that is not ready overrides all of these.
	 */
	private void updateTraffic() {
		NetTrafficUtils mNetUtils = NetTrafficUtils.getInstance(mContext);
		long trafficThreshold = mNetUtils.getTrafficMonthThreshold();
		double usedTraf = mNetUtils.getTrafficMonthUsed();
		double availTraf = 0;
		boolean bLimit = false;
		if (trafficThreshold >= usedTraf
				&& trafficThreshold > 0) {
			availTraf = trafficThreshold
					- usedTraf;
			// The cast truncates, so 243 left of 1000 gives 24.3, stored as 24; used equal to the
			// threshold gives 0.
			trafficLevel = (int) (100.0 * availTraf / trafficThreshold);
		} else if (usedTraf > trafficThreshold
				&& trafficThreshold > 0) {
			trafficLevel = 0;
		} else if (trafficThreshold <= 0) {
			bLimit = true;
			trafficLevel = 100;
		}
		// Checked after the level is set, so it wins over every quota case, forcing level 0 and
		// the sim_not_ready text.
		if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).simIsReady()) {
			trafficLevel = 0;
			trafficText = mContext.getString(R.string.sim_not_ready);
		} else if (bLimit) {
			trafficText = mContext.getString(R.string.traffic_widget_nolimit);
		} else {
			trafficText = mContext.getString(R.string.traffic_widget_text,
					mNetUtils.getTrafficDisplayString(availTraf));
		}
	}

	/**
	 * Shows powerTitle, which updatePowerMode must have filled beforehand, and opens
	 * PowerWidgetDialog on tap.
	 */
	private void updatePowerWidget(RemoteViews rv, int appWidgetId) {
		// Create an Intent to launch PowerWidgetDialog
		Intent intent = new Intent(mContext, PowerWidgetDialog.class);

		rv.setTextViewText(R.id.power_widget_txt, powerTitle);

		// Attach an on-click listener to the icon
		rv.setOnClickPendingIntent(
				R.id.power_widget,
				PendingIntent.getActivity(mContext, appWidgetId, intent,
						PendingIntent.FLAG_CANCEL_CURRENT));
	}

	/**
	 * Same lookup as PowerWidgetProvider: the stored mode id (default 4) is mapped to an index
	 * into the power_mode titles, falling back to mode 4's position when the index is out of
	 * range.
	 */
	private void updatePowerMode() {

		SwitchTools mSwitchTools = new SwitchTools(mContext);
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"powermanager", Context.MODE_PRIVATE);
		int currentModeID = sharedPreferences.getInt("current_mode_id",
				4);
		int position = mSwitchTools.getPosition(currentModeID);
		String[] modtTitleArr = mContext.getResources().getStringArray(
				R.array.power_mode);
		if (position < 0 || position >= modtTitleArr.length) {
			position = mSwitchTools.getPosition(4);
		}
		powerTitle = modtTitleArr[position];
	}
}
