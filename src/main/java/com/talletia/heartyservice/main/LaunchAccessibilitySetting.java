/*
 * An activity form of the accessibility prompt that also ties the shopping-safe flag to the
 * accessibility service. onCreate sets up the action bar, colours it when the boolean resource
 * flag is on, and wires the start button to the system accessibility settings. Every onResume
 * checks HeartyServiceApp. A running service stores shopping safe as true and finishes the screen;
 * otherwise the flag is stored as false. Pressing back asks for confirmation before the screen is
 * left.
 */
package com.talletia.heartyservice.main;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class LaunchAccessibilitySetting extends AbstractHeartyActivity {
    @SuppressWarnings("unused")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_accessibility_setting);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        if (getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
            HeartyServiceApp app = (HeartyServiceApp) getApplication();
            int colorId = ThemeUtils.getCurrentColorId(app);
            // getCurrentColorId returns -1 when there is no theme colour, and the green resource
            // is then used instead. Either way the chosen id is kept in the inherited
            // currentColorId.
            if(colorId != -1){
                actionBar.setBackgroundDrawable(getResources().getDrawable(colorId));
                currentColorId = colorId;
            }else{
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green_mf_3_0));
                currentColorId = R.color.green_mf_3_0;
            }
        }
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAccessibilitySettingActivity();
            }
        });
    }

    private void startAccessibilitySettingActivity() {
        Intent settingIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivity(settingIntent);
        // the screen stays open; onResume closes it once the service runs
    }

    @Override
    protected void onResume() {
        // shopping safe follows the accessibility service state
        HeartyServiceApp app = (HeartyServiceApp) getApplication();

        // This also runs on first start, so a service that is already running closes the screen at
        // once. Coming back from settings without enabling the service leaves shopping safe stored
        // as off.
        if (app.checkIfAccessibilityRunning()) {
            HeartyServiceApp.setShoppingSafe(true);
            finish();
        } else {
            HeartyServiceApp.setShoppingSafe(false);
        }
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // ask the user to confirm before leaving
        showConfirmDialog();
    }

    private void showConfirmDialog() {
        AlertDialog.Builder altBuilder = new AlertDialog.Builder(this);
        altBuilder.setMessage(R.string.accessibility_exit_msg1);
        altBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // This calls the base back behaviour directly, because calling this class's own
                // onBackPressed would only show this dialog again.
                LaunchAccessibilitySetting.super.onBackPressed();
            }
        });
        // Cancel does nothing, so the user stays on the screen.
        altBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dlg = altBuilder.show();
        setCustomAlertDialogStyle(dlg);
    }
}
