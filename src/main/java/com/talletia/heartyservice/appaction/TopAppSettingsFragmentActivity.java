/*
 * Hosts TopAppSettingsFragment in the general_settings container and registers itself as the
 * fragment's callback. It sets the action bar title and the up arrow, and the up item acts as
 * back.
 */
package com.talletia.heartyservice.appaction;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class TopAppSettingsFragmentActivity  extends ZTEMiFavorFragmentActivity implements TopAppSettingsFragment.DataChangeCallBack{

	protected ActionBar actionBar;

	private FragmentManager fragmentManager;
	TextView mMessageView;
	int donotdisturbsetting ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.top_app_settings);
		getIntent();
		mMessageView = (TextView) findViewById(R.id.message);

		initActionBar(getString(R.string.app_top_period), null);
		fragmentManager = getSupportFragmentManager();

		// The callback is set before the transaction commits, so the fragment has its host before
		// it is created.
		Fragment fragment = new TopAppSettingsFragment();
        ((TopAppSettingsFragment)fragment).setCallBack(this);
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.general_settings,
				fragment, "general_settings");
		fragmentTransaction.commit();
	}
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initActionBar(String title, Drawable drawable) {
        // 请确保initActionBar放在setcontentview函数后面
        actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(drawable);
        
        // The first call sets SHOW_TITLE. The masked second call changes only the HOME_AS_UP bit,
        // so the title stays shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                ,ActionBar.DISPLAY_HOME_AS_UP);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves like back and closes this screen.
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Satisfies the fragment's callback interface but takes no action.
	 */
	@Override
	public void dataChanged(int mode) {
	}
}
