/*
 * Shows a settings screen as a list of preference headers, loaded from one of three XML resources
 * chosen by build flags, and draws each header through a custom adapter. Headers with id -1 become
 * separator category rows, and every other header becomes a switch row. A switch row's background
 * depends on its neighbours, and its summary comes from stored preferences or from the header's
 * own summary resource. Summaries read a shared static SharedPreferences handle that onCreate
 * opens, so rows must not be bound before onCreate has run. Dialog helpers confirm turning
 * auto-run off and refresh the list after a change.
 */
package com.talletia.heartyservice.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.common.utils.AutoRunSwitch;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.power.SwitchTools;
import com.talletia.mifavor.widget.PreferenceActivityZTE;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
public class HeartyServiceSettings extends PreferenceActivityZTE {
    /**
     * Shared by onBuildHeaders, onCreate and setListAdapter, and the adapter wraps this same list
     * object.
     */
    private List<Header> mHeaders = new ArrayList<Header>();
    private HeaderAdapter mHeaderAdapter;

    /**
     * Static and assigned in onCreate from the private "powermanager" file; the static summary
     * builders read it, so they depend on onCreate having run first.
     */
    private static SharedPreferences mSpPowerManager;
    /**
     * These flags are static and so shared by every instance; of them, only autoRunEnabled is
     * written in this class.
     */
    private static boolean powerSavingEnabled = false;
    private static boolean timingSaveElectricityEnabled = false;
    private static boolean memoryOptimizeEnabled = false;
    private static boolean doNotDisturbEnabled = false;
    private static boolean autoNetTrafficAdjustEnabled = false;
    private static boolean autoCheckEnabled = false;
    private static boolean virusScanEnabled = false;
    private static boolean clearAppEnabled = false;
    private static boolean lockScreenClean = false;
    private static boolean autoRunEnabled = false;

    /**
     * Maps headers to two row kinds and groups consecutive switch rows visually by giving each a
     * top, middle, bottom or single background.
     */
    private class HeaderAdapter extends ArrayAdapter<Header> {
        static final int HEADER_TYPE_CATEGORY = 0;
        static final int HEADER_TYPE_SWITCH = 1;
        private static final int HEADER_TYPE_COUNT = 2;
        /**
         * Background kinds returned by getBgType; the values only need to be distinct, and
         * BG_TYPE_ERROR marks an out-of-range position.
         */
        static final int BG_TYPE_CATEGORY = 3;
        static final int BG_TYPE_HEAD = 0;
        static final int BG_TYPE_TAIL = 1;
        static final int BG_TYPE_MIDDLE = 2;
        static final int BG_TYPE_HEAD_TAIL = 4;
        static final int BG_TYPE_ERROR = -1;

        private LayoutInflater mInflater;

        public HeaderAdapter(Context context, List<Header> objects) {
            super(context, 0, objects);

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returning false makes ListView ask isEnabled for each row, which keeps category rows
         * unclickable.
         */
        public boolean areAllItemsEnabled() {
            return false;
        }

        private int getHeaderType(Header header) {
            if (-1L == header.id) {
                return HEADER_TYPE_CATEGORY;
            } else {
                return HEADER_TYPE_SWITCH;
            }
        }

        @Override
        public int getItemViewType(int position) {
            Header header = getItem(position);
            return getHeaderType(header);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Header header = getItem(position);
            int headerType = getHeaderType(header);

            HeaderViewHolder holder;
            View view = null;

            // New views are built per type, and the tag holder caches child lookups so a recycled
            // view skips findViewById. Reusing convertView is type-correct only because
            // getViewTypeCount and getItemViewType report the two kinds.
            if (convertView == null) {
                holder = new HeaderViewHolder();
                switch (headerType) {
                case HEADER_TYPE_CATEGORY:
                    // A category row is a plain TextView in separator style, so its holder fills
                    // only title.
                    view = new TextView(getContext(), null, android.R.attr.listSeparatorTextViewStyle);
                    holder.title = (TextView) view;
                    break;
                case HEADER_TYPE_SWITCH:
                    view = mInflater.inflate(R.layout.settings_header_switch_item, parent, false);
                    holder.title = (TextView) view.findViewById(R.id.item_title);
                    holder.summary = (TextView) view.findViewById(R.id.item_summary);
                    holder.switch_ = (P3Switch) view.findViewById(R.id.switchWidget);
                    break;
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HeaderViewHolder) view.getTag();
            }

            // All view fields must be updated every time, because the view may be recycled
            switch (headerType) {
            case HEADER_TYPE_CATEGORY:
                holder.title.setText(header.getTitle(getContext().getResources()));
                break;

            case HEADER_TYPE_SWITCH:
                setBackground(view, position);

                // The id is narrowed to int because switch-row ids are matched against R.id
                // constants, as getSummary does.
                setSwitch(getContext(), (int) header.id, holder.switch_);
                holder.title.setText(header.getTitle(getContext().getResources()));
                CharSequence summary = getSummary(getContext(), (int) header.id);
                // getSummary returns null for ids it does not handle. The header's summary
                // resource is then used, and a lookup that throws leaves summary null, which hides
                // the summary line below.
                if (summary == null) {
                    try {
                        summary = getContext().getString(header.summaryRes);
                    } catch (Exception e) {

                    }
                }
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

        @Override
        public int getViewTypeCount() {
            return HEADER_TYPE_COUNT;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) != HEADER_TYPE_CATEGORY;
        }

        /**
         * For rows [category, A, B, C, category, D], A is HEAD because it follows a category, B is
         * MIDDLE, C is TAIL because it precedes a category, and D is HEAD_TAIL because it follows
         * a category and is last. A switch row at position 0 counts as following a category.
         */
        private int getBgType(int position) {
            if (position < 0 || position >= getCount()) {
                return BG_TYPE_ERROR;
            }
            if (getItemViewType(position) == HEADER_TYPE_CATEGORY) {
                return BG_TYPE_CATEGORY;
            } else if (position == 0 || getItemViewType(position - 1) == HEADER_TYPE_CATEGORY) {
                if (position == getCount() - 1 || getItemViewType(position + 1) == HEADER_TYPE_CATEGORY) {
                    return BG_TYPE_HEAD_TAIL;
                } else {
                    return BG_TYPE_HEAD;
                }
            } else if (position == getCount() - 1 || getItemViewType(position + 1) == HEADER_TYPE_CATEGORY) {
                return BG_TYPE_TAIL;
            } else {
                return BG_TYPE_MIDDLE;
            }
        }

        private void setBackground(View view, int position) {

            // Categories and errors fall to default and keep whatever background they already
            // have.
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
            case BG_TYPE_HEAD_TAIL:
                view.setBackgroundResource(R.drawable.setting_bg);
                break;
            default:
                break;
            }
        }
    }

    private static class HeaderViewHolder {
        ImageView icon;
        TextView title;

        TextView summary;
        P3Switch switch_;
    }

    /**
     * Static passthroughs to the application's option store, so callers need no activity instance.
     */
    public static boolean isOptionOn(String key) {
        return HeartyServiceApp.isOptionEnabled(key);
    }

    public static void setOption(String key, boolean enable) {
        HeartyServiceApp.setOption(key, enable);
    }

    /**
     * Seven and thirty get the week and month words, and other positive counts get the number plus
     * the day unit, so 14 gives "14" followed by that unit inside the format string. A value of
     * zero or less shows the no-setting text.
     */
    private static String getPeriodString(Context context, int string, long value) {
        String ret = "";
        if (value == 7) {
            String val = context.getString(R.string.setting_week);
            ret = context.getString(string, val);
        } else if (value == 30) {
            String val = context.getString(R.string.setting_month);
            ret = context.getString(string, val);
        } else if (value > 0) {
            String val = value + context.getString(R.string.setting_unit_day);
            ret = context.getString(string, val);
        } else {
            ret = context.getString(R.string.no_setting);
        }
        return ret;
    }


    /**
     * Calendar weekday constants run from SUNDAY = 1 to SATURDAY = 7; any other value, including
     * 0, shows Sunday.
     */
    private static String getWeekDay(Context context, int choose) {
        String weekDay = context.getString(R.string.sun);
        switch (choose) {
        case Calendar.SUNDAY:
            weekDay = context.getString(R.string.sun);
            break;
        case Calendar.MONDAY:
            weekDay = context.getString(R.string.mon);
            break;
        case Calendar.TUESDAY:
            weekDay = context.getString(R.string.tue);
            break;
        case Calendar.WEDNESDAY:
            weekDay = context.getString(R.string.wed);
            break;
        case Calendar.THURSDAY:
            weekDay = context.getString(R.string.thu);
            break;
        case Calendar.FRIDAY:
            weekDay = context.getString(R.string.fri);
            break;
        case Calendar.SATURDAY:
            weekDay = context.getString(R.string.sat);
            break;
        default:
            weekDay = context.getString(R.string.sun);
            break;
        }
        return weekDay;
    }

    /**
     * Builds summary text for known switch-row ids from stored values and returns null for any
     * other id, which makes getView fall back to the header's own summary. Each day key holds a
     * Calendar weekday, with defaults taken from SwitchTools. For memory optimize, a stored 60
     * shows as "60%", while 0 or less shows the no-setting text.
     */
    private static String getSummary(Context context, int id) {
        String ret = null;

        switch (id) {
        case R.id.auto_check:
            int choose = mSpPowerManager.getInt("auto_check_day", SwitchTools.DEF_AutoCheckDay);
            String weekday = getWeekDay(context, choose);
            ret = context.getString(R.string.auto_check_summary, weekday);
            break;
        case R.id.auto_virus_scan:

            int choose_av = mSpPowerManager.getInt("auto_virus_scan_day", SwitchTools.DEF_AutoVirusScanDay);
            String weekday_av = getWeekDay(context, choose_av);
            ret = context.getString(R.string.auto_virus_scan_summary, weekday_av);
            break;
        case R.id.auto_net_traffic_adjust:

            int choose_anta = mSpPowerManager.getInt("auto_net_traffic_adjust_day",
                    SwitchTools.DEF_AutoNetTrafficAdjustDay);
            String weekday_anta = getWeekDay(context, choose_anta);
            ret = context.getString(R.string.auto_net_traffic_adjust_summary, weekday_anta);
            break;

        case R.id.memory_optimize:
            int percent = SpeedupSettingUtils.getSettingInt("hs_memory_optimize_data");
            if (percent > 0) {
                ret = context.getString(R.string.memory_optimize_summary, percent + "%");
            } else {
                ret = context.getString(R.string.no_setting);
            }
            break;
        case R.id.clear_app:
            ret = context.getString(R.string.clear_app_summary);
            break;
        default:
            break;
        }
        return ret;
    }

    private void setSwitch(final Context context, int id, P3Switch sw) {
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // The foreign flag is checked first, so it wins when both flags are set.
        if (XmlParseUtils.isForeignVersion()) {
            loadHeadersFromResource(R.xml.settings_headers_foreign, target);
        } else if (XmlParseUtils.isPresetCTVersion()) { // presetCT
            loadHeadersFromResource(R.xml.settings_headers_pct, target);
        } else {
            loadHeadersFromResource(R.xml.settings_headers, target);
        }
        // Keeping the framework's list lets setListAdapter wrap the very headers the framework
        // built.
        mHeaders = target;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds headers only when none are loaded yet, so an earlier framework call to
        // onBuildHeaders is not repeated.
        if (mHeaders.size() == 0) {
            onBuildHeaders(mHeaders);
        }

        mSpPowerManager = getSharedPreferences("powermanager", MODE_PRIVATE);
        // Any styling failure is ignored so the list still shows with defaults. With a 16 px
        // margin the padding becomes 16 left and right, 8 top and 16 bottom.
        try {
            getListView().setDivider(null);
            getListView().setOverscrollHeader(null);
            getListView().setOverscrollFooter(null);
            getListView().setSelector(R.drawable.setting_item_bg_selector);
            getListView().setDrawSelectorOnTop(true);
            int dimen = getResources().getDimensionPixelOffset(R.dimen.setting_margin_lr);
            getListView().setPadding(dimen, dimen / 2, dimen, dimen);
        } catch (Exception e) {
        }
    }

    private static boolean getPowerSavingSetting() {
        return false;
    }

    private static boolean getTimingSaveElectricitySetting() {
        return false;
    }

    /**
     * With nothing stored the window defaults to 23:00–7:00. In 12-hour format, hours above 12
     * take the pm unit and lose 12, so 23 shows as 11 pm and 7 as 7 am; 12 is 12 pm and 0 is 12 am.
     */
    private static String getTimingSaveElectricitySummary(Context context) {
        int fhour = mSpPowerManager.getInt(
                "timing_save_electricity_from_hour", 23);
        int fminute = mSpPowerManager.getInt(
                        "timing_save_electricity_from_minute", 0);
        int thour = mSpPowerManager.getInt(
                "timing_save_electricity_to_hour", 7);
        int tminute = mSpPowerManager.getInt(
                        "timing_save_electricity_to_minute", 0);
        StringBuilder builder = new StringBuilder();
        // The 24-hour string takes hours and minutes as stored, for example 23, 0, 7, 0 with the
        // defaults.
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            builder.append(context.getResources().getString(R.string.smart_time_header_summary_new_24, fhour, fminute, thour, tminute));
        } else { // 12
            String funit = "";
            String tunit = "";
            String am = context.getResources().getString(R.string.am_unit);
            String pm = context.getResources().getString(R.string.pm_unit);
            if (fhour > 12) {
                funit = pm;
                fhour = fhour - 12;
            } else {
                funit = fhour == 12 ? pm : am;
                fhour = fhour == 0 ? 12 : fhour;
            }
            if (thour > 12) {
                tunit = pm;
                thour = thour - 12;
            } else {
                tunit = thour == 12 ? pm : am;
                thour = thour == 0 ? 12 : thour;
            }
            builder.append(context.getResources().getString(R.string.smart_time_header_summary_new_12, fhour, fminute, funit, thour, tminute, tunit));
        }
        // Reads the same "powermanager" file through the application context. Modes 0 to 3 append
        // a mode name, and any other value adds nothing.
        int choosemode = HeartyServiceApp.getDefault().getSharedPreferences("powermanager", Context.MODE_PRIVATE).getInt("choosemode", 0);
        switch (choosemode) {
        case 0:
            builder.append(context.getString(R.string.long_standby_mode));
            break;
        case 1:
            builder.append(context.getString(R.string.general_mode));
            break;
        case 2:
            builder.append(context.getString(R.string.ultimate_mode));
            break;
        case 3:
            builder.append(context.getString(R.string.my_mode));
            break;
        default:
            break;
        }
        return builder.toString();
    }

    private static void setPowerSavingSetting(boolean value) {
        mSpPowerManager.edit().putBoolean("smart_low_switch", false).commit();
    }

    /**
     * Every adapter the framework sets is swapped for a HeaderAdapter over mHeaders. The given
     * adapter's items are copied only when mHeaders is null.
     */
    @Override
    public void setListAdapter(ListAdapter adapter) {
        if (mHeaders == null) {
            mHeaders = new ArrayList<Header>();
            for (int i = 0; i < adapter.getCount(); i++) {
                mHeaders.add((Header) adapter.getItem(i));
            }
        }
        super.setListAdapter(new HeaderAdapter(this, mHeaders));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Log.e("HeartyServiceSettings", "alex debug onTouch onListItemClick");
        HeaderViewHolder holder = (HeaderViewHolder) v.getTag();
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        super.onHeaderClick(header, position);
    }

    /**
     * Shows an information-only tip about auto-run whose single button just dismisses it.
     */
    private void autoRunTipDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater li = LayoutInflater.from(builder.getContext());
        Dialog dialog = builder.setTitle(R.string.auto_run_hs)
                .setMessage(R.string.hs_auto_run_tip)
                .setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Asks before turning auto-run off. Cancel puts the switch back on. Confirm applies isChecked
     * through AutoRunSwitch, records it in autoRunEnabled and notifies the adapter so rows rebind.
     */
    private void closeAutoRunDlg(final boolean isChecked, final CompoundButton buttonView) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.switch_off)
                .setMessage(R.string.hs_close_auto_run)
                .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        buttonView.setChecked(true);
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AutoRunSwitch.setAutoRun(HeartyServiceSettings.this, isChecked);
                        autoRunEnabled = isChecked;
                        // The cast holds because setListAdapter always installs a HeaderAdapter,
                        // which is an ArrayAdapter.
                        ArrayAdapter adapter = (ArrayAdapter) getListAdapter();
                        adapter.notifyDataSetChanged();
                    }

                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        onContentChanged();
    }
    
}
