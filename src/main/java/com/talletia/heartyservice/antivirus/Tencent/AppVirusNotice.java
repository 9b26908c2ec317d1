/*
 * Shows a warning dialog about found viruses and, from its one button, opens the virus scan screen
 * with the scan results this activity was started with. onCreate reads the result list from the
 * intent before it builds the dialog, so the button handler can pass the list on. The activity
 * finishes with the dialog, whether the button was pressed or the dialog was dismissed another
 * way.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.ArrayList;

public class AppVirusNotice extends ZTEMiFavorFragmentActivity {
    /**
     * Null when the starting intent is null or lacks the extra. The button passes it on only when
     * it holds at least one entry.
     */
    private ArrayList<Parcelable> virusResultList;
    /**
     * The same key is read from the incoming intent and written into the scanner intent, so both
     * ends agree on it.
     */
    public static final String VIRUS_RESULT_LIST = "virus_result_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            virusResultList = intent.getParcelableArrayListExtra(VIRUS_RESULT_LIST);
        }
        noticeVirus();
    }

    private void noticeVirus() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.virus_find_title))
                .setMessage(getString(R.string.virus_find_message))
                .setPositiveButton(getResources().getString(R.string.deep_trash_clear),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER");
                                intent.setClass(AppVirusNotice.this, ZTEVirusScanActivity.class);
                                intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
                                // A null or empty list adds no extra, so the scanner gets the same
                                // intent as when there are no results.
                                if (virusResultList != null && virusResultList.size() > 0) {
                                    intent.putParcelableArrayListExtra(VIRUS_RESULT_LIST,
                                            virusResultList);
                                }
                                // With CLEAR_TOP and SINGLE_TOP, a scanner instance already in the
                                // task receives this intent, and the activities above it are
                                // cleared, instead of a second copy being created.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                );
                                // The intent is passed through SettingUtils.getIntentForPrivacy
                                // before it is started, and this notice then finishes.
                                startActivity(SettingUtils.getIntentForPrivacy(intent));
                                finish();
                            }
                        });
        final AlertDialog alertDialog = builder.create();
        // Taps outside the dialog leave it open.
        alertDialog.setCanceledOnTouchOutside(false);
        // Ends the activity however the dialog closes, so no empty activity is left behind.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppVirusNotice.this.finish();
            }
        });
        alertDialog.show();
        DialogActivity.setCustomWarningDialogStyle(alertDialog);
    }

}
