/*
 * Binds to a face verification service in another package over Binder, forwards authenticate,
 * cancel and update calls to it, and hands its results to one caller-supplied
 * AuthenticationCallback. The service proxy is set by MyServiceConnection under authLock and
 * cleared by the death recipient or releaseResource. authenticate's fallback thread waits on that
 * lock for a connection, and cancelAuthentication can wake it early. Feature switches are read and
 * written either as per-user Settings.System integers or through a content provider under
 * BASE_URL, which answers reads through getType and takes writes as an "isOpen" update.
 */
package com.talletia.faceverify;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class FaceVerifyManager {


    /**
     * Path segments appended to BASE_URL for provider calls; PATH_DISABLE_UNLOCK_SCREEN is also
     * used unchanged as a Settings.System key.
     */
    public static final String PATH_DISABLE_UNLOCK_SCREEN = "disable_unlock_screen";
    public static final String PATH_HAS_FACE = "enroll_face";
    public static final String PATH_SECRET = "secret";
    public static final String PATH_APPLOCK = "applock";
    public static final String PATH_SCREEN_DIRECT = "screen_direct";
    public static final String PATH_SCREEN_SLIDE = "screen_slide";
    public static final String PATH_NOTIFICATION = "notification";
    public static final String PATH_LIGHT = "light";
    public static final String PATH_GESTURE = "gesture";
    public static final String PATH_COUNT = "count";
    public static final String PATH_EYES_CLOSED_DETECTION = "eyes_closed_detection";

    public static final String BASE_URL = "content://com.talletia.faceverify/";
    /**
     * Static, so all manager instances in the process share one death counter; binderDied
     * increments it and onServiceConnected resets it to 0.
     */
    private static int serviceDeadCount = 0;
    /**
     * Error code given to the callback when the service's binder dies.
     */
    private static int ERROR_RESULT_CODE_KILL_SERVICE = 0;

    private String TAG = "FaceVerifyManager";
    private IFaceVerifyService iFaceVerifyService;
    private IFaceVerifyServiceReceiverBinder iFaceVerifyServiceReceiverBinder = new IFaceVerifyServiceReceiverBinder();
    private AuthenticationCallback callback;
    /**
     * Set by cancelAuthentication and read by authenticate's background thread after its wait, so
     * a cancel during that wait suppresses both the remote call and the failure report.
     */
    private AtomicBoolean canceled = new AtomicBoolean(false);
    /**
     * Monitor for the handoff between onServiceConnected and an authenticate thread waiting for
     * the proxy; both writers of the proxy during that handoff hold it.
     */
    private Object authLock = new Object();
    /**
     * releaseResource sets this to null, and bindService creates a new one, so binding again after
     * a release still works.
     */
    private ServiceConnection serviceConnection = new MyServiceConnection();
    private String packageName;
    private Context mContext;
    /**
     * Runs on the thread that delivers the death notice, not the main handler, so this error
     * reaches the callback off the main thread, unlike results from the receiver binder.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            serviceDeadCount++;
            // Reads the field once, so a releaseResource that nulls it cannot land between the
            // null check and the call.
            AuthenticationCallback cb = callback;
            if (cb != null) {
                cb.onAuthenticationError(ERROR_RESULT_CODE_KILL_SERVICE, null);
                Log.d(TAG, "service die,authentication need return error 0");
            }
            if (iFaceVerifyService != null) {
                try {
                    iFaceVerifyService.asBinder().unlinkToDeath(deathRecipient, 0);
                } catch (Exception e) {
                    Log.e(TAG, "iFaceVerifyService.asBinder().unlinkToDeath failed");
                }
            }

            // Clearing the proxy sends later authenticate calls down the bind-and-wait path
            // instead of calling a dead binder.
            iFaceVerifyService = null;
            // Example: after a connection resets the count to 0, deaths one to four each trigger a
            // rebind, and the fifth death since that connection stops rebinding.
            if (serviceDeadCount < 5) {
                Log.i(TAG, packageName + "rebind service,serviceDeadCount: " + serviceDeadCount);
                bindService();
            } else
                Log.i(TAG, packageName + "dead 5 times do not bind service again");
        }
    };


    private Handler handler;

    /**
     * Binding starts on a background thread, so the proxy is usually still null when authenticate
     * is called right after construction. Only the application context is kept for the binding and
     * resolver calls.
     */
    public FaceVerifyManager(Context mContext) {
        packageName = mContext.getPackageName();
        Log.i(TAG, packageName + " bind service");
        this.mContext = mContext.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        bindService();
    }

    /**
     * Calls the service directly when already bound. Otherwise, or if that call throws, a new
     * thread binds, waits up to 2000 ms for the connection, then calls or reports failure.
     */
    public void authenticate(IBinder multiMode, long deviceId, int userId, AuthenticationCallback callback, int reserve, String opPackage) {
        Log.i(TAG, packageName + " authenticate");
        // Stored before any remote call, so results for this request find the callback through the
        // receiver binder.
        this.callback = callback;
        synchronized (authLock) {
            // Clears a cancel left from an earlier request so it cannot suppress this one.
            canceled.set(false);
        }
        if (iFaceVerifyService != null) {
            Log.i(TAG, packageName + " iFaceVerifyService.authenticate");
            try {
                iFaceVerifyService.authenticate(multiMode, deviceId, userId, iFaceVerifyServiceReceiverBinder, reserve, opPackage);
                // Returning here skips the fallback thread; a RemoteException instead falls
                // through to it and retries.
                return;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        new Thread(() -> {
            synchronized (authLock) {
                if (iFaceVerifyService == null) {
                    Log.i(TAG, packageName + " iFaceVerifyService is null");
                    try {
                        bindService();
                        // wait releases authLock, letting onServiceConnected enter its
                        // synchronized block, set the proxy and notify. A cancel's notify or the
                        // timeout also ends the wait, so the proxy is checked again below.
                        authLock.wait(2000); //setting a timeOut for service not exist
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A cancelled request reports nothing at all to the callback.
                if (!canceled.get()) {
                    if (iFaceVerifyService != null) {
                        try {
                            Log.i(TAG, packageName + " iFaceVerifyService.authenticate");
                            iFaceVerifyService.authenticate(multiMode, deviceId, userId, iFaceVerifyServiceReceiverBinder, reserve, opPackage);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Posted to the main handler so failures reach the callback on the
                            // same thread as results from the receiver binder.
                            handler.post(() -> {
                                AuthenticationCallback cb = this.callback;
                                if (cb != null) {
                                    cb.onAuthenticationFailed();
                                }
                            });
                        }
                    } else {
                        // The 2000 ms wait ended with no connection: another bind is started for
                        // later calls, and this request is reported as failed.
                        Log.i(TAG, packageName + " iFaceVerifyService.authenticate service == null duo to fail");
                        Log.i(TAG, packageName + " iFaceVerifyService bind service");
                        bindService();
                        handler.post(() -> {
                            AuthenticationCallback cb = this.callback;
                            if (cb != null) {
                                cb.onAuthenticationFailed();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Sets the cancel flag and wakes a waiting authenticate thread before forwarding the cancel. A
     * request still waiting for the connection is therefore dropped locally, even when the service
     * is not bound.
     */
    public void cancelAuthentication(final IBinder cancel, String opPackage) {
        Log.i(TAG, packageName + " cancelAuthentication ");
        synchronized (authLock) {
            canceled.set(true);
            Log.i(TAG, packageName + " notify ");
            authLock.notify();
        }
        if (iFaceVerifyService != null) {
            try {
                iFaceVerifyService.cancelAuthentication(cancel, opPackage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Five paths read a Settings.System integer for the current user with default 0, so a missing
     * key reads as false. Any other path asks the provider. PATH_HAS_FACE reads the
     * FACE_FOR_HAS_FACE key, while PATH_DISABLE_UNLOCK_SCREEN uses the path string itself as the
     * key.
     */
    public boolean isSpecSwitchOpen(String path) {
        boolean values = false;
        int mCurrentUserId = ActivityManager.getCurrentUser();
        Log.i(TAG, packageName + " isSpecSwitchOpen: " + path + " UserID: " + mCurrentUserId);
        switch (path) {
            case PATH_HAS_FACE:
                values = Settings.System.getIntForUser(mContext.getContentResolver(), FACE_FOR_HAS_FACE, 0, mCurrentUserId) != 0;
                Log.i(TAG, "PATH_HAS_FACE: " + values);
                break;
            case PATH_DISABLE_UNLOCK_SCREEN:
                values = Settings.System.getIntForUser(mContext.getContentResolver(), PATH_DISABLE_UNLOCK_SCREEN, 0, mCurrentUserId) != 0;
                Log.i(TAG, "PATH_DISABLE_UNLOCK_SCREEN: " + values);
                break;
            case PATH_SCREEN_DIRECT:
                values = Settings.System.getIntForUser(mContext.getContentResolver(), FACE_FOR_SCREEN_DIRECT, 0, mCurrentUserId) != 0;
                Log.i(TAG, "PATH_SCREEN_DIRECT: " + values);
                break;
            case PATH_SCREEN_SLIDE:
                values = Settings.System.getIntForUser(mContext.getContentResolver(), FACE_FOR_SCREEN_SLIDE, 0, mCurrentUserId) != 0;
                Log.i(TAG, "PATH_SCREEN_SLIDE: " + values);
                break;
            case PATH_NOTIFICATION:
                values = Settings.System.getIntForUser(mContext.getContentResolver(), FACE_FOR_SCREEN_NOTIFICATION, 0, mCurrentUserId) != 0;
                Log.i(TAG, "PATH_NOTIFICATION: " + values);
                break;
            default:
                Log.d(TAG, "this value need reed from face provider");
                values = isEnable(path);
                Log.i(TAG, packageName + " isSpecSwitchOpen: " + path + " values: " + values);
                break;
        }
        return values;
    }

    /**
     * The switch is stored as 1 or 0 and opPath is only logged. Slide and notification are written
     * both to the provider and to Settings, direct and disable-unlock only to Settings, and every
     * other path only to the provider. Reads from isSpecSwitchOpen therefore come from Settings
     * for the Settings-backed paths.
     */
    public void setSpecSwitchState(String path, boolean value,String opPath) {
        Log.i(TAG,packageName + " setSpecSwitchState: " + path + ", state: " + value + ", "+ opPath);
        int opt = value ? 1 : 0;
        switch (path) {
            case PATH_SECRET:
                this.updateIsOpenValue(PATH_SECRET, value);
                break;
            case PATH_APPLOCK:
                this.updateIsOpenValue(PATH_APPLOCK, value);
                break;
            case PATH_SCREEN_DIRECT:
                Log.d(TAG, "direct:" + opt);
                Settings.System.putIntForUser(mContext.getContentResolver(), FACE_FOR_SCREEN_DIRECT, opt, ActivityManager.getCurrentUser());
                break;
            case PATH_SCREEN_SLIDE:
                this.updateIsOpenValue(PATH_SCREEN_SLIDE, value);
                Log.d(TAG, "slide:" + opt);
                Settings.System.putIntForUser(mContext.getContentResolver(), FACE_FOR_SCREEN_SLIDE, opt, ActivityManager.getCurrentUser());
                break;
            case PATH_NOTIFICATION:
                this.updateIsOpenValue(PATH_NOTIFICATION, value);
                Log.d(TAG, "notify:" + opt);
                Settings.System.putIntForUser(mContext.getContentResolver(), FACE_FOR_SCREEN_NOTIFICATION, opt, ActivityManager.getCurrentUser());
                break;

            case PATH_GESTURE:
                this.updateIsOpenValue(PATH_GESTURE, value);
                break;
            case PATH_DISABLE_UNLOCK_SCREEN:
                Settings.System.putIntForUser(mContext.getContentResolver(), PATH_DISABLE_UNLOCK_SCREEN, opt, ActivityManager.getCurrentUser());
                break;

            case PATH_LIGHT:
                this.updateIsOpenValue(PATH_LIGHT, value);
                break;
            default:
                this.updateIsOpenValue(path, value);
                break;
        }
    }


    private boolean isEnable(String path) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // The provider's MIME-type answer serves as a boolean; null or any other string gives
        // false.
        return "true".equals(contentResolver.getType(Uri.parse(BASE_URL + path)));
    }

    private void updateIsOpenValue(String path, boolean value) {
        ContentResolver contentResolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("isOpen", value);
        // No selection is passed, so the provider alone decides which rows the path's "isOpen"
        // update touches.
        contentResolver.update(Uri.parse(BASE_URL + path), values, null, null);
    }

    /**
     * 绑定服务
     */
    private void bindService() {
        // Each call starts a new thread and issues a new bindService with the same connection. The
        // result arrives later through MyServiceConnection, not as a return value.
        new Thread(() -> {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.talletia.faceverify", "com.talletia.faceverify.FaceVerifyService"));
            if (serviceConnection == null) {
                serviceConnection = new MyServiceConnection();
            }
            mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }).start();
    }

    /*
     * 人脸识别
     * */
    public int getFaceCount() {
        Log.i(TAG, "getFaceCount");
        ContentResolver contentResolver = mContext.getContentResolver();
        // The provider answers only "true" or something else, so the count is always 1 or 0, never
        // the number of enrolled faces.
        boolean isHasFaceEnrolled = "true".equals(contentResolver.getType(Uri.parse(BASE_URL + PATH_COUNT)));
        return isHasFaceEnrolled ? 1 : 0;
    }

    /**
     * Unlinking the death recipient before clearing the proxy keeps a later death from rebinding.
     * Nulling the callback makes results already posted to the handler find no callback when they
     * run.
     */
    public void releaseResource() {
        Log.i(TAG, packageName + " unbind service");
        if (serviceConnection != null) {
            mContext.unbindService(serviceConnection);
            serviceConnection = null;
        }
        if (iFaceVerifyService != null) {
            try {
                iFaceVerifyService.asBinder().unlinkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                Log.e(TAG, "iFaceVerifyService.asBinder().unlinkToDeath failed");
            }
            iFaceVerifyService = null;
        }
        if (callback != null) {
            callback = null;
        }
    }

    /**
     * When the service is not yet bound, retries on the main handler after 1000 ms and once more
     * 1000 ms later, then gives up with only a log line.
     */
    public void updateMultiAuthenticator() {
        if (iFaceVerifyService != null) {
            Log.i(TAG, packageName + " updateMultiAuthenticator");
            try {
                iFaceVerifyService.updateMultiAuthenticator();
            } catch (RemoteException e) {
                Log.i(TAG, packageName + " updateMultiAuthenticator failed, remote error");
            }
        } else {
            Log.i(TAG, packageName + " updateMultiAuthenticator iFaceVerifyService == null try again later");
            // service not bound yet: retry after a second, and once more after that
            handler.postDelayed(() -> {
                try {
                    if (iFaceVerifyService != null) {
                        Log.i(TAG, packageName + " updateMultiAuthenticator");
                        iFaceVerifyService.updateMultiAuthenticator();
                    } else {
                        Log.i(TAG, packageName + " updateMultiAuthenticator iFaceVerifyService == null try again later");
                        handler.postDelayed(() -> {
                            try {
                                if (iFaceVerifyService != null) {
                                    Log.i(TAG, packageName + " updateMultiAuthenticator");
                                    iFaceVerifyService.updateMultiAuthenticator();
                                } else {
                                    Log.i(TAG, packageName + " updateMultiAuthenticator iFaceVerifyService == null failed");
                                }
                            } catch (RemoteException e) {
                                Log.i(TAG, packageName + " updateMultiAuthenticator failed, remote error");
                            }
                        }, 1000);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, packageName + " updateMultiAuthenticator failed, remote error");
                }
            }, 1000);
        }
    }

    /**
     * The service calls these on binder threads. Each method posts to the main handler and reads
     * callback when the runnable runs, so a newer callback or a release in between changes who
     * receives the result.
     */
    private class IFaceVerifyServiceReceiverBinder extends IFaceVerifyServiceReceiver.Stub {

        @Override
        public void onAuthenticationSucceeded(int result) throws RemoteException {
            Log.i(TAG, packageName + " on AuthenticationSucceeded ");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAuthenticationSucceeded(result);
                    }
                }
            });
        }

        @Override
        public void onAuthenticationFailed() throws RemoteException {
            Log.i(TAG, packageName + " on authenticationFailed ");
            handler.post(() -> {
                if (callback != null) {
                    callback.onAuthenticationFailed();
                }
            });
        }

        @Override
        public void onAuthenticationError(int result, String errString) throws RemoteException {
            Log.i(TAG, packageName + " on authenticationError");
            handler.post(() -> {
                if (callback != null) {
                    callback.onAuthenticationError(result, errString);
                }
            });
        }

        @Override
        public void onAuthenticationHelp(int code, String help) throws RemoteException {
            Log.i(TAG, packageName + " on authenticationHelp ");
            handler.post(() -> {
                if (callback != null) {
                    callback.onAuthenticationHelp(code, help);
                }
            });
        }
    }

    class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, packageName + " onServiceConnected ");
            // A successful connection restarts the death count, so binderDied's rebind limit
            // counts only deaths since the last connection.
            serviceDeadCount = 0;
            synchronized (authLock) {
                // Set inside authLock so an authenticate thread blocked in wait sees the proxy
                // once notify wakes it.
                iFaceVerifyService = IFaceVerifyService.Stub.asInterface(service);
                try {
                    iFaceVerifyService.asBinder().linkToDeath(deathRecipient, 0);
                } catch (RemoteException e) {
                    // If the binder already died, the proxy is cleared; the notify below still
                    // wakes the waiter, which then reports failure and binds again.
                    iFaceVerifyService = null;
                    e.printStackTrace();
                }
                authLock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, packageName + " onServiceDisconnected");
        }
    }

    /**
     * Results from the receiver binder and authenticate's failure reports arrive on the main
     * thread; the service-death error comes from binderDied directly.
     */
    public interface AuthenticationCallback {

        void onAuthenticationSucceeded(int result);

        void onAuthenticationFailed();

        void onAuthenticationError(int result, String message);

        void onAuthenticationHelp(int code, String help);
    }

    /**
     * Settings.System keys under which the per-user switch values are stored.
     */
    public static final String FACE_FOR_HAS_FACE = "face_for_has_face";
    public static final String FACE_FOR_SCREEN_DIRECT = "face_for_screen_direct";
    public static final String FACE_FOR_SCREEN_SLIDE = "face_for_screen_slide";
    public static final String FACE_FOR_SECRET = "face_for_secret";
    public static final String FACE_FOR_APPLOCK = "face_for_applock";

    public static final String FACE_FOR_SCREEN_NOTIFICATION = "face_for_notification";

    /**
     * Settings key paired with the two security level values below.
     */
    public static final String FACE_FOR_SECURITY_LEVEL = "face_for_security_level";
    public static final int FACE_FOR_SECURITY_HIGH = 0;
    public static final int FACE_FOR_SECURITY_NORMAL = 1;

    public static final int HELP_RESULT_CODE_FOR_AUTHEN = 1;

    public static final int HELP_RESULT_CODE_FOR_WAKEUP = 0;

    public static final int HELP_RESULT_CODE_FOR_REPEATED_AUTH = 4;

    public static final int HELP_RESULT_CODE_FOR_CAMERA_OPEN_FAILED = 8;

    public static final int HELP_RESULT_CODE_FOR_UNDER_SCREEN_DIM = 16;
}
