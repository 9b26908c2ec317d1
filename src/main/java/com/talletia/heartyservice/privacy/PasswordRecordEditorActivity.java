/*
 * Creates a new password record or edits an existing one. onCreate reads the _ID long extra: a
 * missing or negative id means a new record with empty inputs, and any other id loads that record
 * and fills the four inputs. On save, the description and password must both be non-empty; then
 * all four texts are copied into the record and saveToDB inserts or replaces based on the record's
 * mId. A successful save closes the screen, and a failed one shows a toast and keeps the input.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.BottomBar;

/**
 * Creates a new password record or edits an existing one.
 */
public class PasswordRecordEditorActivity extends AbstractPrivacyActivity {
    
    /**
     * Values for the local mode variable in onCreate; they only decide the title and whether the
     * inputs are prefilled.
     */
    public static final int TYPE_NEW = 0;
    public static final int TYPE_EDIT = 1;
    
    private Context mContext;

    private EditText mAccountDescription = null;
    private EditText mUserName = null;
    private EditText mPassword = null;
    private EditText mNotes = null;
    
    private PasswordRecord mPasswordRecord = null;
    
    /**
     * @see AbstractPrivacyActivity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_record_editor_activity);

        mContext = this;

        initBottomBar();

        // -1 when the extra is missing, which selects create mode below.
        long id = this.getIntent().getLongExtra(PasswordRecord.Columns._ID, -1);
        // Built in both modes; with a negative id it loads nothing and keeps mId -1, so saving
        // inserts a new row.
        mPasswordRecord = new PasswordRecord(id);
                
        int mEditorType;
        // For example, id 7 gives TYPE_EDIT and the edit title; if row 7 could not be loaded, the
        // inputs stay empty and mId is -1, so saving inserts a new row.
        if (id < 0){
            mEditorType = TYPE_NEW;
            initActionBar(getString(R.string.global_create), null);
        } else {
            mEditorType = TYPE_EDIT;
            initActionBar(getString(R.string.edit), null);
        }

        // Each layout includes an input with the same edit_input id, so each input is looked up
        // inside its own container.
        mAccountDescription = (EditText)findViewById(R.id.layout1).findViewById(R.id.edit_input);
        mUserName = (EditText)findViewById(R.id.layout2).findViewById(R.id.edit_input);
        mPassword = (EditText)findViewById(R.id.layout3).findViewById(R.id.edit_input);
        mNotes = (EditText)findViewById(R.id.layout4).findViewById(R.id.edit_input);

        mAccountDescription.setMaxLines(3);

        if(mEditorType == TYPE_EDIT) {
            mAccountDescription.setText(mPasswordRecord.mAccountDescription);
            mUserName.setText(mPasswordRecord.mUserName);
            mPassword.setText(mPasswordRecord.mPassword);
            mNotes.setText(mPasswordRecord.mNotes);
        }
    }
    
    private void initBottomBar(){
        BottomBar mBottomBtns = (BottomBar) findViewById(R.id.bottom_bar_panel);
        // Item ids are string resource ids, which handleClickEvent matches.
        mBottomBtns.addItem(R.string.cancel, this.getString(R.string.cancel), 0, 0, 2);
        mBottomBtns.addItem(R.string.save, this.getString(R.string.save), 0, 0, 1);
        mBottomBtns.setBtnOnClickListener(this);
        mBottomBtns.refresh();
    }

    /**
     * Handles clicks on the bottom bar buttons.
     */
    @Override
    public void handleClickEvent(View view) {
        switch (view.getId()) {
        case R.string.cancel:
            finish();
            break;
            
        case R.string.save:
            // The && stops early, so the password is checked only after the description passes;
            // user name and notes may be empty.
            if(!PrivacyHelper.checkEditTextIsEmpty(mAccountDescription, mContext, R.string.account_description_not_null) &&
               !PrivacyHelper.checkEditTextIsEmpty(mPassword, mContext, R.string.password_not_null)){
                mPasswordRecord.mAccountDescription = mAccountDescription.getText().toString();
                mPasswordRecord.mUserName = mUserName.getText().toString();
                mPasswordRecord.mPassword = mPassword.getText().toString();
                mPasswordRecord.mNotes = mNotes.getText().toString();
                
                // saveToDB returns -1 on failure, and the screen then stays open so the typed
                // values are not lost.
                if (mPasswordRecord.saveToDB() < 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.password_record_save_failed),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.password_record_saved),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
            
        default:
            break;
        }
    }
}
