/*
 * Full-screen activity that plays a rocket-launch animation while the speed-up service closes
 * running processes, then shows how many were closed and how much memory was freed, and finishes
 * itself. onCreate starts the rocket and cloud animations and binds the service; on connection it
 * registers mISpeedUpCallBack and asks for the process list. Closing is requested when the rocket
 * animation ends, or, if the service was not connected by then, when the list callback arrives
 * with mRocketEnded set. The close result comes back in the callback with what equal to 1, which
 * stores cleanCount and cleanMemory and posts to mHandler so updateClearCount updates the views on
 * the main thread.
 */
package com.talletia.heartyservice.speedup.client;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.AnimationListenerAdapter;
import com.talletia.heartyservice.speedup.ISpeedUpCallBack;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedUpCallbackAdapter;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.ui.ClearAppSettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @class: AccShortcutActivityV2
 */
public class AccShortcutActivityV2 extends Activity {
    private static final String TAG = "AccShortcutActivityV2";

    private ISpeedUpService mSpeedupService;

    /**
     * Available memory sampled when the process list arrives; it is the baseline for the measured
     * drop after cleaning.
     */
    private long mMemOldValid = 0;
    /**
     * True only while a successful bind has not been undone, so onDestroy unbinds at most once.
     */
    private boolean mBound = false;
    /**
     * Records that the rocket finished before the service connected, so the close request is
     * deferred to the list callback.
     */
    private boolean mRocketEnded = false;
    /**
     * Written in the service callback and read in the handler: the number of processes closed and
     * the bytes freed.
     */
    private int cleanCount = 0;
    private long cleanMemory = 0;
    private TextView mPercentView;
    private AnimationDrawable mStarDrawable;
    private SoundPool mSoundPool;
    private int mScreenHeight = 0;
    private int mScreenWidth  = 0;
    /**
     * Message codes for mHandler; only UPDATE_CLOSE_RUNNING_PROCESS triggers any work.
     */
    private static final int UPDATE_LIST_RUNNING_PROCESS = 11;
    private static final int UPDATE_CLOSE_RUNNING_PROCESS = 12;
    private View bgView = null;

    private SpeedupServiceConnection mServiceConnection = new SpeedupServiceConnection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acc_short_activityv2);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // At most 2 simultaneous streams on the notification stream; the last argument is the
        // sample-rate converter quality.
        mSoundPool = new SoundPool(2, AudioManager.STREAM_NOTIFICATION, 5);
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        bgView = findViewById(R.id.background);
        startBoatFireAnimation();
        startMiddleCloudAnimation();
        startCloudAnimation();
        // The animations start before the bind; the rocket's end listener copes with the service
        // not being connected yet.
        setWhiteList();
        // A freshly created activity has no service yet, so this binds on each creation; mBound
        // stays false if bindService fails, which also keeps onDestroy from unbinding.
        if (mSpeedupService == null) {
            // Setting the package makes the action resolve only to a service inside that package.
            Intent serviceIntent = new Intent("com.talletia.heartyservice.intent.action.startService.SPEEDUPSERVICE");
            serviceIntent.setPackage("com.talletia.heartyservice");
            mBound = bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    /**
     * The white-list button leaves the animation: it opens ClearAppSettingsActivity and finishes
     * this activity, whose onDestroy then unregisters and unbinds.
     */
    private void setWhiteList() {
        View btnAddWhite = findViewById(R.id.btn_add_white_name);
        btnAddWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccShortcutActivityV2.this, ClearAppSettingsActivity.class);
                AccShortcutActivityV2.this.startActivity(intent);
                AccShortcutActivityV2.this.finish();
            }
        });
    }

    /**
     * Slides the result tip in, waits 1000 ms after that ends, plays the exit animation and, when
     * that ends, hides the tip and background and finishes the activity.
     */
    private void startSpeedupResultLaunch() {
        final View clear_tips = findViewById(R.id.clear_tips);
        clear_tips.setVisibility(View.VISIBLE);
        Animation boatShot = AnimationUtils.loadAnimation(this, R.anim.speedup_result_translate);
        boatShot.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                clear_tips.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation dismissAni = AnimationUtils.loadAnimation(AccShortcutActivityV2.this, R.anim.anim_exit);
                        clear_tips.startAnimation(dismissAni);
                        dismissAni.setAnimationListener(new AnimationListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                super.onAnimationEnd(animation);
                                clear_tips.setVisibility(View.GONE);
                                bgView.setVisibility(View.GONE);
                                AccShortcutActivityV2.this.finish();
                            }
                        });
                    }
                }, 1000);
            }
        });
        clear_tips.startAnimation(boatShot);
    }

    //从屏幕中间向两侧移动并淡出
    private void startCloudAnimation() {
        View lCloud = findViewById(R.id.lcloud);                                            //左边云的宽度
        float lCouldW = getResources().getDimension(R.dimen.rocket_cloud_l_width);
        // Example: a 1080 px screen and 300 px clouds give a start of 390 for both, with the left
        // cloud ending at 0 and the right at 780, so both start centred and end flush with the
        // screen edges.
        float startLX = ((mScreenWidth - lCouldW) / 2);
        float endLX = 0;
        Animator AniL = ObjectAnimator.ofFloat(lCloud, "x", startLX, endLX);

        View rCloud = findViewById(R.id.rcloud);
        float rCloudW = getResources().getDimension(R.dimen.rocket_cloud_r_width);
        float startRX = (mScreenWidth - rCloudW) / 2;
        float endRX = mScreenWidth - rCloudW;
        Animator AniR = ObjectAnimator.ofFloat(rCloud, "x", startRX, endRX);

        ObjectAnimator alphaAniL = ObjectAnimator.ofFloat(lCloud, "alpha", 1f, 0f);
        alphaAniL.setStartDelay(1000);
        ObjectAnimator alphaAniR = ObjectAnimator.ofFloat(rCloud, "alpha", 1f, 0f);
        alphaAniR.setStartDelay(1000);

        AnimatorSet aniSet = new AnimatorSet();
        // The set's duration applies to every child, so the fades also last 1500 ms and, with
        // their 1000 ms delay, end at 2500 ms.
        aniSet.setDuration(1500);
        aniSet.playTogether(AniL, AniR, alphaAniL, alphaAniR);
        aniSet.start();
    }

    private void startBoatFireAnimation() {
        ImageView rockBoat = (ImageView) findViewById(R.id.rock_boat_new);
        rockBoat.setVisibility(View.VISIBLE);
        //中间移动消失
        float startY = mScreenHeight;
        float endY = -getResources().getDimensionPixelSize(R.dimen.rocket_height);//采用负高度，就到顶部不可见。如果只是0，就还能看到部分图片。
        Log.i(TAG, "startBoatFireAnimation startY=" + startY + ",endY=" + endY);
        // Starts at the bottom edge, y equal to the screen height, and accelerates upward for 1000
        // ms.
        ObjectAnimator rockAni = ObjectAnimator.ofFloat(rockBoat, "y", mScreenHeight, endY);
        rockAni.setDuration(1000);
        rockAni.setInterpolator(new AccelerateInterpolator());
        rockAni.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleaning is requested when the rocket animation ends. If the service is not
                // bound by then, the clean is requested once its process list has arrived.
                if (mSpeedupService != null) {
                    try {
                        mSpeedupService.closeRunningProcess(null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    mRocketEnded = true;
                }
            }
        });
        rockAni.start();

    }

    //从底部上移，然后淡出
    private void startMiddleCloudAnimation() {
        View mCloud = findViewById(R.id.mcloud);
        float height = getResources().getDimension(R.dimen.rocket_cloud_m_height);
        // Example: a screen 1920 px high and a cloud 200 px high move y from 2120, below the
        // screen, to 1720; the 500 ms fade runs after the 1000 ms rise.
        float startY = mScreenHeight + height;
        float endY = mScreenHeight - height;
        ObjectAnimator mCloudAni = ObjectAnimator.ofFloat(mCloud, "y", startY, endY);

        ObjectAnimator mAlphaAni = ObjectAnimator.ofFloat(mCloud, "alpha", 1f, 0f);
        mAlphaAni.setDuration(500);
        mCloudAni.setDuration(1000);
        AnimatorSet aniSet = new AnimatorSet();
        aniSet.play(mCloudAni).before(mAlphaAni);
        aniSet.start();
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
        // Unbinds whenever bindService succeeded, and only once.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        // Frees the sound pool's native resources; onCreate always creates it, so it is non-null
        // here.
        mSoundPool.release();
    }


    /**
     * Playback waits for the load-complete callback because SoundPool loads samples
     * asynchronously.
     */
    private void playRocketLaunchAudio() {
        mSoundPool.load(this, R.raw.rocket, 1);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                mSoundPool.play(1, 1, 1, 0, 0, 1);
            }
        });
    }

    private class SpeedupServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The callback is registered before listRunningProcess so that the list reply reaches
            // this activity.
            mSpeedupService = ISpeedUpService.Stub.asInterface(iBinder);
            try {
                mSpeedupService.registerCallBack(mISpeedUpCallBack);
                mSpeedupService.listRunningProcess();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Unregistering is still attempted here; a RemoteException is only printed.
            if (mSpeedupService != null) {
                try {
                    mSpeedupService.unregisterCallBack(mISpeedUpCallBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mSpeedupService = null;
        }
    }

    /**
     * Service callback: what 0 brings the running-process list before cleaning, what 1 the list of
     * processes that were closed, and any other value is logged as an error.
     */
    public ISpeedUpCallBack mISpeedUpCallBack = new SpeedUpCallbackAdapter() {
        @Override
        public void UpdateRunningProcessList(List<RunningProcessInfo> runningProcessList, long freeMemory, int what) throws RemoteException {
            LogUtil.i(TAG, "clear end.will 11111");
            if (what == 0) {
                LogUtil.i(TAG, "clear end.will 2222");
                // Baseline for the measured drop computed when what is 1.
                mMemOldValid = SysInfo.getAvailMemory();
                // Handles a rocket that ended before the service connected: the deferred close is
                // sent once and the flag is reset.
                if (mRocketEnded && mSpeedupService != null) {
                    mRocketEnded = false;
                    mSpeedupService.closeRunningProcess(null);
                }
            } else if (what == 1) {
                // Measured drop is available memory now minus the baseline; each
                // RunningProcessInfo.memory is multiplied by 1024 and summed, giving a second
                // estimate in bytes.
                long memDecrease = SysInfo.getAvailMemory() - mMemOldValid;
                long memDecrease1 = 0l;
                ArrayList<String> taskList = new ArrayList<>();
                if (null != runningProcessList) {
                    cleanCount = runningProcessList.size();
                    for (RunningProcessInfo runningProcessInfo : runningProcessList) {
                        memDecrease1 += runningProcessInfo.memory * 1024l;
                        taskList.add(runningProcessInfo.packageName);
                    }
                }
                SpeedupSettingUtils.removeTask(taskList);

                LogUtil.i(TAG, "clear end.will update ui count=" + cleanCount + ",memDecrease=" + memDecrease + ",memDecrease1=" + memDecrease1);
                // cleanMemory is set to the larger of the per-process sum and the measured drop.
                if (memDecrease < memDecrease1) {
                    cleanMemory = memDecrease1;
                } else {
                    cleanMemory = memDecrease;
                }
                // View updates are handed to mHandler instead of being done in this callback.
                mHandler.sendEmptyMessage(UPDATE_CLOSE_RUNNING_PROCESS);
            } else {
                Log.e(TAG, "AccAnimationActivity clean process error!");
            }
        }
    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_CLOSE_RUNNING_PROCESS: {
                    updateClearCount(cleanCount, cleanMemory);
                    break;
                }
                case UPDATE_LIST_RUNNING_PROCESS: {

                    break;
                }
            }
        }
    };

    /**
     * Show the number of cleaned processes and the freed memory,
     * then start the result animation.
     *
     * @param count number of cleaned processes
     * @param clearedMem freed memory in bytes
     */
    private synchronized void updateClearCount(int count, long clearedMem) {
        // Converts bytes to megabytes rounded to one decimal: 52,428,800 bytes gives 50.0, while
        // 40,000 bytes gives 0.038, which rounds to 0.0.
        float Mem = clearedMem / 1024.0f / 1024.0f;
        Mem = Math.round(Mem * 10) / 10f;
        // A zero rounded size forces count to 0 and a zero count forces the size to 0, so the
        // detailed message needs both positive; 40,000 bytes with 3 processes shows
        // pm_clean_result.
        if (count < 0 || Mem == 0.0f) {
            count = 0;
        }
        if (Mem < 0.0f || count == 0) {
            Mem = 0.0f;
        }
        // The displayed size string is built from the unrounded byte count, not from Mem.
        String memoryStr = StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, this, clearedMem);
        TextView textClearCount = (TextView) findViewById(R.id.clear_textview);
        if (Mem > 0 && count > 0) {
            String clearStr = getResources().getString(R.string.speedup_result);
            textClearCount.setText(String.format(clearStr, memoryStr, count));
        } else {
            textClearCount.setText(getString(R.string.pm_clean_result));
        }
        // The result animation runs in both cases and ends by finishing the activity.
        startSpeedupResultLaunch();
    }
}
