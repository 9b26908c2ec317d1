/*
 * Shows a screenshot-blocked overlay dialog over a locked app and runs its fingerprint, face and
 * sky-eye unlock paths. It reports title text and state changes to an AppLockDialogCallback, which
 * must be set through setCallBack. Sensor and observer results are posted to two main-looper
 * handlers, so every UI change runs on the main thread. PrivacyModel holds the shared state: the
 * fingerprint lockout stamp and rest seconds, the password error time and the face
 * in-authentication flag, and the dialog re-reads these on each focus gain. initDialog must run
 * once the layout is in place, before prepare, show or any focus change, because those use the
 * views it finds and the callback. dismiss releases the sensors, drops pending timers and finishes
 * the host activity.
 */
package com.talletia.heartyservice.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
 * 这个是UnLock锁的Base封装，包括指纹锁和人脸验证及其相关的处理
 */
public class ZTEAppLockDialog extends Dialog implements PrivacyFingerprintManager.FingerprintCallBack, Observer, View.OnClickListener {
	
	private final static String TAG = "AppLockTag";
	/**
	 * Host activity. dismiss sets it to null after finishing it, and onClick, excuteVibrator and
	 * checkNeedFingerPrintMonitor check for null, so they do nothing after dismissal.
	 */
	protected AppUnlockActivity appUnlockActivity;
	protected String currentPackageName;
	/**
	 * Read by dismiss: when true and the lock is driven by the framework, the locked app's target
	 * activity is started before the host finishes.
	 */
	protected boolean hasUnlocked = false;
	private TextView appName;
	private ImageView appIcon;
	/**
	 * Result of the last monitor start in checkNeedFingerPrintMonitor. getCurrTitleId needs it
	 * true before it offers fingerprint in the title.
	 */
	protected boolean needFingerPrintMonitor = false;
	Context appContext;
	protected ImageButton faceIcon;
	protected View fingerFaceArea;
	/**
	 * Set true when a fingerprint success is handled, and back to false when the password error
	 * lockout expires in checkTimerIsOver.
	 */
	protected boolean isFingerPrintVerify = false;
    protected View mMoreErrorView;
	/**
	 * whether fingerprints are available on the current device
	 */
    private final boolean isDeviceWithFingerPrint = PrivacyFacade.hasFingers();

    /**
     * whether face verify is turned on for app lock
     */
    private final boolean isDeviceWithFaceVerify = PrivacyModel.getInstance().getIsOpenFaceVerify("applock");

    /**
     * the error password waiting time for the password verify
     */
    private final long errWaitTime = PrivacyModel.getInstance().getErrWaitTime();
    /**
     * Receives title strings and state changes. Must be set before prepare, any focus change or
     * any sensor result, since those paths call it without a null check.
     */
    private AppLockDialogCallback mAppLockDialogCallback;
    private ImageView fingerImage;
    /**
     * True while this dialog holds no fingerprint monitor. It starts true, becomes false only
     * after startFingerPrintMonitor succeeds, and returns to true after each stop. It guards the
     * stops in the focus-loss path, RELEASE_FINGER_MANAGER and releaseFinger, and
     * checkNeedFingerPrintMonitor only starts a monitor while it is true.
     */
    private boolean hasReleseFingerService = true;
    /**
     * Countdown text shown during the password error lockout and hidden when it ends.
     */
    private TextView mOverTimeTip;
    /**
     * Built on first use in showPopupWindow and reused afterwards; closed by
     * dismissAppLockSettingsMenu.
     */
    private PopupWindow popupWindow;
    /**
     * False only after cancelFaceVerify(true), the cancel that follows a fingerprint failure.
     * While it is false, a focus gain does not restart face verify by itself. Any other cancel
     * sets it back to true.
     */
    private boolean isHasCancelFaceService = true;
    /**
     * Updated on each focus gain. In landscape, face verify is cancelled, is not started again and
     * is left out of the title.
     */
    private boolean isLandscape = false;
    private Vibrator mVibrator;
    /**
     * Counts FP_VERIFY_REAPPLY messages; only logged.
     */
    private int reapplyTime = 0;
    /**
     * Public id for the handler returned by getBaseHandler; it closes the settings menu.
     */
    public static final int ON_KEY_BOARD_ACTION = 16674;
    /**
     * Handled by hiding the dialog. startSkyEye posts it one second after launching the sky-eye
     * activity.
     */
    private static final int HIDE_SELF_AFTER_50 = 3;
    private View applockSettingsMenuLayout;
    /**
     * Failed face attempts. Attempts start only while it is below 5. setFaceImageBtnEnable raises
     * 5 to 6, and any value above 5 disables the face button for good, because nothing here lowers
     * it. FACE_VERIFY_ERROR jumps it straight to 6.
     */
    private int faceVerifyTime = 0;
    /**
     * Reset to 0 when the password error lockout expires; otherwise only logged here.
     */
    protected int mErrorTime = 0;

    /****************************LOCK VIEW  OR   AD START*******************/
    /**
     * 这个是广告的原来的layout
     */
    private View defaultAdView;
    /**
     * 这个是文字横幅的新广告view
     */
    protected View adLayout;
    /**
     *  这个是输入账以及Layout以及其中的子view
     */
    private View loginLayout;

    /***********************LOCK VIEW  OR   AD END*******************/

    private Object nativeAd;

    /******************* PRIVACY MSG ID START*******************/
    /**
     * 这个是skyEyes 锁屏界面验证成功后发送的消息
     */
    private static final int EYE_SUCCESS = 16659;
    /**
     * 这个是skyEyes 锁屏界面验证失败后发送的消息
     */
    private static final int EYE_FAILURE = 16660;
    /**
     * One-second tick of the fingerprint lockout countdown.
     */
    private static final int MSG_TIMEER = 16661;
    private static final int FP_VERIFY_SUCCESS =16662;
    /**
     * Posted by reportFailedAttempt once the manager's error count reaches
     * FINGERPRINT_ERR_MAX_TIMES.
     */
    private static final int FP_VERIFY_OVER_TIMES =16663;
    /**
     *指纹验证（除开第五次指纹验证）错误时在锁定页面显示"输入密码方式"提示
     */

    private static final int FP_VERIFY_INNER_TIMES =16664;
    /**
     * Drives the repeated checkTimerIsOver polling while the password error lockout runs.
     */
    private static final int MORE_ERROR_TIMER_30S =16665;
    /**
     * Posted 200 ms after construction to install the key listener.
     */
    private static final int REGISTER_KEY_LISTENER =16666;
	/**
	 * Posted by checkTimerIsOver when a lockout ends, so fingerprint is checked again and the
	 * title refreshed.
	 */
	private static final int FP_VERIFY_REAPPLY =16667;
    /**
     * Stored by prepare, returned by getActivityHashCode and logged in dismiss.
     */
    private int activityHashCode;
	/**人脸验证成功*/
	private static final int FACE_VERIFY_SUCCCESS = 16668;
	/**人脸验证失败*/
	private static final int FACE_VERIFY_FAIL = 16669;
	/**人脸验证出错*/
	private static final int FACE_VERIFY_ERROR = 16670;
	/**人脸验证状态更新*/
	private static final int FACE_VERIFY_HELP = 16671;
	/** 锁屏、解屏后隔一秒再开始指纹验证 */
	private static final int FP_TRY_START = 16672;
	/** deliver a delayed window focus change */
	private static final int ON_WINDOW_FOCUS_CHANGE = 16673;

	/**
	 * Fetched from PrivacyModel on the first startFaceVerify. cancelFaceVerify skips the cancel
	 * call while it is null.
	 */
	private FaceVerifyManager mFaceVerifyManager;

	private static final int FACE_VERIFY_HELP_CODE_16 = 16;
	private static final int FACE_VERIFY_HELP_CODE_0 = 0;
	/**
	 * Help code 1 ends the attempt: the callback clears the in-authentication flag and the handler
	 * re-enables the face button. Any other code only changes the title.
	 */
	private static final int FACE_VERIFY_HELP_CODE_1 = 1;

	/**
	 * Main-looper handler for sensor results, timers and delayed actions. Every id it handles
	 * shares one value space, including 0 to 4 defined below the handlers, so values must stay
	 * distinct.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
                // Posted with a delay by back2OtherUi and the settings menu items.
                case DIALOG_DISMISS_MSG:
                    // Drops any further queued dismiss so dismiss() runs once per message
                    // burst.
                    removeMessages(DIALOG_DISMISS_MSG);
                    dismiss();
                    break;
                // Posted by update on a positive sky-eye result. It takes the same unlock path as
                // fingerprint.
                case EYE_SUCCESS:
                    unlock();
                    break;
				// reShow brings back the dialog that startSkyEye hid. Unlike show(), it does not
				// hide the input method first.
				case EYE_FAILURE:
					Toast.makeText(HeartyServiceApp.getDefault(), R.string.sykeye_verify_err_try_again, Toast.LENGTH_SHORT).show();
					reShow();
					break;
                // Each tick first lowers the stored rest seconds, then re-arms itself while the
                // value is still at least 0. Once it drops below 0 the timer stops and the monitor
                // restarts with isFirst true, so a failed start retries once, one second later.
                case MSG_TIMEER:
                    PrivacyModel.getInstance().subFingerPrintRestSeconds();
                    int fingerPrintLockTime = PrivacyModel.getInstance().getFingerPrintRestSeconds();
                    Log.d(TAG, " fingerPrintLockTime = " + fingerPrintLockTime + " mHandler=" + mHandler.hashCode());
                    if (fingerPrintLockTime >= 0) {
                        delayFingerLockSecond();
                    } else {
                        mHandler.removeMessages(MSG_TIMEER);
                        reStartFingerPrint(true);
                    }
                    break;
                // Posted by unlock(). The flag is set before nextState so the callback sees that
                // fingerprint succeeded.
                case FP_VERIFY_SUCCESS:
                    isFingerPrintVerify = true;
                    Log.d(TAG, "CheckPasswordState " + "finger print verify success.");
                    mAppLockDialogCallback.nextState();
                    break;
                // Stamps the lockout start so a later checkNeedFingerPrintMonitor can work out the
                // remaining time, then starts the 30-second countdown.
                case FP_VERIFY_OVER_TIMES:
                    //当大于5次验证是设置时间
                    PrivacyModel.getInstance().setFingerPrintErrorLoginTime(System.currentTimeMillis());
                    PrivacyModel.getInstance().setFingerPrintRestSeconds(30);
                    delayFingerLockSecond();
                    break;
                // A failure below the limit. The face cancel passes true, so a later focus gain
                // will not restart face verify by itself. The face button is re-enabled and a
                // retry title is shown.
                case FP_VERIFY_INNER_TIMES:
                    cancelFaceVerify(true);
                    setFaceImageBtnEnable(true);
                    mAppLockDialogCallback.setMsgTitleStr(getContext().getString(R.string.fingerprint_verify_err_try_again_no_point));
                    mAppLockDialogCallback.fingeUnlockFailed();
                    break;
                case MORE_ERROR_TIMER_30S:
                    checkTimerIsOver();
                    break;

				case ON_KEY_BOARD_ACTION:
					dismissAppLockSettingsMenu();
					break;
				// Home sends the user home. Back goes home and then dismisses. Both keys are
				// consumed, and other keys return false so they are handled as usual. dismiss
				// removes this listener.
				case REGISTER_KEY_LISTENER:
					setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							boolean toReturn = true;
							switch (keyCode) {
                                case KeyEvent.KEYCODE_HOME:
                                    Log.i(TAG, "KEYCODE_HOME");
									PrivacyFacade.backToHome();
									break;
                                case KeyEvent.KEYCODE_BACK:
                                    Log.i(TAG, "KEYCODE_BACK");
									back2OtherUi();
									break;
                                default:
									toReturn = false;
									break;
                            }
							return toReturn;
						}
					});
					break;

				// checkNeedFingerPrintMonitor must run before the title is read, because
				// getCurrTitleId depends on needFingerPrintMonitor and the fingerprint icon
				// visibility that it sets.
				case FP_VERIFY_REAPPLY:
					reapplyTime = reapplyTime + 1;
					Log.w(TAG, "reApplyFinger reapplyTime=" + reapplyTime);
					removeMessages(FP_VERIFY_REAPPLY);

					checkNeedFingerPrintMonitor();
					mAppLockDialogCallback.setMsgTitleStr(appContext.getString(getCurrTitleId()));
					break;

				// hide() also cancels any running face verify.
				case HIDE_SELF_AFTER_50:
					hide();
					break;
				// Sent by dismiss. If the monitor is already stopped, the flag check makes this do
				// nothing.
				case RELEASE_FINGER_MANAGER:
					if (!hasReleseFingerService) {
						PrivacyFingerprintManager.getInstance().stopFingerPrintMonitor();
						hasReleseFingerService = true;
					}
					break;
				// The retry from reStartFingerPrint(true). It passes false, so a second failed
				// start schedules no further retry.
				case FP_TRY_START:
					mHandler.removeMessages(ZTEAppLockDialog.FP_TRY_START);
					reStartFingerPrint(false);
					break;
				// obj holds the "true" or "false" string set by onWidowFocusModify. The first
				// message delivered drops any copies still queued.
				case ON_WINDOW_FOCUS_CHANGE:
					mHandler.removeMessages(ON_WINDOW_FOCUS_CHANGE);
					if (msg.obj != null) {
						boolean hasFocus = Boolean.parseBoolean(msg.obj.toString());
						Log.d(TAG, "ON_WINDOW_FOCUS_CHANGE, hasFocus = " + hasFocus);
						onWindowFocusChanged(hasFocus);
					} else {
						Log.d(TAG, "ON_WINDOW_FOCUS_CHANGE, msg.obj = NULL");
					}
					break;
				default:
					break;
            }
		}
	};

	/**
	 * For face verify
	 */
	private Handler mFaceVerifyHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Face success also goes through unlock(), so a simple-text password gets
				// fingerUnlockSuccess here as well.
				case FACE_VERIFY_SUCCCESS:
					unlock();
					Log.v(TAG, "CheckPasswordState " + "face verify success.");
					break;
				case FACE_VERIFY_FAIL:
					mAppLockDialogCallback.setMsgTitleStr(getContext().getResources().getString(R.string.face_verify_fail));
					setFaceImageBtnEnable(true);
					Log.v(TAG, "CheckPasswordState " + "face verify fail.");
					break;
				// Setting 6 puts the count above 5, so the setFaceImageBtnEnable(true) call below
				// takes the limit branch: the button is disabled, the off icon is shown and the
				// upper-limit title replaces any other.
				case FACE_VERIFY_ERROR:
					Log.v(TAG, "CheckPasswordState " + "face verify error.");
					faceVerifyTime = 6;// exceed 5, can't verify with face image
					setFaceImageBtnEnable(true);
					cancelFaceVerify(false);
					break;
				case FACE_VERIFY_HELP:
					// Code 1 re-enables the button so the user can retry. Other codes leave the
					// button disabled while the attempt goes on.
					if (msg.arg1 == FACE_VERIFY_HELP_CODE_1) {
						mAppLockDialogCallback.setMsgTitleStr(getContext().getResources().getString(R.string.face_verify_not_find));
						setFaceImageBtnEnable(true);
					} else {
						mAppLockDialogCallback.setMsgTitleStr(getContext().getResources().getString(R.string.cannot_find_face));
					}
					Log.v(TAG, "i = " + msg.arg1 + ",CheckPasswordState " + "face verify help.");
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Low message ids, sharing the handler with HIDE_SELF_AFTER_50 = 3 and the 166xx ids.
	 */
	private static final int DIALOG_DISMISS_MSG = 0;
	private static final int CLEAR_MSG = 1;
	private static final int RELEASE_FINGER_MANAGER = 2;
	/**
	 * Not a message id; passed as the request type to startFingerPrintMonitor.
	 */
	private static final int REQUEST_FINGER_PRINT_TYPE = 4;
    /**
     * Password kind, first read from getOldPasswordType and read again in prepare and at lockout
     * end. TYPE_SIMPLE_TEXT changes the unlock() path and the title choice.
     */
    protected int mPasswordType;

    /**
     * FLAG_SECURE keeps the window out of screenshots and screen capture. The window type is
     * TYPE_APPLICATION_OVERLAY on API 26 and above and TYPE_PHONE below, so it draws above other
     * apps. The key listener is installed 200 ms later through the handler.
     */
    public ZTEAppLockDialog(AppUnlockActivity context, String pkg) {
         super(context, R.style.ThemeHeartyService2_Dialog_AppLockDialog);
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
         appContext = getContext();
         appUnlockActivity = context;
         currentPackageName = pkg;
         mPasswordType = PrivacyFacade.getOldPasswordType();
         Log.d(TAG, "ZTEPrivacyAppLockDialog .......packageName=" + currentPackageName + " " + hashCode()+"build version = "+Build.VERSION.SDK_INT +" "+ "mPasswordType=" +mPasswordType );
         mHandler.sendEmptyMessageDelayed(REGISTER_KEY_LISTENER, 200);
         getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
         PrivacyFacade.setWindowsStatusBarColor(getWindow(), R.color.main_bg_color);
     }

    /**
     * Launches the sky-eye activity in a new task, registers for its result through update(), and
     * hides this dialog one second later. Failure shows the dialog again through EYE_FAILURE, and
     * success unlocks through EYE_SUCCESS.
     */
    private void startSkyEye() {
        Intent intent = new Intent(getContext(), SkyEye4AppLockActivity.class);
        intent.putExtra("type", PrivacyFacade.getOldPasswordType());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appUnlockActivity.startActivity(intent);
        PrivacyModel.getInstance().getSkyEyeObserver().addObserver(this);
        mHandler.sendEmptyMessageDelayed(HIDE_SELF_AFTER_50, 1000);
    }

	/**
	 * this method gets called when finger print reports a successful unlock.
	 */
    @Override
    public void unlock() {
		if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
			mAppLockDialogCallback.fingerUnlockSuccess();
		}
		mHandler.sendEmptyMessage(FP_VERIFY_SUCCESS);
    }

	/**
	 * this method gets called when finger print reports an unsuccessful unlock
	 * try.
	 */
    @Override
	public void reportFailedAttempt() {
        excuteVibrator(60);
        int mFingerPrintErrorTime = PrivacyFingerprintManager.getInstance().getErrorTimes();
        int what = FP_VERIFY_INNER_TIMES;
        if (mFingerPrintErrorTime >= PrivacyModel.FINGERPRINT_ERR_MAX_TIMES) {
            // this msg to set finger print lock.
            what = FP_VERIFY_OVER_TIMES;
            // release finger monitor as finger lock.
            mAppLockDialogCallback.setMsgTitleStr(appContext.getString(R.string.fingerprint_verify_err_delay_time_no_point));
            Log.d(TAG, "reportFailedAttempt finger release " + hashCode());
            PrivacyFingerprintManager.getInstance().stopFingerPrintMonitor();
            hasReleseFingerService = true;
            fingerImage.setImageResource(R.drawable.finger_print_off);
        }
        Message msg = Message.obtain();
        msg.what = what;
        mHandler.sendMessage(msg);
    }

	/**
	 * @param appLockDialogCallback callback when dialog need to do some active 
	 * register CallBack for other class active 
	 */
	protected void setCallBack(AppLockDialogCallback appLockDialogCallback) {
		 this.mAppLockDialogCallback = appLockDialogCallback;
	 }

    /**
	 * back to other ui
	 */
	private void back2OtherUi() {
		PrivacyFacade.backToHome();
        mHandler.sendEmptyMessageDelayed(DIALOG_DISMISS_MSG, PortFunction.isAppLockByFrameWork() ? 0 : 500);
    }

	/**
	 * The layout must contain applock_setting, setting_img, app_info_layout_outer,
	 * app_unlock_login_layout, container and the finger/face area, because these are used without
	 * null checks; actionbar_back is optional. The face button starts disabled.
	 */
	protected void initDialog() {
		mMoreErrorView = findViewById(R.id.over_times);
		mOverTimeTip = findViewById(R.id.over_time_tip);
        setFingerFaceArea(R.id.finger_face_unlock_area);
        setFaceImageBtnEnable(false);
        View backView = findViewById(R.id.actionbar_back);
        if (backView != null) {
            backView.setOnClickListener(this);
        }

        appIcon = findViewById(R.id.app_icon);
        appName = findViewById(R.id.app_name);
        findViewById(R.id.applock_setting).setOnClickListener(this);
        getWindow().setBackgroundDrawableResource(R.drawable.black_drawable);
		// set setting icon color
		ImageView appCompatImageView = findViewById(R.id.setting_img);
		appCompatImageView.setBackgroundTintList(ColorStateList.valueOf(appContext.getResources().getColor(R.color.white)));
		//this view is ad
		defaultAdView = findViewById(R.id.default_ad_place);
		adLayout = findViewById(R.id.app_info_layout_outer);
		adLayout.setBackground(appContext.getApplicationContext().getDrawable(R.drawable.banner_app_lock));
		loginLayout = findViewById(R.id.app_unlock_login_layout);
		adLayout.setOnClickListener(this);
		loginLayout.setOnClickListener(this);
		View containerLayout = findViewById(R.id.container);
		containerLayout.setOnClickListener(this);
		// Tapping the menu layout itself, the container, the banner or the login area closes the
		// menu through onClick.
		applockSettingsMenuLayout = findViewById(R.id.applock_settings_menu_layout);
		applockSettingsMenuLayout.setOnClickListener(this);

	}
	/**
	 * Lets other code post ids such as ON_KEY_BOARD_ACTION to this dialog's handler.
	 */
	public Handler getBaseHandler () {
	    return mHandler;
    }

    /**
     * restart the fingerprint monitor.
     *
     * @param isFirst is the first start it
     */
    private void reStartFingerPrint(boolean isFirst) {
        boolean enable = PrivacyFingerprintManager.getInstance().startFingerPrintMonitor(this, REQUEST_FINGER_PRINT_TYPE);
        if (!enable) {
            setFingerVisibility(View.GONE);
            /* if.not.enable.resent.delay */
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
     * Schedules one countdown tick; each MSG_TIMEER it handles schedules the next while time
     * remains.
     */
    private void delayFingerLockSecond() {
        Message msg = Message.obtain();
        msg.what = MSG_TIMEER;
        mHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Check time is over
     */

    protected void checkTimerIsOver() {
        Date date = PrivacyModel.getInstance().getErrorLoginTime();
        if (date != null) {
            long errorLoginTime = date.getTime();

            long tap = Math.abs(System.currentTimeMillis() - errorLoginTime);
            if (tap > errWaitTime) {
                mHandler.removeMessages(MORE_ERROR_TIMER_30S);
                Log.d(TAG, "error timer over......" + "mErrorTime=" + mErrorTime);
                mErrorTime = 0;
                // Clearing the stored time also makes a later prepare or poll take the
                // lockout-over path.
                PrivacyModel.getInstance().setErrorLoginTime(null);
                isFingerPrintVerify = false;
                mPasswordType = PrivacyFacade.getOldPasswordType();
                mOverTimeTip.setVisibility(View.GONE);
                mAppLockDialogCallback.initOtherCheckPassword();
                startFaceVerify(true);
                setFaceImageBtnEnable(false);
                // When the label still shows the app_lock string rather than the locked app's
                // label, the label and icon are reloaded.
                if (appName.getText().toString().equals(appContext.getString(R.string.app_lock))) {
                    initAppInfo(currentPackageName);
                }
                mHandler.sendEmptyMessage(FP_VERIFY_REAPPLY);
            } else {
                // Index 0 is the remaining count used in the tip text, index 1 the delay in ms
                // before the next poll, and index 2 the string resource id of the tip.
                int[] errDatas = PrivacyModel.getInstance().getErrTimesCheckingData(tap);
                int leftTime = errDatas[0];
                if (leftTime > 0) {
                    mHandler.sendEmptyMessageDelayed(MORE_ERROR_TIMER_30S, errDatas[1]);
                } else {
                    // With no count left, it polls again every 500 ms until the gap passes
                    // errWaitTime.
                    mHandler.sendEmptyMessageDelayed(MORE_ERROR_TIMER_30S, 500);
                }
                mOverTimeTip.setText(HeartyServiceApp.getApplication().getString(errDatas[2], leftTime));
                mOverTimeTip.setVisibility(View.VISIBLE);
                if (leftTime%10 == 0){
                    Log.d(TAG, "continue waiting......");
                }
            }
        } else {
            // No stored error time means no lockout, so the same resets run without clearing the
            // counters.
            mHandler.removeMessages(MORE_ERROR_TIMER_30S);
            mOverTimeTip.setVisibility(View.GONE);
            mAppLockDialogCallback.initOtherCheckPassword();
            startFaceVerify(true);
            setFaceImageBtnEnable(false);
            mHandler.sendEmptyMessage(FP_VERIFY_REAPPLY);
            Log.d(TAG, "error timer over......, but date is null." + "mErrorTime = " + mErrorTime);
        }
    }

	/**
	 * prepare for the dialog.
     *
     * @param packageName , the package name of the target app
     */
	public void prepare(String packageName, int activityHasCode) {
        Log.d(TAG, "prepare=");
		Window win = getWindow();
		if (StringUtils.isObjNotNull(win) && Build.VERSION.SDK_INT < 29) {
			win.getAttributes();
			win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		}

        currentPackageName = packageName;
        activityHashCode = activityHasCode;
		// Marks no monitor as held, so the next checkNeedFingerPrintMonitor is allowed to start
		// one.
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
	 * A package name ending in "#999" is looked up for user 999: the suffix is stripped, the info
	 * is read through PackageManagerComp, and the badge view is shown. Any exception is only
	 * logged, and the label and icon stay as they were.
	 */
	private void initAppInfo(String packageName) {
		Log.d(TAG, "initAppInfo packageName="+ packageName );
		try {
			if (!packageName.endsWith("#999")) {
				PackageManager pm = appUnlockActivity.getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
				String name = pm.getApplicationLabel(appInfo).toString();
				Log.d(TAG, "initAppInfo name=" + name);
				Drawable icon = pm.getApplicationIcon(appInfo);
				appName.setText(name);
				appIcon.setImageDrawable(icon);
			} else {
				Log.e(TAG, "initAppInfo: getApplicationIcon as user doubleApp");
				PackageManager pm = appUnlockActivity.getPackageManager();

				ApplicationInfo appInfo = PackageManagerComp.getApplicationInfoAsUser(
						packageName.replace("#999", ""),
						PackageManager.GET_ACTIVITIES, 999);
				String name = pm.getApplicationLabel(appInfo).toString();
				Log.d(TAG, "doubleApp initAppInfo name=" + name);
				Drawable icon = pm.getApplicationIcon(appInfo);
				appName.setText(name);
				appIcon.setImageDrawable(icon);
			}
			if (packageName.endsWith("#999")) {
				ImageView badgeView = (ImageView) findViewById(R.id.badge);
				if (badgeView != null) {
					badgeView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "ReadBitMapTask appLockItem =" + e);
		}
	}

    @Override
	public void show() {
        if (Build.VERSION.SDK_INT < 29) {
            AppUtils.hideInputMethodAppLockUse();
        }
		super.show();
	}

	/**
	 * show the dialog again without hiding the input method
	 */
	protected void reShow() {
		super.show();
	}

	@Override
	public void hide() {
		// Cancels the face session first, so a hidden dialog does not keep face verify running.
		cancelFaceVerify(false);
		super.hide();
	}

	@Override
	public void dismiss() {
		Log.d(TAG, "dismiss ...... " + hashCode() + " "+ "activityCode=" + getActivityHashCode()+" hasUnlocked=" + "" + hasUnlocked);
		adLayout.setOnTouchListener(null);
		if (isDeviceWithFingerPrint) {
			// Released through the handler. RELEASE_FINGER_MANAGER is not among the ids removed
			// below, so it still runs after dismissal.
			mHandler.sendEmptyMessage(RELEASE_FINGER_MANAGER);
		}
		setOnKeyListener(null);
		if (mHandler != null) {
			// Drops pending timers, sky-eye results and delayed dismisses, so none of them acts on
			// a dialog that is already gone.
			mHandler.removeMessages(MSG_TIMEER);
            mHandler.removeMessages(MORE_ERROR_TIMER_30S);
			mHandler.removeMessages(ON_WINDOW_FOCUS_CHANGE);
			mHandler.removeMessages(FP_TRY_START);
			mHandler.removeMessages(DIALOG_DISMISS_MSG);
			mHandler.removeMessages(EYE_FAILURE);
			mHandler.removeMessages(EYE_SUCCESS);
		}
		// Takes the package out of PrivacyFacade.pkgHasLocked and stops observing sky-eye results.
		PrivacyFacade.pkgHasLocked.remove(currentPackageName);
		PrivacyModel.getInstance().getSkyEyeObserver().deleteObserver(this);
		AppUtils.hideInputMethodAppLockUse();
		cancelFaceVerify(false);
		if (appUnlockActivity != null) {
            // After an unlock driven by the framework, the target activity is started from the
            // host before the host finishes.
            if(hasUnlocked && PortFunction.isAppLockByFrameWork()){
                appUnlockActivity.startAppLockTargetActivity();
            }
            appUnlockActivity.finish();
            appUnlockActivity = null;
        }
        if (appContext != null) {
            appContext = null;
        }
        PrivacyModel.getInstance().releaseFaceVerifyManagerResource();
        super.dismiss();
    }

    /**
     * receives the skyEyes verify result
     *
     * @param observable  the observable
     * @param o           the result
     */
    @Override
    public void update(Observable observable, Object o) {
        Boolean result = (Boolean) o;
        if (result) {
            mHandler.sendEmptyMessage(EYE_SUCCESS);
        } else {
            mHandler.sendEmptyMessage(EYE_FAILURE);
        }
        PrivacyModel.getInstance().getSkyEyeObserver().deleteObservers();
    }

	/**
	 * @param hasFocus hasFocus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged " + " hasFocus=" + hasFocus + " " + hashCode() + " isDeviceWithFingerPrint=" + isDeviceWithFingerPrint+ " "
                + "mPasswordType=" + "" + mPasswordType + " hasReleseFingerService=" + "" + hasReleseFingerService);
        if (hasFocus && PrivacyModel.getInstance().isErrTimeOver() && !PrivacyFacade.isScreenLocked()) {
            checkNeedFingerPrintMonitor();
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
                cancelFaceVerify(false);
            } else {
                isLandscape = false;
            }

            // Face verify restarts only if the last cancel was not the one that follows a
            // fingerprint failure.
            if (isHasCancelFaceService) {
                mAppLockDialogCallback.setMsgTitleStr(appContext.getString(getCurrTitleId()));
                startFaceVerify(true);
                setFaceImageBtnEnable(false);
            }
            // An empty label means the app info has not been loaded yet.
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
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * With isRunNow false the change is posted with a one-second delay as a string in msg.obj;
	 * otherwise it is applied at once.
	 */
	public synchronized void onWidowFocusModify(boolean hasFocus, final boolean isRunNow) {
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
	 * check whether use fingerPrint lock monitor
	 * if last fp error used 30s ,then release
	 */
	synchronized private void checkNeedFingerPrintMonitor() {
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
			} else if (isDeviceWithFingerPrint && hasReleseFingerService && PrivacyFacade.isAppLockCanUseFingerPrint() && PrivacyFacade.isForegroundActivity()) {
				long currentMillis = System.currentTimeMillis();
				long errorLoginTime = PrivacyModel.getInstance().getFingerPrintErrorLoginTime();
				setFingerVisibility(View.VISIBLE);
				// A cleared stamp of 0 always passes this test, so a monitor is started.
				if (currentMillis - errorLoginTime > 30000) {
					PrivacyModel.getInstance().setFingerPrintRestSeconds(0);
					PrivacyModel.getInstance().setFingerPrintErrorLoginTime(0);
					boolean enable = PrivacyFingerprintManager.getInstance().startFingerPrintMonitor(this, REQUEST_FINGER_PRINT_TYPE);
					needFingerPrintMonitor = enable;
					if (enable) {
						hasReleseFingerService = false;
						fingerImage.setImageResource(R.drawable.finger_print);
					} else {
						setFingerVisibility(View.GONE);
					}
					Log.e(TAG, "needFingerPrintMonitor = " + enable);
				} else {
					// Integer division drops the fraction: 12 900 ms gives 12 seconds.
					int seconds = (int) ((currentMillis - errorLoginTime) / 1000);
					int deltaSeconds = 30 - seconds;
					PrivacyModel.getInstance().setFingerPrintRestSeconds(deltaSeconds);
					Log.d(TAG, "start at " + seconds + " seconds later! " + "<30s finger release");
					// release first, the timer restarts the monitor when the lock time is out.
					PrivacyFingerprintManager.getInstance().stopFingerPrintMonitor();
					hasReleseFingerService = true;
					fingerImage.setImageResource(R.drawable.finger_print_off);
					mHandler.removeMessages(MSG_TIMEER);
					delayFingerLockSecond();
				}
			} else if (hasReleseFingerService) {
				setFingerVisibility(View.GONE);
			}
		}
	}

    @Override
    public void onClick(View view) {
        if (appUnlockActivity != null) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.container:
                case R.id.app_info_layout_outer:
                case R.id.app_unlock_login_layout:
                    dismissAppLockSettingsMenu();
                    break;
                case R.id.actionbar_back:
                    back2OtherUi();
                    break;
                case R.id.applock_setting:
                    showUnlockSettingsMenu(view);
                    break;
                case R.id.cancel_lock_app:
                    dismissAppLockSettingsMenu();
                    Intent appLockCancel = new Intent("com.talletia.heartyservice.intent.action.CHECK_4_CANCEL_APP_LOCK");
                    appLockCancel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appLockCancel.putExtra("packageName", currentPackageName);
                    // Passes the locked package and the intent captured before unlocking, so the
                    // cancel screen can go on to the app.
                    appLockCancel.putExtra("targetIntent", appUnlockActivity.getmIntentBeforeUnlock());
                    appUnlockActivity.startActivity(appLockCancel);
                    mHandler.sendEmptyMessageDelayed(DIALOG_DISMISS_MSG, 500);
                    PrivacyFacade.removeLockedApp(currentPackageName);
                    break;
                case R.id.forget_password:
                    dismissAppLockSettingsMenu();
                    Intent forgetPassword = new Intent("com.talletia.heartyservice.intent.action.FORGET_PASSWORD");
                    forgetPassword.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appUnlockActivity.startActivity(forgetPassword);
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
                    startSkyEye();
                    dismissAppLockSettingsMenu();
                    break;
                case R.id.face_icon:
                    // Passing false shows the "start face verify" title for this manual retry. The
                    // button is then disabled while the attempt runs.
                    startFaceVerify(false);
                    setFaceImageBtnEnable(false);
                    break;
                default:
            }
        }

    }

    /**
     * Closes both forms of the settings menu, the popup and the inline layout.
     */
    private void dismissAppLockSettingsMenu() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (applockSettingsMenuLayout != null) {
            if (applockSettingsMenuLayout.getVisibility() != View.GONE) {
                applockSettingsMenuLayout.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * cancel finger monitor.
	 */
	public void releaseFinger() {
		if (isDeviceWithFingerPrint) {
			if (!hasReleseFingerService) {
				PrivacyFingerprintManager.getInstance().stopFingerPrintMonitor();
			}
		}
		hasReleseFingerService = true;
	}

	public int getActivityHashCode() {
		return activityHashCode;
	}

	/**
	 * 弹出讯窗口
     *
     * @param view the button view
     */
	private void showPopupWindow(View view) {
		if (popupWindow == null) {
			View contentView = LayoutInflater.from(appUnlockActivity).inflate(R.layout.applock_settings_menu, null);
			// 设置按钮的点击事件
			TextView cancelLock = (TextView) contentView.findViewById(R.id.cancel_lock_app);
			cancelLock.setOnClickListener(this);
			TextView forget = (TextView) contentView.findViewById(R.id.forget_password);
			forget.setOnClickListener(this);
			TextView toAppLock = (TextView) contentView.findViewById(R.id.to_applock_activigty);
			toAppLock.setOnClickListener(this);
			TextView eyeUnlock = (TextView) contentView.findViewById(R.id.to_skyeye);

			if (PrivacyFacade.isLockAppSkyEyeCanUse(appUnlockActivity) == true) {
				eyeUnlock.setOnClickListener(this);
			} else {
				eyeUnlock.setVisibility(View.GONE);
			}
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return false;
                }
            });
            popupWindow.setBackgroundDrawable(appContext.getDrawable(R.drawable.bg_popup));
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
        }
        //set location
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, appContext.getResources().getDimensionPixelOffset(R.dimen
                .popup_window_margin_top));
    }

    /**
     * Shows the inline menu only if it is not already visible, and sets the item listeners again
     * each time. The sky-eye item is hidden when sky-eye cannot be used.
     */
    private void showUnlockSettingsMenu(View view) {
        if (applockSettingsMenuLayout == null) {
            applockSettingsMenuLayout = findViewById(R.id.applock_settings_menu_layout);
        }
        if (applockSettingsMenuLayout.getVisibility() != View.VISIBLE) {
            if (applockSettingsMenuLayout != null) {
                TextView cancelLock = (TextView) applockSettingsMenuLayout.findViewById(R.id.cancel_lock_app);
                cancelLock.setOnClickListener(this);
                TextView forget = (TextView) applockSettingsMenuLayout.findViewById(R.id.forget_password);
                forget.setOnClickListener(this);
                TextView toAppLock = (TextView) applockSettingsMenuLayout.findViewById(R.id.to_applock_activigty);
                toAppLock.setOnClickListener(this);
                TextView eyeUnlock = (TextView) applockSettingsMenuLayout.findViewById(R.id.to_skyeye);
                if (PrivacyFacade.isLockAppSkyEyeCanUse(appUnlockActivity) == true) {
                    eyeUnlock.setOnClickListener(this);
                } else {
                    eyeUnlock.setVisibility(View.GONE);
                }
                applockSettingsMenuLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * excute Vibrator after a failed fp attempt
     *
     * @param mills the excute time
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
     * Get the title for the currently usable unlock ways
     *
     * @return title resource id.
     */

	private int getCurrTitleId() {
		long currentMillis = System.currentTimeMillis();
		long errorLoginTime = PrivacyModel.getInstance().getFingerPrintErrorLoginTime();
		boolean fingerEnable = (needFingerPrintMonitor && (fingerImage.getVisibility() == View.VISIBLE) && ((currentMillis - errorLoginTime) > 30000));

		//if a screen finger pro and current is landscape and the fingerprint password not show.
		if (PrivacyFacade.isScreenFingerProAndLandscape()) {
			fingerEnable = false;
		}
		boolean faceEnable = (isDeviceWithFaceVerify && !isLandscape && faceVerifyTime < 5);
		int titleId = R.string.input_password;
				
		if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
			if (!fingerEnable && faceEnable) {
				//fp unable , face enable
				titleId = R.string.app_lock_input_simple_word_1;
			} else if (fingerEnable && !faceEnable) {
				//fp enable , face unable
				titleId = R.string.app_lock_input_simple_word_2;
			} else if (!fingerEnable && !faceEnable) {
				//fp & face unable
				titleId = R.string.input_password;
			} else {
				//fp & face enable
				titleId = R.string.app_lock_input_simple_word;
			}
		} else {
			// For passwords that are not simple text, the pattern-or-word choice is read again
			// from getOldPasswordType rather than from mPasswordType.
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
		Log.d(TAG, "getCurrTitleId : " + "fingerEnable = " + fingerEnable
				+ " faceEnable = " + faceEnable);
		return titleId;
	}

    /**
     * start face verify, when there left the face verify time.
     *
     * @param isFirstStart is the first time start faceVerify or the reStart it when the
     *                     activity reStart.
     */
    private void startFaceVerify(boolean isFirstStart) {
		Log.d(TAG, "Start faceVerify, curr faceVerify time = " + faceVerifyTime + ", isFirstStart = " + isFirstStart);
		if (PrivacyModel.getInstance().getIsInAuthenticate() == false) {
			if (!StringUtils.isObjNotNull(mFaceVerifyManager)) {
				mFaceVerifyManager = PrivacyModel.getInstance().getFaceVerifyManager();
			}

			if (isDeviceWithFaceVerify && !isLandscape) {
				setFaceVisibility(View.VISIBLE);                
                if (faceVerifyTime < 5) {
					if (!isFirstStart) {
						mAppLockDialogCallback.setMsgTitleStr(getContext().getResources().getString(R.string.start_face_verify));
					}
					PrivacyModel.getInstance().setIsInAuthenticate(true);
					mFaceVerifyManager.authenticate(null, 0, 0, new FaceVerifyManager.AuthenticationCallback() {
						@Override
						public void onAuthenticationSucceeded(int param) {
							mFaceVerifyHandler.sendEmptyMessage(FACE_VERIFY_SUCCCESS);
							PrivacyModel.getInstance().setIsInAuthenticate(false);
						}

						@Override
						public void onAuthenticationFailed() {
							// The count rises before the message is posted, so the
							// FACE_VERIFY_FAIL handler already sees the new value when it calls
							// setFaceImageBtnEnable.
							faceVerifyTime += 1;
							mFaceVerifyHandler.sendEmptyMessage(FACE_VERIFY_FAIL);
							PrivacyModel.getInstance().setIsInAuthenticate(false);
						}

						@Override
						public void onAuthenticationError(int error, String errString) {
							mFaceVerifyHandler.sendEmptyMessage(FACE_VERIFY_ERROR);
							PrivacyModel.getInstance().setIsInAuthenticate(false);
						}

						@Override
						public void onAuthenticationHelp(int helpCode, String helpString) {
							Message msg = new Message();
							msg.arg1 = helpCode;
							msg.what = FACE_VERIFY_HELP;
							mFaceVerifyHandler.sendMessage(msg);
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
	 * cancel current face verify.
     *
     * @param isDeviceInput the id by device input
     */
	protected void cancelFaceVerify(Boolean isDeviceInput) {
		isHasCancelFaceService = !isDeviceInput;
		if (PrivacyModel.getInstance().getIsInAuthenticate() == true) {
			PrivacyModel.getInstance().setIsInAuthenticate(false);
			if (StringUtils.isObjNotNull(mFaceVerifyManager)) {
				mFaceVerifyManager.cancelAuthentication(null, "com.talletia.heartyservice.privacy");
			}
			Log.d(TAG, "cancelFaceVerify");
		} else {
			Log.d(TAG, "cancelFaceVerify failed. current faceVerify is not in authenticate.");
		}
	}
    /**
     * this method is used to set the finger's icon visibility
     *@param visibility
     */
    private void setFingerVisibility(int visibility) {
        View fingerView = findViewById(R.id.finger_icon_layout);
        if (!StringUtils.isObjNotNull(fingerView)) {
            /*nothing*/
        } else if (!PrivacyFacade.isScreenFingerPro()) {
            fingerView.setVisibility(visibility);
        }
        if (!PrivacyFacade.isScreenFingerPro()) {
            fingerImage.setVisibility(visibility);
        }
    }

    /** 
	 * set the face visibility|invisibility 
	 * 
	 * @param visibility
	 */ 
	private void setFaceVisibility (int visibility) { 
        View faceView = findViewById(R.id.face_icon_layout);
		if (!StringUtils.isObjNotNull(faceView)) {
			/*nothing*/ 
		} else {
			faceView.setVisibility(visibility); 
		} 
		faceIcon.setVisibility(visibility);
	} 

	/** 
	 * get the face verify area and image, set to visible.
	 * @param id
	 */
	private void setFingerFaceArea (int id) { 
		fingerFaceArea = findViewById(id);
		fingerFaceArea.setVisibility(View.VISIBLE); 
		fingerImage = (ImageView) fingerFaceArea.findViewById(R.id.finger_icon); 
		faceIcon = (ImageButton) fingerFaceArea.findViewById(R.id.face_icon); 
		faceIcon.setOnClickListener(this);
	} 

	/**
	 * set face button state.
     *
     * @param enable the enable
     */
    protected void setFaceImageBtnEnable(boolean enable) {
		if (faceVerifyTime > 5) {
			faceIcon.setEnabled(false);
			faceIcon.setImageResource(R.drawable.person_identify_off);
			mAppLockDialogCallback.setMsgTitleStr(getContext().getResources().getString(R.string.face_verify_upper_limit));
			Log.d(TAG, "face verify time upper limit.");
		} else {
			if (faceVerifyTime == 5) {
				faceVerifyTime += 1; // faceVerifyTime must be bigger than 5 for a upper limit
			}
			if (enable) {
				faceIcon.setEnabled(true);
				faceIcon.setImageResource(R.drawable.face_replay);
			} else {
				faceIcon.setEnabled(false);
				faceIcon.setImageResource(R.drawable.person_identify);
			}
		}
	}


	/**
	 * nextState follows a biometric or sky-eye success. fingerUnlockSuccess is also sent first for
	 * simple-text passwords. fingeUnlockFailed follows a failure below the limit. moreErrorTime
	 * and initOtherCheckPassword report whether the password lockout is running or over.
	 */
	public interface AppLockDialogCallback {
		void setMsgTitleStr(String str);
		void nextState();
		void fingerUnlockSuccess();
		void fingeUnlockFailed();
		void moreErrorTime();
		void initOtherCheckPassword();
		String getPassword();
	}
}
