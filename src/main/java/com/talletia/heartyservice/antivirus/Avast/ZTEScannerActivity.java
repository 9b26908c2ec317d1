/*
 * Antivirus screen with two swipeable tabs, a scan page and a scan-log page, wired through
 * CommonFragmentAdapter and a TabPageIndicator. The fragment list and the title list are built in
 * the same order, so index 0 is the scan tab and index 1 is the log tab. After the pager is set
 * up, init starts AntivirusService.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.Window;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.ui.TabPageIndicator;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;

import java.util.ArrayList;

public class ZTEScannerActivity extends ZTEMiFavorActivity {
    private static final String TAG = "ZTEScannerActivity";

    private ArrayList<Fragment> pagersFragment = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before any content is set, which is why it runs
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_host_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With a limit of 1 and only two pages, the other tab stays alive while one is shown.
        viewPager.setOffscreenPageLimit(1);
        Fragment virueScanFragment = new ZTEVirusScanFragment();
        pagersFragment.add(virueScanFragment);
        Fragment scanLogFragment = new ZTEScanLogFragment();
        pagersFragment.add(scanLogFragment);
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.virus_check));
        titles.add(getString(R.string.virus_log_label));
        // Titles are index-matched to pagersFragment, so adding a page means extending both lists
        // at the same position.
        viewPager.setAdapter(new CommonFragmentAdapter(getFragmentManager(), pagersFragment, titles));
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The indicator is attached only after the pager has its adapter.
        indicator.setViewPager(viewPager);
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a request to the runtime; it may or may not trigger a collection.
        System.gc();
    }

    private void init() {
        // Calling startService on a service that is already running delivers another start request
        // instead of creating a second instance.
        Intent i = new Intent(this, AntivirusService.class);
        startService(i);
    }
}
