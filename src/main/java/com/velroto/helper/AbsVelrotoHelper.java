/*
 * Binds to a remote Android service and lets worker threads block until its binder arrives. The
 * constructor starts a background HandlerThread. synchronizedBindService binds, through the
 * application context when there is one, and waits on mLock for up to timeout().
 * onServiceConnected stores the interface built by the subclass's onRemoteServiceConnected and
 * then notifies the waiting thread. rebindService posts a rebind onto the background thread, where
 * a token limiter allows at most one rebind every two seconds, and none after destroy.
 */
package com.velroto.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.util.Log;

public abstract class AbsVelrotoHelper<T extends IInterface> {

    private static final String TAG = "AbsVelrotoHelper";

    /**
     * Default wait in milliseconds for a bind to complete; subclasses can change it by overriding
     * timeout().
     */
    private static final long TIME_OUT = 3000;

    private final Context mContext;

    private final AbsVelrotoHelper<T>.RateLimiter mRateLimiter = new RateLimiter();

    private final Object mLock = new Object();
    /**
     * Set on the connection callback under mLock and cleared on disconnect or unbind; a null value
     * makes synchronizedBindService bind again.
     */
    private T mRemoteService;
    /**
     * Pending rebind request, cleared after each rebind attempt whether or not the limiter allowed
     * it.
     */
    private boolean mRebind = false;
    private boolean mDestroy = false;

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRemoteService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (mLock) {
                // Assigning and notifying while holding mLock wakes the thread waiting in
                // synchronizedBindService, which then returns the new interface.
                mRemoteService = onRemoteServiceConnected(name, service);
                mLock.notifyAll();
            }
        }

    };

    private HandlerThread mHandlerThread;
    private volatile Handler mHandler;

    protected abstract Intent asIntent();

    protected long timeout() {
        return TIME_OUT;
    }

    protected abstract T onRemoteServiceConnected(ComponentName name, IBinder service);

    public AbsVelrotoHelper(Context context) {
        mContext = context;
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    private boolean bindService() {
        Intent intent = asIntent();
        if (intent == null) {
            throw new IllegalArgumentException("asIntent() method return is null!");
        }
        if (mContext == null) {
            throw new IllegalArgumentException("mContext is null!");
        }
        return (mContext.getApplicationContext() == null) ? mContext.bindService(intent,
                mServiceConnection, Context.BIND_AUTO_CREATE) : mContext.getApplicationContext()
                .bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private T synchronizedBindService(boolean isRebind) throws InterruptedException {
        // ServiceConnection callbacks arrive on the main thread, so waiting here on that thread
        // could not be woken early and would block it for the full timeout().
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "Can not invoke this method in the main thread, it may cause the main thread blocking!");
        }
        if (mRemoteService == null) {
            synchronized (mLock) {
                // Checked again because another thread may have connected while this one waited
                // for mLock.
                if (mRemoteService == null) {
                    boolean isBind = bindService();
                    if (isBind) {
                        Log.i(TAG, "bind service is waiting");
                        // Returns on notifyAll or after timeout(); on timeout mRemoteService can
                        // still be null, and that null is returned to the caller.
                        mLock.wait(timeout());
                    }
                }
                Log.i(TAG, "bind synchronized notify");
            }
        } else {
            synchronized (mLock) {
                // An existing connection is only rebound when asked, either by this call or by an
                // earlier request still pending in mRebind.
                if (isRebind) {
                    mRebind = isRebind;
                }
                if (mRebind) {
                    if (mRateLimiter.tokenAvailable() && !mDestroy) {
                        boolean isBind = bindService();
                        if (isBind) {
                            Log.i(TAG, "rebind service is waiting");
                            mLock.wait(timeout());
                        }
                    }
                    mRebind = false;
                    Log.i(TAG, "rebind synchronized notify");
                }
            }
        }
        return mRemoteService;
    }

    public T synchronizedBindService() throws InterruptedException {
        return synchronizedBindService(false);
    }

    public void rebindService() throws InterruptedException {
        // Runs on the helper's HandlerThread, so main-thread callers can use it without hitting
        // the main-thread check.
        mHandler.post(mRebindRunnable);
    }

    private Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                synchronizedBindService(true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public void unbindService() {
        if (mRemoteService != null) {
            try {
                if (mContext.getApplicationContext() == null) {
                    mContext.unbindService(mServiceConnection);
                }
                mContext.getApplicationContext().unbindService(mServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRemoteService = null;
        }
    }

    public boolean isDestroy() {
        return mDestroy;
    }

    /**
     * Release the resource
     */
    public void destroy() {
        // Blocks later rebinds through the check in synchronizedBindService and quits the handler
        // thread; the current binding itself is not unbound here.
        mDestroy = true;
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }

    class RateLimiter {
        private static final long DEFAULT_MILLISECONDS_PER_TOKEN = 2000;
        private static final int DEFAULT_MAX_TOKEN_COUNT = 1;
        /**
         * Fractional token balance, starting full at mMaxTokens.
         */
        private double mTokens;
        private final int mMaxTokens;
        private final long mMillisecondsPerToken;
        private long mLastRebindTime;
        private final Object mTokenLock = new Object();

        public RateLimiter() {
            this(DEFAULT_MAX_TOKEN_COUNT, DEFAULT_MILLISECONDS_PER_TOKEN);
        }

        public RateLimiter(int maxTokenCount, long millisecondsPerToken) {
            mMaxTokens = maxTokenCount;
            mTokens = mMaxTokens;
            mMillisecondsPerToken = millisecondsPerToken;
        }

        public boolean tokenAvailable() {
            boolean result = false;
            synchronized (mTokenLock) {
                long timeNow = System.currentTimeMillis();
                if (mTokens < mMaxTokens) {
                    long timeElapsed = (timeNow - mLastRebindTime);
                    // Long division: 3500 ms elapsed at 2000 ms per token gives 1 token, and 1900
                    // ms gives 0.
                    double tokensDue = timeElapsed / mMillisecondsPerToken;
                    if (tokensDue > 0) {
                        mTokens = Math.min(mMaxTokens, mTokens + tokensDue);
                    }
                }
                // Updated on every call, granted or not, so a refused call restarts the wait. With
                // the defaults, after a grant at 0 ms, calls at 1500 and 3000 ms are both refused,
                // since each sees only 1500 ms elapsed.
                mLastRebindTime = timeNow;
                // A grant spends one whole token; with one maximum token the balance drops to 0
                // until a full period passes.
                if (mTokens >= 1) {
                    mTokens = mTokens - 1;
                    result = true;
                } else {
                    result = false;
                    Log.w(TAG, "Excessive rebinding detected. Rebinding call ignored.");
                }
            }
            return result;
        }
    }

}
