/*
 * Runs the clean-up screen: once attached it stops the background processes listed by
 * SpeedupSettingUtils, then plays a rocket and cloud animation and opens the result screen.
 * stopApps first tries a root killAll per process, then ActivityManager force-stop with a
 * StandardInterfaceUtils fallback. If both fail, it steps through mBackAppList on mHandler, asking
 * LaunchKillApp to stop one package at a time while that app's icon ball drops off the screen.
 * Every step is a message on mHandler, so mAppIndex and currentAppView change only on the thread
 * that built the view. setBackAppList, setSpeedUpService and setPhoneSpeedActivity must run before
 * the messages that use their values are handled.
 */
package com.talletia.heartyservice.speedup.client;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.service.MonitorAccessibilityService;
import com.talletia.heartyservice.speedup.AbstractServiceActivity;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.sufficientlysecure.rootcommands.Toolbox;
import org.sufficientlysecure.rootcommands.util.BrokenBusyboxException;

public class SpeedContainer extends RelativeLayout{
    private static final String TAG = "SpeedContainer";
    /**
     * Items handled in the current step; cleared before each step and again once the drop
     * animation starts.
     */
    private List<ShortcutSpeedupItem> currentAppList = new ArrayList<ShortcutSpeedupItem>();
    private View currentAppView;
    private ViewGroup mTopParent;
    public static final int MSG_MAKE_ANIMATION = 1;
    public static final int MSG_KILL_APP = 2;
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_RIGHT = 1;


    private int mScreenWidth;
    private int mScreenHeight;
    private int mBallViewWidth;
    private int mBallViewHeight;
    private int mMarginLF;

    public static final int MSG_FLYING = 3;
    private LinkedList<ShortcutSpeedupItem> mBackAppList;
    private ActivityManager mAM;
    private AbstractServiceActivity mPhoneSpeedActivity;
    /**
     * Next position in mBackAppList for the one-app-at-a-time loop; -1 once the loop has finished,
     * and reset to 0 by setBackAppList.
     */
    private int mAppIndex = 0;

    public SpeedContainer(Context context) {
        this(context,null);
    }

    public SpeedContainer(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SpeedContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAM = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Resources res = getResources();
        mScreenWidth = res.getDisplayMetrics().widthPixels;
        mScreenHeight = res.getDisplayMetrics().heightPixels;
        mBallViewWidth = res.getDimensionPixelSize(R.dimen.ball_width);
        mBallViewHeight = res.getDimensionPixelSize(R.dimen.ball_height);
        mMarginLF = res.getDimensionPixelSize(R.dimen.margin_lf);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        stopApps();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping pending messages stops the kill loop and the flying animation once the view
        // leaves the window.
        mHandler.removeMessages(MSG_KILL_APP);
        mHandler.removeMessages(MSG_MAKE_ANIMATION);
        mHandler.removeMessages(MSG_FLYING);
        MonitorAccessibilityService.INVOKE_TYPE = 0;
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Log.i(TAG, "handleMessage what=" + msg.what);
            if (msg.what == MSG_MAKE_ANIMATION) {
                if (currentAppView != null) {
                    startAppViewAnimation(mTopParent, currentAppView);
                    currentAppList.clear();
                }
            } else if (msg.what == MSG_KILL_APP) {

                if(mAppIndex < mBackAppList.size() && mAppIndex > -1){

                    currentAppList.clear();
                    // Below API 16, every listed package goes to the speed-up service in one call
                    // instead of the per-app loop. The index then jumps to the list size, so any
                    // later MSG_KILL_APP ends the loop.
                    if(Build.VERSION.SDK_INT < 16){
                        List<RunningProcessInfo> infos = new ArrayList<RunningProcessInfo>();
                        for(ShortcutSpeedupItem item : mBackAppList){
                            Log.i(TAG,"version < 16 list.pkg=" + item.pkgName);
                            RunningProcessInfo info = new RunningProcessInfo();
                            info.packageName = item.pkgName;
                            infos.add(info);
                            currentAppList.add(item);
                        }
                        try {
                            mISpeedUpService.closeRunningProcess(infos);
                            mHandler.sendEmptyMessageDelayed(MSG_FLYING,500);
                        } catch (RemoteException e) {
                            // A failed remote call still leads to the flying animation, 1000 ms
                            // later instead of 500 ms.
                            mHandler.sendEmptyMessageDelayed(MSG_FLYING,1000);
                            e.printStackTrace();
                        }
                        mAppIndex = mBackAppList.size();
                    }else {

                        // API 16 and above handles one package per message. Each app takes 2800 ms
                        // before its ball drops, 1500 ms of drop and 500 ms before the next
                        // MSG_KILL_APP, so three apps take about 14.4 seconds.
                        ShortcutSpeedupItem item = mBackAppList.get(mAppIndex);
                        currentAppList.add(item);
                        currentAppView = makeAppBallView(item);
                        Log.i(TAG,"version > 16 list.pkg=" + item.pkgName);
                         startForceStop(getContext(), item.pkgName);
                        mHandler.sendEmptyMessageDelayed(MSG_MAKE_ANIMATION, 2800);

                        mAppIndex ++ ;
                    }

                }else{
                    // The index is past the end, so all apps are done: the rocket starts at once
                    // and the index is parked at -1.
                    mHandler.sendEmptyMessageDelayed(MSG_FLYING,0);
                    Log.i(TAG,"MSG_KILL_APP remove self");
                    mAppIndex = -1;
                    mIsFirst = true;
                }

            } else if (msg.what == MSG_FLYING) {
                startBoatFireAnimation();
                startMiddleCloudAnimation();
                startCloudAnimation();
            }

        }
    };
    private boolean mIsFirst = true;


    private View makeAppBallView(ShortcutSpeedupItem item){
        // Math.random() lies in [0, 1), so dir is 0, 1 or 2: a ball on the left, the right or the
        // centre.
        int dir = (int) (Math.random() * 3);
        Log.i(TAG, "MyActivity size=" + item.pkgName);

        // getAppIcon must return a BitmapDrawable, or this cast throws ClassCastException.
        BitmapDrawable icon = (BitmapDrawable) item.getAppIcon();

        final AppView appView = new AppView(getContext(),icon.getBitmap());

        final LayoutParams lp = new LayoutParams(mBallViewWidth, mBallViewHeight);

        if(dir == 0){
            lp.addRule(ALIGN_PARENT_LEFT);
            lp.leftMargin = mMarginLF;
        }else if(dir == 1){
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.rightMargin = mMarginLF;
        }else{
            lp.addRule(CENTER_HORIZONTAL);
            lp.rightMargin = mMarginLF;
        }

        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.app_ball_top_mt);

        // Looked up here when onFinishInflate left it unset.
        if(mTopParent == null){
            mTopParent = (ViewGroup) findViewById(R.id.top_container);
        }

        mTopParent.addView(appView, lp);
        return appView;
    }

    private void startAppViewAnimation(final ViewGroup parent, final View appView) {
        // Drops the ball from its layout top margin down to the screen height.
        final ObjectAnimator appAnimator = ObjectAnimator.ofFloat(appView, "y",
                getResources().
                        getDimensionPixelSize(R.dimen.app_ball_top_mt), mScreenHeight);
        appAnimator.addListener(new AnimatorListenerAdapter(){

            @Override
            public void onAnimationEnd(Animator animation) {
                // A null window token means the container was detached, so the loop is not
                // continued; the ball is removed either way.
                if (getWindowToken() != null) {
                    mHandler.sendEmptyMessageDelayed(MSG_KILL_APP,500);
                }
                parent.removeView(appView);
            }
        });
        appAnimator.setDuration(1500);
        appAnimator.setInterpolator(new AccelerateInterpolator());
        appAnimator.start();
    }

    public void setPhoneSpeedActivity(AbstractServiceActivity phoneActivity) {
        mPhoneSpeedActivity = phoneActivity;
    }

    // Tries root kill first, then force stop, and finally falls back to the accessibility service
    private void stopApps() {
        boolean isSuccess = stopAppsByRootUser();
        if (!isSuccess) {
            isSuccess = stopAppsByZte();
        }
        if (!isSuccess) {
            stopAppsByAccessibility();
        } else {
            // Root or force-stop handled the whole list, so the per-app loop is skipped and the
            // rocket flies after 500 ms.
            mHandler.sendEmptyMessageDelayed(MSG_FLYING, 500);
        }
    }

    private boolean stopAppsByZte() {
        List<RunningProcessInfo> list = SpeedupSettingUtils.getRunningProcessInfoList();
        RunningProcessInfo item = null;
        // An empty list leaves isSuccess true, which stopApps treats as success.
        boolean isSuccess = true;
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
            try {
                mAM.forceStopPackage(item.packageName);
            } catch (SecurityException e) {
                e.printStackTrace();
                try {
                    // Reached only when force-stop is refused with a SecurityException. A
                    // RemoteException here abandons the remaining packages and returns false.
                    StandardInterfaceUtils.ZTEforceStopPackage(item.packageName);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                    Log.i(TAG, "startForceStopProxy e.msg=" + e1.getMessage());
                    isSuccess = false;
                    return isSuccess;
                }
            }
        }
        return isSuccess;
    }

    private boolean stopAppsByRootUser() {
        List<RunningProcessInfo> list = SpeedupSettingUtils.getRunningProcessInfoList();
        RunningProcessInfo item = null;
        // Toolbox wraps the app-wide root shell from HeartyServiceApp; killAll takes a process
        // name, not a package name.
        Toolbox tb = new Toolbox(HeartyServiceApp.getRootShellInstance());
        boolean isSuccess = true;
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);

            try {
                LogUtil.i(TAG, "stopAppsByRootUser processName=" + item.processName + " name="
                        + item.packageName);
                isSuccess = tb.killAll(item.processName);
                LogUtil.i(TAG, "stopAppsByRootUser result=" + isSuccess);
                // The first process killAll cannot stop ends this method with false, leaving the
                // whole list to the next strategy.
                if (!isSuccess) {
                    return isSuccess;
                }
            } catch (BrokenBusyboxException e) {
                LogUtil.e(TAG, "stopAppsByRootUser BrokenBusyboxException=" + e.getMessage());
                return false;
            } catch (TimeoutException e) {
                LogUtil.e(TAG, "stopAppsByRootUser TimeoutException=" + e.getMessage());
                return false;
            } catch (IOException e) {
                LogUtil.e(TAG, "stopAppsByRootUser IOException=" + e.getMessage());
                return false;
            }
        }
        return isSuccess;
    }

    private void stopAppsByAccessibility() {
        // Starts the per-app loop at the current mAppIndex. It only runs when the message is
        // handled, so mBackAppList may still be set just after attach.
        mHandler.sendEmptyMessage(MSG_KILL_APP);
    }

    private void startForceStop(Context ctx, String pkgName) {
        Intent startIntent = new Intent(ctx, LaunchKillApp.class);
        startIntent.setAction("killapp");
        startIntent.putExtra(MonitorAccessibilityService.KILL_APP_KEY, pkgName);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(startIntent);
    }

    private void startResultActivity() {
        Intent resultActivity = new Intent(getContext(), LaunchKillApp.class);
        resultActivity.setAction("reset");
        // CLEAR_TOP reuses an existing LaunchKillApp instead of stacking a second one.
        resultActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(resultActivity);
    }

    public void setBackAppList(LinkedList<ShortcutSpeedupItem> backAppList) {
        mBackAppList = backAppList;
        // A new list always restarts the loop from its first item.
        mAppIndex = 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mIsFirst makes the lookup happen once; the end of the kill loop sets it back to true.
        if(mIsFirst) {
            mIsFirst = false;
            mTopParent = (ViewGroup) findViewById(R.id.topContainer);
        }
    }

    private void startBoatFireAnimation() {
        final ImageView rockBoat = (ImageView) findViewById(R.id.rock_boat_new);
        rockBoat.setVisibility(View.VISIBLE);
        float startY = mScreenHeight;
        // The original position is kept so the boat can be put back after it flies up.
        float tmpY = rockBoat.getY();
        Log.i(TAG, "startBoatFireAnimation startY=" + startY);
        // Flies from the bottom edge (y equals the screen height) to the top (y equals 0) in 1500
        // ms, speeding up.
        final ObjectAnimator rockAni = ObjectAnimator.ofFloat(rockBoat, "y", mScreenHeight,0);
        rockAni.setDuration(1500);
        rockAni.setInterpolator(new AccelerateInterpolator());
        rockAni.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The result screen and the activity update happen only when the boat reaches the
                // top, so mPhoneSpeedActivity must be set by then.
                startResultActivity();
                mPhoneSpeedActivity.updateAfterCleanApps();
                rockBoat.setVisibility(View.INVISIBLE);
                rockBoat.setY(tmpY);
            }
        });
        rockAni.start();
    }

    private void startMiddleCloudAnimation() {
        View mCloud = findViewById(R.id.mcloud);
        mCloud.setVisibility(View.VISIBLE);
        float height = getResources().getDimension(R.dimen.rocket_cloud_m_height);
        // Rises from one cloud height below the screen to one cloud height above the bottom edge.
        // With a 1920 px screen and a 200 px cloud, y goes from 2120 to 1720 in 1000 ms, then the
        // cloud fades over 500 ms.
        float startY = mScreenHeight + height;
        float endY = mScreenHeight - height;
        ObjectAnimator mCloudAni = ObjectAnimator.ofFloat(mCloud, "y", startY, endY);
        ObjectAnimator mAlphaAni = ObjectAnimator.ofFloat(mCloud, "alpha", 1, 0);
        mAlphaAni.setDuration(500);
        mCloudAni.setDuration(1000);
        AnimatorSet aniSet = new AnimatorSet();
        aniSet.play(mCloudAni).before(mAlphaAni);
        aniSet.start();
    }

    private void startCloudAnimation() {
        View lCloud = findViewById(R.id.lcloud);
        lCloud.setVisibility(View.VISIBLE);
        float lCouldW =  getResources().getDimension(R.dimen.rocket_cloud_l_width);
        // Both side clouds start centred and slide apart to the screen edges. For a 1080 px screen
        // and 400 px clouds, the left one moves x from 340 to 0 and the right one from 340 to 680.
        float startLX = (mScreenWidth - lCouldW) / 2;
        float endLX = 0;

        Animator AniL = ObjectAnimator.ofFloat(lCloud, "x", startLX, endLX);

        final View rCloud = findViewById(R.id.rcloud);
        rCloud.setVisibility(View.VISIBLE);
        float rCloudW = getResources().getDimension(R.dimen.rocket_cloud_r_width);
        float startRX = (mScreenWidth - rCloudW) / 2;
        float endRX = mScreenWidth - rCloudW;
        Animator AniR = ObjectAnimator.ofFloat(rCloud, "x", startRX, endRX);


        ObjectAnimator alphaAniL = ObjectAnimator.ofFloat(lCloud, "alpha", 1, 0);
        // The set's 1500 ms duration overrides each child's, so the fades run from 1000 ms to 2500
        // ms while the slides end at 1500 ms.
        alphaAniL.setStartDelay(1000);
        ObjectAnimator alphaAniR = ObjectAnimator.ofFloat(rCloud, "alpha", 1, 0);
        alphaAniR.setStartDelay(1000);

        AnimatorSet aniSet = new AnimatorSet();
        aniSet.setDuration(1500);
        aniSet.playTogether(AniL, AniR, alphaAniL, alphaAniR);
        aniSet.start();
    }

    /**
     * Used in this class only below API 16, where the whole list is closed through this remote
     * service.
     */
    protected ISpeedUpService mISpeedUpService = null;


    public void setSpeedUpService(ISpeedUpService mISpeedUpService) {
        this.mISpeedUpService = mISpeedUpService;
        // The side clouds are shown as soon as the service arrives, before any flying animation.
        findViewById(R.id.lcloud).setVisibility(VISIBLE);
        findViewById(R.id.rcloud).setVisibility(VISIBLE);
    }
}
