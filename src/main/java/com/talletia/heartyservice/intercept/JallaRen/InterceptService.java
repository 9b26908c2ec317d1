/*
 * Runs the core anti-spam engine inside an Android Service. Lifecycle calls are forwarded to the
 * adapter, and the service registers itself as the adapter's notification listener. Each creation
 * also resets scene mode 3 to 0, resets the engine's intercept mode, marks the engine as
 * initialised for the app, and deletes all stored keywords. Intercept notifications are turned
 * into broadcasts for UI and status-bar refreshes. onBind returns null, so the service can only be
 * started, not bound.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jallaren.antispam.adapter.AntiHarassNotifyInterface;
import com.jallaren.antispam.adapter.AntiSpamServiceCoreAdapter;
import com.jallaren.antispam.controller.AntiHarassHandler;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.List;

/**
 * Hosts the JallaRen core adapter, forwards service lifecycle calls to it, and receives its
 * intercept notifications.
 */
public class InterceptService extends Service implements
        AntiHarassNotifyInterface {

    private AntiSpamServiceCoreAdapter mCoreService;
    private Context mContext;
    /**
     * Public and created in onCreate, so it is null until the service has been created.
     */
    public AntiSpamAdapterImp mAntiSpamAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mAntiSpamAdapter = new AntiSpamAdapterImp(mContext);
        // The Intent naming this service and this as the AntiHarassNotifyInterface route the
        // adapter's intercept reports back into onNotification.
        mCoreService = new AntiSpamServiceCoreAdapter(mContext,
                new Intent(mContext, InterceptService.class), this);
        mCoreService.onCreate();

        // Scene mode 3 is not kept across service creation and is set to 0 here.
        if (AntiHarassHandler.getInstance(mContext).getSceneMode() == 3) {
            AntiHarassHandler.getInstance(mContext).setSceneMode(0);
        }

        StandardInterfaceUtils.getCurrentVirusDBEngine().reset2CurrentInterceptMode(mContext);

        // Set only after the intercept-mode reset returns, so the flag is not raised if that call
        // throws.
        HeartyServiceApp.isVirusDBEngineInited = true;
        
        /* Remove all stored keywords */
        AntiHarassHandler handler = AntiHarassHandler.getInstance(mContext);
        // Every stored keyword is deleted on each creation, which matches InterceptProviderAPI,
        // where keyword inserts store nothing. A null list is skipped.
        List<String> keyword_list = handler.getAllKeyWords();
        if (keyword_list != null) {
            for(String it: keyword_list) {
                handler.delKeyword(it);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCoreService.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Android's default onStartCommand calls onStart, so started intents reach the adapter
        // through this override.
        mCoreService.onStart(intent, startId);
    }

    private void noticeUiTorefresh() {
        Intent intent = new Intent("com.jallaren.antiharass.refresh");
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onNotification(int interceptType) {
        // The UI refresh broadcast goes out for every notification code, before the switch.
        noticeUiTorefresh();
        switch (interceptType) {
            // Both codes send the same status-bar refresh broadcast tagged with from=intercept.
            // Any other code gets only the UI refresh.
            case 432567891:
                final Intent statusBarIntent = new Intent();
                statusBarIntent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
                statusBarIntent.putExtra("from", "intercept");
                mContext.sendBroadcast(statusBarIntent);
                break;
            case 432567892:
                final Intent statusBarIntent2 = new Intent();
                statusBarIntent2.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
                statusBarIntent2.putExtra("from", "intercept");
                mContext.sendBroadcast(statusBarIntent2);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the top activity of the first task from getRunningTasks(1), and isNotRunningActivity
     * compares its class name with the argument.
     */
    private ComponentName getCMComponentName() {
        ActivityManager activityManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo info = activityManager.getRunningTasks(1).get(0);
        ComponentName cn = info.topActivity;
        return cn;
    }

    @SuppressWarnings("unused")
    private boolean isNotRunningActivity(String activityName) {
        return !activityName.equals(getCMComponentName().getClassName());
    }
}
