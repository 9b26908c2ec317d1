/*
 * Shows the password settings screen: a blank layout with a titled action bar, holding a
 * PasswordSettingsFragment added on first creation only.
 */
package com.talletia.heartyservice.privacy;

import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import android.os.Bundle;

import com.talletia.heartyservice.R;

public class PasswordManagerActivity extends ZTEMiFavorFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain the R.id.content container that the fragment is added to below.
        setContentView(R.layout.common_blank_content);
        initActionBar(getString(R.string.password_manager), null);
        // The fragment manager restores the existing fragment on recreation.
        if (savedInstanceState != null) {
            return;
        }
        // Running this only on first creation keeps a second fragment from stacking over the
        // restored one.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        PasswordSettingsFragment mPasswordSettingsFragment = new PasswordSettingsFragment();
        ft.add(R.id.content, mPasswordSettingsFragment);
        ft.commit();
    }
}
