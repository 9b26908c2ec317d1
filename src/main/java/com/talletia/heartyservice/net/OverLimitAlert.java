/*
 * Shows a dialog when today's traffic for a SIM is over its daily limit and offers to turn mobile
 * data off. onCreate reads msim_id and asks getOverLimitValue for the overage; if there is none,
 * it finishes at once. Otherwise it builds a message with the amount formatted by
 * getOverLimitString. Both buttons and the dismiss listener finish the activity.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SwitchTools;
import com.talletia.mifavor.widget.ActivityHTS;
import com.talletia.mifavor.widget.AlertDialog;

import java.text.DecimalFormat;

public class OverLimitAlert extends ActivityHTS {
	private static final String LOG_TAG = "CleanAppAlert";
	private ConnectivityManager mConnService;
    /**
     * Stays -1 when the intent has no msim_id extra; it decides which message text is used.
     */
    private int  simId = -1;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mConnService = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    simId = getIntent().getIntExtra("msim_id", -1);
        double overLimitValue = getOverLimitValue();
        if (overLimitValue <= 0) {
            Log.e("OverLimitAlert", "jdoe test2 finish");
            finish();
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.day_stats_alarm_title);
        // Positive SIM ids use the sim1 message, 0 uses the sim0 message, and -1 or any other
        // negative uses the generic one.
        if (simId > 0)
        {
            alertDialog.setMessage(getString(R.string.day_overlimit_alarm_sim1, getOverLimitString(overLimitValue)));
        }
        else if (simId == 0)
        {
            alertDialog.setMessage(getString(R.string.day_overlimit_alarm_sim0, getOverLimitString(overLimitValue)));
        }
        else {
            alertDialog.setMessage(getString(R.string.day_overlimit_alarm, getOverLimitString(overLimitValue)));
        }
        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialog.setPositiveButton(R.string.disable_mobile_data,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                           new SwitchTools(OverLimitAlert.this).setNetdate(0);
                           dialog.dismiss();
                           finish();
                }
             });
        AlertDialog dialog = alertDialog.show();
        // Closing the dialog by any other means, such as back, also ends the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        setFinishOnTouchOutside(false);
	}
	
	private String getOverLimitString(double overLimitValue) {
        DecimalFormat df = new DecimalFormat("###.##M");
        DecimalFormat dfG = new DecimalFormat("###.##G");
        String overLimitStr;
        // Values above 900 are shown in G after dividing by 1024, values above 0.01 in M, and
        // anything else as 0.01M; for example, 1536 gives 1.5G and 200 gives 200M.
        if(overLimitValue>900){
            overLimitStr=dfG.format(overLimitValue/1024).toString();
        }else if (overLimitValue>0.01){
            overLimitStr = df.format(overLimitValue).toString();
        }else{
            overLimitStr = df.format(0.01).toString();
        }
        return overLimitStr;
    }
    
    private double getOverLimitValue(){
        NetTrafficUtils netTrafficUtils = NetTrafficUtils.getInstance(this);
        long thresholdMonth = netTrafficUtils.getTrafficMonthThreshold(simId);
        long thresholdDay = netTrafficUtils.getTrafficDayThreshold(simId);
        // With neither limit set there is nothing to exceed, and returning 0 makes onCreate
        // finish.
        if(thresholdMonth == 0 && thresholdDay == 0){
            return 0;
        }
        double trafficTodayUsed = netTrafficUtils.getTrafficTodayUsed(simId);
        double dayThresholdStats;
        if(thresholdDay == 0){
            // no daily limit set: spread the monthly limit over 30 days
            dayThresholdStats = netTrafficUtils.getDivisionValue(thresholdMonth, 30.0);
        } else {
            dayThresholdStats = thresholdDay;
        }
        // Only the amount above the daily figure is returned. For example, if getDivisionValue
        // gives 100 for a monthly limit of 3000, then 130 used today returns 30.
        if(trafficTodayUsed > dayThresholdStats){
            return trafficTodayUsed - dayThresholdStats;
        }
        return 0;
        
    }
    
    public void cancel() {
        finish();
    }
    
    public void dismiss() {
        // Avoids calling finish again once the activity is already finishing.
        if (!this.isFinishing())  {
            finish();
        }
    }
}
