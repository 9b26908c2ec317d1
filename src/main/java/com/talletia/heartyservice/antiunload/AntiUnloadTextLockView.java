/*
 * Builds a password lock view from a layout with a title, a password field and a confirm button,
 * and opens the soft keyboard when it is constructed. A confirm click checks the typed text with
 * PrivacyFacade and passes the boolean result to the registered callback. A failed check puts an
 * error message in the title, and a passing check hides the keyboard.
 */
package com.talletia.heartyservice.antiunload;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.privacy.PrivacyFacade;

public class AntiUnloadTextLockView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "LockView";
    private Button confirm;
    private TextView passwordTitle;
    private EditText password;
    private VerifyPasswordCallback callback;
    private InputMethodManager imm;
    

    public AntiUnloadTextLockView(Context context) {
        super(context);
        initView(context);
        imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced open as soon as the view is built; checkPassword hides it again
        // once the password is accepted.
        imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
    }
    
    private void initView(Context context) {
        View v = inflate(context, R.layout.anti_unload_text_lock_view, null);
        // The layout is inflated without a root, so it is added here explicitly and stretched to
        // fill this LinearLayout.
        addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        confirm = (Button) v.findViewById(R.id.login_btn);
        confirm.setOnClickListener(this);
        passwordTitle = (TextView) v.findViewById(R.id.password_lbl);
        password = (EditText) v.findViewById(R.id.password_input);
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    }
    
    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick=" + callback);
	switch (view.getId()) {
	case R.id.login_btn:
	    // With no callback set, checkPassword is never run, so the click neither shows the error
	    // text nor hides the keyboard.
	    if (callback != null) {
                callback.verfiyPasswod(checkPassword(password.getText().toString()));
            }
	    break;
	}
    }
    

    public void setVerifyPasswordCallback(VerifyPasswordCallback callback) {
	this.callback = callback;
    }
    
    private boolean checkPassword(String inputPwd) {
        // The field is not cleared on failure, so the wrong text stays visible for editing.
        boolean result = PrivacyFacade.checkPrivacyPassword(inputPwd);
        if (!result) {
            passwordTitle.setText(R.string.password_error);
        } else {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        return result;
    }
}
