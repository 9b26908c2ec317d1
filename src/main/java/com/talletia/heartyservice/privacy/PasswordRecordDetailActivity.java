/*
 * Shows one stored password record read-only, with delete and edit buttons in a bottom bar.
 * onCreate reads the record id from the _ID long extra. onResume reloads the record from the
 * database every time the screen becomes visible, so changes saved in the editor appear on return.
 * Edit opens PasswordRecordEditorActivity with the loaded record's id. Delete asks for
 * confirmation, deletes the row, shows a toast with the result and closes this screen.
 */
package com.talletia.heartyservice.privacy;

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
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.mifavor.widget.AlertDialog;

/**
 * Shows a password record; pwr is an abbreviation of PasswordRecord
 */
public class PasswordRecordDetailActivity extends AbstractPrivacyActivity {
    private Context mContext;
    /**
     * Defaults to -1 when the intent has no _ID extra; PasswordRecord then skips loading and every
     * field stays null.
     */
    private long mpwrId = -1;
    private TextView mAccountDescription = null;
    private TextView mUserName = null;
    private TextView mPassword = null;
    private TextView mNotes = null;
    
    /**
     * Replaced by a fresh load in every onResume, so it always reflects the database at the time
     * the screen was shown.
     */
    private PasswordRecord mPasswordRecord = null;
    
    /**
     * @see AbstractPrivacyActivity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_record_detail_activity);
        mContext = this;
        
        initBottomBar();//bottom
        // The extra key is the _ID column name, the same key the editor reads.
        mpwrId = this.getIntent().getLongExtra(PasswordRecord.Columns._ID, -1);
        
        initActionBar(getString(R.string.view), null);//header
        
        mAccountDescription = (TextView)findViewById(R.id.account_description);
        mUserName = (TextView)findViewById(R.id.user_name);
        mPassword = (TextView)findViewById(R.id.password);
        mNotes = (TextView)findViewById(R.id.notes);
    }
    
    private void initBottomBar(){
        BottomBar mBottomBtns = (BottomBar) findViewById(R.id.bottom_bar_panel);
        // Each item's id is a string resource id, and handleClickEvent switches on those same ids.
        mBottomBtns.addItem(R.string.delete, this.getString(R.string.delete), 0, 0, 1);
        mBottomBtns.addItem(R.string.edit, this.getString(R.string.edit), 0, 0, 2);
        mBottomBtns.setBtnOnClickListener(this);
        mBottomBtns.refresh();
    }

    /**
     * @see AbstractPrivacyActivity#onResume() 
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Loading happens here rather than in onCreate so that edits made in the editor show when
        // the user returns.
        mPasswordRecord = new PasswordRecord(mpwrId);
        mAccountDescription.setText(mPasswordRecord.mAccountDescription);
        mUserName.setText(mPasswordRecord.mUserName);
        mPassword.setText(mPasswordRecord.mPassword);
        mNotes.setText(mPasswordRecord.mNotes);
    }
    
    /**
     * Handles clicks on the bottom bar buttons.
     */
    @Override
    public void handleClickEvent(View view) {
        // The clicked view's id is the string resource id passed to addItem in initBottomBar.
        switch (view.getId()) {
        case R.string.delete:
            try {
                showDeletePasswordRecordDialog();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            break;
            
        case R.string.edit:
            try {
                Intent intent = new Intent(getApplicationContext(),
                        PasswordRecordEditorActivity.class);
                // Passes the loaded record's mId, not mpwrId; if loading failed, this is -1 and
                // the editor opens in create mode.
                intent.putExtra(PasswordRecord.Columns._ID, mPasswordRecord.mId);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }
    
    private void showDeletePasswordRecordDialog() {
        Resources res = mContext.getResources();
        String infoDelFormatt = res.getString(R.string.confirm_to_del);
        // The confirm_to_del format receives the account description, so the dialog names the
        // record being deleted.
        String infoDelText = String.format(infoDelFormatt, mPasswordRecord.mAccountDescription);
        new AlertDialog.Builder(mContext).setMessage(infoDelText)
                .setTitle(res.getString(R.string.show_tips)).setPositiveButton(R.string.sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {                        
                        // deleteFromDB returns false only when it threw an exception, so the
                        // failure toast covers only that case.
                        if(mPasswordRecord.deleteFromDB()){
                            Toast.makeText(mContext, 
                                    mContext.getString(R.string.password_record_deleted), Toast.LENGTH_SHORT).show();
                         } else {
                             Toast.makeText(mContext, 
                                     mContext.getString(R.string.password_record_delete_failed),
                                     Toast.LENGTH_SHORT).show();
                         }

                        dialog.dismiss();
                        // The screen closes after either outcome, because the displayed record may
                        // no longer exist.
                        PasswordRecordDetailActivity.this.finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
