/*
 * Lets the user pick phone contacts, SMS threads or call-log entries, chosen by the "select_from"
 * extra, and move the picked numbers into the privacy space. A LoadSmsAndCallTask reads the
 * matching provider on a background thread and hands rows in batches to mHandler, which prepends
 * them to the shared listItems on the main thread; the adapter draws them through updateViewInfo.
 * Row clicks and the select-all button keep each item's checked flag and the selectedItems counter
 * in step, and that counter drives the action-bar text, the select-all state and the confirm
 * button. Confirming runs ContactAnalysicTask, which registers each checked number as a privacy
 * contact and collects the numbers. MoveSmsAndCallTask then moves their SMS and call logs, reports
 * progress through mHandler, notifies observers and finishes the activity.
 */
package com.talletia.heartyservice.privacy;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.mifavor.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the adapter's per-row view callback and as the click listener for both bottom-bar
 * buttons.
 */
public class ContactsSelectActivity extends AbstractPrivacyActivity implements
				CommonListAdapter.ListViewCallBacks, View.OnClickListener
{
    private final String TAG = "PrivacyCommTag";

    private final static int MENU_GROUP_DEFAULT = 0;

    /**
     * Message codes for mHandler: the first four drive the move-progress dialog mProgressDialog,
     * and REFRESH_LIST carries one batch of loaded rows.
     */
    private static final int MsgShowPD = 1;
    private static final int MsgUpdatePD = 2;
    private static final int MsgUpdatePDMsg = 3;
    private static final int MsgDissmissPD = 4;
    private static final int REFRESH_LIST = 101;

    private ListView mListView;
    private CommonListAdapter adapter;
    private LayoutInflater mInflator;
    /**
     * Shared between the main thread, which adds batches and flips checked flags, and
     * ContactAnalysicTask's background thread, which iterates it; a copy-on-write list lets that
     * iteration walk a snapshot without a ConcurrentModificationException.
     */
    private List<CommonListItem> listItems = new CopyOnWriteArrayList<CommonListItem>();
    private ActionBar actionBar;
    /**
     * Count of checked rows, kept in step by the row click handler and the select-all button; it
     * must equal the number of items whose isChecked is true, because the confirm button and
     * select-all state are derived from it alone.
     */
    private Integer selectedItems = 0;
    /**
     * Set once from the intent; it picks both the loader run in the background task and the row
     * layout in updateViewInfo.
     */
    private ContactType mContactType;
    private View mCustomViewGroupUsed = null;
    private MoveSmsAndCallTask mMoveSmsAndCallTask = null;
    private BottomBar mMenuBtns;
    /**
     * Dialog for the move step; background callbacks reach it only through mHandler messages.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Dialog shown while ContactAnalysicTask runs; dismissed when the task ends or in onDestroy.
     */
    private ProgressDialog mProgressDialog3 = null;
    /**
     * Wait dialog shown while rows load; showProgressBar creates a new one on each call.
     */
    private ProgressDialog mProgressDialog4 = null;
    private ContactAnalysicTask analysicTask;
    private LoadSmsAndCallTask loadSmsAndCallTask;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_contacts_fragment_view);

        mInflator = LayoutInflater.from(this);

        initActionBar();

        // Created once here and reused; each MsgShowPD resets its message, maximum and progress.
        mProgressDialog = new HSProgressDialog(this);
        mProgressDialog.setProgressStyle(1);
        mProgressDialog.setCancelable(true);//进度框可以跳出
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the move dialog cancels the move task; the task's callbacks check
        // isCancelled, so they stop posting further progress messages.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if(mMoveSmsAndCallTask != null)
                {
                	mMoveSmsAndCallTask.cancel(true);
                    mMoveSmsAndCallTask = null;
                    Toast.makeText(ContactsSelectActivity.this, R.string.task_swicth_to_background, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Starts with no items; handleAddContactByType later binds it to listItems.
        adapter = new CommonListAdapter(this, null);
        adapter.setListViewCallBacks(this);
        mListView = (ListView) findViewById(R.id.select_list);

        String fromIntent = getIntent().getStringExtra("select_from");
        // valueOf throws when the extra is missing or is not the exact name of a ContactType
        // constant, so callers must pass a constant name such as FROM_SMS as a string.
        mContactType = ContactType.valueOf(fromIntent);
        Log.d(TAG, "mContactType:: " + mContactType);

        // Must come after mListView, adapter and mContactType are set, since it binds the list and
        // starts the loader that reads mContactType.
        handleAddContactByType();
    }

    private void initActionBar()
    {
        actionBar = getActionBar();
        if (actionBar != null) {
            // Only the title is hidden here; setSelectActionBar later installs the custom view
            // that shows the selection count.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        mMenuBtns = (BottomBar) findViewById(R.id.bottom_bar_panel);
        mMenuBtns.setBtnOnClickListener(this);
        // The string resource id doubles as the item id; onClick matches the clicked view's id
        // against these same values.
        mMenuBtns.addItem( R.string.cancel, getString(R.string.cancel), 0, 0, 2);
        mMenuBtns.addItem(R.string.sure, getString(R.string.sure), 0, 0, 1);

        // Confirm starts disabled because nothing is selected yet; updateCustomView enables it
        // once selectedItems is positive.
        mMenuBtns.setItemEnabled(R.string.sure, false);
        mMenuBtns.refresh();
    }

    protected void setSelectActionBar(){
        View actionBarCustomView = mInflator.inflate(R.layout.select_all_actionbar_customview, null);
        //restore the current selected items
        final View allButton = actionBarCustomView.findViewById(R.id.all_button);
        // Select-all shows as active only when every row is checked and there is at least one row,
        // so an empty list never looks fully selected.
        if ((selectedItems == listItems.size()) && (selectedItems > 0)) {
            allButton.setActivated(true);
        } else {
            allButton.setActivated(false);
        }

        allButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping select-all clears everything when all rows are already checked,
                // otherwise checks every row; e.g. with 3 of 5 checked, one tap checks all 5 and
                // sets the count to 5, a second tap clears them and sets it to 0.
                if (selectedItems == listItems.size()) {
                    selectedItems = 0;
                    for (final CommonListItem commonListItem : listItems) {
                        final ContactSmsCallLogItem contactListItem = (ContactSmsCallLogItem)commonListItem;
                        contactListItem.setChecked(false);
                    }
                } else {
                    selectedItems = listItems.size();
                    for (final CommonListItem commonListItem : listItems) {
                        final ContactSmsCallLogItem contactListItem = (ContactSmsCallLogItem)commonListItem;
                        contactListItem.setChecked(true);
                    }
                }

                updateCustomView();
                adapter.notifyDataSetChanged();
            }
        });

        final View backButton = actionBarCustomView.findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        /* initial text on action bar */
        TextView selectedText = (TextView)actionBarCustomView.findViewById(R.id.custom_text);
		// Starts at zero because this runs before any rows have been loaded.
		selectedText.setText("0 " + getResources().getString(R.string.apks_selected));

		// Turns on the custom-view flag without changing the bar's other display options.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

        // Kept so updateCustomView can rewrite the count and select-all state in this same view
        // later.
        mCustomViewGroupUsed = actionBarCustomView;
        actionBar.setCustomView(actionBarCustomView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.string.cancel:
            finish();
            break;
        case R.string.sure:
				// With an empty list there is nothing to analyse, so confirm just closes the
				// screen.
				if (listItems.size() > 0)
				{
					analysicTask = new ContactAnalysicTask();
					// On the thread pool the analysis does not wait behind the loader, which
					// execute() placed on AsyncTask's default serial executor.
					analysicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
				{
					finish();
				}

            break;
        default:
            break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case MsgShowPD :
                {
                    Bundle data = msg.getData();
                    int max = data.getInt("max");
                    int strID = data.getInt("strID");
                    // The message resource is formatted with a count of 0 until MsgUpdatePDMsg
                    // supplies a real number.
                    mProgressDialog.setMessage(getString(strID, 0) );
                    mProgressDialog.setMax(max);
                    mProgressDialog.setProgress(0);
                    mProgressDialog.show();
                    break;
                }
                case MsgUpdatePD :
                {
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                }
                case MsgUpdatePDMsg:
                {
                    Bundle data = msg.getData();
                    int num = data.getInt("num");
                    int strID = data.getInt("strID");
                    // Rewrites only the message with the new count, leaving progress and maximum
                    // as they are.
                    mProgressDialog.setMessage(getString(strID, num));
                    break;
                }
                case MsgDissmissPD :
                {
                    // Any exception from dismiss is logged and ignored rather than propagated out
                    // of the handler.
                    try
                    {
                        mProgressDialog.dismiss();
                    }
                    catch(Exception ex)
                    {
                        LogUtil.i(TAG,"mProgressDialog ex="+ex.getMessage());
                    }
                    break;
                }
                case REFRESH_LIST:
                    // Each batch is prepended, and the loaders also add each row at index 0, so
                    // the final list is the cursor order reversed. Example: rows A, B, C form
                    // batch [C, B, A]; a later batch [E, D] is inserted ahead, giving [E, D, C, B,
                    // A].
                    listItems.addAll(0, (List<CommonListItem>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Posts to mHandler instead of touching the dialog, so it may be called from the move task's
     * background thread; the values travel in a Bundle under "max" and "strID".
     */
    public void showProgressDialog(int max, int strID)
    {
        Message msg = mHandler.obtainMessage(MsgShowPD);
        Bundle data = new Bundle();
        data.putInt("max", max);
        data.putInt("strID", strID);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
    public void updateProgressDialog(int progress)
    {
        // The progress value travels in arg1, so no Bundle is needed.
        Message msg = mHandler.obtainMessage(MsgUpdatePD);
        msg.arg1 = progress;
        mHandler.sendMessage(msg);
    }
    public void updateProgressDialogMsg(int num, int strID)
    {
        Message msg = mHandler.obtainMessage(MsgUpdatePDMsg);
        Bundle data = new Bundle();
        data.putInt("num", num);
        data.putInt("strID", strID);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
    public void hideProgressDialog()
    {
        mHandler.sendMessage(mHandler.obtainMessage(MsgDissmissPD));
    }
    /**
     * Recomputes every selection-dependent widget from selectedItems and the list size: the count
     * text, the confirm button enabled only above zero, and select-all active only when all of a
     * non-empty list is checked.
     */
    protected void updateCustomView()
    {
        TextView selectedText = (TextView)mCustomViewGroupUsed.findViewById(R.id.custom_text);
		selectedText.setText(selectedItems + " " + getResources().getString(R.string.apks_selected));
		View allButton = mCustomViewGroupUsed.findViewById(R.id.all_button);

		if (selectedItems > 0)
		{
            mMenuBtns.setItemEnabled(R.string.sure, true);
        }
        else
        {
            mMenuBtns.setItemEnabled(R.string.sure, false);
        }
        mMenuBtns.refresh();

        if ((selectedItems == listItems.size()) && (selectedItems > 0))
        {
            allButton.setActivated(true);
        }
        else
        {
            allButton.setActivated(false);
        }
        // Reinstalls the custom view so the action bar shows the updated text and button state.
        actionBar.setCustomView(mCustomViewGroupUsed);
    }

    @Override
    public View updateViewInfo(CommonListItem listItem, int position,
                    View convertView, ViewGroup parent)
    {

        // The layout depends only on mContactType, so every row on one screen uses the same layout
        // and any recycled view already has the expected holder.
        switch (mContactType)
        {
        case FROM_PHONE_SIM:
            convertView = updateContactsView(listItem, position, convertView, parent);
            break;
        case FROM_SMS:
            convertView = updateSmsView(listItem, position, convertView, parent);
            break;
        case FROM_CALLLOG:
            convertView = updateCallLogView(listItem, position, convertView, parent);
            break;
        default:
            break;
        }
        return convertView;
    }

    /**
     * Inflates a row and attaches a SelectListItem holder only when nothing is recycled; a
     * recycled view already carries its holder as its plain tag, which the update methods read
     * back.
     */
    private View initConvertView(View convertView, ViewGroup parent, int layoutId)
    {
        if (convertView == null)
        {
            convertView = 	mInflator.inflate(layoutId, parent, false);
            SelectListItem selectListItem = new SelectListItem();
            selectListItem.refName = (TextView)convertView.findViewById(R.id.ref_txt1);
            selectListItem.comment = (TextView)convertView.findViewById(R.id.ref_txt2);
            selectListItem.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
            // The checkbox is forced visible, and the call/SMS area is hidden when the layout
            // contains one.
            selectListItem.checkBox.setVisibility(View.VISIBLE);
            final View tmp = convertView.findViewById(R.id.call_sms_layout);
            if (tmp != null) {
                tmp.setVisibility(View.GONE);
            }
            convertView.setTag(selectListItem);
        }
        return convertView;
    }

    /** update view info of contact */
    private View updateContactsView(CommonListItem listItem, int position, View convertView, ViewGroup parent)
    {
        convertView = initConvertView(convertView, parent,
                        R.layout.privacy_callog_list_item);
        final ContactSmsCallLogItem conSmsCallLogItem = (ContactSmsCallLogItem)listItem;
        SelectListItem selectListItem = (SelectListItem) convertView.getTag();
        // Clears any checked-change listener before setting the state from the model, so rebinding
        // a recycled checkbox cannot fire a listener left over from another row.
        selectListItem.checkBox.setOnCheckedChangeListener(null);
        selectListItem.checkBox.setChecked(conSmsCallLogItem.isChecked());
        selectListItem.checkBox.setTag(conSmsCallLogItem);

        // Shows name above number when the contact has a name; otherwise the number takes the
        // first line and "-" fills the second.
        if (StringUtils.hasText(conSmsCallLogItem.getRefName()))
        {
            selectListItem.refName.setText(conSmsCallLogItem.getRefName());
            selectListItem.comment.setText(conSmsCallLogItem.getNumber());
        }
        else
        {
            selectListItem.refName.setText(conSmsCallLogItem.getNumber());
            selectListItem.comment.setText("-");
        }

        // These two keyed tags are what the row click handler reads: the item under ref_txt1 and
        // the holder under ref_txt2.
        convertView.setTag(R.id.ref_txt1, conSmsCallLogItem);
        convertView.setTag(R.id.ref_txt2, selectListItem);

        return convertView;
    }

    /** update view info of sms */
    private View updateSmsView(CommonListItem listItem, int position, View convertView, ViewGroup parent)
    {
        convertView = initConvertView(convertView, parent,
                        R.layout.privacy_sms_list_item);

        final SmsRecordListItem conSmsCallLogItem = (SmsRecordListItem)listItem;
        SelectListItem selectListItem = (SelectListItem) convertView.getTag();
        selectListItem.checkBox.setOnCheckedChangeListener(null);
        selectListItem.checkBox.setTag(conSmsCallLogItem);

        final SelectListItem holder = (SelectListItem) convertView.getTag();
        if (StringUtils.hasText(conSmsCallLogItem.getRefName()))
        {
            // The title is "name:number" only when both are present and differ; e.g. name "Ann"
            // with number "555" shows "Ann:555", while a name equal to its number is shown once.
            if (StringUtils.hasText(conSmsCallLogItem.getNumber()) && !(conSmsCallLogItem.getRefName().equals(conSmsCallLogItem.getNumber())))
            {
                holder.refName.setText(conSmsCallLogItem.getRefName() + ":" + conSmsCallLogItem.getNumber());
            }
            else
            {
                holder.refName.setText(conSmsCallLogItem.getRefName());
            }
        }
        else
        {
            holder.refName.setText(conSmsCallLogItem.getNumber());
        }

        // The second line always shows the message body.
        holder.comment.setText(conSmsCallLogItem.getBody());
        holder.checkBox.setChecked(conSmsCallLogItem.isChecked());

        convertView.setTag(R.id.ref_txt1, conSmsCallLogItem);
        convertView.setTag(R.id.ref_txt2, holder);
        return convertView;
    }

    /** update view info of call log */
    private View updateCallLogView(CommonListItem listItem, int position, View convertView, ViewGroup parent)
    {
        convertView = initConvertView(convertView, parent,
                        R.layout.privacy_callog_list_item);
        final CallRecordListItem conSmsCallLogItem = (CallRecordListItem)listItem;
        SelectListItem selectListItem = (SelectListItem) convertView.getTag();
        // The right-hand area is looked up and hidden on every bind, recycled views included.
        selectListItem.rightLayout = convertView.findViewById(R.id.call_sms_layout);
        selectListItem.rightLayout.setVisibility(View.GONE);

        final SelectListItem holder = (SelectListItem) convertView.getTag();
        if (StringUtils.hasText(conSmsCallLogItem.getRefName()))
        {
            holder.refName.setText(conSmsCallLogItem.getRefName());
            // The second line shows the number only when it differs from the name; otherwise it
            // shows "-".
            if (StringUtils.hasText(conSmsCallLogItem.getNumber()) && !(conSmsCallLogItem.getRefName().equals(conSmsCallLogItem.getNumber())))
            {
                holder.comment.setText(conSmsCallLogItem.getNumber());
            }
            else
            {
                holder.comment.setText("-");
            }
        }
        else
        {
            holder.refName.setText(conSmsCallLogItem.getNumber());
            holder.comment.setText("-");
        }
        holder.checkBox.setChecked(conSmsCallLogItem.isChecked());

        convertView.setTag(R.id.ref_txt1, conSmsCallLogItem);
        convertView.setTag(R.id.ref_txt2, holder);
        return convertView;
    }

    /**
     * Resets the count, binds the adapter to the shared listItems, still empty at this point,
     * installs the toggle handler and starts loading; rows arrive later through REFRESH_LIST.
     */
    protected void handleAddContactByType()
    {
        setSelectActionBar();
        selectedItems = 0;
        adapter.setItems(listItems);
        mListView.setVisibility(View.VISIBLE);
	    mListView.setAdapter(adapter);
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Reads the item and holder from the keyed tags set by the update methods; the
                // bound item must be a ContactSmsCallLogItem for this cast to succeed.
                ContactSmsCallLogItem contactListItem = (ContactSmsCallLogItem)view.getTag(R.id.ref_txt1);
                SelectListItem selectListItem = (SelectListItem)view.getTag(R.id.ref_txt2);
                // toggle the selection of the clicked item
                boolean isChecked = contactListItem.isChecked() ? false : true;
                contactListItem.setChecked(isChecked);
                // The visible checkbox is toggled directly, so a single click needs no adapter
                // notification.
                selectListItem.checkBox.toggle();
                // update custom view
                if(isChecked){
                    // The count follows the new state, e.g. checking a third row raises it from 2
                    // to 3.
                    selectedItems++;
                }
                else
                {
                    selectedItems--;
                }
                updateCustomView();
            }

	    });

        loadSmsAndCallTask = new LoadSmsAndCallTask();
        loadSmsAndCallTask.execute();

    }

    /**
     * Runs on the loader's background thread: reads one call-log row per number, resolves missing
     * names through a contacts lookup and publishes rows to the list in batches of 15.
     */
    protected void importFromCallRecords()
    {
        Log.i(TAG, "importFromCallRecords");
        Cursor cur = null;
        List<CommonListItem> callRecordItems = new ArrayList<CommonListItem>();

        // The subquery keeps one _id for each distinct number, skipping empty numbers and rows
        // whose type is '4'; results come oldest first, which the prepending turns into newest
        // first on screen.
        cur = PrivacyHelper.queryCalls4Cursor(
                        null,
                        "_id in (SELECT _id FROM calls WHERE ((length(number)>0) AND (type != '4')) group by (number) ORDER BY date ASC)",
                        null, "date ASC");

        if (cur != null)
        {
            if (cur.getCount() > 0)
            {
                while (cur.moveToNext())
                {
                    // Checked before each row; a cancelled load closes the cursor and returns,
                    // dropping rows gathered since the last published batch.
                    if (loadSmsAndCallTask.isCancelled() == true)
                    {
                        cur.close();
                        return;
                    }
                    final int _id = cur.getInt(cur.getColumnIndex("_id"));
                    final String number = PrivacyHelper.getFormatNumber(cur.getString(cur
                                    .getColumnIndex("number")));
                    String name = cur.getString(cur.getColumnIndex("name"));
                    int duration = cur.getInt(cur.getColumnIndex("duration"));
                    long date = cur.getLong(cur.getColumnIndex("date"));
                    int type = cur.getInt(cur.getColumnIndex("type"));
                    // Defaults to 1; the mode column is read only on multi-SIM devices, detected
                    // through SimManager from API 21 and through StandardInterfaceUtils before it,
                    // and a failed read keeps the default.
                    int modeId = 1;
                    if (Build.VERSION.SDK_INT >= 21) {
						if (SimManager.getInstance().isMultiSim())
		                {
		                    try
		                    {
		                        modeId = cur.getInt(PrivacyHelper.getDBColumnIndex(cur,
		                                        PrivacyHelper.CALL_LOG_MODE_NAME));
		                    }
		                    catch (Exception e)
		                    {
		                        Log.e(TAG, "get mode id failed", e);
		                    }
		                }
					}
                    else
	                {
						if (StandardInterfaceUtils.isMsim()) {
							try {
								modeId = cur.getInt(PrivacyHelper.getDBColumnIndex(cur,
		                                PrivacyHelper.CALL_LOG_MODE_NAME));
							} catch (Exception e) {
								Log.e(TAG, "get mode id failed", e);
							}
						}
					}

                    // Rows without a cached name are looked up by number in the contacts provider;
                    // a lookup that throws IllegalArgumentException or finds nothing leaves the
                    // name null.
                    if (name == null)
                    {
                        Cursor contactCursor = null;
                        try
                        {
                            contactCursor = getContentResolver()
                                            .query(Uri.parse("content://com.android.contacts/phone_lookup/"
                                                            + number),
                                                            new String[] { "display_name" },
                                                            null, null, null);
                        }
                        catch (IllegalArgumentException ex)
                        {
                           Log.e(TAG, "IllegalArgumentException : " + ex.getMessage());
                        }
                        if (contactCursor != null)
                        {
                            if (contactCursor.getCount() > 0)
                            {
                                contactCursor.moveToFirst();
                                name = contactCursor.getString(contactCursor
                                                .getColumnIndex("display_name"));
                            }
                            contactCursor.close();
                        }
                    }

                    CallRecordListItem callRecordItem = new CallRecordListItem(_id, name, number,
                                    duration, date, type, modeId);
                    // Added at the front, so each batch holds its rows in reverse cursor order.
                    callRecordItems.add(0, callRecordItem);
                    // publish in batches so the list fills before the whole query is done
                    if(callRecordItems.size() >= 15)
                    {
                        // Calls onProgressUpdate directly on this thread; it only posts the list
                        // to mHandler, so a fresh list is started afterwards instead of clearing
                        // the one the message now carries.
                        loadSmsAndCallTask.onProgressUpdate(callRecordItems);
                        callRecordItems = new ArrayList<CommonListItem>();
                    }
                }

                // Publishes the remainder, e.g. 40 rows give batches of 15, 15 and then 10.
                if(callRecordItems.size() > 0)
                {
                    loadSmsAndCallTask.onProgressUpdate(callRecordItems);
                }
            }
            cur.close();
        }
    }

    /**
     * Runs on the loader thread: reads every phone data row that has a number, sorted by localized
     * name descending, which the prepending turns into ascending order on screen; rows are
     * published 50 at a time and any exception ends the load after being logged.
     */
    public void importFromContacts()
    {
        String[] projection = new String[] {
                        "_id",
                        "data1",
                        "display_name"};
        Cursor cur = null;
        final Uri phonesUri = Uri.parse("content://com.android.contacts/data/phones");
        try
        {
            cur = getContentResolver().query(
                            phonesUri,
                            projection,
                            "data1 is not null",
                            null,
                            "display_name COLLATE LOCALIZED desc");

            if (cur != null)
            {
                if (cur.getCount() > 0)
                {
                    List<CommonListItem> contactItems = new ArrayList<CommonListItem>();
                    while (cur.moveToNext())
                    {
                        if (loadSmsAndCallTask.isCancelled() == true)
                        {
                            cur.close();
                            return;
                        }

                        final int _id = cur.getInt(cur
                                        .getColumnIndex("_id"));
                        final String name = cur.getString(cur
                                        .getColumnIndex("display_name"));
                        final String number = PrivacyHelper.getFormatNumber(cur.getString(cur
                                        .getColumnIndex("data1")));

                        // Each phone data row becomes its own item, so a contact with two numbers
                        // appears as two rows.
                        ContactListItem contactItem = new ContactListItem(_id, name, number, 0);
                        contactItems.add(0, contactItem);
                        // publish in batches so the list fills before the whole query is done
                        if (contactItems.size() >= 50) {
                            loadSmsAndCallTask.onProgressUpdate(contactItems);
                            contactItems = new ArrayList<CommonListItem>();
                        }
                    }

                    if(contactItems.size() > 0)
                    {
                        loadSmsAndCallTask.onProgressUpdate(contactItems);
                    }
                }
                cur.close();
            }
        } catch(Exception e){
            Log.e(TAG, "importFromContacts ex=" + e.getMessage());
        }
    }

    /**
     * Runs on the loader thread: takes one SMS row per thread, resolves a name first by the person
     * id and then by number, and publishes rows 5 at a time.
     */
    public void importFromSmsRecords()
    {
        final String ADDRESS = "address";
        final String BODY = "body";
        final String PERSON = "person";
        Cursor cur = null;

        // The unbalanced parentheses rely on the selection being wrapped in parentheses inside the
        // WHERE clause, which turns the tail into a GROUP BY on thread_id and yields one row per
        // conversation.
        cur = PrivacyHelper.querySms4Cursor(null,
                        "length(address)>0) group by (thread_id", null, "date ASC");

        if (cur != null)
        {
            if (cur.getCount() > 0)
            {
                List<CommonListItem> smsRecordItems = new ArrayList<CommonListItem>();

                while (cur.moveToNext())
                {
                    if (loadSmsAndCallTask.isCancelled() == true)
                    {
                        cur.close();
                        return;
                    }
                    final int _id = cur.getInt(cur.getColumnIndex("_id"));
                    String name = null;
                    final String number = PrivacyHelper.getFormatNumber(cur.getString(cur
                                    .getColumnIndex(ADDRESS)));
                    String body = cur.getString(cur.getColumnIndex(BODY));
                    long date = cur.getLong(cur
                                    .getColumnIndex("date"));
                    int type = cur.getInt(cur
                                .getColumnIndex("type"));
					// Defaults to 0 and is read from the SIM column only on multi-SIM devices,
					// using the same API-level split as the call-log loader.
					int subId = 0;
					if (Build.VERSION.SDK_INT >= 21) {
					    final SimManager sm = SimManager.getInstance();
		                if (sm.isMultiSim())
		                {
		                    try
		                    {
		                        subId = cur
		                                        .getInt(PrivacyHelper
		                                                        .getDBColumnIndex(
		                                                                        cur,
		                                                                        PrivacyHelper.SMS_MODE_NAME));
		                        Log.d(TAG, "sub_id = " + subId);
		                    }
		                    catch (Exception e)
		                    {
		                        Log.e(TAG, "get mode id failed", e);
		                    }
		                } 
	                }
	                else
	                {
	                    if (StandardInterfaceUtils.isMsim()) {
	                        try {
		                        subId = cur.getInt(PrivacyHelper.getDBColumnIndex(cur,
		                                        PrivacyHelper.SMS_MODE_NAME));
		                    }
		                    catch (Exception e)
		                    {
		                        Log.e(TAG, "get mode id failed", e);
		                    }
	                    }
	                }
                    final int person = cur.getInt(cur.getColumnIndex(PERSON));
                    // Rows of type 6 skip the lookup by person id; any failure in that lookup is
                    // logged and the cursor is closed in finally.
                    if(type != 6)
                    {
                        Cursor contactCursor = null;
                        try
                        {
                            contactCursor = getContentResolver().query(
                                            Uri.parse("content://contacts/people/" + person),
                                            new String[] { "name" },
                                            null, null, null);
                            if (contactCursor != null)
                            {
                                if (contactCursor.getCount() > 0)
                                {
                                    contactCursor.moveToFirst();
                                    name = contactCursor.getString(contactCursor
                                                    .getColumnIndex("name"));
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "importFromSmsRecords e=" + e.getMessage());
                        }
                        finally
                        {
                            if (contactCursor != null)
                            {
                                contactCursor.close();
                                contactCursor = null;
                            }
                        }
                    }

                    // Falls back to a lookup by number when the person lookup was skipped or found
                    // no name.
                    if (name == null)
                    {
                        Cursor contactCursor = getContentResolver()
                                        .query(Uri
                                                        .parse("content://com.android.contacts/phone_lookup/"
                                                                        + number),
                                                        new String[] { "display_name" },
                                                        null, null, null);
                        if (contactCursor != null)
                        {
                            if (contactCursor.getCount() > 0)
                            {
                                contactCursor.moveToFirst();
                                name = contactCursor.getString(contactCursor
                                                .getColumnIndex("display_name"));
                            }
                            contactCursor.close();
                        }
                    }

                    SmsRecordListItem smsRecordItem = new SmsRecordListItem(_id, name, number, body, date, type, subId);
                    smsRecordItems.add(0, smsRecordItem);
                    // publish in batches so the list fills before the whole query is done
                    if(smsRecordItems.size() >= 5)
                    {
                        loadSmsAndCallTask.onProgressUpdate(smsRecordItems);
                        smsRecordItems = new ArrayList<CommonListItem>();
                    }
                }
                if(smsRecordItems.size() > 0)
                {
                    loadSmsAndCallTask.onProgressUpdate(smsRecordItems);
                }
            }
            cur.close();
        }
    }

    /**
     * Creates a new wait dialog on every call and keeps it in mProgressDialog4 so onPostExecute
     * and onDestroy can dismiss it.
     */
    private void showProgressBar(String string)
    {
        mProgressDialog4 = new HSProgressDialog(this);
        mProgressDialog4.setCancelable(true);//进度框可以跳出
        mProgressDialog4.setCanceledOnTouchOutside(false);
        mProgressDialog4.setMessage(string);
        mProgressDialog4.show();
    }

    /**
     * Loads rows for mContactType on a background thread; the import methods poll isCancelled on
     * the loadSmsAndCallTask field and publish batches through its onProgressUpdate.
     */
    public class LoadSmsAndCallTask extends AsyncTask<Void, Object, Void>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the main thread before loading, so the wait dialog is up while the
            // background read starts.
            showProgressBar(getString(R.string.text_process_wait));
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            switch (mContactType) {
            case FROM_PHONE_SIM:
                importFromContacts();
                break;
            case FROM_SMS:
                importFromSmsRecords();
                break;
            case FROM_CALLLOG:
                importFromCallRecords();
                break;
            default:
                break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            Log.d(TAG, "read over....");
            if(mProgressDialog4 != null)
            {
                mProgressDialog4.dismiss();
            }
        }

        /**
         * The import methods call this directly, so it runs on the loading thread. The batch
         * reaches the list and the adapter on the main thread, through REFRESH_LIST.
         */
        @Override
        protected void onProgressUpdate(Object... values)
        {
            // values[0] is the batch list; mHandler casts it back to a list of CommonListItem.
            mHandler.obtainMessage(REFRESH_LIST, values[0]).sendToTarget();
        }
    }

    /**
     * Moves SMS and call logs for the collected numbers into the privacy space; its progress
     * reaches mProgressDialog through the activity's post helpers.
     */
    private class MoveSmsAndCallTask extends AsyncTask<Void, Void, Void> {

        /**
         * Numbers gathered by ContactAnalysicTask, which may hold both the formatted and the raw
         * form of one number.
         */
        private HashSet mHashSet = null;

        /**
         * Each callback is dropped once the task is cancelled, so a cancelled move stops posting
         * dialog messages even if the helpers keep calling back.
         */
        private MoveTaskUpdateCB mMoveTaskUpdateCB = new MoveTaskUpdateCB() {
            public void showPD(int max, int id) {
                if (isCancelled() == false) {
                    showProgressDialog(max, id);
                }
            }

            public void updatePD(int progress) {
                if (isCancelled() == false) {
                    updateProgressDialog(progress);
                }
            }

            public void updatePDMsg(int num, int id) {
                if (isCancelled() == false) {
                        updateProgressDialogMsg(num, id);
                }
            }

            public void dissmissPD() {
                if (isCancelled() == false) {
                    hideProgressDialog();
                }
            }
        };

        public MoveSmsAndCallTask(HashSet hashSet) {
            mHashSet = hashSet;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Call logs are moved and the max handled call id updated only when the SMS move
            // returns true; otherwise only a log line is written.
            if(PrivacyHelper.moveSms2PrivatySpaceByPhone(mHashSet, true, -1, mMoveTaskUpdateCB)) {
                PrivacyHelper.moveCallLog2PrivatySpace(mHashSet, true, -1, mMoveTaskUpdateCB, false);
                PrivacyHelper.updateMaxHandledCallId();

                Log.d(TAG, "notify all...");
                PrivacyModel.getInstance().getCommDataObserver().setChanged();
                PrivacyModel.getInstance().getCommDataObserver().notifyObservers();
            }else {
                Log.d(TAG, "notify sms...");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mMoveSmsAndCallTask = null;

            // Observers are notified here on every completed run, so a successful move notifies
            // them twice. AsyncTask skips onPostExecute after cancel, so a cancelled move neither
            // notifies here nor finishes the activity.
            PrivacyModel.getInstance().getCommDataObserver().setChanged();
            PrivacyModel.getInstance().getCommDataObserver().notifyObservers();

            ContactsSelectActivity.this.finish();
        }
    }
    /**
     * Cancels whichever tasks are still running and dismisses the analysis and wait dialogs;
     * cancel(true) interrupts the worker thread, and tasks that poll isCancelled stop at their
     * next check.
     */
    @Override
    protected void onDestroy()
    {
        if(mMoveSmsAndCallTask != null)
        {
            mMoveSmsAndCallTask.cancel(true);
            mMoveSmsAndCallTask = null;
            Toast.makeText(ContactsSelectActivity.this, R.string.task_swicth_to_background, Toast.LENGTH_SHORT).show();
        }
        if (loadSmsAndCallTask!=null){
            loadSmsAndCallTask.cancel(true);
            loadSmsAndCallTask = null;
        }
		if (analysicTask!=null){
			analysicTask.cancel(true);
			analysicTask = null;
		}

        if(mProgressDialog3 != null)
        {
            mProgressDialog3.dismiss();
            mProgressDialog3 = null;
        }
        if (mProgressDialog4 != null) {
            mProgressDialog4.dismiss();
            mProgressDialog4 = null;
        }

        super.onDestroy();
    }

    /**
     * Turns each checked row into a privacy contact and collects its numbers for the move step.
     */
    private class ContactAnalysicTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Filled in doInBackground and handed to MoveSmsAndCallTask in onPostExecute.
         */
        HashSet<String> acHashSet = new HashSet<>();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressDialog3 = new HSProgressDialog(ContactsSelectActivity.this);
            mProgressDialog3.setCancelable(true);//进度框可以跳出
            mProgressDialog3.setCanceledOnTouchOutside(false);
            mProgressDialog3.setMessage(getString(R.string.contact_analysis_doing));
            mProgressDialog3.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the analysis dialog cancels the task and closes the screen; a
                    // cancelled task gets no onPostExecute, so no move starts.
                    cancel(true);
                    finish();
                }
            });
            LogUtil.i(TAG, "has show dialog!");
            mProgressDialog3.show();

        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            LogUtil.i(TAG, "listItems size=" + listItems.size());
            if (!isCancelled())
            {
                // Iterates a snapshot of the copy-on-write list, so batches still arriving from
                // the loader are not seen and cannot break the loop; unchecked rows only reach the
                // cancellation check.
                for (final CommonListItem commonListItem : listItems)
                {
                    final ContactSmsCallLogItem contactListItem = (ContactSmsCallLogItem) commonListItem;
                    // Each checked row first runs the space check; when it returns false the task
                    // returns early, and onPostExecute still moves the numbers collected before
                    // that row.
                    if (contactListItem.isChecked()
                            && !PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast())
                    {
                        return null;
                    }

                    if (contactListItem.isChecked())
                    {
                        long cId = PrivacyHelper.getContactIdByNumber(contactListItem.getNumber());
                        // -1 means no system contact matches the number; such a number gets a bare
                        // phone row in the privacy database unless its converted form is already
                        // there.
                        if (cId == -1L)
                        {
                            if (!PrivacyFacade.getPrivacySQLiteOpenHelper().isPhoneNumberExist(
                                    PrivacyHelper.convertNumberToAC(contactListItem.getNumber())))
                            {
                                List<ContactDataItem> dataItems = new ArrayList<ContactDataItem>();
                                ContactDataItem dataItem =
                                        new ContactDataItem();
                                dataItem.mimetype =
                                        "vnd.android.cursor.item/phone_v2";
                                dataItem.data1 = contactListItem.getNumber();

                                dataItems.add(dataItem);
                                PrivacyFacade.getPrivacySQLiteOpenHelper().insertContactData(dataItems);
                            }
                            acHashSet.add(PrivacyHelper.getFormatNumber(contactListItem.getNumber()));

                        }
                        else
                        {
                            List<String> numberList = new ArrayList<String>();
                            numberList.add(contactListItem.getNumber());
                            // For a system contact, addPrivacyContact returns the numbers it newly
                            // added; each is stored in formatted form, and a null or empty result
                            // adds nothing.
                            List<String> newAddNumberList = PrivacyFacade.getPrivacySQLiteOpenHelper().addPrivacyContact(String.valueOf(cId), numberList);
                            if (newAddNumberList != null && newAddNumberList.size() > 0)
                            {
                                for (String contactNumber : newAddNumberList)
                                {
                                    acHashSet.add(PrivacyHelper.getFormatNumber(contactNumber));
                                }
                            }
                        }
                        // The raw number is added as well, so the set can hold both the formatted
                        // and the unformatted form of one number.
                        if (!acHashSet.contains(contactListItem.getNumber())) {
                            acHashSet.add(contactListItem.getNumber());
                        }
                    }
                    // Cancellation is checked after each row, so once cancel is requested at most
                    // the current row completes.
                    if (isCancelled())
                    {
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if(mProgressDialog3 != null)
                mProgressDialog3.dismiss();
            // A non-empty set starts the move on the thread pool; with no numbers collected,
            // observers are notified and the screen closes at once.
            if(acHashSet.size() > 0)
            {
				LogUtil.d(TAG, "begin to analysis sms and calllog!");
                mMoveSmsAndCallTask = new MoveSmsAndCallTask(acHashSet);
                mMoveSmsAndCallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else
            {
                PrivacyModel.getInstance().getCommDataObserver().setChanged();
                PrivacyModel.getInstance().getCommDataObserver().notifyObservers();
                ContactsSelectActivity.this.finish();
            }
        }
    }
}
