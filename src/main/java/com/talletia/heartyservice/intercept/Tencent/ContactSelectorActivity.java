/*
 * Shows a multi-select list built from the call log, the SMS log or the contact groups, chosen by
 * the "manner" extra, and passes the checked entries to ZTEBlackWhiteListActivity. A LoadDataTask
 * reads the source once into mRawDataList, turns up to 100 entries per run into
 * ContactSelectorItem objects and publishes them in growing batches. Each batch is appended to
 * mDataList on the UI thread, and an MSG_REFRESH message redraws the list. Scrolling to the last
 * row starts another run for the next page. Each item's selected flag holds the selection and is
 * mirrored into the ListView check states; the action bar's custom view shows the selected count
 * and a select-all toggle. On confirm, the selection is packed into strings, the target activity
 * is started and this one finishes.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppSelected;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.heartyservice.common.ui.HSProgressDialog;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.ProgressDialog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import pelmelix.common.module.aresengine.CallLogEntity;

public class ContactSelectorActivity extends ZTEMiFavorActivity {
	public static final int MSG_LOAD_DATA = 0;
	public static final int MSG_FINISH_LOAD_DATA = 1;
	public static final int MSG_REFRESH = 2;
	/**
	 * STATE_DEFAULT_VIEW means no item was selected at the last update and STATE_ADVANCED_VIEW
	 * means at least one was; triggerByListItem moves mState between them.
	 */
	protected static final int STATE_DEFAULT_VIEW = 0;
	protected static final int STATE_ADVANCED_VIEW = 1;
	private static final String TAG = "ContactSelectorActivity";
	private ListView mListView;
	private View dataListView;
	private View noRecordView;
	private Context mContext;
	/**
	 * Source of the rows: 2 is the call log (the default when the extra is missing), 3 is SMS and
	 * 4 is contact groups.
	 */
	private int mFrom;
	/**
	 * Passed on unchanged to the next screen; 0 makes confirm ask for block modes, and 3 marks
	 * every item as single-select.
	 */
	private int mType;
	private SysDao mSysDao;
	private BottomBar mMenuBtns;
	/**
	 * Both values are set in onScroll; they drive paging at the end of the list and restoring the
	 * scroll position in refreshListData.
	 */
	private int mVisibleLastIndex = 0;
	private int mVisibleItemCount;
	/**
	 * Full source list, fetched only while it is empty; the next page starts at index
	 * mDataList.size().
	 */
	private List mRawDataList = new ArrayList();
	private ProgressDialog mProgressDialog4 = null;
	private LoadDataTask mLoadDataTask = null;
	/**
	 * Appended only from onProgressUpdate on the UI thread; the group sort in the background locks
	 * on the same object.
	 */
	private CopyOnWriteArrayList<ContactSelectorItem> mDataList = new CopyOnWriteArrayList<ContactSelectorItem>();

	/**
	 * Strings built by getSelectedData and sent as the "selecteddata" extra.
	 */
	private ArrayList<String> mResultData = new ArrayList<String>();
	
	/**
	 * Set only through setGroupMenuItemData; while mGroupNumber is 0, changeMenuItem never changes
	 * the visible group.
	 */
	private ArrayList<int[]> mMenuData;
	private int mGroupNumber;
	private int mVisibleGroup;
	private final int MENUITEM_NULL_GROUPID = 0;
	private final int MENUITEM_USED_GROUPID = 1;
	private final int MENUITEM_MOVE_ID = 0;
	private final int MENUITEM_BACKUP_ID = 1;
	private View mCustomViewGroupNull = null;
	private View mCustomViewGroupUsed = null;
	private final int CUSTOMVIEW_DEFAULT = 0;
	private final int CUSTOMVIEW_UPDATE = 1;
	
	private ContactSelectorAdapter mContactSelectorAdapter;
	/**
	 * Index 0 stands for all selected and index 1 for not all selected; their names are stored as
	 * the select-all button's tag.
	 */
	protected AppSelected[] mSelecteds = new AppSelected[] {
			AppSelected.SELECTED, AppSelected.UNSELECTED};
	private View mAllButton = null;
	/**
	 * Read from the "simdi" extra, defaulting to -1; it filters SMS numbers already in the contact
	 * DAO and is passed on.
	 */
	private int mSimid;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_selector_activity);
		noRecordView = findViewById(R.id.norecord_contact);
		dataListView = findViewById(R.id.datalist_Layout);
		mContext = this;

		// Only the first two entries are shown in the block-mode dialog.
		mEntries = mContext.getResources().getStringArray(R.array.select_mode);
		mSysDao = SysDao.getInstance();
		Intent intent = getIntent();
		mFrom = intent.getIntExtra("manner", 2);
		mType = intent.getIntExtra("list_type", 0);
        mSimid = intent.getIntExtra("simdi", -1);
		initActionBar();

		mListView = (ListView) findViewById(R.id.data_list);

		// The adapter shares mDataList, so appending items and calling notifyDataSetChanged is
		// enough to show them.
		mContactSelectorAdapter = new ContactSelectorAdapter(mContext, mDataList);

		mListView.setEnabled(true);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's checkbox is toggled first; the item flag and the ListView check state
				// are then copied from it, so all three agree.
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_check);
				checkBox.setChecked(!checkBox.isChecked());
				mDataList.get(position).setmSelected(checkBox.isChecked());
				mListView.setItemChecked(position, checkBox.isChecked());
				getSelectedData();
				// Updates the select-all tag and the action bar to match the new selection count.
				triggerByListItem();
			}

		});
		mListView.setOnScrollListener(listener);
		mMenuBtns = (BottomBar) findViewById(R.id.bottom_bar_panel);
		if (null != mMenuBtns) {
			mMenuBtns.setBtnOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					final int id = view.getId();
					if (id == R.string.sure) {
						// When mType is 0 and something is selected, the user picks block modes in
						// a dialog. Otherwise both flags equal (mType == 0): true for an empty
						// selection in list type 0, false for every other list type.
						if (mType == 0 && getSelectedNumber() > 0) {
							showModeSettingDialog();
						} else {
							mResultData = getSelectedData();
							openBlackWhiteList(mType == 0, mType == 0);
						}
					} else if (id == R.string.cancel) {
						onBackPressed();
					}
				}
			});
			mMenuBtns.addItem(R.string.cancel,
					getString(R.string.cancel),
					0, 0, 2);
			mMenuBtns.addItem(R.string.sure,
					getString(R.string.sure),
					0, 0, 1);
			mMenuBtns.refresh();
		}
		// Posted rather than called directly, so the first load starts after onCreate returns, on
		// the main looper.
		mHandler.sendEmptyMessage(MSG_LOAD_DATA);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the task from publishing into a finished activity; dismissing the
		// dialog keeps its window from outliving the activity.
		cancelLoadData();
		if (mProgressDialog4 != null) {
			mProgressDialog4.dismiss();
			mProgressDialog4 = null;
		}
		super.onDestroy();
	}

	// When click TO-ALL-BTN, trigger this
	protected void triggerByAllBtn(String state) {
		if (null != mSelectAllBtn) {
			if (state.equals(mSelecteds[0].name())) {
				mSelectAllBtn.setTag(mSelecteds[1].name());
				mSelectAllBtn.setActivated(false);
				setAllListCheckStates(false);
				mState = STATE_DEFAULT_VIEW;
			} else if (state.equals(mSelecteds[1].name())) {
				mSelectAllBtn.setTag(mSelecteds[0].name());
				mSelectAllBtn.setActivated(true);
				setAllListCheckStates(true);
				mState = STATE_ADVANCED_VIEW;
			} else {
				mSelectAllBtn.setTag(mSelecteds[0].name());
				mSelectAllBtn.setActivated(true);
				setAllListCheckStates(true);
				mState = STATE_ADVANCED_VIEW;
			}
			updateAllBtnView(state);
		}
		updateActionBarAll(true);
	}
	
	// When click List-Item, trigger this
	private void triggerByListItem() {
		if (null != mSelectAllBtn) {
			if ( ( STATE_DEFAULT_VIEW == mState && mSelecteds[0].name().equalsIgnoreCase(mSelectAllBtn.getTag().toString()) ) ||
					( STATE_ADVANCED_VIEW == mState && getSelectedNumber() < mDataList.size()) ||
					( 0 == mDataList.size() ) ) {
				mSelectAllBtn.setTag(mSelecteds[1].name());
				mSelectAllBtn.setActivated(false);
				updateAllBtnView(mSelecteds[1].name());
			}
			else
			{
				if ( getSelectedNumber() == mDataList.size() && mSelecteds[1].name().equalsIgnoreCase(mSelectAllBtn.getTag().toString()) ) {
					mSelectAllBtn.setTag(mSelecteds[0].name());		
					mSelectAllBtn.setActivated(true);
					updateAllBtnView(mSelecteds[0].name());
				}
			}
		}
		
		boolean bUpdate;
		// bUpdate is true only when the count moves between zero and non-zero; the menu and custom
		// view are rebuilt only then, and otherwise only the count text changes.
		if ( getSelectedNumber() == 0 ) {
			bUpdate = (STATE_DEFAULT_VIEW == mState) ? false : true;
			mState = STATE_DEFAULT_VIEW;
		}
		else {
			bUpdate = (STATE_ADVANCED_VIEW == mState) ? false : true;
			mState = STATE_ADVANCED_VIEW;
		}
		
		updateActionBarAll(bUpdate);
		
	}

	// update actionbar All View.
	private void updateActionBarAll(boolean bUpdate) {
		if ( true == bUpdate ) {
			changeMenuItem(getMenuItemGroupByState(mState));
			changeCustomView(getCustomViewGroupByState(mState));
			
		}
		else {
			UpdateCustomView(getCustomViewGroupByState(mState));
		}

	}

	// Change Item in Actionbar
	private void changeMenuItem(int visibleGroup) {
		boolean bUpdate = false;
		// The loop only checks that visibleGroup lies in 0..mGroupNumber-1; invalidateOptionsMenu
		// then makes the menu rebuild for that group.
		for (int i = 0; i < mGroupNumber; ++i) {
			if ( i == visibleGroup ) {
				bUpdate = true;
				break;
			}
		}
		
		if ( bUpdate ) {
			mVisibleGroup = visibleGroup;
			invalidateOptionsMenu();
		}
	}
	
	// Update selected number in actionbar
	protected void UpdateCustomView(int group) {
		ActionBar actionBar = getActionBar();
		
		if ( CUSTOMVIEW_UPDATE == group ) {
			final TextView customText = (TextView)mCustomViewGroupUsed.findViewById(R.id.custom_text);
	        final int nSelected = getSelectedNumber();
	        customText.setText(Integer.toString(nSelected) + " " + getResources().getString(R.string.apks_selected));
	        actionBar.setCustomView(mCustomViewGroupUsed);
		}
	
	}
	
	protected int getCustomViewGroupByState(int state) {
		return (STATE_DEFAULT_VIEW == state) ? CUSTOMVIEW_DEFAULT : CUSTOMVIEW_UPDATE;
	}
	
	protected int getMenuItemGroupByState(int state) {
		return (STATE_DEFAULT_VIEW == state) ? MENUITEM_NULL_GROUPID : MENUITEM_USED_GROUPID;
	}
	
	protected void updateAllBtnView(String state) {
		if ( state.equals(mSelecteds[0].name()) ) {
		}
	}
	
	// Get Select-All-Btn
	public View getSelectAllBtn() {
		return mSelectAllBtn;
	}
	
	// Set Select-All-Btn
	public void setSelectAllBtn(View selectAllBtn) {
		mSelectAllBtn = selectAllBtn;
	}
	
	// Set All-List-Checked
	protected void setAllListCheckStates(boolean state) {
		if ( null != mListView && null != mDataList ) {
			int childCount = mListView.getCount();
			for (int i = 0; i < childCount; ++i) {
				mListView.setItemChecked(i, state);
				mDataList.get(i).setmSelected(state);
			}		
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bFound = true;
		
		switch ( item.getItemId() ) {
			// The home button behaves like the back key; other items go to the superclass.
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				bFound = super.onOptionsItemSelected(item);
				break;
		}
		return bFound;
	}
	
	String[] mEntries;
	/**
	 * Index 0 becomes the block_ring flag and index 1 the block_message flag when passed to
	 * openBlackWhiteList.
	 */
	boolean mSelected[] = new boolean[] {
			true, true
	};
	/**
	 * Only the positive button leaves the screen; cancel just closes the dialog and keeps the
	 * selection.
	 */
	private void showModeSettingDialog() {
		mSelected = new boolean[] { true, true };
		new AlertDialog.Builder(mContext)
		.setTitle(
				mContext.getResources()
						.getString(R.string.chose_filter_modes))
		.setMultiChoiceItems(new String[] {
				mEntries[0], mEntries[1]

		}, new boolean[] {
				true, true
		}, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog,
					int which, boolean isChecked) {
				mSelected[which] = isChecked;
			}

		})
		.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mResultData = getSelectedData();
				// Both flags start true each time the dialog opens, matching its initially checked
				// items, and are updated as boxes are toggled.
				openBlackWhiteList(mSelected[0], mSelected[1]);
			}

		}).setNegativeButton(R.string.cancel, null).show();

	}

	/** Opens the list activity with mResultData and the given block modes, and closes this one. */
	private void openBlackWhiteList(boolean blockRing, boolean blockMessage) {
		Intent intent = new Intent();
		intent.setClass(mContext,
				ZTEBlackWhiteListActivity.class);
		// If ZTEBlackWhiteListActivity is already in the task, the activities above it are cleared
		// and that instance receives the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putStringArrayListExtra(
				"selecteddata", mResultData);
		intent.putExtra("list_type", mType);
		intent.putExtra("simdi", mSimid);
		intent.putExtra("block_ring", blockRing);
		intent.putExtra("block_message", blockMessage);
		// group_flag is added only for group selections, so the receiver can tell that the strings
		// hold group ids.
		if (mFrom == 4) {
			intent.putExtra("group_flag", true);
		}
		mContext.startActivity(intent);
		((Activity) mContext).finish();
	}

	/**
	 * Hides the title and puts the select-all and count custom view in place, so UpdateCustomView
	 * can use mCustomViewGroupUsed afterwards.
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.ic_intercept);
		changeCustomView(CUSTOMVIEW_DEFAULT);
	}
	
	/**
	 * The custom view is inflated once, when the first call wires select-all and back; later calls
	 * only rewrite the count and set the same view again. The group argument is not read.
	 */
	protected void changeCustomView(int group) {
		ActionBar actionBar = getActionBar();
		
		LayoutInflater linflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if ( null == mCustomViewGroupUsed ) {
			View customView = null;
			customView = linflater.inflate(R.layout.apks_actionbar_customview, null);
			
	        mAllButton = customView.findViewById(R.id.all_button);
	        setSelectAllBtn(mAllButton);
	        // The select-all button starts as not all selected, matching the empty selection at
	        // load.
	        mAllButton.setTag(mSelecteds[1].name());
	        mAllButton.setActivated(false);
	        mAllButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					triggerByAllBtn(v.getTag().toString());
				}
			});
	        View back = customView.findViewById(R.id.actionbar_back);
	        back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
	        TextView customText = (TextView)customView.findViewById(R.id.custom_text);
	        final int nSelected = getSelectedNumber();
	        customText.setText(Integer.toString(nSelected) + " " + getResources().getString(R.string.apks_selected));
	        // The mask limits the change to DISPLAY_SHOW_CUSTOM, leaving the other display options
	        // unchanged.
	        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
	        mCustomViewGroupUsed = customView;
	        actionBar.setCustomView(customView);
		}
		else {
			TextView customText = (TextView)mCustomViewGroupUsed.findViewById(R.id.custom_text);
	        final int nSelected = getSelectedNumber();
	        customText.setText(Integer.toString(nSelected) + " " + getResources().getString(R.string.apks_selected));
	        actionBar.setCustomView(mCustomViewGroupUsed);
		}
		
	}
	
	/**
	 * Stores the menu group setup that changeMenuItem checks visibleGroup against.
	 */
	protected void setGroupMenuItemData(ArrayList<int[]> data, int groupNumber,
			int visibleGroup) {
		mMenuData = data;
		mGroupNumber = groupNumber;
		mVisibleGroup = visibleGroup;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {

		// Every dialog id gets this non-cancelable progress dialog.
		ProgressDialog progress = new ProgressDialog(this);
		progress.setTitle(R.string.waiting);
		progress.setMessage(mContext.getString(R.string.load_wait));
		progress.setIndeterminate(false);
		progress.setCancelable(false);

		return progress;
	}

	/**
	 * For groups each selected row gives "name;info;id", since mNumber holds the group id. For
	 * calls and SMS, rows are keyed by number and date, so a repeated pair keeps the last row.
	 * Each result is "number;name;date;info", with a null name as an empty string: number "123",
	 * date 1000, no name, info "hi" gives "123;;1000;hi". The order follows HashMap iteration, not
	 * the list.
	 */
	private ArrayList<String> getSelectedData() {
		ArrayList<String> result = null;
		if (mFrom == 4) {
			result = new ArrayList<String>();
			for (int i = 0; i < mDataList.size(); i++) {
				ContactSelectorItem item = mDataList.get(i);
				if (item.isSelected()) {
					result.add(item.mName + ";" + item.mInfoText + ";"
							+ item.mNumber);
				}
			}
		} else {
			HashMap<String, String> tempresult = new HashMap<String, String>();
			for (int i = 0; i < mDataList.size(); i++) {
				ContactSelectorItem item = mDataList.get(i);
				if (item.isSelected()) {
					tempresult.put(
							item.getNumber() + ";" + item.getDate(),
							(item.getName() == null ? "" : item.getName())
									+ ";" + item.getDate() + ";"
									+ item.getInfoText());
				}
			}
			result = new ArrayList<String>();
			for (Map.Entry<String, String> item : tempresult.entrySet()) {
				String[] keys = item.getKey().split(";");
				result.add(keys[0] + ";" + item.getValue());
			}
		}
		return result;
	}
	
	/**
	 * Counts by a full scan of mDataList; it runs several times per click.
	 */
	private int getSelectedNumber() {
		int tempint = 0;
		for (int i = 0; i < mDataList.size(); i++) {
			ContactSelectorItem item = mDataList.get(i);
			if (item.isSelected()) {
				tempint++;
			}
		}
		return tempint;
	}
	
	private int mState = STATE_DEFAULT_VIEW;
	private View mSelectAllBtn = null;
	
	/**
	 * One row of the list. mSelected is the selection state that the counts and results read. For
	 * calls, info is the number; for SMS it is the body; for groups, mNumber is the group id and
	 * mDate is 0.
	 */
	public static class ContactSelectorItem {
		private String mTitleText;
		private String mInfoText;
		private String mTimeText;
		private String mName;
		private String mNumber;
		private long mDate;
		private boolean mSelected;
		private boolean mSingleSelect;

		public ContactSelectorItem(String titleText, String infoText,
				String timeText, String name, String number, long date,
				boolean selected, boolean singleSelect) {
			mTitleText = titleText;
			mInfoText = infoText;
			mTimeText = timeText;
			mName = name;
			mNumber = number;
			mDate = date;
			mSelected = selected;
			mSingleSelect = singleSelect;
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

		public void setmSelected(boolean selected) {
			mSelected = selected;
		}

		public boolean isSingleSelect() {
			return mSingleSelect;
		}
	}

	/**
	 * Setting the adapter again resets the scroll, so the list jumps back to the first row that
	 * was visible: first 10 with 8 visible gives last 17, and 17 - 8 + 1 = 10.
	 */
	public void refreshListData() {
        mListView.setAdapter(mContactSelectorAdapter);
		mContactSelectorAdapter.setData(mDataList);
		mContactSelectorAdapter.notifyDataSetChanged();
	    mListView.setSelection(mVisibleLastIndex - mVisibleItemCount + 1);
	}

	/**
	 * The label is the name when known, else the number, followed by "(location)" when the engine
	 * returns non-empty text, as in "Ann(City)". Any exception from the lookup is printed and the
	 * label is returned without a location.
	 */
	private String getNumberLocalText(String phoneName, String name) {
		String number = phoneName;
		if (name != null) {
			number = name;
		}
		try {
			String location = EngineInterface.getInstance().getLocation(
					phoneName);
			if (location.length() > 0) {
				number += "(" + location + ")";
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return number;
	}
	/**
	 * Keeps list order; tmplist holds the numbers already accepted.
	 */
	private List<SmsLog> filtersmsList(List<SmsLog> list) {
		List<SmsLog> result = new ArrayList<SmsLog>();
		List<String> tmplist = new ArrayList<String>();
		for (SmsLog item : list) {
			if (item.phonenum != null && !item.phonenum.isEmpty()
					&& !tmplist.contains(item.phonenum)
					&& !DaoCreator.createContactDao().contains(item.phonenum, mType, mSimid)) {
				result.add(item);
				tmplist.add(item.phonenum);
			}
		}
		return result;
	}

	private void showProgressBar(String message) {
		Log.i(TAG, "showProgressBar");
		// The dialog is created once and reused for later pages; back can cancel it, touches
		// outside it cannot.
		if (mProgressDialog4 == null) {
			mProgressDialog4 = new HSProgressDialog(this);
		}
		mProgressDialog4.setCancelable(true);
		mProgressDialog4.setCanceledOnTouchOutside(false);
		mProgressDialog4.setMessage(message);
		mProgressDialog4.show();
	}
	/**
	 * The previous task is cancelled first, so only the newest run adds items. The thread pool
	 * executor lets the run proceed even while other AsyncTasks are busy.
	 */
	public void loadData() {
		try {
			cancelLoadData();

			mLoadDataTask = new LoadDataTask();
			mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception ex) {
			Log.e(TAG, "mLoadDataTask Failed ex=" + ex.getMessage());
		}
	}

	
	public void cancelLoadData() {
		if (mLoadDataTask != null) {
			// cancel(true) may interrupt the thread; the loops in loadDataList also check
			// isCancelled after each item.
			mLoadDataTask.cancel(true);
			mLoadDataTask = null;
		}
	}
	/**
	 * Created while the activity is being constructed on the main thread, so messages run there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOAD_DATA:
					loadData();
					break;

				case MSG_REFRESH:
				{
					refreshListData();
	                // An empty list swaps in the no-record view after every refresh, including the
	                // refreshes between batches.
	                if (mDataList.size() == 0) {
	                	dataListView.setVisibility(View.GONE);
	                	noRecordView.setVisibility(View.VISIBLE);
	                	
	                } else {
	                	dataListView.setVisibility(View.VISIBLE);
	                	noRecordView.setVisibility(View.GONE);
	                }
					break;
				}
			}
		}
	};
	public class LoadDataTask extends AsyncTask<Void, ContactSelectorItem, Boolean> {
		/**
		 * Taken when the task is constructed; the total time is logged at the end.
		 */
		private long startTimeInMills = System.currentTimeMillis();
		public LoadDataTask() {
    		Log.w(TAG, "LoadDataTask start...startTimeInMills="+ startTimeInMills);
    	}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before every page, including pages started by scrolling.
			showProgressBar(getString(R.string.text_process_wait));

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A lower niceness value gives this thread a higher scheduling priority than the
			// default.
			android.os.Process.setThreadPriority(-3);
			loadDataList();
			return true;
		}

		@Override
		protected void onProgressUpdate(ContactSelectorItem... values) {
			ContactSelectorItem[] progress = values;
			Log.i(TAG, "onProgressUpdate____" + progress.length);
			// After cancellation, the batch is dropped and no refresh is posted.
			if (!isCancelled()) {
				synchronized (mDataList) {
					for (ContactSelectorItem appInfo : progress) {
						mDataList.add(appInfo);
					}
				}
			} else {
				return;
			}
			mHandler.sendEmptyMessage(MSG_REFRESH);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// An empty source disables select-all clicks and the confirm button. This callback is
			// skipped when the task was cancelled.
			if (mRawDataList.size() == 0) {
				mAllButton.setOnClickListener(null);
				mMenuBtns.setItemEnabled(R.string.sure, false);
				mMenuBtns.refresh();
			}
			if (mProgressDialog4 != null) {
				mProgressDialog4.dismiss();
				mProgressDialog4 = null;
			}
			mHandler.sendEmptyMessage(MSG_REFRESH);
			Log.w(TAG, "LoadDataTask end...time="
					+ (System.currentTimeMillis() - startTimeInMills));
		}

		private void loadDataList() {
			switch (mFrom) {
			case 2:
				// The source is fetched only while mRawDataList is empty, so later pages reuse it;
				// an empty source is queried again on each run.
				if (mRawDataList.size() == 0) {
					mRawDataList = (List) mSysDao.getAllCallLog();
				}
				break;

			case 3:
				if (mRawDataList.size() == 0) {
					mRawDataList = (List) mSysDao.getAllSMS();
					// This keeps only the first message per phone number, drops messages without
					// a number and drops numbers the contact DAO already holds for this list type
					// and SIM.
					mRawDataList = filtersmsList(mRawDataList);
				}
				break;

			case 4:
				if (mRawDataList.size() == 0) {
					mRawDataList = (List) mSysDao.getAllGroups();
				}
				break;
			}

			// Batch sizes start at 4 and grow by 8 up to maxper, which is a third of the total but
			// at least 4. With 60 entries, maxper is 20 and batches are 4, 12, 20, 20, plus a
			// final 4 flushed after the loop.
			int sum = mRawDataList.size();
			int maxper = sum / 3;
			if (maxper < 4) {
				maxper = 4;
			}
			int per = 4;
			List<ContactSelectorItem> tempItems = new ArrayList<ContactSelectorItem>();
			// Resumes after the items already shown; end caps this run at 100 new entries or the
			// end of the source. With 250 entries and 100 shown, indices 100 to 199 load; once
			// everything is shown, i equals end and nothing is added.
			int i = mDataList.size();
			// Load at most 100 more items per call
			int end = sum < i+100 ? sum : i+100;
			if (mRawDataList != null && mRawDataList.size() > 0) {
				switch (mFrom) {
				case 2:
					// Call log entries
					for (; i < end; i++) {
						CallLogEntity cle = (CallLogEntity) mRawDataList.get(i);
						// A name found in contacts is written into the raw entry, so it is kept
						// for later use.
						if (cle.name == null) {
							String name = mSysDao.getContactName(cle.phonenum);
							if (name != null) {
								cle.name = name;
							}
						}
						ContactSelectorItem appInfo = new ContactSelectorItem(
								getNumberLocalText(cle.phonenum, cle.name),
								cle.phonenum, DateUtil.getRelativeTimeSpanString(cle.date), cle.name, cle.phonenum,
								cle.date, false, mType == 3);
						tempItems.add(appInfo);
						// Returning here skips the final flush, so items still in tempItems are
						// dropped.
						if (isCancelled()) {
							return;
						}
						if (tempItems.size() >= per) {
							ContactSelectorItem[] arr = new ContactSelectorItem[tempItems.size()];
							publishProgress(tempItems
									.toArray(arr));
							tempItems.clear();
							if ((per + 8) < maxper) {
								per += 8;
							} else {
								per = maxper;
							}
						}
					}
					break;

				case 3:
					// SMS entries
					for (; i < end; i++) {
						SmsLog smsLog = (SmsLog) mRawDataList.get(i);
						// The name is always looked up again from the address, replacing any
						// earlier value.
						smsLog.name = StandardInterfaceUtils
								.getNumberName(smsLog.getAddress());
						ContactSelectorItem appInfo = new ContactSelectorItem(
								getNumberLocalText(smsLog.getAddress(),
										smsLog.name), smsLog.getBody(), DateUtil.getRelativeTimeSpanString(smsLog.date), smsLog.name,
								smsLog.getAddress(), smsLog.date, false,
								mType == 3);
						tempItems.add(appInfo);
						if (isCancelled()) {
							return;
						}
						if (tempItems.size() >= per) {
							ContactSelectorItem[] arr = new ContactSelectorItem[tempItems.size()];
							Log.i(TAG, "publishProgress");
							publishProgress(tempItems
									.toArray(arr));
							tempItems.clear();
							if ((per + 8) < maxper) {
								per += 8;
							} else {
								per = maxper;
							}
						}
					}
					break;

				case 4:
					// Contact groups
					for (; i < end; i++) {
						GroupEntity ge = (GroupEntity) mRawDataList.get(i);
						ContactSelectorItem appInfo = new ContactSelectorItem(
								ge.groupName, ge.getInfoText(),
								"", ge.groupName, ge.id + "", 0,
								false, mType == 3);
						tempItems.add(appInfo);
						if (isCancelled()) {
							return;
						}
						if (tempItems.size() >= per) {
							ContactSelectorItem[] arr = new ContactSelectorItem[tempItems.size()];
							publishProgress(tempItems
									.toArray(arr));
							tempItems.clear();
							if ((per + 8) < maxper) {
								per += 8;
							} else {
								per = maxper;
							}
						}
					}
					break;

				}

				// Publishes the remainder smaller than the current batch size.
				if (tempItems.size() > 0) {
					ContactSelectorItem[] arr = new ContactSelectorItem[tempItems.size()];
					publishProgress(tempItems
							.toArray(arr));
				}
			}
			if (mFrom == 4) {
				try {
					// Titles are compared with a locale-aware Collator, null titles count as
					// empty, and the lock matches the one taken in onProgressUpdate. Exceptions
					// are printed and the order is left as is.
					synchronized (mDataList) {
						Collections.sort(mDataList, new Comparator<ContactSelectorItem>() {

							@Override
							public int compare(ContactSelectorItem a,
									ContactSelectorItem b) {
								String str_a = "";
								String str_b = "";
								if (a.mTitleText != null) {
									str_a = a.mTitleText;
								}
								if (b.mTitleText != null) {
									str_b = b.mTitleText;
								}
								return Collator.getInstance().compare(str_a,
										str_b);
							}

						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	// Loads the next page of data when the list is scrolled to its end
	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Starts the next page only when scrolling stops with the last adapter row visible.
            int itemsLastIndex = mContactSelectorAdapter.getCount() - 1;    
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
                    && mVisibleLastIndex == itemsLastIndex) {
                loadData();
                mContactSelectorAdapter.notifyDataSetChanged();
            }
        }
        
        // Records the last visible position and the visible count for paging and for
        // refreshListData's scroll restore.
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            mVisibleItemCount = visibleItemCount;
            mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        }   
    };
}
