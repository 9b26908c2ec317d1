/*
 * Runs a one-shot memory clean screen. It binds to the speed-up service, plays a boat launch
 * animation, and asks the service to close running processes once that animation ends. The service
 * answers through mISpeedUpCallBack in two steps. The first reply (what 0) records the process
 * count; the second (what 1) drives the percentage animation and the cleared-apps and
 * cleared-memory texts. The clean request comes either from the animation end or from the what 0
 * reply, whichever happens after the connection is up, and mBoatEnded carries that hand-off.
 */
package com.talletia.heartyservice.speedup.client;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.appwidget.AnimatorAcc;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.AnimationListenerAdapter;
import com.talletia.heartyservice.setting.ClearAppSettingsActivity;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import java.util.List;

public class AccShortcutActivity extends Activity {

    private static final String TAG = "AccShortcutActivity";

    /**
     * Available memory sampled in onCreate before any clean. The what 1 reply subtracts it from
     * the new free memory to get the amount shown as freed.
     */
    private long mMemOldValid = 0;
    /**
     * Copied from SpeedupSettingUtils on the what 0 reply and later shown as the number of cleared
     * apps.
     */
    private int mProcessCountOld = 0;
    private int mProcessCountNew = 0;
    /**
     * Holds the bindService result, so onDestroy unbinds only after a bind that succeeded, and at
     * most once.
     */
    private boolean mBound = false;
    /**
     * True while a clean is owed: the launch animation ended before the service connected, and the
     * what 0 reply has not yet sent it.
     */
    private boolean mBoatEnded = false;
    private AnimationDrawable mStarDrawable;
    private TextView mPercentView;
    private ISpeedUpService mSpeedupService;
    private SpeedupServiceConnection mServiceConnection = new SpeedupServiceConnection();

    /**
     * Registered with the service on connect and unregistered in onDestroy or on disconnect. The
     * service reports both the listing and the clean result through this one method, told apart by
     * what.
     */
    public ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {

        @Override
        public void UpdateRunningProcessList(
                List<RunningProcessInfo> runningProcessList, long freeMemory,
                int what) throws RemoteException {
            LogUtil.i(TAG, "clear end.will 11111");
            // 0: process list refreshed, 1: background apps killed
            if (0 == what) {
                mProcessCountOld = SpeedupSettingUtils.runningProcessCount;
                // The boat landed before the service was bound, so the clean starts now.
                if (mBoatEnded && mSpeedupService != null) {
                    mBoatEnded = false;
                    mSpeedupService.closeRunningProcess(null);
                }
                LogUtil.i(TAG, "clear end.will 2222");
            } else if (1 == what) {
                // Example: 800 MB available at onCreate and 1,100 MB free now give 300 MB freed. A
                // negative difference is later shown as 0.0 by updateClearCount.
                long memDecrease = freeMemory - mMemOldValid;
                long total = SysInfo.getTotalMemory();
                LogUtil.i(TAG, "clear end.will update ui total=" + total);
                // A total of zero or less would make the percentage divide by zero, so both the UI
                // update and the tips panel are skipped in that case.
                if (total > 0) {
                    startPercentAni(freeMemory, total);
                    updateClearCount(memDecrease);
                }
            } else {
                Log.e(TAG, "AccAnimationActivity clean process error!");
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acc_short_activity);
        mPercentView = (TextView) findViewById(R.id.mem_percent);
        // The animations start before binding, so the animation end and the service connection can
        // come in either order; see mBoatEnded.
        startBoatFireAnimation();
        startRocketLaunch();
        setWhiteList();
        // Read here, before binding, so the baseline comes before any clean the service performs.
        mMemOldValid = SysInfo.getAvailMemory();
        if (mSpeedupService == null) {
            Intent intentSpeedUpService = new Intent(
                    "com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
            intentSpeedUpService.setPackage("com.talletia.heartyservice");
            mBound = bindService(intentSpeedUpService, mServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private void setWhiteList() {
        View btnAddWhite = findViewById(R.id.btn_add_white_name);
        // One tap opens the clean-app settings screen and finishes this activity.
        btnAddWhite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccShortcutActivity.this,
                        ClearAppSettingsActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void startRocketLaunch() {
        View boatWhole = findViewById(R.id.whole_boat);
        Animation boatShot = AnimationUtils.loadAnimation(this,
                R.anim.boat_translate);
        boatShot.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    // Cleaning waits for the launch animation to end. Its result arrives through
                    // mISpeedUpCallBack with what == 1. If the service is not bound yet, the clean
                    // is requested once its process list has arrived (what == 0).
                    if (mSpeedupService != null) {
                        mSpeedupService.closeRunningProcess(null);
                    } else {
                        mBoatEnded = true;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        boatWhole.startAnimation(boatShot);
    }

    private void startBoatFireAnimation() {
        ImageView rockBoat = (ImageView) findViewById(R.id.rock_boat);
        // Setting the animation list as background and reading it back through getBackground
        // yields the AnimationDrawable to start.
        rockBoat.setBackgroundResource(R.anim.rock_boat);
        final AnimationDrawable fireDrawable = (AnimationDrawable) rockBoat
                .getBackground();
        ImageView startSky = (ImageView) findViewById(R.id.star_sky);
        startSky.setBackgroundResource(R.drawable.star_sky);
        mStarDrawable = (AnimationDrawable) startSky.getBackground();
        // Posting defers both frame animations to the view's message queue, 160 ms after onCreate
        // posts them, instead of starting them inside onCreate.
        rockBoat.postDelayed(new Runnable() {

            @Override
            public void run() {
                fireDrawable.start();
                mStarDrawable.start();
            }
        }, 160);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters before dropping the reference so the service stops calling back into this
        // destroyed activity.
        if (mSpeedupService != null) {
            try {
                mSpeedupService.unregisterCallBack(mISpeedUpCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mSpeedupService = null;
        }
        // Unbinding follows any successful bindService call, whether or not the connection came
        // up.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

    /**
     * Animates mem_percent from 0 to the used fraction of memory. Example: total 4,000 and free
     * 1,000 give (4,000 − 1,000) / 4,000 = 0.75. Runs under the activity's lock.
     */
    private synchronized void startPercentAni(long newMem,
            long mTotalCurrentValid) {
        // A free-memory value of -1 ends the method without animating.
        if (-1 == newMem) {
            return;
        }
        // The cast to float comes before the division, so long division does not truncate the
        // fraction to 0.
        float percentNew = (float) (mTotalCurrentValid - newMem)
                / mTotalCurrentValid;
        ValueAnimator percentAni = AnimatorAcc.getOnlyPercentAni(mPercentView,
                0.0f, percentNew);
        percentAni.start();
    }

    private void showTipsPanel() {
        View tipsView = findViewById(R.id.clear_tips);
        tipsView.setVisibility(View.VISIBLE);

        // The tips stay on screen for 2,000 ms, then the activity finishes itself.
        tipsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AccShortcutActivity.this.finish();
            }
        }, 2000);
    }

    /**
     * Fills the cleared-app and cleared-memory texts, then shows the tips panel, which closes the
     * activity. Runs under the activity's lock.
     */
    private synchronized void updateClearCount(long mMem) {
        int count = mProcessCountOld;

        // bytes to megabytes, rounded to one decimal
        float Mem = mMem / 1024f / 1024f;
        // Example: 157,286,400 bytes is 150.0 MB. 104,857 bytes is 0.09999 MB; times 10 that
        // rounds to 1, giving 0.1.
        Mem = Math.round(Mem * 10f) / 10f;

        // Example traces: count 3 with Mem 0 gives count 0. Count 0 with Mem 12.5 gives Mem 0.0.
        // Count 3 with Mem -5.2 keeps count 3 and sets Mem to 0.0.
        if (count < 0 || Mem == 0) {
            count = 0;
        }

        if (Mem < 0 || count == 0) {
            Mem = 0.0f;
        }

        String clearStr = getResources().getString(R.string.clear_app_count);
        TextView textClearCount = (TextView) findViewById(R.id.clear_textview);
        textClearCount.setText(String.format(clearStr, count));

        String clearMemStr = getResources().getString(R.string.clear_mem_count);
        TextView textMemClearCount = (TextView) findViewById(R.id.mem_textview);
        textMemClearCount.setText(String.format(clearMemStr, Mem));

        showTipsPanel();
    }

    private class SpeedupServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mSpeedupService = ISpeedUpService.Stub.asInterface(service);

            try {
                // Registering before listRunningProcess lets the what 0 reply reach
                // mISpeedUpCallBack. That reply is also where a deferred clean is sent.
                mSpeedupService.registerCallBack(mISpeedUpCallBack);
                mSpeedupService.listRunningProcess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mSpeedupService != null) {
                try {
                    mSpeedupService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Cleared so a later animation end defers the clean through mBoatEnded instead of
            // calling the lost service.
            mSpeedupService = null;
        }
    }

}
