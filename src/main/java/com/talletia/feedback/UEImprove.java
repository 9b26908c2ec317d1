/*
 * Offers to upload a crash log kept on external storage under a name built from the app's version
 * name, then deletes the log or keeps a backup copy. showDialog builds a dialog only when that
 * file exists. Its positive button checks the network and, when connected, calls submitCrashInfo;
 * its negative button deletes the log. submitCrashInfo reads the log twice, at 500 bytes and at up
 * to 4096 bytes, and uploads on a new thread that has its own Looper so it can show Toasts. A
 * successful upload deletes the log and a failed one renames it to a backup name. Every step
 * rebuilds the same file name from getVersionName, so all of them refer to one file only while the
 * version name stays the same.
 */
package com.talletia.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.floater.NetworkUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.update.Config;
import com.talletia.mifavor.widget.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

import org.apache.http.util.EncodingUtils;

public class UEImprove {

    /**
     * Used to build the dialog, look up strings, show Toasts and construct both upload objects.
     */
    Context mContext;
    final static String TAG = "UEImprove";
    /**
     * Both fields are replaced on every submitCrashInfo call, and the worker thread reads
     * uploadException from the field when it runs.
     */
    private FeedbackPayload feedback = null;
    private UploadException uploadException = null;

    public UEImprove(Context context) {
        mContext = context;
    }

    /**
     * Shows a dialog asking whether the user wants to send the crash information.
     */
    public void showDialog(){

        // Without the log file no dialog is built, so a user with no crash sees nothing.
        if(isExistCrashLog()) {

            AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.hint)
                .setMessage(R.string.heartyservice_crash_info)
                .setPositiveButton(mContext.getResources().getString(R.string.feadback),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "feed back");
                        // Refreshed just before the two state getters are checked, so the choice
                        // below follows a fresh connectivity check.
                        NetworkUtil.updateConnectedFlags(mContext.getApplicationContext());
                        if (NetworkUtil.getMobileState() || NetworkUtil.getWifiState()) {
                            try {
                                // Sets true the mShowing field that Dialog declares. A no-network
                                // click may have left it false, and then dismiss() would leave the
                                // dialog up. If the field is not found,
                                // the exception is only printed.
                                Field field = android.app.Dialog.class
                                        .getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true); 
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The field is forced to true first because an earlier no-network
                            // click may have set it to false, which would stop this dismiss from
                            // closing the dialog.
                            dialog.dismiss();
                            Log.d(TAG, " feed back now");
                            // Passing true means a failed upload also shows the failure Toast.
                            submitCrashInfo(true);

                        } else {
                            Log.d(TAG, " xxxxxxxxxx");
                            Toast.makeText(mContext, R.string.feedback_fail, Toast.LENGTH_LONG).show();
                            // keep the dialog open while there is no network
                            try {
                                Field field = android.app.Dialog.class
                                        .getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            ).setNegativeButton(mContext.getResources().getString(R.string.nofeadback),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deleting the log means isExistCrashLog returns false afterwards, so the
                        // dialog is not offered again for this crash.
                        String fileName = "HeartyService" + "-crash" + getVersionName() + ".log";
                        File file = new File(Environment.getExternalStorageDirectory(), fileName);
                        delete(file);
                        try {
                            Field field = android.app.Dialog.class
                                    .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // The field is restored for the same reason as on the positive button,
                            // since a no-network click may have run before this one.
                            field.set(dialog, true); 
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                }

            ).show();
            // The style is applied to the instance that show() returns, once the dialog is already
            // on screen.
            DialogActivity.setCustomAlertDialogStyle(dialog);
        }

    }

    /**
     * Read the crash information from the file
     * 
     * @param size limited for the crash information
     * @return value the crash information
     */
    String readCrashInfo(int size) {
        // For example, a version name of 2.1 gives HeartyService-crash2.1.log in the root of
        // external storage.
        String fileName = "HeartyService" + "-crash" + getVersionName() + ".log";
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        Log.d(TAG, " file =============" + file.toString());
        String res = "";
        try {

            FileInputStream fin = new FileInputStream(file.toString());
            // available() serves as the file length when the buffer is sized below.
            int length = fin.available();
            int uploadSize = 0;
            // only the 4096-byte read is capped at the file length
            if (size == 4096) {
                // For example, with size 4096 a 1000-byte file gives a 1000-byte buffer and a
                // 9000-byte file gives 4096 bytes; a size of 500 always gives a 500-byte buffer.
                if (length < size) {
                    uploadSize = length;
                } else {
                    uploadSize = size;
                }
            } else {
                uploadSize = size;
            }
            byte[] buffer = new byte[uploadSize];
            // One read call fills the buffer, and the bytes are then decoded as UTF-8.
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
            fin.close();
        } catch (Exception e) {
            // Any failure, such as a missing file, leaves res empty, so callers receive "" rather
            // than an exception.
            e.printStackTrace();
        }
        Log.d(TAG, res);
        return res;
    }

    /**
     * notifyUser controls only the failure Toast; the success Toast is shown either way.
     */
    void submitCrashInfo(final boolean notifyUser) {
        
        Log.d(TAG, "submitCrashInfo =");

        feedback = new FeedbackPayload(mContext, "YOUR_APP_ID", String.valueOf(Config.getVerCode(mContext)));
        feedback.setEmail("xxx@xxx.xxx");
        feedback.setFeedback(readCrashInfo(500));

        // The file is read a second time with the 4096 cap; the result of sendFeedBack on this
        // object decides success.
        uploadException = new UploadException(mContext, readCrashInfo(4096), String
            .valueOf(Config.getVerCode(mContext)));
        // The upload runs on its own thread, so the caller, which may be a dialog click handler,
        // returns at once.
        new Thread() {
            @Override
            public void run() {
                // Toast.makeText needs a Looper on the calling thread, so one is prepared before
                // any Toast is shown here.
                Looper.prepare();
                try {
                    if (true == uploadException.sendFeedBack()) {
                        Log.d(TAG, " ok ============");
                        Toast.makeText(mContext, R.string.feedback_ok, Toast.LENGTH_LONG).show();

                        String fileName = "HeartyService" + "-crash" + getVersionName() + ".log";
                        File file = new File(Environment.getExternalStorageDirectory(), fileName);
                        delete(file);

                    } else {
                        Log.d(TAG, " error ============");
                        if(notifyUser) {
                             Toast.makeText(mContext, R.string.feedback_fail, Toast.LENGTH_LONG).show();
                        }
                        // keep the failed log as a backup copy
                        String fileName = "HeartyService" + "-crash" + getVersionName() + ".log";
                        File file = new File(Environment.getExternalStorageDirectory(), fileName);
                        String newFileName = "HeartyService" + "-crash" + getVersionName() + "backup.log";
                        File newFile = new File(Environment.getExternalStorageDirectory(), newFileName);
                        // For example, the 2.1 log becomes HeartyService-crash2.1backup.log, so
                        // isExistCrashLog no longer finds it until a new crash log is written.
                        file.renameTo(newFile);

                    }
                } catch (Exception e) {
                    // Upload exceptions are only logged, and no Toast is shown for them.
                    Log.d(TAG, " error in ueimprove" + e);
                }

                // loop() blocks to process the Toast messages queued on this thread; nothing in
                // this method quits it.
                Looper.loop();
            }
        }.start();

    }

    /**
     * Deletes a file, or a directory together with its contents.
     * 
     * @param file
     */
    public static void delete(File file) {
        // A plain file is removed directly, and a path that is neither a file nor a directory is
        // left alone.
        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // A null listing, which listFiles returns on an I/O error, is treated like an empty
            // directory and deletion is attempted anyway.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }

            // Children are removed depth-first, because File.delete fails on a directory that is
            // not empty.
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }

    /**
     * Any exception, such as one raised by storage access, is logged and counted as no log
     * present.
     */
    private boolean isExistCrashLog() {
        try {
            Log.d(TAG, " getVersionName() " + getVersionName());
            String fileName = "HeartyService" + "-crash" + getVersionName() + ".log";
            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, " isExistCrashLog ==" + e);
        }
        return false;

    }
    
    
    /**
     * Every log file name depends on this static value, so a change in it changes which file the
     * other methods look for.
     */
    private String getVersionName() {
        return HeartyServiceApp.versionName;
    }
}
