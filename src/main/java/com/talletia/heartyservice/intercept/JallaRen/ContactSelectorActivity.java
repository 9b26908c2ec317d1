/*
 * Lets the user pick entries from one source (contacts, call log, SMS or contact groups) and hands
 * the picks to the black/white list screen. onCreate reads the source and group from the intent
 * and sends MSG_LOAD_DATA. The handler then runs loadDataList on a worker thread, which fetches,
 * filters and wraps the records as ContactSelectorItem rows and posts them back to the main thread
 * to fill mDataList and send MSG_REFRESH. Row clicks and the select-all button keep each item's
 * selected flag, the list's checked state and mState in step, and the action bar count follows
 * them. The add button flattens the selected rows with getSelectedData and opens the list screen,
 * asking for block modes first when mType is 1.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.text.format.DateUtils;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.antispam.controller.AntiHarassHandler;
import com.jallaren.antispam.model.Calllog;
import com.jallaren.antispam.model.ContactGroup;
import com.jallaren.antispam.model.Sms;
import com.jallaren.antispam.model.SystemContact;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class ContactSelectorActivity extends ZTEMiFavorActivity
{
    /**
     * Message codes for mHandler: MSG_LOAD_DATA starts the background load, and MSG_REFRESH
     * rebinds the adapter and chooses between the list and the empty view.
     */
    public static final int MSG_LOAD_DATA                       = 0;
    public static final int MSG_FINISH_LOAD_DATA                = 1;
    public static final int MSG_REFRESH                         = 2;


    private AntiHarassHandler mAntiHarassHandler;
    /**
     * Source records from the last load. The element type depends on mFrom (SystemContact,
     * Calllog, Sms or ContactGroup), so the list is untyped and cast per case.
     */
    private List              mRawDataList              = new ArrayList();
    /**
     * Rows shown by the adapter. It is only appended to on the main thread after a load, and each
     * row's selected flag is what counts and results are built from.
     */
    private ArrayList<ContactSelectorItem> mDataList   = new ArrayList<ContactSelectorItem>();
    /**
     * Flattened selections sent as the "selecteddata" extra. Their string format depends on mFrom;
     * see getSelectedData.
     */
    private ArrayList<String>              mResultData = new ArrayList<String>();
    private Context mContext;
    private ListView                                   mListView;
    private View                                       noRecordView;
    private View                                       dataListView;
    private Button                                     mBtnAdd;
    /**
     * Source selector from the "manner" extra. Any value outside 1 to 4 loads no rows, which
     * leaves the empty view showing.
     */
    private int                                        mFrom;
    /**
     * Taken from "extra_group", default 1. A value of 1 makes the add button ask for block modes,
     * 3 marks every built row as single-select, and the value is always forwarded unchanged to the
     * list screen.
     */
    private int                                        mType;
    String[]                                            mEntries;
    private ContactSelectorAdapter                      mContactSelectorAdapter;

    private final int MENUITEM_NULL_GROUPID = 0;
    private final int MENUITEM_USED_GROUPID = 1;
    private final int MENUITEM_MOVE_ID = 0;
    private final int MENUITEM_BACKUP_ID = 1;
    
    /**
     * Each entry describes one menu item as {group id, item id, order, title resource, icon
     * resource} and is read in onCreateOptionsMenu.
     */
    private ArrayList<int[]> mMenuData;
    private int mGroupNumber;
    /**
     * Menu group shown on the next menu rebuild. changeMenuItem sets it to 0 while nothing is
     * selected and to 1 otherwise.
     */
    private int mVisibleGroup;
    /**
     * Action bar custom view. changeCustomView inflates it once and reuses it, and its custom_text
     * shows the selected count.
     */
    private View mCustomViewGroupUsed = null;
    private final int CUSTOMVIEW_DEFAULT = 0;
    private final int CUSTOMVIEW_UPDATE = 1;
    
    /**
     * Tags for the select-all button. Index 0 means every row is selected, so the next tap clears
     * all; index 1 means the next tap selects all.
     */
    protected String[] mSelecteds = null;
    
    /**
     * Dialog choices in mEntries order: index 0 becomes block_ring and index 1 becomes
     * block_message.
     */
    boolean[] mSelected = {true, true};
    /**
     * Holds 0 while no row is selected and 1 once at least one is. A change between the two
     * triggers a rebuild of the menu and the custom view.
     */
    private int mState;
    private View mSelectAllBtn = null;
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_selector_activity);

        mContext = this;
        // Must be set before initActionBar, because changeCustomView tags the select-all button
        // with these strings.
        mSelecteds = new String[]{"selected", "unselected"};

        mAntiHarassHandler = AntiHarassHandler.getInstance(mContext);
        mEntries = mContext.getResources().getStringArray(R.array.select_mode);
        noRecordView = findViewById(R.id.norecord_contact);
        dataListView = findViewById(R.id.datalist_Layout);
        Intent intent = getIntent();
        // default source: call log
        mFrom = intent.getIntExtra("manner", 2);
        mType = intent.getIntExtra("extra_group", 1);
        
        initActionBar();
        mListView = (ListView) findViewById(R.id.data_list);
        // mDataList is still empty here. The adapter is attached later, in refreshListData, once
        // the load has filled the list.
        mContactSelectorAdapter = new ContactSelectorAdapter(mContext, mDataList);
        mListView.setFastScrollEnabled(true);
        mListView.setEnabled(true);

        
        mListView.setChoiceMode(mListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox temp = (CheckBox) view.findViewById(R.id.item_check);
				temp.setChecked(!temp.isChecked());  // toggle the check state
				// Both the item flag and the list's checked state are updated. getSelectedNumber
				// reads the items, so they must agree with the list view.
				mDataList.get(position).setmSelected(temp.isChecked());
				mListView.setItemChecked(position, temp.isChecked());
                getSelectedData();
				// Realigns the select-all button and mState with the new count.
				triggerByListItem();
			}
		});

        mBtnAdd = (Button) findViewById(R.id.button_add);
        mBtnAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The selection dialog appears only for mType 1 and only when some entries are
                // selected.
                mResultData = getSelectedData();
                if (mType == 1 && mResultData.size() > 0)
                {
                    showModeSettingDialog();
                } else {
                    // On this path, blocking calls and blocking messages are both turned on.
                    openBlackWhiteList(true, true);
                }
            }
        });        
        // The load runs off the main thread, and the list stays empty until MSG_REFRESH arrives.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }
    
    /**
     * A tap flips the select-all button. With tag "selected", every row is cleared and mState
     * becomes 0; with "unselected" or any other tag, every row is checked and mState becomes 1.
     * The action bar is rebuilt afterwards even if mState did not change.
     */
    protected void triggerByAllBtn(String strBtnTag) {
		if (null != mSelectAllBtn) {
			if (strBtnTag.equals(mSelecteds[0])) { //all selected
	    		mSelectAllBtn.setTag(mSelecteds[1]);
	    		mSelectAllBtn.setActivated(false);
    			setAllListCheckStates(false);
                mState = 0;
	    	} else if (strBtnTag.equals(mSelecteds[1])) { //all unselected
	    		mSelectAllBtn.setTag(mSelecteds[0]);
	    		mSelectAllBtn.setActivated(true);
    			setAllListCheckStates(true);
                mState = 1;
	    	} else { //all selected
	    		mSelectAllBtn.setTag(mSelecteds[0]);
	    		mSelectAllBtn.setActivated(true);
    			setAllListCheckStates(true);
                mState = 1;
	    	}
			updateAllBtnView(strBtnTag);
		}

		updateActionBarAll(true);
    }

	/**
	 * Runs after each row toggle. The first block sets the select-all button to "unselected" when
	 * fewer than all rows are selected in state 1, when the list is empty, or when mState is 0 but
	 * the tag still reads "selected". It sets the button to "selected" once every row is checked.
	 * The second block rebuilds the menu only when the selection crosses between none and some.
	 * For example, with nothing selected, checking one row moves mState from 0 to 1 with bUpdate
	 * true; checking a second row keeps mState at 1 with bUpdate false, so only the count text
	 * changes.
	 */
	private void triggerByListItem() {
		if (null != mSelectAllBtn) {
			if (((0 == mState) && mSelecteds[0].equalsIgnoreCase(mSelectAllBtn.getTag().toString())) 
			     || (1 == mState && getSelectedNumber() < mDataList.size()) || (mDataList.size() == 0)) {
				mSelectAllBtn.setTag(mSelecteds[1]);
	    		mSelectAllBtn.setActivated(false);
				updateAllBtnView(mSelecteds[1]);
			} else if (getSelectedNumber() == mDataList.size() && mSelecteds[1].equalsIgnoreCase(mSelectAllBtn.getTag().toString())) {
				mSelectAllBtn.setTag(mSelecteds[0]);
	    		mSelectAllBtn.setActivated(true);
				updateAllBtnView(mSelecteds[0]);
			}
		
		}


		boolean bUpdate;
		
		if (getSelectedNumber() == 0) {
			if (0 == mState) {
				bUpdate = false;
			} else {
				bUpdate = true;
			}
			mState = 0;
		} else {
			if (1 == mState) {
				bUpdate = false;
			} else {
				bUpdate = true;
			}
			mState = 1;
		}
		
		updateActionBarAll(bUpdate);
    }
    
    /**
     * With bUpdate, the visible menu group and the custom view are rebuilt from mState. Without
     * it, only the count text is refreshed, and only while mState is 1.
     */
    private void updateActionBarAll(boolean bUpdate) {
		if (true == bUpdate) {
			changeMenuItem(getMenuItemGroupByState(mState));
			changeCustomView(getCustomViewGroupByState(mState));	
		} else {
			UpdateCustomView(getCustomViewGroupByState(mState));
		}
    }
    /**
     * A group id is applied only if it lies between 0 and mGroupNumber minus 1. While mGroupNumber
     * is still at its default of 0, no id passes and the menu is not invalidated.
     */
    private void changeMenuItem(int whichGroup) {
        boolean bInvalide = false;
        for (int i = 0; i < mGroupNumber; i++) {
            if (i == whichGroup) {
                bInvalide = true;
                break;
            }
        }
        if (bInvalide) {
            mVisibleGroup = whichGroup;
            invalidateOptionsMenu();
        }
    }
    
    /**
     * Assumes changeCustomView has already inflated mCustomViewGroupUsed, which initActionBar does
     * during onCreate.
     */
    protected void UpdateCustomView(int group) {
        //update number of selected
    	
    	ActionBar actionBar = getActionBar();
        if (CUSTOMVIEW_UPDATE == group) {
        	TextView customText = (TextView) mCustomViewGroupUsed.findViewById(R.id.custom_text);
            int nSelected = getSelectedNumber();
            customText.setText(Integer.toString(nSelected) + " " + getResources().getString(R.string.apks_selected));  
            actionBar.setCustomView(mCustomViewGroupUsed);
        }
    }
    
    /**
     * Maps mState 0 to the default custom view and any other value to the updating one;
     * getMenuItemGroupByState below does the same for menu groups.
     */
    protected int getCustomViewGroupByState(int state) {
    	return (0 == state) ? CUSTOMVIEW_DEFAULT : CUSTOMVIEW_UPDATE;
    }
    
    protected int getMenuItemGroupByState(int state) {
    	return (0 == state) ? MENUITEM_NULL_GROUPID : MENUITEM_USED_GROUPID;
    }
    
    protected void updateAllBtnView(String strBtnTag) {
		if (strBtnTag.equals(mSelecteds[0])) {
		}
    }
    public View getSelectAllBtn() {
    	return mSelectAllBtn;
    }
    public void setSelectAllBtn(View view) {
    	mSelectAllBtn = view;
    }
    /**
     * Walks the list view's item count and indexes mDataList at the same positions. It therefore
     * relies on the adapter reporting one row per mDataList entry.
     */
    protected void setAllListCheckStates(boolean selected) {
    	if (null != mListView && null != mDataList) {
	        int nSize = mListView.getCount();
	        
	        for (int i = 0; i < nSize; i++) {
	            mListView.setItemChecked(i, selected);
	            mDataList.get(i).setmSelected(selected);
	        }
    	}
    }

    /**
     * Adds every described item hidden, then shows only mVisibleGroup. If setGroupMenuItemData was
     * never called, mMenuData is null; the NullPointerException is caught so the superclass still
     * receives the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            for (int i = 0; i < mMenuData.size(); i++) {
                MenuItem item = menu.add(mMenuData.get(i)[0], mMenuData.get(i)[1], mMenuData.get(i)[2], mMenuData.get(i)[3]);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                item.setIcon(mMenuData.get(i)[4]);
                item.setVisible(false);
            }
            menu.setGroupVisible(mVisibleGroup, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // The home icon behaves like the back key, and any other id goes to the superclass.
        switch (item.getItemId()) {
        //back key
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }    

    private void showModeSettingDialog() {
        // Reset to match the two pre-checked boxes each time the dialog opens, because a box the
        // user leaves alone fires no callback. Cancel only closes the dialog and keeps the
        // selection.
        mSelected = new boolean[] {true, true};
        new AlertDialog.Builder(mContext)
        .setTitle(mContext.getResources().getString(R.string.chose_filter_modes))
        .setMultiChoiceItems(new String[] { mEntries[0], mEntries[1] },
                new boolean[] { true, true }, new DialogInterface.OnMultiChoiceClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which,
                    boolean isChecked) {
                mSelected[which] = isChecked;
            }
        })
        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The selection is read again at confirm time rather than reusing the value taken
                // by the add button.
                mResultData = getSelectedData();
                openBlackWhiteList(mSelected[0], mSelected[1]);
            }})
            .setNegativeButton(R.string.cancel, null)
            .show();        
    }    

    /** Opens the list screen with mResultData and the given block modes, and closes this one. */
    private void openBlackWhiteList(boolean blockRing, boolean blockMessage) {
        Intent intent = new Intent();
        intent.setClass(mContext, ZTEBlackWhiteListActivity.class);
        // CLEAR_TOP brings an existing list screen to the front and removes whatever is stacked
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putStringArrayListExtra("selecteddata", mResultData);
        intent.putExtra("block_ring", blockRing);
        intent.putExtra("block_message", blockMessage);
        // mType is passed through unchanged. group_flag is added only for the contact-group source
        // and is absent otherwise.
        intent.putExtra("extra_group", mType);
        // source: contact groups
        if(mFrom == 4)
            intent.putExtra("group_flag", true);
        // The activity finishes right after starting the list screen, so it does not stay in the
        // back stack.
        mContext.startActivity(intent);
        ((Activity)mContext).finish();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setIcon(R.drawable.ic_intercept);

        // When the theme flag is on, the bar background follows the app's current color id. A
        // value of -1 means no id is set, and a fixed green is used instead. Either choice is
        // stored in the inherited currentColorId.
        if (getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
			HeartyServiceApp cApp = (HeartyServiceApp)getApplication();
			int tempId = ThemeUtils.getCurrentColorId(cApp);
			if (-1 != tempId) {
				actionBar.setBackgroundDrawable(getResources().getDrawable(tempId));
				currentColorId = tempId;
			} else {
				actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green_mf_3_0));
				currentColorId = R.color.green_mf_3_0;
			}
		}

        // The first call inflates the custom view, which creates the select-all button and gives
        // it its listener.
        changeCustomView(CUSTOMVIEW_DEFAULT);
    }
    
    /**
     * The first call inflates the view, wires select-all and back, and enables
     * DISPLAY_SHOW_CUSTOM. Later calls only rewrite the count text on the cached view and set it
     * again.
     */
    protected void changeCustomView(int group) {
        ActionBar actionBar = getActionBar();

        LayoutInflater inflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (null == mCustomViewGroupUsed) {
        	View viewCustom = inflater.inflate(R.layout.apks_actionbar_customview, null);
            View allButton = viewCustom.findViewById(R.id.all_button);
            setSelectAllBtn(allButton);

            // Starts as "unselected" because no row is selected yet, so the first tap selects
            // every row.
            allButton.setTag(mSelecteds[1]);
            allButton.setActivated(false);
            allButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerByAllBtn(v.getTag().toString());
                }
            });
            View actionBarBack = viewCustom.findViewById(R.id.actionbar_back);
            actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    ContactSelectorActivity.this.onBackPressed(); 
            }
        });
            TextView customText = (TextView) viewCustom.findViewById(R.id.custom_text);
            int nSelected = getSelectedNumber();
            customText.setText(Integer.toString(nSelected) + " " + getResources().getString(R.string.apks_selected));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            mCustomViewGroupUsed = viewCustom;
			actionBar.setCustomView(viewCustom);
        } else {
        	TextView customText = (TextView) mCustomViewGroupUsed.findViewById(R.id.custom_text);
            int nSelected = getSelectedNumber();
            customText.setText(Integer.toString(nSelected) + " " + getResources().getString(R.string.apks_selected));   
    		actionBar.setCustomView(mCustomViewGroupUsed);
        }
    }
    /**
     * Sets the menu description, the count of valid group ids that changeMenuItem checks, and the
     * group shown first. It must be called before the first menu build for any item to appear.
     */
    protected void setGroupMenuItemData(ArrayList<int[]> menuData, int groupNumber, int visibleGroup){
        mMenuData = menuData;
        mGroupNumber = groupNumber;
        mVisibleGroup = visibleGroup;
    }    
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Every id gets the same progress dialog, which the user cannot cancel.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle(R.string.waiting);
        pd.setMessage(mContext.getString(R.string.load_wait));
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        return pd;
    }
    
    private ArrayList<String> getSelectedData() {
    	ArrayList<String> result;
    	// For groups, each selected row gives "name;info;number". For example, a group named Work
    	// with 5 members and id 7 gives "Work;(5);7".
    	if (mFrom == 4) {
    	    result = new ArrayList<String>();
            for (int i = 0; i < mDataList.size(); i++) {
                ContactSelectorItem item = mDataList.get(i);
                if (item.isSelected()) {
                    result.add(item.mName + ";" + item.mInfoText + ";" + item.mNumber);
                }
            }
        } else {
            // Selected rows are keyed by number plus date, so two rows with the same number and
            // date collapse into one. A null name becomes an empty field.
            HashMap<String, String> tempMap = new HashMap<String, String>();
            for (int i = 0; i < mDataList.size(); i++) {
                ContactSelectorItem item = mDataList.get(i);
                if (item.isSelected()) {
                    tempMap.put(item.getNumber() + ";" + item.getDate(),
                    		(item.getName() == null ? "" : item.getName()) + ";" + item.getDate() + ";" + item.getInfoText());
                }
            }
            result = new ArrayList<String>();
            Iterator iterator = tempMap.entrySet().iterator();
            while (iterator.hasNext()) {
            	Map.Entry<String, String> item = (Map.Entry<String, String>)iterator.next();
                String key = item.getKey();
                String[] splitKey = key.split(";");
                // The number part of the key is prefixed to the value. For example, a contact
                // named Ann with number 100 has date 0 and info 100, so key "100;0" yields
                // "100;Ann;0;100". Result order follows HashMap iteration, not list order.
                result.add(splitKey[0] + ";" + item.getValue());
            }
        }  
        return result;    	
    	
    }
    
    /**
     * Counts from the items' flags, not from the list view's checked positions.
     */
    private int getSelectedNumber() {
    	int tempint = 0;
    	for (int i = 0; i < mDataList.size(); i++) {
            ContactSelectorItem item = mDataList.get(i);
            if (item.isSelected())  {
               tempint++;
            }
    	}
    	return tempint;
    }
    
    /**
     * Runs on the worker thread started by MSG_LOAD_DATA. It fetches from the handler for the
     * chosen source, filters, wraps and sorts the records, and leaves mDataList untouched until
     * the post at the end.
     */
    private void loadDataList() {
        // Items are built in this local list and handed to the UI thread when complete.
        ArrayList<ContactSelectorItem> items = new ArrayList<ContactSelectorItem>();
        // 1: contacts, 2: call log, 3: sms, 4: contact groups
        switch (mFrom) {
            case 1:
                mRawDataList = mAntiHarassHandler.getAllContacts();
                mRawDataList = filterContact(mRawDataList);
                break;
            case 2:
                mRawDataList = mAntiHarassHandler.getAllSysCallLog();
                mRawDataList = filterCallList(mRawDataList);
                break;
            case 3:
                mRawDataList = mAntiHarassHandler.getAllSystemSmsList();
                mRawDataList = filtersmsList(mRawDataList);
                // Names are looked up by phone before the rows are built, so SMS titles can show a
                // name instead of the address.
                for (Object sms : mRawDataList) {
                        Sms smslog = (Sms)sms;
                        smslog.setName(mAntiHarassHandler.getContactsNameByPhone(smslog.getAddress()));
                    }
                break;
            case 4:
                mRawDataList = mAntiHarassHandler.getAllGroups();
                break;
            default:
                break;
        }
        
        // A null or empty raw list adds no items. MSG_REFRESH is still sent, so the
        // empty view is shown.
        if(mRawDataList != null && mRawDataList.size() > 0){
            switch (mFrom) {
                case 1:
                    int size = mRawDataList.size();
                    for (int i = 0; i < size; i++) {
                        SystemContact contact = (SystemContact)mRawDataList.get(i);
                        // Contact rows use the name (or the number) plus location as the title and
                        // the address as both info and number. They have no time text and a date
                        // of 0.
                        ContactSelectorItem item = new ContactSelectorItem(
                                    getNumberLocalText(contact.getAddress(), contact.getName()),
                                    contact.getAddress(),
                                    "",
                                    contact.getName(), contact.getAddress(), 0, false, 
                                    (mType == 3));
                        items.add(item);
                    }
                    break;
                case 2:
                    int size11 = mRawDataList.size();
                    for (int i = 0; i < size11; i++) {
                        Calllog callLog = (Calllog)mRawDataList.get(i);
                        // Call rows keep the call date and show it as a time span relative to now.
                        ContactSelectorItem item = new ContactSelectorItem(getNumberLocalText(callLog.getAddress(),
                                    callLog.getName()),
                                    callLog.getAddress(),
                                    DateUtils.getRelativeTimeSpanString(mContext, callLog.getDate()).toString(),
                                                callLog.getName(), callLog.getAddress(), callLog.getDate(), false, (mType == 3));
                        items.add(item);
                    }
                    break;
                case 3:
                    int size2 = mRawDataList.size();
                    for (int i = 0; i < size2; i++) {
                    	Sms smsLog = (Sms)mRawDataList.get(i);
						// SMS rows show the message body in the info line.
						ContactSelectorItem item = new ContactSelectorItem(
						        getNumberLocalText(smsLog.getAddress(), smsLog.getName()),
						        smsLog.getBody(),
						        DateUtils.getRelativeTimeSpanString(mContext, smsLog.getDate()).toString(),
						        smsLog.getName(), smsLog.getAddress(), smsLog.getDate(), false, (mType == 3));
						items.add(item);
                    }
                    break;
                case 4:
                    int size3 = mRawDataList.size();
                    for (int i = 0; i < size3; i++) {
                    	ContactGroup group = (ContactGroup)mRawDataList.get(i);
						// Group rows show the member count in parentheses as info and store the
						// group id as a string in the number field, which getSelectedData later
						// emits.
						ContactSelectorItem item = new ContactSelectorItem(group.getGroupName(),
						        "(" + group.getCount() + ")", "", group.getGroupName(), ""
                                + group.getId(), 0, false, (mType == 3));
						items.add(item);
                    }
                    break;
                default:
                    break;
            }
        }
        
        // Only contacts and groups are sorted, by title with the locale Collator, and a row with a
        // null title goes ahead. Call log and SMS rows keep the order the handler returned.
        if (mFrom == 1 || mFrom == 4) {
            Collections.sort(items, new Comparator<ContactSelectorItem>() {
                public int compare(ContactSelectorItem a1, ContactSelectorItem a2) {
                    return a1.mTitleText==null?-1:a2.mTitleText==null?1:Collator.getInstance().compare(a1.mTitleText, a2.mTitleText);
                }
            });
        }
        // The post hands the finished rows to the main thread, so mDataList is only changed there
        // before MSG_REFRESH rebinds the adapter.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDataList.addAll(items);
                mHandler.sendEmptyMessage(MSG_REFRESH);
            }
        });

    }

	/**
	 * Re-attaches the adapter on every refresh and hands it mDataList again before notifying it.
	 */
	public void refreshListData() {
        mListView.setAdapter(mContactSelectorAdapter);
        mContactSelectorAdapter.setData(mDataList);
        mContactSelectorAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the number when the name is null and appends any non-empty location text in
     * parentheses. For example, name null, number "100" and location "L" give "100(L)".
     */
    private String getNumberLocalText(String number, String name) {
        String nameText = name;
        if(name == null) {
            nameText = number;
        }
        
        String numberLocalText = mAntiHarassHandler.getLocation(number);
        if(numberLocalText != null && numberLocalText.length() > 0){
            nameText = nameText + "(" + numberLocalText + ")";
        }
        
        return nameText;
    }
    
    private List<SystemContact> filterContact(List<SystemContact> list) {
        // remove numbers that already have a contact type
        int contactSize = list.size();
        int type;
        // Walks backwards so that removing index i does not shift entries that have not been
        // checked yet.
        for (int i = contactSize - 1; i >= 0; i--) {
            type =  mAntiHarassHandler.getContactsType(list.get(i).getAddress());
            if (type >= 0) {
                list.remove(i);
            }
        }

        return list;
    }
    
    /**
     * Keeps only the first call per address, removing later repeats from the end down; for
     * example, addresses [A, B, A] become [A, B]. It then drops, walking backwards, every address
     * whose contact type is 0 or more. The given list is changed in place and returned.
     */
    private List<Calllog> filterCallList(List<Calllog> list) {
        int contactSize = list.size();
        for (int i = 0; i < contactSize-1; i++) {
            for (int j = list.size()-1; j > i; j--) {
                if (list.get(j).getAddress().equals(list.get(i).getAddress())) {
                    list.remove(j);
                }
            }
        }
        
        int type;
        for (int i = list.size() - 1; i >= 0; i--) {
            type =  mAntiHarassHandler.getContactsType(list.get(i).getAddress());
            if (type >= 0) {
                list.remove(i);
            }
        }

        return list;
    }

    /**
     * Builds a new list holding the first message per address and skips any address whose contact
     * type is 0 or more; the input list is not changed. tempList is searched linearly, so the cost
     * grows with the square of the message count.
     */
    private List<Sms> filtersmsList(List<Sms> list) {
        List<Sms> returnList = new ArrayList<Sms>();
        List<String> tempList = new ArrayList<String>();
        for (Sms sms : list) {
            String tAddress = sms.getAddress();
            if (!tempList.contains(tAddress) && mAntiHarassHandler.getContactsType(tAddress) < 0) {
                returnList.add(sms);
                tempList.add(tAddress);
            }
        }
        return returnList;
    }

    /**
     * One selector row. mSelected is the row's check state and the only selection record the
     * activity counts. mSingleSelect is true when mType is 3.
     */
    public static class ContactSelectorItem
    {
        private String           mTitleText;
        private String           mInfoText;
        private String           mTimeText;
        private String           mName;
        private String           mNumber;
        private long             mDate;
        private boolean          mSelected;
        private boolean          mSingleSelect;
        
        public ContactSelectorItem(String mTitleText, String mInfoText, 
                String mTimeText, String mName, String mNumber, long mDate, boolean mSelected, boolean singleSelect) {
            this.mTitleText = mTitleText;
            this.mInfoText = mInfoText;
            this.mTimeText = mTimeText;
            this.mName = mName;
            this.mNumber = mNumber;
            this.mDate = mDate;
            this.mSelected = mSelected;
            this.mSingleSelect = singleSelect;
        }

        public String getTitleText() {
            return mTitleText;
        }
        
        public String getInfoText() {
            return mInfoText;
        }
        
        public String getTimeText() {
            return mTimeText;
        }
        
        public String getName() {
            return mName;
        }
        
        public String getNumber() {
            return mNumber;
        }
        
        public long getDate() {
            return mDate;
        }
        
        public boolean isSelected() {
            return mSelected;
        }
        
        /**
         * Called from row clicks and from setAllListCheckStates to keep the item in step with the
         * list view.
         */
        public void setmSelected(boolean mSelected) {
            this.mSelected = mSelected;
        }
        
        public boolean isSingleSelect() {
            return mSingleSelect;
        }
    }
    
    protected final static int STATE_DEFAULT_VIEW = 0;
    protected final static int STATE_ADVANCED_VIEW = 1;

    // starts loading in the background and refreshes the list when loading is complete
    private Handler mHandler = new Handler() {
        // The Handler is created with the no-argument constructor while the activity is being
        // constructed, so its messages run on the main thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_DATA:
                // Each MSG_LOAD_DATA starts a new thread; onCreate sends this message once.
                Thread t  = (new Thread(new Runnable(){

                    @Override
                    public void run()
                    {
                        loadDataList();
                        
                    }}));
                t.start();
                break;

            case MSG_REFRESH:
                 refreshListData();
                 // An empty mDataList swaps the list layout for the no-record view, and a
                 // non-empty one swaps them back.
                 if (mDataList.size() == 0)
                 {
                     dataListView.setVisibility(View.GONE);
                     noRecordView.setVisibility(View.VISIBLE);
                 }

                 else
                 {
                     dataListView.setVisibility(View.VISIBLE);
                     noRecordView.setVisibility(View.GONE);
                 }
                 break;

            default:
                break;
            }
        }
    };

}
