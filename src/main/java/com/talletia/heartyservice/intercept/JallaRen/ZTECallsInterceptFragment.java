/*
 * Shows the call log entries returned by getAllBlockCallLog as a multi-select list, with delete,
 * restore and select-all buttons and a per-row action dialog. Loading runs on a worker thread that
 * mHandler starts. The thread posts its list back as MSG_REFRESH, tagged with its thread id, and
 * the handler copies it into mListData, which the adapter shares, and toggles the empty view.
 * onResume registers a receiver for the refresh broadcast, each broadcast re-runs the onResume
 * sequence through MSG_BLOCK, and onPause unregisters it. Checked state lives in the ListView, and
 * the adapter reads and changes it through onSetCheckBox and onItemCheckStateChanged.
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
import android.text.TextUtils;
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
import com.jallaren.antispam.model.Calllog;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.intercept.JallaRen.IntercepterCallLogAdapter.CallLogNQ;
import com.talletia.heartyservice.intercept.JallaRen.IntercepterCallLogAdapter.InterceperListCallback;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.FragmentZTE;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's callback so that row checkboxes and the ListView's checked positions
 * stay in step.
 */
public class ZTECallsInterceptFragment extends FragmentZTE implements InterceperListCallback {
    /**
     * Message codes for mHandler: MSG_LOAD_DATA starts a load, MSG_REFRESH carries its result and
     * MSG_BLOCK restarts the onResume sequence.
     */
    public static final int MSG_LOAD_DATA = 0;
    public static final int MSG_REFRESH = 1;
    public static final int MSG_NETWORK_ERROR = 2;
    public static final int MSG_BLOCK = 3;

    /**
     * Only the main thread changes this list, through MSG_REFRESH and the dialog actions. The
     * adapter is handed this same instance, so indices here match list positions.
     */
    private ArrayList<CallLogNQ> mListData = new ArrayList<CallLogNQ>();
    private ListView mListView;
    private Context mContext;
    private IntentFilter mIntentFilter;
    private InterceptReceiver mReciver;
    private IntercepterCallLogAdapter mIntercepterCallLogAdapter;
    private TextView emptyText;
    private View emptyRalativelayout;
    private Button deleteButton;
    private Button restoreButton;
    private Button selectAllButton;
    private View buttonLayout;
    private AntiHarassHandler mAntiHarassHandler;
    /**
     * The most recently started load thread. MSG_REFRESH compares against its id, so each new load
     * makes the results of earlier ones stale.
     */
    private Thread mThread;
    /**
     * True means the next select-all click checks every row. updateCheckAll sets it to false once
     * all rows are checked, so the same button then clears them.
     */
    private boolean selectAll = true;

    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_DATA:
                // Each load gets a fresh thread and replaces mThread before it starts, so a result
                // from any earlier thread fails the id check in MSG_REFRESH.
                mThread = new Thread(new Runnable() {
                    public void run() {
                        loadDataList();
                    }
                });
                mThread.start();
                break;
            case MSG_REFRESH:
                // A result from an older load thread is stale and dropped.
                if (mThread != null && msg.arg1 != (int) mThread.getId()) {
                    break;
                }
                // The list is refilled in place rather than replaced, because the adapter holds
                // this same instance.
                mListData.clear();
                mListData.addAll((List<? extends CallLogNQ>) msg.obj);
                mIntercepterCallLogAdapter.setListData(mListData);
                mIntercepterCallLogAdapter.notifyDataSetChanged();
                // Example: a load that returns 0 entries hides the list and the buttons and shows
                // the empty text and layout. A load that returns 3 entries does the reverse.
                if (mListData.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyRalativelayout.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.GONE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    emptyRalativelayout.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Reached from the refresh broadcast. It repeats the whole onResume sequence: mark
            // read, reload and send the notification broadcast. The receiver is unregistered
            // first, because onResume registers it again.
            case MSG_BLOCK:
                mContext.unregisterReceiver(mReciver);
                onResume();
                break;
            default:
                break;
        }
    };
    };

    /**
     * Active only between onResume and onPause. It turns each "com.jallaren.antiharass.refresh"
     * broadcast into a reload 200 ms later.
     */
    private class InterceptReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Messages are not merged: three broadcasts queue three MSG_BLOCK runs, and each one
            // reloads once.
            mHandler.sendEmptyMessageDelayed(MSG_BLOCK, 200);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Delete and restore act on the checked rows first and then queue a reload so the list
            // reflects the changed store. Select-all only changes the check marks.
            int id = v.getId();
            switch (id) {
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

    /**
     * Checks or clears every row by position, then refreshes the button label and the delete
     * button's visibility. It does nothing before onCreateView has set mListView.
     */
    private void setAllListCheckStates(boolean check){
        if(mListView != null){
            int count = mListView.getCount();
            for(int i =0; i < count; i++){
                mListView.setItemChecked(i, check);
            }
            updateCheckAll();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity serves as the context for the receiver, the dialogs and the
        // broadcasts.
        mContext = getActivity();
        mReciver = new InterceptReceiver();
        mIntentFilter = new IntentFilter("com.jallaren.antiharass.refresh");
        mAntiHarassHandler = AntiHarassHandler.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View viewContaienr = inflater.inflate(R.layout.intercept_log, container, false);
        buttonLayout = viewContaienr.findViewById(R.id.button_layout);
        emptyText = (TextView) viewContaienr.findViewById(R.id.emptyTxt);
        emptyRalativelayout = viewContaienr.findViewById(R.id.empty_ralativelayout);
        deleteButton = (Button) viewContaienr.findViewById(R.id.delete_btn);
        restoreButton = (Button) viewContaienr.findViewById(R.id.restore_btn);
        selectAllButton = (Button) viewContaienr.findViewById(R.id.select_all_btn);
        deleteButton.setOnClickListener(mOnClickListener);
        restoreButton.setOnClickListener(mOnClickListener);
        selectAllButton.setOnClickListener(mOnClickListener);
        mListView = (ListView) viewContaienr.findViewById(R.id.listView);
        // The adapter gets mListData itself, and this fragment as its callback.
        mIntercepterCallLogAdapter = new IntercepterCallLogAdapter(mContext, mListData, this);
        mListView.setAdapter(mIntercepterCallLogAdapter);
        // Multiple-choice mode keeps the checked positions in the ListView. getCheckedItemCount,
        // getCheckItemIds and isItemChecked all read that state.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
                // The tap flips this row's checked state. The action dialog below opens only when
                // no row at all is checked after that, so a tap during a multi-selection just
                // edits the selection.
                mListView.setItemChecked(position,!mListView.isItemChecked(position));
                int lenth = mListView.getCheckedItemCount();
                if (lenth <= 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.hint);
                    // Rows whose address is empty or the literal "unknown" get the shorter
                    // anonymous option list, which offers only deletion. All other rows get the
                    // full list, titled with the address.
                    if (!TextUtils.isEmpty(mListData.get(position).log.getAddress())
                            && !"unknown".equals(mListData.get(position).log.getAddress())) {
                            builder.setTitle(mListData.get(position).log.getAddress());
                            builder.setItems(R.array.intercept_log_option,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0:
                                                    // Option 0 restores the entry through the handler
                                                    // and drops the row locally. Resetting the adapter
                                                    // redraws the list without a reload.
                                                    mAntiHarassHandler
                                                            .resotreOneCallLog(mListData.get(position).log);
                                                    mListData.remove(position);
                                                    mIntercepterCallLogAdapter.setListData(mListData);
                                                    mListView.setAdapter(mIntercepterCallLogAdapter);
                                                    mIntercepterCallLogAdapter.notifyDataSetChanged();
                                                    dialog.dismiss();
                                                    break;
                                                // Options 1 and 2 only close the dialog.
                                                case 1:
                                                    dialog.dismiss();
                                                    break;
                                                case 2:
                                                    dialog.dismiss();
                                                    break;
                                                case 3:
                                                    // Option 3 opens the dialer prefilled with "tel:"
                                                    // plus the address, and does not place the call.
                                                    String number = mListData.get(position).log.getAddress();
                                                    Uri uri = Uri.parse("tel:" + number);
                                                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                                    mContext.startActivity(intent);
                                                    dialog.dismiss();
                                                    break;
                                                case 4:
                                                    // Option 4 deletes the stored record by id and drops
                                                    // the row, the same as the only option in the
                                                    // anonymous list.
                                                    mAntiHarassHandler.deleteOneCallLogRecord(mListData.get(position).log
                                                            .getId());
                                                    mListData.remove(position);
                                                    mIntercepterCallLogAdapter.setListData(mListData);
                                                    mListView.setAdapter(mIntercepterCallLogAdapter);
                                                    mIntercepterCallLogAdapter.notifyDataSetChanged();
                                                    dialog.dismiss();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                    } else {
                        builder.setItems(R.array.intercept_log_option_anonymous_call,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                mAntiHarassHandler.deleteOneCallLogRecord(mListData
                                                        .get(position).log.getId());
                                                mListData.remove(position);
                                                mIntercepterCallLogAdapter.setListData(mListData);
                                                mListView.setAdapter(mIntercepterCallLogAdapter);
                                                mIntercepterCallLogAdapter.notifyDataSetChanged();
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                    }
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    AlertDialog mAlertDialog = builder.create();
                    mAlertDialog.show();
                    setCustomAlertDialogStyle(mAlertDialog);
                }
            }
        });
        return viewContaienr;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs before the load started in onResume has finished, so on the first start the
        // list is still empty and the empty text shows. Unlike MSG_REFRESH, it leaves
        // emptyRalativelayout as it is.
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
        // Registered here and unregistered in onPause, so broadcasts arrive only while the
        // fragment is resumed. MSG_BLOCK relies on this pairing when it unregisters and calls
        // onResume.
        mContext.registerReceiver(mReciver, mIntentFilter);
        // This is called before the load is queued. The notification refresh broadcast, tagged
        // with from=intercept, goes out after the load is queued.
        mAntiHarassHandler.updateAllCallLog2Read();
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        Intent intent = new Intent();
        intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
        intent.putExtra("from", "intercept");
        mContext.sendBroadcast(intent);
        Log.i("testuser" , "send " + "EXTRA_NOTIFICATION_FROM_INTERCEPT_CALL2");
        HeartyServiceApp.getDefault().check(27);
    }

    @Override
    public void onPause() {
        super.onPause();
        mContext.unregisterReceiver(mReciver);
        // Drops any pending MSG_BLOCK. If one ran after the pause, it would unregister the
        // receiver a second time, and unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        mHandler.removeMessages(MSG_BLOCK);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the load thread. It builds a separate list, so mListData is never touched off the
     * main thread, and then hands that list over in a MSG_REFRESH message.
     */
    private void loadDataList() {
        List<CallLogNQ> listDataNQ = new ArrayList<CallLogNQ>();
        List<Calllog> listData = mAntiHarassHandler.getAllBlockCallLog();
        for(Calllog log:listData){
            CallLogNQ calllog = new CallLogNQ();
            calllog.log = log;
            // Type 0 entries get interceptType 0. Other entries get 1 only when their address is
            // on the black list, and otherwise keep whatever value CallLogNQ starts with.
            if((log.getType() == 0)){
                calllog.interceptType = 0;
            }else{
                if(mAntiHarassHandler.isInBlackList(log.getAddress())){
                    calllog.interceptType = 1;
                }
            }
            listDataNQ.add(calllog);
        }

        Message msg = mHandler.obtainMessage(MSG_REFRESH, listDataNQ);
        // The thread's id, cast to int, tags the result so the handler can discard it if a newer
        // load has started.
        msg.arg1 = (int) Thread.currentThread().getId();
        mHandler.sendMessage(msg);
    }
    private void restoreSelectedItems(){
        // Each checked entry is restored through the handler. Then the choices are cleared and the
        // buttons reset, and the reload the click queues afterwards refreshes the rows.
        long[] pos= mListView.getCheckItemIds();
        for(long i:pos)
            mAntiHarassHandler.resotreOneCallLog(mListData.get((int)i).log);
        mListView.clearChoices();
        mIntercepterCallLogAdapter.notifyDataSetChanged();
        updateCheckAll();
    }

    private void deleteSelectedItems(){
        // Works like restoreSelectedItems, but deletes each checked record by its id.
        long[] pos= mListView.getCheckItemIds();
        for(long i:pos)
            mAntiHarassHandler.deleteOneCallLogRecord(mListData.get((int)i).log.getId());
        mListView.clearChoices();
        mIntercepterCallLogAdapter.notifyDataSetChanged();
        updateCheckAll();
    }
    @Override
    public void onSetCheckBox(CheckBox cb, int pos) {
        if(mListView != null)
            cb.setChecked(mListView.isItemChecked(pos));
    }

    /**
     * Example: 4 rows with 4 checked set the label to cancel_all and selectAll to false. 4 rows
     * with 3 checked, or 0 rows with 0 checked, set the select-all label and selectAll to true.
     * The delete button shows only while at least one row is checked.
     */
    private void updateCheckAll(){
        if((mListView == null) || (mIntercepterCallLogAdapter == null))
            return;
        if (mIntercepterCallLogAdapter.getCount() == mListView.getCheckedItemCount() &&
                mIntercepterCallLogAdapter.getCount()>0) {
             selectAllButton.setText(R.string.cancel_all);
             selectAll = false;
        } else {
            selectAllButton.setText(R.string.global_selectall);
             selectAll = true;
        }
        if (mListView.getCheckedItemCount()>0) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }
    /**
     * The adapter calls this when a row's checkbox changes. It copies the state into the ListView,
     * which holds the selection, and then refreshes the buttons.
     */
    public void onItemCheckStateChanged(int pos, boolean isChecked){
        if(mListView != null)
            mListView.setItemChecked(pos, isChecked);
        updateCheckAll();
    }
}
