/*
 * Runs the privacy-space and app-lock password screen as a small state machine. onCreate maps the
 * launching intent action to an EnterType and picks a first State. Every later step goes through
 * nextState, which replaces mCurState with the result of next() and calls enter(), or finishes the
 * activity when next() returns null. Each enter() shows and hides parts of one shared layout for
 * the current mPasswordType (pattern view, text fields or numeric keyboard), and each next()
 * validates input against PrivacyFacade, RestoreModel or the security answer. Fingerprint, face
 * and pattern callbacks reach the main looper through mHandler and fingerUnlockHandler and feed
 * the same nextState path. States share activity fields such as mPassword and mErrorTime, so a
 * confirm step relies on the set step having stored mPassword first.
 */
package com.talletia.heartyservice.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.EditTextLayout;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.ui.LockPatternViewAdapter;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.AnimationUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.password.ui.PasswordMainActivity;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.EditTextZTE;
import com.talletia.mifavor.widget.ProgressDialog;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Implements the fingerprint, pattern and face callbacks itself; each of them ends in nextState or
 * in an update of the prompt views.
 */
public class PasswordSetting extends AbstractAuthActivity implements PrivacyFingerprintManager.FingerprintCallBack,
        LockPatternViewAdapter.PatternCallback, FaceAuthCallback {

    private static final String TAG = "PrivacyCommTag";

    /**
     * Compared against the launching intent in onCreate; each selects an EnterType and an
     * action-bar title, while the other actions there are written out as string literals.
     */
    protected static final String ACTION_RESET_PRIVACY_PASSWORD = "com.talletia.heartyservice.intent.action.ACTION_RESET_PRIVACY_PASSWORD";
    protected static final String ACTION_PRIVACY_BACKUP = "com.talletia.heartyservice.intent.action.ACTION_PRIVACY_BACKUP";
    protected static final String ACTION_SET_DISGUISE_PASSWORD = "com.talletia.heartyservice.intent.action.ACTION_SET_DISGUISE_PASSWORD";
    protected static final String ACTION_PRIVACY_RESTORE = "com.talletia.heartyservice.intent.action.ACTION_PRIVACY_RESTORE";
    /**
     * Extra key read in onCreate when no class_name meta-data resolves; the parcelled Intent
     * becomes mTargetIntent and the entry becomes a login.
     */
    public static final String TARGET_INTENT = "target_intent";
    /**
     * Cancel and complete buttons of the bottom bar; the text watchers look mButton2 up again when
     * it is still null, because the bar may not be wired when text first changes.
     */
    Button mButton1;
    Button mButton2;
    public static final String ACTION_PRIVACY_LOGIN_COMM_MANAGER = "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN_COMM_MANAGER";
    public static final String ACTION_PRIVACY_LOGIN = "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN";
    /**
     * Active input kind, read by getPassword and by every enter(). It starts as the stored
     * real-password type and can be changed by a backup's type, saved state, the type extra or the
     * bottom-tip toggle.
     */
    private int mPasswordType;
    private EditText mPasswordEditText;
    private View mLockPatternView;
    private EditTextZTE mAnswerEditText;
    private TextView mForgetPassword;
    private EditTextLayout passEditTextLayout;
    private EditTextLayout confirmEditTextLayout;
    private TextView mOverTimeTip;
    private EditText mPasswordConfirm;
    private Button mSubmitBtn;
    private TextView mPasswordLable;
    private TextView mPasswordLable2;
    private View mMaintView;
    private View mRetrieveLayout;
    private Spinner mQuestionSpinner;
    private TextView mQuestionLabel;
    private Context mContext;
    /**
     * Current step; nextState replaces it, and null means the flow is over.
     */
    private State mCurState;
    private View mMoreErrorView;
    /**
     * Launch target after a successful check: startPrivacyTarget uses mTarget first and
     * mTargetIntent only when mTarget is null.
     */
    private Class mTarget = null;
    private Intent mTargetIntent = null;
    /**
     * Failed attempts in the current check or answer step. Five starts the lockout, and prompts
     * show 5 minus this value, e.g. 2 failures show 3.
     */
    private int mErrorTime = 0;
    /**
     * First entry of a new real or disguise password, compared against by the confirm steps.
     */
    private String mPassword;
    /**
     * True when a pending push-triggered reset was found at login; it forces new-password setup
     * and clearing of privacy data.
     */
    private boolean isResetByPush = false;
    /**
     * Key-pair creation result, written by CreateRSAKeyPairTask just before it calls nextState.
     */
    private boolean mInitResult = false;
    /**
     * File paths collected for backup; null until PrepareBackupFileTask finishes.
     */
    private ArrayList<String> mBackupFileList = null;
    /**
     * Set after a correct security answer; onResume uses it to close the screen.
     */
    private boolean mRetrieveCheckOk = false;
    private PrivacySQLiteOpenHelper mPrivacySQLiteOpenHelper = null;
    /**
     * Set when forget is tapped; SetPasswordStateV4.enter then uses the new-password prompt for
     * simple text.
     */
    private Boolean mIsForgetPwdFlag = false;
    private LockPatternViewAdapter patternViewAdapter;
    /**
     * When false, back and the cancel button only broadcast the exit and leave the screen open.
     */
    private boolean canBackPress = true;
    private LinearLayout mBottomBarButton;

    private final boolean isDeviceWithFingerPrint = PrivacyFacade.hasFingers();
    /**
     * Fingerprint request type passed to the manager; 2 by default, 4 for targets this class pairs
     * with AppLockActivity.
     */
    private int requestFingerPrintType = 2;
    /**
     * Delays used after a full numeric entry: the check runs at 60 ms and the visible digits are
     * cleared at 200 ms, after it.
     */
    private static final int DELAY_NEXT_STATE_CNT = 60; // ms
    private static final int DELAY_CLEAR_PWD_CNT = 200; // ms
    private static final int SIMPLE_TEXT_MSG = 1188115;
    private static final int SIMPLE_TEXT_MSG_CLEAR_PWD = 1188116;
    private static final int SIMPLE_TEXT_DELAY_IN_NEXT_STATE = 1188117;
    /**
     * RECHECK remains when the intent is null or nothing in onCreate matched.
     */
    private EnterType mEnterType = EnterType.RECHECK;
    protected View fingerFaceArea;
    private View fingerArea;
    private View faceArea;
    private ImageButton abFaceButton;
    private View simpleMainLayout;
    private PrivacyPwdKeyboardView mKeyboardView;
    private KeyboardUtil mSimpleTextKeyboardUtil;
    private PrivacyPayPwdInputView mSimpleTextPayPwdInput;
    private TextView mSimpleTextMsgTxt;
    private TextView mSimpleTextForgetPwdTxt;
    private View bottomLayout;
    /**
     * True only for the outside-setup action; InitPasswordState then returns RESULT_OK after a
     * first successful key creation.
     */
    private boolean needResultFirstTime = false;

    /**
     * In check states a correct pattern advances directly. Elsewhere it marks the pattern correct
     * and acts as a click on the login button, which advances and then clears the pattern.
     */
    @Override
    public void handleCheckSuccess() {
        if(mCurState instanceof CheckPasswordState || mCurState instanceof BackupCheckPasswordState
                || mCurState instanceof RestoreCheckPasswordState){
            nextState();
        }else {
            patternViewAdapter.setDisplayModeCorrect();
            // handleClickEvent only reads the id, so a bare View carrying login_btn reuses the
            // submit-button path, which advances and then clears the pattern.
            View view = new View(this);
            view.setId(R.id.login_btn);
            handleClickEvent(view);
        }
    }

    @Override
    public void patternCallbackStart() {
        // Starting to draw a pattern cancels any face attempt in progress, resets the prompt and
        // sets the face button state back to true.
        cancelFaceVerify(true);
        mPasswordLable.setText(R.string.input_pattern);
        modifyFaceButton(true);
    }

    /**
     * Main-looper handler for pattern clearing, the delayed finish, face results (codes 1000 to
     * 1006 per their labels), lockout polling and the delayed fingerprint/face start after
     * onResume.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLEAR_MSG:
                    // Drops any further queued clears so several error paths posting CLEAR_MSG
                    // lead to one clear.
                    mHandler.removeMessages(CLEAR_MSG);
                    patternViewAdapter.clearPattern();
                    break;
                case FINISH_MYSELF:
                    finish();
                    break;
                case 1000: // face verify success
                    // Face success reuses the fingerprint success path through unlock(), which
                    // posts FP_VERIFY_SUCCESS.
                    unlock();
                    Log.v(TAG, "CheckPasswordState face verify success. msg.arg1 = " + msg.arg1);
                    break;
                case 1001: // face verify fail
                    getTipTextView().setText(getString(R.string.face_verify_fail));
                    modifyFaceButton(true);
                    Log.v(TAG, "CheckPasswordState face verify fail. msg.arg1 = " + msg.arg1);
                    break;
                case 1002: // face verify error
                    Log.v(TAG, "CheckPasswordState face verify error. msg.arg1 = " + msg.arg1);
                    modifyFaceButton(true);
                    cancelFaceVerify(false);
                    break;
                case 1003: // face verify help
                    Log.v(TAG, "CheckPasswordState face verify help. msg.arg1 = " + msg.arg1);
                    // Help code 0 shows cannot_find_face only while faceHelpTimes was 0, since it
                    // is compared before being incremented; any other code counts as face not
                    // found and re-enables the face button.
                    if (msg.arg1 == 0) {
                        Log.v(TAG, "CheckPasswordState face verify help. faceHelpTimes = " + faceHelpTimes);
                        if (faceHelpTimes++ < 1) {
                            getTipTextView().setText(getString(R.string.cannot_find_face));
                        }
                        break;
                    }
                    Log.v(TAG, "CheckPasswordState face verify help face_verify_fail. msg.arg1 = " + msg.arg1);
                    getTipTextView().setText(getString(R.string.face_verify_not_find));
                    modifyFaceButton(true);
                    break;
                case 1004: // face verify can be used
                    Log.v(TAG, "CheckPasswordState face verify can use. msg.arg1 = " + msg.arg1);
                    setFaceLayoutVisibility(View.VISIBLE);
                    break;
                case 1005: // face verify can not be used
                    Log.v(TAG, "CheckPasswordState face verify can not use. msg.arg1 = " + msg.arg1);
                    setFaceLayoutVisibility(View.GONE);
                    break;
                case 1006: // face verify started
                    Log.v(TAG, "CheckPasswordState face verify start. msg.arg1 = " + msg.arg1);
                    getTipTextView().setText(getString(R.string.start_face_verify));
                    break;
                case MORE_ERROR_TIMER_30S:
                    checkTimerIsOver();
                    break;
                // Removes duplicates before simulating a focus gain, so fingerprint and face start
                // once after onResume.
                case FP_APPLY_FRON_ONRESUM:
                    removeMessages(FP_APPLY_FRON_ONRESUM);
                    Log.d(TAG, "onResume onWindowFocusChanged..");
                    onWindowFocusChanged(true);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Lockout length from the model, read once when the activity object is built.
     */
    private final long errWaitTime = PrivacyModel.getInstance().getErrWaitTime();
    private static final int MSG_TIMEER = 16661;
    private TextView mBottomTipTxt;
    private TextView mFingerPrintCheckTipTextView;
    private ImageView fingerImage;
    /**
     * True when this screen treats the fingerprint monitor as stopped; starts require it and set
     * it false on success, releaseFingerprint sets it back.
     */
    private boolean hasReleseFingerService = true;
    private boolean isFromCardView = false;
    /**
     * Message codes for fingerUnlockHandler (retry tip, lockout, success, countdown tick) and
     * mHandler (delayed start, lockout poll, finish).
     */
    private static final int FP_VERIFY_INNER_TIMES = 16664;
    private static final int FP_VERIFY_OVER_TIMES = 16663;
    private static final int FP_VERIFY_SUCCESS = 16662;
    private static final int FP_APPLY_FRON_ONRESUM = 16666;
    private static final int MORE_ERROR_TIMER_30S = 16665;
    private static final int FINISH_MYSELF = 1;
    /**
     * Passed to the target activity after first-time setup in InitPasswordState.
     */
    private boolean isFirstUse = false;
    /**
     * When true, onPause backs up the privacy password.
     */
    private boolean isNeedBackupPassword = false;

    private Vibrator mVibrator;
    private boolean isFingerPrintVerify = false; // whether the fingerprint verification succeeded
    /**
     * True after the fingerprint monitor started; it selects fingerprint prompts and keeps the
     * text check from opening the soft keyboard.
     */
    private boolean needFingerPrintMonitor = false;

    @Override
    public void updateCheckMsg(int msgType, Object extra, int msgCode) {
        // Carries a verification callback's type, payload and code to mHandler, so the UI changes
        // run on the main thread.
        Message msg = Message.obtain();
        msg.what = msgType;
        msg.obj = extra;
        msg.arg1 = msgCode;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the error count, type, first entry, typed digits, numeric layout visibility and a
        // state id; onCreate restores them after building its first state.
        super.onSaveInstanceState(outState);
        outState.putInt("ERROR_TIME", mErrorTime);
        outState.putInt("STATE_ID", getCurStateId(mCurState));
        outState.putInt("PASSWORD_TYPE", mPasswordType);
        outState.putString("USER_INPUT_PWD", mSimpleTextKeyboardUtil.getEditText());
        outState.putString("PASSWORD", mPassword);
        outState.putInt("SIMPLE_TEXT_VISIBILITY", simpleMainLayout.getVisibility());
    }

    /**
     * Only these four steps have ids; every other state, including check states, maps to -1 and is
     * not restored.
     */
    private int getCurStateId(State state) { // 每个状态对应一个唯一值
        int id = -1;
        if (state instanceof SetPasswordStateV4) {
            id = 1;
        } else if (state instanceof ConfirmPasswordState) {
            id = 2;
        } else if (state instanceof PasswordRetrieveCheckState) {
            id = 3;
        } else if (state instanceof ConfirmDisguisePasswordState) {
            id = 4;
        }

        return id;
    }

    /**
     * Rebuilds a step from its saved id; unknown ids give null. Id 3 also refills the question
     * label, hides the forget link and sets the forget flag, as a forget tap would.
     */
    private State getCurState(int id) {
        State state;
        switch (id) {
            case 1:
                state = new SetPasswordStateV4();
                break;
            case 2:
                state = new ConfirmPasswordState();
                break;
            case 3:
                String question = getQuestion();
                mQuestionLabel.setText(question);
                mForgetPassword.setVisibility(View.GONE);
                mIsForgetPwdFlag = true;
                state = new PasswordRetrieveCheckState();
                break;
            case 4:
                state = new ConfirmDisguisePasswordState();
                break;
            default:
                state = null;
                break;
        }

        return state;
    }

    /**
     * Builds a check state for the current type and stores it in mCurState; isReset selects the
     * old-password prompts and suppresses the forget link.
     */
    public State initCheckState(boolean isReset) {
        Log.d(TAG,"initCheckState passwordType="+mPasswordType+" isFromApplockActivity="+isFromApplockActivity);
        mCurState = new CheckPasswordState(isReset);
        return mCurState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When a restore has been flagged, the privacy space and app-lock data are rebuilt before
        // anything reads them, and the flag is cleared so this runs once per restore.
        if (PrivacyFacade.getHTSIsRestored()) {
            PrivacyFacade.initPrivacySpace(false);
            PrivacyModel.getInstance().prepareAppLockDatas();
            PrivacyFacade.setHTSIsRestored(false);
        }

        mContext = this;
        mPrivacySQLiteOpenHelper = PrivacyFacade.getPrivacySQLiteOpenHelper();
        // Starting type; the restore branch, saved state, the type extra and the bottom-tip toggle
        // may change it later.
        mPasswordType = PrivacyFacade.getOldPasswordType();
        int actionTitle = R.string.privacy_protect;
        int subTitle = 0;
        String action = "";
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
            Log.v(TAG, "action=" + action);
            if (ACTION_PRIVACY_LOGIN.equals(action)) {
                // A pending reset is honoured only when the stored push flag is on and the model
                // has not handled the push yet; it later forces PasswordTypeSelectState even when
                // a key pair exists.
                isResetByPush = !PrivacyModel.getInstance().isHandledPushMsg()
                        && SettingUtils.getBooleanSetting("privacy_password_reset_by_push", false);
                Log.d(TAG, "isResetByPush=" + isResetByPush);
                mEnterType = EnterType.LOGIN;
                mTarget = MainPrivacyActivity.class;
            } else if (ACTION_PRIVACY_LOGIN_COMM_MANAGER.equals(action)) {
                mEnterType = EnterType.LOGIN;
                mTargetIntent = new Intent("intent.action.startActivity.PRIVACY_CONTACTS_SMS_CALLLOG");
                mTargetIntent.putExtra("select_tab", ContactType.FROM_PHONE_SIM);
                PrivacyModel.getInstance().setNeedToMainPrivacy(false);
            } else if ("com.talletia.heartyservice.intent.action.startActivity.PASSWORD_PROTECTER".equals(action)) {
                mEnterType = EnterType.LOGIN;
                mTarget = PasswordMainActivity.class;
                actionTitle = R.string.main_privacy_group_password;
            } else if ("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN_APP_LOCK".equals(action)) {
                mEnterType = EnterType.LOGIN;
                mTarget = AppLockActivity.class;
                actionTitle = R.string.app_lock;
                isFromApplockActivity = true;
                isFromCardView = getIntent().getBooleanExtra("fromCardView", false);
                isDeviceWithFaceVerify = PrivacyModel.getInstance().getIsOpenFaceVerify("applock");
            } else if ("com.talletia.heartyservice.intent.action.ACTION_PRIVACY_SET_FROM_OUTTER".equals(action)) {
                mEnterType = EnterType.LOGIN;
                // Only this outside-setup action asks for RESULT_OK after first setup; the
                // app_lock extra just changes the title.
                needResultFirstTime = true;
                if (intent.getBooleanExtra("app_lock", false)) {
                    actionTitle = R.string.app_lock;
                }
            } else if (ACTION_RESET_PRIVACY_PASSWORD.equals(action)) {
                mEnterType = EnterType.RESET_PASSWORD;
                actionTitle = R.string.privacy_password_modify;
            } else if (ACTION_SET_DISGUISE_PASSWORD.equals(action)) {
                mEnterType = EnterType.SET_DISGUISE_PASSWORD;
                actionTitle = R.string.disguise_password_setting;
            } else if (ACTION_PRIVACY_BACKUP.equals(action)) {
                mEnterType = EnterType.BACKUP_CHECK;
                actionTitle = R.string.privacy_backup;
            } else if (ACTION_PRIVACY_RESTORE.equals(action)) {
                mEnterType = EnterType.RESTORE_CHECK;
                actionTitle = R.string.privacy_restore;
            } else if ("com.talletia.heartyservice.intent.action.ACTION_PRIVACY_RETRIEVE_SET".equals(action)) {
                mEnterType = EnterType.RETRIEVE_SET;
                actionTitle = R.string.security_question_set;
            } else if ("com.talletia.heartyservice.intent.action.PASSWORD_MANAGER".equals(action)) {
                mEnterType = EnterType.LOGIN;
                mTarget = PasswordManagerActivity.class;
                actionTitle = R.string.password_manager;
            } else if ("com.talletia.heartyservice.intent.action.CHECK_4_CANCEL_APP_LOCK".equals(action)) {
                mEnterType = EnterType.CANCEL_APPLOCK;
                actionTitle = R.string.cancel_lock_app;
                isFromApplockActivity = true;
                isDeviceWithFaceVerify = PrivacyModel.getInstance().getIsOpenFaceVerify("applock");
            } else if ("com.talletia.heartyservice.intent.action.FORGET_PASSWORD".equals(action)) {
                mEnterType = EnterType.FORGET_PASSWORD;
                isFromApplockActivity = true;
            } else {
                // Unmatched actions fall back to a class_name entry in this activity's manifest
                // meta-data; any lookup or Class.forName failure is logged and leaves mTarget
                // null.
                try {
                    ActivityInfo info = this.getPackageManager().getActivityInfo(
                            getComponentName(), PackageManager.GET_META_DATA);
                    if (info != null) {
                        if (info.metaData != null) {
                            String className = info.metaData.getString("class_name");
                            if (!TextUtils.isEmpty(className)) {
                                mTarget = Class.forName(className);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.w(TAG, "Could not find activity!", ex);
                }

                if (mTarget != null) {
                    mEnterType = EnterType.LOGIN;
                    // Type 4 is what this class pairs with AppLockActivity elsewhere; other
                    // meta-data targets keep the default 2.
                    if (isDeviceWithFingerPrint && (mTarget.getName().equalsIgnoreCase(AppLockActivity.class.getName()))) {
                        requestFingerPrintType = 4;
                        Log.e(TAG, " rav requestFingerPrintType = "+requestFingerPrintType);
                    }
                } else {
                    // With no meta-data target, a parcelled Intent under TARGET_INTENT makes this
                    // a login; if that is absent too, mEnterType stays RECHECK.
                    mTargetIntent = (Intent) intent.getParcelableExtra(TARGET_INTENT);
                    if (mTargetIntent != null) {
                        mEnterType = EnterType.LOGIN;
                    }
                }
            }

            // The isFromApplockActivity extra overrides the title chosen above for any action.
            if (intent.getBooleanExtra("isFromApplockActivity", false)) {
                actionTitle = R.string.app_lock;
                isFromApplockActivity = true;
            }
        }
        // These entry types only check a password, so setNeedCheckKey(false) is called before
        // super.onCreate runs.
        if(mEnterType==EnterType.LOGIN || mEnterType==EnterType.RECHECK || mEnterType==EnterType.BACKUP_CHECK
                || mEnterType==EnterType.RESTORE_CHECK || mEnterType==EnterType.CANCEL_APPLOCK || mEnterType==EnterType.FORGET_PASSWORD){
            setNeedCheckKey(false);
        }
        // For cancel-app-lock the superclass receives a fresh bundle with IS_SUPPORT_LANDSCAPE
        // true instead of savedInstanceState; the saved state is still read further down from the
        // original parameter.
        if(mEnterType == EnterType.CANCEL_APPLOCK){
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_SUPPORT_LANDSCAPE", true);
            super.onCreate(bundle);
        } else{
            super.onCreate(savedInstanceState);
        }
        setContentView(R.layout.privacy_login);

        // A custom entry name from PrivacyFacade replaces the default title only when no action
        // chose another title.
        if ((actionTitle == R.string.privacy_protect) && StringUtils.hasText(PrivacyFacade.getEnterName())) {
            initActionBar(PrivacyFacade.getEnterName(), null);
        } else {
            initActionBar(getString(actionTitle), null);
        }

        if (subTitle != 0) {
            getActionBar().setSubtitle(subTitle);
        }
        // Views must be bound before any State is built, because State constructors and enter()
        // write to them directly.
        eventInit();

        // Restore verifies the backup folder twice: its database must open, and the password type
        // recorded in it must be readable, -1 meaning not; either failure shows
        // restore_data_invalid and finishes.
        if (mEnterType == EnterType.RESTORE_CHECK) {
            String backupDirPath = getIntent().getStringExtra("privacy_backup_dir");
            SQLiteDatabase db = null;
            try {
                db = RestoreModel.getInstance().getBackupDB(backupDirPath);
                if (db == null) { // 不是有效的恢复目录
                    Toast.makeText(mContext, R.string.restore_data_invalid, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            } finally {
                if (db != null) {
                    db.close();
                    db.close();
                }
            }

            // 恢复时使用备份中记录的密码类型
            int tmpType = RestoreModel.getInstance().getBackupPasswordType(backupDirPath);
            if (tmpType == -1) {
                Toast.makeText(mContext, R.string.restore_data_invalid, Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else {
                // Prompts and getPassword then follow the backup's type, which may differ from the
                // current real-password type.
                mPasswordType = tmpType;
            }

            mCurState = new RestoreCheckPasswordState(backupDirPath);

            TextView noteView;
            // The note view exists in both the numeric-keyboard layout and the main layout, so it
            // is looked up in the parent matching the type.
            if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
                noteView = (TextView) simpleMainLayout.findViewById(R.id.note);
            } else {
                noteView = (TextView) findViewById(R.id.note);
            }
            noteView.setVisibility(View.VISIBLE);


            noteView.setTextColor(getResources().getColor(R.color.notice_light_red));
            String msg = getString(R.string.privacy_restore_note);
            // A null PD path only appends an SD warning to the note; the restore check state is
            // still built.
            if (SDUtils.getPDPath() == null) {
                msg += getString(R.string.privacy_restore_sd_error);
            }
            noteView.setText(msg);
        } else if (!mPrivacySQLiteOpenHelper.isRSAKeyPairExist() || isResetByPush) {
            if (mEnterType != EnterType.LOGIN) {
                Toast.makeText(mContext, R.string.no_privacy, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            mCurState = new PasswordTypeSelectState();
            // Except for the outside-setup action, the model is told to open the main privacy
            // screen, which onBackPressed honours for non-login entries.
            if (!"com.talletia.heartyservice.intent.action.ACTION_PRIVACY_SET_FROM_OUTTER".equals(action)) {
                PrivacyModel.getInstance().setNeedToMainPrivacy(true);
            }
            // The push flag is cleared and marked handled immediately, so a second launch does not
            // repeat the reset.
            if (isResetByPush) {
                SettingUtils.putBooleanSetting("privacy_password_reset_by_push", false);
                PrivacyModel.getInstance().setHandledPushMsg(true);
                Log.d(TAG, "It's isResetByPush! do reset to false");
            }
        } else if (mEnterType == EnterType.RESET_PASSWORD) {
            // Reset first verifies the old password; initCheckState(true) selects the input_old_*
            // prompts.
            mCurState = initCheckState(true);
        } else if (mEnterType == EnterType.SET_DISGUISE_PASSWORD) {
            mCurState = new SetDisguisePasswordState();
        } else if (mEnterType == EnterType.BACKUP_CHECK) {
            // Backup asks for the current password before collecting files; the red note explains
            // the backup and warns when no PD path exists.
            mCurState = new BackupCheckPasswordState();
            TextView view;
            if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
                view = ((TextView) simpleMainLayout.findViewById(R.id.note));
            } else {
                view = ((TextView) findViewById(R.id.note));
            }
            view.setVisibility(View.VISIBLE);
            String msg = getString(R.string.privacy_backup_note);
            if (SDUtils.getPDPath() == null) {
                msg += getString(R.string.privacy_backup_sd_error);
            }
            view.setTextColor(getResources().getColor(R.color.notice_light_red));
            view.setText(msg);
        } else if (mEnterType == EnterType.RETRIEVE_SET) {
            mCurState = new PasswordRetrieveSetState();
        } else if (mEnterType == EnterType.FORGET_PASSWORD) {
            // Forget-password goes straight to the security question, whose label is filled before
            // the state is built.
            String question = getQuestion();
            mQuestionLabel.setText(question);
            mCurState = new PasswordRetrieveCheckState();
        } else {
            // Remaining entries, a login with a target or RECHECK, resume the waiting view if the
            // last lockout has not expired; otherwise mCurState stays null and a plain check is
            // created below.
            mCurState = getErrorState();
            if (intent != null) {
                // A caller may override the fingerprint request type, -1 meaning the extra is
                // absent; type 4 also retitles the screen as app lock.
                int type = intent.getIntExtra("requestFingerPrintType", -1);
                if (type != -1) {
                    requestFingerPrintType = type;
                    if (requestFingerPrintType == 4) {
                        getActionBar().setTitle(R.string.app_lock);
                    }
                }

                Log.v(TAG, "onCreate requestFingerPrintType=" + requestFingerPrintType);

            }
        }
        // Only the last branch can leave mCurState null, when no lockout is active, so this falls
        // back to a plain check.
        if (mCurState == null) {
            mCurState = initCheckState(false);
        }
        addTextWatcher();

        // After recreation the counter, type and first entry return and the error prompt is
        // redrawn; for example mErrorTime 2 on a pattern shows pattern_error1 with 3.
        if (StringUtils.isObjNotNull(savedInstanceState)) {
            mErrorTime = savedInstanceState.getInt("ERROR_TIME");
            mPasswordType = savedInstanceState.getInt("PASSWORD_TYPE");
            mPassword = savedInstanceState.getString("PASSWORD");
            if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                if (mErrorTime > 0) {
                    mPasswordLable.setVisibility(View.VISIBLE);
                    mPasswordLable.setText(getString(R.string.pattern_error1, (5 - mErrorTime)));
                }
            } else if (mPasswordType == PrivacyFacade.TYPE_TEXT) {
                if (mErrorTime > 0) {
                    mPasswordLable2.setVisibility(View.VISIBLE);
                    mPasswordLable2.setText(getString(R.string.password_error1, (5 - mErrorTime)));
                }
            } else if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
                // The numeric layout gets back the visibility it had when the state was saved.
                simpleMainLayout.setVisibility(savedInstanceState.getInt(
                        "SIMPLE_TEXT_VISIBILITY"));
                if (mErrorTime > 0) {
                    mSimpleTextMsgTxt.setText(getString(R.string.password_error1, 5 - mErrorTime));
                }
            }
            mSimpleTextKeyboardUtil.setPwdText(savedInstanceState.getString("USER_INPUT_PWD")); // 输入密码

            // Only ids known to getCurStateId rebuild a step; -1 or any other id gives null and
            // the state chosen above is kept.
            int stateId = savedInstanceState.getInt("STATE_ID");
            State curState = getCurState(stateId);
            if (StringUtils.isObjNotNull(curState)) {
                mCurState = curState;
            }

            Log.d(TAG, "The screen to switch!");
        }

        // enter() runs here once to lay out the first screen; every later transition calls it from
        // nextState.
        mCurState.enter();
        Log.d(TAG,"isDeviceWithFaceVerify="+isDeviceWithFaceVerify);
    }

    private void addTextWatcher() {
        mAnswerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // mButton2 is fetched lazily because the bottom bar may not be wired yet when text
                // first changes.
                if (mButton2 == null && mBottomBarButton != null) {
                    mButton2 = (Button) mBottomBarButton.findViewById(R.id.button2);
                }
                // Complete is enabled only when both the selected question and the answer are
                // non-empty.
                if (!TextUtils.isEmpty(mQuestionSpinner.getSelectedItem().toString())
                        && !TextUtils.isEmpty(mAnswerEditText.getText().toString())) {
                    if (mButton2 != null) {
                        mButton2.setEnabled(true);
                    }
                } else if (mButton2 != null) {
                    mButton2.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable str) {
                // Check states accept any length, so a short wrong entry still counts as a
                // failure; other states need at least 4 characters before submit is enabled.
                if (!(mCurState instanceof CheckPasswordState)
                        && !(mCurState instanceof BackupCheckPasswordState)
                        && !(mCurState instanceof RestoreCheckPasswordState) && str.length() < 4) {
                    mSubmitBtn.setEnabled(false);
                } else {
                    mSubmitBtn.setEnabled(true);
                }
                // 设置密码时最多16位
                if ((mCurState instanceof SetPasswordStateV4
                        || mCurState instanceof SetDisguisePasswordState) && str.length() > 16) {
                    // Removing the last character caps new passwords at 16: typing a 17th
                    // character deletes it straight back.
                    str.delete(str.length() - 1, str.length());
                }
                try {
                    if (mButton2 == null && mBottomBarButton != null) {
                        mButton2 = (Button) mBottomBarButton.findViewById(R.id.button2);
                    }
                    // The complete button follows the same 4-character minimum; for example 3
                    // characters leave it disabled and 4 enable it.
                    if (str.length() >= 4) {
                        if (mButton2 != null) {
                            mButton2.setEnabled(true);
                        }
                    } else if (mButton2 != null) {
                        mButton2.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mPasswordConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable str) {
                // The confirm field has the same 16-character cap, so both fields can match.
                if ((mCurState instanceof SetPasswordStateV4
                        || mCurState instanceof SetDisguisePasswordState) && str.length() > 16) {
                    str.delete(str.length() - 1, str.length());
                }
            }
        });
    }

    /**
     * Reads the stored real-password type, not mPasswordType, so it ignores any type toggled on
     * this screen.
     */
    private boolean isPatternPassword() {
        return PrivacyFacade.getOldPasswordType() == PrivacyFacade.TYPE_PATTERN;
    }

    /**
     * Reads the entry from the widget matching mPasswordType: the pattern's string form, the
     * keyboard helper's stored input, or the text field.
     */
    private String getPassword() {
        return mPasswordType == PrivacyFacade.TYPE_PATTERN ? patternViewAdapter.patternToString()
                : mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT ? mSimpleTextKeyboardUtil.getUserInputPwd()
                : mPasswordEditText.getText().toString();
    }

    /**
     * Clears only the widget for the current type; the numeric helper is cleared with its true
     * flag.
     */
    private void clearPassword() {
        if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
            patternViewAdapter.clearPattern();
        } else if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
            mSimpleTextKeyboardUtil.clearPwdEditText(true);
        } else {
            mPasswordEditText.setText("");
        }
    }

    /**
     * Checks the entered or fingerprint-stored password and returns the next state: the same state
     * object on failure, which callers count as one failed attempt, PasswordTypeSelectState when
     * resetting, or null after a successful login, recheck, app-lock removal or disguise match.
     */
    private State handleCheckState(State state) {
        String password = getPassword();
        if (isFingerPrintVerify) { // 指纹验证成功时，使用保存的指纹验证密码
            String fingerPwd = PrivacyHelper.getFingerPrintVerifyPassword();
            Log.i(TAG, "handleCheckState password is not null = " + StringUtils.hasText(fingerPwd));
            // With no stored fingerprint password the flag is dropped and the widget cleared, but
            // the value already read from the widget is still checked below.
            if (!StringUtils.hasText(fingerPwd)) {
                clearPassword();
                isFingerPrintVerify = false;
            } else {
                password = fingerPwd;
            }
        }

        if (PrivacyFacade.checkPrivacyPassword(password)) {
            // A verified old password during reset moves on to choosing the new password's type
            // instead of finishing.
            if (mEnterType == EnterType.RESET_PASSWORD) {
                patternViewAdapter.clearPattern();
                state = new PasswordTypeSelectState();
            } else {
                if (mEnterType == EnterType.LOGIN) {
                    startPrivacyTarget();
                } else if (mEnterType == EnterType.CANCEL_APPLOCK) {
                    String packageName = getIntent().getStringExtra("packageName");
                    Intent targetIntent = (Intent) getIntent().getParcelableExtra("targetIntent");
                    Log.d(TAG, "Delete applock for app=" + packageName);
                    PrivacyModel.getInstance().deleteAppFromLockList(packageName);
                    if (targetIntent != null) {
                        PrivacyFacade.startAppLockTargetActivity(this, targetIntent, packageName);
                    }
                    state = null;
                    return state;
                }
                // Starts monitoring and caches the verified password and private key for the
                // privacy space; the fingerprint lockout time is reset to 0 and the caller gets
                // RESULT_OK.
                PrivacyFacade.startMonitor();
                PrivacyFacade.setOldPassword(password);
                PrivacyFacade.setPrivateKey(PrivacyFacade.getPrivacySQLiteOpenHelper()
                        .getPrivateKey());
                patternViewAdapter.clearPattern();
                PrivacyModel.getInstance().setFingerPrintErrorLoginTime(0L);
                setResult(Activity.RESULT_OK);
                // The fingerprint password is stored only when none exists yet, so later
                // fingerprint unlocks submit it.
                if (!StringUtils.hasText(PrivacyHelper.getFingerPrintVerifyPassword())) {
                    saveFingerprintPassword(password);
                }
                state = null;
            }
        } else if ((mEnterType != EnterType.RESET_PASSWORD) && (mTarget != AppLockActivity.class)
                && PrivacyFacade.checkDisguise(password)) { // 应用锁不能使用伪装密码
            // A disguise match is not counted as a failure: it opens the disguise screen and ends
            // this flow. The check is skipped for reset and for AppLockActivity targets.
            startDisguise();
            patternViewAdapter.clearPattern();
            state = null;
        }
        return state;
    }

    /**
     * Picks the prompt from two flags. Fingerprint tips need the monitor running and more than
     * 30000 ms since the last fingerprint lockout, and are off on a screen-fingerprint device in
     * landscape. Face tips need face verification enabled, portrait, and fewer than 5 face
     * attempts. Each of the four combinations maps to one string per input kind.
     */
    private int getPassTipId() {
        long currTimer = System.currentTimeMillis();
        long errTimerRecord = PrivacyModel.getInstance().getFingerPrintErrorLoginTime();
        boolean isFPTips = needFingerPrintMonitor
                && ((currTimer - errTimerRecord) > 30000L);
        if (PrivacyFacade.isScreenFingerProAndLandscape()) {
            isFPTips = false;
        }
        boolean isFaceTips = isDeviceWithFaceVerify && (!isLandscape) && (faceVerifyTime < 5);
        int titleId;

        // Example: simple text with fingerprint tips on and face tips off gives
        // app_lock_input_simple_word_2; with both off it is input_password.
        if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
            if (!isFPTips && isFaceTips) {
                titleId = R.string.app_lock_input_simple_word_1;
            } else if (isFPTips && !isFaceTips) {
                titleId = R.string.app_lock_input_simple_word_2;
            } else if (!isFPTips && !isFaceTips) {
                titleId = R.string.input_password;
            } else {
                titleId = R.string.app_lock_input_simple_word;
            }
        } else {
            if (!isFPTips && isFaceTips) {
                // The non-simple branch tests the stored real-password type, so the wording
                // follows the saved pattern or text choice.
                if (PrivacyFacade.getOldPasswordType() == PrivacyFacade.TYPE_PATTERN) {
                    titleId = R.string.app_lock_input_pattern_1;
                } else {
                    titleId = R.string.app_lock_input_word_1;
                }
            } else if (isFPTips && !isFaceTips) {
                if (PrivacyFacade.getOldPasswordType() == PrivacyFacade.TYPE_PATTERN) {
                    titleId = R.string.app_lock_input_pattern_2;
                } else {
                    titleId = R.string.app_lock_input_word_2;
                }
            } else if (!isFPTips && !isFaceTips) {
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
        Log.d(TAG, "getCurrTitleId : fingerEnable = " + isFPTips + " faceEnable = " + isFaceTips);
        return titleId;
    }

    /**
     * Broadcasts leaving the privacy space before opening the disguise screen.
     */
    private void startDisguise() {
        PrivacyHelper.sendExitPrivacySpaceBroadcast();
        Intent intent = new Intent(this, DisguiseMainActivity.class);
        StandardInterfaceUtils.startActivitySafe(this, intent);
    }

    /**
     * Polls the lockout. Elapsed time is the absolute gap between now and the stored failure time,
     * so a clock set backwards still counts as time passed.
     */
    private void checkTimerIsOver() {
        final Date date = PrivacyModel.getInstance().getErrorLoginTime();
        if (date != null) {
            long loginTimer = date.getTime();
            long timerOffSet = Math.abs(System.currentTimeMillis() - loginTimer);
            if (timerOffSet > errWaitTime) {
                mHandler.removeMessages(MORE_ERROR_TIMER_30S);
                Log.d(TAG, "error timer over......mErrorTime=" + mErrorTime);

                // Once errWaitTime has passed, the counter and stored time are cleared, a new
                // check state is entered, fingerprint monitoring is re-evaluated and the normal
                // prompt restored.
                mErrorTime = 0;
                PrivacyModel.getInstance().setErrorLoginTime(null);
                doOtherTypeCheck();
                mOverTimeTip.setVisibility(View.GONE);

                checkNeedFingerPrintMonitor();
                getTipTextView().setText(getPassTipId());
            } else {
                // Before that, the model turns the elapsed time into [seconds left, delay to next
                // poll, tip string id]; the poll repeats after that delay, or after 500 ms when no
                // seconds are left, and the tip shows the remaining seconds.
                int[] errDatas = PrivacyModel.getInstance().getErrTimesCheckingData(timerOffSet);
                int timerLeft = errDatas[0];
                if (timerLeft > 0) {
                    mHandler.sendEmptyMessageDelayed(MORE_ERROR_TIMER_30S, errDatas[1]);
                } else {
                    mHandler.sendEmptyMessageDelayed(MORE_ERROR_TIMER_30S, 500L);
                }
                mOverTimeTip.setText(getString(errDatas[2],
                        timerLeft));
                mOverTimeTip.setVisibility(View.VISIBLE);
                if ((timerLeft % 10) == 0) {
                    Log.d(TAG, "continue waiting......");
                }
            }
        } else {
            // No stored failure time means no lockout: go straight back to a check state.
            doOtherTypeCheck();
            mOverTimeTip.setVisibility(View.GONE);
        }
    }

    private void initQuestionBottomBar() {
        Log.d(TAG, "initQuestionBottomBar: bottomButtonQuestionClickListener");
        initBottomBarWithListener(bottomButtonQuestionClickListener);
        // For app-lock entries with no target, back is disabled, so the first cancel tap runs
        // onBackPressed's exit path instead of finishing.
        if (isFromApplockActivity && mTarget == null) {
            canBackPress = false;
        }
    }


    /**
     * Shared setup for both bottom bars: cancel and complete use one listener, and complete starts
     * disabled until a text watcher enables it.
     */
    private void initBottomBarWithListener(View.OnClickListener bottomButtonClickListener) {
        mBottomBarButton = (LinearLayout) findViewById(R.id.bottom_bar_panel_mfv);
        if (mBottomBarButton != null) {
            mBottomBarButton.setBackground(null);
            mButton1 = (Button) mBottomBarButton.findViewById(R.id.button1);
            if (mButton1 != null) {
                mButton1.setOnClickListener(bottomButtonClickListener);
                mButton1.setText(R.string.cancel); // Cancel
                mButton1.setAllCaps(true);
            }
            mButton2 = (Button) mBottomBarButton.findViewById(R.id.button2);
            if (mButton2 != null) {
                mButton2.setOnClickListener(bottomButtonClickListener);
                mButton2.setText(R.string.complete_lable); // Completed
                mButton2.setAllCaps(true);
                mButton2.setEnabled(false);
            }
            mBottomBarButton.setVisibility(View.VISIBLE);
        }
        if (mQuestionSpinner != null) {
            mQuestionSpinner.postInvalidate();
        }
    }

    /**
     * Turns a stored built-in key such as security_question2 into its localized text; any other
     * stored value, such as a custom question, is returned unchanged.
     */
    private String getQuestion() {
        String question = mPrivacySQLiteOpenHelper.getRetrieveQuestion();
        if ("security_question1".equals(question)) {
            question = getString(R.string.security_question1);
        } else if ("security_question2".equals(question)) {
            question = getString(R.string.security_question2);
        } else if ("security_question3".equals(question)) {
            question = getString(R.string.security_question3);
        } else if ("security_question4".equals(question)) {
            question = getString(R.string.security_question4);
        }

        return question;
    }

    /**
     * Listener for the question screens: cancel closes or exits, and complete needs a non-blank
     * answer before advancing.
     */
    private View.OnClickListener bottomButtonQuestionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.button1:
                case R.string.cancel:
                    // With back disabled, the first cancel runs onBackPressed, which only
                    // broadcasts the exit, then re-enables back so a second cancel finishes.
                    if (!canBackPress) {
                        onBackPressed();
                        canBackPress = true;
                    } else {
                        finish();
                    }
                    break;
                case R.id.button2:
                case R.string.complete_lable:
                    if (!StringUtils.hasText(mAnswerEditText.getText().toString())) {
                        Toast.makeText(mContext, R.string.security_question_set_summery1,Toast.LENGTH_SHORT).show();
                    } else {
                        nextState();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Listener for the text screens that have a confirm field.
     */
    private View.OnClickListener bottomButtonPasswordClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.button1:
                case R.string.cancel:
                    finish();
                    break;
                case R.id.button2:
                case R.string.complete_lable:

                    // For reset, login and disguise setup, a confirm entry shorter than 4
                    // characters is rejected; the toast wording depends on whether the real or the
                    // disguise password is being set.
                    if ((mEnterType == EnterType.RESET_PASSWORD
                            || mEnterType == EnterType.LOGIN
                            || (mEnterType == EnterType.SET_DISGUISE_PASSWORD))
                            && (!StringUtils.hasText(mPasswordConfirm.getText().toString())
                            || mPasswordConfirm.getText().length() < 4)) {
                        String msg = "";
                        if (mCurState instanceof SetPasswordStateV4) {
                            msg = getString(R.string.next_step) + getString(R.string.password_limits);
                        } else {
                            msg = getString(R.string.confirm_disguise_password);
                        }
                        Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
                    } else if ((mEnterType == EnterType.RETRIEVE_SET
                            || mEnterType == EnterType.LOGIN)
                            && (!StringUtils.hasText(mAnswerEditText.getText().toString()))) {
                        // Login and retrieve-set entries also require an answer to the security
                        // question on the same screen.
                        Toast.makeText(mContext, R.string.security_question_set_summery1,Toast.LENGTH_SHORT).show();
                    } else {
                        patternViewAdapter.clearPattern();

                        nextState();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Binds the two bottom buttons without listeners so the text watchers can find them before a
     * state installs a listener.
     */
    private void initBottomButton() {
        mBottomBarButton = (LinearLayout) findViewById(R.id.bottom_bar_panel_mfv);
        if (mBottomBarButton != null) {
            mBottomBarButton.setBackground(null);
            mButton1 = (Button) mBottomBarButton.findViewById(R.id.button1);
            mButton2 = (Button) mBottomBarButton.findViewById(R.id.button2);
        }
    }

    private void initPasswordBottomBar() {
        Log.d(TAG, "initQuestionBottomBar: bottomButtonPasswordClickListener");
        initBottomBarWithListener(bottomButtonPasswordClickListener);
    }

    /**
     * Saves the selected question and answer only when the answer has text. Built-in questions are
     * stored by key, security_question1 to 4, matched by their localized text; custom questions
     * are stored as typed.
     */
    private void persistSecurityQuestion() {
        String question = mQuestionSpinner.getSelectedItem().toString();
        String answer = mAnswerEditText.getText().toString();
        if (StringUtils.hasText(answer)) {
            if (getString(R.string.security_question1).equals(question)) {
                question = "security_question1";
            } else if (getString(R.string.security_question2).equals(question)) {
                question = "security_question2";
            } else if (getString(R.string.security_question3).equals(question)) {
                question = "security_question3";
            } else if (getString(R.string.security_question4).equals(question)) {
                question = "security_question4";
            }

            // A failed save shows set_failed; success marks the password for backup in onPause.
            if (!mPrivacySQLiteOpenHelper.saveRetrieveInfo(question, answer)) {
                Toast.makeText(mContext, R.string.set_failed, Toast.LENGTH_SHORT).show();
            }
            else
            {
            	isNeedBackupPassword = true;
            }
        }
    }

    /**
     * Used when confirmation succeeds without an existing key pair: caches the password, blocks
     * back during setup, retitles the bar and continues to the security question.
     */
    private State toInitPassword(String confirmPassword) {
        PrivacyFacade.setOldPassword(confirmPassword);
        canBackPress = false;
        refleshActionBar();
        isNeedBackupPassword = true;
        return new PasswordRetrieveSetState();
    }

    /**
     * The only way the flow advances. next() decides the following step; a non-null result is
     * entered, null ends the activity.
     */
    private void nextState() {
        if (mCurState != null) {
            mCurState = mCurState.next();
            Log.i(TAG, "mCurState=" + mCurState);
            if (mCurState != null) {
                mCurState.enter();
            } else {
                // If the question screen is still visible when the flow ends, its answer is saved
                // first.
                if (mRetrieveLayout.getVisibility() == View.VISIBLE) {
                    persistSecurityQuestion();
                }
                Log.i(TAG, "mEnterType= " + mEnterType + " mTarget=" + mTarget);
                AppUtils.hideInputMethod(mContext, mPasswordEditText);
                // The outside-setup action finishes after 500 ms through FINISH_MYSELF rather than
                // at once.
                if ("com.talletia.heartyservice.intent.action.ACTION_PRIVACY_SET_FROM_OUTTER".equals(getIntent().getAction())) {
                    mHandler.sendEmptyMessageDelayed(FINISH_MYSELF, 500L);
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Dispatches by view id, which is either a layout id or a string id assigned to a view as its
     * id.
     */
    @Override
    public void handleClickEvent(View view) {
        int viewId = view.getId();
        switch (viewId) {
            // Submit advances first and clears the pattern afterwards.
            case R.id.login_btn:
                nextState();
                patternViewAdapter.clearPattern();
                break;

            // The tapped view's text picks the new type: set_simple_word_password means simple
            // text, anything else pattern. The set step's next() then sees the changed type and
            // re-enters itself with the new layout.
            case R.string.set_simple_word_password:
                if (mContext.getString(R.string.set_simple_word_password).equals(((TextView)view).getText())) {
                    mPasswordType = PrivacyFacade.TYPE_SIMPLE_TEXT;
                } else {
                    mPasswordType = PrivacyFacade.TYPE_PATTERN;
                }
                patternViewAdapter.clearPattern();
                nextState();
                break;
            // Switches from fingerprint to typed input: a fresh check state is entered and the
            // fingerprint monitor stopped.
            case R.string.pass_type_other:
                doOtherTypeCheck();
                releaseFingerprint();
                break;
            // The face button starts face verification with false and sets the face button state
            // to false.
            case R.id.face_icon:
                startFaceVerify(false);
                modifyFaceButton(false);
                break;

            default:
                break;
        }
    }

    /**
     * Returns to a fresh check state for the stored password type; its constructor also zeros
     * mErrorTime.
     */
    private void doOtherTypeCheck() {
        isFingerPrintVerify = false;
        mPasswordType = PrivacyFacade.getOldPasswordType();
        mCurState = new CheckPasswordState(mEnterType == EnterType.RESET_PASSWORD);
        mCurState.enter();
    }

    @Override
    protected void onResume() {
        if ((mEnterType == EnterType.LOGIN) || (mEnterType == EnterType.RECHECK)
                || (mEnterType == EnterType.BACKUP_CHECK)
                || (mEnterType == EnterType.RESTORE_CHECK)
                || (mEnterType == EnterType.FORGET_PASSWORD)
                || (mEnterType == EnterType.CANCEL_APPLOCK)
                || (mEnterType == EnterType.RETRIEVE_SET)) {
            // For check-style entries, once the security answer has unlocked the space and the
            // login-activity flag is set, this screen closes.
            if (mRetrieveCheckOk && PrivacyFacade.isShowPrivacyLoginActivity()) {
                finish();
            }
        } else if (PrivacyFacade.isShowPrivacyLoginActivity()) {
            // For reset and disguise entries the same flag starts a new PasswordSetting with no
            // action, which onCreate resolves through the meta-data branch.
            Log.d(TAG, "restart 1...");
            Intent intent = new Intent(this, PasswordSetting.class);
            startActivity(intent);
        }

        // A running lockout enters a fresh MoreErrorState to show the waiting view and restart
        // polling; mCurState itself is not replaced.
        State state = getErrorState();
        if (StringUtils.isObjNotNull(state)) {
            state.enter();
        }

        updateLoginHeight();
        updateHeightForFingerElevation();

        superOnResume();
        Log.d(TAG, "onResume: mEnterType = " + mEnterType + ", mCurState = " + mCurState);
        // Fingerprint and face start 1000 ms later through FP_APPLY_FRON_ONRESUM, which calls
        // onWindowFocusChanged(true).
        mHandler.sendEmptyMessageDelayed(FP_APPLY_FRON_ONRESUM, 1000L);
    }

    private void updateLoginHeight() {
        // 修改pattern高度
        updatePatternLoginHeight();
        // 修改输入数字时高度
        updateSimpleTextLoginHeight();
    }

    /**
     * On screen-fingerprint devices the filler view under the keypad is shown only when
     * fingerprint cannot be used.
     */
    private void updateSimpleTextLoginHeight() {
        if ((mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) && PrivacyFacade.isScreenFingerPro()) {
            View privacyMainTextFillHeight = findViewById(R.id.privacy_login_simple_text_fill_hight);
            if (privacyMainTextFillHeight != null) {
                boolean canUseFinger = canUseFinger();
                privacyMainTextFillHeight.setVisibility(canUseFinger ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * On portrait screen-fingerprint devices with elevation, when fingerprint is usable, the
     * forget-password link gets a larger top margin.
     */
    private void updateHeightForFingerElevation() {
        boolean isElevation = (PrivacyFacade.isFingerPrintElevation() && PrivacyFacade.isScreenFingerPro())
									&& (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        if (isDeviceWithFingerPrint && isElevation && canUseFinger()) { // 忘记密码的提示语往下调
            int marginTop = (int) getResources().getDimension(R.dimen.privacy_login_forget_margin_top_for_finger_elevation);
            PrivacyFacade.setTopMargin(mForgetPassword, marginTop);
        }
    }

    /**
     * The pattern layout gets the standard top margin unless fingerprint is usable on a
     * screen-fingerprint device.
     */
    private void updatePatternLoginHeight() {
        if ((mPasswordType == PrivacyFacade.TYPE_PATTERN) && (!canUseFinger() || !PrivacyFacade.isScreenFingerPro())) { // 处理图形密码高度
            int marginTop = (int) getResources().getDimension(R.dimen.privacy_login_margin_top);
            PrivacyFacade.setTopMargin(mMaintView, marginTop);
        }
    }

    /**
     * App-lock entries use the app-lock fingerprint setting in place of the privacy-space one.
     */
    private boolean canUseFinger() { // 隐私空间和app lock密码是否可以用指纹解锁
        boolean canUseFinger = PrivacyFacade.isPrivacyCanUseFingerPrint();
        if (isFromApplockActivity) {
            canUseFinger = PrivacyFacade.isAppLockCanUseFingerPrint();
        }

        return canUseFinger;
    }

    /**
     * Stops the monitor at most once per start, guarded by hasReleseFingerService.
     */
    private void releaseFingerprint() {
        if (isDeviceWithFingerPrint && (!hasReleseFingerService)) {
            Log.v(TAG, "onPause finger print release ");
            PrivacyFingerprintManager.getInstance().stopFingerPrintMonitor();
            hasReleseFingerService = true;
        }
    }

    /**
     * Restarts monitoring after the lockout countdown; the tip is reset even if the start fails,
     * but the flag and icon change only on success.
     */
    private void reStartFingerPrint() {
        boolean enable = PrivacyFingerprintManager.getInstance().startFingerPrintMonitor(
                PasswordSetting.this, requestFingerPrintType);
        Log.d(TAG, "reStartFingerPrint enable=" + enable);
        setFPcheckTipText(R.string.fingerprint_check_tip);
        if (enable) { // Fingerprint Check Tip
            hasReleseFingerService = false;
            fingerImage.setImageResource(R.drawable.finger_print);
            setFPcheckTipText(R.string.fingerprint_check_tip);
        }
    }

    /**
     * True once more than 30000 ms have passed since the stored fingerprint lockout; a stored 0
     * always counts as over.
     */
    private boolean isFingerErrorTimeOver() {
        long currTimer = System.currentTimeMillis();
        long errTimerRecord = PrivacyModel.getInstance().getFingerPrintErrorLoginTime();
        if ((currTimer - errTimerRecord) > 30000L) {
            return true;
        }
        return false;
    }

    /**
     * Binds every view the states use, builds the pattern adapter and numeric keyboard helper, and
     * fills the question spinner. It reads mPasswordType when choosing the finger/face area, so it
     * must run after onCreate first sets the type.
     */
    private void eventInit() {
        mFingerPrintCheckTipTextView = ((TextView) findViewById(R.id.fingerprint_check_tip));
        mMoreErrorView = findViewById(R.id.over_times);
        mOverTimeTip = ((TextView) findViewById(R.id.over_time_tip));

        mMaintView = findViewById(R.id.login_layout);
        mPasswordLable = ((TextView) findViewById(R.id.password_lbl));
        mPasswordLable2 = ((TextView) findViewById(R.id.password_lbl2));
        mForgetPassword = (TextView) findViewById(R.id.forget_password);
        mForgetPassword.setTextColor(ThemeUtils.getCurrentThemeColor());
        mSubmitBtn = (Button) findViewById(R.id.login_btn);
        mSubmitBtn.setOnClickListener(this);
        passEditTextLayout = (EditTextLayout) findViewById(R.id.password_input_area);
        mPasswordEditText = (EditText) passEditTextLayout.findViewById(R.id.edit_input);
        confirmEditTextLayout = (EditTextLayout) findViewById(R.id.password_confirm_area);
        mPasswordConfirm = (EditText) confirmEditTextLayout.findViewById(R.id.edit_input);
        // The adapter reports back through handleCheckSuccess and patternCallbackStart; the
        // pattern is cleared at once so nothing stale is shown.
        patternViewAdapter = new LockPatternViewAdapter((ViewGroup)findViewById(R.id.container), R.id.pattern_view, R.id.lockPattern, this);
        mLockPatternView =patternViewAdapter.getShowView();
        patternViewAdapter.clearPattern();
        mRetrieveLayout = findViewById(R.id.retrieve_layout);
        mQuestionSpinner = (Spinner)findViewById(R.id.question_edit);
        mQuestionLabel = (TextView)findViewById(R.id.question_label);
        mAnswerEditText = (EditTextZTE) findViewById(R.id.answer);
        int themeColor = ThemeUtils.getCurrentThemeColor();
        mAnswerEditText.SetColor(themeColor);

        initQuestionSpinner(null);
        mBottomTipTxt = (TextView) findViewById(R.id.bottom_txt_tips);
        mBottomTipTxt.setTextColor(themeColor);
        mBottomBarButton  = (LinearLayout) findViewById(R.id.bottom_bar_panel_mfv);
        if (mBottomBarButton != null) {
            mBottomBarButton.setBackground(null);
        }
        bottomLayout = findViewById(R.id.bottom_bar_layout);
        // Two numeric-keyboard layouts exist; the elevation one is used only in portrait on
        // elevation devices, and every simple-text view below is looked up inside the chosen one.
        if (PrivacyFacade.isFingerPrintElevation() && PrivacyFacade.isPortrait()) {
            Log.e(TAG, "eventInit: simple_text_layout_for_finger_elevation");
            simpleMainLayout = findViewById(R.id.simple_text_layout_for_finger_elevation);
        } else {
            Log.e(TAG, "eventInit: simple_text_layout");
            simpleMainLayout = findViewById(R.id.simple_text_layout);
        }


        // Face
        setFaceAuthCallback(this);
        initFingerFaceLayout();

        // 输入数字密码所需要 View初始化
        // 输入密码区
        mSimpleTextPayPwdInput = (PrivacyPayPwdInputView) simpleMainLayout
                .findViewById(R.id.main_privacy_pwd_input);
        // 输入数字密码键盘
        mKeyboardView = (PrivacyPwdKeyboardView) simpleMainLayout
                .findViewById(R.id.main_privacy_pwd_keyboard_view);
        // 隐私空间 输入密码正错误提示信息
        mSimpleTextMsgTxt = (TextView) simpleMainLayout
                .findViewById(R.id.main_privacy_pwd_msg);
        // 隐私空间 忘记密码
        mSimpleTextForgetPwdTxt = (TextView) simpleMainLayout
                .findViewById(R.id.simple_text_forget_password);
        // The helper is limited to the input view's max count, the same length that completes an
        // entry in the watcher below.
        mSimpleTextKeyboardUtil = new KeyboardUtil(this, mKeyboardView,
                mSimpleTextPayPwdInput, mSimpleTextPayPwdInput.getMaxCount());


        mSimpleTextForgetPwdTxt.setTextColor(ThemeUtils.getCurrentThemeColor());

        // 添加输入监听
        mSimpleTextKeyboardUtil.getPwdInputView().addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int textLength = s.toString().length();
                        // Any typed digit cancels face verification and resets the prompt to
                        // input_password.
                        if (textLength > 0) {
                            cancelFaceVerify(true);
                            modifyFaceButton(true);
                            mSimpleTextMsgTxt.setText(R.string.input_password);
                        }

                        // Reaching the full length submits automatically, so no submit tap is
                        // needed in simple-text mode.
                        if (textLength == mSimpleTextKeyboardUtil
                                .getPwdInputView().getMaxCount()) {
                            simpleTextPwdInputFinish();
                        }
                    }
                });
        initBottomButton();
    }

    /**
     * Finds the finger/face area in the numeric layout for simple text and in the main layout
     * otherwise, and routes the face icon's taps to handleClickEvent.
     */
    private void initFingerFaceLayout() {
        if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
            fingerFaceArea = simpleMainLayout.findViewById(R.id.finger_face_unlock_area);
        } else {
            fingerFaceArea = mMaintView.findViewById(R.id.finger_face_unlock_area);
        }
        fingerFaceArea.setVisibility(View.VISIBLE);
        fingerArea = fingerFaceArea.findViewById(R.id.finger_icon_layout);
        fingerImage = (ImageView) fingerFaceArea.findViewById(R.id.finger_icon);
        faceArea = fingerFaceArea.findViewById(R.id.face_icon_layout);
        abFaceButton = (ImageButton) fingerFaceArea.findViewById(R.id.face_icon);
        abFaceButton.setOnClickListener(this);

    }

    private void setFaceLayoutVisibility(int visibility) {
        faceArea.setVisibility(visibility);
    }

    private void setFingerLayoutVisibility(int visibility) {
        if (PrivacyFacade.isScreenFingerPro()) { // 全面屏+指纹时，不显示指纹logo
            fingerArea.setVisibility(View.GONE);
        } else {
            fingerArea.setVisibility(visibility);
        }
    }

    private void setFingerFaceVisibility(int visibility) {
        fingerFaceArea.setVisibility(visibility);
        if (PrivacyFacade.isScreenFingerPro()) { // 全面屏+指纹时，不显示指纹图片部分
            fingerArea.setVisibility(View.GONE);
        }
    }

    private void setFPcheckTipText(int textId) {
        getTipTextView().setText(textId);
    }

    private void setFPcheckTipText(String text) {
        getTipTextView().setText(text);
    }

    /**
     * Handles a full numeric entry: the typed digits become the helper's stored input, which
     * getPassword reads, then the check and the later clearing are posted with delays.
     */
    private void simpleTextPwdInputFinish() {
        if (!StringUtils.isObjNotNull(mVibrator)) {
            mVibrator = (Vibrator) getSystemService(
                    Context.VIBRATOR_SERVICE);
        }
        mSimpleTextKeyboardUtil.setUserInputPwd(mSimpleTextKeyboardUtil.getEditText());
        // 延时一点时间再进入下一状态，给用户看一下输入结果
        delayInNextState(DELAY_NEXT_STATE_CNT);
        // 清理密码
        clearSimTxtPwd(DELAY_CLEAR_PWD_CNT);
        // Cleared after each full entry; SetPasswordStateV4.enter reads it to choose the
        // new-password prompt.
        mIsForgetPwdFlag = false;
    }

    /**
     * Both delay helpers post to simpleTextHandler rather than acting at once.
     */
    private void delayInNextState(int delayMillis) {
        Message msg = Message.obtain();
        msg.what = SIMPLE_TEXT_DELAY_IN_NEXT_STATE;
        simpleTextHandler.sendMessageDelayed(msg, delayMillis);
    }

    private void clearSimTxtPwd(int delayMillis) {
        Message msg = Message.obtain();
        msg.what = SIMPLE_TEXT_MSG_CLEAR_PWD;
        simpleTextHandler.sendMessageDelayed(msg, delayMillis);
    }


    /**
     * Runs the delayed numeric-keyboard actions; clearPwdEditText(false) clears the visible digits
     * after the check has run.
     */
    private Handler simpleTextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SIMPLE_TEXT_MSG_CLEAR_PWD:// clear pwd
                    mSimpleTextKeyboardUtil.clearPwdEditText(false); // clear pwd text
                    break;
                case SIMPLE_TEXT_DELAY_IN_NEXT_STATE: // delay in next state
                    nextState();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rebuilds the question list: built-in questions, then up to two custom questions, then the
     * add_question entry last. A custom question equal to newQuestion or to the stored question is
     * put first instead of appended.
     */
    private void initQuestionSpinner(String newQuestion) {
        final String[] questions = getResources().getStringArray(R.array.security_questions);
        final List<String> questionList = new ArrayList<String>(Arrays.asList(questions));
        String question = getQuestion();
        boolean hasAddQuestion = false;
        String q1 = PrivacyHelper.getQuestion1();
        if (StringUtils.hasText(q1)) {
            if ((StringUtils.hasText(newQuestion) && newQuestion.equals(q1))
                    || (StringUtils.hasText(question) && question.equals(q1))) {
                hasAddQuestion = true;
                questionList.add(0, q1);
            } else {
                questionList.add(q1);
            }
        }
        String q2 = PrivacyHelper.getQuestion2();
        if (StringUtils.hasText(q2)) {
            if ((StringUtils.hasText(newQuestion) && newQuestion.equals(q2))
                    || (StringUtils.hasText(question) && question.equals(q2))) {
                hasAddQuestion = true;
                questionList.add(0, q2);
            } else {
                questionList.add(q2);
            }
        }

        // Otherwise a stored question moves to the top. Example: built-ins A, B, C with stored
        // question B and no custom match give B, A, C, add_question.
        if (questionExist() && !hasAddQuestion) {
            questionList.remove(question);
            questionList.add(0, question);
        }
        questionList.add(getString(R.string.add_question));
        // Drop-down rows inflate spinner_item_layout and take their text straight from
        // questionList.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_checked_text, questionList)
        {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                TextView label = (TextView) getLayoutInflater().inflate(
                        R.layout.spinner_item_layout, null, false);
                label.setText(questionList.get(position));
                return label;
            }
        };
        mQuestionSpinner.setAdapter(adapter);
        mQuestionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the add_question entry, or whatever item is last, opens the dialog for
                // a custom question.
                if (getString(R.string.add_question).equals(parent.getAdapter().getItem(position).toString())
                        || position == (parent.getAdapter().getCount() - 1) ) {
                    createNewQuestionDlg();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * With back allowed and not in a reset lockout, non-login entries may first open the main
     * privacy target and then close normally. Login, recheck, disabled back and a reset lockout
     * only broadcast the exit and clear the login-activity flag, without calling super, so the
     * activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (canBackPress && !(mEnterType == EnterType.RESET_PASSWORD && mCurState instanceof MoreErrorState)) {
            if ((mEnterType != EnterType.LOGIN) && (mEnterType != EnterType.RECHECK)) {
                Log.d(TAG, "need = " + PrivacyModel.getInstance().isNeedToMainPrivacy()
                        + " mEnterType=" + mEnterType);
                Log.d(TAG, "mTarget = " + mTarget);
                // The main target opens only when the model asks for it, a key pair exists and no
                // lockout is shown; the request is then cleared so it happens once.
                if (PrivacyModel.getInstance().isNeedToMainPrivacy()
                        && mPrivacySQLiteOpenHelper.isRSAKeyPairExist()
                        && !(mCurState instanceof MoreErrorState)) {
                    if (mTarget == null) {
                        mTarget = MainPrivacyActivity.class;
                    }
                    Intent intent = new Intent(mContext, mTarget);
                    StandardInterfaceUtils.startActivitySafe(this,intent);
                    PrivacyModel.getInstance().setNeedToMainPrivacy(false);
                }
                super.onBackPressed();
            } else {
                PrivacyHelper.sendExitPrivacySpaceBroadcast();
                PrivacyFacade.setShowPrivacyLoginActivity(false);
            }
        } else {
            PrivacyHelper.sendExitPrivacySpaceBroadcast();
            PrivacyFacade.setShowPrivacyLoginActivity(false);
        }
    }

    /**
     * mTarget wins over mTargetIntent, and with neither set nothing starts; target activities
     * receive fromCardView and isFirstUse.
     */
    private void startPrivacyTarget() {
        if (mTarget != null) {
            Intent intent = new Intent(mContext, mTarget);
            intent.putExtra("fromCardView", isFromCardView);
            intent.putExtra("isFirstUse", isFirstUse);
            StandardInterfaceUtils.startActivitySafe(this,intent);
        } else if (mTargetIntent != null) {
            StandardInterfaceUtils.startActivitySafe(this,mTargetIntent);
        }
    }

    /**
     * Retitles the bar for the security-question step.
     */
    private void refleshActionBar() {
        int actionTitle = R.string.security_question_set;
        initActionBar(getString(actionTitle), null);
    }

    /**
     * Base step: enter() lays out the screen, next() validates and returns the step to enter,
     * itself to stay, or null to finish; toString gives the class name for logs.
     */
    private class State {
        void enter() {
        }

        State next() {
            return null;
        }

        @Override
        public String toString() {
            return this.getClass().getName();
        }
    }

    /**
     * Restores a backup off the main thread behind a non-cancelable progress dialog, then advances
     * the flow, where RestoringState ends it.
     */
    public class RestoringTask extends AsyncTask<String, Object, RestoreResult> {

        private ProgressDialog mProgressDialog = null;

        /**
         * Forwards model progress into publishProgress as four integers: progress, max, message
         * string id and count.
         */
        private BackupProgressBar mUpdateProgressBar = new BackupProgressBar() {

            @Override
            public void updatePDMsg(int progress, int count, int resId, int deal) {
                publishProgress(progress, count, resId, deal);
            }

        };

        @Override
        protected void onPreExecute() {
            mProgressDialog = new HSProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(1); // horizontal
            mProgressDialog.setMax(1);
            mProgressDialog.setProgress(0);
            mProgressDialog.setMessage(getString(R.string.restoring_privacy));
            mProgressDialog.show();
        }

        @Override
        protected RestoreResult doInBackground(String... params) {
            // params must hold the backup folder path first and the verified password second.
            String backupDirPath = params[0];
            String password = params[1];
            return RestoreModel.getInstance().doRestoreDatas(backupDirPath, password,
                    mUpdateProgressBar);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            Integer progress = (Integer) values[0];
            Integer max = (Integer) values[1];
            Integer msgRes = (Integer) values[2];
            Integer deal = (Integer) values[3];
            // A negative progress or max, or a non-positive message id, leaves that dialog value
            // as it was.
            if (max >= 0) {
                mProgressDialog.setMax(max);
            }
            if (progress >= 0) {
                mProgressDialog.setProgress(progress);
            }
            if (msgRes > 0) {
                mProgressDialog.setMessage(getString(msgRes, deal));
            }
        }

        @Override
        protected void onPostExecute(RestoreResult result) {
            try {
                mProgressDialog.dismiss();
                // Builds a summary from each non-zero count joined by semicolons and prefixed with
                // restored; e.g. 3 contacts and 2 files give restored, restore_contact(3), ";",
                // restore_file(2). All zero gives restore_none.
                if ((result != null) && result.success) {
                    StringBuilder msg = new StringBuilder();

                    if (result.contactBackupCount > 0) {
                        msg.append(getString(R.string.restore_contact, result.contactBackupCount));
                    }
                    if (result.smsCount > 0) {
                        if (msg.length() > 0) {
                            msg.append(";");
                        }
                        msg.append(getString(R.string.restore_sms, result.smsCount));
                    }
                    if (result.calllogCount > 0) {
                        if (msg.length() > 0) {
                            msg.append(";");
                        }
                        msg.append(getString(R.string.restore_calllog, result.calllogCount));
                    }
                    if (result.passwordRecoutCount > 0) {
                        if (msg.length() > 0) {
                            msg.append(";");
                        }
                        msg.append(getString(R.string.restore_password_record,
                                result.passwordRecoutCount));
                    }
                    if (result.fileCount > 0) {
                        if (msg.length() > 0) {
                            msg.append(";");
                        }
                        msg.append(getString(R.string.restore_file, result.fileCount));
                    }
                    if (msg.length() > 0) {
                        msg.insert(0, getString(R.string.restored));
                    } else {
                        msg.append(getString(R.string.restore_none));
                    }
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.restore_privacy_fialed, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Errors while showing the result are logged, and nextState still runs so the
                // activity closes.
                Log.e(TAG, "RestoringTask onPostExecute e=" + e.getMessage());
            }
            nextState();
        }

    }

    /**
     * Starts the restore on entry; next() ends the flow once the task calls nextState.
     */
    private class RestoringState extends State {
        String mBackupDirPath = null;
        String mPassword = null;

        RestoringState(String backupDirPath, String password) {
            mBackupDirPath = backupDirPath;
            mPassword = password;
        }

        @Override
        public void enter() {
            // 启动单独的线程恢复
            new RestoringTask().execute(mBackupDirPath, mPassword);
        }

        @Override
        public State next() {
            return null;
        }
    }

    /**
     * Asks for the password of the backup being restored, checked against the backup rather than
     * the current space.
     */
    private class RestoreCheckPasswordState extends PasswordState {
        String mbackupDirPath = null;

        RestoreCheckPasswordState(String backupDirPath) {
            super(0, R.string.ok);
            if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                mPasswordLableRes = R.string.input_pattern;
            } else {
                mPasswordLableRes = R.string.input_password;
            }
            mbackupDirPath = backupDirPath;
            // The finger/face area is hidden at construction as well as in enter().
            fingerFaceArea.setVisibility(View.GONE);
        }

        @Override
        public void enter() {
            super.enter();
            setFingerFaceVisibility(View.GONE);
            mForgetPassword.setVisibility(View.GONE);
            mSimpleTextForgetPwdTxt.setVisibility(View.INVISIBLE);
            if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                patternViewAdapter.setInStealthMode(!PrivacyFacade.getPatternShowTrack());
                mSubmitBtn.setVisibility(View.GONE);
            } else if (mPasswordType == PrivacyFacade.TYPE_TEXT) {
                AppUtils.showSoftInput(mContext, mPasswordEditText);
            } else if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
                mMaintView.setVisibility(View.GONE);
                mBottomTipTxt.setVisibility(View.GONE);
                mSimpleTextKeyboardUtil.clearPwdEditText(true);
                mSimpleTextMsgTxt.setText(getString(mPasswordLableRes));
                mSubmitBtn.setVisibility(View.GONE);
                mMoreErrorView.setVisibility(View.GONE);
                mRetrieveLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                simpleMainLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public State next() {
            State state = this;
            String password = getPassword();
            // A correct password moves to the restore step with that password. A wrong one updates
            // the label, shakes and vibrates 120 ms for simple text, shows the pattern error,
            // clears it after 1000 ms, and stays; no attempt counter applies here.
            if (RestoreModel.getInstance().checkBackupPrivacyPassword(password, mbackupDirPath)) {
                patternViewAdapter.clearPattern();
                state = new RestoringState(mbackupDirPath, password);
            } else {
                if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                    mPasswordLableRes = R.string.pattern_error;
                } else if (mPasswordType == PrivacyFacade.TYPE_TEXT) {
                    mPasswordLableRes = R.string.password_error;
                } else if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
                    mPasswordLableRes = R.string.password_error;
                    AnimationUtils.startPwdShakeAniamtion(mContext,
                            mSimpleTextKeyboardUtil.getPwdInputView());
                    excuteVibrator(120);
                }
                patternViewAdapter.setDisplayModeError();
                mHandler.sendEmptyMessageDelayed(CLEAR_MSG, 1000L);
            }
            return state;
        }
    }

    /**
     * Collects the backup file list in the background; onPostExecute stores it in mBackupFileList
     * before nextState lets PrepareBackupFileState read it.
     */
    private class PrepareBackupFileTask extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            // Reset to null so a collection that yields nothing is seen as null by next().
            mBackupFileList = null;
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            return (ArrayList<String>) PrivacyModel.getInstance().obtainBackupFileList();
        }

        @Override
        protected void onPostExecute(ArrayList<String> list) {
            mBackupFileList = list;
            nextState();
        }

    }

    /**
     * Shows a non-cancelable dialog while the task runs; next() reports the list to the caller and
     * ends the flow.
     */
    private class PrepareBackupFileState extends State {
        private ProgressDialog mProgressDialog = null;

        @Override
        public void enter() {
            mProgressDialog = new HSProgressDialog(mContext);
            mProgressDialog.setMessage(getString(R.string.prepare_privacy_backup_file));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // 启动单独的线程备份
            new PrepareBackupFileTask().execute();
        }

        @Override
        public State next() {
            mProgressDialog.dismiss();
            // A null list sets no result. An empty list returns RESULT_CANCELED with no_privacy; a
            // non-empty one returns RESULT_OK with the paths under privacy_files and updates the
            // last notice time.
            if (mBackupFileList != null) {
                Intent data = new Intent();
                data.putStringArrayListExtra("privacy_files", mBackupFileList);
                if (mBackupFileList.size() > 0) {
                    setResult(Activity.RESULT_OK, data);
                    PrivacyFacade.setLastNoticeTime(System.currentTimeMillis());
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    Toast.makeText(PasswordSetting.this, R.string.no_privacy, 1000).show();
                }
                PrivacyFacade.setLastBackupTime(System.currentTimeMillis());
                // Next backup is due 15 days later: 15*24*60*60 = 1296000 s, and multiplying by
                // 1000L gives 1296000000 ms as a long.
                PrivacyFacade.setNextBackupTime(System.currentTimeMillis() + 15 * 24 * 60 * 60
                        * 1000L);
            }
            return null;
        }
    }

    /**
     * Confirms the current password before a backup; on success the password and private key are
     * cached for the file collection step.
     */
    private class BackupCheckPasswordState extends PasswordState {

        BackupCheckPasswordState() {
            super(0, R.string.ok);
            if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                mPasswordLableRes = R.string.input_pattern;
            } else {
                mPasswordLableRes = R.string.input_password;
            }
        }

        @Override
        public void enter() {
            super.enter();
            setFingerFaceVisibility(View.GONE);
            mForgetPassword.setVisibility(View.GONE); // 备份时，不要忘记密码功能
            mSimpleTextForgetPwdTxt.setVisibility(View.INVISIBLE);
            if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                patternViewAdapter.setInStealthMode(!PrivacyFacade.getPatternShowTrack());
                mSubmitBtn.setVisibility(View.GONE);
            } else if (mPasswordType == PrivacyFacade.TYPE_TEXT) {
                AppUtils.showSoftInput(mContext, mPasswordEditText);
            } else if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
                mMaintView.setVisibility(View.GONE);
                mBottomTipTxt.setVisibility(View.GONE);
                mSimpleTextKeyboardUtil.clearPwdEditText(true);
                mSimpleTextMsgTxt.setText(getString(mPasswordLableRes));
                mSubmitBtn.setVisibility(View.GONE);
                mMoreErrorView.setVisibility(View.GONE);
                mRetrieveLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                simpleMainLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public State next() {
            State state = this;
            String password = getPassword();
            if (isFingerPrintVerify) { // 指纹验证成功时，使用保存的指纹验证密码
                password = PrivacyHelper.getFingerPrintVerifyPassword();
                Log.i(TAG, "handleCheckState password is null = " + StringUtils.hasText(password));
            }
            // Failures show the error feedback and keep this state; no attempt counter applies
            // here.
            if (PrivacyFacade.checkPrivacyPassword(password)) {
                PrivacyFacade.setOldPassword(password);
                PrivacyFacade.setPrivateKey(PrivacyFacade.getPrivacySQLiteOpenHelper()
                        .getPrivateKey());
                patternViewAdapter.clearPattern();
                state = new PrepareBackupFileState();
            } else {
                if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                    mPasswordLableRes = R.string.pattern_error;
                } else if (mPasswordType == PrivacyFacade.TYPE_TEXT) {
                    mPasswordLableRes = R.string.password_error;
                } else if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
                    mPasswordLableRes = R.string.password_error;
                    AnimationUtils.startPwdShakeAniamtion(mContext,
                            mSimpleTextKeyboardUtil.getPwdInputView());
                    excuteVibrator(120);
                }
                patternViewAdapter.setDisplayModeError();
                mHandler.sendEmptyMessageDelayed(CLEAR_MSG, 1000L);
            }
            return state;
        }
    }

    /**
     * Password check for login, recheck, reset and app-lock cancel; failures are counted in
     * mErrorTime and the fifth turns into MoreErrorState.
     */
    private class CheckPasswordState extends PasswordState {
        private boolean mForgetPasswordFlag = false;

        /**
         * The constructor resets the counter and wires the forget link, so each rebuild starts a
         * new series of attempts.
         */
        CheckPasswordState(boolean reset) {
            super(0, R.string.ok);
            mErrorTime = 0;
            if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                if (reset) {
                    mPasswordLableRes = R.string.input_old_pattern;
                } else {
                    mPasswordLableRes = R.string.input_pattern;
                }
            } else if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
                if (reset) {
                    mPasswordLableRes = R.string.input_old_password;
                } else {
                    mPasswordLableRes = R.string.input_password;
                }
                // Simple text shows its own forget link only when a question exists and this is
                // not a reset; during reset the face area is visible only with a fingerprint
                // device and monitoring on.
                if (questionExist()) {
                    String question = getQuestion();
                    mQuestionLabel.setText(question);
                    if (mEnterType != EnterType.RESET_PASSWORD) {
                        mSimpleTextForgetPwdTxt.setVisibility(View.VISIBLE);
                        mSimpleTextForgetPwdTxt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mForgetPasswordFlag = true;
                                mIsForgetPwdFlag = mForgetPasswordFlag;
                                simpleMainLayout.setVisibility(View.GONE);
                                Log.d(TAG, "mForgetPassword...... click");
                                nextState();
                            }
                        });
                    } else {
                        mSimpleTextForgetPwdTxt.setVisibility(View.GONE);
                        int faceVisibility;
                        if (isDeviceWithFingerPrint && needFingerPrintMonitor) {
                            faceVisibility = View.VISIBLE;
                        } else {
                            faceVisibility = View.INVISIBLE;
                        }
                        setFaceLayoutVisibility(faceVisibility);
                        Log.d(TAG, "isVisible = " + isDeviceWithFingerPrint + "/" + faceVisibility);
                    }
                }
            } else if (reset) {
                mPasswordLableRes = R.string.input_old_password;
            } else {
                mPasswordLableRes = R.string.input_password;
            }
            // Pattern and text checks use the main-layout link, again only outside reset and when
            // a question exists; a tap sets the flag that makes next() go to the answer screen.
            if (!reset && mPasswordType != PrivacyFacade.TYPE_SIMPLE_TEXT && questionExist()) {
                String question = getQuestion();
                mQuestionLabel.setText(question);
                mForgetPassword.setVisibility(View.VISIBLE);
                mForgetPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mForgetPasswordFlag = true;
                        mIsForgetPwdFlag = mForgetPasswordFlag;
                        mForgetPassword.setVisibility(View.GONE);
                        Log.d(TAG, "mForgetPassword...... click");
                        nextState();
                    }
                });
            }
        }

        @Override
        public void enter() {
            super.enter();
            mBottomTipTxt.setVisibility(View.GONE);
            mMoreErrorView.setVisibility(View.GONE);
            confirmEditTextLayout.setVisibility(View.GONE);
            if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                mMaintView.setVisibility(View.VISIBLE);
                patternViewAdapter.setInStealthMode(!PrivacyFacade.getPatternShowTrack());
                mSubmitBtn.setVisibility(View.GONE);
                // Example: after two failures the label reads pattern_error1 with 3.
                if (mErrorTime > 0) {
                    mPasswordLable.setVisibility(View.VISIBLE);
                    mPasswordLable.setText(getString(R.string.pattern_error1, (5 - mErrorTime)));
                }
            } else if (mPasswordType == PrivacyFacade.TYPE_TEXT) {
                mPasswordLable.setVisibility(View.GONE);
                findViewById(R.id.pass_lbl_layout).setVisibility(View.GONE);
                mPasswordLable2.setVisibility(View.INVISIBLE);
                passEditTextLayout.getTitleView().setText(R.string.input_password);
                if (mErrorTime > 0) {
                    mPasswordLable2.setVisibility(View.VISIBLE);
                    mPasswordLable2.setText(getString(R.string.password_error1, (5 - mErrorTime)));
                }
                if (!needFingerPrintMonitor) {
                    AppUtils.showSoftInput(mContext, mPasswordEditText);
                }
            } else if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
                mMaintView.setVisibility(View.GONE);
                mSimpleTextKeyboardUtil.clearPwdEditText(true);
                fingerFaceArea.setVisibility(View.GONE);
                mSubmitBtn.setVisibility(View.GONE);
                mMoreErrorView.setVisibility(View.GONE);
                mRetrieveLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                simpleMainLayout.setVisibility(View.VISIBLE);
                // After a failure, simple text shows the remaining attempts and shakes and
                // vibrates on each re-entry.
                if (mErrorTime == 0) {
                    mSimpleTextMsgTxt.setText(getString(mPasswordLableRes));
                } else {
                    mSimpleTextMsgTxt.setText(getString(R.string.password_error1, (5 - mErrorTime)));
                    AnimationUtils.startPwdShakeAniamtion(mContext,
                            mSimpleTextKeyboardUtil.getPwdInputView());
                    excuteVibrator(120);
                }
            }
        }

        @Override
        public State next() {
            State state;
            // A forget tap bypasses the password check entirely.
            if (mForgetPasswordFlag) {
                state = new PasswordRetrieveCheckState();
            } else {
                state = handleCheckState(this);
                // Getting the same object back means the password was wrong.
                if (state == this) {
                    mErrorTime++;
                    // The fifth failure stores the time, clears the pattern, stops fingerprint and
                    // switches to the waiting state; e.g. mErrorTime going from 4 to 5 triggers
                    // it.
                    if (mErrorTime >= 5) {
                        PrivacyModel.getInstance().setErrorLoginTime(new Date());
                        patternViewAdapter.clearPattern();
                        releaseFingerprint();
                        state = new MoreErrorState();
                    } else {
                        // Below five, the label depends on reset and type; nextState then
                        // re-enters this same object, which redraws the prompt.
                        if (mEnterType == EnterType.RESET_PASSWORD) {
                            if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                                mPasswordLableRes = R.string.old_pattern_error;
                            } else {
                                mPasswordLableRes = R.string.old_password_error;
                            }
                        } else if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                            mPasswordLableRes = R.string.pattern_error;
                        } else {
                            mPasswordLableRes = R.string.password_error;
                        }
                        patternViewAdapter.setDisplayModeError();
                        mHandler.sendEmptyMessageDelayed(CLEAR_MSG, 1000L);
                    }
                }
            }
            return state;
        }
    }

    /**
     * Picks the new password type from the intent's type extra, default pattern, hides the old
     * input and advances at once to SetPasswordStateV4.
     */
    private class PasswordTypeSelectState extends State {

        @Override
        public void enter() {
            AppUtils.hideInputMethod(mContext, mPasswordEditText);
            mMaintView.setVisibility(View.INVISIBLE);
            mLockPatternView.setVisibility(View.INVISIBLE);
            // The type extra replaces whatever type was active, including one from a saved state.
            mPasswordType = getIntent().getIntExtra("type", PrivacyFacade.TYPE_PATTERN);
            bottomLayout.setVisibility(View.GONE);
            setFingerFaceVisibility(View.GONE);

            Log.d(TAG, "curr mPasswordType = " + mPasswordType + "  Old :"
                    + PrivacyFacade.getOldPasswordType());
            // Advancing inside enter() nests a nextState call, so the set step's enter runs before
            // this enter returns.
            nextState();
        }

        @Override
        public State next() {
            mMaintView.setVisibility(View.VISIBLE);
            return new SetPasswordStateV4();
        }
    }

    /**
     * Lets the user choose or write a security question and answer.
     */
    private class PasswordRetrieveSetState extends State {
        PasswordRetrieveSetState() {
            initQuestionBottomBar();
        }

        @Override
        public void enter() {
            setFingerFaceVisibility(View.GONE);
            simpleMainLayout.setVisibility(View.GONE);
            mMaintView.setVisibility(View.GONE);
            mRetrieveLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            mQuestionSpinner.setVisibility(View.VISIBLE);
            mQuestionLabel.setVisibility(View.VISIBLE);
            mQuestionLabel.setText(R.string.question);
            AppUtils.showSoftInput(mContext, mQuestionSpinner);
        }

        @Override
        public State next() {
            // The answer is saved here only when a question already exists and no push reset is
            // pending; other cases save it in InitPasswordState or nextState.
            if (questionExist() && !isResetByPush) {
                persistSecurityQuestion();
            }
            State state = null;
            // A login entry still needs the key pair, so it continues to InitPasswordState; other
            // entries open the target and end.
            if (mEnterType == EnterType.LOGIN) {
                state = new InitPasswordState();
            } else {
                startPrivacyTarget();
                canBackPress = true;
            }
            return state;
        }
    }

    /**
     * Creates the key pair in the background behind a non-cancelable dialog; CreateRSAKeyPairTask
     * calls nextState when done, which runs next().
     */
    private class InitPasswordState extends State {
        private ProgressDialog mProgressDialog = null;

        @Override
        public void enter() {
            mProgressDialog = new HSProgressDialog(mContext);
            mProgressDialog.setMessage(getString(R.string.first_create_key));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            new CreateRSAKeyPairTask().execute(mPasswordType);
        }

        @Override
        public State next() {
            mProgressDialog.dismiss();
            if (mInitResult) {
                if (needResultFirstTime) {
                    setResult(Activity.RESULT_OK);
                }
                // On success the new password is cached, kept for fingerprint use, the question
                // saved and monitoring started.
                PrivacyFacade.setOldPassword(PrivacyFacade.getOldPassword());
                saveFingerprintPassword(PrivacyFacade.getOldPassword());
                persistSecurityQuestion();
                PrivacyFacade.startMonitor();
                // Login-type entries then open their target with isFirstUse set.
                if (ACTION_PRIVACY_LOGIN.equals(getIntent().getAction())
                        || "com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN_APP_LOCK".equals(getIntent().getAction())
                        || ((mEnterType == EnterType.LOGIN) && (mTarget != null))) {
                    isFirstUse = true;
                    startPrivacyTarget();
                }
                // A push reset closes here directly and clears its flag.
                if (isResetByPush) {
                    isResetByPush = false;
                    finish();
                    return null;
                }
            } else {
                // On failure the cached password is cleared.
                PrivacyFacade.setOldPassword(null);
            }
            return null;
        }
    }

    /**
     * Stores the value a fingerprint unlock later submits in place of typed input.
     */
    private void saveFingerprintPassword(String password) {
        PrivacyHelper.setFingerPrintVerifyPassword(password);
    }

    /**
     * params[0] is the password type. After key creation succeeds the data-moved tag is set;
     * unless user_enter is false, a push reset reinitializes the database, the handled SMS and
     * call ids are updated and the space is initialized.
     */
    private class CreateRSAKeyPairTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            Boolean ok = false;
            int type = params[0];
            if (PrivacyHelper.createRSAKeyPair(PrivacyFacade.getOldPassword(), type)) {
                PrivacyFacade.setDataMovedTag(true);
                ok = true;
                if (!SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(),
                        "user_enter", false)) {
                    Log.w(TAG, "It's CT encrypt phone...");
                    return ok;
                }
                if (isResetByPush) { // 重新初始化数据库
                    PrivacyModel.getInstance().reInitPrivacySQLiteOpenHelper();
                }
                PrivacyHelper.updateMaxHandledSmsId();
                PrivacyHelper.updateMaxHandledCallId();
                PrivacyFacade.notifyBackProgress(false);
                PrivacyFacade.initPrivacySpace(false);
                Log.d(TAG, "password init success...");
            } else {
                Log.w(TAG, "password init failure...");
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mInitResult = result;
            nextState();
        }

    }

    /**
     * Checks the security answer. The constructor resets mErrorTime and wires the question bar, so
     * answer failures have their own count of five.
     */
    private class PasswordRetrieveCheckState extends State {

        PasswordRetrieveCheckState() {
            mErrorTime = 0;
            initQuestionBottomBar();
        }

        @Override
        public void enter() {
            mMaintView.setVisibility(View.GONE);
            mRetrieveLayout.setVisibility(View.VISIBLE);
            mQuestionSpinner.setVisibility(View.GONE);
            fingerFaceArea.setVisibility(View.GONE);
            mQuestionLabel.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.pass_answer_tip).setVisibility(View.GONE);
            mAnswerEditText.setText(null);
            mAnswerEditText.requestFocus();
            AppUtils.showSoftInput(mContext, mAnswerEditText);
            releaseFingerprint();
        }

        @Override
        public State next() {
            State state = this;

            // The layouts are switched back before checking; on failure this state is returned and
            // enter() shows the answer screen again with an empty field.
            mMaintView.setVisibility(View.VISIBLE);
            mRetrieveLayout.setVisibility(View.GONE);

            String answer = mAnswerEditText.getText().toString();
            if (PrivacyFacade.checkRetrieveAnswer(answer)) {
                PrivateKey privateKey = mPrivacySQLiteOpenHelper.getRetrievePrivacyKey(answer);
                // Both the answer check and recovering the private key with it must succeed; then
                // the key is installed, monitoring starts, mRetrieveCheckOk is set and a new
                // password is chosen.
                if (privateKey != null) {
                    PrivacyFacade.setPrivateKey(privateKey);
                    PrivacyFacade.startMonitor();
                    mRetrieveCheckOk = true;
                    return new PasswordTypeSelectState();
                }
            }
            Toast.makeText(mContext, R.string.security_answer_error, Toast.LENGTH_SHORT).show();
            // Example: the fifth wrong answer stores the time and moves to MoreErrorState.
            mErrorTime++;
            if (mErrorTime >= 5) {
                PrivacyModel.getInstance().setErrorLoginTime(
                        new Date());
                state = new MoreErrorState();
            }
            return state;
        }
    }

    /**
     * Any stored question, built-in or custom, counts.
     */
    private boolean questionExist() {
        String question = getQuestion();
        return !TextUtils.isEmpty(question);
    }

    /**
     * Waiting screen after five failures: every input view is hidden and the first
     * checkTimerIsOver poll is posted after 50 ms; next() ends the flow if called.
     */
    private class MoreErrorState extends State {
        @Override
        public void enter() {
            setFingerFaceVisibility(View.GONE);
            mBottomTipTxt.setVisibility(View.GONE);
            confirmEditTextLayout.setVisibility(View.GONE);
            patternViewAdapter.setInStealthMode(!PrivacyFacade.getPatternShowTrack());
            mSubmitBtn.setVisibility(View.GONE);
            mMaintView.setVisibility(View.GONE);
            mForgetPassword.setVisibility(View.GONE);
            // 超过5次，显示等待界面
            mMoreErrorView.setVisibility(View.VISIBLE);
            simpleMainLayout.setVisibility(View.GONE);
            mSimpleTextKeyboardUtil.clearPwdEditText(true);
            // Each poll reschedules itself until the wait is over, then replaces this state with a
            // check state.
            mHandler.sendEmptyMessageDelayed(MORE_ERROR_TIMER_30S, 50L);
        }

        @Override
        public State next() {
            return null;
        }
    }

    /**
     * First entry of a new real password; text passwords are confirmed on this same screen,
     * pattern and simple text in ConfirmPasswordState.
     */
    private class SetPasswordStateV4 extends PasswordState {

        SetPasswordStateV4() {
            super(0, R.string.next);
            newPasswordType = mPasswordType;
            if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                mPasswordLableRes = R.string.set_pattern;
            } else if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
                mPasswordLableRes = R.string.set_simple_password_inf;
            } else {
                mPasswordLableRes = R.string.set_password;
            }
        }


        @Override
        public void enter() {
            super.enter();

            mForgetPassword.setVisibility(View.GONE);

            // Fingerprint monitoring is stopped outright while a new password is set, and the flag
            // marks it released.
            PrivacyFingerprintManager.getInstance().stopFingerPrintMonitor();
            hasReleseFingerService = true;
            setFingerFaceVisibility(View.GONE);
            mSubmitBtn.setVisibility(View.GONE);
            simpleMainLayout.setVisibility(View.GONE);

            // Text entry uses two fields and, outside reset, the security question and answer on
            // the same screen.
            if (mPasswordType == PrivacyFacade.TYPE_TEXT) {
                findViewById(R.id.pass_lbl_layout).setVisibility(View.GONE);
                mBottomTipTxt.setVisibility(View.GONE);
                initPasswordBottomBar();
                bottomLayout.setVisibility(View.VISIBLE);
                confirmEditTextLayout.setVisibility(View.VISIBLE);
                mPasswordConfirm.setText("");
                mPasswordEditText.setText("");
                mPasswordEditText.setHint(getString(R.string.password_limits));
                passEditTextLayout.getTitleView().setText(getString(R.string.first_time_login));
                Log.d(TAG,"SetPasswordStateV4 = " + mEnterType);
                if (mEnterType != EnterType.RESET_PASSWORD) {
                    mRetrieveLayout.setVisibility(View.VISIBLE);
                    mQuestionLabel.setText(R.string.question);
                    findViewById(R.id.pass_answer_tip).setVisibility(View.VISIBLE);
                    initQuestionSpinner(null);
                    mQuestionSpinner.setVisibility(View.VISIBLE);
                }
            } else if(mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT){
                mSimpleTextKeyboardUtil.clearPwdEditText(true);
                // Any of these cases means a first password is being entered, so the bottom tip
                // and main view are hidden and the set_simple_password_inf prompt is used.
                if (!mPrivacySQLiteOpenHelper.isRSAKeyPairExist() // 隐私空间首次安装
                        || mEnterType == EnterType.FORGET_PASSWORD // 隐私空间忘记密码，需输入一次新密码
                        || mIsForgetPwdFlag // 隐私空间登录忘记密码，需输入一次新密码
                        || isResetByPush
                ) {
                    mBottomTipTxt.setVisibility(View.GONE);
                    mPasswordLableRes = R.string.set_simple_password_inf;
                    mMaintView.setVisibility(View.GONE);
                    setFaceLayoutVisibility(View.INVISIBLE);
                }
                mPasswordLable.setVisibility(View.GONE);
                mMoreErrorView.setVisibility(View.GONE);
                mRetrieveLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                simpleMainLayout.setVisibility(View.VISIBLE);
                mSimpleTextMsgTxt.setText(getString(mPasswordLableRes));
                mSimpleTextForgetPwdTxt.setVisibility(View.INVISIBLE);
            } else {
                // Pattern entry offers the bottom tip to switch to a numeric password, except
                // during reset.
                findViewById(R.id.pass_lbl_layout).setVisibility(View.VISIBLE);
                if (mEnterType != EnterType.RESET_PASSWORD) {
                    mBottomTipTxt.setText(R.string.set_simple_word_password);
                    mBottomTipTxt.setVisibility(View.VISIBLE);
                    // Using the string id as the view id routes a tap through handleClickEvent's
                    // set_simple_word_password case.
                    mBottomTipTxt.setId(R.string.set_simple_word_password);
                    mBottomTipTxt.setOnClickListener(PasswordSetting.this);
                }
                bottomLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public State next() {
            State state = this;
            // A toggled type only updates the remembered type; returning this re-enters the step
            // with the new layout.
            if (newPasswordType != mPasswordType) {
                newPasswordType = mPasswordType;
            } else {
                mPassword = getPassword();
                // A new password equal to the disguise password is refused and the step stays.
                if (PrivacyFacade.hasDisguisePassword()
                        && PrivacyFacade.checkDisguise(mPassword)) {
                    if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                        Toast.makeText(mContext, R.string.real_pattern_same_as_disguise,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.real_password_same_as_disguise,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mPasswordType == PrivacyFacade.TYPE_TEXT) { // 密码类型
                        String confirmPassword = mPasswordConfirm.getText().toString();
                        // Text passwords are compared with the confirm field here: first creation
                        // goes to key-pair creation; an existing space changes the password,
                        // clears the lockout, opens the target and ends.
                        if (confirmPassword.equals(mPassword)) {
                            if (!mPrivacySQLiteOpenHelper.isRSAKeyPairExist()) { //是第一次创建隐私空间
                                PrivacyFacade.setOldPassword(confirmPassword);
                                saveFingerprintPassword(confirmPassword);
                                isNeedBackupPassword = true;
                                return new InitPasswordState();
                            } else { // 是重置密码而不是创建隐私空间
                                if (PrivacyHelper.changePassword(confirmPassword, mPasswordType)) { //修改密码
	                            	isNeedBackupPassword = true;
                                    saveFingerprintPassword(confirmPassword);
                                    mHandler.removeMessages(MORE_ERROR_TIMER_30S);
                                    PrivacyModel.getInstance().setErrorLoginTime(null);
                                    PrivacyFacade.notifyBackProgress(true);
                                    setResult(Activity.RESULT_OK);
                                    startPrivacyTarget();
                                    return null;
                                } else {
                                    Toast.makeText(mContext, R.string.change_password_fail,
                                            Toast.LENGTH_SHORT).show();
                                    bottomLayout.setVisibility(View.GONE);
                                }
                            }
                        } else { //两次密码不同
                            Toast.makeText(mContext, R.string.password_not_same, Toast.LENGTH_SHORT).show();
                        }
                        // A mismatch or failed change restarts with a fresh set step, which clears
                        // both fields.
                        state = new SetPasswordStateV4();
                    } else if(mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) { //数字密码
                        state = new ConfirmPasswordState();
                    } else { //图案密码
                        state = new ConfirmPasswordState();
                    }
                }
            }
            return state;
        }

    }

    /**
     * Shared base for input steps: holds the prompt and submit string ids and the type the step
     * was built for, which set and confirm steps compare with mPasswordType to detect a toggle.
     */
    private abstract class PasswordState extends State {
        private int mSubmitBtnRes;
        protected int mPasswordLableRes;
        protected int newPasswordType = -1;

        /**
         * Subclasses pass 0 here and set mPasswordLableRes in their own constructors.
         */
        PasswordState(int passwordLableRes, int submitBtnRes) {
            mPasswordLableRes = passwordLableRes;
            mSubmitBtnRes = submitBtnRes;
            newPasswordType = mPasswordType;
            mPasswordLable2.setVisibility(View.GONE);
        }

        /**
         * Shows the submit button with its text, then the widget for mPasswordType: pattern view
         * with submit disabled and stealth off, a cleared numeric entry, or the text field titled
         * with the prompt. Subclasses hide what they do not need after calling this.
         */
        @Override
        public void enter() {
            mSubmitBtn.setText(mSubmitBtnRes);
            mSubmitBtn.setVisibility(View.VISIBLE);

            if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                mPasswordLable.setText(mPasswordLableRes);
                mPasswordLable.setVisibility(View.VISIBLE);
                passEditTextLayout.setVisibility(View.GONE);
                passEditTextLayout.setOnClickListener(null);
                mLockPatternView.setVisibility(View.VISIBLE);
                mSubmitBtn.setEnabled(false);
                patternViewAdapter.setInStealthMode(false);
            } else if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
                mSimpleTextKeyboardUtil.clearPwdEditText(true);
            } else {
                mPasswordLable.setVisibility(View.GONE);
                passEditTextLayout.setVisibility(View.VISIBLE);
                mLockPatternView.setVisibility(View.GONE);
                mPasswordEditText.setText("");
                mPasswordEditText.setHint(R.string.password_limits);
                passEditTextLayout.getTitleView().setText(mPasswordLableRes);
            }
        }
    }

    /**
     * First entry of the disguise password, which must differ from the real one.
     */
    private class SetDisguisePasswordState extends PasswordState {

        SetDisguisePasswordState() {
            super(0, R.string.next);
            if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                mPasswordLableRes = R.string.set_disguise_pattern;
            } else {
                mPasswordLableRes = R.string.set_disguise_password;
            }
            // The prompt is chosen from mPasswordType before it is replaced by the stored
            // real-password type, so the disguise is entered in the same form as the real
            // password.
            mPasswordType = PrivacyFacade.getOldPasswordType();
        }

        @Override
        public void enter() {
            super.enter();
            mSubmitBtn.setVisibility(View.GONE);
            if (mPasswordType == PrivacyFacade.TYPE_TEXT) {
                mPasswordLable.setVisibility(View.GONE);
                findViewById(R.id.pass_lbl_layout).setVisibility(View.GONE);
                confirmEditTextLayout.setVisibility(View.VISIBLE);
                mPasswordConfirm.setText("");
                mBottomTipTxt.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                mAnswerEditText.setVisibility(View.GONE);
                initPasswordBottomBar();
                mPasswordEditText.requestFocus();

                passEditTextLayout.getTitleView().setText(
                        getString(R.string.set_disguise_password));
                mPasswordEditText.setHint(getString(
                        R.string.password_limits));
                AppUtils.showSoftInput(mContext,mPasswordEditText);

            } else if(mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT){
                mMaintView.setVisibility(View.GONE);
                mSimpleTextKeyboardUtil.clearPwdEditText(true);
                mMoreErrorView.setVisibility(View.GONE);
                mRetrieveLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                simpleMainLayout.setVisibility(View.VISIBLE);
                mSimpleTextMsgTxt.setText(getString(R.string.set_disguise_password));
                // 忘记密码不可见
                mSimpleTextForgetPwdTxt.setVisibility(View.INVISIBLE);
                setFaceLayoutVisibility(View.INVISIBLE);
            }
            setFingerFaceVisibility(View.GONE);
        }

        @Override
        public State next() {
            State state = this;
            String password = getPassword();
            // A disguise equal to the real password is refused and the step stays.
            if (PrivacyFacade.checkPrivacyPassword(password)) {
                if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                    Toast.makeText(mContext, R.string.disguise_pattern_same_as_real,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.disguise_password_same_as_real,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // Pattern and simple text confirm in a separate step; text is confirmed against
                // the second field here.
                mPassword = password;
                if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                    state = new ConfirmDisguisePasswordState();
                } else if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT){
                    state = new ConfirmDisguisePasswordState();
                } else {
                    String confirmPassword = mPasswordConfirm.getText().toString();
                    Log.d(TAG, "mPasswordType--->" + mPasswordType + "  PrivacyFacade.getOldPasswordType()" + PrivacyFacade.getOldPasswordType());
                    // A type different from the stored one opens ResetDisguisePasswordDialog and
                    // ends this flow.
                    if (mPasswordType != PrivacyFacade.getOldPasswordType()) {
                        Intent intent = new Intent(mContext, ResetDisguisePasswordDialog.class);
                        StandardInterfaceUtils.startActivitySafe(mContext,intent);
                        state = null;
                    } else if (confirmPassword.equals(mPassword)) {
                        PrivacyFacade.setDisguisePassword(mPassword);
                        state = null;
                    } else {
                        if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                            Toast.makeText(mContext, R.string.pattern_not_same, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            if (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) {
                                AnimationUtils.startPwdShakeAniamtion(mContext,
                                        mSimpleTextKeyboardUtil.getPwdInputView());
                                excuteVibrator(120);
                            }
                            Toast.makeText(mContext, R.string.password_not_same, Toast.LENGTH_SHORT).show();
                        }
                        state = new SetDisguisePasswordState();
                    }
                }
            }
            return state;
        }

    }

    /**
     * Second entry of the disguise password, compared with mPassword from
     * SetDisguisePasswordState.
     */
    private class ConfirmDisguisePasswordState extends PasswordState {

        ConfirmDisguisePasswordState() {
            super(0, R.string.complete_lable);
            if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                mPasswordLableRes = R.string.confirm_pattern;
            } else {
                mPasswordLableRes = R.string.confirm_disguise_password;
            }
            // The numeric message view gets its prompt here, because PasswordState.enter sets only
            // the pattern and text prompts.
            mSimpleTextMsgTxt.setText(getString(mPasswordLableRes));
        }

        @Override
        public void enter() {
            super.enter();
            setFingerFaceVisibility(View.GONE);
            mSubmitBtn.setVisibility(View.GONE);
        }

        @Override
        public State next() {
            State state = null;
            String confirmPassword = getPassword();
            // A changed stored type opens the reset dialog and a match saves the disguise, both
            // ending the flow; a mismatch starts over.
            if (mPasswordType != PrivacyFacade.getOldPasswordType()) {
                Intent intent = new Intent(mContext, ResetDisguisePasswordDialog.class);
                StandardInterfaceUtils.startActivitySafe(mContext,intent);
            } else if ((confirmPassword != null) && confirmPassword.equals(mPassword)) {
                PrivacyFacade.setDisguisePassword(mPassword);
            } else {
                if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                    Toast.makeText(mContext, R.string.pattern_not_same, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.password_not_same, Toast.LENGTH_SHORT).show();
                }
                // 两次输入不一致，重新设置
                state = new SetDisguisePasswordState();
            }
            return state;
        }

    }

    private class ConfirmPasswordState extends PasswordState {

        ConfirmPasswordState() {
            super(0, R.string.complete_lable);
            newPasswordType = mPasswordType;
            if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                mPasswordLableRes = R.string.confirm_pattern;
            } else {
                mPasswordLableRes = R.string.confirm_password;
            }
            mSimpleTextMsgTxt.setText(getString(mPasswordLableRes));

        }

        @Override
        public void enter() {
            super.enter();
            mForgetPassword.setVisibility(View.GONE);
            mSimpleTextForgetPwdTxt.setVisibility(View.GONE);
            setFingerFaceVisibility(View.GONE);
            mBottomTipTxt.setVisibility(View.GONE);
            mSubmitBtn.setVisibility(View.GONE);
        }

        @Override
        public State next() {
            State state = null;
            // A toggled type goes back to the first-entry step.
            if (newPasswordType != mPasswordType) {
                newPasswordType = mPasswordType;
                state = new SetPasswordStateV4();
            } else {
                String confirmPassword = getPassword();
                if ((confirmPassword != null) && confirmPassword.equals(mPassword)) {
                    // For a push reset, privacy data other than files are cleared, then the new
                    // password is set up like a first use.
                    if (isResetByPush) {
                        mPrivacySQLiteOpenHelper.clearPrivacyDataExceptFile();
                        return toInitPassword(confirmPassword);
                    }
                    // No key pair yet: continue to the security question, then key creation.
                    if (!mPrivacySQLiteOpenHelper.isRSAKeyPairExist()) {
                        return toInitPassword(confirmPassword);
                    } else {
                        // Otherwise the password is changed in place, the lockout cleared, the
                        // target opened and the flow ends.
                        if (PrivacyHelper.changePassword(confirmPassword, mPasswordType)) {
                        	isNeedBackupPassword = true;
                            saveFingerprintPassword(confirmPassword);
                            mHandler.removeMessages(MORE_ERROR_TIMER_30S);
                            PrivacyModel.getInstance().setErrorLoginTime(null);
                            PrivacyFacade.notifyBackProgress(true);
                            setResult(Activity.RESULT_OK);
                            startPrivacyTarget();
                            return null;
                        } else {
                            Toast.makeText(mContext, R.string.change_password_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                        Toast.makeText(mContext, R.string.pattern_not_same, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(mContext, R.string.password_not_same, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                // A mismatch or failed change starts again from the first entry.
                state = new SetPasswordStateV4();
            }
            return state;
        }

    }

    /**
     * Set step that sends the second entry of any type to ConfirmPasswordState; its own
     * newPasswordType field shadows the one in PasswordState.
     */
    @Deprecated
    private class SetPasswordState extends PasswordState {
        private int newPasswordType = -1;

        SetPasswordState() {
            super(0, R.string.next);
            newPasswordType = mPasswordType;
            if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                mPasswordLableRes = R.string.set_pattern;
            } else {
                mPasswordLableRes = R.string.set_password;
            }
        }

        @Override
        public void enter() {
            super.enter();
            if (mPasswordType == PrivacyFacade.TYPE_TEXT) {
                mPasswordEditText.requestFocus();
                AppUtils.showSoftInput(mContext, mPasswordEditText);
                mBottomTipTxt.setText(R.string.set_pattern_password);
            }
            else
            {
            	mBottomTipTxt.setText(R.string.set_simple_word_password);
            }

            mBottomTipTxt.setVisibility(View.VISIBLE);
            mBottomTipTxt.setOnClickListener(PasswordSetting.this);
            mFingerPrintCheckTipTextView.setVisibility(View.GONE);
            setFaceLayoutVisibility(View.INVISIBLE);
        }

        @Override
        public State next() {
            State state = this;
            mPassword = getPassword();
            if (PrivacyFacade.hasDisguisePassword()
                    && PrivacyFacade.checkDisguise(mPassword)) {
                if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                    Toast.makeText(mContext, R.string.real_pattern_same_as_disguise,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.real_password_same_as_disguise,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                if (newPasswordType != mPasswordType) {
                    newPasswordType = mPasswordType;
                } else {
                    state = new ConfirmPasswordState();
                }
            }
            return state;

        }

    }

    /**
     * Returns a waiting state while less than errWaitTime has passed since the stored failure
     * time, else null.
     */
    private State getErrorState() {
        final Date date = PrivacyModel.getInstance().getErrorLoginTime();
        if (date != null) {
            long loginTimer = date.getTime();
            long timerOffSet = Math.abs(System.currentTimeMillis() - loginTimer);
            if (timerOffSet < errWaitTime) {
                return new MoreErrorState();
            }
        }
        return null;
    }

    /**
     * Dialog for a custom question, closable only by its buttons; every path rebuilds the spinner,
     * which resets its selection to the first item.
     */
    protected void createNewQuestionDlg() {
        View addContactView = LayoutInflater.from(this).inflate(
                R.layout.privacy_add_question_dlg, null);
        final EditTextZTE editQuestion = (EditTextZTE) addContactView
                .findViewById(R.id.et_question);
        editQuestion.requestFocus();
        int themeColor = ThemeUtils.getCurrentThemeColor();
        editQuestion.SetColor(themeColor);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.add_question));
        dialogBuilder.setView(addContactView);
        dialogBuilder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Blank input shows add_question_null; otherwise the question is saved through
                // PrivacyHelper with the current stored question, if any, and placed first in the
                // rebuilt list.
                String question = editQuestion.getText().toString().trim();
                if (!StringUtils.hasText(question)) {
                    initQuestionSpinner(null);
                    Toast.makeText(PasswordSetting.this,
                            getString(R.string.add_question_null), 2000).show();
                } else {
                    if (questionExist()) {
                        PrivacyHelper.setNewQuestion(question, getQuestion());
                    } else {
                        PrivacyHelper.setNewQuestion(question, null);
                    }

                    initQuestionSpinner(question);
                }
                AppUtils.hideInputMethod(PasswordSetting.this, editQuestion);
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                initQuestionSpinner(null);
                AppUtils.hideInputMethod(PasswordSetting.this, editQuestion);
                dialog.dismiss();
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
        // The keyboard is opened after the dialog is shown.
        AppUtils.showInputMethod(this, editQuestion);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Backs up the password when this session set or changed it.
        if(isNeedBackupPassword){
        	PrivacyFacade.backupPrivacyPassword();
        }
        if (fingerUnlockHandler != null) {
            fingerUnlockHandler.removeMessages(MSG_TIMEER);
        }
        mHandler.removeMessages(FP_APPLY_FRON_ONRESUM);
        // The fingerprint tip is cleared unless a lockout is still running, so its countdown text
        // survives.
        if (!isFingerErrorTimeOver()) {
            setFPcheckTipText(""); // when exit ,clear the content.
        }
        releaseFingerprint();
        // Backup and restore checks and the reset flow end when the screen is paused; they must be
        // started again.
        if (mCurState instanceof BackupCheckPasswordState || mCurState instanceof RestoreCheckPasswordState
                || mEnterType == EnterType.RESET_PASSWORD) {
            finish();
            Log.v(TAG, "onPause : finish");
        }
    }

    /**
     * Message code for clearing a shown pattern; error paths post it with a 1000 ms delay.
     */
    private static final int CLEAR_MSG = 0;

    /**
     * Decides whether fingerprint can run now and then starts it, shows a lockout countdown, or
     * hides the icon. Starting needs the sensor, the privacy or app-lock setting, a stored
     * fingerprint password, a released monitor and this activity in the foreground.
     */
    private void checkNeedFingerPrintMonitor() {
        if (PrivacyFacade.isScreenFingerProAndLandscape()) { // 全面屏手机横屏下，不初始化指纹服务
            PrivacyFingerprintManager.getInstance().stopFingerPrintMonitor();
            Log.v(TAG, "screen finger landscape didnot support finger verify");
        } else {
            boolean canUseFf = canUseFinger();
            boolean isPasswordCanUsed = StringUtils.hasText(PrivacyHelper.getFingerPrintVerifyPassword());
            if (!isPasswordCanUsed) {
                Log.d(TAG, "finger password is null");
                canUseFf = false;
            }
            Log.d(TAG, "isDeviceWithFingerPrint = " + isDeviceWithFingerPrint
                    + " canUseFinger = " + canUseFf
                    + " hasReleseFingerService = " + hasReleseFingerService);
            if (isDeviceWithFingerPrint && canUseFf && hasReleseFingerService
                    && PrivacyFacade.isForegroundActivity()) {
                mVibrator = (Vibrator) getSystemService(
                        Context.VIBRATOR_SERVICE);
                if (isFingerErrorTimeOver()) {
                    PrivacyModel.getInstance().setFingerPrintRestSeconds(0);
                    PrivacyModel.getInstance().setFingerPrintErrorLoginTime(0L);
                    boolean enable;
                    if (isFromApplockActivity) {
                        // App-lock entries always request type 4; others use
                        // requestFingerPrintType.
                        enable = PrivacyFingerprintManager.getInstance().startFingerPrintMonitor(this, 4);
                    } else {
                        enable = PrivacyFingerprintManager.getInstance().startFingerPrintMonitor(
                                this, requestFingerPrintType);
                    }
                    needFingerPrintMonitor = enable;
                    Log.d(TAG, "needFingerPrintMonitor = " + enable);
                    if (enable) { // Fingerprint Check Tip
                        setFingerLayoutVisibility(View.VISIBLE);
                        hasReleseFingerService = false;
                        fingerImage.setImageResource(R.drawable.finger_print);
                    } else {
                        setFingerLayoutVisibility(View.GONE);
                    }
                } else { // 仍在指纹锁定时间内
                    setFingerLayoutVisibility(View.VISIBLE);
                    long currTimer = System.currentTimeMillis();
                    long errTimerRecord = PrivacyModel.getInstance()
                            .getFingerPrintErrorLoginTime();
                    // Still locked: the remaining seconds are 30 minus elapsed, e.g. a lockout 12
                    // s ago leaves 18; the monitor stays off, the icon shows off, and a one-second
                    // countdown starts.
                    int timerOffSet = (int) ((currTimer - errTimerRecord) / 1000L);

                    int timerLeft = 30 - timerOffSet;
                    PrivacyModel.getInstance().setFingerPrintRestSeconds(timerLeft);
                    Log.d(TAG, "start at " + timerOffSet + "seconds later!");
                    Log.d(TAG, "<30s finger release " + hashCode());
                    releaseFingerprint();
                    fingerImage.setImageResource(R.drawable.finger_print_off);
                    if (fingerUnlockHandler != null)
                        fingerUnlockHandler.removeMessages(MSG_TIMEER);
                    delayFingerLockSecond();
                }
            } else if (!canUseFf) { // 未开启指纹
                // Only a disabled setting or missing fingerprint password hides the icon here;
                // other unmet conditions leave it as is.
                setFingerLayoutVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until simpleTextPwdInputFinish or checkNeedFingerPrintMonitor has fetched the
     * Vibrator.
     */
    private void excuteVibrator(int time) {
        if (mVibrator != null) {
            mVibrator.vibrate(time);
        }
    }

    /**
     * Main-looper handler for fingerprint results and the lockout countdown; face success also
     * reaches it through unlock().
     */
    private Handler fingerUnlockHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FP_VERIFY_INNER_TIMES:
                    int toastStrResId = R.string.fingerprint_verify_err_try_again;
                    setFPcheckTipText(toastStrResId);
                    break;
                // Too many failures: a 30-second lockout is recorded with the current time and the
                // per-second countdown starts.
                case FP_VERIFY_OVER_TIMES:
				{
					String delayText = getString(R.string.fingerprint_verify_err_delay_time, 30);
					setFPcheckTipText(delayText);
					PrivacyModel.getInstance().setFingerPrintErrorLoginTime(System.currentTimeMillis());
					PrivacyModel.getInstance().setFingerPrintRestSeconds(30);
					delayFingerLockSecond();
				}
                    break;
                // The success flag makes the check steps use the stored fingerprint password.
                case FP_VERIFY_SUCCESS:
				{
					isFingerPrintVerify = true;

					 if ((mCurState instanceof CheckPasswordState)
							 || (mCurState instanceof RestoreCheckPasswordState)
							 || (mCurState instanceof BackupCheckPasswordState)) {
						nextState();
						 Log.i(TAG, "CheckPasswordState finger print verify success.");
					 } else if (mCurState instanceof MoreErrorState) {
						// During a lockout a fingerprint success is checked directly with the
						// stored password; on a match the target opens by request type (4 app
						// lock, 2 main privacy unless rechecking), the session is set up and the
						// activity finishes with RESULT_OK.
						Log.i(TAG, "MoreErrorState finger print verify success." + requestFingerPrintType);
						String password = getPassword();
						if (isFingerPrintVerify) { // 指纹验证成功时，使用保存的指纹验证密码
							password = PrivacyHelper.getFingerPrintVerifyPassword();
							Log.i(TAG, "handleCheckState password is null = " + StringUtils.hasText(password));
						}

						if (PrivacyFacade.checkPrivacyPassword(password)) {
							Log.i(TAG, "MoreErrorState check success.");
							if(requestFingerPrintType == 4){
								Intent intent = new Intent(mContext, AppLockActivity.class);
								StandardInterfaceUtils.startActivitySafe(mContext,intent);
							} else if(mEnterType!=EnterType.RECHECK &&
									requestFingerPrintType == 2){
								Intent intent = new Intent(mContext,
										MainPrivacyActivity.class);
								StandardInterfaceUtils.startActivitySafe(mContext,intent);
							}
							PrivacyFacade.startMonitor();
							PrivacyFacade.setOldPassword(password);
							PrivacyFacade.setPrivateKey(PrivacyFacade.getPrivacySQLiteOpenHelper().getPrivateKey());
							patternViewAdapter.clearPattern();
							setResult(Activity.RESULT_OK);
							finish();
						}
                    }
				}
                    break;
                case MSG_TIMEER:
				{
					PrivacyModel.getInstance().subFingerPrintRestSeconds();
					int fingerPrintLockTime = PrivacyModel.getInstance().getFingerPrintRestSeconds();

					Log.d(TAG," fingerPrintLockTime = "+fingerPrintLockTime);

					// Counts down once a second; when the remaining seconds read back negative the
					// monitor restarts.
					if (fingerPrintLockTime >= 0) {
						delayFingerLockSecond();
					} else {
						reStartFingerPrint();
					}
				}
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pending lockout polls and delayed finishes are dropped; app-lock entries on framework app
     * lock then hand control back through handleDealAppLockToApp.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeMessages(MORE_ERROR_TIMER_30S);
        mHandler.removeMessages(FINISH_MYSELF);
        PrivacyModel.getInstance().clearAppLockInfo();
        super.onDestroy();
        if (isFromApplockActivity && PortFunction.isAppLockByFrameWork()) {
            PrivacyFacade.handleDealAppLockToApp();
        }
        Log.d(TAG, "isFromApplockActivity = " + isFromApplockActivity);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Fingerprint and face run only when a password exists and the entry is a check-type one;
        // set, backup, restore, retrieve, forget and outside-setup flows skip them.
        if ((PrivacyFacade.getPrivacySQLiteOpenHelper().isRSAKeyPairExist())
                &&(
				mEnterType != EnterType.FORGET_PASSWORD
				&&(!(mEnterType == EnterType.SET_DISGUISE_PASSWORD))
						&& (!(mEnterType == EnterType.BACKUP_CHECK))
						&& (!(mEnterType == EnterType.RESTORE_CHECK))
						&& (!(mEnterType == EnterType.RETRIEVE_SET))
						&& (!"com.talletia.heartyservice.intent.action.ACTION_PRIVACY_SET_FROM_OUTTER".equals(getIntent().getAction()))
		)
				) // 已存在隐私空间密码才走指纹逻辑
		{
            Log.d(TAG, "onResume: mEnterType = " + mEnterType + ", mCurState = " + mCurState);
            Log.d(TAG, "onWindowFocusChanged  hasFocus=" + hasFocus);
            // On focus gain with isErrTimeOver() true, set and confirm steps turn fingerprint and
            // face off; other steps, outside multi-window mode, show the area, start fingerprint
            // and start face verification when allowed.
            if (hasFocus && PrivacyModel.getInstance().isErrTimeOver()) {
                if (StringUtils.isObjNotNull(mCurState) && ((mCurState instanceof SetPasswordStateV4) || (mCurState instanceof ConfirmPasswordState))) {
                    // 设置密码时不使用指纹和人脸
                    setFingerLayoutVisibility(View.GONE);
                    releaseFingerprint();
                    setFaceLayoutVisibility(View.GONE);
                    cancelFaceVerify(false);
                } else {
                    if (!PasswordSetting.this.isInMultiWindowMode()) {
                        setFingerFaceVisibility(View.VISIBLE);
                        checkNeedFingerPrintMonitor();

                        if (isHasCancelFaceService && !PrivacyModel.getInstance().getIsInAuthenticate()) {
                            getTipTextView().setText(getPassTipId());
                            startFaceVerify(true);
                            modifyFaceButton(false);
                        }
                    }
                }
            } else {
                // Losing focus, or a false isErrTimeOver(), stops both.
                releaseFingerprint();
                cancelFaceVerify(false);
            }
            super.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Fingerprint failure callback: vibrates 60 ms, then posts a retry tip or, once the manager's
     * error count reaches FINGERPRINT_ERR_MAX_TIMES, stops the monitor, shows the off icon and
     * posts the lockout message.
     */
    @Override
    public void reportFailedAttempt() {
        excuteVibrator(60);
        int mFingerPrintErrorTime = PrivacyFingerprintManager.getInstance().getErrorTimes();
        int what = FP_VERIFY_INNER_TIMES;
        if (mFingerPrintErrorTime >= PrivacyModel.FINGERPRINT_ERR_MAX_TIMES) {

            what = FP_VERIFY_OVER_TIMES;
			//释放指纹服务
            Log.d(TAG, "reportFailedAttempt finger release " + hashCode());
            releaseFingerprint();

            setFPcheckTipText(R.string.fingerprint_verify_err_delay_time_no_point);
            fingerImage.setImageResource(R.drawable.finger_print_off);

        }
        Message msg = Message.obtain();
        msg.what = what;
        fingerUnlockHandler.sendMessage(msg);
    }

    /**
     * One tick of the fingerprint countdown, posted 1000 ms ahead.
     */
    private void delayFingerLockSecond() {
        Message msg = Message.obtain();
        msg.what = MSG_TIMEER;
        fingerUnlockHandler.sendMessageDelayed(msg, 1000L);
    }

    /**
     * Also called for face success from mHandler; both go through FP_VERIFY_SUCCESS.
     */
    @Override
    public void unlock() { // 指纹验证成功
        Log.d(TAG, "unlock mCurState=" + mCurState);
        fingerUnlockHandler.sendEmptyMessage(FP_VERIFY_SUCCESS);
    }

    private void modifyFaceButton(boolean status) {
        modifyFaceBtnStatus(status, abFaceButton, getTipTextView());
    }

    /**
     * Prompts and face messages go to the numeric message view for simple text, otherwise to the
     * main label.
     */
    private TextView getTipTextView() {
        return (mPasswordType == PrivacyFacade.TYPE_SIMPLE_TEXT) ? mSimpleTextMsgTxt : mPasswordLable;
    }

    /**
     * Why the screen was opened, set once in onCreate; it decides the first step, back handling,
     * fingerprint use and what a successful check does.
     */
    private enum EnterType {
        LOGIN,
        RESET_PASSWORD,
        RECHECK,
        SET_DISGUISE_PASSWORD,
        BACKUP_CHECK,
        RESTORE_CHECK,
        RETRIEVE_SET,
        CANCEL_APPLOCK,
        FORGET_PASSWORD
    }
}
