/*
 * Android Service that hosts AntivirusServiceCoreAdapter. onCreate builds the AntiVirusAdapterImp
 * and then the core, and starts the core. onStartCommand and onDestroy forward to the core.
 * Binding returns a LocalBinder that exposes this service instance. onFindVirus sends the same
 * refresh-notification broadcast as AntiVirusAdapterImp.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jallaren.security.adapter.AntivirusServiceCoreAdapter;
import com.jallaren.security.adapter.AntivirusServiceInterface;

/**
 * 
 * [Class description] Jallaren av service
 */
public class AntivirusService extends Service implements AntivirusServiceInterface {
    private AntivirusServiceCoreAdapter mAntiVirusServiceCore = null;
    public AntiVirusAdapterImp mAntiVirusAdapter;
    /**
     * Static application context set in onCreate; onFindVirus sends its broadcast through it, so
     * it is null until the service has been created.
     */
    public static Context mContext;
    private final IBinder mBinder = new LocalBinder();
    public static final String COMMAND = "command";


    /**
     * Builds an explicit intent carrying the command under COMMAND. onStartCommand hands the whole
     * intent to the core unchanged.
     */
    public static Intent getIntent(Context context, int command) {
        Intent intent = new Intent(context, AntivirusService.class);
        intent.putExtra(COMMAND, command);
        return intent;
    }   
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // The adapter is built first and registers itself through setAntiVirusAdapter before the
        // core is constructed and started.
        mAntiVirusAdapter = new AntiVirusAdapterImp(mContext);
        mAntiVirusServiceCore = new AntivirusServiceCoreAdapter(mContext, 
        														new Intent(mContext, 
        																AntivirusService.class), 
        																this);
        mAntiVirusServiceCore.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();    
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
        // The restart mode returned to the system is whatever the core chooses.
        return mAntiVirusServiceCore.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

	/* (non-Javadoc)
	 * @see com.jallaren.security.adapter.AntivirusServiceInterface#onFindVirus()
	 */
	@Override
	public void onFindVirus() {
      Intent intent = new Intent();
      intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
      intent.putExtra("from", "antivirus");
      mContext.sendBroadcast(intent);
	}

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package can reach the service through the
         * binder.
         */
        AntivirusService getService() {       	
            return AntivirusService.this;
        }
    }
}
