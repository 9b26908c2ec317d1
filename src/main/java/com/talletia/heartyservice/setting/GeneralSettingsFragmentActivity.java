/*
 * Screen that hosts HeartyServiceSoftwareSettingsFragment under the general-settings title, with
 * an action bar whose home button acts as back.
 */
package com.talletia.heartyservice.setting;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class GeneralSettingsFragmentActivity extends ZTEMiFavorFragmentActivity{
	private FragmentManager fragmentManager;
	protected ActionBar actionBar; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_settings);
		initActionBar(getString(R.string.general_settings),null);
		fragmentManager = getSupportFragmentManager();
		Fragment generalfragement = new HeartyServiceSoftwareSettingsFragment();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace removes any fragment already in the general_settings container, including one
		// restored after recreation. The tag lets the fragment be found by name.
		transaction.replace(R.id.general_settings, generalfragement,"general_settings");
		transaction.commit();	
	}
	
	
	@Override
	protected void initActionBar(String titleStr, Drawable icon) {
		actionBar = getActionBar();
		actionBar.setTitle(titleStr);
		actionBar.setIcon(icon);
		
		// The one-argument call sets the whole display mask, then the two-argument call changes
		// only the bits in its mask and keeps the rest.
		actionBar.setDisplayOptions(8);
		actionBar.setDisplayOptions(4,4);		
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
			// The home item is handled as a back press; other items fall through to the
			// superclass.
			case android.R.id.home:
			    onBackPressed();
			    break;
			default:
			    result = super.onOptionsItemSelected(item);
			    break;
		    }
            return result;
    }
	
}
