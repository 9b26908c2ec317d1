/*
 * Shows the data-package settings screen for one SIM, or a choice between two SIMs, and posts an
 * analytics summary when the screen is destroyed. Fragment arguments pick the display type, the
 * SIM index and whether the auto-adjust dialog opens at once. onCreate loads the preference XML,
 * resolves the SIM, looks up the preferences and hides rows by display type. onResume refreshes
 * every summary from the NetTrafficSettingDatas singleton, and clicks either open other screens or
 * show dialogs. onDestroy hands sendTrackRunnable to a thread pool; it re-reads the arguments and
 * stored settings to report package type, closing day, over-limit action and SIM.
 */
package com.talletia.heartyservice.net;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.ui.CustomPreferenceFragment;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.mifavor.widget.AlertDialog;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;

public class NetSettingsPackagesFragment extends CustomPreferenceFragment implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    private static final String TAG = "NetSettingsPackagesFragment";

    /**
     * Over-limit policy codes compared against stored values in sendTrackRunnable:
     * TURNOFF_DATA_OVERPOLICY is reported as "close", WARN_OVERPOLICY as "alert", and any other
     * value as "unset".
     */
    public static final int WARN_OVERPOLICY = 101;
    public static final int TURNOFF_DATA_OVERPOLICY = 102;

    /**
     * Display types: TYPE_ONE is the default when no argument is given. TYPE_TWO shows the two
     * card entries and hides the package rows. TYPE_THREE hides the card entries; those entries
     * relaunch this same screen with TYPE_THREE and a fixed SIM.
     */
    public static final int TYPE_ONE = 0;
    public static final int TYPE_TWO = 1;
    public static final int TYPE_THREE = 2;

    Preference mCard1Setting;
    Preference mCard2Setting;
    Preference mMaxMonth;// 最大数据量
    Preference mIgnoreDataUsage; // 不计流量
    Preference mOffPeekData; // 闲时流量
    Preference disclaimer;
    PreferenceCategory mDataWarnCategory;

    private NetTrafficSettingDatas netSettingDatas;

    private Activity mContext = null;
    /**
     * -1 means no SIM chosen. This index is passed to every NetTrafficSettingDatas call, and
     * initMSimState turns -1 into 0 for TYPE_ONE on a multi-SIM device.
     */
    private int mCurrentSim = -1;
    private int mDisplayType = TYPE_ONE;
    /**
     * When true, setupPreferences opens the auto-adjust interval dialog right away during
     * onCreate.
     */
    private boolean mNeedShowAutoAdjustDialog = false;
    private SimManager mSimManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        mContext = getActivity();
        Bundle bundle = getArguments();
        // With no arguments the defaults stay: SIM -1, TYPE_ONE and no dialog.
        if (bundle != null) {
            mCurrentSim = bundle.getInt(
                    "current_sim", -1);
            mDisplayType = bundle
                    .getInt("net_setting_display_type", TYPE_ONE);
            mNeedShowAutoAdjustDialog=bundle.getBoolean("need_show_auto_adjust_dialog",false);
        }
        // The XML must be loaded before setupPreferences, because it looks up preferences by key
        // and dereferences several of them with no null check.
        addPreferencesFromResource(R.xml.net_traffic_packages_settings);
        netSettingDatas = NetTrafficSettingDatas.getInstance(mContext);

        initMSimState();
        setupPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Only the list's left and right padding is replaced; its top and bottom padding are kept.
        int marginValue=getResources().getDimensionPixelSize(R.dimen.preference_settings_margin_lr);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            View listView = view.findViewById(android.R.id.list);
            if(listView!=null){
                listView.setPadding(marginValue, listView.getPaddingTop(),
                        marginValue, listView.getPaddingBottom());
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Refreshed on every resume so the summaries reflect changes made in the screens launched
        // from the click handlers.
        updateUI();
    }

    private void initMSimState() {
        mSimManager = SimManager.getInstance();
        // Only TYPE_ONE adjusts the SIM; its fall-through into default adds nothing. Example:
        // TYPE_ONE on a multi-SIM device with SIM -1 becomes 0, while a single-SIM device keeps
        // -1.
        switch (mDisplayType) {
        case TYPE_ONE:
            if (mSimManager.isMultiSim()
                    && mCurrentSim == -1) {
                mCurrentSim = 0;
            }
            default:
            break;
        }
        Log.i(TAG, "initMSimState___mCurrentSim=" + mCurrentSim);
    }

    private void updateUI() {
        Log.i(TAG, "updateUI____mDisplayType=" + mDisplayType
                + "___mCurrentSim=" + mCurrentSim);
        // The card fields keep their objects even after setupPreferences removes them from the
        // screen, so summaries and listeners are set here in every display type.
        if (mCard1Setting != null) {
            String carrierName = NetTrafficUtils.getCarrierName(0);
            mCard1Setting.setSummary(carrierName);
            mCard1Setting.setOnPreferenceClickListener(this);
        }
        if (mCard2Setting != null) {
            String carrierName = NetTrafficUtils.getCarrierName(1);
            mCard2Setting.setSummary(carrierName);
            mCard2Setting.setOnPreferenceClickListener(this);
        }

        // Either branch removes the warning category, so for these types it stays off the screen
        // whatever threshold is stored.
        if (mDisplayType == TYPE_ONE
                || mDisplayType == TYPE_THREE) {
            long amount = NetTrafficSettingDatas.getInstance(mContext)
                    .getMonthThreshold(mCurrentSim);
            if (amount > 0L) {
                getPreferenceScreen().removePreference(mDataWarnCategory);
            } else {
                getPreferenceScreen().removePreference(mDataWarnCategory);
            }
        }
        mOffPeekData.setSummary(getOffPeekDataSummary());

        // Adds the in-use suffix to the card at mCurrentSim. Any SIM value other than 0 or 1
        // leaves both titles unchanged.
        if (mDisplayType == TYPE_TWO) {
            Resources res = getResources();
            String card1 = res.getString(R.string.sim0_title);
            String card2 = res.getString(R.string.sim1_title);
            String in_use = res.getString(R.string.in_use);
            if (mCurrentSim == 0) {
                mCard1Setting.setTitle(card1 + in_use);
                mCard2Setting.setTitle(card2);
            }
            if (mCurrentSim == 1) {
                mCard1Setting.setTitle(card1);
                mCard2Setting.setTitle(card2 + in_use);
            }
        }
        // Package type 0 (daily) takes its value from the daily traffic for the stored card type,
        // and type 1 (monthly) from the month threshold. Type 2 shows its array label at once and
        // returns, skipping the value check. Example: type 1 with threshold 0 shows the prompt
        // text, while threshold 500 shows arry[1]. An unknown type keeps netValue 0 and gets the
        // prompt without indexing the array.
        if (mDisplayType != TYPE_TWO) {
            findPreference(getString(R.string.key_calibration_setting)).setSummary(getCarrierInfoSummary());
            findPreference(getString(R.string.key_net_traffic_adjust_automatically_at_regular_intervals)).setSummary(getAdjustRegularSummary());
            String[] arry = getResources().getStringArray(
                    R.array.package_type_ary);
            int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
            Log.d(TAG, "selectPackageType-->" + selectPackageType);
            double netValue = 0;
            switch (selectPackageType) {
            case 0:
                int selectPackageCardType = netSettingDatas
                        .getPackageCardType(mCurrentSim);
                netValue = netSettingDatas
                        .getDailyTrafficNet(mCurrentSim, selectPackageCardType);
                break;
            case 1:
                netValue = netSettingDatas.getMonthThreshold(mCurrentSim);
                break;
            case 2:
                mMaxMonth.setSummary(arry[selectPackageType]);
                return;
            }
            if (netValue > 0) {
                mMaxMonth.setSummary(arry[selectPackageType]);
            } else {
                mMaxMonth.setSummary(getString(R.string.traffic_set_package_type_setting));
            }
        }
    }

    /**
     * Off gives the switch-off text. On gives the threshold, then ",start-end". A threshold of -1
     * shows "no setting", values under 1024 show in the M unit, and larger ones are divided by
     * 1024 with up to two decimals in the G unit. Example: 1536 becomes "1.5" with the G unit, and
     * 2048 becomes "2".
     */
    private String getOffPeekDataSummary() {
        String summary = "";
        // 得到是否打开了该功能
        boolean isopen = NetTrafficSettingDatas.getInstance(getActivity())
                .getOffPeekDataIsOpen(mCurrentSim);
        if (isopen) {
            // 得到阈值
            int value = NetTrafficSettingDatas.getInstance(getActivity())
                    .getOffPeekDataThreshold(mCurrentSim);
            if (value == -1) {
                summary += getResources().getString(R.string.no_setting);
            } else {
                if (value < 1024) {
                    summary += value + " "
                            + getResources().getString(R.string.net_MUnit);
                } else {
                    Double dValue = Double.valueOf(0);
                    DecimalFormat format = new DecimalFormat("###.##");
                    dValue = Double.valueOf(value / (1024.0));
                    summary += format.format(dValue) + " "
                            + getResources().getString(R.string.net_GUnit);
                }
            }
            // 得到开始时间
            summary += ","
                    + NetTrafficSettingDatas.getInstance(getActivity())
                            .getOffPeekDataStart(mCurrentSim);
            // 得到结束时间
            summary += "-"
                    + NetTrafficSettingDatas.getInstance(getActivity())
                            .getOffPeekDataEnd(mCurrentSim);
        } else {
            summary += getResources().getString(R.string.switch_off);
        }
        return summary;
    }

    /**
     * Joins the carrier, brand and city names with single spaces and skips any null item. It
     * returns an empty string when all three are null, and begins with a space when only the
     * carrier is missing.
     */
    private String getCarrierInfoSummary() {
        String ret = "";
        CodeNameItem carrier = NetTrafficUtils.getCorrectionCarrier(mCurrentSim);
        CodeNameItem brand = NetTrafficUtils.getBrand(mCurrentSim);
        CodeNameItem city = NetTrafficUtils.getCity(mCurrentSim);
        if (carrier != null) {
            ret += carrier.mName;
        }
        if (brand != null) {
            ret += " " + brand.mName;
        }
        if (city != null) {
            ret += " " + city.mName;
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // The tracking event is built on a pool thread after destruction. The runnable reads the
        // SIM from the arguments again instead of using mCurrentSim.
        ThreadPoolUtil.getInstance().executeRunnable(sendTrackRunnable);
    }

    /**
     * Maps the stored interval in days to an index in the interval array: -1→0, 1→1, 3→2, 7→3. Any
     * other value falls back to index 0, like -1. This mapping is the inverse of the dialog
     * listener in showAdjRegularDialog, so the two and the array order must change together.
     */
    private String getAdjustRegularSummary() {
        int index = 0;
        int intervalNum = netSettingDatas.getAutoAdjustInterval(mCurrentSim);

        switch (intervalNum) {
        case -1:
            index = 0;
            break;
        case 1:
            index = 1;
            break;
        case 3:
            index = 2;
            break;
        case 7:
            index = 3;
            break;
        default:
            break;
        }
        String[] strings = getResources().getStringArray(
                R.array.automatically_at_regular_intervals);
        return strings[index];
    }

    private void setupPreferences() {
        Log.e(TAG, "setupPreferences");

        // get all preference object
        mCard1Setting = findPreference(
                getString(R.string.key_sim0_title));
        mCard2Setting = findPreference(
                getString(R.string.key_sim1_title));
        mMaxMonth = findPreference(getString(R.string.key_net_traffic_max_month));
        mMaxMonth.setOnPreferenceClickListener(this);
        mIgnoreDataUsage = findPreference(getString(R.string.key_ignore_data_usage_setting));
        mIgnoreDataUsage.setOnPreferenceClickListener(this);
        mOffPeekData = findPreference(
                getString(R.string.key_off_peek_data_setting));
        mOffPeekData.setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_calibration_setting)).setOnPreferenceClickListener(this);
        findPreference(getString(R.string.key_net_traffic_adjust_automatically_at_regular_intervals)).setOnPreferenceClickListener(this);
        // 免责声明
        disclaimer = findPreference(
                getString(R.string.disclaimer_preference));
        disclaimer.setOnPreferenceClickListener(this);

        // The returned colour is discarded.
        ThemeUtils.getSubTitleColorMF50();
        
        // The warning category is removed here for every display type, before the switch below.
        mDataWarnCategory = (PreferenceCategory) findPreference(getString(R.string.key_data_warn_category));
        getPreferenceScreen().removePreference(mDataWarnCategory);
        
        PreferenceCategory categoryTrafficSet = (PreferenceCategory)
                findPreference(getString(R.string.key_others_traffic_set));
        switch (mDisplayType) {
        case TYPE_ONE:
            getPreferenceScreen().removePreference(mCard1Setting);
            getPreferenceScreen().removePreference(mCard2Setting);
            break;
        case TYPE_TWO:
            getPreferenceScreen().removePreference(categoryTrafficSet);
            getPreferenceScreen().removePreference(mDataWarnCategory);
            getPreferenceScreen().removePreference(mMaxMonth);

            break;
        case TYPE_THREE:

            getPreferenceScreen().removePreference(mCard1Setting);
            getPreferenceScreen().removePreference(mCard2Setting);
            break;
        default:
            break;
        }
        // The dialog opens during onCreate, before the view exists, and uses the Activity captured
        // as mContext.
        if(mNeedShowAutoAdjustDialog){
            showAdjRegularDialog();
        }
    }


    /**
     * Only logs and returns true, so any change is accepted.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final String key = preference.getKey();
        if (key != null) {
            Log.e(TAG, "onPreferenceChange___" + key + "___" + newValue);
        }
        return true;
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        final String key = preference.getKey();
        if (key != null) {
            Log.e(TAG, "onPreferenceClick___" + key);
            // Both card entries relaunch this screen through the action intent with TYPE_THREE and
            // a fixed SIM, so the new instance shows that SIM's package rows.
            if (key.equals(getString(R.string.key_sim0_title))) {
                Intent intent = new Intent(
                        "com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_PACKAGES_SETTING");
                intent.putExtra(
                        "net_setting_display_type",
                        TYPE_THREE);
                intent.putExtra("current_sim",
                        0);
                startActivity(intent);
            } else if (key.equals(getString(R.string.key_sim1_title))) {
                Intent intent = new Intent(
                        "com.talletia.heartyservice.intent.action.startActivity.NET_TRAFFIC_PACKAGES_SETTING");
                intent.putExtra(
                        "net_setting_display_type",
                        TYPE_THREE);
                intent.putExtra("current_sim",
                        1);
                startActivity(intent);
            }else if (key.equals(getString(R.string.key_net_traffic_max_month))) {
               Intent intent =new Intent(mContext,NetTrafficPackagesTypeSettingActivity.class);
                if (NetTrafficUtils.isMultiSimAndAllSimReady()) {
                   Bundle bundle = getArguments();
                   if(bundle != null){
                      bundle.putInt("net_setting_display_type", TYPE_THREE);
                      bundle.putInt("current_sim",mCurrentSim);
                      intent.putExtras(bundle);
                   }
                }
                startActivity(intent);
            }else if (key.equals(getString(R.string.key_calibration_setting))) {
                // Opens calibration for the current SIM, passing false as the last flag.
                SimInfoSettingActivity.startSelf(mCurrentSim, getActivity(), false);
            } else if (key.equals(getString(R.string.key_ignore_data_usage_setting))) {
                Intent intent = new Intent();
                intent.setClass(HeartyServiceApp.getDefault(), IgnoreDataUsageActivity.class);
                intent.putExtra("current_sim", mCurrentSim);
                startActivity(intent);
            } else if (key.equals(getString(R.string.key_off_peek_data_setting))) {
                Intent intent = new Intent();
                intent.setClass(HeartyServiceApp.getDefault(), OffPeekDataSettingsFragmentActivity.class);
                intent.putExtra("current_sim", mCurrentSim);
                startActivity(intent);
            } else if (key.equals(getString(R.string.key_net_traffic_adjust_automatically_at_regular_intervals))) {
                showAdjRegularDialog();
            } else if (key.equals(getString(R.string.disclaimer_preference))) {
               showDisclaimerDialog();
            }
        }
        // Returning false leaves the click unconsumed, so any default handling of the preference
        // still runs.
        return false;
    }

    //定义自动校准对话框
    public void showAdjRegularDialog() {
        // The SIM index is passed to the shared dialog helper under the "subscription" key.
        Bundle args = new Bundle();
        args.putInt("subscription", mCurrentSim);
        DialogInterface.OnClickListener listener= new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen list index maps to days: 0→-1, 1→1, 2→3, 3→7. Any other index leaves
                // the interval unchanged but still resets the set time below.
                switch (which) {
                    case 0:
                        netSettingDatas.setAutoAdjustInterval(mCurrentSim, -1);
                        break;
                    case 1:
                        netSettingDatas.setAutoAdjustInterval(mCurrentSim, 1);
                        break;
                    case 2:
                        netSettingDatas.setAutoAdjustInterval(mCurrentSim, 3);
                        break;
                    case 3:
                        netSettingDatas.setAutoAdjustInterval(mCurrentSim, 7);
                        break;

                    default:
                        break;
                }
                // 设置开始时间为零点
                Calendar calendar = Calendar.getInstance();
                // Today's local midnight becomes the start of the schedule. Milliseconds are not
                // cleared, so the stored value keeps the current millisecond fraction.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                netSettingDatas.setAutoAdjustSetTime(mCurrentSim,
                        calendar.getTimeInMillis()); //设置自动校准的时间
                dialog.dismiss();
                // Refreshes the interval summary so the new choice shows without a resume.
                updateUI();
            }
        };
        //显示自动校准规则对话框
        AppUtils.showAdjRegularDialog(mContext, listener, args);
    }

    //显示免责声明对话框
    private void showDisclaimerDialog() {
        // A single confirm button with a null listener, which just dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.disclaimer)
                .setMessage(R.string.disclaimer_content)
                .setPositiveButton(R.string.sure, null)
                .create();
        dialog.show();
    }

    /**
     * Runs on a pool thread after onDestroy. It works out the SIM the same way initMSimState does,
     * but with a default display type of 0 (TYPE_ONE).
     */
    private Runnable sendTrackRunnable = new Runnable() {
        @Override
        public void run() {
        int currentSim = -1;
        Bundle bundle = getArguments();
        if (bundle != null) {
            currentSim = bundle.getInt("current_sim", -1);
            // This assignment writes the fragment's field from the pool thread.
            mDisplayType =bundle.getInt("net_setting_display_type", 0);
        }
        switch (mDisplayType) {
            case TYPE_ONE:
                if (SimManager.getInstance().isMultiSim()
                        && currentSim == -1) {
                    currentSim = 0;
                }
            default:
            break;
        }
        Log.d(TAG,"mCurrentSim-->"+currentSim);
        int selectPackageType = netSettingDatas.getPackageType(currentSim);
        String eventType = "unset";
        int startDate = 0;
        int operation = 0;
        // Daily and monthly are reported only when their amount is above 0; otherwise the event
        // stays "unset" with start date 0 and operation 0. Example: a monthly package with
        // threshold 0 sends "unset", "0", "unset". Unlimited is reported regardless of any amount.
        switch (selectPackageType) {
            case 0:
                int selectPackageCardType = netSettingDatas
                        .getPackageCardType(currentSim);
                double amount = netSettingDatas
                        .getDailyTrafficNet(currentSim, selectPackageCardType);
                if (amount > 0) {
                    eventType = "daily";
                    startDate = NetTrafficSettings.getDailyCorrectionConfigClosingDay(currentSim);
                    operation = netSettingDatas.getDailyNetOverPolicy(currentSim);
                }
                break;
            case 1:
                long amount2 = netSettingDatas.getMonthThreshold(currentSim);
                if (amount2 > 0) {
                    eventType = "monthly";
                    startDate = NetTrafficSettings.getCorrectionConfigClosingDay(currentSim);
                    operation = netSettingDatas.getNetOverPolicy(currentSim);
                }
                break;
            case 2:
                eventType = "unlimited";
                startDate = NetTrafficSettings.getNoLimitCorrectionConfigClosingDay(currentSim);
                operation = netSettingDatas.getNoLimitNetOverPolicy(currentSim);
                break;
        }
        String overOperation = "unset";
        // Operation 0, or any code other than the two constants, is reported as "unset".
        if (operation == TURNOFF_DATA_OVERPOLICY) {
            overOperation = "close";
        } else if (operation == WARN_OVERPOLICY) {
            overOperation = "alert";
        }
        String sim = "unset";
        // SIM index 0 or 1 becomes a label, and -1 or any other index is reported as "unset".
        if (currentSim == 0) {
            sim = "SIM1";
        } else if (currentSim == 1) {
            sim = "SIM2";
        }
        
        // Four string parameters are sent under one fixed event name.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("event_type", eventType);
        params.put("start_date", String.valueOf(startDate));
        params.put("over_operation", overOperation);
        params.put("SIM", sim);
        ZteTrackManager.getInstance().
                sendEvent("SE_package_manual_setting", params);
        }
    };
}
