/*
 * Shows one private SMS conversation, identified by name, account code and number from the
 * launching intent, and lets the user send replies into it. A background ListUpdateTask loads the
 * thread and groups messages under per-day headers in a MultiSubListAdapter; a handler message
 * starts or restarts that task. A broadcast receiver and a shared observer keep the list current:
 * a single incoming or sent message is appended directly, while an "sms" notification or a message
 * arriving mid-load triggers a full reload. A progress dialog covers the first load, and
 * cancelling it ends the activity.
 */
package com.talletia.heartyservice.privacy;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.mifavor.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SmsExplorerActivity extends AbstractPrivacyActivity implements
        MultiSubListAdapter.PrivacySmsListViewCallBacks, AdapterView.OnItemLongClickListener, Observer {
    private static final String TAG = "PrivacyCommTag";

    private MultiSubListAdapter adapter;
    private LayoutInflater listInflator;
    /**
     * Mirrors the flat list of records from the last completed load; ListUpdateTask replaces its
     * contents and removeItem drops single entries.
     */
    private List<CommonListItem> listItems = new ArrayList<CommonListItem>();
    private String name = null;
    private String accountCode = null;
    /**
     * Non-null only while a load is in progress; onPostExecute and the cancel paths reset it, and
     * the receiver reads it to choose between reloading and appending.
     */
    private ListUpdateTask mListUpdateTask = null;
    private ProgressDialog mProgressDialog = null;

    private EditText smsEditText;
    ImageButton sendImageButton;
    private String currentUserNumber;
    private FromSingleSmsStrategy singleSmsStrategy;
    /**
     * Checked by checkMyPermissions in onCreate and by modifyEditArea, which disables sending
     * unless both are granted.
     */
    private String[] permissions = new String[] { "android.permission.READ_SMS",
            "android.permission.WRITE_SMS" };

    /**
     * The only message handled is what == 1, which restarts the thread load; any load already
     * running is cancelled first, so at most one task feeds the adapter.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (mListUpdateTask != null) {
                    mListUpdateTask.cancel(true);
                    mListUpdateTask = null;
                }
                mListUpdateTask = new ListUpdateTask();
                mListUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Handles intercepted inbox messages for this conversation; the account extra is compared
     * case-insensitively with this activity's account code.
     */
    private BroadcastReceiver mInboxSmsInterceptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receivedAccount = intent.getStringExtra("ac");
            long receivedDate = intent.getLongExtra("date", 0);
            if (receivedAccount.equalsIgnoreCase(accountCode)) {
                // During a load the new message would be lost when the task swaps in its subjects,
                // so the load is restarted instead; otherwise only the one message, looked up by
                // its date, is added under its day header.
                if (mListUpdateTask != null) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    adapter.addSubjectDynamic(
                            TimeUtils.getLong2YearMonthDayString(receivedDate),
                                    PrivacyFacade.getPrivacySQLiteOpenHelper()
                                    .getSms(name, accountCode, receivedDate));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_message_list);
        // The launching intent must carry this bundle with "name", "ac" and "number"; the header
        // shows "name: number", or just the number when the name is blank.
        Bundle bundle = getIntent().getBundleExtra("message_name_ac");
        name = bundle.getString("name");
        accountCode = bundle.getString("ac");
        Log.i(TAG, "SmsExplorerActivity name=" + name + " ac=" + accountCode);
        currentUserNumber = bundle.getString("number");
        if (StringUtils.hasText(name)) {
            initActionBar(name + ": " + currentUserNumber, null);
        } else {
            initActionBar(currentUserNumber, null);
        }
        PrivacyModel.getInstance().addSmsSendNumber(currentUserNumber, name);
        listInflator = LayoutInflater.from(this);
        singleSmsStrategy = new FromSingleSmsStrategy(this, listInflator);
        eventInit();

        // 设置sms对应ref所有的sms消息已读
        PrivacyFacade.getPrivacySQLiteOpenHelper().setSmsReadState(accountCode);
        this.checkMyPermissions(permissions);
        // Registered after the list is set up so that update can post a reload at any time until
        // onDestroy removes it.
        PrivacyModel.getInstance().getCommDataObserver().addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only the "sms" notification counts; this activity posts it itself after sending, so a
        // send is followed by a full reload.
        if (data != null && "sms".equals(data.toString())) {
            mHandler.sendEmptyMessage(1);
        }
    };

    private void eventInit() {
        smsEditText = (EditText) findViewById(R.id.sms_edit_area);
        sendImageButton = (ImageButton) findViewById(R.id.sms_send_btn);

        smsEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Keeps the send button enabled only while there is text; onResume may override
                // this through modifyEditArea.
                if (s.length() > 0) {
                    sendImageButton.setEnabled(true);
                } else {
                    sendImageButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending needs a number, non-empty text and a true result from the data-space
                // check, which shows its own toast.
                if (StringUtils.hasText(currentUserNumber)
                        && smsEditText.getText().length() > 0
                        && PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast()) {
                    // 如果短信内容长度超过指定长度，弹出提示
                    if (smsEditText.getText().length() > 420) {
                        // Messages over 420 characters are refused with a toast, and the text
                        // stays in the edit box.
                        Toast.makeText(SmsExplorerActivity.this,
                                R.string.sent_sms_fail_4_length,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    long currentTime = System.currentTimeMillis();
                    String text = smsEditText.getText().toString();

                    // sync sent sms for privacy
                    if (Build.VERSION.SDK_INT >= 19) {
                        // On API 19 and later the outgoing message is first recorded through the
                        // provider, keyed by the encrypted account code joined with the text,
                        // before PrivacyHelper sends it.
                        String ac = PrivacyHelper
                                .convertNumberToAC(currentUserNumber);
                        Uri sUri = Uri
                                .parse("content://com.talletia.heartyservice.privacy.provider/comm/sms/sync_send_map");
                        ContentValues values = new ContentValues();
                        values.put("key",
                                DesUtils.encrypt(ac + text));
                        values.put("value",
                                DesUtils.encrypt(ac + text));

                        int sSendSmsResult = getContentResolver().update(sUri,
                                values, null, null);
                        Log.d(TAG, "sSendSmsMap sync result=" + sSendSmsResult);
                    }

                    // The box is cleared after the text was copied into text, so the copy is what
                    // gets sent.
                    smsEditText.setText("");
                    // currentTime is passed as both timestamps so the stored record can be looked
                    // up again by that exact time just below.
                    PrivacyHelper.sendSms(currentUserNumber, text, currentTime,
                            currentTime, -1);
                    PrivacySmsRecordListItem listItem = (PrivacySmsRecordListItem) PrivacyFacade
                            .getPrivacySQLiteOpenHelper().getSms(name,
                                    accountCode, currentTime);
                    // If no record with that time is found, nothing is appended here; the observer
                    // notification that follows still triggers a reload.
                    if (listItem != null) {
                        adapter.addSubjectDynamic(TimeUtils
                                .getLong2YearMonthDayString(currentTime),
                                listItem);
                    }
                    PrivacyModel.getInstance().getCommDataObserver()
                            .setChanged();
                    PrivacyModel.getInstance().getCommDataObserver()
                            .notifyObservers("sms");
                }
            }

        });

        // The adapter calls back into updateViewInfo and updateGroupViewInfo to build rows and day
        // headers.
        adapter = new MultiSubListAdapter(SmsExplorerActivity.this, null);
        adapter.setListViewCallBacks(this);
        ListView mListView = (ListView) findViewById(R.id.sms_content_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setLongClickable(true);
        mListView.setOnItemLongClickListener(this);
        mListView.setAdapter(adapter);
        adapter.setListView(mListView);
        // Queues the first load; the handler runs it only after onCreate returns, by which time
        // the progress dialog that onPostExecute dismisses already exists.
        mHandler.sendEmptyMessage(1);
        mProgressDialog = new HSProgressDialog(this);
        mProgressDialog.setProgressStyle(0);
        mProgressDialog.setMessage(getString(R.string.decryption_sms_wait));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog during the first load stops the task and closes the screen instead
        // of leaving an empty list.
        mProgressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mListUpdateTask != null) {
                            mListUpdateTask.cancel(true);
                            mListUpdateTask = null;
                        }

                        finish();
                    }
                });

        mProgressDialog.show();
        IntentFilter intentFilter = new IntentFilter(
                "PRIVACY.INBOX_SMS_INTERCEPT");
        // Registered on the application context with a permission, so only senders holding that
        // permission can deliver the broadcast; onDestroy unregisters it the same way.
        HeartyServiceApp.getDefault().registerReceiver(
                mInboxSmsInterceptReceiver, intentFilter,
                "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        modifyEditArea();
    }

    private void modifyEditArea() {
        // Sending stays disabled without a ready SIM or the SMS permissions; with both present the
        // button is enabled even when the box is empty.
        if (!SimManager.getInstance().hasSimReady() || !hasPermissions(permissions)) {
            sendImageButton.setEnabled(false);
            smsEditText.setEnabled(false);
        } else {
            sendImageButton.setEnabled(true);
            smsEditText.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering and removing the observer before super.onDestroy stops late broadcasts or
        // notifications from touching a finished activity.
        PrivacyFacade.getPrivacySQLiteOpenHelper().setSmsReadState(accountCode);
        HeartyServiceApp.getDefault().unregisterReceiver(
                mInboxSmsInterceptReceiver);
        PrivacyModel.getInstance().getCommDataObserver().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public View updateViewInfo(CommonListItem contactItem, int position,
            View convertView, ViewGroup parent) {
        return singleSmsStrategy.updateAddViewInfo(contactItem, position,
                convertView, parent);
    }

    @Override
    public View updateGroupViewInfo(int subPlace) {
        // Headers whose subject title is empty are hidden but keep their place in the list.
        View view = listInflator
                .inflate(R.layout.sms_explorer_listview_title, null);
        TextView text = (TextView) view.findViewById(R.id.item_title);
        text.setText(adapter.getSubjects().get(subPlace).getTitle());
        if (!StringUtils.hasText(adapter.getSubjects().get(subPlace).getTitle())) {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.privacy_call_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet;
        switch (item.getItemId()) {
        case R.id.call_menu:
            PrivacyHelper.callNumber(this, currentUserNumber);
            bRet = true;
            break;
        default:
            bRet = super.onOptionsItemSelected(item);
            break;
        }

        return bRet;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        boolean bSelect = false;
        // Day headers are either a plain TextView or a FrameLayout containing item_title; long
        // presses on them are consumed without opening a dialog.
        if (view instanceof TextView) {
            bSelect = true;
        } else {
            if (view instanceof FrameLayout) {
                final View tvTitleView = view
                        .findViewById(R.id.item_title);
                if (null != tvTitleView) {
                    bSelect = true;
                }
            }
        }

        // For a message row the list position is stored in the item's tag before it is handed to
        // the dialog, so removeItem can find the row again.
        if (!bSelect) {
            singleSmsStrategy.createAndShowDialog();
            PrivacySmsRecordListItem tmpItem = (PrivacySmsRecordListItem) adapter
                    .getItem(position);
            tmpItem.setTag(position);
            singleSmsStrategy.setSelectItem(tmpItem);
        }

        // A message row returns false, so the long press is not reported as consumed.
        return bSelect;
    }

    /**
     * The tag must hold the position set in onItemLongClick; ListUpdateTask stores the day title
     * in the same tag, which Integer.parseInt would reject.
     */
    public void removeItem(PrivacySmsRecordListItem selectSmsRecordListItem) {
        adapter.removeItem(Integer.parseInt(selectSmsRecordListItem.getTag().toString()));
        listItems.remove(selectSmsRecordListItem);
    }

    /**
     * Loads the thread off the main thread and builds day subjects; results replace the adapter
     * contents only in onPostExecute, which AsyncTask skips for a cancelled task.
     */
    private class ListUpdateTask extends AsyncTask<Void, Void, Void> {
        private List<CommonListItem> localListItems = null;
        private List<MultiSubListAdapter.Subject> subjects = null;

        @Override
        protected Void doInBackground(Void... params) {
            // A negative priority value raises the loader thread above normal priority.
            android.os.Process
                    .setThreadPriority(-15);

            localListItems = PrivacyFacade.getPrivacySQLiteOpenHelper()
                    .getSmsInThread(name, accountCode);

            subjects = new ArrayList<MultiSubListAdapter.Subject>();

            // Subjects keep the order in which each day first appears in the query result. For
            // example A and B on day 1 followed by C on day 2 give [day1: A, B] and [day2: C].
            for (CommonListItem element : localListItems) {

                PrivacySmsRecordListItem smsItem = (PrivacySmsRecordListItem) element;
                // A linear search over existing subjects finds the day; only items joining an
                // existing subject get the title as their tag, so in the example B is tagged and A
                // and C are not.
                int i = 0;
                int subNum = subjects.size();
                for (i = 0; i < subNum; i++) {
                    MultiSubListAdapter.Subject sub = subjects.get(i);
                    String newTitle = TimeUtils.getLong2YearMonthDayString(smsItem.getDate());
                    if (sub.getTitle().equals(newTitle)) {
                        smsItem.setTag(newTitle);
                        sub.addCommonListItem(smsItem);
                        break;
                    }
                    if (isCancelled()) {
                        return null;
                    }
                }

                // The loop ran to the end without a match, so this message starts a new day
                // subject.
                if (i >= subNum) {
                    MultiSubListAdapter.Subject sub = new MultiSubListAdapter.Subject(TimeUtils.getLong2YearMonthDayString(smsItem.getDate()),
                            null);
                    sub.addCommonListItem(smsItem);
                    subjects.add(sub);
                }

                // Checked per message so that a restart from the handler stops stale work early.
                if (isCancelled()) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // listItems and the adapter are replaced together on the main thread so both reflect
            // the same load.
            listItems.clear();
            listItems.addAll(localListItems);
            adapter.clearSuject();
            adapter.addSubjects(subjects);

            // Cleared before dismissing so the receiver goes back to appending single messages.
            mListUpdateTask = null;
            try {
                // Exceptions from dismissing the dialog are logged, not thrown, so a failed
                // dismiss does not end the load.
                mProgressDialog.dismiss();
            } catch (Exception ex) {
                Log.e(TAG, "onPostExecute ex=" + ex.getMessage());
            }
        }

    }
}
