/*
 * Runs the lock screen that covers a locked app inside AppUnlockActivity. It shows the app's label
 * and icon and runs fingerprint and face verification next to the password entry, which lives
 * behind AppLockDialogCallback. Sensor callbacks, timers and focus changes are all posted as
 * messages to two main-looper handlers, so every state change happens on the UI thread. The
 * handlers share the flags hasReleseFingerService and isHasCancelFaceService, the face attempt
 * counter, and the error timestamps held in the PrivacyModel singleton. setCallBack and initDialog
 * must run before onActivityCreated, and dismiss tears everything down and finishes the host
 * activity.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talletia.comp.PackageManagerComp;
import com.talletia.faceverify.FaceVerifyManager;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * The class is its own fingerprint callback (unlock, reportFailedAttempt), the Observer for the
 * sky-eye result, and the click listener for every button and menu item it wires, so all of these
 * end up in the same handlers and fields.
 */
public class ZTEAppLockFragment extends Fragment implements PrivacyFingerprintManager.FingerprintCallBack, Observer,
        View.OnClickListener {

    private static final String TAG = "AppLockTag";
    /**
     * Message codes for mHandler; each handled code has one case in handleMessage, and the
     * FACE_VERIFY_ codes go only to mFaceVerifyHandler. The values only need to differ from each
     * other within one handler.
     */
    private static final int DIALOG_DISMISS_MSG = 0;
    private static final int CLEAR_MSG = 1;
    private static final int RELEASE_FINGER_MANAGER = 2;
    private static final int HIDE_SELF_AFTER_50 = 3;
    private static final int EYE_SUCCESS = 0x4113;
    private static final int EYE_FAILURE = 0x4114;
    private static final int FACE_VERIFY_SUCCCESS = 0x411c;
    private static final int FACE_VERIFY_FAIL = 0x411d;
    private static final int FACE_VERIFY_ERROR = 0x411e;
    private static final int FACE_VERIFY_HELP = 0x411f;
    private static final int FACE_VERIFY_HELP_CODE_1 = 1;
    private static final int FACE_VERIFY_HELP_CODE_0 = 0;
    private static final int FACE_VERIFY_HELP_CODE_16 = 16;
    /**
     * Limit on failed face attempts counted in faceVerifyTime; setFaceImageBtnEnable also compares
     * the counter against a literal 5 and 6 to lock the face button.
     */
    private static final int FACE_VERIFY_MAX_TIMES = 5;
    private static final int FP_VERIFY_SUCCESS = 0x4116;
    private static final int MSG_TIMEER = 0x4115;
    private static final int FP_VERIFY_OVER_TIMES = 0x4117;
    private static final int FP_VERIFY_INNER_TIMES = 0x4118;
    private static final int MORE_ERROR_TIMER_30S = 0x4119;
    private static final int REGISTER_KEY_LISTENER = 0x411a;
    private static final int FP_VERIFY_REAPPLY = 0x411b;
    private static final int REQUEST_FINGER_PRINT_TYPE = 0x04;
    private static final int ON_WINDOW_FOCUS_CHANGE = 0x4121;
    private static final int FP_TRY_START = 0x4120;
    /**
     * Public so other classes can post it through getBaseHandler; it equals FP_TRY_START + 2 and
     * only closes the settings menu.
     */
    public static final int ON_KEY_BOARD_ACTION = FP_TRY_START + 2;
    /**
     * These three values are read once, when the fragment object is constructed, so a settings
     * change made later is not seen by this instance.
     */
    private final boolean isDeviceWithFingerPrint = PrivacyFacade.hasFingers();
    private final boolean isDeviceWithFaceVerify = PrivacyModel.getInstance().getIsOpenFaceVerify("applock");
    private final long errWaitTime = PrivacyModel.getInstance().getErrWaitTime();
    /**
     * True while this fragment holds no fingerprint listening. It becomes false only after
     * startFingerPrintMonitor succeeds and returns to true whenever the monitor is stopped, and
     * every start and stop path checks it so the monitor is not started twice or stopped when not
     * held.
     */
    private boolean hasReleseFingerService = true;//默认是禁用
    /**
     * cancelFaceVerify sets this to the negation of its argument. onWindowFocusChanged restarts
     * face verification only while it is true, so a cancel caused by a fingerprint failure
     * (argument true) keeps face verification from restarting automatically on the next focus
     * gain.
     */
    private boolean isHasCancelFaceService = true;
    private boolean isLandscape = false;
    protected View baseLayout;
    /**
     * Counts FP_VERIFY_REAPPLY messages; it is only written to the log.
     */
    private int reapplyTime = 0;
    private int faceVerifyTime = 0;
    protected String currentPackageName;
    protected int mPasswordType;
    private TextView appName;
    private ImageView appIcon;
    private Vibrator mVibrator;
    private Object nativeAd;
    protected View fingerFaceArea;
    private ImageView fingerImage;
    protected ImageButton faceIcon;
    private FaceVerifyManager mFaceVerifyManager;
    Context appContext;
    private View defaultAdView;
    protected View adLayout;
    protected View mMoreErrorView;
    private TextView mOverTimeTip;
    /**
     * Password error count; checkTimerIsOver clears it to 0 once the error wait has passed.
     */
    protected int mErrorTime = 0;
    private View loginLayout;
    protected AppUnlockActivity appUnlockActivity;
    private View applockSettingsMenuLayout;
    private PopupWindow popupWindow;
    /**
     * Read by dismiss: when true and the app lock is driven by the framework, dismiss launches the
     * locked app's target activity before finishing.
     */
    protected boolean hasUnlocked;
    /**
     * Result of the last fingerprint start in checkNeedFingerPrintMonitor; getCurrTitleId treats
     * fingerprint as offered only while this is true.
     */
    protected boolean needFingerPrintMonitor = false;
    /**
     * Set when a fingerprint or face match is handled, cleared when the password error wait ends.
     */
    protected boolean isFingerPrintVerify = false;
    private AppLockDialogCallback mAppLockDialogCallback;
    /**
     * Value passed to prepare; it is only returned by getActivityHashCode and written to the log.
     */
    private int activityHashCode;
    /**
     * Bound to the main looper so sensor callbacks from any thread turn into UI work on the UI
     * thread, one message at a time.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DIALOG_DISMISS_MSG:
                    // Drops any further queued dismiss messages so a burst of them leads to a
                    // single dismiss call.
                    removeMessages(DIALOG_DISMISS_MSG);
                    dismiss();
                    break;
                case RELEASE_FINGER_MANAGER:
                    // Skips the stop when no monitor is held, so this message is harmless after
                    // releaseFinger or a lockout has already stopped the monitor.
                    if (!hasReleseFingerService) {
                        PrivacyFingerprintManager.getInstance().stopFingerPrintMonitor();
                        hasReleseFingerService = true;
                    }
                    break;
                case HIDE_SELF_AFTER_50:
                    hide();
                    break;
                case EYE_SUCCESS:
                    unlock();
                    break;
                case EYE_FAILURE:
                    Toast.makeText(HeartyServiceApp.getDefault(),
                            R.string.sykeye_verify_err_try_again, Toast.LENGTH_SHORT)
                            .show();
                    reShow();
                    break;
                case MSG_TIMEER:
                    //倒计时30s
                    PrivacyModel.getInstance().subFingerPrintRestSeconds();
                    int fingerPrintLockTime = PrivacyModel.getInstance().getFingerPrintRestSeconds();
                    Log.d(TAG, " fingerPrintLockTime = " + fingerPrintLockTime + " mHandler=" + mHandler.hashCode());
                    // The model's remaining seconds are read after subFingerPrintRestSeconds is
                    // applied; 0 or more schedules another one-second tick, and a negative value
                    // ends the countdown and restarts fingerprint listening with one retry
                    // allowed.
                    if (fingerPrintLockTime >= 0) {
                        delayFingerLockSecond();
                    } else {
                        mHandler.removeMessages(MSG_TIMEER);
                        reStartFingerPrint(true);
                    }
                    break;

                case FP_VERIFY_SUCCESS:
                    //指纹解锁成功
                    isFingerPrintVerify = true;
                    Log.d(TAG, "CheckPasswordState finger print verify success.");
                    // The callback decides what unlocking means next, so this case only marks the
                    // fingerprint path and hands over.
                    mAppLockDialogCallback.nextState();
                    break;
                case FP_VERIFY_OVER_TIMES:
                    // Starts the 30-second fingerprint lockout: the timestamp is what
                    // checkNeedFingerPrintMonitor and getCurrTitleId compare against, and the
                    // countdown value drives the MSG_TIMEER ticks.
                    PrivacyModel.getInstance().setFingerPrintErrorLoginTime(System.currentTimeMillis());
                    PrivacyModel.getInstance().setFingerPrintRestSeconds(30);
                    delayFingerLockSecond();
                    break;
                case FP_VERIFY_INNER_TIMES:
                    try {
                        // A wrong finger stops a running face verification with isDeviceInput
                        // true, so focus changes do not restart it, and re-enables the face button
                        // so the user can start it by hand.
                        cancelFaceVerify(true);
                        setFaceImageBtnEnable(true);
                        Context context = appContext;
                        if (context == null) {
                            context = HeartyServiceApp.getContext();
                        }
                        // If neither context is available the title is set to an empty string
                        // rather than skipped.
                        String title = "";
                        if (context != null) {
                            title = context.getString(R.string.fingerprint_verify_err_try_again_no_point);
                        }
                        mAppLockDialogCallback.setMsgTitleStr(title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Outside the try so the callback is told about the failure even when building
                    // the title threw.
                    mAppLockDialogCallback.fingeUnlockFailed();
                    break;
                case MORE_ERROR_TIMER_30S:
                    checkTimerIsOver();
                    break;
                case FP_VERIFY_REAPPLY:
                    // Posted when the password error wait ends: fingerprint listening is
                    // re-evaluated first, so the title from getCurrTitleId reflects whether it is
                    // now offered.
                    reapplyTime++;
                    Log.w(TAG, "reApplyFinger reapplyTime=" + reapplyTime);
                    removeMessages(FP_VERIFY_REAPPLY);
                    checkNeedFingerPrintMonitor();
                    mAppLockDialogCallback.setMsgTitleStr(appContext.getString(getCurrTitleId()));
                    break;
                case ON_WINDOW_FOCUS_CHANGE:
                    mHandler.removeMessages(ON_WINDOW_FOCUS_CHANGE);
                    // obj is the string form of a boolean built in onWidowFocusModify, so
                    // parseBoolean turns "true" into true and anything else into false.
                    if (msg.obj != null) {
                        boolean hasFocus = Boolean.parseBoolean(msg.obj.toString());
                        Log.d(TAG, "ON_WINDOW_FOCUS_CHANGE, hasFocus = " + hasFocus);
                        onWindowFocusChanged(hasFocus);
                    } else {
                        Log.d(TAG, "ON_WINDOW_FOCUS_CHANGE, msg.obj = NULL");
                    }
                    break;
                case FP_TRY_START:
                    mHandler.removeMessages(FP_TRY_START);
                    // Retry that reStartFingerPrint(true) scheduled after a failed start; passing
                    // false means a second failure hides the icon without scheduling another
                    // retry.
                    reStartFingerPrint(false);
                    break;
                case ON_KEY_BOARD_ACTION:
                    dismissAppLockSettingsMenu();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the sky-eye activity in a new task with the stored password type and subscribes to its
     * observer; the result comes back through update. One second later HIDE_SELF_AFTER_50 cancels
     * face verification while the other activity is in front.
     */
    private void startSkyEye() {
        Intent skyEyeIntent = new Intent(appContext, SkyEye4AppLockActivity.class);
        skyEyeIntent.putExtra("type", PrivacyFacade.getOldPasswordType());
        skyEyeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appUnlockActivity.startActivity(skyEyeIntent);
        PrivacyModel.getInstance().getSkyEyeObserver().addObserver(this);
        mHandler.sendEmptyMessageDelayed(HIDE_SELF_AFTER_50, 1000);
    }

    /**
     * Shared success path for fingerprint, face and sky-eye. For simple-text passwords the
     * callback is told at once, then FP_VERIFY_SUCCESS is always posted so nextState runs on the
     * main thread after any message already queued.
     */
    @Override
    public void unlock() {
        if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
            mAppLockDialogCallback.fingerUnlockSuccess();
        }
        mHandler.sendEmptyMessage(FP_VERIFY_SUCCESS);
    }

    /**
     * 指纹识别错误回传
     */
    @Override
    public void reportFailedAttempt() {
        // Short 60 ms buzz for each rejected finger.
        excuteVibrator(60);
        int mFingerPrintErrorTime = PrivacyFingerprintManager.getInstance().getErrorTimes();
        int what = FP_VERIFY_INNER_TIMES;
        // Below the manager's error count limit the attempt is only reported as a miss; at or
        // above it the monitor is stopped here, before the message is handled, so no further
        // fingers are read during the 30-second lockout.
        if (mFingerPrintErrorTime >= PrivacyModel.FINGERPRINT_ERR_MAX_TIMES) {
            what = FP_VERIFY_OVER_TIMES;
            mAppLockDialogCallback.setMsgTitleStr(appContext.getString(R.string.fingerprint_verify_err_delay_time_no_point));
            Log.d(TAG, "reportFailedAttempt finger release " + hashCode());
            PrivacyFingerprintManager.getInstance().stopFingerPrintMonitor();
            hasReleseFingerService = true;
            fingerImage.setImageResource(R.drawable.finger_print_off);
        }
        // Posting instead of calling directly keeps the callback work on the main thread,
        // whichever thread reported the failure.
        Message msg = Message.obtain();
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast requires the host to be an AppUnlockActivity; any other host throws
        // ClassCastException here.
        appUnlockActivity = (AppUnlockActivity) getActivity();
        appContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // FLAG_SECURE keeps the lock screen out of screenshots and off non-secure displays.
        getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
        currentPackageName = appUnlockActivity.getLockAppPackageName();
        mPasswordType = PrivacyFacade.getOldPasswordType();
        Log.d(TAG, "ZTEPrivacyAppLockDialog .......packageName=" + currentPackageName + " " + hashCode() +
                "build version = " + Build.VERSION.SDK_INT + " mPasswordType="
                + mPasswordType);
        mHandler.sendEmptyMessageDelayed(REGISTER_KEY_LISTENER, 200);
        // Overlay window type by API level: TYPE_APPLICATION_OVERLAY from Android O on,
        // TYPE_SYSTEM_ALERT before it.
        getActivity().getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        PrivacyFacade.setWindowsStatusBarColor(getActivity().getWindow(), R.color.main_bg_color);
        // prepare calls the callback at once, so setCallBack must have run before this point.
        prepare(currentPackageName, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Must be called before onActivityCreated, because prepare and most handler cases call the
     * callback without a null check.
     */
    protected void setCallBack(AppLockDialogCallback appLockDialogCallback) {
        mAppLockDialogCallback = appLockDialogCallback;
    }

    /**
     * Sends the user to the home screen and closes the lock: at once when the framework drives the
     * app lock, otherwise after 500 ms.
     */
    public void back2OtherUi() {
        PrivacyFacade.backToHome();
        mHandler.sendEmptyMessageDelayed(DIALOG_DISMISS_MSG, PortFunction.isAppLockByFrameWork() ? 0 : 500);
    }

    /**
     * Caches every view the other methods use (fingerImage, faceIcon, appName, adLayout and more),
     * so it must run before focus changes, timers or clicks reach them. The face button starts
     * disabled.
     */
    @SuppressWarnings("all")
    protected void initDialog(View rootView) {
        baseLayout = rootView;
        mMoreErrorView = rootView.findViewById(R.id.over_times);
        mOverTimeTip = rootView.findViewById(R.id.over_time_tip);
        setFingerFaceArea(R.id.finger_face_unlock_area);
        setFaceImageBtnEnable(false);
        View view = rootView.findViewById(R.id.actionbar_back);
        if (view != null) {
            view.setOnClickListener(this);
        }
        appIcon = rootView.findViewById(R.id.app_icon);
        appName = rootView.findViewById(R.id.app_name);
        rootView.findViewById(R.id.applock_setting).setOnClickListener(this);
        getActivity().getWindow().setBackgroundDrawableResource(R.drawable.black_drawable);
        ImageView imageView = rootView.findViewById(R.id.setting_img);
        imageView.setBackgroundTintList(ColorStateList.valueOf(appContext.getResources().getColor(R.color.white)));
        defaultAdView = rootView.findViewById(R.id.default_ad_place);
        adLayout = rootView.findViewById(R.id.app_info_layout_outer);
        adLayout.setBackground(appContext.getApplicationContext().getDrawable(R.drawable.banner_app_lock));
        loginLayout = rootView.findViewById(R.id.app_unlock_login_layout);
        adLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        View container = rootView.findViewById(R.id.container);
        container.setOnClickListener(this);
        applockSettingsMenuLayout = rootView.findViewById(R.id.applock_settings_menu_layout);
        applockSettingsMenuLayout.setOnClickListener(this);
        updateHeightForFingerElevation(rootView);
    }

    /**
     * On devices with fingerprint elevation, in portrait and with fingerprint allowed for app
     * lock, this moves the icon and name block and the input area down by fixed dimensions; in any
     * other case the layout margins are left as they are.
     */
    private void updateHeightForFingerElevation(View rootView) {
        if (isDeviceWithFingerPrint && PrivacyFacade.isFingerPrintElevation()
                && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && PrivacyFacade.isAppLockCanUseFingerPrint()) {
            int offsets;
            RelativeLayout appIconNameLayout = rootView.findViewById(R.id.app_icon_name_layout);
            offsets = (int) getResources().getDimension(R.dimen.lock_app_icon_margin_top_for_finger_elevation);
            PrivacyFacade.setTopMargin(appIconNameLayout, offsets);

            offsets = (int) getResources().getDimension(R.dimen.lock_app_input_area_margin_top_for_finger_elevation);
            PrivacyFacade.setTopMargin(loginLayout, offsets);
        }
    }

    public Handler getBaseHandler() {
        return mHandler;
    }

    @SuppressWarnings("all")
    private void reStartFingerPrint(boolean isFirst) {
        boolean result = PrivacyFingerprintManager.getInstance().startFingerPrintMonitor(this, REQUEST_FINGER_PRINT_TYPE);
        if (!result) {
            setFingerVisibility(View.GONE);
            if (isFirst) {
                Message msg = Message.obtain();
                msg.what = FP_TRY_START;
                mHandler.sendMessageDelayed(msg, 1000);
            }
        } else {
            hasReleseFingerService = false;
            setFingerVisibility(View.VISIBLE);
            fingerImage.setImageResource(R.drawable.finger_print);
            mAppLockDialogCallback.setMsgTitleStr(appContext.getString(R.string.fingerprint_check_tip));
        }
    }

    /**
     * Schedules one countdown tick; MSG_TIMEER reschedules itself until the remaining seconds go
     * negative.
     */
    private void delayFingerLockSecond() {
        Message msg = Message.obtain();
        msg.what = MSG_TIMEER;
        mHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Polled through MORE_ERROR_TIMER_30S while password entry is locked after too many errors.
     * When the wait has passed it resets the error state and restarts face and fingerprint;
     * otherwise it updates the tip and polls again.
     */
    protected void checkTimerIsOver() {
        Date date = PrivacyModel.getInstance().getErrorLoginTime();
        if (date != null) {
            long errorLoginTime = date.getTime();
            // Math.abs turns a clock set backwards into a positive gap instead of a negative one
            // that would never exceed errWaitTime.
            long tap = Math.abs(System.currentTimeMillis() - errorLoginTime);
            // Example: with errWaitTime 30000 and the error 31000 ms ago, the wait is over; at
            // 12000 ms the else branch shows the remaining time and schedules the next check.
            if (tap > errWaitTime) {
                mHandler.removeMessages(MORE_ERROR_TIMER_30S);
                Log.d(TAG, "error timer over......mErrorTime=" + mErrorTime);
                mErrorTime = 0;
                PrivacyModel.getInstance().setErrorLoginTime(null);
                isFingerPrintVerify = false;
                // Restores the stored password type, which moreErrorTime may have replaced while
                // locked.
                mPasswordType = PrivacyFacade.getOldPasswordType();
                mOverTimeTip.setVisibility(View.GONE);
                mAppLockDialogCallback.initOtherCheckPassword();

                startFaceVerify(true);
                setFaceImageBtnEnable(false);
                // The name still showing the generic app_lock string means the app info was not
                // loaded, so it is looked up again.
                if (appName.getText().toString().equals(appContext.getString(R.string.app_lock))) {
                    initAppInfo(currentPackageName);
                }
                mHandler.sendEmptyMessage(FP_VERIFY_REAPPLY);
            } else {
                // errDatas holds the time left at [0], the delay until the next check in ms at
                // [1], and the string resource for the tip at [2], formatted with the time left.
                int[] errDatas = PrivacyModel.getInstance().getErrTimesCheckingData(tap);
                final int leftTime = errDatas[0];
                if (leftTime > 0) {
                    mHandler.sendEmptyMessageDelayed(MORE_ERROR_TIMER_30S, errDatas[1]);
                } else {
                    // Once the time left reaches 0, the check is repeated every 500 ms until tap
                    // exceeds errWaitTime.
                    mHandler.sendEmptyMessageDelayed(MORE_ERROR_TIMER_30S, 500);
                }
                mOverTimeTip.setText(HeartyServiceApp.getApplication().getString(errDatas[2], leftTime));
                mOverTimeTip.setVisibility(View.VISIBLE);
                // Logs only on multiples of 10 of the time left, so the poll does not flood the
                // log.
                if (leftTime % 10 == 0) {
                    Log.d(TAG, "continue waiting......");
                }
            }
        } else {
            // With no error time stored there is nothing to wait for, so the same restart runs at
            // once; mErrorTime is left as it is in this branch.
            mHandler.removeMessages(MORE_ERROR_TIMER_30S);
            mOverTimeTip.setVisibility(View.GONE);
            mAppLockDialogCallback.initOtherCheckPassword();

            startFaceVerify(true);
            setFaceImageBtnEnable(false);
            mHandler.sendEmptyMessage(FP_VERIFY_REAPPLY);
            Log.d(TAG, "error timer over......, but date is null.mErrorTime = " + mErrorTime);
        }
    }

    /**
     * Binds the lock to a package and picks the starting state: if the error wait is not over the
     * callback shows the locked-out UI, otherwise it sets up normal password entry. No fingerprint
     * is assumed to be held at this point.
     */
    public void prepare(String packageName, int activityHashCode) {
        Log.d(TAG, "prepare=");
        final Window win = getActivity().getWindow();
        // Below Android Q the soft keyboard is kept from resizing or panning the lock window.
        if (StringUtils.isObjNotNull(win) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WindowManager.LayoutParams params = win.getAttributes();
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        currentPackageName = packageName;
        this.activityHashCode = activityHashCode;
        hasReleseFingerService = true;
        initAppInfo(packageName);
        if (!PrivacyModel.getInstance().isErrTimeOver()) {
            mPasswordType = PrivacyFacade.getOldPasswordType();
            mAppLockDialogCallback.moreErrorTime();
        } else {
            mAppLockDialogCallback.initOtherCheckPassword();
        }
    }

    /**
     * Loads the label and icon for the package. A name ending in "#999" is looked up without that
     * suffix for user id 999 and also shows the badge view; for example "pkg#999" becomes "pkg"
     * for user 999. Any exception, such as an unknown package, is logged and leaves the current
     * name and icon unchanged.
     */
    private void initAppInfo(String packageName) {
        Log.d(TAG, "initAppInfo packageName=" + packageName);
        try {
            if(!packageName.endsWith("#999")){
                PackageManager pm = appUnlockActivity.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName,
                        PackageManager.GET_ACTIVITIES);
                String name = pm.getApplicationLabel(appInfo).toString();
                Log.d(TAG, "initAppInfo name=" + name);
                Drawable icon = pm.getApplicationIcon(appInfo);//得到图标
                appName.setText(name);
                appIcon.setImageDrawable(icon);
            }else {
                Log.e(TAG, "initAppInfo: getApplicationIcon as user doubleApp");
                PackageManager pm = appUnlockActivity.getPackageManager();
                ApplicationInfo appInfo = PackageManagerComp.getApplicationInfoAsUser(packageName.replace("#999",""),PackageManager.GET_ACTIVITIES,999);
                String name = pm.getApplicationLabel(appInfo).toString();
                Log.d(TAG, "doubleApp initAppInfo name=" + name);
                Drawable icon = pm.getApplicationIcon(appInfo);//得到图标
                appName.setText(name);
                appIcon.setImageDrawable(icon);
            }

            if(packageName.endsWith("#999")){
                ImageView imageView = (ImageView)baseLayout.findViewById(R.id.badge);
                if(imageView != null){
                    imageView.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "ReadBitMapTask appLockItem =" + e);
        }
    }

    /**
     * Below Android Q the input method is hidden when the lock is shown.
     */
    public void show() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            AppUtils.hideInputMethodAppLockUse();
        }
    }

    protected void reShow() {

    }

    /**
     * Hiding only stops face verification; isDeviceInput false allows it to restart on the next
     * focus gain.
     */
    public void hide() {
        cancelFaceVerify(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown also runs when the view is destroyed; a second dismiss call skips the activity
        // and context steps, because those fields are already null.
        this.dismiss();

    }

    /**
     * Tears down in order: fingerprint release is posted, pending timers and focus and sky-eye
     * messages are dropped, the package leaves pkgHasLocked, face verification is cancelled, the
     * host activity finishes, and the shared face resources are released.
     */
    public void dismiss() {
        Log.d(TAG, "dismiss ...... " + hashCode() + " activityCode=" + getActivityHashCode() +
                " hasUnlocked=" + hasUnlocked);
        adLayout.setOnTouchListener(null);
        if (isDeviceWithFingerPrint) {
            // Posted rather than done inline; it runs later on the main thread and still checks
            // hasReleseFingerService.
            mHandler.sendEmptyMessage(RELEASE_FINGER_MANAGER);
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TIMEER);
            mHandler.removeMessages(MORE_ERROR_TIMER_30S);
            mHandler.removeMessages(ON_WINDOW_FOCUS_CHANGE);
            mHandler.removeMessages(FP_TRY_START);
            mHandler.removeMessages(DIALOG_DISMISS_MSG);
            mHandler.removeMessages(EYE_FAILURE);
            mHandler.removeMessages(EYE_SUCCESS);
        }

        PrivacyFacade.pkgHasLocked.remove(currentPackageName);
        AppUtils.hideInputMethodAppLockUse();
        cancelFaceVerify(false);
        if (appUnlockActivity != null) {
            // The target activity is started before finish so the unlocked app opens as the lock
            // closes.
            if (hasUnlocked && PortFunction.isAppLockByFrameWork()) {
                appUnlockActivity.startAppLockTargetActivity();
            }
            appUnlockActivity.finish();
            appUnlockActivity = null;
        }
        if (appContext != null) {
            // After this, mFaceVerifyHandler ignores late face results because it returns early
            // while appContext is null.
            appContext = null;
        }
        PrivacyModel.getInstance().releaseFaceVerifyManagerResource();
    }

    @Override
    public void update(Observable o, Object arg) {
        Boolean result = (Boolean) arg;
        if (result) {
            mHandler.sendEmptyMessage(EYE_SUCCESS);//解锁
        } else {
            mHandler.sendEmptyMessage(EYE_FAILURE);
        }
        PrivacyModel.getInstance().getSkyEyeObserver().deleteObservers();
    }

    /**
     * Focus decides which sensors run. Gaining focus, with the error wait over and the screen
     * unlocked, re-checks fingerprint, turns face off in landscape, restarts face when allowed and
     * reloads a missing app name. Any other case releases the fingerprint, cancels face and stops
     * the countdown.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged  hasFocus=" + hasFocus + " " + hashCode() + " isDeviceWithFingerPrint="
                + isDeviceWithFingerPrint + " mPasswordType=" + mPasswordType +
                " hasReleseFingerService=" + hasReleseFingerService);
        if (hasFocus && PrivacyModel.getInstance().isErrTimeOver() && !PrivacyFacade.isScreenLocked()) {
            checkNeedFingerPrintMonitor();
            if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
                // Face verification is not offered in landscape; the isLandscape flag also removes
                // face from getCurrTitleId.
                cancelFaceVerify(false);
            } else {
                isLandscape = false;
            }
            // Skipped after a fingerprint failure cancelled face with isDeviceInput true, so a
            // wrong finger does not restart face verification just because focus returned.
            if (isHasCancelFaceService) {
                mAppLockDialogCallback.setMsgTitleStr(appContext.getString(getCurrTitleId()));
                startFaceVerify(true);
                setFaceImageBtnEnable(false);
            }

            if (!StringUtils.hasText(appName.getText().toString())) {
                initAppInfo(currentPackageName);
            }
        } else {
            if (isDeviceWithFingerPrint && !hasReleseFingerService) {
                PrivacyFingerprintManager.getInstance().stopFingerPrintMonitor();
                hasReleseFingerService = true;
            }
            cancelFaceVerify(false);
            mHandler.removeMessages(MSG_TIMEER);
        }
    }

    /**
     * With isRunNow false the change is applied 1 s later. The handler removes the other queued
     * focus messages when the first one runs, so the earliest one posted wins: posting false and
     * then true 300 ms later applies only false.
     */
    public synchronized void onWidowFocusModify(boolean hasFocus, boolean isRunNow) {
        if (!isRunNow) {
            Message msg = Message.obtain();
            msg.what = ON_WINDOW_FOCUS_CHANGE;
            msg.obj = hasFocus + "";
            mHandler.sendMessageDelayed(msg, 1000);
        } else {
            onWindowFocusChanged(hasFocus);
        }
    }


    /**
     * 根据当前状态开启或释放指纹监听
     */
    private synchronized void checkNeedFingerPrintMonitor() {
        if (PrivacyFacade.isScreenFingerProAndLandscape()) {
            PrivacyFingerprintManager.getInstance().stopFingerPrintMonitor();
            hasReleseFingerService = true;
            Log.v(TAG, "screen finger landscape didnot support finger verify");
        } else {
            boolean isPasswordCanUsed = StringUtils.hasText(PrivacyHelper.getFingerPrintVerifyPassword());
            if (!isPasswordCanUsed) {
                Log.d(TAG, "checkNeedFingerPrintMonitor finger password is null");
            } else if (appUnlockActivity == null) {
                Log.d(TAG, "appUnlockActivity has finish..");
            } else if (isDeviceWithFingerPrint && hasReleseFingerService && PrivacyFacade.isAppLockCanUseFingerPrint()
                    && PrivacyFacade.isForegroundActivity()) {
                long currentMillis = System.currentTimeMillis();
                long errorLoginTime = PrivacyModel.getInstance().getFingerPrintErrorLoginTime();
                setFingerVisibility(View.VISIBLE);
                // Example: an error 45 s ago is past the 30 s lockout, so the lockout state is
                // cleared and listening starts.
                if (currentMillis - errorLoginTime > 30 * 1000) {
                    PrivacyModel.getInstance().setFingerPrintRestSeconds(0);
                    PrivacyModel.getInstance().setFingerPrintErrorLoginTime(0);
                    boolean result = PrivacyFingerprintManager.getInstance().startFingerPrintMonitor(this, REQUEST_FINGER_PRINT_TYPE);
                    needFingerPrintMonitor = result;
                    if (result) {
                        hasReleseFingerService = false;
                        fingerImage.setImageResource(R.drawable.finger_print);
                    } else {
                        setFingerVisibility(View.GONE);
                    }
                    Log.e(TAG, "needFingerPrintMonitor = " + result);
                } else {
                    // Example: an error 12 s ago gives seconds 12 and deltaSeconds 18, so the
                    // countdown resumes at 18 with the monitor stopped and the off icon shown.
                    int seconds = (int) ((currentMillis - errorLoginTime) / 1000);
                    int deltaSeconds = 30 - seconds;
                    PrivacyModel.getInstance().setFingerPrintRestSeconds(deltaSeconds);
                    Log.d(TAG, "start at " + seconds + " seconds later! <30s finger release");
                    PrivacyFingerprintManager.getInstance().stopFingerPrintMonitor();
                    hasReleseFingerService = true;
                    fingerImage.setImageResource(R.drawable.finger_print_off);

                    // Removing old ticks first keeps exactly one countdown running, even when this
                    // is called again during a lockout.
                    mHandler.removeMessages(MSG_TIMEER);//delete old message first.
                    delayFingerLockSecond();
                }
            } else if (hasReleseFingerService) {
                setFingerVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored after dismiss has cleared the host activity.
        if (appUnlockActivity == null) {
            return;
        }
        int id = view.getId();
        switch (id) {
            case R.id.actionbar_back:
                back2OtherUi();
                break;
            case R.id.cancel_lock_app:
                dismissAppLockSettingsMenu();
                // Each menu action opens its own screen in a new task, closes the lock 500 ms
                // later and takes the package off the locked list; cancelling also passes the
                // package name and the intent that was opened before unlock.
                Intent appLockCancel = new Intent("com.talletia.heartyservice.intent.action.CHECK_4_CANCEL_APP_LOCK");
                appLockCancel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appLockCancel.putExtra("packageName", currentPackageName);
                appLockCancel.putExtra("targetIntent", appUnlockActivity.getmIntentBeforeUnlock());
                appUnlockActivity.startActivity(appLockCancel);
                mHandler.sendEmptyMessageDelayed(DIALOG_DISMISS_MSG, 500);
                PrivacyFacade.removeLockedApp(currentPackageName);
                break;
            case R.id.forget_password:
                dismissAppLockSettingsMenu();
                Intent appLockForgetPwd = new Intent("com.talletia.heartyservice.intent.action.FORGET_PASSWORD");
                appLockForgetPwd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appUnlockActivity.startActivity(appLockForgetPwd);
                mHandler.sendEmptyMessageDelayed(DIALOG_DISMISS_MSG, 500);
                PrivacyFacade.removeLockedApp(currentPackageName);
                break;
            case R.id.to_applock_activigty:
                dismissAppLockSettingsMenu();
                Intent appLockStart = new Intent("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN_APP_LOCK");
                appLockStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appUnlockActivity.startActivity(appLockStart);
                mHandler.sendEmptyMessageDelayed(DIALOG_DISMISS_MSG, 500);
                PrivacyFacade.removeLockedApp(currentPackageName);
                break;
            case R.id.to_skyeye:
                // The sky-eye activity is started before the menu closes; the lock stays up and
                // waits for the observer result.
                startSkyEye();
                dismissAppLockSettingsMenu();
                break;
            case R.id.face_icon:
                // A manual retry shows the start_face_verify prompt, then disables the button
                // until the attempt reports back.
                startFaceVerify(false);
                setFaceImageBtnEnable(false);
                break;
            case R.id.app_info_layout_outer:
            case R.id.app_unlock_login_layout:
            case R.id.container:
                dismissAppLockSettingsMenu();
                break;
            case R.id.applock_setting:
                showUnlockSettingsMenu(view);
                break;
            default:
                break;
        }
    }

    /**
     * Closes both menu forms, the popup window and the inline layout, whichever is showing.
     */
    private void dismissAppLockSettingsMenu() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        if (applockSettingsMenuLayout != null && applockSettingsMenuLayout.getVisibility() != View.GONE) {
            applockSettingsMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stops listening only when a monitor is held, but always leaves the fragment marked as
     * released.
     */
    public void releaseFinger() {
        if (isDeviceWithFingerPrint && !hasReleseFingerService) {
            PrivacyFingerprintManager.getInstance().stopFingerPrintMonitor();
        }
        hasReleseFingerService = true;
    }

    public int getActivityHashCode() {
        return activityHashCode;
    }

    /**
     * The popup is built once and reused. Its touch interceptor returns false, so touches are
     * passed on as usual, and it is not focusable but closes on an outside touch.
     */
    @SuppressWarnings("all")
    private void showPopupWindow(View anchorView) {
        if (popupWindow == null) {
            View view = LayoutInflater.from(appUnlockActivity).inflate(R.layout.applock_settings_menu, null);
            TextView cancelLockApp = view.findViewById(R.id.cancel_lock_app);
            cancelLockApp.setOnClickListener(this);
            TextView forgetPasswordView = view.findViewById(R.id.forget_password);
            forgetPasswordView.setOnClickListener(this);
            TextView applockActivityView = view.findViewById(R.id.to_applock_activigty);
            applockActivityView.setOnClickListener(this);
            TextView skyEyeView = view.findViewById(R.id.to_skyeye);
            if (PrivacyFacade.isLockAppSkyEyeCanUse(appUnlockActivity)) {
                skyEyeView.setOnClickListener(this);
            } else {
                skyEyeView.setVisibility(View.GONE);
            }
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    return false;
                }
            });

            popupWindow.setBackgroundDrawable(appContext.getDrawable(R.drawable.bg_popup));
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT,
                0, appContext.getResources().getDimensionPixelOffset(R.dimen.popup_window_margin_top));
    }

    /**
     * Shows the inline settings menu. The click listeners are set again each time it is shown, and
     * the sky-eye entry is hidden when that feature cannot be used.
     */
    private void showUnlockSettingsMenu(View anchorView) {
        if (applockSettingsMenuLayout == null) {
            applockSettingsMenuLayout = baseLayout.findViewById(R.id.applock_settings_menu_layout);
        }

        if (applockSettingsMenuLayout.getVisibility() != View.VISIBLE && applockSettingsMenuLayout != null) {
            TextView cancelLockApp = applockSettingsMenuLayout.findViewById(R.id.cancel_lock_app);
            cancelLockApp.setOnClickListener(this);
            TextView forgetPasswordView = applockSettingsMenuLayout.findViewById(R.id.forget_password);
            forgetPasswordView.setOnClickListener(this);
            TextView applockActivityView = applockSettingsMenuLayout.findViewById(R.id.to_applock_activigty);
            applockActivityView.setOnClickListener(this);
            TextView skyEyeView = applockSettingsMenuLayout.findViewById(R.id.to_skyeye);
            if (PrivacyFacade.isLockAppSkyEyeCanUse(appUnlockActivity)) {
                skyEyeView.setOnClickListener(this);
            } else {
                skyEyeView.setVisibility(View.GONE);
            }
            applockSettingsMenuLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The vibrator service is fetched once and cached; calls after dismiss do nothing.
     */
    protected void excuteVibrator(int mills) {
        if (appUnlockActivity != null) {
            if (mVibrator == null) {
                mVibrator = (Vibrator) appUnlockActivity.getSystemService(Context.VIBRATOR_SERVICE);
            }
            mVibrator.vibrate(mills);
        }
    }

    /**
     * Chooses the prompt from which extra methods are offered. Fingerprint counts only when it was
     * started, its icon is visible, the 30 s lockout has passed and no on-screen sensor is in
     * landscape; face counts when enabled, in portrait and under the attempt limit. The four
     * combinations map to separate strings for simple text, pattern and other passwords.
     */
    private int getCurrTitleId() {
        long currentMillis = System.currentTimeMillis();
        long errorLoginTime = PrivacyModel.getInstance().getFingerPrintErrorLoginTime();
        boolean fingerEnable = needFingerPrintMonitor && fingerImage.getVisibility() == View.VISIBLE &&
                currentMillis - errorLoginTime > 30 * 1000;
        if (PrivacyFacade.isScreenFingerProAndLandscape()) {
            fingerEnable = false;
        }
        boolean faceEnable = isDeviceWithFaceVerify && !isLandscape && faceVerifyTime < FACE_VERIFY_MAX_TIMES;
        int titleId;
        if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
            if (!fingerEnable && faceEnable) {
                titleId = R.string.app_lock_input_simple_word_1;
            } else if (fingerEnable && !faceEnable) {
                titleId = R.string.app_lock_input_simple_word_2;
            } else if (!fingerEnable && !faceEnable) {
                titleId = R.string.input_password;
            } else {
                titleId = R.string.app_lock_input_simple_word;
            }
        } else {
            if (!fingerEnable && faceEnable) {
                if (PrivacyFacade.getOldPasswordType() == PrivacyFacade.TYPE_PATTERN) {
                    titleId = R.string.app_lock_input_pattern_1;
                } else {
                    titleId = R.string.app_lock_input_word_1;
                }
            } else if (fingerEnable && !faceEnable) {
                if (PrivacyFacade.getOldPasswordType() == PrivacyFacade.TYPE_PATTERN) {
                    titleId = R.string.app_lock_input_pattern_2;
                } else {
                    titleId = R.string.app_lock_input_word_2;
                }
            } else if (!fingerEnable && !faceEnable) {
                if (PrivacyFacade.getOldPasswordType() == PrivacyFacade.TYPE_PATTERN) {
                    titleId = R.string.input_pattern;
                } else {
                    // With neither sensor available, a password type that is neither simple text
                    // nor pattern shows the set_password string.
                    titleId = R.string.set_password;
                }
            } else {
                if (PrivacyFacade.getOldPasswordType() == PrivacyFacade.TYPE_PATTERN) {
                    titleId = R.string.app_lock_input_pattern;
                } else {
                    titleId = R.string.app_lock_input_word;
                }
            }
        }
        Log.d(TAG, "getCurrTitleId : fingerEnable = " + fingerEnable + " faceEnable = " + faceEnable);
        return titleId;
    }

    /**
     * 启动FaceVerify
     *
     * @param isFirstStart true 是第一次开启，设为false的话， 设置相应的提示消息。
     */
    private void startFaceVerify(boolean isFirstStart) {
        Log.d(TAG, "Start faceVerify, curr faceVerify time = " + faceVerifyTime + ", isFirstStart = " + isFirstStart);
        if (!PrivacyModel.getInstance().getIsInAuthenticate()) {
            if (!StringUtils.isObjNotNull(mFaceVerifyManager)) {
                mFaceVerifyManager = PrivacyModel.getInstance().getFaceVerifyManager();
            }
            if (isDeviceWithFaceVerify && !isLandscape) {//设备支持，竖屏
                setFaceVisibility(View.VISIBLE);
                if (faceVerifyTime < FACE_VERIFY_MAX_TIMES) {
                    if (!isFirstStart) {
                        mAppLockDialogCallback.setMsgTitleStr(appContext.getString(R.string.start_face_verify));
                    }
                    PrivacyModel.getInstance().setIsInAuthenticate(true);
                    // The callbacks only post messages to mFaceVerifyHandler and clear the
                    // in-progress flag, so all UI changes happen on the main looper.
                    mFaceVerifyManager.authenticate(null, 0L, 0, new FaceVerifyManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationSucceeded(int result) {
                            mFaceVerifyHandler.sendEmptyMessage(FACE_VERIFY_SUCCCESS);
                            PrivacyModel.getInstance().setIsInAuthenticate(false);
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            // Only a real mismatch counts toward FACE_VERIFY_MAX_TIMES; errors and
                            // help messages do not add to the counter.
                            faceVerifyTime++;
                            mFaceVerifyHandler.sendEmptyMessage(FACE_VERIFY_FAIL);
                            PrivacyModel.getInstance().setIsInAuthenticate(false);
                        }

                        @Override
                        public void onAuthenticationError(int errorCode, String errorString) {
                            mFaceVerifyHandler.sendEmptyMessage(FACE_VERIFY_ERROR);
                            PrivacyModel.getInstance().setIsInAuthenticate(false);
                        }

                        @Override
                        public void onAuthenticationHelp(int helpCode, String helpString) {
                            Message msg = new Message();
                            msg.arg1 = helpCode;
                            msg.what = FACE_VERIFY_HELP;
                            mFaceVerifyHandler.sendMessage(msg);
                            // Only help code 1 ends the attempt; with any other code the
                            // authentication is still treated as running.
                            if (helpCode == FACE_VERIFY_HELP_CODE_1) {
                                PrivacyModel.getInstance().setIsInAuthenticate(false);
                            }
                        }
                    }, 0, "com.talletia.heartyservice.privacy");
                }
            } else {
                Log.d(TAG, "Face Verify Did not open ");
                setFaceVisibility(View.GONE);
            }
        } else {
            Log.d(TAG, "startFaceVerify failed. current faceVerify is in authenticate.");
        }
    }

    /**
     * isDeviceInput true marks a cancel caused by another input method, which keeps
     * onWindowFocusChanged from restarting face. The manager is called only when an authentication
     * is marked as running, and the flag is cleared first.
     */
    protected void cancelFaceVerify(Boolean isDeviceInput) {
        isHasCancelFaceService = !isDeviceInput;
        if (PrivacyModel.getInstance().getIsInAuthenticate()) {
            PrivacyModel.getInstance().setIsInAuthenticate(false);
            if (StringUtils.isObjNotNull(mFaceVerifyManager)) {
                mFaceVerifyManager.cancelAuthentication(null, "com.talletia.heartyservice.privacy");
            }
            Log.d(TAG, "cancelFaceVerify");
        } else {
            Log.d(TAG, "cancelFaceVerify failed. current faceVerify is not in authenticate.");
        }
    }

    private void setFingerVisibility(int visible) {
        View view = baseLayout.findViewById(R.id.finger_icon_layout);
        // With an on-screen fingerprint sensor the icon visibility is never changed here.
        if (StringUtils.isObjNotNull(view) && !PrivacyFacade.isScreenFingerPro()) {
            view.setVisibility(visible);
        }
        if (!PrivacyFacade.isScreenFingerPro()) {
            fingerImage.setVisibility(visible);
        }
    }

    private void setFaceVisibility(int visible) {
        View view = baseLayout.findViewById(R.id.face_icon_layout);
        if (StringUtils.isObjNotNull(view)) {
            view.setVisibility(visible);
        }
        faceIcon.setVisibility(visible);
    }

    private void setFingerFaceArea(int fingerAndFace) {
        fingerFaceArea = baseLayout.findViewById(fingerAndFace);
        fingerFaceArea.setVisibility(View.VISIBLE);
        fingerImage = fingerFaceArea.findViewById(R.id.finger_icon);
        faceIcon = fingerFaceArea.findViewById(R.id.face_icon);
        faceIcon.setOnClickListener(this);
    }

    /**
     * Example: after five failed attempts faceVerifyTime is 5; the next call bumps it to 6 and
     * still applies the requested state, and every later call locks the button with the off icon
     * and the limit title.
     */
    protected void setFaceImageBtnEnable(boolean enabled) {
        if (faceVerifyTime > 5) {
            faceIcon.setEnabled(false);
            faceIcon.setImageResource(R.drawable.person_identify_off);
            mAppLockDialogCallback.setMsgTitleStr(appContext.getString(R.string.face_verify_upper_limit));
            Log.d(TAG, "face verify time upper limit.");
            return;
        } else if (faceVerifyTime == 5) {
            faceVerifyTime++;
        }
        if (enabled) {
            faceIcon.setEnabled(true);
            faceIcon.setImageResource(R.drawable.face_replay);
        } else {
            faceIcon.setEnabled(false);
            faceIcon.setImageResource(R.drawable.person_identify);
        }
    }

    /**
     * Second main-looper handler, used only for face results. It drops every message once dismiss
     * has cleared appContext.
     */
    private Handler mFaceVerifyHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (appContext == null) {
                return;
            }
            switch (msg.what) {
                case FACE_VERIFY_SUCCCESS:
                    unlock();
                    Log.v(TAG, "CheckPasswordState face verify success.");
                    break;
                case FACE_VERIFY_FAIL:
                    mAppLockDialogCallback.setMsgTitleStr(appContext.getString(R.string.face_verify_fail));
                    setFaceImageBtnEnable(true);
                    Log.v(TAG, "CheckPasswordState face verify fail.");
                    break;
                case FACE_VERIFY_ERROR:
                    Log.v(TAG, "CheckPasswordState face verify error.");
                    // An error jumps straight to 6, so the setFaceImageBtnEnable call that follows
                    // locks the face button at once with the limit title.
                    faceVerifyTime = 6;
                    setFaceImageBtnEnable(true);
                    cancelFaceVerify(false);
                    break;
                case FACE_VERIFY_HELP:
                    // Help code 1 re-enables the face button for a manual retry; other codes only
                    // change the prompt.
                    if (msg.arg1 == FACE_VERIFY_HELP_CODE_1) {
                        mAppLockDialogCallback.setMsgTitleStr(appContext.getString(R.string.face_verify_not_find));
                        setFaceImageBtnEnable(true);
                    } else {
                        mAppLockDialogCallback.setMsgTitleStr(appContext.getString(R.string.cannot_find_face));
                    }
                    Log.v(TAG, "i = " + msg.arg1 + ",CheckPasswordState face verify help.");
                    break;
            }
        }
    };

    /**
     * Implemented by the owner of the password input; the fragment calls it to switch between
     * normal entry and lockout, to report sensor results and to set the title text.
     */
    public interface AppLockDialogCallback {
        void initOtherCheckPassword();

        void nextState();

        void fingerUnlockSuccess();

        void fingeUnlockFailed();

        void moreErrorTime();

        void setMsgTitleStr(String message);

        String getPassword();
    }
}
