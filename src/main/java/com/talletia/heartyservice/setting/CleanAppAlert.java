/*
 * Shows a confirmation dialog whose title is picked from the CLEAR_TYPE intent extra. Confirming
 * starts AutoCloseBackgroundProcessTask in the background. Either button dismisses the dialog and
 * ends the activity.
 */
package com.talletia.heartyservice.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.NewDialog;
import com.talletia.heartyservice.examination.AutoCloseBackgroundProcessTask;

public class CleanAppAlert extends Activity {

    private static final String LOG_TAG = "CleanAppAlert";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getResources();
        final NewDialog.Builder builder = new NewDialog.Builder(this);

        // A missing extra defaults to 2, the clear-app case. For example, 8 selects the
        // memory-optimize title, and any other value falls back to the app name.
        final int clearType = getIntent().getIntExtra("CLEAR_TYPE", 2);

        if (clearType == 2) {
            builder.setTitle(R.string.clear_app_title);
        } else if (clearType == 8) {
            builder.setTitle(R.string.memory_optimize_title);
        } else {
            builder.setTitle(R.string.app_name);
        }

        builder.setMessage(R.string.cleanapp_alert_msg);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setPositiveButton(R.string.cleanapp_alert_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AutoCloseBackgroundProcessTask task = new AutoCloseBackgroundProcessTask(
                        CleanAppAlert.this);
                // The shared thread pool lets the task run in parallel rather than queue behind
                // other AsyncTasks on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                dialog.dismiss();
                finish();
            }
        });
        NewDialog dialog = builder.create();
        NewDialog.setNewDialogWidth(this, dialog);
        dialog.show();
        // A touch outside the activity's window does not finish it, so the dialog's buttons stay
        // the way out.
        this.setFinishOnTouchOutside(false);

    }

}
