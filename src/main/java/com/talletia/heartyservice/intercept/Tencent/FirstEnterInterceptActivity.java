/*
 * Shows the first-visit screen of the interception feature, with its toolbar title and a settings
 * menu. On a security test build it shows the test dialog each time while the user_enter setting
 * is still false. When the device check passes, it swaps in an alternate banner image.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toolbar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.utils.NubiaUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.net.NetTrafficUtils;

/**
 * 拦截首次进入
 * 
 */
public class FirstEnterInterceptActivity extends AbstractHeartyActivity {
	
	private Toolbar toolbar;
    
    private ImageView firstEnterBgImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.first_enter_intercept_activity);
        initToolbar(getString(R.string.harass_intercept_label));
        
        if (XmlParseUtils.isSecurityTestVersion()) {
			if (!SettingUtils.getBooleanSetting(FirstEnterInterceptActivity.this, "user_enter", false)) {
				NetTrafficUtils.showSecurityTestDialog(FirstEnterInterceptActivity.this);
			}
		}
        
        // The image view is looked up only in this branch; otherwise the banner set in the layout
        // stays unchanged.
        if (NubiaUtil.isNubiaPro()) {  
        	
            firstEnterBgImg = (ImageView)findViewById(R.id.first_enter_intercept_banner_img);
            firstEnterBgImg.setImageDrawable(getDrawable(R.drawable.first_enter_intercept_banner_nubia));   
        } 
	}
	
	
	/**
	 * Must run after setContentView, because the toolbar is found in the inflated layout before it
	 * becomes the action bar.
	 */
	private void initToolbar(String title) {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(title);
        this.setActionBar(toolbar);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_setting_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) { 
		case R.id.general_settings:
			// This screen finishes after opening settings, so Back from settings does not return
			// here. Other items go straight to the superclass.
			intent = new Intent(FirstEnterInterceptActivity.this, ZTEInterceptSettingsFragmentActivity.class);
			startActivity(intent);
			FirstEnterInterceptActivity.this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
