/*
 * Shows intercepted SMS records from the SMS DAO and lets the user restore, whitelist, blacklist,
 * dial or delete one record, or delete them all. Loading is split across threads: MSG_LOAD_DATA on
 * mHandler sends loadDataList to a thread pool, and that method posts the result back as
 * MSG_REFRESH. The handler then copies the result into mListData, which the adapter also holds,
 * and updateView switches between the list and the empty state. A receiver registered in onResume
 * and removed in onPause reloads the list on SMSCHANGEACTION. Becoming visible queues an idle task
 * that marks every record read, and onAttach requires the host activity to implement
 * onFragment1UpdateListener.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ColorImageView;
import com.talletia.heartyservice.common.ui.OperationsBottomBar;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.FragmentHTS;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ZTESMSInterceptFragment extends FragmentHTS
{
    private static final String TAG = "ZTESMSInterceptFragment";
    private CallLogDao mCallLogDao;
    private Context mContext;
    private IntercepterSMSLogAdapter mIntercepterCallLogAdapter;
    /**
     * The adapter is built on this same instance and is given it again on refresh, so rows and
     * list positions index it directly. The handler and the dialog actions change it; loadDataList
     * never does, because it builds a separate list.
     */
    private ArrayList<SmsLog> mListData = new ArrayList<SmsLog>();
    private ListView mListView;
    private SysDao mSysDao;
    /**
     * Broadcast action that makes changeReceiver reload the list, but only while the fragment sits
     * between onResume and onPause.
     */
    public static final String SMSCHANGEACTION = "com.intercept.sms.change";
    private View emptyRativelayout;
    private TextView emptyText;
    private ColorImageView emptyImage;
    private OperationsBottomBar bottomBar;
    private Thread mThread;
    private onFragment1UpdateListener mFragmentUpdateCallback;
    /**
     * Handler codes: MSG_LOAD_DATA starts a background load, MSG_REFRESH applies the list in
     * msg.obj, and MSG_BLOCK runs onResume. MSG_NETWORK_ERROR has no case in handleMessage and
     * falls to default.
     */
    public static final int MSG_LOAD_DATA = 0;
    public static final int MSG_REFRESH = 1;
    public static final int MSG_NETWORK_ERROR = 2;
    public static final int MSG_BLOCK = 3;

    /**
     * Implemented by the host activity. Every call in this class passes 2 as from.
     */
    public interface onFragment1UpdateListener
    {
        void onUpdateFragment1(int from); // callback
    }

    /**
     * Button 0 asks for confirmation, then deletes every record and reloads. Button 1 opens
     * SmsSelectActivity.
     */
    private OperationsBottomBar.OptionButtonListener mOptionButtonListener = new OperationsBottomBar.OptionButtonListener()
    {
        @Override
        public void onOptionButtonClick(int whickButon)
        {
            if (0 == whickButon)
            { // delete all
                new AlertDialog.Builder(mContext).setTitle(R.string.delete).setMessage(R.string.delete_all_meaasge).setPositiveButton(R.string.ok, (dialogInterface, ignored) -> {
                    deleteAllItems();
                    // Reloading from the database, not clearing mListData by hand, makes the list
                    // show what the DAO actually holds after the deletes.
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA);
                }).setNegativeButton(R.string.cancel, null).create().show();

            }
            else if (1 == whickButon)
            {   // report
                Intent intent = new Intent(mContext, SmsSelectActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the fragment. Every adapter and view update made through it runs on that thread.
     */
    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_LOAD_DATA:
                {
                    Log.i(TAG, "MSG_LOAD_DATA");
                    // The DAO query runs on a pool thread so it does not block the handler's
                    // thread. loadDataList answers with a MSG_REFRESH.
                    ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                        @Override
                        public void run() {
                            loadDataList();
                        }
                    });
                    break;
                }
                case MSG_REFRESH:
                {
                    // obj is null when MSG_REFRESH is sent empty, as dealBlackList does, or when
                    // getAll returned null. In that case mListData keeps its rows and only the
                    // adapter and views are refreshed.
                    if(msg.obj != null && msg.obj instanceof List<?>) {
                        List<SmsLog> list = (List<SmsLog>)msg.obj;
                        // Clearing and refilling keeps the same ArrayList instance that the
                        // adapter holds. This is also why senders must pass a copy and never
                        // mListData itself, or clear() would empty the source before addAll.
                        mListData.clear();
                        mListData.addAll(list);
                        Log.i(TAG, "MSG_REFRESH___mListData.size=" + mListData.size());
                        mIntercepterCallLogAdapter.setListData(mListData);
                    }
                    mIntercepterCallLogAdapter.notifyDataSetChanged();
                    updateView();
                    break;
                }
                case MSG_BLOCK:
                    onResume();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A host that does not implement the listener fails here, at attach time, rather than
            // later at the first onUpdateFragment1 call.
            mFragmentUpdateCallback = (onFragment1UpdateListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement onFragmentUpdateListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host activity; it is used for dialogs, the resource lookups and starting activities.
        mContext = this.getActivity();
        mSysDao = SysDao.getInstance();
        mCallLogDao = DaoCreator.createCallLogDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View containerView = inflater.inflate(R.layout.intercept_log, container, false);
        ProgressBar loading_progress = (ProgressBar) containerView.findViewById(R.id.loading_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        loading_progress.setIndeterminateDrawable(progressDrawable);

        emptyText = (TextView) containerView.findViewById(R.id.emptyTxt);
        emptyText.setText(getString(R.string.no_intercept_sms_record));
        emptyImage = (ColorImageView) containerView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.ic_empty_messge);
        emptyRativelayout = containerView.findViewById(R.id.empty_ralativelayout);

        bottomBar = (OperationsBottomBar) containerView.findViewById(R.id.bottom_option_button);
        // The layout may lack the bottom bar, so every use of bottomBar is null-checked.
        if (bottomBar != null)
        {
            bottomBar.setBottomButtonText(0, getString(R.string.delete_all));
            bottomBar.setBottomButtonText(1, getString(R.string.report_spam_messages));
            bottomBar.setBottomButtonIcon(0, R.drawable.clean);
            bottomBar.setBottomButtonIcon(1, R.drawable.police);
            bottomBar.setButtonListener(mOptionButtonListener);
        }

        mListView = (ListView) containerView.findViewById(R.id.listView);
        // The adapter gets mListData itself, not a copy, so notifyDataSetChanged is enough after
        // the list changes in place.
        mIntercepterCallLogAdapter = new IntercepterSMSLogAdapter(mContext, mListData, null);
        mListView.setAdapter(mIntercepterCallLogAdapter);

        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // In multiple-choice mode the ListView has already flipped the row's checked state
                // before this listener runs, so flipping it again restores it. With no row
                // checked, the count is 0 and the options dialog opens.
                mListView.setItemChecked(position, !mListView.isItemChecked(position));
                int count = mListView.getCheckedItemCount();
                if (count <= 0)
                { // for click
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    SmsLog smslog = mListData.get(position);
                    String name = smslog.name;
                    // Title order: the record's name if it has one; else, for a non-empty number,
                    // the adapter's title map entry for this position or the bare number; with
                    // neither name nor number, the WEI_MING_MING string.
                    if (TextUtils.isEmpty(name))
                    { // get number
                        String number = smslog.phonenum;
                        if (TextUtils.isEmpty(number))
                        {
                            builder.setTitle(mContext.getResources().getString(R.string.WEI_MING_MING));
                        }
                        else
                        {
                            // The title map is keyed by list position, so it only matches while
                            // the adapter and mListData are in step.
                            HashMap<Integer, String> titleMap = mIntercepterCallLogAdapter.getTitleMap();
                            if (titleMap.containsKey(position))
                            {
                                String nameForRms = titleMap.get(position);
                                builder.setTitle(nameForRms);
                            }
                            else
                            {
                                builder.setTitle(number);
                            }
                        }
                    }
                    else
                    {
                        builder.setTitle(name);
                    }
                    // check blacklist from database
                    boolean showBlackListMenu = true;
                    // On multi-SIM the blacklist option is hidden only when the number is
                    // blacklisted on both SIM 0 and SIM 1. For example, blacklisted on SIM 0 only
                    // still shows the option. On single SIM, only the record's own subscription is
                    // checked.
                    if (SimManager.getInstance().isMultiSim())
                    { // if in blacklist
                        if (ContactDao.isInBlackList(mListData.get(position).phonenum, 0) && ContactDao.isInBlackList(mListData.get(position).phonenum, 1))
                        {
                            showBlackListMenu = false;
                        }
                        else
                        {
                            showBlackListMenu = true;
                        }
                    }
                    else
                    { // if in blacklist
                        if (ContactDao.isInBlackList(mListData.get(position).phonenum, mListData.get(position).subscription))
                        {
                            showBlackListMenu = false;
                        }
                        else
                        {
                            showBlackListMenu = true;
                        }
                    }
                    if (showBlackListMenu)
                    {
                        // Items in this array map to: 0 restore, 1 whitelist, 2 blacklist, 3 call,
                        // 4 delete.
                        builder.setItems(R.array.intercept_sms_log_option, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Log.i(TAG, "onClick_____which=" + which);
                                // position was captured when the row was tapped, and a reload may
                                // have shrunk mListData while the dialog was open. An out-of-range
                                // index returns here instead of throwing.
                                if (mListData.size() == 0 || position >= mListData.size())
                                {
                                    Log.i(TAG, "mListData size is 0");
                                    return;
                                }
                                switch (which)
                                {
                                    case 0:
                                    {
                                        dealRestore(dialog, position);
                                        break;
                                    }
                                    case 1:
                                    {
                                        dealWhiteList(dialog, position);
                                        break;
                                    }
                                    case 2:
                                    {
                                        dealBlackList(dialog, position);
                                        break;
                                    }
                                    case 3:
                                    {
                                        dealCall(dialog, position);
                                        break;
                                    }
                                    case 4:
                                    { // delete
                                        // Deletion asks for a second confirmation. dialog is the
                                        // outer options dialog, which dealDelete dismisses.
                                        new AlertDialog.Builder(mContext).setTitle(R.string.delete).setMessage(R.string.delete_one_meaasge).setPositiveButton(R.string.ok, (dialogInterface, ignored) -> {
                                            dealDelete(dialog, position);
                                        }).setNegativeButton(R.string.cancel, null).create().show();
                                        break;
                                    }
                                }
                            }
                        });
                    }
                    else
                    { // already in blacklist database
                        // This array has no blacklist item, so the indexes shift: 2 is call and 3
                        // is delete.
                        builder.setItems(R.array.intercept_sms_log_option1, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Log.i(TAG, "onClick_____which=" + which);
                                if (mListData.size() == 0 || position >= mListData.size())
                                {
                                    Log.i(TAG, "mListData size is 0");
                                    return;
                                }
                                switch (which)
                                {
                                    case 0:
                                    {
                                        dealRestore(dialog, position);
                                        break;
                                    }
                                    case 1:
                                    {
                                        dealWhiteList(dialog, position);
                                        break;
                                    }
                                    case 2:
                                    {
                                        dealCall(dialog, position);
                                        break;
                                    }
                                    case 3:
                                    { // delete
                                        new AlertDialog.Builder(mContext).setTitle(R.string.delete).setMessage(R.string.delete_one_meaasge).setPositiveButton(R.string.ok, (dialogInterface, ignored) -> {
                                            dealDelete(dialog, position);
                                        }).setNegativeButton(R.string.cancel, null).create().show();
                                        break;
                                    }
                                }
                            }
                        });
                    }
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        return containerView;
    }

    /**
     * Broadcasts the record as a Parcelable under "smslog", inside a Bundle extra named "bundle".
     * It then drops the row from the displayed list; this method does not delete it from the SMS
     * DAO.
     */
    private void dealRestore(DialogInterface dialog, int position)
    {
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.RECOVER_INTERCEPT_SMS");
        Bundle bundle = new Bundle();
        SmsLog smsLog = mListData.get(position);
        bundle.putParcelable("smslog", smsLog);
        intent.putExtra("bundle", bundle);
        getActivity().sendBroadcast(intent);
        // position is an int, so this removes by index, not by object.
        mListData.remove(position);
        mIntercepterCallLogAdapter.notifyDataSetChanged();
        dialog.dismiss();
    }

    /**
     * Whitelists the record's number: on multi-SIM for SIM 0 and then SIM 1, otherwise for the
     * record's subscription. It broadcasts a restore by number, removes every listed record with
     * that number, tells the host and redraws.
     */
    private void dealWhiteList(DialogInterface dialog, int position)
    {
        final Contact contact;
        if (SimManager.getInstance().isMultiSim())
        {
            contact = new Contact(mListData.get(position).name, mListData.get(position).phonenum, mListData.get(position).type, 0);
        }
        else
        {
            contact = new Contact(mListData.get(position).name, mListData.get(position).phonenum, mListData.get(position).type, mListData.get(position).subscription);
        }
        // Matches are collected before DealContact runs, while contact.phonenum still holds the
        // raw number. DealContact later rewrites it with PhoneNumberUtil.stripSeparators, so the
        // comparison and the broadcast extra both use the unstripped form.
        List<SmsLog> allTheSameList = new ArrayList<SmsLog>();
        Iterator<SmsLog> iterator = mListData.iterator();
        while (iterator.hasNext())
        {
            SmsLog mem = iterator.next();
            // Records with no number are skipped, so a null phonenum never reaches equals.
            if (TextUtils.isEmpty(mem.phonenum)) continue;
            if (mem.phonenum.equals(contact.phonenum))
            {
                allTheSameList.add(mem);
            }
        }
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.RECOVER_INTERCEPT_SMS");
        intent.putExtra("phonenum", contact.phonenum);
        getActivity().sendBroadcast(intent);
        // insert in whitelist
        DealContact(contact, 1);
        // insert phonenum to another card
        if (SimManager.getInstance().isMultiSim())
        {
            // The second contact is built fresh from the row for SIM 1 because the first contact
            // has been changed by DealContact. It must be built before removeAll, since it reads
            // mListData at position.
            Contact contact2 = new Contact(mListData.get(position).name, mListData.get(position).phonenum, mListData.get(position).type, 1);
            DealContact(contact2, 1);
        }
        mListData.removeAll(allTheSameList);
        Log.i(TAG, "mListData.size=" + mListData.size() + "____allTheSameList.size=" + allTheSameList.size());
        // The host is told of the change before the local redraw.
        mFragmentUpdateCallback.onUpdateFragment1(2);
        mIntercepterCallLogAdapter.notifyDataSetChanged();
        // The copy is what lets MSG_REFRESH clear mListData and refill it without emptying its own
        // source.
        List<SmsLog> tempList = new ArrayList<SmsLog>();
        tempList.addAll(mListData);
        Message msg = mHandler.obtainMessage(MSG_REFRESH, tempList);
        mHandler.sendMessage(msg);
        dialog.dismiss();
    }

    /**
     * Moves the number's call logs and SMS from the phone, read through SysDao, into the intercept
     * DAOs. It then deletes them from the phone, blacklists the number and reloads the list.
     */
    private void dealBlackList(DialogInterface dialog, int position)
    {
        final Contact contact;
        if (SimManager.getInstance().isMultiSim())
        {

            contact = new Contact(mListData.get(position).name, mListData.get(position).phonenum, mListData.get(position).type, 0);
        }
        else
        {
            contact = new Contact(mListData.get(position).name, mListData.get(position).phonenum, mListData.get(position).type, mListData.get(position).subscription);
        }
        // get call log from phone
        List<CallLogx> calldata = mSysDao.getCallLogByAdress(contact.phonenum);
        // get sms from phone
        List<SmsLog> smsdata = mSysDao.getSMSByAdress(contact.phonenum);
        // add call log to database
        if (mCallLogDao != null)
        {
            mCallLogDao.insert(calldata);
        }
        // add sms to database
        if (smsdata != null)
        {
            DaoCreator.createSMSDao().insert(smsdata);
            // The moved messages are appended at the end, so they show before the reload lands and
            // the row at position keeps its index.
            mListData.addAll(smsdata);
        }
        // delete call from phone
        mSysDao.deleteCallLogByAddress(contact.phonenum);
        // delete sms from phone
        if (smsdata != null && smsdata.size() != 0)
        {
            // System SMS are deleted only when at least one was found and copied first. Call logs
            // are deleted whatever the query returned.
            mSysDao.deleteSMSByAddress(contact.phonenum);
        }
        mIntercepterCallLogAdapter.notifyDataSetChanged();
        // insert in blacklist
        DealContact(contact, 0);
        if (SimManager.getInstance().isMultiSim())
        {
            Contact contact2 = new Contact(mListData.get(position).name, mListData.get(position).phonenum, mListData.get(position).type, 1);
            DealContact(contact2, 0);
        }

        mFragmentUpdateCallback.onUpdateFragment1(2);

        // The order matters: MSG_LOAD_DATA starts a background reload, while the empty MSG_REFRESH
        // carries no list and only redraws the current mListData now. The loaded list arrives in a
        // later MSG_REFRESH.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        mHandler.sendEmptyMessage(MSG_REFRESH);
        dialog.dismiss();
    }

    private void dealCall(DialogInterface dialog, int position)
    { // make call
        // An empty or null number still builds a tel: URI; the dialer opens with whatever text
        // follows the scheme.
        String number = mListData.get(position).phonenum;
        Uri telUri = Uri.parse("tel:" + number);
        // ACTION_DIAL only opens the dialer with the number filled in. It does not place the call,
        // so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
        mContext.startActivity(intent);
        dialog.dismiss();
    }

    private void dealDelete(DialogInterface dialog, int position)
    { // delete one record from intercept log
        // Removed from the DAO first, then from the displayed list by index, so the row and the
        // stored record stay in step.
        DaoCreator.createSMSDao().delete(mListData.get(position));
        mListData.remove(position);
        mIntercepterCallLogAdapter.notifyDataSetChanged();
        dialog.dismiss();

    }

    /**
     * Shows the empty layout and disables button 0 (delete all) when mListData has no rows;
     * otherwise shows the list and enables it. Button 1 (report) is never changed here.
     */
    private void updateView()
    {
        if (mListData.size() == 0)
        {
            mListView.setVisibility(View.GONE);
            emptyRativelayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            if (bottomBar != null)
            {
                bottomBar.setBottomButtonEnable(0, false);
            }
        }
        else
        {
            mListView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            emptyRativelayout.setVisibility(View.GONE);
            if (bottomBar != null)
            {
                bottomBar.setBottomButtonEnable(0, true);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Sets the empty or list state from whatever mListData holds before the first load
        // returns.
        updateView();
    }

    /**
     * mType is the list to put the number in: 0 removes any whitelist entry (type 1) and inserts a
     * blacklist entry, and 1 does the reverse. The change applies per SIM id, and contact.type is
     * set to mType so the inserted row carries it. For example, DealContact(c, 1) for a number
     * blacklisted on SIM 0 deletes the type-0 row and inserts c as type 1, unless it is already
     * whitelisted.
     */
    private void DealContact(Contact contact, int mType)
    {
        // delete some spacial character
        contact.phonenum = PhoneNumberUtil.stripSeparators(contact.phonenum);
        contact.type = mType;
        Log.i(TAG, "DealContact____phonenum=" + contact.phonenum + "___type=" + contact.type + "___mType=" + mType);
        if (mType == 0)
        { // delete from whitelist
            if (ContactDao.isInWhiteList(contact.phonenum, contact.simid))
            {
                DaoCreator.createContactDao().deleteByPhoneAndTypeAndSimid(contact.phonenum, 1, contact.simid);
            }
            // insert record to blacklist
            if (!ContactDao.isInBlackList(contact.phonenum, contact.simid))
            {
                DaoCreator.createContactDao().insert(contact);
            }
        }
        else if (mType == 1)
        { // delete from blacklist
            if (ContactDao.isInBlackList(contact.phonenum, contact.simid))
            {
                DaoCreator.createContactDao().deleteByPhoneAndTypeAndSimid(contact.phonenum, 0, contact.simid);
            }
            // insert record to whitelist
            if (!ContactDao.isInWhiteList(contact.phonenum, contact.simid))
            {
                DaoCreator.createContactDao().insert(contact);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each message starts its own load. loadDataList is synchronized, so both run one after
        // the other, and each ends with a MSG_REFRESH.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);

        IntentFilter filter = new IntentFilter();
        filter.addAction(SMSCHANGEACTION);

        // Registered on the application context with a permission, so only senders holding that
        // permission can deliver SMSCHANGEACTION. This must pair with the unregisterReceiver call
        // in onPause.
        HeartyServiceApp.getDefault().registerReceiver(changeReceiver, filter, "android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser)
        {
            return;
        }
        // The idle handler runs once the current thread's message queue has nothing pending, after
        // any work already queued.
        Looper.myQueue().addIdleHandler(new Idler());
    }

    /**
     * Returning false removes this handler after a single run, so each time the fragment becomes
     * visible it does its work once.
     */
    private final class Idler implements MessageQueue.IdleHandler
    {

        @Override
        public final boolean queueIdle()
        {
            // Marks all intercepted SMS read before reloading, so the reload shows the read state.
            DaoCreator.createSMSDao().setAllToBeRead();
            mHandler.sendEmptyMessage(MSG_LOAD_DATA);
            Intent intent = new Intent();
            intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
            // setPackage limits this broadcast to receivers in this app's package.
            intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
            mContext.sendBroadcast(intent);
            Log.i("sms_notify", "send EXTRA_NOTIFICATION_FROM_INTERCEPT_SMS");
            HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_INTERCEPT_MMS);
            return false;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        HeartyServiceApp.getDefault().unregisterReceiver(changeReceiver);
    }

    /**
     * Only SMSCHANGEACTION is in the filter; the action check also ignores any other intent that
     * reaches the receiver.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (SMSCHANGEACTION.equals(intent.getAction()))
            {
                mHandler.sendEmptyMessage(MSG_LOAD_DATA);
            }

        }
    };

    /**
     * Runs on pool threads; synchronized makes overlapping loads, such as the two sent by
     * onResume, run one at a time.
     */
    private synchronized void loadDataList()
    {
        List<SmsLog> list = DaoCreator.createSMSDao().getAll();
        if (list != null)
        {
            for (SmsLog smsLog : list)
            {
                // mark records of numbers that are now in list 0 but had no intercept type
                if (smsLog.interceptType == -1)
                {
                    // List type 0 is the type DealContact inserts when mType is 0.
                    if (ContactDao.isInList(0, smsLog.phonenum, smsLog.subscription))
                    {
                        smsLog.interceptType = 1000;
                    }
                }
            }
        }
        Log.i(TAG, "loadDataList____list.size=" + (list == null ? 0 : list.size()));
        // list may be null here; MSG_REFRESH then keeps the current rows and only redraws.
        Message msg = mHandler.obtainMessage(MSG_REFRESH, list);
        mHandler.sendMessage(msg);
    }
    /**
     * Deletes from the SMS DAO the record at every index up to the ListView's count, which relies
     * on the adapter count matching mListData's size. mListData itself is left as is; the caller's
     * MSG_LOAD_DATA replaces it.
     */
    private void deleteAllItems()
    {
        int size = mListView.getCount();
        if (size > 0)
        {
            for (int i = 0; i < size; i++)
            {
                DaoCreator.createSMSDao().delete(mListData.get(i));
            }
            // Choices are cleared so no checked state stays on positions whose records were just
            // deleted.
            mListView.clearChoices();
            mIntercepterCallLogAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
