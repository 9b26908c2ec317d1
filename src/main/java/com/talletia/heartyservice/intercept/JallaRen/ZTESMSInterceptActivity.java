/*
 * Shows the intercepted text messages held by AntiHarassHandler and lets the user restore, delete
 * or dial them. Each onResume marks every message read and posts MSG_LOAD_DATA. A worker thread
 * then reads the records and hands a copy back to the UI thread. The UI thread refills mListData
 * and posts MSG_REFRESH to switch between the list and the empty view. mListData is shared with
 * the adapter, and the checked rows are kept by the ListView, which the adapter reads through
 * onSetCheckBox and updates through onItemCheckStateChanged.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jallaren.antispam.controller.AntiHarassHandler;
import com.jallaren.antispam.model.Sms;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.NewDialog;

import java.util.ArrayList;

public class ZTESMSInterceptActivity extends Activity implements IntercepterSMSLogAdapter.InterceperListCallback {
    private Context mContext;
    private TextView emptyText;
    private Button deleteButton, restoreButton, selectAllButton;
    private Thread mThread;
    private LayoutInflater mInflater;
    private AntiHarassHandler mAntiHarassHandler;
    private IntercepterSMSLogAdapter mIntercepterCallLogAdapter;
    /**
     * Single list instance given to the adapter; loads clear and refill it rather than replace it,
     * so the adapter keeps the same reference.
     */
    private ArrayList<Sms> mListData = new ArrayList<Sms>();
    private ListView mListView;
    private TextView emptyTxtView;
    private View emptyRalativelayout;
    private View buttonLayout;
    /**
     * True when the next press of the select-all button should check every row; updateCheckAll
     * sets it false once all rows of a non-empty list are checked.
     */
    private boolean selectAll = true;

    public static final int MSG_LOAD_DATA = 0;
    public static final int MSG_REFRESH = 1;
    public static final int MSG_NETWORK_ERROR = 2;
    public static final int MSG_BLOCK = 3;

    /**
     * Created during field initialisation of the activity, so the handler runs its messages on the
     * main thread and its cases may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_DATA:
                // Each load gets a new thread and overwrites mThread, which lets loadDataList tell
                // whether its result is still the newest one.
                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ZTESMSInterceptActivity.this.loadDataList();
                    }
                });
                mThread.start();
                break;
            case MSG_REFRESH:
                mIntercepterCallLogAdapter.notifyDataSetChanged();
                // An empty list hides the ListView and shows the empty text and its layout; after
                // the last record is deleted, the reload yields size 0 and this branch runs.
                if (mListData.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyRalativelayout.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    emptyRalativelayout.setVisibility(View.GONE);
                }
                break;
            case MSG_BLOCK:
                // The receiver is unregistered first because onResume registers it again; calling
                // onResume here also repeats the read marking, the reload and the notification
                // broadcast.
                unregisterReceiver(mReciver);
                onResume();
                break;
            default:
                break;
            }
        }
    };
    private IntentFilter mIntentFilter;
    private InterceptReceiver mReciver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intercept_log);
        mContext = this;
        mReciver = new InterceptReceiver();
        // Broadcasts with this action reach InterceptReceiver only while it is registered, between
        // onResume and onPause.
        mIntentFilter = new IntentFilter("com.jallaren.antiharass.refresh");
        mAntiHarassHandler = AntiHarassHandler.getInstance(mContext);
        mListView = (ListView) findViewById(R.id.listView);
        mIntercepterCallLogAdapter = new IntercepterSMSLogAdapter(mContext, mListData, this);
        mListView.setAdapter(mIntercepterCallLogAdapter);
        emptyTxtView = (TextView) findViewById(R.id.emptyTxt);
        emptyTxtView.setText(getString(R.string.no_intercept_sms_record));
        emptyRalativelayout = findViewById(R.id.empty_ralativelayout);
        // Multiple choice mode makes the ListView the holder of the checked rows that the buttons,
        // onSetCheckBox and updateCheckAll read.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        emptyText = (TextView) findViewById(R.id.emptyTxt);
        deleteButton = (Button) findViewById(R.id.delete_btn);
        restoreButton = (Button) findViewById(R.id.restore_btn);
        selectAllButton = (Button) findViewById(R.id.select_all_btn);
        deleteButton.setOnClickListener(mOnClickListener);
        restoreButton.setOnClickListener(mOnClickListener);
        selectAllButton.setOnClickListener(mOnClickListener);
        buttonLayout = findViewById(R.id.button_layout);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                // A tap first toggles the row's checked state, and the resulting count then
                // decides whether the action dialog appears.
                mListView.setItemChecked(position, !mListView.isItemChecked(position));
                int count = mListView.getCheckedItemCount();
                // The dialog opens only when this tap unchecked the last checked row; tapping an
                // unchecked row with nothing selected checks it, gives count 1 and shows no
                // dialog.
                if (count <= 0) {
                    NewDialog.Builder builder = new NewDialog.Builder(ZTESMSInterceptActivity.this);
                    builder.setTitle(R.string.hint);
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    final NewDialog dialog = builder.create(6);

                    RadioGroup g = (RadioGroup) dialog.findViewById(R.id.group);
                    final RadioButton btn1 = (RadioButton) dialog.findViewById(R.id.radio1);
                    final RadioButton btn2 = (RadioButton) dialog.findViewById(R.id.radio2);
                    final RadioButton btn3 = (RadioButton) dialog.findViewById(R.id.radio3);
                    btn1.setText(R.string.restore_sms_log);
                    btn2.setText(R.string.call);
                    btn3.setText(R.string.delete);
                    g.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Selecting an option acts at once on the tapped position, captured as
                            // final from onItemClick.
                            if (btn1.getId() == checkedId) {
                                // Restore and delete remove the row from mListData locally and
                                // reattach the adapter, so the list changes without waiting for a
                                // reload.
                                mAntiHarassHandler.restoreOneSms(mListData.get(position));
                                mListData.remove(position);
                                mIntercepterCallLogAdapter.setListData(mListData);
                                mListView.setAdapter(mIntercepterCallLogAdapter);
                                mIntercepterCallLogAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                            if (btn2.getId() == checkedId) {
                                String number = mListData.get(position).getAddress();
                                // ACTION_DIAL opens the dialer with the sender's address filled in
                                // and leaves placing the call to the user.
                                Uri telUri = Uri.parse("tel:" + number);
                                Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
                                mContext.startActivity(intent);
                                dialog.dismiss();
                            }
                            if (btn3.getId() == checkedId) {
                                mAntiHarassHandler.deleteOneSmsRecord(mListData.get(position).getId());
                                mListData.remove(position);
                                mIntercepterCallLogAdapter.setListData(mListData);
                                mListView.setAdapter(mIntercepterCallLogAdapter);
                                mIntercepterCallLogAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }

                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Messages are marked read before the load is posted, so the worker reads them after the
        // marking.
        mAntiHarassHandler.updateAllSms2Read();
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        // This registration pairs with the unregister calls in onPause and in the MSG_BLOCK case.
        registerReceiver(mReciver, mIntentFilter);
        // The load is still running at this point, so this check reflects the previous contents;
        // MSG_REFRESH sets the views again once the new data arrives.
        if (mListData.size() == 0) {
            mListView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
        // The extra tells receivers of this refresh action that the request came from the
        // intercept screen.
        Intent intent = new Intent();
        intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
        intent.putExtra("from", "intercept");
        mContext.sendBroadcast(intent);
        Log.i("jdoe", "send EXTRA_NOTIFICATION_FROM_INTERCEPT_SMS");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pending MSG_BLOCK is dropped because it would unregister the receiver that this call
        // unregisters and would resume the paused activity.
        mHandler.removeMessages(MSG_BLOCK);
        unregisterReceiver(mReciver);
    }

    /**
     * Runs on a worker thread. It reads the records there, refills the shared list on the UI
     * thread and leaves view updates to MSG_REFRESH.
     */
    private void loadDataList() {
        // The records are copied into a new list on the worker thread, so mListData itself is
        // changed only inside the posted runnable on the UI thread.
        final ArrayList<Sms> data = new ArrayList<Sms>(mAntiHarassHandler.getAllSms());
        // The current thread is captured so the posted runnable can compare it with mThread, which
        // a newer load may have replaced in the meantime.
        final Thread loader = Thread.currentThread();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A result from an older load thread is stale and dropped.
                if (loader != mThread) {
                    return;
                }
                mListData.clear();
                mListData.addAll(data);
                mIntercepterCallLogAdapter.setListData(mListData);
                mIntercepterCallLogAdapter.notifyDataSetChanged();
                // MSG_REFRESH then picks the list or the empty view from the new size.
                mHandler.sendEmptyMessage(MSG_REFRESH);
            }
        });
    }

    private void restoreSelectedItems() {
        // Each checked id is cast to int and used as a position in mListData.
        long[] checkedIds = mListView.getCheckItemIds();
        for (long i : checkedIds) {
            mAntiHarassHandler.restoreOneSms(mListData.get((int) i));
        }
        // Choices are cleared because the reload posted by the click handler can change which
        // record sits at each position.
        mListView.clearChoices();
        mIntercepterCallLogAdapter.notifyDataSetChanged();
        updateCheckAll();
    }

    private void deleteSelectedItems() {
        long[] checkedIds = mListView.getCheckItemIds();
        for (long i : checkedIds) {
            mAntiHarassHandler.deleteOneSmsRecord(mListData.get((int) i).getId());
        }
        mListView.clearChoices();
        mIntercepterCallLogAdapter.notifyDataSetChanged();
        updateCheckAll();
    }

    @Override
    public void onSetCheckBox(CheckBox b, int pos) {
        if (mListView != null) {
            b.setChecked(mListView.isItemChecked(pos));
        }
    }

    private void updateCheckAll() {
        if (mListView == null || mIntercepterCallLogAdapter == null) {
            return;
        }
        // A non-empty list with every row checked turns the button into cancel-all; with 3 rows
        // and 3 checked, selectAll becomes false, while 0 rows and 0 checked keep select-all.
        if ((mIntercepterCallLogAdapter.getCount() == mListView.getCheckedItemCount())
                && mIntercepterCallLogAdapter.getCount() > 0) {
            selectAllButton.setText(R.string.cancel_all);
            selectAll = false;
        } else {
            selectAllButton.setText(R.string.global_selectall);
            selectAll = true;
        }

        // The delete button is shown only while at least one row is checked.
        if (mListView.getCheckedItemCount() > 0) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemCheckStateChanged(int pos, boolean isChecked) {
        if (mListView != null) {
            // The adapter's checkbox toggle is written back into the ListView, so the view keeps a
            // single record of which rows are checked.
            mListView.setItemChecked(pos, isChecked);
        }
        updateCheckAll();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.delete_btn:
                deleteSelectedItems();
                // A full reload follows the delete so the list matches what AntiHarassHandler now
                // holds.
                mHandler.sendEmptyMessage(MSG_LOAD_DATA);
                break;
            case R.id.select_all_btn:
                // selectAll sets the direction, with true checking every row and false clearing
                // them, and updateCheckAll then flips it for the next press.
                setAllListCheckStates(selectAll);
                break;
            case R.id.restore_btn:
                restoreSelectedItems();
                mHandler.sendEmptyMessage(MSG_LOAD_DATA);
                break;
            default:
                break;
            }
        }
    };

    private void setAllListCheckStates(boolean isCheck) {
        if (mListView != null) {
            // getCount counts every adapter row, including those scrolled out of view.
            int count = mListView.getCount();
            for (int i = 0; i < count; i++) {
                mListView.setItemChecked(i, isCheck);
            }
            updateCheckAll();
        }
    }

    private class InterceptReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive only queues MSG_BLOCK on the handler with a 200 ms delay, and the
            // unregister and reload happen in that message.
            mHandler.sendEmptyMessageDelayed(MSG_BLOCK, 200);
        }
    }
}
