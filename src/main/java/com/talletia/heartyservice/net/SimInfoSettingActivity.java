/*
 * Shows a screen where the user picks a city, a carrier and a SIM brand for one SIM's traffic
 * correction settings. It saves those choices and can then start correction. The static startSelf
 * entry points check that a SIM is ready and that a network is connected, show a dialog when
 * offline, and otherwise launch the screen. initSimInfo fills the three grids from the
 * TrafficCorrectionAPI: preset cities plus a trailing empty entry that opens
 * LocationChooseActivity, the carrier list, and the brands of the chosen carrier. onClick
 * validates the choices, writes them to NetTrafficSettings, asks the engine to check them, and
 * marks the SIM as configured. The SIM id is kept in the static curSimId, which the subscription
 * overloads set before the activity is created.
 */
package com.talletia.heartyservice.net;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.appwidget.TrafficAdjustActivity;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.heartyservice.common.utils.GridAdapter;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.engine.TrafficCorrectionAPI;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.Tencent.TrafficCorrection;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class SimInfoSettingActivity extends AbstractHeartyActivity implements
		View.OnClickListener {
	public static final String START_TRAFFIC_CORRECTION = "START_TRAFFIC_CORRECTION";
	private static final String TAG = "SimInfoSettingActivity";
	private BottomBar mMenuBtns; 
	private GridView mSimCarrierGrid;
	private GridView mSimBrandGrid;
	private GridView mCityGrid;
	/**
	 * Index of the selected real city entry in the city grid, or -1 when none is selected; it is
	 * meant never to point at the trailing chooser entry.
	 */
	private int mCurLocation = -1;
	private CodeNameItem mCurCarrier = null;
	private Context mContext;
	private GridAdapter<CodeNameItem> mSimBrandGridAdapter;
	private GridAdapter<LocationNode> mCityGridAdapter;
	private TrafficCorrectionAPI mTC;
	private GridAdapter<CodeNameItem> mSimCarrierGridAdapter;

	private boolean mStartTrafficCorrection = false;
	/**
	 * Static, so it is shared by every instance and survives between launches; the startSelf
	 * overload without a subscription leaves whatever id was stored last.
	 */
	private static int curSimId = -1;

	public static final int NO_NETWORK = 0;
	public static final int NO_WIFI = 1;

	private static final int SIM_INFO_LOCATION = 0;

	/**
	 * Rebuilds the brand grid from the brands listed under the current carrier's code, and sets
	 * one column per brand so they fit on a single row. Preselection uses the given brand (matched
	 * by equals), or the only brand when exactly one exists; otherwise the index stays -1. With no
	 * carrier the grid is emptied and set to zero columns.
	 */
	private void refreshCarrierUI(CodeNameItem curBrand) {
		int curBrandIndex = -1;
		mSimBrandGrid.clearChoices();
		mSimBrandGridAdapter.clear();
		if (mCurCarrier != null) {
			List<CodeNameItem> simBrands = mTC.getCodeNameList(
					3, mCurCarrier.mCode);
			mSimBrandGridAdapter.addAll(simBrands);
			mSimBrandGrid.setNumColumns(simBrands.size());
			if (curBrand != null) {
				curBrandIndex = simBrands.indexOf(curBrand);
			} else if (simBrands.size() == 1) {
				curBrandIndex = 0;
			}
		} else {
			mSimBrandGrid.setNumColumns(0);
		}
		mSimBrandGrid.setItemChecked(curBrandIndex, true);
	}

	/**
	 * Builds a single-choice dialog list of the items fetched for type and parentCode; the
	 * preselected row is item's position, which is -1 when item is not in the list. Clicks go to a
	 * CodeNameClickListener that holds this same list, so its indexes match.
	 */
	private void setSingleChoice(AlertDialog.Builder builder, int type, String parentCode,
			CodeNameItem item) {
		List<CodeNameItem> list = mTC.getCodeNameList(type, parentCode);
		ArrayAdapter<CodeNameItem> adapter = new ArrayAdapter<CodeNameItem>(
				mContext, R.layout.select_dialog_singlechoice, list);
		builder.setSingleChoiceItems(adapter, list.indexOf(item),
				new CodeNameClickListener(list, type));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// This flag decides which single button initBottomBar adds: auto calibration or save.
		mStartTrafficCorrection = getIntent().getBooleanExtra(
				START_TRAFFIC_CORRECTION, false);

		setContentView(R.layout.layout_sim_info_setting);
		initActionBar(getString(R.string.sim_info_setting), null);
		mSimCarrierGrid = (GridView) findViewById(R.id.sim_carrier);
		mSimBrandGrid = (GridView) findViewById(R.id.sim_brand_grid);
		mCityGrid = (GridView) findViewById(R.id.city_grid);
		// mTC and all three adapters must exist before initSimInfo runs, because it fills those
		// adapters from this engine.
		mTC = EngineInterface.getInstance().getTrafficCorrection();
		
		mSimCarrierGridAdapter = new GridAdapter<CodeNameItem>(mContext,
				R.layout.grid_item2, new ArrayList<CodeNameItem>());
		mSimCarrierGrid.setAdapter(mSimCarrierGridAdapter);

		mCityGridAdapter = new GridAdapter<LocationNode>(mContext);
		mCityGrid.setAdapter(mCityGridAdapter);
		mSimBrandGridAdapter = new GridAdapter<CodeNameItem>(mContext,
				R.layout.grid_item2, new ArrayList<CodeNameItem>());
		mSimBrandGrid.setAdapter(mSimBrandGridAdapter);

		initSimInfo();

		mSimCarrierGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				CodeNameItem item = mSimCarrierGridAdapter.getItem(position);
				// Clicking the carrier that is already selected does nothing, so the chosen brand
				// is kept; a different carrier reloads the brands with no preselection unless only
				// one brand exists.
				if (!item.equals(mCurCarrier)) {
					mCurCarrier = item;
					refreshCarrierUI(null);
				}
			}
		});

		mCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the grid's checked position rather than the click position. With 5 presets
				// and the placeholder the count is 6: positions 0 to 4 select a city, and position
				// 5 opens the chooser.
				int curIndex = mCityGrid.getCheckedItemPosition();
				if (curIndex < mCityGridAdapter.getCount() - 1) {
					mCurLocation = curIndex;
				} else {
					// The last entry opens the location chooser
					if (mCurLocation >= mCityGridAdapter.getCount() - 1) {
						mCurLocation = -1;
					}
					mCityGrid.setItemChecked(mCurLocation, true);
					Intent intent = new Intent(mContext,
							LocationChooseActivity.class);
					startActivityForResult(intent, SIM_INFO_LOCATION);
				}
			}
		});

		initBottomBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SIM_INFO_LOCATION:
			// resultCode is not checked; only a returned Intent with a NAME extra changes the
			// selection, and a null Intent leaves it as it was.
			if (data != null) {
				String name = data.getStringExtra("NAME");
				setLastCityItem(name);
			}
			break;
		}
	}

	/**
	 * lastIndex (count - 2) is the last real entry before the placeholder. A name that matches an
	 * existing entry is simply checked. Otherwise the looked-up location overwrites that last
	 * entry in place, so the grid size never grows. Example: count 6 gives lastIndex 4, and a new
	 * city replaces entry 4. With no presets (count 1, lastIndex -1), the location is inserted at
	 * 0 ahead of the placeholder. An empty name or an unknown city changes nothing.
	 */
	private void setLastCityItem(String name) {
		if (!TextUtils.isEmpty(name)) {
			int lastIndex = mCityGridAdapter.getCount() - 2;
			for (int i = 0; i <= lastIndex; i++) {
				if (name.equals(mCityGridAdapter.getItem(i).mCity.mName)) {
					mCurLocation = i;
					mCityGrid.setItemChecked(mCurLocation, true);
					return;
				}
			}

			LocationNode location = mTC.findLocationByCityName(name);
			if (location != null) {
				if (lastIndex >= 0) {
					mCityGridAdapter.getItem(lastIndex).mProvince = location.mProvince;
					mCityGridAdapter.getItem(lastIndex).mCity = location.mCity;
					// The entry was changed in place rather than replaced, so the adapter has to
					// be told to redraw it.
					mCityGridAdapter.notifyDataSetChanged();
					mCurLocation = lastIndex;
				} else {
					mCityGridAdapter.insert(location, 0);
					mCurLocation = 0;
				}
				mCityGrid.setItemChecked(mCurLocation, true);
			}
		}
	}

	private void initSimInfo() {
		CodeNameItem curCity = null;
		
		// The city item (type 1) is read only when an item of type 0 exists for this SIM;
		// otherwise no saved city is restored.
		if (null != mTC.getCurCodeNameItem(curSimId, 0)) {
			curCity = mTC.getCurCodeNameItem(curSimId,
					1);
		}

		CharSequence[] cities = mContext.getResources().getTextArray(
				R.array.sim_info_preset_cities);

		// Preset names that the engine cannot resolve are skipped, so the grid can hold fewer
		// entries than the resource array.
		for (int i = 0; i < cities.length; i++) {
			LocationNode location = mTC
					.findLocationByCityName(cities[i].toString());
			if (location != null) {
				mCityGridAdapter.add(location);
			}
		}

		// Empty trailing entry used to pick another location
		mCityGridAdapter.add(new LocationNode());

		// Restoring the saved city must come after the placeholder is added, because
		// setLastCityItem counts the placeholder as the last entry.
		if (curCity != null) {
			setLastCityItem(curCity.mName);
		}

		List<CodeNameItem> carriers = mTC.getCodeNameList(
				2, "");
		mSimCarrierGridAdapter.addAll(carriers);
		// One column per carrier keeps all carriers on a single row.
		mSimCarrierGrid.setNumColumns(carriers.size());

		// The current carrier comes from NetTrafficUtils and is located in the list by equals; if
		// it is not listed, indexOf gives -1 and no carrier cell is checked.
		mCurCarrier = NetTrafficUtils.getCorrectionCarrier(curSimId);
		Log.i(TAG, "initSimInfo___mCurCarrier=" + mCurCarrier);
		CodeNameItem curBrand = null;
		if (mCurCarrier != null) {
			curBrand = mTC.getCurCodeNameItem(curSimId,
					3);
			int curCarrierIndex = carriers.indexOf(mCurCarrier);
			Log.i(TAG, "initSimInfo___curCarrierIndex=" + curCarrierIndex);
			mSimCarrierGrid.setItemChecked(curCarrierIndex, true);
		}
		// Called even when no carrier is set, so the brand grid is emptied and set to zero
		// columns.
		refreshCarrierUI(curBrand);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Adds exactly one button. Auto calibration goes in group 0 and is shown directly. Save goes
	 * in group 1, is added as GONE, and is then made visible. The item ids are string resource
	 * ids, which onClick switches on.
	 */
	private void initBottomBar() {
		mMenuBtns = (BottomBar) findViewById(R.id.bottom_bar_panel);
		if (mMenuBtns != null) {

			if (mStartTrafficCorrection) {
				mMenuBtns.addItem(R.string.auto_calibration,
						getString(R.string.auto_calibration), 0,
						View.VISIBLE, 1);
				mMenuBtns.setGroupVisible(0, View.VISIBLE);	
			} else {
				mMenuBtns.addItem(R.string.save, getString(R.string.save), 1, View.GONE, 1);
				mMenuBtns.setGroupVisible(1, View.VISIBLE);	
				mMenuBtns.setItemVisible(R.string.save, View.VISIBLE);
			}

			mMenuBtns.setBtnOnClickListener(this);

			mMenuBtns.refresh();
		}
	}

	@Override
	public void onClick(View view) {
		// The button views carry the string resource ids given to addItem, so both buttons share
		// one validation path.
		switch (view.getId()) {
		case R.string.auto_calibration:
		case R.string.save:
			// Checks run in order: location, carrier, then brand. The first one that fails shows a
			// toast and leaves the activity open.
			int position = mCityGrid.getCheckedItemPosition();

			if (position == AdapterView.INVALID_POSITION) {
				Toast.makeText(mContext,
						mContext.getString(R.string.please_select_location),
						Toast.LENGTH_SHORT).show();
				break;
			}

			LocationNode location = mCityGridAdapter.getItem(position);

			// Rejects any entry that lacks a city or a province, so only a fully resolved location
			// is saved.
			if (location == null || location.mCity == null
					|| location.mProvince == null) {
                Toast.makeText(mContext,
                        mContext.getString(R.string.please_select_location),
                        Toast.LENGTH_SHORT).show();
				break;
			}

			if (mCurCarrier == null) {
				Toast.makeText(mContext,
						mContext.getString(R.string.please_select_carrier),
						Toast.LENGTH_SHORT).show();
				break;
			}

			position = mSimBrandGrid.getCheckedItemPosition();
			if (position == AdapterView.INVALID_POSITION) {
				Toast.makeText(mContext,
						mContext.getString(R.string.please_select_brand),
						Toast.LENGTH_SHORT).show();
				break;
			}

			CodeNameItem simBrand = mSimBrandGridAdapter.getItem(position);
			if (simBrand == null) {
				Toast.makeText(mContext,
						mContext.getString(R.string.please_select_brand),
						Toast.LENGTH_SHORT).show();
				break;
			}

			// The choices are stored before the check, which is given only the SIM id. A nonzero
			// result shows an error toast and keeps the activity open without undoing these
			// writes.
			NetTrafficSettings.setSimProvice(curSimId,
					location.mProvince.mCode);
			NetTrafficSettings.setSimCity(curSimId, location.mCity.mCode);
			NetTrafficSettings.setSimCarrier(curSimId, mCurCarrier.mCode);
			NetTrafficSettings.setSimBrand(curSimId, simBrand.mCode);

			int result = mTC.checkConfigValid(curSimId);

			if (result != 0) {
				int stringId = R.string.save_sim_info_error;
				Toast.makeText(mContext, mContext.getString(stringId), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Reached only when checkConfigValid returns 0.
			NetTrafficSettingDatas.getInstance(mContext).setSimConfigFlag(curSimId, TrafficCorrection.SET_CONFIG_SUCCESS);

			// Auto calibration starts correction for this SIM before closing; save only closes.
			if (view.getId() == R.string.auto_calibration) {
                mTC.startCorrection(curSimId, true);
                finish();
            } else {
				finish();
			}
			break;
		}
	}

	/**
	 * Launches this screen with the correction flag. An ActivityNotFoundException is logged and
	 * dropped, so the caller gets no error.
	 */
	private static void startSelfReal(Activity activity,
			boolean startTrafficCorrection) {
		try {
			Intent intent = new Intent(activity, SimInfoSettingActivity.class);
			intent.putExtra(SimInfoSettingActivity.START_TRAFFIC_CORRECTION,
					startTrafficCorrection);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ane) {
			Log.e(TAG, "", ane);
		}
	}

	/**
	 * The message is a blank line, a heading that depends on startCorrection, and the need-data
	 * text; both cases add Cancel. NO_NETWORK adds a do-later button only when correcting, and
	 * that button just closes the dialog. NO_WIFI adds a button that opens this screen. Any other
	 * type returns without showing anything. Dismissing the dialog closes the caller if it is a
	 * TrafficAdjustActivity.
	 */
	public static void showNetworkDialg(int type, final Activity activity,
			final boolean startCorrection) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		StringBuilder msg = new StringBuilder();
		msg.append("\n");

		if (startCorrection) {
			msg.append(activity.getString(R.string.auto_calibration_all));
			builder.setNegativeButton(R.string.cancel, null);
		} else {
			msg.append(activity.getString(R.string.calibration_setting));
			builder.setNegativeButton(R.string.cancel, null);
		}

		msg.append(activity.getString(R.string.need_taffic_data) + "\n");

		builder.setMessage(msg);

		switch (type) {
		case NO_NETWORK:
			builder.setTitle(R.string.no_network);
			if (startCorrection) {
				builder.setPositiveButton(R.string.calibration_later, null);
			}
			break;
		case NO_WIFI:
			builder.setTitle(R.string.only_3G);
			if (startCorrection) {
				builder.setPositiveButton(R.string.auto_calibration,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichBtn) {
								startSelfReal(activity, startCorrection);
							}
						});
			} else {
				builder.setPositiveButton(R.string.next,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichBtn) {
								startSelfReal(activity, startCorrection);
							}
						});
			}
			break;
		default:
			return;
		}

		AlertDialog dialog = builder.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				SimInfoSettingActivity.checkActivityFinish(activity);
			}
		});
	}

	/**
	 * Puts the SMS warning text into the inflated custom layout; OK runs the caller's listener and
	 * Cancel only closes. On dismiss, a TrafficAdjustActivity caller is finished, as with the
	 * network dialog.
	 */
	public static void showSendSmsDialg(final Activity activity,
			DialogInterface.OnClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater
				.inflate(R.layout.send_sms_warn, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.stats_adjustment_title);
		StringBuilder msg = new StringBuilder();
		msg.append("\n");
		msg.append(activity
				.getString(R.string.auto_calibration_need_send_sms) + "\n");
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(msg);

		builder.setView(view);

		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.ok, listener);

		AlertDialog dialog = builder.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				SimInfoSettingActivity.checkActivityFinish(activity);
			}
		});

	}

	/**
	 * Only a TrafficAdjustActivity host is finished; any other activity stays open.
	 */
	private static void checkActivityFinish(Activity activity) {
		if (activity instanceof TrafficAdjustActivity) {
			activity.finish();
		}
	}

	/**
	 * Does not set curSimId, so the screen uses the id stored by an earlier call. With no ready
	 * SIM it only shows a toast. When connected it opens the screen and closes a
	 * TrafficAdjustActivity caller; otherwise it shows the NO_NETWORK dialog.
	 */
	public static void startSelf(Activity activity, boolean startCorrection) {
		TelephonyManager mTeleManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		if(!SimManager.getInstance().hasSimReady()) {
			Toast.makeText(activity, activity.getString(R.string.sim_not_ready), Toast.LENGTH_SHORT).show();
		}
		else {
			ConnectivityManager conn = (ConnectivityManager) HeartyServiceApp
					.getDefault().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNet = null;
			// Any exception from the lookup is swallowed; activeNet then stays null and the device
			// is treated as offline.
			try {
				activeNet = conn.getActiveNetworkInfo();
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			}
			if (activeNet != null && activeNet.isConnected()) {
				startSelfReal(activity, startCorrection);
				checkActivityFinish(activity);
			} else {
				SimInfoSettingActivity.showNetworkDialg(
						NO_NETWORK, activity, startCorrection);
			}
		}

	}

	/**
	 * Builds the same dialog as the three-argument version; the SIM id has already been stored in
	 * curSimId by startSelf before this is called.
	 */
	public static void showNetworkDialg(int type, final Activity activity,
			final boolean startCorrection, final int subscription) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		StringBuilder msg = new StringBuilder();
		msg.append("\n");

		if (startCorrection) {
			msg.append(activity.getString(R.string.auto_calibration_all));
			builder.setNegativeButton(R.string.cancel, null);
		} else {
			msg.append(activity.getString(R.string.calibration_setting));
			builder.setNegativeButton(R.string.cancel, null);
		}

		msg.append(activity.getString(R.string.need_taffic_data) + "\n");

		builder.setMessage(msg);

		switch (type) {
		case NO_NETWORK:
			builder.setTitle(R.string.no_network);
			if (startCorrection) {
				builder.setPositiveButton(R.string.calibration_later, null);
			}
			break;
		case NO_WIFI:
			builder.setTitle(R.string.only_3G);
			if (startCorrection) {
				builder.setPositiveButton(R.string.auto_calibration,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichBtn) {
								startSelfReal(activity, startCorrection);
							}
						});
			} else {
				builder.setPositiveButton(R.string.next,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichBtn) {
								startSelfReal(activity, startCorrection);
							}
						});
			}
			break;
		default:
			return;
		}

		AlertDialog dialog = builder.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				SimInfoSettingActivity.checkActivityFinish(activity);
			}
		});
	}

	/**
	 * The id is stored first, even when the SIM is not ready and nothing is launched.
	 */
	public static void startSelf(int subscription, Activity activity, boolean startCorrection) {
	    curSimId = subscription;
		TelephonyManager mTeleManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		if(!SimManager.getInstance().hasSimReady()) {
			Toast.makeText(activity, activity.getString(R.string.sim_not_ready), Toast.LENGTH_SHORT).show();
		}
		else {
			ConnectivityManager conn = (ConnectivityManager) HeartyServiceApp
					.getDefault().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNet = null;
			try {
				activeNet = conn.getActiveNetworkInfo();
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			}
			if (activeNet != null && activeNet.isConnected()) {
				startSelfReal(activity, startCorrection);
				checkActivityFinish(activity);
			} else {
				SimInfoSettingActivity.showNetworkDialg(
						NO_NETWORK, activity, startCorrection, subscription);
			}
		}

	}

	/**
	 * Launches from the application context with no SIM or network checks, through
	 * StandardInterfaceUtils with a null first argument.
	 */
	public static void startSelf(int subscription, boolean startCorrection) {
	    curSimId = subscription;
		Intent intent = new Intent(HeartyServiceApp.getApplication(), SimInfoSettingActivity.class);
		intent.putExtra(SimInfoSettingActivity.START_TRAFFIC_CORRECTION,
				startCorrection);
		StandardInterfaceUtils.startActivitySafe(null, intent);
	}

	/**
	 * Maps a dialog row back to its item. Only list type 2 has an effect: it changes the carrier
	 * and reloads the brands, as the grid click does. Other types just dismiss the dialog.
	 */
	class CodeNameClickListener implements DialogInterface.OnClickListener {
		private List<CodeNameItem> mList;
		private int mListType;

		public CodeNameClickListener(List<CodeNameItem> list, int listType) {
			mList = list;
			mListType = listType;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			CodeNameItem item = null;
			if (mList != null) {
				// which indexes the same list the dialog adapter was built from in
				// setSingleChoice.
				item = mList.get(which);
			}
			if (item != null) {
				switch (mListType) {
				case 2:
					if (!item.equals(mCurCarrier)) {
						mCurCarrier = item;
						refreshCarrierUI(null);
					}
					break;
				}
			}
			dialog.dismiss();
		}

	}
}
