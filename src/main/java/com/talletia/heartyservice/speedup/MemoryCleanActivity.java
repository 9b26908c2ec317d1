/*
 * Shows the packages cached by SpeedupSettingUtils as running, lets the user uncheck rows, and
 * asks the remote speed-up service to close the checked processes. updateListViewDatas first
 * removes cached entries whose package is no longer running, then builds one GarbageChildItem per
 * entry and adds its scaled memory to junkTotalSize. oneKeyClean recomputes that total from the
 * checked rows only, records their packages in SpeedupSettingUtils.hintContent, and calls
 * closeRunningProcess. The inherited handlers handleRunningPCallback and
 * updateAfterCleanAppLowerV16 refresh or clear the list and close the activity after 500 ms.
 * handleServiceConnected stores the inherited service handle and registers the inherited callback.
 */
package com.talletia.heartyservice.speedup;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class MemoryCleanActivity extends AbstractServiceActivity implements
		View.OnClickListener,CommonListAdapter.ListViewCallBacks {

	  private static final String TAG = "MemoryCleanActivity";

	  private long junkTotalSize = 0;
	  private Button oneKeyUp;
	  private ListView backAppList;
	  private CommonListAdapter listAdapter;
	  private Handler mHandler = new Handler();
	  
	  /**
	   * Caches the row's child views so that recycled rows skip the findViewById lookups.
	   */
	  private final class AppHolder {
			ImageView icon;
			TextView title;
			TextView summary;
			CheckBox selectBox;
		}
	 
	@Override
	protected void handleRunningPCallback(List<RunningProcessInfo> runningProcessList,
			long freememory, int totalcount) {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
		}
		// Rebuilds the rows from the refreshed cache before the delayed finish.
		updateListViewDatas();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				
			}
		}, 500);

	}
	
	@Override
	protected void updateAfterCleanAppLowerV16() {
		// Reports the junkTotalSize computed by oneKeyClean, empties the list and disables the
		// button, so no second clean can start during the 500 ms before finish.
		Toast.makeText(this,
				Html.fromHtml(getString(R.string.clean_complete_text_r1,StringUtils.byteConverse2GMK(junkTotalSize))), Toast.LENGTH_SHORT)
				.show();
		listAdapter.getListItems().clear();
		listAdapter.notifyDataSetChanged();
		setResult(RESULT_OK);
		oneKeyUp.setEnabled(false);
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
				
			}
		}, 500);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.memory_clean_layout);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		// With the themed configuration on, uses the color from ThemeUtils, or the green fallback
		// when it returns -1, and keeps it in the inherited currentColorId.
		if(getResources().getBoolean(R.bool.config_mifavor_3_0_enable)){
			HeartyServiceApp app = (HeartyServiceApp) this.getApplication();		
			int currentColorId = ThemeUtils.getCurrentColorId(app);
			if(currentColorId != -1 ){
				actionBar.setBackgroundDrawable(getResources().getDrawable(currentColorId));
				this.currentColorId = currentColorId;
			}else{
				actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green_mf_3_0));
				this.currentColorId = R.color.green_mf_3_0;
			}
		}
		initComponent();
	}
	
	private void initComponent() {
		oneKeyUp = (Button) findViewById(R.id.one_key_speed);
		oneKeyUp.setOnClickListener(this);
    	setButtonTheme(oneKeyUp);
		
		// Starts with no items; updateListViewDatas fills the adapter at the end of this method.
		listAdapter = new CommonListAdapter(this, null);
		listAdapter.setListViewCallBacks(this);
		
		backAppList = (ListView) findViewById(R.id.backapplist);
		backAppList.setAdapter(listAdapter);
		updateListViewDatas();
	}

	private void updateListViewDatas() {

		// Pruning first ensures that rows are built only for packages that are still running.
		updateBackgroundProcess();
		List<RunningProcessInfo> infos = SpeedupSettingUtils
				.getRunningProcessInfoList();
		List<CommonListItem> commonListItems = new ArrayList<>();
		for (RunningProcessInfo info : infos) {
			try {
				// A package that is no longer installed throws NameNotFoundException; its row is
				// skipped and its memory is not counted.
				ApplicationInfo appInfo = getPackageManager()
						.getApplicationInfo(info.packageName,
								PackageManager.GET_META_DATA);
				String appName = (String) getPackageManager()
						.getApplicationLabel(appInfo);
				Drawable appIcon = getPackageManager().getApplicationIcon(appInfo);
				// Example: a memory value of 2048 becomes 2,097,152, which is both shown on the
				// row and added to the total.
				long momerySize = info.memory * 1024;
				String itemsummery;
				// states 1 and -1 get the normal summary, others are whitelisted
				if(info.is_checked==1 || 
						info.is_checked==-1){
					itemsummery=getString(R.string.memory_boost_summery);
				}else{
					itemsummery=getString(R.string.whitelist_memory_boost_summery);
				}
				GarbageChildItem childItem = new GarbageChildItem(0, appIcon, appName, itemsummery,
						momerySize, true, info);
				// Adds to the running total without resetting it; oneKeyClean resets and
				// recomputes the total before a clean.
				junkTotalSize += momerySize;
				commonListItems.add(childItem);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
		listAdapter.setItems(commonListItems);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.one_key_speed:
			showOneKeySpeedView();
			break;
		default:
			break;
		}
	}

	private void showOneKeySpeedView() {
		oneKeyClean();
	}

	/**
	 * Drops the listed processes whose package no longer runs.
	 */
	private void updateBackgroundProcess() {
		// Set of every package hosted by any running process; a null process list leaves it empty,
		// so every cached entry is then removed.
		HashSet<String> running = new HashSet<String>();
		List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) getSystemService(
				ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pkgList != null) {
					running.addAll(Arrays.asList(process.pkgList));
				}
			}
		}
		// Iterates over a copy because removeRunningProcessList changes the cached list during the
		// loop.
		for (RunningProcessInfo info : new ArrayList<RunningProcessInfo>(
				SpeedupSettingUtils.getRunningProcessInfoList())) {
			if (!running.contains(info.packageName)) {
				SpeedupSettingUtils.removeRunningProcessList(info);
			}
		}
	}

	public void oneKeyClean() {
		// Example: two checked rows with memory 100 and 300 give 409,600, the amount the
		// completion toast reports.
		junkTotalSize = 0;
		List<RunningProcessInfo> closeRunningprocessList = new ArrayList<RunningProcessInfo>();
		// hintContent ends up holding exactly the packages being closed in this request.
		SpeedupSettingUtils.hintContent.clear();

		for (CommonListItem childitemx : listAdapter.getListItems()) {
			// Every adapter item is a GarbageChildItem, because updateListViewDatas builds only
			// that type.
			GarbageChildItem childitem = (GarbageChildItem) childitemx;
			if (childitem.isChecked) {
				RunningProcessInfo runningProcessInfo = (RunningProcessInfo) childitem.tag;
				SpeedupSettingUtils.hintContent
						.add(runningProcessInfo.packageName);
				closeRunningprocessList.add(runningProcessInfo);

				junkTotalSize += (runningProcessInfo.memory * 1024);
			}
		}
		// With nothing checked, a toast is shown and no remote call is made.
		if (closeRunningprocessList.isEmpty()) {
			Toast.makeText(this,
					getString(R.string.unlock_the_items_to_be_cleaned),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The handle stays null until handleServiceConnected runs; a click before then only logs,
		// though hintContent has already been refilled.
		if (mISpeedUpService == null) {
			Log.e(TAG, "mISpeedUpService == null");
			return;
		}
		// Clears the stop flag so the remote close is not treated as cancelled.
		SpeedupSettingUtils.stopScanOrClean = false;

		try {
			if(closeRunningprocessList.size()>0)
				mISpeedUpService.closeRunningProcess(closeRunningprocessList);
		} catch (RemoteException e) {

			e.printStackTrace();
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SpeedupSettingUtils.stopScanOrClean = false; 
	}

	@Override
	protected void handleServiceConnected(ComponentName className,
			IBinder service) {
		// If registerCallBack throws, the handle stays set but no callback is registered and
		// stopScanOrClean is left as it was.
		mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
		try {
			mISpeedUpService.registerCallBack(mISpeedUpCallBack);
			SpeedupSettingUtils.stopScanOrClean = false;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View updateViewInfo(CommonListItem listItem, int position,
			View convertView, ViewGroup parent) {
		AppHolder appHolder;
		// A view is inflated only when there is no recycled one; otherwise the holder stored in
		// its tag is reused.
		if(convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.memory_clear_item, null, false);
			appHolder = new AppHolder();
			convertView.setTag(appHolder);
			appHolder.icon = (ImageView) convertView.findViewById(R.id.itemImage);
			appHolder.title = (TextView) convertView.findViewById(R.id.refName);
			appHolder.summary= (TextView) convertView.findViewById(R.id.subhead);
			appHolder.selectBox = (CheckBox) convertView.findViewById(R.id.childItemCheck);
		} 
		
		GarbageChildItem childItem = (GarbageChildItem) listItem;
		appHolder = (AppHolder) convertView.getTag();
		// The listener is detached before setChecked, so that rebinding a recycled row does not
		// copy the new state into the item the row showed before.
		appHolder.selectBox.setOnCheckedChangeListener(null);
		appHolder.icon.setImageDrawable(childItem.icon);
		appHolder.title.setText(childItem.name);
		
		appHolder.summary.setText(childItem.subhead);
		
		appHolder.selectBox.setChecked(childItem.isChecked);
		appHolder.selectBox.setText(StringUtils.byteConverse2GMK(childItem.childsize));
		// The tag links the checkbox to its current item, which changeListener reads.
		appHolder.selectBox.setTag(childItem);
		appHolder.selectBox.setOnCheckedChangeListener(changeListener);
		setSelectBoxTheme(appHolder.selectBox);
		return convertView;
	}

	private void setSelectBoxTheme(CheckBox view) {
		Drawable drawable = null;
		Resources res = getResources();
		// currentTheme values 0 to 3 choose a checkbox selector; any other value leaves the
		// drawable null and clears the right-hand drawable.
		switch (currentTheme) {
		case 0:
			drawable = res.getDrawable(R.drawable.checkbox_blue_selector);
			break;
		case 1:
			drawable = res.getDrawable(R.drawable.checkbox_gold_selector);
			break;
		case 2:
			drawable = res.getDrawable(R.drawable.checkbox_green_selector);
			break;
		case 3:
			drawable = res.getDrawable(R.drawable.checkbox_purple_selector);
			break;
		}
		view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}
	
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Writes the new state into the item, which is what oneKeyClean reads when it collects
			// the checked rows.
			GarbageChildItem appItem=(GarbageChildItem) buttonView.getTag();
			appItem.isChecked = isChecked;
		}
	}; 
}
