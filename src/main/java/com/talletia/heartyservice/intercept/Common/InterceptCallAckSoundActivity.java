/*
 * Shows a settings list of four refused-call modes with single choice. Picking a row stores its
 * index for the current subscriber ID through InterceptUtils, then starts a call to the dial
 * string for that row. onCreate builds the rows, then the adapter, and onResume or a failed
 * selection re-marks the row from the stored index.
 */
package com.talletia.heartyservice.intercept.Common;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;

import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
public class InterceptCallAckSoundActivity extends ZTEMiFavorActivity {
	private Context  mContext;
	private static final  String TAG = "InterceptCallAckSoundActivity";
	private  ListView mItemListView;	
	private  ArrayList<CallAckSoundEntity> mListData = new ArrayList<CallAckSoundEntity>();
	private  InterceptCallAckSoundAdapter mInterceptCallAckSoundAdapter;
	/**
	 * Index read from InterceptUtils for the current subscriber ID; refreshAckSoundModeList maps
	 * it to the ticked row.
	 */
	private int mAckSoundMode;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intercept_setting_select_item_view);
		mContext = InterceptCallAckSoundActivity.this;
		initActionBar();
		// Must run before showItemView, because the adapter wraps mListData.
		setListData();
		showItemView();
	}
	 @Override  
	protected void onResume() {
		super.onResume();
		// Runs after onCreate, so the adapter exists; the ticked row is re-read from storage each
		// time the screen returns.
		refreshAckSoundModeList();
	}


	public void initActionBar() {
    	ActionBar mActionBar  =  getActionBar();
    	mActionBar.setDisplayShowTitleEnabled(true);
    	mActionBar.setTitle(getResources().getString(R.string.refusecall_mode_1)+
    			getResources().getString(R.string.refusecall_mode_2));
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
    }
    
  //item列表显示效果
    private void showItemView(){
    	mItemListView =  (ListView)findViewById(R.id.setting_item_listView);
    	mInterceptCallAckSoundAdapter = new InterceptCallAckSoundAdapter(mContext,mListData);
    	mItemListView.setAdapter(mInterceptCallAckSoundAdapter);
		// Only loads the stored index; the row itself is ticked in onResume.
		refreshAckSoundModeNum();
    	mItemListView.setItemsCanFocus(false);
    	mItemListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	mItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		// 点击列表保存用户设定
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			 // Tapping the row that is already ticked does nothing; otherwise every row is
    			 // cleared before the new one is ticked and applied.
    			 if(!mListData.get(position).isSelected()) {
    	        	for(int i=0;i<mListData.size();i++){
    	        		mListData.get(i).select(false);
    	        	}
    	        	mListData.get(position).select(true);
    	            singleClickedHander(mContext,position);
    	            mInterceptCallAckSoundAdapter.setData(mListData);
    	            mInterceptCallAckSoundAdapter.notifyDataSetChanged();
    	        }
    		}
    	});
    }
   
    public void singleClickedHander(Context context, int clickedIndex){
		//保存设置
    	try{
    		TelephonyManager mTm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
    			// A null subscriber ID becomes empty so the prefix checks cannot throw.
    			String sid = mTm.getSubscriberId();//获取IMSI
		        if (sid == null)
		        	sid = "";    			

    	    String uri_str = "";
    	    boolean isGSM = true;

    	    // Only the 46003 prefix switches to the second set of dial strings; every other or
    	    // empty ID keeps isGSM true.
    	    if (sid.startsWith("46000") || sid.startsWith("46002")) {	// Chinamobile
    	    	isGSM = true;
    	    } else if (sid.startsWith("46001")) {	// Chinaunicom
    	    	isGSM = true;
    	    } else if (sid.startsWith("46003")) {	// Chinatelecom
    	    	isGSM = false;
    	    }
    	    // The position gives both the dial string and the stored index; positions outside 0–3
    	    // leave uri_str empty.
    	    switch (clickedIndex) {
    	     case 0 : 
    	    	 if(isGSM){
    	    		 uri_str = "tel:%23%2367%23";
    	    	 }else{
    	    		 uri_str = "tel:*900";
    	    	 }
    	    	 break;
    	     case 1: 
    	    	 if(isGSM){
    	    		 uri_str = "tel:**67*13810538911%23";
    	    	 }else{
    	    		 uri_str = "tel:*9013810538911";
    	    	 }
    	    	 break;
    	     case 2: 
    	    	 if(isGSM){
    	    		 uri_str = "tel:**67*13701110216%23";
    	    	 }else{
    	    		 uri_str = "tel:*9013701110216";
    	    	 }
    	    	 break;
    	     case 3 : 
    	    	 if(isGSM){
    	    		 uri_str = "tel:**67*13800000000%23";
    	    	 }else{
    	    		 uri_str = "tel:*9013800000000";
    	    	 }
    	    	 break;
    	    } 
    	    // The mode is saved before the call starts, so it is kept even if startActivity fails.
    	    // Any exception in this method is logged, the list is reset to the stored mode and the user is told.
    	    InterceptUtils.setRefusedRingtoneId(sid,clickedIndex);
    	    	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri_str));
    	    startActivity(intent);    		
    	} catch (Exception e) {
    		Log.e(TAG, "singleClickedHander failed", e);
    		refreshAckSoundModeList();
    		Toast.makeText(mContext, R.string.refusecall_mode_set_failed, Toast.LENGTH_SHORT).show();
    	}
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
        	onBackPressed();
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
	}
	
	//item设置列表
    private void setListData(){
    	// Array order fixes indices 0–3, which must match the cases in singleClickedHander and
    	// refreshAckSoundModeList.
    	String[] mItems = 
    		{
    			mContext.getString(R.string.refusedmode1),
    			mContext.getString(R.string.refusedmode2),
    			mContext.getString(R.string.refusedmode3),
    			mContext.getString(R.string.refusedmode4),
    		};
	    for (String smItem : mItems)
	    {	
	    	CallAckSoundEntity mcase = new CallAckSoundEntity();
	    	mcase.setTitleText(smItem);
	    	mcase.select(false);
	    	mListData.add(mcase);
	    }
    }
    
    public void refreshAckSoundModeNum(){
    	TelephonyManager mTm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String sid = mTm.getSubscriberId();//获取IMSI
        if (sid == null)
        	sid = "";
    	mAckSoundMode = InterceptUtils.getRefusedRingtoneId(sid);
    	Log.d(TAG, "mAckSoundMode ="+mAckSoundMode);
    }
    
    private void refreshAckSoundModeList(){
    	int num = mListData.size();
		// Acts only once all four rows exist. Stored values outside 0–3 tick row 0; for example, 7
		// → row 0.
		if(num==4){
			refreshAckSoundModeNum();
			for(int i=0;i<num;i++)
	        	mListData.get(i).select(false);
			switch(mAckSoundMode){
			case 0:
				mListData.get(0).select(true);
				break;
			case 1:
				mListData.get(1).select(true);
				break;
			case 2:
				mListData.get(2).select(true);
				break;
			case 3:
				mListData.get(3).select(true);
				break;
            default:
            	mListData.get(0).select(true);
				break;
			}
			// The list keeps the same data object, so a notify is enough to redraw the checks.
			mInterceptCallAckSoundAdapter.notifyDataSetChanged();
		}
    }
    
}
