/*
 * Hosts the do-not-disturb settings fragment for one SIM and shows an explanatory message for the
 * current blocking rule. onCreate reads the SIM id from the "simdi" extra, builds the fragment
 * with it, registers itself as the fragment's DataChangeCallBack and places it in
 * R.id.general_settings. The message is set from the stored rule in onResume and again each time
 * the fragment reports a change through dataChanged.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class AtNightDoNotDisturbSettingsFragmentActivity extends
        ZTEMiFavorFragmentActivity implements
        AtNightDoNotDisturbSettingsFragment.DataChangeCallBack {

    protected ActionBar actionBar;
    int donotdisturbsetting;
    private FragmentManager fragmentManager;
    private int mSimid = -1;
    
    

    TextView mMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_disturb_settings);
        
        // Defaults to -1 when the extra is absent, the same value the fragment's fields start
        // with.
        mSimid = getIntent().getIntExtra("simdi", -1);
        
        mMessageView = (TextView) findViewById(R.id.message);
        initActionBar(
                getString(R.string.at_night_do_not_disturb_rule_title),
                null);
        fragmentManager = getSupportFragmentManager();
        // The callback is set before the transaction is committed, so it is in place when the
        // fragment's onResume calls it.
        Fragment interceptSettings = new AtNightDoNotDisturbSettingsFragment(
                mSimid);
        ((AtNightDoNotDisturbSettingsFragment) interceptSettings)
                .setCallBack(this);
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(R.id.general_settings, interceptSettings,
                "general_settings");
        trans.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored rule so that the message matches any change saved while the activity
        // was paused.
        donotdisturbsetting = PowerManagerSharePreferences
                .getDoNotDisturbSetting(mSimid);
        updateUI(donotdisturbsetting);
    }

    @Override
    protected void initActionBar(String title, Drawable icon) {
        actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(icon);
        // The one-argument form replaces all display options with title-only; the two-argument
        // call below then adds home-as-up without clearing the title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            // The up arrow behaves exactly like the back button.
            onBackPressed();
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void dataChanged(int mode) {
        updateUI(mode);

    }

    /**
     * Rule indexes 0, 1 and 2 each select a message; any other value leaves the previous text in
     * place.
     */
    private void updateUI(int mode) {
        switch (mode) {
        case 0:
            mMessageView
                    .setText(R.string.at_night_do_not_disturb_rule_message_white_list);
            break;
        case 1:
            mMessageView
                    .setText(R.string.at_night_do_not_disturb_rule_message_white_list_and_contacts);
            break;
        case 2:
            mMessageView
                    .setText(R.string.at_night_do_not_disturb_rule_message_none);
            break;
        default:
            break;
        }
    }
}
