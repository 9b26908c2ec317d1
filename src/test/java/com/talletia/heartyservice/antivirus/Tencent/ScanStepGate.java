package com.talletia.heartyservice.antivirus.Tencent;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.concurrent.CountDownLatch;

/**
 * Test clock: the scanner screen's step per app (its SystemClock.sleep, instant under Robolectric)
 * waits until the test opens the gate, as the step takes its time on a device.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ScanStepGate extends ShadowPausedSystemClock {
    static final CountDownLatch OPEN = new CountDownLatch(1);
    static volatile Thread scanThread;

    @Implementation
    protected static void sleep(long millis) {
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (frame.getClassName().startsWith(ZTEScannerActivity.class.getName())) {
                scanThread = Thread.currentThread();
                try {
                    OPEN.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                break;
            }
        }
        ShadowPausedSystemClock.sleep(millis);
    }
}
