/*
 * Runs a one-shot cleanup of running processes through the speed-up service on a background
 * thread. doInBackground binds to the service and then blocks on a monitor, while the connection
 * callback registers a listener and asks for the running-process list. The first list update
 * triggers a request to close running processes, and the next update releases the blocked worker,
 * which then unregisters the listener and unbinds. The worker thread and the binder callbacks
 * share the service proxy, the first flag and the release flag, and the worker's wait ends only
 * when a callback calls taskGo.
 */
package com.talletia.heartyservice.examination;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;

import java.util.List;

public class AutoCloseBackgroundProcessTask extends AsyncTask<Void, Object, Boolean> {

    private ServiceConnection mSpeedUpServiceConnection = null;
    private ISpeedUpService mISpeedUpService = null;
    private Context mContext = null;
    /**
     * Monitor shared by taskGo and taskWaiting; mGo records the release, so a taskGo that happens
     * before the worker starts waiting still lets it pass.
     */
    private Object wait = new Object();
    private boolean mGo = false;

    /**
     * False until the close request has been sent; it tells the first list update apart from the
     * one that follows the close.
     */
    private boolean first;

    public AutoCloseBackgroundProcessTask(Context context) {
        super();
        first = false;
        mContext = context;
    }

    /**
     * Called from the binder callbacks to release the worker blocked in taskWaiting; only one
     * thread waits, so notify is enough.
     */
    private void taskGo() {
        synchronized (wait) {
            mGo = true;
            wait.notify();
        }
    }

    private void taskWaiting() throws InterruptedException {
        synchronized (wait) {
            // The loop rechecks the flag, so a spurious wakeup cannot end the wait early.
            while (!mGo) {
                wait.wait();
            }
        }
    }

    /**
     * Builds a long-duration toast from a custom layout whose title shows the auto-close-completed
     * string.
     */
    private void showToast(){
        Toast mToast = new Toast(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.autoclean_toast_layout, null);
        TextView titleView = (TextView)view.findViewById(R.id.toast_title);
        titleView.setText(R.string.auto_close_completed);
        mToast.setView(view);
        mToast.setDuration(Toast.LENGTH_LONG);//相对Toast.LENGTH_SHORT较长；
        mToast.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.e("chenlu", "AutoCloseBackgroundProcessTask start");
        mSpeedUpServiceConnection = new SpeedUpServiceConnection();
        Intent intentSpeedUpService = new Intent(
                "com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
        // Limiting the intent to this package makes the action resolve to the app's own service.
        intentSpeedUpService.setPackage("com.talletia.heartyservice");
        HeartyServiceApp.getDefault().bindService(intentSpeedUpService, mSpeedUpServiceConnection,
                Context.BIND_AUTO_CREATE);

        try {
            taskWaiting();
        } catch (InterruptedException e1) {
            // Returns at once on interruption, so the unregister and unbind steps below are not
            // reached.
            return null;
        }

        if (mSpeedUpServiceConnection != null) {
            try {
                // Unregister while the proxy can still reach the service; a RemoteException is
                // only logged and unbinding still runs.
                if (mISpeedUpService != null) {
                    try {
                        mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                HeartyServiceApp.getDefault().unbindService(mSpeedUpServiceConnection);
            } catch (Exception e) {
            } finally {
                // Exceptions from unbinding are ignored, and the connection reference is dropped
                // either way.
                mSpeedUpServiceConnection = null;
            }
        }

        Log.e("chenlu", "AutoCloseBackgroundProcessTask end");

        return null;
    }

    private class SpeedUpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            try {
                // Reset on each connect, so a reconnection restarts the close sequence from the
                // first list update.
                first = false;
                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                mISpeedUpService.listRunningProcess();
            } catch (RemoteException e) {
                e.printStackTrace();
                // If a remote call fails, release the worker so it does not wait for updates that
                // will not come.
                taskGo();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mISpeedUpService = null;
        }
    }

    private ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {
        @Override
        public void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList,
                long freeMemory, int labelPecent) throws RemoteException {
            // First update: ask the service to close running processes with a null argument and
            // set first. If the proxy is already gone, first stays false and the next update tries
            // again. Any update after the close ends the task.
            if (!first)
            {
                if (mISpeedUpService != null) {
                    mISpeedUpService.closeRunningProcess(null);
                    first = true;

                }
            }  else {
                taskGo();
            }
        }
    };

}
