/*
 * Hosts the lock-screen cleanup settings screen. It sets a blank content layout and the action bar
 * title, then on first creation only adds LockScreenCleanSettingsFragment into the R.id.content
 * container.
 */
package com.talletia.heartyservice.speedup.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class LockScreenCleanSettings extends ZTEMiFavorFragmentActivity {
	
	private Fragment mFragment = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.common_blank_content);
        initActionBar(getString(R.string.lock_clean_title), null);
        
        // On re-creation the fragment manager restores the fragment, so another is not added.
        if (savedInstanceState != null) {
            return;
        }
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The fragment is created from its class name, so it needs a public no-argument
            // constructor; the reference is kept in mFragment.
            mFragment = Fragment.instantiate(this, LockScreenCleanSettingsFragment.class.getCanonicalName());
            ft.add(R.id.content, mFragment);
            ft.commit();
        } catch (Exception e) {
        	e.printStackTrace();
            // If the fragment cannot be created or added, the activity closes instead of staying
            // empty.
            finish();
        }
    }
}
