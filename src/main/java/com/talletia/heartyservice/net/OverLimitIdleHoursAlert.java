/*
 * Shows a one-off warning dialog that data used during idle hours went over its limit, and the
 * activity exists only to host that dialog. The message is picked from whether the device has
 * several SIMs and from the "currentSim" intent extra. The cancel button and any cancel of the
 * dialog only finish the activity. The positive button first calls SwitchTools.setNetdate(0) and
 * then finishes it as well.
 */
package com.talletia.heartyservice.net;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.power.SwitchTools;
import com.talletia.mifavor.widget.ActivityZTE;

public class OverLimitIdleHoursAlert extends ActivityZTE{
 private SimManager mSimManager;
	
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
			// Set before super.onCreate so the flag already holds its value while the base
			// activity is being created.
			enableChangingStatusBar = false ;
	        super.onCreate(savedInstanceState);
	        // A missing extra gives 0, so on a multi-SIM device the first SIM's text is shown by
	        // default.
	        final int currentSim = getIntent().getIntExtra("currentSim", 0);
	        mSimManager = SimManager.getInstance();
	        String msg = null;
	        if (mSimManager.isMultiSim()) {  //双sim卡            	   	
	        	// Only 0 selects the first SIM's text; any other value, such as 1 or 2, falls to
	        	// the second SIM's text.
	        	if(currentSim == 0){  //sim1
	        		msg = getString(R.string.idle_hours_overlimit_alarm_sim0);        		
	        	}else{  //sim2
	        		msg = getString(R.string.idle_hours_overlimit_alarm_sim1);
	        	}
	        } else { //单sim卡
	        	 msg = getString(R.string.idle_hours_overlimit_alarm);
	        }
			
			
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(OverLimitIdleHoursAlert.this);
			dialogBuilder.setTitle(R.string.idle_hours_stats_alarm_title);
			dialogBuilder.setMessage(msg);
			dialogBuilder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									OverLimitIdleHoursAlert.this.finish();									
								}
							});
			dialogBuilder.setPositiveButton(R.string.disable_mobile_data,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The button is labelled as turning off mobile data; it passes 0 to
							// setNetdate before it closes the dialog and the activity.
							new SwitchTools(OverLimitIdleHoursAlert.this).setNetdate(0);
							dialog.dismiss();
							OverLimitIdleHoursAlert.this.finish();
						}
					});
			
			// Without this, backing out of the dialog would leave the empty host activity open
			// behind it.
			dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					OverLimitIdleHoursAlert.this.finish();
				}
			});
			
			AlertDialog dialog = dialogBuilder.show();
            // Styling is applied to the dialog object that show returned, so it takes effect on
            // the dialog already on screen.
            DialogActivity.setCustomAlertDialogStyle(dialog);
			// Taps outside don't finish the activity itself; the buttons or a cancel of the dialog do.
			setFinishOnTouchOutside(false);
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	    }


	    public void cancel(){
	        finish();
	}

	    /**
	     * Unlike cancel, this skips finish when the activity is already finishing.
	     */
	    public void dismiss(){
		if(!this.isFinishing())
	        	finish();		
	}
}
