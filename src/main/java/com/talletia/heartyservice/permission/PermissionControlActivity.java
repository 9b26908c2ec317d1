/*
 * Hosts the installed-permission list screen: it shows a blank content layout, sets the action bar
 * title, and on first creation adds PermissionControlFragment into the R.id.content container.
 */
package com.talletia.heartyservice.permission;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;

public class PermissionControlActivity extends AbstractHeartyActivity {
    private final static String TAG = "PermissionControlActivity";
    private Fragment mFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_blank_content);

        initActionBar(getString(R.string.installed_permission_label), null);

        // On re-creation the fragment manager restores the fragment, so another is not added.
        if (savedInstanceState != null) {
            return;
        }
        // Any exception while creating or committing the fragment transaction is logged and the
        // activity is finished rather than left with empty content.
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            mFragment = Fragment.instantiate(this, PermissionControlFragment.class.getCanonicalName());
            ft.add(R.id.content, mFragment);
            ft.commit();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            finish();
        }
    }
}
