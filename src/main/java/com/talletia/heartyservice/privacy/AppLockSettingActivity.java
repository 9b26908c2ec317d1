package com.talletia.heartyservice.privacy;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.talletia.heartyservice.R;

/**
 * Hosts AppLockSettingsFragment in the blank content container; the activity adds no other UI.
 */
public class AppLockSettingActivity extends AbstractPrivacyActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_blank_content);
		initActionBar(getString(R.string.applock_setting), null);
		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		transaction.add(R.id.content, new AppLockSettingsFragment());
		transaction.commit();
	}
	
}
