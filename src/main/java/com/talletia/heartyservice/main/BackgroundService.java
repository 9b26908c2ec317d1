package com.talletia.heartyservice.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service with no binding interface: onBind returns null, so clients can start it but cannot bind
 * to it.
 */
public class BackgroundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
