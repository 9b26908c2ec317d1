/*
 * Shows a storage-space warning dialog from an otherwise empty activity, choosing the variant from
 * the SHOW_LOW_DIALOG boolean extra. The default variant offers "handle" and "not now" buttons,
 * while the low variant offers only "handle". Both variants ignore outside touches and the back
 * key, so a button is the only way out. "Handle" writes -1 to quick_scan_success_time in the
 * clear_info preferences, opens ClearTrashUnionActivity and finishes. onDestroy dismisses any
 * dialog still showing so its window does not outlive the activity.
 */
package com.talletia.heartyservice.clear;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.mifavor.widget.AlertDialog;

public class LeftRomSpaceHintDialogActivity extends Activity {
    private AlertDialog dialog;
    public static final String SHOW_LOW_DIALOG = "show_low_dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the dialog follow the user's orientation preference instead of a fixed one.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        Intent intent = getIntent();
        boolean showLowDialog = false;
        // A missing intent or extra falls back to the default two-button dialog.
        if (intent != null) {
            showLowDialog = intent.getBooleanExtra(SHOW_LOW_DIALOG, false);
        }

        if (showLowDialog) {
            dialog = getLowDialog();
        } else {
            dialog = getDialog();
        }

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public AlertDialog getDialog() {
        String title = getResources().getString(R.string.left_rom_space_hint_dialog_title);
        String message = getResources().getString(R.string.left_rom_space_hint_dialog_content);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.ThemeHeartyService2_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.go_to_handle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingUtils.putLongSetting(SettingUtils
                                .getSharedPreferences("clear_info"),
                                "quick_scan_success_time", -1L);
                        Intent intent = new Intent(LeftRomSpaceHintDialogActivity.this, ClearTrashUnionActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.not_for_the_time_being, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create();
        // Together with the key listener below, this leaves the buttons as the only way to close
        // the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    // Returning true consumes the back key, so it neither dismisses the dialog nor
                    // reaches the activity.
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * Same as getDialog but without a negative button; the back check reads the code from the
     * event rather than the keyCode argument.
     */
    public AlertDialog getLowDialog() {
        String title = getResources().getString(R.string.left_rom_space_hint_dialog_title2);
        String message = getResources().getString(R.string.left_rom_space_hint_dialog_content2);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.ThemeHeartyService2_Dialog_Alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.go_to_handle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingUtils.putLongSetting(SettingUtils
                                        .getSharedPreferences("clear_info"),
                                "quick_scan_success_time", -1L);
                        Intent intent = new Intent(LeftRomSpaceHintDialogActivity.this, ClearTrashUnionActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onDestroy() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        super.onDestroy();
    }
}
