/*
 * Shows permission decisions made for apps, merging rows with the same app, permission, decision
 * and day into one entry with a call count, and placing a date header above the first entry of
 * each day. Loading runs in LogTask: doInBackground reads all rows through PermissionLogsDBHelper,
 * groups them and sorts newest first, and onPostExecute hands the list to the adapter, which calls
 * back into updateViewInfo for each row. When PermUtils.supportCtaV2() holds, two switches appear:
 * one controls whether logs are kept and shown, and the other whether permission notices appear.
 * The first switch also reloads the list and shows or hides the clean button. The clean button
 * requests deletion of all logs and empties the adapter at once.
 */
package com.talletia.heartyservice.permission;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.refactor.PermUtils;
import com.talletia.heartyservice.permission.refactor.ZTEPermissionSettingUtils;
import com.talletia.mifavor.widget.ButtonZTE;
import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionLogsActivity extends AbstractHeartyActivity implements View.OnCreateContextMenuListener,
        CommonListAdapter.ListViewCallBacks {
    private static final String TAG = "PermissionLogsActivity";
    private CommonListAdapter mPermissionLogsAdapter = null;
    List<CommonListItem> listItems = new ArrayList<CommonListItem>();
    private ListView rvLogsList = null;
    private View mViewEmpty = null;
    private Application hsApp = HeartyServiceApp.getDefault();
    /**
     * Progress dialog shown while a LogTask runs; a new dialog is created for each load, and the
     * field points to the latest one.
     */
    private ProgressDialog mProgressDialog4 = null;
    private PackageManager pm;
    /**
     * Current loader. loadDatas replaces it and onDestroy cancels it.
     */
    private LogTask logTask;
    /**
     * Day key used both for grouping and for the date header; it holds month and day only.
     */
    private static final String DATA_FORMAT_STR = "MM/dd";
    /**
     * Clock time shown on every row.
     */
    private static final String TIME_FORMAT_STR = "HH:mm";
    private Context mContext;
    private SwitchZTE mEnablePermAccessLog;
    private ButtonZTE cleanButton;

        /**
         * Called from LogTask.onPreExecute on the main thread. loadDatas dismisses the previous
         * dialog before starting a new task, so overwriting the field here does not leave an
         * earlier dialog on screen.
         */
        private void showProgressBar() {
            mProgressDialog4 = new ProgressDialog(this);
            mProgressDialog4.setCancelable(true);
            mProgressDialog4.setCanceledOnTouchOutside(false);
            mProgressDialog4.setMessage(getString(R.string.load_wait));
            mProgressDialog4.show();
        }

    /**
     * Adapter callback for one row. When a row view is passed in, it is reused along with its
     * ViewHolder from the view's tag; otherwise the log row layout is inflated and a new holder is
     * stored in the tag.
     */
    @Override
    public View updateViewInfo(CommonListItem listItem, int position, View convertView,
            ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            convertView = inflater.inflate(R.layout.permission_list_item_log, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Items reach the adapter only through setItems in onPostExecute, with PermissionLog
        // objects built in getAllPermissionLogs.
        PermissionLog permissionLog = (PermissionLog) listItem;
        // set data for display
        try {
            // If the package is no longer installed, the package name and the default icon are
            // shown.
            ApplicationInfo mAppInfo = pm.getApplicationInfo(permissionLog.getPackageName(), 0);
            String appName = mAppInfo.loadLabel(pm).toString();

            viewHolder.mPackageName.setText(appName);
            viewHolder.mPackageIcon.setImageDrawable(mAppInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "get ApplicationInfo exception!");
            viewHolder.mPackageName.setText(permissionLog.getPackageName());
            viewHolder.mPackageIcon.setImageDrawable(pm.getDefaultActivityIcon());
        }

        viewHolder.mAction.setText(permissionLog.getAction());
        // The color follows the stored action text: the refuse string turns red and the grant
        // string turns green. Any other action text, such as the empty text given to unknown
        // types, sets no color here.
        if (permissionLog.getAction().equals(hsApp.getResources()
                .getString(R.string.action_refuse))) {
            viewHolder.mAction.setTextColor(hsApp.getResources()
                    .getColor(R.color.permisson_red));
        } else if (permissionLog.getAction().equals(hsApp.getResources()
                .getString(R.string.action_grant))) {
            viewHolder.mAction.setTextColor(hsApp.getResources()
                    .getColor(R.color.permisson_green));
        }

        // Appends the formatted call count to the permission label. For example, three merged rows
        // fill the action_times string with 3.
        viewHolder.mPermission.setText(permissionLog.getPermission() + hsApp.getResources()
                .getString(R.string.action_times, permissionLog.callTimes));

        // Only the first entry of each day in the newest-first order shows the day header, so one
        // header covers a run of rows.
        if(permissionLog.isIsFirstOfDay()){
            viewHolder.mLayoutDate.setVisibility(View.VISIBLE);
            viewHolder.mTimestamp.setText(permissionLog.getTimestamp());
        }else{
            viewHolder.mLayoutDate.setVisibility(View.GONE);
        }
        // The HH:mm time is taken from the date of the first cursor row that formed this group.
        viewHolder.handleTime.setText(TimeUtils.getDateForString(permissionLog.getDate(),TIME_FORMAT_STR));

        return convertView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_list_logs);
        mContext = this;
        initActionBar(hsApp.getResources().getString(R.string.tab_logs), null);
        pm = getPackageManager();
        rvLogsList = (ListView) findViewById(R.id.rvLogsList);
        mViewEmpty = findViewById(R.id.empty_layout);
        // clean button
        cleanButton = (ButtonZTE)findViewById(R.id.clean_record);
        cleanButton.setText(R.string.clean_permission_record);
        cleanButton.setClickable(true);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is requested through PermissionEventReceiver, and the adapter is
                // cleared right away rather than waiting for a reload.
                PermissionEventReceiver.sendDeleteAllPermissionLogsEvent();
                if (mPermissionLogsAdapter != null) {
                    mPermissionLogsAdapter.clear();
                }
            }
        });
        // The empty layout appears whenever the adapter has no items, including after a clear or
        // when logging is switched off.
        rvLogsList.setEmptyView(mViewEmpty);
        mPermissionLogsAdapter = new CommonListAdapter(this);
        mPermissionLogsAdapter.setListViewCallBacks(this);
        rvLogsList.setAdapter(mPermissionLogsAdapter);

        // Both switches exist only in this mode. Otherwise mEnablePermAccessLog stays null.
        if (PermUtils.supportCtaV2()) {
            initEnablePermAccessLogForCtaV2();
            initPermNoticeConfigForCtaV2();
        }
    }

    private void initEnablePermAccessLogForCtaV2() {
        findViewById(R.id.enable_log_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.enable_log_gap_view).setVisibility(View.VISIBLE);
        mEnablePermAccessLog = (SwitchZTE) findViewById(R.id.switch_button);
        // The switch starts from the stored setting, and onResume later reads that state back
        // through isChecked.
        boolean isEnablePermAccessLogChecked = ZTEPermissionSettingUtils
                .getInstance().getEnablePermAccessLog();

        mEnablePermAccessLog.setChecked(isEnablePermAccessLogChecked);
        mEnablePermAccessLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // The setting is saved before reloading. Turning logging off makes
                        // doInBackground return an empty list, which onPostExecute still applies
                        // in this mode, so the rows disappear.
                        Log.i(TAG, "xxx on checked changed isCheck = " + isChecked);
                        // save setting
                        ZTEPermissionSettingUtils.getInstance().setEnablePermAccessLog(isChecked);
                        // update ui
                        loadDatas(isChecked);
                        cleanButton.setVisibility(isChecked? View.VISIBLE : View.GONE);
                    }
        });
    }

    private void initPermNoticeConfigForCtaV2() {
        findViewById(R.id.perm_notice_layout).setVisibility(View.VISIBLE);
        SwitchZTE permNoticeSwitch =  (SwitchZTE)findViewById(R.id.perm_notice_switch_button);
        // The notice flag is read and written through PermissionSettingUtils, separately from the
        // logging switch.
        boolean isPermNoticeChecked =  PermissionSettingUtils.getShowPermNotice();

        permNoticeSwitch.setChecked(isPermNoticeChecked);
        permNoticeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i(TAG, "xxx on permNoticeSwitch checked changed isCheck = " + isChecked);
                // write settings
                PermissionSettingUtils.setShowPermNotice(isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Outside supportCtaV2 mode this stays false, but doInBackground reads the flag only in
        // that mode, so the full log still loads.
        boolean isPermAccessLogEnabled = false;
        if (PermUtils.supportCtaV2()) {
            if (mEnablePermAccessLog != null) {
                isPermAccessLogEnabled = mEnablePermAccessLog.isChecked();
            }
            Log.d(TAG, "log: isPermAccessLogEnabled = " + isPermAccessLogEnabled);
        }

        // Reloads on every resume, so entries recorded while the screen was away appear.
        loadDatas(isPermAccessLogEnabled);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the adapter makes any later onPostExecute skip setItems, and dismissing the
        // dialog keeps it from outliving the activity's window.
        if (mPermissionLogsAdapter != null) {
            mPermissionLogsAdapter.clear();
            mPermissionLogsAdapter = null;
        }
        if (mProgressDialog4 != null) {
            mProgressDialog4.dismiss();
            mProgressDialog4 = null;
        }
        // Cancelling with interruption stops a pending load; a cancelled AsyncTask runs
        // onCancelled instead of onPostExecute.
        if (logTask != null && !logTask.isCancelled()) {
            logTask.cancel(true);
            logTask = null;
        }
    }

    /**
     * An AsyncTask instance can execute only once, so each load needs a new LogTask. A task still
     * in use is cancelled first and its dialog dismissed, so only the newest task's result reaches
     * the adapter.
     */
    public void loadDatas(boolean enablePermAccessLog) {
        if (logTask == null) {
            logTask = new LogTask();
        } else {
            if (mProgressDialog4 != null) {
                mProgressDialog4.dismiss();
            }
            logTask.cancel(true);
            logTask = new LogTask();
        }
        logTask.execute(enablePermAccessLog);
    }

    private class LogTask extends AsyncTask<Boolean, Void, List<CommonListItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected List<CommonListItem> doInBackground(Boolean ...enablePermAccessLog) {
            // In supportCtaV2 mode, disabled logging returns an empty list without touching the
            // database.
            if (PermUtils.supportCtaV2()) {
                boolean isEnablePermAccessLog = enablePermAccessLog[0];
                Log.d(TAG, "xxx log: enablePermAccessLog = " + isEnablePermAccessLog);
                if (! isEnablePermAccessLog) {
                    return new ArrayList<>();
                }
            }
            // The cursor is closed here after parsing; getAllPermissionLogs only iterates over it.
            Cursor logsCursor = PermissionLogsDBHelper.getAllLogs();
            List<CommonListItem> logsList = getAllPermissionLogs(logsCursor);
            if (logsCursor != null) {
                logsCursor.close();
            }
            return logsList;
        }

        @Override
        protected void onPostExecute(List<CommonListItem> logsList) {
            if (mProgressDialog4 != null) {
                mProgressDialog4.dismiss();
            }

            // In supportCtaV2 mode any result, even an empty one, replaces the items. Otherwise an
            // empty result leaves the current items in place.
            if (PermUtils.supportCtaV2()) {
                if (mPermissionLogsAdapter != null) {
                    mPermissionLogsAdapter.setItems(logsList);
                }
            } else {
                if (StringUtils.hasChildren(logsList)) {
                    if (mPermissionLogsAdapter != null) {
                        mPermissionLogsAdapter.setItems(logsList);
                    }
                }
            }
        }
    }

    /**
     * Builds one entry per distinct group of package, permission, action and day. Example: three
     * rows of type 1 for the same app and permission on the same day give one refuse entry with
     * callTimes 3, because the constructor counts the first row and each of the two matches adds
     * 1. Types other than 0 and 1 get an empty action, which findLogByPackageAndPerm rejects, so
     * each such row stays a separate entry.
     */
    private List<CommonListItem> getAllPermissionLogs(Cursor logsCursor) {
        List<CommonListItem> logsList = new ArrayList<CommonListItem>();
        if (logsCursor != null) {
            try {
                while (logsCursor.moveToNext()) {
                    // Columns are looked up by name, so a missing column throws and ends the loop
                    // through the catch below.
                    String packageName = logsCursor.getString(logsCursor
                            .getColumnIndexOrThrow("pkg"));
                    String permission = logsCursor.getString(logsCursor
                            .getColumnIndexOrThrow("perm"));
                    int type = logsCursor.getInt(logsCursor
                            .getColumnIndexOrThrow("type"));

                    long date = logsCursor.getLong(logsCursor
                            .getColumnIndexOrThrow("date"));

                    String action = "";
                    if (type == PermissionLog.INTERCEPTED_NEW) {
                        action = hsApp.getResources().getString(R.string.action_refuse);
                    } else if (type == PermissionLog.ALLOWED) {
                        action = hsApp.getResources().getString(R.string.action_grant);
                    }

                    PermissionLog pl = findLogByPackageAndPerm(logsList, permission, action,getTimeStr(date),packageName);

                    if (pl == null) {
                        pl = new PermissionLog(packageName, permission, action,getTimeStr(date),date);
                        logsList.add(pl);
                    } else {
                        pl.callTimes++;
                    }
                    Log.d(TAG, "permissionLog= " + pl + " permission="
                            + permission);
                }
            } catch (Exception e) {
                // A failure while reading stops the loop, but rows gathered so far are kept and
                // still sorted below.
                Log.e(TAG, "get ApplicationInfo exception!");
            }
        }

        calculatePermissionLogListFirstOfDay(logsList);
        return logsList;
    }

    /**
     * Linear search over the entries gathered so far. Returns null for an empty list, or when the
     * permission, action or day text is empty.
     */
    private PermissionLog findLogByPackageAndPerm(List<CommonListItem> list, String permission,
            String action,String timestr,String packageName) {
        if (!StringUtils.hasChildren(list) || !StringUtils.hasText(permission) || !StringUtils.hasText(action)||!StringUtils.hasText(timestr)) {
            return null;
        }
        for (CommonListItem object : list) {
            PermissionLog log = (PermissionLog) object;

            if (action.equals(log.getAction())// action not change
                    && permission.equals(log.getOrgPermission())// permission
                                                                // not change
                    && timestr.equals(log.mTimestamp)//date not change
                    && packageName.equals(log.getPackageName())//pkg name not change
            ) {
                return log;
            }
        }
        return null;
    }

    /**
     * Sorts newest first by date, then marks the first entry of each day string. Example: entries
     * at 03/05 10:00, 03/05 09:00 and 03/04 23:00 are marked true, false and true.
     */
    private void calculatePermissionLogListFirstOfDay(List<CommonListItem> logsList) {
        if(logsList == null || logsList.size() == 0){
            return ;
        }
        Collections.sort(logsList, new Comparator<CommonListItem>(){
            public int compare(CommonListItem log1, CommonListItem log2) {
                // Descending order: the comparator returns 1 when log2 is newer, so later dates
                // come first.
                return ((PermissionLog)log2).getDate() > ((PermissionLog)log1).getDate() ? 1 :(((PermissionLog)log2).getDate() == ((PermissionLog)log1).getDate() ? 0 : -1);
            }
        });

        Set<String> dates = new HashSet<>();
        for (CommonListItem item: logsList) {
            PermissionLog log = (PermissionLog)item;
            if(dates.contains(log.getTimestamp())){
                log.setIsFirstOfDay(false);
            }else{
                dates.add(log.getTimestamp());
                log.setIsFirstOfDay(true);
            }
        }
        dates.clear();
    }

    /**
     * Keeps the row's child views in the row view's tag, so updateViewInfo can skip repeated
     * lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mPackageName;
        public TextView mPermission;
        public TextView mTimestamp;
        public ImageView mPackageIcon;
        public TextView mAction;
        TextView handleTime;
        public View mLayoutDate;

        public ViewHolder(View itemView) {
            super(itemView);

            mPackageIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            mPackageName = (TextView) itemView.findViewById(R.id.app_name);
            mPermission = (TextView) itemView.findViewById(R.id.permission);
            mAction = (TextView) itemView.findViewById(R.id.action_type);
            mTimestamp = (TextView) itemView.findViewById(R.id.date);
            handleTime = (TextView) itemView.findViewById(R.id.handle_time);
            mLayoutDate = itemView.findViewById(R.id.layout_date);
        }
    }

    /**
     * One merged group of log rows; the two type constants are compared with the database's type
     * column.
     */
    class PermissionLog extends CommonListItem {
        public static final int INTERCEPTED_NEW = 1;
        public static final int ALLOWED = 0;
        private String mPackageName;
        private String mPermission;
        private String orgPermission;
        private String mAction;
        private String mTimestamp;
        private int callTimes;
        private boolean mIsFirstOfDay;
        private long mDate;
        private int lastContactId = 0;

        @Override
        public String toString() {
            return "[mPackageName=" + mPackageName + " mPermission=" + mPermission + " mAction=" + mAction
                    + "]";
        }

        /**
         * callTimes starts at 0, so the increment counts the first row. mPermission holds the
         * display label looked up from the raw permission, while the raw value stays in
         * orgPermission for matching.
         */
        public PermissionLog(String pkgName,String permission,String action,String timestamp,long date) {
            mPackageName = pkgName;
            orgPermission = permission;
            mAction = action;
            mTimestamp = timestamp;//MM/dd
            mDate = date;
            callTimes++;
            mPermission  = ZTEPermissionSettingUtils.getInstance().getPermissionLabelByZTEAndSystem(orgPermission).toString();
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getPermission() {
            return mPermission;
        }

        public String getOrgPermission() {
            return orgPermission;
        }

        public String getAction() {
            return mAction;
        }

        public String getTimestamp() {
            return mTimestamp;
        }

        public boolean isIsFirstOfDay() {
            return mIsFirstOfDay;
        }

        public void setIsFirstOfDay(boolean isFirstOfDay) {
            this.mIsFirstOfDay = isFirstOfDay;
        }

        public long getDate() {
            return mDate;
        }

        public void setDate(long mDate) {
            this.mDate = mDate;
        }

    }

    /**
     * Joins the device's locale date and time formats with a space.
     */
    private String getOriginalTimeStr(long timeStamp) {
        Date dateValue = new Date(timeStamp);
        // Determine time format.
        final String mTime = DateFormat.getTimeFormat(mContext).format(dateValue);
        final String mDate = DateFormat.getDateFormat(mContext).format(dateValue);
        return mDate + " " + mTime;
    }

    /**
     * Day key for grouping and headers, for example 03/05.
     */
    private String getTimeStr(long timeStamp) {
        return TimeUtils.getDateForString(timeStamp, DATA_FORMAT_STR);
    }

    /**
     * Picks the largest positive unit of elapsed time. Example: 5400 seconds ago gives day 0 and
     * hour 1, so the hour string is filled with 1. When no unit is positive, as for less than a
     * second ago or a future time, the full date and time is returned.
     */
    private CharSequence getDisplayTimeStr(long timeStamp) {
        long curTimeStamp = Calendar.getInstance().getTimeInMillis();
        long between = (curTimeStamp - timeStamp) / 1000;// convert ms to s

        int day = (int) (between / (24 * 3600));
        int hour = (int) ((between - day * 24 * 3600) / 3600);
        int minute = (int) ((between - hour * 3600) / 60);
        int second = (int) (between - hour * 3600 - minute * 60);

        if (day > 0) {
            return getResources().getString(R.string.log_day_number, day + "");
        } else if (hour > 0) {
            return getResources().getString(R.string.log_hour_number, hour + "");
        } else if (minute > 0) {
            return getResources().getString(R.string.log_minute_number, minute + "");
        } else if (second > 0) {
            return getResources().getString(R.string.log_sec_number, second + "");
        } else {
            return getOriginalTimeStr(timeStamp);
        }
    }

}
