/*
 * Shows one password record read-only and offers to edit or delete it. onCreate reads the record
 * id from the "_id" extra, with -1 as the default, and binds the four text views. onResume
 * rebuilds the record from that id and fills the views each time the screen comes back. The edit
 * button passes the record's id to the editor, and the delete button asks for confirmation before
 * deleting the record and closing the screen.
 */
package com.talletia.heartyservice.privacy;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

public class DisguisePasswordRecordDetailActivity extends AbstractHeartyActivity implements View.OnClickListener {
    private static final String      TAG                        = "DisguisePasswordRecordDetailActivity";

    private Context                  mContext;

    /**
     * This stays -1 when the launching Intent has no "_id" extra.
     */
    private long                     mpwrId                     = -1;

    private TextView                 mAccountDescription        = null;
    private TextView                 mUserName                  = null;
    private TextView                 mPassword                  = null;
    private TextView                 mNotes                     = null;

    private DisguisePasswordRecord   mDisguisePasswordRecord    = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.password_record_detail_activity);

        mContext = this;

        Intent intent = getIntent();
        mpwrId = intent.getLongExtra("_id", -1);

        initActionBar(getString(R.string.view), null);

        mAccountDescription = (TextView) findViewById(R.id.account_description);
        mUserName = (TextView) findViewById(R.id.user_name);
        mPassword = (TextView) findViewById(R.id.password);
        mNotes = (TextView) findViewById(R.id.notes);

        findViewById(R.id.edit_menu).setOnClickListener(this);
        findViewById(R.id.delete_menu).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The record is built here rather than in onCreate, so its fields are read again on every
        // resume, including after returning from the editor.
        mDisguisePasswordRecord = new DisguisePasswordRecord(mpwrId);

        mAccountDescription.setText(mDisguisePasswordRecord.title);
        mUserName.setText(mDisguisePasswordRecord.user_name);
        mPassword.setText(mDisguisePasswordRecord.password);
        mNotes.setText(mDisguisePasswordRecord.notes);
    }

    private void showDeletePasswordRecordDialog() {
        Resources res = mContext.getResources();
        String infoDelFormatt = res.getString(R.string.confirm_to_del);
        // The record title is put into the confirm_to_del format string, so the message names the
        // record that will be deleted.
        String infoDelText = String.format(infoDelFormatt, mDisguisePasswordRecord.title);

        // Cancel has no listener, so it only dismisses the dialog and the record stays.
        AlertDialog dlg = new AlertDialog.Builder(mContext).setMessage(infoDelText)
                .setTitle(res.getString(R.string.show_tips))
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The boolean from deleteFromDB only picks which toast appears; the
                        // activity finishes in both cases.
                        if (mDisguisePasswordRecord.deleteFromDB()) {
                            Toast.makeText(mContext, mContext.getString(R.string.password_record_deleted), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.password_record_delete_failed),
                                    Toast.LENGTH_SHORT).show();
                        }

                        DisguisePasswordRecordDetailActivity.this.finish();
                    }
                }).setNegativeButton(R.string.cancel, null).show();

        // The style is applied after show(), once the dialog exists on screen.
        setCustomAlertDialogStyle(dlg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.edit_menu: {
            Intent intent = new Intent(getApplicationContext(), DisguisePasswordRecordEditorActivity.class);
            // This uses the id of the record built in onResume, and since that id is 0 or more the
            // editor opens in edit mode.
            intent.putExtra("_id", mDisguisePasswordRecord.id);

            StandardInterfaceUtils.startActivitySafe(mContext, intent);
        }
            break;
        case R.id.delete_menu: {
            try {
                showDeletePasswordRecordDialog();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
            break;
        default:
            break;
        }
    }
}
