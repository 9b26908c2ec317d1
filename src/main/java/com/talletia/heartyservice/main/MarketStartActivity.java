/*
 * Starts the market install-or-launch flow with isRun true, then finishes at once without setting
 * any layout.
 */
package com.talletia.heartyservice.main;

import android.app.Activity;
import android.os.Bundle;

public class MarketStartActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MarketApi marketApi = new MarketApi(getApplicationContext());
		marketApi.sendTencentAction(true);
		finish();
	}
}
