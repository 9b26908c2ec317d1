/*
 * Asks the user to confirm blocking a single phone number passed in the "phone_num" extra, drawing
 * the alert straight into this activity's window through AlertController. The activity itself
 * serves as the controller's DialogInterface, so the controller's cancel and dismiss calls finish
 * it. Confirming inserts one row with SMS and call blocking both on, then the activity ends.
 */
package com.talletia.heartyservice.intercept.Common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.internal.app.AlertController;
import com.talletia.heartyservice.R;

public class AddToBlackListAlert extends Activity
        implements DialogInterface, DialogInterface.OnClickListener {

    private static final String LOG_TAG = "AddToBlackListAlert";
    private String phoneNum = null;
    private static final int POSITIVE_BUTTON = DialogInterface.BUTTON_POSITIVE;
    private static final Uri CONTENT_URI = Uri.parse("content://com.talletia.heartyservice");

    protected AlertController mAlert;
    protected AlertController.AlertParams mAlertParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlert = AlertController.create(this, this, getWindow());
        mAlertParams = new AlertController.AlertParams(this);
        AlertController.AlertParams p = mAlertParams;
        Resources resources = getResources();
        try {
          // A failure to load the icon is ignored, and the alert is then shown without one.
          p.mIcon = resources.getDrawable(R.drawable.app_icon);
        } catch (Exception e) {
        }

        phoneNum = this.getIntent().getStringExtra("phone_num");
        p.mTitle = getString(R.string.add_num_to_blacklist);
        p.mMessage = getString(R.string.add_num_to_blacklist_msg, phoneNum);
        p.mPositiveButtonText = getString(R.string.ok);
        p.mNegativeButtonText = getString(R.string.cancel);
        // Only the positive button is routed to onClick here.
        p.mPositiveButtonListener = this;
        // Must run after every param is set, since apply copies them into the controller before
        // its content is installed.
        setupAlert();
  	      setFinishOnTouchOutside(false);
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which == POSITIVE_BUTTON) {
            ContentValues values = new ContentValues();
            values.put("phone_number", phoneNum);
            // Type 0 is the same value AddModelActivity stores for blacklist rows.
            values.put("type", 0);
            values.put("enable_sms", true);
            values.put("enable_calling", true);

            getContentResolver().insert(CONTENT_URI, values);
        }
        dialog.dismiss();
        finish();       
    }

    public void cancel() {
    	finish();
    }

    /**
     * The isFinishing check keeps finish from running again after onClick has already finished the
     * activity.
     */
    public void dismiss() {
        if (!isFinishing()) {
            finish();
        }
    }

    protected void setupAlert() {
        mAlertParams.apply(mAlert);
        mAlert.installContent();
    }


    /**
     * Keys go to the controller first, and only the keys it does not handle fall back to the
     * activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAlert.onKeyDown(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mAlert.onKeyUp(keyCode, event)) return true;
        return super.onKeyUp(keyCode, event);
    } 

}
