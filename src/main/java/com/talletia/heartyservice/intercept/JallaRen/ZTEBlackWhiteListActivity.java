/*
 * Shows and edits either the blacklist or the whitelist, chosen by the EXTRA_GROUP intent extra (1
 * for blacklist, 0 for whitelist, default 1). onCreate stores numbers handed over by a selector
 * screen, as single contacts or as whole groups, then builds the list from AntiHarassHandler. The
 * add button and the empty-state button list open a manual-entry dialog or
 * ContactSelectorActivity. Database writes and reloads run on short-lived threads that the
 * main-thread Handler links together: MSG_LOAD_DATA reloads mDataList off the main thread and then
 * posts MSG_REFRESH to update the adapter, while MSG_INSETDATA moves call and SMS records for
 * newly added numbers, read from mSelectedcontacts and mSelectedcontactSingal.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.antispam.controller.AntiHarassHandler;
import com.jallaren.antispam.model.BlackWhiteList;
import com.jallaren.antispam.model.Calllog;
import com.jallaren.antispam.model.Sms;
import com.jallaren.antispam.model.SystemContact;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.List;

import com.talletia.heartyservice.common.ui.ThemeUtils;
/**
 * Screen for one list type; the adapter, the selector it launches and every entry it stores all
 * receive the same mType.
 */
public class ZTEBlackWhiteListActivity extends ZTEMiFavorActivity {

    private ListView mListView;
    private ContactListAdapter mContactListAdapter;

    private Context mContext;
    private AntiHarassHandler mAntiHarassHandler;
    private ListView mBtnListView;
    private View mBtnLayout;
    private Button mBtnAdd;
    private TextView mTitleText;

    public final static String EXTRA_GROUP = "extra_group";
    public final static int MSG_LOAD_DATA = 0;
    public final static int MSG_FINISH_LOAD_DATA = 1;
    public final static int MSG_REFRESH = 2;
    public final static int MSG_INSETDATA = 3;
    public final static int MSG_INSETGROUPDATA = 4;

    private String[] menuItemNameList;

    private TextView noItemText;
    private int mType;// 1 黑名单, 0 白名单
    /**
     * Menu group 0 holds the items that only fit a non-empty list; the DataSetObserver in onCreate
     * shows or hides this group as the entry count changes.
     */
    final private int MENUITEM_NULL_GROUPID = 0;
    final private int MENUITEM_USED_GROUPID = 1;
    final private int MENUITEM_DELETE_ID = 0;
    final private int MENUITEM_MOVE_ID = 0;
    /**
     * Each row is {groupId, itemId, order, title resource, icon resource}, in the order
     * onCreateOptionsMenu passes them to Menu.add and setIcon; it stays null until
     * setGroupMenuItemData is called.
     */
    private ArrayList<int[]> mMenuData;
    private int mGroupNumber;
    private int mVisibleGroup;
    private Menu mMenu;

    private View mCustomViewGroupNull = null;
    // 数据集合:
    protected ArrayList<Contact> mDataList = new ArrayList<Contact>();
    private ArrayList<Contact> mBlackListdata = new ArrayList<Contact>();
    private ArrayList<Contact> mWhiteListdata = new ArrayList<Contact>();
    private ArrayList<Contact> mdata = new ArrayList<Contact>();

    /**
     * Entries are semicolon-separated strings with the phone number first; MSG_INSETDATA reads
     * only that first field.
     */
    ArrayList<String> mSelectedcontacts = new ArrayList<String>();
    /**
     * Contact most recently added through the manual dialog; MSG_INSETDATA handles it in addition
     * to mSelectedcontacts.
     */
    Contact mSelectedcontactSingal;
    /**
     * Group block flags are read from the intent only for a blacklist and are applied later by
     * setGroupMembers on a background thread.
     */
    private boolean blockRingForGroup = false;
    private boolean blockMessageForGroup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(R.drawable.bg_main);
        setContentView(R.layout.black_white_activity);

        mContext = this;

        mAntiHarassHandler = AntiHarassHandler.getInstance(mContext);

        // 黑白名单数据加载,获得type值来判断是黑名单还是白名单.
        Intent intent = getIntent();
        // A missing extra gives 1, so the screen opens as the blacklist by default.
        mType = intent.getIntExtra(EXTRA_GROUP, 1);

        // The button labels differ by list type, but btnOnClickHandler maps them by position
        // alone.
        if (mType == 0) {
            menuItemNameList = mContext.getResources().getStringArray(R.array.add_white_mode);
        } else {
            menuItemNameList = mContext.getResources().getStringArray(R.array.add_mode);
        }
        mTitleText = (TextView) this.findViewById(R.id.title_text);
        initActionBar();

        // Null when no selection was passed in, which skips both storing branches below.
        mSelectedcontacts = intent.getStringArrayListExtra("selecteddata");
        boolean isGroups = intent.getBooleanExtra("group_flag", false);

        // 处理刚插入进来的数据属性,以及进数据库
        if (mSelectedcontacts != null && isGroups) {
            // For a whitelist both group flags stay false, so members are stored with rule 0.
            if (mType == 1) {
                blockRingForGroup = intent.getBooleanExtra("block_ring", true);
                blockMessageForGroup = intent.getBooleanExtra("block_message", true);
            }

            // The third field of each entry is a group id, so entries "a;x;5" and "b;y;7" build
            // "5;7;".
            StringBuilder groupIds = new StringBuilder();
            for (String contact : mSelectedcontacts) {
                groupIds.append(contact.split(";")[2]);
                groupIds.append(";");
            }
            // Cleared so that setGroupMembers can refill it with the member numbers of those
            // groups.
            mSelectedcontacts.clear();

            // The message only runs after onCreate returns, by which time the adapter below
            // exists.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_INSETGROUPDATA, groupIds.toString()));
        } else if (mSelectedcontacts != null) {
            // A blacklist entry defaults to blocking both calls and SMS unless the extras say
            // otherwise; a whitelist entry keeps both false, giving rule 0.
            boolean blockRing = false;
            boolean blockMessage = false;
            if (mType == 1) {
                blockRing = intent.getBooleanExtra("block_ring", true);
                blockMessage = intent.getBooleanExtra("block_message", true);
            }
            for (String contact : mSelectedcontacts) {
                // Entries here are "number;name": field 0 is the number and field 1 the name.
                String[] datas = contact.split(";");
                Contact contacts = new Contact();
                contacts.mNumber = datas[0];
                contacts.mName = datas[1];
                contacts.enableForCalling = blockRing;
                contacts.enableForSMS = blockMessage;
                // Each contact is written on its own thread, so the writes are not ordered against
                // each other.
                DealContact(contacts, mType);
            }
            mHandler.sendEmptyMessage(MSG_INSETDATA);
        }

        // 加载黑白名单数据
        mListView = (ListView) findViewById(R.id.black_white_list);
        // Loads synchronously here so the adapter starts with data; the MSG_REFRESH it posts is
        // handled after onCreate returns.
        loadDataList();
        mContactListAdapter = new ContactListAdapter(mContext, mDataList, mType);

        // 黑白名单数据条目为空的显示,内容 增加按钮.
        // 添加系列操作按钮:
        mBtnLayout = findViewById(R.id.btn_layout);
        noItemText = (TextView) findViewById(R.id.no_item);
        // The empty-state text follows the list type, like the title.
        if (mType == 1) {
            noItemText.setText(R.string.blacklist_no_item);
        } else {
            noItemText.setText(R.string.whitelist_no_item);
        }
        mBtnListView = (ListView) findViewById(R.id.btn_list);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.btn_item,
                R.id.text1, menuItemNameList) {
            @Override
            public View getView(int rememberPosX, View convertView, ViewGroup parent) {
                View v = super.getView(rememberPosX, convertView, parent);
                TextView result1 = (TextView) v.findViewById(R.id.text1);

                return v;
            }
        };

        // 按钮点击,触发的事件
        mBtnListView.setAdapter(adapter);
        // Tapping row N calls btnOnClickHandler(N), just as choosing item N in the add dialog
        // does.
        mBtnListView.setOnItemClickListener(mOnItemClickListener);
        // 监视内容数据变化
        mContactListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Empty list: show the add buttons and hide menu group 0; otherwise show the list
                // and its menu group. mMenu may still be null on the first calls, before the
                // options menu exists.
                if (mContactListAdapter.getCount() <= 0) {
                    mBtnLayout.setVisibility(View.VISIBLE);
                    if (mMenu != null) {
                        mMenu.setGroupVisible(MENUITEM_NULL_GROUPID, false);
                    }
                } else {
                    mBtnLayout.setVisibility(View.GONE);
                    if (mMenu != null) {
                        mMenu.setGroupVisible(MENUITEM_NULL_GROUPID, true);
                    }
                }

            }

            @Override
            public void onInvalidated() {
            }
        });

        mListView.setAdapter(mContactListAdapter);

        // 点击增加按钮:
        mBtnAdd = (Button) findViewById(R.id.button_add);
        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers the same labels as the button list, and the chosen index goes to
                // btnOnClickHandler unchanged.
                AlertDialog alertdlg = new AlertDialog.Builder(mContext).setIcon(
                        android.R.drawable.ic_dialog_info).setItems(menuItemNameList,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                btnOnClickHandler(which);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                // Styling is applied after show(), on the dialog that was just created.
                setCustomAlertDialogStyle(alertdlg);

            }
        });

    }

    // 加载菜单项
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that the DataSetObserver can toggle group visibility later.
        mMenu = menu;

        try {

            // If setGroupMenuItemData was never called, mMenuData is null; the
            // NullPointerException is caught and the menu keeps no added items.
            for (int i = 0; i < mMenuData.size(); i++) {
                MenuItem item = menu.add(mMenuData.get(i)[0], mMenuData.get(i)[1],
                        mMenuData.get(i)[2], mMenuData.get(i)[3]);
                // Value 1 is MenuItem.SHOW_AS_ACTION_IF_ROOM.
                item.setShowAsAction(1);
                item.setIcon(mMenuData.get(i)[4]);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Posted so the observer runs again now that mMenu is set, bringing group visibility in
        // line with the current entry count.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mContactListAdapter.notifyDataSetChanged();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in changeCustomView acts as back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // 新建联系人页面点击触发
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            btnOnClickHandler(position);
        }

    };

    /**
     * Maps an add-mode position to an action; the position comes from either the button list or
     * the add dialog.
     */
    private void btnOnClickHandler(int btnPosition) {
        // Position 1 or higher opens ContactSelectorActivity, passing the position as "manner" and
        // the list type, so the selector knows how to pick and where to store.
        if (btnPosition >= 1) {
            int bottonType = Integer.valueOf(btnPosition);
            Intent intent = new Intent();
            intent.setClass(mContext, ContactSelectorActivity.class);
            intent.putExtra("manner", bottonType);
            intent.putExtra(EXTRA_GROUP, mType);
            mContext.startActivity(intent);
        } else if (btnPosition == 1) {
            StandardInterfaceUtils.selectPhonesFromContact(this, 0);
        } else if (btnPosition == 0) {
            // Position 0 is manual entry of a number and name.
            showAddContactDialog();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns no data, so nothing is stored.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Request code 0 is the one passed to StandardInterfaceUtils.selectPhonesFromContact.
            case 0: {

                final ArrayList<StandardInterfaceUtils.ContactItem> list = StandardInterfaceUtils
                        .getPhonesFromData(data);
                if (list != null) {
                    // Same defaults as the intent path: a blacklist blocks both, and a whitelist
                    // gets rule 0.
                    boolean blockRing = false;
                    boolean blockMessage = false;
                    if (mType == 1) {
                        blockRing = true;
                        blockMessage = true;
                    }
                    for (StandardInterfaceUtils.ContactItem item : list) {
                        Contact contacts = new Contact();
                        contacts.mNumber = item.number;
                        contacts.mName = item.name;
                        contacts.enableForCalling = blockRing;
                        contacts.enableForSMS = blockMessage;
                        DealContact(contacts, mType);
                    }
                }

                break;
            }
        }
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there; the
     * slow work inside is pushed to new threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 加载数据
                case MSG_LOAD_DATA:
                    // loadDataList runs off the main thread and posts MSG_REFRESH back when it
                    // finishes.
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            loadDataList();

                        }
                    });
                    thread.start();

                    break;

                // 刷新
                case MSG_REFRESH:
                    // notifyDataSetChanged also fires the DataSetObserver, which switches between
                    // the list and the add buttons.
                    mContactListAdapter.setData(mDataList);
                    mContactListAdapter.notifyDataSetChanged();
                    break;

                // Moves existing records for the newly added numbers, on a separate thread because
                // it queries and rewrites call logs and messages.
                case MSG_INSETDATA: {
                    Thread dbThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Blacklist: system SMS and call logs for each number are copied into
                            // the handler's own records, and the system copies are then deleted.
                            if (mType == 1) {
                                // 找到通信录执行,找出所有属于黑名单的短信
                                if (mSelectedcontacts != null) {
                                    for (String contact : mSelectedcontacts) {
                                        String[] datas = contact.split(";");
                                        String phoneNum = datas[0];
                                        List<Sms> smsdata = mAntiHarassHandler
                                                .getAllSysSmsByAddress(phoneNum);
                                        List<Calllog> calldata = mAntiHarassHandler
                                                .getAllSysCallLogByAddress(phoneNum);
                                        for (Sms sms : smsdata) {
                                            mAntiHarassHandler.insertOneSmsRecord(sms);
                                        }
                                        for (Calllog call : calldata) {
                                            mAntiHarassHandler.insertOneCallLogRecord(call);
                                        }
                                        // The call-log delete always runs, while the SMS delete
                                        // runs only when at least one message was copied.
                                        mAntiHarassHandler.deleteSysCallLogByAddress(phoneNum);
                                        if (smsdata.size() != 0) {
                                            mAntiHarassHandler.deleteSysSMSByAddress(phoneNum);
                                        }

                                    }
                                }
                                // For a manually added number, only the channels chosen in the
                                // dialog are moved: calls if enableForCalling, SMS if
                                // enableForSMS.
                                if (mSelectedcontactSingal != null) {
                                    if (mSelectedcontactSingal.enableForCalling) {
                                        List<Calllog> calldata = mAntiHarassHandler
                                                .getAllSysCallLogByAddress(mSelectedcontactSingal.mNumber);
                                        for (Calllog call : calldata) {
                                            mAntiHarassHandler.insertOneCallLogRecord(call);
                                        }
                                        mAntiHarassHandler
                                                .deleteSysCallLogByAddress(mSelectedcontactSingal.mNumber);
                                    }

                                    if (mSelectedcontactSingal.enableForSMS) {
                                        List<Sms> smsdata = mAntiHarassHandler
                                                .getAllSysSmsByAddress(mSelectedcontactSingal.mNumber);
                                        for (Sms sms : smsdata) {
                                            mAntiHarassHandler.insertOneSmsRecord(sms);
                                        }
                                        if (smsdata.size() != 0) {
                                            mAntiHarassHandler
                                                    .deleteSysSMSByAddress(mSelectedcontactSingal.mNumber);
                                        }
                                    }

                                }

                            } else if (mType == 0) {
                                // 找通信录执行.找出所有属于白名单的短信
                                if (mSelectedcontacts != null) {
                                    // Whitelist: records the handler holds for each number are
                                    // restored with restoreOneSms and resotreOneCallLog, and
                                    // nothing is deleted from the system.
                                    for (String contact : mSelectedcontacts) {
                                        String[] datas = contact.split(";");
                                        String phoneNum = datas[0];
                                        List<Sms> smsdata = mAntiHarassHandler
                                                .getAllSmsByAddress(phoneNum);
                                        List<Calllog> calldata = mAntiHarassHandler
                                                .getAllCalllogByAddress(phoneNum);
                                        for (Sms sms : smsdata) {
                                            mAntiHarassHandler.restoreOneSms(sms);
                                        }
                                        for (Calllog call : calldata) {
                                            mAntiHarassHandler.resotreOneCallLog(call);
                                        }

                                    }
                                }
                                // The manually added number is restored for both SMS and calls,
                                // without regard to its flags.
                                if (mSelectedcontactSingal != null) {
                                    List<Sms> smsdata = mAntiHarassHandler
                                            .getAllSmsByAddress(mSelectedcontactSingal.mNumber);
                                    List<Calllog> calldata = mAntiHarassHandler
                                            .getAllCalllogByAddress(mSelectedcontactSingal.mNumber);
                                    for (Sms sms : smsdata) {
                                        mAntiHarassHandler.restoreOneSms(sms);
                                    }
                                    for (Calllog call : calldata) {
                                        mAntiHarassHandler.resotreOneCallLog(call);
                                    }
                                }

                            }

                        }
                    });
                    dbThread.start();
                    break;
                }
                case MSG_INSETGROUPDATA: {
                    // Holds the "5;7;"-style id string built in onCreate.
                    final String groupIds = (String) msg.obj;

                    Thread groupThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            setGroupMembers(groupIds);
                        }
                    });
                    groupThread.start();
                    break;
                }

            }

        }

    };

    /**
     * Runs on a background thread: expands each group into its member contacts, stores them, then
     * asks the main thread to move their records and reload the list.
     */
    private void setGroupMembers(final String groupIds) {
        // String.split drops the trailing empty string, so "5;7;" yields exactly two ids.
        String[] groups = groupIds.split(";");
        int groupsLength = groups.length;
        ArrayList<String> selected = new ArrayList<String>();

        for (int i = 0; i < groupsLength; i++) {
            List<SystemContact> groupContacts = mAntiHarassHandler.getGroupContacts(groups[i]);

            for (SystemContact contact : groupContacts) {
                // Added as "address;0" so that MSG_INSETDATA's split(";")[0] reads the address.
                mSelectedcontacts.add(contact.getAddress() + ";" + 0);

                Contact contacts = new Contact();
                contacts.mName = contact.getName();
                contacts.mNumber = contact.getAddress();
                contacts.enableForCalling = blockRingForGroup;
                contacts.enableForSMS = blockMessageForGroup;
                DealContact(contacts, mType);
            }

        }

        // Record moving is queued before the reload; each starts its own thread when handled, so
        // the two do not wait on each other.
        mHandler.sendEmptyMessage(MSG_INSETDATA);
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    /**
     * Sets the icon and theme colour; changeCustomView then sets the title and the colour again.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setIcon(R.drawable.ic_intercept);
        // With the theme option on, the bar uses the app's current colour, or green_mf_3_0 when
        // getCurrentColorId returns -1, and records the choice in currentColorId.
        if (getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {

            HeartyServiceApp mApp = (HeartyServiceApp) getApplication();
            int colorId = ThemeUtils.getCurrentColorId(mApp);
            if (colorId != -1) {
                actionBar.setBackgroundDrawable(this.getResources().getDrawable(colorId));
                currentColorId = colorId;
            } else {
                actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.color.green_mf_3_0));
                currentColorId = R.color.green_mf_3_0;
            }
        }
        changeCustomView(MENUITEM_NULL_GROUPID);
    }

    protected void changeCustomView(int id) {
        ActionBar actionBar = getActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        // The mask argument limits the change to the home-as-up bit and leaves the other display
        // options as they are.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        String titile_text = null;

        // Any mType other than 0 or 1 leaves the title null.
        if (mType == 1) {
            titile_text = mContext.getResources().getText(R.string.HEI_MING_DAN).toString();
        } else if (mType == 0) {
            titile_text = mContext.getResources().getText(R.string.BAI_MING_DAN).toString();
        }

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(titile_text);

        if (this.getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
            HeartyServiceApp mApp = (HeartyServiceApp) getApplication();
            int colorId = ThemeUtils.getCurrentColorId(mApp);
            if (colorId != -1) {
                actionBar.setBackgroundDrawable(this.getResources().getDrawable(colorId));
                currentColorId = colorId;
            } else {
                actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.color.green_mf_3_0));
                currentColorId = R.color.green_mf_3_0;
            }
        }

    }

    /**
     * Must run before the options menu is created for its items to be added; only mMenuData is
     * read in the code shown here.
     */
    protected void setGroupMenuItemData(ArrayList<int[]> data, int groupNumber, int visibleGroup) {
        mMenuData = data;
        mGroupNumber = groupNumber;
        mVisibleGroup = visibleGroup;
    }

    // 处理输入数据的各项属性
    private void DealContact(final Contact contacts, final int mType) {
        // Each stored contact gets its own thread, so the caller returns before the database write
        // is done.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The entry for the number is deleted before the insert, so adding a number again
                // rewrites its name, type and rule.
                mAntiHarassHandler.deleteOneBlackWhiteList(contacts.mNumber);
                mAntiHarassHandler.insertBlackWhiteList(contacts.mNumber, contacts.mName, mType,
                        getContactRule(contacts));

            }
        }).start();
    }

    // 判断是属于短信还是电话的属性
    private int getContactRule(Contact contact) {
        // SMS adds 1 and calls add 2: both enabled gives 3, calls only gives 2, and neither gives
        // 0.
        int rule = 0;

        if (contact.enableForSMS) {
            rule = rule + 1;
        }
        if (contact.enableForCalling) {
            rule = rule + 2;
        }

        return rule;
    }

    // 添加新联系人事件
    public void showAddContactDialog() {

        // Dialog for typing a number and an optional name; the block switches appear only for the
        // blacklist.
        View view = (LayoutInflater.from(mContext)).inflate(R.layout.new_dialog_edit_layout, null);
        final EditText tvPhoneNumber = (EditText) view.findViewById(R.id.et_phone_number);
        final EditText tvContactName = (EditText) view.findViewById(R.id.et_contact_name);

        LinearLayout ll_sw_block_ring = (LinearLayout) view.findViewById(R.id.ll_sw_block_ring);
        LinearLayout ll_sw_block_message = (LinearLayout) view
                .findViewById(R.id.ll_sw_block_message);

        final CheckBox swBlockRing = (CheckBox) view.findViewById(R.id.sw_block_ring);
        final CheckBox swBlockMessage = (CheckBox) view.findViewById(R.id.sw_block_message);

        // For a whitelist the boxes are hidden but stay checked, so a manually added whitelist
        // entry is stored with rule 3.
        swBlockRing.setChecked(true);
        swBlockMessage.setChecked(true);
        if (mType != 1) {
            swBlockRing.setVisibility(View.GONE);
            swBlockMessage.setVisibility(View.GONE);
            ll_sw_block_ring.setVisibility(View.GONE);
            ll_sw_block_message.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.add);
        builder.setView(view);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // 取消操作
                AppUtils.hideInputMethod(ZTEBlackWhiteListActivity.this, tvPhoneNumber);
                dialog.dismiss();
            }
        });

        // 点击OK保存
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String phoneNumber = tvPhoneNumber.getText().toString().trim();
                // 增加输入时对设置的属性的考虑
                final boolean isBlockRing = swBlockRing.isChecked();
                final boolean isBlockMessage = swBlockMessage.isChecked();
                // An empty number only shows a toast; nothing is stored and no message is sent.
                if (phoneNumber.length() == 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.num_not_null),
                            Toast.LENGTH_SHORT).show();
                    AppUtils.hideInputMethod(ZTEBlackWhiteListActivity.this, tvPhoneNumber);

                } else {
                    // 用户未填写,取默认名字
                    String contactName = tvContactName.getText().toString().trim();
                    // A blank name is filled from the contacts lookup for that number.
                    if ("".equals(contactName)) {
                        contactName = mAntiHarassHandler.getContactsNameByPhone(phoneNumber);
                    }

                    final Contact contacts = new Contact(contactName, phoneNumber, mType);
                    contacts.enableForCalling = isBlockRing;
                    contacts.enableForSMS = isBlockMessage;
                    DealContact(contacts, mType);
                    // Set before MSG_INSETDATA is sent, so that handler moves this number's
                    // records.
                    mSelectedcontactSingal = contacts;
                    // 隐藏键盘:
                    AppUtils.hideInputMethod(ZTEBlackWhiteListActivity.this, tvPhoneNumber);
                    dialog.dismiss();
                    // Both messages go to the main thread and each starts its own thread, so the
                    // reload may run before DealContact's insert finishes.
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA);
                    mHandler.sendEmptyMessage(MSG_INSETDATA);
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        setCustomAlertDialogStyle(dialog);

        // Focus and keyboard go to the number field, the only required input.
        tvPhoneNumber.requestFocus();
        AppUtils.showInputMethod(this, tvPhoneNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, which picks up entries stored by ContactSelectorActivity, since
        // its results do not come back through onActivityResult.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    // 载入数据
    public void loadDataList() {
        // Rebuilds the shared list in place; the adapter sees the new contents through
        // MSG_REFRESH.
        mDataList.clear();
        List<BlackWhiteList> listblack = mAntiHarassHandler.getAllBlackWhiteListByType(mType);
        for (BlackWhiteList temp : listblack) {
            Contact contact = new Contact();
            contact.mName = temp.getName();
            contact.mId = temp.getId();
            contact.mNumber = temp.getAddress();
            // 规则位: 2 电话, 1 短信
            contact.enableForCalling = (temp.getRule() & 2) != 0;
            contact.enableForSMS = (temp.getRule() & 1) != 0;
            mDataList.add(contact);

        }
        // Refreshes the adapter on the main thread, whichever thread ran this load.
        mHandler.sendEmptyMessage(MSG_REFRESH);
    }
}
