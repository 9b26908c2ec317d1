/*
 * Shows a dialog after an app is uninstalled, offering to clean the leftover files whose standard
 * and advanced sizes come from SpeedupSettingUtils. The static uninstall_pkgName must be set
 * before this activity is created, because onCreate reads it and resets it to empty once the
 * dialog is built. Confirming starts the clean-app service with intent_type 3 or 4. Dismissing the
 * dialog finishes the activity. onPause stops LockScreenCleanService, dismisses the dialog and
 * finishes, so the dialog never survives the screen being left.
 */
package com.talletia.heartyservice.speedup.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.setting.LockScreenCleanService;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.mifavor.widget.ActivityZTE;

import java.io.File;

import net.micode.fileexplorer.FileExplorerTabActivity;

public class LockScreenDialog extends ActivityZTE {
    private static final String TAG = "LockScreenDialog";
    private Context mContext;
    private AlertDialog mDialog;
    /**
     * Static so a caller can set it before launching; if it is empty, onCreate only logs an error
     * and builds no dialog.
     */
    public static String uninstall_pkgName = "";
    /**
     * Overwritten in onCreate with the formatted total size, which is shown in both the title and
     * the message.
     */
    public static String uninstall_filesize = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        LayoutInflater dialogInflater = LayoutInflater.from(builder.getContext());
        View view = dialogInflater.inflate(R.layout.dialog_residual_notify, null);

        // A one-element array, so the anonymous positive-button listener can read a flag the
        // enclosing code sets later; it stays false unless advanced junk exists.
        final boolean[] isAdvancedClean = new boolean[]{false};
        LinearLayout suggest_layout = (LinearLayout) view.findViewById(R.id.suggest_layout);
        RelativeLayout careful_clean_layout = (RelativeLayout) view.findViewById(R.id.careful_clean_layout);
        CheckBox clean_remains_cb = (CheckBox) view.findViewById(R.id.clean_remains_cb);
        TextView text_content = (TextView) view.findViewById(R.id.text_content);
        ImageView view_more = (ImageView) view.findViewById(R.id.view_more);

        long standardjunksize = SpeedupSettingUtils.get_standard_lock_screen_file_size();
        long advancedjunksize = SpeedupSettingUtils.get_advanced_lock_screen_file_size();
        // The sizes are summed before formatting, so 3 MB of standard junk and 2 MB of advanced
        // junk show as one 5 MB figure.
        long uninstall_junk_size = standardjunksize + advancedjunksize;
        uninstall_filesize = Formatter.formatFileSize(HeartyServiceApp.getDefault(), uninstall_junk_size);
        String packagelabel = HeartyServiceApp.getUninstallApkLabel(uninstall_pkgName);
        if (TextUtils.isEmpty(uninstall_pkgName)) {
            Log.e(TAG, "uninstall_pkgName is null!!!");
        } else {
            String msg = getString(R.string.uninstall_clean_message3_new, packagelabel, uninstall_filesize);

            text_content.setText(Html.fromHtml(msg));

            if(advancedjunksize > 0) {
                // advanced clean is offered; the checkbox decides when the user confirms
                isAdvancedClean[0] = true;
                careful_clean_layout.setVisibility(View.VISIBLE);
                suggest_layout.setVisibility(View.GONE);
                // "View more" opens the file explorer at the advanced clean path; an empty path is
                // logged and nothing is opened.
                view_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(LockScreenDialog.this,FileExplorerTabActivity.class);
                        String path = SpeedupSettingUtils.get_uninstall_advanced_clean_path();
                        if (TextUtils.isEmpty(path)) {
                            Log.e(TAG, "get_uninstall_advanced_clean_path is null");
                        } else {
                            String uriString = new File(path).toString();
                            intent.setData(Uri.parse(uriString));
                            // Passes the path through StandardInterfaceUtils.truncateSuffixPath as
                            // the explorer's root_directory extra.
                            intent.putExtra("root_directory", StandardInterfaceUtils.truncateSuffixPath(uriString));
                            startActivity(intent);
                        }
                    }
                });
            }else{
                suggest_layout.setVisibility(View.VISIBLE);
                careful_clean_layout.setVisibility(View.GONE);
            }

            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.deleted_apk_file_title, uninstall_filesize))
                    .setView(view)
                    .setIcon(getResources().getDrawable(R.drawable.main_speed))
                    .setPositiveButton(R.string.clean, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichBtn) {
                            final Intent mIntent = new Intent("com.talletia.heartyservice.intent.action.startService.CLEAN_APP");
                            mIntent.setPackage(getPackageName());
                            // intent_type 4 is sent only when advanced junk was offered and its
                            // checkbox is ticked. Otherwise it is 3, including when the advanced
                            // layout is hidden.
                            if(isAdvancedClean[0] && clean_remains_cb.isChecked())
                                mIntent.putExtra("intent_type", 4);
                            else
                                mIntent.putExtra("intent_type", 3);
                            startService(mIntent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            // Kept in a field so onPause can dismiss the dialog if it is still showing.
            mDialog = dialog;

            // Both buttons dismiss the dialog, so either choice ends here and closes the activity.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            setCustomAlertDialogStyle(dialog);
            // Cleared after use, so a later launch with no new package name shows no stale dialog.
            uninstall_pkgName = "";
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Leaving the screen stops LockScreenCleanService whether or not the user chose to clean.
        Intent intent = new Intent(this, LockScreenCleanService.class);
        stopService(intent);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Finishing on pause means returning to the app never shows this dialog again.
        finish();
    }

    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

}
