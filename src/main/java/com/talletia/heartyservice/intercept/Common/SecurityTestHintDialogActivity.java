/*
 * Shows a warning dialog as soon as the activity is created, and closes the activity when either
 * button is pressed. Confirming stores the "user_enter" setting as true, turns on the
 * auto-connection switch for a security-test version, and sends the intercept-engine init command.
 * When the runtime permission control version is above 0, confirming also calls setGroupGranted
 * with 0 for each of the phone, SMS, contacts and call-log groups whose matching permission is not
 * granted. Cancelling only closes the dialog and the activity.
 */
package com.talletia.heartyservice.intercept.Common;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.permission.refactor.RefactorPermissionUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.privacy.runtime.AppPermissionsInfo;

import pelmelix.common.PELMELIXContext;

public class SecurityTestHintDialogActivity extends Activity {

    /**
     * Kept as a field so onDestroy can dismiss it if it is still showing.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        // The dialog is built with create() and not shown yet, so it is shown here once.
        dialog = getSecurityTestHintDialog();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still on screen before the activity goes away, so the dialog window
        // does not outlive the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Builds the dialog without showing it; the caller must show it.
     */
    public AlertDialog getSecurityTestHintDialog() {
        String title = getResources().getString(R.string.warning);
        String msg = getResources().getString(R.string.security_test_hint);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.ThemeHeartyService2_Dialog_Alert)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingUtils.putBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", true);
                        if (XmlParseUtils.isSecurityTestVersion()) {
                            PELMELIXContext.setAutoConnectionSwitch(true);
                        }
                        InterceptUtils.sendInitInterceptEngineCommand();
                        // The permission-group updates run only when the runtime control version
                        // is positive; each group is updated only if its permission is not granted
                        // to this app.
                        if (RefactorPermissionUtils.getRuntimeCtrlVersion() > 0) {
                            AppPermissionsInfo mAppPermissionsInfo = RefactorPermissionUtils
                                    .getZTEAppPermissionsInfo(SecurityTestHintDialogActivity.this,
                                            getPackageName());
                            // CALL_PHONE stands for the phone group, READ_SMS for SMS,
                            // READ_CONTACTS for contacts and READ_CALL_LOG for the call log.
                            if (ContextCompat.checkSelfPermission(SecurityTestHintDialogActivity.this,
                                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                mAppPermissionsInfo.setGroupGranted(Manifest.permission_group.PHONE,
                                        0);
                            }
                            if (ContextCompat.checkSelfPermission(
                                    SecurityTestHintDialogActivity.this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                                mAppPermissionsInfo.setGroupGranted(Manifest.permission_group.SMS,
                                        0);
                            }
                            if (ContextCompat.checkSelfPermission(
                                    SecurityTestHintDialogActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                mAppPermissionsInfo.setGroupGranted(Manifest.permission_group.CONTACTS,
                                        0);
                            }
                            if (ContextCompat.checkSelfPermission(
                                    SecurityTestHintDialogActivity.this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                                // The call-log group is named by its literal string rather than a
                                // Manifest constant.
                                mAppPermissionsInfo.setGroupGranted("android.permission-group.CALL_LOG",
                                        0);
                            }
                        }
                        // Both buttons dismiss and then finish, so the activity never stays open
                        // without its dialog.
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create();
        // Together with the key listener below, this leaves the buttons as the only way to close
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        // swallow the back key so the dialog can only be closed by its buttons
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int i, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                    return true;
                }
                // Keys other than back fall through to the dialog's normal handling.
                return false;
            }
        });
        return dialog;
    }

}
