/*
 * Shows a dialog saying mobile data is off. The ALERT_TYPE extra picks the daily or monthly
 * message, and creating the activity calls SwitchTools.setNetdate(0) before the dialog appears.
 * The enable button calls setNetdate(1), and both buttons send a tracking event labelled with the
 * SIM's package type before finishing. The dialog ignores Back and outside touches, so only its
 * buttons close it.
 */
package com.talletia.heartyservice.net;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.utils.SwitchTools;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.mifavor.widget.AlertDialog;

public class OverLimitMonthAlertActivity extends Activity {
    private static final String TAG = "OverLimitMonthAlertActivity";
    /**
     * Values for the ALERT_TYPE extra; any value other than DAY_TYPE gets the monthly message.
     */
    public static final int DAY_TYPE = 0, MONTH_TYPE = 1;
    private int type = MONTH_TYPE;
    public static final String ALERT_TYPE = "ALERT_TYPE";
    private AlertDialog mDialog = null;
    private int selectPackageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra falls back to MONTH_TYPE.
            type = intent.getIntExtra(ALERT_TYPE, MONTH_TYPE);
        }

        int mCurrentSim = SimManager.getInstance().getDataSim();
        // Read once here so sendTrackEvent can label each event by package type.
        selectPackageType = NetTrafficSettingDatas.getInstance(this).getPackageType(mCurrentSim);

        SwitchTools switchTools = new SwitchTools(this);
        // Called on every creation, before the dialog is shown, so the dialog reports a state that
        // has already been applied.
        switchTools.setNetdate(0);
        mDialog = getDialog();
        mDialog.show();
    }

    private AlertDialog getDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.data_is_off_title);
        if (type == DAY_TYPE) {
            builder.setMessage(R.string.over_limit_day_alert_dialog_message);
        } else {
            builder.setMessage(R.string.over_limit_month_alert_dialog_message);
        }

        builder.setNegativeButton(R.string.over_limit_month_alert_dialog_enable_data,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendTrackEvent("SE_flow_limit_ignore");
                        SwitchTools switchTools = new SwitchTools(OverLimitMonthAlertActivity.this);
                        switchTools.setNetdate(1);
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendTrackEvent("SE_flow_limit_closed");
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        // Returning true for Back consumes it, so Back never closes the dialog; other keys pass
        // through.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Together with the Back handling, this leaves the two buttons as the only way to close
        // the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Package type 0 maps to "daily", 1 to "monthly", 2 to "unlimited", and any other type to an
     * empty label. The local type hides the field of the same name.
     */
    private void sendTrackEvent(String event) {
        String type = "";
        switch (selectPackageType) {
            case 0:
                type = "daily";
                break;
            case 1:
                type = "monthly";
                break;
            case 2:
                type = "unlimited";
                break;
            default:
                break;
        }
        Bundle params = new Bundle();
        params.putString("event_type", type);
        ZteTrackManager.getInstance().sendEvent(event, params);
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps the window from outliving the destroyed
        // activity.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }
}
