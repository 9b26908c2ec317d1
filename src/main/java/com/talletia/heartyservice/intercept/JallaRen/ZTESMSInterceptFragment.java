/*
 * Shows intercepted SMS records in a multi-choice list and lets the user restore, delete or dial
 * them one at a time or in bulk. Loading runs on a worker thread that asks AntiHarassHandler for
 * every record and posts the result back to mHandler, which copies it into mListData and switches
 * between the list with its button bar and the empty text. onResume reloads and registers a
 * receiver whose broadcasts become a delayed MSG_BLOCK reload, and onPause unregisters it and
 * drops pending MSG_BLOCK messages. Through the adapter callbacks, the ListView's checked state is
 * what each row check box shows and what the select-all and delete buttons follow.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.app.AlertDialog;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antispam.controller.AntiHarassHandler;
import com.jallaren.antispam.model.Sms;
import com.talletia.heartyservice.R;
import com.talletia.mifavor.widget.FragmentZTE;

import java.util.ArrayList;
import java.util.List;

public class ZTESMSInterceptFragment extends FragmentZTE
        implements IntercepterSMSLogAdapter.InterceperListCallback {

    private Context mContext;

    /**
     * Message codes handled by mHandler: MSG_LOAD_DATA starts a load thread, MSG_REFRESH carries
     * that thread's result, and MSG_BLOCK is the receiver's delayed reload.
     */
    public static final int MSG_LOAD_DATA = 0;
    public static final int MSG_REFRESH = 1;
    public static final int MSG_NETWORK_ERROR = 2;
    public static final int MSG_BLOCK = 3;

    /**
     * Same instance the adapter was given, so it is refilled in place rather than replaced, and
     * the dialog actions remove rows from it directly.
     */
    private ArrayList<Sms> mListData = new ArrayList<Sms>();
    private AntiHarassHandler mAntiHarassHandler;
    private IntercepterSMSLogAdapter mIntercepterCallLogAdapter;
    private ListView mListView;
    private LayoutInflater mInflater;
    private TextView emptyTxtView;
    private View emptyRalativelayout;
    /**
     * Latest load thread started; MSG_REFRESH compares its id with the id the sender stamped into
     * arg1.
     */
    private Thread mThread;
    private Button deleteButton;
    private Button restoreButton;
    private Button selectAllButton;
    private View buttonLayout;
    /**
     * What the select-all button does next: true checks every row, false unchecks them, and
     * updateCheckAll sets it to false only while every row is checked.
     */
    private boolean selectAll = true;
    private TextView emptyText;
    private InterceptReceiver mReciver;
    private IntentFilter mIntentFilter;
    /**
     * Built without an explicit Looper, so it handles messages on the thread that created the
     * fragment, and that is where the view updates below run.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    // A new thread per request, so reloads can overlap. Each result arrives as its
                    // own MSG_REFRESH, and only the one from the latest thread is shown.
                    mThread = new Thread(new Runnable() {
                        public void run() {
                            loadDataList();
                        }
                    });
                    mThread.start();
                    break;

                case MSG_REFRESH:
                    // A result from an older load thread is stale and dropped.
                    if (msg.obj instanceof List && mThread != null
                            && msg.arg1 != (int) mThread.getId()) {
                        break;
                    }
                    // A MSG_REFRESH without a List keeps the current data and only redraws it.
                    if (msg.obj != null && msg.obj instanceof List) {
                        List<Sms> list = (List<Sms>) msg.obj;
                        mListData.clear();
                        mListData.addAll(list);
                        mIntercepterCallLogAdapter.setListData(mListData);
                    }
                    mIntercepterCallLogAdapter.notifyDataSetChanged();

                    // The empty layout and text replace both the list and the button bar when
                    // nothing was loaded, and the reverse otherwise.
                    if (mListData.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        emptyRalativelayout.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        buttonLayout.setVisibility(View.GONE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        emptyRalativelayout.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.VISIBLE);
                    }

                    break;
                case MSG_BLOCK:
                // Goes through refreshLog, so a receiver-triggered reload also marks records read
                // and sends the notification refresh.
                refreshLog();
                    break;
            }
        };
    };

    /**
     * Checks or unchecks rows 0 to getCount()-1 by position, then resyncs the buttons; with 5 rows
     * and state true, rows 0 to 4 end up checked and the label becomes cancel-all.
     */
    private void setAllListCheckStates(boolean state) {
        if (mListView != null) {
            int childCount = mListView.getCount();
            for (int i = 0; i < childCount; i++) {
                mListView.setItemChecked(i, state);
            }
            updateCheckAll();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept for dialogs, dialing, broadcasts and receiver registration.
        mContext = this.getActivity();
        mReciver = new InterceptReceiver();
        // Created once here so that the register in onResume and the unregister in onPause act on
        // the same receiver object.
        mIntentFilter = new IntentFilter("com.jallaren.antiharass.refresh");
        mAntiHarassHandler = AntiHarassHandler.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewContaienr = inflater.inflate(R.layout.intercept_log, container,
                false);
        mListView = (ListView) viewContaienr.findViewById(R.id.listView);

        mIntercepterCallLogAdapter = new IntercepterSMSLogAdapter(mContext,
                mListData, this);
        mListView.setAdapter(mIntercepterCallLogAdapter);

        emptyTxtView = (TextView) viewContaienr.findViewById(R.id.emptyTxt);
        emptyTxtView.setText(getString(R.string.no_intercept_sms_record));
        emptyRalativelayout = viewContaienr.findViewById(R.id.empty_ralativelayout);

        // Multiple choice mode makes the ListView itself hold the checked rows, which the bulk
        // actions read back through getCheckItemIds.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        emptyText = (TextView) viewContaienr.findViewById(R.id.emptyTxt);

        deleteButton = (Button) viewContaienr.findViewById(R.id.delete_btn);
        restoreButton = (Button) viewContaienr.findViewById(R.id.restore_btn);
        selectAllButton = (Button) viewContaienr
                .findViewById(R.id.select_all_btn);

        deleteButton.setOnClickListener(mOnClickListener);
        restoreButton.setOnClickListener(mOnClickListener);
        selectAllButton.setOnClickListener(mOnClickListener);

        buttonLayout = viewContaienr.findViewById(R.id.button_layout);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Taps toggle the row's check by hand instead of relying on the default click
                // handling.
                mListView.setItemChecked(position,
                        !mListView.isItemChecked(position));
                int count = mListView.getCheckedItemCount();
                // Show the options dialog only when nothing is left checked
                if (count <= 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ZTESMSInterceptFragment.this.mContext);
                    builder.setTitle(R.string.hint);
                    builder.setItems(R.array.intercept_sms_log_option,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Stops an out-of-range get if mListData has shrunk since the
                                    // dialog opened, for example after a reload finished with
                                    // fewer records.
                                    if (position >= mListData.size()) {
                                        dialog.dismiss();
                                        return;
                                    }
                                    // The option index maps to restore for 0, dial for 1 and
                                    // delete the record for 2.
                                    switch (which) {
                                        case 0: {
                                            mAntiHarassHandler
                                                    .restoreOneSms(mListData
                                                            .get(position));
                                            mListData.remove(position);
                                            mIntercepterCallLogAdapter
                                                    .setListData(mListData);
                                            // Setting the adapter again makes the ListView rebuild
                                            // its rows from the shortened list.
                                            mListView
                                                    .setAdapter(mIntercepterCallLogAdapter);
                                            mIntercepterCallLogAdapter
                                                    .notifyDataSetChanged();
                                            dialog.dismiss();
                                            break;
                                        }

                                        case 1: {
                                            String num = mListData.get(position)
                                                    .getAddress();
                                            // ACTION_DIAL opens the dialer with the sender's
                                            // address filled in and does not place the call
                                            // itself.
                                            Uri uri = Uri.parse("tel:" + num);
                                            Intent intent = new Intent(
                                                    Intent.ACTION_DIAL, uri);
                                            mContext.startActivity(intent);
                                            dialog.dismiss();
                                            break;
                                        }

                                        case 2: {
                                            mAntiHarassHandler
                                                    .deleteOneSmsRecord(mListData
                                                            .get(position)
                                                            .getId());
                                            mListData.remove(position);
                                            mIntercepterCallLogAdapter
                                                    .setListData(mListData);
                                            mListView
                                                    .setAdapter(mIntercepterCallLogAdapter);
                                            mIntercepterCallLogAdapter
                                                    .notifyDataSetChanged();
                                            dialog.dismiss();
                                            break;
                                        }
                                        default:

                                            break;
                                    }
                                }
                            });
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    setCustomAlertDialogStyle(dialog);
                }
            }
        });

        return viewContaienr;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets visibility from data already held, before the reload started in onResume reports
        // back.
        if (mListData.size() == 0) {
            mListView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads before registering, so the first load is not triggered by a broadcast.
        refreshLog();
        mContext.registerReceiver(mReciver, mIntentFilter);
    }

    /** Marks all read, reloads, and broadcasts the notification refresh. */
    private void refreshLog() {
        // Runs before the MSG_LOAD_DATA is queued, and the load thread only starts when that
        // message is handled, so the records it reads are already marked read.
        mAntiHarassHandler.updateAllSms2Read();
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);

        Intent intent = new Intent();
        intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
        intent.putExtra("from", "intercept");
        mContext.sendBroadcast(intent);
        Log.i("devtag", "send EXTRA_NOTIFICATION_FROM_INTERCEPT_SMS");
    }

    @Override
    public void onPause() {
        super.onPause();
        mContext.unregisterReceiver(mReciver);
        // Only delayed MSG_BLOCK reloads are cancelled; a MSG_LOAD_DATA or MSG_REFRESH already
        // queued is still handled while paused.
        mHandler.removeMessages(MSG_BLOCK);
    }

    /**
     * Runs on the worker thread and stamps the message with that thread's id; for a thread id of
     * 57, arg1 is 57, and the handler shows the list only if mThread still has that id.
     */
    private void loadDataList() {
        List<Sms> list = mAntiHarassHandler.getAllSms();
        Message msg = mHandler.obtainMessage(MSG_REFRESH, list);
        msg.arg1 = (int) Thread.currentThread().getId();
        mHandler.sendMessage(msg);
    }

    private void restoreSelectedItems() {
        // Each checked item id is used as a position in mListData, so id 2 restores
        // mListData.get(2).
        long[] ids = mListView.getCheckItemIds();
        for (long id : ids) {
            mAntiHarassHandler.restoreOneSms(mListData.get((int) id));
        }

        // Clears checks and resets the buttons; the list itself is rebuilt by the MSG_LOAD_DATA
        // the click handler sends next.
        mListView.clearChoices();
        mIntercepterCallLogAdapter.notifyDataSetChanged();
        updateCheckAll();
    }

    private void deleteSelectedItems() {
        long[] ids = mListView.getCheckItemIds();
        for (long id : ids) {
            mAntiHarassHandler.deleteOneSmsRecord(mListData.get((int) id)
                    .getId());
        }

        mListView.clearChoices();
        mIntercepterCallLogAdapter.notifyDataSetChanged();
        updateCheckAll();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // Bulk delete and bulk restore both end in a full reload, so the list reflects
                // what AntiHarassHandler now holds.
                case R.id.delete_btn:
                    deleteSelectedItems();
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA);
                    break;

                case R.id.select_all_btn:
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

    @Override
    public void onSetCheckBox(CheckBox checkBox, int position) {
        if (mListView != null) {
            // The adapter asks for each row's check box state while binding, and the answer comes
            // from the ListView rather than from the adapter.
            checkBox.setChecked(mListView.isItemChecked(position));
        }
    }

    private void updateCheckAll() {
        if (mListView != null && mIntercepterCallLogAdapter != null) {
            // Cancel-all appears only when every row is checked and at least one row exists; with
            // 3 rows and 3 checked the label becomes cancel-all, and with 0 rows the equal counts
            // 0 and 0 still leave select-all.
            if (mIntercepterCallLogAdapter.getCount() == mListView
                    .getCheckedItemCount()
                    && mIntercepterCallLogAdapter.getCount() > 0) {
                selectAllButton.setText(R.string.cancel_all);
                selectAll = false;
            } else {
                selectAllButton.setText(R.string.global_selectall);
                selectAll = true;
            }

            // The delete button shows only while at least one row is checked; the restore button's
            // visibility is not changed here.
            if (mListView.getCheckedItemCount() > 0) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemCheckStateChanged(int position, boolean isChecked) {
        if (mListView != null) {
            mListView.setItemChecked(position, isChecked);
        }
        updateCheckAll();
    }

    private class InterceptReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Waits 200 ms before reloading; each broadcast queues its own MSG_BLOCK, and onPause
            // removes any that have not run yet.
            mHandler.sendEmptyMessageDelayed(MSG_BLOCK, 200);
        }
    }

}
