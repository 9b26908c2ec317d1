/*
 * Asks the user, in a dialog-style activity, to set a disguise password, naming the current
 * password type from the password_type string array. FLAG_SECURE keeps the window out of
 * screenshots and the recent-apps preview. Only types 0, 1 and 4 show the prompt; any other type
 * finishes the activity at once. The set-immediately button opens the set-password screen, and
 * every dismissal ends the activity through the dismiss listener.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.mifavor.widget.ActivityHTS;
import com.talletia.mifavor.widget.AlertDialog;

public class ResetDisguisePasswordDialog extends ActivityHTS {
    private Context mContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Holds the activity itself so the inner click listener can start the next screen from it.
        mContext = this;
        int type = PrivacyFacade.getOldPasswordType();
        if (type != 0 && type != 1 && type != 4) {
            finish();
        } else {
            // The type is used directly as an array index, so type 4 requires the array to have at
            // least five entries.
            String typeName = getResources().getStringArray(R.array.password_type)[type];
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.reset_disguise_password_title)
                .setMessage(getString(R.string.reset_disguise_password_message, typeName))
                .setPositiveButton(R.string.set_immediately,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichBtn) {
                                Intent intent = new Intent("com.talletia.heartyservice.intent.action.ACTION_SET_DISGUISE_PASSWORD");
                                StandardInterfaceUtils.startActivitySafe(mContext, intent);
                            }
                        })
                .setNegativeButton(R.string.later, null)
                .show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }
 
}
