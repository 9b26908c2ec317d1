/*
 * Hosts the lock-screen cleanup settings fragment in a blank content layout under an action bar,
 * adding the fragment only on first creation and finishing the activity if adding it throws.
 */
package com.talletia.heartyservice.setting;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;

public class LockScreenCleanSettings extends AbstractHeartyActivity {

    /**
     * Set only when this instance adds the fragment; it stays null after a re-creation, when the
     * restored fragment is not assigned here.
     */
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
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            mFragment = Fragment.instantiate(this, LockScreenCleanSettingsFragment.class.getCanonicalName());
            ft.add(R.id.content, mFragment);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

}
