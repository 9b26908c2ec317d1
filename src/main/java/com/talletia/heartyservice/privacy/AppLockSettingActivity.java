/*
 * Shows the app-lock settings screen by inflating a blank layout, titling the action bar and
 * placing an AppLockSettingsFragment in its content container.
 */
package com.talletia.heartyservice.privacy;

import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import android.os.Bundle;

import com.talletia.heartyservice.R;

public class AppLockSettingActivity extends ZTEMiFavorFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_blank_content);
		initActionBar(getString(R.string.applock_setting), null);
		// Add the fragment only on first creation, because after recreation the fragment manager
		// restores the existing one and adding again would stack a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.content, new AppLockSettingsFragment());
			transaction.commit();
		}
	}
	
}
