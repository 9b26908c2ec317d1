/*
 * Hosts CallInterceptModeSettingFragment for one SIM, passing along the id from the launching
 * intent, under an action bar whose home button acts as back.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class CallInterceptModeSettingActivity extends ZTEMiFavorFragmentActivity {
    protected ActionBar actionBar;
    private int mSimid = -1;

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_settings);
        initActionBar(getString(R.string.zte_activity_intercept_call_rule), null);
        // The extra key is spelled "simdi", the same key the fragment uses when it opens other
        // screens; if the extra is missing the id stays -1.
        mSimid = getIntent().getIntExtra("simdi", -1);
        fragmentManager = getSupportFragmentManager();
        CallInterceptModeSettingFragment fragment = new CallInterceptModeSettingFragment(mSimid);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.general_settings, fragment, "general_settings");
        transaction.commit();
    }


    protected void initActionBar(String title, Drawable drawable) {
        actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(drawable);
        // The mask limits the change to the home-as-up bit and leaves the other display options as
        // they were.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled by initActionBar lands here and is handled as a back press.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
