/*
 * Lists recent calls from numbers that have no saved contact name, each with a mark description,
 * and lets the user pick one to mark it. Each onResume starts readCallLog on a background thread,
 * which filters the stranger call log, attaches a mark text from getMarkInfoOfNumber, and posts
 * the finished list to mHandler as MsgRefresh. The handler installs that list into the adapter on
 * the main thread. The adapter then calls back into updateViewInfo to draw each row, splitting the
 * mark text at its first "&" into two lines. Tapping a row checks it and opens
 * AddToBlackListAlertII for a result, and onActivityResult then recomputes the mark of the checked
 * row.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.util.SignUtil;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.intercept.Common.AddToBlackListAlertII;
import com.talletia.heartyservice.intercept.Common.CallEventMonitor;
import com.talletia.heartyservice.intercept.Common.MarkDataBaseAdapter;
import com.talletia.heartyservice.privacy.CallRecordListItem;
import com.talletia.heartyservice.privacy.ContactSmsCallLogItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pelmelix.common.creator.ManagerCreatorC;
import pelmelix.common.module.location.LocationManager;
import pelmelix.common.module.numbermarker.NumMarkerManager;
import pelmelix.common.module.numbermarker.NumQueryRet;

public class CallsSelectActivity extends ZTEMiFavorActivity implements
        CommonListAdapter.ListViewCallBacks {

    private final String TAG = "CallsSelectActivity";

    /**
     * Values for Message.what; each one matches a case in mHandler.handleMessage.
     */
    private static final int MsgShowPD = 1;
    private static final int MsgDissmissPD = 2;
    private static final int MsgRefresh = 3;
    private static final int MsgRefreshList = 4;

    /**
     * Request code passed to startActivityForResult in showMarkDialog and matched again in
     * onActivityResult.
     */
    static public final int SHOW_MARK = 1;
    // numbers (last 8 digits) that are never listed
    private static String[] mIgnoreNumber = {
            "55501234"
    };

    /**
     * Holder of the row currently being bound; initConvertView resets it, and updateSmsView
     * reloads it from the view tag.
     */
    private SelectListItem selectListItem;
    protected Drawable callBtn;
    private CommonListAdapter adapter;
    /**
     * Current rows, replaced as a whole only on the main thread. The click listener and
     * onActivityResult index it by ListView position, so it must stay the same list the adapter
     * shows.
     */
    private List<CommonListItem> listItems;
    private ListView mListView;
    private LocationManager mLocationManager;
    private LayoutInflater mInflator;
    private ArrayList<int[]> mMenuData;
    private int mGroupNumber;
    private int mVisibleGroup;
    private View mCustomViewGroupUsed = null;
    private ProgressDialog mProgressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_contacts_select);
        mLocationManager = ManagerCreatorC.getManager(LocationManager.class);
        mInflator = LayoutInflater.from(this);
        callBtn = getResources().getDrawable(R.drawable.ic_call);
        android.app.ActionBar actionbar = getActionBar();
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);

        // The adapter starts with no items, and rows arrive later through MsgRefresh. Registering
        // this activity as ListViewCallBacks makes the adapter ask updateViewInfo for every row
        // view.
        adapter = new CommonListAdapter(this, null);
        adapter.setListViewCallBacks(this);
        mListView = (ListView) findViewById(R.id.select_list);
        // Single choice mode keeps the tapped position, so onActivityResult can find the row again
        // with getCheckedItemPosition after the dialog returns.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                // Clicks that arrive before the first load has filled listItems are ignored; the
                // empty list created at the end of onCreate makes this check hold from the start.
                if (listItems != null && listItems.size() > 0) {
                    CallRecordListItem callLog = (CallRecordListItem) listItems
                            .get(position);
                    // The row must be checked before the dialog opens, because onActivityResult
                    // uses the checked position to choose which item to update.
                    mListView.setItemChecked(position, true);
                    showMarkDialog(callLog.getNumber());
                }
            }

        });
        invalidateOptionsMenu();
        listItems = new ArrayList<CommonListItem>();
    }

    /**
     * Starts a new thread on each call and never touches views from it. The built list goes to
     * mHandler, so when loads overlap, the list that arrives last replaces the earlier ones.
     */
    private void readCallLog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList list = new ArrayList<CallRecordListItem>();
                SysDao mSysDao = SysDao.getInstance();
                ContactMap sysContactMap = DaoCreator.createContactCache()
                        .getSysContactMap();
                List<CallLogx> logList = mSysDao.getCallLogOfStranger();
                for (Object log : logList) {
                    CallLogx callLog = (CallLogx) log;
                    // If the contact lookup throws, the name keeps its earlier value and the entry
                    // is still considered for listing.
                    try {
                        callLog.name = sysContactMap.get(callLog.phonenum);
                    } catch (Exception e) {
                        Log.i("CallsSelectActivity", "readCallLog name exception");
                    }

                    // An entry is listed only if its name is still null or empty after the contact
                    // lookup, so numbers saved as contacts never appear.
                    if (TextUtils.isEmpty(callLog.name)) {
                        CallRecordListItem callRecordListItem = new CallRecordListItem(
                                callLog.id,
                                callLog.name,
                                callLog.phonenum,
                                (int) callLog.duration,
                                callLog.date,
                                callLog.type,
                                1
                                );
                        String mark = getMarkInfoOfNumber(callLog.phonenum);
                        // Numbers whose last eight characters are in mIgnoreNumber are dropped
                        // here, even though their mark text has already been computed.
                        if (!isSpecialNumber(callLog.phonenum)) {
                            callRecordListItem.setMarkInfo(mark);
                            callRecordListItem.setTag(callRecordListItem);
                            list.add(callRecordListItem);
                        }
                    }
                }

                // The MsgRefresh case casts obj to List<CommonListItem>, so only such lists may be
                // sent with that code.
                Message msg = Message.obtain();
                msg.what = MsgRefresh;
                msg.obj = list;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Returns null for a null number. Otherwise it appends the location in parentheses when
     * getLocation returns a non-empty string, so "5551234" with location "City" becomes
     * "5551234(City)".
     */
    private String getNumberInfoText (String number) {
        String mNumberInfo = null;

        if (number != null) {
            String local = mLocationManager.getLocation(number);
            mNumberInfo = number;

            if (local.length() > 0) {
                mNumberInfo += ("(" + local + ")");
            }
        }

        return mNumberInfo;
    }

    /**
     * Compares only the last eight characters against mIgnoreNumber. A null number or one shorter
     * than eight characters is never special; for an eleven-character number, substring(3, 11)
     * supplies the suffix.
     */
    public static boolean isSpecialNumber (String number) {
        boolean rst = false;
        if (number != null) {
            List<String> ignoreNumberList = Arrays.asList(mIgnoreNumber);
            int len = number.length();

            if (len >= 8) {
                number = number.substring(len - 8, len);
                Log.i("CallsSelectActivity", "isSpecialNumber number=" + number);
                if (ignoreNumberList.contains(number)) {
                    rst = true;
                }
            }
        }
        return rst;
    }

    /**
     * Builds the mark text from one of two sources, chosen by CallEventMonitor.isUseZDWS. It is
     * called both on the readCallLog thread and on the main thread from onActivityResult. Most
     * branches put "&" before the variable part so that updateSmsView can show the label and the
     * tag name on separate lines.
     */
    private String getMarkInfoOfNumber (String mNumber) {
        String mMarkInfo = null;
        if (!CallEventMonitor.isUseZDWS) {
            NumMarkerManager mNumMarkerManager = ManagerCreatorC
                    .getManager(NumMarkerManager.class);
            MarkDataBaseAdapter m_MarkLocalDataBaseAdapter = new MarkDataBaseAdapter(
                    getApplicationContext());
            // local query start
            m_MarkLocalDataBaseAdapter.open();
            // The local mark database is opened and closed on every call. Rows found for the
            // number take priority over the NumMarkerManager lookup below.
            Cursor cur = m_MarkLocalDataBaseAdapter.fetchData(mNumber);
            int miCount = cur.getCount();
            if (miCount > 0) {
                // When several rows match, the last row in cursor order supplies the tag type.
                cur.moveToLast();
                // The tag type is read as an int from the column named "num", then turned into a
                // name through getTagNameMap.
                int nameColumn = cur.getColumnIndex("num");
                int type = cur.getInt(nameColumn);
                Map<Integer, String> mMap = mNumMarkerManager.getTagNameMap();
                String mValue = mMap.get(type);
                // -521 marks a number the user trusts
                if (type == -521) {
                    mValue = getResources().getString(R.string.mark_trust);
                    mMarkInfo = getResources().getString(
                            R.string.mark_number_by_ower, mValue);
                } else {
                    mMarkInfo = getResources().getString(
                            R.string.mark_number_by_ower, "&" + mValue);
                }
            } else {
                // Each lookup keeps its result in a local, so concurrent lookups do not share it.
                NumQueryRet info = mNumMarkerManager.localFetchNumberInfo(mNumber);
                if (info != null) {
                    // Above 500 tags, the count is left out of the text: 501 uses
                    // mark_number_over, while 500 uses mark_number with 500 filled in.
                    if (info.tagCount > 500) {
                        mMarkInfo = getResources().getString(R.string.mark_number_over, "&" + info.name);
                    } else {
                        mMarkInfo = getResources().getString(R.string.mark_number, info.tagCount,
                                "&" + info.name);
                    }
                } else {
                    mMarkInfo = getResources().getString(R.string.number_not_mark);
                }
            }
            cur.close();
            // local query end

            m_MarkLocalDataBaseAdapter.close();
        } else {
            // In the ZDWS mode the result of SignUtil.searchSign becomes the second line, again
            // split off by "&".
            String mType = SignUtil.searchSign(this, mNumber);
            mMarkInfo = getResources().getString(R.string.mark_number_by_ZDWS, "&" + mType);
        }
        return mMarkInfo;
    }

    /**
     * Created during activity construction on the main thread, so it handles messages there. Every
     * change to listItems, the adapter and the ListView goes through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MsgShowPD:
                    mProgressDialog.show();
                    DialogActivity.setCustomAlertDialogStyle(mProgressDialog);
                    break;
                case MsgDissmissPD:
                    // Exceptions from dismiss are swallowed, so a dismiss request arriving when
                    // the dialog is not in a dismissible state does not crash the activity.
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {

                    }
                    break;
                case MsgRefresh:
                    // The ListView is made visible on the first refresh; calling setAdapter again
                    // on later refreshes rebinds it to the same adapter.
                    listItems = (List<CommonListItem>) msg.obj;
                    adapter.setItems(listItems);
                    mListView.setAdapter(adapter);
                    mListView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    break;
                case MsgRefreshList:
                    // Drops the checked rows and then pushes the remaining rows to the adapter.
                    refreshList();
                    adapter.setItems(listItems);
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }

        }
    };

    public void dissmissPD () {
        // Posting to mHandler instead of dismissing directly lets this be called from any thread.
        mHandler.sendMessage(mHandler.obtainMessage(MsgDissmissPD));
    }

    /**
     * Rebuilds listItems without the checked rows, keeping their order. Every item must be
     * castable to ContactSmsCallLogItem.
     */
    private void refreshList () {
        List<CommonListItem> newList = new ArrayList<CommonListItem>();
        for (int i = 0; i < listItems.size(); i++) {
            ContactSmsCallLogItem contactListItem = (ContactSmsCallLogItem) listItems
                    .get(i);
            if (!contactListItem.isChecked()) {
                newList.add(contactListItem);
            }

        }
        listItems = newList;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
        // The Up arrow enabled in onCreate behaves like the back key.
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    protected void setGroupMenuItemData (ArrayList<int[]> data,
            int groupNumber, int visibleGroup) {
        mMenuData = data;
        mGroupNumber = groupNumber;
        mVisibleGroup = visibleGroup;

    }

    @Override
    public View updateViewInfo (CommonListItem listItem, int position,
            View convertView, ViewGroup parent) {
        // Every row is drawn as a call record, whatever the item's position.
        View mView = updateSmsView(listItem, position, convertView, parent);
        return mView;
    }

    /**
     * Inflates the layout and builds a new holder only when the adapter has no recycled view. A
     * recycled view is returned unchanged, so callers must read its holder back from the view tag.
     */
    private View initConvertView (View convertView, ViewGroup parent,
            int layoutId) {
        selectListItem = null;
        if (convertView == null) {
            convertView = mInflator.inflate(layoutId, parent, false);
            selectListItem = new SelectListItem();
            selectListItem.refName = (TextView) convertView
                    .findViewById(R.id.ref_txt1);
            selectListItem.comment = (TextView) convertView
                    .findViewById(R.id.ref_txt2);
            selectListItem.comment2 = (TextView) convertView
                    .findViewById(R.id.ref_txt3);
            // icon
            selectListItem.imageButton = (ImageButton) convertView
                    .findViewById(R.id.call_icon);
            selectListItem.date = (TextView)convertView.findViewById(R.id.time);
            convertView.setTag(selectListItem);
        }
        return convertView;
    }

    private View updateSmsView (CommonListItem listItem, int position,
            View convertView, ViewGroup parent) {
        View view = initConvertView(convertView, parent,
                R.layout.privacy_call_list_item);
        String mMarkInfo;
        CallRecordListItem conSmsCallLogItem = (CallRecordListItem) listItem;
        // Reading the holder from the tag works for both newly inflated and recycled views.
        selectListItem = (SelectListItem) view.getTag();
        selectListItem.refName.setText(getNumberInfoText(conSmsCallLogItem
                .getNumber()));

        mMarkInfo = conSmsCallLogItem.getMarkInfo();
        // Only the first "&" splits the text: "A&B" shows "A" on the first line and "B" on the
        // second. Text without "&" hides both lines.
        int n_pos = mMarkInfo.indexOf("&");
        if (n_pos > -1) {
            selectListItem.comment.setVisibility(View.VISIBLE);
            selectListItem.comment2.setVisibility(View.VISIBLE);
            selectListItem.comment.setText(mMarkInfo.substring(0, n_pos));
            selectListItem.comment2.setText(mMarkInfo.substring(n_pos + 1, mMarkInfo.length()));
        } else {
            selectListItem.comment.setText(mMarkInfo);
            selectListItem.comment.setVisibility(View.GONE);
            selectListItem.comment2.setVisibility(View.GONE);
        }

        selectListItem.date.setText(DateUtil.getRelativeTimeSpanString(conSmsCallLogItem.getDate()));

        return view;
    }

    /**
     * View holder stored as each row view's tag, so the child views are looked up only once per
     * inflated row.
     */
    static final class SelectListItem {
        public TextView refName;
        public TextView comment;
        public TextView comment2;
        public ImageButton imageButton;
        public TextView date;
    }

    @Override
    protected void onResume () {
        // Reloading on every resume refreshes the list after the user returns from the mark dialog
        // or another screen.
        readCallLog();
        super.onResume();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
    }

    private void showMarkDialog(String num) {
        Log.e("CallsSelectActivity", "AddToBlackListAlertII showMarkDialog=" + num);
        Intent intent = new Intent(CallsSelectActivity.this, AddToBlackListAlertII.class);
        // The number is sent under the extra key phone_num, while onActivityResult reads the
        // returned number under phonenum.
        intent.putExtra("phone_num", num);
        startActivityForResult(intent, CallsSelectActivity.SHOW_MARK);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("CallsSelectActivity", "onActivityResult request code =" + requestCode);

        // Any SHOW_MARK result that carries data is handled, whatever its result code.
        if (requestCode == CallsSelectActivity.SHOW_MARK && data != null) {
            String phoneNum = null;
            // getCheckedItemPosition gives a negative value when no row is checked, and nothing is
            // updated then.
            int pos = mListView.getCheckedItemPosition();
            if (pos >= 0) {
                CallRecordListItem item = (CallRecordListItem) listItems.get(pos);
                phoneNum = data.getStringExtra("phonenum");
                // The mark is recomputed on the main thread for the returned number and written
                // into the item in place. notifyDataSetChanged then redraws the row.
                String markInfo = getMarkInfoOfNumber(phoneNum);
                item.setMarkInfo(markInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
