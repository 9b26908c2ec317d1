/*
 * Runs the main dashboard screen and, through static members, a memory watchdog for the whole
 * process. The screen shows an exam score dial, battery, traffic and memory summaries, security
 * and power notice badges, and a strip of shortcut tiles. onCreate binds the views and arms the
 * watchdog. onResume registers a battery receiver, refreshes every summary, starts the intro
 * animations, queues a one-time update check for the next idle moment, and rebuilds the shortcut
 * strip; onPause undoes the receiver and the animations. The summary panel switches between a main
 * and an alternate view, driven by swipes, arrow taps and handler messages that share two flags.
 * After the activity is destroyed, a delayed idle-time check may end the process on low-memory
 * devices when none of its activities are in the recent tasks and its own PSS is above a
 * threshold.
 */
package com.talletia.heartyservice.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.InterceptResult;
import com.talletia.heartyservice.common.datatype.NewCommonDialog;
import com.talletia.heartyservice.common.datatype.NewDialog;
import com.talletia.heartyservice.common.utils.AnimationUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.AutoRunSwitch;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.indicator.NoticeProvider;
import com.talletia.heartyservice.intercept.Common.VipModeUtils;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.power.BatteryService;
import com.talletia.heartyservice.power.PowerManagerPhoneActivity;
import com.talletia.heartyservice.power.RemainingTimeCalculate;
import com.talletia.heartyservice.power.SmartPowerManager;
import com.talletia.heartyservice.privacy.PasswordSetting;
import com.talletia.heartyservice.update.CustomAlertDialog;
import com.talletia.heartyservice.update.NewCheckUpdateTask;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

/**
 * Also acts as the single click listener for the module tiles, the arrows, the settings icon, the
 * exam circle and the two entries of the exit dialog; onClick tells them apart by view id.
 */
public class HeartyServiceRealActivity extends Activity implements OnClickListener {
    static final String TAG = "HeartyServiceRealActivity";
    /**
     * Registered on the main queue by addIdleAnim; it runs checkNewVersion once and is then
     * dropped because queueIdle returns false.
     */
    private PowerNetIdler mIdler = new PowerNetIdler();
  
    /**
     * Read only by startRelativeActivity to choose the "target" extra for the intercept screen; if
     * the call count is non-zero it wins over the message count.
     */
    private int intercepted_phone_num = 0;
    private int intercepted_phone_msg = 0;
    private int lastFrameOfPower = 0; 
    private int lastFrameOfNet = 0;
    private Context mContext;
    private Intent batteryIntent = null;
    /**
     * One-shot guards for checkNewVersion (dialog1Shown) and autoRunNotice (dialog2Shown). They
     * are instance fields, so each new activity instance checks again once, while later onResume
     * calls on the same instance skip.
     */
    private boolean dialog1Shown = false;
    private boolean dialog2Shown = false;
    private ImageView exitImageView = null;
    /**
     * Kept so that the exit_completely click can dismiss the dialog built in exitSystem before
     * stopping the service.
     */
    private Dialog exitDialog = null;
    private List<ShortCutItem> mShortCutsList;
    
    // intercept
    private int iCall = 0;
    private int iMms = 0;
    // privacy
    private int pCall = 0;
    private int pMms = 0;
    // virus
    private int virus = 0;
    /**
     * Count of newly abnormal power packages; when it is positive the power notice is shown, and
     * that visibility later decides where the power tile's click goes.
     */
    private int powerAbnormal = 0;
    
    // view
    private View powerManagerView;
    private View secManagerView;
    private View softManagerView;
    private View summaryFrame;
    private View mainSummary;
    private View mainSummaryTmp;
    
    private ImageView palmConfigImg;
    private ImageView examCircle;
    private ImageView circleDrawableView;
    private ImageView powerImageView;
    private TextView examScore;
    private TextView needExam;
    private LinearLayout selectScrollView;
    private LayoutInflater inflater;
    private Animation rotate1; 
    private Animation rotate2; 
    private Animation scale;
    
    private View interceptSummary;
    private View privacySummary;
    private View powerNotice;// power maneger notice
    private View securityNotice;// security maneger notice
    private ImageView mBackgroundImage;
    private TextView memorySummary;
    /**
     * summaryAnimLock is true while a mainSummary swap animation runs, so swipes or taps during it
     * are ignored. tmpSummary is true while the alternate summary is showing;
     * startSummaryAnimation1 needs it false and startSummaryAnimation2 needs it true.
     */
    private boolean summaryAnimLock = false;
    private boolean tmpSummary = false;
    
    /**
     * Message codes for mHandler: ANIM_SUMMARY2 is the automatic swap back after 5 s, and
     * ANIM_ROTATE starts the score dial 2 s after the frame animation begins.
     */
    private static final int ANIM_SUMMARY1 = 0;
    private static final int ANIM_ROTATE = 1;
    private static final int ANIM_SUMMARY2 = 2;
    /**
     * Created while the activity is being constructed, so it posts to the main thread that also
     * owns the views these animations touch.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case ANIM_SUMMARY1:
                startSummaryAnimation1();
                break;
                
            case ANIM_SUMMARY2:
                startSummaryAnimation2();
                break;

            case ANIM_ROTATE:
                startRotateAnimation();
                break;
                
            default:
                break;
            }
        };
    };
    
    /**
     * The only message code used by sRestartHandler.
     */
    private static final int CHECK_RESTART = 0;
    /**
     * Runs the restart check only once the queue has no pending work. Returning false unregisters
     * it after a single run, so each CHECK_RESTART message yields at most one check.
     */
    private static MessageQueue.IdleHandler mRestartIdler = new MessageQueue.IdleHandler() {
        public final boolean queueIdle() {
            restartHeartyService();
            return false;
        }
    };

    /**
     * Static, so it is bound to the looper of the thread that first loads this class and outlives
     * any single activity. Removing the idle handler before adding it keeps at most one
     * registration even if the message arrives twice.
     */
    private static Handler sRestartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_RESTART:
                    Looper.myQueue().removeIdleHandler(mRestartIdler);
                    Looper.myQueue().addIdleHandler(mRestartIdler);
                    break;
            }
        }
    };

    /**
     * SELF_MEM_THRESHOLD is compared with the PSS value returned for this process, and
     * TOTAL_MEM_THRESHOLD with SysInfo.getTotalMemory(); 512*1024*1024 is 536870912 and still fits
     * in int arithmetic before it widens to long.
     */
    private final static long SELF_MEM_THRESHOLD = 30*1024L;
    private final static long TOTAL_MEM_THRESHOLD = 512*1024*1024;
    /**
     * Set in onCreate, so the monitor cannot be armed in a process where this activity has never
     * been created. instance is the live activity that shutdown() finishes; finish() clears it.
     */
    private static boolean sHasStart = false;
    private static HeartyServiceRealActivity instance = null;
/*
 * On low-memory devices, schedule a delayed check whether the service should restart itself.
 */
    public static void startRestartMonitor() {
        // Returns without arming while the activity has never been created in this process.
        if (sHasStart == false)
            return;               

        // if total mem is large than 512m, don't care. 
        long total = SysInfo.getTotalMemory();
        if (total >= TOTAL_MEM_THRESHOLD)
            return;
        
        // if exist, don't set again.
        if (sRestartHandler.hasMessages(CHECK_RESTART))
            return;
        
        // After 60 s the message arrives and registers mRestartIdler, so the real check waits for
        // both the delay and an idle queue.
        sRestartHandler.sendEmptyMessageDelayed(CHECK_RESTART, 60*1000L);
    }
    
    /**
     * Cancels both stages of the monitor: the pending delayed message and an idle handler that may
     * already be registered. Looper.myQueue() only reaches the right queue when this is called on
     * the same thread as sRestartHandler.
     */
    private static void stopRestartMonitor() {
        sRestartHandler.removeMessages(CHECK_RESTART);
        Looper.myQueue().removeIdleHandler(mRestartIdler);
    }
    
    /**
     * Clears the monitor first so that it never fires twice. On large-memory devices it stops
     * there. Otherwise, if one of this package's activities is among the recent tasks, it re-arms
     * the monitor for another 60 s. If none is, it reads its own PSS and, above the threshold,
     * requests BatteryService and then kills its own process.
     */
    public static void restartHeartyService() {
        stopRestartMonitor();
        
        long total = SysInfo.getTotalMemory();
        if (total >= TOTAL_MEM_THRESHOLD) {
            return;
        }

        boolean isShow = false;
        Context service = HeartyServiceApp.getDefault();           
        ActivityManager am = (ActivityManager)service.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the four most recent tasks are inspected, so an activity of this package that is
        // deeper in the task list counts as not shown.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(4); 
        String pkg = service.getPackageName();
        
        // A task counts when either its base or its top activity belongs to this package; for
        // example, a task started elsewhere that has one of these screens on top still matches.
        for (ActivityManager.RunningTaskInfo task : taskList) {            
            // top application is myself
            if (pkg.equals(task.baseActivity.getPackageName())) {
                isShow = true;
                break;
            } 

            if (pkg.equals(task.topActivity.getPackageName())) {
                isShow = true;
                break;
            }
        }

        if (isShow) {
            startRestartMonitor();
            return;
        } else {
            // getProcessPss takes an array of pids and returns one value per pid, so index 0 is
            // this process. On RemoteException ppsses stays null and nothing is killed.
            int[] pids = new int[] {android.os.Process.myPid()};
            long[] ppsses = null;
            try {
                ppsses = ActivityManagerNative.getDefault().getProcessPss(pids);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (ppsses != null && ppsses.length > 0) {
                if (ppsses[0] > SELF_MEM_THRESHOLD) {
                    Log.i(TAG, "slef:" + ppsses[0] + ", kill self");
                    // The service start request is sent before killProcess because no code runs in
                    // this process after that call.
                    service.startService(new Intent(service, BatteryService.class));
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
            return;
        }
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cancels a pending service stop in the application object before anything else, then
        // marks the activity as started and disarms any pending restart check while the screen is
        // alive.
        HeartyServiceApp.cancelStopHeartyService();
        super.onCreate(savedInstanceState);
        sHasStart = true;
        stopRestartMonitor();
        mContext = this;
        // requestFeature must come before setContentView, or the window rejects it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.palm_main_page);
        inflater = LayoutInflater.from(this);
        // eventInit looks up every view field, so it has to run before any method that touches
        // those views; it needs the layout set just above.
        eventInit();
        instance = this;
        
        HeartyServiceApp.showFrontCover(this);
        
        // timeCalculator stays null until this line, and getConsumptionTime falls back to "0"
        // while it is null.
        timeCalculator = RemainingTimeCalculate.getInstance(this);
        
        mNoticeProvider = NoticeProvider.getInstance();
    }

    /**
     * Reads the "level" extra of a battery broadcast, with 0 when it is missing, and redraws only
     * the battery line of the summary.
     */
    protected void updateBatteryIndicator(Intent batteryIntent2) {           
        batteryLevel = batteryIntent2.getIntExtra("level", 0);
        updateBatterySummary();
    }

    /**
     * Removing before adding keeps a single registration of mIdler when onResume runs again before
     * the queue became idle.
     */
    private void addIdleAnim() {
        Looper.myQueue().removeIdleHandler(mIdler);
        Looper.myQueue().addIdleHandler(mIdler);
    }
        
    private void addHeartServiceShortCut(){
        
        // Offered only once: the flag is stored before the dialog is shown, so declining or
        // leaving the dialog still counts as shown. It is offered only on the preset CT version.
        if(!SettingUtils.getBooleanSetting(this, "add_destop_shortcut_notice", false) && XmlParseUtils.isPresetCTVersion()){
            //only notice once
            SettingUtils.putBooleanSetting(this, "add_destop_shortcut_notice", true);
        
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name_label);
            builder.setMessage(getString(R.string.add_destop_shortcut, getString(R.string.app_name)));
            builder.setPositiveButton(R.string.add_destop_shortcut_ok, 
                    new DialogInterface.OnClickListener(){
                        @SuppressWarnings("deprecation")
                        public void onClick(DialogInterface dialog, int which) {
                            
                            StandardInterfaceUtils.addLaunchShortCut();
                            dialog.dismiss();
                        }
            });
            builder.setNegativeButton(R.string.add_destop_shortcut_cancel, null);
            builder.show();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The number passed to check() is a code understood by the application object; other
        // codes, 20 and 21, are sent from the shortcut tiles.
        HeartyServiceApp.getDefault().check(10);
        com.talletia.heartyservice.privacy.PrivacyFacade.stopMonitor();
        
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last battery intent
        // right away; this seeds batteryLevel before updateSummary reads it. The receiver is
        // unregistered in onPause.
        batteryIntent = this.registerReceiver(mBatteryStatusReceiver, batteryFilter);
        if(batteryIntent != null){
            batteryLevel = batteryIntent.getIntExtra("level", 0);
        }
        autoRunNotice();
        updateSummary();
        startAnim();
        addIdleAnim();
       
        // 得到快捷图标
        initScrollView();
    }
    
    /**
     * Rebuilds the shortcut strip from scratch on each resume. resetCallback clears the
     * NoticeProvider registrations, and addNewScrollView then registers each item again, so only
     * the tiles now on screen get notice updates. The strip is hidden when the list is null or
     * empty.
     */
    private void initScrollView() {
    	selectScrollView.removeAllViewsInLayout(); 
        mShortCutsList = HeartyServiceApp.getShowShortCutItems();
        NoticeProvider.resetCallback();
        if (mShortCutsList != null && mShortCutsList.size() > 0) {
            int i = 0;
        	for (ShortCutItem item : mShortCutsList) {
        		// The index i becomes both the tile's view id and its position in the strip, so
        		// tiles are added in list order starting at 0.
        		addNewScrollView(i, item);
        		i++;
        	}
        	
        	if (i > 0)
        		selectScrollView.setVisibility(View.VISIBLE);
        	else
        		selectScrollView.setVisibility(View.GONE);
        } else {
        	selectScrollView.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Drops the tile callbacks and stops the animations started in onResume.
        // unregisterReceiver pairs with the registerReceiver in onResume.
        NoticeProvider.resetCallback();
        netAnimation = null;
        unregisterReceiver(mBatteryStatusReceiver);
        stopAnim();
        
        Log.d(HeartyServiceRealActivity.TAG, "jdoe debug main mBackgroundImage width:"+mBackgroundImage.getWidth());
    }
  
    @Override
    protected void onDestroy() {
        // Stopping before starting clears any pending CHECK_RESTART, so startRestartMonitor posts
        // a fresh message and the 60 s delay counts from this destroy.
        stopRestartMonitor();
        startRestartMonitor();
        super.onDestroy();
    }
       
    /**
     * 开机动画
     */
    private void startAnim() {
        // set score gone, when anim started, and setting it visible.
        examScore.setVisibility(View.GONE);
        mainSummaryTmp.setVisibility(View.GONE);        
        tmpSummary = false;
        mArrow.setVisibility(View.VISIBLE);
        mArrowUp.setVisibility(View.GONE);
        // setExamLevel sets the score text and starts its scale-in before startMainAnimation
        // schedules the dial rotation 2 s later.
        setExamLevel();
        startMainAnimation();
    }

    /**
     * stop anim
     */
    private void stopAnim() {
        // Drops the queued summary and rotate messages and cancels the dial, scale and background
        // animations. Summary swaps that are already running are not cancelled here.
        mHandler.removeMessages(ANIM_SUMMARY1);
        mHandler.removeMessages(ANIM_SUMMARY2);
        mHandler.removeMessages(ANIM_ROTATE);
        if(rotate1 != null){
            rotate1.cancel();
        }
        if(rotate2 != null){
            rotate2.cancel();
        }
        if(scale != null){
            scale.cancel();
        }
        if (bgAnim != null){
            bgAnim.cancel();
        }
        
    }
    
    /**
     * Refreshes the battery, traffic, memory and notice lines; it runs on each resume, after
     * batteryLevel has been seeded.
     */
    private void updateSummary() {
        updateBatterySummary();
        updateTrafficSummary();
        updateMemorySummary();
        updateNoticeSummary();
    }

    private AnimationDrawable netAnimation;
    private RemainingTimeCalculate timeCalculator;
    private Animation examAnimation;
    private Animation bgAnim;

    private NoticeProvider mNoticeProvider;

    /**
     * Turns vertical drags on the summary frame into panel swaps: a drag down calls
     * startSummaryAnimation1 and a drag up calls startSummaryAnimation2, at most once per gesture.
     */
    private OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        private float touchY = -1;
        private boolean touchEventTriggered = false;
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {                     
            
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // touchY is reset to -1, so the first MOVE only records a position; the distance
                // is measured between consecutive MOVE events, not from the DOWN point.
                touchY = -1;
                touchEventTriggered = false;
                break;
            case MotionEvent.ACTION_UP:   
                touchEventTriggered = false;
                break;
            case MotionEvent.ACTION_MOVE:      
                // For example, a previous y of 100 and a new y of 115 give 15 > 10, which triggers
                // the downward swap; a later y of 90 in the same gesture does nothing, because
                // touchEventTriggered is already true.
                if (touchY > 0 && event.getY() - touchY > 10 && (!touchEventTriggered)) {    
                    touchEventTriggered = true;
                    startSummaryAnimation1();
                } else if (touchY > 0 && touchY - event.getY() > 10 && (!touchEventTriggered)) {  
                    touchEventTriggered = true;
                    startSummaryAnimation2();
                }
                
                touchY = event.getY();                      
                break;
            }
            
            // Returning true, including for ACTION_DOWN, keeps the frame receiving the MOVE events
            // of the gesture.
            return true;
        }      
    };
    private int batteryLevel = 0;
    
    /**
     * Runs from the idle handler. At most once per activity instance, it starts the update task
     * when the system setting key_update_check is non-zero and no task is stored in
     * HeartyServiceApp yet.
     */
    private void checkNewVersion() {
        if (dialog1Shown == false) {
            dialog1Shown = true;
            if (Settings.System.getInt(getContentResolver(), 
                    "key_update_check", 0) != 0) {
                if (HeartyServiceApp.updateTask == null) {
                    HeartyServiceApp.updateTask = new NewCheckUpdateTask(this, 1, 0);
                    // The task runs on the shared thread pool, so it does not queue behind other
                    // AsyncTasks on the serial executor.
                    HeartyServiceApp.updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    // The setting is cleared right after the launch, so later instances skip the
                    // check until something sets the key again.
                    Settings.System.putInt(getContentResolver(), "key_update_check", 0);
                }
            }
        }
    }
    
    /**
     * Shows the welcome dialog at most once per instance. It is skipped on the foreign version and
     * once the user has ticked "never prompt".
     */
    private void autoRunNotice(){
        
        if(dialog2Shown){
            return ;
        }
        dialog2Shown = true;
        if (XmlParseUtils.isForeignVersion())
        {
            return;
        }
        if(SettingUtils.getBooleanSetting(this, "ct_autorun_dont_notice_p3", false)){
            return;
        }
        
        final NewCommonDialog dialog = new NewCommonDialog(this, R.style.new_dialog_style);
        dialog.setContentView(R.layout.main_welcome_dialog_layout);
        NewDialog.setNewDialogWidth(this, dialog);
        View autorunNoticeView = dialog.findViewById(R.id.autorun_notice);
        // If autorun is already on, or this is the first start, autorun is switched on and the
        // autorun part of the dialog stays visible; otherwise that part is hidden and the dialog
        // shows only its other content.
        if(AutoRunSwitch.isAutoRunOn(this) || SettingUtils.getBooleanSetting(this, "hs_first_start_p3", true)){
            // autorun already on or first start: switch autorun on
            AutoRunSwitch.setAutoRun(this, true);
        }else{
            autorunNoticeView.setVisibility(View.GONE);
        }
        final CheckBox checkBoxAutorunNeverPrompt =
            (CheckBox) dialog.findViewById(R.id.item_check_autorun_never_prompt);
       
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(R.string.app_name_dialog_title);
        
        // set button
        Button sureBtn = (Button) dialog.findViewById(R.id.dialog_button_ok);           
        sureBtn.setText(R.string.ok);
        
        // The dialog can only be closed through the OK button, which is where the never-prompt
        // choice is saved and the shortcut offer is chained.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
                       
        sureBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(checkBoxAutorunNeverPrompt.isChecked()){
                    SettingUtils.putBooleanSetting(HeartyServiceRealActivity.this, "ct_autorun_dont_notice_p3", true);
                }
                //add heartService shortCut
                if(XmlParseUtils.isPresetCTVersion()){
                    addHeartServiceShortCut();
                }
                dialog.dismiss();
            }            
        });
        // The first-start flag is cleared after the dialog is built, so the autorun branch above
        // applies only to the very first run.
        if (SettingUtils.getBooleanSetting(this, "hs_first_start_p3", true)) {
            // Remove first Start flag
            SettingUtils.putBooleanSetting(this, "hs_first_start_p3", false);
        }
    }

    /**
     * Looks up and caches every view used later and registers this activity as the click listener
     * for the clickable ones. The layout must already be set.
     */
    private void eventInit() {
        powerManagerView = findViewById(R.id.model_power_manager);
        powerManagerView.setOnClickListener(this);

        netManagerView = findViewById(R.id.net_traffic_manager);
        netManagerView.setOnClickListener(this);

        softManagerView = findViewById(R.id.software_manager);
        softManagerView.setOnClickListener(this);
        
        secManagerView = findViewById(R.id.security_manager);
        secManagerView.setOnClickListener(this);

        palmConfigImg = (ImageView) findViewById(R.id.palm_config_img);
        palmConfigImg.setOnClickListener(this);
        
        examCircle = (ImageView) findViewById(R.id.exam_circle);
        examCircle.setOnClickListener(this);

        circleDrawableView = (ImageView) findViewById(R.id.one_key_rotate_view);

        powerImageView = (ImageView) findViewById(R.id.power_left_img);

        examScore = (TextView) findViewById(R.id.main_exam_score);
        needExam = (TextView) findViewById(R.id.main_exam_need_exam);
        editShortCutBtn = findViewById(R.id.edit_shortcut_btn);
        editShortCutBtn.setOnClickListener(this);
        selectScrollView = (LinearLayout) findViewById(R.id.sub_app_area);
        mExamView = findViewById(R.id.one_key_exam);
        summaryFrame = findViewById(R.id.summary_frame);
        mainSummary = findViewById(R.id.main_summary);      
        mainSummaryTmp = findViewById(R.id.main_summary_tmp);
        batterySummary = (TextView)findViewById(R.id.battery_summary);
        trafficSummary = (TextView)findViewById(R.id.traffic_summary);
        // On the foreign version the traffic line and its icon are hidden; updateTrafficSummary
        // still fills in the hidden text.
        if (XmlParseUtils.isForeignVersion()) {
        	trafficSummary.setVisibility(View.GONE);
        	findViewById(R.id.traffic_summary_icon).setVisibility(View.GONE);
        }
        memorySummary = (TextView)findViewById(R.id.memory_summary); 
        noticeSummary = findViewById(R.id.notice_summary);
        emptySummary = findViewById(R.id.empty_summary);
        interceptSummary = findViewById(R.id.notice_summary_1);
        privacySummary = findViewById(R.id.notice_summary_2); 
        summaryDivider = findViewById(R.id.summay_divider);
        interceptSms = (TextView)findViewById(R.id.summary_intercept_sms);
        interceptCall = (TextView)findViewById(R.id.summary_intercept_call);
        privacySms = (TextView)findViewById(R.id.summary_privacy_sms);
        privacyCall = (TextView)findViewById(R.id.summary_privacy_call);       
        emptyText = (TextView)findViewById(R.id.empty_summary_text);
        
        summaryFrame.setOnTouchListener(mOnTouchListener);
        
        mIndicator = findViewById(R.id.main_exam_indicator);
        mDot = findViewById(R.id.dot);
        mArrow = findViewById(R.id.icon_arrow);
        mArrow.setOnClickListener(this);
        mArrowUp = findViewById(R.id.icon_arrow_up);
        mArrowUp.setOnClickListener(this);
        mBackgroundImage = (ImageView) findViewById(R.id.main_bg_image);
        
        powerNotice = findViewById(R.id.power_notice);
        securityNotice = findViewById(R.id.security_notice);     
    }

    private View mExamView;
    private TextView interceptSms;
    private TextView interceptCall;
    private TextView privacySms;
    private TextView privacyCall;
    private View summaryDivider;
    private View emptySummary;
    private View noticeSummary;
    private TextView trafficSummary;
    private TextView batterySummary;
    private TextView emptyText;
    private View mIndicator;
    private View mDot;
    private View mArrow;
    private View mArrowUp;

    /**
     * Plays the dial's frame animation once, posts ANIM_ROTATE for 2 s later so the needle starts
     * after it, and starts the background animation in parallel.
     */
    private void startMainAnimation() {
        AnimationDrawable animationDrawable = AnimationUtils.getGifAniamtion(HeartyServiceRealActivity.this, 10, "main_rotate");

        circleDrawableView.setImageDrawable(animationDrawable);
        animationDrawable.setOneShot(true);
        // Calling stop() before start() makes the one-shot drawable begin again from its first
        // frame instead of being treated as still running.
        animationDrawable.stop();
        animationDrawable.start();
        
        mHandler.sendEmptyMessageDelayed(ANIM_ROTATE, 2000);      
        bgAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.main_bg_anim);
        bgAnim.setAnimationListener(new AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
                
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // detach() ends the animation's effect on the background view once it has
                // finished.
                bgAnim.detach();
            }      
        });
        mBackgroundImage.startAnimation(bgAnim);
    }

    /**
     * Swaps to the alternate summary: the main summary animates out, the alternate view animates
     * in, the down arrow hides when its animation ends and the up arrow appears. It then schedules
     * the swap back after 5 s.
     */
    private void startSummaryAnimation1() {
        // Both flags are set at once, so a second swipe or tap during or after this swap is
        // ignored until startSummaryAnimation2 runs.
        if (summaryAnimLock == false && tmpSummary == false) {
            summaryAnimLock = true;
            tmpSummary = true;
            
            final Animation summaryAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.summary_view1);
            summaryAnim.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }

                @Override
                public void onAnimationEnd(Animation animation) {                 
                    // Only the mainSummary animation releases the lock; the arrow and
                    // alternate-view animations do not.
                    summaryAnimLock = false;
                    summaryAnim.detach();
                }      
            });      
            mainSummary.startAnimation(summaryAnim);
            
            final Animation showMainSummaryTmp = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.summary_tmp_view1);
            showMainSummaryTmp.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showMainSummaryTmp.detach();
                }      
            });
            // The alternate view is made visible before its animation starts, so it animates in
            // instead of appearing only at the end.
            mainSummaryTmp.setVisibility(View.VISIBLE);   
            mainSummaryTmp.startAnimation(showMainSummaryTmp);
            
            final Animation summaryArrowAnim1 = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.summary_arrow_view1);
            summaryArrowAnim1.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mArrow.setVisibility(View.GONE);
                    summaryArrowAnim1.detach();
                }      
            });      
            mArrow.startAnimation(summaryArrowAnim1);
            
            final Animation summaryArrowAnim2 = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.summary_arrow_view2);
            summaryArrowAnim2.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    summaryArrowAnim2.detach();
                }      
            });      
            mArrowUp.startAnimation(summaryArrowAnim2);
            mArrowUp.setVisibility(View.VISIBLE);
            
            // The automatic swap back. If the user swaps back first, startSummaryAnimation2
            // removes this message.
            mHandler.sendEmptyMessageDelayed(ANIM_SUMMARY2, 5000);     
        }
    }
    
    /**
     * Reverses startSummaryAnimation1: it restores the main summary and the down arrow, and it
     * hides the alternate view and the up arrow when their animations end.
     */
    private void startSummaryAnimation2() {
        if (summaryAnimLock == false && tmpSummary == true) {
            summaryAnimLock = true;
            tmpSummary = false;
                       
            final Animation summaryAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.summary_view2);
            summaryAnim.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }

                @Override
                public void onAnimationEnd(Animation animation) {                 
                    summaryAnimLock = false;
                    summaryAnim.detach();
                }      
            });      
            // The summary_view2 resource runs on mainSummary here, and the arrow resources are
            // used the other way round from startSummaryAnimation1.
            mainSummary.startAnimation(summaryAnim);        
            
            final Animation hideMainSummaryTmp = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.summary_tmp_view2);
            hideMainSummaryTmp.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The alternate view is set to GONE only when its hide animation ends, so it
                    // stays on screen while it animates out.
                    mainSummaryTmp.setVisibility(View.GONE);
                    hideMainSummaryTmp.detach();             
                }      
            });      
            mainSummaryTmp.startAnimation(hideMainSummaryTmp); 
            
            final Animation summaryArrowAnim1 = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.summary_arrow_view2);
            summaryArrowAnim1.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    summaryArrowAnim1.detach();
                }      
            });      
            mArrow.startAnimation(summaryArrowAnim1);
            mArrow.setVisibility(View.VISIBLE);
            
            final Animation summaryArrowAnim2 = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.summary_arrow_view1);
            summaryArrowAnim2.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mArrowUp.setVisibility(View.GONE);
                    summaryArrowAnim2.detach();
                }      
            });      
            mArrowUp.startAnimation(summaryArrowAnim2);
                      
            // Cancels the pending 5 s automatic swap, since the panel is already back on the main
            // summary.
            mHandler.removeMessages(ANIM_SUMMARY2);
        }
    }
    
    private View privacyZone;
    private View dataBackup;
    private View phoneFindBack;
    private View versionUpdate;
    private View editShortCutBtn;
    private View netManagerView;
    /**
     * Builds one shortcut tile at position i, registers the item with NoticeProvider, and wires
     * its click and its notice badges. It returns i unchanged.
     */
    protected int addNewScrollView(int i , final ShortCutItem item) {
    	NoticeProvider.registerCallback(item);
        View view = inflater.inflate(R.layout.sub_model_srollview_item, null);
        view.setOnClickListener(null);
        // The id equals the position in the strip, which is also the index passed to addView
        // below.
        view.setId(i);
        ImageView imageView = (ImageView)view.findViewById(R.id.app_image);
        imageView.setImageResource(item.icon);
        TextView textView = (TextView) view.findViewById(R.id.app_ref_comment);
        // The item's name is shown when it is set, and its label otherwise.
        if (item.name != null)
        	textView.setText(item.name);
        else
        	textView.setText(item.label);
        view.setOnClickListener(new OnClickListener() {            
            @Override
            public void onClick(View v) {
                String action = item.action;
                Log.i(TAG, "" + action);
                // Items with an empty or null action are inert on click.
                if (!TextUtils.isEmpty(action)) {
                    try {
                        HeartyServiceRealActivity.this.startActivity(item.getActivityIntent());
                        // After a successful launch of the backup or retrieve action, a matching
                        // check code is sent to the application object.
                        if ("com.talletia.heartyservice.intent.action.startApk.CLOUDBACKUP".equals(action))
                            HeartyServiceApp.getDefault().check(20);
                        else if ("com.talletia.heartyservice.intent.action.startApk.RETRIEVE".equals(action))
                            HeartyServiceApp.getDefault().check(21);
                    } catch (ActivityNotFoundException e) {
                        // When no activity handles the intent, the backup and retrieve actions
                        // show a dialog about the missing package; for other actions the exception
                        // is swallowed with no feedback.
                        if ("com.talletia.heartyservice.intent.action.startApk.CLOUDBACKUP".equals(action))
                            AppUtils.bkupFbkNotInstallDialog(mContext, "com.talletia.backup.mmi");
                        else if ("com.talletia.heartyservice.intent.action.startApk.RETRIEVE".equals(action))
                            AppUtils.bkupFbkNotInstallDialog(mContext, "com.talletia.retrieve");
                    }
                    // These broadcasts sit outside the try block, so for these two actions the
                    // notice is cleared whether or not the launch succeeded.
                    if (("com.talletia.heartyservice.intent.action.startActivity.ad_intercept").equals(action)){
                        Intent changeIntent=new Intent("com.talletia.heartyservice.intent.action.clean_ad_notice");
                        sendBroadcast(changeIntent);
                    } else if(("com.talletia.heartyservice.intent.action.startActivity.PERMISSION_SCANNER").equals(action)){
                        Intent changeIntent=new Intent("com.talletia.heartyservice.intent.action.clean_permission_notice");
                        sendBroadcast(changeIntent);
                    }
                }
            }
        });
        View notice1 = view.findViewById(R.id.notice_image1);
        View notice2 = view.findViewById(R.id.notice_image2);
        TextView text1 = (TextView) view.findViewById(R.id.security_count1);
        TextView text2 = (TextView) view.findViewById(R.id.security_count2);
        // bindView hands the badge views to the item, and updateNotice fills them at once, so the
        // tile shows current counts before any callback arrives.
        item.bindView(notice1, notice2, text1, text2);
        item.updateNotice();
        selectScrollView.addView(view, i);
        return i;
    }
    
    /**
     * Opens the screen for an action string. The intercept screen gets a "target" extra that
     * selects the call or the message list when either count is non-zero; for other actions any
     * launch failure propagates.
     */
    private void startRelativeActivity(final String action) {
        if ("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN".equals(action)) {
            Intent intent = new Intent();
            intent.setAction(action);
            startActivity(intent);
        } else if ("com.talletia.heartyservice.intent.action.startActivity.HARASSMENT_INTERCEPT".equals(action)) {
            Intent intent = new Intent();
            intent.setAction("com.talletia.heartyservice.intent.action.startActivity.HARASSMENT_INTERCEPT");
            if (intercepted_phone_num != 0 || intercepted_phone_msg != 0) {
                if (intercepted_phone_num != 0) {
                    intent.putExtra("target", "intercepted_phone");
                } else {
                    intent.putExtra("target", "intercepted_msg");
                }
            }
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(action);
            startActivity(intent);
        }
    }

    /**
     * Dispatches by view id. Some branches catch launch failures, while the shortcut-edit,
     * software and security branches let an ActivityNotFoundException propagate.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {
        case R.id.icon_arrow:
            startSummaryAnimation1();
            break;
            
        case R.id.icon_arrow_up:
            startSummaryAnimation2();
            break;
            
        case R.id.exam_circle:
            intent = new Intent();
            intent.setAction("com.talletia.heartyservice.intent.action.startActivity.EXAMINATION");
            try{
                startActivity(intent);
                // The dial's view animation is cleared only after the exam screen was launched
                // without an exception.
                circleDrawableView.clearAnimation();
            }catch (Exception e) {
                e.printStackTrace();
            }
            break;

        case R.id.palm_config_img:
            intent = new Intent();
            intent.setAction("com.talletia.heartyservice.intent.action.startActivity.SETTING");
            try{
                startActivity(intent);
            }catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.model_power_manager:
            intent = new Intent();
            // When the power notice is showing, this opens the power manager on tab 1 and resets
            // the stored spinner position to 0; otherwise it opens the save-electricity screen by
            // action.
            if (powerNotice.getVisibility() == View.VISIBLE) {
                intent.setComponent(new ComponentName(HeartyServiceRealActivity.this, PowerManagerPhoneActivity.class));
                intent.putExtra("select_tab", 1);                
                SharedPreferences sp = getSharedPreferences("powermanager", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("statics_spinner_position", 0);
                // commit() writes synchronously, so the preference is stored before the activity
                // below reads it.
                editor.commit();     
            } else {
                intent.setAction("com.talletia.heartyservice.intent.action.startActivity.SAVE_ELECTRICITY");
            }
            
            try{
                startActivity(intent);
            }catch (Exception e) {
                e.printStackTrace();
            }
            break;
            
        case R.id.edit_shortcut_btn:
            Intent shortcutEditIntent = new Intent();
            shortcutEditIntent.setAction("intent.action.startActivity.SHORTCUT_EDIT");
            startActivity(shortcutEditIntent);
            break;

        case R.id.net_traffic_manager:
            intent = new Intent();
            intent.setAction(
                    "com.talletia.heartyservice.intent.action.startActivity.NET_SCANNER");
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
            
        case R.id.software_manager:
            Intent softwareIntent = new Intent("intent.action.startActivity.SOFTWARE");
            startActivity(softwareIntent);
            break;
            
        case R.id.security_manager:
            Intent securityIntent = new Intent("intent.action.startActivity.SECURITY");
            startActivity(securityIntent);
            break;
            
        // These two ids belong to the exit dialog's entries, which exitSystem wires to this
        // listener.
        case R.id.exit_retainly:
            finish();
            break;
        // The dialog is dismissed before stopHeartyService, which may show its own confirmation
        // dialog.
        case R.id.exit_completely:
            if (exitDialog != null)
                exitDialog.dismiss();
            stopHeartyService();
            break;
        default:
                break;
        }
    }
   
    /**
     * With VIP mode on, the user must confirm first; confirming turns VIP mode off, closes the
     * activity and then stops the service, and Cancel changes nothing. Without VIP mode it
     * finishes and stops at once.
     */
    private void stopHeartyService() {

        if (VipModeUtils.isVipModeOn(this)) {
            Dialog dialog = new CustomAlertDialog.CustomBuilder(this)
                    .setTitle(R.string.vip_quit_alert_title)
                    .setMessage(R.string.vip_quit_alert_message)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    VipModeUtils.turnOffVipMode(HeartyServiceRealActivity.this);
                                    dialog.dismiss();
                                    finish();
                                    AutoRunSwitch.stopHeartyService(HeartyServiceRealActivity.this);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            finish();
            AutoRunSwitch.stopHeartyService(this);
        }
    }

    /**
     * Registered only for ACTION_BATTERY_CHANGED in onResume; the action check keeps any other
     * intent from reaching the battery update.
     */
    private BroadcastReceiver mBatteryStatusReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_BATTERY_CHANGED)){
                updateBatteryIndicator(intent);
            }
        }

    };

    /**
     * Idle handler that launches the update check once the main queue is idle after a resume.
     */
    private class PowerNetIdler implements MessageQueue.IdleHandler {
        public final boolean queueIdle() {
           
           checkNewVersion();
           
           // Returning false removes the handler after one run; addIdleAnim adds it again on the
           // next resume.
           return false;
       }        
    }

    private boolean isViewVisible(View view) {
    	return view.getVisibility() == View.VISIBLE;
    }
    /*
     * Scales the exam score in from its bottom center.
     */
    private void startScaleAnimation() {
        scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, 
                Animation.RELATIVE_TO_SELF, 1.0f);
        scale.setDuration(500L);
        examScore.startAnimation(scale);
    }
    
    /**
     * Runs 2 s after the frame animation. A negative score means no exam has been taken yet, and
     * nothing moves. A score of 0 shows the dot without any rotation. Any other score rotates the
     * needle and the dot.
     */
    private void startRotateAnimation() {
        int examScore = HeartyServiceApp.getExamScore();
        if (examScore >= 0) {
            mDot.setVisibility(View.VISIBLE);
            if (examScore == 0) {
                return;
            }
            // The needle sweep is proportional to the score over at most 290 degrees: a score of
            // 50 gives 145 degrees, and 100 gives 290.
            float temp = (290f*examScore/100f);
            rotate1 = new RotateAnimation(0.0f, temp, Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f);
            // fillAfter keeps the needle at its final angle after the 2 s linear rotation instead
            // of snapping back.
            rotate1.setFillAfter(true);
            rotate1.setInterpolator(new LinearInterpolator());
            rotate1.setDuration(2000L);
            mIndicator.startAnimation(rotate1);     
            rotate1.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rotate1.detach();
                }      
            });
            
            // The dot turns by the same angle in the opposite direction, both around their own
            // centres and over the same 2 s.
            rotate2 = new RotateAnimation(0.0f, 0.0f - temp, Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f);
            rotate2.setFillAfter(true);
            rotate2.setInterpolator(new LinearInterpolator());
            rotate2.setDuration(2000L);
            mDot.startAnimation(rotate2);
            rotate2.setAnimationListener(new AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rotate2.detach();
                }      
            });
            
        }
    }
    
    /**
     * A non-negative score is shown as a number; a negative one shows the "need exam" text
     * instead. The scale animation runs in both cases, even when the score view is hidden.
     */
    public void setExamLevel() {
        int score = HeartyServiceApp.getExamScore();
        if (score >= 0){
            examScore.setVisibility(View.VISIBLE);
            needExam.setVisibility(View.GONE);
            examScore.setText(score + "");
        } else {
            needExam.setVisibility(View.VISIBLE);
            examScore.setVisibility(View.GONE);
        }
        
        startScaleAnimation();
        
    }
    /**
     * Builds the exit dialog with its two entries routed to onClick, and stores it in exitDialog
     * so the exit_completely branch can dismiss it.
     */
    private void exitSystem() {
        CustomAlertDialog.CustomBuilder builder = new CustomAlertDialog.CustomBuilder(this);
        LayoutInflater l = LayoutInflater.from(builder.getContext());
        View v = l.inflate(R.layout.system_exit_dlg, null);
        TextView exit1 = (TextView)v.findViewById(R.id.exit_retainly);
        TextView exit2 = (TextView)v.findViewById(R.id.exit_completely);
        exit1.setOnClickListener(this);
        exit2.setOnClickListener(this);
        Dialog d = builder.setTitle(R.string.exit_heartyservice)
                   .setView(v)
                   .create();
        exitDialog = d;
        d.show();
    }
    @Override
    public void finish() {
        // Clearing instance first means a later shutdown() does nothing rather than finishing this
        // activity a second time.
        instance = null;
        super.finish();
    }

    /**
     * Lets other code close the dashboard when it is open; it does nothing when no instance is
     * registered.
     */
    public static void shutdown() {
        if (instance != null)
            instance.finish();
    }  
    
    /**
     * Reloads the power mode on each call, so the estimate follows the current mode, and formats
     * the remaining time for the current batteryLevel. It returns "0" before onCreate has set
     * timeCalculator.
     */
    private String getConsumptionTime(){
        String hours = "0";
        if(timeCalculator != null){
            timeCalculator.loadPowerMode();
            // The "###.#" pattern keeps at most one decimal place and drops a trailing zero: 12.34
            // becomes "12.3" and 3.0 becomes "3".
            DecimalFormat decimalformat = new DecimalFormat("###.#");
            hours = String.valueOf(decimalformat.format(timeCalculator.getRemainingTime(batteryLevel)));
        }
        return hours;
    }
    private void updateBatterySummary(){
        if(batterySummary != null){
            // With batteryLevel 57 the first argument is "57%". Before any battery intent arrives
            // the level is 0, so the line reads "0%".
            batterySummary.setText(getString(R.string.battery_summary_text, (batteryLevel+"%"), getConsumptionTime()));
        }
    }
    /**
     * Shows the remaining monthly traffic when a positive monthly threshold is set, and the
     * no-limit text otherwise.
     */
    private void updateTrafficSummary(){
        if (trafficSummary != null) {

            NetTrafficUtils mNetTrafficUtils = NetTrafficUtils.getInstance(this);
            
            double mMonthUsedTraffic = mNetTrafficUtils.getTrafficMonthUsed();
            long mMonthTrafficSetting = mNetTrafficUtils.getTrafficMonthThreshold();
            
            // Show the remaining traffic only when a monthly limit is set
            if(mMonthTrafficSetting > 0){
            	// The remainder is the threshold minus the used amount, computed in double; if
            	// usage is over the limit the negative difference is passed to the formatter as
            	// is.
            	trafficSummary.setText(getString(R.string.traffic_summary_text, 
                        NetTrafficUtils.getInstance(this).getTrafficDisplayString(
                                mMonthTrafficSetting - mMonthUsedTraffic)));
            }else{
            	trafficSummary.setText(getString(R.string.traffic_summary_text_no_limit));
            }
        }
    }
    
    /**
     * Shows available memory as a whole percentage of total, truncated: 300 available out of 1000
     * total gives 30%. A total of 0 or less shows 0%, which avoids a division by zero.
     */
    private void updateMemorySummary(){
        long total = SysInfo.getTotalMemory();
        long avail = SysInfo.getAvailMemory();
        int percent = 0;
        if (total > 0)
            percent = (int)(avail * 100 / total);
        memorySummary.setText(getString(R.string.memory_summary_text, percent+"%"));
    }
 
    /**
     * Recomputes all notice counters, writes the intercept and privacy counts into their text
     * views, picks a random tip for the empty summary text, and sets the security and power badge
     * visibility from the counts.
     */
    private void updateNoticeSummary(){
        // intercept
        iCall = 0;
        iMms = 0;
        // privacy
        pCall = 0;
        pMms = 0;
        // virus
        virus = 0;
        powerAbnormal = 0;
        // privacy
        pCall = StandardInterfaceUtils.getCallLogNumInPrivacy();
        // The privacy call and message counts come from StandardInterfaceUtils; the virus count
        // comes from the NoticeProvider instance fetched in onCreate.
        pMms = StandardInterfaceUtils.getMsgNumInPrivacy();
        
        
        // virus
        virus = mNoticeProvider.getVirusCount();
        
        // intercept
        List<InterceptResult> iPhoneList = StandardInterfaceUtils.getInterceptedPhoneAndMsgList();
         // Type 0 counts as a call and type 1 as a message; other types are ignored, and a null
         // list leaves both counts at zero.
         if (iPhoneList != null) {
             for (InterceptResult i : iPhoneList) {
                 if (i.type == 0) {
                     iCall++;
                 } else if (i.type == 1) {
                     iMms++;
                 }
             }
         }
         
         if (iCall > 0 || iMms > 0) {
        
         }
         if (pCall > 0 || pMms > 0) {
         }
         // The notice summary section is hidden on every refresh, whatever the counts are.
         noticeSummary.setVisibility(View.GONE);
        
            // set empty description randomly
            String [] emptyNotes = getResources().getStringArray(R.array.summary_notes);
            Random rand = new Random();
            int Index = emptyNotes.length;
            // On the foreign version the random pick leaves out the last three entries of the
            // notes array; otherwise any entry can be chosen.
            if (XmlParseUtils.isForeignVersion())
            {
            	Index = emptyNotes.length - 3;
            }
            else
               Index = emptyNotes.length ;
            
            // nextInt(Index) returns a value from 0 to Index - 1, so the chosen index is always
            // inside the array's allowed range.
            emptyText.setText(emptyNotes[rand.nextInt(Index)]);
        
        interceptCall.setText("" + iCall);
        interceptSms.setText("" + iMms);
        privacyCall.setText("" + pCall);
        privacySms.setText("" + pMms);        
         
        // The security badge appears when any of the intercept, privacy, virus, ad or permission
        // counts is positive.
        if (iCall > 0 || iMms > 0 ||
                pCall > 0 || pMms > 0 ||
                virus > 0 || mNoticeProvider.getAdCount() > 0 ||
                mNoticeProvider.getPermissionCount() > 0) {
            securityNotice.setVisibility(View.VISIBLE);
        } else {
            securityNotice.setVisibility(View.GONE);
        }
        
        
        // The power badge depends only on the number of new abnormal packages, and its visibility
        // later picks the target of the power tile click.
        powerAbnormal = SmartPowerManager.getNewAbnormalPkgNum();
        if (powerAbnormal > 0) {
            powerNotice.setVisibility(View.VISIBLE);
        } else {
            powerNotice.setVisibility(View.GONE);
        }
    }
}
