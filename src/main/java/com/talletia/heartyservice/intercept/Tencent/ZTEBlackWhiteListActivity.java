/*
 * Shows and edits one list of phone numbers for one SIM: a black list when mType is 0 or a white
 * list when it is 1. Every add path feeds into ImportContactTask. These paths are a typed-in
 * dialog, the system contact picker through ContactAnalysicTask, contact groups through
 * GroupAnalysicTask, and "selecteddata" extras passed in by a caller. ImportContactTask writes
 * each number through DealContact and then posts MSG_LOAD_DATA. On the main thread, mHandler calls
 * loadDataList to refill mDataList and then posts MSG_REFRESH, which pushes that list into the
 * adapter. mType and mSimid are read from the launching intent in onCreate, and every task and
 * query after that depends on them.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.mifavor.widget.ActivityHTS;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.EditTextZTE;
import com.talletia.mifavor.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class ZTEBlackWhiteListActivity extends ActivityHTS {
    private static final String TAG = "ZTEBlackWhiteListActivity";
    /**
     * Checked in onCreate and again in onResume after a permission dialog; if any of these is
     * still ungranted then, the activity finishes.
     */
    private String[] permissions = {"android.permission.READ_SMS",
            "android.permission.CALL_PHONE", "android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG"};
    private final int MENUITEM_NULL_GROUPID = 0;
    private final int MENUITEM_USED_GROUPID = 1;
    private final int MENUITEM_DELETE_ID = 0;
    private final int MENUITEM_MOVE_ID = 0;

    /**
     * MSG_LOAD_DATA makes mHandler reload mDataList from the contact DAO; MSG_REFRESH hands the
     * already reloaded list to the adapter and redraws.
     */
    public static final int MSG_LOAD_DATA = 0;
    public static final int MSG_REFRESH = 1;

    private ArrayList<int[]> mMenuData;

    private String[] menuItemNameList;
    private int mGroupNumber;
    private int mVisibleGroup;
    private ListView mListView;

    private TextView mTitleText;
    private View mCustomViewGroupNull = null;

    private Context mContext;
    private ContactListAdapter mContactListAdapter;

    private SMSDao mSmsLogDao;
    private SysDao mSysDao;
    private CallLogDao mCallLogDao;
    /**
     * One progress dialog per task class; each is replaced in its task's onPreExecute and set to
     * null again when that task hides it.
     */
    private ProgressDialog mProgressDialog1 = null;
    private ProgressDialog mProgressDialog2 = null;
    private ProgressDialog mProgressDialog3 = null;
    private EditTextZTE tvPhoneNumber;
    private EditTextZTE tvContactName;
    /**
     * Taken from the "list_type" extra with default 0: 0 selects black-list handling in
     * DealContact and 1 selects white-list handling.
     */
    private int mType;
    /**
     * Stays -1 when the intent carries no "simdi" extra on a single-SIM device; onCreate pins it
     * to 0 on multi-SIM devices.
     */
    private int mSimid = -1;
    /**
     * The same list object is passed to the adapter, so loadDataList clears and refills it in
     * place instead of replacing it.
     */
    protected ArrayList<Contact> mDataList = new ArrayList<Contact>();

    private View mEmptyView;
    private Menu mMenu;

    private ArrayList<Contact> mBlackListdata = new ArrayList<Contact>();
    private ArrayList<Contact> mWhiteListdata = new ArrayList<Contact>();
    private ArrayList<Contact> mdata = new ArrayList<Contact>();
    /**
     * Set by onActivityResult so that the onResume that follows skips its own reload; the import
     * started from the result posts its own MSG_LOAD_DATA when it ends.
     */
    private boolean onBack = false;
    /**
     * Maps a tapped row's position onto the same add modes that the option submenu uses.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            btnOnClickHandler(position);
        }
    };

    /**
     * Position 0 opens the manual entry dialog, and 1 starts the system contact picker with
     * request code 0. Any position of 2 or more opens ContactSelectorActivity with that position
     * as "manner", so a tap at position 3 sends manner 3 together with the list type and SIM id.
     */
    private void btnOnClickHandler(int i) {
        if (i >= 2) {
            int selectIndex = Integer.valueOf(i);
            Intent intent = new Intent();
            intent.setClass(mContext, ContactSelectorActivity.class);
            intent.putExtra("manner", selectIndex);
            intent.putExtra("list_type", mType);
            intent.putExtra("simdi", mSimid);
            mContext.startActivity(intent);
        } else if (i == 1) {
            StandardInterfaceUtils.selectPhonesFromContact(ZTEBlackWhiteListActivity.this, 0);
        } else if (i == 0) {
            showAddContactDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult___ requestCode=" + requestCode);
        onBack = true;
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 0:
                ContactAnalysicTask contactAnalysicTask = new ContactAnalysicTask();
                // The picker result is parsed off the main thread; ContactAnalysicTask then chains
                // into ImportContactTask.
                contactAnalysicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkMyPermissions(permissions);

        setContentView(R.layout.black_white_activity);

        Intent data = getIntent();
        // The extra key is spelled "simdi" here and in every intent this class builds, so any
        // caller must use the same spelling.
        mSimid = data.getIntExtra("simdi", -1);

        // A missing SIM id on a multi-SIM device falls back to card 0, so every list query and
        // every stored entry names a concrete card.
        if (mSimid == -1 && SimManager.getInstance().isMultiSim()) {
            mSimid = 0;
        }

        mType = data.getIntExtra("list_type", 0);
        Log.i(TAG, "onCreate____mType=" + mType + "___mSimid=" + mSimid);

        ActionBar bar = getActionBar();
        if (mType == 1) {
            bar.setTitle(getString(R.string.BAI_MING_DAN));
        } else {
            bar.setTitle(getString(R.string.HEI_MING_DAN));
        }
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        // Passing the mask changes only the home-as-up bit, so the title flag set on the line
        // above is kept.
        bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        mContext = this;
        mSysDao = SysDao.getInstance();

        mSmsLogDao = DaoCreator.createSMSDao();
        mCallLogDao = DaoCreator.createCallLogDao();
        mTitleText = (TextView) this.findViewById(R.id.title_text);
        // Each label's index becomes its submenu item id in onCreateOptionsMenu, which
        // onOptionsItemSelected then switches on.
        if (mType == 1) {
            menuItemNameList = mContext.getResources().getStringArray(
                    R.array.add_white_mode);
        } else {
            menuItemNameList = mContext.getResources().getStringArray(
                    R.array.add_mode);
        }

        // Each "selecteddata" entry is a ";"-separated string. For group picks, field 2 holds the
        // group id, so "a;b;7" and "c;d;9" are joined into "7;9;". Otherwise fields 0 and 1 become
        // the number and name of a ContactItem. An entry with too few fields throws
        // ArrayIndexOutOfBoundsException.
        ArrayList<String> selectedcontacts = data
                .getStringArrayListExtra("selecteddata");
        boolean isGroups = data.getBooleanExtra("group_flag", false);
        if (selectedcontacts != null && isGroups) {
            StringBuilder groupIds = new StringBuilder();
            for (String s : selectedcontacts) {
                // The trailing ";" does no harm, because String.split drops trailing empty strings
                // when GroupAnalysicTask splits the ids.
                groupIds.append(s.split(";")[2]);
                groupIds.append(";");
            }
            setGroupMembers(groupIds.toString());
        } else if (selectedcontacts != null) {
            ArrayList<StandardInterfaceUtils.ContactItem> list = new ArrayList<StandardInterfaceUtils.ContactItem>();
            for (String s : selectedcontacts) {
                String[] datas = s.split(";");
                StandardInterfaceUtils.ContactItem item = new StandardInterfaceUtils.ContactItem(datas[0],
                        datas[1]);
                list.add(item);
            }

            ImportContactTask importContactTask = new ImportContactTask();
            // The import starts before the adapter exists, but its reload goes through mHandler on
            // the main thread and so runs only after onCreate has returned.
            importContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
        }
        mListView = (ListView) this.findViewById(R.id.black_white_list);

        Log.i(TAG, "oncreate loadDataList");
        mContactListAdapter = new ContactListAdapter(mContext, mDataList, mType);
        mEmptyView = findViewById(R.id.empty_keyword_view);
        // Runs on every notifyDataSetChanged: the empty view shows when the adapter has no rows,
        // and menu group 0 is toggled only when mMenu has been set.
        mContactListAdapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                if (mContactListAdapter.getCount() <= 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    if (mMenu != null) {
                        mMenu.setGroupVisible(0, false);
                    }
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    if (mMenu != null) {
                        mMenu.setGroupVisible(0, true);
                    }
                }
            }

            public void onInvalidated() {

            }
        });
        mListView.setAdapter(mContactListAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each label goes into the add item's submenu with group 0, id i and order i, so an item's
        // id equals its index in menuItemNameList.
        getMenuInflater().inflate(R.menu.black_white_list_add_menu, menu);
        MenuItem item = menu.findItem(R.id.action_add);
        if (menuItemNameList != null && menuItemNameList.length > 0) {
            for (int i = 0; i < menuItemNameList.length; i++) {
                item.getSubMenu().add(0, i, i, menuItemNameList[i]);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Ids 0 to 4 come from the submenu and follow the same mapping as btnOnClickHandler.
     * action_add itself only opens the submenu, and every other id, including home-as-up, falls
     * through to onBackPressed.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                showAddContactDialog();
                break;
            case 1:
                StandardInterfaceUtils.selectPhonesFromContact(ZTEBlackWhiteListActivity.this, 0);
                break;
            case 2:
            case 3:
            case 4:
                Intent intent = new Intent();
                intent.setClass(mContext, ContactSelectorActivity.class);
                intent.putExtra("manner", item.getItemId());
                intent.putExtra("list_type", mType);
                intent.putExtra("simdi", mSimid);
                mContext.startActivity(intent);
                break;
            case R.id.action_add:
                break;

            default:
                this.onBackPressed();
                break;
        }

        return true;
    }

    protected void onStart() {
        super.onStart();

        getIntent();
    }

    /**
     * A new thread is started on each call, which happens once per onResume, so the name check
     * never blocks the main thread.
     */
    private void updateContacts() {
        new Thread(mRunnable).start();

    }

    /**
     * Created while the activity is built on the main thread, so both messages are handled there,
     * where the adapter may be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case MSG_LOAD_DATA:
                    loadDataList();
                    break;
                case MSG_REFRESH:
                    mContactListAdapter.setData(mDataList);
                    mContactListAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    // Refreshes stored names from the system contacts and reloads the list if any changed
    private Runnable mRunnable = new Runnable() {
        // Entries whose system name lookup throws or returns null are skipped and keep their
        // stored name.
        public void run() {
            Log.v(TAG, "updateContacts---");
            List<Contact> mContacts = DaoCreator.createContactDao()
                    .getAll(mType, mSimid);
            boolean needUpdateAdapter = false;
            for (Contact mContact : mContacts) {
                Log.d(TAG, "ZTEBlackWhiteListActivity updateContacts ");
                if (mContact == null) {
                    continue;
                }
                String sysName = null;
                try {
                    sysName = StandardInterfaceUtils.getNumberName(mContact.phonenum);
                } catch (Exception e) {
                    Log.i(TAG, "mRunnable run failed:" + e.getMessage());
                }

                if (sysName == null) {
                    continue;
                }

                // Only a changed name is written back, and one changed row is enough to request a
                // single full reload after the loop.
                if (!sysName.equals(mContact.name)) {
                    try {
                        mContact.name = sysName;
                        DaoCreator.createContactDao().update(mContact);
                    } catch (Exception e) {
                        Log.i(TAG, "mRunnable run failed:" + e.getMessage());
                    }
                    needUpdateAdapter = true;
                }
            }
            if (needUpdateAdapter) {
                mHandler.sendEmptyMessage(MSG_LOAD_DATA);
            }
        }
    };

    /**
     * groupIds is a ";"-joined string such as "7;9;", which GroupAnalysicTask splits back into
     * ids.
     */
    private void setGroupMembers(String groupIds) {
        GroupAnalysicTask groupAnalysicTask = new GroupAnalysicTask();
        groupAnalysicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, groupIds);
    }

    protected void setGroupMenuItemData(ArrayList<int[]> data,
                                        int groupNumber, int visibleGroup) {
        mMenuData = data;
        mGroupNumber = groupNumber;
        mVisibleGroup = visibleGroup;
    }

    // Adds the contact to the list of the given type, removing it from the other list first
    private void DealContact(Contact contact, int mType) {
        // The number is normalized before the membership checks and the insert, so all of them see
        // the same form.
        contact.phonenum = PhoneNumberUtil.stripSeparators(contact.phonenum);
        if (mType == 0) {
            if (ContactDao.isInWhiteList(contact.phonenum, contact.simid)) {
                DaoCreator.createContactDao().removeFromWhiteList(contact.phonenum);
            }
            // The membership check keeps a repeated import from inserting the same number twice
            // for one SIM; an mType other than 0 or 1 writes nothing.
            if (!ContactDao.isInBlackList(contact.phonenum, contact.simid)) {
                DaoCreator.createContactDao().insert(contact);
            }
        } else if (mType == 1) {
            if (ContactDao.isInBlackList(contact.phonenum, contact.simid)) {
                DaoCreator.createContactDao().removeFromBlackList(contact.phonenum);
            }
            if (!ContactDao.isInWhiteList(contact.phonenum, contact.simid)) {
                DaoCreator.createContactDao().insert(contact);
            }
        }
    }

    /**
     * The two edit fields are stored on the activity so that onPause and the dismiss listener can
     * hide the keyboard for them later.
     */
    public void showAddContactDialog() {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.new_dialog_edit_layout, null);
        int themeColor = ThemeUtils.getCurrentThemeColor();
        tvPhoneNumber = (EditTextZTE) layout.findViewById(R.id.et_phone_number);
        tvPhoneNumber.SetColor(themeColor);
        String numberHint = getResources().getString(R.string.number) + " " +
                getResources().getString(R.string.hint_must_fill);
        tvPhoneNumber.setHint(numberHint);

        tvContactName = (EditTextZTE) layout.findViewById(R.id.et_contact_name);
        String nameHint = getResources().getString(R.string.name) + " " +
                getResources().getString(R.string.hint_canbe_null);
        tvContactName.setHint(nameHint);
        if (tvContactName != null) {
            tvContactName.SetColor(themeColor);
            // When the name field gains focus and a number has been typed, a name found in the
            // system contacts overwrites whatever the name field holds.
            tvContactName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == true) {
                        Log.i("123456", "setOnFocusChangeListener");
                        String tvPhoneNum = ZTEBlackWhiteListActivity.this.tvPhoneNumber.getText().toString();
                        if (!tvPhoneNum.isEmpty()) {
                            String contactName = SysDao.getInstance().getContactName(tvPhoneNum.toString());
                            if (contactName == null) {
                                Log.i("123456", "2");
                            } else {
                                Log.i("123456", "3");
                                ZTEBlackWhiteListActivity.this.tvContactName.setText(contactName);
                            }
                        }

                    }

                }
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add);
        builder.setView(layout);
        builder.setNegativeButton(
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        AppUtils.hideInputMethod(ZTEBlackWhiteListActivity.this, tvPhoneNumber);
                        dialog.dismiss();
                    }
                }
        );
        builder.setPositiveButton(
                R.string.sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        String phoneNumber = tvPhoneNumber
                                .getText().toString().trim();
                        // An empty or whitespace-only number stores nothing and shows a toast
                        // instead.
                        if (phoneNumber.length() == 0) {
                            ToastUtil.ShowShortToast(
                                    mContext,
                                    mContext.getString(R.string.num_not_null));
                            AppUtils.hideInputMethod(ZTEBlackWhiteListActivity.this, tvPhoneNumber);
                        } else {
                            String contactName = tvContactName
                                    .getText().toString().trim();
                            // A blank name falls back to the system contact name for the number,
                            // which can be null when no contact matches.
                            if ("".equals(contactName)) {
                                contactName = mSysDao
                                        .getContactName(phoneNumber);
                            }
                            Contact contact = new Contact(contactName,
                                    phoneNumber, mType, mSimid);
                            DealContact(contact, mType);    //add to aim list,and remove from another list firstly.
                            // Without per-card settings, also apply the entry to the second SIM
                            if (!ConfigDao.getInterceptSetingIsMitiCard()) {
                                Contact contact2 = contact.clone();
                                contact2.simid = 1;
                                DealContact(contact2, mType);
                            }
                            AppUtils.hideInputMethod(ZTEBlackWhiteListActivity.this, tvPhoneNumber);
                            dialog.dismiss();
                            Log.i(TAG, "showAddContactDialog importContactTask.executeOnExecutor");
                            // After the direct write, the same number also goes through
                            // ImportContactTask. DealContact's membership check there prevents a
                            // duplicate insert, and the task still recovers intercepted items for
                            // white lists, reloads the list and may prompt to turn interception
                            // on.
                            ArrayList<StandardInterfaceUtils.ContactItem> list = new ArrayList<StandardInterfaceUtils.ContactItem>();
                            StandardInterfaceUtils.ContactItem item = new StandardInterfaceUtils.ContactItem(contact.phonenum,
                                    contact.name);
                            list.add(item);
                            ImportContactTask importContactTask = new ImportContactTask();
                            importContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
                        }
                    }
                }
        );
        AlertDialog dialog = builder.create();
        dialog.show();
        // Set after show so that every way the dialog closes hides the keyboard for both fields.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (tvPhoneNumber != null) {
                    AppUtils.hideInputMethod(ZTEBlackWhiteListActivity.this, tvPhoneNumber);
                }
                if (tvContactName != null) {
                    AppUtils.hideInputMethod(ZTEBlackWhiteListActivity.this, tvContactName);
                }
            }
        });
        // Focus goes to the number field first, since the number is the only field that must be
        // filled.
        tvPhoneNumber.requestFocus();
        AppUtils.showInputMethod(this, tvPhoneNumber);
    }

    /**
     * Confirming turns interception on through ConfigDao, passing -1 as the SIM argument;
     * cancelling changes nothing.
     */
    private void showOpenInterceptDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.show_tips)
                .setMessage(R.string.intercept_mode_closed_hint)
                .setPositiveButton(
                        getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ConfigDao.setInterceptOpen(true, -1);
                            }
                        }).setNegativeButton(
                getResources().getString(R.string.cancel), null).show();
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard for either dialog field so it does not stay up when the activity
        // leaves the foreground.
        if (tvPhoneNumber != null) {
            AppUtils.hideInputMethod(this, tvPhoneNumber);
        }
        if (tvContactName != null) {
            AppUtils.hideInputMethod(this, tvContactName);
        }
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag comes from the base class. After returning from its permission dialog, the
        // activity finishes if any permission is still missing; otherwise the flag is cleared so
        // later resumes skip this check.
        Log.d(TAG, "isRequestFrmPermissionDialog=" + hasRequestFrmPermissionDialog);
        if (hasRequestFrmPermissionDialog) {
            if (hasUnGrantedPermissions(permissions)) {
                finish();
                return;
            }
            hasRequestFrmPermissionDialog = false;
        }

        updateContacts();

        // onBack is consumed once: a resume right after a picker result skips this reload, and
        // every other resume reloads.
        if (onBack) {
            onBack = false;
        } else {
            Log.i(TAG, "onResume send  MSG_LOAD_DATA");
            mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        }
    }

    @Override
    public void doWhileAfterRequestFailure() {

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from mHandler on the main thread, so the DAO query runs there too. The list is
     * cleared before being refilled, and MSG_REFRESH is posted afterwards so the adapter is told
     * only once the data is complete.
     */
    public synchronized void loadDataList() {
        Log.v(TAG, "loadDataList   clear1 ");
        mDataList.clear();
        mDataList.addAll(DaoCreator.createContactDao().getAll(
                mType, mSimid));
        Log.v(TAG, "loadDataList   mDataList.size= " + mDataList.size());
        mHandler.sendEmptyMessage(MSG_REFRESH);
    }

    /**
     * Dismissing its progress dialog cancels the task, and a cancelled AsyncTask skips
     * onPostExecute, so no import follows.
     */
    private class ContactAnalysicTask extends
            AsyncTask<Intent, Object, ArrayList<StandardInterfaceUtils.ContactItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog1 = new HSProgressDialog(mContext);
            mProgressDialog1.setCancelable(true);
            mProgressDialog1.setCanceledOnTouchOutside(false);
            mProgressDialog1.setMessage(getString(R.string.contact_analysis_doing));
            mProgressDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    // hideDialog1 also triggers this listener, but by then the task has finished,
                    // so the cancel call has no effect.
                    ContactAnalysicTask.this.cancel(true);
                }
            });
            mProgressDialog1.show();
        }

        /**
         * args[0] is the result intent from the contact picker.
         */
        protected ArrayList<StandardInterfaceUtils.ContactItem> doInBackground(Intent... args) {
            ArrayList<StandardInterfaceUtils.ContactItem> list = StandardInterfaceUtils
                    .getPhonesFromData(args[0]);
            return list;
        }

        /**
         * A null or empty list is passed on as is, and ImportContactTask returns early for either.
         */
        protected void onPostExecute(ArrayList<StandardInterfaceUtils.ContactItem> list) {
            hideDialog1();
            ImportContactTask importContactTask = new ImportContactTask();
            importContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
        }

        private void hideDialog1() {
            if (mProgressDialog1 != null && mProgressDialog1.isShowing()) {
                mProgressDialog1.dismiss();
                mProgressDialog1 = null;
            }
        }
    }

    private class GroupAnalysicTask extends AsyncTask<String, Object, ArrayList<StandardInterfaceUtils.ContactItem>> {

        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog2 = new HSProgressDialog(mContext);
            mProgressDialog2.setCancelable(true);
            mProgressDialog2.setCanceledOnTouchOutside(false);
            mProgressDialog2.setMessage(getString(R.string.contact_analysis_doing));
            mProgressDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    GroupAnalysicTask.this.cancel(true);
                }
            });
            mProgressDialog2.show();
        }

        protected ArrayList<StandardInterfaceUtils.ContactItem> doInBackground(String... args) {

            // For example "7;9;" splits into "7" and "9"; each id is looked up separately in the
            // system contacts.
            String[] groups = args[0].split(";");

            int length = groups.length;
            ArrayList<Contact> contacts = new ArrayList<Contact>();
            ArrayList<StandardInterfaceUtils.ContactItem> list = new ArrayList<StandardInterfaceUtils.ContactItem>();
            for (int i = 0; i < length; i++) {
                List<Contact> results = mSysDao
                        .getGroupMembers(groups[i]);

                // Members of all groups are joined into one list, so a person in two groups
                // appears twice; DealContact's membership check then skips the second insert.
                for (Contact contact : results) {
                    StandardInterfaceUtils.ContactItem item = new StandardInterfaceUtils.ContactItem(contact.phonenum,
                            contact.name);
                    list.add(item);
                }
            }

            return list;
        }

        protected void onPostExecute(ArrayList<StandardInterfaceUtils.ContactItem> list) {
            hideDialog2();

            ImportContactTask importContactTask = new ImportContactTask();
            importContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
        }

        private void hideDialog2() {
            if (mProgressDialog2 != null && mProgressDialog2.isShowing()) {
                mProgressDialog2.dismiss();
                mProgressDialog2 = null;
            }
        }
    }

    /**
     * The single writer that every add path ends in. Its progress dialog shows "n of max", and
     * dismissing that dialog cancels the import.
     */
    private class ImportContactTask extends AsyncTask<ArrayList<StandardInterfaceUtils.ContactItem>, Object, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "ImportContactTask     onPreExecute start");

            mProgressDialog3 = new HSProgressDialog(mContext);
            mProgressDialog3.setCancelable(true);
            mProgressDialog3.setCanceledOnTouchOutside(false);
            mProgressDialog3.setMessage(getString(R.string.contact_analysis_doing));
            mProgressDialog3.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    ImportContactTask.this.cancel(true);
                }
            });
            mProgressDialog3.show();

            Log.i(TAG, "ImportContactTask     onPreExecute end");
        }

        protected Void doInBackground(ArrayList<StandardInterfaceUtils.ContactItem>... args) {
            Log.i(TAG, "ImportContactTask     doInBackground start");
            ArrayList<StandardInterfaceUtils.ContactItem> list = args[0];
            // A null list does nothing and posts no reload. An empty list, or a cancel before the
            // loop starts, also returns without a reload.
            if (list != null) {
                Log.i(TAG, "list.size=" + list.size());
                if (this.isCancelled() || list.size() == 0) {
                    return null;
                }
                // The first update sets the maximum, and later ones pass -1 so only the count
                // changes; three items give (3,1) and then (-1,1), (-1,2), (-1,3).
                publishProgress(list.size(), 1);
                int n = 0;
                for (StandardInterfaceUtils.ContactItem item : list) {
                    if (this.isCancelled()) {
                        // A cancel in the middle of the loop still reloads, so the list shows the
                        // entries already written.
                        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
                        return null;
                    }
                    publishProgress(-1, ++n);
                    // Every item takes the list type and SIM id of this activity, whatever its
                    // source.
                    Contact contact = new Contact(item.name, item.number, mType, mSimid);
                    DealContact(contact, mType);
                    // Without per-card settings, also apply the entry to the second SIM
                    if (!ConfigDao.getInterceptSetingIsMitiCard()) {
                        Contact contact2 = contact.clone();
                        contact2.simid = 1;
                        DealContact(contact2, mType);
                    }
                    // Recover intercepted calls and messages of numbers not added to the black list
                    if (mType != 0) {
                        // Call-log entries stored for the number are restored through the call-log
                        // DAO, and the intercepted messages are requested by broadcast with the
                        // number in "phonenum".
                        List<CallLogx> calldata = mCallLogDao
                                .getByAddress(contact.phonenum);
                        Intent receiver = new Intent(
                                "com.talletia.heartyservice.intent.action.RECOVER_INTERCEPT_SMS");
                        receiver.putExtra("phonenum", contact.phonenum);
                        sendBroadcast(receiver);
                        mCallLogDao.recover(calldata);
                    }
                }
                Log.i(TAG, "ImportContactTask     doInBackground send no MSG_LOAD_DATA");
                // One reload after the whole loop, instead of one per item.
                mHandler.sendEmptyMessage(MSG_LOAD_DATA);
            }
            Log.i(TAG, "ImportContactTask     doInBackground end");
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Both values are Integers, as passed to publishProgress in doInBackground.
            Integer max = (Integer) values[0];
            Integer progress = (Integer) values[1];

            Log.i(TAG, "ImportContactTask    onProgressUpdate___max="
                    + max + "___progress=" + progress);
            // The maximum is changed only by the first, positive update; every update redraws the
            // message with the current count and maximum.
            if (max > 0) {
                mProgressDialog3.setMax(max);
            }
            mProgressDialog3.setMessage(getString(R.string.intercept_importing_contact,
                    progress, mProgressDialog3.getMax()));

        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(TAG, "ImportContactTask     onPostExecute");
            hideDialog3();
            // Runs only when the task was not cancelled; if interception is off for this SIM, the
            // user is offered to turn it on.
            if (!ConfigDao.getInterceptOpen(mSimid)) {
                showOpenInterceptDialog();
            }
        }

        private void hideDialog3() {
            Log.i(TAG, "ImportContactTask     hideDialog3");
            // The field is cleared so that the next ImportContactTask creates its own dialog.
            if (mProgressDialog3 != null && mProgressDialog3.isShowing()) {
                mProgressDialog3.dismiss();
                mProgressDialog3 = null;
            }
        }
    }
}
