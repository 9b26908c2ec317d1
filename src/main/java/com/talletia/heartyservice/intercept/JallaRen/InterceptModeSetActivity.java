/*
 * Lets the user pick one interception mode from a five-row radio list and stores the choice twice:
 * as the AntiHarassHandler scene mode and as filter_mode in the intercept_setting preferences.
 * setListData builds rows with mode types 0, 1, 2, 4 and 5 and ticks the one matching the stored
 * mode. showItemView attaches InterceptModeAdapter together with the click handler that writes a
 * new choice. onResume calls refreshModeList, which re-reads the preference and moves the tick.
 * setListData must run before showItemView, because the click handler uses the preferences that
 * setListData opens.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallaren.antispam.controller.AntiHarassHandler;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class InterceptModeSetActivity extends ZTEMiFavorActivity {
	private static final String TAG="InterceptModeSetActivity";
	private AntiHarassHandler mAntiHarassHandler;
	private Context mContext;
	private InterceptModeAdapter mInterceptModeAdapter ;
	/**
	 * Rows are kept in a fixed order: standard, blacklist, whitelist, contacts, disabled.
	 * refreshModeList reads them by index 0 to 4, so adding or reordering rows means changing both
	 * methods together.
	 */
	private ArrayList<InterceptModeListDataEntity> mListData = new ArrayList<InterceptModeListDataEntity>();
	/**
	 * Mode code last read from preferences; a stored -100 means nothing was saved yet.
	 */
	private int mFilterMode = 0;
	private SharedPreferences setting = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.intercept_setting_select_item_view); 
		 mContext =this;
		 initActionBar();
		 mAntiHarassHandler = AntiHarassHandler.getInstance(mContext);
		 setListData();
		 // Repeats the clickable marking from setListData for every row except the last; all five
		 // rows are already created clickable.
		 for (int i = 0; i < mListData.size()-1; i++) {
				mListData.get(i).setIsClickable(true);
		}
		 showItemView();
	}
	@Override
    protected void onResume() {
        super.onResume();
        refreshModeList();
    }
	
	/**
	 * Shows the intercept_mode title with an up arrow, each flag set through its own mask so
	 * neither call clears the other. When config_mifavor_3_0_enable is set, the bar takes the
	 * theme colour, or green_mf_3_0 when ThemeUtils returns -1, and currentColorId records which
	 * one was applied.
	 */
	public void initActionBar() {
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.intercept_mode));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
        if (getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
        	HeartyServiceApp app = (HeartyServiceApp)getApplication();
			int colorId = ThemeUtils.getCurrentColorId(app);
			if (colorId != -1) {
				actionBar.setBackgroundDrawable(getResources().getDrawable(colorId));
				currentColorId = colorId;
			} else {
				actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green_mf_3_0));
				currentColorId = R.color.green_mf_3_0;
			}
        }
	}
	
	private void showItemView() {
		final ListView mItemListView = (ListView) findViewById(R.id.setting_item_listView);
		mInterceptModeAdapter = new InterceptModeAdapter(mContext, mListData);
		mItemListView.setAdapter(mInterceptModeAdapter);
		mItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Log.d(TAG, "test debug onItemClick 0001-- position ="+position);
				// A row that is not clickable detaches the adapter and closes the screen instead
				// of changing the mode.
				if(!mListData.get(position).getIsClickable()){
					 mItemListView.setAdapter(null);
					 InterceptModeSetActivity.this.finish();
					return;
				}
				// Clearing every row before ticking the chosen one keeps exactly one radio
				// selected, even when the same row is tapped again.
				for (int i = 0; i < mListData.size(); i++) {
					mListData.get(i).setRadioBtnIsSelected(false);
				}
				mListData.get(position).setRadioBtnIsSelected(true);
				
				// Handler and preference receive the same code, so refreshModeList agrees with the
				// handler afterwards; commit writes the value synchronously.
				mAntiHarassHandler.setSceneMode(mListData.get(position).getInterceptModeType());
				setting.edit().putInt("filter_mode", mListData.get(position).getInterceptModeType()).commit();
				/*notify mInterceptModeAdapter to refresh selectedt mode if user reclicks mode*/
				mInterceptModeAdapter.setData(mListData);
				mInterceptModeAdapter.notifyDataSetChanged();
		      // Passes the chosen mode code on, e.g. 2 after tapping the whitelist row.
		      ZTEInterceptSettingFragment.checkWhiteList(mContext, mListData.get(position).getInterceptModeType());
			
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The up arrow enabled in initActionBar behaves like the back key.
		case android.R.id.home:
			onBackPressed();
			break;
		default: {
			result = super.onOptionsItemSelected(item);
		}
			break;
		}
		return result;
	}
	
	/**
	 * Builds the five rows, opens the preferences that the click handler later writes to, and
	 * ticks the stored mode.
	 */
	private void setListData() {
		// 启用标准模式
		InterceptModeListDataEntity standardAdapterEntity = new InterceptModeListDataEntity();
		standardAdapterEntity.setTitle(mContext.getString(R.string.setting_standard_mod));
		standardAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_standar));
		standardAdapterEntity.setRadioBtnIsSelected(false);
		standardAdapterEntity.setIsOnlyTitle(false);
		standardAdapterEntity.setIsClickable(true);
		standardAdapterEntity.setInterceptModeType(0);
		standardAdapterEntity.setShowDivider(false);
		mListData.add(standardAdapterEntity);

		// 启用黑名单
		InterceptModeListDataEntity blackListAdapterEntity = new InterceptModeListDataEntity();
		blackListAdapterEntity.setTitle(mContext.getString(R.string.setting_block_blacklist_only));
		blackListAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_onlyblack));
		blackListAdapterEntity.setRadioBtnIsSelected(false);
		blackListAdapterEntity.setIsOnlyTitle(false);
		blackListAdapterEntity.setIsClickable(true);
		blackListAdapterEntity.setShowDivider(false);
		blackListAdapterEntity.setInterceptModeType(1);
		mListData.add(blackListAdapterEntity);

		// 接收白名单，其他全部拦截
		InterceptModeListDataEntity whiteListAdapterEntity = new InterceptModeListDataEntity();
		whiteListAdapterEntity.setTitle(mContext.getString(R.string.setting_accept_white_only));
		whiteListAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_onlywhite));
		whiteListAdapterEntity.setRadioBtnIsSelected(false);
		whiteListAdapterEntity.setIsOnlyTitle(false);
		whiteListAdapterEntity.setIsClickable(true);
		whiteListAdapterEntity.setShowDivider(false);
		whiteListAdapterEntity.setInterceptModeType(2);
		mListData.add(whiteListAdapterEntity);

		// 接收联系人，其他全部拦截
		InterceptModeListDataEntity contactOnlyAdapterEntity = new InterceptModeListDataEntity();
		contactOnlyAdapterEntity.setTitle(getString(R.string.setting_accept_contact_only));
		contactOnlyAdapterEntity
				.setSummary(getString(R.string.summary_of_filter_mode_onlycontact));
		contactOnlyAdapterEntity.setRadioBtnIsSelected(false);
		contactOnlyAdapterEntity.setIsOnlyTitle(false);
		contactOnlyAdapterEntity.setIsClickable(true);
		contactOnlyAdapterEntity.setInterceptModeType(4);
		contactOnlyAdapterEntity.setShowDivider(false);
		mListData.add(contactOnlyAdapterEntity);

		// 禁用拦截
		InterceptModeListDataEntity disableAdapterEntity = new InterceptModeListDataEntity();
		disableAdapterEntity.setTitle(mContext.getString(R.string.setting_disable_mode));
		disableAdapterEntity.setSummary(mContext.getString(R.string.summary_of_filter_mode_disable));
		disableAdapterEntity.setRadioBtnIsSelected(false);
		disableAdapterEntity.setIsOnlyTitle(false);
		disableAdapterEntity.setIsClickable(true);
		disableAdapterEntity.setInterceptModeType(5);
		disableAdapterEntity.setShowDivider(false);
		mListData.add(disableAdapterEntity);

		
		 //除最后一项外全部设为可点击
		 for (int i = 0; i < mListData.size()-1; i++) {
			mListData.get(i).setIsClickable(true);
		}
		setting = mContext.getSharedPreferences("intercept_setting",MODE_PRIVATE);
		// -100 stands for no saved value. On first run the handler's current scene mode is read
		// and saved instead, so a handler mode of 1 makes later runs tick the blacklist row from
		// the preference alone.
		mFilterMode =  setting.getInt("filter_mode", -100);
		if(-100 == mFilterMode){
			mFilterMode = mAntiHarassHandler.getSceneMode();
        	setting.edit().putInt("filter_mode", mFilterMode).commit();
		}
		  // 根据配置选中情景模式
        switch (mFilterMode) {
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
	 * Runs on every resume, including the first one right after onCreate, so the adapter from
	 * showItemView already exists. The size check guards the fixed indexes below, and the sentinel
	 * handling from setListData is repeated before the tick moves.
	 */
	private void refreshModeList(){
		if(mListData.size() == 5){
    		setting = mContext.getSharedPreferences("intercept_setting",MODE_PRIVATE);
    		mFilterMode =  setting.getInt("filter_mode", -100);
    		if(-100 == mFilterMode){
    			mFilterMode = mAntiHarassHandler.getSceneMode();
            	setting.edit().putInt("filter_mode", mFilterMode).commit();
    		}
    		// 启用标准模式
    		InterceptModeListDataEntity standardAdapterEntity = mListData.get(0);
    		// 启用黑名单
    		InterceptModeListDataEntity blackListAdapterEntity = mListData.get(1);
    		// 接收白名单，其他全部拦截
    		InterceptModeListDataEntity whiteListAdapterEntity = mListData.get(2);
    		// 接收联系人，其他全部拦截
    		InterceptModeListDataEntity contactOnlyAdapterEntity = mListData.get(3);
    		// 禁用拦截
    		InterceptModeListDataEntity disableAdapterEntity = mListData.get(4);
    		
    		// All rows are cleared first, because the previous tick may belong to a different mode
    		// than the stored one.
    		standardAdapterEntity.setRadioBtnIsSelected(false);
    		blackListAdapterEntity.setRadioBtnIsSelected(false);
    		whiteListAdapterEntity.setRadioBtnIsSelected(false);
    		contactOnlyAdapterEntity.setRadioBtnIsSelected(false);
    		disableAdapterEntity.setRadioBtnIsSelected(false);
    		
    		  // 根据配置选中情景模式
            switch (mFilterMode) {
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
    		// Only the radio flags changed, so notifying the existing adapter is enough to redraw
    		// the rows.
    		mInterceptModeAdapter.notifyDataSetChanged();
    	}
    }
}
