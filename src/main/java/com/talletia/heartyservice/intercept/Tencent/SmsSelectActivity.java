/*
 * Lists received text messages page by page, lets the user tick some, and reports the ticked ones
 * through EngineInterface. LoadDataTask reads every message once through SysDao into smslist. Each
 * run then turns the next page of received messages into SmsRecordListItem rows, publishes them in
 * growing batches, appends them to listItems and redraws through mHandler. Selection is held in
 * three places that the handlers keep in step: each item's checked flag, the selectedItems
 * counter, and stateMap keyed by row position. Reporting goes through a confirmation dialog, a
 * network check and ReportTask, which on success stores and deletes each reported message and then
 * has the checked rows removed.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppSelected;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.ui.ColorImageView;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.ui.OperationsBottomBar;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.ContactSmsCallLogItem;
import com.talletia.heartyservice.privacy.SmsRecordListItem;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsSelectActivity extends ZTEMiFavorActivity implements
        CommonListAdapter.ListViewCallBacks,
        CompoundButton.OnCheckedChangeListener {
    private final String TAG = "SmsSelectActivity";
    /**
     * The what codes that mHandler handles: show or dismiss the report wait dialog, redraw after a
     * page is appended while keeping the scroll position, and drop checked rows after a successful
     * report.
     */
    private static final int MSG_SHOW_PD = 1;
    private static final int MSG_DISSMISS_PD = 2;
    private static final int MSG_REFRESH = 3;
    private static final int MSG_REFRESH_LIST = 4;

    /**
     * Indexes of the two bottom-bar buttons. The same indexes also pick entries of mSelecteds for
     * the select-all button's tag, so index 0 goes with SELECTED and index 1 with UNSELECTED.
     */
    private static final int OPT_BTN_CANCEL_POS = 0;
    private static final int OPT_BTN_REPORT_POS = 1;

    /**
     * The rows the adapter shows. Every element is cast to ContactSmsCallLogItem for its checked
     * flag. refreshList replaces the whole list, so the new reference must be passed to the
     * adapter again.
     */
    private List<CommonListItem> listItems;
    private CommonListAdapter adapter;
    private ListView mListView;
    private LayoutInflater mInflator;
    private int mVisibleLastIndex = 0; // record the position of last displayed item in listview
    /**
     * Also the start index in smslist of the next page that readSms reads.
     */
    private int mLoadedSize = 0; // number of sms records already read from the list
    /**
     * Used with mVisibleLastIndex to find the first visible row, so MSG_REFRESH can scroll back to
     * it after new rows are appended.
     */
    private int mVisibleItemCount;
    /**
     * Running count of checked rows, changed by increments and decrements on each toggle.
     * getSelectedNumber recounts from the items' flags when an exact value is needed.
     */
    private Integer selectedItems = 0;
    private OperationsBottomBar bottomBar;
    /**
     * Loading dialog shown while a page is read. showProgressBar creates it on first use, and
     * onPostExecute and onDestroy dismiss it and set it back to null.
     */
    private ProgressDialog mProgressDialog4 = null;
    /**
     * The report currently running, or null. It is cancelled by the wait dialog's cancel, by
     * onDestroy, and before a new report starts.
     */
    private ReportTask mReportTask = null;
    /**
     * Report wait dialog. ReportTask shows and dismisses it only by posting messages to mHandler,
     * because it runs off the main thread.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Every message from SysDao, read on the first load and then paged through by index on each
     * later load.
     */
    List<SmsLog> smslist;
    /**
     * DEFAULT while no row is checked, ADVANCED while at least one is; triggerByListItem
     * recomputes this after each toggle.
     */
    protected static final int STATE_DEFAULT_VIEW = 0;
    protected static final int STATE_ADVANCED_VIEW = 1;

    /**
     * The names of these values serve as string tags on the select-all button. A tag of UNSELECTED
     * means the next click selects every row, and a tag of SELECTED means the next click clears
     * them.
     */
    protected AppSelected[] mSelecteds = {
            AppSelected.SELECTED, AppSelected.UNSELECTED,
    };
    private ColorImageView emptyImage;
    private TextView emptyText;
    private View emptyRativelayout;
    private ActionBar actionBar;
    private int mState = STATE_DEFAULT_VIEW;
    private TextView mTitle;
    private TextView mSummary;
    private View mAllBtn;
    /**
     * The page load in progress. loadData checks its status so that only one load runs at a time.
     */
    private LoadDataTask mLoadDataTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views and the action bar are built before the load starts, because showView creates the
        // adapter and the listItems list that LoadDataTask appends to.
        super.onCreate(savedInstanceState);
        showView();
        initActionBar();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.report_wait_title);
        mProgressDialog.setMessage(getString(R.string.report_wait_msg));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the wait dialog also cancels the running report with interruption and forgets
        // it, so a later report starts fresh.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mReportTask != null) {
                    mReportTask.cancel(true);
                    mReportTask = null;
                }
                dialog.dismiss();
            }
        });
        // Reads the first page. Later pages load from the scroll listener.
        loadData();
    }

    private void initActionBar() {
        actionBar = getActionBar();
        // Home and title are hidden, and only the custom view with the select-all button, title
        // and summary is shown.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        View customLayout = LayoutInflater.from(this).inflate(
                R.layout.select_all_actionbar_customview, null);

        mAllBtn = customLayout.findViewById(R.id.all_button);
        // The initial tag means the first click selects every row.
        mAllBtn.setTag(mSelecteds[OPT_BTN_REPORT_POS].name());
        mAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current tag string decides whether triggerByAllBtn selects or
                // clears.
                triggerByAllBtn(v.getTag().toString());
            }
        });
        mTitle = (TextView) customLayout.findViewById(R.id.custom_text);
        mTitle.setText(R.string.report_spam_messages);
        mSummary = (TextView) customLayout.findViewById(R.id.summary_text);
        mSummary.setText(R.string.tap_to_select);
        mSummary.setVisibility(View.VISIBLE);
        View backButton = customLayout.findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(v -> onBackPressed());
        actionBar.setCustomView(customLayout);
    }

    private void updateActionBar() {
        // Compares the counter with the list size, unboxing the Integer. For example, 3 checked of
        // 3 rows activates the button. An empty list with nothing checked gives 0 == 0, so the
        // button is activated then too.
        boolean choose_all = (selectedItems == listItems.size()) ? true : false;
        mAllBtn.setActivated(choose_all);
        if (selectedItems > 0) {
            // Shows the count with a label, for example 2 followed by the apks_selected string.
            mSummary.setText(selectedItems + " " + getResources().getString(R.string.apks_selected));
        } else {
            mSummary.setText(R.string.tap_to_select);
        }
    }

    /**
     * Switches every row by the button's tag, then flips the tag. A SELECTED tag clears all rows
     * and returns to the default view. An UNSELECTED tag, or any other string, checks every row
     * and enters the advanced view.
     */
    protected void triggerByAllBtn(String state) {
        if (mAllBtn != null) {
            if (state.equals(mSelecteds[OPT_BTN_CANCEL_POS].name())) {
                mAllBtn.setTag(mSelecteds[OPT_BTN_REPORT_POS].name());
                mAllBtn.setActivated(false);
                setAllListCheckStates(false);
                mState = STATE_DEFAULT_VIEW;
            } else if (state.equals(mSelecteds[OPT_BTN_REPORT_POS].name())) {
                mAllBtn.setTag(mSelecteds[OPT_BTN_CANCEL_POS].name());
                mAllBtn.setActivated(true);
                setAllListCheckStates(true);
                mState = STATE_ADVANCED_VIEW;
            } else {
                mAllBtn.setTag(mSelecteds[OPT_BTN_CANCEL_POS].name());
                mAllBtn.setActivated(true);
                setAllListCheckStates(true);
                mState = STATE_ADVANCED_VIEW;
            }
        }
        updateActionBar();
        updateCheckAll();
    }

    /**
     * Keeps the select-all button in step after one row is toggled. mState still holds the view
     * from before this toggle when the conditions are tested, and it is only recomputed
     * afterwards.
     */
    private void triggerByListItem() {
        if (mAllBtn != null) {
            // Goes back to the "select all" tag when the tag said "clear" in the default view,
            // when some row is unchecked in the advanced view, or when the list is empty.
            if ((mState == STATE_DEFAULT_VIEW
                    && mSelecteds[OPT_BTN_CANCEL_POS].name().equalsIgnoreCase(mAllBtn.getTag()
                            .toString()))
                    || (STATE_ADVANCED_VIEW == mState && (getSelectedNumber() < listItems.size()))
                    || listItems.size() == 0) {
                mAllBtn.setTag(mSelecteds[OPT_BTN_REPORT_POS].name());
                mAllBtn.setActivated(false);
            } else if (getSelectedNumber() == listItems.size()
                    && mSelecteds[OPT_BTN_REPORT_POS].name().equalsIgnoreCase(mAllBtn.getTag()
                            .toString())) {
                mAllBtn.setTag(mSelecteds[OPT_BTN_CANCEL_POS].name());
                mAllBtn.setActivated(true);
            }
        }
        if (getSelectedNumber() == 0) {
            mState = STATE_DEFAULT_VIEW;
        } else {
            mState = STATE_ADVANCED_VIEW;
        }
        updateActionBar();
        updateCheckAll();
    }

    /**
     * Counts checked flags by scanning the whole list, so it does not depend on the selectedItems
     * counter.
     */
    private int getSelectedNumber() {
        int tempint = 0;
        ContactSmsCallLogItem selectorItem;
        for (int i = 0; i < listItems.size(); i++) {
            selectorItem = (ContactSmsCallLogItem) listItems.get(i);
            if (selectorItem.isChecked()) {
                tempint++;
            }
        }
        return tempint;
    }

    /**
     * When the argument is false, all are cleared; otherwise all are selected and the counter is
     * set to the list size.
     */
    protected void setAllListCheckStates(boolean state) {
        // The redraw rebinds each visible row through updateSmsView, which sets the checkbox image
        // and rewrites that row's stateMap entry.
        if (listItems != null) {
            if (!state) {
                selectedItems = 0;
                for (CommonListItem commonListItem : listItems) {
                    ContactSmsCallLogItem contactListItem = (ContactSmsCallLogItem) commonListItem;
                    contactListItem.setChecked(false);
                }
            } else {
                selectedItems = listItems.size();
                for (CommonListItem commonListItem : listItems) {
                    ContactSmsCallLogItem contactListItem = (ContactSmsCallLogItem) commonListItem;
                    contactListItem.setChecked(true);
                }
            }
            adapter.notifyDataSetChanged();
            updateCheckAll();
        }
    }

    private void showView() {
        // stateMap is created before the adapter is attached, because binding a row writes to it.
        setContentView(R.layout.intercept_log);
        mInflator = getLayoutInflater();
        bottomBar = (OperationsBottomBar) findViewById(R.id.bottom_option_button);
        if (bottomBar != null) {
            bottomBar.setBottomButtonText(OPT_BTN_CANCEL_POS, getString(R.string.cancel));
            bottomBar.setBottomButtonText(OPT_BTN_REPORT_POS, getString(R.string.menu_report));
            bottomBar.setBottomButtonIcon(OPT_BTN_CANCEL_POS, R.drawable.ic_cancel);
            bottomBar.setBottomButtonIcon(OPT_BTN_REPORT_POS, R.drawable.police);
            // Report starts disabled; updateCheckAll enables it once the counter is above zero.
            bottomBar.setBottomButtonEnable(OPT_BTN_REPORT_POS, false);
            bottomBar.setButtonListener(mOptionButtonListener);
        }
        stateMap = new HashMap<Integer, Boolean>();
        // The adapter starts with no items and is given the fresh listItems list below.
        adapter = new CommonListAdapter(this, null);
        adapter.setListViewCallBacks(this);
        mListView = (ListView) findViewById(R.id.listView);
        emptyText = (TextView) findViewById(R.id.emptyTxt);
        emptyText.setText(getString(R.string.no_report_sms_record));
        emptyImage = (ColorImageView) findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.ic_empty_messge);
        emptyRativelayout = findViewById(R.id.empty_ralativelayout);
        invalidateOptionsMenu();
        selectedItems = 0;
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(listener);
        listItems = new ArrayList<CommonListItem>();
        adapter.setItems(listItems);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Toggles using the stateMap value for this position, which is recorded when the row is
        // bound, rather than the item's flag. A position with no entry counts as unchecked and
        // becomes checked. For example, a row bound as false is tapped, becomes true, gets the
        // "on" image and adds 1 to the counter.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView checkBox = (ImageView) view.findViewById(R.id.checkbox);
                boolean isChecked = true;
                if (stateMap.containsKey(position)) {
                    boolean result = stateMap.get(position);
                    if (result == false) {
                        isChecked = true;
                    } else {
                        isChecked = false;
                    }
                    if (isChecked == true) {
                        checkBox.setBackground(getDrawable(R.drawable.checkboxon_off));
                    } else {
                        checkBox.setBackground(getDrawable(R.drawable.checkboxoff_on));
                    }
                } else {
                    isChecked = true;
                    checkBox.setBackground(getDrawable(R.drawable.checkboxon_off));
                }
                // The checkbox tag is the item set by updateSmsView for this row.
                ContactSmsCallLogItem contactListItem = (ContactSmsCallLogItem) checkBox.getTag();
                contactListItem.setChecked(isChecked);
                if (isChecked) {
                    selectedItems++;
                } else {
                    selectedItems--;
                }
                // The redraw rebinds the row, which writes its new state into stateMap for the
                // next tap.
                adapter.notifyDataSetChanged();
                updateCheckAll();
                triggerByListItem();
            }
        });

    }

    /**
     * Created during construction on the main thread, so every case runs on the UI thread even
     * when a background task posts the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage____" + msg.what);
            switch (msg.what) {
                case MSG_SHOW_PD:
                    mProgressDialog.show();
                    break;
                case MSG_DISSMISS_PD:
                    // Failures to dismiss are only logged.
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        Log.e(TAG, "mProgressDialog dismiss fialed.");
                    }
                    break;
                case MSG_REFRESH:
                    adapter.setItems(listItems);
                    adapter.notifyDataSetChanged();
                    // Scrolls back to the first row that was visible. For example, with rows 10 to
                    // 17 visible, 17 - 8 + 1 gives 10.
                    mListView.setSelection(mVisibleLastIndex - mVisibleItemCount + 1);
                    updateActionBar();
                    updateCheckAll();
                    break;
                case MSG_REFRESH_LIST:
                    // refreshList builds a new list object, so the adapter must be given it before
                    // the redraw.
                    refreshList();
                    adapter.setItems(listItems);
                    adapter.notifyDataSetChanged();
                    updateActionBar();
                    updateCheckAll();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Loads more records once the list is scrolled to its last item
     */
    private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int itemsLastIndex = adapter.getCount() - 1; // index of the last item
            // Only a scroll that comes to rest with the last adapter row visible loads the next
            // page. loadData does nothing while an earlier load is still running. Once every
            // message is loaded, the call reads nothing but still shows the progress dialog
            // briefly.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && mVisibleLastIndex == itemsLastIndex) {
                loadData();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // recording the number of item been displayed
            mVisibleItemCount = visibleItemCount;
            // recording the position of last displayed item
            mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        }
    };
    /**
     * Map holding the checkbox states of all listview items
     */
    private Map<Integer, Boolean> stateMap;

    // enables the report button when at least one item is selected
    private void updateCheckAll() {
        // Returns early until showView has set up the list. The report button depends only on the
        // counter; the adapter count is just logged.
        if (null == mListView || null == adapter) {
            return;
        }
        int numAdapterCount = adapter.getCount();
        Log.d(TAG, "numAdapterCount =" + numAdapterCount);
        Log.d(TAG, "selectedItems =" + selectedItems);
        Log.d(TAG, "bottomBar =" + bottomBar);
        if (bottomBar != null) {
            bottomBar.setBottomButtonEnable(OPT_BTN_REPORT_POS, (selectedItems > 0));
        }
    }

    // Item menu on click events/action
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("cxd", "item id:: " + item.getItemId() + " gid:: " + item.getGroupId());
        boolean ret = true;
        // Home goes back and returns false; any other item is passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = false;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    private OperationsBottomBar.OptionButtonListener mOptionButtonListener = new OperationsBottomBar.OptionButtonListener() {
        @Override
        public void onOptionButtonClick(int whickButon) {
            // Cancel goes back. Report opens the confirmation when at least one row is checked and
            // otherwise closes the activity. Nothing happens if listItems is null.
            switch (whickButon) {
                case OPT_BTN_CANCEL_POS:
                    onBackPressed();
                    break;
                case OPT_BTN_REPORT_POS:
                    if (listItems != null) {
                        if (selectedItems > 0) {
                            showTipMsg();
                            adapter.notifyDataSetChanged();
                            updateCheckAll();
                        } else {
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts to mHandler so that it can be called from ReportTask's background thread.
     */
    public void showPD() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_PD));
    }

    /**
     * Same as showPD, so the dismiss also runs on the main thread.
     */
    public void dissmissPD() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_DISSMISS_PD));
    }

    /**
     * Keeps only the unchecked rows in a new list and resets the counter. For example, 5 rows with
     * 2 checked leave 3 rows and a count of 0. The caller must pass the new list to the adapter.
     */
    private void refreshList() {
        Log.i(TAG, "refreshList");
        List<CommonListItem> newList = new ArrayList<CommonListItem>();
        for (int i = 0; i < listItems.size(); i++) {
            ContactSmsCallLogItem contactListItem = (ContactSmsCallLogItem) listItems.get(i);
            if (contactListItem.isChecked() == false) {
                newList.add(contactListItem);
            }
        }
        listItems = newList;
        selectedItems = 0;
    }

    @Override
    public View updateViewInfo(CommonListItem listItem, int position, View convertView,
            ViewGroup parent) {
        View newView;
        {
            // Every row is drawn as a message row.
            newView = updateSmsView(listItem, position, convertView, parent);
        }
        return newView;
    }

    private View initConvertView(View convertView, ViewGroup parent,
            int layoutId) {
        // Clears the shared holder field. A recycled view keeps the holder in its tag, and
        // updateSmsView reads it back from there.
        selectListItem = null;
        if (convertView == null) {
            // Inflates a view and builds its holder only when there is no view to recycle.
            convertView = mInflator.inflate(layoutId, parent, false);
            selectListItem = new SelectListItem();

            selectListItem.refName = (TextView) convertView.findViewById(R.id.ref_txt1);
            selectListItem.comment = (TextView) convertView.findViewById(R.id.ref_txt2);
            selectListItem.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);

            ThemeUtils.getCurrentThemeColor();
            selectListItem.imageButton = (ImageButton) convertView.findViewById(R.id.call_icon);
            convertView.setTag(selectListItem);
        }
        return convertView;
    }

    /**
     * Shared holder field, reassigned on each bind. It is valid only inside one updateSmsView
     * call.
     */
    SelectListItem selectListItem;

    /**
     * View holder stored as the row view's tag, so a recycled row needs no view lookups.
     */
    static final class SelectListItem {
        public ImageView checkBox;
        public TextView refName;
        public TextView comment;
        public ImageButton imageButton;
    }

    /**
     * Update view for sms
     */
    private View updateSmsView(CommonListItem listItem, int position, View convertView,
            ViewGroup parent) {

        // Inflates a new row or reuses a recycled one, both carrying a SelectListItem tag.
        View view = initConvertView(convertView, parent, R.layout.sms_select_activity_listview);
        SmsRecordListItem conSmsCallLogItem = (SmsRecordListItem) listItem;
        selectListItem = (SelectListItem) view.getTag();
        // Ties the checkbox to this row's item, so the click handler can set that item's flag.
        selectListItem.checkBox.setTag(conSmsCallLogItem);
        selectListItem = (SelectListItem) view.getTag();

        // The label joins name and number when both are present and differ, for example Ann and
        // 555 give Ann:555. If they are equal, only the name is shown. With no name, the number is
        // shown.
        if (StringUtils.hasText(conSmsCallLogItem.getRefName())) {

            if (StringUtils.hasText(conSmsCallLogItem.getNumber())
                    && !conSmsCallLogItem.getRefName().equals(conSmsCallLogItem.getNumber())) {
                selectListItem.refName.setText(conSmsCallLogItem.getRefName() + ":"
                        + conSmsCallLogItem.getNumber());
            } else {
                selectListItem.refName.setText(conSmsCallLogItem.getRefName());
            }

        } else {
            selectListItem.refName.setText(conSmsCallLogItem.getNumber());
        }

        selectListItem.comment.setText(conSmsCallLogItem.getBody());

        // Writes the state for this position into stateMap, which the row click handler reads to
        // decide the next state.
        boolean isChecked = conSmsCallLogItem.isChecked();

        if (isChecked) {
            stateMap.put(position, true);
            selectListItem.checkBox.setBackground(getDrawable(R.drawable.checkboxon_off));
        } else {
            stateMap.put(position, false);
            selectListItem.checkBox.setBackground(getDrawable(R.drawable.checkboxoff_on));
        }
        // The checkbox does not take taps itself, so a tap reaches the list's item click listener.
        selectListItem.checkBox.setClickable(false);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Does the same counting as the row click handler, for a CompoundButton whose tag holds
        // the item.
        ContactSmsCallLogItem contactListItem = (ContactSmsCallLogItem) compoundButton.getTag();
        contactListItem.setChecked(isChecked);
        if (isChecked) {
            selectedItems++;
        } else {
            selectedItems--;
        }
        adapter.notifyDataSetChanged();
        updateCheckAll();
        triggerByListItem();
    }

    public ListView getmListView() {
        return mListView;
    }

    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }

    public CommonListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonListAdapter adapter) {
        this.adapter = adapter;
    }

    public List<CommonListItem> getListItems() {
        return listItems;
    }

    public void setListItems(List<CommonListItem> listItems) {
        this.listItems = listItems;
    }

    public LayoutInflater getMInflator() {
        return mInflator;
    }

    @Override
    protected void onDestroy() {
        // A running report is cancelled and the user is told with a toast, then any page load is
        // cancelled and the loading dialog is closed before the activity is torn down.
        if (mReportTask != null) {
            mReportTask.cancel(true);
            mReportTask = null;
            Toast.makeText(this, R.string.task_swicth_to_background, Toast.LENGTH_SHORT).show();
        }
        cancelLoadData();
        if (mProgressDialog4 != null) {
            mProgressDialog4.dismiss();
            mProgressDialog4 = null;
        }
        super.onDestroy();
    }

    private void showTipMsg() {
        // On OK, it checks the active network and then reports the SmsLog of every checked row.
        // Cancel only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.report_tip_title)
                .setMessage(R.string.report_tip_msg)
                .setPositiveButton(getResources().getString(R.string.ok),
                        (clickedDialog, which) -> {
                            clickedDialog.dismiss();
                            ConnectivityManager connManager = (ConnectivityManager) HeartyServiceApp
                                    .getDefault().getSystemService(
                                            Context.CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = null;
                            // If the network lookup throws, networkInfo stays null and the user
                            // gets the no-network dialog.
                            try {
                                networkInfo = connManager.getActiveNetworkInfo();
                            } catch (Exception e) {
                                Log.e(TAG, "getActiveNetworkInfo failed");
                            }
                            if (networkInfo == null || !networkInfo.isConnected()) {
                                showNoNetWork();
                            } else {
                                List<SmsLog> reportList = new ArrayList<SmsLog>();
                                if (selectedItems > 0 && listItems != null) {
                                    for (int i = 0; i < listItems.size(); i++) {
                                        ContactSmsCallLogItem contactListItem = (ContactSmsCallLogItem) listItems
                                                .get(i);
                                        if (contactListItem.isChecked()) {
                                            // The tag is the SmsLog that readSms attached to the
                                            // row.
                                            reportList.add((SmsLog) contactListItem.getTag());
                                        }
                                    }
                                    if (reportList.size() > 0) {
                                        // Any earlier report is cancelled first, so only one
                                        // ReportTask is tracked at a time.
                                        if (mReportTask != null) {
                                            mReportTask.cancel(true);
                                            mReportTask = null;
                                        }
                                        mReportTask = new ReportTask();
                                        mReportTask
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                        reportList);
                                    }
                                }
                            }
                        })
                .setNegativeButton(
                        R.string.cancel,
                        (clickedDialog, which) -> {
                            clickedDialog.dismiss();
                        })
                .create();
        dialog.show();
    }

    private void showNoNetWork() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.report_tip_title)
                .setMessage(R.string.report_tip_no_network)
                .setPositiveButton(R.string.confirm_btn,
                        (clickedDialog, which) -> {
                            clickedDialog.dismiss();
                        })
                .create();
        // The no-network notice can only be closed with its button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showResult(Boolean result) {
        // The result is unboxed here. ReportTask always returns a non-null Boolean.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.report_tip_title)
                .setMessage(result ? R.string.report_tip_ok : R.string.report_tip_fail)
                .setPositiveButton(R.string.confirm_btn,
                        (clickedDialog, which) -> {
                            clickedDialog.dismiss();
                        })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showProgressBar(String msg) {
        // The loading dialog is reused across pages. It is created again only after onPostExecute
        // or onDestroy set it to null.
        if (mProgressDialog4 == null) {
            mProgressDialog4 = new HSProgressDialog(this);
        }
        Log.i(TAG, "showProgressBar_____mProgressDialog4=" + mProgressDialog4);
        mProgressDialog4.setCancelable(true);
        mProgressDialog4.setCanceledOnTouchOutside(false);
        mProgressDialog4.setMessage(msg);
        mProgressDialog4.show();
    }

    // start the asyncTask
    public void loadData() {
        // Skips the request while an earlier load is pending or running. Otherwise a new task is
        // made, because an AsyncTask can run only once.
        if (mLoadDataTask != null && mLoadDataTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        try {
            mLoadDataTask = new LoadDataTask();
            mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Log.e(TAG, "mLoadDataTask Failed ex=" + e.getMessage());
        }
    }

    // cancel the asyncTask
    public void cancelLoadData() {
        // Cancels with interruption and drops the reference, so a later loadData can start a fresh
        // task.
        if (mLoadDataTask != null) {
            mLoadDataTask.cancel(true);
            mLoadDataTask = null;
        }
    }

    /**
     * Reads one page on a pool thread. It hands rows to the UI thread in batches through
     * publishProgress, and the result is always true.
     */
    public class LoadDataTask extends AsyncTask<Void, SmsRecordListItem, Boolean> {
        /**
         * Buffer used on the UI thread to copy each published batch before it is appended.
         */
        private List<CommonListItem> templist = new ArrayList<CommonListItem>();

        /**
         * Taken when the task is constructed; onPostExecute logs the elapsed time from here.
         */
        private long startTimeInMills = System.currentTimeMillis();

        public LoadDataTask() {
            Log.w(TAG, "LoadDataTask start...startTimeInMills=" + startTimeInMills);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            templist.clear();
            // The loading dialog stays open until onPostExecute. A cancelled task skips
            // onPostExecute, so onDestroy closes the dialog instead.
            showProgressBar(getString(R.string.text_process_wait));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A negative value asks for a higher than default thread priority.
            android.os.Process.setThreadPriority(-3);
            {
                readSms();
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(final SmsRecordListItem... items) {
            Log.i(TAG, "onProgressUpdate____" + items.length);
            // Batches that arrive after cancellation are dropped.
            if (!isCancelled()) {
                synchronized (templist) {
                    templist.clear();
                    for (SmsRecordListItem appInfo : items) {
                        templist.add(appInfo);
                    }

                    // Appends the batch to the shown list, then posts MSG_REFRESH to hand the list
                    // to the adapter and restore the scroll position.
                    listItems.addAll(templist);
                    mHandler.sendEmptyMessage(MSG_REFRESH);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i(TAG, "onPostExecute____mProgressDialog4=" + mProgressDialog4);
            if (mProgressDialog4 != null) {
                mProgressDialog4.dismiss();
                mProgressDialog4 = null;
            }
            // Shows the empty image and text instead of the list when no row was loaded.
            if (listItems.size() > 0) {
                emptyRativelayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                emptyRativelayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            Log.w(TAG, "LoadDataTask end...time="
                    + (System.currentTimeMillis() - startTimeInMills));
        }

        /**
         * Read sms by thread
         */
        private void readSms() {
            Log.i(TAG, "readSms start");
            // Reads every message on the first load only; later loads page through the same list.
            if (null == smslist) {
                SysDao mSysDao = SysDao.getInstance();
                smslist = mSysDao.getAllSMS();
            }
            // Paging example: perCount is 100 and maxper is 100 / 5 = 20. With 230 messages, page
            // one ends at 100 because 130 remain. Page two would end at 200, but only 30 would
            // remain, which is under 50, so it takes all 230.
            int sum = smslist.size();
            int perCount = 100;
            int maxper = perCount / 5;
            if (maxper < 4) {
                maxper = 4;
            }
            // Batch size starts at 4, then grows by 8 to 12, then is capped at 20. Only received
            // messages count toward a batch.
            int per = 4;
            List<SmsRecordListItem> tempItems = new ArrayList<>();
            int index = mLoadedSize;
            int end = (sum < index + perCount) ? sum : (index + perCount);
            // Folds a short remainder into this page, so a final page never holds fewer than 50
            // messages. With zero messages, end is 0 and nothing is read.
            if (sum - end < (perCount / 2)) {
                end = sum;
            }
            // The next page starts at end, and this is recorded before the rows are read.
            mLoadedSize = end;
            Log.i(TAG, "readSms sum=" + sum + "___end=" + end + "___i=" + index);
            for (; index < end; index++) {
                SmsLog smslog = smslist.get(index);
                Log.i(TAG, "i=" + index);
                // only received messages can be reported
                if (smslog.type != 1) {
                    Log.i(TAG, "continue" + index);
                    continue;
                }
                // If the lookup fails, the SmsLog keeps whatever name it already had.
                try {
                    smslog.name = StandardInterfaceUtils.getNumberName(smslog.getAddress());
                } catch (Exception e) {
                    Log.e(TAG, "getNumberName failed");
                }
                SmsRecordListItem smsRecordListItem = new SmsRecordListItem(
                        smslog.id, smslog.name, smslog.getAddress(), smslog.getBody(),
                        (smslog.date), smslog.type, smslog.subscription);
                // Keeps the SmsLog on the row, because reporting needs its number, body and id.
                smsRecordListItem.setTag(smslog);
                tempItems.add(smsRecordListItem);
                // A cancelled task returns at once, without publishing the rows gathered since the
                // last batch.
                if (isCancelled()) {
                    Log.i(TAG, "readSms return");
                    return;
                }
                if (tempItems.size() >= per) {
                    SmsRecordListItem[] array = new SmsRecordListItem[tempItems.size()];
                    publishProgress(tempItems.toArray(array));
                    tempItems.clear();
                    if ((per + 8) < maxper) {
                        per += 8;
                    } else {
                        per = maxper;
                    }
                }
            }

            // Publishes the last partial batch.
            if (tempItems.size() > 0) {
                SmsRecordListItem[] array = new SmsRecordListItem[tempItems.size()];
                publishProgress(tempItems.toArray(array));
            }
            Log.i(TAG, "readSms end");
        }
    }

    /**
     * Sends the chosen messages to EngineInterface on a pool thread. On success, each message is
     * stored through SMSDao and deleted from the system message store.
     */
    private class ReportTask extends AsyncTask<List<SmsLog>, Void, Boolean> {
        public ReportTask() {
        }

        @Override
        protected Boolean doInBackground(List<SmsLog>... params) {
            Log.i(TAG, "doInBackground(List<SmsLog>... params)");
            Boolean ret = false;
            List<SmsLog> reportList = params[0];
            // The wait dialog is shown through mHandler, because this runs off the main thread.
            showPD();
            List<EngineInterface.SMSInfo> list = new ArrayList<EngineInterface.SMSInfo>();
            for (SmsLog sms : reportList) {
                // Only the sender number and body are sent for each message.
                list.add(new EngineInterface.SMSInfo(sms.phonenum, sms.body));
            }
            try {
                // Nothing is stored or deleted unless the engine reports success.
                ret = EngineInterface.getInstance().reportSms(list);
                if (ret) {
                    SMSDao mSmsLogDao = DaoCreator.createSMSDao();
                    for (SmsLog sms : reportList) {
                        mSmsLogDao.insert(sms);
                        HeartyServiceApp
                                .getDefault()
                                .getContentResolver()
                                .delete(Uri.parse("content://sms/" + sms.id),
                                        null, null);
                    }
                    // Queued on the main thread before the task's result is delivered, so
                    // onPostExecute already sees the list without the checked rows.
                    mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                }
            } catch (Exception e) {
                // An exception before reportSms returns leaves the result false.
                Log.e(TAG, "ReportTask failed.");
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Clears the reference so that the dialog and onDestroy no longer try to cancel a
            // finished task.
            mReportTask = null;
            dissmissPD();
            showResult(result);
            // Shows the empty view if the report removed every row.
            if (listItems.size() > 0) {
                emptyRativelayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                emptyRativelayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }
}
