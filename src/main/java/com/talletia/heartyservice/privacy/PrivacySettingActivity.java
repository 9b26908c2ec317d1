/*
 * Hosts PrivacySettingsFragment in the shared blank layout under an action bar titled with the
 * privacy setting string; the fragment is added only on first creation.
 */
package com.talletia.heartyservice.privacy;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class PrivacySettingActivity extends ZTEMiFavorFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_blank_content);
        initActionBar(getString(R.string.privacy_setting), null);
        // The fragment manager restores the existing fragment on recreation.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content, new PrivacySettingsFragment());
        // commit schedules the transaction, so the fragment attaches after onCreate returns rather
        // than at once.
        transaction.commit();
    }

}
