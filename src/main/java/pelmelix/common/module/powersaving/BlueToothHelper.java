/*
 * Turns Bluetooth off automatically to save power by checking every five minutes whether devices
 * are nearby or bonded. A lazily created singleton holds the adapter, a found-device list and a
 * broadcast receiver. startScan registers the receiver and starts discovery; the receiver fills
 * the list and hands it to the observer when discovery finishes. startAutoClose posts a runnable
 * that scans, then either disables Bluetooth through NetSettingManager or reposts itself.
 * stopAutoClose cancels the runnable and clears monitoring, so a late scan result is ignored.
 */
package pelmelix.common.module.powersaving;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;

import pelmelix.common.creator.ManagerCreatorC;
import pelmelix.common.module.netsetting.NetSettingManager;
import pelmelix.common.utils.Log;

class BlueToothHelper {

	/**
	 * Callback base with an empty default; startAutoClose overrides ScanFinish to decide whether
	 * to disable Bluetooth.
	 */
	public static class BlueToothObserver {
		public void ScanFinish(ArrayList<BluetoothDevice> deviceList) {

		}

	}

	private static BlueToothHelper sInstance = null;

	private String Tag = "BlueToothHelper";

	private BluetoothAdapter bluetoothAdapter;

	private ArrayList<BluetoothDevice> foundDevices;

	private Context mContext;

	private boolean monitoring;

	private BlueToothObserver observer;

	boolean scanInProgress = false;

	private Handler mHandler;

	private Runnable mRunnable;

	/**
	 * Unregisters itself when discovery finishes, so each scan needs a fresh registration from
	 * startScan. The list is cleared on start and reused, so every observer receives the same list
	 * object.
	 */
	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				Log.i(Tag, "start to scan");
				foundDevices.clear();
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				Log.i(Tag, "found device");

				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				foundDevices.add(device);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

				Log.i(Tag, "scan finish");
				mContext.unregisterReceiver(this);
				if (observer != null) {
					observer.ScanFinish(foundDevices);
				}
			}

		}

	};

	private BlueToothHelper(Context context) {
		mContext = context;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		foundDevices = new ArrayList<BluetoothDevice>();
	}

	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static synchronized BlueToothHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BlueToothHelper(context);
		}
		return sInstance;
	}

	public int startScan(BlueToothObserver o) {
		// Returns 1 when there is no adapter or it is off, 2 when discovery is already running,
		// and 3 only when a new scan was started and the observer stored.
		int ret = 3;
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			ret = 1;
		} else if (bluetoothAdapter.isDiscovering()) {
			ret = 2;
		} else {
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			mContext.registerReceiver(scanReceiver, filter);
			bluetoothAdapter.startDiscovery();
			observer = o;
		}
		return ret;
	}

	public void startAutoClose(final PowerSavingConfig config) {
		// A second call while monitoring would create a second handler and runnable, so it returns
		// early.
		if (monitoring) {
			return;
		}
		mHandler = new Handler();
		mRunnable = new Runnable() {
			@Override
			public void run() {

				// bit 2: close when nothing is paired, bit 4: close when no device is around
				if ((config.mBlueToothAutoCloseCondition & 2) == 2
						|| (config.mBlueToothAutoCloseCondition & 4) == 4) {

					// If the scan does not start, ScanFinish never runs, so the next check is
					// scheduled here.
					if (BlueToothHelper.this.startScan(new BlueToothObserver() {
						@Override
						public void ScanFinish(
								ArrayList<BluetoothDevice> deviceList) {
							if (!monitoring) {
								return;
							}

							// When both bits are set, this branch wins. Example: a scan finding
							// zero devices disables Bluetooth; a scan finding one device schedules
							// a recheck after 5 * 60 * 1000 = 300000 ms.
							if ((config.mBlueToothAutoCloseCondition & 2) == 2) {

								if (deviceList.size() == 0) {
									ManagerCreatorC
											.getManager(NetSettingManager.class)
											.disableBluetooth();
									PowerSavingStateCallback.bluetoothAutoClosed = true;
								} else {
									mHandler.postDelayed(mRunnable,
											5 * 60 * 1000);
								}
							} else {
								// Bluetooth stays on only if at least one found device is bonded.
								boolean paired = false;
								for (BluetoothDevice device : deviceList) {
									if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
										paired = true;
										break;
									}
								}
								if (!paired) {
									ManagerCreatorC
											.getManager(NetSettingManager.class)
											.disableBluetooth();
									PowerSavingStateCallback.bluetoothAutoClosed = true;
								} else {
									mHandler.postDelayed(mRunnable,
											5 * 60 * 1000);
								}

							}

						}
					}) != 3) {
						mHandler.postDelayed(mRunnable, 5 * 60 * 1000);
					}

				} else if ((config.mBlueToothAutoCloseCondition & 8) == 8) {

					// Bit 8 disables Bluetooth without scanning unless scanInProgress is set.
					if (!scanInProgress) {
						ManagerCreatorC.getManager(NetSettingManager.class).disableBluetooth();
						PowerSavingStateCallback.bluetoothAutoClosed = true;
					} else {
						mHandler.postDelayed(mRunnable, 5 * 60 * 1000);
					}

				}
			}
		};
		// The first check runs five minutes after start. No run reposts itself after disabling
		// Bluetooth.
		mHandler.postDelayed(mRunnable, 5 * 60 * 1000);
		monitoring = true;
	}

	/**
	 * Clearing monitoring makes any ScanFinish still pending return without disabling or
	 * reposting.
	 */
	public void stopAutoClose() {
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
		}
		mHandler = null;
		mRunnable = null;
		monitoring = false;

	}

}
