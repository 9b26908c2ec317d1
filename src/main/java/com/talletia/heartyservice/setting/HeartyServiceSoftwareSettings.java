/*
 * Shows the software settings screen as a list of headers loaded from one of three XML resources,
 * drawn by a custom adapter that gives four rows an on/off switch and fills the other rows'
 * summaries from stored settings. Every switch reports to one shared listener, which tells rows
 * apart by the view id the adapter put on the switch, saves auto-run, call monitoring and
 * auto-update choices, and asks for confirmation before auto-run is turned off. Row clicks start
 * an update check, open sub-screens, show the status-bar choice dialog or begin app exit. App exit
 * may first need the app-lock password, checked by an activity started for a result, and may need
 * VIP mode turned off before the service is stopped. Switch states and summaries are read again
 * each time a row is bound, so refreshing the list is how stored changes become visible.
 */
package com.talletia.heartyservice.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.NewDialog;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.common.utils.AutoRunSwitch;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.intercept.Common.CallEventMonitor;
import com.talletia.heartyservice.intercept.Common.VipModeUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.main.HeartyServiceRealActivity;
import com.talletia.heartyservice.privacy.PasswordSetting;
import com.talletia.heartyservice.update.CustomAlertDialog;
import com.talletia.heartyservice.update.NewCheckUpdateTask;

import java.util.ArrayList;
import java.util.List;

import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
public class HeartyServiceSoftwareSettings extends PreferenceActivity {
    private static final String TAG = "HeartyServiceSoftwareSettings";
    /**
     * Static, so the value is shared by every instance of this screen; setSwitch and the switch
     * listener both write it when a row is bound or toggled.
     */
    private static boolean autoRunEnabled;
    private static boolean autoUpdateEnabled;
    /**
     * Row kinds returned by getHeaderType; the adapter uses them only to decide whether the switch
     * widget is shown.
     */
    private static final int HEADER_TYPE_NORMAL = 0;
    private static final int HEADER_TYPE_SWITCH = 1;
    /**
     * Request code for the app-lock password activity started before app exit; onActivityResult
     * matches on it.
     */
    private static final int CHECK_APP_LOCK_PASSWORD = 0;
    /**
     * Values stored under the hs_statusbar_showing setting; getSummary also uses them as indexes
     * into the status_bar_showing_setting string array, so their order must match that array.
     */
    public static final int STATUS_BAR_SHOWING_ALWAYS = 0;
    public static final int STATUS_BAR_SHOWING_MESSAGE = 1;
    public static final int STATUS_BAR_SHOWING_NEVER = 2;
    /**
     * Starts empty, so onCreate builds the headers; onBuildHeaders then replaces this list with
     * the list it filled.
     */
    private List<Header> mHeaders = new ArrayList<Header>();

    /**
     * Delegates to the application object, passing this activity as the context.
     */
    public void checkTimer(int kind) {
        HeartyServiceApp.checkTimer(this, kind);
    }

    public static void setOption(String option, boolean enable) {
        HeartyServiceApp.setOption(option, enable);
    }

    public static boolean isOptionOn(String option) {
        return HeartyServiceApp.isOptionEnabled(option);
    }

    /**
     * Turns a period counted in days into summary text: 7 gives the week word and 30 the month
     * word, each put into the format resource; any other positive count gives the number followed
     * by the day unit, so 3 gives 3 plus the unit text; zero or a negative count gives the
     * no-setting text, and the format resource is not used.
     */
    private static String getPeriodString(Context context, int resid, long period) {
        String result;
        if (period == 7) {
            result = context.getString(resid, context.getString(R.string.setting_week));
        } else if (period == 30) {
            result = context.getString(resid, context.getString(R.string.setting_month));
        } else if (period > 0) {
            String name = (period + context.getString(R.string.setting_unit_day));
            result = context.getString(resid, name);
        } else {
            result = context.getString(R.string.no_setting);
        }
        return result;
    }

    /**
     * One listener serves every switch row and tells them apart by the view id that setSwitch sets
     * on each switch.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.auto_run:
                    // Turning auto-run off goes through a confirmation dialog; turning it on is
                    // saved at once and also stored in the static flag.
                    if (!isChecked) {
                        closeAutoRunDlg(isChecked, buttonView);
                    } else {
                        AutoRunSwitch.setAutoRun(HeartyServiceSoftwareSettings.this, isChecked);
                        autoRunEnabled = isChecked;
                    }

                    break;
                case R.id.call_location_show:
                    CallEventMonitor.setMonitor(isChecked);
                    break;
                // Saves the auto-update option first; only when it has just been turned on is the
                // timer check started.
                case R.id.auto_update:
                    setOption("hs_auto_update", isChecked);
                    autoUpdateEnabled = isChecked;
                    if (autoUpdateEnabled) {
                        checkTimer(3);
                    }
                    break;
                // Turning this switch off always asks first, with a different dialog depending on
                // whether VIP mode is on; turning it on saves auto-run straight away.
                case R.id.sw_enable:
                    if (!isChecked) {
                        if (VipModeUtils.isVipModeOn(HeartyServiceSoftwareSettings.this)) {
                            // With VIP mode on, confirming turns VIP mode off and then turns
                            // auto-run off in that order.
                            Dialog dlg = new CustomAlertDialog.CustomBuilder(HeartyServiceSoftwareSettings.this)
                            .setTitle(R.string.vip_quit_alert_title)
                            .setMessage(R.string.vip_quit_alert_message3)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    VipModeUtils.turnOffVipMode(HeartyServiceSoftwareSettings.this);
                                    AutoRunSwitch.setAutoRun(HeartyServiceSoftwareSettings.this, false);
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Re-checking the switch fires this same listener with
                                    // isChecked true, which turns auto-run on again, so the stored
                                    // value follows the restored switch.
                                    buttonView.setChecked(true);
                                    dialog.dismiss();
                                }
                            }).create();
                            // Taps outside the dialog are ignored, so the switch can only be
                            // settled through one of the two buttons.
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.show();
                        } else {
                            Dialog dlg = new NewDialog.Builder(HeartyServiceSoftwareSettings.this)
                            .setTitle(R.string.auto_run_close_tip)
                            .setMessage(R.string.hs_close_auto_run)
                            .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    buttonView.setChecked(true);
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // isChecked is false in this branch, so confirming saves
                                    // auto-run as off.
                                    AutoRunSwitch.setAutoRun(HeartyServiceSoftwareSettings.this, isChecked);
                                    dialog.dismiss();
                                }
                            }).create();
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.show();
                        }
                    } else {
                        AutoRunSwitch.setAutoRun(HeartyServiceSoftwareSettings.this, isChecked);
                    }
                    break;
            }
        }
    };

    /**
     * Confirmation for turning auto-run off. Confirm saves the new value; Cancel and the back key
     * both set the switch on again, which re-enters the listener and saves auto-run as on, so the
     * switch and the setting stay in step.
     */
    private void closeAutoRunDlg(final boolean isChecked, final CompoundButton buttonView) {
        Dialog dlg = new NewDialog.Builder(this)
        .setTitle(R.string.switch_off)
        .setMessage(R.string.hs_close_auto_run)
        .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                buttonView.setChecked(true);
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AutoRunSwitch.setAutoRun(HeartyServiceSoftwareSettings.this, isChecked);
                dialog.dismiss();
            }
        }).create();
        dlg.setCanceledOnTouchOutside(false);
        // Taps outside are blocked above, but the back key still cancels the dialog; this listener
        // restores the switch in that case too.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                buttonView.setChecked(true);
            }
        });
        dlg.show();
    }

    /**
     * Information only: one confirm button that just closes the dialog, shown when the auto-run
     * row itself is clicked.
     */
    private void autoRunTipDlg() {
        Dialog dlg = new NewDialog.Builder(this).setTitle(R.string.auto_run_hs).setMessage(R.string.hs_auto_run_tip)
        .setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Headers are built only when the list is still empty.
        if (this.mHeaders.size() == 0) {
            onBuildHeaders(mHeaders);
        }
        // The list view styling is wrapped in a handler that ignores every exception, so a failure
        // here leaves the default look and the screen still opens.
        try {
            getListView().setDivider(null);
            getListView().setOverscrollHeader(null);
            getListView().setOverscrollFooter(null);
            getListView().setSelector(R.drawable.setting_item_bg_selector);
            getListView().setDrawSelectorOnTop(true);

            final int padding = getResources().getDimensionPixelOffset(R.dimen.setting_margin_lr);
            // The same margin dimension is used for all four sides of the list.
            getListView().setPadding(padding, padding, padding, padding);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the content-changed hook each time the screen comes back, matching the call made
        // after a status-bar choice, so rows that read settings when bound can pick up changes
        // made on other screens.
        onContentChanged();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // The preset-version check comes first, so if both version flags are true the preset
        // header XML is the one loaded.
        if (XmlParseUtils.isPresetCTVersion()) {
            loadHeadersFromResource(R.xml.settings_softw_headers_pct, target);
        } else if (XmlParseUtils.isForeignVersion()) {
            loadHeadersFromResource(R.xml.settings_softw_headers_foreign, target);
        } else {
            loadHeadersFromResource(R.xml.settings_softw_headers, target);
        }
        // Keeps the filled list so the adapter set in setListAdapter draws these same headers.
        this.mHeaders = target;
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        // Only when no header list is held are the items copied out of the adapter passed in; in
        // every case the base class gets a HeaderAdapter over mHeaders in place of the given
        // adapter.
        if (mHeaders == null) {
            mHeaders = new ArrayList<Header>();
            for (int i = 0; i < adapter.getCount(); i++) {
                mHeaders.add((Header) adapter.getItem(i));
            }
        }
        super.setListAdapter(new HeaderAdapter(this, mHeaders));
    }

    /**
     * Exactly four header ids get a switch: auto_run, call_location_show, sw_enable and
     * auto_update; every other header is a normal row.
     */
    private int getHeaderType(Header header) {
        if (header.id == R.id.auto_run || header.id == R.id.call_location_show || header.id == R.id.sw_enable
        || header.id == R.id.auto_update) {
            return HEADER_TYPE_SWITCH;
        }
        return HEADER_TYPE_NORMAL;
    }

    private void setSwitch(P3Switch pswitch, int id) {
        // The listener is removed before setChecked so that putting the stored value on a reused
        // view does not fire the change handler, which would open dialogs or save settings again.
        pswitch.setOnCheckedChangeListener(null);
        // The header id becomes the switch's view id; the shared listener switches on this id to
        // know which setting changed.
        pswitch.setId(id);
        switch (id) {
            case R.id.auto_run:
                autoRunEnabled = AutoRunSwitch.isAutoRunOn(this);
                pswitch.setChecked(autoRunEnabled);
                break;
            case R.id.call_location_show:
                pswitch.setChecked(CallEventMonitor.isMonitorEnable());
                break;
            // sw_enable shows the same stored auto-run state as the auto_run row.
            case R.id.sw_enable:
                pswitch.setChecked(AutoRunSwitch.isAutoRunOn(this));
                break;
            case R.id.auto_update:
                autoUpdateEnabled = isOptionOn("hs_auto_update");
                pswitch.setChecked(autoUpdateEnabled);
                break;
        }
        // The listener is attached again only after the stored state is on the switch, so only
        // user toggles reach it.
        pswitch.setOnCheckedChangeListener(mSwitchCheckedChangeListener);
    }

    private CharSequence getSummary(Header header) {
        // The version summary is built only when the preset-version check is false; otherwise the
        // header's own summary from XML is used.
        if (header.id == R.id.sw_update && !XmlParseUtils.isPresetCTVersion()) {
            try {
                String versionName = getPackageManager().getPackageInfo("com.talletia.heartyservice", 0).versionName;
                // For names that start with the fixed prefix, the text after the marker string is
                // kept and then cut at the next underscore. The marker is 14 characters long, so
                // startPos is its index plus 14. If the marker is missing, indexOf gives -1 and
                // the cut starts at index 13.
                if (StringUtils.hasText(versionName) && versionName.startsWith("ZTE_")) {
                    int startPos = ("_versionName|V").length() + versionName.indexOf("_versionName|V");
                    versionName = versionName.substring(startPos);
                    int endPos = versionName.indexOf('_');
                    if (endPos != -1) {
                        versionName = versionName.substring(0, endPos);
                    }
                }
                // Any exception while reading package info is swallowed and the code falls through
                // to the header's own summary.
                return getString(R.string.sw_update_summary) + versionName;
            } catch (Exception e) {
            }
        } else if (header.id == R.id.auto_update) {
            long add = HeartyServiceApp.getPeriod("hs_auto_update_data");
            // The stored period is divided by the milliseconds in one day with integer division:
            // 604800000 gives 7, which shows the week text, and 129600000 (a day and a half) gives
            // 1.
            long period = add / (1000 * 60 * 60 * 24);
            return getPeriodString(this, R.string.auto_update_summary, period);
        } else if (header.id == R.id.status_bar_show) {
            String[] modeEntries = getResources().getStringArray(R.array.status_bar_showing_setting);
            int value = SpeedupSettingUtils.getSettingInt("hs_statusbar_showing");
            // The stored int is used directly as an index, so 0, 1 and 2 pick the first, second
            // and third entries of the array.
            return modeEntries[value];
        }
        return header.getSummary(getResources());
    }

    /**
     * Statuses 0 and 1 both show the notifier; 2 hides it, and any other value also ends up hiding
     * it because show starts as false.
     */
    public static void refreshNotifierShowing(int status) {
        boolean show = false;
        if (STATUS_BAR_SHOWING_ALWAYS == status || STATUS_BAR_SHOWING_MESSAGE == status) {
            show = true;
        } else if (STATUS_BAR_SHOWING_NEVER == status) {
            show = false;
        }
        HeartyServiceApp.getDefault().setNotifierShowingStatus(show);
    }

    /**
     * Offers two radio choices, always-show and show-for-messages. The stored value picks which
     * one starts checked, so a stored never-show value leaves both unchecked.
     */
    private void showNotificationOptionDialog() {
        int initSettingValue = SpeedupSettingUtils.getSettingInt("hs_statusbar_showing");
        NewDialog.Builder builder = new NewDialog.Builder(this);
        builder.setTitle(R.string.status_bar_show);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // dialog with radio buttons
        final NewDialog dialog = builder.create(2);
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.group);
        final RadioButton btn1 = (RadioButton) dialog.findViewById(R.id.radio1);
        final RadioButton btn2 = (RadioButton) dialog.findViewById(R.id.radio2);
        btn1.setText(R.string.softwear_setting_dialog_test_one);
        btn2.setText(R.string.softwear_setting_dialog_test_two);
        if (initSettingValue == STATUS_BAR_SHOWING_ALWAYS) {
            btn1.setChecked(true);
        }

        if (initSettingValue == STATUS_BAR_SHOWING_MESSAGE) {
            btn2.setChecked(true);
        }

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice saves the value, refreshes the list so the status-bar summary
                // updates, closes the dialog and then updates the notifier. Picking the option
                // that is already checked does not fire the group listener.
                if (btn1.getId() == checkedId) {
                    SpeedupSettingUtils.setSettingInt("hs_statusbar_showing",
                                                   STATUS_BAR_SHOWING_ALWAYS);
                    HeartyServiceSoftwareSettings.this.onContentChanged();
                    dialog.dismiss();
                    refreshNotifierShowing(STATUS_BAR_SHOWING_ALWAYS);
                }
                if (btn2.getId() == checkedId) {
                    SpeedupSettingUtils.setSettingInt("hs_statusbar_showing",
                                                   STATUS_BAR_SHOWING_MESSAGE);
                    HeartyServiceSoftwareSettings.this.onContentChanged();
                    dialog.dismiss();
                    refreshNotifierShowing(STATUS_BAR_SHOWING_MESSAGE);
                }
            }
        });

        dialog.show();

    }
    /**
     * Final confirmation before exit; OK goes on to stopHeartyService, which may still ask about
     * VIP mode.
     */
    private void showAppExitDialog() {
        new NewDialog.Builder(this)
        .setTitle(R.string.app_exit_title)
        .setMessage(R.string.app_exit_warring_msg)
        .setPositiveButton(getResources().getString(R.string.ok),
                           new DialogInterface.OnClickListener() {
                @Override
                    public void onClick(DialogInterface dialog, int button) {
                    stopHeartyService();
                    dialog.dismiss();
                }
            })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            })
        .create()
        .show();
    }

    /**
     * With VIP mode on, the user must confirm turning it off first. On confirm, VIP mode is turned
     * off, this screen finishes, the main activity is shut down and then the service is stopped;
     * without VIP mode the same last three steps run at once.
     */
    private void stopHeartyService(){
        if (VipModeUtils.isVipModeOn(HeartyServiceSoftwareSettings.this)) {
            Dialog dlg = new CustomAlertDialog.CustomBuilder(HeartyServiceSoftwareSettings.this)
            .setTitle(R.string.vip_quit_alert_title)
            .setMessage(R.string.vip_quit_alert_message)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                             @Override
                                 public void onClick(DialogInterface dialog, int whichButton) {
                                 VipModeUtils.turnOffVipMode(HeartyServiceSoftwareSettings.this);
                                 dialog.dismiss();
                                 HeartyServiceSoftwareSettings.this.finish();
                                 HeartyServiceRealActivity.shutdown();
                AutoRunSwitch.stopHeartyService(HeartyServiceSoftwareSettings.this);
                             }
                         }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                             @Override
                                 public void onClick(DialogInterface dialog, int whichButton) {
                         dialog.dismiss();
                     }
                }).create();
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
        } else {
            finish();
            HeartyServiceRealActivity.shutdown();
            AutoRunSwitch.stopHeartyService(HeartyServiceSoftwareSettings.this);
        }
    }

    /**
     * Builds every row from one layout that holds both the summary and the switch, so any recycled
     * view fits any row and only the switch visibility changes.
     */
    private class HeaderAdapter extends ArrayAdapter<Header> {
        private LayoutInflater mInflater;

        public HeaderAdapter(Context context, List<Header> objects) {
            super(context, 0, objects);
            // Fetched once per adapter and reused for every row inflated.
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Background position kinds returned by getBgType; setBackground has no case for the error
         * value, so such a row keeps its current background.
         */
        static final int BG_TYPE_ERROR = -1;
        static final int BG_TYPE_HEAD = 0;
        static final int BG_TYPE_TAIL = 1;
        static final int BG_TYPE_MIDDLE = 2;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Header header = getItem(position);
            final int headerType = getHeaderType(header);
            View view = null;
            HeaderViewHolder holder = null;

            // A new view gets a holder with its child views looked up once; a recycled view reuses
            // the holder stored in its tag.
            if (convertView == null) {
                holder = new HeaderViewHolder();
                view = mInflater.inflate(R.layout.settings_header_switch_item, parent, false);
                holder.title = (TextView) view.findViewById(R.id.item_title);
                holder.summary = (TextView) view.findViewById(R.id.item_summary);
                holder.switch_ = (P3Switch) view.findViewById(R.id.switchWidget);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HeaderViewHolder) view.getTag();
            }

            // The background is set again on every bind because a recycled view may have come from
            // a row at a different position.
            setBackground(view, position);

            switch (headerType) {
                case HEADER_TYPE_NORMAL:
                    // Normal rows hide the switch, which a recycled view may have left visible.
                    holder.switch_.setVisibility(View.GONE);
                    holder.title.setText(header.getTitle(getContext().getResources()));
                    CharSequence summary = getSummary(header);
                    // An empty or null summary hides the summary line so the title stands alone.
                    if (!TextUtils.isEmpty(summary)) {
                        holder.summary.setVisibility(View.VISIBLE);
                        holder.summary.setText(summary);
                    } else {
                        holder.summary.setVisibility(View.GONE);
                    }
                    break;

                case HEADER_TYPE_SWITCH:
                    holder.switch_.setVisibility(View.VISIBLE);
                    // The switch is set up before the summary is read; setSwitch refreshes the
                    // static flags from storage as it sets the checked state.
                    setSwitch(holder.switch_, (int) header.id);
                    holder.title.setText(header.getTitle(getContext().getResources()));
                    summary = getSummary(header);
                    if (!TextUtils.isEmpty(summary)) {
                        holder.summary.setVisibility(View.VISIBLE);
                        holder.summary.setText(summary);
                    } else {
                        holder.summary.setVisibility(View.GONE);
                    }
                    break;
            }
            return view;
        }

        /**
         * Position 0 is the head and is tested first, so a one-row list gets the head background.
         * With 5 rows, 0 is the head, 4 the tail and 1 to 3 the middle.
         */
        private int getBgType(int position) {
            if (position < 0 || position > getCount()) {
                return BG_TYPE_ERROR;
            }
            if (position == 0) {
                return BG_TYPE_HEAD;
            } else if (position == (getCount() - 1)) {
                return BG_TYPE_TAIL;
            } else {
                return BG_TYPE_MIDDLE;
            }

        }

        private void setBackground(View view, int position) {
            switch (getBgType(position)) {
                case BG_TYPE_HEAD:
                    view.setBackgroundResource(R.drawable.setting_bg_up_selector);
                    break;
                case BG_TYPE_TAIL:
                    view.setBackgroundResource(R.drawable.setting_bg_down_selector);
                    break;
                case BG_TYPE_MIDDLE:
                    view.setBackgroundResource(R.drawable.setting_bg_middle_selector);
                    break;
            }

        }

        /**
         * Holds a row's child views so a recycled row does not search its layout again.
         */
        private class HeaderViewHolder {
            ImageView icon;
            TextView title;
            TextView summary;
            P3Switch switch_;
        }
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        // The base click handling runs first, then any extra action for the clicked id.
        super.onHeaderClick(header, position);
        if (header.id == R.id.sw_update) {
            // A new update check starts only when no task is held in the shared application field.
            if (HeartyServiceApp.updateTask == null) {
                int fromId = 1;
                if (XmlParseUtils.isForeignVersion()) {
                    fromId = 1;
                } else if (XmlParseUtils.isPresetCTVersion()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.app_name_label);
                    builder.setIcon(R.drawable.app_icon);
                    builder.setMessage(R.string.app_update_name_change);
                    builder.setPositiveButton(R.string.ok,
                                              new DialogInterface.OnClickListener() {
                            @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                HeartyServiceApp.updateTask =
                                    new NewCheckUpdateTask(HeartyServiceSoftwareSettings.this, 1, 1);
                                // The check runs on the thread-pool executor, so it does not wait
                                // behind other AsyncTasks on the serial executor.
                                HeartyServiceApp.updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
                                dialog.dismiss();
                            }
                        });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                    return;
                }
                HeartyServiceApp.updateTask = new NewCheckUpdateTask(this, fromId, 1);
                HeartyServiceApp.updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
            }
        } else if (header.id == R.id.auto_run) {
            autoRunTipDlg();
        } else if (header.id == R.id.auto_update) {
            Intent intent = new Intent(this, AutoUpdateSettings.class);
            startActivity(intent);
        } else if (header.id == R.id.status_bar_show) {
            showNotificationOptionDialog();
        } else if (header.id == R.id.app_exit) {
            // The password check is needed only when at least one package is locked and the
            // privacy key pair exists; otherwise the exit dialog is shown straight away.
            List<String> lockedList = StandardInterfaceUtils.getAllLockedPackages();
            if (lockedList != null && lockedList.size() > 0
                && com.talletia.heartyservice.privacy.PrivacyFacade.getPrivacySQLiteOpenHelper().isRSAKeyPairExist()) {
                Intent intent = new Intent(this, PasswordSetting.class);
                try {
                    // If starting the password screen throws, exit still stays reachable through
                    // the fallback dialog below.
                    startActivityForResult(intent, CHECK_APP_LOCK_PASSWORD);
                } catch (Exception e){
                    showAppExitDialog();
                    e.printStackTrace();
                }
            } else {
                showAppExitDialog();
            }
        } else if (header.id == R.id.clear_app_setting) {
            Intent intent = new Intent(this, ClearAppSettingsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case CHECK_APP_LOCK_PASSWORD:
                // Only a successful password check leads on to the exit dialog; in every case for
                // this request the privacy monitor is stopped.
                if (resultCode == Activity.RESULT_OK) {
                    showAppExitDialog();
                }
                com.talletia.heartyservice.privacy.PrivacyFacade.stopMonitor();
                break;
            default:
                // Other request codes go to the base class unchanged.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
