/*
 * Lets the user set up a data package for one SIM: a day, month or unlimited type, with its quota,
 * extra bag, used amount, closing day, over-limit action and warning percentages. onCreate
 * inflates the preferences from XML, resolves mCurrentSim and keeps references to the items and
 * categories. Each onResume runs updateUI, which reads the saved values from
 * NetTrafficSettingDatas, NetTrafficSettings and NetTrafficUtils and shows them as summaries. The
 * stored package type decides which categories are on the screen and which warn items sit in the
 * data warn category, and the quota values decide which items are enabled. Clicks open choice,
 * number, day or seek-bar dialogs whose callbacks save under mCurrentSim and the type read when
 * the dialog was built, then rerun only the refresh methods that value affects.
 */
package com.talletia.heartyservice.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.ui.CustomPreferenceFragment;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.EditTextZTE;
import com.talletia.mifavor.widget.RadioButtonZTE;

/**
 * One instance listens to every item: clicks arrive in onPreferenceClick and the day warn
 * checkbox's toggles in onPreferenceChange, both of which route on the preference key.
 */
public class NetSettingsPackagesTypeFragment extends CustomPreferenceFragment implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "NetSettingsPackagesTypeFragment";
    /**
     * The hosting activity, set in onCreate; it is the context for dialogs, NetTrafficUtils and
     * string lookups, so it is null before onCreate.
     */
    private Activity mContext = null;
    /**
     * Shared settings store read by every update method and written by every dialog callback,
     * always keyed by mCurrentSim.
     */
    private NetTrafficSettingDatas netSettingDatas;
    /**
     * SIM index passed to every read and write. It stays -1 when several SIMs are ready and the
     * fragment has no arguments; getSimPos yields -2 on a single-SIM device.
     */
    private int mCurrentSim = -1;
    private int mDisplayType = 0;

    private SimManager mSimManager;

    public static final int TYPE_ONE = 0;
    public static final int TYPE_TWO = 1;
    public static final int TYPE_THREE = 2;

    /**
     * Package type codes as stored by netSettingDatas. They are also positions in
     * R.array.package_type_ary, because the summary indexes that array with the stored code and
     * the choice dialog stores the picked position unchanged.
     */
    public static final int DAY_TYPE = 0;
    public static final int MONTH_TYPE = 1;
    public static final int NOLIMIT_TYPE = 2;

    /**
     * Stored over-limit action codes. Anything other than WARN_OVERPOLICY, including 0 for an
     * unknown type, is shown as the second entry of excess_operation_array.
     */
    public static final int WARN_OVERPOLICY = 101;
    public static final int TURNOFF_DATA_OVERPOLICY = 102;

    /**
     * Tells trackEventMonthThreshold which analytics key to fill: monthly_threshold for the month
     * warn dialog, daily_threshold for the day warn dialog.
     */
    public static final int EXCESS_THRESHOLD_TYPE_MONTH = 0;
    public static final int EXCESS_THRESHOLD_TYPE_DAILY = 1;


    /**
     * These fields keep their references while updateMenus removes the items from the screen, so
     * summaries can still be set on hidden items and the items can be added back later.
     */
    Preference packageType;
    Preference refuelingBag;
    Preference trafficNetValidDay;
    Preference excessOperation;
    Preference excessThreshold;

    // For day type.
    Preference dayPackageTypeBrand;
    Preference dailyTrafficNet;
    Preference dailyMonthTrafficNet;
    Preference dailyUsedTrafficNet;
    /**
     * Shown only for the day type; updateMenus swaps these with the month and no-limit categories.
     */
    PreferenceCategory dayTypeCategory;
    PreferenceCategory dayTypeCategory2;

    // For month type.
    Preference monthTrafficNet;
    Preference monthUsedTrafficNet;
    PreferenceCategory montyTypeCategory;

    // For no-limit type.
    Preference nolimitThreshold;
    Preference nolimitUsedTrafficNet;
    PreferenceCategory nolimitTypeCategory;

    // For data warn menu.
    PreferenceCategory mDataWarnCategory;
    /**
     * The day type's warn items. For the other types they are swapped out for excessThreshold and
     * dayExcessThreshold.
     */
    Preference dailyMonthExcessThreshold;
    Preference dailyExcessThreshold;

    /**
     * Checkbox for the day warning used by the month and no-limit types; its checked state is
     * stored separately for each of those two types.
     */
    CheckBoxPreference dayExcessThreshold;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        mContext = getActivity();
        // The hierarchy must be inflated before setupPreferences, because findPreference returns
        // nothing until these keys exist.
        addPreferencesFromResource(R.xml.net_traffic_packages_type_settings);
        netSettingDatas = NetTrafficSettingDatas.getInstance(mContext);
        // The store and mCurrentSim are set before any read; the first read comes in onResume
        // through updateUI.
        initMSimState();
        setupPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        int margin = 0;
        // Horizontal padding for the list; the top and bottom padding stay as they were.
        margin = getResources().getDimensionPixelSize(R.dimen.preference_settings_margin_lr);
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        if (parent != null) {
            View listView = parent.findViewById(android.R.id.list);
            if(listView != null) {
                // Only the left and right sides take the margin, so a 16px margin gives (16, top,
                // 16, bottom).
                listView.setPadding(margin, listView.getPaddingTop(), margin,
                        listView.getPaddingBottom());
            }
        }
        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Refreshes on every resume so values changed elsewhere while the fragment was hidden show
        // up again.
        updateUI();
    }

    /**
     * Picks the SIM whose package is edited. When several SIMs are ready the caller's
     * "current_sim" argument wins, falling back to the data SIM; with no arguments the field keeps
     * -1.
     */
    private void initMSimState() {
        if (NetTrafficUtils.isMultiSimAndAllSimReady()) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // getSimPos is evaluated as the default even when the key is present.
                mCurrentSim = bundle.getInt("current_sim", getSimPos());
            }
        } else {
            mCurrentSim = getSimPos();
        }
        Log.i(TAG, "initMSimState___mCurrentSim="
                + mCurrentSim);
    }

    /**
     * Returns the data SIM from SimManager on a multi-SIM device, else -2. The local variable
     * shadows the field, so the field is not changed here.
     */
    private int getSimPos() {
        int mCurrentSim = -2;
        if (SimManager.getInstance().isMultiSim()) {
            mCurrentSim = SimManager.getInstance().getDataSim();
        }
        return mCurrentSim;
    }

    /**
     * Sends the extra-bag analytics event with the package type as daily, monthly or unlimited; an
     * unknown type leaves key_type out.
     */
    private void trackEventRefuelingBag() {
        int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        String typeKey="key_type";
        Bundle bundle = new Bundle();
        switch (selectPackageType) {
            case DAY_TYPE:
                bundle.putString(typeKey, "daily");
                break;
            case MONTH_TYPE:
                bundle.putString(typeKey, "monthly");
                break;
            case NOLIMIT_TYPE:
                bundle.putString(typeKey, "unlimited");
                break;
            default:
                break;
        }
        // The threshold is read from the summary text, so updateRefuelingBag must have run first
        // or the event carries the old value.
        bundle.putString("bag_threshold", refuelingBag.getSummary().toString());
        ZteTrackManager.getInstance().sendEvent("SE_supplement_data", bundle);
    }

    /**
     * Rebuilds the whole screen from stored data. The type is read once for the summary and the
     * layout, then each update method reads what it needs again.
     */
    private void updateUI() {
        Log.i(TAG, "updateUI____mDisplayType="
                + mDisplayType + "___mCurrentSim=" + mCurrentSim);

        // An index outside package_type_ary makes updatePackageTypeSummary throw, so the stored
        // type must stay in the range of DAY_TYPE to NOLIMIT_TYPE.
        int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        updatePackageTypeSummary(selectPackageType);
        updateMenus(selectPackageType);

        int selectPackageCardType = netSettingDatas.getPackageCardType(mCurrentSim);
        updatePackageCardTypeSummary(selectPackageCardType);

        updateDailyTrafficNet(selectPackageCardType);
        updateDailyMonthTrafficNet();

        updateRefuelingBag();
        updateMonthTrafficNet();
        updateNoLimitThreshold();

        updateUsedTrafficNet();

        updateClosingDay();
        updateNetOverPolicy();
        updateExcessThreshold();
        updateDayExcessThresholdState();

        // Runs last, so the enable states are applied after updateMenus has chosen which
        // categories and warn items are on the screen.
        updateMenuState();
    }

    /**
     * Puts the categories for the given type on the screen and removes the others, then swaps the
     * warn items inside mDataWarnCategory. An unknown type leaves the screen as the XML or the
     * last call left it.
     */
    private void updateMenus(int packageType) {
        switch (packageType) {
            case DAY_TYPE:
                getPreferenceScreen().addPreference(dayTypeCategory);
                getPreferenceScreen().addPreference(dayTypeCategory2);
                getPreferenceScreen().removePreference(montyTypeCategory);
                getPreferenceScreen().removePreference(nolimitTypeCategory);
                // The day type warns through its own pair of items, one for the monthly total and
                // one for the daily amount.
                mDataWarnCategory.addPreference(dailyMonthExcessThreshold);
                mDataWarnCategory.addPreference(dailyExcessThreshold);
                mDataWarnCategory.removePreference(excessThreshold);
                mDataWarnCategory.removePreference(dayExcessThreshold);
                break;
            case MONTH_TYPE:
                // The month and no-limit types share the same pair of warn items; only the values
                // behind their summaries differ.
                getPreferenceScreen().addPreference(montyTypeCategory);
                getPreferenceScreen().removePreference(dayTypeCategory);
                getPreferenceScreen().removePreference(dayTypeCategory2);
                getPreferenceScreen().removePreference(nolimitTypeCategory);
                mDataWarnCategory.addPreference(excessThreshold);
                mDataWarnCategory.addPreference(dayExcessThreshold);
                mDataWarnCategory.removePreference(dailyMonthExcessThreshold);
                mDataWarnCategory.removePreference(dailyExcessThreshold);
                break;
            case NOLIMIT_TYPE:
                getPreferenceScreen().addPreference(nolimitTypeCategory);
                getPreferenceScreen().removePreference(dayTypeCategory);
                getPreferenceScreen().removePreference(dayTypeCategory2);
                getPreferenceScreen().removePreference(montyTypeCategory);
                mDataWarnCategory.addPreference(excessThreshold);
                mDataWarnCategory.addPreference(dayExcessThreshold);
                mDataWarnCategory.removePreference(dailyMonthExcessThreshold);
                mDataWarnCategory.removePreference(dailyExcessThreshold);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    /**
     * Looks up each item by a key held in string resources and registers this fragment as its
     * click listener. The casts need the XML to declare these keys as a CheckBoxPreference and as
     * PreferenceCategory items.
     */
    private void setupPreferences() {
        Log.e(TAG, "setupPreferences");
        packageType = findPreference(getString(R.string.package_type_key));
        packageType.setOnPreferenceClickListener(this);

        dayPackageTypeBrand = findPreference(
                getString(R.string.day_package_type_brand));
        dayPackageTypeBrand.setOnPreferenceClickListener(this);

        dailyTrafficNet = findPreference(
                getString(R.string.package_type_day_traffic_value_preference));
        dailyTrafficNet.setOnPreferenceClickListener(this);

        dailyMonthTrafficNet = findPreference(
                getString(R.string.package_type_day_traffic_value_in_month_preference));
        dailyMonthTrafficNet.setOnPreferenceClickListener(this);

        dailyUsedTrafficNet = findPreference(
                getString(R.string.used_net_month_in_package_type_day));
        dailyUsedTrafficNet.setOnPreferenceClickListener(this);

        refuelingBag = findPreference(
                getString(R.string.refueling_bag_key));
        refuelingBag.setOnPreferenceClickListener(this);

        monthTrafficNet = findPreference(
                getString(R.string.package_type_month_traffic));
        monthTrafficNet.setOnPreferenceClickListener(this);

        monthUsedTrafficNet = findPreference(
                getString(R.string.used_net_month));
        monthUsedTrafficNet.setOnPreferenceClickListener(this);

        nolimitThreshold = findPreference(
                getString(R.string.package_type_no_limit_traffic));
        nolimitThreshold.setOnPreferenceClickListener(this);
        nolimitUsedTrafficNet = findPreference(
                getString(R.string.no_limit_key_ignore_data_usage_setting));
        nolimitUsedTrafficNet.setOnPreferenceClickListener(this);

        trafficNetValidDay = findPreference(
                getString(R.string.key_net_traffic_set_value_day));
        trafficNetValidDay.setOnPreferenceClickListener(this);

        dailyMonthExcessThreshold = findPreference(
                getString(R.string.daily_month_traffic_net_express_threshold_preference));
        dailyMonthExcessThreshold.setOnPreferenceClickListener(this);

        dailyExcessThreshold = findPreference(
                getString(R.string.daily_traffic_net_express_threshold_preference));
        dailyExcessThreshold.setOnPreferenceClickListener(this);

        excessThreshold = findPreference(
                getString(R.string.excess_threshold_preference));
        excessThreshold.setOnPreferenceClickListener(this);

        // This checkbox takes both listeners: a click opens the day warn dialog, while the change
        // listener stores the new checked state.
        dayExcessThreshold = (CheckBoxPreference) findPreference(
                getString(R.string.day_excess_threshold_preference));
        dayExcessThreshold.setOnPreferenceClickListener(this);
        dayExcessThreshold.setOnPreferenceChangeListener(this);

        excessOperation = findPreference(
                getString(R.string.excess_operation_preference));
        excessOperation.setOnPreferenceClickListener(this);

        // The categories get no listeners; they are only added to or removed from the screen by
        // updateMenus.
        dayTypeCategory = (PreferenceCategory) findPreference(
                getString(R.string.package_type_day_category));
        dayTypeCategory2 = (PreferenceCategory) findPreference(
                getString(R.string.package_type_day_category2));

        montyTypeCategory = (PreferenceCategory) findPreference(
                getString(R.string.package_type_month));

        nolimitTypeCategory = (PreferenceCategory) findPreference(
                getString(R.string.package_type_no_limit_category));

        mDataWarnCategory = (PreferenceCategory) findPreference(
                getString(R.string.key_data_warn_category));
    }

    /**
     * The stored type is used as a direct index into the type names, for example MONTH_TYPE 1
     * picks the second name.
     */
    private void updatePackageTypeSummary(int selectPackageType) {
        String arry[] = getResources().getStringArray(R.array.package_type_ary);
        String summary = arry[selectPackageType];
        packageType.setSummary(summary);
    }

    /**
     * The card type is likewise a direct index into package_card_type_ary, so it must lie within
     * that array.
     */
    private void updatePackageCardTypeSummary(int selectPackageCardType) {
        String arry[] = getResources().getStringArray(R.array.package_card_type_ary);
        String summary = arry[selectPackageCardType];
        dayPackageTypeBrand.setSummary(summary);
    }

    /**
     * The daily quota is stored per SIM and per card type; the card type is passed in so the card
     * dialog can refresh with the position just picked.
     */
    private void updateDailyTrafficNet(int selectPackageCardType) {
        double value = netSettingDatas.getDailyTrafficNet(mCurrentSim, selectPackageCardType);
        String valueStr = NetTrafficUtils.getInstance(mContext)
                .getTrafficDisplayString(value);
        dailyTrafficNet.setSummary(valueStr);
    }

    private void updateDailyMonthTrafficNet() {
        double dailyMonthValue = netSettingDatas.getDailyMonthTrafficNet(mCurrentSim);
        String dailyMonthValueStr = NetTrafficUtils.getInstance(mContext)
                .getTrafficDisplayString(dailyMonthValue);
        dailyMonthTrafficNet.setSummary(dailyMonthValueStr);
    }

    /**
     * The same monthly used amount is written into the used item of all three type categories,
     * since any one of them may be the category on screen.
     */
    private void updateUsedTrafficNet() {
        double value = NetTrafficUtils.getInstance(mContext).getTrafficMonthUsed(mCurrentSim);
        String valueStr = NetTrafficUtils.getInstance(mContext)
                .getTrafficDisplayString(value);
        dailyUsedTrafficNet.setSummary(valueStr);
        monthUsedTrafficNet.setSummary(valueStr);
        nolimitUsedTrafficNet.setSummary(valueStr);
    }

    /**
     * Reads the extra bag saved for the current type; an unknown type shows 0 formatted by
     * getTrafficDisplayString.
     */
    private void updateRefuelingBag() {
        int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        double refuelingBagValue = 0;
        switch (selectPackageType) {
            case DAY_TYPE:
                refuelingBagValue = netSettingDatas.getDailyRefuelingBag(mCurrentSim);
                break;
            case MONTH_TYPE:
                refuelingBagValue = netSettingDatas.getMonthRefuelingBag(mCurrentSim);
                break;
            case NOLIMIT_TYPE:
                refuelingBagValue = netSettingDatas.getNoLimitRefuelingBag(mCurrentSim);
                break;
            default:
                break;
        }

        String refuelingBagStr = NetTrafficUtils.getInstance(mContext)
                .getTrafficDisplayString(refuelingBagValue);
        refuelingBag.setSummary(refuelingBagStr);
    }

    /**
     * The month quota is stored as a long, unlike the other amounts, which are doubles.
     */
    private void updateMonthTrafficNet() {
        long value = netSettingDatas.getMonthThreshold(mCurrentSim);
        String valueStr = NetTrafficUtils.getInstance(mContext).getTrafficDisplayString(value);
        monthTrafficNet.setSummary(valueStr);
    }

    private void updateNoLimitThreshold() {
        double value = netSettingDatas.getNolimitThreshold(mCurrentSim);
        String valueStr = NetTrafficUtils.getInstance(mContext)
                .getTrafficDisplayString(value);
        nolimitThreshold.setSummary(valueStr);
    }

    /**
     * Shows the closing day of the current type as the number followed by the date_unit string,
     * for example 15 and that unit; an unknown type shows 0.
     */
    private void updateClosingDay() {
        int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        int value = 0;
        switch (selectPackageType) {
            case DAY_TYPE:
                value = NetTrafficSettings.getDailyCorrectionConfigClosingDay(mCurrentSim);
                break;
            case MONTH_TYPE:
                value = NetTrafficSettings.getCorrectionConfigClosingDay(mCurrentSim);
                break;
            case NOLIMIT_TYPE:
                value = NetTrafficSettings.getNoLimitCorrectionConfigClosingDay(mCurrentSim);
                break;
            default:
                break;
        }
        String showStr = value + mContext.getString(R.string.date_unit);
        trafficNetValidDay.setSummary(showStr);
    }

    /**
     * Maps the current type's stored action to a summary entry.
     */
    private void updateNetOverPolicy() {
        int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        int netOverPolicy = 0;
        switch (selectPackageType) {
            case DAY_TYPE:
                netOverPolicy = netSettingDatas.getDailyNetOverPolicy(mCurrentSim);
                break;
            case MONTH_TYPE:
                netOverPolicy = netSettingDatas.getNetOverPolicy(mCurrentSim);
                break;
            case NOLIMIT_TYPE:
                netOverPolicy = netSettingDatas.getNoLimitNetOverPolicy(mCurrentSim);
                break;
            default:
                break;
        }
        // Only WARN_OVERPOLICY maps to entry 0; TURNOFF_DATA_OVERPOLICY or any other value maps to
        // entry 1.
        int index = ((netOverPolicy == WARN_OVERPOLICY) ? 0 : 1);
        String arry[] = getResources().getStringArray(R.array.excess_operation_array);
        String summary = arry[index];
        excessOperation.setSummary(summary);
    }

    /**
     * Fills the warn summaries from NetTrafficUtils strings built for the type. The day type
     * writes its own two items; month and no-limit write the shared excessThreshold and
     * dayExcessThreshold.
     */
    private void updateExcessThreshold() {
        int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        String monthSummary = "";
        String daySummary = "";
        switch (selectPackageType) {
            case DAY_TYPE:
                monthSummary = NetTrafficUtils.getInstance(mContext)
                        .getDailyDataMonthWarnString(mCurrentSim);
                daySummary = NetTrafficUtils.getInstance(mContext)
                        .getDailyDataDayWarnString(mCurrentSim);
                dailyMonthExcessThreshold.setSummary(monthSummary);
                dailyExcessThreshold.setSummary(daySummary);
                break;
            case MONTH_TYPE:
                monthSummary = NetTrafficUtils.getInstance(mContext)
                        .getDataMonthWarnString(mCurrentSim);
                daySummary = NetTrafficUtils.getInstance(mContext)
                        .getDataDayWarnString(mCurrentSim);
                excessThreshold.setSummary(monthSummary);
                dayExcessThreshold.setSummary(daySummary);
                break;
            case NOLIMIT_TYPE:
                monthSummary = NetTrafficUtils.getInstance(mContext)
                        .getNoLimitDataMonthWarnString(mCurrentSim);
                daySummary = NetTrafficUtils.getInstance(mContext)
                        .getNoLimitDataDayWarnString(mCurrentSim);
                excessThreshold.setSummary(monthSummary);
                dayExcessThreshold.setSummary(daySummary);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the checkbox state saved for the month or no-limit type. Any other type unchecks the
     * box, which updateMenus has then taken off the screen.
     */
    private void updateDayExcessThresholdState() {
        boolean isChecked = false;
        int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        switch (selectPackageType) {
            case MONTH_TYPE:
                isChecked = netSettingDatas.getDayExcessThresholdCheckedForMonth(mCurrentSim);
                break;
            case NOLIMIT_TYPE:
                isChecked = netSettingDatas.getDayExcessThresholdCheckedForNoLimit(mCurrentSim);
                break;
            default:
                break;
        }
        dayExcessThreshold.setChecked(isChecked);
    }

    /**
     * Enables the warn menu only when the type's quota values are set. In the day type, the closing
     * day and the monthly warn item follow the month quota, and the daily warn item the daily
     * quota. A negative value matches no branch and leaves all states unchanged.
     */
    private void updateMenuState() {
        int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        switch (selectPackageType) {
            case DAY_TYPE:
                int selectPackageCardType = netSettingDatas.getPackageCardType(mCurrentSim);
                double dailyTrafficNet = netSettingDatas.getDailyTrafficNet(
                        mCurrentSim, selectPackageCardType);
                double dailyMonthTrafficNet = netSettingDatas.getDailyMonthTrafficNet(mCurrentSim);
                // Example: daily quota 500 and monthly quota 0 take the third branch, which
                // enables the category and the daily warn item but disables the closing day and
                // the monthly warn item.
                if (dailyTrafficNet == 0 && dailyMonthTrafficNet == 0) {
                    mDataWarnCategory.setEnabled(false);
                } else if (dailyTrafficNet > 0 && dailyMonthTrafficNet > 0) {
                    mDataWarnCategory.setEnabled(true);
                    trafficNetValidDay.setEnabled(true);
                    dailyMonthExcessThreshold.setEnabled(true);
                    dailyExcessThreshold.setEnabled(true);
                } else if (dailyTrafficNet > 0 && dailyMonthTrafficNet == 0) {
                    mDataWarnCategory.setEnabled(true);
                    trafficNetValidDay.setEnabled(false);
                    dailyMonthExcessThreshold.setEnabled(false);
                    dailyExcessThreshold.setEnabled(true);
                } else if (dailyTrafficNet == 0 && dailyMonthTrafficNet > 0) {
                    mDataWarnCategory.setEnabled(true);
                    trafficNetValidDay.setEnabled(true);
                    dailyMonthExcessThreshold.setEnabled(true);
                    dailyExcessThreshold.setEnabled(false);
                }
                break;
            case MONTH_TYPE:
                // If monthly threshold > 0, enable data warn menu.
                if (netSettingDatas.getMonthThreshold(mCurrentSim) > 0) {
                    mDataWarnCategory.setEnabled(true);
                    trafficNetValidDay.setEnabled(true);
                    dailyMonthExcessThreshold.setEnabled(true);
                    dailyExcessThreshold.setEnabled(true);
                } else {
                    mDataWarnCategory.setEnabled(false);
                }
                break;
            case NOLIMIT_TYPE:
                // If no-limit threshold > 0, enable data warn menu.
                if (netSettingDatas.getNolimitThreshold(mCurrentSim) > 0) {
                    mDataWarnCategory.setEnabled(true);
                    trafficNetValidDay.setEnabled(true);
                    dailyMonthExcessThreshold.setEnabled(true);
                    dailyExcessThreshold.setEnabled(true);
                } else {
                    mDataWarnCategory.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A key of null is ignored, but the change is still accepted.
        String prefKey = preference.getKey();
        if (prefKey != null) {
            Log.e(TAG, "onPreferenceChange___" + prefKey + "___" + newValue);
            if (getString(R.string.day_excess_threshold_preference).equalsIgnoreCase(prefKey)) {
                // The checkbox supplies a Boolean, which is unboxed here and saved for the current
                // type.
                updateDayExcessThresholdState((boolean) newValue);
            }
        }
        // Returning true lets the checkbox keep its new checked state.
        return true;
    }

    /**
     * Saves the day warn checkbox for the month or no-limit type; the day type has no such
     * setting, so nothing is stored for it.
     */
    private void updateDayExcessThresholdState(boolean isChecked) {
        int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        switch (selectPackageType) {
            case MONTH_TYPE:
                netSettingDatas.setDayExcessThresholdCheckedForMonth(mCurrentSim, isChecked);
                break;
            case NOLIMIT_TYPE:
                netSettingDatas.setDayExcessThresholdCheckedForNoLimit(mCurrentSim,
                        isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String prefKey = preference.getKey();
        if (prefKey != null) {
            Log.e(TAG, "onPreferenceClick___" + prefKey);
            if (prefKey.equals(getString(R.string.package_type_key))) {
                showPackageTypeChoiceDialog();
            } else if (prefKey.equals(getString(R.string.day_package_type_brand))) {
                showPackageCardTypeChoiceDialog();
            } else if (prefKey.equals(
                    getString(R.string.package_type_day_traffic_value_preference))) {
                // Gets package card type from NetTrafficSettingDatas
                int selectPackageCardType = netSettingDatas
                        .getPackageCardType(mCurrentSim);
                // Gets daily traffic net threshold that are saved.
                double dayTN = netSettingDatas.getDailyTrafficNet(mCurrentSim,
                        selectPackageCardType);
                // The dialog starts from the quota saved for the current card type, the same pair
                // that the save branch writes back.
                showNetSetDialog(prefKey, R.string.package_type_day_traffic_value,
                        dayTN);
            } else if (prefKey.equals(
                    getString(R.string.package_type_day_traffic_value_in_month_preference))) {
                double value = netSettingDatas.getDailyMonthTrafficNet(mCurrentSim);
                showNetSetDialog(prefKey, R.string.package_type_day_traffic_value_in_month,
                        value);
            } else if (prefKey.equals(
                    getString(R.string.used_net_month_in_package_type_day))) {
                // All three used-amount items open with the monthly used amount from
                // NetTrafficUtils and save through setStatsAdj.
                double value = NetTrafficUtils.getInstance(mContext)
                        .getTrafficMonthUsed(mCurrentSim);
                showNetSetDialog(prefKey, R.string.have_used_net_value, value);
            } else if (prefKey.equals(getString(R.string.refueling_bag_key))) {
                // The extra bag shown matches the current type; an unknown type opens the dialog
                // with 0.
                int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
                double value = 0;
                switch (selectPackageType) {
                    case DAY_TYPE:
                        value = netSettingDatas.getDailyRefuelingBag(mCurrentSim);
                        break;
                    case MONTH_TYPE:
                        value = netSettingDatas.getMonthRefuelingBag(mCurrentSim);
                        break;
                    case NOLIMIT_TYPE:
                        value = netSettingDatas.getNoLimitRefuelingBag(mCurrentSim);
                        break;
                    default:
                        break;
                }
                showNetSetDialog(prefKey, R.string.refueling_bag, value);
            } else if (prefKey.equals(getString(R.string.package_type_no_limit_traffic))) {
                double value = netSettingDatas.getNolimitThreshold(mCurrentSim);
                showNetSetDialog(prefKey, R.string.threshold_for_no_limit, value);
            } else if (prefKey
                    .equals(getString(R.string.no_limit_key_ignore_data_usage_setting))) {
                double value = NetTrafficUtils.getInstance(mContext)
                        .getTrafficMonthUsed(mCurrentSim);
                showNetSetDialog(prefKey, R.string.have_used_net_value, value);
            } else if (prefKey.equals(getString(R.string.package_type_month_traffic))) {
                // The long quota widens to the dialog's double parameter.
                long value = netSettingDatas.getMonthThreshold(mCurrentSim);
                showNetSetDialog(prefKey, R.string.package_type_month_traffic_value, value);
            } else if (prefKey.equals(getString(R.string.used_net_month))) {
                double value = NetTrafficUtils.getInstance(mContext)
                        .getTrafficMonthUsed(mCurrentSim);
                showNetSetDialog(prefKey, R.string.have_used_net_value, value);
            } else if (prefKey.equals(getString(R.string.key_net_traffic_set_value_day))) {
                showClosingDayDialog();
            } else if (prefKey.equals(getString(R.string.excess_operation_preference))) {
                showExcessOperationDialog();
            } else if (prefKey.equals(getString(R.string.excess_threshold_preference))) {
                // The month-type warn item and the day-type monthly warn item share one dialog and
                // differ only in title; the save branch is chosen by the stored type.
                showMonthDataWarnSetDialog(getString(R.string.excess_threshold));
            } else if (prefKey.equals(
                    getString(R.string.daily_month_traffic_net_express_threshold_preference))) {
                showMonthDataWarnSetDialog(
                        getString(R.string.daily_month_traffic_net_express_threshold));
            } else if (prefKey.equals(getString(R.string.day_excess_threshold_preference))) {
                // Reached when the day warn checkbox is clicked, in addition to its change
                // listener storing the toggled state.
                showDayDataWarnSetDialog(getString(R.string.day_excess_threshold));
            } else if (prefKey
                    .equals(getString(R.string.daily_traffic_net_express_threshold_preference))) {
                showDayDataWarnSetDialog(getString(R.string.daily_traffic_net_express_threshold));
            }
        }
        // Returning false leaves the click unconsumed, so the usual preference handling goes on
        // after the dialog is opened.
        return false;
    }

    /**
     * Single-choice dialog whose checked row is the stored type, so the row order of
     * package_type_ary must follow the type constants.
     */
    private void showPackageTypeChoiceDialog() {
        int selectItem = netSettingDatas.getPackageType(mCurrentSim);
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.package_type)
                .setSingleChoiceItems(R.array.package_type_ary, selectItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        // The picked row position is saved directly as the new type, for example
                        // row 2 saves NOLIMIT_TYPE.
                        netSettingDatas.setPackageType(mCurrentSim, which);
                        // Only the type-dependent parts are refreshed; quota summaries that do not
                        // depend on the type are left as they are.
                        updateMenus(which);
                        updatePackageTypeSummary(which);
                        updateRefuelingBag();
                        updateClosingDay();
                        updateNetOverPolicy();
                        updateExcessThreshold();
                        updateDayExcessThresholdState();
                        updateMenuState();
                        updateUsedTrafficNet();
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(R.string.cancel_btn, null)
                .create();
        dialog.show();
    }

    /**
     * Single-choice dialog for the day package's card type, with the stored card type as the
     * checked row.
     */
    private void showPackageCardTypeChoiceDialog() {
        int selectItem = netSettingDatas.getPackageCardType(mCurrentSim);
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.package_type_for_day_brand)
                .setSingleChoiceItems(R.array.package_card_type_ary, selectItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                            int which) {
                        netSettingDatas.setPackageCardType(mCurrentSim, which);
                        updatePackageCardTypeSummary(which);
                        // Passes the new position because the daily quota is kept separately for
                        // each card type.
                        updateDailyTrafficNet(which);
                        updateExcessThreshold();
                        updateMenuState();
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(R.string.cancel_btn, null)
                .create();
        dialog.show();
    }

    /**
     * Numeric dialog shared by every amount item; the key decides on OK where the number goes.
     * Stored amounts are in the unit of the M button, and a value entered with G checked is
     * multiplied by 1024.
     */
    public void showNetSetDialog(final String prefKey, int title, double initInputValue) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.traffic_dlg,
                null);
        RadioButtonZTE unitM = (RadioButtonZTE) view.findViewById(R.id.unit_m);
        final RadioButtonZTE unitG = (RadioButtonZTE) view.findViewById(R.id.unit_g);
        final EditTextZTE inputFlow = (EditTextZTE) view.findViewById(R.id.editor);
        int themeColor = ThemeUtils.getCurrentThemeColor();
        if (inputFlow != null) {
            inputFlow.SetColor(themeColor);
            // A negative initial value leaves the editor empty.
            if (initInputValue >= 0) {
                // Only exact multiples of 1024 at 1024 or above switch to G: 3072 shows as "3.0"
                // with G checked, while 1536 stays "1536.0" in M.
                if (initInputValue >= 1024 && (initInputValue % 1024 == 0)) {
                    initInputValue = initInputValue / 1024;
                    unitG.setChecked(true);
                }
                inputFlow.setText(String.valueOf(initInputValue));
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(title).setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                            int which) {
                        // Empty text, or text Double.valueOf rejects, leaves input at 0, and that
                        // 0 is then saved for the key.
                        double input = 0;
                        String inputStr = inputFlow.getText().toString();
                        if (inputStr != null && inputStr.length() > 0) {
                            try {
                                input = Double.valueOf(inputStr).doubleValue();
                                // The G scaling sits after the parse in the same try, so it only
                                // applies to a parsed number: "1.5" with G gives 1536.
                                if (unitG.isChecked()) {
                                    input = input * 1024;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Keys are compared ignoring case, and each branch saves the value and
                        // then refreshes the summaries and states that depend on it.
                        if (getString(R.string.package_type_day_traffic_value_preference)
                                .equalsIgnoreCase(prefKey)) {
                            int selectPackageCardType = netSettingDatas
                                    .getPackageCardType(mCurrentSim);
                            netSettingDatas.setDailyTrafficNet(mCurrentSim,
                                    selectPackageCardType, input);
                            updateDailyTrafficNet(selectPackageCardType);
                            updateExcessThreshold();
                            updateMenuState();
                        } else if (getString(
                                R.string.package_type_day_traffic_value_in_month_preference)
                                .equalsIgnoreCase(prefKey)) {
                            netSettingDatas.setDailyMonthTrafficNet(mCurrentSim, input);
                            updateDailyMonthTrafficNet();
                            updateExcessThreshold();
                            updateMenuState();
                        } else if (getString(R.string.used_net_month_in_package_type_day)
                                .equalsIgnoreCase(prefKey)) {
                            // The three used-amount keys all store the entered number through
                            // setStatsAdj for this SIM and redisplay the used amount.
                            netSettingDatas.setStatsAdj(mCurrentSim, input);
                            updateUsedTrafficNet();
                        } else if (getString(R.string.refueling_bag_key)
                                .equalsIgnoreCase(prefKey)) {
                            int selectPackageType =
                                    netSettingDatas.getPackageType(mCurrentSim);
                            switch (selectPackageType) {
                                case DAY_TYPE:
                                    netSettingDatas.setDailyRefuelingBag(mCurrentSim, input);
                                    break;
                                case MONTH_TYPE:
                                    netSettingDatas.setMonthRefuelingBag(mCurrentSim, input);
                                    break;
                                case NOLIMIT_TYPE:
                                    netSettingDatas.setNoLimitRefuelingBag(mCurrentSim, input);
                                    break;
                                default:
                                    break;
                            }
                            // The extra bag summary is refreshed before tracking because
                            // trackEventRefuelingBag reads the value back from that summary.
                            updateRefuelingBag();
                            updateExcessThreshold();
                            trackEventRefuelingBag();
                        } else if (getString(R.string.package_type_no_limit_traffic)
                                .equalsIgnoreCase(prefKey)) {
                            netSettingDatas.setNolimitThreshold(mCurrentSim, input);
                            updateNoLimitThreshold();
                            updateExcessThreshold();
                            updateMenuState();
                        } else if (getString(R.string.no_limit_key_ignore_data_usage_setting)
                                .equalsIgnoreCase(prefKey)) {
                            netSettingDatas.setStatsAdj(mCurrentSim, input);
                            updateUsedTrafficNet();
                        } else if (getString(R.string.package_type_month_traffic)
                                .equalsIgnoreCase(prefKey)) {
                            // The cast drops the fraction: 1.5 entered in M saves 1, while 1.5 in
                            // G saves 1536.
                            netSettingDatas.setMonthThreshold(mCurrentSim, (long) input);
                            updateMonthTrafficNet();
                            // The used amount and the warn strings are refreshed as well, since
                            // both are redrawn after a new month quota.
                            updateUsedTrafficNet();
                            updateExcessThreshold();
                            updateMenuState();
                        } else if (getString(R.string.used_net_month)
                                .equalsIgnoreCase(prefKey)) {
                            netSettingDatas.setStatsAdj(mCurrentSim, input);
                            updateUsedTrafficNet();
                        }
                    }

                }).create();
        dialog.show();
    }

    /**
     * Day dialog for the current type's closing day. The type is captured when the dialog opens,
     * so the save goes to that type even if it changes meanwhile.
     */
    private void showClosingDayDialog() {
        int initInputValue = 0;
        final int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        switch (selectPackageType) {
            case DAY_TYPE:
                initInputValue = NetTrafficSettings.getDailyCorrectionConfigClosingDay(mCurrentSim);
                break;
            case MONTH_TYPE:
                initInputValue = NetTrafficSettings.getCorrectionConfigClosingDay(mCurrentSim);
                break;
            case NOLIMIT_TYPE:
                initInputValue =
                        NetTrafficSettings.getNoLimitCorrectionConfigClosingDay(mCurrentSim);
                break;
            default:
                break;
        }

        // Reads the number from the R.id.editor view of the dialog that
        // AppUtils.realShowNetSetDialog2 builds.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = ((EditText) ((Dialog) dialog).findViewById(R.id.editor))
                        .getText().toString();
                // Empty text keeps the default of 1.
                int calcDay = 1;
                if (!TextUtils.isEmpty(value)) {
                    calcDay = Integer.parseInt(value);
                }

                // Zero or negative days become 1: "0" saves 1, while "15" saves 15.
                if (calcDay <= 0) {
                    calcDay = 1;
                }
                String showStr = calcDay + mContext.getString(R.string.date_unit);

                switch (selectPackageType) {
                    case DAY_TYPE:
                        NetTrafficSettings.setDailyCorrectionConfigClosingDay(mCurrentSim,
                                calcDay);
                        break;
                    case MONTH_TYPE:
                        NetTrafficSettings.setCorrectionConfigClosingDay(mCurrentSim, calcDay);
                        break;
                    case NOLIMIT_TYPE:
                        NetTrafficSettings.setNoLimitCorrectionConfigClosingDay(mCurrentSim,
                                calcDay);
                        break;
                    default:
                        break;
                }
                // The summary is built here from calcDay instead of calling updateClosingDay; the
                // used amount is then refreshed.
                trafficNetValidDay.setSummary(showStr);
                updateUsedTrafficNet();
            }
        };

        Bundle args = new Bundle();
        args.putInt("title", R.string.net_traffic_set_value_day);
        args.putInt("msg", R.string.date_unit);
        // The title and unit string IDs go in a Bundle; the initial day and 31 are passed as
        // separate arguments.
        AppUtils.realShowNetSetDialog2(getActivity(), args, listener, initInputValue, 31);
    }

    /**
     * Single-choice dialog for the action taken when the limit is passed; the type is captured
     * when the dialog opens.
     */
    private void showExcessOperationDialog() {
        final int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        // Starts from WARN_OVERPOLICY, so an unknown type opens with row 0 checked.
        int netOverPolicy = WARN_OVERPOLICY;
        switch (selectPackageType) {
            case DAY_TYPE:
                netOverPolicy = netSettingDatas.getDailyNetOverPolicy(mCurrentSim);
                break;
            case MONTH_TYPE:
                netOverPolicy = netSettingDatas.getNetOverPolicy(mCurrentSim);
                break;
            case NOLIMIT_TYPE:
                netOverPolicy = netSettingDatas.getNoLimitNetOverPolicy(mCurrentSim);
                break;
            default:
                break;
        }
        int index = ((netOverPolicy == WARN_OVERPOLICY) ? 0 : 1);
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.excess_operation)
                .setSingleChoiceItems(R.array.excess_operation_array, index,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        int netOverPolicy;
                        // Row 0 means warn; any other row means turn data off.
                        if (which == 0) {
                            netOverPolicy = WARN_OVERPOLICY;
                        } else {
                            netOverPolicy = TURNOFF_DATA_OVERPOLICY;
                        }
                        switch (selectPackageType) {
                            case DAY_TYPE:
                                // These setters take the policy first and the SIM second.
                                netSettingDatas.setDailyNetOverPolicy(netOverPolicy, mCurrentSim);
                                break;
                            case MONTH_TYPE:
                                netSettingDatas.setNetOverPolicy(netOverPolicy, mCurrentSim);
                                break;
                            case NOLIMIT_TYPE:
                                netSettingDatas.setNoLimitNetOverPolicy(netOverPolicy,
                                        mCurrentSim);
                                break;
                            default:
                                break;
                        }
                        // The summary is redrawn from the stored value, then the chosen action is
                        // sent to analytics before the dialog closes.
                        updateNetOverPolicy();
                        trackEventExcessOperation(netOverPolicy);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(R.string.cancel_btn, null)
                .create();
        dialog.show();
    }

    /**
     * Sends "warning" for WARN_OVERPOLICY and "close_data" for any other code.
     */
    private void trackEventExcessOperation(int netOverPolicy) {
        Bundle bundle = new Bundle();
        bundle.putString("item_selected",
                netOverPolicy == WARN_OVERPOLICY ? "warning" : "close_data");
        ZteTrackManager.getInstance().sendEvent("SE_thershold_overrun_status", bundle);
    }

    /**
     * Month warn percentage dialog built by AppUtils.showMonthDataWarnSetDialog; the type is
     * captured when the dialog opens.
     */
    private void showMonthDataWarnSetDialog(String title) {
        final int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The percentage is the progress of the dialog's seek bar, for example 80 for 80%.
                int percent = ((SeekBar) ((Dialog) dialog).findViewById(R.id.seekBar)).getProgress();
                // Each type keeps its own monthly warn percentage; an unknown type saves nothing
                // but still refreshes and tracks.
                switch (selectPackageType) {
                    case DAY_TYPE:
                        netSettingDatas.setDailyMonthFlowWarnPct(percent, mCurrentSim);
                        break;
                    case MONTH_TYPE:
                        netSettingDatas.setMonthFlowWarnPct(percent, mCurrentSim);
                        break;
                    case NOLIMIT_TYPE:
                        netSettingDatas.setNoLimitMonthFlowWarnPct(percent, mCurrentSim);
                        break;
                    default:
                        break;
                }
                updateExcessThreshold();
                trackEventMonthThreshold(percent, EXCESS_THRESHOLD_TYPE_MONTH);
            }
        };
        AppUtils.showMonthDataWarnSetDialog(getActivity(), title, listener, mCurrentSim);
    }

    /**
     * Shared by both warn dialogs. The type fills key_type, and the percentage goes into
     * monthly_threshold or daily_threshold with a percent sign, for example 80 becomes "80%".
     */
    private void trackEventMonthThreshold(int percent, int thresholdType) {
        int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        Bundle bundle = new Bundle();
        String type="key_type";
        switch (selectPackageType) {
            case DAY_TYPE:
                bundle.putString(type, "daily");
                break;
            case MONTH_TYPE:
                bundle.putString(type, "monthly");
                break;
            case NOLIMIT_TYPE:
                bundle.putString(type, "unlimited");
                break;
            default:
                break;
        }
        // Only the two EXCESS_THRESHOLD_TYPE values add a percentage; any other value sends the
        // event with just the type.
        if (thresholdType == EXCESS_THRESHOLD_TYPE_MONTH) {
            bundle.putString("monthly_threshold", percent + "%");
        } else {
            if (EXCESS_THRESHOLD_TYPE_DAILY == thresholdType) {
                bundle.putString("daily_threshold", percent + "%");
            }
        }
        ZteTrackManager.getInstance().sendEvent("SE_thershold_warning_status", bundle);
    }

    /**
     * Day warn percentage dialog, the counterpart of showMonthDataWarnSetDialog, saving into the
     * per-type daily warn values.
     */
    private void showDayDataWarnSetDialog(String title) {
        final int selectPackageType = netSettingDatas.getPackageType(mCurrentSim);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress is read from the same seek bar ID as the month dialog, as
                // AppUtils.showDayDataWarnSetDialog builds it.
                int percent = ((SeekBar) ((Dialog) dialog).findViewById(R.id.seekBar)).getProgress();
                switch (selectPackageType) {
                    case DAY_TYPE:
                        netSettingDatas.setDailyDayFlowWarnPct(percent, mCurrentSim);
                        break;
                    case MONTH_TYPE:
                        netSettingDatas.setDayFlowWarnPct(percent, mCurrentSim);
                        break;
                    case NOLIMIT_TYPE:
                        netSettingDatas.setNoLimitDayFlowWarnPct(percent, mCurrentSim);
                        break;
                    default:
                        break;
                }
                updateExcessThreshold();
                // Tracked under daily_threshold, although this shares the month tracking method.
                trackEventMonthThreshold(percent, EXCESS_THRESHOLD_TYPE_DAILY);
            }
        };
        AppUtils.showDayDataWarnSetDialog(getActivity(), title, listener, mCurrentSim);
    }

}
