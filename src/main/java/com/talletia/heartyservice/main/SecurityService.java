/*
 * A service that relays engine data update state changes to one remote callback. Clients register
 * or unregister through the binder. Those calls are posted to mHandler, so mCallBack changes only
 * on the handler's thread. Each start command adds the update listener to EngineDataUpdateManager
 * and triggers a check. Only one callback is held, so a new registration replaces the previous
 * one.
 */
package com.talletia.heartyservice.main;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.talletia.heartyservice.antivirus.Tencent.EngineDataUpdateManager;

public class SecurityService extends Service {

    public static final int REGISTER_MSG = 0;

    public static final int UNREGISTER_MSG = 1;
    EngineDataUpdateManager mEngineDataUpdateManager;

    private ISecurityCallBack mCallBack = null;

    private boolean isFirstAddCallBack = true;

    /**
     * Forwards each state change to the current callback. A RemoteException from a gone client is
     * swallowed, so the update flow continues.
     */
    private EngineDataUpdateManager.EngineDataUpdateCallBacks mEngineDataUpdateCallBacks = new EngineDataUpdateManager.EngineDataUpdateCallBacks() {

        @Override
        public void onStateChange(int state, int error) {
            if (mCallBack != null) {
                try {
                    mCallBack.onStateChange(state, error);
                } catch (RemoteException e) {
                }
            }

        }

    };

    private ISecurityService.Stub mBinder = new ISecurityService.Stub() {

        @Override
        public void registerCallBack(ISecurityCallBack cb) throws RemoteException {
            Message msg = new Message();
            msg.what = REGISTER_MSG;
            msg.obj = cb;
            mHandler.sendMessage(msg);
        }

        @Override
        public void unregisterCallBack(ISecurityCallBack cb) throws RemoteException {
            // The cb argument is ignored; whichever callback is current gets cleared.
            mHandler.sendEmptyMessage(UNREGISTER_MSG);

        }
    };

    /**
     * The no-argument Handler uses the looper of the thread that constructs the service.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REGISTER_MSG:
                ISecurityCallBack cb = (ISecurityCallBack) msg.obj;
                mCallBack = cb;
                break;

            case UNREGISTER_MSG:
                mCallBack = null;
                break;
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        HeartyServiceApp.removeCloseRemoteProcessMsg();
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isFirstAddCallBack = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HeartyServiceApp.removeCloseRemoteProcessMsg();
        Log.e("20140520", "OtherService onStartCommand");
        mEngineDataUpdateManager = EngineDataUpdateManager.getInstance();
        mEngineDataUpdateManager.addEngineDataUpdateCallBacks(mEngineDataUpdateCallBacks);
        mEngineDataUpdateManager.check(true);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

}
