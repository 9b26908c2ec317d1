/*
 * Android service that hosts the scanning library's core. onCreate keeps the application context
 * in a static field, builds this app's adapter, and creates the core with an intent aimed at this
 * service. Start commands and destruction are then forwarded to that core. Callers build start
 * intents with getIntent, which carries an integer command code under COMMAND, and bound clients
 * get a LocalBinder that returns the service itself. When the core reports a virus, the service
 * broadcasts a notification-refresh action.
 */
package com.talletia.heartyservice.antivirus.JallaRen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jallaren.security.adapter.AntivirusServiceCoreAdapter;
import com.jallaren.security.adapter.AntivirusServiceInterface;

public class AntivirusService extends Service implements AntivirusServiceInterface {
    public static final String COMMAND = "command";
    /**
     * Static and set in onCreate; onFindVirus reads it, so it is null until the service has been
     * created.
     */
    public static Context mContext;
    public AntiVirusAdapterImp mAntiVirusAdapter;
    private AntivirusServiceCoreAdapter mAntiVirusServiceCore = null;

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only callers in this package can reach the service instance through
         * the binder.
         */
        AntivirusService getService() {
            return AntivirusService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Builds an explicit start intent for this service; comCode is read back under COMMAND, for
     * example 25 from PackageAddReceiver.
     */
    public static Intent getIntent(Context context, int comCode) {
        Intent intent = new Intent(context, AntivirusService.class);
        intent.putExtra(COMMAND, comCode);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        // The adapter is built before the core is created and started.
        mAntiVirusAdapter = new AntiVirusAdapterImp(mContext);
        mAntiVirusServiceCore = new AntivirusServiceCoreAdapter(mContext, new Intent(mContext,
                AntivirusService.class), this);
        mAntiVirusServiceCore.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The core is torn down after the framework's own onDestroy.
        mAntiVirusServiceCore.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The core supplies the return value, so it chooses how the system restarts this service.
        return mAntiVirusServiceCore.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onFindVirus(){
        // Broadcast so the notification bar gets refreshed.
        Intent intent = new Intent();
        intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
        intent.putExtra("from", "antivirus");
        mContext.sendBroadcast(intent);
    }
}
