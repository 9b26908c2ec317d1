/*
 * Receives privacy-related broadcasts and handles each one on a Handler according to its action:
 * app change events from the framework, SMS send and delivery results, password setup completion,
 * user switches and app count changes. onReceive only stores the context and intent in fields and
 * posts an empty message; handleMessage reads those fields back, so it handles whichever intent
 * was stored last. SMS results are shown as long toasts that name the contact when the number has
 * a stored name.
 */
package com.talletia.heartyservice.privacy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.AppSwitchEventsDispatcher;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class BroadcastDispatcher extends BroadcastReceiver {
    
    private static final String TAG = "PrivacyCommTag";
    
    /**
     * Action of the broadcast that re-sends app change events inside this app.
     */
    private static final String ZTE_ACTION_APP_CHANGE_INNER = "zte.intent.action.APP_CHANGE_EVENT_INNER";
    
    /*
     * 重写父类方法
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, final Intent intent) {
        intent.getAction();
        mContext = context;
        mIntent = intent;
        // The message number is 0 and handleMessage does not look at it; the stored fields carry
        // the data.
        handler.sendEmptyMessage(0);
    }
    
    
    private Context mContext;
    private Intent mIntent;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
    	/*
    	 * 重写父类方法
    	 * @see android.os.Handler#handleMessage(android.os.Message)
    	 */
    	@Override
    	public void handleMessage(Message msg) {
    	    super.handleMessage(msg);
    	    String action=mIntent.getAction();
    	    // A null or empty action is ignored.
    	    if(!StringUtils.hasText(action)){
    		  return;
    	    }
    	    // App change events are handled here only while AppSwitchEventsDispatcher reports it
    	    // cannot get the activity event service. They go to PrivacyFacade and are then re-sent
    	    // with the package extra as the inner action, limited to this app by setPackage.
    	    if(!AppSwitchEventsDispatcher.isCanGetActivityEventService() && 
    		        "zte.intent.action.APP_CHANGE_EVENT".equals(action)){
    	    	    String packageNmae= mIntent.getStringExtra("zte.intent.extra.package");
    	    		Log.d(TAG, "ZTE_ACTION_APP_CHANGE_EVENT, package="+packageNmae);
    		  PrivacyFacade.handleAppAppChangeFromFramework(mIntent);
    		  {
    			  Intent intent=new Intent(ZTE_ACTION_APP_CHANGE_INNER);
    			  intent.putExtra("zte.intent.extra.package", packageNmae);
    			  intent.setPackage("com.talletia.heartyservice");
    			  HeartyServiceApp.getContext().sendBroadcast(intent);
    		  }
    	   } else if("PRIVACY.SENT_SMS_ACTION".equals(action)){
        		  handleSmsSendResult(mContext,mIntent);  
        		  
    	    }else if("PRIVACY.DELIVERED_SMS_ACTION".equals(action)){
    		  handleSmsDeliverResult(mContext,mIntent);
    	    }else if("PRIVACY.PASSWORD_SETTING_OK".equals(action)){
    		  // A missing extra counts as false; the privacy space is set up before the app lock.
    		  boolean isUpdate = mIntent.getBooleanExtra("isUpdate", false);
    		  Log.d(TAG, "isUpdate="+isUpdate);
    		  PrivacyFacade.initPrivacySpace(isUpdate);
			  PrivacyFacade.initAppLock();
    		}else if ("zte.intent.action.USER_SWITCHED".equals(action)) {
    		    PrivacyFacade.hideAppLockVerify("switch zone");
			}else if("zte.intent.action.APP_COUNT_CHANGED".equals(action)){
				// The pkg extra is passed on as read, null included.
				PrivacyFacade.handleAppLockCountChanged(mIntent.
						getStringExtra("pkg"));
			}
    	}
    };


    /**
     * 处理短信发送结果action
     * 
     * @param context
     * @param intent
     */
    private void handleSmsSendResult(final Context context, Intent intent) {
        
        // The result code comes from whoever sent the broadcast: RESULT_OK gives the success toast
        // and any other code the failure toast.
        Log.d(TAG, "handleSmsSendResult.... code=" + getResultCode());
        String number=parseNumber(intent);
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Toast.makeText(context,
                        context.getString(R.string.sent_sms_ok,number),
                        Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(context,
                        context.getString(R.string.sent_sms_fail,number),
                        Toast.LENGTH_LONG).show();
                break;
        }
    }
    
    // Returns the contact name for the number in the intent, or the number itself
    private String parseNumber(final Intent intent){
    	// Returns null when there is no info bundle. For example, number "123" with a stored name
    	// "Ann" gives "Ann", and with no stored name gives "123".
    	String number=null;
    	Bundle extra = intent.getBundleExtra("info");
    	if (extra != null) {
    	    number = extra.getString("number");
    	    String name=PrivacyModel.getInstance().getNameByNumber(number);
    	    if(StringUtils.hasText(name)){
    		number=name;
    	    }
    	}
    	return number;
    }

    /**
     * 处理短信接收结果action
     * 
     * @param context
     * @param intent
     */
    public void handleSmsDeliverResult(final Context context, Intent intent) {
        
        // Same flow as the send result, but with the delivery strings.
        Log.d(TAG, "handleSmsSendResult....code=" + getResultCode());
        String name=parseNumber(intent);
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Toast.makeText(context,
                        context.getString(R.string.received_sms_ok,name),
                        Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(context,
                        context.getString(R.string.received_sms_fail,name),
                        Toast.LENGTH_LONG).show();
                break;
        }
    }
    
}
