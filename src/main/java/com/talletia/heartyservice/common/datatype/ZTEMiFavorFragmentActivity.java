/*
 * Fragment activity base that configures the action bar with a title, icon and up arrow, and
 * finishes itself when home is pressed. It calls AppUtils.doBaiDuStatic on every resume and
 * AppUtils.doBaiDuStaticRelease on every pause, so each call is paired.
 */
package com.talletia.heartyservice.common.datatype;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.mifavor.widget.FragmentActivityHTS;

public class ZTEMiFavorFragmentActivity extends FragmentActivityHTS {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initActionBar(String title, Drawable icon) {
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar; the setup is then skipped.
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setIcon(icon);
            // The mask limits the change to the up-arrow flag, so other display options stay as
            // they were.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Home closes this activity instead of navigating to a parent activity.
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.doBaiDuStatic(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.doBaiDuStaticRelease(this);
    }

}
