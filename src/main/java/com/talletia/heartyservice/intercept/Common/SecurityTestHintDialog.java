/*
 * Wraps a warning dialog the user must confirm, built as a system-level window so it can appear
 * without an activity. The constructor builds the dialog once, and show, hide and dismiss then act
 * on that single instance. Confirming records the "user_enter" setting, enables the
 * auto-connection switch on security-test builds and sends the intercept-engine init command.
 * Where runtime permission control is present, it also calls setGroupGranted with 0 for each of
 * four permission groups whose permission is not granted. onClick(View) runs the same confirm
 * steps for a view whose id equals the button's string resource.
 */
package com.talletia.heartyservice.intercept.Common;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.paysecurity.NoticeDlgUtil;
import com.talletia.heartyservice.permission.refactor.RefactorPermissionUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.privacy.runtime.AppPermissionsInfo;

import pelmelix.common.PELMELIXContext;

public class SecurityTestHintDialog {
    private static final String TAG = "SecurityTestHintDialog";
    /**
     * One dialog built in the constructor and reused by every show, hide and dismiss call.
     */
    private AlertDialog dialog;
    private Context mContext;
    CheckBox mCheckBox;
    private BottomBar mMenuBtns;

    public SecurityTestHintDialog(Context context) {
        mContext = context;
        String title = mContext.getResources().getString(R.string.warning);
        String msg = mContext.getResources().getString(R.string.security_test_hint);
        dialog = new AlertDialog.Builder(context, R.style.ThemeHeartyService2_Dialog_Alert).setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recorded before the other steps, so NumberInterceptSet stops offering
                        // the security-test dialog even if a later step throws.
                        SettingUtils.putBooleanSetting(HeartyServiceApp.getDefault(), "user_enter",
                                true);
                        if (XmlParseUtils.isSecurityTestVersion()) {
                            PELMELIXContext.setAutoConnectionSwitch(true);
                        }
                        InterceptUtils.sendInitInterceptEngineCommand();
                        // Permission fix-up runs only when the runtime control version is
                        // positive; the four checks are independent, so only groups with an
                        // ungranted permission are changed.
                        if (RefactorPermissionUtils.getRuntimeCtrlVersion() > 0) {
                            AppPermissionsInfo mAppPermissionsInfo = RefactorPermissionUtils
                                    .getZTEAppPermissionsInfo(mContext,
                                            mContext.getPackageName());
                            // Each group is judged by one permission: CALL_PHONE for phone,
                            // READ_SMS for SMS, READ_CONTACTS for contacts and READ_CALL_LOG for
                            // the call-log group, which is named by its string.
                            if (ContextCompat.checkSelfPermission(mContext,
                                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                mAppPermissionsInfo.setGroupGranted(Manifest.permission_group.PHONE,
                                        0);
                            }
                            if (ContextCompat.checkSelfPermission(
                                    mContext, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                                mAppPermissionsInfo.setGroupGranted(Manifest.permission_group.SMS,
                                        0);
                            }
                            if (ContextCompat.checkSelfPermission(
                                    mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                mAppPermissionsInfo.setGroupGranted(Manifest.permission_group.CONTACTS,
                                        0);
                            }
                            if (ContextCompat.checkSelfPermission(
                                    mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                                mAppPermissionsInfo.setGroupGranted("android.permission-group.CALL_LOG",
                                        0);
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Apps targeting API 26 and later must use TYPE_APPLICATION_OVERLAY for such windows,
        // while older releases use TYPE_SYSTEM_ALERT; either type lets the dialog show from a
        // non-activity context.
        if (Build.VERSION.SDK_INT >= 26) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Only touches outside are blocked here; the negative button has no listener and just
        // closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Exceptions from showing are printed and swallowed, so callers get no signal when the dialog
     * did not appear; the custom style is applied only after show() returns normally.
     */
    public void show() {
        try {
            if (dialog != null) {
                dialog.show();
                NoticeDlgUtil.setCustomAlertDialogStyle(dialog);
                Log.i(TAG, "show");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * hide() keeps the dialog for a later show(), whereas dismiss() ends it.
     */
    public void hide() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Compares the view id with the string resource ids R.string.sure and R.string.cancel: sure
     * repeats the positive button's steps and then dismisses, cancel only dismisses, and any other
     * id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.string.sure:
                Log.i(TAG, "ok click");
                SettingUtils.putBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", true);
                if (XmlParseUtils.isSecurityTestVersion()) {
                    PELMELIXContext.setAutoConnectionSwitch(true);
                }
                InterceptUtils.sendInitInterceptEngineCommand();
                if (RefactorPermissionUtils.getRuntimeCtrlVersion() > 0) {
                    AppPermissionsInfo mAppPermissionsInfo = RefactorPermissionUtils
                            .getZTEAppPermissionsInfo(mContext,
                                    mContext.getPackageName());
                    if (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        mAppPermissionsInfo.setGroupGranted(Manifest.permission_group.PHONE,
                                0);
                    }
                    if (ContextCompat.checkSelfPermission(
                            mContext, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                        mAppPermissionsInfo.setGroupGranted(Manifest.permission_group.SMS,
                                0);
                    }
                    if (ContextCompat.checkSelfPermission(
                            mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        mAppPermissionsInfo.setGroupGranted(Manifest.permission_group.CONTACTS,
                                0);
                    }
                    if (ContextCompat.checkSelfPermission(
                            mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                        mAppPermissionsInfo.setGroupGranted("android.permission-group.CALL_LOG",
                                0);
                    }
                }
                dismiss();
                break;
            case R.string.cancel:
                Log.i(TAG, "cancel click");
                dismiss();
                break;
            default:
                break;
        }
    }
}
