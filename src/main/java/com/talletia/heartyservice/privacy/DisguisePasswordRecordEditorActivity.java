/*
 * Screen for creating or editing a single password record. The "_id" extra selects the mode: a
 * missing or negative id means a new record, and any other value means edit mode, where the fields
 * are pre-filled from the record constructed with that id. A custom action bar supplies Cancel and
 * Save. Save requires a non-empty description and password, copies all four fields into the record
 * and calls saveToDB. It closes on a non-negative result and otherwise stays open with a failure
 * toast.
 */
package com.talletia.heartyservice.privacy;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

public class DisguisePasswordRecordEditorActivity extends AbstractHeartyActivity implements View.OnClickListener {
    /**
     * Editor modes, chosen in onCreate from the sign of the "_id" extra.
     */
    public static final int         TYPE_NEW                   = 0;
    public static final int         TYPE_EDIT                  = 1;

    /**
     * Points at this activity and is used for validation messages and toasts.
     */
    private Context                 mContext;

    private int                     mEditorType                = TYPE_NEW;

    private EditText                mAccountDescription        = null;
    private EditText                mUserName                  = null;
    private EditText                mPassword                  = null;
    private EditText                mNotes                     = null;

    /**
     * Created in onCreate from the intent id; Save writes the edited text into it before saving.
     */
    private DisguisePasswordRecord  mDisguisePasswordRecord    = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.password_record_editor_activity);

        mContext = this;

        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent, so an activity started without an id, as from
        // the add button, takes the TYPE_NEW branch.
        long id = intent.getLongExtra("_id", -1);
        mDisguisePasswordRecord = new DisguisePasswordRecord(id);

        if (id < 0)
            mEditorType = TYPE_NEW;
        else
            mEditorType = TYPE_EDIT;

        // The four inputs share the child id edit_input inside separate containers, so each lookup
        // goes through its container first.
        mAccountDescription = (EditText) findViewById(R.id.layout1).findViewById(R.id.edit_input);
        mUserName = (EditText) findViewById(R.id.layout2).findViewById(R.id.edit_input);
        mPassword = (EditText) findViewById(R.id.layout3).findViewById(R.id.edit_input);
        mNotes = (EditText) findViewById(R.id.layout4).findViewById(R.id.edit_input);

        // In new mode the fields stay blank.
        if (mEditorType == TYPE_EDIT) {
            mAccountDescription.setText(mDisguisePasswordRecord.title);
            mUserName.setText(mDisguisePasswordRecord.user_name);
            mPassword.setText(mDisguisePasswordRecord.password);
            mNotes.setText(mDisguisePasswordRecord.notes);
        }

        ActionBar ab = getActionBar();
        // Makes the custom view fill the whole width and height of the action bar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        ab.setDisplayShowCustomEnabled(true);

        // Inflated with a null root, so its layout params come from the setCustomView call below.
        View customView = LayoutInflater.from(this).inflate(R.layout.actionbar_two_buttons, null);
        customView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        customView.findViewById(R.id.btn_save).setOnClickListener(this);

        View btn = customView.findViewById(R.id.btn_save);
        setButtonTheme(btn);

        ab.setCustomView(customView, layoutParams);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.btn_cancel:
            this.finish();
            break;
        case R.id.btn_save:
            // A true result from the check stops the save and leaves the activity open with the
            // entered text.
            if (PrivacyHelper.checkEditTextIsEmpty(mAccountDescription, mContext,
                    R.string.account_description_not_null)) {
                break;
            }

            // Only description and password are required, checked in that order; user name and
            // notes may be empty.
            if (PrivacyHelper.checkEditTextIsEmpty(mPassword, mContext, R.string.password_not_null)) {
                break;
            }

            mDisguisePasswordRecord.title = mAccountDescription.getText().toString();
            mDisguisePasswordRecord.user_name = mUserName.getText().toString();
            mDisguisePasswordRecord.password = mPassword.getText().toString();
            mDisguisePasswordRecord.notes = mNotes.getText().toString();

            // Any non-negative result counts as success; a negative result keeps the screen open
            // so the save can be retried.
            if (mDisguisePasswordRecord.saveToDB() >= 0) {
                Toast.makeText(mContext, mContext.getString(R.string.password_record_saved), Toast.LENGTH_SHORT).show();
                this.finish();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.password_record_save_failed), Toast.LENGTH_SHORT)
                        .show();
            }
            break;
        default:
            break;
        }
    }
}
