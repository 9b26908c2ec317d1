package com.talletia.heartyservice.privacy;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.talletia.heartyservice.R;

/**
 * Hosts PasswordSettingsFragment in the blank content layout under the password-manager action
 * bar.
 */
public class PasswordManagerActivity extends AbstractPrivacyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_blank_content);
        initActionBar(getString(R.string.password_manager), null);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        PasswordSettingsFragment mPasswordSettingsFragment = new PasswordSettingsFragment();
        ft.add(R.id.content, mPasswordSettingsFragment);
        ft.commit();
    }
}
