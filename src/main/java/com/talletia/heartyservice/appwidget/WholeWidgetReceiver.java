/*
 * Keeps every placed instance of the whole widget in step with four readouts: the current power
 * mode title, the monthly data traffic left, a memory percentage, and the mobile data switch
 * state. Each handled broadcast first recomputes the power title and traffic fields through
 * updateAllData. It then builds a fresh RemoteViews per widget id, fills every section through
 * refreshWholeWidget, overlays the one value the broadcast carried, and pushes the result with
 * AppWidgetManager. The traffic level, memory percent and data-setting observer are static, so
 * they outlive the receiver instance that set them. Changes to the mobile data setting arrive
 * through the observer rather than a broadcast, and they redraw every widget with the current
 * switch state.
 */
package com.talletia.heartyservice.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.power.SwitchTools;

/**
 * Handles the widget's own actions and the network statistics broadcast; the system managers are
 * looked up on first use and kept on this instance.
 */
public class WholeWidgetReceiver extends BroadcastReceiver {

	private static String TAG = "WholeWidgetProvider";
	private AppWidgetManager mAppWidgetManager;
	// traffic
	private TelephonyManager mTelephonyManager;
	private ConnectivityManager cm;
	private Context mContext;

	/**
	 * Rebuilt by updateAllData before each redraw; the refresh methods read these fields, so they
	 * stay null until that call has run.
	 */
	private String title = null;
	private String trafficText = null;
	/**
	 * Share of the monthly traffic still available, from 0 to 100, scaled by 100 when applied as
	 * the gauge's image level.
	 */
	private static int trafficlevel = 0;
	/**
	 * Created once per process; as an inner class it keeps the receiver instance that made it, and
	 * its callbacks use that instance's context and managers.
	 */
	private static DataSwitchObserver mObserver;
	private static int level = -1;
	/**
	 * Last memory percentage received, shared with later receiver instances so every redraw
	 * repeats it; 0 means none has arrived yet.
	 */
	private static int memPercent=0;

	@Override
	public void onReceive(Context context, Intent intent) {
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

		// Only the first broadcast registers the observer; later ones find the static field set,
		// so the setting is watched by a single observer.
		if (mObserver == null) {
			mObserver = new DataSwitchObserver(new Handler());
			mObserver.startObserving();

		}
		if (intent.getAction().equals(
				"com.talletia.heartyservice.appwidget.WidgetReceiver.updatePowerMode")) {
			updatePowerWidget(level);
		} else if (intent.getAction().equals(
				"com.talletia.heartyservice.appwidget.WidgetReceiver.adjustTraffic")) {
		} else if (intent.getAction().equals(
				"com.android.server.action.NETWORK_STATS_UPDATED") || intent.getAction().equals(
						"com.talletia.heartyservice.appwidget.WidgetReceiver.updateTraffic")) {
			updateTrafficWidget();
		} else if (intent.getAction().equals(
				"com.talletia.heartyservice.appwidget.WidgetReceiver.updateMem")) {
			String resultTitle = intent.getStringExtra("title");
			int id = intent.getIntExtra("widget_id", -1);
			// A title without a valid widget id is dropped, since only the widget with that id is
			// redrawn.
			if (resultTitle != null && id >= 0) {
				updateMemWidgetTitle(resultTitle, id);
			}
		} else if (intent.getAction().equals("com.talletia.heartyservice.appwidget.WidgetReceiver.switchData")) {
			cm.getMobileDataEnabled();
		} else if (intent.getAction().equals("com.talletia.heartyservice.appwidget.WidgetReceiver.memPercent")) {
			// Stored before redrawing so that refreshMemWidget, which reads the static field, also
			// puts it into each launch intent.
			memPercent = intent.getIntExtra("widget_percent", 0);
			updateMenWidgetPercent(memPercent);
		} else if (intent.getAction().equals("com.talletia.heartyservice.appwidget.WidgetReceiver.largeCircleVisible")) {
			// Visibility defaults to visible when the extra is absent; a missing id comes back as
			// -1 and setMemCircleVisible rejects it.
			int visible = intent.getIntExtra("widget_circle_visible", View.VISIBLE);
			int id = intent.getIntExtra("widget_circle_visible_id", -1);
			setMemCircleVisible(visible, id);
		}
	}

	private void setMemCircleVisible(int visible,int id) {
		if (id < 0) {
			return;
		}
		// The fields must be refreshed first, because refreshWholeWidget writes them into the new
		// views.
		updateAllData();
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.whole_widget_layout);
		refreshWholeWidget(rv,id);
		// Applied after the full refresh so the requested visibility is the last setting for that
		// view; only this one widget id is updated.
		rv.setInt(R.id.image_progress_widget, "setVisibility", visible);
		mAppWidgetManager.updateAppWidget(id, rv);
	}

	private void updateMenWidgetPercent(int percent) {

		updateAllData();

		// Each placed widget gets its own RemoteViews; with no widgets placed the array is empty
		// and nothing is sent.
		int[] widgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(
				mContext, WholeWidgetProvider.class));
		for (int appWidgetId : widgetIds) {
			RemoteViews rv = new RemoteViews(mContext.getPackageName(),
					R.layout.whole_widget_layout);
			refreshWholeWidget(rv, appWidgetId);
			rv.setTextViewText(R.id.mem_widget_percent,""+percent);
			mAppWidgetManager.updateAppWidget(appWidgetId, rv);
		}

	}

	private void setTrafficSwitchEnable(boolean enable) {
		updateAllData();

		int[] widgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(
				mContext, WholeWidgetProvider.class));
		for (int appWidgetId : widgetIds) {
			RemoteViews rv = new RemoteViews(mContext.getPackageName(),
					R.layout.whole_widget_layout);
			refreshWholeWidget(rv, appWidgetId);
			rv.setBoolean(R.id.traffic_data, "setEnabled", enable);
			mAppWidgetManager.updateAppWidget(appWidgetId, rv);
		}
	}
	
	/**
	 * Redraws every widget with the switch image and hint that match the current setting: when
	 * data is on the hint offers to disable, and when it is off it offers to enable.
	 */
	private void updateTrafficSwitch() {
		updateAllData();
		boolean dataEnable=cm.getMobileDataEnabled();
		int[] widgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(
				mContext, WholeWidgetProvider.class));
		for (int appWidgetId : widgetIds) {
			RemoteViews rv = new RemoteViews(mContext.getPackageName(),
					R.layout.whole_widget_layout);
			refreshWholeWidget(rv, appWidgetId);
			if(dataEnable){
				rv.setImageViewResource(R.id.data_switch, R.drawable.data_on);
				rv.setTextViewText(R.id.data_tip_switch, mContext.getString(R.string.switch_disable));
			}else{
				rv.setImageViewResource(R.id.data_switch, R.drawable.data_off);
				rv.setTextViewText(R.id.data_tip_switch, mContext.getString(R.string.switch_enable));
			}
			mAppWidgetManager.updateAppWidget(appWidgetId, rv);
		}
		
		
	}

	/**
	 * Redraws all widgets with the power mode title that updateAllData has just loaded from
	 * preferences.
	 */
	private void updatePowerWidget(int level) {

		updateAllData();

		int[] widgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(
				mContext, WholeWidgetProvider.class));
		for (int appWidgetId : widgetIds) {
			RemoteViews rv = new RemoteViews(mContext.getPackageName(),
					R.layout.whole_widget_layout);
			refreshWholeWidget(rv, appWidgetId);
			rv.setTextViewText(R.id.power_widget_txt, title);
			mAppWidgetManager.updateAppWidget(appWidgetId, rv);
		}

	}

	private void updatePowerMode() {

		SwitchTools mSwitchTools = new SwitchTools(mContext);
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"powermanager", Context.MODE_PRIVATE);
		// Mode id 4 is used when no mode has been saved in the powermanager preferences.
		int currentModeID = sharedPreferences.getInt("current_mode_id",
				4);
		int position = mSwitchTools.getPosition(currentModeID);
		String[] modtTitleArr = mContext.getResources().getStringArray(
				R.array.power_mode);
		// A position that falls outside the title array is replaced by the position SwitchTools
		// gives for mode id 4.
		if (position < 0 || position >= modtTitleArr.length) {
			position = mSwitchTools.getPosition(4);
		}
		title = modtTitleArr[position];
	}

	/**
	 * Reached for the network stats broadcast and the updateTraffic action; the full refresh picks
	 * up the recomputed traffic fields.
	 */
	private void updateTrafficWidget() {

		updateAllData();

		int[] widgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(
				mContext, WholeWidgetProvider.class));
		for (int appWidgetId : widgetIds) {
			RemoteViews rv = new RemoteViews(mContext.getPackageName(),
					R.layout.whole_widget_layout);
			refreshWholeWidget(rv, appWidgetId);
			mAppWidgetManager.updateAppWidget(appWidgetId, rv);
		}

	}

	/**
	 * Turns the monthly threshold and the used amount into a caption and a remaining percentage.
	 * For a threshold of 1000 with 250 used, 750 is left and the level is 75. With 1200 used the
	 * level is 0. A threshold of 0 or less counts as no limit and gives 100.
	 */
	private void updateTraffic() {
		NetTrafficUtils mNetUtils = NetTrafficUtils.getInstance(mContext);
		long trafficThreshold = mNetUtils.getTrafficMonthThreshold();
		double usedTraf = mNetUtils.getTrafficMonthUsed();
		double availTraf = 0;
		boolean bLimit = false;
		if (trafficThreshold >= usedTraf
				&& trafficThreshold > 0) {
			availTraf = trafficThreshold - usedTraf;
			trafficlevel = (int) (100.0 * availTraf / trafficThreshold);
		} else if (usedTraf > trafficThreshold
				&& trafficThreshold > 0) {
			trafficlevel = 0;
		} else if (trafficThreshold <= 0) {
			bLimit = true;
			trafficlevel = 100;
		}
		// A SIM that is not ready overrides the branches above, forcing the level to 0 and the
		// caption to the not-ready text.
		if (!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).simIsReady()) {
			trafficlevel = 0;
			trafficText = mContext.getString(R.string.sim_not_ready);
		} else if (bLimit) {
			trafficText = mContext.getString(R.string.traffic_widget_nolimit);
		} else {
			// Only a positive threshold reaches here; availTraf stays 0 when usage exceeds the
			// threshold.
			trafficText = mContext.getString(R.string.traffic_widget_text,
					mNetUtils.getTrafficDisplayString(availTraf));
		}

	}

	private void updateMemWidgetTitle(String title, int id) {
		updateAllData();

		int[] widgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(
				mContext, WholeWidgetProvider.class));
		for (int appWidgetId : widgetIds) {
			// Only the widget whose id matches is redrawn; an id that is not among the placed
			// widgets changes nothing.
			if (appWidgetId == id) {
				RemoteViews rv = new RemoteViews(mContext.getPackageName(),
						R.layout.whole_widget_layout);
				refreshWholeWidget(rv, id);
				rv.setTextViewText(R.id.mem_widget_txt, title);
				mAppWidgetManager.updateAppWidget(id, rv);
			}
		}
	}

	/**
	 * Both steps must finish before any refresh reads title, trafficText and trafficlevel.
	 */
	private void updateAllData() {
		updatePowerMode();
		updateTraffic();
	}

	/**
	 * updateAppWidget with a fresh RemoteViews replaces what the widget showed, so every section
	 * is filled each time and none falls back to the bare layout.
	 */
	private void refreshWholeWidget(RemoteViews rv, int appWidgetId) {
		refreshMemWidget(rv, appWidgetId);
		refreshTrafficWidget(rv, appWidgetId);
		refreshPowerWidget(rv, appWidgetId);
	}

	private void refreshMemWidget(RemoteViews rv, int appWidgetId) {
		// Create an Intent to launch LargeWidgetAnimationActivity
		Intent intent = new Intent(mContext, LargeWidgetAnimationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The widget id travels in the intent and is also the PendingIntent request code, so each
		// widget keeps its own pending launch.
		intent.putExtra("widget_id_key", appWidgetId);
		// With no percentage received yet, the layout's own text is left in place.
		if (memPercent>0) {
			intent.putExtra("widget_mem_percent", memPercent);
			rv.setTextViewText(R.id.mem_widget_percent, ""+memPercent);
		}
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so the
		// latest extras are the ones delivered.
		rv.setOnClickPendingIntent(
				R.id.mem_widget,
				PendingIntent.getActivity(mContext, appWidgetId, intent,
						PendingIntent.FLAG_CANCEL_CURRENT));

	}

	private void refreshTrafficWidget(RemoteViews rv, int appWidgetId) {
		rv.setTextViewText(R.id.traffic_widget_text, trafficText);
		// Drawable levels run from 0 to 10000, so a trafficlevel of 75 becomes 7500.
		rv.setInt(R.id.traffic_widget_img_level, "setImageLevel", trafficlevel * 100);

		// Broadcast asking to adjust the traffic settings
		Intent intentSrc = new Intent(
				"com.talletia.heartyservice.appwidget.WidgetReceiver.adjustTraffic");
		// Attach an on-click listener to the icon
		rv.setOnClickPendingIntent(
				R.id.traffic_adjust,
				PendingIntent.getBroadcast(mContext, appWidgetId, intentSrc,
						PendingIntent.FLAG_CANCEL_CURRENT));
		// Tapping the data area sends the switchData action back to this receiver.
		Intent intentSwitch = new Intent(
				"com.talletia.heartyservice.appwidget.WidgetReceiver.switchData");
		rv.setOnClickPendingIntent(
				R.id.traffic_data,
				PendingIntent.getBroadcast(mContext, appWidgetId, intentSwitch,
						PendingIntent.FLAG_CANCEL_CURRENT));
		// NEW_TASK is needed because the activity is started from a PendingIntent rather than from
		// an activity.
		Intent intent = new Intent(
				"com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		rv.setOnClickPendingIntent(R.id.traffic_level, PendingIntent
				.getActivity(mContext, appWidgetId, intent,
						PendingIntent.FLAG_CANCEL_CURRENT));
		
		
		// The setting is read on every refresh, so each redraw shows the current data state, not
		// only the redraws triggered by the observer.
		boolean mDataProfile=cm.getMobileDataEnabled();
		if(mDataProfile){
			rv.setImageViewResource(R.id.data_switch, R.drawable.data_on);
			rv.setTextViewText(R.id.data_tip_switch, mContext.getString(R.string.switch_disable));
		}else{
			rv.setImageViewResource(R.id.data_switch, R.drawable.data_off);
			rv.setTextViewText(R.id.data_tip_switch, mContext.getString(R.string.switch_enable));
		}

	}
	
	private void refreshPowerWidget(RemoteViews rv, int appWidgetId) {
		// Create an Intent to launch PowerWidgetDialog
		Intent intent = new Intent(mContext, PowerWidgetDialog.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		// Uses the title loaded by updatePowerMode; tapping this area opens the power mode dialog.
		rv.setTextViewText(R.id.power_widget_txt, title);

		// Attach an on-click listener to the icon
		rv.setOnClickPendingIntent(
				R.id.power_widget,
				PendingIntent.getActivity(mContext, appWidgetId, intent,
						PendingIntent.FLAG_CANCEL_CURRENT));
	}
	
	/**
	 * Watches the mobile_data secure setting and redraws the switch state whenever it changes.
	 */
	private class DataSwitchObserver extends ContentObserver {
        
        public DataSwitchObserver(Handler handler) {
            super(handler);
        }
        
        /**
         * Start observing changes to the mobile data setting.
         */
        public void startObserving() {
            final ContentResolver cr = mContext.getContentResolver();
            // notifyForDescendants is false, so only the exact setting URI triggers onChange.
            cr.registerContentObserver(Settings.Secure.getUriFor("mobile_data"), false, this);
        }
        
        /**
         * unregister observer.
         */
        public void stopObserving() {  
            final ContentResolver cr = mContext.getContentResolver();
            cr.unregisterContentObserver(this);
        }
        
        /**
         * Runs on the looper of the thread that built the handler in onReceive, then redraws every
         * widget with the current switch state.
         */
        @Override
        public void onChange(boolean selfChange) {
        	updateTrafficSwitch();
        }
    }

}
