/*
 * Installs an APK file through Android's PackageInstaller session API. installAPI28 creates a
 * session sized to the file, streams the file into it, commits it, and then blocks until the
 * result arrives. The system reports the result as a broadcast to the nested
 * InstallResultReceiver, which passes that Intent to the waiting installer thread through the
 * shared SynchronousQueue. If no matching broadcast reaches the receiver, every commit ends in a
 * 20-second timeout and is treated as failed.
 */
package com.zendalia.ssp.base.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class InstallUtil {
    private static String TAG = "InstallUtil";
    /**
     * Hand-off point between the receiver and the installer thread. A SynchronousQueue stores
     * nothing, so an offer succeeds only while some thread is polling.
     */
    private static SynchronousQueue<Intent> mInstallResults = new SynchronousQueue<>();
    public static final String ACTION_INSTALL_COMMAND_RESULT = "cn.nubia.upgrade.action.InstallResultReceiver";
    public static final int INSTALL_RESULT_SUCCESS = 1;
    public static final int INSTALL_RESULT_FAILURE = 2;

    /**
     * Returns 1 only when the commit reports STATUS_SUCCESS. It returns 2 when the file is missing
     * or empty, and 3 for every other outcome: session creation failure, copy or commit failure,
     * timeout, or a caught exception.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static int installAPI28(Context context, String apkFilePath) {
        LogUtils.d("installAPI28 " + apkFilePath);
        try {
            File apkFile = new File(apkFilePath);
            PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            long length = apkFile.length();
            // File.length() returns 0 for a missing file, so a missing file and an empty file both
            // return 2 before any session exists.
            if (length <= 0)
                return INSTALL_RESULT_FAILURE;
            params.setSize(length);
            //创建session
            int sessionId = createInstallSession(packageInstaller, params);
            // -1 is the failure value returned by createInstallSession.
            if (sessionId != -1) {
                boolean isStream = copyInstallFile(packageInstaller, sessionId, apkFilePath);
                if (isStream) {
                    boolean isSuccess = execInstallCommand(context, packageInstaller, sessionId);
                    if (isSuccess) {
                        return INSTALL_RESULT_SUCCESS;
                    }
                }
                // Reached when the copy or the commit failed; abandoning the session discards the
                // data staged in it.
                packageInstaller.abandonSession(sessionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 3;
    }

    /**
     * 创建install session
     */
    @TargetApi(Build.VERSION_CODES.P)
    private static int createInstallSession(PackageInstaller packageInstaller, PackageInstaller.SessionParams params) {
        int sessionId = -1;
        try {
             sessionId = packageInstaller.createSession(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sessionId;
    }

    /**
     * 拷贝文件到session
     */
    @TargetApi(Build.VERSION_CODES.P)
    private static boolean copyInstallFile(PackageInstaller packageInstaller, int sessionId, String apkFilePath) {
        InputStream in = null;
        OutputStream out = null;
        PackageInstaller.Session session = null;
        boolean success = false;
        try {
            session = packageInstaller.openSession(sessionId);
            File apkFile = new File(apkFilePath);
            long sizeBytes = apkFile.length();
            // Writes the whole file as one entry named "base.apk", starting at offset 0, with the
            // same length that was passed to setSize.
            out = session.openWrite("base.apk", 0, sizeBytes);
            in = new FileInputStream(apkFile);
            int total = 0, c;
            byte[] buffer = new byte[65536];
            while ((c = in.read(buffer)) != -1) {
                total += c;
                out.write(buffer, 0, c);
            }
            // Forces the written bytes to storage before the session is closed and later
            // committed.
            session.fsync(out);
            LogUtils.d("copyInstallFile streamed " + total + " bytes");
            // Set only after every byte has been copied and synced, so any exception leaves the
            // result false.
            success = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            // Closing the session does not abandon it, so execInstallCommand can reopen it by
            // sessionId.
            if (session != null) {
                session.close();
            }
        }
        return success;
    }

    /**
     * 执行安装命令
     */
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.P)
    private static boolean execInstallCommand(Context context, PackageInstaller packageInstaller, int sessionId) {
        boolean success = false;
        PackageInstaller.Session session = null;
        try {
            session = packageInstaller.openSession(sessionId);
            Intent intent = new Intent();
            intent.setAction(ACTION_INSTALL_COMMAND_RESULT);
            intent.setPackage(context.getPackageName());
            // Request code 1 with FLAG_UPDATE_CURRENT makes every call reuse the same
            // PendingIntent, and setPackage limits delivery to this app.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The commit is asynchronous; the system later sends the status to this IntentSender,
            // which raises the broadcast handled by InstallResultReceiver.
            session.commit(pendingIntent.getIntentSender());
            LogUtils.d("execInstallCommand... blocked until received result");
            // Blocks this thread for at most 20 seconds; a null result means no status arrived in
            // time.
            Intent resultIntent = mInstallResults.poll(20, TimeUnit.SECONDS);
            LogUtils.d("execInstallCommand... blocked until received result");
            if (resultIntent != null) {
                // A missing status defaults to STATUS_FAILURE. Any status other than
                // STATUS_SUCCESS, including STATUS_PENDING_USER_ACTION, counts as a failure here.
                int installResult = resultIntent.getIntExtra(
                        PackageInstaller.EXTRA_STATUS,
                        PackageInstaller.STATUS_FAILURE);
                if (installResult == PackageInstaller.STATUS_SUCCESS) {
                    LogUtils.d("execInstallCommand success");
                    success = true;
                } else {
                    String errorMsg = resultIntent.getStringExtra(
                            PackageInstaller.EXTRA_STATUS_MESSAGE);
                    LogUtils.d("execInstallCommand Failure [" + errorMsg + "]");
                }
            } else {
                LogUtils.d("execInstallCommand wait timeout");
            }
        } catch (Exception e) {
            LogUtils.d("execInstallCommand error");
            e.printStackTrace();
        } finally {
            if (session != null) {
                session.close();
            }
        }
        return success;
    }

    /**
     * Swallows close errors so that cleanup in a finally block never hides the copy result.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) { /* ignore */ }
        }
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) { /* ignore */ }
        }
    }

    /**
     * Forwards result broadcasts to the thread blocked in execInstallCommand and ignores every
     * other action.
     */
    public static class InstallResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("InstallResultReceiver.onReceive " + intent.toString());
            String action = intent.getAction();
            if (ACTION_INSTALL_COMMAND_RESULT.equals(action)) {
                try {
                    // Waits up to 5 seconds for a thread to poll. If the installer has already
                    // timed out, the offer returns false and the result is dropped.
                    mInstallResults.offer(intent, 5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
