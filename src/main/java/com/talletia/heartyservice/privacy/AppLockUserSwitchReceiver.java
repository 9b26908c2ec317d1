/*
 * Receives broadcasts and passes only user-switched intents to PrivacyFacade, ignoring null
 * intents and any other action. One shared instance is available through getInstance.
 */
package com.talletia.heartyservice.privacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppLockUserSwitchReceiver extends BroadcastReceiver{

    private static final String TAG = "AppLockUserSwitchReceiver";
    public static final String ACTION_ANDROID_USER_SWITCHED = "android.intent.action.USER_SWITCHED";
    public static final String ACTION_MANAGE_USERS_PERM = "android.permission.MANAGE_USERS";
    public static final String EXTRA_USER_HANDLE="android.intent.extra.user_handle";

    private static class SingletonHolder{
        /**
         * The holder class is loaded on the first getInstance call, so the receiver is created
         * lazily, once, without explicit locking.
         */
        private static AppLockUserSwitchReceiver INSTANCE = new AppLockUserSwitchReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || !ACTION_ANDROID_USER_SWITCHED.equals(intent.getAction())){
            return;
        }else{
            PrivacyFacade.onUserSwitchedReceiver(intent);
        }
    }

    public static AppLockUserSwitchReceiver getInstance(){
        return SingletonHolder.INSTANCE;
    }
}
