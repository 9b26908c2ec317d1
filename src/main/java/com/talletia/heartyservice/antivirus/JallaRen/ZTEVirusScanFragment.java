/*
 * Shows the antivirus screen: the virus database date, the last scan time and result, a reminder
 * to scan, and buttons to update the database or start a quick or full scan. onCreateView binds
 * the views, and onResume refreshes the database label and scan info from AntiVirusAdapter each
 * time the fragment comes back. The update button calls AntiVirusAdapter.updateDB, which reports
 * through mUpdateObserver; on CM builds a confirmation dialog may come first. The static fields
 * mIsUpdatingDB, mUpdateBtn and mActivityExist are shared by all instances, so the observer's
 * callbacks reach whichever fragment instance is live.
 */
package com.talletia.heartyservice.antivirus.JallaRen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.security.adapter.AntiVirusAdapter;
import com.jallaren.security.adapter.IUpdateObserver;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.NewCommonDialog;
import com.talletia.heartyservice.common.datatype.NewDialog;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ZTEVirusScanFragment extends Fragment {
    private static final String TAG = "ZTEVirusScanFragment";

    private TextView mVirusLib;
    private TextView mNeedScan;
    private TextView mScanTimeTextTip;
    private TextView mScanTimeText;
    private TextView mScanResultTextTip;
    private TextView mScanResultText;
    private TextView mNeedUpdate;

    /**
     * Static, so the update observer and onDestroy act on the same reference; onDestroy sets it to
     * null.
     */
    private static Button mUpdateBtn;
    private Button mQuickScanBtn;
    private Button mOverallScanBtn;
    private ListView mListView;
    private ArrayList<Boolean> mListData = new ArrayList<Boolean>();
    private View mFragmentView;
    private ZTEScanSettingAdapter mZTEScanSettingAdapter;
    private Context mContext;
    /**
     * Set while AntiVirusAdapter reports that an update is running. Being static, it lets a
     * fragment recreated mid-update start with its button disabled.
     */
    private static boolean mIsUpdatingDB = false;
    /**
     * True from onCreate until onDestroy. The observer checks it before touching mUpdateBtn, which
     * is null after onDestroy.
     */
    private static boolean mActivityExist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityExist = true;
        mContext = getActivity();
        // Adds one Boolean holding the cloud scan setting as read at creation time.
        mListData.add(Boolean.valueOf(AntiVirusAdapter.getOpenCloudScan(mContext)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewContainer = inflater.inflate(R.layout.virus_scan, container, false);
        findViews(viewContainer);
        return viewContainer;
    }

    private void findViews(View container) {
        mUpdateBtn = (Button) container.findViewById(R.id.update_btn);
        mUpdateBtn.setOnClickListener(mClickListener);

        // Applies any running update to the new button, so a view rebuilt during an update cannot
        // start a second one.
        if (mIsUpdatingDB) {
            mUpdateBtn.setEnabled(false);
        } else {
            mUpdateBtn.setEnabled(true);
        }
        mQuickScanBtn = (Button) container.findViewById(R.id.quick_scan_btn);
        mQuickScanBtn.setOnClickListener(mClickListener);
        mOverallScanBtn = (Button) container.findViewById(R.id.overall_scan_btn);
        mOverallScanBtn.setOnClickListener(mClickListener);
        mScanTimeTextTip = (TextView) container.findViewById(R.id.scan_time_tip);
        mScanTimeText = (TextView) container.findViewById(R.id.scan_time);
        mScanResultTextTip = (TextView) container.findViewById(R.id.scan_result_tip);
        mScanResultText = (TextView) container.findViewById(R.id.scan_result);
        mNeedScan = (TextView) container.findViewById(R.id.need_scan);
        // Hidden here and shown later only by showScanRemind when the last scan is a week old or
        // older.
        mNeedScan.setVisibility(View.GONE);
        mVirusLib = (TextView) container.findViewById(R.id.virus_lib_text);
        mNeedUpdate = (TextView) container.findViewById(R.id.need_update_text);
        mFragmentView = container.findViewById(R.id.FrameLayout_JallaRen);
        mFragmentView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true if either test holds: a newer version is available, or the current database is
     * 15 or more whole days old. The age comes from the first eight characters of the current
     * version, read as yyyyMMdd.
     */
    private boolean isVirusDBExpired() {
        String latest = AntiVirusAdapter.getLatestVirusDBVersion(mContext);
        String current = AntiVirusAdapter.getCurrentVirusDBVersion(mContext);
        boolean isKilled;
        // Compares the strings character by character, not as numbers, so this works only while
        // both versions use the same fixed-width digit form.
        if (latest.compareTo(current) > 0) {
            isKilled = true;
        } else {
            isKilled = false;
        }

        int year;
        int month;
        // Starts at 1 because the day is parsed last; if parsing fails, the day keeps this value
        // while year and month take the fallback.
        int day = 1;
        try {
            year = Integer.parseInt(current.substring(0, 4));
            month = Integer.parseInt(current.substring(4, 6));
            day = Integer.parseInt(current.substring(6, 8));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            // unparsable or short version: fall back to a fixed default date
            year = 2011;
            month = 8;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date();
        long quot = 0;
        try {
            Date endDate = dateFormat.parse(year + "/" + month + "/" + day);
            // Formatting today and parsing it back drops the time of day, so both dates are at
            // midnight and the difference divides into whole days. For example, a version dated 20
            // days back gives quot 20, which is 15 or more and marks the database as expired.
            Date endDate2 = dateFormat.parse(dateFormat.format(date));
            quot = endDate2.getTime() - endDate.getTime();
            quot = quot / 1000 / 60 / 60 / 24;
        } catch (ParseException e) {
            // On a parse failure quot stays 0, so only the version comparison decides the result.
            e.printStackTrace();
        }

        if (quot >= 15) {
            isKilled = true;
        }
        return isKilled;

    }

    private void checkAvLib() {
        if (!isVirusDBExpired() && AntiVirusAdapter.getUpdateAvLibFlag(mContext)) {
        }
        // Versions of eight or more characters are shown as dates, so "yyyymmddNN" shows as
        // "yyyy-mm-dd". Shorter versions are shown unchanged.
        String current = AntiVirusAdapter.getCurrentVirusDBVersion(mContext);
        if (current.length() >= 8) {
            String year = current.substring(0, 4);
            String month = current.substring(4, 6);
            String day = current.substring(6, 8);
            String displayVer = year + "-" + month + "-" + day;

            mVirusLib.setText(getString(R.string.virus_bd_time, displayVer));
            try {
                // java.util.Date(int, int, int) counts years from 1900 and months from 0, hence
                // the two subtractions.
                int y = Integer.parseInt(year) - 1900;
                int m = Integer.parseInt(month) - 1;
                int d = Integer.parseInt(day);
                Date now = new Date();

                // The interval is only logged. Any parse or date error is swallowed, so the label
                // set above still stands.
                long timeInterval = TimeUtils.getDaysBetween(new Date(y, m, d), now);
                Log.d("VirusScan", "jdoe debug y=" + y + " m=" + m + " d=" + d
                        + " Interval:" + timeInterval);
            } catch (Exception e) {
            }

        } else {
            mVirusLib.setText(getString(R.string.virus_bd_time, current));
        }
        // Whatever the version, the update prompt is hidden and the update button is shown.
        mNeedUpdate.setVisibility(View.GONE);
        mUpdateBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from ZTEVirusScanningActivity shows the new scan
        // time, result and reminder state.
        checkAvLib();
        setScanState();
        showScanRemind();
        HeartyServiceApp.getDefault().check(19);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivityExist = false;
        mUpdateBtn = null;
    }

    private IUpdateObserver mUpdateObserver = new IUpdateObserver() {
        @Override
        public void onStartUpdate() {
            // The button is disabled both here and in onClick, so it stays off for the whole
            // update.
            mIsUpdatingDB = true;
            mUpdateBtn.setEnabled(false);
        }

        @Override
        public void onFinished(int res) {
            mIsUpdatingDB = false;
            // A detached fragment has no activity, and getString cannot resolve resources then, so
            // no toast is shown. If the fragment has not been destroyed, the shared button is
            // still re-enabled.
            Activity activity = getActivity();
            if (activity == null) {
                Log.i(TAG, "AsyncTask return IUpdateObserver onFinished detach");
                if (mActivityExist) {
                    mUpdateBtn.setEnabled(true);
                }
                return;
            }
            // Result 1 means success, -1 failure, and 0 that the library is already current. Any
            // other code shows no toast but still re-enables the button.
            if (res == 1) {
                Toast.makeText(activity, getString(R.string.virus_update_success),
                        Toast.LENGTH_SHORT).show();
            } else if (res == -1) {
                Toast.makeText(activity, getString(R.string.virus_update_failure),
                        Toast.LENGTH_SHORT).show();
            } else if (res == 0) {
                Toast.makeText(activity, getString(R.string.is_last_virus_lib),
                        Toast.LENGTH_SHORT).show();

            }
            if (mActivityExist) {
                mUpdateBtn.setEnabled(true);
                // Re-reads the current database version so the label shows the newly installed
                // library.
                checkAvLib();
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mUpdateBtn == v) {
                // Disabled at once so repeated taps cannot queue several updates. Each path out of
                // the dialog re-enables it, either directly or through onFinished.
                mUpdateBtn.setEnabled(false);

                // The confirmation dialog appears only on CM builds, and only until the user ticks
                // "don't notice".
                if (XmlParseUtils.isCMVersion()) {
                    boolean doNotAlert = SettingUtils.getBooleanSetting(
                            mContext, "updatevirusdb_dont_notice", false);
                    if (!doNotAlert) {
                        final NewCommonDialog dialog = new NewCommonDialog(mContext,
                                R.style.new_dialog_style);
                        dialog.setContentView(R.layout.virus_update_dialog_layout);
                        NewDialog.setNewDialogWidth(mContext, dialog);

                        TextView textView = (TextView) dialog.findViewById(R.id.message);
                        textView.setText(R.string.virusdb_update_alert_message);
                        CheckBox cb = (CheckBox) dialog.findViewById(R.id.item_check);
                        // The setting is saved as soon as the box is toggled, even if the user
                        // then cancels the dialog.
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                SettingUtils.putBooleanSetting(
                                        mContext, "updatevirusdb_dont_notice",
                                        isChecked);
                            }
                        });
                        TextView title = (TextView) dialog.findViewById(R.id.title);
                        title.setText(R.string.update_virus_db_title);
                        Button cancleBtn = (Button) dialog.findViewById(R.id.dialog_button_cancel);
                        cancleBtn.setText(R.string.cancel);
                        Button sureBtn = (Button) dialog.findViewById(R.id.dialog_button_ok);
                        sureBtn.setText(R.string.ok);
                        sureBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(mContext,
                                        getString(R.string.virus_update_start), Toast.LENGTH_SHORT)
                                        .show();
                                // The button stays disabled here; mUpdateObserver.onFinished
                                // re-enables it when the update ends.
                                AntiVirusAdapter.updateDB(mContext, mUpdateObserver);
                                dialog.dismiss();
                            }
                        });
                        cancleBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                mUpdateBtn.setEnabled(true);
                            }
                        });
                        // Tapping outside does nothing. A back press still cancels the dialog, and
                        // the listener below then re-enables the button.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface d) {
                                mUpdateBtn.setEnabled(true);
                            }
                        });
                        dialog.show();

                        // Returns so the update starts only from the dialog's OK button, not a
                        // second time below.
                        return;
                    }
                }

                Toast.makeText(mContext, getString(R.string.virus_update_start), Toast.LENGTH_SHORT)
                        .show();
                // Reached when the build is not CM or the user chose not to see the dialog.
                AntiVirusAdapter.updateDB(mContext, mUpdateObserver);
            } else if (mQuickScanBtn == v) {
                // Has no "type" extra, unlike the full scan below, which passes type 1 to the same
                // activity.
                Intent quickScanIntent = new Intent(mContext, ZTEVirusScanningActivity.class);

                startActivity(quickScanIntent);
            } else if (mOverallScanBtn == v) {
                Intent fullScanIntent = new Intent(mContext, ZTEVirusScanningActivity.class);
                fullScanIntent.putExtra("type", 1);
                startActivity(fullScanIntent);
            }
        }
    };

    private void showScanRemind() {
        mNeedScan.setVisibility(View.GONE);
        long t = AntiVirusAdapter.getLastScanTimeLong(mContext, 0);
        // A stored time of 0 means no scan has been recorded, so no reminder shows. The week is
        // 604,800,000 ms, which fits in an int, and is added to the long time. For example, a scan
        // 8 days ago makes the sum less than or equal to now and shows the reminder.
        if (t != 0 && 1000 * 60 * 60 * 24 * 7 + t <= System.currentTimeMillis()) {
            mNeedScan.setVisibility(View.VISIBLE);
        } else {
            mNeedScan.setVisibility(View.GONE);
        }
    }

    private void setScanState() {
        String lasttime = AntiVirusAdapter.getLastScanTime(mContext, "");
        // An empty string means no scan time is stored. INVISIBLE hides the two labels but keeps
        // their space in the layout.
        if (lasttime.equals("")) {
            mScanTimeTextTip.setVisibility(View.INVISIBLE);
            mScanTimeText.setVisibility(View.INVISIBLE);
        } else {
            mScanTimeTextTip.setVisibility(View.VISIBLE);
            mScanTimeText.setVisibility(View.VISIBLE);
            // Fills the format argument with an empty string so the tip shows only its fixed text,
            // and the time goes in the separate TextView.
            mScanTimeTextTip.setText(mContext.getString(R.string.last_scan_time, ""));
            mScanTimeText.setText(lasttime);
        }
        mScanResultText.setText(AntiVirusAdapter.getLastScanResult(mContext));
        AntiVirusAdapter.checkHasVirus(mContext);
    }
}
