/*
 * Shows a one-shot memory cleanup animation in a small window placed over the home-screen widget
 * that launched it, then closes itself. On create it binds a speed-up service. Once connected, it
 * registers a callback and asks for app caches and running processes. It clears caches on the
 * first cache report and closes processes on the first process report, then turns the later
 * reports into freed-memory and freed-cache figures. A Handler collects the results: the animation
 * end, the toast and the percent count-down each set one of three flags, and only when all three
 * are set is the update service started and the activity finished. Broadcasts to the widget
 * receiver swap the widget title and hide or show its circle around the animation.
 */
package com.talletia.heartyservice.appwidget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AppCacheInfo;
import com.talletia.heartyservice.common.datatype.AppFileInfo;
import com.talletia.heartyservice.common.datatype.AutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.BackgroundAutoRunAppInfo;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;

import java.lang.reflect.Field;
import java.util.List;

public class LargeWidgetAnimationActivity extends Activity {
    private static final String TAG = "LargeWidgetAnimationActivity";

    /**
     * Message codes handled by mHandler below; MSG_FINISH is sent from three places and acts only
     * on its last arrival.
     */
    private static final int MSG_ANIM = 0;
    private static final int MSG_FINISH = 1;
    private static final int MSG_TOAST = 2;
    private static final int PERCENT_UPDATE = 3;
    private static final int MSG_REAL_FINISH = 4;

    private int percentDecrease;
    /**
     * percentOld is the number on screen, starting from the launch extra, and it is stepped toward
     * percentNew once the process result arrives.
     */
    private int percentNew;
    private int percentOld;

    private int widgetId;
    private TextView mTextView;
    private ImageView mProgressView;
    private ISpeedUpService mISpeedUpService = null;
    private boolean mBound = false;
    private SpeedUpServiceConnection mSpeedUpServiceConnection = new SpeedUpServiceConnection();

    /**
     * Available memory before cleanup, the baseline that memDecrease is measured against.
     */
    private long memOld = 0l;
    private long memDecrease = 0l;
    private long cacheMemoryOld = 0l;
    private long cacheMemoryNew = 0l;
    /**
     * Stays 0 until the first process report asks the service to close processes; every later
     * report is read as the result of that closing.
     */
    private int closeProcessStep = 0;
    /**
     * Counts cache reports; only the first (before clearing) and second (after clearing) are used.
     */
    private int updateCacheNum = 0;
    /**
     * Two MSG_TOAST arrivals are needed before the toast shows, so it waits for both the process
     * and the cache results in either order.
     */
    private int toastLock = 2;
    /**
     * Set by the animation end, the toast and the finished count-down respectively; MSG_FINISH
     * needs all three.
     */
    private boolean finish1 = false;
    private boolean finish2 = false;
    private boolean finish3 = false;

    private int step = 0;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        final Intent launchIntent = getIntent();
        widgetId = launchIntent.getIntExtra("widget_id_key", -1);
        percentOld = launchIntent.getIntExtra("widget_mem_percent", 0);

        // Source bounds are the launching widget's rectangle on screen; without them the window
        // has nowhere to go, so the activity finishes at once.
        Rect sourceBounds = launchIntent.getSourceBounds();
        if (null == sourceBounds) {
             finish();
        } else {
            setContentView(R.layout.speedup_large_widget_animation_layout);
            closeProcessStep = 0;
            mProgressView = (ImageView) findViewById(R.id.image_progress_widget);
            mTextView = (TextView) findViewById(R.id.mem_widget_percent);
            mTextView.setText("" + percentOld);
            memOld = SysInfo.getAvailMemory();
            Intent intent = new Intent(
                    "com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
            intent.setPackage("com.talletia.heartyservice");
             // mBound records whether the bind succeeded, and onPause and onDestroy check it
             // before unbinding.
             mBound = bindService(intent, mSpeedUpServiceConnection,Context.BIND_AUTO_CREATE);
             WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
             layoutParams.x = sourceBounds.left;
             // Fallback height used when the reflection below fails.
             int statusHeight = 38;
             try {
                 // status bar height from the hidden internal dimen resource
                 Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                 Object dimens = dimenClass.newInstance();
                 Field statusBarHeightField = dimenClass.getField("status_bar_height");
                 int dimenId = Integer.parseInt(statusBarHeightField.get(dimens).toString());
                 statusHeight = getResources().getDimensionPixelSize(dimenId);
             } catch (Exception e) {
                 e.printStackTrace();
             }
             // The status bar height is taken off the widget's top, e.g. top 400 with height 38
             // gives y 362.
             layoutParams.y = (-statusHeight + sourceBounds.top);
             layoutParams.height = sourceBounds.height();
             layoutParams.width = sourceBounds.width();
             layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
             getWindow().setAttributes(layoutParams);
             // Keeps a touch outside the small window from closing it during the animation.
             setFinishOnTouchOutside(false);
         }
     }

    @Override
    public void onResume() {
        super.onResume();
        // The widget shows a different title while the animation runs; onPause sets the normal one
        // back.
        setWidgetTitle(R.string.widget_title_2);
        mHandler.sendEmptyMessageDelayed(MSG_ANIM, 100);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Title and circle are restored here too, so the widget returns to normal even if the
        // activity leaves before the animation ends.
        setWidgetTitle(R.string.widget_title_1);
        // mISpeedUpService is set only after onServiceConnected, so no unbind happens before the
        // connection delivered a service; the bind made in onCreate is undone once.
        if (mBound && mISpeedUpService!=null){
            unbindService(mSpeedUpServiceConnection);
            mBound = false;
        }
        setCircleVisible(true);
    }

    @Override
    public void onDestroy() {
        // The callback is unregistered, and a bind that no pause undid (the service had not yet
        // connected then) is released.
        if (mISpeedUpService != null) {
            try {
                mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (mBound) {
            unbindService(mSpeedUpServiceConnection);
            mBound = false;
        }
        super.onDestroy();
    }

    private void setWidget(int percent){
    }

    private void setWidgetTitle(int resid){
        // Carries the resolved title text and the launching widget's id, which is -1 if the extra
        // was missing.
        Intent i = new Intent("com.talletia.heartyservice.appwidget.WidgetReceiver.updateMem");
        i.putExtra("title", getString(resid));
        i.putExtra("widget_id", widgetId);
        sendBroadcast(i);
    }

    private void setCircleVisible(boolean visible) {
        // The receiver gets a View visibility constant, not a boolean.
        int i = visible ? View.VISIBLE : View.GONE;
        Intent intent = new Intent("com.talletia.heartyservice.appwidget.WidgetReceiver.largeCircleVisible");
        intent.putExtra("widget_circle_visible", i);
        intent.putExtra("widget_circle_visible_id", widgetId);
        sendBroadcast(intent);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ANIM:
                showAnimation();
                break;
            case MSG_FINISH:
                // Each finisher sends MSG_FINISH after setting its flag, so only the last one to
                // complete passes this test.
                if (finish1 && finish2 && finish3) {
                    startService(new Intent(LargeWidgetAnimationActivity.this, WidgetMemUpdateService.class));
                    sendEmptyMessageDelayed(MSG_REAL_FINISH, 300);
                }
                break;
            case MSG_REAL_FINISH:
                // All pending messages are dropped so no queued count-down or toast step runs
                // after finish.
                removeMessages(MSG_ANIM);
                removeMessages(MSG_FINISH);
                removeMessages(MSG_TOAST);
                removeMessages(PERCENT_UPDATE);
                removeMessages(MSG_REAL_FINISH);
                finish();
                break;
            case MSG_TOAST:
                // The toast appears on the second MSG_TOAST; MSG_FINISH is then checked 100 ms
                // later.
                toastLock--;
                if (toastLock <=0) {
                    showToast();
                    sendEmptyMessageDelayed(MSG_FINISH, 100);
                }
                break;
            case PERCENT_UPDATE:
                if (percentNew != percentOld) {
                    // Moves a tenth of the gap per tick, with integer division truncating toward
                    // zero. From 80 to 55 the step is -25/10 = -2; once the gap is under 10, the
                    // step is forced to ±1, so the count always reaches percentNew. Ticks run
                    // every 30 ms.
                    step = (percentNew - percentOld) / 10;
                    if (step == 0) {
                        if (percentNew > percentOld) {
                            step = 1;
                        } else {
                            step = -1;
                        }
                    }
                    percentOld +=step;
                    mTextView.setText("" + percentOld);
                    sendEmptyMessageDelayed(PERCENT_UPDATE, 30);
                } else {
                    mTextView.setText("" + percentOld);
                    finish3 =true;
                    sendEmptyMessage(MSG_FINISH);
                }
                break;
            default:
                break;
            };
        }
    };

    private void showAnimation() {
        // The widget's circle is hidden while this animation plays and shown again at its end. The
        // end also sets finish1 and checks for finishing a second later.
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.shortcut_onekey);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                anim.detach();
                setCircleVisible(true);
                finish1 = true;
                mHandler.sendEmptyMessageDelayed(MSG_FINISH,1000);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                setCircleVisible(false);
            }
        });
        mProgressView.startAnimation(anim);
    }

    private class SpeedUpServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The callback is registered before the two list requests so that their reports reach
            // this activity.
            mISpeedUpService = ISpeedUpService.Stub.asInterface(service);
            try {
                mISpeedUpService.registerCallBack(mISpeedUpCallBack);
                mISpeedUpService.listAppCache();
                mISpeedUpService.listRunningProcess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        public void onServiceDisconnected(ComponentName name) {
            // The callback is unregistered before the reference is dropped; onDestroy skips it
            // afterwards because the field is null.
            if (mISpeedUpService != null) {
                try {
                    mISpeedUpService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mISpeedUpService = null;
        }
    };

    /**
     * Results are turned into fields and Handler messages here; views are updated only in
     * mHandler.
     */
    public ISpeedUpCallBack mISpeedUpCallBack = new com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter() {
        @Override
        public void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList,
                long freeMemory, int what) throws RemoteException {
            if(closeProcessStep == 0) {
                // The first report is the list before cleanup; it only starts closing all
                // processes, and the following report carries the memory afterwards.
                mISpeedUpService.closeRunningProcess(null);
                closeProcessStep ++;
            } else if (closeProcessStep > 0) {
                // Can be negative if free memory fell; showToast then shows 0 MB.
                memDecrease = freeMemory - memOld;
                mHandler.sendEmptyMessage(MSG_TOAST);

                long total = SysInfo.getTotalMemory();
                if (total > 0) {
                    // Used share of total memory, e.g. total 2000 MB with 500 MB free gives
                    // 1500*100/2000 = 75. The total > 0 test avoids dividing by zero and keeps the
                    // old target.
                    percentNew = (int) ((total - freeMemory) * 100 / total);
                 }
                mHandler.sendEmptyMessage(PERCENT_UPDATE);

            }
        }

        @Override
        public void UpdateAutoRunAppList(List<AutoRunAppInfo> autoRunAppList)
                throws RemoteException {
        }

        @Override
        public void UpdateAppCacheList(List<AppCacheInfo> appCacheList)
                throws RemoteException {
            // The first report sums the cache sizes and clears them, the second sums what remains,
            // and any later report only raises the count.
            if (updateCacheNum == 0) {
                for (AppCacheInfo item : appCacheList) {
                    cacheMemoryOld += item.cache;
                }
                mISpeedUpService.clearAppCache(appCacheList);
            } else if (updateCacheNum == 1) {
                for (AppCacheInfo item : appCacheList) {
                    cacheMemoryNew += item.cache;
                }
                mHandler.sendEmptyMessage(MSG_TOAST);
            }
            updateCacheNum++;
        }

        @Override
        public void UpdateAppDataList(List<AppCacheInfo> appCacheList)
                throws RemoteException {
        }

        @Override
        public void UpdateAppFileList(List<AppFileInfo> appFileList, int what)
                throws RemoteException {
        }

        @Override
        public void UpdateBackgroundAutoRunAppList(
                List<BackgroundAutoRunAppInfo> backgroundAutoRunAppList)
                throws RemoteException {
        }
    };

    private void showToast() {
        String mem = null;
        String cache = null;
        // Freed cache is the cache before clearing minus the cache after; a zero or negative value
        // shows as 0 MB.
        long cacheDecrease = cacheMemoryOld - cacheMemoryNew;
        if (memDecrease > 0) {
            mem = Formatter.formatFileSize(this, memDecrease);
        } else {
            mem = "0 MB";
        }
        if (cacheDecrease > 0) {
            cache = Formatter.formatFileSize(LargeWidgetAnimationActivity.this, cacheDecrease);
        } else {
            cache = "0 MB";
        }
        // If neither memory nor cache went down, a different message is shown instead of the
        // result figures.
        if(memDecrease>0 || cacheDecrease>0) {
            Toast.makeText(LargeWidgetAnimationActivity.this,
                    getString(R.string.widget_clear_result,mem, cache),Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(LargeWidgetAnimationActivity.this,
                    getString(R.string.cleanup_period_is_too_short),Toast.LENGTH_SHORT).show();
        }
        // Set whatever the message was, so finishing never waits on the result being positive.
        finish2 = true;
    }

}
