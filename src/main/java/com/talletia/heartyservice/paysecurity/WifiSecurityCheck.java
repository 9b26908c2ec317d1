/*
 * Watches the connected Wi-Fi access point, runs security checks on it in the background, and
 * warns with a dialog when a risk is found. checkWifiCheckEnable creates or destroys a singleton
 * according to the pay-security setting, and the singleton registers a connectivity receiver. Each
 * connectivity change calls checkWifiState, which clears cached results when Wi-Fi drops or the
 * BSSID changes and then starts a WifiCheckTask. The task copies its results into the instance
 * fields on the main thread, and reportResult shows at most one warning per access point, tracked
 * by mHasNotice. refreshWifi posts a handler message that re-checks only while the network state
 * is 2 or 3.
 */
package com.talletia.heartyservice.paysecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.AlertDialog;

public class WifiSecurityCheck {
	private static final String TAG = "WifiSecurityCheck";

	private static final int MSG_REFRESH_WIFI = 1;

	/**
	 * BSSID that the cached results belong to; null means no Wi-Fi is tracked, which makes
	 * reportResult and the refresh handler do nothing.
	 */
	private String mBSSID;
	/**
	 * Used by disconnect to disable the network; -1 after resetState, so disconnect then only
	 * drops the connection.
	 */
	private int mNetId;
	/**
	 * Cached check results; -1 means not yet checked for the current access point.
	 */
	private int mNetworkState = -1;
	private int mKeyState = -1;
	private int mDNSState = -1;
	private int mARPState = -1;

	/**
	 * Set once a warning is shown, so later results for the same access point show no second
	 * dialog; cleared by resetState and by a DNS result of 3 or 4.
	 */
	private boolean mHasNotice = false;

	private WifiManager mWifiManager = null;
	private ConnectivityManager mConnectivityManager = null;
	private EngineInterface mEngineInterface = null;
	private WifiCheckTask mWifiCheckTask = null;
	private BroadcastReceiver mReceiver = null;
	private AlertDialog mDialog = null;

	/**
	 * Bound to the main looper so refresh-driven checks run on the same thread as receiver
	 * callbacks and task completion.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_WIFI: {
				// re-check only while the network is rejecting or waiting for verification
				if ((mBSSID != null)
						&& ((mNetworkState == 2) || (mNetworkState == 3))) {
					checkWifiState();
				}
			}
				break;
			}
		}

	};

	/**
	 * Volatile so refreshWifi can read it without taking the class lock.
	 */
	private static volatile WifiSecurityCheck sInstance = null;

	private WifiSecurityCheck() {
		Context context = HeartyServiceApp.getApplication();
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mEngineInterface = EngineInterface.getInstance();
		mReceiver = new WifiSecurityReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(mReceiver, filter);
		// Checks at once so an already connected network is examined without waiting for the next
		// broadcast.
		checkWifiState();
	}

	public static synchronized void checkWifiCheckEnable() {
		HeartyServiceApp.checkInServiceProcess();
		HeartyServiceApp.checkThreadValid();

		boolean isEnable = PaySecuritySettingUtils.isPaySecurityCheckEnable();
		if (isEnable) {
			if (sInstance == null) {
				sInstance = new WifiSecurityCheck();
			}
		} else {
			if (sInstance != null) {
				// destroySelf runs first so the receiver is unregistered, any running task is
				// cancelled and any dialog is closed before the reference is dropped.
				sInstance.destroySelf();
				sInstance = null;
			}
		}
		// The pay check follows the same setting.
		PaySecurityCheck.checkPaySecurityCheckEnable();
	}

	private void destroySelf() {
		resetState();
		if (mReceiver != null) {
			Context context = HeartyServiceApp.getApplication();
			context.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	private void closeDialog() {
		if (mDialog != null) {
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				// A failing dismiss is only logged; the reference is still cleared below.
				Log.e(TAG, "", e);
			}
			mDialog = null;
		}
	}

	private void resetState() {
		mBSSID = null;
		mNetId = -1;
		mNetworkState = -1;
		mKeyState = -1;
		mDNSState = -1;
		mARPState = -1;
		mHasNotice = false;
		if (mWifiCheckTask != null) {
			// Cancelling with interrupt wakes a task still in its sleep; because the field is
			// nulled here, that task's onCancelled and onPostExecute see a different task and
			// change nothing.
			mWifiCheckTask.cancel(true);
			mWifiCheckTask = null;
		}

		closeDialog();
	}

	/**
	 * For example, with the same BSSID, mNetworkState 1 and the other three results set, the call
	 * returns without starting a task; with mNetworkState 2 it checks again.
	 */
	private synchronized void checkWifiState() {
		HeartyServiceApp.checkThreadValid();
		NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((networkInfo != null) && (networkInfo.isConnected())) {
			WifiInfo currWifiInfo = mWifiManager.getConnectionInfo();
			String curBSSID = currWifiInfo.getBSSID();
			if (curBSSID == null) {
				resetState();
			} else {
				if (!curBSSID.equals(mBSSID)) {
					resetState();
					mBSSID = curBSSID;
					mNetId = currWifiInfo.getNetworkId();
				} else {
					// same access point, already fully checked with a normal network state
					if ((mNetworkState == 1) && (mKeyState != -1) && (mDNSState != -1)
							&& (mARPState != -1)) {
						return;
					}
				}

				// At most one task runs at a time; a call while a task is running does nothing
				// more, and that task's results apply when it finishes.
				if (mWifiCheckTask == null) {
					mWifiCheckTask = new WifiCheckTask();
					mWifiCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		} else {
			resetState();
		}
	}

	private class WifiCheckTask extends AsyncTask<Void, Void, Void> {
		private int mNetworkStateRet = -1;
		private int mKeyStateRet = -1;
		private int mDNSStateRet = -1;
		private int mARPStateRet = -1;

		@Override
		protected Void doInBackground(Void... params) {
			Log.i(TAG, "WifiCheckTask " + this + " doInBackground begin");
			EngineInterface.WifiCheckManager wifiCheckManager = mEngineInterface.getWifiCheckManager();
			try {
				// Waits two seconds before checking; a cancel during the wait throws
				// InterruptedException and ends the task with no results.
				Thread.sleep(2000);
				if (isCancelled()) {
					return null;
				}

				// check item 1: network environment
				mNetworkStateRet = wifiCheckManager.checkWifiSecurity(1);
				Log.i(TAG, "mNetworkStateRet:" + mNetworkStateRet);
				if (isCancelled()) {
					return null;
				}

				mKeyStateRet = 3;
				Log.i(TAG, "mKeyStateRet:" + mKeyStateRet);
				if (isCancelled()) {
					return null;
				}

				// check item 8: ARP attack
				mARPStateRet = wifiCheckManager.checkWifiSecurity(8);
				Log.i(TAG, "mARPStateRet:" + mARPStateRet);
				if (isCancelled()) {
					return null;
				}

				// The DNS check runs only when the network state is normal (1); otherwise
				// mDNSStateRet stays -1 and onPostExecute leaves mDNSState unchanged.
				if (mNetworkStateRet == 1) {
					// check item 4: DNS forging
					mDNSStateRet = wifiCheckManager.checkWifiSecurity(4);
					Log.i(TAG, "mDNSStateRet:" + mDNSStateRet);
				}

			} catch (InterruptedException e) {
				Log.i(TAG, "task cancel");
				Thread.currentThread().interrupt();
				return null;
			} finally {
				// Frees the manager on every exit path, including the early returns after
				// cancellation.
				if (wifiCheckManager != null) {
					wifiCheckManager.free();
				}
				Log.i(TAG, "WifiCheckTask " + this + " doInBackground end");
			}
			return null;
		}

		@Override
		protected void onCancelled(Void result) {
			super.onCancelled(result);
			if (mWifiCheckTask == this) {
				mWifiCheckTask = null;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only the task still referenced by mWifiCheckTask may publish results, so a task
			// replaced by resetState is ignored.
			if (mWifiCheckTask == this) {
				mWifiCheckTask = null;
				if (isCancelled()) {
					return;
				}

				mNetworkState = mNetworkStateRet;
				mKeyState = mKeyStateRet;
				// Only the first DNS result other than -1 or 1 is kept for an access point; a
				// result of 3 or 4 also clears mHasNotice so this warning can appear even after
				// another one was shown.
				if (mDNSState == -1) {
					if ((mDNSStateRet != -1) && (mDNSStateRet != 1)) {
						mDNSState = mDNSStateRet;
						if ((mDNSStateRet == 3)
								|| (mDNSStateRet == 4)) {
							mHasNotice = false;
						}
					}
				}
				mARPState = mARPStateRet;

				reportResult();
			}
		}
	}

	/**
	 * Checks in priority order: DNS 3, DNS 4, ARP 2, key 1; the first match decides the single
	 * warning shown.
	 */
	private void reportResult() {
		if (mBSSID == null) {
			return;
		}
		if (mHasNotice) {
			return;
		}
		if (mDNSState == 3) {
			showWarning(4, R.string.wifi_risk, R.string.wifi_risk_dns_notice,
					R.string.disconnect, R.string.cancel);
		} else if (mDNSState == 4) {
			showWarning(4, R.string.wifi_risk, R.string.wifi_risk_fish_notice,
					R.string.disconnect, R.string.cancel);
		} else if (mARPState == 2) {
			showWarning(8, R.string.wifi_risk, R.string.wifi_risk_apr_notice, R.string.disconnect, R.string.cancel);
		} else if (mKeyState == 1) {
			showWarning(2, R.string.wifi_risk, R.string.wifi_risk_key_notice, R.string.disconnect, R.string.cancel);
		}
	}

	/**
	 * state picks the positive button's action; for an unknown state the method returns after
	 * closing the old dialog and setting mHasNotice, but shows nothing.
	 */
	private void showWarning(int state, int title, int msg, int positive, int negative) {
		closeDialog();
		mHasNotice = true;

		Context context = HeartyServiceApp.getContext();
		DialogInterface.OnClickListener positiveListener = null;
		DialogInterface.OnClickListener negativeListener = null;

		switch (state) {
		case 1:
			if (mNetworkState == 2) {
				positiveListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						StandardInterfaceUtils.startActivitySafe(null, intent);
					}
				};
			} else if (mNetworkState == 3) {
				positiveListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("http://www.baidu.com");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						StandardInterfaceUtils.startActivitySafe(null, intent);
					}
				};
			}
			break;

		case 2:
		case 4:
		case 8:
			positiveListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					disconnectWifi();
				}
			};
			break;

		default:
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("title", context.getString(title));
		bundle.putString("notice", context.getString(msg));
		// Buttons are added only for resource ids above zero.
		if (positive > 0) {
			bundle.putString("positive", context.getString(positive));
		}
		if (negative > 0) {
			bundle.putString("negative", context.getString(negative));
		}

		DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clears the field only for the same dialog, so dismissing an old dialog after a
				// new one was shown keeps the new reference.
				if (mDialog == dialog) {
					mDialog = null;
				}
			}
		};

		mDialog = NoticeDlgUtil.showNoticeDialog(bundle, positiveListener, negativeListener, dismissListener);
		// DNS warnings (state 4) get the custom warning style and do not close when the user
		// touches outside.
		if (state == 4) {
			NoticeDlgUtil.setCustomWarningDialogStyle(mDialog);
			mDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Returns a string resource id, or -1 when checking is disabled or no DNS or ARP risk is
	 * cached; the key result is not considered here.
	 */
	public static int getWarning() {
		HeartyServiceApp.checkThreadValid();

		return (sInstance != null) ? sInstance.getWaringText() : -1;
	}

	private int getWaringText() {
		if (mDNSState == 3) {
			return R.string.wifi_risk_dns_notice;
		} else if (mDNSState == 4) {
			return R.string.wifi_risk_fish_notice;
		} else if (mARPState == 2) {
			return R.string.wifi_risk_apr_notice;
		}
		return -1;
	}

	public static void refreshWifi() {
		WifiSecurityCheck instance = sInstance;
		if (instance != null) {
			instance.postRefreshWifi();
		}
	}

	public void postRefreshWifi() {
		// Removing pending messages first collapses a burst of refresh calls into one check.
		mHandler.removeMessages(MSG_REFRESH_WIFI);
		mHandler.sendEmptyMessage(MSG_REFRESH_WIFI);
	}

	public static void disconnectWifi() {
		HeartyServiceApp.checkThreadValid();

		if (sInstance != null) {
			sInstance.disconnect();
		}
	}

	private void disconnect() {
		mWifiManager.disconnect();
		if (mNetId != -1) {
			// Disabling the saved network as well keeps the system from joining it again
			// automatically.
			mWifiManager.disableNetwork(mNetId);
		}
	}

	private static class WifiSecurityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				Log.e(TAG, "intent is null");
				return;
			}

			String action = intent.getAction();
			Log.i(TAG, "deal intent " + action);

			// The receiver is static and reaches the live checker only through sInstance, doing
			// nothing when it is null.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if (sInstance != null) {
					sInstance.checkWifiState();
				}
			}
		}

	}

	/**
	 * Sends a broadcast with no extras, using an app-specific action that asks for the setting to
	 * be re-evaluated.
	 */
	public static void sendCheckWifiSecurityEnableCommand() {
		Context context = HeartyServiceApp.getApplication();
		Intent intent = new Intent("com.talletia.heartyservice.intent.action.CHECK_WIFI_SECURITY_SETTING");
		context.sendBroadcast(intent);
	}
}
