/*
 * Lists the apps recorded as autorun, shows how many are enabled, and lets the user switch each
 * one on or off through a bound remote speed-up service. onCreate builds the list and count from
 * SpeedupSettingUtils. onResume creates a fresh connection and queues an idle handler, which binds
 * the service once the main thread has nothing else to do. onPause undoes this: it unregisters the
 * callback, unbinds and drops the connection. Each switch toggle calls the service and adjusts the
 * shared count, which the speed button checks before opening the one-key screen.
 */
package com.talletia.heartyservice.speedup;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.AutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.datatype.SpeedType;
import com.talletia.heartyservice.common.datatype.StateType;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class AutorunAppActivity extends SpeedListActivity implements
		CommonListAdapter.ListViewCallBacks, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private View clearBtn = null;
	private TextView autorunNumberLabel = null;
	private ListView mListView;
	List<CommonListItem> listItems = null;
	CommonListAdapter adapter = null;
	/**
	 * True only until the first onPause, so the first connection after onCreate skips
	 * listAutoRunApp because the list was just built locally; later reconnections request it.
	 */
	private boolean init = true;
	private PackageManager packageManager = null;
	/**
	 * Number of enabled autorun apps; -1 means not counted yet, and listViewInit resets it to 0
	 * before summing.
	 */
	private int total = -1;

	@Override
	protected void onResume() {
		super.onResume();
		ic_speed.startAnimation(animation);
		mSpeedUpServiceConnection = new SpeedUpServiceConnection();
		Looper.myQueue().addIdleHandler(mIdler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the handler stops a still-pending bind from running after the activity has
		// paused.
		Looper.myQueue().removeIdleHandler(mIdler);
		init = false;
		if (mSpeedUpServiceConnection != null) {
			try {
				if (mISpeedUpService != null) {
					try {
						mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				unbindService(mSpeedUpServiceConnection);
			} catch (Exception e) {
				// The finally block still runs on this early return, so the connection is cleared
				// even if unbinding throws.
				return;
			} finally {
				mSpeedUpServiceConnection = null;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speed_autorun_app);
		initActionBar(getString(R.string.auto_running_app), null);
		packageManager = getPackageManager();
		autorunNumberLabel = (TextView) findViewById(R.id.autorun_number_label);
		eventInit();
		listViewInit();
	}
	
	protected void listViewInit() {
		listItems = new ArrayList<CommonListItem>();
		List<AutoRunAppInfo> list  = SpeedupSettingUtils
				.getAutoRunAppInfoList();
		// Sums the enable field of each entry, so three entries with enable 1, 0, 1 give a count
		// of 2.
		total = 0;
		if (list != null && list.size() > 0) {
			for (AutoRunAppInfo loaclAutoRunAppInfo : list) {
				total += loaclAutoRunAppInfo.enable;
			}
		}
		String str = getString(R.string.autorun_number_txt, total);
		autorunNumberLabel.setText(str);
		// A null list makes the loop throw; the outer catch absorbs that, so an empty adapter is
		// still installed below.
		try {
			// If a package lookup throws, that app is skipped and the remaining apps are still
			// shown.
			for (AutoRunAppInfo autoRunAppInfo : list) {
				try {
					ApplicationInfo ai = packageManager.getApplicationInfo(
							autoRunAppInfo.packageName,
							PackageManager.GET_META_DATA);
					String appName = packageManager.getApplicationLabel(ai).toString();
					final Drawable appIcon = packageManager.getApplicationIcon(ai);
					AutoRunListItem speedItem = new AutoRunListItem(appName,
							appIcon,
							autoRunAppInfo.enable == 1 ? StateType.SELECT:StateType.UNSELECT, autoRunAppInfo);
					listItems.add(speedItem);
				} catch (Exception e) {}
			}
		} catch (Exception e) {}
		adapterInit(listItems, R.id.autorun_list);
	}

	protected void adapterInit(List<CommonListItem> listItems, int listViewId) {
		adapter = new CommonListAdapter(this, listItems);
		adapter.setListViewCallBacks(this);
		mListView = (ListView) findViewById(listViewId);
		mListView.setAdapter(adapter);
		// Rows are clicked through the switch in each row; handleItemClick below ignores whole-row
		// clicks.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setOnItemClickListener(itemClickListener);
	}

	private void eventInit() {
		clearBtn = findViewById(R.id.key);
		clearBtn.setOnClickListener(this);

		ic_speed = (ImageView) findViewById(R.id.ic_speed);
		animation = (AnimationSet) AnimationUtils.loadAnimation(this,
				R.anim.ic_speed_anim);
	}

	@Override
	public View updateViewInfo(CommonListItem listItem, int position,
			View convertView, ViewGroup recycleParent) {
		RelativeLayout speedItemLayout = null;
		AutoRunListItem speedListItem = (AutoRunListItem) listItem;
		// A null convertView means the list has no recycled row, so a new layout is inflated;
		// otherwise the old row is reused and its views refilled.
		if (null == convertView) {
			speedItemLayout = new RelativeLayout(this);
			layoutInit(speedItemLayout, R.layout.speed_autorun_app_item);
		} else {
			speedItemLayout = (RelativeLayout) convertView;
		}
		TextView appName = (TextView) speedItemLayout
				.findViewById(R.id.refName);
		ImageView iconImg = (ImageView) speedItemLayout
				.findViewById(R.id.itemImage);
		P3Switch switchState = (P3Switch) speedItemLayout
				.findViewById(R.id.itemState);
		
		// detach the listener so that restoring the state below does not trigger it
		switchState.setTag("" + position);
		switchState.setOnCheckedChangeListener(null);

		iconImg.setImageDrawable(speedListItem.getAppIcon());
		appName.setText(speedListItem.getRefName());
		if(speedListItem.getStateType() == StateType.SELECT){ 
			switchState.setChecked(true);
		}else{
			switchState.setChecked(false);
		}
		
		// Re-attached only after setChecked, so the listener fires for user toggles and not for
		// rebinding a recycled row.
		switchState.setOnCheckedChangeListener(this);

		return speedItemLayout;
	}

	@Override
	protected void handleItemClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.key) // speed key
		{
			// With apps still enabled, opens OneKeySpeedActivity with the AUTORUNAPP action and
			// closes this screen; with none it only shows a toast, and a count of -1 does nothing.
			if (total > 0) {
				Intent intent = new Intent(this, OneKeySpeedActivity.class);
				intent.setAction(SpeedType.AUTORUNAPP.name());
				startActivity(intent);
				finish();
			} else if (total == 0) {
				Toast.makeText(this, R.string.do_not_need_disable_autorun_app,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Without a bound service the toggle is not forwarded, and the item state and count stay
		// as they were.
		if (view.getId() == R.id.itemState && null != mISpeedUpService) {
			// The row position was stored as a string tag in updateViewInfo, so it is parsed back
			// to index listItems.
			int position = Integer.parseInt(view.getTag().toString());
			AutoRunListItem item = null;
			AutoRunAppInfo autoRunAppInfo = null; 
			item = (AutoRunListItem) listItems.get(position);
			autoRunAppInfo = (AutoRunAppInfo) item.getTag();
			if(!isChecked){
				// The item state is updated before the remote call; the count, label and enable
				// field change only after the call returns without an exception.
				item.setStateType(StateType.UNSELECT);
				List<AutoRunAppInfo> disableList = new ArrayList<AutoRunAppInfo>();
				disableList.add(autoRunAppInfo);
				try {
					mISpeedUpService.disableAutoRunApp(disableList);
					// For example, with 3 enabled apps, switching one off sends a one-element list
					// to disableAutoRunApp and the label then shows 2.
					total--;
					String str = getString(R.string.autorun_number_txt,
							total);
					autorunNumberLabel.setText(str);
					autoRunAppInfo.enable = 0;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else{
				item.setStateType(StateType.SELECT);
				List<AutoRunAppInfo> enableList = new ArrayList<AutoRunAppInfo>();
				enableList.add(autoRunAppInfo);
				try {
					mISpeedUpService.enableAutoRunApp(enableList);
					// Mirrors the disable branch: a one-element list goes to enableAutoRunApp,
					// then the count rises by one and enable becomes 1.
					total++;
					String str = getString(R.string.autorun_number_txt,
							total);
					autorunNumberLabel.setText(str);
					autoRunAppInfo.enable =1;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class SpeedUpServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// 描述：当连接远程服务成功后，onServiceConnected(...)接口将会被调用。
			// 必须将返回的IBinder对象转化为AIDL类型。
			mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
			// Registers this screen's callback first so the service has it before the refresh
			// request below.
			try {
				mISpeedUpService
						.registerCallBack(mISpeedUpCallBack);
				// The flag is cleared here as well, so only the very first connection skips the
				// refresh.
				if (init) {
					init = false;
				} else {
					mISpeedUpService
							.listAutoRunApp();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Unregisters before clearing the reference; any RemoteException is only logged.
			if (mISpeedUpService != null) {
				try {
					mISpeedUpService
							.unregisterCallBack(mISpeedUpCallBack);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mISpeedUpService = null;
		}
	}

	private ServiceConnection mSpeedUpServiceConnection = null;
	/**
	 * One idler is reused across resumes; onResume adds it and onPause removes it.
	 */
	private Idler mIdler = new Idler();
	private ISpeedUpService mISpeedUpService = null;
	private Animation animation = null;
	private ImageView ic_speed = null;

	private final class Idler implements MessageQueue.IdleHandler {
		@Override
		public final boolean queueIdle() {
			// 描述： 当连接并启动一个远程服务之前，请确保将要连接的Service在AndroidManifest.xml中进行了声明，不然会抛出异常。
			if (null != mSpeedUpServiceConnection) {
				// The service is addressed by an action string restricted to this package.
				Intent intentSpeedUpService = new Intent(
						"com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
				intentSpeedUpService.setPackage("com.talletia.heartyservice");
				bindService(intentSpeedUpService, mSpeedUpServiceConnection,
						BIND_AUTO_CREATE);
			}
			// Returning false removes the handler after one run, so each resume binds at most
			// once.
			return false;
		}
	}

	/**
	 * Each override below has an empty body, so updates pushed through these methods leave the
	 * list and count unchanged.
	 */
	private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {

		@Override
		public void UpdateRunningProcessList(
				List<RunningProcessInfo> runningProcessList, long freeMemory, int what) throws RemoteException {
		}

		@Override
		public void UpdateAutoRunAppList(List<AutoRunAppInfo> list)
				throws RemoteException {
		}

		@Override
		public void UpdateAppCacheList(List<AppCacheInfo> list)
				throws RemoteException {
		}

		@Override
		public void UpdateAppDataList(List<AppCacheInfo> list)
				throws RemoteException {
		}

		@Override
		public void UpdateAppFileList(List<AppFileInfo> list, int what)
				throws RemoteException {
		}

		@Override
		public void UpdateBackgroundAutoRunAppList(
				List<BackgroundAutoRunAppInfo> list) throws RemoteException {
		}
	};
}
