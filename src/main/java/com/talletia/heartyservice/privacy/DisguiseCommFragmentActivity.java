/*
 * Hosts a three-page pager (contacts, messages, call log) for a privacy store and imports phone
 * numbers into it. A number arrives either typed into a dialog or picked through the system
 * contacts picker, whose result comes back through onActivityResult. Both routes end in
 * startImport, which runs at most one background ImportTask at a time. The task writes new numbers
 * into the "contact" table of DisguiseSQLiteOpenHelper, then copies every SMS and call-log row
 * whose formatted number matches an imported one into the "sms" and "calllog" tables, reporting
 * progress to a shared dialog. Page fragments drive the select-all action bar through public
 * methods, and the fragment list is saved and restored by position.
 */
package com.talletia.heartyservice.privacy;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.ui.MultiFuncViewPager;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.EditTextZTE;
import com.talletia.mifavor.widget.PagerSecond;
import com.talletia.mifavor.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DisguiseCommFragmentActivity extends ZTEMiFavorFragmentActivity {
    private static final String TAG = "PrivacyCommTag";
    /**
     * Position in this list is the pager position, so the order must stay contact, SMS, call log
     * to match the titles built in onCreate and the select_tab mapping.
     */
    private List<Fragment> pagersFragment = new ArrayList();
    private DisguiseSQLiteOpenHelper mDisguiseSQLiteOpenHelper;
    private int mStartScrollPosition;
    /**
     * Non-null while an import is running; startImport refuses new work until onPostExecute clears
     * it.
     */
    private ImportTask mImportTask = null;
    /**
     * One dialog shared by every import phase; it is built at the end of onCreate, so it exists
     * before any import can start.
     */
    private ProgressDialog mProgressDialog = null;
    protected Button mBtnAdd;
    protected Button mBtnDelete;
    private View mSelectAllActionBar;
    private TextView mSelectedCountText;
    private View mSelectAllBtn;
    /**
     * Set only to the contact page, in both the fresh and the restored branch of onCreate; SMS and
     * call-log pages never get select-all taps.
     */
    private OnAllBtnClickListener mAllBtnClickListener;
    private CommonFragmentAdapter commonFragmentAdapter;

    /**
     * Callback for the select-all button; isChecked is the button's new selected state after the
     * tap toggled it.
     */
    public interface OnAllBtnClickListener {
        void onAllBtnClick(View view, boolean isChecked);
    }

    private void setAllBtnClickListener(OnAllBtnClickListener allBtnClickListener) {
        mAllBtnClickListener = allBtnClickListener;
    }

    /**
     * Looks the pager up by id each call, so it only works after setContentView has run.
     */
    public void setPagerCanSelect(boolean canSelect) {
        MultiFuncViewPager viewPager = (MultiFuncViewPager) findViewById(R.id.viewpager);
        viewPager.setCanSelectPage(canSelect);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disguise_host_layout);
        // Must follow setContentView because it finds the add and delete buttons and the pager,
        // and must precede the listener setup below, which dereferences mBtnAdd and mBtnDelete.
        initActionBar();
        mDisguiseSQLiteOpenHelper = DisguiseSQLiteOpenHelper.getInstance();

        if (savedInstanceState != null) {
            // Activity is destroyed, but not finish, get fragments from FragmentManager
            Log.d(TAG, "Activity is destroyed, but not finish!");
            FragmentManager fm = getSupportFragmentManager();
            // Reads the count and the "flag1".."flagN" keys written by onSaveInstanceState; the
            // loop starts at 1 because numbering there is incremented before first use.
            int mCount = savedInstanceState.getInt("FRAGMENT_COUNT");
            for (int i = 1; i <= mCount; i++) {
                String key = "flag" + i;
                Fragment f = fm.getFragment(savedInstanceState, key);
                pagersFragment.add(f);
                if (f instanceof DisguiseContactFragment) {
                    setAllBtnClickListener((DisguiseContactFragment) f);
                }
            }
        } else {
            // Fresh start: create the three pages in pager order.
            DisguiseContactFragment contactsFragment = new DisguiseContactFragment();
            // Only the contact page receives select-all clicks. After a restore the listener is
            // set from the restored contact page above.
            setAllBtnClickListener(contactsFragment);
            pagersFragment.add(contactsFragment);
            Fragment mSmsFragment = new DisguiseSmsFragment();
            pagersFragment.add(mSmsFragment);
            Fragment mCalllogFragment = new DisguiseCalllogFragment();
            pagersFragment.add(mCalllogFragment);
        }

        // Titles are fixed at three and indexed like pagersFragment, so adding a page means adding
        // a title here too.
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.contact));
        titles.add(getString(R.string.sms));
        titles.add(getString(R.string.call_record));

        final MultiFuncViewPager viewPager = (MultiFuncViewPager) findViewById(R.id.viewpager);
        // With three pages a limit of two keeps both neighbours of any page alive, so every
        // fragment stays created while the user swipes.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCanSelectPage(true);
        commonFragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager(), pagersFragment, titles);
        viewPager.setAdapter(commonFragmentAdapter);
        PagerSecond pagerSecond = (PagerSecond) findViewById(R.id.title_view);
        pagerSecond.setViewPager(viewPager);
        pagerSecond.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged state=" + state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled position=" + position + ", curPage =" + mStartScrollPosition + ",poOffset=" + positionOffset
                        + ",poOffsetPix=" + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected position=" + position);
            }
        });

        // The launching intent must carry "select_tab" naming a ContactType constant; a missing or
        // unknown value makes valueOf throw. Other constants leave the pager on its default page.
        ContactType contactType = ContactType.valueOf(getIntent().getStringExtra("select_tab"));
        if (contactType == ContactType.FROM_PHONE_SIM) {
            viewPager.setCurrentItem(0);
        } else if (contactType == ContactType.FROM_SMS) {
            viewPager.setCurrentItem(1);
        } else if (contactType == ContactType.FROM_CALLLOG) {
            viewPager.setCurrentItem(2);
        }

        mBtnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        mBtnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int curPosition = viewPager.getCurrentItem();
                // Every page fragment must extend AbsDisguiseCommFragment, since whichever page is
                // current receives the delete request.
                AbsDisguiseCommFragment absCommFragment = (AbsDisguiseCommFragment) commonFragmentAdapter.getItem(curPosition);
                absCommFragment.showDeleteDialog();
            }
        });

        mProgressDialog = new HSProgressDialog(this);
        mProgressDialog.setProgressStyle(1);
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager fm = getSupportFragmentManager();
        // Put fragments into outState
        String key;
        // Count first, then each fragment under "flag" plus its 1-based position, which is exactly
        // what onCreate reads back.
        outState.putInt("FRAGMENT_COUNT", pagersFragment.size());
        int number = 0;
        for (Fragment f : pagersFragment) {
            number++;
            key = "flag" + number;
            fm.putFragment(outState, key, f);
        }
    }

    /**
     * Shows the title and an up arrow, starts with add visible and delete hidden, and prepares the
     * select-all bar so it is ready when a page switches into selection mode.
     */
    protected void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setTitle(getString(R.string.privacy_protect));
        actionBar.setDisplayShowCustomEnabled(false);

        mBtnAdd = (Button) findViewById(R.id.add_btn);
        mBtnAdd.setVisibility(View.VISIBLE);

        mBtnDelete = (Button) findViewById(R.id.delete_btn);
        mBtnDelete.setVisibility(View.GONE);
        createSelectActionBarView();
        setPagerCanSelect(true);
    }

    /**
     * Inflates the select-all bar only once and reuses it afterwards.
     */
    private View createSelectActionBarView() {

        if (mSelectAllActionBar == null) {
            setupSelectActionBarView();
        }
        return mSelectAllActionBar;
    }

    private void setupSelectActionBarView() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectAllActionBar = inflater.inflate(R.layout.select_all_actionbar_customview, null);
        if (mSelectAllActionBar != null) {
            mSelectedCountText = (TextView) mSelectAllActionBar.findViewById(R.id.custom_text);
            mSelectAllBtn = mSelectAllActionBar.findViewById(R.id.all_button);
            mSelectAllBtn.setSelected(false);
            mSelectAllBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a listener the tap does nothing at all, not even toggling the
                    // button's selected state.
                    if (mAllBtnClickListener != null) {
                        Log.d(TAG, "mSelectAllBtn.isSelected()=" + mSelectAllBtn.isSelected());
                        // Toggles the selected state first, then tells the listener the new state,
                        // so a selected button sends false and an unselected one sends true.
                        if (mSelectAllBtn.isSelected()) {
                            mSelectAllBtn.setSelected(false);
                            mAllBtnClickListener.onAllBtnClick(v, false);
                        } else {
                            mSelectAllBtn.setSelected(true);
                            mAllBtnClickListener.onAllBtnClick(v, true);
                        }
                    }
                }
            });

            View backButton = mSelectAllActionBar.findViewById(R.id.actionbar_back);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no intent, so nothing is imported.
        if (data != null) {
            List<ContactItem> contactList = new ArrayList<ContactItem>();
            switch (requestCode) {
                case FROM_CONTACT:
                case FROM_CALL_LOG:
                case FROM_SMS:
                    // The picker answers in two shapes: a flagged array of strings for
                    // multi-selection, or a single data URI for the single-pick fallback.
                    if (data.getBooleanExtra("numbers_array", false)) {
                        String[] uris = data.getStringArrayExtra("com.android.contacts.extra.PHONE_URIS");
                        if (uris != null && uris.length > 0) {
                            for (String uri : uris) {
                                // Each array string becomes the item's number with no name; a name
                                // is looked up later during import.
                                ContactItem item = new ContactItem(uri, null);
                                contactList.add(item);
                            }
                        }
                    } else {
                        Uri contactData = data.getData();
                        Cursor cursor = null;
                        try {
                            // Only the first row is read, taking its number and display name
                            // columns; a null URI or a missing column throws, which is logged and
                            // leaves the list empty.
                            cursor = getContentResolver().query(contactData, null, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                int phoneIndex = cursor.getColumnIndex(Phone.NUMBER);
                                int index = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
                                ContactItem ci = new ContactItem(cursor.getString(phoneIndex), cursor.getString(index));
                                contactList.add(ci);
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "onActivityResult e=" + e.getMessage());
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                    }
                    break;
                default:
                    break;
            }
            // Runs for every request code, including unknown ones where the list stays empty.
            startImport(contactList);
        }
    }

    /**
     * These values serve as both the indices of the disguise_add_mode items and the request codes
     * for the picker, so item order in that array must match them.
     */
    private static final int MANUAL = 0;
    private static final int FROM_CONTACT = 1;
    private static final int FROM_CALL_LOG = 2;
    private static final int FROM_SMS = 3;

    /**
     * Index 0 opens manual entry; indices 1 to 3 all open the same phone picker, differing only in
     * the request code they pass.
     */
    public void showAddDialog() {
        new AlertDialog.Builder(this)
                .setItems(R.array.disguise_add_mode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case MANUAL:
                                showManualDialog();
                                break;
                            case FROM_CONTACT:
                                selectPhonesFromContact(DisguiseCommFragmentActivity.this, which);
                                break;
                            case FROM_CALL_LOG:
                                selectPhonesFromContact(DisguiseCommFragmentActivity.this, which);
                                break;
                            case FROM_SMS:
                                selectPhonesFromContact(DisguiseCommFragmentActivity.this, which);
                                break;
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Collects a number and an optional name and imports them as one item.
     */
    public void showManualDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dlg;
        View view = LayoutInflater.from(builder.getContext()).inflate(
                R.layout.privacy_add_contact_dlg, null);
        final EditTextZTE tvPhoneNumber = (EditTextZTE) view.findViewById(R.id.et_phone_number);
        final EditTextZTE tvContactName = (EditTextZTE) view.findViewById(R.id.et_contact_name);

        tvPhoneNumber.setFocusable(true);
        tvPhoneNumber.requestFocus();
        int currentColor = ThemeUtils.getCurrentThemeColor();
        tvPhoneNumber.SetColor(currentColor);
        tvContactName.SetColor(currentColor);
        dlg = builder.setTitle(R.string.add)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .show();

        // The positive button is built with a null listener and given its own below, so the dialog
        // stays open on an empty number and closes only through the explicit dismiss on success.
        Button btn = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btn == null) {
            Log.e(TAG, "getButton BUTTON_POSITIVE is NULL ");
            return;
        }

        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = tvPhoneNumber.getText().toString().trim();
                // The number is trimmed first, so input of only spaces counts as empty.
                if (number.length() == 0) {
                    Toast.makeText(HeartyServiceApp.getContext(), R.string.num_not_null, 2000)
                            .show();
                    AppUtils.hideInputMethod(HeartyServiceApp.getContext(),
                            tvPhoneNumber);
                } else {
                    String name = tvContactName.getText().toString().trim();
                    // An empty name falls back to the number itself, so a manual entry always
                    // carries a name.
                    if (TextUtils.isEmpty(name)) {
                        name = number;
                    }
                    List<ContactItem> contacts = new ArrayList<ContactItem>();
                    ContactItem ci = new ContactItem(number, name);
                    contacts.add(ci);
                    startImport(contacts);
                    AppUtils.hideInputMethod(
                            HeartyServiceApp.getContext(), tvPhoneNumber);
                    dlg.dismiss();
                }
            }
        });
    }

    /**
     * A request arriving while an import runs is dropped, not queued.
     */
    protected void startImport(List<ContactItem> data) {
        if (mImportTask == null) {
            mImportTask = new ImportTask();
            mImportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }
    }

    /**
     * Takes one list of ContactItem; progress values are an Object array with a fixed four-slot
     * layout read in onProgressUpdate.
     */
    private class ImportTask extends AsyncTask<List<ContactItem>, Object, Boolean> {
        @Override
        protected Boolean doInBackground(List<ContactItem>... params) {
            List<ContactItem> data = params[0];
            // An empty list skips all database work and yields false.
            return StringUtils.hasChildren(data) && insertContactToDisguise(data);
        }

        @Override
        protected void onPreExecute() {
            // Placeholder state until the first publishProgress sets the real maximum.
            mProgressDialog.setMax(1);
            mProgressDialog.setProgress(0);
            mProgressDialog.setMessage(getString(R.string.importing_contact, 0));
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Slot order is progress, maximum, message string id, and the count formatted into
            // that message; every publishProgress call in this task follows it.
            Integer pro = (Integer) values[0];
            Integer totalNumber = (Integer) values[1];
            Integer resID = (Integer) values[2];
            Integer mCount = (Integer) values[3];
            mProgressDialog.setMax(totalNumber);
            mProgressDialog.setProgress(pro);
            mProgressDialog.setMessage(getString(resID, mCount));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cleared before dismissing so the next startImport can run even if dismissing throws.
            mImportTask = null;
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                LogUtil.e(TAG, "ImportTask Ex=" + e.getMessage());
            }

        }


        /**
         * Three phases in order: store the numbers, then copy matching messages, then copy
         * matching calls. The set of formatted numbers built here is the only input to the later
         * phases.
         */
        private boolean insertContactToDisguise(List<ContactItem> contacts) {
            int length;
            int count;
            int pro;
            String number = null;
            String name = null;
            String ac = null;
            ContentValues contactValues = null;
            HashSet<String> importContact = new HashSet<String>();
            try {
                length = contacts.size();
                count = 0;
                pro = 0;

                for (ContactItem contact : contacts) {
                    count++;
                    // Null and unformattable items are skipped before publishProgress, so progress
                    // can jump; with items A, null, B it reports 1 of 3, then 3 of 3.
                    if (contact == null) {
                        continue;
                    }
                    number = contact.number;
                    ac = PrivacyHelper.getNumberFormat(number);
                    if (TextUtils.isEmpty(ac)) {
                        continue;
                    }
                    // Contacts are unique by formatted number, so importing the same number twice
                    // inserts one row.
                    boolean exist = mDisguiseSQLiteOpenHelper
                            .isItemExist("contact", "ac=" + DatabaseUtils.sqlEscapeString(ac));
                    if (!exist) {
                        contactValues = new ContentValues();
                        contactValues.put("number", number);
                        name = contact.name;
                        // Name order: the supplied name, else
                        // StandardInterfaceUtils.getNumberName, else no name column at all.
                        if (!TextUtils.isEmpty(name)) {
                            contactValues.put("name", name);
                        } else {
                            name = StandardInterfaceUtils.getNumberName(number);
                            if (!TextUtils.isEmpty(name)) {
                                contactValues.put("name", name);
                            }
                        }
                        contactValues.put("ac", ac);
                        mDisguiseSQLiteOpenHelper.insert("contact", null, contactValues);
                    }
                    // Added even when the contact already existed, so re-importing a known number
                    // still copies messages and calls that arrived since.
                    importContact.add(ac);
                    pro = count;
                    publishProgress(pro, length, R.string.importing_contact, pro);
                }
            } catch (Exception e) {
                Log.e(TAG, "insertContactToDisguise e=" + e.getMessage());
            }
            // Short-circuit: if the SMS copy fails or has no numbers, the call-log copy never
            // runs.
            return insertSmsToDisguise(importContact) && insertCalllogToDisguise(importContact);
        }

        private boolean insertSmsToDisguise(HashSet<String> importContact) {
            // An empty set returns false without querying anything.
            int importSmsCount = importContact.size();
            if (importSmsCount > 0) {
                Cursor smsCursor = null;
                Uri uri = null;
                int addressIndex = 0;
                int dateIndex = 0;
                String address = null;
                String ac = null;
                int sim_idIndex = 0;
                long mDate = -1;
                ContentValues smsValues = null;
                boolean exist;
                int mCount = 0;
                int pro = 0;
                int totalNumber = 0;
                int readIndex = 0;
                int typeIndex = 0;
                int subjectIndex = 0;
                int bodyIndex = 0;
                try {
                    uri = Uri.parse("content://sms");
                    // Reads the whole SMS store oldest first and filters in Java, since only the
                    // formatted number can be compared with the imported set.
                    smsCursor = getContentResolver().query(uri, null, null, null, "date asc");

                    if (smsCursor != null && smsCursor.moveToFirst()) {
                        addressIndex = smsCursor.getColumnIndex("address");
                        dateIndex = smsCursor.getColumnIndex("date");
                        readIndex = smsCursor.getColumnIndex("read");
                        typeIndex = smsCursor.getColumnIndex("type");
                        subjectIndex = smsCursor.getColumnIndex("subject");
                        bodyIndex = smsCursor.getColumnIndex("body");
                        // The SIM column index comes from PrivacyHelper and is -1 when absent, in
                        // which case sim_id is left out.
                        sim_idIndex = PrivacyHelper.getDBColumnIndex(smsCursor, PrivacyHelper.SMS_MODE_NAME);
                        totalNumber = smsCursor.getCount();
                        pro = 0;
                        mCount = 0;
                        do {
                            address = smsCursor.getString(addressIndex);
                            ac = PrivacyHelper.getNumberFormat(address);
                            if (importContact.contains(ac)) {
                                mDate = smsCursor.getLong(dateIndex);
                                // Messages are unique by formatted number plus date, so running
                                // the import again skips messages already copied.
                                exist = mDisguiseSQLiteOpenHelper.isItemExist("sms",
                                        "ac=" + DatabaseUtils.sqlEscapeString(ac) + " and date=" + mDate);
                                if (!exist) {
                                    smsValues = new ContentValues();
                                    smsValues.put("number", address);
                                    smsValues.put("date", mDate);
                                    smsValues.put("read", smsCursor.getInt(readIndex));
                                    smsValues.put("type", smsCursor.getInt(typeIndex));
                                    smsValues.put("subject", smsCursor.getString(subjectIndex));
                                    smsValues.put("body", smsCursor.getString(bodyIndex));
                                    if (sim_idIndex != -1) {
                                        smsValues.put("sim_id", smsCursor.getInt(sim_idIndex));
                                    }
                                    smsValues.put("ac", ac);
                                    mDisguiseSQLiteOpenHelper.insert("sms", null, smsValues);
                                    mCount++;
                                }
                            }
                            // Progress counts every scanned row, while the message shows only
                            // copied ones; 200 messages with 5 matches ends at 200 of 200 with a
                            // count of 5.
                            pro++;
                            publishProgress(pro, totalNumber, R.string.moving_sms, mCount);
                        } while (smsCursor.moveToNext());
                    }

                } catch (Exception e) {
                    Log.e(TAG, "insertSmsToDisguise e=" + e.getMessage());
                    return false;
                } finally {
                    if (smsCursor != null) {
                        smsCursor.close();
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Same scan, match and de-duplication as the SMS copy, applied to the call log with
         * duration, type and new flag.
         */
        private boolean insertCalllogToDisguise(HashSet<String> importContact) {
            Log.i(TAG, "insertCalllogToDisguise");

            int importCallsCount = importContact.size();
            if (importCallsCount > 0) {
                Cursor callLogCursor = null;
                Uri uri = null;
                int addressIndex = 0;
                int dateIndex = 0;
                int durationIndex = 0;
                int typeIndex = 0;
                int newIndex = 0;
                ContentValues calllogValues = null;
                String address = null;
                String ac = null;
                long mDate = -1;
                int callSimid = 0;
                boolean exist = false;
                int mCount = 0;
                int pro = 0;
                int totalNumber = 0;
                try {
                    uri = CallLog.Calls.CONTENT_URI;
                    callLogCursor = getContentResolver().query(uri, null, null, null, "date asc");

                    if (callLogCursor != null && callLogCursor.moveToFirst()) {
                        addressIndex = callLogCursor.getColumnIndex("number");
                        dateIndex = callLogCursor.getColumnIndex("date");
                        durationIndex = callLogCursor.getColumnIndex("duration");
                        typeIndex = callLogCursor.getColumnIndex("type");
                        newIndex = callLogCursor.getColumnIndex("new");
                        // Index of the SIM column in the call log, or -1 when the log has none.
                        callSimid = PrivacyHelper.getDBColumnIndex(callLogCursor, PrivacyHelper.CALL_LOG_MODE_NAME);
                        totalNumber = callLogCursor.getCount();
                        pro = 0;
                        mCount = 0;
                        do {
                            address = callLogCursor.getString(addressIndex);
                            ac = PrivacyHelper.getNumberFormat(address);
                            if (importContact.contains(ac)) {
                                mDate = callLogCursor.getLong(dateIndex);
                                exist = mDisguiseSQLiteOpenHelper.isItemExist(
                                        "calllog", "ac=" + DatabaseUtils.sqlEscapeString(ac) + " and date=" + mDate);
                                if (!exist) {
                                    calllogValues = new ContentValues();
                                    calllogValues.put("number", address);
                                    calllogValues.put("date", mDate);
                                    calllogValues.put("duration", callLogCursor.getInt(durationIndex));
                                    calllogValues.put("type", callLogCursor.getInt(typeIndex));
                                    calllogValues.put("new", callLogCursor.getInt(newIndex));
                                    calllogValues.put("ac", ac);
                                    if (callSimid != -1) {
                                        calllogValues.put("sim_id", callLogCursor.getInt(callSimid));
                                    }
                                    mDisguiseSQLiteOpenHelper.insert("calllog",
                                            null, calllogValues);
                                    mCount++;
                                }
                            }
                            pro++;
                            // Reports every scanned call-log row, with the count of rows actually
                            // inserted in the message.
                            publishProgress(pro, totalNumber, R.string.moving_calllog, mCount);
                        } while (callLogCursor.moveToNext());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "insertCalllogToDisguise e=" + e.getMessage());
                    return false;
                } finally {
                    if (callLogCursor != null) {
                        callLogCursor.close();
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Number and optional name for one import; name is null for multi-picker results and filled in
     * during import when possible.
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
     * Tries the multi-phone picker first and falls back to the single phone picker when no
     * activity handles that action.
     */
    public static void selectPhonesFromContact(Activity context, int requestCode) {
        Intent intent = new Intent("com.android.contacts.action.GET_MULTIPLE_PHONES_SINGLE_LIST");
        try {
            context.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            selectPhoneFromContact(context, requestCode);
        }
    }

    /**
     * Sets the select-all button's state without calling the listener, so a page can mirror its
     * own selection.
     */
    public void changeAllButtonUI(boolean isCheck) {
        mSelectAllBtn.setSelected(isCheck);
    }

    /**
     * Swaps the title for the select-all bar, shows the selected count, and replaces the add
     * button with the delete button.
     */
    public void changeActionBarToSelectAll(int selectItemCount) {
        ActionBar ab = getActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(mSelectAllActionBar);
        setSelectCountTextView(selectItemCount);
        mBtnAdd.setVisibility(View.GONE);
        mBtnDelete.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the count followed by the apks_selected text, for example 3 and that text.
     */
    public void setSelectCountTextView(int count) {
        mSelectedCountText.setText(Integer.toString(count) + " " +
                getResources().getString(R.string.apks_selected));
    }

    /**
     * Last fallback: if no phone picker exists either, the failure is only logged and no result
     * will come back.
     */
    public static void selectPhoneFromContact(Activity context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(Phone.CONTENT_TYPE);
        try {
            context.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "selectPhoneFromContact e=" + e.getMessage());
        }
    }
}
