/*
 * Shows a one-shot dialog about the current data SIM's monthly usage, or finishes at once when
 * usage has not passed the warn level. onCreate reads the package type, then uses
 * getOverLimitValue as a gate and getMonthUsedExceed to pick between an over-limit dialog and a
 * warn-percentage reminder. Only the over-limit dialog schedules DISMISS_DIALOG on mHandler, which
 * closes it after 60 seconds and passes 0 to setNetdate. Every button handler removes that pending
 * message. When the "not this month" checkbox is ticked on dismiss, setNotAlert stores a
 * year-month key under the package type's store.
 */
package com.talletia.heartyservice.net;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.SwitchTools;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.CheckBoxZTE;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * This activity uses an AlertDialog to display the monthly data use reminder
 * or the over-limit warning for the current data SIM.
 */
public class OverLimitMonthAlert extends Activity {
    private static final String LOG_TAG = "CleanAppAlert";
    private static final String TAG = "OverLimitMonthAlert";
    private ConnectivityManager mConnService;
    /**
     * Index of the data SIM, set in onCreate before any helper runs; every helper reads this field
     * rather than a parameter, so they give meaningful results only after that assignment.
     */
    private int simId = -1;
    /**
     * Stays null when onCreate finishes early, which is why onDestroy checks for null before
     * dismissing.
     */
    AlertDialog mDialog = null;

    private static final int DISMISS_DIALOG = 1;

    /**
     * Runs on the thread that builds the activity, so the delayed dismiss message touches mDialog
     * on that same thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_DIALOG:
                    Log.e("jdoe", "setNetdate(0) 333");
                    // The timed-out dialog passes 0 to setNetdate, the same value as the
                    // disable-data button. Dismissing mDialog then runs its dismiss listener,
                    // which saves the checkbox choice before finish is called again here.
                    new SwitchTools(OverLimitMonthAlert.this).setNetdate(0);
                    mDialog.dismiss();
                    finish();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        final int selectPackageType;
        double monthUsedExceed = 0.0;

        mConnService = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        View alertContent = getLayoutInflater().inflate(
                R.layout.over_limit_alert, null);
        final TextView message = (TextView) alertContent
                .findViewById(R.id.message);

        final CheckBoxZTE checkBox = (CheckBoxZTE) alertContent
                .findViewById(R.id.not_alert_this_month);
        ThemeUtils.getCurrentThemeColor();

        simId = SimManager.getInstance().getDataSim();
        // The package type selects which store the helpers below read from; any value other than 1
        // or 2 makes every helper see a zero threshold.
        selectPackageType = NetTrafficSettingDatas.getInstance(this).getPackageType(simId);
        double mLimitValue = getOverLimitValue(selectPackageType);
        // A non-positive result means usage is at or under the warn level, or no threshold is set,
        // so no dialog is shown.
        if (mLimitValue <= 0) {
            finish();
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Unlike the gate above, this compares usage with the full threshold plus bag. With
        // threshold 1000, bag 0 and warn percent 80, usage 850 passes the gate but yields -150
        // here, giving the reminder; usage 1100 yields 100, giving the over-limit dialog.
        monthUsedExceed = getMonthUsedExceed(selectPackageType);
        Log.i(TAG, "onCreate___monthUsedExceed=" + monthUsedExceed + "___simId=" + simId);
        builder.setView(alertContent);

        builder.setNegativeButton(R.string.ignore,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancels the pending auto-dismiss so it cannot fire after this activity
                        // has finished.
                        mHandler.removeMessages(DISMISS_DIALOG);
                        finish();
                    }
                });

        builder.setPositiveButton(R.string.disable_mobile_data,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SwitchTools switchTools = new SwitchTools(
                                OverLimitMonthAlert.this);
                        switchTools.setNetdate(0);
                        dialog.dismiss();
                        mHandler.removeMessages(DISMISS_DIALOG);
                        finish();
                    }
                });

        if (monthUsedExceed > 0) {
            final int alertType;
            // The policy value decides both the alert type recorded by the checkbox and which
            // title, text and buttons the over-limit dialog gets.
            int netoverPolicy = NetTrafficSettingDatas.getInstance(this).getNetOverPolicy(simId);
            if (netoverPolicy == 102) {
                alertType = NetTrafficUtils.NOT_ALERT_THIS_MONTH_TURN_OFF;
            } else {
                alertType = NetTrafficUtils.NOT_ALERT_THIS_MONTH_EXCEED;
            }
            if (netoverPolicy == 102) {
                builder.setTitle(R.string.data_is_off_title);

                // In multi-SIM mode the text names the SIM in parentheses, using the second SIM's
                // title for any simId above 0; single-SIM text gets an empty string in that slot.
                if (SimManager.getInstance().isMultiSim()) {
                    if (simId > 0) {
                        String sim1Title = getString(R.string.sim1_title);
                        message.setText(getString(R.string.data_is_off_message, "(" + sim1Title + ")"));
                    } else {
                        String sim0Title = getString(R.string.sim0_title);
                        message.setText(getString(R.string.data_is_off_message, "(" + sim0Title + ")"));
                    }
                } else {
                    message.setText(getString(R.string.data_is_off_message, ""));
                }

                SwitchTools switchTools = new SwitchTools(this);
                // This branch passes 0 to setNetdate as soon as the dialog is built, before the
                // user chooses; the turn_on button below passes 1 instead.
                switchTools.setNetdate(0);
                builder.setNegativeButton(R.string.turn_on,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SwitchTools switchTools = new SwitchTools(
                                        OverLimitMonthAlert.this);
                                switchTools.setNetdate(1);
                                dialog.dismiss();
                                mHandler.removeMessages(DISMISS_DIALOG);
                                finish();
                            }
                        });

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mHandler.removeMessages(DISMISS_DIALOG);
                        finish();
                    }
                });
            } else {
                builder.setTitle(R.string.data_use_exceeds_limit_title);

                if (SimManager.getInstance().isMultiSim()) {
                    if (simId > 0) {
                        String sim1Title = getString(R.string.sim1_title);
                        message.setText(getString(R.string.data_use_exceeds_limit_message,
                                "(" + sim1Title + ")"));
                    } else {
                        String sim0Title = getString(R.string.sim0_title);
                        message.setText(getString(R.string.data_use_exceeds_limit_message,
                                "(" + sim0Title + ")"));
                    }
                } else {
                    message.setText(getString(R.string.data_use_exceeds_limit_message, ""));
                }
            }
            mDialog = builder.show();
            // The listener is set after show(), so it covers every way the dialog closes,
            // including the timed dismiss and onDestroy.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mHandler.removeMessages(DISMISS_DIALOG);
                    if (checkBox.isChecked()) {
                        Calendar calendar = Calendar.getInstance();
                        int thisYear = calendar.get(Calendar.YEAR);
                        int thisMonth = calendar.get(Calendar.MONTH);
                        // The key packs year and Calendar's zero-based month into one int, for
                        // example Y*100+0 for January and Y*100+11 for December, so keys from
                        // different months of one year never collide.
                        int thisDate = thisYear * 100 + thisMonth;
                        setNotAlert(selectPackageType, simId, thisDate, alertType);

                    }
                    finish();
                }
            });

            // Auto-dismiss after 60 seconds; the reminder branch below schedules nothing, so its
            // dismiss listener has no message to remove.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(DISMISS_DIALOG), 60 * 1000);
        } else {
            builder.setTitle(R.string.monthly_data_use_reminder_title);
            // A stored percent of 0 is kept as 0 and only -1 is replaced.
            int monthFlowpct = getPercent(selectPackageType);
            // a warn percent of -1 means unset, so 90% is used
            if (-1 == monthFlowpct) {
                monthFlowpct = 90;
            }
            double monthThreshold = getThreshold(selectPackageType);
            // A threshold of exactly -1 is shown as a zero data amount rather than a negative one.
            if (-1 == monthThreshold) {
                monthThreshold = 0;
            }
            // The displayed amount is percent times threshold-plus-bag over 100; for example,
            // percent 90 and threshold 500 with no bag pass 450 to getTrafficDisplayString.
            String dataNum = NetTrafficUtils.getInstance(HeartyServiceApp.getDefault()).getTrafficDisplayString(
                    monthFlowpct * monthThreshold / 100);
            String pctString = HeartyServiceApp.getDefault().getString(R.string.percent_unit);
            if (SimManager.getInstance().isMultiSim()) {
                if (simId > 0) {
                    String sim1Title = getString(R.string.sim1_title);
                    message.setText(getString(R.string.monthly_data_use_reminder_message, "(" + sim1Title + ")",
                            monthFlowpct, pctString, dataNum));
                } else {
                    String sim0Title = getString(R.string.sim0_title);
                    message.setText(getString(R.string.monthly_data_use_reminder_message, "(" + sim0Title + ")",
                            monthFlowpct, pctString, dataNum));
                }
            } else {
                message.setText(getString(R.string.monthly_data_use_reminder_message, "", monthFlowpct, pctString,
                        dataNum));
            }

            mDialog = builder.show();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (checkBox.isChecked()) {
                        Calendar calendar = Calendar.getInstance();
                        int thisYear = calendar.get(Calendar.YEAR);
                        int thisMonth = calendar.get(Calendar.MONTH);
                        int thisDate = thisYear * 100 + thisMonth;
                        setNotAlert(selectPackageType, simId, thisDate, NetTrafficUtils.NOT_ALERT_THIS_MONTH_REMENDER);
                    }
                    finish();
                }
            });
        }

        // Prevent it to get closed when the user touches outside the alertSheet
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy____mDialog=" + mDialog);
        // Dismissing here fires the dismiss listener, so a ticked checkbox is still recorded when
        // the activity is destroyed while the dialog is open.
        if (mDialog != null && mDialog.isShowing()) {
            mHandler.removeMessages(DISMISS_DIALOG);
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    private String getOverLimitString(double mLimitValue) {
        DecimalFormat df = new DecimalFormat("###.##M");
        DecimalFormat dfG = new DecimalFormat("###.##G");
        String valueString;

        if (mLimitValue > 900) {
            valueString = dfG.format(mLimitValue / 1024).toString();
        } else if (mLimitValue > 0.01) {
            valueString = df.format(mLimitValue).toString();
        } else {
            valueString = df.format(0.01).toString();
        }

        return valueString;
    }

    /**
     * Returns the package's threshold plus its refueling bag; for package types other than 1 or 2
     * both stay 0, so the result is 0.
     */
    private double getThreshold(int selectPackageType) {
        double monthThreshold = 0;
        double tempBag = 0;
        NetTrafficUtils mNetTrafficUtils = NetTrafficUtils.getInstance(this);
        NetTrafficSettingDatas mNetSettingDatas = NetTrafficSettingDatas.getInstance(this);

        switch (selectPackageType) {
            case 1:
                monthThreshold = mNetTrafficUtils.getTrafficMonthThreshold(simId);
                tempBag = mNetSettingDatas.getMonthRefuelingBag(simId);
                break;
            case 2:
                monthThreshold = mNetSettingDatas.getNolimitThreshold(simId);
                tempBag = mNetSettingDatas.getNoLimitRefuelingBag(simId);
                break;
            default:
                break;
        }
        monthThreshold = monthThreshold + tempBag;

        return monthThreshold;
    }

    /**
     * Returns the stored warn percent for the package type, or 0 for other types; the caller maps
     * -1 to 90.
     */
    private int getPercent(int selectPackageType) {
        int monthFlowpct = 0;
        NetTrafficSettingDatas mNetSettingDatas = NetTrafficSettingDatas.getInstance(this);
        switch (selectPackageType) {
            case 1:
                monthFlowpct = mNetSettingDatas.getMonthFlowWarnPct(simId);
                break;
            case 2:
                monthFlowpct = mNetSettingDatas.getNoLimitMonthFlowWarnPct(simId);
                break;
            default:
                break;
        }

        return monthFlowpct;
    }

    /**
     * Computes how far usage has gone past the warn level, where the warn level is the percentage
     * of the threshold plus the bag; the bag itself is added after the percentage is applied, not
     * scaled by it.
     */
    private double getOverLimitValue(int selectPackageType) {
        Log.d(LOG_TAG, "getOverLimitValue selectPackageType = " + selectPackageType);
        double monthUsedExceed = 0;
        double monthUsed = 0;
        double monthThreshold = 0;
        int monthFlowpct = 0;
        double tempBag = 0;
        NetTrafficUtils mNetTrafficUtils = NetTrafficUtils.getInstance(this);
        NetTrafficSettingDatas mNetSettingDatas = NetTrafficSettingDatas.getInstance(this);
        // Usage is read for every package type, but with no matching case the threshold stays 0
        // and the result is 0 regardless of usage.
        monthUsed = mNetTrafficUtils.getTrafficMonthUsed(simId);

        switch (selectPackageType) {
            case 1:
                monthThreshold = mNetTrafficUtils.getTrafficMonthThreshold(simId);
                monthFlowpct = mNetSettingDatas.getMonthFlowWarnPct(simId);
                tempBag = mNetSettingDatas.getMonthRefuelingBag(simId);
                break;
            case 2:
                monthThreshold = mNetSettingDatas.getNolimitThreshold(simId);
                monthFlowpct = mNetSettingDatas.getNoLimitMonthFlowWarnPct(simId);
                tempBag = mNetSettingDatas.getNoLimitRefuelingBag(simId);
                break;
            default:
                break;
        }

        // A zero threshold means no limit is configured, so nothing counts as exceeded.
        if (0 == monthThreshold) {
            Log.d(LOG_TAG, "asmith debug OverLimit monthThreshold == 0");
            monthUsedExceed = 0;
        } else {
            double monthThresholdStats = 0;

            // a warn percent of -1 means unset, so 90% is used
            if (-1 == monthFlowpct) {
                // getDivisionValue is given threshold times the percent and 100 as the divisor, so
                // the default 90 stands in for an unset percent of -1.
                monthThresholdStats = mNetTrafficUtils.getDivisionValue(
                        monthThreshold * 90.0, 100);
            } else {
                monthThresholdStats = mNetTrafficUtils.getDivisionValue(monthThreshold * monthFlowpct, 100);
            }
            monthThresholdStats += tempBag;

            Log.d(LOG_TAG, "asmith debug OverLimit monthUsed:" + monthUsed + " monthThresholdStats:"
                    + monthThresholdStats);

            // Clamped at 0, so the result is never negative and onCreate's check for values of 0
            // or less only catches the not-exceeded and no-threshold cases.
            if (monthUsed > monthThresholdStats) {
                monthUsedExceed = monthUsed - monthThresholdStats;
            } else {
                monthUsedExceed = 0;
            }
        }

        return monthUsedExceed;
    }

    /**
     * Routes the year-month key to the store that matches the package type; other types are
     * silently not recorded, so the alert can reappear the same month.
     */
    private void setNotAlert(int selectPackageType, int simId, int yearMonth, int alertType) {

        switch (selectPackageType) {
            case 1:

                NetTrafficUtils.setNotAlertThisMonth(simId, yearMonth, alertType);

                break;
            case 2:

                NetTrafficUtils.setNoLimitNotAlertThisMonth(simId, yearMonth, alertType);

                break;
            default:

                // do nothing for other packageType now

                break;
        }
    }

    /**
     * Unlike getOverLimitValue, this applies no warn percentage and no clamping: usage 1100
     * against threshold 1000 plus bag 200 gives -100, and a negative or zero result sends onCreate
     * to the reminder branch.
     */
    private double getMonthUsedExceed(int selectPackageType) {

        NetTrafficUtils mNetTrafficUtils = NetTrafficUtils.getInstance(this);
        NetTrafficSettingDatas mNetSettingDatas = NetTrafficSettingDatas.getInstance(this);

        double monthUsedExceed = 0;
        double monthUsed = 0;
        double monthThreshold = 0;

        double tempBag = 0;

        monthUsed = mNetTrafficUtils.getTrafficMonthUsed(simId);

        switch (selectPackageType) {
            case 1:

                monthThreshold = mNetTrafficUtils.getTrafficMonthThreshold(simId);

                tempBag = mNetSettingDatas.getMonthRefuelingBag(simId);

                break;
            case 2:

                monthThreshold = mNetSettingDatas.getNolimitThreshold(simId);
                tempBag = mNetSettingDatas.getNoLimitRefuelingBag(simId);

                break;
            default:

                // do nothing for other packageType now

                break;
        }
        monthThreshold = monthThreshold + tempBag;
        Log.d(TAG, "threshold-->" + monthThreshold);
        // For unknown package types the threshold is 0, so the result equals the full usage.
        monthUsedExceed = monthUsed - monthThreshold;

        return monthUsedExceed;
    }

    private double getRemainValue() {
        double remainValue = 0;
        NetTrafficUtils mNetTrafficUtils = NetTrafficUtils
                .getInstance(this);
        NetTrafficSettingDatas
                .getInstance(this);

        long monthThreshold = mNetTrafficUtils
                .getTrafficMonthThreshold(simId);
        if (0 == monthThreshold) {
            remainValue = 0;
            return remainValue;
        }
        double monthUsed = mNetTrafficUtils.getTrafficMonthUsed(simId);
        Log.e("jdoe", "getRemainValue____monthThreshold=" + monthThreshold + "___monthUsed=" + monthUsed);
        if (monthUsed > monthThreshold) {
            remainValue = monthUsed - monthThreshold;
        } else {
            remainValue = monthThreshold - monthUsed;
        }
        return remainValue;
    }

    /**
     * finish the activity
     */
    public void cancel() {
        finish();
    }

    /**
     * finish the activity unless it is already finishing
     */
    public void dismiss() {
        if (!isFinishing()) {
            finish();
        }
    }
}
