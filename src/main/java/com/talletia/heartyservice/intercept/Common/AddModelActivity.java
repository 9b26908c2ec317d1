/*
 * Confirms adding one or more phone numbers from the launching intent to a block or allow list,
 * then writes them through the content resolver. onCreate reads the name, number array and type
 * from the intent and builds one dialog for that type: a blacklist dialog with reject-option
 * checkboxes, a whitelist confirmation, or a chooser that relaunches this activity with the type
 * set. The OK buttons call addItem, which normalizes each number with fomatNumber and inserts one
 * row per usable number. addItem takes the SMS and calling columns from the shared mChecked flags.
 * Any dismissal of the dialog finishes the activity.
 */
package com.talletia.heartyservice.intercept.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.talletia.heartyservice.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddModelActivity extends Activity {

    private static final String TAG = "AddModelActivity";
    private static final String NUMBER_NAME = "name";
    private static final String NUMBER_ARRAY = "numberArray";
    private static final String ADD_TYPE = "add_type";
    private static final int UNDEFINED_TYPE = -1;
    private static final int BLACK_TYPE = 0;
    private static final int WHITE_TYPE = 1;
    private static final Uri CONTENT_URI = Uri.parse("content://com.talletia.heartyservice");
    private Intent mIntent;
    private String mName;
    private String[] mNumberArray;
    /**
     * A value of -1 (UNDEFINED_TYPE) makes onCreate show the type chooser instead of an add
     * dialog.
     */
    private int mType = UNDEFINED_TYPE;
    private Context mContext;
    /**
     * Checkbox state for the blacklist dialog; addItem writes index 0 to enable_sms and index 1 to
     * enable_calling, and all entries start true, so a blacklist add blocks both by default.
     */
    private boolean[] mChecked = {
            true, true, true
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mIntent = getIntent();
        mName = mIntent.getStringExtra(NUMBER_NAME);
        mType = mIntent.getIntExtra(ADD_TYPE, UNDEFINED_TYPE);
        String action = mIntent.getAction();
        // This action overrides any ADD_TYPE extra and forces the blacklist dialog.
        if (action != null && action.equals("android.intent.action.START_ActiveMainAddBlock_BLOCK")) {
            mType = BLACK_TYPE;
        }
        
        mNumberArray = mIntent.getStringArrayExtra(NUMBER_ARRAY);
        // Without numbers there is nothing to add, so the activity shows a toast and ends before
        // any dialog is built.
        if (null == mNumberArray) {
            Log.e(TAG, "++numberArray=null++return++");
            Toast.makeText(AddModelActivity.this, getResources().getString(R.string.number_empty),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            switch (mType) {
                case BLACK_TYPE:
                    builder.setIcon(R.drawable.add_to_blacklist)
                            .setTitle(R.string.add_to_blacklist)
                            .setMultiChoiceItems(R.array.reject_type, mChecked,
                                    new DialogInterface.OnMultiChoiceClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                            // Keeps mChecked in step with the dialog so that
                                            // addItem sees the latest choices when OK is pressed.
                                            mChecked[which] = isChecked;
                                            Button button = ((AlertDialog) dialog)
                                                    .getButton(AlertDialog.BUTTON_POSITIVE);

                                            // At least SMS or calls must be blocked
                                            if (!mChecked[0] && !mChecked[1]) {
                                                button.setEnabled(false);
                                            } else {
                                                button.setEnabled(true);
                                            }
                                        }
                                    });
                    builder.setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    addItem();
                                    dialog.dismiss();
                                }
                            });
                    break;
                case WHITE_TYPE:
                    // The whitelist dialog has no checkboxes, so both flags are cleared and
                    // whitelist rows are stored with SMS and call blocking off.
                    mChecked[0] = false;
                    mChecked[1] = false;
                    builder.setIcon(R.drawable.add_to_whitelist)
                            .setTitle(R.string.add_to_whitelist).setMessage(R.string.add_white_confirm)
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            addItem();
                                            dialog.dismiss();
                                        }
                                    });
                    break;
                case UNDEFINED_TYPE:
                    // Passing -1 as the checked item leaves no option preselected. Picking an
                    // entry starts a new instance of this activity with the same extras plus
                    // ADD_TYPE, so that instance shows the matching add dialog; for example,
                    // choosing index 1 relaunches with ADD_TYPE 1 and shows the whitelist
                    // confirmation.
                    builder.setSingleChoiceItems(R.array.add_type, UNDEFINED_TYPE, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mContext, AddModelActivity.class);
                            intent.putExtras(mIntent);
                            switch (which) {
                                case 0:
                                    intent.putExtra(ADD_TYPE, BLACK_TYPE);
                                    break;
                                case 1:
                                    intent.putExtra(ADD_TYPE, WHITE_TYPE);
                                    break;
                                default:
                                    Log.e(TAG, "error onClick which " + which);
                                    return;

                            }
                            
                            // A failed start is only logged; the dialog is still dismissed, which
                            // finishes this instance.
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Log.e(TAG, "onClick ", e);
                            }

                            dialog.dismiss();
                        }
                    });
                    break;
                // Any other ADD_TYPE value ends the activity without showing a dialog.
                default:
                    Log.e(TAG, "error mType " + mType);
                    finish();
                    return;

            }
            // The cancel button and the dismiss listener are shared by all three dialogs, and the
            // listener is attached to the shown dialog, so OK, cancel, back or a chooser pick all
            // end in finish().
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show()
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AddModelActivity.this.finish();
                        }
                    });
        }
    }

    /**
     * Inserts one row per number and counts the inserts that return a non-null Uri. The success
     * toast appears only when at least one insert succeeded, and nothing is shown when every
     * insert fails or every number is empty after formatting.
     */
    private void addItem() {
        ContentValues values;
        Uri insertUri;
        int ret = 0;
        for (String number : mNumberArray) {
            number = fomatNumber(number);
            // fomatNumber can return null or an empty string, and such numbers are skipped rather
            // than inserted.
            if (!TextUtils.isEmpty(number)) {
                values = new ContentValues();
                values.put("name", mName);
                values.put("phone_number", number);
                values.put("type", mType);
                values.put("enable_sms", mChecked[0]);
                values.put("enable_calling", mChecked[1]);
                insertUri = getContentResolver().insert(CONTENT_URI, values);
                if (null != insertUri) {
                    ret++;
                }
            }
        }
        if (ret > 0) {
            Toast.makeText(AddModelActivity.this,
                    getResources().getString(R.string.add_records_success), Toast.LENGTH_SHORT)
                    .show();

        }

    }

    /**
     * Removes every character except digits, '+' and '*', then drops a leading "+86" when more
     * follows it. For example, "(+86) 123-45" becomes "+8612345" and then "12345", while a bare
     * "+86" is kept because its length is not over 3. Null input returns null.
     */
    private String fomatNumber(String mPhoneNumber) {
        if (mPhoneNumber == null) {
            return null;
        }

        // Keep only digits, '+' and '*'
        Pattern pattern = Pattern.compile("[^0-9\\+\\*]");
        Matcher matcher = pattern.matcher(mPhoneNumber);
        mPhoneNumber = matcher.replaceAll("").toString();

        if (mPhoneNumber.length() > 3) {
            if (mPhoneNumber.substring(0, 3).equals("+86")) {
                Log.i(TAG, "number has +86");
                mPhoneNumber = mPhoneNumber.substring(3);
            }
        }

        return mPhoneNumber;
    }
}
