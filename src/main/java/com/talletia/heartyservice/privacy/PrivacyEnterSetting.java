/*
 * Screen for editing the privacy entry name: it loads the stored name into a text field and, when
 * OK is tapped, saves the edited text back to PrivacySetting and closes.
 */
package com.talletia.heartyservice.privacy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talletia.heartyservice.R;

public class PrivacyEnterSetting extends AbstractPrivacyActivity
{
    private Button mOkBtn;
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_enter_setting);
        initActionBar(getString(R.string.modify_privacy_enter_name), null);

        mOkBtn = (Button) findViewById(R.id.ok_btn);
        setButtonTheme(mOkBtn);
        // The activity itself is registered as the button's click listener.
        mOkBtn.setOnClickListener(PrivacyEnterSetting.this);

        mEditText = (EditText) findViewById(R.id.privacy_enter_name_input);
        mEditText.setText(PrivacySetting.getEnterName());
        // Selecting all means the first keystroke replaces the whole current name.
        mEditText.selectAll();
    }

    @Override
    public void handleClickEvent(View v)
    {
        switch (v.getId())
        {
            case R.id.ok_btn:
            	// The text is saved as typed, with no trimming or empty check.
            	PrivacySetting.setEnterName(mEditText.getText().toString());    
            	finish();
                break;
        }
    }
}
