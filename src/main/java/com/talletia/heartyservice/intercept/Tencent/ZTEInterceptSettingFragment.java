/*
 * Shows the call-intercept settings screen. It has counters for the black and white lists with
 * buttons that open the list editor, and a function list whose rows show the current filter mode,
 * the night do-not-disturb window, an optional refused-call tone, and switches for anonymous-call
 * blocking and notification display. Values are read from and written to ConfigDao and the
 * "powermanager" shared preferences. The rows are built in onCreateView and refreshed by a
 * one-shot idle handler queued on attach and on every resume, so changes made in other screens
 * show on return. The five mode entries built in onCreate feed a shared adapter used by the
 * mode-choice dialog, where a choice saves the mode, runs checkWhiteList and refreshes the
 * function rows.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.intercept.Common.InterceptCallAckSoundActivity;
import com.talletia.heartyservice.intercept.Common.InterceptFunAdapter;
import com.talletia.heartyservice.intercept.Common.InterceptFuncListDataEntity;
import com.talletia.heartyservice.intercept.Common.VipModeUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.power.SwitchTools;
import com.talletia.heartyservice.setting.AtNightDoNotDisturbSetting;
import com.talletia.mifavor.widget.FragmentZTE;

import java.util.ArrayList;
import java.util.List;

import pelmelix.common.module.aresengine.IKeyWordDao;

/**
 * Implements the adapter's switch listener so that switch flips inside function rows come back
 * through onSwitchCheckedChanged, registered in initInterceptFuncListView.
 */
public class ZTEInterceptSettingFragment extends FragmentZTE implements InterceptFunAdapter.OnSwithCheckedChangeListener {
	/**
	 * Extra values stored under LISTTYPE that tell ZTEBlackWhiteListActivity which list to open:
	 * BACLKLISTTYPE (0) is sent by the black-list button and WHILTLISTTYPE (1) by the white-list
	 * button and by checkWhiteList.
	 */
	public static int BACLKLISTTYPE = 0;
	public static int WHILTLISTTYPE = 1;
	public static String LISTTYPE = "list_type";
	private static final String TAG = "ZTEInterceptSettingActivity";

	private Context mContext;
	private Button mWhiteListBtn = null;
	private TextView mWhiteListNum = null;
	private Button mBlackListBtn = null;
	private TextView mBlackListNum = null;
	private InterceptModeAdapter mInterceptModeAdapter;
	/**
	 * Holds exactly five mode rows in a fixed order: standard, black only, white only, contacts
	 * only, disabled. refreshModeList reads them by index and does nothing unless the size is
	 * five.
	 */
	private ArrayList<InterceptModeListDataEntity> mListData = new ArrayList<InterceptModeListDataEntity>();
	private ContactDao mBlackContactDao;
	private ContactDao mWhiteContactDao;
	/**
	 * Last filter mode read from ConfigDao, overwritten each time setListData, refreshModeList or
	 * getCurrentInterceptSummery runs. The values 0, 1, 2, 4 and 5 map to rows; any other value
	 * selects no row and gives an empty summary.
	 */
	private int mFilterMode = 0;
	private IKeyWordDao mKeyWordDao;
	private List<String> mKeywordNameList = new ArrayList<String>();
	
	private ListView mInterceptFunListView;
	/**
	 * Rows of the main function list, rebuilt from scratch by setFuncListData and updated in place
	 * by refreshFuncList, which keeps the same entity objects so the adapter only needs a notify.
	 */
	private ArrayList<InterceptFuncListDataEntity> mInterceptFunListData = new ArrayList<InterceptFuncListDataEntity>();
	private InterceptFunAdapter mInterceptFunAdapter;
	
	/**
	 * Item-type tags for the function rows. The click and switch handlers switch on these instead
	 * of on positions, because the refused-call row may be left out and then every later row
	 * shifts up by one.
	 */
	private static final int INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT = 0;
	private static final int INTERCEPT_FUNC_ITEM_TYPE_DISTURB = 1;
	private static final int INTERCEPT_FUNC_ITEM_TYPE_REFUSE_CALL = 2;
	private static final int INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_ANONYMOUS_CALL = 3;
	private static final int INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_SHOW_IN_NOTIFY = 4;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity serves as context and must be set before setListData, which loads row
		// titles through mContext.getString.
		mContext = getActivity();
		setListData();
		mKeyWordDao = KeyWordDao.getInstance(mContext);
		mBlackContactDao = DaoCreator.createBlackListDao();
		mWhiteContactDao = DaoCreator.createWhiteListDao();
	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View containerView = inflater.inflate(R.layout.intercept_setting, container, false);
		mInterceptModeAdapter = new InterceptModeAdapter(mContext, mListData);
		
		mWhiteListNum = (TextView) containerView.findViewById(R.id.whitelist_num_of_member);
		// This count is read only once here; later updates come from refreshData after each
		// resume.
		int whitenum = mWhiteContactDao.getCount();
		mWhiteListNum.setText("(" + whitenum + ")");
		mWhiteListBtn = (Button) containerView.findViewById(R.id.imageButton_whitelist);
		mWhiteListBtn.setClickable(true);
		mWhiteListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				Intent intent = new Intent();  
				// Opens the same list activity as the black-list button, told apart only by the
				// LISTTYPE extra.
				intent.putExtra(LISTTYPE, WHILTLISTTYPE);
				intent.setClass(mContext, ZTEBlackWhiteListActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		mBlackListNum = (TextView) containerView.findViewById(R.id.blacklist_num_of_member);
		int blacknum = mBlackContactDao.getCount();
		mBlackListNum.setText("(" + blacknum + ")");
		mBlackListBtn = (Button) containerView.findViewById(R.id.imageButton_blacklist);
		mBlackListBtn.setClickable(true);
		mBlackListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				Intent intent = new Intent();  
				intent.putExtra(LISTTYPE, BACLKLISTTYPE);
				intent.setClass(mContext, ZTEBlackWhiteListActivity.class);
				mContext.startActivity(intent);
			}
		});	
		
		// Builds the function list only after both count labels are bound, because the idle
		// refresh touches the labels and the function adapter together.
		initInterceptFuncListView(containerView);
		
		// When the arguments carry isNeedReflash as true, onResume is called here so that one more
		// idle refresh is queued for the freshly built views.
		Bundle mBundle = getArguments();
		if (mBundle != null){
			boolean isNeedReflash = mBundle.getBoolean("isNeedReflash");
			if(isNeedReflash)
			{
				onResume();
			}
		}
		
		return containerView;
	}

	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The Idler returns false, so each one runs once, the next time the main message queue
		// goes idle. One is queued here and another on every resume.
		Looper.myQueue().addIdleHandler(new Idler());
		
	}
	
    public void onResume() {
    	super.onResume();
    	Looper.myQueue().addIdleHandler(new Idler());
    }
    /**
     * A one-shot idle task that reloads the whole screen. Returning false from queueIdle removes
     * it from the queue after its single run.
     */
    private final class Idler implements MessageQueue.IdleHandler {
		@Override
		public final boolean queueIdle() {
			refreshData();
			return false;
		}
	}
	
	/**
	 * Re-reads both list counts, then re-marks the selected mode, then updates the function rows'
	 * summaries and switch states.
	 */
	private void refreshData()
	{
		int blacknum = mBlackContactDao.getCount();
		mBlackListNum.setText("(" + blacknum + ")");
		int whitenum = mWhiteContactDao.getCount();
		mWhiteListNum.setText("(" + whitenum + ")");
		refreshModeList();
		refreshFuncList();
	}
	
	private void refreshModeList()
	{
		// Acts only on the full five-row list that setListData builds, so the fixed indices 0 to 4
		// below are valid.
		if(mListData.size() == 5)
		{
			// Example: ConfigDao returns 4, so all five rows are cleared and then only the
			// contacts-only row at index 3 is marked. A stored 3 leaves every row unmarked.
			mFilterMode = ConfigDao.getInstance().getFilterMod();
			
			InterceptModeListDataEntity standardAdapterEntity = mListData.get(0);
			InterceptModeListDataEntity blackListAdapterEntity = mListData.get(1);
			InterceptModeListDataEntity whiteListAdapterEntity = mListData.get(2);
			InterceptModeListDataEntity contactOnlyAdapterEntity = mListData.get(3);
			InterceptModeListDataEntity disableAdapterEntity = mListData.get(4);
			standardAdapterEntity.setRadioBtnIsSelected(false);
			blackListAdapterEntity.setRadioBtnIsSelected(false);
			whiteListAdapterEntity.setRadioBtnIsSelected(false);
			contactOnlyAdapterEntity.setRadioBtnIsSelected(false);
			disableAdapterEntity.setRadioBtnIsSelected(false);

			switch (mFilterMode)
			{
				case 0:
					standardAdapterEntity.setRadioBtnIsSelected(true);
					break;
				case 1:
					blackListAdapterEntity.setRadioBtnIsSelected(true);
					break;
				case 2:
					whiteListAdapterEntity.setRadioBtnIsSelected(true);
					break;
				case 4:
					contactOnlyAdapterEntity.setRadioBtnIsSelected(true);
					break;
				case 5:
					disableAdapterEntity.setRadioBtnIsSelected(true);
					break;
				default:
					break;
			}
			// Redraws the mode dialog's list if it is showing, since the selection flags live in
			// the shared entities.
			mInterceptModeAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds the five mode rows once, in onCreate. Each row stores as its mode type the value that
	 * ConfigDao saves, which is not always its index: the contacts-only row at index 3 has type 4
	 * and the disabled row at index 4 has type 5.
	 */
	private void setListData() {
		InterceptModeListDataEntity standardAdapterEntity = new InterceptModeListDataEntity();
		standardAdapterEntity.setTitle(mContext.getString(R.string.setting_standard_mod));
		standardAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_standar));
		standardAdapterEntity.setRadioBtnIsSelected(false);
		standardAdapterEntity.setIsOnlyTitle(false);
		standardAdapterEntity.setIsClickable(true);
		standardAdapterEntity.setInterceptModeType(0);
		standardAdapterEntity.setShowDivider(false);
		mListData.add(standardAdapterEntity);
		
		InterceptModeListDataEntity blackListAdapterEntity = new InterceptModeListDataEntity();
		blackListAdapterEntity.setTitle(mContext.getString(R.string.setting_block_blacklist_only));
		blackListAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_onlyblack));
		blackListAdapterEntity.setRadioBtnIsSelected(false);
		blackListAdapterEntity.setIsOnlyTitle(false);
		blackListAdapterEntity.setIsClickable(true);
		blackListAdapterEntity.setShowDivider(false);
		blackListAdapterEntity.setInterceptModeType(1);
		mListData.add(blackListAdapterEntity);
		
		InterceptModeListDataEntity whiteListAdapterEntity = new InterceptModeListDataEntity();
		whiteListAdapterEntity.setTitle(mContext.getString(R.string.setting_accept_white_only));
		whiteListAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_onlywhite));
		whiteListAdapterEntity.setRadioBtnIsSelected(false);
		whiteListAdapterEntity.setIsOnlyTitle(false);
		whiteListAdapterEntity.setIsClickable(true);
		whiteListAdapterEntity.setShowDivider(false);
		whiteListAdapterEntity.setInterceptModeType(2);
		mListData.add(whiteListAdapterEntity);
		
		InterceptModeListDataEntity contactOnlyAdapterEntity = new InterceptModeListDataEntity();
		contactOnlyAdapterEntity.setTitle(getString(R.string.setting_accept_contact_only));
		contactOnlyAdapterEntity.setSummary(getString(R.string.summary_of_filter_mode_onlycontact));
		contactOnlyAdapterEntity.setRadioBtnIsSelected(false);
		contactOnlyAdapterEntity.setIsOnlyTitle(false);
		contactOnlyAdapterEntity.setIsClickable(true);
		contactOnlyAdapterEntity.setInterceptModeType(4);
		contactOnlyAdapterEntity.setShowDivider(false);
		mListData.add(contactOnlyAdapterEntity);
		
		InterceptModeListDataEntity disableAdapterEntity = new InterceptModeListDataEntity();
		disableAdapterEntity.setTitle(mContext.getString(R.string.setting_disable_mode));
		disableAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_disable));
		disableAdapterEntity.setRadioBtnIsSelected(false);
		disableAdapterEntity.setIsOnlyTitle(false);
		disableAdapterEntity.setIsClickable(true);
		disableAdapterEntity.setInterceptModeType(5);
		disableAdapterEntity.setShowDivider(false);
		mListData.add(disableAdapterEntity);
		
		for (int i = 0; i < mListData.size() - 1; i++) {
			mListData.get(i).setIsClickable(true);
		}
		
	    // Marks the row for the saved mode, using the same mapping as refreshModeList, so the
	    // dialog opens with the current choice selected.
	    mFilterMode = ConfigDao.getInstance().getFilterMod();
		switch (mFilterMode)
		{
			case 0:
				standardAdapterEntity.setRadioBtnIsSelected(true);
				break;
			case 1:
				blackListAdapterEntity.setRadioBtnIsSelected(true);
				break;
			case 2:
				whiteListAdapterEntity.setRadioBtnIsSelected(true);
				break;
			case 4:
				contactOnlyAdapterEntity.setRadioBtnIsSelected(true);
				break;
			case 5:
				disableAdapterEntity.setRadioBtnIsSelected(true);
				break;
			default:
				break;
		}
	    
	}
	
	/**
	 * Shows a dialog listing the five modes through the shared mInterceptModeAdapter. Picking a
	 * row saves its mode type, while cancel or back only refreshes the function rows.
	 */
	protected void showInterceptModeOptionDialog(final Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			final View dialogView = inflater.inflate(R.layout.common_list_dialog_view, null);
			final ListView listView = (ListView) dialogView.findViewById(R.id.common_dig_listView);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			Dialog dialog = builder.setTitle(mContext.getString(R.string.intercept_mode))
					.setView(dialogView).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Log.d(TAG, "test debug onItemClick setNegativeButton onClick ");
							dialog.dismiss();
							// The adapter is detached from the dialog's ListView on every exit
							// path, so the shared adapter is not left bound to a list whose dialog
							// is gone.
							listView.setAdapter(null);
							refreshFuncList();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {	
							Log.d(TAG, "test debug onItemClick onCancel ");
							listView.setAdapter(null);
							refreshFuncList();
						}
					}).create();

			listView.setAdapter(mInterceptModeAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.d(TAG, "test debug onItemClick 0001-- position ="+ position);
					// A row that is not clickable just closes the dialog. As built in setListData,
					// all five rows are clickable.
					if (!mListData.get(position).getIsClickable()) {
						dialog.cancel();
						listView.setAdapter(null);
					} else {
						// Clears every row before marking the chosen one, so exactly one radio
						// button is on.
						for (int i = 0; i < mListData.size(); i++) {
							mListData.get(i).setRadioBtnIsSelected(false);
						}
						mListData.get(position).setRadioBtnIsSelected(true);
						// Saves the row's mode type, not its position. Example: tapping position 4
						// stores 5.
						ConfigDao.getInstance().setFilterMod(mListData.get(position).getInterceptModeType());
						mInterceptModeAdapter.setData(mListData);
						// May show the VIP-quit alert or the empty-white-list prompt on top of
						// this screen before the mode dialog closes.
						checkWhiteList(mContext,mListData.get(position).getInterceptModeType());
						dialog.cancel();
						listView.setAdapter(null);
						
						refreshFuncList();
					}
				}
			});
			dialog.show();
			// The custom style is applied after show(), once the dialog's views have been created.
			setCustomAlertDialogStyle((AlertDialog) dialog);
	}
	
	private void setFuncListData()
	{
		// Clearing first keeps a repeated call from appending a second set of rows.
		mInterceptFunListData.clear();
		InterceptFuncListDataEntity interceptAdapterEntity = new InterceptFuncListDataEntity();
		interceptAdapterEntity.setIcon(mContext.getResources().getDrawable(R.drawable.ic_intercept));
		interceptAdapterEntity.setTitle(mContext.getString(R.string.intercept_mode));
		interceptAdapterEntity.setSummary(getCurrentInterceptSummery());
		// The mode and night rows show no switch; tapping them opens their own settings screens
		// instead.
		interceptAdapterEntity.setShowSwitch(false);
		interceptAdapterEntity.setSwitchCheaked(false);
		interceptAdapterEntity.setShowDivider(false);
		interceptAdapterEntity.setItemType(INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT);
		mInterceptFunListData.add(interceptAdapterEntity);

		InterceptFuncListDataEntity disturbAdapterEntity = new InterceptFuncListDataEntity();
		disturbAdapterEntity.setIcon(mContext.getResources().getDrawable(R.drawable.ic_nighttime));
		disturbAdapterEntity.setTitle(mContext.getString(R.string.at_night_do_not_disturb_title));
		disturbAdapterEntity.setSummary(getNightDisturbSummery());
		disturbAdapterEntity.setShowSwitch(false);
		disturbAdapterEntity.setSwitchCheaked(false);
		disturbAdapterEntity.setShowDivider(false);
		disturbAdapterEntity.setItemType(INTERCEPT_FUNC_ITEM_TYPE_DISTURB);
		mInterceptFunListData.add(disturbAdapterEntity);
		
		Log.d(TAG, "test debug onItemClick isNightDisturbSwitchChecked()="+isNightDisturbSwitchChecked());
		
		// The refused-call row is added only when XmlParseUtils enables that mode, which is why
		// later rows cannot be found by fixed position.
		if(XmlParseUtils.isRefuseCallModeEnable()){
			InterceptFuncListDataEntity refuseCallAdapterEntity = new InterceptFuncListDataEntity();
			refuseCallAdapterEntity.setIcon(mContext.getResources().getDrawable(R.drawable.ic_backvoice));
			refuseCallAdapterEntity.setTitle(mContext.getString(R.string.refusecall_mode_title));
			refuseCallAdapterEntity.setSummary(getRefuseCallSummery());
			refuseCallAdapterEntity.setShowSwitch(false);
			refuseCallAdapterEntity.setSwitchCheaked(false);
			refuseCallAdapterEntity.setShowDivider(false);
			refuseCallAdapterEntity.setItemType(INTERCEPT_FUNC_ITEM_TYPE_REFUSE_CALL);
			mInterceptFunListData.add(refuseCallAdapterEntity);
		}
		
		InterceptFuncListDataEntity interceptAnonymousCallAdapterEntity = new InterceptFuncListDataEntity();
		interceptAnonymousCallAdapterEntity.setIcon(mContext.getResources().getDrawable(R.drawable.ic_hide));
		interceptAnonymousCallAdapterEntity.setTitle(mContext.getString(R.string.intercepte_anonymous_call));
		interceptAnonymousCallAdapterEntity.setShowSwitch(true);
		// The two switch rows start from the flags stored in ConfigDao.
		interceptAnonymousCallAdapterEntity.setSwitchCheaked(ConfigDao.getInstance().getAnonymousIntercepteType());
		interceptAnonymousCallAdapterEntity.setShowDivider(false);
		interceptAnonymousCallAdapterEntity.setItemType(INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_ANONYMOUS_CALL);
		mInterceptFunListData.add(interceptAnonymousCallAdapterEntity);
		
		InterceptFuncListDataEntity showInNotify = new InterceptFuncListDataEntity();
		showInNotify.setIcon(mContext.getResources().getDrawable(R.drawable.ic_message));
		showInNotify.setTitle(mContext.getString(R.string.intercepte_show_in_notify));
		showInNotify.setShowSwitch(true);
		showInNotify.setSwitchCheaked(ConfigDao.getInstance().getShowInNotify());
		showInNotify.setShowDivider(false);
		showInNotify.setItemType(INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_SHOW_IN_NOTIFY);
		mInterceptFunListData.add(showInNotify);
	}
	/**
	 * Updates each existing row by its item type, without rebuilding it. Before setFuncListData
	 * has run, the list is empty and the adapter is still null, so the size check keeps this from
	 * calling notify on a null adapter.
	 */
	private void refreshFuncList()
	{
		Log.d(TAG, "test debug onItemClick refreshFuncList is called ");
		if(mInterceptFunListData.size() > 0){
			for (InterceptFuncListDataEntity dataEntity : mInterceptFunListData)
			{
				if(dataEntity != null)
				{
					switch (dataEntity.getItemType()) {
					case INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT:
						dataEntity.setSummary(getCurrentInterceptSummery());
						break;
					case INTERCEPT_FUNC_ITEM_TYPE_DISTURB:
						dataEntity.setSummary(getNightDisturbSummery());
						// The night row also gets its switch state refreshed, even though its
						// switch is hidden.
						dataEntity.setSwitchCheaked(isNightDisturbSwitchChecked());
						break;
					case INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_ANONYMOUS_CALL:
						dataEntity.setSwitchCheaked(ConfigDao.getInstance().getAnonymousIntercepteType());
						break;
					case INTERCEPT_FUNC_ITEM_TYPE_REFUSE_CALL:
						dataEntity.setSummary(getRefuseCallSummery());
						break;
					case INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_SHOW_IN_NOTIFY:
						dataEntity.setSwitchCheaked(ConfigDao.getInstance().getShowInNotify());
						break;
					}
				}
			}
			mInterceptFunAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Maps the stored filter mode to the same title string used by the mode dialog's rows. Any
	 * unmapped mode returns an empty string.
	 */
	private String getCurrentInterceptSummery(){
		String summery = "";
		mFilterMode = ConfigDao.getInstance().getFilterMod();
		switch (mFilterMode)
		{
			case 0:
				summery = mContext.getString(R.string.setting_standard_mod);
				break;
			case 1:
				summery = mContext.getString(R.string.setting_block_blacklist_only);
				break;
			case 2:
				summery = mContext.getString(R.string.setting_accept_white_only);
				break;
			case 4:
				summery = mContext.getString(R.string.setting_accept_contact_only);
				break;
			case 5:
				summery = mContext.getString(R.string.setting_disable_mode);
				break;
			default:
				break;
		}
		return summery;
	}
	
	private String getNightDisturbSummery(){
		// Reads the window from the same "powermanager" file and keys that the night settings
		// screen uses, falling back to 23:00 to 7:00 when they are unset.
		SharedPreferences sp = mContext.getSharedPreferences("powermanager", Context.MODE_PRIVATE);
		int startHour = sp.getInt("at_night_do_not_disturb_from_hour", 23);
		int startMinute = sp.getInt("at_night_do_not_disturb_from_minute", 0);
		int toHour = sp.getInt("at_night_do_not_disturb_to_hour", 7);
		int toMinute = sp.getInt("at_night_do_not_disturb_to_minute", 0);
		String summery;
		// The 24-hour branch passes hours straight to the format string, while the 12-hour branch
		// converts them and adds an am or pm unit to each end.
		if (DateFormat.is24HourFormat(mContext)){
			summery = getResources().getString(R.string.smart_time_button,startHour,startMinute);
			summery += "----";
			summery += getResources().getString(R.string.smart_time_button,toHour,toMinute);
		} else {
			String am = getResources().getString(R.string.am_unit); // 上午
			String pm = getResources().getString(R.string.pm_unit); // 下午
			String funit;
			int tempshour;
			// In 12-hour format, hours from 12 up get the pm unit, hours above 12 are shifted down,
			// and hour 0 shows as 12 am. For example,
			// the default start 23 becomes 11 pm and the default end 7 stays 7 am.
			if (startHour >= 12) {
				funit = pm; 
				tempshour = (startHour == 12) ? 12 : startHour - 12;
			} else {
				funit = am;
				tempshour = (startHour == 0) ? 12 : startHour;
			}
			String tunit;
			int tempthour;
			if (toHour >= 12) {
				tunit = pm; 
				tempthour = (toHour == 12) ? 12 : toHour - 12;
			} else {
				tunit = am;
				tempthour = (toHour == 0) ? 12 : toHour;
			}
			summery = getResources().getString(R.string.smart_time_button_12,tempshour,startMinute,funit);
			summery += "----";
			summery += getResources().getString(R.string.smart_time_button_12,tempthour,toMinute,tunit);
		}
		// Adds a suffix for what the window blocks: 0 gives the white-list text, 1 the
		// contact-list text, and any other value the block-all text.
		int donotdisturbsetting = sp.getInt("donotdisturbsetting", 0);
		if(donotdisturbsetting == 0){
			summery += "_" + mContext.getResources().getText(R.string.setting_block_whitelist);
		}else if(donotdisturbsetting == 1){
			summery += "_" + mContext.getResources().getText(R.string.setting_block_contactlist);
		}else{
			summery += "_" + mContext.getResources().getText(R.string.setting_block_all);
		}
		return summery;
	}
	
	private String getRefuseCallSummery(){
		// A null subscriber ID becomes the empty string, so the lookup still gets a non-null key.
		TelephonyManager mTm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String sid = mTm.getSubscriberId();
		if (sid == null) {
			sid = "";
		}
		String summery = "";
		// Stored tone IDs 0 to 3 map to refusedmode1 through refusedmode4. Any other ID leaves the
		// summary empty.
		switch (InterceptUtils.getRefusedRingtoneId(sid)){
			case 0:{
				summery = mContext.getString(R.string.refusedmode1);
				break;
			}
			case 1:{
				summery = mContext.getString(R.string.refusedmode2);
				break;
			}
			case 2:{
				summery = mContext.getString(R.string.refusedmode3);
				break;
			}
			case 3:{
				summery = mContext.getString(R.string.refusedmode4);
				break;
			}
		}
		return summery;
	}
	
	private boolean isNightDisturbSwitchChecked(){
		SharedPreferences sp = mContext.getSharedPreferences("powermanager", Context.MODE_PRIVATE);
		// Uses the same key and default as setNightDisturbSwitchChecked, so both agree on a fresh
		// install.
		return sp.getBoolean("do_not_disturb_switch", SwitchTools.DEF_DoNotDisturbSwitch);
	}
	
	private void setNightDisturbSwitchChecked(boolean isChecked){
		SharedPreferences sp = mContext.getSharedPreferences("powermanager", Context.MODE_PRIVATE);
		// Writes and toggles the timer only when the value actually changes. commit() stores the
		// flag synchronously before the SwitchTools calls run.
		if(isChecked != sp.getBoolean("do_not_disturb_switch", SwitchTools.DEF_DoNotDisturbSwitch)){
			sp.edit().putBoolean("do_not_disturb_switch", isChecked).commit();
			SwitchTools st = new SwitchTools(mContext);
			if (isChecked) {
				st.OpenTimerOfDoNotDisturb();
			} else {
				st.ShutDoNotDisturb();
			}
		}
	}

	@Override
	public void onSwitchCheckedChanged(int positon,boolean isChecked) {
		InterceptFuncListDataEntity clickedDataEntity = mInterceptFunListData.get(positon);
		switch (clickedDataEntity.getItemType()) {
		case INTERCEPT_FUNC_ITEM_TYPE_DISTURB:
			setNightDisturbSwitchChecked(isChecked);
			break;
		case INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_ANONYMOUS_CALL:
			ConfigDao.getInstance().setAnonymousIntercepteType(isChecked);
			break;
		case INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_SHOW_IN_NOTIFY:
			 ConfigDao.getInstance().setShowInNotify(isChecked);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Must run after the count labels are bound. It fills the rows first, so the adapter is
	 * created over a populated list and registered as the switch listener before being attached.
	 */
	private void initInterceptFuncListView(View containerView)
	{
		setFuncListData();
		mInterceptFunAdapter = new InterceptFunAdapter(mContext, mInterceptFunListData);
		mInterceptFunAdapter.addSwitchChangeListener(this);
		mInterceptFunListView = (ListView)containerView.findViewById(R.id.intercept_fun_listView);
		mInterceptFunListView.setAdapter(mInterceptFunAdapter);
		// A tap on a navigating row opens its screen. Taps on the two switch rows fall to the
		// default case and do nothing, since those rows change through their switches.
		mInterceptFunListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "test debug onItemClick 000 position ="+position);
				InterceptFuncListDataEntity clickedDataEntity = mInterceptFunListData.get(position);
				switch (clickedDataEntity.getItemType()) {
				case INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT:
					startActivity(new Intent(mContext,InterceptModeSettingActivity.class));
					break;
				case INTERCEPT_FUNC_ITEM_TYPE_DISTURB:
					startActivity(new Intent(mContext,AtNightDoNotDisturbSetting.class));
					break;		
				case INTERCEPT_FUNC_ITEM_TYPE_REFUSE_CALL:
					startActivity(new Intent(mContext,InterceptCallAckSoundActivity.class));
					break;
				default:
					break;
				}
			}
		});
		// Turns off the divider drawn after the last row.
		mInterceptFunListView.setFooterDividersEnabled(false);
	}
	
	/**
	 * Static so it can run from any context after a mode change. Mode 2 is white-list-only. The
	 * two branches exclude each other, so at most one dialog is shown per call.
	 */
	public static void checkWhiteList(final Context context, int mode) {
		// With VIP mode on, choosing any mode other than white-only shows the quit alert and then
		// turns VIP mode off.
		if(VipModeUtils.isVipModeOn(context)&&mode!= 2)
		{
			quitVipmodeAlert(context);
			VipModeUtils.turnOffVipMode(context);
		}
		else if ((mode == 2) && (DaoCreator.createWhiteListDao().getCount() == 0)) 
		{
			// This branch runs only when white-only mode is chosen while the white list is empty.
			// It offers to open the white-list editor now or later.
			AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.setting_accept_white_only)
					.setMessage(R.string.accept_white_only_note)
					.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.add_immediately, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();  
							intent.putExtra(LISTTYPE, WHILTLISTTYPE);
							intent.setClass(context, ZTEBlackWhiteListActivity.class);
							// Starts the editor from the passed context, with the same LISTTYPE
							// extra as the white-list button.
							context.startActivity(intent);
							dialog.dismiss();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		
			DialogActivity.setCustomAlertDialogStyle(dialog);
			
		}
	}

	/**
	 * An alert with a single OK button that only dismisses it. It carries no further action,
	 * because the caller turns VIP mode off right after showing it.
	 */
	private static void quitVipmodeAlert(Context context)
	{
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.vip_quit_alert_title)
				.setMessage(R.string.vip_quit_alert_message2)
				.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();

		dialog.show();
		DialogActivity.setCustomAlertDialogStyle(dialog);

	}
	
	/**
	 * Shows a single-choice dialog of four refused-call tones, preselecting the one stored for the
	 * current subscriber ID.
	 */
	private void showRefuseRingtoneOptionDialog(final Context context) {
		TelephonyManager mTm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		String sid = mTm.getSubscriberId();
		if (sid == null) {
			sid = "";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.refusecall_mode_1) + context.getString(R.string.refusecall_mode_2)).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		}).setSingleChoiceItems(new String[] { context.getString(R.string.refusedmode1),
				context.getString(R.string.refusedmode2), context.getString(R.string.refusedmode3), context.getString(R.string.refusedmode4) }, 
				InterceptUtils.getRefusedRingtoneId(sid), new DialogInterface.OnClickListener() {
			// On a choice, the dialog closes, a service code matching the choice and network type
			// is dialed, and the choice is stored under the subscriber ID.
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.dismiss();

					TelephonyManager mTm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
					String sid = mTm.getSubscriberId();
					if (sid == null)
						sid = "";

					// isGsm starts as true, and only a subscriber ID beginning with 46003 sets it
					// to false. Every other ID, including the empty string, keeps the GSM form.
					boolean isGsm = true;
					if (sid.startsWith("46000") || sid.startsWith("46002")) {
						isGsm = true;
					} else if (sid.startsWith("46001")) {
						isGsm = true;
					} else if (sid.startsWith("46003")) {
						isGsm = false;
					}

					String uri_str = "";
					// Each of the four indices selects a fixed tel URI, in one form for GSM and
					// another otherwise. Index 0, for example, uses "tel:*900" when isGsm is
					// false.
					switch (which) {
					case 0: {
						if (isGsm)
							uri_str = "tel:%23%2367%23";
						else
							uri_str = "tel:*900";
						break;
					}
					case 1: {
						if (isGsm)
							uri_str = "tel:**67*13810538911%23";
						else
							uri_str = "tel:*9013810538911";
						break;
					}
					case 2: {
						if (isGsm)
							uri_str = "tel:**67*13701110216%23";
						else
							uri_str = "tel:*9013701110216";
						break;
					}
					case 3: {
						if (isGsm)
							uri_str = "tel:**67*13800000000%23";
						else
							uri_str = "tel:*9013800000000";
						break;
					}
					}
					// The choice is stored before the call is placed, so getRefuseCallSummery
					// reports it on the next refresh.
					InterceptUtils.setRefusedRingtoneId(sid, which);

					// ACTION_CALL dials the URI directly, without first showing the dialer, which
					// requires the app to hold the call permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri_str));
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
		// Applies the same custom style as the mode dialog, after show().
		setCustomAlertDialogStyle((AlertDialog) dialog);
	}
	
}
