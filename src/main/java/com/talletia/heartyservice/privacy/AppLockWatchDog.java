/*
 * Runs a background thread, started in the constructor, that calls handleActivitySwitched(false)
 * roughly every 500 ms while not paused. pauseWatch runs a lock check and then raises the volatile
 * flag, so the loop blocks on the shared monitor. resumeWatch clears the flag and notifies the
 * monitor while holding it.
 */
package com.talletia.heartyservice.privacy;

import android.os.SystemClock;
import android.util.Log;

public class AppLockWatchDog {

    private static final String TAG = "AppLockTag";

    public AppLockWatchDog() {

        // Each instance starts its own thread, and the loop has no exit.
        new Thread() {

            @Override
            public void run() {
                while (true) {
                    if (isPause) {
                        synchronized (wait) {
                            try {
                                // Rechecking in a loop covers spurious wakeups before the thread
                                // resumes polling.
                                while (isPause)
                                    wait.wait();
                            } catch (InterruptedException ex) {
                                // An interrupt is only logged; the outer loop waits again if still
                                // paused.
                                Log.e(TAG, "AppLockWatchDog run1 ex=" + ex.getMessage());
                            }
                        }
                    } else {
                        PrivacyModel.getInstance().handleActivitySwitched(false);
                        SystemClock.sleep(500);
                    }
                }
            }
        }.start();
    }

    /**
     * Instance initializers run before the constructor body, so the monitor exists before the
     * thread starts.
     */
    private final Object wait = new Object();

    private volatile boolean isPause = false;

    public void resumeWatch() {
        Log.d(TAG, "resumeWatch hascode=" + this.hashCode());
        // Clearing the flag and notifying under the monitor means the waiter cannot miss the
        // wakeup between its check and wait().
        synchronized (wait) {
            isPause = false;
            wait.notify();
        }
    }

    public void pauseWatch() {
        Log.d(TAG, "pauseWatch hascode=" + this.hashCode());
        PrivacyModel.getInstance().getAppLockStrategy().checkAppLockStatus("lock", "", false);
        isPause = true;
    }

    public boolean isPause() {
        return isPause;
    }

}
