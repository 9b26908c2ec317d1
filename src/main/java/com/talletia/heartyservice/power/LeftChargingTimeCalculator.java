/*
 * Estimates how long charging will take from a learned number of seconds per battery percent, kept
 * separately for each plug type. A battery broadcast receiver is registered lazily by
 * getLeftChargingTime. It times each rise in level during one unbroken charge on the same plug. It
 * folds that time into a running average and sample count in shared preferences. The static fields
 * carry the last status, level, plug type and timestamp from one broadcast to the next.
 */
package com.talletia.heartyservice.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class LeftChargingTimeCalculator {
	private static final String	TAG								= "LeftChargingTimeCalculator";
	
	/**
	 * Set only after a first level rise in the current charge. The partial level a charge starts
	 * in is never timed, because its start point is unknown.
	 */
	private static boolean		sChargingNextLevelup			= false;
	private static long			sLastChargingTime				= 0;
	private static int			sLastChargingType				= 0;
	private static int			sLastChargingLevel				= -1;
	private static int			sLastBatteryStatus				= -1;
	private static ChargingReceiver sReceiver					= null;
	
	private static final String CHARGING_PER_LEVEL_TIME_PREFERENCES = "charging_per_level_time";
	
	/**
	 * Registers at most once and stays registered until stopLeftChargingTimeCalculator runs.
	 * ACTION_BATTERY_CHANGED is sticky, so the current battery state arrives right after
	 * registering.
	 */
	private static void startLeftChargingTimeCalculator() {
		if(sReceiver == null){
			sReceiver = new ChargingReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			HeartyServiceApp.getDefault().registerReceiver(sReceiver, filter);
		}
	}
	
	public static void stopLeftChargingTimeCalculator() {
		if(sReceiver != null){
			HeartyServiceApp.getDefault().unregisterReceiver(sReceiver);
			sReceiver = null;
		}
	}
	
	private static class ChargingReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				Log.i(TAG, "onReceive: intent == null");
				return;
			}
			String action = intent.getAction();
			Log.i(TAG, "onReceive: action:" + action);
			if ( Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int status =intent.getIntExtra("status", 0);
				int curlevel = intent.getIntExtra("level", -1);
				if ( status == BatteryManager.BATTERY_STATUS_CHARGING && curlevel>=0 && curlevel <=100 ) {
					int plugType = intent.getIntExtra("plugged", 0);
					long curTime = SystemClock.elapsedRealtime();
					SharedPreferences sharedPreferences = context.getSharedPreferences(CHARGING_PER_LEVEL_TIME_PREFERENCES, 0);
					// The charge counts as continuing only if the previous broadcast was also
					// charging, the level has not dropped and the plug is the same. Otherwise the
					// else branch starts a new baseline.
					if ( sLastBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING && sLastChargingLevel<=curlevel && sLastChargingType == plugType ) {
						if ( sLastChargingLevel < curlevel ) {
							if ( sChargingNextLevelup ) {
								// Averages over all levels gained since the baseline, using
								// integer division. For example, 40% at 0 ms and 42% at 240000 ms
								// gives 240000/2/1000 = 120 seconds per level.
								int perLevelTime = (int) ((curTime - sLastChargingTime)/(curlevel - sLastChargingLevel)/1000);
								// Samples of zero seconds, or of 2000 seconds and above, are
								// dropped without changing the average.
								if(perLevelTime >0 && perLevelTime<2000){
									int statistics = sharedPreferences.getInt(String.valueOf(plugType)+"statistics", 0);
									int time = sharedPreferences.getInt(String.valueOf(plugType), -1);
									if(time > 0 && statistics > 0){
										statistics = statistics +1;
										// Incremental mean with truncation: an average of 100 over
										// 3 samples plus a new 120 gives statistics 4 and
										// (300+120)/4 = 105.
										time = (time*(statistics - 1)+perLevelTime)/statistics;
									}else{
										time = perLevelTime;
										statistics = 1;
									}
									sharedPreferences.edit().putInt(String.valueOf(plugType), time).commit();
									sharedPreferences.edit().putInt(String.valueOf(plugType)+"statistics", statistics).commit();
								}
							}
							sChargingNextLevelup = true;
							sLastChargingTime = curTime;
							sLastChargingLevel = curlevel;
						}
					}else{
						sLastChargingTime = curTime;
						sLastChargingType = plugType;
						sLastChargingLevel = curlevel;
						sChargingNextLevelup = false;
					}
				}else{
					// Any non-charging or out-of-range broadcast clears the flag. The next
					// charging broadcast then fails the status check and resets the baseline.
					sChargingNextLevelup = false;
				}
				sLastBatteryStatus = status;
			}
		}
		
	}
		
	
	
	/**
	 * Returns null if no average is stored for this plug type, or if the level is outside 0–99.
	 * The receiver keeps running while there are fewer than 10000 samples.
	 */
	public static String getLeftChargingTime(Context context, int plugType, int curlevel) {
		String result = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences(CHARGING_PER_LEVEL_TIME_PREFERENCES, 0);
		int perLevelTime = sharedPreferences.getInt(String.valueOf(plugType), -1);
		if(perLevelTime <= 0){
			startLeftChargingTimeCalculator();
		}else{
			int statistics = sharedPreferences.getInt(String.valueOf(plugType)+"statistics", 0);
			if (statistics<10000) {
				startLeftChargingTimeCalculator();
			}
			if ( curlevel >=0 && curlevel <100 ) {
				Resources res = context.getResources();
				// Example: level 75 at 90 s per level gives 25*90 = 2250 s, so minutes = 2250/60+1
				// = 38. At 60 s or less, minutes stays 1.
				int leftTimeSeconds = (100 - curlevel) * perLevelTime;
				int minutes = 1;
				int hours = 0;
				if(leftTimeSeconds > 60 ){
					minutes = leftTimeSeconds / 60 + 1;
				}
				// Example: 4000 s gives 67 minutes, which becomes 1 hour 7 minutes. An exact hour
				// leaves minutes 0, so only the hours text is appended.
				if(minutes >= 60){
					hours = minutes / 60;
					minutes = minutes % 60;
				}
				StringBuilder builder = new StringBuilder(res.getString(R.string.left_charging_time));
				if(hours >0){
					builder.append(hours).append(res.getString(R.string.hour_all));
				}
				if(minutes > 0){
					builder.append(minutes).append(res.getString(R.string.minute_all));
				}
				result = builder.toString();
			}
		}
		return result;
	}
}
