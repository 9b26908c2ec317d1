/*
 * Shows the current power mode name on every placed power widget and makes a tap open
 * PowerWidgetDialog. Each broadcast first resolves the mode title into the title field, then lets
 * the base class dispatch, so onUpdate can build a fresh RemoteViews per widget with that title
 * and a per-widget click action.
 */
package com.talletia.heartyservice.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.power.SwitchTools;

public class PowerWidgetProvider extends AppWidgetProvider {

	private static String TAG = "PowerWidgetProvider";
	private AppWidgetManager mAppWidgetManager;
	private String title = null;
    @Override
    public void onReceive(Context context, Intent intent) {
    	if(mAppWidgetManager == null){
    		mAppWidgetManager = AppWidgetManager.getInstance(context);
    	}
    	// Must run before super.onReceive, because the base class calls onUpdate from there and
    	// onUpdate reads title; otherwise the text would be null on the first update.
    	updatePowerMode( context);
    	super.onReceive(context, intent);
    }
	
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	mAppWidgetManager = AppWidgetManager.getInstance(context);
    	// The ids passed in are not used; the manager is asked for every instance of this
    	// provider, so any update refreshes all placed power widgets.
    	int[] widgetIds = mAppWidgetManager.getAppWidgetIds(new ComponentName(context, PowerWidgetProvider.class));
    	for (int id : widgetIds) {
			// A new RemoteViews replaces the widget's whole view; the PendingIntent uses the
			// widget id as request code so each widget keeps its own, and FLAG_CANCEL_CURRENT
			// replaces any earlier one.
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.power_widget_layout);
	        
	        // Create an Intent to launch PowerWidgetDialog
			Intent intent = new Intent(context, PowerWidgetDialog.class);
			// NEW_TASK lets the dialog start from outside any app activity, and CLEAR_TOP closes
			// activities above an existing instance of it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

			updateViews.setTextViewText(R.id.power_widget_txt, title);
	                
	        // Attach an on-click listener to the icon
			updateViews.setOnClickPendingIntent(R.id.power_widget, PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT));
	                    
	        // Tell the AppWidgetManager to perform an update on the current app widget
			mAppWidgetManager.updateAppWidget(id, updateViews);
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
     * Maps the stored "current_mode_id" from the "powermanager" preferences (default 4) to an
     * index in the power_mode titles through SwitchTools.getPosition; an index outside the array
     * falls back to the position of mode 4.
     */
    private void updatePowerMode(Context context) {
		SwitchTools mSwitchTools = new SwitchTools(context);
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"powermanager", Context.MODE_PRIVATE);
		int currentModeID = sharedPreferences.getInt("current_mode_id",
				4);
		int position = mSwitchTools.getPosition(currentModeID);
		String[] modtTitleArr = context.getResources().getStringArray(
				R.array.power_mode);
		if (position < 0 || position >= modtTitleArr.length) {
			position = mSwitchTools.getPosition(4);
		}
		title= modtTitleArr[position];
	}	
}
