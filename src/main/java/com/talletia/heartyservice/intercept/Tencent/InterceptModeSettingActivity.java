/*
 * Presents five filter-mode entries as a single-choice list and saves the chosen mode through the
 * ConfigDao singleton. onCreate builds the entries in a fixed order, marks the one that matches
 * the stored mode, and binds them to an InterceptModeAdapter. onResume re-reads the stored mode so
 * the marked entry follows ConfigDao. A click clears every entry's radio flag, sets the tapped
 * one, writes its mode type back to ConfigDao and passes it to
 * ZTEInterceptSettingFragment.checkWhiteList.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class InterceptModeSettingActivity extends ZTEMiFavorActivity{

	private static final String TAG = "InterceptModeSettingActivity";
	
	/**
	 * Mode values compared against ConfigDao.getFilterMod(); 3 has no entry, so a stored 3 (or any
	 * other unlisted value) falls to the default branches and leaves no radio selected.
	 */
	private final int STANDARD_MOD = 0;
	private final int BLACKLIST_MOD = 1;
	private final int WHITELIST_MOD = 2;
	private final int ONLY_CONTACT_MOD = 4;
	private final int ONLY_DISABLE_MOD = 5;

	/**
	 * Order matters: refreshModeList reads entries back by index 0 to 4 in the order setListData
	 * adds them.
	 */
	private ArrayList<InterceptModeListDataEntity> mListData = new ArrayList<InterceptModeListDataEntity>();
	
	private InterceptModeAdapter mInterceptModeAdapter;
	
	/**
	 * Last mode read from ConfigDao; it is only used to choose which entry to mark.
	 */
	private int mFilterMode = 0;
	
	private Context mContext;
	
	/**
	 * mContext must be set before setListData, which reads strings through it, and setListData
	 * must run before showItemView so the adapter is built over the filled list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intercept_setting_select_item_view);
		mContext = this;
		initActionBar();
		setListData();
		showItemView();
	}
	
	/**
	 * Runs after onCreate, so the adapter used by refreshModeList already exists here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshModeList();
	}
	
	public void initActionBar(){
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled (true);
        actionBar.setTitle(getResources().getString(R.string.intercept_mode));
        // The two-argument form changes only the bits in the mask, so the home-as-up and
        // show-title flags are each turned on without clearing the other.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
        if(this.getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
            HeartyServiceApp app = (HeartyServiceApp)getApplication();
            int color = ThemeUtils.getCurrentColorId(app);
            // A result of -1 means no theme colour, so the fixed green is used instead; either way
            // the chosen id is stored in currentColorId, a field of the base class.
            if(color != -1){
                actionBar.setBackgroundDrawable(getResources().getDrawable(color));
                currentColorId = color;
            }else{
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green_mf_3_0));
                currentColorId = R.color.green_mf_3_0;
            }
        }
	}
	
    @SuppressWarnings("deprecation")
    private void showItemView() {
        ListView mItemListView = (ListView)findViewById(R.id.setting_item_listView);
        mInterceptModeAdapter = new InterceptModeAdapter(mContext, mListData);
        mItemListView.setAdapter(mInterceptModeAdapter);
        mItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position is the index into mListData, since the adapter was built from that
				// list.
				Log.d(TAG,"test debug onItemClick 0001-- position ="+ position);
				// A non-clickable entry detaches the adapter and closes the screen without
				// changing the stored mode. setListData marks all five entries clickable, so with
				// this data every tap takes the other branch.
				if(!mListData.get(position).getIsClickable()){
					
					mItemListView.setAdapter(null);
					finish();
				}else{
					// Clearing every flag first keeps exactly one entry selected, which gives the
					// list its single-choice behaviour.
					for(int i= 0;i<mListData.size();i++){
						mListData.get(i).setRadioBtnIsSelected(false);
					}
					mListData.get(position).setRadioBtnIsSelected(true);
					// The mode is saved before the list is redrawn. For example, tapping position
					// 3 stores 4 (ONLY_CONTACT_MOD).
					ConfigDao.getInstance().setFilterMod(mListData.get(position).getInterceptModeType());
					mInterceptModeAdapter.setData(mListData);
					mInterceptModeAdapter.notifyDataSetChanged();
					// Called last, with the same mode type that was just saved.
					ZTEInterceptSettingFragment.checkWhiteList(mContext,mListData.get(position).getInterceptModeType());
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the up arrow enabled in initActionBar; it behaves like Back and is
		// reported as handled. Other items go to the base class.
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Builds the five entries in the order standard, blacklist, whitelist, contact-only, disable.
	 * Every entry starts unselected, clickable and without a divider; then the one that matches
	 * the stored mode is selected.
	 */
	private void setListData() {
		InterceptModeListDataEntity standardAdapterEntity = new InterceptModeListDataEntity();
		standardAdapterEntity.setTitle(mContext.getString(R.string.setting_standard_mod));
		standardAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_standar));
		standardAdapterEntity.setRadioBtnIsSelected(false);
		standardAdapterEntity.setIsOnlyTitle(false);
		standardAdapterEntity.setIsClickable(true);
		standardAdapterEntity.setInterceptModeType(STANDARD_MOD);
		standardAdapterEntity.setShowDivider(false);
		mListData.add(standardAdapterEntity);
		
		InterceptModeListDataEntity blackListAdapterEntity = new InterceptModeListDataEntity();
		blackListAdapterEntity.setTitle(mContext.getString(R.string.setting_block_blacklist_only));
		blackListAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_onlyblack));
		blackListAdapterEntity.setRadioBtnIsSelected(false);
		blackListAdapterEntity.setIsOnlyTitle(false);
		blackListAdapterEntity.setIsClickable(true);
		blackListAdapterEntity.setShowDivider(false);
		blackListAdapterEntity.setInterceptModeType(BLACKLIST_MOD);
		mListData.add(blackListAdapterEntity);
		
		InterceptModeListDataEntity whiteListAdapterEntity = new InterceptModeListDataEntity();
		whiteListAdapterEntity.setTitle(mContext.getString(R.string.setting_accept_white_only));
		whiteListAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_onlywhite));
		whiteListAdapterEntity.setRadioBtnIsSelected(false);
		whiteListAdapterEntity.setIsOnlyTitle(false);
		whiteListAdapterEntity.setIsClickable(true);
		whiteListAdapterEntity.setShowDivider(false);
		whiteListAdapterEntity.setInterceptModeType(WHITELIST_MOD);
		mListData.add(whiteListAdapterEntity);
		
		InterceptModeListDataEntity contactOnlyAdapterEntity = new InterceptModeListDataEntity();
		contactOnlyAdapterEntity.setTitle(getString(R.string.setting_accept_contact_only));
		contactOnlyAdapterEntity.setSummary(getString(R.string.summary_of_filter_mode_onlycontact));
		contactOnlyAdapterEntity.setRadioBtnIsSelected(false);
		contactOnlyAdapterEntity.setIsOnlyTitle(false);
		contactOnlyAdapterEntity.setIsClickable(true);
		contactOnlyAdapterEntity.setInterceptModeType(ONLY_CONTACT_MOD);
		contactOnlyAdapterEntity.setShowDivider(false);
		mListData.add(contactOnlyAdapterEntity);

		InterceptModeListDataEntity disableAdapterEntity = new InterceptModeListDataEntity();
		disableAdapterEntity.setTitle(mContext.getString(R.string.setting_disable_mode));
		disableAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_disable));
		disableAdapterEntity.setRadioBtnIsSelected(false);
		disableAdapterEntity.setIsOnlyTitle(false);
		disableAdapterEntity.setIsClickable(true);
		disableAdapterEntity.setInterceptModeType(ONLY_DISABLE_MOD);
		disableAdapterEntity.setShowDivider(false);
		mListData.add(disableAdapterEntity);
		
		// every item except the last one is marked clickable
		int listsz = mListData.size() -1;
		for(int j= 0;j<listsz;j++){
			mListData.get(j).setIsClickable(true);
		}
		// If the stored mode matches no case, every entry stays unselected.
		mFilterMode = ConfigDao.getInstance().getFilterMod();
		switch (mFilterMode) {
		case STANDARD_MOD:
			standardAdapterEntity.setRadioBtnIsSelected(true);
			break;
		case BLACKLIST_MOD:
			blackListAdapterEntity.setRadioBtnIsSelected(true);
			break;
		case WHITELIST_MOD:
			whiteListAdapterEntity.setRadioBtnIsSelected(true);
			break;
		case ONLY_CONTACT_MOD:
			contactOnlyAdapterEntity.setRadioBtnIsSelected(true);
			break;
		case ONLY_DISABLE_MOD:
			disableAdapterEntity.setRadioBtnIsSelected(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Re-syncs the radio flags with ConfigDao each time the screen resumes. The size check guards
	 * the fixed index-to-mode mapping set up in setListData. For example, a stored mode of 2
	 * selects index 2 (whitelist) and clears the other four.
	 */
	private void refreshModeList(){
		if(mListData.size() == 5){
			mFilterMode = ConfigDao.getInstance().getFilterMod();
			InterceptModeListDataEntity standardAdapterEntity = mListData.get(0);
			InterceptModeListDataEntity blackListAdapterEntity = mListData.get(1);
			InterceptModeListDataEntity whiteListAdapterEntity = mListData.get(2);
			InterceptModeListDataEntity contactOnlyAdapterEntity = mListData.get(3);
			InterceptModeListDataEntity disableAdapterEntity = mListData.get(4);
			
			// All flags are cleared before one is set, so a selection left over from an earlier
			// mode does not remain.
			standardAdapterEntity.setRadioBtnIsSelected(false);
			blackListAdapterEntity.setRadioBtnIsSelected(false);
			whiteListAdapterEntity.setRadioBtnIsSelected(false);
			contactOnlyAdapterEntity.setRadioBtnIsSelected(false);
			disableAdapterEntity.setRadioBtnIsSelected(false);
			
			switch (mFilterMode) {
			case STANDARD_MOD:
				standardAdapterEntity.setRadioBtnIsSelected(true);
				break;
			case BLACKLIST_MOD:
				blackListAdapterEntity.setRadioBtnIsSelected(true);
				break;
			case WHITELIST_MOD:
				whiteListAdapterEntity.setRadioBtnIsSelected(true);
				break;
			case ONLY_CONTACT_MOD:
				contactOnlyAdapterEntity.setRadioBtnIsSelected(true);
				break;
			case ONLY_DISABLE_MOD:
				disableAdapterEntity.setRadioBtnIsSelected(true);
				break;
			default:
				break;
			}
			
			// Only the adapter is refreshed here. Nothing is written back to ConfigDao, and
			// checkWhiteList is not called.
			mInterceptModeAdapter.notifyDataSetChanged();
		}
	}
}
