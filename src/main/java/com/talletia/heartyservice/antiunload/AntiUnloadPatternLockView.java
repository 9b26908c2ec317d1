package com.talletia.heartyservice.antiunload;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.LockPatternViewAdapter;
import com.talletia.heartyservice.privacy.PrivacyFacade;

/**
 * Pattern variant of the anti-unload lock, shown when the password type is 1.
 */
public class AntiUnloadPatternLockView extends LinearLayout
        implements View.OnClickListener, LockPatternViewAdapter.PatternCallback {
    private static final String TAG = "LockView";

    private TextView passwordTitle;
    private View mLockPatternView;
    private LockPatternViewAdapter patternViewAdapter;
    private VerifyPasswordCallback callback;

    /**
     * Only the single-argument constructor builds the content; this one leaves the adapter and
     * title unset.
     */
    public AntiUnloadPatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AntiUnloadPatternLockView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.anti_unload_pattern_lock_view,
                null);
        addView(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        patternViewAdapter = new LockPatternViewAdapter(
                (ViewGroup) findViewById(R.id.container), R.id.pattern_view,
                R.id.lockPattern, this);
        mLockPatternView = patternViewAdapter.getShowView();
        mLockPatternView.setVisibility(View.VISIBLE);
        passwordTitle = (TextView) view.findViewById(R.id.password_lbl);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick=" + callback);
        v.getId();

    }

    public void setVerifyPasswordCallback(VerifyPasswordCallback callback) {
        this.callback = callback;
    }

    /**
     * The pattern is cleared in both outcomes so the next attempt starts empty. A null callback is
     * tolerated.
     */
    private void checkPassword() {
        String password = patternViewAdapter.patternToString();
        if (PrivacyFacade.checkPrivacyPassword(password)) {
            patternViewAdapter.clearPattern();
            if (callback != null) {
                callback.verfiyPasswod(true);
            }
        } else {
            patternViewAdapter.clearPattern();
            passwordTitle.setText(R.string.pattern_error);
            if (callback != null) {
                callback.verfiyPasswod(false);
            }
        }

    }

    /**
     * Called by the pattern adapter once a pattern is drawn; runs the password check.
     */
    @Override
    public void handleCheckSuccess() {
        checkPassword();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
    }

    @Override
    public void patternCallbackStart() {

    }

}
