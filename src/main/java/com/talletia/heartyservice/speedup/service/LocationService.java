/*
 * Watches location fixes that reach the device passively and posts a notification when it comes
 * within a set radius of any entry in the shared store list, then stops itself. onCreate registers
 * the listener and resets a persisted fix counter. Each fix increments that counter and runs
 * checkDistance, which walks the stores and calls showNotification for the first one in range.
 * onDestroy unregisters the listener, so fixes stop arriving once the service is stopped.
 */
package com.talletia.heartyservice.speedup.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.strategy.LogHelper;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class LocationService extends Service {
	/**
	 * Settings key for the number of fixes received since the last onCreate; onProviderEnabled
	 * reads it only to log it.
	 */
	public static final String LOCATION_CHANGE_COUNT = "locationChangeCount";
	private LocationManager locationManager;
	private NotificationManager notificationManager;
	private Context context;
	/**
	 * A fixed id means each new notification replaces the previous one instead of stacking.
	 */
	private static final int NOTIFY_ID = 0;
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(final Location location) {
			LogHelper.i("onLocationChanged, getProvider = "
					+ location.getProvider().toString());
			// Read, increment and write back the persisted counter, which onCreate set to 0.
			int count = SettingUtils.getIntSetting(LocationService.this,
					LOCATION_CHANGE_COUNT, 0);
			count++;
			LogHelper.i("onLocationChanged, count = " + count);
			SettingUtils.putIntSetting(LocationService.this,
					LOCATION_CHANGE_COUNT, count);
			if (location != null) {
				checkDistance(location);
			}
		}

		@Override
		public void onProviderDisabled(final String provider) {
			LogHelper.i("onProviderDisabled");
		}

		@Override
		public void onProviderEnabled(final String provider) {
			LogHelper.i("onProviderEnabled");
			int count = SettingUtils.getIntSetting(LocationService.this,
					LOCATION_CHANGE_COUNT, 0);
			LogHelper.i("onProviderEnabled, count = " + count);
		}

		@Override
		public void onStatusChanged(final String provider, final int status,
				final Bundle extras) {
			LogHelper.i("onStatusChanged, provider=" + provider + ", status="
					+ status);
		}
	};

	/**
	 * Holds display strings and a target coordinate; a new Store has latitude 0 and longitude 0.
	 */
	private class Store {
		private String storeName = "storeName0";
		private String distance = "distance";
		private String storeAddress = "storeAddress";
		private double endLatitude;
		private double endLongitude;

		Store() {
			endLatitude = 0;
			endLongitude = 0;
		}

		public String getStoreName() {
			return storeName;
		}

		public String getDistance() {
			return distance;
		}

		public String getStoreAddress() {
			return storeAddress;
		}

		public double getLatitude() {
			return endLatitude;
		}

		public double getLongitude() {
			return endLongitude;
		}
	};

	public static ArrayList<Store> stores = new ArrayList<Store>();
	/**
	 * Radius in kilometres that checkDistance compares each converted result against; like stores,
	 * it is static and shared by all instances.
	 */
	public static double distance = 3;

	@Override
	public IBinder onBind(final Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		LogHelper.d("onCreate");
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The passive provider delivers only fixes that other apps request, so this adds no
		// positioning work of its own; fixes come at most every 1000 ms and after 5 metres of
		// movement.
		locationManager
				.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000,
						5, locationListener);
		SettingUtils.putIntSetting(this, LOCATION_CHANGE_COUNT, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationManager != null) {
			// Unregistering stops callbacks after the service ends; nulling the field makes a
			// repeated onDestroy do nothing.
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
	}

	private void checkDistance(final Location location) {
		if (location != null) {
			float[] results = new float[1];
			for (Store store : stores) {
				Location.distanceBetween(location.getLatitude(),
						location.getLongitude(), store.getLatitude(),
						store.getLongitude(), results);

				// metres to kilometres
				float distanceInM = results[0] / 1000.0f;
				// Example: a fix 2500 m from a store gives 2.5 km, which is below 3, so that store
				// is notified, the service stops and the loop ends without checking later stores.
				if (distanceInM < distance) {
					showNotification(store);
					this.stopSelf();
					break;
				}
			}
		}

	}

	@SuppressWarnings("deprecation")
	private void showNotification(final Store store) {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Falls back to an empty Intent when the package has no launcher activity, so the
		// PendingIntent still gets a non-null intent.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent == null) {
			intent = new Intent();
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; newer Android releases
		// require an explicit mutability flag such as FLAG_IMMUTABLE.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The title shows the store's own distance string, not the value computed in
		// checkDistance; setDefaults(-1) turns on all default sound, vibration and lights.
		Notification notification = new Notification.Builder(context)
				.setTicker(context.getString(R.string.perm_group_location))
				.setContentTitle(
						store.getStoreName() + "(" + store.getDistance() + ")")
				.setContentText(store.getStoreAddress())
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.app_icon).setAutoCancel(true)
				.setWhen(System.currentTimeMillis()).setDefaults(-1)
				.getNotification();
		notificationManager.notify(NOTIFY_ID, notification);
	}
}
