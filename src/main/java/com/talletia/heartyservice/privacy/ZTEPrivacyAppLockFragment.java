/*
 * Shows an unlock screen for a locked package that takes either a drawn pattern or a typed
 * password, chosen by mPasswordType, and dismisses itself once the input is accepted. onCreateView
 * inflates a portrait or landscape layout, initDialog binds the views and the pattern adapter, and
 * initCallBack registers one AppLockDialogCallback with the base fragment. Both the submit button
 * and handleCheckSuccess end in nextState, which checks the input through handleCheckState and
 * PrivacyFacade.checkPrivacyPassword. Failures are counted in mErrorTime, and the fifth switches
 * to a lockout view. A main-looper handler clears the drawn pattern one second after a failure and
 * drives the lockout countdown.
 */
package com.talletia.heartyservice.privacy;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.EditTextLayout;
import com.talletia.heartyservice.common.ui.LockPatternViewAdapter;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.util.Date;

public class ZTEPrivacyAppLockFragment extends ZTEAppLockFragment implements LockPatternViewAdapter.PatternCallback {
    private static final String TAG = "AppLockTag";
    /**
     * Message codes for mHandler: CLEAR_MSG wipes the drawn pattern after a failed attempt, and
     * MORE_ERROR_TIMER_30S hands the lockout view to checkTimerIsOver.
     */
    private static final int CLEAR_MSG = 1;
    private static final int MORE_ERROR_TIMER_30S = 2;

    private AppLockDialogCallback mAppLockDialogCallback = null;
    private View mLockPatternView;
    private LockPatternViewAdapter mPatternViewAdapter;
    private Button mSubmitBtn;
    private View mLoginView;
    private TextView mPasswordLable;
    private TextView mPasswordLable2;
    private EditTextLayout mPassEditTextLayout;
    private EditText mPasswordEditText;

    /**
     * String resource most recently chosen for the prompt label; each branch that changes the
     * prompt assigns it before using it.
     */
    private int mPasswordLableRes;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Drops every pending message so that a delayed pattern clear or countdown tick does not reach
     * this fragment's views after it is destroyed.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Orientation is read once at creation. initDialog must run before initCallBack because the
     * callback's methods and the submit listener read the view fields it assigns.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int rootLayout;
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootLayout = R.layout.app_unlock_layout;
        } else {//ORIENTATION_LANDSCAPE
            rootLayout = R.layout.app_unlock_layout_land;
        }
        View root = inflater.inflate(rootLayout, container, false);
        initDialog(root);
        initCallBack(root);
        return root;
    }

    //对话框里的回调
    private void initCallBack(final View root) {
        // The callback is built only while the field is still null, so a recreated view reuses the
        // same instance. It reads the view fields at call time, so it picks up whatever initDialog
        // bound last, and it is registered with the base class on every call.
        if (!StringUtils.isObjNotNull(mAppLockDialogCallback)) {
            mAppLockDialogCallback = new ZTEAppLockFragment.AppLockDialogCallback() {

                // Pattern mode returns the adapter's string form of the drawn pattern; any other
                // type returns the edit text contents.
                @Override
                public String getPassword() {
                    // 1: 图案密码
                    return mPasswordType == PrivacyFacade.TYPE_PATTERN ? mPatternViewAdapter.patternToString() : mPasswordEditText.getText().toString();
                }

                // Each failure raises mErrorTime. For example, after the second failure the label
                // shows 5 - 2 = 3 attempts left, while the fifth failure stores the lockout start
                // time and switches to the lockout view instead. In text mode the second label is
                // updated after that branch as well, so on the fifth failure it shows 0. The
                // pattern is shown in error mode and cleared one second later by CLEAR_MSG.
                @Override
                public void nextState() {
                    boolean pass = handleCheckState();
                    if (!pass) {
                        mErrorTime++;
                        if (mErrorTime >= 5) {
                            PrivacyModel.getInstance().setErrorLoginTime(new Date());//记录时间
                            mPatternViewAdapter.clearPattern();
                            moreErrorTime();
                            releaseFinger();
                        } else {
                            mPasswordLable.setText(appContext.getString(R.string.pattern_error1, 5 - mErrorTime));
                        }

                        if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                            mPasswordLableRes = R.string.pattern_error;
                        } else {
                            mPasswordLableRes = R.string.password_error;
                            mPasswordLable2.setVisibility(View.VISIBLE);
                            mPasswordLable2.setText(appContext.getString(R.string.password_error1, 5 - mErrorTime));
                        }
                        mPatternViewAdapter.setDisplayModeError();
                        mHandler.sendEmptyMessageDelayed(CLEAR_MSG, 1000);
                    } else {
                        hasUnlocked = true;
                        dismiss();
                    }
                }

                // Hides the input, the submit button, the fingerprint and face area and the action
                // bar, then shows the lockout view and starts the countdown with a first tick 50
                // ms later. The soft keyboard is hidden only when the password field is present
                // and visible.
                @Override
                public void moreErrorTime() {
                    //错误次数已超过
                    fingerFaceArea.setVisibility(View.GONE);
                    adLayout.setVisibility(View.INVISIBLE);
                    mPatternViewAdapter.setInStealthMode(!PrivacyFacade.getPatternShowTrack());
                    mSubmitBtn.setVisibility(View.GONE);
                    //错误次数已超过
                    mLoginView.setVisibility(View.GONE);
                    mMoreErrorView.setVisibility(View.VISIBLE);
                    //开始倒计时
                    mHandler.sendEmptyMessageDelayed(MORE_ERROR_TIMER_30S, 50);
                    if (mPasswordEditText != null && mPasswordEditText.getVisibility() == View.VISIBLE) {
                        AppUtils.hideInputMethod(appUnlockActivity, mPasswordEditText);
                    }
                    baseLayout.findViewById(R.id.actionbar_layout).setVisibility(View.GONE);
                }


                // Restores the normal input screen and turns fingerprint checking off, so
                // handleCheckState uses the typed or drawn input. The pattern branch hides the
                // submit button and reaches nextState through handleCheckSuccess instead. The text
                // branch clears the field and opens the keyboard only when needFingerPrintMonitor
                // is false. If earlier attempts failed, the remaining count is shown again.
                @Override
                public void initOtherCheckPassword() {
                    isFingerPrintVerify = false;
                    mSubmitBtn.setText(R.string.ok);
                    mSubmitBtn.setVisibility(View.VISIBLE);
                    adLayout.setVisibility(View.VISIBLE);
                    fingerFaceArea.setVisibility(View.VISIBLE);
                    mMoreErrorView.setVisibility(View.GONE);
                    mLoginView.setVisibility(View.VISIBLE);

                    if (isPatternPassword()) {
                        mPasswordLableRes = R.string.input_pattern;
                        mPasswordLable.setText(mPasswordLableRes);

                        mPassEditTextLayout.setVisibility(View.GONE);
                        mPassEditTextLayout.setOnClickListener(null);

                        mLockPatternView.setVisibility(View.VISIBLE);
                        mSubmitBtn.setEnabled(false);
                        mPatternViewAdapter.setInStealthMode(false);
                        mPatternViewAdapter.setInStealthMode(!PrivacyFacade.getPatternShowTrack());
                        mSubmitBtn.setVisibility(View.GONE);
                        mPasswordLable2.setVisibility(View.GONE);
                        mPasswordLable.setVisibility(View.VISIBLE);

                        if (mErrorTime > 0)
                            mPasswordLable.setText(appContext.getString(R.string.pattern_error1, 5 - mErrorTime));
                    } else if (mPasswordType == PrivacyFacade.TYPE_TEXT) {
                        mPasswordLableRes = R.string.input_pattern;

                        mPassEditTextLayout.setVisibility(View.VISIBLE);
                        mLockPatternView.setVisibility(View.GONE);
                        mPasswordEditText.setText("");
                        mPasswordEditText.setHint(R.string.password_limits);
                        mPassEditTextLayout.getTitleView().setText(mPasswordLableRes);
                        mPasswordLable.setVisibility(View.GONE);
                        mPasswordLable2.setVisibility(View.VISIBLE);
                        mPassEditTextLayout.getTitleView().setText(R.string.input_password);
                        if (mErrorTime > 0)
                            mPasswordLable2.setText(appContext.getString(R.string.password_error1, 5 - mErrorTime));
                        if (!needFingerPrintMonitor) {
                            AppUtils.showSoftInput(appUnlockActivity, mPasswordEditText);
                        }
                    }
                    baseLayout.findViewById(R.id.actionbar_layout).setVisibility(View.VISIBLE);

                }

                @Override
                public void fingerUnlockSuccess() {

                }

                @Override
                public void fingeUnlockFailed() {

                }

                // Text mode shows messages in the second label because the first one is hidden
                // there.
                @Override
                public void setMsgTitleStr(String str) {
                    if (mPasswordType == PrivacyFacade.TYPE_TEXT) {
                        mPasswordLable2.setText(str);
                    } else {
                        mPasswordLable.setText(str);
                    }
                }
            };
        }
        setCallBack(mAppLockDialogCallback);
    }

    @Override
    // 初始化界面控件
    protected void initDialog(View root) {
        super.initDialog(root);
        mLoginView = root.findViewById(R.id.app_unlock_login_layout);

        mPasswordLable = (TextView) root.findViewById(R.id.password_lbl);
        mPasswordLable2 = (TextView) root.findViewById(R.id.password_lbl2);

        mSubmitBtn = (Button) root.findViewById(R.id.login_btn);
        // Any drawn pattern is cleared first; in text mode getPassword reads the edit text, so
        // this does not change what is checked.
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPatternViewAdapter.clearPattern();
                mAppLockDialogCallback.nextState();
            }
        });

        mPassEditTextLayout = (EditTextLayout) root.findViewById(R.id.password_input_area);

        mPasswordEditText = (EditText) mPassEditTextLayout.findViewById(R.id.edit_input);
        // Every edit calls textInputStart, which acts only when the field is non-empty.
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                textInputStart();
            }
        });

        //初始化密码区
        mPatternViewAdapter = new LockPatternViewAdapter((ViewGroup) root.findViewById(R.id.container), R.id.pattern_view, R.id.lockPattern, this);
        mLockPatternView = mPatternViewAdapter.getShowView();
    }

    //检查当前的输入
    private boolean handleCheckState() {
        // In fingerprint mode the stored fingerprint password replaces the entered one. If none is
        // stored, the flag is turned off and the entered input, already read above, is checked
        // instead. On success the package is marked unlocked, its recheck message is removed, the
        // fingerprint error time is reset to 0, and the accepted password is stored as the
        // fingerprint password when none exists yet.
        String password = mAppLockDialogCallback.getPassword();
        Log.d(TAG, "handleCheckState isFingerPrintVerify=" + isFingerPrintVerify);
        if (isFingerPrintVerify) {//指纹验证
            String fingerPwd = PrivacyHelper.getFingerPrintVerifyPassword();
            Log.i(TAG, "handleCheckState password is not null = " + StringUtils.hasText(fingerPwd));
            if (!StringUtils.hasText(fingerPwd)) {
                mPatternViewAdapter.clearPattern();
                isFingerPrintVerify = false;
            } else {
                password = fingerPwd;
            }
        }
        boolean isCheckPass = PrivacyFacade.checkPrivacyPassword(password);
        if (isCheckPass) {
            Log.d(TAG, "applock success currentPackageName=" + currentPackageName);
            PrivacyModel.getInstance().getAppLockStrategy().removeReCheckMsg(currentPackageName);
            PrivacyFacade.addUnlockedPackage(currentPackageName);
            PrivacyModel.getInstance().setFingerPrintErrorLoginTime(0L);
            if (!StringUtils.hasText(PrivacyHelper.getFingerPrintVerifyPassword())) {//不存在指纹直接设置密码
                Log.d(TAG, "Finger password reset!");
                PrivacyHelper.setFingerPrintVerifyPassword(password);
            }
        }
        return isCheckPass;
    }

    private boolean isPatternPassword() {
        return mPasswordType == PrivacyFacade.TYPE_PATTERN;
    }

    /**
     * Runs the same nextState path as the submit button, so the input is checked through
     * handleCheckState and failures are counted the same way.
     */
    @Override
    public void handleCheckSuccess() {
        mAppLockDialogCallback.nextState();
    }

    /**
     * Notifies the base handler, cancels face verification and resets the prompt to the pattern
     * hint.
     */
    @Override
    public void patternCallbackStart() {
        getBaseHandler().sendEmptyMessage(ON_KEY_BOARD_ACTION);
        cancelFaceVerify(true);
        mPasswordLableRes = R.string.input_pattern;
        mPasswordLable.setText(mPasswordLableRes);
        setFaceImageBtnEnable(true);
    }

    /**
     * Same effect as patternCallbackStart for typed input, but the prompt goes to the second label
     * used in text mode.
     */
    public void textInputStart() {
        if (mPasswordEditText.getText().length() > 0) {
            cancelFaceVerify(true);
            mPasswordLableRes = R.string.set_password;
            mPasswordLable2.setText(mPasswordLableRes);
            setFaceImageBtnEnable(true);
        }
    }

    /**
     * Bound to the main looper so its messages run on the UI thread that owns the views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLEAR_MSG: {
                    // Removes any other queued clear so that overlapping failures produce one
                    // clear.
                    mHandler.removeMessages(CLEAR_MSG);
                    mPatternViewAdapter.clearPattern();
                    break;
                }
                case MORE_ERROR_TIMER_30S: {
                    checkTimerIsOver();
                    break;
                }
            }
        }
    };
}
