/*
 * Shows the remaining monthly mobile data and a mobile-data switch on every placed instance of
 * this home-screen widget. onReceive caches the context, widget manager, connectivity and
 * telephony services in fields before the base class dispatches to onUpdate, so onUpdate and
 * updateTraffic rely on onReceive having run first. onUpdate calls updateTraffic to set the shared
 * level and trafficText fields, then rebuilds the RemoteViews for each widget id. Each instance
 * gets two broadcast click targets and one activity launch.
 */
package com.talletia.heartyservice.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.net.NetTrafficUtils;

public class DataTrafficWidgetProvider extends AppWidgetProvider {
    private static String TAG = "DataTrafficWidgetProvider";

    private Context mContext;
    private ImageView trafficImageView;

    private AppWidgetManager mAppWidgetManager;
    private String trafficText;
    private int level = -1;
    private ConnectivityManager cm;
    private TelephonyManager mTelephonyManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is stored before super.onReceive because updateTraffic and onUpdate read
        // mContext and cm instead of receiving them as arguments.
        mContext = context;
        if(mAppWidgetManager == null)
            mAppWidgetManager = AppWidgetManager.getInstance(context);
        if (cm == null) {
            cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if(mTelephonyManager == null)
            mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        super.onReceive(context, intent);
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // Fetched again from the passed context, so the manager is set even if onReceive did not
        // set it first.
        mAppWidgetManager = AppWidgetManager.getInstance(context);
        updateTraffic();

        ComponentName thisWidget = new ComponentName(context,
                DataTrafficWidgetProvider.class);
        // The appWidgetIds argument is ignored; every instance of this provider is refreshed with
        // the same figures.
        int[] allWidgetIds = mAppWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.traffic_widget_layout);

            remoteViews.setTextViewText(R.id.traffic_widget_text, trafficText);
            // Level is a 0–100 percentage scaled by 100, so 75 percent left becomes image level
            // 7500 and a SIM-not-ready level of 0 stays 0.
            remoteViews.setInt(R.id.traffic_widget_img_level, "setImageLevel", level * 100);

            // Register an onClickListener
            Intent intent = new Intent("com.talletia.heartyservice.appwidget.WidgetReceiver.adjustTraffic");
            // The widget id is the request code, so each instance keeps its own PendingIntent;
            // FLAG_CANCEL_CURRENT replaces any earlier one with the same action and code.
            remoteViews.setOnClickPendingIntent(R.id.traffic_adjust,
                    PendingIntent.getBroadcast(context, widgetId, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT));
            Intent intent_data = new Intent("com.talletia.heartyservice.appwidget.WidgetReceiver.switchData");
            remoteViews.setOnClickPendingIntent(R.id.traffic_data,
                    PendingIntent.getBroadcast(context, widgetId, intent_data,
                            PendingIntent.FLAG_CANCEL_CURRENT));

            Intent intent_net = new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER");
            intent_net.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                 | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            remoteViews.setOnClickPendingIntent(R.id.traffic_level,
                    PendingIntent.getActivity(context, widgetId, intent_net,
                            PendingIntent.FLAG_CANCEL_CURRENT));
            // The icon and tip text reflect the current mobile-data state each time the widget is
            // redrawn.
            boolean data = cm.getMobileDataEnabled();
            if (data) {
                remoteViews.setImageViewResource(R.id.data_switch, R.drawable.data_on);
                remoteViews.setTextViewText(R.id.data_tip_switch, mContext.getString(R.string.switch_disable));
            } else {
                remoteViews.setImageViewResource(R.id.data_switch, R.drawable.data_off);
                remoteViews.setTextViewText(R.id.data_tip_switch, mContext.getString(R.string.switch_enable));
            }
            mAppWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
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
     * Reads the monthly threshold and usage and derives level and trafficText, which onUpdate then
     * pushes to the widget.
     */
    private void updateTraffic() {
        NetTrafficUtils mNetUtils = NetTrafficUtils.getInstance(mContext);
        long trafficThreshold = mNetUtils.getTrafficMonthThreshold();
        double trafficUsed = mNetUtils.getTrafficMonthUsed();
        double trafficRemain = 0;
        boolean isInfinity = false;
        // Example: threshold 1000 and used 250 give remain 750 and level 75; used 1200 gives level
        // 0 with remain left at 0; a threshold of 0 or less means unlimited, with level 100.
        if (trafficThreshold >= trafficUsed && trafficThreshold > 0) {
            trafficRemain = trafficThreshold - trafficUsed;
            level = (int) (trafficRemain * 100 / trafficThreshold);
        } else if (trafficUsed > trafficThreshold && trafficThreshold > 0) {
            level = 0;
        } else if (trafficThreshold <= 0) {
            level = 100;
            isInfinity = true;
        }
        // A SIM that is not ready overrides whichever branch ran above, forcing level 0 and the
        // not-ready text.
        if(!NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).simIsReady()) {
            trafficText = mContext.getString(R.string.sim_not_ready);
            level = 0;
        } else if(isInfinity) {
            trafficText = mContext.getString(R.string.traffic_widget_nolimit);
        } else {
            trafficText = mContext.getString(R.string.traffic_widget_text,
                                            mNetUtils.getTrafficDisplayString(trafficRemain));
        }
    }
}
