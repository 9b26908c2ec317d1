/*
 * Runs a numeric-password unlock screen for a locked app package, hosted as a fragment.
 * onCreateView inflates the layout for the current orientation, then wires the views and builds
 * the callback. Once the fixed-length input view is full, a text watcher captures the text and
 * posts two delayed messages to a main-looper handler: the nextState check after 60 ms and a field
 * clear after 300 ms. nextState validates through handleCheckState, counts failures in the
 * inherited mErrorTime and, at five, shows the lockout view and starts the timer message.
 * onDestroy drops all pending messages so that no queued step runs after the fragment is
 * destroyed.
 */
package com.talletia.heartyservice.privacy;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.AnimationUtils;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.util.Date;

/**
 * 简约模式输入界面
 */
public class ZTEPrivacySimTextLoginFragment extends ZTEAppLockFragment {
    private static final String TAG = "PrivacyCommTag";
    /**
     * Base value for the private message codes; each following code is one higher, so every case
     * in handleMessage is distinct.
     */
    private static final int ZTE_SIMPLE_TEXT_UNLOCK = 401972;
    private static final int MORE_ERROR_TIMER_30S = ZTE_SIMPLE_TEXT_UNLOCK + 1;
    private static final int SIMPLE_TEXT_MSG_CLEAR_PWD = MORE_ERROR_TIMER_30S + 1;
    private static final int SIMPLE_TEXT_DELAY_IN_NEXT_STATE = SIMPLE_TEXT_MSG_CLEAR_PWD + 1;
    private static final int FINGER_FAILED = SIMPLE_TEXT_DELAY_IN_NEXT_STATE + 1;

    /**
     * Entry container found in the inflated view; hidden during lockout and shown again by
     * initOtherCheckPassword.
     */
    private View mSimpleTextLayout;
    private PrivacyPayPwdInputView mSimpleTextPayPwdInput;
    private TextView mSimpleTextMsgTxt;
    /**
     * Connects the keyboard view to the input view and keeps the password captured when the input
     * filled.
     */
    private KeyboardUtil mSimpleTextKeyboardUtil;
    /**
     * Built on the first initCallBack call and reused afterwards; the watcher and the handler call
     * it directly.
     */
    private AppLockDialogCallback mAppLockDialogCallback = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId;

        // Orientation picks between the portrait and landscape layouts.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutId = R.layout.app_unlock_simple_text_layout;
        } else {
            layoutId = R.layout.app_unlock_simple_text_layout_land;
        }
        View rootView = inflater.inflate(layoutId, container, false);
        // Views are wired before the callback is built; the watcher only uses the callback once
        // later input fills the field.
        initDialog(rootView);
        initCallBack(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clearing every queued message stops a pending check, clear or lockout timer from
        // touching views after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The callback is built only once, but it is registered with the base class on every call. The
     * action bar lookups use baseLayout, which initDialog sets from the latest view.
     */
    private void initCallBack(View rootView) {
        if (!StringUtils.isObjNotNull(mAppLockDialogCallback)) {
            mAppLockDialogCallback = new ZTEAppLockFragment.AppLockDialogCallback() {
                @Override
                public String getPassword() {
                    return mSimpleTextKeyboardUtil.getEditText();
                }

                @Override
                public void nextState() {
                    // Each failure increments the error count, and the prompt shows 5 minus it:
                    // after two failures it reads 3, after five it reads 0 alongside the lockout
                    // view.
                    boolean result = handleCheckState();
                    if (!result) {
                        mErrorTime++;
                        // The fifth failure records the lockout time, switches to the lockout view
                        // and releases the fingerprint.
                        if (mErrorTime >= 5) {
                            PrivacyModel.getInstance().setErrorLoginTime(new Date());
                            moreErrorTime();
                            releaseFinger();
                        }
                        mSimpleTextMsgTxt.setText(appContext.getString(R.string.password_error1, 5 - mErrorTime));
                    } else {
                        // A correct password marks the screen unlocked and then dismisses it.
                        hasUnlocked = true;
                        dismiss();
                    }
                }

                @Override
                public void moreErrorTime() {
                    baseLayout.findViewById(R.id.actionbar_layout).setVisibility(View.GONE);
                    fingerFaceArea.setVisibility(View.GONE);
                    mSimpleTextLayout.setVisibility(View.GONE);
                    // INVISIBLE keeps the ad area's space while it is hidden.
                    adLayout.setVisibility(View.INVISIBLE);
                    mMoreErrorView.setVisibility(View.VISIBLE);
                    // The timer check runs 50 ms later on this fragment's handler, so onDestroy
                    // can cancel it.
                    mHandler.sendEmptyMessageDelayed(MORE_ERROR_TIMER_30S, 50);
                }

                @Override
                public void initOtherCheckPassword() {
                    mSimpleTextMsgTxt.setText(R.string.input_password);
                    // Resets to typed-password checking and restores the views that moreErrorTime
                    // hid.
                    isFingerPrintVerify = false;
                    fingerFaceArea.setVisibility(View.VISIBLE);
                    mMoreErrorView.setVisibility(View.GONE);
                    adLayout.setVisibility(View.VISIBLE);
                    mSimpleTextLayout.setVisibility(View.VISIBLE);
                    mSimpleTextMsgTxt.setVisibility(View.VISIBLE);
                    // With earlier failures the prompt shows the remaining attempts instead of the
                    // plain hint.
                    if (mErrorTime > 0) {
                        mSimpleTextMsgTxt.setText(
                                appContext.getString(R.string.password_error1,
                                        5 - mErrorTime));
                    }
                    baseLayout.findViewById(R.id.actionbar_layout).setVisibility(View.VISIBLE);
                }

                @Override
                public void fingerUnlockSuccess() {

                }

                @Override
                public void fingeUnlockFailed() {

                }

                @Override
                public void setMsgTitleStr(String titleStr) {
                    mSimpleTextMsgTxt.setText(titleStr);
                }
            };
        }
        setCallBack(mAppLockDialogCallback);
    }

    @Override
    protected void initDialog(View rootView) {
        // The base setup runs first, then the entry views are looked up in the same root view.
        super.initDialog(rootView);

        mSimpleTextLayout = rootView.findViewById(R.id.app_unlock_login_layout);

        mSimpleTextPayPwdInput = (PrivacyPayPwdInputView) rootView.findViewById(R.id.main_privacy_pwd_input);
        mSimpleTextPayPwdInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the input passes keyboard handling to the base handler.
                getBaseHandler().sendEmptyMessage(ON_KEY_BOARD_ACTION);
            }
        });
        mSimpleTextPayPwdInput.setChangeActiveBorderColor(false);

        mSimpleTextMsgTxt = (TextView) rootView.findViewById(R.id.main_privacy_pwd_msg);
        // The keyboard length limit equals the input view's maximum count, which the watcher uses
        // as the completion point.
        mSimpleTextKeyboardUtil = new KeyboardUtil(appUnlockActivity,
                (PrivacyPwdKeyboardView) rootView.findViewById(R.id.main_privacy_pwd_keyboard_view), mSimpleTextPayPwdInput,
                mSimpleTextPayPwdInput.getMaxCount());
        mSimpleTextKeyboardUtil.addHandler(getBaseHandler());
        mSimpleTextKeyboardUtil.getPwdInputView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text cancels a face check in progress, re-enables the face button
                // and resets the prompt.
                int editTextLen = editable.toString().length();
                if (editTextLen > 0) {
                    cancelFaceVerify(true);
                    setFaceImageBtnEnable(true);
                    mSimpleTextMsgTxt.setText(R.string.input_password);
                }
                // At full length (with a maximum of 6, on the sixth digit), the text is copied
                // into the keyboard helper before the field is cleared at 300 ms, so the check at
                // 60 ms reads the captured value.
                if (editTextLen == mSimpleTextKeyboardUtil.getPwdInputView().getMaxCount()) {
                    mSimpleTextKeyboardUtil.setUserInputPwd(mAppLockDialogCallback.getPassword());
                    delayInNextState(60);
                    clearSimTxtPwd(300);
                }
            }
        });
    }

    /**
     * Posts a message on mHandler after the given number of milliseconds.
     */
    private void delayInNextState(int delayMillis) {
        Message msg = Message.obtain();
        msg.what = SIMPLE_TEXT_DELAY_IN_NEXT_STATE;
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    private void clearSimTxtPwd(int delayMillis) {
        Message msg = Message.obtain();
        msg.what = SIMPLE_TEXT_MSG_CLEAR_PWD;
        mHandler.sendMessageDelayed(msg, delayMillis);
    }

    private boolean handleCheckState() {
        boolean result = true;
        // Uses the password captured at full length, because the live field may already be empty.
        String password = mSimpleTextKeyboardUtil.getUserInputPwd();
        // In fingerprint mode the stored fingerprint password is checked instead; without one, the
        // field is cleared and the mode switched off, leaving the typed password.
        if (isFingerPrintVerify) {
            String fingerPwd = PrivacyHelper.getFingerPrintVerifyPassword();
            Log.i(TAG, "handleCheckState password is not null = " + StringUtils.hasText(fingerPwd));
            if (!StringUtils.hasText(fingerPwd)) {
                mSimpleTextKeyboardUtil.clearPwdEditText(true);
                isFingerPrintVerify = false;
            } else {
                password = fingerPwd;
            }
        }

        // A correct password removes the package's pending recheck, marks the package unlocked,
        // resets the fingerprint error time to 0, and stores the password for fingerprint use when
        // none is kept.
        if (PrivacyFacade.checkPrivacyPassword(password)) {
            Log.d(TAG, "applock success currentPackageName=" + currentPackageName);
            PrivacyModel.getInstance().getAppLockStrategy().removeReCheckMsg(currentPackageName);
            PrivacyFacade.addUnlockedPackage(currentPackageName);
            PrivacyModel.getInstance().setFingerPrintErrorLoginTime(0L);
            if (!StringUtils.hasText(PrivacyHelper.getFingerPrintVerifyPassword())) {
                Log.d(TAG, "Finger password reset!");
                PrivacyHelper.setFingerPrintVerifyPassword(password);
            }
        } else {
            // The count has not yet been incremented here, so shake and a 120 ms vibration run for
            // the first four failures only.
            if (mErrorTime < 4) {
                AnimationUtils.startPwdShakeAniamtion(appUnlockActivity,
                        mSimpleTextKeyboardUtil.getPwdInputView());
                excuteVibrator(120);
            }
            result = false;
        }
        return result;
    }

    /**
     * Bound to the main looper, so the delayed steps run on the UI thread whichever thread builds
     * the fragment.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MORE_ERROR_TIMER_30S:
                    checkTimerIsOver();
                    break;
                case SIMPLE_TEXT_MSG_CLEAR_PWD:
                    mSimpleTextKeyboardUtil.clearPwdEditText(false);
                    break;
                case SIMPLE_TEXT_DELAY_IN_NEXT_STATE:
                    mAppLockDialogCallback.nextState();
                    break;
                // Fills the input, shakes it and clears it after 150 ms.
                case FINGER_FAILED:
                    mSimpleTextKeyboardUtil.padingPwdEditText();
                    AnimationUtils.startPwdShakeAniamtion(appUnlockActivity,
                            mSimpleTextKeyboardUtil.getPwdInputView());
                    clearSimTxtPwd(150);
                    break;
                default:
                    break;
            }
        }
    };
}
