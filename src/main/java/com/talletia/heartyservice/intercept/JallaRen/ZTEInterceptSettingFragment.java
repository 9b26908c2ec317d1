/*
 * Shows a call-intercept settings screen. It has white-list and black-list counts whose buttons
 * open the list editor for group 0 or 1, and a four-row function list for intercept mode, night
 * do-not-disturb, refused-call response and anonymous-call hang-up. The filter mode lives under
 * "filter_mode" in the "intercept_setting" preferences; when absent it is seeded from the
 * AntiHarassHandler scene mode, and the mode dialog writes both places together. onCreate builds
 * the mode entries, onCreateView binds views and the function list, and onResume re-reads counts
 * and summaries so changes made in launched activities show on return.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antispam.adapter.AntiSpamAdapter;
import com.jallaren.antispam.controller.AntiHarassHandler;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.intercept.Common.InterceptCallAckSoundActivity;
import com.talletia.heartyservice.intercept.Common.InterceptFunAdapter;
import com.talletia.heartyservice.intercept.Common.InterceptFuncListDataEntity;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.power.SwitchTools;
import com.talletia.heartyservice.setting.AtNightDoNotDisturbSetting;
import com.talletia.mifavor.widget.FragmentZTE;

import java.util.ArrayList;
import java.util.Iterator;

import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
/**
 * Registers itself as the switch listener of its own function-list adapter in
 * initInterceptFuncListView, so toggles on that list arrive at onSwitchCheckedChanged.
 */
public class ZTEInterceptSettingFragment extends FragmentZTE implements
        InterceptFunAdapter.OnSwithCheckedChangeListener {

    private Button mWhiteListBtn = null;
    private TextView mWhiteListNum = null;
    private Button mBlackListBtn = null;
    private TextView mBlackListNum = null;
    public static int BACLKLISTTYPE = 0;
    public static int WHILTLISTTYPE = 1;
    /**
     * Holds the five mode choices in the order setListData adds them. List position and mode type
     * differ from the fourth entry on (position 3 holds type 4, position 4 holds type 5), so code
     * must read getInterceptModeType rather than use a position as the mode.
     */
    private ArrayList<InterceptModeListDataEntity> mListData = new ArrayList<InterceptModeListDataEntity>();
    /**
     * Holds the filter mode last read from preferences, where -100 is the sentinel for nothing
     * stored yet; both setListData and each getCurrentInterceptSummery call overwrite it.
     */
    private int mFilterMode = 0;
    private AntiHarassHandler mAntiHarassHandler;
    /**
     * Opened in setListData during onCreate and reopened on each summary lookup; the mode dialog
     * writes the chosen type through it, so the dialog needs onCreate to have run.
     */
    private SharedPreferences setting = null;
    private InterceptModeAdapter mInterceptModeAdapter;
    private ListView mInterceptFunListView;
    /**
     * Handed to mInterceptFunAdapter in initInterceptFuncListView; refreshFuncList changes these
     * entries in place and then notifies that adapter, instead of rebuilding the list.
     */
    private ArrayList<InterceptFuncListDataEntity> mInterceptFunListData = new ArrayList<InterceptFuncListDataEntity>();
    private InterceptFunAdapter mInterceptFunAdapter;
    private Context mContext;
    private final static String TAG = "ZTEInterceptSettingActivity";
    /**
     * Item type codes stored on each function row; clicks, switch changes and refreshes all branch
     * on these codes rather than on the row position.
     */
    private static final int INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT = 0;
    private static final int INTERCEPT_FUNC_ITEM_TYPE_DISTURB = 1;
    private static final int INTERCEPT_FUNC_ITEM_TYPE_REFUSE_CALL = 2;
    private static final int INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_ANONYMOUS_CALL = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mContext must be set before setListData, which reads strings and preferences through it,
        // and the handler must exist first because setListData may fall back to its scene mode.
        super.onCreate(savedInstanceState);
        mContext = this.getActivity();
        mAntiHarassHandler = AntiHarassHandler.getInstance(mContext);
        setListData();
        // Marks positions 0 through size minus 2 clickable, so with five entries positions 0 to 3;
        // the last entry keeps the clickable flag that setListData already gave it.
        for (int i = 0; i < mListData.size() - 1; i++) {
            mListData.get(i).setIsClickable(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The mode adapter is built here over mListData and kept for reuse by every later mode
        // dialog.
        View containerView = inflater.inflate(R.layout.intercept_setting,
                container, false);
        mInterceptModeAdapter = new InterceptModeAdapter(mContext, mListData);

        mWhiteListNum = (TextView) containerView
                .findViewById(R.id.whitelist_num_of_member);
        // Group 0 is counted for the white-list label, matching extra_group 0 on the white-list
        // button; a count of 3 shows as "(3)".
        int whitenum = mAntiHarassHandler.getContactsCount(0);
        mWhiteListNum.setText("(" + whitenum + ")");
        mWhiteListBtn = (Button) containerView
                .findViewById(R.id.imageButton_whitelist);
        mWhiteListBtn.setClickable(true);
        mWhiteListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // extra_group tells the list editor which group to open, 0 here for the white
                // list.
                startActivity(new Intent(mContext, ZTEBlackWhiteListActivity.class)
                .putExtra("extra_group", 0));
            }
        });

        mBlackListNum = (TextView) containerView
                .findViewById(R.id.blacklist_num_of_member);
        // Group 1 is counted for the black-list label, matching extra_group 1 on the black-list
        // button.
        int blacknum = mAntiHarassHandler.getContactsCount(1);
        mBlackListNum.setText("(" + blacknum + ")");
        mBlackListBtn = (Button) containerView
                .findViewById(R.id.imageButton_blacklist);
        mBlackListBtn.setClickable(true);
        mBlackListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ZTEBlackWhiteListActivity.class)
                .putExtra("extra_group", 1));
            }
        });
        // Runs after inflation because it looks up R.id.intercept_fun_listView inside
        // containerView.
        initInterceptFuncListView(containerView);
        return containerView;
    }

    @Override
    public void onResume() {
        // Refreshes counts and summaries each time the fragment returns to the front, so edits
        // made in the list editor or a settings activity show. This relies on onCreateView having
        // set the labels and mInterceptFunAdapter.
        super.onResume();
        refreshData();
    }

    private void refreshData() {
        // Re-reads both group counts from the handler rather than caching them, then refreshes the
        // function-row summaries.
        int blacknum = mAntiHarassHandler.getContactsCount(1);
        mBlackListNum.setText("(" + blacknum + ")");
        int whitenum = mAntiHarassHandler.getContactsCount(0);
        mWhiteListNum.setText("(" + whitenum + ")");
        refreshFuncList();
    }

    /**
     * Builds the five mode entries in a fixed order with types 0, 1, 2, 4 and 5; no entry has type
     * 3. It then marks the entry matching the stored mode.
     */
    private void setListData() {
        InterceptModeListDataEntity standardAdapterEntity = new InterceptModeListDataEntity();
        standardAdapterEntity
                .setTitle(mContext.getString(R.string.setting_standard_mod));
        standardAdapterEntity
                .setSummary(mContext
                        .getString(R.string.summary_of_filter_mode_standar));
        standardAdapterEntity.setRadioBtnIsSelected(false);
        standardAdapterEntity.setIsOnlyTitle(false);
        standardAdapterEntity.setIsClickable(true);
        standardAdapterEntity
                .setInterceptModeType(0);
        standardAdapterEntity.setShowDivider(false);
        mListData.add(standardAdapterEntity);

        InterceptModeListDataEntity blackListAdapterEntity = new InterceptModeListDataEntity();
        blackListAdapterEntity.setTitle(mContext
                .getString(R.string.setting_block_blacklist_only));
        blackListAdapterEntity
                .setSummary(mContext
                        .getString(R.string.summary_of_filter_mode_onlyblack));
        blackListAdapterEntity.setRadioBtnIsSelected(false);
        blackListAdapterEntity.setIsOnlyTitle(false);
        blackListAdapterEntity.setIsClickable(true);
        blackListAdapterEntity.setShowDivider(false);
        blackListAdapterEntity
                .setInterceptModeType(1);
        mListData.add(blackListAdapterEntity);

        InterceptModeListDataEntity whiteListAdapterEntity = new InterceptModeListDataEntity();
        whiteListAdapterEntity.setTitle(mContext
                .getString(R.string.setting_accept_white_only));
        whiteListAdapterEntity
                .setSummary(mContext
                        .getString(R.string.summary_of_filter_mode_onlywhite));
        whiteListAdapterEntity.setRadioBtnIsSelected(false);
        whiteListAdapterEntity.setIsOnlyTitle(false);
        whiteListAdapterEntity.setIsClickable(true);
        whiteListAdapterEntity.setShowDivider(false);
        whiteListAdapterEntity
                .setInterceptModeType(2);
        mListData.add(whiteListAdapterEntity);

        InterceptModeListDataEntity contactOnlyAdapterEntity = new InterceptModeListDataEntity();
        contactOnlyAdapterEntity
                .setTitle(getString(R.string.setting_accept_contact_only));
        contactOnlyAdapterEntity
                .setSummary(getString(R.string.summary_of_filter_mode_onlycontact));
        contactOnlyAdapterEntity.setRadioBtnIsSelected(false);
        contactOnlyAdapterEntity.setIsOnlyTitle(false);
        contactOnlyAdapterEntity.setIsClickable(true);
        contactOnlyAdapterEntity.setShowDivider(false);
        contactOnlyAdapterEntity
                .setInterceptModeType(4);
        mListData.add(contactOnlyAdapterEntity);

        InterceptModeListDataEntity disableAdapterEntity = new InterceptModeListDataEntity();
        disableAdapterEntity.setTitle(mContext
                .getString(R.string.setting_disable_mode));
        disableAdapterEntity
                .setSummary(mContext
                        .getString(R.string.summary_of_filter_mode_disable));
        disableAdapterEntity.setRadioBtnIsSelected(false);
        disableAdapterEntity.setIsOnlyTitle(false);
        disableAdapterEntity.setIsClickable(true);
        disableAdapterEntity.setShowDivider(false);
        disableAdapterEntity
                .setInterceptModeType(5);
        mListData.add(disableAdapterEntity);
        // A missing "filter_mode" reads as -100. On that first read the handler's scene mode is
        // copied into preferences with a synchronous commit, so later reads see the same value.
        setting = mContext.getSharedPreferences("intercept_setting",
                Context.MODE_PRIVATE);
        mFilterMode = setting.getInt("filter_mode", -100);
        if (-100 == mFilterMode) {
            mFilterMode = mAntiHarassHandler.getSceneMode();
            setting.edit().putInt("filter_mode", mFilterMode).commit();
        }

        // Selects the radio of the entry whose type matches. A stored value outside 0, 1, 2, 4 and
        // 5 leaves every entry unselected.
        switch (mFilterMode) {
        case 0: {
            standardAdapterEntity.setRadioBtnIsSelected(true);
            break;
        }

        case 1: {
            blackListAdapterEntity.setRadioBtnIsSelected(true);
            break;
        }

        case 2: {
            whiteListAdapterEntity.setRadioBtnIsSelected(true);
            break;
        }

        case 4: {
            contactOnlyAdapterEntity.setRadioBtnIsSelected(true);
            break;
        }
        case 5: {
            disableAdapterEntity.setRadioBtnIsSelected(true);
            break;
        }
        }
    }

    /**
     * Shows the mode entries in a list dialog. Every way of closing it detaches the shared mode
     * adapter from the dialog's list and refreshes the function list, so the intercept-mode row
     * summary matches the new choice.
     */
    protected void showInterceptModeOptionDialog(Context context) {
        final View dialogView = LayoutInflater.from(context).inflate(
                R.layout.common_list_dialog_view, null);
        final ListView listView = (ListView) dialogView
                .findViewById(R.id.common_dig_listView);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is created before the item listener is set, because that listener captures it
        // in order to cancel it.
        final Dialog dialog = builder
                .setTitle(mContext.getString(R.string.intercept_mode))
                .setView(dialogView)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Cancel calls dismiss, which does not fire the cancel listener,
                                // so this path does its own detach and refresh.
                                Log.d(TAG,
                                        "test debug onItemClick setNegativeButton onClick ");
                                dialog.dismiss();
                                listView.setAdapter(null);
                                refreshFuncList();
                            }
                        })
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Runs for back or outside-touch cancels, and also for the
                                // dialog.cancel calls in the item listener, so an item pick
                                // reaches the detach and refresh here as well.
                                Log.d(TAG,
                                        "test debug onItemClick onCancel ");
                                listView.setAdapter(null);
                                refreshFuncList();
                            }
                        }).create();

        listView.setAdapter(mInterceptModeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // An entry that is not clickable only closes the dialog; the mode, preferences and
                // radios stay as they were.
                if (!mListData.get(position).getIsClickable()) {
                    dialog.cancel();
                    listView.setAdapter(null);
                    return;
                }

                // Clears every radio before setting the picked one, so exactly one entry is
                // selected afterward.
                for (int i = 0; i < mListData.size(); i++) {
                    mListData.get(i).setRadioBtnIsSelected(false);
                }

                mListData.get(position).setRadioBtnIsSelected(true);
                // The entry's type, not its position, goes to the handler and to preferences;
                // picking the fourth row (position 3) stores mode 4.
                mAntiHarassHandler.setSceneMode(mListData.get(position)
                        .getInterceptModeType());
                setting.edit()
                        .putInt("filter_mode",
                                mListData.get(position).getInterceptModeType())
                        .commit();
                mInterceptModeAdapter.setData(mListData);
                mInterceptModeAdapter.notifyDataSetChanged();
                // checkWhiteList acts only for type 2, prompting when the white list is empty.
                checkWhiteList(
                        mContext,
                        mListData.get(position).getInterceptModeType());

                dialog.cancel();
                listView.setAdapter(null);
                refreshFuncList();
            }

        });

        dialog.show();
        // The custom style is applied after show, once the dialog's views have been built.
        setCustomAlertDialogStyle((AlertDialog) dialog);
    }

    private void setFuncListData() {
        // Clears and rebuilds four rows in the order intercept, disturb, refuse call, anonymous
        // call. Only the anonymous-call row shows a switch, checked from getHangupUnknownPhone.
        // The disturb row's checked state is not set here; refreshFuncList fills it from
        // preferences.
        mInterceptFunListData.clear();
        InterceptFuncListDataEntity interceptAdapterEntity = new InterceptFuncListDataEntity();
        interceptAdapterEntity.setIcon(mContext.getResources().getDrawable(
                R.drawable.ic_intercept));
        interceptAdapterEntity.setTitle(mContext
                .getString(R.string.intercept_mode));
        interceptAdapterEntity.setSummary(getCurrentInterceptSummery());
        interceptAdapterEntity.setShowSwitch(false);
        // The intercept-mode row has no visible switch; its state is set to false only to give it
        // a defined value.
        interceptAdapterEntity.setSwitchCheaked(false);
        interceptAdapterEntity.setShowDivider(false);
        interceptAdapterEntity
                .setItemType(INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT);
        mInterceptFunListData.add(interceptAdapterEntity);

        InterceptFuncListDataEntity disturbAdapterEntity = new InterceptFuncListDataEntity();
        disturbAdapterEntity.setIcon(mContext.getResources().getDrawable(
                R.drawable.ic_nighttime));
        disturbAdapterEntity.setTitle(mContext
                .getString(R.string.at_night_do_not_disturb_title));
        disturbAdapterEntity.setSummary(getNightDisturbSummery());
        disturbAdapterEntity.setShowSwitch(false);
        disturbAdapterEntity.setShowDivider(false);
        disturbAdapterEntity
                .setItemType(INTERCEPT_FUNC_ITEM_TYPE_DISTURB);
        mInterceptFunListData.add(disturbAdapterEntity);

        Log.d(TAG,
                "test debug onItemClick isNightDisturbSwitchChecked()="
                        + isNightDisturbSwitchChecked());
        InterceptFuncListDataEntity refuseCallAdapterEntity = new InterceptFuncListDataEntity();
        refuseCallAdapterEntity.setIcon(mContext.getResources().getDrawable(
                R.drawable.ic_backvoice));
        refuseCallAdapterEntity.setTitle(mContext
                .getString(R.string.refusecall_mode_title));
        refuseCallAdapterEntity.setSummary(getRefuseCallSummery());
        refuseCallAdapterEntity.setShowSwitch(false);
        refuseCallAdapterEntity.setSwitchCheaked(false);
        refuseCallAdapterEntity.setShowDivider(false);
        refuseCallAdapterEntity
                .setItemType(INTERCEPT_FUNC_ITEM_TYPE_REFUSE_CALL);
        mInterceptFunListData.add(refuseCallAdapterEntity);

        InterceptFuncListDataEntity InterceptAnonymousCallAdapterEntity = new InterceptFuncListDataEntity();
        InterceptAnonymousCallAdapterEntity.setIcon(mContext.getResources()
                .getDrawable(R.drawable.ic_hide));
        InterceptAnonymousCallAdapterEntity.setTitle(mContext
                .getString(R.string.intercepte_anonymous_call));
        InterceptAnonymousCallAdapterEntity.setShowSwitch(true);
        // Reads the hang-up state through the application context, the same context
        // onSwitchCheckedChanged uses when writing it.
        InterceptAnonymousCallAdapterEntity.setSwitchCheaked(AntiSpamAdapter
                .getHangupUnknownPhone(mContext
                        .getApplicationContext()));
        InterceptAnonymousCallAdapterEntity.setShowDivider(false);
        InterceptAnonymousCallAdapterEntity
                .setItemType(INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_ANONYMOUS_CALL);
        mInterceptFunListData.add(InterceptAnonymousCallAdapterEntity);
    }

    /**
     * Updates each row's summary or switch state in place according to its item type, then
     * redraws. A non-empty list means setFuncListData has run inside initInterceptFuncListView,
     * which then creates the adapter, so the size check keeps notifyDataSetChanged from running
     * before the adapter exists.
     */
    private void refreshFuncList() {
        Log.d(TAG,
                "test debug onItemClick refreshFuncList is called ");
        if (mInterceptFunListData.size() > 0) {
            InterceptFuncListDataEntity tempDataEntiry = null;
            for (Iterator<InterceptFuncListDataEntity> iterator = mInterceptFunListData
                    .iterator(); iterator.hasNext();) {
                tempDataEntiry = iterator.next();
                if (tempDataEntiry != null) {
                    switch (tempDataEntiry.getItemType()) {
                    case INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT: {
                        tempDataEntiry.setSummary(getCurrentInterceptSummery());
                        break;
                    }
                    // The disturb row is the only one refreshed for both summary and switch state;
                    // the switch comes from the "powermanager" preferences.
                    case INTERCEPT_FUNC_ITEM_TYPE_DISTURB: {
                        tempDataEntiry.setSummary(getNightDisturbSummery());
                        tempDataEntiry.setSwitchCheaked(isNightDisturbSwitchChecked());
                        break;
                    }
                    // The anonymous-call row gets only its switch state refreshed; it has no
                    // summary.
                    case INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_ANONYMOUS_CALL: {
                        tempDataEntiry
                                .setSwitchCheaked(AntiSpamAdapter
                                        .getHangupUnknownPhone(mContext
                                                .getApplicationContext()));
                        break;
                    }
                    // The refuse-call row gets only its summary refreshed, looked up again by
                    // subscriber id.
                    case INTERCEPT_FUNC_ITEM_TYPE_REFUSE_CALL:
                        tempDataEntiry.setSummary(getRefuseCallSummery());
                        break;
                    default:
                        break;
                    }
                }
            }
            mInterceptFunAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-reads preferences on every call, so a mode written after onCreate still shows. It applies
     * the same -100 fallback and write-back as setListData and returns the same title string as
     * the matching mode entry; an unknown mode gives "".
     */
    private String getCurrentInterceptSummery() {
        String summery = "";
        setting = mContext.getSharedPreferences("intercept_setting",
                Context.MODE_PRIVATE);
        mFilterMode = setting.getInt("filter_mode", -100);
        if (-100 == mFilterMode) {
            mFilterMode = mAntiHarassHandler.getSceneMode();
            setting.edit().putInt("filter_mode", mFilterMode).commit();
        }
        switch (mFilterMode) {
        case 0: {
            summery = mContext
                    .getString(R.string.setting_standard_mod);
            break;
        }
        case 1: {
            summery = mContext
                    .getString(R.string.setting_block_blacklist_only);
            break;
        }
        case 2: {
            summery = mContext
                    .getString(R.string.setting_accept_white_only);
            break;
        }
        case 4: {
            summery = mContext
            .getString(R.string.setting_accept_contact_only);
           break;
         }
        case 5: {
            summery = mContext
                    .getString(R.string.setting_disable_mode);
            break;
        }
        }
        return summery;
    }

    private String getNightDisturbSummery() {
        String summery;
        // Reads the do-not-disturb window from the "powermanager" preferences, defaulting to 23:00
        // through 07:00. It formats both ends in the device's 12- or 24-hour style, joins them
        // with "----", then appends "_" and a label for the blocking scope.
        SharedPreferences sp = mContext.getSharedPreferences(
                "powermanager", Context.MODE_PRIVATE);
        int startHour = sp.getInt("at_night_do_not_disturb_from_hour", 23);
        int startMinute = sp.getInt("at_night_do_not_disturb_from_minute", 0);
        int toHour = sp.getInt("at_night_do_not_disturb_to_hour", 7);
        int toMinute = sp.getInt("at_night_do_not_disturb_to_minute", 0);
        if (DateFormat.is24HourFormat(mContext)) {
            // With the defaults in 24-hour form, the smart_time_button format gets 23 and 0 for
            // the start and 7 and 0 for the end.
            summery = getResources().getString(R.string.smart_time_button,
                    startHour, startMinute);
            summery += "----";
            summery += getResources().getString(R.string.smart_time_button,
                    toHour, toMinute);
        } else {
            // In 12-hour form, hours above 12 get the pm unit and lose 12; 12 is 12 pm and 0 is
            // 12 am; all others keep their value with the am unit. For the defaults, 23 becomes
            // 11 pm and 7 stays 7 am.
            String am = getResources().getString(R.string.am_unit);
            String pm = getResources().getString(R.string.pm_unit);
            String funit, tunit;
            int tempshour = startHour == 0 ? 12 : startHour;
            if (startHour > 12) {
                funit = pm;
                tempshour = startHour - 12;
            } else {
                funit = startHour == 12 ? pm : am;
            }
            int tempthour = toHour == 0 ? 12 : toHour;
            if (toHour > 12) {
                tunit = pm;
                tempthour = toHour - 12;
            } else {
                tunit = toHour == 12 ? pm : am;
            }

            summery = getResources().getString(R.string.smart_time_button_12,
                    tempshour, startMinute, funit);
            summery += "----";
            summery += getResources().getString(
                    R.string.smart_time_button_12, tempthour, toMinute, tunit);
        }
        // A stored 0, or no value, selects the white-list label; any other number selects the
        // block-all label.
        int donotdisturbsetting = sp.getInt("donotdisturbsetting", 0);
        return summery
                + "_"
                + (donotdisturbsetting == 0 ? mContext.getResources().getText(
                        R.string.setting_block_whitelist) : mContext.getResources()
                        .getText(R.string.setting_block_all));
    }

    /**
     * Maps the refused-ringtone id stored for the current subscriber id to one of four labels. Ids
     * 0 to 3 pick refusedmode1 through refusedmode4, and any other id gives "".
     */
    private String getRefuseCallSummery() {
        TelephonyManager mTm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String sid = mTm.getSubscriberId();
        // A null subscriber id, such as with no SIM, is replaced with an empty string before the
        // lookup.
        if (null == sid) {
            sid = "";
        }
        String summery = "";
        switch (InterceptUtils.getRefusedRingtoneId(sid)) {
        case 0: {
            summery = mContext.getString(R.string.refusedmode1);
            break;
        }
        case 1: {
            summery = mContext.getString(R.string.refusedmode2);
            break;
        }
        case 2: {
            summery = mContext.getString(R.string.refusedmode3);
            break;
        }
        case 3: {
            summery = mContext.getString(R.string.refusedmode4);
            break;
        }
        }
        return summery;
    }

    /**
     * Reads the night do-not-disturb switch from the "powermanager" preferences, defaulting to
     * SwitchTools.DEF_DoNotDisturbSwitch.
     */
    private boolean isNightDisturbSwitchChecked() {
        SharedPreferences sp = mContext.getSharedPreferences(
                "powermanager", Context.MODE_PRIVATE);
        return sp.getBoolean("do_not_disturb_switch",
                SwitchTools.DEF_DoNotDisturbSwitch);
    }

    /**
     * Acts only when the requested state differs from the stored one. A callback that repeats the
     * stored state neither rewrites it nor re-runs the SwitchTools open or shut call.
     */
    private void setNightDisturbSwitchChecked(boolean isChecked) {
        SharedPreferences sp = mContext.getSharedPreferences(
                "powermanager", Context.MODE_PRIVATE);
        boolean isCheck = sp.getBoolean("do_not_disturb_switch",
                SwitchTools.DEF_DoNotDisturbSwitch);
        if (isChecked != isCheck) {
            // The new state is committed before SwitchTools opens or shuts the timer.
            sp.edit().putBoolean("do_not_disturb_switch", isChecked)
                    .commit();
            SwitchTools st = new SwitchTools(mContext);
            if (isChecked) {
                st.OpenTimerOfDoNotDisturb();
            } else {
                st.ShutDoNotDisturb();
            }
        }
    }

    @Override
    public void onSwitchCheckedChanged(int positon, boolean isChecked) {
        InterceptFuncListDataEntity clickedDataEntity = mInterceptFunListData
                .get(positon);
        switch (clickedDataEntity.getItemType()) {
        case INTERCEPT_FUNC_ITEM_TYPE_DISTURB:
            setNightDisturbSwitchChecked(isChecked);
            break;
        case INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_ANONYMOUS_CALL: {
            // Writes the hang-up state through the application context, the same one
            // setFuncListData and refreshFuncList read it from.
            AntiSpamAdapter.setHangupUnknownPhone(mContext
                    .getApplicationContext(), isChecked);
            break;
        }
        default:
            break;
        }

    }

    private void initInterceptFuncListView(View containerView) {
        // Order matters: the rows are built first, then the adapter over them, then this fragment
        // is registered as its switch listener before the list view is bound.
        setFuncListData();
        mInterceptFunAdapter = new InterceptFunAdapter(mContext,
                mInterceptFunListData);
        mInterceptFunAdapter.addSwitchChangeListener(this);
        mInterceptFunListView = (ListView) containerView
                .findViewById(R.id.intercept_fun_listView);

        mInterceptFunListView.setAdapter(mInterceptFunAdapter);

        mInterceptFunListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        Log.d(TAG,
                                "test debug onItemClick 000 position ="
                                        + position);
                        InterceptFuncListDataEntity clickedDataEntity = mInterceptFunListData
                                .get(position);
                        // A row click opens the settings activity for its type. The anonymous-call
                        // row falls to the default branch and is changed only through its switch.
                        switch (clickedDataEntity.getItemType()) {
                        case INTERCEPT_FUNC_ITEM_TYPE_DISTURB:
                            startActivity(new Intent(mContext,
                                    AtNightDoNotDisturbSetting.class));
                            break;
                        case INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT:
                            startActivity(new Intent(mContext,
                                    InterceptModeSetActivity.class));
                            break;
                        case INTERCEPT_FUNC_ITEM_TYPE_REFUSE_CALL:
                            startActivity(new Intent(mContext,
                                    InterceptCallAckSoundActivity.class));
                            break;
                        default:
                            break;
                        }
                    }

                });
        mInterceptFunListView.setFooterDividersEnabled(false);
    }

    /**
     * Static so any caller holding a Context can use it. For mode 2 with an empty group-0 list it
     * shows a prompt; the positive button opens the list editor on group 0, and "later" just
     * closes the prompt.
     */
    public static void checkWhiteList(final Context context, int mode) {
        if (mode == 2) {
            if (AntiHarassHandler.getInstance(context)
                    .getAllBlackWhiteListByType(0).size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context)
                        .setTitle(R.string.setting_accept_white_only)
                        .setMessage(R.string.accept_white_only_note)
                        .setNegativeButton(R.string.later,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(R.string.add_immediately,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        context.startActivity(new Intent(context,
                                                ZTEBlackWhiteListActivity.class)
                                        .putExtra("extra_group", 0));
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // The style is applied after show, as in the mode dialog.
                DialogActivity.setCustomAlertDialogStyle(dialog);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void showRefuseRingtoneOptionDialog(Context context) {// 设置通话回应模式
        TelephonyManager mTm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String sid = mTm.getSubscriberId();

        if (null == sid) {
            sid = "";
        }
        // The subscriber id read above is used only to pre-check the stored choice; the click
        // handler reads the id again.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                context);
        builder.setTitle(
                context.getString(R.string.refusecall_mode_1)
                        + context.getString(R.string.refusecall_mode_2))
                .setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        })
                .setSingleChoiceItems(
                        new String[] {
                                context.getString(R.string.refusedmode1),
                                context.getString(R.string.refusedmode2),
                                context.getString(R.string.refusedmode3),
                                context.getString(R.string.refusedmode4)
                        }, InterceptUtils.getRefusedRingtoneId(sid),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                try {
                                    dialog.dismiss();
                                    TelephonyManager mTm = (TelephonyManager) mContext
                                            .getSystemService(Context.TELEPHONY_SERVICE);
                                    String sid = mTm.getSubscriberId();
                                    if (null == sid) {
                                        sid = "";
                                    }
                                    // isGsm starts true, and only an id starting with 46003 sets
                                    // it false, so any other id, including an empty one, uses the
                                    // first dial string of each pair.
                                    boolean isGsm = true;
                                    if (sid.startsWith("46000")
                                            || sid.startsWith("46002")) {
                                        isGsm = true;// 中国移动GSM
                                    } else if (sid.startsWith("46001")) {
                                        isGsm = true;// 中国联通GSM
                                    } else if (sid.startsWith("46003")) {
                                        isGsm = false;// 中国电信
                                    }
                                    String uri_str = "";
                                    // which is the picked row, 0 to 3, and selects one pair of
                                    // dial strings; any other value leaves uri_str empty.
                                    switch (which) {
                                    case 0: {
                                        uri_str = isGsm ? "tel:%23%2367%23"
                                                : "tel:*900";
                                        break;
                                    }
                                    case 1: {
                                        uri_str = isGsm ? "tel:**67*13641244138%23"
                                                : "tel:*9013641244138";
                                        break;
                                    }
                                    case 2: {
                                        uri_str = isGsm ? "tel:**67*13641244026%23"
                                                : "tel:*9013641244026";
                                        break;
                                    }
                                    case 3: {
                                        uri_str = isGsm ? "tel:**67*13800000000%23"
                                                : "tel:*9013800000000";
                                        break;
                                    }
                                    }
                                    // The id is stored before the call is started, so an exception
                                    // from startActivity leaves the new id saved; the catch below
                                    // discards that exception.
                                    InterceptUtils.setRefusedRingtoneId(sid,
                                            which);
                                    Intent intent = new Intent(
                                            Intent.ACTION_CALL, Uri
                                                    .parse(uri_str));
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        });
        android.app.AlertDialog dialog = builder
                .create();
        dialog.show();
        // The custom style is applied after show, once the dialog's views exist.
        setCustomAlertDialogStyle(dialog);
    }
}
