/*
 * Hosts one fragment, named by class in the launching intent's FRAGMENT_NAME extra, in the content
 * area beneath a custom action bar that holds a back button, a selected-count title and a
 * select-all button. onCreate builds the bar, then adds the fragment unless one was restored, and
 * finishes when the name is empty or creation fails. updateActionBar refreshes the count and
 * select-all state and relies on the views found in onCreate.
 */
package com.talletia.heartyservice.common.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.privacy.DisguiseAbstractCommunicationFragment;

public class SelectItemFragmentActivity extends Activity {

    public static final String FRAGMENT_NAME = "fragment_name";
    public static final String ACTION = "com.talletia.ui.SelectItemFragment";
    private LayoutInflater mInflator;
    private View mAllBtn;
    private Fragment mFragment = null;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // An absent or empty name ends the activity at once, before any action bar setup.
        String fname = intent.getStringExtra(FRAGMENT_NAME);
        if (TextUtils.isEmpty(fname)) {
            finish();
        } else {
            ActionBar ab = getActionBar();
            ab.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
            ab.setNavigationMode(16);
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            mInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = mInflator.inflate(R.layout.apks_actionbar_customview, null);
            mAllBtn = v.findViewById(R.id.all_button);
            mTitle = (TextView) v.findViewById(R.id.custom_text);

            View backButton = v.findViewById(R.id.actionbar_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Starts at zero selected with select-all off; e.g. updateActionBar(3, true) shows "3
            // " plus the selected string and activates the button.
            updateActionBar(0, false);
            ab.setCustomView(v);
            try {
                FragmentTransaction t = getFragmentManager().beginTransaction();
                // After recreation the restored fragment is already in the content area, so a new
                // one is added only when none is found there.
                mFragment = getFragmentManager().findFragmentById(android.R.id.content);
                if (mFragment == null) {
                    mFragment = Fragment.instantiate(this, fname);
                    t.add(android.R.id.content, mFragment);
                    t.commit();
                }
                // With any other fragment type the select-all button gets no click listener.
                if (mFragment instanceof DisguiseAbstractCommunicationFragment) {
                    mAllBtn.setOnClickListener((DisguiseAbstractCommunicationFragment) mFragment);
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    public void updateActionBar(int seletctNum, boolean selectAll) {
        mTitle.setText(seletctNum + " " + getResources().getString(R.string.apks_selected));
        mAllBtn.setActivated(selectAll);
    }

}
