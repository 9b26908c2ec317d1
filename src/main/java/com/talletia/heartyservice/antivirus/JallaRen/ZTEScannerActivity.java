/*
 * Hosts a two-tab pager: the virus-scan page comes first and the scan-log page second, with tab
 * titles in the same order. It also starts AntivirusService when created. The fragment list and
 * the title list go to CommonFragmentAdapter together, so their positions must match.
 */
package com.talletia.heartyservice.antivirus.JallaRen;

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
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_host_layout);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        // With only two pages, a limit of one keeps both fragments alive while either is shown.
        pager.setOffscreenPageLimit(1);
        Fragment virueFragment = new ZTEVirusScanFragment();
        pagersFragment.add(virueFragment);
        Fragment scanFragment = new ZTEScanLogFragment();
        pagersFragment.add(scanFragment);
        ArrayList<String> tabs = new ArrayList<String>();
        tabs.add(getString(R.string.virus_check));
        tabs.add(getString(R.string.virus_log_label));
        pager.setAdapter(new CommonFragmentAdapter(getFragmentManager(),
                pagersFragment, tabs));
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // Tints the tab strip with currentColorId, which is not declared in this class.
        indicator.setBackgroundResource(currentColorId);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only requests a collection; the VM may ignore it.
        System.gc();
    }

    /**
     * Starts AntivirusService with an explicit intent each time the activity is created; if the
     * service is already running, it gets another start request rather than a second instance.
     */
    private void init() {
        Intent temp = new Intent(this, AntivirusService.class);
        startService(temp);
    }

}
