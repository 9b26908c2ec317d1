/*
 * Shows the battery state and estimated remaining usage times, and lets the user view or change
 * the power mode. A BATTERY_CHANGED receiver registered in onAttach updates the icon, percentage,
 * charging indicator and a five-row list whose texts come from RemainingTimeCalculate; onDestroy
 * unregisters it. onCreateView opens the "powermanager" preferences that onResume, the dialogs and
 * UpdateRemainingTime all read, so it must run before them. When SmartPowerManager reports a
 * version above zero, the mode label toggles smart battery through a dialog; otherwise it opens
 * PowerWidgetDialog, and the label follows the stored "radio_position".
 */
package com.talletia.heartyservice.power;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.appwidget.PowerWidgetDialog;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.NewDialog;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

public class BatteryInfoFragment extends Fragment implements CommonListAdapter.ListViewCallBacks {

	private static final String tag = "BatteryInfoFragment";

	private View mRootView;

	private ImageView mBatteryIcon;
	private ImageView mChargingIcon;
	private TextView mBatteryValue;
	private TextView mLeftChargingTime;
	/**
	 * Last level handled by the receiver. It stays -1 until the first broadcast, so onResume skips
	 * the time update until then and the receiver treats any first level as a change.
	 */
	private int tempLevel = -1;
	private levelReceiver mReceiver;

	private ListView mListView;
	private static final int BATTERY_LEVEL = 0;
	private int BatteryLevel;
	private CommonListAdapter adapter;
	/**
	 * Backing list for the adapter. onCreateView creates it and initBatyListItem fills it once;
	 * after that UpdateRemainingTime edits its items in place and passes the same list back to the
	 * adapter.
	 */
	private List<CommonListItem> listItems;
	private LayoutInflater listInflator;
	private BatyListItem batyListItem;

	private TextView callTime, musicTime, netTime, videoTime, standbyTime;

	private TextView mCurMode;

	private Activity mActivity;
	private SwitchTools mSwitchTools;
	private Button OptimizeButton;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	/**
	 * Label for each radio position 0 to 3. It is indexed directly by the stored "radio_position",
	 * whose default is 3.
	 */
	private Integer[] baseMode = { R.string.long_standby_mode, R.string.general_mode, R.string.ultimate_mode,
			R.string.my_mode };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery state
		// without waiting for the next change.
		IntentFilter intentfilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
		mReceiver = new levelReceiver();
		activity.registerReceiver(mReceiver, intentfilter);
		mSwitchTools = new SwitchTools(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.w(tag, "onResume Enter...");
		Log.i(tag, "bp1");
		// Smart-battery path: the label shows on or off. When off, setModeDetail with -1 and null
		// takes its default branch and leaves a single empty detail line.
		if (SmartPowerManager.getSmartBatteryManagerVersion() > 0) {
			if (SmartPowerManager.isEnable()) {
				mCurMode.setText(R.string.smart_battety_on);
			} else {
				mCurMode.setText(R.string.smart_battety_off);
				setModeDetail(mRootView, -1, null);
			}
		} else {
			// Without smart battery, the saved radio position (default 3) picks both the label and
			// the detail text.
			int spinnerPosition = sp.getInt("radio_position", 3);
			mCurMode.setText(baseMode[spinnerPosition]);
			setModeDetail(mRootView, spinnerPosition, null);
		}
		// Recomputes the estimates from the last received level. It is skipped while no level is
		// known (-1).
		if(tempLevel >= 0){
			UpdateRemainingTime(tempLevel);
		}
		
	}

	/**
	 * set the battery detail info
	 * 
	 * @param rootView
	 * @param position
	 * @param custom
	 */
	public static void setModeDetail(View rootView, int position, String custom) {
		// Fills the four mode-info views under rootView. Positions 0 to 3 show fixed
		// allowed/disabled text, and any other position shows custom as the only visible line. If
		// rootView lacks any of the four views, it returns without changing anything.
		TextView allowEnable = (TextView) rootView.findViewById(R.id.mode_info_enable);
		TextView allowEnableDetail = (TextView) rootView.findViewById(R.id.mode_info_enable_detail);
		TextView allowDisable = (TextView) rootView.findViewById(R.id.mode_info_disable);
		TextView allowDisableDetail = (TextView) rootView.findViewById(R.id.mode_info_disable_detail);
		if (allowEnable == null || allowEnableDetail == null || allowDisable == null || allowDisableDetail == null) {
			return;
		}
		// Uses the application context for strings because the method is static and receives only
		// a view.
		Context mContext = HeartyServiceApp.getDefault();
		switch (position) {
		case 0:
			allowEnable.setVisibility(View.VISIBLE);
			allowEnable.setText(R.string.mode_enable);
			allowEnableDetail.setVisibility(View.VISIBLE);
			allowEnableDetail
					.setText(mContext.getString(R.string.phone_call) + ", " + mContext.getString(R.string.message));
			allowDisable.setVisibility(View.VISIBLE);
			allowDisable.setText(R.string.mode_disable);
			allowDisableDetail.setVisibility(View.VISIBLE);
			allowDisableDetail.setText(R.string.network);
			break;
		case 1:
			allowEnable.setVisibility(View.VISIBLE);
			allowEnable.setText(R.string.mode_enable);
			allowEnableDetail.setVisibility(View.VISIBLE);
			allowEnableDetail
					.setText(mContext.getString(R.string.phone_call) + ", " + mContext.getString(R.string.message));
			allowDisable.setVisibility(View.GONE);
			allowDisableDetail.setVisibility(View.GONE);
			break;
		// Position 2 is the only case where the enable heading stands alone with the airplane
		// text, and calls, messages and network all appear on the disabled line.
		case 2:
			allowEnable.setVisibility(View.VISIBLE);
			allowEnable.setText(R.string.enter_airplane_mode);
			allowEnableDetail.setVisibility(View.GONE);
			allowDisable.setVisibility(View.VISIBLE);
			allowDisable.setText(R.string.mode_disable);
			allowDisableDetail.setVisibility(View.VISIBLE);
			allowDisableDetail.setText(mContext.getString(R.string.phone_call) + ", "
					+ mContext.getString(R.string.message) + ", " + mContext.getString(R.string.network));
			break;
		// Position 3 hides both headings and shows only the custom-mode string. The default branch
		// does the same with the caller's text, so -1 with null gives an empty line.
		case 3:
			allowEnable.setVisibility(View.GONE);
			allowEnableDetail.setVisibility(View.VISIBLE);
			allowEnableDetail.setText(R.string.custom_mode);
			allowDisable.setVisibility(View.GONE);
			allowDisableDetail.setVisibility(View.GONE);
			break;
		default:
			allowEnable.setVisibility(View.GONE);
			allowEnableDetail.setVisibility(View.VISIBLE);
			allowEnableDetail.setText(custom);
			allowDisable.setVisibility(View.GONE);
			allowDisableDetail.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(tag, "onCreateView Enter...");

		// sp and editor are created here rather than in onAttach. onResume, both dialogs and
		// UpdateRemainingTime rely on this having run first.
		sp = getActivity().getSharedPreferences("powermanager", Context.MODE_PRIVATE);

		editor = sp.edit();

		BatteryLevel = sp.getInt("battery_level", -1);
		Log.w(tag, "onCreateView Enter: Battery Level = " + BatteryLevel);
		mRootView = inflater.inflate(R.layout.batteryinfo_fragment, null);
		mBatteryIcon = (ImageView) mRootView.findViewById(R.id.battery_info_battery_icon);
		mChargingIcon = (ImageView) mRootView.findViewById(R.id.charging_icon);
		mBatteryValue = (TextView) mRootView.findViewById(R.id.battery_info_battery_value);
		mLeftChargingTime = (TextView) mRootView.findViewById(R.id.left_charging_time);
		listItems = new ArrayList<CommonListItem>();
		listInflator = inflater;
		initBatyListItem();
		// The adapter starts without items. UpdateRemainingTime supplies listItems through
		// setItems once a battery level arrives, and row views are built in updateViewInfo.
		adapter = new CommonListAdapter(null);
		adapter.setListViewCallBacks(this);
		mListView = (ListView) mRootView.findViewById(R.id.battery_list_view);
		mListView.setAdapter(adapter);

		mCurMode = (TextView) mRootView.findViewById(R.id.cur_mode);
		mCurMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same test as onResume. With smart battery the label toggles it in place;
				// otherwise PowerWidgetDialog starts with power_activity=1, and onResume rereads
				// radio_position when this fragment resumes.
				if (SmartPowerManager.getSmartBatteryManagerVersion() > 0) {
					showSmartBatteryDialog();
				} else {
					Intent intent = new Intent();
					intent.putExtra("power_activity", 1);
					intent.setClass(getActivity(), PowerWidgetDialog.class);
					startActivity(intent);
				}
			}
		});
		return mRootView;
	}

	/**
	 * Show dialog for smart batteey switch
	 */
	private void showSmartBatteryDialog() {
		// The positive button names the action: turn_off while enabled, turn_on while disabled.
		int positiveRes = R.string.turn_off;
		if (!SmartPowerManager.isEnable()) {
			positiveRes = R.string.turn_on;
		}
		NewDialog dialog = new NewDialog.Builder(getActivity()).setTitle(R.string.smart_battety)
				.setMessage(R.string.smart_battety_summary)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int position) {
						dialogInterface.dismiss();
					}
				}).setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int position) {
						// Flips the state, then reads it back to choose the label. Turning on
						// recomputes the times, which also writes the saving line into the detail
						// view.
						SmartPowerManager.setEnable(!SmartPowerManager.isEnable());
						if (SmartPowerManager.isEnable()) {
							mCurMode.setText(R.string.smart_battety_on);
							UpdateRemainingTime(tempLevel);
						} else {
							mCurMode.setText(R.string.smart_battety_off);
							setModeDetail(mRootView, -1, null);
						}
						dialogInterface.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Single-choice list of power modes that preselects the stored radio_position (default 3).
	 * Each row goes through ModeAdapter.
	 */
	private void showModeChooseDialog() {
		AlertDialog.Builder alterDialog = new AlertDialog.Builder(getActivity());
		alterDialog.setTitle(R.string.select_power_mode)
				.setNegativeButton(R.string.cancel, null)
				.setSingleChoiceItems(new ModeAdapter(getActivity(), R.layout.dialog_power_mode_choose_item,
						R.id.power_mode, getResources().getStringArray(R.array.power_mode)),
						sp.getInt("radio_position", 3), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int position) {
								// A pick is applied only when its mode id differs from
								// current_mode_id (default 4), or when the id is the same and
								// "mode_id_<id>" is true. Example: the current id is 4, the pick
								// maps to 4 and the flag is false, so nothing is saved and the
								// dialog just closes.
								int SwitchId = mSwitchTools.convertPositionToId(position);
								int modeId = sp.getInt("current_mode_id", 4);
								int test = sp.getInt("radio_position", -3);
								boolean modified = sp.getBoolean("mode_id_" + modeId, false);
								Log.w(tag, "onSpinner Selected Enter: position = " + position + "; modeId = " + modeId
										+ "; SwitchId = " + SwitchId + "; raidoPosition = " + test);

								if (SwitchId != modeId) {
									// Both keys are committed synchronously, so onResume and
									// UpdateRemainingTime read the new values immediately.
									editor.putInt("radio_position", position).commit();
									editor.putInt("current_mode_id", SwitchId).commit();
									mSwitchTools.switchingMode(SwitchId);
									mCurMode.setText(baseMode[position]);
									setModeDetail(mRootView, position, null);
								} else if (SwitchId == modeId && modified == true) {
									editor.putInt("radio_position", position).commit();
									editor.putInt("current_mode_id", SwitchId).commit();
									mSwitchTools.switchingMode(SwitchId);
									mCurMode.setText(baseMode[position]);
									setModeDetail(mRootView, position, null);
								}
								dialogInterface.dismiss();
							}
						}).show();
	}

	/**
	 * Row order here sets the indices that UpdateRemainingTime writes to: 0 call, 1 music, 2
	 * internet, 3 video, 4 standby. Comments start empty until a level arrives.
	 */
	private void initBatyListItem() {
		listItems.add(new BatyListItem(getString(R.string.remaining_calltime), getResources().getDrawable(
				R.drawable.scene_call), ""));
		listItems.add(new BatyListItem(getString(R.string.remaining_musictime), getResources().getDrawable(
				R.drawable.ic_music), ""));
		listItems.add(new BatyListItem(getString(R.string.remaining_nettime), getResources().getDrawable(
				R.drawable.ic_browser), ""));
		listItems.add(new BatyListItem(getString(R.string.remaining_videotime), getResources().getDrawable(
				R.drawable.ic_video), ""));
		listItems.add(new BatyListItem(getString(R.string.remaining_standbytime), getResources().getDrawable(
				R.drawable.ic_standby), ""));
	}

	public View setDivider(LayoutInflater mLayoutInflater) {
		View ScrollItemView = mLayoutInflater.inflate(R.layout.scroll_divider, null);
		return ScrollItemView;
	}

	/**
	 * Clamps to 0..100 and scales into the 0..10000 drawable level range, so 55 becomes 5500 and
	 * 130 becomes 10000.
	 */
	private void UpdateBatteryIcon(int level) {
		if (level < 0) {
			level = 0;
		} else if (level > 100) {
			level = 100;
		}
		mBatteryIcon.setImageLevel(level * 100);
	}

	private void UpdateBatteryValue(int level) {
		// Shows the level as received, followed by the percent unit string, so 55 is shown as "55"
		// plus that string.
		mBatteryValue.setText(level + getResources().getString(R.string.percent_unit));
	}

	/**
	 * Fills each row's comment with the estimate for one activity under the mode stored in
	 * current_mode_id (default 4), then hands the list back to the adapter.
	 */
	private void UpdateRemainingTime(int level) {
		RemainingTimeCalculate mInstance = RemainingTimeCalculate.getInstance(mActivity);
		int modeId = sp.getInt("current_mode_id", 4);
		mInstance.setPowerMode(modeId);
		double mTime = mInstance.getOperationTime(level, RemainingTimeCalculate.OPERATION_CALL);
		// The estimate is in fractional hours. The whole part becomes hours and the remainder
		// becomes minutes, truncated: 2.75 gives 2 h 45 min, and 2.999 gives 2 h 59 min.
		int mHour = (int) mTime;
		int mMinute = (int) ((mTime - mHour) * 60);
		((BatyListItem) listItems.get(0)).setComment(getString(R.string.remaining_time_value, mHour, mMinute));

		mTime = mInstance.getOperationTime(level, RemainingTimeCalculate.OPERATION_MUSIC);
		mHour = (int) mTime;
		mMinute = (int) ((mTime - mHour) * 60);
		((BatyListItem) listItems.get(1)).setComment(getString(R.string.remaining_time_value, mHour, mMinute));

		// Video goes to index 3 and internet to index 2, following the row order from
		// initBatyListItem rather than the order of the calls here.
		mTime = mInstance.getOperationTime(level, RemainingTimeCalculate.OPERATION_VIDEO);
		mHour = (int) mTime;
		mMinute = (int) ((mTime - mHour) * 60);
		((BatyListItem) listItems.get(3)).setComment(getString(R.string.remaining_time_value, mHour, mMinute));

		mTime = mInstance.getOperationTime(level, RemainingTimeCalculate.OPERATION_INTERNET);
		mHour = (int) mTime;
		mMinute = (int) ((mTime - mHour) * 60);
		((BatyListItem) listItems.get(2)).setComment(getString(R.string.remaining_time_value, mHour, mMinute));

		mTime = mInstance.getOperationTime(level, RemainingTimeCalculate.OPERATION_IDLE);
		mHour = (int) mTime;
		mMinute = (int) ((mTime - mHour) * 60);
		((BatyListItem) listItems.get(4)).setComment(getString(R.string.remaining_time_value, mHour, mMinute));

		adapter.setItems(listItems);
		// With smart battery on, the detail line shows the saving percent and the extra time: the
		// remaining time times the percent, floored at zero. Example: 10 h at 20 gives 2.0, shown
		// as "2" plus hour_all; 0.5 h shows as "30" plus minute_all.
		if (SmartPowerManager.isEnable()) {
			int saving = SmartPowerManager.getSavingPercent();
			double extendTime = mInstance.getRemainingTime(level) * saving / 100.0;
			if(extendTime < 0.0){
				extendTime = 0.0;
			}
			String extendTimeStr;
			if(extendTime >= 1){
				extendTimeStr = (int)extendTime + getString(R.string.hour_all);
			} else {
				extendTimeStr = (int)(extendTime * 60) + getString(R.string.minute_all);
			}
			setModeDetail(mRootView, -1, getString(R.string.power_saving_percent, saving, extendTimeStr));
		}

	}

	/**
	 * Charging visuals are refreshed on every broadcast. The icon, value and list change only when
	 * the level differs from tempLevel.
	 */
	private class levelReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.w(tag, "onReceive");
			String action = intent.getAction();
			Log.e(tag, "action = " + action);
			if (action.equals("android.intent.action.BATTERY_CHANGED")) {
				// The level falls back to -1 when the extra is missing. The status falls back to
				// 0, which counts as neither charging nor full.
				int level = intent.getIntExtra("level", -1);
				int statusInfo = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				Log.w(tag, "Hearty Battery On Receive statusInfo = " + statusInfo);
				boolean isCharging;
				// Full counts as charging, so the charging icon and time line also stay shown at
				// full battery.
				isCharging = statusInfo == BatteryManager.BATTERY_STATUS_CHARGING;
				isCharging = isCharging || statusInfo == BatteryManager.BATTERY_STATUS_FULL;

				if (!isCharging) {
					Log.e(tag, "Enter not show Icon");
					mChargingIcon.setVisibility(View.GONE);
					mBatteryValue.setVisibility(View.VISIBLE);
					// INVISIBLE rather than GONE keeps the time line's space in the layout.
					mLeftChargingTime.setVisibility(View.INVISIBLE);
				} else {
					Log.e(tag, "Enter show Icon");
					mChargingIcon.setVisibility(View.VISIBLE);
					int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
					// An empty result hides the time line but keeps its space.
					String leftTime = LeftChargingTimeCalculator.getLeftChargingTime(context, plugged, level);

					if (!TextUtils.isEmpty(leftTime)) {
						mLeftChargingTime.setVisibility(View.VISIBLE);
						mLeftChargingTime.setText(leftTime);
					} else {
						mLeftChargingTime.setVisibility(View.INVISIBLE);
					}

				}
				// BATTERY_CHANGED also fires for changes other than the level, such as temperature
				// or voltage. The comparison avoids recomputing every estimate for those.
				if (level != tempLevel) {
					tempLevel = level;
					UpdateBatteryIcon(level);
					UpdateBatteryValue(level);
					UpdateRemainingTime(level);
				}

			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onAttach on the same activity.
		mActivity.unregisterReceiver(mReceiver);

	}

	/**
	 * Row binder for CommonListAdapter: reuses convertView when given, otherwise inflates
	 * battery_list_item, then fills the name, estimate text and icon.
	 */
	@Override
	public View updateViewInfo(CommonListItem listItem, int position, View convertView, ViewGroup parent) {
		// Every item is cast to BatyListItem, so the adapter must only ever hold that type, as
		// initBatyListItem provides.
		batyListItem = (BatyListItem) listItem;
		View v = convertView;
		if (null == v) {
			v = listInflator.inflate(R.layout.battery_list_item, parent, false);
		}

		TextView item_name = (TextView) v.findViewById(R.id.item_name);
		item_name.setText(batyListItem.getRefName());

		TextView item_txt = (TextView) v.findViewById(R.id.item_txt);
		item_txt.setText(batyListItem.getComment());

		ImageView item_img = (ImageView) v.findViewById(R.id.item_img);
		item_img.setImageDrawable(batyListItem.getDrawable());
		return v;
	}

	/**
	 * Array adapter for the mode dialog. It also runs setModeDetail on each row view, using the
	 * row position as the mode position.
	 */
	private class ModeAdapter extends ArrayAdapter<String> {

		public ModeAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			setModeDetail(view, position, null);
			return view;
		}

	}

}
