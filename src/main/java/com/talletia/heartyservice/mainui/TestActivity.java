/*
 * Sets up a test screen. It inflates activity_test and colors its switch and indicator from the
 * current theme color. When an action bar exists, it shows the up arrow and the title text. It
 * then tints the action bar content, the up indicator and the title.
 */
package com.talletia.heartyservice.mainui;

import android.app.ActionBar;
import android.os.Bundle;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.mifavor.utils.UIUtils;
import com.talletia.mifavor.widget.ActivityZTE;
import com.talletia.heartyservice.common.ui.SwitchZTE;

public class TestActivity extends ActivityZTE{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ActionBar ab = getActionBar();
        SwitchZTE switchTest = (SwitchZTE)findViewById(R.id.switch_test);
        setIndicatorColor(ThemeUtils.getCurrentThemeColor());
        switchTest.SetColor(getColor(R.color.mfv_common_acb_sw_on), getColor(R.color.mfv_common_acb_sw_off), ThemeUtils.getCurrentThemeColor(), getColor(R.color.mfv_common_acb_sw_bg_off));

        // getActionBar returns null when the window has no action bar, so the up-arrow and title
        // setup runs only inside this check.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("test");
        }
        setIndicatorColorChange(ThemeUtils.getCurrentThemeColor());
        setActionBarContentColor(ThemeUtils.getCurrentThemeColor(), getColor(R.color.red));
        UIUtils.setHomeAsUpIndicatorColor(ab, ThemeUtils.getCurrentThemeColor());
        UIUtils.setTitleTextColor(this, getColor(R.color.red));
    }
}
