/*
 * Shows how much internal and external storage is used, with two progress bars that fill up in an
 * animation, and opens other screens through intents when its entries are tapped. Each resume
 * reads sizes through SDUtils in megabytes, sets each bar's maximum and target, and starts the
 * animation. startAnim works out the step sizes, then nextLevel moves both bars one step and posts
 * itself again through mHandler until both reach their targets. onPause removes the pending step
 * so no posts stay queued while the screen is hidden.
 */
package com.talletia.heartyservice.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.SoftwareMoveActivity;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;

import java.math.BigDecimal;

public class SoftWareActivity extends Activity implements
		View.OnClickListener {
	
	static final String TAG = "SoftWareActivity";
	private View defaultProgress;
	private View installPackage;
	private View versionUpdate;
	private View dataBackup;
	private int intercepted_phone_num = 0;
	private int intercepted_phone_msg = 0;
	private int privacy_msg_num = 0;
	private int privacy_calllog_num = 0;	
	private Intent batteryIntent = null;
	private View phoneSpeeding;
	private TextView storageTotal;   
	private TextView extStorageTotal;
	private ProgressBar storageBar;
	private ProgressBar extStorageBar;
	private View installedSofrware;
	private View moveApp;
	private View softSubLayout;
	/**
	 * The used amount is spread over about this many steps; startAnim can raise the step size and
	 * so finish in fewer steps.
	 */
	private static final int LEVEL = 80;
	private static final int NEXT_LEVEL = 0;
	/**
	 * Base delay in milliseconds between steps; nextLevel scales it by a factor between 0.2 and 1.
	 */
	private static final long DELAY = 50;
	private int max1 = 0;
	private int max2 = 0;
	private int progress1 = 0;
	private int progress2 = 0;
	private int currentLevel1 = 0;
	private int currentLevel2 = 0;
	private int delta1 = 0;
	private int delta2 = 0;
	
		
	/**
	 * Runs nextLevel on the main thread for each NEXT_LEVEL message; because nextLevel posts the
	 * next message itself, this forms the animation loop.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEXT_LEVEL:
				nextLevel();
				break;
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.software_page);
        eventInit();		
		initActionBar(getString(R.string.software_label), null);
    }
	
    protected void initActionBar(String title, Drawable icon) {
        android.app.ActionBar bar = getActionBar();
        bar.setTitle(title);
        bar.setIcon(icon);
        bar.setNavigationMode(8);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
    }
	
	protected void onResume() {
		super.onResume();	
		
		// Runs here and not in onCreate, so the figures refresh and the bars refill from zero each
		// time the screen comes back.
		updateStorageInfo();
	}
	protected void onPause() {
		super.onPause();
		stopAnim();
	};
    
    private void eventInit()
    {		
		softSubLayout = findViewById(R.id.software_sub_layout);

		 installedSofrware = findViewById(R.id.sub_installed_sofrware);
          installedSofrware.setOnClickListener(this);
          
    	 installPackage = findViewById(R.id.sub_install_package);
          installPackage.setOnClickListener(this);  
          
		 phoneSpeeding = findViewById(R.id.circle_click);
		 phoneSpeeding.setOnClickListener(this);
    	 
		 defaultProgress = findViewById(R.id.sub_default_progress);
		 defaultProgress.setOnClickListener(this);
		 
		 dataBackup = findViewById(R.id.data_backup);
		 // Data Backup is invisible in foreign version
		 if(XmlParseUtils.isForeignVersion()) {
			 dataBackup.setVisibility(View.INVISIBLE);
		 } else {
			 dataBackup.setOnClickListener(this);
		 }
		 
		 versionUpdate = findViewById(R.id.version_update);
		 versionUpdate.setOnClickListener(this);
				  
          moveApp = findViewById(R.id.sub_move_software);
          moveApp.setOnClickListener(this);
		  storageTotal = (TextView)findViewById(R.id.storage_total);
		  extStorageTotal = (TextView)findViewById(R.id.ext_storage_total);
		  storageBar = (ProgressBar)findViewById(R.id.storage_progress);
		  extStorageBar = (ProgressBar)findViewById(R.id.ext_storage_progress);
    }
    
    private void updateStorageInfo() {
    	final double MB_MULS = (1024 * 1024);
    	double internal_total = (double)SDUtils.getSDSize(SDUtils.getInternalSD()) / MB_MULS;
    	double internal_avail = (double)SDUtils.getAvailableSDSize(SDUtils.getInternalSD()) / MB_MULS;
    	double external_total = (double)SDUtils.getSDSize(SDUtils.getExternalSD()) / MB_MULS;
    	double external_avail = (double)SDUtils.getAvailableSDSize(SDUtils.getExternalSD()) / MB_MULS;
    	
    	// Maximum and target are truncated to whole megabytes, e.g. 3584.7 MB total gives a
    	// maximum of 3584.
    	max1 = (int)internal_total;
    	max2 = (int)external_total;
    	storageBar.setMax(max1);
    	extStorageBar.setMax(max2);
    	progress1 = (int)(internal_total - internal_avail);
    	progress2 = (int)(external_total - external_avail);
    	// Runs after max and progress are set, because startAnim reads them to size each step.
    	startAnim();
    	
    	storageTotal.setText(getString(R.string.storage_total, 
    			getStorageDisplayString(internal_total - internal_avail), 
    			getStorageDisplayString(internal_avail)));
    	extStorageTotal.setText(getString(R.string.ext_storage_total, 
    			getStorageDisplayString(external_total - external_avail), 
    			getStorageDisplayString(external_avail)));
    }

	private void nextLevel() {
		// Drops any step still queued so a restart never leaves two loops running at once.
		mHandler.removeMessages(NEXT_LEVEL);
		currentLevel1 += delta1;
		currentLevel2 += delta2;
		
		float percent = 0.2f;
		if (progress1 + progress2 > 0) {
			// Fraction of the combined target reached, raised to the fourth power and clamped to
			// 0.2..1, so steps slow down near the end: at 0.5 it gives 0.0625, clamped to 0.2, a
			// 10 ms delay; at 0.9 it gives 0.656, a 32 ms delay.
			percent = (float)(currentLevel1 + currentLevel2) / (progress1 + progress2);
			
			percent = percent * percent;
			percent = percent * percent;
			
			if (percent < 0.2) percent = (float) 0.2;
			else if (percent > 1) percent = 1;
		}
		
		// A bar that has reached its target is held there, because currentLevel can overshoot it
		// by part of a step.
		if (currentLevel1 < progress1
				|| currentLevel2 < progress2){
			if (currentLevel1 < progress1) {
				storageBar.setProgress(currentLevel1);
			} else {
				storageBar.setProgress(progress1);
				
			}
			if (currentLevel2 < progress2) {
				extStorageBar.setProgress(currentLevel2);
			} else {
				extStorageBar.setProgress(progress2);
			}
    		mHandler.sendEmptyMessageDelayed(NEXT_LEVEL, (int)(DELAY * percent));
    	} else {
    		// Final step sets the exact targets, since the last add usually passes them.
    		storageBar.setProgress(progress1);
    		extStorageBar.setProgress(progress2);
    	}
	}
	
	private void startAnim() {
		// Usage under 3% is raised to 3% so a small value still shows, e.g. max 10000 and progress
		// 200 gives 2%, so progress becomes 300.
		if (progress1 > 0 && progress1 * 100 / max1 < 3) {
			progress1 = max1 * 3 / 100;
		}
    	if (progress2 > 0 && progress2 * 100 / max2 < 3) {
    		progress2 = max2 * 3 /100;
    	}
    	currentLevel1 = 0;
    	currentLevel2 = 0;
    	// Step size is at least max/240 (or at least 1), so a bar fills in at most about 80 steps,
    	// e.g. max 32000 and progress 8000 give delta 100, raised to 133, about 61 steps. A bar
    	// with zero progress keeps delta 0 and stays empty.
    	delta1 = progress1/LEVEL;
    	delta2 = progress2/LEVEL;
    	int minDelta1 = 1;
    	if (max1/(LEVEL*3) > 0)
    		minDelta1 = max1/(LEVEL*3);
    	int minDelta2 = 1;
    	if (max2/(LEVEL*3) > 0)
    		minDelta2 = max2/(LEVEL*3);
    	if (progress1 > 0 && delta1 < minDelta1) delta1 = minDelta1;
    	if (progress2 > 0 && delta2 < minDelta2) delta2 = minDelta2;
    	// Runs the first step at once; later steps come through the handler.
    	nextLevel();
	}
	
	private void stopAnim() {
		mHandler.removeMessages(NEXT_LEVEL);
	}

	/**
	 * Most entries start an activity by action string and catch any failure of startActivity, such
	 * as no matching activity, so the screen stays open.
	 */
	public void onClick(View v) {
		int id = v.getId();
		Intent intent;
		
		switch (id) {
		
		case R.id.sub_installed_sofrware:
			intent = new Intent();
			intent.setAction("com.talletia.heartyservice.intent.action.startActivity.INSTALLED_SOFTWARE");
			try {
				startActivity(intent);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
			break;
			
		case R.id.sub_move_software:
			// Starts an activity by class name, with no try block around it.
			intent = new Intent(getApplicationContext(), SoftwareMoveActivity.class);
			startActivity(intent);
			break;

		case R.id.sub_install_package:			
			 intent = new Intent();
			intent.setAction("com.talletia.heartyservice.intent.action.startActivity.PACKAGE_MANAGEMENT");
			try {
				startActivity(intent);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }	
			break;

		case R.id.sub_default_progress:
			intent = new Intent();
			intent.setAction("com.talletia.heartyservice.intent.action.startActivity.DEFAULT_APPLICATION");
			try {
			   startActivity(intent);
		    } catch (Exception e) {
		    	e.printStackTrace();
		       }
			break;

		case R.id.version_update:
			intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN_APP_LOCK");
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.data_backup:
			intent = new Intent();
			intent.setAction("com.talletia.heartyservice.intent.action.startApk.CLOUDBACKUP");
			try {
				startActivity(intent);
				// Runs only if startActivity returned normally; if it throws,
				// AppUtils.bkupFbkNotInstallDialog is called with the package name instead.
				HeartyServiceApp.getDefault().check(20);
			} catch (Exception e) {
				AppUtils.bkupFbkNotInstallDialog(SoftWareActivity.this, "com.talletia.backup.mmi");
			}
			break;
			
		case R.id.circle_click:		
			intent = new Intent();
			intent.setAction("com.talletia.heartyservice.intent.action.startActivity.SPEED_UP");
			try {
				startActivity(intent);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }		    
			break;	
			
		default:
			break;
		}
	}	
	
    /**
     * Sizes in megabytes above 1024 are divided by 1024 and shown with G, others with M, both to
     * one decimal place: 3584.7 gives 3.5G and 512.26 gives 512.3M.
     */
    public String getStorageDisplayString(double size) {
    	String result;
    	if (size > 1024) {
    		size = getDivisionValue(size, 1024);
    		result = String.valueOf(size) + "G";
    	} else {
    		size = getDivisionValue(size, 1);
    		result = String.valueOf(size) + "M";
    	}
    	return result;
	}

	public double getDivisionValue(double num1, double num2) {  
        double div = num1 / num2;  
        BigDecimal b = new BigDecimal(div);  
        // Rounding mode 4 is BigDecimal.ROUND_HALF_UP; the BigDecimal holds the exact binary value
        // of the double, so a value just under .x5 rounds down.
        double result = b.setScale(1, 4).doubleValue();
        return result;  
	}


}
