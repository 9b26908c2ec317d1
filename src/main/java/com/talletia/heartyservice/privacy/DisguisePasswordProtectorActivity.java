/*
 * Shows the password protector screen by adding one DisguisePasswordProtectorFragment to the
 * activity's content view beneath a titled action bar.
 */
package com.talletia.heartyservice.privacy;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;

public class DisguisePasswordProtectorActivity extends AbstractHeartyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(getString(R.string.password_protector), null);

        // On re-creation the fragment manager restores the fragment, so another is not added.
        if (savedInstanceState != null) {
            return;
        }
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Fragment.instantiate creates the fragment by class name, which needs a public
            // no-argument constructor.
            Fragment instantiate = Fragment.instantiate(this, DisguisePasswordProtectorFragment.class.getCanonicalName());
            // android.R.id.content is the window's root content container, so no layout is
            // inflated here.
            ft.add(android.R.id.content, instantiate);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
            // If any step throws, the activity closes rather than staying empty.
            finish();
        }
    }
}
