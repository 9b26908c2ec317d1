/*
 * Forwards analytics events as Messages to a bound service in another package, doing all binding
 * and sending on one background HandlerThread. init creates the thread and handler once, and only
 * when a feature flag read by reflection is on. The sendEvent overloads build a Bundle and queue
 * it; the handler then sends it to the service, binding on demand and waiting up to three seconds
 * for the connection callback. Each event also reschedules an unbind for three seconds later, so
 * the binding lasts only while events keep arriving. The thread object doubles as the lock and
 * wait/notify monitor shared by the sending code and the connection callbacks.
 */
package com.talletia.heartyservice.analytics;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ZteTrackManager {

    private static final String TAG = "ZteTrackManager";
    private static final boolean DEBUG = false;

    /**
     * Read once at class load; when the Feature class or its method is missing, getBoolean falls
     * back to false and init and sendEvent return early.
     */
    private static final boolean ENABLE = getBoolean("ZTE_FEATURE_MINDSYNC_ANALYTICS", false);

    /**
     * Used both as the longest wait for a connection in sendToService and as the idle delay before
     * unbinding.
     */
    private static final long TIEMOUT = 3000;
    private static final String PKG = "com.talletia.analytics";
    private static final String CLS = "com.talletia.analytics.datacollection.DataCollectionService";

    private Context mContext;
    private Messenger mService;
    private boolean isConn;
    private boolean mBound;
    /**
     * The static thread and handler are created together by init and then reused by every caller;
     * the thread object is also the monitor guarding mService, isConn and mBound.
     */
    static HandlerThread sTrackThread = null;
    static TrackHandler sTrackHandler = null;

    private ServiceConnection mConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ZLog.d(TAG, "onServiceConnected " + className);
            // Notifying wakes a sendToService call waiting on the same monitor, so it can send
            // without waiting the full timeout.
            synchronized (sTrackThread) {
                mService = new Messenger(service);
                isConn = true;
                sTrackThread.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            ZLog.d(TAG, "onServiceDisconnected " + className);
            // Disconnection also notifies, so a waiting sender wakes and, finding isConn false,
            // skips the send.
            synchronized (sTrackThread) {
                mService = null;
                isConn = false;
                sTrackThread.notify();
            }
        }

    };

    private ZteTrackManager() {
    }

    /**
     * Holder class: the singleton is created on the first getInstance call, and
     * class-initialization rules make that creation thread-safe.
     */
    private static class ZteTrackManagerInstance {
        private static final ZteTrackManager INSTANCE = new ZteTrackManager();
    }

    public static ZteTrackManager getInstance() {
        return ZteTrackManagerInstance.INSTANCE;
    }

    private void bindServiceInvoked() {
        ZLog.d(TAG, "bindServiceInvoked");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(PKG, CLS));
        if (mContext != null) {
            // The OR keeps mBound true once any bind has succeeded, so a later failed bind does
            // not hide an existing binding that unbind must release.
            mBound = mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE) || mBound;
        }
    }

    private void unbindServiceInvoked() {
        ZLog.d(TAG, "unbindServiceInvoked");

        // State is cleared under the lock while unbindService runs outside it; returning early
        // when not bound avoids unbinding a connection that was never registered.
        synchronized (sTrackThread) {
            if (!mBound) {
                return;
            }
            mService = null;
            isConn = false;
            mBound = false;
        }

        if (mContext != null) {
            mContext.unbindService(mConn);
        }
    }

    private void sendToService(Message message) {
        ZLog.d(TAG, "sendToService");
        // Events are dropped while the device is being driven by the monkey test tool.
        if (ActivityManager.isUserAMonkey()) {
            ZLog.d(TAG, "isUserAMonkey, not sendToService");
            return;
        }
        try {
            synchronized (sTrackThread) {
                // Binding and waiting happen while holding the monitor; wait releases it so the
                // connection callback can enter, set mService and notify.
                if (isConn == false || mService == null) {
                    ZLog.d(TAG, "need bindServiceInvoked");
                    bindServiceInvoked();
                    // woken by the service connection callbacks, or after a timeout
                    sTrackThread.wait(TIEMOUT);
                }
                // Checked again after waiting because the wait may end by timeout or by a
                // disconnect, in which case the message is dropped without an error.
                if (isConn && mService != null) {
                    ZLog.d(TAG, "sendToService " + message.getData());
                    mService.send(message);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls Feature.getBoolean(key, def) by reflection as a static method; any lookup or
     * invocation failure leaves def unchanged, so the default is returned.
     */
    private static boolean getBoolean(String key, boolean def) throws IllegalArgumentException {
        try {
            Class FeatureClass = Class.forName("com.talletia.feature.Feature");
            Method getBooleanMethod = FeatureClass.getDeclaredMethod(
                    "getBoolean", new Class[] { String.class, boolean.class });
            getBooleanMethod.setAccessible(true);
            def = ((Boolean) getBooleanMethod.invoke(FeatureClass, key, def));
        } catch (InvocationTargetException e) {
            ZLog.d(TAG, "InvocationTargetException Failed to invoke FeatureClass.getBoolean()" + e);
        } catch (IllegalAccessException e) {
            ZLog.d(TAG, "IllegalAccessException Failed to invoke FeatureClass.getBoolean()" + e);
        } catch (NoSuchMethodException e) {
            ZLog.d(TAG, " NoSuchMethodException Failed to invoke FeatureClass.getBoolean()" + e);
        } catch (ClassNotFoundException e) {
            ZLog.d(TAG, "ClassNotFoundException Failed to invoke FeatureClass.getBoolean()" + e);
        }
        return def;
    }

    public void init(Context context) {
        ZLog.d(TAG, "init");
        if (!ENABLE) {
            ZLog.d(TAG, "ZTE_FEATURE_MINDSYNC_ANALYTICS is false, init return.");
            return;
        }

        mContext = context;
        // The thread and handler are created only on the first enabled init; later calls just
        // replace mContext.
        if(sTrackHandler == null) {
            sTrackThread = new HandlerThread("ZteTrackEvent",Process.THREAD_PRIORITY_BACKGROUND);
            sTrackThread.start();
            sTrackHandler = new TrackHandler(sTrackThread.getLooper());
        }

    }

    public void sendEvent(Bundle bundle) {
        ZLog.d(TAG, "sendEvent " + bundle.toString());
        if (!ENABLE) {
            ZLog.d(TAG, "ZTE_FEATURE_MINDSYNC_ANALYTICS is false, sendEvent return.");
            return;
        }
        if(sTrackHandler == null) {
            ZLog.d(TAG, "sTrackHandler is null , can not sendEvent");
            return;
        }
        // Removing the pending unbind and queuing a new one 3000 ms after each event means
        // unbinding happens only after 3 s without events; for example, events at 0 ms and 2000 ms
        // lead to a single unbind at about 5000 ms.
        sTrackHandler.removeMessages(TrackHandler.UNBIND_SERVICE_MSG);

        Message message = sTrackHandler.obtainMessage(TrackHandler.TRACK_EVENT_MSG);
        message.setData(bundle);
        sTrackHandler.sendMessage(message);

        sTrackHandler.sendMessageDelayed(sTrackHandler
                .obtainMessage(TrackHandler.UNBIND_SERVICE_MSG),
                TIEMOUT);

    }

    /**
     * Tags the event with the fixed owner name and the given event name.
     */
    public void sendEvent(String name){
        Bundle bundle =new Bundle();
        if(bundle!=null){
            bundle.putString(TrackParameter.OWNER_NAME,TrackParameter.VALUE_OWNER_NAME);
            bundle.putString(TrackParameter.EVENT_NAME,name);
            sendEvent(bundle);
        }
    }

    /**
     * Unlike the other overloads, this one writes into the caller's Bundle and sends nothing when
     * it is null.
     */
    public void sendEvent(String name,Bundle bundle){
        if(bundle!=null){
            bundle.putString(TrackParameter.OWNER_NAME,TrackParameter.VALUE_OWNER_NAME);
            bundle.putString(TrackParameter.EVENT_NAME,name);
            sendEvent(bundle);
        }
    }

    /**
     * Keys and values are flattened into two space-separated strings in the map's iteration order,
     * with null or empty values replaced by TrackParameter.VALUE_NULL; for example, a
     * LinkedHashMap {a="1", b=""} gives action type "a b" and action value "1" followed by a space
     * and VALUE_NULL.
     */
    public void sendEvent(String name, Map<String, String> map) {
        Bundle bundle =new Bundle();
        if(bundle!=null){
            bundle.putString(TrackParameter.OWNER_NAME,TrackParameter.VALUE_OWNER_NAME);
            bundle.putString(TrackParameter.EVENT_NAME,name);
            StringBuilder sbKeyString = new StringBuilder();
            StringBuilder sbValueString = new StringBuilder();
            if (map != null){
                Set<String> keySet = map.keySet();
                Iterator<String> iterator = keySet.iterator();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    sbKeyString.append(key).append(" ");
                    String value = map.get(key);
                    if (TextUtils.isEmpty(value)){
                        value = TrackParameter.VALUE_NULL;
                    }
                    sbValueString.append(value).append(" ");
                }
            }

            String keyStr = sbKeyString.toString();
            // Strips the single trailing space left by the loop; a null or empty map leaves both
            // strings empty.
            if (!TextUtils.isEmpty(keyStr) && " ".equalsIgnoreCase(keyStr.substring(keyStr.length() - 1))) {
                keyStr = keyStr.substring(0, keyStr.length() - 1);
            }
            String valueStr = sbValueString.toString();
            if (!TextUtils.isEmpty(valueStr) && " ".equalsIgnoreCase(valueStr.substring(valueStr.length() - 1))) {
                valueStr = valueStr.substring(0, valueStr.length() - 1);
            }
            bundle.putString(TrackParameter.ACTION_TYPE,keyStr);
            bundle.putString(TrackParameter.ACTION_VALUE,valueStr);
            bundle.putInt(TrackParameter.REPORT_INTERVAL,1);
            sendEvent(bundle);
        }
    }

    /**
     * Runs on sTrackThread's looper, so sends and unbinds are serialized and never block the
     * thread that calls sendEvent.
     */
    final class TrackHandler extends Handler {
        static final int TRACK_EVENT_MSG = 1;
        static final int UNBIND_SERVICE_MSG = 2;

        public TrackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ZLog.d(TAG, "handleMessage " + msg.what);
            switch (msg.what) {
            case TRACK_EVENT_MSG:
                // The queued message still carries the Bundle set in sendEvent, and it is passed
                // to the service as is.
                sendToService(msg);
                break;
            case UNBIND_SERVICE_MSG:
                unbindServiceInvoked();
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }

    /**
     * Logging stub whose d method has an empty body, so no ZLog.d call in this class produces
     * output.
     */
    static class ZLog {
        static void d(String TAG, String log) {
        }

    }
}
