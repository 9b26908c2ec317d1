/*
 * Lets the user pick phone numbers (typed by hand, or picked from the system contacts picker) and
 * copies each one, plus the matching SMS and call-log rows, into the privacy database behind
 * DisguiseSQLiteOpenHelper. A three-page tab pager shows the contact, SMS and call-log fragments,
 * and the add button opens a chooser of input modes. Picker results arrive in onActivityResult,
 * and both input paths end in startImport. startImport runs an ImportTask on a thread pool that
 * fills the contact, sms and calllog tables in that order while a shared horizontal progress
 * dialog reports each phase.
 */
package com.talletia.heartyservice.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Telephony;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.ui.TabPageIndicator;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class DisguiseCommunicationFragmentActivity extends ZTEMiFavorFragmentActivity {
    private static final String TAG = "DisguiseCommunicationFragmentActivity";
    /**
     * Request codes. The values match the positions in the add-mode chooser, so the chosen index
     * is also passed straight to startActivityForResult.
     */
    private static final int MANUAL = 0;
    private static final int FROM_CONTACT = 1;
    private static final int FROM_CALL_LOG = 2;
    private static final int FROM_SMS = 3;
    private DisguiseSQLiteOpenHelper mDisguiseSQLiteOpenHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);// NOTE no title
                                                            // bar
        super.onCreate(savedInstanceState);
        // The window feature request above must come before this setContentView call, because a
        // window feature cannot be requested once content has been set.
        setContentView(R.layout.disguise_host_layout);
        mDisguiseSQLiteOpenHelper = DisguiseSQLiteOpenHelper.getInstance();
        // The order fragments are added must match the order of the titles below and the page
        // indices 0, 1, 2 used for select_tab.
        Fragment contacts = new DisguiseContactFragment();
        mFragment.add(contacts);
        Fragment sms = new DisguiseSmsFragment();
        mFragment.add(sms);
        Fragment calllog = new DisguiseCalllogFragment();
        mFragment.add(calllog);

        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.contact));
        titles.add(getString(R.string.sms));
        titles.add(getString(R.string.call_record));

        ViewPager viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        viewPager.setAdapter(new CommonFragmentAdapter(getFragmentManager(),
                mFragment, titles));

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setBackgroundResource(ThemeUtils.getCurrentColorId(app));
        // select_tab must hold the name of a ContactType constant. FROM_PHONE_SIM, FROM_SMS and
        // FROM_CALLLOG open pages 0, 1 and 2, and any other constant leaves the pager on its
        // default first page.
        String tabValue = getIntent().getStringExtra("select_tab");
        ContactType type = ContactType.valueOf(tabValue);
        if (type == ContactType.FROM_PHONE_SIM) {
            viewPager.setCurrentItem(0);
        } else if (type == ContactType.FROM_SMS) {
            viewPager.setCurrentItem(1);
        } else if (type == ContactType.FROM_CALLLOG) {
            viewPager.setCurrentItem(2);
        }

        View addBtn = findViewById(R.id.add_btn);
        setButtonTheme(addBtn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        // One progress dialog is built here and reused by every ImportTask. It is not cancelable,
        // so the user cannot close it while an import runs.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any returned Intent is processed. A request code
        // outside the three picker codes still passes an empty list to startImport, and the task
        // then returns at once.
        if (null != data) {
            ArrayList<ContactItem> list = new ArrayList<ContactItem>();
            switch (requestCode) {
                case FROM_CONTACT:
                case FROM_CALL_LOG:
                case FROM_SMS:
                    // The multi-select picker sets numbers_array to true and returns its picks in
                    // PHONE_URIS. Each string is stored as the number, as given, with a null name,
                    // so the name is looked up later during the insert.
                    if (data.getBooleanExtra("numbers_array", false)) {
                        String[] phoneUris = data
                                .getStringArrayExtra("com.android.contacts.extra.PHONE_URIS");
                        if (phoneUris != null && phoneUris.length > 0) {
                            for (String uri : phoneUris) {
                                ContactItem item = new ContactItem(uri, null);
                                list.add(item);
                            }
                        }
                        break;
                    }

                    // For the single-pick fallback, the returned data URI is queried and only the
                    // first row's data1 and display_name columns are read.
                    Cursor c = null;
                    Uri dta = data.getData();
                    try {
                        c = getContentResolver().query(dta, null, null, null, null);
                        if (c != null && c.moveToFirst()) {
                            ContactItem item = new ContactItem(c.getString(c
                                    .getColumnIndex("data1")), c.getString(c
                                    .getColumnIndex("display_name")));
                            list.add(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (null != c) {
                            c.close();
                            c = null;
                        }
                    }
                    break;
            }

            startImport(list);
        }
    }

    /**
     * All three non-manual modes launch the same contact picker, and only their request code
     * differs. The list dialog is dismissed after any choice.
     */
    public void showAddDialog() {
        AlertDialog dialog;
        dialog = new AlertDialog.Builder(this)
                .setItems(R.array.disguise_add_mode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case MANUAL:
                                showManualDialog();
                                break;
                            case FROM_CONTACT:
                                selectPhonesFromContact(
                                        DisguiseCommunicationFragmentActivity.this, which);
                                break;
                            case FROM_CALL_LOG:
                                selectPhonesFromContact(
                                        DisguiseCommunicationFragmentActivity.this, which);
                                break;
                            case FROM_SMS:
                                selectPhonesFromContact(
                                        DisguiseCommunicationFragmentActivity.this, which);
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
        setCustomAlertDialogStyle(dialog);
    }

    /**
     * Builds the manual-entry dialog. When the name is left blank, the trimmed number is used as
     * the name, so the insert never falls back to a name lookup for manual entries.
     */
    public void showManualDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DisguiseCommunicationFragmentActivity.this);
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View dialog = inflater.inflate(R.layout.privacy_add_contact_dlg, null);
        final EditText tvPhoneNumber = (EditText) dialog
                .findViewById(R.id.et_phone_number);
        final EditText tvContactName = (EditText) dialog
                .findViewById(R.id.et_contact_name);

        final AlertDialog dlg = builder.setTitle(R.string.add)
                .setView(dialog)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
        setCustomAlertDialogStyle(dlg);
        // the positive button gets its own listener so that the dialog stays
        // open while the number is empty
        Button btokView = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btokView == null) {
            Log.e(TAG, "getButton BUTTON_POSITIVE is NULL ");
            return;
        }
        btokView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The import starts and the dialog closes only when the helper reports that the
                // number field is not empty. Otherwise the dialog stays on screen.
                if (PrivacyHelper.checkEditTextIsEmpty(tvPhoneNumber,
                        DisguiseCommunicationFragmentActivity.this, R.string.num_not_null) == false) {
                    String num = tvPhoneNumber.getText().toString().trim();
                    String name = tvContactName.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        name = num;
                    }

                    ArrayList<ContactItem> list = new ArrayList<ContactItem>();
                    ContactItem item = new ContactItem(num, name);
                    list.add(item);
                    startImport(list);
                    dlg.dismiss();
                }
            }
        });
    }

    /**
     * A plain holder for one picked number and an optional display name. Either field may be null,
     * and the insert step checks for that.
     */
    public class ContactItem {
        String number = null;
        String name = null;

        ContactItem(String number, String name) {
            this.number = number;
            this.name = name;
        }

    }

    /**
     * Runs the three copy phases off the UI thread. Progress is sent as four values in the order
     * current, max, string resource id and count shown in the message.
     */
    private class ImportTask extends AsyncTask<ArrayList<ContactItem>, Object, Boolean> {

        @Override
        protected Boolean doInBackground(ArrayList<ContactItem>... params) {
            ArrayList<ContactItem> list = params[0];
            boolean ret = false;
            // An empty or missing list skips every phase and returns false.
            if (StringUtils.hasChildren(list)) {
                ret = insertContactToDisguise(list);
            }

            return ret;
        }

        @Override
        protected void onPreExecute() {
            // Max 1 and progress 0 let the dialog appear with an empty bar before the first real
            // update arrives.
            mProgressDialog.setMax(1);
            mProgressDialog.setProgress(0);
            mProgressDialog.setMessage(getString(R.string.importing_contact, 0));
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // The casts depend on publishProgress always receiving four Integers in this exact
            // order.
            Integer current = (Integer) values[0];
            Integer max = (Integer) values[1];
            Integer resId = (Integer) values[2];
            Integer progress = (Integer) values[3];
            mProgressDialog.setMax(max);
            mProgressDialog.setProgress(current);
            mProgressDialog.setMessage(getString(resId.intValue(), progress));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Clearing the reference lets startImport launch the next import. Until this runs, any
            // new list passed to startImport is dropped.
            mImportTask = null;
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                LogUtil.e(TAG, "ImportTask Ex=" + e.getMessage());
            }
        }

        /**
         * Inserts each new contact into the contact table and collects its normalized number (ac).
         * The ac set then drives the SMS and call-log copies.
         */
        private boolean insertContactToDisguise(ArrayList<ContactItem> list) {
            boolean ret = false;
            HashSet<String> acHashSet = new HashSet<String>();
            try {
                int size = list.size();
                int current = 0;
                for (ContactItem item : list) {
                    // current is counted before the skip checks, so skipped items still use up a
                    // step. For example, with three items where the second has an empty number,
                    // progress is published as 1/3 and then 3/3.
                    ++current;
                    if (null == item)
                        continue;
                    String ac = PrivacyHelper.getNumberFormat(item.number);
                    if (TextUtils.isEmpty(ac)) {
                        continue;
                    }

                    // sqlEscapeString wraps ac in quotes and escapes it, so any number text forms
                    // a valid SQL literal in the selection.
                    String selection = "ac=" + DatabaseUtils.sqlEscapeString(ac);
                    // A contact is unique by its normalized number. A number already present is
                    // not inserted again, but its ac is still added below, so its messages and
                    // calls are still copied.
                    if (!mDisguiseSQLiteOpenHelper.isItemExist("contact", selection)) {
                        ContentValues values = new ContentValues();
                        values.put("number", item.number);
                        if (!TextUtils.isEmpty(item.name)) {
                            values.put("name", item.name);
                        } else {
                            // When no name was given, the name is taken from the number lookup. If
                            // that lookup is also empty, the row is stored with no name column.
                            String name = StandardInterfaceUtils.getNumberName(item.number);
                            if (!TextUtils.isEmpty(name)) {
                                values.put("name", name);
                            }
                        }

                        values.put("ac", ac);
                        mDisguiseSQLiteOpenHelper.insert("contact", null, values);
                    }

                    acHashSet.add(ac);
                    publishProgress(current, size, R.string.importing_contact, current);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // SMS rows are copied before call-log rows. The call log is copied only if the SMS
            // phase returned true, and the overall result is the call-log phase's result.
            boolean insertSmsRet = insertSmsToDisguise(acHashSet);
            if (insertSmsRet) {
                ret = insertCalllogToDisguise(acHashSet);
            }
            return ret;
        }

        /**
         * Scans every SMS in the system provider and copies into the sms table those whose
         * normalized address is in the set. Returns false for an empty set or on any exception,
         * and true otherwise, even when the provider returns no rows.
         */
        private boolean insertSmsToDisguise(HashSet<String> acHashSet) {
            int size = acHashSet.size();
            if (size <= 0)
                return false;

            Cursor cursor = null;
            try {
                // Rows come oldest first because of the date ascending sort order.
                cursor = getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null, null, "date asc");
                if (null != cursor && cursor.moveToFirst()) {
                    int addressColumn = cursor.getColumnIndex("address");
                    int dateColumn = cursor.getColumnIndex("date");
                    int readColumn = cursor.getColumnIndex("read");
                    int typeColumn = cursor.getColumnIndex("type");
                    int subjectColumn = cursor.getColumnIndex("subject");
                    int bodyColumn = cursor.getColumnIndex("body");
                    // sim_id is stored only when this lookup gives an index other than -1, so
                    // providers without that column still import.
                    int sim_idColumn = PrivacyHelper.getDBColumnIndex(cursor,
                            PrivacyHelper.SMS_MODE_NAME);
                    int total = cursor.getCount();
                    int current = 0;
                    int progress = 0;
                    do {
                        String number = cursor.getString(addressColumn);
                        String ac = PrivacyHelper.getNumberFormat(number);
                        if (acHashSet.contains(ac)) {
                            long date = cursor.getLong(dateColumn);
                            // An SMS counts as already copied when a row with the same ac and the
                            // same date exists. Running the import again for a contact therefore
                            // adds only messages that are not yet in the table.
                            String selection = "ac=" + DatabaseUtils.sqlEscapeString(ac) + " and "
                                    + "date" + "=" + date;
                            if (!mDisguiseSQLiteOpenHelper.isItemExist("sms", selection)) {
                                ContentValues values = new ContentValues();
                                values.put("number", number);
                                values.put("date", date);
                                values.put("read", cursor.getInt(readColumn));
                                values.put("type", cursor.getInt(typeColumn));
                                values.put("subject", cursor.getString(subjectColumn));
                                values.put("body", cursor.getString(bodyColumn));
                                if (sim_idColumn != -1) {
                                    values.put("sim_id", cursor.getInt(sim_idColumn));
                                }

                                values.put("ac", ac);
                                mDisguiseSQLiteOpenHelper.insert("sms", null, values);
                                progress++;
                            }
                        }
                        // Progress is published for every scanned row, matched or not, so the bar
                        // follows the full scan while the message counts only inserted rows. For
                        // example, with 200 messages of which 5 are new matches, the bar ends at
                        // 200/200 and the message shows 5.
                        current++;
                        publishProgress(current, total, R.string.moving_sms, progress);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }
            return true;
        }

        /**
         * Works like the SMS phase but reads from the call log. It copies number, date, duration,
         * type, new, ac and, when present, sim_id into the calllog table, using ac plus date as
         * the duplicate key.
         */
        private boolean insertCalllogToDisguise(HashSet<String> acHashSet) {
            int size = acHashSet.size();
            if (size <= 0)
                return false;

            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null,
                        "date asc");
                if (null != cursor && cursor.moveToFirst()) {
                    int numberColumn = cursor.getColumnIndex("number");
                    int dateColumn = cursor.getColumnIndex("date");
                    int duration = cursor.getColumnIndex("duration");
                    int typeColumn = cursor.getColumnIndex("type");
                    int newColumn = cursor.getColumnIndex("new");
                    int sim_idColumn = PrivacyHelper.getDBColumnIndex(cursor,
                            PrivacyHelper.CALL_LOG_MODE_NAME);
                    int total = cursor.getCount();
                    int current = 0;
                    int progress = 0;
                    do {
                        String number = cursor.getString(numberColumn);
                        String ac = PrivacyHelper.getNumberFormat(number);
                        if (acHashSet.contains(ac)) {
                            long date = cursor.getLong(dateColumn);
                            String selection = "ac=" + DatabaseUtils.sqlEscapeString(ac) + " and "
                                    + "date" + "=" + date;
                            if (!mDisguiseSQLiteOpenHelper.isItemExist("calllog",
                                    selection)) {
                                ContentValues cv = new ContentValues();
                                cv.put("number", number);
                                cv.put("date", date);
                                cv.put("duration", cursor.getInt(duration));
                                cv.put("type", cursor.getInt(typeColumn));
                                cv.put("new", cursor.getInt(newColumn));
                                cv.put("ac", ac);
                                if (sim_idColumn != -1) {
                                    cv.put("sim_id", cursor.getInt(sim_idColumn));
                                }
                                mDisguiseSQLiteOpenHelper.insert("calllog", null, cv);
                                progress++;
                            }
                        }
                        current++;
                        // As in the SMS phase, the bar counts every call-log row scanned, while
                        // the message shows how many rows were actually inserted.
                        publishProgress(current, total, R.string.moving_calllog, progress);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }
            return true;

        }
    }

    /**
     * Holds the three pager fragments in tab order and is filled once in onCreate.
     */
    private ArrayList<Fragment> mFragment = new ArrayList<Fragment>();

    /**
     * Not null while an import is running. It is set in startImport and cleared in onPostExecute,
     * which allows only one import at a time.
     */
    private ImportTask mImportTask = null;
    private ProgressDialog mProgressDialog = null;

    /**
     * When a task is already running, the given list is ignored rather than queued.
     */
    private void startImport(ArrayList<ContactItem> contactItems) {
        if (null == mImportTask) {
            mImportTask = new ImportTask();
            mImportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contactItems);
        }
    }

    /**
     * First tries the multi-select phone picker. If no activity handles that action, it falls back
     * to the single phone picker with the same request code, so onActivityResult handles both
     * result shapes.
     */
    public static void selectPhonesFromContact(Activity activity, int requestCode) {
        Intent ite = new Intent("com.android.contacts.action.GET_MULTIPLE_PHONES_SINGLE_LIST");
        try {
            activity.startActivityForResult(ite, requestCode);
        } catch (ActivityNotFoundException ex) {
            selectPhoneFromContact(activity, requestCode);
        }
    }

    /**
     * Picks one phone-number row. If no activity can handle the pick Intent, the exception is only
     * printed and no result will arrive.
     */
    public static void selectPhoneFromContact(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/phone_v2");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
