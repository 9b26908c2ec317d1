/*
 * Runs face authentication as a bound service. A client's authenticate call queues work on the
 * main-looper handler, which builds the recognizer if needed, adds a floating window with a camera
 * preview, opens the front camera and feeds each preview frame to the authenticator. The outcome
 * goes to the stored receiver: success when the authenticator reports a non-empty user, and
 * failure on timeout, camera or window failure, or a newer request. The `running` flag is the busy
 * marker, the monitor around camera setup and teardown, and the token on queued start work.
 * stopMedia and stopCamera form the shared teardown path, and binder threads wait on stopMediaLock
 * for the main thread to finish it.
 */
package com.talletia.faceverify;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sensory.smma.AuthenticationResult;
import com.sensory.smma.MultiAuthenticator;
import com.sensory.smma.enrollment.EnrollmentStore;
import com.sensory.smma.enrollment.FileEnrollmentStore;
import com.sensory.smma.param.AuthParams;
import com.sensory.smma.result.AuthSessionResult;
import com.sensory.smma.session.ExitReason;
import com.sensory.util.FrameRateCounter;
import com.sensory.video.CameraPreview;
import com.talletia.faceverify.utils.CommonUtils;
import com.talletia.heartyservice.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FaceVerifyService extends Service {
    /**
     * Created once in onCreate; carries the enrollment store, mode and liveness setting, and is
     * later handed to AuthSessionResult.
     */
    AuthParams authParams;
    /**
     * Null when there is no enrollments file or the recognizer could not be built; authenticate
     * tries to rebuild it in that case.
     */
    MultiAuthenticator multiAuthenticator;
    /**
     * Bound to the main looper, so start, stop and result steps posted here run one after another
     * on one thread.
     */
    protected Handler cameraHandler;
    /**
     * Set only between a successful camera open and stopCamera; the preview callback checks it
     * before handing buffers back.
     */
    CameraFactory.CameraInstance cameraInstance;
    FrameLayout mFloatLayout;
    private Message stopMediaMessage;
    CameraPreview cameraPreview;
    ProgressBar vuiBar;
    /**
     * Cleared after each reported outcome, so later paths that find it null report nothing more to
     * that client.
     */
    IFaceVerifyServiceReceiver iFaceVerifyServiceReceiver;
    /**
     * Session length in milliseconds, 6000 with liveness and 3500 without; used by the timer and
     * by onData's frame cutoff.
     */
    private long timeOut;
    private long startTime;
    private static final int STOP_MEDIA = 1;

    /**
     * Set by setWindowPosition, applied by createFloatView and reset to 0 by stopCamera.
     */
    private int posX = 0;
    private int posY = 0;
    /**
     * Created in onCreate without a looper, so it runs on the thread that called onCreate.
     */
    private Handler timerHandler;
    /**
     * Fires timeOut ms after startAuthenticate unless a result or stopMedia removes it first; it
     * stops the authenticator under the running monitor and leaves teardown and the failure
     * callback to a later main-looper message.
     */
    Runnable TimerRunable = new Runnable() {
        @Override
        public void run() {
            synchronized (running) {
                if(multiAuthenticator.isStarted())
                {
                    multiAuthenticator.stop();
                }
                Log.i(TAG, "failed because of authenticating timeout ");
                cameraHandler.post(new Runnable(){

                    @Override
                    public void run() {
                        stopMedia(null);
                        if (iFaceVerifyServiceReceiver != null) {
                            try {
                                iFaceVerifyServiceReceiver.onAuthenticationFailed();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        // Cleared so any result message still queued after this one reports
                        // nothing.
                        iFaceVerifyServiceReceiver = null;
                    }});
            }
        };
    };

    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;
    Logger logger = LoggerFactory.getLogger(getClass());
    private static final String TAG = "FaceVerifyService";
    /**
     * True from the queued start in authenticate until stopCamera; its monitor guards the camera,
     * and the object itself tags start work so cancelAuthentication can remove it.
     */
    AtomicBoolean running = new AtomicBoolean(false);
    FrameRateCounter _frameRateCounter = new FrameRateCounter(1500);
    TextView fpsView;

    /**
     * Builds the recognizer from the enrollments file under the default enroll path; with no file
     * the recognizer stays null and the count provider row is written with isOpen false.
     */
    private void updateMultiAuthenticator() {
        File enrollmentFile = null;
        File dir = AuthParams.getDefaultEnrollPath(this);
        enrollmentFile = new File(dir, "enrollments");
        if (enrollmentFile.exists() == false) {
            multiAuthenticator = null;
            Log.i(TAG, "updateMultiAuthenticator file not exist");
            ContentValues contentValues = new ContentValues();
            contentValues.put("isOpen",false);
            Log.e(TAG, "before updateIsopenValue");
            getBaseContext().getContentResolver().update(
                    Uri.parse("content://com.talletia.faceverify/count"), contentValues,
                    null, null);
            Log.e(TAG, "after updateIsopenValue");
        } else {
            EnrollmentStore enrollmentStore = new FileEnrollmentStore(
                    enrollmentFile);
            this.authParams.setEnrollmentStore(enrollmentStore);
            // Mode 2 here matches the mode passed to setModeDescriptor and onData.
            this.authParams.setModes(2);
            if (CommonUtils.isEnable(this, "live")) {
                this.authParams.setLiveness(true);
                // With liveness enabled the session gets 6000 ms, otherwise 3500 ms, because the
                // same flag picks both values.
                timeOut = 6000;
            } else {
                this.authParams.setLiveness(false);
                timeOut = 3500;
            }
            Log.i(TAG, "updateMultiAuthenticator before makeRecognizer");
            try {
                multiAuthenticator = this.authParams
                        .makeRecognizer();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Log.i(TAG, "makeRecognizer error delte file");
                    // Deleting the file sends later calls down the missing-file branch, so a
                    // broken store is not parsed again.
                    enrollmentFile.delete();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("isOpen",false);
                    getBaseContext()
                    .getContentResolver().update(
                            Uri.parse("content://com.talletia.faceverify/applock"), contentValues, null, null);
                    getBaseContext()
                    .getContentResolver().update(
                            Uri.parse("content://com.talletia.faceverify/screen"), contentValues, null, null);
                    getBaseContext()
                    .getContentResolver().update(
                            Uri.parse("content://com.talletia.faceverify/count"), contentValues,
                            null, null);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                multiAuthenticator = null;
            }
            Log.i(TAG, "multiAuthenticator == null: "
                    + (multiAuthenticator == null));
            Log.i(TAG, "updateMultiAuthenticator after makeRecognizer");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        // A STOP_MEDIA message tears the session down, clears the receiver without notifying it,
        // and wakes the binder thread waiting in stopAuthentication.
        cameraHandler = new Handler(getMainLooper()){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == STOP_MEDIA)
                {
                    // The waiter releases stopMediaLock inside wait, which lets this block enter
                    // and notify it.
                    synchronized (stopMediaLock) {
                        stopMedia(null);
                        iFaceVerifyServiceReceiver = null;
                        stopMediaLock.notify();
                    }
                }
            };
        };
        timerHandler = new Handler();
        initialAuthParams();

    }

    private void initialAuthParams() {
        authParams = new AuthParams(this);
        authParams.setLogDir(null);
        updateMultiAuthenticator();
    }

    /**
     * Tries the front camera at 720x480 up to three times, sleeping 200 ms only after a failed try
     * because success breaks out first; three failures cost about 600 ms of sleeping and return
     * null.
     */
    private CameraFactory.CameraInstance getCameraInstance() {
        CameraFactory.CameraInstance cameraInstance = null;
        for (int i = 0; i < 3; i++) {
            try {
                Log.i(TAG, "try to open camera" + i);
                cameraInstance = CameraFactory
                        .getCameraInstance(getApplicationContext(),
                                Camera.CameraInfo.CAMERA_FACING_FRONT,
                                720, 480);
                Log.i(TAG, "open camera success" + i);
                break;
            } catch (Exception e) {
                Log.e(TAG, "camera not use able" + i);
            }
            try {
                Thread.sleep(200);
            } catch (Exception exx) {
                Log.e(TAG, "sleep error");
            }
            Log.e(TAG, "sleep over" + i);
        }
        return cameraInstance;
    }
    

    /**
     * Starts the authenticator and the timeout before the camera opens, so camera opening counts
     * against timeOut, then posts camera setup to the main handler.
     */
    void startAuthenticate(final AuthParams params) {
        logger.debug("done loading auther");
        logger.debug("authing");
        multiAuthenticator.start();
        startTime = System.currentTimeMillis();
        timerHandler.postDelayed(TimerRunable, timeOut);
        cameraHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (running) {
                    // A stop that ran before this message leaves running false, and the camera is
                    // then not opened at all.
                    if(!running.get())
                    {
                        return;
                    }
                    cameraInstance = getCameraInstance();
                    // With no camera the session ends at once: teardown, then failure to the
                    // receiver captured before teardown.
                    if (cameraInstance == null) {
                        try {
                            // Captured before the field is cleared below.
                            IFaceVerifyServiceReceiver thisIFaceVerifyServiceReceiver = iFaceVerifyServiceReceiver;
                            stopMedia(null);
                            iFaceVerifyServiceReceiver = null;
                            if(thisIFaceVerifyServiceReceiver!=null){
                                thisIFaceVerifyServiceReceiver.onAuthenticationFailed();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
                // Checks running again because the monitor is released between the two blocks.
                synchronized(running)
                {
                    if(!running.get())
                    {
                        return;
                    }
                    // The image descriptor for mode 2 comes from the opened camera and its
                    // rotation, so it must be set before frames arrive.
                    multiAuthenticator
                    .setModeDescriptor(
                            2,
                            AuthParams
                            .makeImageDescriptor(
                                    cameraInstance.camera,
                                    cameraInstance.imageRotation));
                    try
                    {
                    // Two buffers let the camera fill one while the other is processed; each
                    // buffer returns to the queue after onData, and with no free buffer the camera
                    // skips frames.
                    cameraInstance.camera
                            .addCallbackBuffer(CameraFactory.makePreviewCallbackBuffer(cameraInstance.camera));
                    cameraInstance.camera
                            .addCallbackBuffer(CameraFactory.makePreviewCallbackBuffer(cameraInstance.camera));
                    cameraInstance.camera
                            .setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
    
                                @Override
                                public void onPreviewFrame(byte[] data, Camera camera) {
                                    onData(data, 2);
                                    // After stopCamera nulls the field, buffers are no longer
                                    // handed back.
                                    if (cameraInstance != null) {
                                        try {
                                            cameraInstance.camera
                                            .addCallbackBuffer(data);
                                        } catch (Exception ex) {
                                            Log.e(TAG, "start preview failed");
                                        }
                                    }
                                }
                            });
                    cameraInstance.camera.startPreview();
                    cameraPreview.setCamera(cameraInstance.camera,
                            cameraInstance.info);
                    }catch(Exception e)
                    {
                        Log.e(TAG, "start preview or addCallbackBuffer failed");
                    }
                }
            }
        });
    }

    private Object stopMediaLock = new Object();
    /**
     * Called from binder threads; if a session is running it queues STOP_MEDIA and waits for the
     * handler's notify or 1000 ms, whichever comes first, and callers read running afterwards to
     * see whether teardown happened.
     */
    private void stopAuthentication() {
        Log.i(TAG, "stopAuthentication");
        if(!running.get())
        {
            Log.i(TAG, "not running, no need to stopAuthentication");
        }
        else
        {
            Log.i(TAG, "send message");
            synchronized (stopMediaLock) {
                stopMediaMessage = cameraHandler.obtainMessage(STOP_MEDIA);
                // Front of queue so teardown runs ahead of start or setup messages already
                // waiting.
                cameraHandler.sendMessageAtFrontOfQueue(stopMediaMessage);
                try {
                    Log.i(TAG, "wait");
                    stopMediaLock.wait(1000);
                    Log.i(TAG, "wait over");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "stopAuthentication over");
        }
    }

    /**
     * Called for each preview frame; it drops frames once stopped or past the timeout, feeds the
     * rest to the authenticator, and posts the outcome once a user is recognized.
     */
    protected void onData(byte[] data, int mode) {
        if (!running.get()) {
            return;
        }
        Log.i(TAG, "onData");
        // With startTime 1000 and timeOut 3500, a frame at 4600 gives 3600, which is past the
        // limit, so it is dropped.
        if (System.currentTimeMillis() - startTime > timeOut)
        {
            return;
        }
        boolean processFailed = false;
        try
        {
            multiAuthenticator.processData(mode, System.currentTimeMillis(), data);
        }catch(Exception ex)
        {
            // A frame the authenticator rejects is skipped and capture keeps going until timeout
            // or a match.
            processFailed = true;
        }
        if (!processFailed && mode == 2)
        {
            // Several frames may match before the posted runnable runs; only the first finds a
            // receiver, and later ones just repeat teardown.
            if (!multiAuthenticator.getAuthenticationResult().getUser().isEmpty()) {
                cameraHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the pending timeout so a success is not followed by a failure
                        // callback.
                        timerHandler.removeCallbacksAndMessages(null);
                        Log.i(TAG, "timerHandler removeCallbacksAndMessages");
                        stopMedia(null);
                        AuthenticationResult authenticationResult = multiAuthenticator
                                .getAuthenticationResult();
                        String user = authenticationResult.getUser();
                        if (!user.isEmpty()) {

                        }
                        AuthSessionResult authResult = new AuthSessionResult(
                                authParams);
                        // The user is read again here, and Completed is reported as success with
                        // argument 0, anything else as failure.
                        authResult.setExitReason((!user.isEmpty()) ? ExitReason.Completed
                                : ExitReason.TimedOut);
                        authResult.setRecognizer(multiAuthenticator);
                        Log.i(TAG, (!user.isEmpty()?"ExitReason.Completed":"ExitReason.TimedOut"));
                        ExitReason exitReason = (!user.isEmpty())?ExitReason.Completed:ExitReason.TimedOut;
                        try {
                            if(iFaceVerifyServiceReceiver!=null)
                            {
                                if(exitReason == ExitReason.Completed)
                                {
                                    iFaceVerifyServiceReceiver.onAuthenticationSucceeded(0);
                                }
                                else
                                {
                                    iFaceVerifyServiceReceiver.onAuthenticationFailed();
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        iFaceVerifyServiceReceiver = null;
                        Log.i(TAG, "authenticate over");
                    }
                });
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        // Each bind gets a new binder, but all binders share this service's fields.
        return new IFaceVerifyServiceBinder();
    }
    
    /**
     * Adds a non-focusable overlay at posX, posY from the top left, 1x1 pixels unless the
     * visibility switch is on (then 240x360), and returns false if the window manager rejects it.
     */
    private boolean createFloatView() {
        Log.i(TAG, "createFloatView");
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplication().getSystemService(
                getApplication().WINDOW_SERVICE);  
        Log.i(TAG, "mWindowManager--->" + mWindowManager);
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = posX;
        wmParams.y = posY;
        Log.i(TAG, "reset wmParams.x = "+wmParams.x+", wmParams.y = "+wmParams.y);
        wmParams.width = 1;
        wmParams.height = 1;
        if(CommonUtils.isEnable(this, "visibility"))
        {
            wmParams.width = 240;
            wmParams.height = 360;
        }
        LayoutInflater inflater = LayoutInflater.from(getApplication());  
        // The inflated layout holds the preview view that startAuthenticate attaches the camera to
        // and stopCamera detaches it from.
        mFloatLayout = (FrameLayout)inflater.inflate(R.layout.face_verify_float_view, null);
        vuiBar = (ProgressBar) mFloatLayout.findViewById(R.id.face_verify_vui_bar);
        vuiBar.setMax(100);
        fpsView = (TextView) mFloatLayout.findViewById(R.id.face_verify_fps_view);
        cameraPreview = (CameraPreview) mFloatLayout.findViewById(R.id.face_verify_camera_preview);
        try {
            mWindowManager.addView(mFloatLayout, wmParams);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "add view failed");
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Ends any session so the camera and overlay are not left behind.
        stopMedia(null);
        super.onDestroy();
    }

    /**
     * Methods run on binder threads and share state with work on the main handler.
     */
    class IFaceVerifyServiceBinder extends IFaceVerifyService.Stub {

        /**
         * While a session is running, a different previous receiver is told it failed and the
         * session is stopped synchronously; if it is still running after the wait, the new caller
         * fails at once. Otherwise the receiver is stored and start work is queued.
         */
        @Override
        public void authenticate(IBinder token, long opId, int operation,
                final IFaceVerifyServiceReceiver iFaceVerifyServiceReceiverLin, int flags,
                String opPackageName) throws RemoteException {
            Log.i(TAG, "start authenticate ");
            if(running.get())
            {
                Log.i(TAG, "previous is authentication");
                // A repeat call with the same receiver object is not sent a failure for the old
                // session.
                if(iFaceVerifyServiceReceiver != iFaceVerifyServiceReceiverLin)
                {
                    if(iFaceVerifyServiceReceiver != null)
                    {
                        try
                        {
                            iFaceVerifyServiceReceiver.onAuthenticationFailed();
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                Log.i(TAG, "try to stopAuthentication and backup window position");
                // stopCamera resets the position to 0, so the saved values are restored to keep a
                // position set before this call.
                int backPosX = posX;
                int backPosY = posY;
                stopAuthentication();
                posX = backPosX;
                posY = backPosY;
                if(running.get())
                {
                    try{
                        iFaceVerifyServiceReceiverLin.onAuthenticationFailed();
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    return;
                }
            }
            synchronized(running)
            {
                iFaceVerifyServiceReceiver = iFaceVerifyServiceReceiverLin;
                // Runs as soon as possible on the main looper; the running token lets
                // cancelAuthentication drop it before it runs.
                cameraHandler.postAtTime(new Runnable(){
                    @Override
                    public void run() {
                        // Set before the checks below; each failure branch clears it again,
                        // through stopMedia or directly.
                        running.set(true);
                        if(multiAuthenticator == null)
                        {
                            Log.i(TAG, "multiAuthenticator == null try to update");
                            FaceVerifyService.this.updateMultiAuthenticator();
                        }
                        if (multiAuthenticator == null
                                || multiAuthenticator.isStarted()) {
                            Log.i(TAG, "multiAuthenticator == null:"
                                    + (multiAuthenticator == null));
                            if (iFaceVerifyServiceReceiver != null) {
                                try {
                                    iFaceVerifyServiceReceiver
                                    .onAuthenticationFailed();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            stopMedia(null);
                            iFaceVerifyServiceReceiver = null;
                        } else {
                            Log.i(TAG, "running is true");
                            // If the overlay cannot be added, nothing has started yet, so running
                            // is cleared directly instead of through stopMedia.
                            if(!createFloatView())
                            {
                                running.set(false);
                                try {
                                    Log.i(TAG, "AuthenticationFailed");
                                    iFaceVerifyServiceReceiver.onAuthenticationFailed();
                                }catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                                return;
                            }
                            startAuthenticate(authParams);
                        }
                    }}, running, SystemClock.uptimeMillis());
            }
        }

        /**
         * Removes the pending timeout and any queued start work, then stops synchronously;
         * cancelling sends no callback itself, since STOP_MEDIA clears the receiver without
         * notifying it.
         */
        @Override
        public void cancelAuthentication(IBinder token, String opPackageName)
                throws RemoteException {
            Log.i(TAG, "cancelAuthentication ");
            timerHandler.removeCallbacksAndMessages(null);
            cameraHandler.removeCallbacksAndMessages(running);
            stopAuthentication();
        }

        @Override
        public int getFaceCount() throws RemoteException {
            return 0;
        }

        @Override
        public void setSpecSwitchState(String type, boolean open, String opPackageName)
                throws RemoteException {
        }

        @Override
        public boolean isSpecSwitchOpen(String type) throws RemoteException {
            return false;
        }

        /**
         * Rebuilds the recognizer on the main handler, first failing and tearing down a running
         * session so the recognizer is not replaced mid-session.
         */
        @Override
        public void updateMultiAuthenticator() throws RemoteException {
            Log.i(TAG, "updateMultiAuthenticator");
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (running.get()) {
                        stopMedia(null);
                        if (iFaceVerifyServiceReceiver != null) {
                            try {
                                iFaceVerifyServiceReceiver.onAuthenticationFailed();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        iFaceVerifyServiceReceiver = null;
                    }
                    FaceVerifyService.this.updateMultiAuthenticator();
                }
            });
        }

        @Override
        public void setWindowPosition(int x, int y) throws RemoteException {
            Log.e(TAG, "setWindowPosition x:"+x+", y:"+y);
            posX = x;
            posY = y;
        }

    }

    /**
     * Removes the timer first so a timeout cannot fire during or after teardown, then removes the
     * overlay, stops the authenticator and releases the camera; each step checks null or
     * isStarted, so repeat calls find nothing left to undo.
     */
    protected void stopMedia(AsyncTask<Void, Void, Void> onMediaStopped) {
        timerHandler.removeCallbacksAndMessages(null);
        if (mFloatLayout != null) {
            try {
                mWindowManager.removeViewImmediate(mFloatLayout);
            } catch (Exception e) {
                Log.e(TAG, "remove window error");
            }
            mFloatLayout = null;
        }
        if (multiAuthenticator != null
                && multiAuthenticator.isStarted()) {
            multiAuthenticator.stop();
        }
        stopCamera();
    }

    /**
     * Runs under the running monitor so it cannot interleave with camera setup in
     * startAuthenticate; the preview is detached before the camera is released.
     */
    protected void stopCamera() {
        synchronized (running) {
            Log.i(TAG, "begin release camera over!");
            if (cameraInstance != null) {
                cameraPreview.setCamera(null, null);
                try {
                    cameraInstance.camera.stopPreview();
                    cameraInstance.camera.release();
                } catch (Exception exxx) {
                    Log.i(TAG, "stop camera error!");
                }
                cameraInstance = null;
                // Only reached when a camera was released; it drops every queued main-handler
                // message, including posted results and start work.
                cameraHandler.removeCallbacksAndMessages(null);
                Log.i(TAG, "release camera over!");
            }
            else
            {
                Log.i(TAG, "cameraInstance == null no need release camera over!");
            }
            if (multiAuthenticator != null
                    && multiAuthenticator.isStarted()) {
                multiAuthenticator.stop();
            }
            posX = 0;
            posY = 0;
            Log.i(TAG, "running false");
            Log.i(TAG, "authenticate over");
            Log.i(TAG, "reset posX = "+posX+", posY = "+posY);
            // Cleared last, after the camera and position reset, marking the service free for the
            // next authenticate.
            running.set(false);
        }
    }
}
