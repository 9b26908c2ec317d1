/*
 * Hosts the auto-freeze settings screen in a blank layout and defines the preference keys and
 * default values that the settings fragment reads and writes.
 */
package com.talletia.heartyservice.apksmanager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;

public class AppFrozenSettings extends ZTEMiFavorFragmentActivity {

    /**
     * Stored as an int, 1 for on and 0 for off; the fragment compares the value against 1.
     */
    public static final String AUTO_FROZEN_SWITCH = "auto_frozen_switch";
    public static final int AUTO_FROZEN_SWITCH_DEFAULT = 1;//默认开启
    public static final String AUTO_FROZEN_DELAY = "auto_frozen_delay";
    /**
     * The delay choices 0, 3, 5 and 10 map to list indices 0 to 3 in the settings dialog, and 5 is
     * the fallback for an unknown value.
     */
    public static final int AUTO_FROZEN_DELAY_DEFAULT = 5;
    public static final int AUTO_FROZEN_DELAY_RIGHT_NOW = 0;//立即执行
    public static final int AUTO_FROZEN_DELAY_3 = 3;
    public static final int AUTO_FROZEN_DELAY_5 = 5;
    public static final int AUTO_FROZEN_DELAY_10 = 10;
    public static final String FROZEN_NOTIFICATION = "frozen_notification";
    public static final int FROZEN_NOTIFICATION_DEFAULT = 1;//默认显示
    private Fragment mFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_blank_content);
        initActionBar(getString(R.string.settings), null);

        try {
            FragmentManager fm = getSupportFragmentManager();
            // After recreation the fragment manager has already restored the fragment into
            // R.id.content, so returning here avoids adding a second copy.
            mFragment = fm.findFragmentById(R.id.content);
            if (mFragment != null) {
                return;
            }
            FragmentTransaction ft = fm.beginTransaction();
            FragmentFactory ffm = fm.getFragmentFactory();
            mFragment = ffm.instantiate(getApplicationContext().getClassLoader(),
                    AppFrozenSettingsFragment.class.getCanonicalName());
            ft.add(R.id.content, mFragment);
            ft.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }
}
