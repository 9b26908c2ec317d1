/*
 * Lets the user rename the privacy entry. The layout is chosen by orientation, and the input is
 * prefilled with the current name from PrivacyFacade. The OK button's text colors come from the
 * theme, and the button is enabled only while the input is non-empty after an edit. Pressing OK
 * stores the input through PrivacyFacade and closes the screen.
 */
package com.talletia.heartyservice.privacy;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.DecodeUtils;
import com.talletia.heartyservice.common.utils.StringUtils;

public class PrivacyRenameActivity extends AbstractPrivacyActivity{
    private boolean mIslandscape;  // 默认不是横屏显示
    private Button mOkBtn;   // 确定按钮
    private EditText mEditText;   // 输入框
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any orientation other than portrait, including undefined, selects the landscape layout.
        mIslandscape = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        setContentView(mIslandscape ?
                R.layout.privacy_enter_setting_land : R.layout.privacy_enter_setting);
        initActionBar(getString(R.string.modify_privacy_enter_name), null);
        mOkBtn = (Button) findViewById(R.id.ok_btn);
        // 适配主题色
        int currentTheme = ThemeUtils.getCurrentThemeColor();
        int alpha42 = 0x42000000;
        // The AND keeps only the 0x42 bits of the alpha byte, and the sum wraps in int. For
        // 0xFF2196F3 the result is 0x412196F3: the same RGB with a lower alpha, used for the
        // pressed state.
        int mPressedColor = currentTheme + (alpha42 & currentTheme);
        mOkBtn.setTextColor(DecodeUtils.createColorStateList(currentTheme, currentTheme,
                currentTheme, mPressedColor));
        mOkBtn.setOnClickListener(this);
        // The text field is looked up inside the entrace_name_area container, not at the top
        // level.
        mEditText = (EditText) findViewById(R.id.entrace_name_area).findViewById(R.id.edit_input);
        // Prefills only when a name with text exists, and places the cursor after it.
        if (StringUtils.hasText(PrivacyFacade.getEnterName())) {
            mEditText.setText(PrivacyFacade.getEnterName());
            mEditText.setSelection(PrivacyFacade.getEnterName().length());
        }

        // 输入框文本监听
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the enabled state after every edit, so clearing the field disables
                // OK.
                if (!TextUtils.isEmpty(mEditText.getText().toString())) {
                    mOkBtn.setEnabled(true);
                } else {
                    mOkBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void handleClickEvent(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ok_btn:
                // 设置重命名的名字
                PrivacyFacade.setEnterName(mEditText.getText().toString());
                finish();
                break;
        }
    }
}
