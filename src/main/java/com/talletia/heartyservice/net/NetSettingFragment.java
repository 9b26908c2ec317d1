/*
 * Builds the network-traffic settings screen for one SIM slot, held in mCurrentSim, and writes
 * each change straight into the shared NetTrafficSettingDatas instance or into NetTrafficUtils
 * settings. onCreate gets the settings store. onCreateView inflates the layout, wires the click
 * and check listeners through setEventListener, may switch mCurrentSim to the data SIM, and hides
 * sections according to mDisplayType. Stored values reach the views only later: each onResume
 * queues a one-shot idle handler that runs updateUI. Row clicks open AppUtils input dialogs whose
 * callbacks parse, store and display the entry, while checkbox changes store flags and start or
 * stop the related services.
 */
package com.talletia.heartyservice.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.floater.BackgroundService;
import com.talletia.heartyservice.floater.ScreenLockMonitorService;
import com.talletia.heartyservice.indicator.Notifier;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.mifavor.widget.FragmentZTE;

public class NetSettingFragment extends FragmentZTE {

    private static final String TAG = "NetSettingActivity";
    private static final boolean DEBUG = false;
    /**
     * Values for mDisplayType, set through the three-argument constructor. onCreateView hides the
     * card layout for TYPE_ONE, the top half for TYPE_TWO, and both the card layout and the bottom
     * half for TYPE_THREE.
     */
    public static final int TYPE_ONE = 0;
    public static final int TYPE_TWO = 1;
    public static final int TYPE_THREE = 2;

    /**
     * Settings store from NetTrafficSettingDatas.getInstance, assigned in onCreate.
     * setEventListener already writes through it, so it must be set before onCreateView runs.
     */
    private NetTrafficSettingDatas netSettingDatas;
    private int mDisplayType = TYPE_ONE;
    private SimManager mSimManager;

    private boolean mAllSimReady = false;
    /**
     * SIM slot whose per-SIM settings are shown and edited. It stays -1 unless a constructor sets
     * it, and initMSimState may replace it with the data SIM.
     */
    private int mCurrentSim = -1;

    /**
     * Used when the fragment is created without arguments: mCurrentSim stays -1, mDisplayType
     * stays TYPE_ONE and mContext stays null until onCreate.
     */
    public NetSettingFragment() {

    }

    /**
     * Leaves mDisplayType at TYPE_ONE and mContext null, so onCreate falls back to the host
     * activity.
     */
    public NetSettingFragment(int currentSim){
		super();
		mCurrentSim = currentSim;
    }

	public NetSettingFragment(int currentSim, int activityType, Activity activity){
		mCurrentSim = currentSim;
		mDisplayType = activityType;
		// mContext is assigned in this constructor, or from the host activity in onCreate when
		// the system re-creates the fragment. onCreate passes it to
		// NetTrafficSettingDatas, and onCreateView casts it to ZTEMiFavorFragmentActivity. Both
		// depend on it being set.
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  if (mContext == null) {
	      mContext = getActivity();
	  }
	  // Must happen before onCreateView, because setEventListener calls setIdleHoursOpen on this
	  // store.
	  netSettingDatas = NetTrafficSettingDatas.getInstance(mContext);
	}

	// Refreshes the settings UI once the main queue is idle.
	private final class Idler implements MessageQueue.IdleHandler {
		@Override
		public final boolean queueIdle() {
			updateUI();
			// Returning false unregisters the handler after this single call, so each onResume
			// refreshes the views exactly once.
			return false;
		}
  	}

	/**
	 * Row views found in setEventListener. The two warning rows get click listeners there but are
	 * also set to GONE.
	 */
	View maxMonthLayout = null;
	View calculateDayLayout = null;
	View warnningMonthLayout = null;
	View warnningDayLayout;
	/**
	 * Per-SIM switches for the month and day warnings. updateUI sets their state from the store
	 * for mCurrentSim.
	 */
	private CheckBox monthWarnSwitchIcon;
	private CheckBox dayWarnSwitchIcon;
	private TextView mScreenlockSummary = null;
	private CheckBox mScreenlockSwitchIcon = null;
	private CheckBox mTrifficNotificationSwitchIcon = null;
	private CheckBox mSwitchFloaterSwitchIcon = null;
    private CheckBox mFloaterOnNotificationSwitch = null;
	private TextView mFixFloaterSummary = null;
	private CheckBox mFixFloaterSwitchIcon = null;
	private TextView mDataPolicySummary = null;
	private TextView mDataNotificationhint = null;
	/**
	 * Row that opens the combined dialog for the month warning percentage and the over-limit
	 * policy.
	 */
	private View mDataWarnPolicy = null;
	private View mViewContainer = null;
	/**
	 * Sections that onCreateView hides according to mDisplayType.
	 */
	private View mTopHalf = null;
	private View mBottomHalf = null;
	/**
	 * Holds the two card rows. Its background takes the host activity's currentColorId.
	 */
	private View mCardLayout = null;
	private View mCard1Setting = null;
	private View mCard2Setting = null;
	private Context mContext = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing attachToRoot as false leaves it to the framework to add the returned view to
		// container.
		mViewContainer = inflater.inflate(R.layout.net_traffic_setting, container, false);
		mScreenlockSummary = (TextView)mViewContainer.findViewById(R.id.screenlock_monitor_txt);
		mFixFloaterSummary = (TextView) mViewContainer.findViewById(R.id.fix_floater_txt);
        mDataPolicySummary = (TextView) mViewContainer.findViewById(R.id.data_warn_txt);
		mDataNotificationhint = (TextView) mViewContainer.findViewById(R.id.traffic_notification_hint);
		mTopHalf = mViewContainer.findViewById(R.id.top_half);
		mBottomHalf = mViewContainer.findViewById(R.id.bottom_half);
		mCardLayout = mViewContainer.findViewById(R.id.card_layout);
		mCardLayout.setBackgroundResource(((ZTEMiFavorFragmentActivity) mContext).currentColorId);
        // Both card rows must be found before setEventListener, which attaches click listeners to
        // them.
        mCard1Setting = mViewContainer.findViewById(R.id.card1_setting);
        mCard2Setting = mViewContainer.findViewById(R.id.card2_setting);
		// Checkboxes get their listeners here, before updateUI sets their state from the idle
		// handler, so the setChecked calls in updateUI also reach CheckedChangeListener.
		setEventListener();
		// Runs after the listeners are wired but before any stored value is read, so if
		// mCurrentSim changes here, updateUI and the dialogs use the new slot.
		initMSimState();

		// Any value other than the three constants falls to default and leaves every section
		// visible.
		switch(mDisplayType){
			case TYPE_ONE:
				mCardLayout.setVisibility(View.GONE);
				break;
			case TYPE_TWO:
				mTopHalf.setVisibility(View.GONE);
				break;
			case TYPE_THREE:
				mCardLayout.setVisibility(View.GONE);
				mBottomHalf.setVisibility(View.GONE);
				break;
			default:
				break;
		}


		return mViewContainer;
	}

	@Override
	public void onResume() {
  		super.onResume();

		// The handler runs once the main thread's queue has nothing pending. A new one is added on
		// every resume.
		Looper.myQueue().addIdleHandler(new Idler());
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initMSimState() {
		mSimManager = SimManager.getInstance();
		// on a multi-SIM device whose cards are not all ready, follow the data SIM
		if (mSimManager.isMultiSim() && !mSimManager.isAllSimReady()) {
		    // This replaces the SIM given to the constructor. In every other case that value, or
		    // -1, is kept.
		    mCurrentSim = SimManager.getInstance().getDataSim();
		}
	}

	/**
	 * Copies each stored value, either per SIM for mCurrentSim or shared, into the views. It needs
	 * mViewContainer and the checkbox fields from onCreateView. Whenever setChecked changes a
	 * box's state it fires CheckedChangeListener, so a stored true for the screen-lock or floater
	 * switch starts that service again and writes the same value back.
	 */
	private void updateUI(){
		TextView maxMonthFlowTxt = (TextView) mViewContainer.findViewById(R.id.max_month_flow_txt);
		int monthUplimit = netSettingDatas.getMonthThreshold(mCurrentSim);
		// Thresholds are stored as whole megabytes, with -1 meaning unset. An exact multiple of
		// 1024 is shown in G: 2048 gives "2G", while 1536 stays "1536M".
		if(-1 == monthUplimit){
			maxMonthFlowTxt.setText(getResources().getString(R.string.never_setting));
		}else if(monthUplimit >= 1024 && monthUplimit % 1024 == 0){
			maxMonthFlowTxt.setText(monthUplimit / 1024 + "G");
		}else{
			maxMonthFlowTxt.setText(monthUplimit + "M");
		}

		// The month warning percentage takes no SIM argument, so it is shared across SIMs. -1
		// shows the default description.
		int warnPet = netSettingDatas.getMonthFlowWarnPct();
		TextView monthWarnPctTxt = (TextView) mViewContainer.findViewById(R.id.month_warn_percent_txt);
		if(-1 == warnPet){
			monthWarnPctTxt.setText(getResources().getString(R.string.month_warn_default_des));
		}else{
			monthWarnPctTxt.setText(warnPet + "%");
		}

		TextView calDayTxt = (TextView) mViewContainer.findViewById(R.id.calculate_day_txt);
		int calDay = netSettingDatas.getCorrectionConfigClosingDay(mCurrentSim);
		// An unset closing day of -1 is displayed as day 1, the same day the closing-day dialog
		// stores for empty input.
		if(-1 == calDay){
			calDay = 1;

		}

		CharSequence calDayStr = getResources().getString(R.string.calc_day, calDay + "");

		calDayTxt.setText(calDayStr);

		TextView maxDayFlowTxt= (TextView) mViewContainer.findViewById(R.id.net_warn_day_txt);
		int maxDayFlowSize = netSettingDatas.getDayThreshold(mCurrentSim);
		if(-1 == maxDayFlowSize){
			maxDayFlowTxt.setText(getResources().getString(R.string.never_setting));
		}else if(maxDayFlowSize >= 1024 && maxDayFlowSize % 1024 == 0){
			maxDayFlowTxt.setText(maxDayFlowSize / 1024 + "G");
		}else{
			maxDayFlowTxt.setText(maxDayFlowSize + "M");
		}

		if(netSettingDatas.getMonWarnOpen(mCurrentSim)){
			monthWarnSwitchIcon.setChecked(true);
		}else{
			monthWarnSwitchIcon.setChecked(false);
		}

		if(netSettingDatas.getDayWarnOpen(mCurrentSim)){
			dayWarnSwitchIcon.setChecked(true);
		}else{
			dayWarnSwitchIcon.setChecked(false);
		}

		//screen lock monitor
		boolean isChecked = netSettingDatas.getScreenLockMonitor();
		// The screen-lock, traffic-notification and dock-on-notification flags take no SIM
		// argument and apply to every SIM.
		mScreenlockSwitchIcon.setChecked(isChecked);
		if(isChecked){
			mScreenlockSummary.setText(R.string.screenlock_monitor_settings_open);
		}else{
			mScreenlockSummary.setText(R.string.screenlock_monitor_settings_info);
		}

		//traffic notification
		boolean isTrafficNotificationChecked = netSettingDatas.getTrafficNotification();
		mTrifficNotificationSwitchIcon.setChecked(isTrafficNotificationChecked);
		if(isTrafficNotificationChecked) {
			mDataNotificationhint.setText(R.string.on);
		} else {
			mDataNotificationhint.setText(R.string.off);
		}

		//floater switch
		boolean isFloaterOpen = netSettingDatas.getFloaterOpen(mCurrentSim);
		// The floater open and fix flags are read for mCurrentSim, unlike the shared dock flag
		// below.
		mSwitchFloaterSwitchIcon.setChecked(isFloaterOpen);
        //dock floater on notification bar
        boolean isDockOnNotification = netSettingDatas.isFloaterDockOnNotificationBar();
        mFloaterOnNotificationSwitch.setChecked(isDockOnNotification);
		boolean isFloaterFix = netSettingDatas.getFloaterFix(mCurrentSim);
		mFixFloaterSwitchIcon.setChecked(isFloaterFix);

        //net over limit policy
        int policy = NetTrafficUtils.getSetting("net_over_policy", 101);
        // 101 means warn and is also the default when the setting was never written. Any other
        // value, such as the 102 stored by the policy dialog, shows the turn-off summary.
        if (policy == 101) {
            mDataPolicySummary.setText(R.string.sl_data_warn);
        } else {
            mDataPolicySummary.setText(R.string.sl_data_turnoff2);
        }
	}

	/**
	 * Created together with the fragment, so it exists before setEventListener hands it to the
	 * checkboxes. This one listener serves all switches and dispatches on view id.
	 */
	private CheckedChangeListener mSwitchCheckedChangeListener = new CheckedChangeListener();

	/**
	 * Finds each clickable row and checkbox and registers the two shared listeners. onClick and
	 * onCheckedChanged switch on the view id, so adding a row needs a registration here and a case
	 * there. Runs once per onCreateView.
	 */
	private void setEventListener() {

		// A fresh click listener is created each time the view is built. It reaches the fragment's
		// fields through the inner-class link.
		netSettingListener = new SettingListener();

		maxMonthLayout = mViewContainer.findViewById(R.id.max_month_flow_setting);
		maxMonthLayout.setOnClickListener(netSettingListener);

		calculateDayLayout = mViewContainer.findViewById(R.id.calculate_day_setting);
		calculateDayLayout.setOnClickListener(netSettingListener);

		warnningMonthLayout = mViewContainer.findViewById(R.id.warnning_month_flow_setting);
		warnningMonthLayout.setOnClickListener(netSettingListener);
		// These rows keep their click handlers but are removed from the layout. The month warning
		// percentage can still be edited through the data warning policy dialog.
		warnningMonthLayout.setVisibility(View.GONE);

		warnningDayLayout = mViewContainer.findViewById(R.id.warnning_day_flow_setting);
		warnningDayLayout.setOnClickListener(netSettingListener);
		warnningDayLayout.setVisibility(View.GONE);

		monthWarnSwitchIcon = (CheckBox) mViewContainer.findViewById(R.id.month_warn_switch_icon);
		monthWarnSwitchIcon.setOnCheckedChangeListener(mSwitchCheckedChangeListener);

		dayWarnSwitchIcon = (CheckBox) mViewContainer.findViewById(R.id.day_warn_switch_icon);
		dayWarnSwitchIcon.setOnCheckedChangeListener(mSwitchCheckedChangeListener);

        int securityExtentionVersion = PermissionSettingUtils.getInstance().getSecurityExtentionVersion();
        // From security extension version 101 upward, the idle-hours flag is switched off for
        // slots 0 and 1 every time the view is built.
        if (securityExtentionVersion >= 101) {
            netSettingDatas.setIdleHoursOpen(0, false);
            netSettingDatas.setIdleHoursOpen(1, false);
        }

		mScreenlockSwitchIcon = (CheckBox)mViewContainer.findViewById(R.id.screenlock_switch_icon);
		mScreenlockSwitchIcon.setOnCheckedChangeListener(mSwitchCheckedChangeListener);

		//traffic notification
		mTrifficNotificationSwitchIcon = (CheckBox)mViewContainer.findViewById(R.id.traffic_notification_checkbox);
		mTrifficNotificationSwitchIcon.setOnCheckedChangeListener(mSwitchCheckedChangeListener);


		//floater switch
		mSwitchFloaterSwitchIcon = (CheckBox)mViewContainer.findViewById(R.id.switch_floater_switch_icon);
		mSwitchFloaterSwitchIcon.setOnCheckedChangeListener(mSwitchCheckedChangeListener);
        mFloaterOnNotificationSwitch = (CheckBox)mViewContainer.findViewById(R.id.switch_floater_on_notification_bar_icon);
        mFloaterOnNotificationSwitch.setOnCheckedChangeListener(mSwitchCheckedChangeListener);
		mFixFloaterSwitchIcon = (CheckBox)mViewContainer.findViewById(R.id.fix_floater_switch_icon);
		mFixFloaterSwitchIcon.setOnCheckedChangeListener(mSwitchCheckedChangeListener);

        mDataWarnPolicy = mViewContainer.findViewById(R.id.data_warn_policy);
        mDataWarnPolicy.setOnClickListener(netSettingListener);

		// The SIM info row stays hidden, with no click listener, unless the current engine
		// supports automatic traffic correction.
		if (StandardInterfaceUtils.getCurrentVirusDBEngine().supportAutoTrafficCorrection()){
			View simInfoSettingView = mViewContainer.findViewById(R.id.sim_info_setting);
			simInfoSettingView.setVisibility(View.VISIBLE);
			simInfoSettingView.setOnClickListener(netSettingListener);
		}

		mCard1Setting.setOnClickListener(netSettingListener);
		mCard2Setting.setOnClickListener(netSettingListener);

		View adjustManualView = mViewContainer.findViewById(R.id.net_traffic_adjust_manual);
		// Unlike the SIM info row, the manual adjustment row is always shown.
		adjustManualView.setVisibility(View.VISIBLE);
		adjustManualView.setOnClickListener(netSettingListener);

    }

	/**
	 * Opens the manual adjustment dialog for mCurrentSim under the key "subscription". The cast
	 * needs mContext to be an Activity, which both the constructor path and the onCreate fallback
	 * provide.
	 */
	public void showAdjDialog() {
	    Bundle dialogArgs= new Bundle();
		dialogArgs.putInt("subscription", mCurrentSim);
		AppUtils.realShowAdjDialog((Activity) mContext, dialogArgs);
	}

	/**
	 * Handles clicks on every row registered in setEventListener. Each dialog callback reads the
	 * entry from the dialog's R.id.editor field, normalizes it, stores it and sets the matching
	 * label directly instead of calling updateUI.
	 */
	private class SettingListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		    int id = v.getId();
		    switch (id) {
		    case R.id.card1_setting:
				Intent card1Intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_SETTING");
				// 2 is the value of TYPE_THREE, and current_sim selects slot 0. The card2 case
				// below is the same except for slot 1.
				card1Intent.putExtra("net_setting_display_type", 2);
				card1Intent.putExtra("current_sim", 0);
				startActivity(card1Intent); 
                break;

            case R.id.card2_setting:
				Intent card2Intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_SETTING");
				card2Intent.putExtra("net_setting_display_type", 2);
				card2Intent.putExtra("current_sim", 1);
				startActivity(card2Intent); 
                break;
		    case R.id.max_month_flow_setting:
			    // Reads a number and the G/M unit choice. Empty input, 0 or less stores -1, shown
			    // as never set. With G checked, 1.5 is shown as 1.5 G and stored as 1536. With M
			    // checked, 1536 passes both tests (512 over 1024, remainder 512) and is shown as
			    // 1.5 G, while 2048 has remainder 0 and is shown as 2048.0 M. The cast to int
			    // turns 0.3 G into 307.
			    DialogInterface.OnClickListener mMaxFlowListener = new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
	                    String str = ((EditText)((Dialog)dialog).findViewById(R.id.editor)).getText().toString();
	                    RadioButton gBtn = (RadioButton) ((Dialog)dialog).findViewById(R.id.unit_g);
	                    float flow = -1;

	                    if (!TextUtils.isEmpty(str)) {
	                        // Text that is not a number makes parseFloat throw
	                        // NumberFormatException, and this callback does not catch it.
	                        flow = Float.parseFloat(str);
	                    }

	                    String showStr;
	                    if(flow <= 0){
	                        flow = -1;
	                        showStr = getString(R.string.never_setting);
	                    }else{
	                        if (gBtn.isChecked()) {
	                            showStr = flow + getString(R.string.net_GUnit);
	                            flow *= 1024;
	                        } else {
	                            if (flow - 1024 > 0.1f && flow % 1024 > 0.1f)
	                                showStr = (flow/1024.f) + getString(R.string.net_GUnit);
	                            else {
	                                showStr = flow + getString(R.string.net_MUnit);
	                            }
	                        }
	                    }

					// Saving a threshold also clears this SIM's exceeded and not-alert flags and
					// sets the used-percent value to 90.
					netSettingDatas.setMonthThreshold(mCurrentSim, (int)flow);
					NetTrafficUtils.setMonthUsedExceed(mCurrentSim, 0);
					NetTrafficUtils.setMonthUsedPercent(90);
					NetTrafficUtils.setNotAlertThisMonth(mCurrentSim, 0);

					// Reads the thresholds back through NetTrafficUtils, for both slots on a
					// multi-SIM device and one otherwise. If none is above 0, the notifier shows a
					// prompt with click event type 6; otherwise its title is cleared.
					boolean hasSetMonthThreshold = false;
					NetTrafficUtils netUtils = NetTrafficUtils.getInstance(mContext);
					boolean isMultSim = SimManager.getInstance().isMultiSim();
					if (isMultSim) {
						long monthThresholdSub1 = netUtils.getTrafficMonthThreshold(0);
						long monthThresholdSub2 = netUtils.getTrafficMonthThreshold(1);
						if (monthThresholdSub1 > 0 || monthThresholdSub2 > 0) {
							hasSetMonthThreshold = true;
						}
					} else {
						if (netUtils.getTrafficMonthThreshold() > 0) {
							hasSetMonthThreshold = true;
						}
					}

					if (!hasSetMonthThreshold) {
						Notifier.getInstance().setTitleClickEventType(6);
						Notifier.getInstance().setTitle(
								mContext.getResources().getString(R.string.traffic_month_threshold_notify));
					} else {
						Notifier.getInstance().setTitle(null);
					}

					// Sent after every save so receivers of the widget update action can refresh.
					mContext.sendBroadcast(new Intent("com.talletia.heartyservice.appwidget.WidgetReceiver.updateTraffic"));

					TextView textView = (TextView)mViewContainer.findViewById(R.id.max_month_flow_txt);
					textView.setText(showStr);

				    }
			    };
			    // The dialog starts from the threshold currently stored for mCurrentSim.
			    AppUtils.realShowNetSetDialog(getActivity(), null,
			    			mMaxFlowListener,netSettingDatas.getMonthThreshold(mCurrentSim), mCurrentSim);
			    break;
		    case R.id.calculate_day_setting:
			    // Empty input, 0 or a negative number becomes day 1, so entering 0 stores and
			    // shows 1. Integer.parseInt throws on text that is not a number.
			    DialogInterface.OnClickListener mCalcDayListener = new DialogInterface.OnClickListener() {
				     @Override
					public void onClick(DialogInterface dialog, int which) {
		                String str = ((EditText)((Dialog)dialog).findViewById(R.id.editor)).getText().toString();
		                int day = 1;

                        if (!TextUtils.isEmpty(str)) {
    		                day = Integer.parseInt(str);
                        }

		                String showStr;
		                if (day <= 0) {
		                	day = 1;
		                }
		                showStr = day + getString(R.string.date_unit);

		                netSettingDatas.setCorrectionConfigClosingDay(mCurrentSim, day);
		                TextView textView = (TextView)mViewContainer.findViewById(R.id.calculate_day_txt);
		                textView.setText(showStr);
					}
                };
                Bundle dialogArgs= new Bundle();
				dialogArgs.putInt("title", R.string.calculate_day_setting_tip);
				dialogArgs.putInt("msg", R.string.date_unit);
				AppUtils.realShowNetSetDialog2(getActivity(), dialogArgs,
	        					mCalcDayListener,netSettingDatas.getCorrectionConfigClosingDay(mCurrentSim),31);
	            break;
		    case R.id.sim_info_setting:
		    	SimInfoSettingActivity.startSelf(mCurrentSim, getActivity(), false);
		    	break;
			case R.id.net_traffic_adjust_manual:
				showAdjDialog();
				break;
            case R.id.data_warn_policy:
                // Handles the month warning percentage together with the over-limit policy. Empty
                // or non-positive input stores -1 and shows the default description, while 80
                // shows 80 with the percent unit. The policy is written only when a radio button
                // is checked, 101 for warn and 102 for turn-off; otherwise it stays unchanged.
                DialogInterface.OnClickListener mLimitPolicyListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String str = ((EditText) ((Dialog) dialog).findViewById(R.id.editor)).getText().toString();
						int per = -1;

						if (!TextUtils.isEmpty(str)) {
							per = Integer.parseInt(str);
						}

                        String showStr;
						if (per <= 0) {
							per = -1;
							showStr = getString(R.string.month_warn_default_des);
						} else {
							showStr = per + getString(R.string.percent_unit);
						}

						netSettingDatas.setMonthFlowWarnPct(per);

						TextView textView = (TextView)mViewContainer.findViewById(R.id.month_warn_percent_txt);
						textView.setText(showStr);

                        RadioButton rbWarn = (RadioButton) ((Dialog) dialog).findViewById(R.id.warn);
                        RadioButton rbTurnoff = (RadioButton) ((Dialog) dialog).findViewById(R.id.turnoff);
                        if (rbWarn.isChecked()) {
                            NetTrafficUtils.setSetting("net_over_policy", 101);
                            mDataPolicySummary.setText(R.string.sl_data_warn);
                        } else if (rbTurnoff.isChecked()) {
                            NetTrafficUtils.setSetting("net_over_policy", 102);
                            mDataPolicySummary.setText(R.string.sl_data_turnoff2);
                        }
					}
				};
				// Starts from the shared percentage and the current policy (101 when unset), with
				// 99 as the last argument.
				AppUtils.realShowNetSetDialog3(getActivity(), null,
                        mLimitPolicyListener, netSettingDatas.getMonthFlowWarnPct(),
                        NetTrafficUtils.getSetting("net_over_policy", 101), 99);
				break;
		    case R.id.warnning_month_flow_setting:
			    // Same percentage handling as the policy dialog, without touching the policy. Its
			    // row is hidden in setEventListener.
			    DialogInterface.OnClickListener mWarnPctListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String str = ((EditText) ((Dialog) dialog).findViewById(R.id.editor)).getText().toString();
						int per = -1;

						if (!TextUtils.isEmpty(str)) {
							per = Integer.parseInt(str);
						}

                        String showStr;
                        if (per <= 0) {
                            per = -1;
                            showStr = getString(R.string.month_warn_default_des);
                        } else {
                            showStr = per + getString(R.string.percent_unit);
                        }

                        netSettingDatas.setMonthFlowWarnPct(per);

                        TextView textView = (TextView)mViewContainer.findViewById(R.id.month_warn_percent_txt);
                        textView.setText(showStr);
					}
				};
				AppUtils.realShowNetSetDialog2(getActivity(), null,
						mWarnPctListener,netSettingDatas.getMonthFlowWarnPct(),99);
	            break;
		    case R.id.warnning_day_flow_setting:
			    // Same parsing and unit rules as the month threshold callback, but it only stores
			    // the day threshold and sets its label. It does no flag resets, notifier update or
			    // widget broadcast.
			    DialogInterface.OnClickListener mDayThresholdListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String str = ((EditText)((Dialog)dialog).findViewById(R.id.editor)).getText().toString();
                        RadioButton gBtn = (RadioButton) ((Dialog)dialog).findViewById(R.id.unit_g);
                        float flow = -1;

                        if (!TextUtils.isEmpty(str)) {
                            flow = Float.parseFloat(str);
                        }

                        String showStr;
                        if(flow <= 0){
                            flow = -1;
                            showStr = getString(R.string.never_setting);
                        }else{
                            if (gBtn.isChecked()) {
                                showStr = flow + getString(R.string.net_GUnit);
                                flow *= 1024;
                            } else {
                                if (flow - 1024 > 0.1f && flow % 1024 > 0.1f)
                                    showStr = (flow/1024.f) + getString(R.string.net_GUnit);
                                else {
                                    showStr = flow + getString(R.string.net_MUnit);
                                }
                            }
                        }

                        netSettingDatas.setDayThreshold(mCurrentSim,(int)flow);
                        TextView textView = (TextView)mViewContainer.findViewById(R.id.net_warn_day_txt);
                        textView.setText(showStr);
					}
				};
				// Title and message ids are passed in a Bundle here, whereas the month threshold
				// dialog passes null.
				Bundle dialogArgs2 = new Bundle();
				dialogArgs2.putInt("title", R.string.net_traffic_day_warn_tip);
				dialogArgs2.putInt("msg", 0);
				AppUtils.realShowNetSetDialog(getActivity(), dialogArgs2,
						mDayThresholdListener, netSettingDatas.getDayThreshold(mCurrentSim), mCurrentSim);
				break;
		    }
		}
    }

	/**
	 * Assigned in setEventListener and null until onCreateView runs.
	 */
	private SettingListener netSettingListener = null;

	/**
	 * Applies each switch change at once: it writes the per-SIM or shared flag, starts or stops
	 * ScreenLockMonitorService or BackgroundService, and updates the screen-lock and notification
	 * hint labels.
	 */
	private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		   public void onCheckedChanged(CompoundButton buttonView,
					   boolean isChecked){
			   int id = buttonView.getId();
			   switch(id){
					case R.id.month_warn_switch_icon:
		    			netSettingDatas.setMonWarnOpen(mCurrentSim,isChecked);
						break;

					case R.id.day_warn_switch_icon:
						netSettingDatas.setDayWarnOpen(mCurrentSim,isChecked);
						break;

					case R.id.screenlock_switch_icon:
						if(isChecked){
							mContext.startService(new Intent(mContext, ScreenLockMonitorService.class));
							netSettingDatas.setScreenLockMonitor(true);
							mScreenlockSummary.setText(R.string.screenlock_monitor_settings_open);
						}else{
							mContext.stopService(new Intent(mContext, ScreenLockMonitorService.class));
							netSettingDatas.setScreenLockMonitor(false);
							mScreenlockSummary.setText(R.string.screenlock_monitor_settings_info);
						}
						break;
					case R.id.traffic_notification_checkbox:
						if(isChecked) {
							netSettingDatas.setTrafficNotification(true);
							mDataNotificationhint.setText(R.string.on);
							// Posts or cancels the traffic notification through the
							// application-wide context rather than mContext.
							NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).sendTrafficNotification();
						} else {
							netSettingDatas.setTrafficNotification(false);
							mDataNotificationhint.setText(R.string.off);
							NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).cancelNotification();
						}
						break;

					case R.id.fix_floater_switch_icon:
						// Reads the checkbox field instead of isChecked. Both give the new state,
						// because the listener fires after the box has changed.
						if(mFixFloaterSwitchIcon.isChecked()){
							netSettingDatas.setFloaterFix(mCurrentSim,true);
						}else{
					    	netSettingDatas.setFloaterFix(mCurrentSim,false);
						}
						break;

					case R.id.switch_floater_switch_icon:
						if(isChecked){
							// BackgroundService is started or stopped here, and the open flag is
							// saved for mCurrentSim only.
							mContext.startService(new Intent(mContext, BackgroundService.class));
							netSettingDatas.setFloaterOpen(mCurrentSim,true);
						}else{
							mContext.stopService(new Intent(mContext, BackgroundService.class));
							netSettingDatas.setFloaterOpen(mCurrentSim,false);
						}
						break;
                    case R.id.switch_floater_on_notification_bar_icon:
                        if (isChecked) {
                            netSettingDatas.setFloaterDockOnNotificationBar(true);
                        } else {
                            netSettingDatas.setFloaterDockOnNotificationBar(false);
                        }
                        // restart the floater so it picks up the new dock setting
                        if (netSettingDatas.getFloaterOpen(mCurrentSim)) {
                            Intent intent = new Intent(mContext, BackgroundService.class);
                            mContext.stopService(intent);
                            mContext.startService(intent);
                        }
                        break;
			   }
		   }
	}

}
