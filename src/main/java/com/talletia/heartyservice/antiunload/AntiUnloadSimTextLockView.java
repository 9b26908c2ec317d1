package com.talletia.heartyservice.antiunload;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.AnimationUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.privacy.KeyboardUtil;
import com.talletia.heartyservice.privacy.PrivacyFacade;
import com.talletia.heartyservice.privacy.PrivacyPayPwdInputView;
import com.talletia.heartyservice.privacy.PrivacyPwdKeyboardView;

/**
 * Simple text variant of the anti-unload lock, shown when the password type is 4. It verifies
 * automatically once the input is full.
 */
public class AntiUnloadSimTextLockView extends LinearLayout {
    public static final String TAG = "LockView";
    public static final int PASSWORD_SUCCESSS = 0x1;
    public static final int PASSWORD_FAIL = 0x2;

    private Context mContext;
    private TextView passwordTitle;
    private KeyboardUtil mSimpleTextKeyboardUtil;
    private PrivacyPwdKeyboardView mKeyboardView;
    private PrivacyPayPwdInputView mSimpleTextPayPwdInput;
    private Vibrator mVibrator;

    private VerifyPasswordCallback mCallback;

    public AntiUnloadSimTextLockView(Context context) {
        super(context);
        initView(context);
        Log.d(TAG, "AntiUnloadSimTextLockView \n");
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.anti_unload_sim_text_lock_view,
                null);
        addView(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        mContext = context;
        
        mSimpleTextPayPwdInput = (PrivacyPayPwdInputView) view.findViewById(R.id.anti_privacy_pwd_input);
        passwordTitle = (TextView) view.findViewById(R.id.password_lbl);
        mKeyboardView = (PrivacyPwdKeyboardView) view.findViewById(R.id.anti_privacy_pwd_keyboard_view);

        mSimpleTextKeyboardUtil = new KeyboardUtil(context, mKeyboardView,
                mSimpleTextPayPwdInput,mSimpleTextPayPwdInput.getMaxCount());
        mSimpleTextKeyboardUtil.getPwdInputView().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            // A check runs only when the input reaches its maximum length; shorter input is never
            // verified.
            @Override
            public void afterTextChanged(Editable s) {
                int textLength = s.toString().length();
                if (textLength == mSimpleTextKeyboardUtil.getPwdInputView().getMaxCount()) {
                    // The vibrator is fetched here, before checkPassword, because the failure path
                    // calls it directly.
                    if (!StringUtils.isObjNotNull(mVibrator)) {
                        mVibrator = (Vibrator) mContext.getApplicationContext()
                                .getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    mSimpleTextKeyboardUtil.setUserInputPwd(mSimpleTextKeyboardUtil.getEditText());
                    checkPassword();
                }
            
            }
        });
        
        Log.d(TAG, "init view \n");
    }
    
    /**
     * On failure the vibration and shake start at once. The result reaches the callback 150 ms
     * later through simpleTextHandler.
     */
    private void checkPassword() {
        boolean isSuccess = PrivacyFacade.checkPrivacyPassword(mSimpleTextKeyboardUtil
                .getUserInputPwd());
        Message message = Message.obtain();
        message.what = isSuccess ? PASSWORD_SUCCESSS : PASSWORD_FAIL;
        if (!isSuccess) {
            mVibrator.vibrate(100);
            AnimationUtils.startShakeAniamtion(mContext, mSimpleTextKeyboardUtil.getPwdInputView());
        }
        simpleTextHandler.sendMessageDelayed(message, 150);
    }
    
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds this view.
     */
    Handler simpleTextHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // mCallback must be set before a full-length entry, since both outcomes call it
            // without a null check.
            switch (msg.what) {
            case PASSWORD_SUCCESSS:
                // do the success action
                mCallback.verfiyPasswod(true);
                break;
            case PASSWORD_FAIL:
                passwordTitle.setText(R.string.password_error);
                mCallback.verfiyPasswod(false);
                break;
            default:
                break;
            }
            // The input is cleared after every result so the next entry starts from zero
            // characters.
            mSimpleTextKeyboardUtil.clearPwdEditText(false);
        }
    };

    public void setVerifyPasswordCallback(VerifyPasswordCallback callback) {
        this.mCallback = callback;
    }
}
