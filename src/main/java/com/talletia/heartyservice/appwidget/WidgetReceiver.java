/*
 * Receives the app's widget broadcasts and sends each one, by its action string, to the matching
 * update: redrawing power widgets through their provider, traffic correction, toggling mobile
 * data, and the memory widget's title, percent and progress visibility. Every updateAppWidget call
 * replaces a widget's whole RemoteViews, so each memory update first goes through refreshMemWidget
 * to attach the click PendingIntent and the last known percent again. The last percent and the
 * observer live in static fields and outlast the receiver instance. The context, managers and
 * data-service fields are set at the start of onReceive, and every helper needs them.
 */
package com.talletia.heartyservice.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.appwidget.refactor.SpeedupWidgetProvider;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.net.TrafficCorrectionAPI;
import com.talletia.heartyservice.power.SwitchTools;

public class WidgetReceiver extends BroadcastReceiver {
    /**
     * The observer is static, so it is created and started once per process and not once per
     * broadcast.
     */
    private static DataSwitchObserver mObserver;
    private static int level = -1;
    private static int trafficlevel = 0;
    private AppWidgetManager mAppWidgetManager;
    private Context mContext;
    private TelephonyManager mTelephonyManager;
    private ConnectivityManager cm;
    private String title = null;
    private String trafficText;
    /**
     * This is the last percent received. It is static so that later broadcasts, handled by new
     * receiver instances, can still show it.
     */
    private static int memPercent = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // mContext must be set first, because every helper builds RemoteViews, intents and
        // PendingIntents from it.
        mContext = context;
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (mAppWidgetManager == null) {
            mAppWidgetManager = AppWidgetManager.getInstance(context);
        }
        if (cm == null) {
            cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (mObserver == null) {
            mObserver = new DataSwitchObserver(new Handler());
            mObserver.startObserving();
        }

        // The chain calls equals on the action, so every broadcast sent here must carry an action.
        // Unknown actions fall through and do nothing.
        if (intent.getAction().equals("com.talletia.heartyservice.appwidget.WidgetReceiver.updatePowerMode")) {
            updatePowerWidget(level);
        } else if (intent.getAction().equals("com.talletia.heartyservice.appwidget.WidgetReceiver.adjustTraffic")) {
            adjustTraffic(intent.getIntExtra("subscription", -1));
        } else if (intent.getAction().equals("com.android.server.action.NETWORK_STATS_UPDATED")
                || intent.getAction().equals("com.talletia.heartyservice.appwidget.WidgetReceiver.updateTraffic")) {
            updateTrafficWidget();
        } else if (intent.getAction().equals("com.talletia.heartyservice.appwidget.WidgetReceiver.updateMem")) {
            String title = intent.getStringExtra("title");
            int id = intent.getIntExtra("widget_id", -1);
            // The update is skipped unless a title is present and the widget id is zero or more;
            // the default id of -1 fails the check.
            if (title != null && id >= 0) {
                updateMemWidgetTitle(title, id);
            }
        } else if (intent.getAction().equals("com.talletia.heartyservice.appwidget.WidgetReceiver.switchData")) {
            // This flips the current state: when data is on, setNetdate(0) is called, and when it
            // is off, setNetdate(1).
            boolean enabled = cm.getMobileDataEnabled();
            SwitchTools switchTools = new SwitchTools(mContext);
            switchTools.setNetdate(enabled ? 0 : 1);
        } else if (intent.getAction().equals("com.talletia.heartyservice.appwidget.WidgetReceiver.memPercent")) {
            // The percent is stored before the redraw so that refreshMemWidget, now and in later
            // broadcasts, uses the new value.
            memPercent = intent.getIntExtra("widget_percent", 0);
            updateMenWidgetPercent(memPercent);
        } else if (intent.getAction().equals("com.talletia.heartyservice.appwidget.WidgetReceiver.circleVisible")) {
            int visible = intent.getIntExtra("widget_circle_visible", 0);
            int id = intent.getIntExtra("widget_circle_visible_id", -1);
            // visible goes straight to View.setVisibility, so it must be VISIBLE (0), INVISIBLE
            // (4) or GONE (8). A missing extra defaults to 0, which means visible.
            setMemCircleVisible(visible, id);
        }
    }

    /**
     * A negative id is ignored. Otherwise the views are rebuilt with the click intent before the
     * visibility is set, because the update replaces them.
     */
    private void setMemCircleVisible(int visible, int id) {
        if (id >= 0) {
            RemoteViews views = new RemoteViews(mContext.getPackageName(),
                    R.layout.mem_widget_layout);
            refreshMemWidget(views, id);
            views.setInt(R.id.image_progress_widget, "setVisibility", visible);
            mAppWidgetManager.updateAppWidget(id, views);
        }
    }

    /**
     * All widgets of SpeedupWidgetProvider get the percent. This also writes 0, which
     * refreshMemWidget skips on its own.
     */
    private void updateMenWidgetPercent(int p) {
        int[] widgetIds = mAppWidgetManager
                .getAppWidgetIds(new ComponentName(mContext, SpeedupWidgetProvider.class));
        for (int i : widgetIds) {
            RemoteViews views = new RemoteViews(mContext.getPackageName(),
                    R.layout.mem_widget_layout);
            refreshMemWidget(views, i);
            views.setTextViewText(R.id.mem_widget_percent, p + "");
            mAppWidgetManager.updateAppWidget(i, views);
        }
    }

    private void updateMemWidgetTitle(String t, int id) {
        int[] widgetIds = mAppWidgetManager
                .getAppWidgetIds(new ComponentName(mContext, SpeedupWidgetProvider.class));
        // The loop updates the given id only if that id belongs to SpeedupWidgetProvider.
        for (int i : widgetIds) {
            if (i == id) {
                RemoteViews views = new RemoteViews(mContext.getPackageName(),
                        R.layout.mem_widget_layout);
                refreshMemWidget(views, id);
                views.setTextViewText(R.id.mem_widget_txt, t);
                mAppWidgetManager.updateAppWidget(id, views);
            }
        }
    }

    /**
     * The widget id is the request code, so each widget keeps its own service PendingIntent.
     * FLAG_CANCEL_CURRENT replaces any earlier one so the new extras apply. A percent of 0 or less
     * is left out of both the label and the extras.
     */
    private void refreshMemWidget(RemoteViews views, int id) {
        Intent i = new Intent(mContext, WidgetAnimService.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("widget_id_key", id);
        if (memPercent > 0) {
            i.putExtra("widget_mem_percent", memPercent);
            views.setTextViewText(R.id.mem_widget_percent, memPercent + "");
        }
        views.setOnClickPendingIntent(R.id.mem_widget,
                PendingIntent.getService(mContext, id, i, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    private class DataSwitchObserver extends ContentObserver {
        public DataSwitchObserver(Handler handler) {
            super(handler);
        }

        public void startObserving() {
        }

        public void stopObserving() {
        }
    }

    private void refreshTrafficWidget(RemoteViews views, int id) {
        views.setTextViewText(R.id.traffic_widget_text, trafficText);
        // The level is scaled by 100, so 0–100 maps to 0–10000 image levels; for example, 45
        // becomes 4500.
        views.setInt(R.id.traffic_widget_img_level, "setImageLevel",
                trafficlevel * 100);
        Intent i = new Intent("com.talletia.heartyservice.appwidget.WidgetReceiver.adjustTraffic");
        views.setOnClickPendingIntent(R.id.traffic_adjust,
                PendingIntent.getBroadcast(mContext, id, i, PendingIntent.FLAG_CANCEL_CURRENT));
        // The three click intents share the request code but have different actions. Intents with
        // different actions are not equal, so each button keeps its own PendingIntent.
        i = new Intent("com.talletia.heartyservice.appwidget.WidgetReceiver.switchData");
        views.setOnClickPendingIntent(R.id.traffic_data,
                PendingIntent.getBroadcast(mContext, id, i, PendingIntent.FLAG_CANCEL_CURRENT));
        i = new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.traffic_level,
                PendingIntent.getActivity(mContext, id, i, PendingIntent.FLAG_CANCEL_CURRENT));
        // The icon shows the current data state, and the caption offers the opposite action: when
        // data is on, it offers to disable it.
        boolean isMobileDataEnabled = cm.getMobileDataEnabled();
        if (isMobileDataEnabled) {
            views.setImageViewResource(R.id.data_switch, R.drawable.data_on);
            views.setTextViewText(R.id.data_tip_switch,
                    mContext.getString(R.string.switch_disable));
        } else {
            views.setImageViewResource(R.id.data_switch, R.drawable.data_off);
            views.setTextViewText(R.id.data_tip_switch,
                    mContext.getString(R.string.switch_enable));
        }
    }

    private void refreshPowerWidget(RemoteViews views, int id) {

    }

    private void updateTrafficWidget() {
    }

    /**
     * This sets trafficlevel to the percentage of the monthly allowance left and sets trafficText
     * to match. With a threshold of 1000 and 250 used, 750 is left and the level is 75. When usage
     * is over the threshold, the level is 0 and available stays 0. A threshold of zero or less
     * means no limit, with level 100.
     */
    private void updateTraffic() {
        NetTrafficUtils mNetUtils = NetTrafficUtils.getInstance(mContext);
        long threshold = mNetUtils.getTrafficMonthThreshold();
        double used = mNetUtils.getTrafficMonthUsed();
        double available = 0;
        boolean nolimit = false;
        if (threshold >= used && threshold > 0) {
            available = threshold - used;
            trafficlevel = (int) (available * 100 / threshold);
        } else if (used > threshold && threshold > 0) {
            trafficlevel = 0;
        } else if (threshold <= 0) {
            trafficlevel = 100;
            nolimit = true;
        }
        // A SIM that is not ready overrides the computed values: the level becomes 0 and the text
        // says the SIM is not ready.
        if (!NetTrafficUtils.getInstance(mContext).simIsReady()) {
            trafficText = mContext.getString(R.string.sim_not_ready);
            trafficlevel = 0;
        } else if (nolimit) {
            trafficText = mContext.getString(R.string.traffic_widget_nolimit);
        } else {
            trafficText = mContext.getString(R.string.traffic_widget_text,
                    mNetUtils.getTrafficDisplayString(available));
        }
    }

    /** The power widgets are drawn anew by their provider, which reads the saved mode. */
    private void updatePowerWidget(int level) {
        int[] widgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(mContext, PowerWidgetProvider.class));
        // This builds a standard APPWIDGET_UPDATE intent that lists every power widget id, and
        // hands it straight to a new provider instance's onReceive. The provider's update
        // therefore runs synchronously here, with no broadcast sent.
        new PowerWidgetProvider().onReceive(mContext, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds));
    }

    /**
     * When the engine supports automatic correction and the SIM is ready, correction starts unless
     * no configuration can be used. In that case, or when automatic correction is not supported,
     * TrafficAdjustActivity opens instead. FLAG_ACTIVITY_NEW_TASK is needed because the activity
     * is started from a receiver context.
     */
    private void adjustTraffic(int subscription) {

        if (StandardInterfaceUtils.getCurrentVirusDBEngine().supportAutoTrafficCorrection()) {
            if (!NetTrafficUtils.getInstance(mContext).simIsReady()) {
                Toast.makeText(mContext, mContext.getString(R.string.sim_not_ready),
                        Toast.LENGTH_SHORT).show();
            } else {
                TrafficCorrectionAPI trafficCorrection = StandardInterfaceUtils
                        .getCurrentVirusDBEngine().getTrafficCorrection();
                // switchConfig(-1) runs only when isLastConfigSim(-1) is false. The activity opens
                // only when both checks fail; otherwise correction starts.
                if (!trafficCorrection.isLastConfigSim(-1) && !trafficCorrection.switchConfig(-1)) {
                    mContext.startActivity(new Intent(mContext, TrafficAdjustActivity.class)
                            .putExtra("subscription", subscription).setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    trafficCorrection.startCorrection();
                }

            }
        } else {
            Intent intent = new Intent(mContext, TrafficAdjustActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("show_adj_dialog", true);
            mContext.startActivity(intent);
        }
    }

}
