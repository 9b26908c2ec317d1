/*
 * Receives push broadcasts carrying a serial, a message id and an extra payload, and passes each
 * one on to the push command dispatcher. The work runs on a shared small thread pool and is
 * serialized by one static lock. Each message id is checked before dispatch, and an id that is
 * reported as already present is only logged, not dispatched.
 */
package com.talletia.heartyservice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.heartyservice.common.utils.FunctionUtils;
import com.talletia.heartyservice.push.util.PushCmdUtil;
import com.talletia.heartyservice.push.util.PushMessageIdUtil;

public class PushCmdReceiver extends BroadcastReceiver {
    private static final String HS_ACTION_PUSH = "com.talletia.heartyservice.push.action";
    private static final String TAG = "PushCmdReceiver";
    /**
     * Static, so every receiver instance in the process shares it, and the id check and dispatch
     * for one message finish before the next message starts.
     */
    private static final Object sLock = new Object();

    @Override
    public void onReceive(Context mContext, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts with any other action are ignored.
        if (HS_ACTION_PUSH.equals(action)) {
            final String msgSN = intent.getStringExtra("msgSN");
            final String msgId = intent.getStringExtra("msgID");
            final String extra = intent.getStringExtra("extra");
            PushCmdUtil.Log(TAG, "test debug push onReceive 000 in msgSN =" + msgSN
                    + ",msgId= " + msgId + ",extra=" + extra);
            // The work is handed to the pool so that onReceive returns quickly instead of blocking
            // the main thread.
            FunctionUtils.SMALL_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (sLock) {
                        try {
                            // The check runs inside the lock, so two deliveries of the same id
                            // cannot both pass it at the same time.
                            if(PushMessageIdUtil.checkMessageIdExist(msgId, true)){
                                PushCmdUtil.Log(TAG, "test debug push onReceive 111 return "
                                        + "msgId exist in msgSN =" + msgSN + ",msgId= " + msgId
                                        + ",extra=" + extra);
                            }else{
                                PushCmdUtil.Log(TAG, "test debug push onReceive 222 start in msgSN ="
                                        + msgSN + ",msgId= " + msgId + ",extra=" + extra);
                                PushCmdUtil.getInstance().notifyPushCommand(msgSN, msgId, extra);
                                PushCmdUtil.Log(TAG, "test debug push onReceive 333 end in msgSN ="
                                        + msgSN + ",msgId= " + msgId + ",extra=" + extra);
                            }
                        } catch (Exception e) {
                            // Failures are printed and swallowed, so one bad message does not
                            // break the pool thread or block later messages.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

}
