/*
 * Hosts the clear settings screen: it sets a blank container layout and the action bar title, then
 * adds one ClearSettingFragment into R.id.content on first creation.
 */
package com.talletia.heartyservice.clear;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class ClearSettingActivity extends ZTEMiFavorFragmentActivity {
    private static final String TAG = "ClearSettingActivity";
    private Fragment mFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //create blank container to load main content
        setContentView(R.layout.common_blank_content);

        initActionBar(getString(R.string.clear_setting), null);

        // On re-creation the fragment manager restores the fragment, so another is not added.
        if (savedInstanceState != null) {
            return;
        }
        // constructMainContent
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // If creating or adding the fragment throws, the error is logged and the activity
            // closes instead of staying open with an empty container.
            mFragment = Fragment.instantiate(this, ClearSettingFragment.class.getCanonicalName());
            ft.add(R.id.content, mFragment);
            ft.commit();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            finish();
        }
    }


}
