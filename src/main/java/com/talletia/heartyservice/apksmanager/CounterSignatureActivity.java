/*
 * An activity that shows a CounterSignatureFragment inside fragment_container, below an action bar
 * titled from the counter signature string.
 */
package com.talletia.heartyservice.apksmanager;

import android.os.Bundle;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;

public class CounterSignatureActivity extends AbstractHeartyActivity {

	public static final String TAG = "SystemAppCleanActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sorftware_clean);
		
		initActionBar(getString(R.string.counter_signature_title), null);

		// Only create the fragment the first time through
		if (findViewById(R.id.fragment_container) != null) {
			// After recreation the fragment manager restores the earlier fragment itself, so
			// adding another would duplicate it.
			if (savedInstanceState == null) {
				CounterSignatureFragment softwareDataFragment = new CounterSignatureFragment();
				// Add the fragment to the 'fragment_container' view
				getFragmentManager().beginTransaction()
						.add(R.id.fragment_container, softwareDataFragment)
						.commit();
			}
		}
	}
}
