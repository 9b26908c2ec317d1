/*
 * Shows the call-interception settings screen: the sizes of the black and white lists with buttons
 * that open the list editor, plus a function list. The function list's rows show the current
 * filter mode, the night do-not-disturb window, an optional refuse-call sound, and two switches
 * for anonymous-call interception and notification display. onCreate builds the mode entries and
 * the function rows from ConfigDao and the "powermanager" preferences. Each onResume then queues a
 * one-shot idle task that re-reads the counts and updates the existing rows in place. Row clicks
 * open other settings screens, and switch changes come back from the adapter through
 * onSwitchCheckedChanged.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.intercept.Common.InterceptCallAckSoundActivity;
import com.talletia.heartyservice.intercept.Common.InterceptFunAdapter;
import com.talletia.heartyservice.intercept.Common.InterceptFuncListDataEntity;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.power.SwitchTools;
import com.talletia.heartyservice.setting.AtNightDoNotDisturbSetting;

import java.util.ArrayList;

import pelmelix.common.module.aresengine.IKeyWordDao;

/**
 * Implements the adapter's switch callback so that toggles in the function list reach
 * onSwitchCheckedChanged, which acts on the row's item type rather than its position.
 */
public class ZTEInterceptSettingActivity extends AbstractHeartyActivity implements InterceptFunAdapter.OnSwithCheckedChangeListener{
    private static final String TAG = "ZTEInterceptSettingActivity";
    
    /**
     * Holds this activity; it is set first in onCreate because setListData and the DAO setup read
     * strings and resources through it.
     */
    private Context mContext = null;
    
    private Button mWhiteListBtn = null;
    private TextView mWhiteListNum = null;
    private Button mBlackListBtn = null;
    private TextView mBlackListNum = null;
    
    private IKeyWordDao mKeyWordDao = null;  
    
    private ContactDao mBlackContactDao = null;
    private ContactDao mWhiteContactDao = null;
    
    /**
     * Five intercept-mode entries in a fixed order: standard, black list only, white list only,
     * contacts only, disabled. refreshModeList depends on both this count and this order.
     */
    private ArrayList< InterceptModeListDataEntity > mListData = new ArrayList< InterceptModeListDataEntity >();
    private InterceptModeAdapter mInterceptModeAdapter = null;
    
    /**
     * Last filter mode read from ConfigDao. Every read site fetches it again before using it, so
     * it is only a cache of the stored value.
     */
    private int mFilterMode = 0;
    
    /**
     * Rows of the function list; an index here is the ListView position passed to the item-click
     * and switch callbacks.
     */
    private ArrayList< InterceptFuncListDataEntity > mInterceptFunListData = new ArrayList< InterceptFuncListDataEntity >();
    private InterceptFunAdapter mInterceptFunAdapter = null;
    private ListView mInterceptFunListView = null;
    
    /**
     * Passed under the LISTTYPE key to ZTEBlackWhiteListActivity to pick the list it edits: 0 for
     * the black list, 1 for the white list.
     */
    public static int BACLKLISTTYPE = 0;
    public static int WHILTLISTTYPE = 1;
    public static String LISTTYPE = "list_type";
    
    
    /**
     * Item types tag each function row so handlers find a row by its meaning. Positions cannot be
     * used, because they shift by one when the refuse-call row is left out.
     */
    private static final int INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT = 0;
    private static final int INTERCEPT_FUNC_ITEM_TYPE_DISTURB = 1;
    private static final int INTERCEPT_FUNC_ITEM_TYPE_REFUSE_CALL = 2;
    private static final int INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_ANONYMOUS_CALL = 3;
    private static final int INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_SHOW_IN_NOTIFY = 4;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        // Must come before setListData, which calls mContext.getString and would otherwise
        // dereference null.
        mContext = this;
        
        // Built before setContentView because it needs only string resources, not views.
        setListData();
        
        mKeyWordDao = KeyWordDao.getInstance(mContext); 
        
        // Both list DAOs must exist before initLayout, which reads their counts straight away.
        mBlackContactDao = DaoCreator.createBlackListDao();
        mWhiteContactDao = DaoCreator.createWhiteListDao();
        
        // initLayout looks its views up with findViewById, so the layout has to be set before it
        // runs.
        setContentView(R.layout.intercept_setting);
        
        initActionBar(getString(R.string.blocked_setting), null);
        initLayout();
    }
    
    private void initLayout(){
        // Adapter over the mode entries; refreshModeList calls notifyDataSetChanged on it after
        // moving the selection.
        mInterceptModeAdapter = new InterceptModeAdapter(mContext, mListData);
        
        mWhiteListNum = (TextView) findViewById(R.id.whitelist_num_of_member);
        // Shown in parentheses, so three entries display as "(3)". The same text is rebuilt in
        // refreshData after the user returns from the list editor.
        int whitenum = mWhiteContactDao.getCount();
        mWhiteListNum.setText("(" + whitenum + ")");
        mWhiteListBtn = (Button) findViewById(R.id.imageButton_whitelist);
        mWhiteListBtn.setClickable(true);
        mWhiteListBtn.setOnClickListener(new View.OnClickListener() {       
            @Override
            public void onClick(View v) {
                // Both buttons launch the same editor activity and differ only in the LISTTYPE
                // extra.
                Intent intent = new Intent();
                intent.putExtra(LISTTYPE, WHILTLISTTYPE);
                intent.setClass(mContext,ZTEBlackWhiteListActivity.class);
                mContext.startActivity(intent);
            }
        });
        
        mBlackListNum = (TextView) findViewById(R.id.blacklist_num_of_member);
        int blacknum = mBlackContactDao.getCount();
        mBlackListNum.setText("(" + blacknum + ")");
        
        mBlackListBtn = (Button) findViewById(R.id.imageButton_blacklist);
        mBlackListBtn.setClickable(true);
        mBlackListBtn.setOnClickListener(new View.OnClickListener() {       
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(LISTTYPE, BACLKLISTTYPE);
                intent.setClass(mContext,ZTEBlackWhiteListActivity.class);
                mContext.startActivity(intent);
            }
        });
        
        // Builds the function rows and creates mInterceptFunAdapter. refreshFuncList later
        // dereferences that adapter, so it must be set up here in onCreate.
        initInterceptFuncListView();
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        // The refresh runs once the main thread's message queue has nothing pending, not inside
        // onResume itself. A new Idler is added on every resume, so each return to this screen
        // re-reads the counts and row states, for example after closing the list editor or a
        // settings screen.
        Looper.myQueue().addIdleHandler(new Idler());
    }
    
    private final class Idler implements MessageQueue.IdleHandler{
        @Override
        public final boolean queueIdle(){
            refreshData();
            // Returning false removes the handler after this single run. Returning true would call
            // refreshData again at every later idle moment.
            return false;
        }
    }
    
    /**
     * Refreshes in three steps: the list counts, the radio selection of the mode entries, and the
     * summaries and switches of the function rows.
     */
    private void refreshData()
    {
        // update black/white list counts
        int blacknum = mBlackContactDao.getCount();
        mBlackListNum.setText("(" + blacknum + ")");
        
        int whitenum = mWhiteContactDao.getCount();
        mWhiteListNum.setText("(" + whitenum + ")");
        
        refreshModeList();
        refreshFuncList();
    }
    
    private void refreshModeList()
    {
        // Guards on the five entries that setListData creates; indices 0 to 4 below assume that
        // order.
        if (mListData.size() == 5)
        {
            mFilterMode = ConfigDao.getInstance().getFilterMod();
            
            InterceptModeListDataEntity standardAdapterEntity = mListData.get(0);
            InterceptModeListDataEntity blackListAdapterEntity = mListData.get(1);
            InterceptModeListDataEntity whiteListAdapterEntity = mListData.get(2);
            InterceptModeListDataEntity contactOnlyAdapterEntity = mListData.get(3);
            InterceptModeListDataEntity disableAdapterEntity = mListData.get(4);
            
            // Clears every radio button first so at most one ends up selected. An unknown stored
            // mode, such as 3, leaves all five unselected.
            standardAdapterEntity.setRadioBtnIsSelected(false);
            blackListAdapterEntity.setRadioBtnIsSelected(false);
            whiteListAdapterEntity.setRadioBtnIsSelected(false);
            contactOnlyAdapterEntity.setRadioBtnIsSelected(false);
            disableAdapterEntity.setRadioBtnIsSelected(false);
            
            // The mode codes skip 3. Code 4 selects the contacts-only entry at index 3 and code 5
            // the disabled entry at index 4, matching the types set in setListData.
            switch(mFilterMode)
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
            
            mInterceptModeAdapter.notifyDataSetChanged();        
        }
    }
    
    /**
     * Creates the five mode entries and tags each with its mode code (0, 1, 2, 4 or 5), then marks
     * the stored mode as selected.
     */
    private void setListData()
    {
        //Setup standard intercept mode
        InterceptModeListDataEntity standardAdapterEntity = new InterceptModeListDataEntity();
        
        standardAdapterEntity.setTitle(mContext.getString(R.string.setting_standard_mod));
        standardAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_standar));
        standardAdapterEntity.setRadioBtnIsSelected(false);
        standardAdapterEntity.setIsOnlyTitle(false);
        standardAdapterEntity.setIsClickable(true);
        standardAdapterEntity.setInterceptModeType(0);
        standardAdapterEntity.setShowDivider(false);
        mListData.add(standardAdapterEntity);
        
        //Setup only black list intercept mode
        InterceptModeListDataEntity blackListAdapterEntity = new InterceptModeListDataEntity();
        
        blackListAdapterEntity.setTitle(mContext.getString(R.string.setting_block_blacklist_only));
        blackListAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_onlyblack));
        blackListAdapterEntity.setRadioBtnIsSelected(false);
        blackListAdapterEntity.setIsOnlyTitle(false);
        blackListAdapterEntity.setIsClickable(true);
        blackListAdapterEntity.setShowDivider(false);
        blackListAdapterEntity.setInterceptModeType(1);
        mListData.add(blackListAdapterEntity);
        
        //Setup only white list intercept mode
        InterceptModeListDataEntity whiteListAdapterEntity = new InterceptModeListDataEntity();
        
        whiteListAdapterEntity.setTitle(mContext.getString(R.string.setting_accept_white_only));
        whiteListAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_onlywhite));
        whiteListAdapterEntity.setRadioBtnIsSelected(false);
        whiteListAdapterEntity.setIsOnlyTitle(false);
        whiteListAdapterEntity.setIsClickable(true);
        whiteListAdapterEntity.setShowDivider(false);
        whiteListAdapterEntity.setInterceptModeType(2);
        mListData.add(whiteListAdapterEntity);
        
        //Setup user contact only intercept mode
        InterceptModeListDataEntity contactOnlyAdapterEntity = new InterceptModeListDataEntity();
        
        contactOnlyAdapterEntity.setTitle(getString(R.string.setting_accept_contact_only));
        contactOnlyAdapterEntity.setSummary(getString(R.string.summary_of_filter_mode_onlycontact));
        contactOnlyAdapterEntity.setRadioBtnIsSelected(false);
        contactOnlyAdapterEntity.setIsOnlyTitle(false);
        contactOnlyAdapterEntity.setIsClickable(true);
        contactOnlyAdapterEntity.setInterceptModeType(4);
        contactOnlyAdapterEntity.setShowDivider(false);
        mListData.add(contactOnlyAdapterEntity);
        
        //Setup disable intercept mode
        InterceptModeListDataEntity disableAdapterEntity = new InterceptModeListDataEntity();
        
        disableAdapterEntity.setTitle(mContext.getString(R.string.setting_disable_mode));
        disableAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_disable));
        disableAdapterEntity.setRadioBtnIsSelected(false);
        disableAdapterEntity.setIsOnlyTitle(false);
        disableAdapterEntity.setIsClickable(true);
        disableAdapterEntity.setInterceptModeType(5);
        disableAdapterEntity.setShowDivider(false);
        mListData.add(disableAdapterEntity);
        
        for (int i = 0 ; i < mListData.size() - 1 ; i++)
        {
            mListData.get(i).setIsClickable(true);
        }
        
        // Same code-to-entry mapping as refreshModeList, applied at creation so the stored mode is
        // selected from the start; a stored 2, for example, selects the white-list-only entry.
        mFilterMode = ConfigDao.getInstance().getFilterMod();
        switch(mFilterMode){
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
     * Builds the function rows in display order: intercept mode, night disturb, the optional
     * refuse call, anonymous call, and show in notification.
     */
    private void setFuncListData()
    {
        // Cleared first so a second call rebuilds the rows instead of appending duplicates.
        mInterceptFunListData.clear();
        
        //currrent intercept mode
        InterceptFuncListDataEntity interceptAdapterEntity = new InterceptFuncListDataEntity();
        interceptAdapterEntity.setIcon(mContext.getResources().getDrawable(R.drawable.ic_intercept));
        interceptAdapterEntity.setTitle(mContext.getString(R.string.intercept_mode));
        // getCurrentInterceptSummery reads ConfigDao and, as a side effect, updates mFilterMode.
        interceptAdapterEntity.setSummary(getCurrentInterceptSummery());
        interceptAdapterEntity.setShowSwitch(false);
        interceptAdapterEntity.setSwitchCheaked(false);
        interceptAdapterEntity.setShowDivider(false);
        interceptAdapterEntity.setItemType(INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT);
        mInterceptFunListData.add(interceptAdapterEntity);
        
        //night disturb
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
        
        //refuse call mode
        if (XmlParseUtils.isRefuseCallModeEnable())
        {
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
        
        //intercept anonymous call 
        InterceptFuncListDataEntity interceptAnonymousCallAdapterEntity = new InterceptFuncListDataEntity();
        interceptAnonymousCallAdapterEntity.setIcon(mContext.getResources().getDrawable(R.drawable.ic_hide));
        interceptAnonymousCallAdapterEntity.setTitle(mContext.getString(R.string.intercepte_anonymous_call));
        // Only this row and the notify row show a switch; both take their checked state straight
        // from ConfigDao.
        interceptAnonymousCallAdapterEntity.setShowSwitch(true);
        interceptAnonymousCallAdapterEntity.setSwitchCheaked(ConfigDao.getInstance().getAnonymousIntercepteType());
        interceptAnonymousCallAdapterEntity.setShowDivider(false);
        interceptAnonymousCallAdapterEntity.setItemType(INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_ANONYMOUS_CALL);
        mInterceptFunListData.add(interceptAnonymousCallAdapterEntity);

        
        //intercept show in notify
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
     * Updates the existing row objects in place rather than rebuilding them, so the adapter keeps
     * pointing at the same list.
     */
    private void refreshFuncList()
    {
        Log.d(TAG, "test debug onItemClick refreshFuncList is called ");
        // An empty list is skipped entirely, including the adapter notification.
        if (mInterceptFunListData.size() > 0)
        {
            for(InterceptFuncListDataEntity dataEntity : mInterceptFunListData)
            {
                if (dataEntity != null)
                {
                    switch(dataEntity.getItemType())
                    {
                        case INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT:
                            //1 blocked mode 
                            dataEntity.setSummary(getCurrentInterceptSummery());
                            break;
                            
                        case INTERCEPT_FUNC_ITEM_TYPE_DISTURB:
                            //2 night disturb
                            dataEntity.setSummary(getNightDisturbSummery());
                            // The disturb row's switch is hidden, yet its checked flag is still
                            // kept in step with the do_not_disturb_switch preference.
                            dataEntity.setSwitchCheaked(isNightDisturbSwitchChecked());
                            break;
                        
                        case INTERCEPT_FUNC_ITEM_TYPE_REFUSE_CALL:
                            //3 refuse call
                            dataEntity.setSummary(getRefuseCallSummery());
                            break;
                            
                        case INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_ANONYMOUS_CALL:
                            //4 intercept anonymous
                            dataEntity.setSwitchCheaked(ConfigDao.getInstance().getAnonymousIntercepteType());
                            break;
                        
                        case INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT_SHOW_IN_NOTIFY:
                            //5 intercept show in notify
                            dataEntity.setSwitchCheaked(ConfigDao.getInstance().getShowInNotify());
                            break;
                            
                        default:
                            break;
                    }
                }
            }
            
            // Safe from null here only because onCreate created the adapter before onResume could
            // queue the idle refresh.
            mInterceptFunAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Returns the label of the stored filter mode, using the same 0, 1, 2, 4, 5 mapping as the
     * mode list.
     */
    private String getCurrentInterceptSummery()
    {
        String summery = "";
        // Also refreshes mFilterMode as a side effect. An unmapped code such as 3 falls to default
        // and returns an empty string.
        mFilterMode = ConfigDao.getInstance().getFilterMod();
        switch(mFilterMode)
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
    
    /**
     * Builds the night window text from the "powermanager" preferences: start time, four dashes,
     * end time, then an underscore and the group the setting applies to.
     */
    private String getNightDisturbSummery()
    {
        SharedPreferences sp = mContext.getSharedPreferences("powermanager", Context.MODE_PRIVATE);
        // When nothing is stored, the defaults give a window from 23:00 to 7:00.
        int startHour = sp.getInt("at_night_do_not_disturb_from_hour", 23);
        int startMinute = sp.getInt("at_night_do_not_disturb_from_minute", 0);
        int toHour = sp.getInt("at_night_do_not_disturb_to_hour", 7);
        int toMinute = sp.getInt("at_night_do_not_disturb_to_minute", 0);
        String funit;
        String tunit;
        int tempshour;
        int tempthour;
        String summery;
        // Follows the device clock setting. In 24-hour mode the stored hour and minute go straight
        // into the smart_time_button format.
        if(DateFormat.is24HourFormat(mContext)){
        	summery = getResources().getString(R.string.smart_time_button, Integer.valueOf(startHour), Integer.valueOf(startMinute));
			summery += "----";
			summery += getResources().getString(R.string.smart_time_button, Integer.valueOf(toHour), Integer.valueOf(toMinute));
        }else{
        	String  am = getResources().getString(R.string.am_unit);
            String  pm = getResources().getString(R.string.pm_unit);
            // Hours 12 to 23 take the pm label and hours 0 to 11 the am label.
            if(startHour >= 12){
            	funit = pm; 
            }else{
            	funit = am;
            }
            // Maps 0–23 to 1–12: 0 gives (11 % 12) + 1 = 12, 12 gives 12, and 23 gives (34 % 12) +
            // 1 = 11 with pm. The default end hour 7 stays 7 with am.
            tempshour = (startHour + 11) % 12 + 1;
            if(toHour >= 12){
            	tunit = pm;
            }else{
            	tunit = am;
            }
            tempthour = (toHour + 11) % 12 + 1;
        	summery = getResources().getString(R.string.smart_time_button_12, Integer.valueOf(tempshour), Integer.valueOf(startMinute),funit);
			summery += "----";
			summery += getResources().getString(R.string.smart_time_button_12, Integer.valueOf(tempthour), Integer.valueOf(toMinute),tunit);
        }
        // A stored 0 appends the white-list text and 1 the contact-list text. Any other value,
        // including 2 or a negative number, appends the block-all text.
        int donotdisturbsetting = sp.getInt("donotdisturbsetting", 0);
        if (donotdisturbsetting == 0) {
        	summery +="_"+ mContext.getResources().getText(R.string.setting_block_whitelist);
        } else if (donotdisturbsetting == 1) {
        	summery +="_"+ mContext.getResources().getText(R.string.setting_block_contactlist);
        } else {
        	summery +="_"+  mContext.getResources().getText(R.string.setting_block_all);
        }
        return summery;
    }
    
    /**
     * Labels the refuse-call sound stored for the current subscriber id.
     */
    private String getRefuseCallSummery()
    {
        TelephonyManager mTm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);     
        // getSubscriberId returns null when no subscriber id is available. The empty-string
        // replacement keeps the lookup key non-null.
        String sid = mTm.getSubscriberId();
        if (sid == null)
        {
            sid="";
        }
        
        String summery = "";
        // Ids 0 to 3 select one of four labels; any other id leaves the summary empty.
        switch(InterceptUtils.getRefusedRingtoneId(sid))
        {
            case 0 : 
                summery = mContext.getString(R.string.refusedmode1);
                break;
                
            case 1 : 
                summery = mContext.getString(R.string.refusedmode2);
                break;
                
            case 2 : 
                summery = mContext.getString(R.string.refusedmode3);
                break;
                
            case 3 : 
                summery = mContext.getString(R.string.refusedmode4);
                break;
                
            default:
                
                break;
        }
        
        return summery;
    }
    
    /**
     * Reads the stored switch state, falling back to SwitchTools.DEF_DoNotDisturbSwitch when it
     * was never written.
     */
    private boolean isNightDisturbSwitchChecked()
    {
        SharedPreferences sp = mContext.getSharedPreferences("powermanager", Context.MODE_PRIVATE);
        return sp.getBoolean("do_not_disturb_switch", SwitchTools.DEF_DoNotDisturbSwitch);
    }
    
    private void setNightDisturbSwitchChecked(boolean isChecked)
    {
        SharedPreferences sp = mContext.getSharedPreferences("powermanager", Context.MODE_PRIVATE);
        boolean isDoNotDisturbSwtichOn = sp.getBoolean("do_not_disturb_switch", SwitchTools.DEF_DoNotDisturbSwitch);
        // Acts only on an actual change, so a repeated event with the same state neither restarts
        // nor shuts the timer again.
        if(isChecked != isDoNotDisturbSwtichOn)
        {
            // commit writes synchronously, so the new state is stored before SwitchTools opens or
            // shuts the do-not-disturb timer.
            sp.edit().putBoolean("do_not_disturb_switch", isChecked).commit();
            SwitchTools st = new SwitchTools(mContext);
            if(isChecked)
            {
                st.OpenTimerOfDoNotDisturb();
            }
            else
            {
                st.ShutDoNotDisturb();
            }
        }
    }
    
    /**
     * Builds the rows, then attaches the adapter and click handling; the rows must exist before
     * the adapter is created over them.
     */
    private void initInterceptFuncListView()
    {
        setFuncListData();
        
        mInterceptFunAdapter = new InterceptFunAdapter(mContext, mInterceptFunListData);
        //setting listview
        mInterceptFunAdapter.addSwitchChangeListener(this);
        mInterceptFunListView = (ListView)findViewById(R.id.intercept_fun_listView);
        mInterceptFunListView.setAdapter(mInterceptFunAdapter);
        mInterceptFunListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override                                                       
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
            {
                Log.d(TAG, "test debug onItemClick 000 position ="+position);
                // The position indexes the row list directly. This holds because no header views
                // are added to this ListView here.
                InterceptFuncListDataEntity clickedDataEntity = mInterceptFunListData.get(position);
                // Only the three summary rows open other screens. The two switch rows fall to
                // default, since their changes arrive through onSwitchCheckedChanged.
                switch(clickedDataEntity.getItemType())
                {
                    case INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT:
                        Intent intent = new Intent(mContext, InterceptModeSettingActivity.class);
                        startActivity(intent);
                        break;
                    
                    case INTERCEPT_FUNC_ITEM_TYPE_DISTURB:
                        Intent i = new Intent(mContext, AtNightDoNotDisturbSetting.class);
                        startActivity(i);
                        
                        break;
                           
                    case INTERCEPT_FUNC_ITEM_TYPE_REFUSE_CALL:
                        Intent ackSoundIntent = new Intent(mContext, InterceptCallAckSoundActivity.class);
                        startActivity(ackSoundIntent);
                        break;
                           
                    default:
                        break;
                }
            }
        });
        mInterceptFunListView.setFooterDividersEnabled(false);
    }

    @Override
    public void onSwitchCheckedChanged(int positon, boolean isChecked)
    {
        // The position indexes the same row list as the click listener, and the item type decides
        // what to store. The change is saved right away, but the row's own checked flag is not
        // touched here; it is re-read from ConfigDao on the next refreshFuncList.
        InterceptFuncListDataEntity clickedDataEntity = mInterceptFunListData.get(positon);
        switch(clickedDataEntity.getItemType())
        {
            // The intercept-mode and refuse-call rows have no switch, so their cases do nothing.
            case INTERCEPT_FUNC_ITEM_TYPE_INTERCEPT:
                break;
                
            // Goes through setNightDisturbSwitchChecked, which also starts or stops the timer,
            // rather than writing the preference alone.
            case INTERCEPT_FUNC_ITEM_TYPE_DISTURB:
                setNightDisturbSwitchChecked(isChecked);
                break;
                
            case INTERCEPT_FUNC_ITEM_TYPE_REFUSE_CALL:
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

}
