/*
 * Settings screen that hosts CallMarkInterceptModeSettingFragment under the auto-intercept-call
 * title. onCreate reads a SIM index from the "simdi" intent extra, defaulting to -1, passes it to
 * a new fragment and puts that fragment into the general_settings container. The action bar shows
 * an up arrow, and tapping it acts like Back.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class CallMarkInterceptModeSettingActivity extends
		ZTEMiFavorFragmentActivity {

	private FragmentManager fragmentManager;
	
	protected ActionBar actionBar;
	private int mSimid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_settings);
		
		initActionBar(getString(R.string.auto_intercept_call), null);
		
		mSimid = getIntent().getIntExtra("simdi",-1);
		fragmentManager = getSupportFragmentManager();
		Fragment fragment = new CallMarkInterceptModeSettingFragment(mSimid);
		FragmentTransaction mTransaction = fragmentManager.beginTransaction();
		// replace drops whatever the container held. Because onCreate always runs this, a
		// re-created activity gets a fresh fragment tagged "general_settings".
		mTransaction.replace(R.id.general_settings, fragment, "general_settings");
		mTransaction.commit();
	}

	@Override
	protected void initActionBar(String title, Drawable icon) {
		actionBar = getActionBar();
		actionBar.setTitle(title);
		actionBar.setIcon(icon);
	    // The mask limits the change to the home-as-up flag and leaves the other display options
	    // as they were.
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
	}
    
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
        	onBackPressed();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
