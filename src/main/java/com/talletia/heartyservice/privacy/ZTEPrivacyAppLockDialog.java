/*
 * A lock dialog that asks for a pattern or a text password before a locked package may be used. It
 * loads a portrait or landscape layout and wires a pattern adapter, a text field and a submit
 * button to one callback. The submit button and a finished pattern both reach nextState, which
 * checks the input through handleCheckState; success marks the package unlocked and dismisses the
 * dialog. Each failure raises mErrorTime, and at five the dialog switches to a lockout view polled
 * through mHandler. The constructor must run initDialog before initCallBack, because the
 * callback's methods touch the views found there.
 */
package com.talletia.heartyservice.privacy;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.EditTextLayout;
import com.talletia.heartyservice.common.ui.LockPatternViewAdapter;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.util.Date;

public class ZTEPrivacyAppLockDialog extends ZTEAppLockDialog implements LockPatternViewAdapter.PatternCallback {

    private static final String TAG = "AppLockTag";
    private View mLoginView;
    private TextView mPasswordLable;
    private TextView mPasswordLable2;
    private EditTextLayout mPassEditTextLayout;
    private EditText mPasswordEditText;
    private Button mSubmitBtn;
    private LockPatternViewAdapter mPatternViewAdapter;
    private View mLockPatternView;
    /**
     * Stays null until initCallBack runs. The submit listener and handleCheckSuccess dereference
     * it, so neither should fire before construction finishes.
     */
    private AppLockDialogCallback mAppLockDialogCallback = null;
    /**
     * Holds the string resource id of the current label. The failure branch of nextState stores
     * error ids here without displaying them.
     */
    private int mPasswordLableRes;
    private static final int CLEAR_MSG = 1;
    private static final int MORE_ERROR_TIMER_30S = 2;
    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the dialog, so the delayed messages below run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLEAR_MSG: {
                    // Drops any other CLEAR_MSG still queued, so several quick failures clear the
                    // pattern only once.
                    mHandler.removeMessages(CLEAR_MSG);
                    mPatternViewAdapter.clearPattern();
                    break;
                }
                case MORE_ERROR_TIMER_30S: {
                    // The first check is posted 50 ms after moreErrorTime shows the lockout view.
                    checkTimerIsOver();
                    break;
                }
                default:
                    break;
        }
        }
    };

    public ZTEPrivacyAppLockDialog(AppUnlockActivity context, String packageName) {
        super(context, packageName);
        initDialog();
        initCallBack();
    }

    private void initCallBack() {
        // Builds the callback only once, but setCallBack below still registers it on every call.
        if (!StringUtils.isObjNotNull(mAppLockDialogCallback)) {
            mAppLockDialogCallback = new AppLockDialogCallback() {
                @Override
                public String getPassword() {
                    // Only TYPE_PATTERN reads the adapter's string form. Every other type reads
                    // the edit text.
                    return mPasswordType == PrivacyFacade.TYPE_PATTERN ? mPatternViewAdapter.patternToString()
                            : mPasswordEditText.getText().toString();
                }

                @Override
                public void nextState() {
                    // Example: the first wrong try takes mErrorTime from 0 to 1, and the label
                    // shows 5 - 1 = 4 tries left. The fifth wrong try records the time and
                    // switches to the lockout view instead.
                    boolean isCorrect = handleCheckState();
                    if (!isCorrect) {
                        mErrorTime++;
                        if (mErrorTime >= 5) {
                            PrivacyModel.getInstance().setErrorLoginTime(new Date());
                            mPatternViewAdapter.clearPattern();
                            moreErrorTime();
                            releaseFinger();
                        } else {
                            mPasswordLable.setText(appContext.getString(R.string.pattern_error1, 5 - mErrorTime));
                        }
                        // Runs on every failure, including the fifth. In text mode the second
                        // label is shown with 5 - mErrorTime left, which is 0 at the fifth
                        // failure.
                        if (mPasswordType == PrivacyFacade.TYPE_PATTERN) {
                            mPasswordLableRes = R.string.pattern_error;
                        } else {
                            mPasswordLableRes = R.string.password_error;
                            mPasswordLable2.setVisibility(View.VISIBLE);
                            mPasswordLable2.setText(appContext.getString(R.string.password_error1, 5 - mErrorTime));
                        }
                        mPatternViewAdapter.setDisplayModeError();
                        // Keeps the error-styled pattern on screen for one second before CLEAR_MSG
                        // clears it.
                        mHandler.sendEmptyMessageDelayed(CLEAR_MSG, 1000);
                    } else {
                        // Set before dismiss() so the dismissal already sees the unlocked state.
                        hasUnlocked = true;
                        dismiss();
                    }
                }

                @Override
                public void fingerUnlockSuccess() {

                }

                @Override
                public void fingeUnlockFailed() {

                }

                @Override
                public void moreErrorTime() {
                    // Hides the input, fingerprint and ad areas and shows mMoreErrorView in their
                    // place.
                    fingerFaceArea.setVisibility(View.GONE);
                    adLayout.setVisibility(View.INVISIBLE);
                    // 刷新一下路径显示状态
                    mPatternViewAdapter.setInStealthMode(!PrivacyFacade.getPatternShowTrack());
                    mSubmitBtn.setVisibility(View.GONE);
                    mLoginView.setVisibility(View.GONE);
                    mMoreErrorView.setVisibility(View.VISIBLE);

                    // Starts the lockout polling by way of the MORE_ERROR_TIMER_30S case of
                    // mHandler.
                    mHandler.sendEmptyMessageDelayed(MORE_ERROR_TIMER_30S, 50);
                    // The keyboard is hidden only when the text field is actually visible.
                    if (mPasswordEditText != null && mPasswordEditText.getVisibility() == View.VISIBLE) {
                        AppUtils.hideInputMethod(appUnlockActivity, mPasswordEditText);
                    }
                    findViewById(R.id.actionbar_layout).setVisibility(View.GONE);
                }

                @Override
                public void initOtherCheckPassword() {
                    // Clearing the fingerprint flag makes handleCheckState compare the typed or
                    // drawn input rather than the stored fingerprint password.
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
                        // 刷新一下路径显示状态
                        mPatternViewAdapter.setInStealthMode(false);
                        mPatternViewAdapter.setInStealthMode(!PrivacyFacade.getPatternShowTrack());
                        mSubmitBtn.setVisibility(View.GONE);
                        mPasswordLable2.setVisibility(View.GONE);
                        mPasswordLable.setVisibility(View.VISIBLE);
                        // When the dialog is re-entered after earlier failures, the remaining
                        // count replaces the prompt text.
                        if (mErrorTime > 0) {
                            mPasswordLable.setText(appContext.getString(R.string.pattern_error1, 5 - mErrorTime));
                        }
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
                        if (mErrorTime > 0) {
                            mPasswordLable2.setText(appContext.getString(R.string.password_error1, 5 - mErrorTime));
                        }
                        // The soft keyboard opens only when fingerprint monitoring is not needed.
                        if (!needFingerPrintMonitor) {
                            AppUtils.showSoftInput(appUnlockActivity, mPasswordEditText);
                        }
                    }
                    findViewById(R.id.actionbar_layout).setVisibility(View.VISIBLE);
                }

                @Override
                public void setMsgTitleStr(String msg) {
                    // Sends the message to the label each mode shows: the second label for text,
                    // the first for pattern and other types.
                    if (mPasswordType == PrivacyFacade.TYPE_TEXT) {
                        mPasswordLable2.setText(msg);
                    } else {
                        mPasswordLable.setText(msg);
                    }

                }
            };
        }
        setCallBack(mAppLockDialogCallback);
    }

    @Override
    protected void initDialog() {
        // The layout follows the orientation at construction time. super.initDialog runs after the
        // content view is set.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.app_unlock_layout);
        } else {
            setContentView(R.layout.app_unlock_layout_land);
        }
        super.initDialog();
        mLoginView = findViewById(R.id.app_unlock_login_layout);
        mPasswordLable = (TextView) findViewById(R.id.password_lbl);
        mPasswordLable2 = (TextView) findViewById(R.id.password_lbl2);
        mSubmitBtn = (Button) findViewById(R.id.login_btn);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In text mode getPassword reads the edit text, so clearing the pattern first does
                // not change the checked input.
                mPatternViewAdapter.clearPattern();
                mAppLockDialogCallback.nextState();
            }
        });
        mPassEditTextLayout = (EditTextLayout) findViewById(R.id.password_input_area);
        mPasswordEditText = (EditText) mPassEditTextLayout.findViewById(R.id.edit_input);
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reaches textInputStart, which acts only when the field is non-empty.
                textInputStart();
            }
        });

        // The adapter lives inside the container view and reports back to this dialog as its
        // PatternCallback, through patternCallbackStart and handleCheckSuccess.
        mPatternViewAdapter = new LockPatternViewAdapter((ViewGroup) findViewById(R.id.container), R.id.pattern_view,
                R.id.lockPattern, this);
        mLockPatternView = mPatternViewAdapter.getShowView();

    }

    /**
     * Returns true only when PrivacyFacade accepts the input. If the fingerprint flag is set and a
     * fingerprint password is stored, that password replaces the user's input.
     */
    private boolean handleCheckState() {
        boolean isCorrect = false;
        String input = mAppLockDialogCallback.getPassword();
        Log.d(TAG, "handleCheckState isFingerPrintVerify=" + isFingerPrintVerify);
        if (isFingerPrintVerify) {
            String fingerPrintPassword = PrivacyHelper.getFingerPrintVerifyPassword();
            Log.i(TAG, "handleCheckState password is not null = " + StringUtils.hasText(fingerPrintPassword));
            // With no stored fingerprint password, the flag is dropped and the pattern or text
            // input is checked as usual.
            if (!StringUtils.hasText(fingerPrintPassword)) {
                mPatternViewAdapter.clearPattern();
                isFingerPrintVerify = false;
            } else {
                input = fingerPrintPassword;
            }
        }
        if (PrivacyFacade.checkPrivacyPassword(input)) {
            Log.d(TAG, "applock success currentPackageName=" + currentPackageName);
            // On success, any pending re-check for the package is removed, the package is added to
            // the unlocked set, and the fingerprint error time is reset to 0.
            PrivacyModel.getInstance().getAppLockStrategy().removeReCheckMsg(currentPackageName);
            PrivacyFacade.addUnlockedPackage(currentPackageName);
            PrivacyModel.getInstance().setFingerPrintErrorLoginTime(0L);
            // The first accepted input is stored as the fingerprint verify password whenever none
            // is stored yet.
            if (!StringUtils.hasText(PrivacyHelper.getFingerPrintVerifyPassword())) {
                Log.d(TAG, "Finger password reset!");
                PrivacyHelper.setFingerPrintVerifyPassword(input);
            }
            isCorrect = true;
        }
        return isCorrect;
    }

    private boolean isPatternPassword() {
        return mPasswordType == PrivacyFacade.TYPE_PATTERN;
    }

    @Override
    public void patternCallbackStart() {
        // When drawing starts, the base handler gets ON_KEY_BOARD_ACTION, face verification is
        // cancelled, and the label returns to the input prompt.
        getBaseHandler().sendEmptyMessage(ON_KEY_BOARD_ACTION);
        cancelFaceVerify(true);
        mPasswordLableRes = R.string.input_pattern;
        mPasswordLable.setText(mPasswordLableRes);
        setFaceImageBtnEnable(true);
    }

    @Override
    public void handleCheckSuccess() {
        mAppLockDialogCallback.nextState();
    }

    public void textInputStart() {
        // An empty field, such as after the reset in initOtherCheckPassword, leaves the face
        // verification and label unchanged.
        if (mPasswordEditText.getText().length() > 0) {
            cancelFaceVerify(true);
            mPasswordLableRes = R.string.set_password;
            mPasswordLable2.setText(mPasswordLableRes);
            setFaceImageBtnEnable(true);
        }
    }
}
