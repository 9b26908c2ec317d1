/*
 * Runs the on-screen "close background apps" sequence. Once attached, it gives the app list to a
 * StackContainer and starts a background thread. That thread tries the native binder connection,
 * then force-stops every running package through a chain of fallbacks. It then starts a
 * main-thread Handler loop that steps through the list one app at a time, animating each icon
 * away. The loop ends by launching the result activity and notifying the host activity. Call
 * setBackAppList after inflation and before attach. Set the speed-up service and host activity
 * before the handler reaches the cases that use them.
 */
package com.talletia.heartyservice.speedup.client;

import android.animation.Animator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.backup.application.jni.AppsBinderClient;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.service.MonitorAccessibilityService;
import com.talletia.heartyservice.speedup.AbstractServiceActivity;
import com.talletia.heartyservice.speedup.ISpeedUpService;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SpeedupContainer extends LinearLayout {
    private static final String TAG = "SpeedupContainer";

    /**
     * Message codes for mHandler. MSG_KILL_APP and MSG_MAKE_ANIMATION post each other in turn, as
     * do MSG_KILL_APP_FAST and MSG_MAKE_FAST_ANIMATION. Both loops end in MSG_FLYING.
     */
    public static final int MSG_MAKE_ANIMATION = 1;
    public static final int MSG_KILL_APP = 2;
    public static final int MSG_FLYING = 3;
    public static final int MSG_KILL_APP_FAST = 4;
    public static final int MSG_MAKE_FAST_ANIMATION = 5;
    public static final int MSG_START_KILL_APP = 6;
    private StackContainer stackContainer;
    private LinkedList<ShortcutSpeedupItem> mBackAppList;
    private ImageView inside, outside;
    private Animation ani, anti;
    private TextView closeBackApp;
    /**
     * Child index in the stack of the next icon to animate. It starts at size - 1, so removal goes
     * from the last-added icon downward, and it is decremented when each animation ends.
     */
    private int currentIndex;
    private Context context;
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_RIGHT = 1;
    /**
     * Position in mBackAppList of the next package. It is set to -1 when a run finishes, which
     * sends both kill cases straight to MSG_FLYING until setBackAppList resets it to 0.
     */
    private int mAppIndex = 0;
    private boolean mIsFirst = true;
    private ActivityManager mAM;
    protected ISpeedUpService mISpeedUpService = null;
    private AbstractServiceActivity mPhoneSpeedActivity;
    private List<String> cockroachList = new ArrayList<String>();
    /**
     * Running-process snapshot taken in setBackAppList. It is read only by killCockroachs.
     */
    private List<RunningProcessInfo> runningAppInfos = new ArrayList<RunningProcessInfo>();
    private int mScreenWidth;
    private int mScreenHeight;

    public SpeedupContainer(Context context) {
        this(context, null);
    }

    public SpeedupContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedupContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        mAM = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Resources res = getResources();
        mScreenWidth = res.getDisplayMetrics().widthPixels;
        mScreenHeight = res.getDisplayMetrics().heightPixels;
    }
    
    /**
     * Loads the native library and connects an AppsBinderClient. A negative connect result means
     * failure and gives false. loadLibrary can throw UnsatisfiedLinkError, which StopAppsThread
     * catches.
     */
    public boolean tryConnectBinder()
    {
         Log.i(TAG, "try Connect RootBinder!");
    	 System.loadLibrary("jniapp6939");
         int ret = new AppsBinderClient().connect();
         Log.i(TAG, "jniapp6939 ret="+ret);
         if (ret < 0)
         {
             return false;
         }else{
        	 Log.i(TAG, "Connected binderapp6939!");
         }
        return true;
    }

    /**
     * Builds one stack icon per app, then starts the stopping thread. mBackAppList must already be
     * set, or the size call throws NullPointerException.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i(TAG, "Robin Speedup onAttachedToWindow __ 11 back size="+mBackAppList.size());
        stackContainer.setBackAppList(mBackAppList);
        stopApps();

        Log.i(TAG, "Robin Speedup onAttachedToWindow __ 222 back size="+mBackAppList.size());
    }

    /**
     * Drops queued handler steps so no further kill or animation is scheduled from the queue after
     * detach. It also resets the accessibility service's invoke type.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeMessages(MSG_KILL_APP);
        mHandler.removeMessages(MSG_MAKE_ANIMATION);
        mHandler.removeMessages(MSG_MAKE_FAST_ANIMATION);
        mHandler.removeMessages(MSG_KILL_APP_FAST);
        mHandler.removeMessages(MSG_START_KILL_APP);
        MonitorAccessibilityService.INVOKE_TYPE = 0;
    }

    public void setPhoneSpeedActivity(AbstractServiceActivity phoneActivity) {
        mPhoneSpeedActivity = phoneActivity;
    }

    private void stopApps() {
        StopAppsThread kt = new StopAppsThread();
        kt.start();
    }

    /**
     * Tries three stops per running package: ActivityManager.forceStopPackage; then, on
     * SecurityException, the StandardInterfaceUtils force stop; then, on RemoteException, stopping
     * each service and killing background processes. It returns false at the first package where
     * all three fail, leaving later packages untouched. An empty list returns true.
     */
    private boolean stopAppsByZte() {
        List<RunningProcessInfo> list = SpeedupSettingUtils
                .getRunningProcessInfoList();
        Log.d(TAG, "stopAppsByZte 00,list.size="+list.size());
        for (RunningProcessInfo localRunningProcessInfo : list) {
            try {
            	Log.i(TAG, "Robin Speedup stopAppsByZte __ 000 packageName="+localRunningProcessInfo.packageName);
                mAM.forceStopPackage(localRunningProcessInfo.packageName);
                Log.i(TAG, "Robin Speedup stopAppsByZte __ 11 packageName="+localRunningProcessInfo.packageName);
            }catch(SecurityException ex){
            	Log.e(TAG, "Robin Speedup 1111 ex.msg="+ex.getMessage());
            	try {
                    StandardInterfaceUtils
                            .ZTEforceStopPackage(localRunningProcessInfo.packageName);
                    Log.i(TAG, "Robin Speedup stopAppsByZte __ 22 packageName="+localRunningProcessInfo.packageName);
                } catch (RemoteException e) {
                	Log.e(TAG, "Robin Speedup 2222 e.msg="+e.getMessage());
                    try {
						stopServices(localRunningProcessInfo);
						StandardInterfaceUtils.killBackgroundProcesses(localRunningProcessInfo.packageName);
					} catch (Exception ex1) {
						Log.e(TAG, "Robin Speedup 3333 ex1="+ex1.getMessage());
						return false;
					}
                    
                    
                }
            }
        }
        return true;
    }
    
    /**
     * Builds a ComponentName from the package and each service class name. A failure on one
     * service is logged and the loop continues. A null services array does nothing.
     */
    private void stopServices(RunningProcessInfo info)
    {
        String[] str = info.services;
        if (str != null)
        {
            int i = str.length;
            for (int k = 0; k < i; k++)
            {
                String ser = str[k];
                try
                {
                    ComponentName localComponentName = new ComponentName(info.packageName, ser);
                    StandardInterfaceUtils.stopService(localComponentName);
                }
                catch (Exception localException)
                {
                	Log.w(TAG, "Robin stopServices ex1="+localException.getMessage());
                }
            }
        }
    }
    
    /**
     * Runs the blocking stop calls off the UI thread. A failed binder connection only leaves val
     * false; it does not stop the sequence.
     */
    private class StopAppsThread extends Thread{
    	@Override
        public void run() {
    		boolean val = false;
    		try
    		{
    			val = tryConnectBinder();
    		}catch(UnsatisfiedLinkError ex)
    		{
    			ex.printStackTrace();
    		}catch(Exception e)
    		{
    			e.printStackTrace();
    		}
            // If the direct stop failed, MSG_KILL_APP stops the apps one by one through
            // LaunchKillApp. Otherwise they are already stopped, and only the fast animation loop
            // plays, starting 100 ms later.
            if(!stopAppsByZte()){
            	Log.i(TAG, "Robin Speedup stopApps __ 00 ");
            	stopAppsByAccessibility();
            }else{
            	Log.i(TAG, "Robin Speedup stopApps __ 11 ");
            	mHandler.sendEmptyMessageDelayed(MSG_KILL_APP_FAST, 100);
            }
            // The cockroach pass runs only when the native binder connected.
            if(val)
            {
            	killCockroachs();
            }
        }
    }
    
    /**
     * Installs the current process list in CockroachCollection, calls killCockroach for each
     * process in the snapshot, then clears that list again.
     */
    private void killCockroachs()
    {
        CockroachCollection.setCockroachRunningList(SysInfo.obtainProcessList());
        if (StringUtils.hasChildren(runningAppInfos))
        {
            for (RunningProcessInfo processInfo : runningAppInfos)
            {
                CockroachCollection.killCockroach(processInfo);
          	}
        }
        CockroachCollection.clearCockroachRunningList();
    }
    

    private void stopAppsByAccessibility() {
    	Log.i(TAG, "Robin Speedup stopAppsByAccessibility __ 11 ");
        mHandler.sendEmptyMessage(MSG_KILL_APP);
    }

    /**
     * Built with the looper of the thread that creates the view. Messages posted from
     * StopAppsThread therefore run their view and animation calls on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage what="+msg.what);
            switch (msg.what) {
            case MSG_MAKE_ANIMATION:
                // 800 ms slide-and-fade. When it ends, the label shows currentIndex as the
                // remaining count before the decrement. For example, with 3 apps the label goes
                // from 3 to 2, and currentIndex goes from 2 to 1. The next kill is posted 100 ms
                // later.
                stackContainer.startRemove(currentIndex,
                        new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mHandler.sendEmptyMessageDelayed(MSG_KILL_APP,
                                        100);
                                closeBackApp
                                        .setText(context.getString(
                                                R.string.close_back_app,
                                                currentIndex));
                                currentIndex--;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });

                break;

            case MSG_KILL_APP: {
                // Range check; -1 marks a finished run, and an index past the end means every
                // package has been processed.
                if (mAppIndex < mBackAppList.size() && mAppIndex > -1) {
                    int i = Build.VERSION.SDK_INT;
                    // Below API 16, the whole list goes to the speed-up service in one call and
                    // mAppIndex jumps to the end. MSG_FLYING follows after 500 ms, or after 1000
                    // ms if the remote call throws. No icon animates on this path.
                    if (i < 16) {
                        List<RunningProcessInfo> infos = new ArrayList<RunningProcessInfo>();
                        for (ShortcutSpeedupItem localRunningProcessInfo : mBackAppList) {
                        	Log.i(TAG, "version < 16 list.pkg="+localRunningProcessInfo.pkgName);
                            RunningProcessInfo info = new RunningProcessInfo();
                            info.packageName = localRunningProcessInfo.pkgName;
                            infos.add(info);
                        }
                        // 将整个序列发送至清理接口，无子线程
                        try {
                            mISpeedUpService.closeRunningProcess(infos);
                            mHandler.sendEmptyMessageDelayed(MSG_FLYING, 500);
                        } catch (RemoteException e) {
                            mHandler.sendEmptyMessageDelayed(MSG_FLYING, 1000);
                            e.printStackTrace();
                        }
                        mAppIndex = mBackAppList.size();
                    } else {
                        // From API 16, one package per step: launch LaunchKillApp for it, then
                        // animate after 2800 ms. The animation's end posts the next step, so each
                        // app takes about 2800 + 800 + 100 = 3700 ms.
                        ShortcutSpeedupItem __item = mBackAppList.get(mAppIndex);
                        Log.i(TAG, "Robin Speedup MSG_KILL_APP __item.pkgName= "+__item.pkgName);
                        Log.i(TAG, "version > 16 list.pkg="+__item.pkgName);
                        startForceStop(getContext(), __item.pkgName);
                        mHandler.sendEmptyMessageDelayed(MSG_MAKE_ANIMATION, 2800);
                        mAppIndex++;
                    }
                } else {
                    // Past the end: show the result now and set the index to -1.
                    mHandler.sendEmptyMessageDelayed(MSG_FLYING, 0);
                    Log.i(TAG, "MSG_KILL_APP remove self");
                    // 重置appindex
                    mAppIndex = -1;
                    mIsFirst = true;
                }
            }
                break;

            case MSG_FLYING: {
            	Log.i(TAG, "Robin Speedup MSG_FLYING __ 11 ");
                // Opens the result screen first, then tells the host activity to refresh.
                startResultActivity();
                mPhoneSpeedActivity.updateAfterCleanApps();
            }
                break;

            case MSG_MAKE_FAST_ANIMATION:
                // Half-length, 400 ms animation. Its end posts the next fast step after 50 ms.
                stackContainer.startFastRemove(currentIndex,
                        new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mHandler.sendEmptyMessageDelayed(
                                        MSG_KILL_APP_FAST, 50);
                                closeBackApp
                                        .setText(context.getString(
                                                R.string.close_back_app,
                                                currentIndex));
                                currentIndex--;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        });

                break;

            case MSG_KILL_APP_FAST:

                // Stops nothing; it only paces the icons. Each app takes about 500 + 400 + 50 =
                // 950 ms.
                if (mAppIndex < mBackAppList.size() && mAppIndex > -1) {
                    mHandler.sendEmptyMessageDelayed(MSG_MAKE_FAST_ANIMATION,
                            500);
                    mAppIndex++;
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_FLYING, 0);
                    Log.i(TAG, "MSG_KILL_APP remove self");
                    // 重置appindex
                    mAppIndex = -1;
                    mIsFirst = true;
                }

                break;
            }
        }
    };

    /**
     * Starts LaunchKillApp with action "killapp" and the package under KILL_APP_KEY.
     * FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
     */
    private void startForceStop(Context context, String pkg) {
        Intent intent = new Intent(context, LaunchKillApp.class);
        intent.setAction("killapp");
        intent.putExtra(MonitorAccessibilityService.KILL_APP_KEY, pkg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Action "reset" with CLEAR_TOP, so an existing LaunchKillApp in the task is brought forward
     * and the activities above it are finished.
     */
    private void startResultActivity() {
        Intent intent = new Intent(getContext(), LaunchKillApp.class);
        intent.setAction("reset");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(intent);
    }

    /**
     * Resets both counters, sets the label to the full count and snapshots the running processes.
     * The stack icons are added later, in onAttachedToWindow.
     */
    public void setBackAppList(LinkedList<ShortcutSpeedupItem> backAppList) {
        mBackAppList = backAppList;
        mAppIndex = 0;
        currentIndex = mBackAppList.size() - 1;
        closeBackApp.setText(getContext().getString(R.string.close_back_app,
                mBackAppList.size()));
        runningAppInfos.clear();
        runningAppInfos.addAll(SpeedupSettingUtils.getRunningProcessInfoList());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        stackContainer = (StackContainer) findViewById(R.id.stack);
        inside = (ImageView) findViewById(R.id.inside);
        outside = (ImageView) findViewById(R.id.outside);
        ani = AnimationUtils.loadAnimation(getContext(), R.anim.clockwise);
        anti = AnimationUtils.loadAnimation(getContext(), R.anim.anticlockwise);
        anti.setInterpolator(new LinearInterpolator());
        ani.setInterpolator(new LinearInterpolator());
        inside.startAnimation(anti);
        outside.startAnimation(ani);
        closeBackApp = (TextView) findViewById(R.id.close_back_app);
    }

    public void setSpeedUpService(ISpeedUpService mISpeedUpService) {
        this.mISpeedUpService = mISpeedUpService;
    }

}
