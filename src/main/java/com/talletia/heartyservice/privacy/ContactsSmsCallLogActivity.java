/*
 * Shows the privacy store's contacts, SMS threads and call logs in three action-bar tabs, and lets
 * the user add, edit, select and delete them. Each tab installs its own ConSmsCallLogStrategy as
 * currentFragment, and the shared CommonListAdapter uses it to load data and build rows. Checking
 * rows swaps the tabs for a selection bar with a counter and a select-all button, and unchecking
 * the last row brings the tabs back. Contacts are added through a system picker, a select screen
 * or a manual dialog, and a manually added or edited number then goes to MoveSmsAndCallTask, which
 * moves matching SMS and call logs in the background. Both progress dialogs are driven only by
 * messages posted to mHandler, so code running off the main thread can report progress.
 */
package com.talletia.heartyservice.privacy;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.NewCommonDialog;
import com.talletia.heartyservice.common.datatype.NewDialog;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContactsSmsCallLogActivity extends AbstractPrivacyActivity implements CommonListAdapter.ListViewCallBacks,CompoundButton.OnCheckedChangeListener,AdapterView.OnItemLongClickListener{
	private final String  TAG = "ContactsSmsCallLogActivity";
	private static final int FROM_CONTACT = 1;
	/**
	 * Strategy for the active tab, replaced on each real tab selection; adapter loading, row
	 * views, deletion and task cancelling all delegate to it.
	 */
	private ConSmsCallLogStrategy currentFragment = null;
	private Intent mIntent;
	private CommonListAdapter adapter;
	private View mContentView;
	private ListView mListView;
	/**
	 * Handed to the adapter once in onCreate, and select-all and the counter compare selectedItems
	 * against its size.
	 */
	private List<CommonListItem> listItems = new ArrayList<CommonListItem>();
	private LayoutInflater mInflator;
	/**
	 * Count of checked rows, kept in step by onCheckedChanged and the select-all button.
	 */
	private Integer selectedItems = 0;
	private ImageView emptyImage;
	private TextView emptyView;
	private RadioGroup concatctAddRadioG;
	/**
	 * Group 0 holds the add item and group 1 the delete item; mVisibleGroup decides which group
	 * onCreateOptionsMenu shows.
	 */
	protected final int MENUITEM_ADD_GROUPID = 0;//add
	protected final int MENUITEM_DELETE_GROUPID = 1;//delete
	private final int MENUITEM_ADD_ID = 0;//add
	private final int MENUITEM_DELETE_ID = 1;//delete
	private ContactType tabType;
	private View mCustomViewGroupUsed = null;
	private ActionBar actionBar;
	private ActionBar.Tab contactTab;
	private ActionBar.Tab smsTab;
	private ActionBar.Tab callLogTab;
	private View mBtnLayout;
	private ListView mBtnListView;
	private ProgressDialog mProgressDialog = null;
	private MoveSmsAndCallTask mMoveSmsAndCallTask = null;
	/**
	 * When true, onTabSelected returns at once, so rebuilding the tabs after selection mode keeps
	 * the current strategy and list instead of reloading.
	 */
	private boolean onlyChangeMenu = false;
	/**
	 * The first onResume skips the reload because the tab selection in onCreate has already
	 * started one.
	 */
	private boolean isFirstTimeRefresh= true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_sms_calllog);
		mIntent = getIntent();
		mInflator = LayoutInflater.from(this);
		eventInit();	
		initActionBar();
		adapter = new CommonListAdapter(this);
		adapter.setItems(listItems);
		adapter.setListViewCallBacks(this);
		mContentView = findViewById(R.id.content);
		mListView = (ListView)findViewById(R.id.select_list);
		mListView.setAdapter(adapter);
		// The "select_tab" extra must be a ContactType constant name; Enum.valueOf throws on null
		// or on an unknown name.
		tabType  = ContactType.valueOf(mIntent.getStringExtra("select_tab"));
		// Selecting the initial tab runs onTabSelected, which uses mListView and the adapter, so
		// this call must come after both are set up.
		createTabsAndMenu(tabType);
	}




	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes reload, so changes made on screens started from here show up on return.
		if(!isFirstTimeRefresh){
			refreshActivity();
		}
		isFirstTimeRefresh = false;
		HeartyServiceApp.getDefault().check(15);
	}




	/**
	 * Sets up the empty-state add list, both progress dialogs and the SMS intercept receiver, and
	 * finds the empty-state views used by updateView.
	 */
	private void eventInit(){
		mBtnLayout = findViewById(R.id.btn_layout);
		// The add-button list is built only when the layout contains btn_layout.
		if(mBtnLayout!= null){
			mBtnListView = (ListView)findViewById(R.id.btn_list);
			mBtnListView.setAdapter(new ArrayAdapter<String>(this,R.layout.btn_item,R.id.text1,getResources().getStringArray(R.array.add_contact)));

			mBtnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ContactType contactType = null;
					// Position 0 adds from phone contacts, 1 from SMS, 2 from call logs, and 3
					// opens the manual new-contact dialog.
					switch (position) {
					case 0:
						// getMultiPhones returns true once a picker has started, and its result
						// then arrives in onActivityResult, so nothing more happens here; only
						// when no picker exists does this fall through to the select screen.
						if(!getMultiPhones()){
							contactType = ContactType.FROM_PHONE_SIM;
							Log.i(TAG, "contacts_btn");	
						}
						else
							return;
						break;
					case 1:
						contactType = ContactType.FROM_SMS;
						break;
					case 2:
						contactType = ContactType.FROM_CALLLOG;
						break;
					case 3:
						contactType = ContactType.NEW_CONTACT;
						break;
					default:
						break;
					}
					// Every type except NEW_CONTACT opens the select screen with the type's name
					// in the "select_from" extra.
					if(contactType !=ContactType.NEW_CONTACT){
						Intent intent = new Intent("intent.action.startActivity.PRIVACY_CONTACTS_SELECT");
						intent.putExtra("select_from", contactType.name());
						startActivity(intent);
					}else{							
						createNewContactDlg();
					}
				}
			});
			TextView noItemTextView = (TextView)findViewById(R.id.no_item);
			noItemTextView.setText(R.string.no_privacy_contact);
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the first dialog cancels the running task of the current strategy.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				currentFragment.cancelTask();
			}
		});

		mProgressDialog2 = new ProgressDialog(this);
		mProgressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog2.setCancelable(true);
		mProgressDialog2.setCanceledOnTouchOutside(false);
		// Cancelling the second dialog cancels the move task with interruption and drops the
		// reference, so a new add or edit can start another.
		mProgressDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if(mMoveSmsAndCallTask!= null){
					mMoveSmsAndCallTask.cancel(true);
					mMoveSmsAndCallTask = null;
					Toast.makeText(ContactsSmsCallLogActivity.this, R.string.task_swicth_to_background, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Any PRIVACY.INBOX_SMS_INTERCEPT broadcast reloads the list; the matching unregister is
		// in onDestroy.
		IntentFilter filter = new IntentFilter("PRIVACY.INBOX_SMS_INTERCEPT"); 
		registerReceiver(mSmsInterceptReceiver, filter);
		emptyView = (TextView)findViewById(R.id.empty_view);
		emptyImage = (ImageView)findViewById(R.id.empty_image);
	}

	@Override
	protected void onDestroy() {
		// Stops the receiver, the adapter's load, the move task and the strategy's task before the
		// activity goes away.
		unregisterReceiver(mSmsInterceptReceiver);
		adapter.cancelLoadData();
		if(mMoveSmsAndCallTask!= null){
			mMoveSmsAndCallTask.cancel(true);
			mMoveSmsAndCallTask = null;
			Toast.makeText(this, R.string.task_swicth_to_background, Toast.LENGTH_SHORT).show();
		}
		currentFragment.cancelTask();
		super.onDestroy();
	}

	/**
	 * Codes 1 to 4 drive mProgressDialog and codes 5 to 8 drive mProgressDialog2.
	 */
	private final int MsgShowPD = 1;
	private final int MsgUpdatePD = 2;
	private final int MsgUpdatePDMsg = 3;
	private final int MsgDissmissPD = 4;
	private final int MsgShowPD2 = 5;
	private final int MsgUpdatePD2 = 6;
	private final int MsgUpdatePDMsg2 = 7;
	private final int MsgDissmissPD2 = 8;
	private ProgressDialog mProgressDialog2 = null;
	/**
	 * Posts to mHandler instead of touching the dialog, so it can be called from any thread; the
	 * max and the string resource id travel in the bundle.
	 */
	public void showPD(int max, int strID) {
		Message msg = mHandler.obtainMessage(MsgShowPD);
		Bundle bundle = new Bundle();
		bundle.putInt("max", max);
		bundle.putInt("strID", strID);

		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public void updatePD(int n) {
		Message msg = mHandler.obtainMessage(MsgUpdatePD);
		msg.arg1 = n;

		mHandler.sendMessage(msg);
	}

	/**
	 * strID must be a format string taking the name, the current count and the total in that
	 * order, for example ("Ann", 3, 10).
	 */
	public void updatePDMsg(String name, int num, int total, int strID) {
		Message msg = mHandler.obtainMessage(MsgUpdatePDMsg);
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putInt("num", num);
		bundle.putInt("total", total);
		bundle.putInt("strID", strID);

		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Closes the first dialog through a posted message.
	 */
	public void dissmissPD() {
		mHandler.sendMessage(mHandler.obtainMessage(MsgDissmissPD));
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity, and
	 * all dialog work runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgShowPD: {
				Bundle bundle = msg.getData();
				int max = bundle.getInt("max");
				int strID = bundle.getInt("strID");
				// The message is set before showing, and max and progress are reset after, so each
				// run starts at 0 out of max.
				mProgressDialog.setMessage(getString(strID));
				mProgressDialog.show();
				mProgressDialog.setMax(max);
				mProgressDialog.setProgress(0);
			}
			break;

			case MsgUpdatePD:
				mProgressDialog.setProgress(msg.arg1);
				break;

			case MsgUpdatePDMsg: {
				Bundle bundle = msg.getData();
				String name = bundle.getString("name");
				int num = bundle.getInt("num");
				int total = bundle.getInt("total");
				int strID = bundle.getInt("strID");
				mProgressDialog.setMessage(getString(strID, name, num, total));
			}
			break;

			case MsgDissmissPD:
				// Any exception from dismiss is ignored, so a late dismiss message cannot crash
				// the handler.
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
				break;

			case MsgShowPD2: {
				Bundle bundle = msg.getData();
				int max = bundle.getInt("max");
				int strID = bundle.getInt("strID");
				// The second dialog's format string takes a single number, starting at 0 here.
				mProgressDialog2.setMessage(getString(strID, 0));
				mProgressDialog2.show();
				mProgressDialog2.setMax(max);
				mProgressDialog2.setProgress(0);
			}
			break;

			case MsgUpdatePD2:
				mProgressDialog2.setProgress(msg.arg1);
				break;

			case MsgUpdatePDMsg2: {
				Bundle bundle = msg.getData();
				int num = bundle.getInt("num");
				int strID = bundle.getInt("strID");
				mProgressDialog2.setMessage(getString(strID, num));
			}
			break;

			case MsgDissmissPD2:
				try {
					mProgressDialog2.dismiss();
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Stores the two menu rows and makes group 0 (add) visible; resetActionBar(1) later switches
	 * to group 1 (delete).
	 */
	private void initActionBar() {
		ArrayList<int[]> dataList = new ArrayList<int[]>();
		// 存放数据结构：[groupId,itemId,orderId,titleDes1,titleDes2]

		dataList.add(new int[] { MENUITEM_ADD_GROUPID, MENUITEM_ADD_ID, 1, 0,R.string.add });
		dataList.add(new int[] { MENUITEM_DELETE_GROUPID, MENUITEM_DELETE_ID, 2,0, R.string.file_delete });
		setGroupMenuItemData(dataList, 3, 0);
	}

	/**
	 * Swaps the tab bar for a selection layout holding a back button, a counter and a select-all
	 * button, and stores that layout for updateCustomView.
	 */
	protected void setSelectActionBar() {
		ActionBar actionBar = getActionBar();
		View layout = mInflator.inflate(R.layout.apks_actionbar_customview,null);
		View allButton = layout.findViewById(R.id.all_button);
		// Activated only when every row is checked; an empty list with 0 checked also counts as
		// all.
		if (selectedItems == listItems.size()) {
			allButton.setActivated(true);// 全选
		} else {
			allButton.setActivated(false);// 半选或全不选
		}
		allButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With 5 of 5 checked, a click clears all, count 0, and resetActionBar(0) restores
				// the tabs; with 2 of 5, a click checks all, count 5, and the counter updates.
				if (selectedItems == listItems.size()) {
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
				if (selectedItems == listItems.size()) {
					updateCustomView();
				} else if (selectedItems == 0) {
					resetActionBar(0);
				}
				// Redraws the rows so their check boxes match the new flags.
				adapter.notifyDataSetChanged();
			}
		});

		View backButton = layout.findViewById(R.id.actionbar_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed(); 
			}
		});

		TextView customText = (TextView) layout.findViewById(R.id.custom_text);		
		// Starts at "0"; onCheckedChanged calls updateCustomView right after entering selection
		// mode to show the real count.
		customText.setText("0" + " " + getResources().getString(R.string.apks_selected));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		// Stored so updateCustomView can find custom_text and all_button in this same layout.
		mCustomViewGroupUsed = layout;
		actionBar.setCustomView(layout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The menu is built only while the list is visible; updateView calls invalidateOptionsMenu
		// after changing visibility, so the menu follows the list.
		if(mListView.getVisibility() == View.VISIBLE){
			for (int i = 0; i < mMenuData.size(); i++) {
				MenuItem item = menu.add(mMenuData.get(i)[0], mMenuData.get(i)[1],
						mMenuData.get(i)[2], "");
				// Column 4 is applied last, so it is the title actually shown.
				if (mMenuData.get(i)[3] != 0)
					item.setTitle(mMenuData.get(i)[3]);

				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				item.setTitle(mMenuData.get(i)[4]);
				// Every item starts hidden and only the group in mVisibleGroup is then made
				// visible.
				item.setVisible(false);
			}
			menu.setGroupVisible(mVisibleGroup, true);
		}
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("jdoe", "item id:: " + item.getItemId() + " gid:: "
				+ item.getGroupId());
		int groupId = item.getGroupId();
		// Dispatch is by group id, not item id: add opens the source chooser and delete is handed
		// to the strategy.
		switch (groupId) {
		case MENUITEM_ADD_GROUPID:
			showDialog();
			break;
		case MENUITEM_DELETE_GROUPID:
			currentFragment.createAndShowDialog();
			break;
		default:
			break;
		}
		return false;
	}

	private int mVisibleGroup;
	private ArrayList<int[]> mMenuData;
	/**
	 * Inflates the unselected title layout with the HEI_MING_DAN text and makes it the tracked
	 * custom view.
	 */
	protected void changeCustomView(int group) {
		ActionBar actionBar = getActionBar();
		LayoutInflater flater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = flater.inflate(R.layout.default_actionbar_custom_unseleced, null);
		TextView titile_text = (TextView )layout.findViewById(R.id.titile_text);
		titile_text.setText(getResources().getText(R.string.HEI_MING_DAN));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		mCustomViewGroupUsed = layout;
		actionBar.setCustomView(layout);
	}

	/**
	 * Expects mCustomViewGroupUsed to hold the layout from setSelectActionBar, since it looks up
	 * custom_text and all_button there.
	 */
	protected void updateCustomView() {
		ActionBar actionBar = getActionBar();
		TextView customText = (TextView) mCustomViewGroupUsed
				.findViewById(R.id.custom_text);
		customText.setText(Integer.toString(selectedItems) + " "
				+ getResources().getString(R.string.apks_selected));
		View allButton = mCustomViewGroupUsed.findViewById(R.id.all_button);
		if (selectedItems == listItems.size()) {
			allButton.setActivated(true);// 全选
		} else {
			allButton.setActivated(false);// 半选或全不选
		}
		actionBar.setCustomView(mCustomViewGroupUsed);
	}

	/**
	 * Only the row data and the visible group are kept.
	 */
	protected void setGroupMenuItemData(ArrayList<int[]> data, int groupNumber,
			int visibleGroup) {
		mMenuData = data;
		mVisibleGroup = visibleGroup;
	}

	
	/**
	 * Builds the contacts, SMS and call-log tabs, each tagged with the ContactType that
	 * onTabSelected reads, then selects the one asked for.
	 */
	private void createTabsAndMenu(ContactType tabSelected){
		actionBar = getActionBar();
		// 创建三个tab页
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(false);
		contactTab = actionBar.newTab().setText(getString(R.string.contact)).setTag(ContactType.FROM_PHONE_SIM);
		smsTab = actionBar.newTab().setText(getString(R.string.sms)).setTag(ContactType.FROM_SMS);
		callLogTab = actionBar.newTab().setText(getString(R.string.call_record)).setTag(ContactType.FROM_CALLLOG);
		ActionBar.TabListener contactListener = new ConSmsClLogTabListener();
		contactTab.setTabListener(contactListener);
		ActionBar.TabListener smsListener = new ConSmsClLogTabListener();
		smsTab.setTabListener(smsListener);
		ActionBar.TabListener callLogListener = new ConSmsClLogTabListener();
		callLogTab.setTabListener(callLogListener);
		// Adding the first tab makes it selected, so onTabSelected may run for contacts before the
		// selectTab below switches to the requested tab.
		actionBar.addTab(contactTab);
		actionBar.addTab(smsTab);
		actionBar.addTab(callLogTab);
		// Any type other than FROM_PHONE_SIM and FROM_SMS, NEW_CONTACT included, selects the
		// call-log tab.
		if(ContactType.FROM_PHONE_SIM == tabSelected){
			actionBar.selectTab(contactTab);
		}else if (ContactType.FROM_SMS == tabSelected){
			actionBar.selectTab(smsTab);
		}else{
			actionBar.selectTab(callLogTab);		
		}
		
		// Reset after the tabs exist, so later taps by the user reload again.
		onlyChangeMenu = false;
		Log.i(TAG, "createTabsAndMenu::  tabs = " + actionBar.getTabCount());

	}

	/**
	 * One instance per tab; only onTabSelected does any work, and it changes shared activity
	 * state.
	 */
	class ConSmsClLogTabListener implements ActionBar.TabListener{
		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
			if(onlyChangeMenu){
				return;
			}
			tabType  = (ContactType) tab.getTag();
			// Old listeners are cleared first; contacts then get a long-click edit, while SMS and
			// call logs get a click that opens a browser screen.
			mListView.removeAllViewsInLayout();
			mListView.setOnItemClickListener(null);
			mListView.setOnItemLongClickListener(null);
			switch (tabType) {
			case FROM_PHONE_SIM:
				currentFragment = new FromContactsStrategy(ContactsSmsCallLogActivity.this,mInflator);
				mListView.setOnItemLongClickListener(ContactsSmsCallLogActivity.this);
				break;
			case FROM_CALLLOG:
				currentFragment = new FromCallLogStrategy(ContactsSmsCallLogActivity.this,mInflator);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
						Intent callLogIntent = new Intent("intent.action.startActivity.PRIVACY_CALLLOG_BROWER");
						Bundle cllgBundle = new Bundle(); 
						// The casts require the call-log strategy to fill listItems with
						// PrivacyCallRecordListItem rows; name, ac and number travel in the
						// "message_name_ac" bundle.
						cllgBundle.putString("name", listItems.get(position).getRefName());
						cllgBundle.putString("ac", ((PrivacyCallRecordListItem)listItems.get(position)).getAc());
						cllgBundle.putString("number", ((PrivacyCallRecordListItem)listItems.get(position)).getNumber()); 
						callLogIntent.putExtra("message_name_ac",cllgBundle); 
						startActivity(callLogIntent);
					}
				});
				break;
			case FROM_SMS:
				currentFragment = new FromSmsStrategy(ContactsSmsCallLogActivity.this,mInflator);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
						Intent smsIntent = new Intent("intent.action.startActivity.PRIVACY_MESSAGE_BROWER");
						Bundle smsBundle = new Bundle(); 
						// Same hand-off as the call-log tab, but with PrivacySmsRecordListItem
						// rows and the message browser action.
						smsBundle.putString("name", listItems.get(position).getRefName());
						smsBundle.putString("ac", ((PrivacySmsRecordListItem)listItems.get(position)).getAc());
						smsBundle.putString("number", ((PrivacySmsRecordListItem)listItems.get(position)).getNumber()); 
						smsIntent.putExtra("message_name_ac",smsBundle); 
						startActivity(smsIntent);
					}
				});
				break;
			default:
				break;
			}
			// Loads the list with the newly installed strategy.
			refreshActivity();
		} 

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {			
		}
	}

	@Override
	public void handleClickEvent(View v){
	}

	/**
	 * Group 1 removes the tabs and shows the selection bar; group 0 rebuilds the tabs for tabType
	 * without reloading and zeroes the count.
	 */
	protected void resetActionBar(int groupId) {
		Log.i(TAG, "groupId:: " + groupId);

		mVisibleGroup = groupId;
		if (1 == groupId) {
			actionBar.removeAllTabs();
			actionBar.setNavigationMode(16);// 隐藏TAB
			setSelectActionBar();
		} else if (groupId == 0) {// 初始状态
			actionBar.setCustomView(null);
			onlyChangeMenu = true;
			createTabsAndMenu(tabType);
			
			selectedItems =0 ;
		} 
		// Rebuilds the menu so onCreateOptionsMenu shows the group now held in mVisibleGroup.
		invalidateOptionsMenu();
	}


	@Override
	public View updateViewInfo(CommonListItem listItem, int position, View convertView,ViewGroup parent) {
		
		Log.i(TAG, "updateViewInfo.....");
		// Every row view comes from the current strategy.
		return currentFragment.updateAddViewInfo(listItem, position,	convertView, parent);
		
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		ContactSmsCallLogItem contactListItem = (ContactSmsCallLogItem)compoundButton.getTag();
		contactListItem.setChecked(isChecked);
		if (isChecked) {
			selectedItems++;
		} else {
			selectedItems--;
		}

		if (selectedItems > 0) {
			// Selection mode is entered only on the first check, and later checks just refresh the
			// counter.
			if (mVisibleGroup != 1) {
				resetActionBar(1);
			}
			updateCustomView();
		} else {
			Log.i(TAG, "null ......");
			resetActionBar(0);
		}
	}

	/**
	 * Picking any radio option handles the choice and then closes the chooser dialog.
	 */
	public void showDialog(){
		NewDialog.Builder builder = new NewDialog.Builder(this);
		builder.setTitle(R.string.add);
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		final NewDialog dialog = builder.create(3);
		dialog.show();
		concatctAddRadioG = (RadioGroup)dialog.findViewById(R.id.addContactGroup);
		concatctAddRadioG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
		                handleAddContactRadioEvent(group,checkedId); 
		                dialog.dismiss();
					}});

	}

	/**
	 * Same mapping as the empty-state button list, keyed by radio ids instead of positions.
	 */
	protected void handleAddContactRadioEvent(RadioGroup group,int checkedId) {
		ContactType contactType = null;
		switch (checkedId) {
		case R.id.contacts_menu:
			if(!getMultiPhones()){
				contactType = ContactType.FROM_PHONE_SIM;
			}
			else
				return;
			break;
		case R.id.sms_menu:
			contactType = ContactType.FROM_SMS;
			break;
		case R.id.calllog_menu:
			contactType = ContactType.FROM_CALLLOG;
			break;
		case R.id.new_contact_menu:
			contactType = ContactType.NEW_CONTACT;
			break;
		default:
			break;
		}
		if(contactType !=ContactType.NEW_CONTACT){
			Intent intent = new Intent("intent.action.startActivity.PRIVACY_CONTACTS_SELECT");
			intent.putExtra("select_from", contactType.name());
			startActivity(intent);
		}else{							
			createNewContactDlg();
		}
	}

	/**
	 * Manual add: an empty number shows a toast and closes without saving; otherwise it saves the
	 * contact, starts moving that number's SMS and call logs, and reloads.
	 */
	private void createNewContactDlg() {
		final NewCommonDialog dialog = new NewCommonDialog(this, R.style.new_dialog_style);
		dialog.setContentView(R.layout.privacy_add_contact_new_layout);
		NewDialog.setNewDialogWidth(this, dialog);
		final EditText tvPhoneNumber = (EditText) dialog.findViewById(R.id.et_phone_number);
		tvPhoneNumber.requestFocus();
		final EditText tvContactName = (EditText) dialog.findViewById(R.id.et_contact_name);
		Button positiveBtn = (Button) dialog.findViewById(R.id.dialog_button_ok);
		positiveBtn.setText(R.string.sure);
		Button negetiveBtn = (Button) dialog.findViewById(R.id.dialog_button_cancel);
		negetiveBtn.setText(R.string.cancel);
		TextView title = (TextView)dialog.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.add));

		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phoneNumber = tvPhoneNumber.getText().toString().trim();
				if (phoneNumber.length() == 0) {
					Toast.makeText(ContactsSmsCallLogActivity.this, getString(R.string.num_not_null), 2000).show();
					AppUtils.hideInputMethod(ContactsSmsCallLogActivity.this, tvPhoneNumber);
					dialog.dismiss();
					return;
				} else {
					String contactName = tvContactName.getText().toString().trim();
					// The name falls back first to a lookup of the number, then to the number
					// itself.
					if(TextUtils.isEmpty(contactName)){
						contactName = StandardInterfaceUtils.getNumberName(phoneNumber);
					}
					if(TextUtils.isEmpty(contactName)){
						contactName = phoneNumber;
					}
					// Saving proceeds only when this returns true.
					if(PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast()){
						HashSet acHashSet = new HashSet();
						PrivacyFacade.getPrivacySQLiteOpenHelper().insertContact( contactName, phoneNumber);
						// The set holds the number in AC form, which the move task passes to
						// PrivacyHelper to choose what to move.
						acHashSet.add(PrivacyHelper.convertNumberToAC(phoneNumber));
						mMoveSmsAndCallTask = new MoveSmsAndCallTask(acHashSet);
						mMoveSmsAndCallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						// Reloads at once without waiting for the task; the task reports only
						// through the second progress dialog.
						refreshActivity();
					}
				}

				AppUtils.hideInputMethod(ContactsSmsCallLogActivity.this, tvPhoneNumber);
				dialog.dismiss();
			}
		});

		negetiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.hideInputMethod(ContactsSmsCallLogActivity.this, tvPhoneNumber);
				dialog.dismiss();
			}
		});

		dialog.show();
		// Opens the keyboard on the number field once the dialog is on screen.
		AppUtils.showInputMethod(ContactsSmsCallLogActivity.this, tvPhoneNumber);
	}

	/**
	 * Same pattern as showPD but for mProgressDialog2, which MoveSmsAndCallTask's callback drives.
	 */
	public void showPD2(int max, int strID) {
		Message msg = mHandler.obtainMessage(MsgShowPD2);
		Bundle bundle = new Bundle();
		bundle.putInt("max", max);
		bundle.putInt("strID", strID);

		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public void updatePD2(int n) {
		Message msg = mHandler.obtainMessage(MsgUpdatePD2);
		msg.arg1 = n;
		mHandler.sendMessage(msg);
	}

	/**
	 * strID here takes a single number argument, unlike updatePDMsg.
	 */
	public void updatePDMsg2(int num,int strID) {
		Message msg = mHandler.obtainMessage(MsgUpdatePDMsg2);
		Bundle bundle = new Bundle();
		bundle.putInt("num", num);
		bundle.putInt("strID", strID);

		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public void dissmissPD2() {
		mHandler.sendMessage(mHandler.obtainMessage(MsgDissmissPD2));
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

	/**
	 * Replaces only the activity's reference and does not call adapter.setItems, so the adapter
	 * keeps the list it was given.
	 */
	public void setListItems(List<CommonListItem> listItems) {
		Log.i(TAG, "setListItems..........00");
		this.listItems = listItems;
	}

	public LayoutInflater getMInflator() {
		return mInflator;
	}

	/**
	 * The adapter loads through whichever strategy is current.
	 */
	protected void refreshActivity(){
		adapter.loadData(currentFragment);
	}

	/**
	 * Empty contacts show the add-button list, while empty SMS or call logs show the empty image
	 * and a tab-specific text.
	 */
	public void updateView(boolean isEmpty){
		if(isEmpty){
			mListView.setVisibility(View.GONE);
			mContentView.setVisibility(View.GONE);
			if(tabType == ContactType.FROM_PHONE_SIM){
				mBtnLayout.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				emptyImage.setVisibility(View.GONE);
			}else{
				mBtnLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyImage.setVisibility(View.VISIBLE);
				if(tabType == ContactType.FROM_SMS)
					emptyView.setText(R.string.no_privacy_sms);
				else if(tabType == ContactType.FROM_CALLLOG)
					emptyView.setText(R.string.no_privacy_calllog);
			}
		}else{
			emptyView.setVisibility(View.GONE);
			emptyImage.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mContentView.setVisibility(View.VISIBLE);
			mBtnLayout.setVisibility(View.GONE);
		}
		// onCreateOptionsMenu depends on the list's visibility, so the menu is rebuilt here.
		invalidateOptionsMenu();
	}

	/**
	 * Moves SMS and call logs that match a set of AC values into private space, reporting through
	 * the second progress dialog.
	 */
	private class MoveSmsAndCallTask extends AsyncTask<Void, Void, Void>{
		private HashSet mHashSet = null;
		/**
		 * Each callback forwards only while the task is not cancelled, so a cancelled task no
		 * longer updates or reopens the dialog.
		 */
		private MoveTaskUpdateCB mMoveTaskUpdateCB = new MoveTaskUpdateCB() {
			@Override
			public void showPD(int max, int strID) {
				if(!isCancelled())
				showPD2(max, strID);
			}

			@Override
			public void updatePD(int n) {
				if(!isCancelled())
				updatePD2(n);
			}

			@Override
			public void updatePDMsg(int num, int strID) {
				if(!isCancelled())
				updatePDMsg2(num, strID);
			}

			@Override
			public void dissmissPD() {				
				if(!isCancelled())
				dissmissPD2();
			}
		};

		public MoveSmsAndCallTask(HashSet hashSet) {
			super();
			this.mHashSet = hashSet;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// SMS go first; call logs move only when the SMS move returns true, and the handled
			// SMS id is updated in both cases.
			boolean importSmss = PrivacyHelper.moveSms2PrivatySpace(mHashSet, true,-1,mMoveTaskUpdateCB);
			if(true == importSmss){
				PrivacyHelper.updateMaxHandledSmsId();
				PrivacyHelper.moveCallLog2PrivatySpace(mHashSet, true,-1,mMoveTaskUpdateCB, true);
				PrivacyHelper.updateMaxHandledCallId();
			}else{
				PrivacyHelper.updateMaxHandledSmsId();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dropping the reference means the cancel listener and onDestroy no longer act on a
			// finished task.
			mMoveSmsAndCallTask = null;
		}		
	}

	private BroadcastReceiver mSmsInterceptReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshActivity();
		}
	};

	/**
	 * Installed only on the contacts tab, so the row casts to PrivacyContactListItem; returning
	 * false leaves the event unconsumed.
	 */
	@Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		createModifyContactDlg(listItems.get(position).getRefName(),((PrivacyContactListItem)listItems.get(position)).getNumber(),((PrivacyContactListItem)listItems.get(position)).getAc() );
    	return false;
    }
	
    /**
     * Edit dialog: an empty number shows a toast and leaves it open, an empty name becomes the
     * number, and the record is updated by the old ac before asking whether to import again.
     */
    private void createModifyContactDlg(String name,String number,final String ac){
		final NewCommonDialog dialog = new NewCommonDialog(this, R.style.new_dialog_style);
		dialog.setContentView(R.layout.privacy_modify_contact_dlg);
		NewDialog.setNewDialogWidth(this, dialog);	 
		final EditText tvPhoneNumber = (EditText)dialog.findViewById(R.id.et_phone_number);
		tvPhoneNumber.setText(number);
		final EditText tvContactName = (EditText)dialog.findViewById(R.id.et_contact_name);
		tvContactName.setText(name);
		TextView title = (TextView)dialog.findViewById(R.id.title);
		title.setText(R.string.edit);
		Button sureBtn = (Button)dialog.findViewById(R.id.dialog_button_ok);
		sureBtn.setText(R.string.ok);
		Button cancleBtn = (Button)dialog.findViewById(R.id.dialog_button_cancel);
		cancleBtn.setText(R.string.cancel);
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		 
		sureBtn.setOnClickListener(new View.OnClickListener() {
	  
			@Override
			public void onClick(View v) {
				final String phoneNumber = tvPhoneNumber.getText().toString().trim();
				if (phoneNumber.length() == 0) {
					Toast.makeText(ContactsSmsCallLogActivity.this, getString(R.string.num_not_null), 2000).show();
				} else {
					String tmpcontactName = tvContactName.getText().toString().trim();
					if("".equals(tmpcontactName)){
						tmpcontactName = phoneNumber;
					}
					final String contactName = tmpcontactName;
					if(PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast()){
					    PrivacyFacade.getPrivacySQLiteOpenHelper().modifyContact( contactName, phoneNumber,ac);
					    NewDialog.Builder builder=new NewDialog.Builder(ContactsSmsCallLogActivity.this);
						
						builder.setTitle(R.string.show_tips);
						builder.setMessage(ContactsSmsCallLogActivity.this.getResources().getString(R.string.is_import_again, contactName));
						builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A fresh import uses the AC of the edited number, not the old ac
								// passed in.
								HashSet acHashSet = new HashSet();
								acHashSet.add(PrivacyHelper.convertNumberToAC(phoneNumber));
								mMoveSmsAndCallTask = new MoveSmsAndCallTask(acHashSet);
								mMoveSmsAndCallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								refreshActivity();
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
					// Closes the edit dialog whether or not the space check let the change
					// through.
					dialog.dismiss();
					return;
				}
			}
		});
		
       	dialog.show();
   }
	
	private static final int REQUESTCODE_CONTACT_MULTPHONE = 1;
	/**
	 * Tries the multi-select phone picker first, then single ACTION_PICK; returns true once either
	 * starts and false only when neither exists.
	 */
	private boolean getMultiPhones(){
		boolean ret = true;
		try{
			Intent intent = new Intent("com.android.contacts.action.GET_MULTIPLE_PHONES_SINGLE_LIST");
		    PrivacyFacade.setOutIntent(intent);
		    startActivityForResult(intent, REQUESTCODE_CONTACT_MULTPHONE);	
			}catch(ActivityNotFoundException e1){
				// 不支持多选时退回到单个号码选择
				ret = getPhone();
			}
		return ret;	
	}
	
	private boolean getPhone(){
		boolean ret = true;
		try{
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(Phone.CONTENT_TYPE);
			PrivacyFacade.setOutIntent(intent);
            // Both pickers share this request code, so onActivityResult handles either result the
            // same way.
            startActivityForResult(intent, REQUESTCODE_CONTACT_MULTPHONE);
	    }catch(ActivityNotFoundException e){
	    	ret = false;
		}
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent, such as from a cancelled picker, is ignored.
		if(data != null){
			switch (requestCode) {
			case REQUESTCODE_CONTACT_MULTPHONE:
				ArrayList<String> phoneList = new ArrayList<String>();
				// The multi picker marks its result with "numbers_array", and its entries are
				// added as given; the single picker returns a row URI whose Phone.NUMBER column is
				// read.
				if(data.getBooleanExtra("numbers_array", false)){
					String[] selectContacts = data.getStringArrayExtra("com.android.contacts.extra.PHONE_URIS");
					if(selectContacts != null && selectContacts.length > 0){
						for(String mPhoneNumberList:selectContacts){
							phoneList.add(mPhoneNumberList);
						}
					}
				}else{
					Uri uri = data.getData();
					Cursor cursor = null;
					try {
					    cursor = getContentResolver().query(uri,null, null, null, null);
						if(cursor != null && cursor.moveToFirst()){
							String phoneNumberString=cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
							phoneList.add(phoneNumberString);
						}
					} catch (Exception e) {
					    e.printStackTrace();
                    } finally {
                    	if(cursor != null){
                    		cursor.close();
						}
                    }
				}
				
				// The collected entries, possibly none, are passed on for import.
				AddPrivacyContactActivity.importPrivacyNumbers(this, phoneList);
				break;
			default:
				break;
			}
		}
		
	}

}
