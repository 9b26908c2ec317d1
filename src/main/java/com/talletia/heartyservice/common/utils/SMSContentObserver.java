/*
 * Watches the SMS provider and screens newly arrived messages against the intercept rules,
 * deleting the ones that match and raising a notification. A marker id, sLastSMSId, limits each
 * onChange pass to rows with a larger _id; updateLastSMSId sets it at construction and refreshes
 * it when a query returns nothing. Each new row is first checked against two static, short-lived
 * lists that other code fills through addToNotDealList and addToDeleteList. Rows that match
 * neither list go to dealSMS, which builds an SmsLog, asks InterceptUtils.checkSMS, and stores the
 * messages it intercepts. RCS messages found in the rms_log provider take their name and body from
 * that provider and are copied into the intercept provider before deletion.
 */
package com.talletia.heartyservice.common.utils;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.datatype.InterceptResult;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.intercept.Tencent.DaoCreator;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.intercept.Tencent.RmsLog;
import com.talletia.heartyservice.intercept.Tencent.SmsLog;
import com.talletia.heartyservice.intercept.Tencent.ZTEInterceptActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.privacy.PrivacyFacade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SMSContentObserver extends ContentObserver
{
	private static final String TAG = "SMSContentObserver";
	/**
	 * Highest _id already handled; onChange only queries rows above it, and -1 means the SMS table
	 * was empty when last read.
	 */
	private long sLastSMSId = -1;
	/**
	 * Tolerance in milliseconds for SMSInfo.equals when either side has no positive date_sent, so
	 * two records up to 10 seconds apart still count as the same message.
	 */
	public static final long TIME_DELAY = 10000;
	/**
	 * Messages announced by other code for deletion without an intercept check; shared statically
	 * and always accessed while synchronized on the list itself.
	 */
	private static ArrayList<SMSInfo> sDeleteList=new ArrayList<SMSInfo>();
	/**
	 * Messages announced by other code to be passed over by onChange; like sDeleteList, entries
	 * expire after 30 seconds in removeFromList.
	 */
	private static ArrayList<SMSInfo> sNotDealList=new ArrayList<SMSInfo>();
	/**
	 * Result holder for parseRmsInfo: the display name and body for an RCS message, prefilled with
	 * the SMS address and body.
	 */
	static class ParseRmsInfo {
        private String name;
        private String body;
        
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getBody() {
            return body;
        }
        public void setBody(String body) {
            this.body = body;
        }

    }
	/**
	 * Snapshot of one SMS row; list lookups through contains and remove rely on its equals rather
	 * than on mSmsId.
	 */
	public static class SMSInfo
	{
		public int mSmsId;
		public String mAddress;
		public long mData;
		public String mBody;
		public int mType;
		public int mSubscription;
		/**
		 * Time the object was built, used only to expire list entries after 30 seconds.
		 */
		public long mCreateData;
		public long mDateSent;
		
		public SMSInfo(int smsId, String address, long data,long date_sent, String body, int type,int subscription)
		{
			mSmsId=smsId;
			mAddress = address;
			mData = data;
			mBody = body;
			mType= type;
			mSubscription=subscription;
			mDateSent=date_sent;
			mCreateData=System.currentTimeMillis();
		}
		
		/**
		 * Used by callers that have no provider id yet; mSmsId is set to -1, which equals ignores.
		 */
		public SMSInfo(String address, long data,long date_sent, String body, int type, int subscription)
		{
			mSmsId=-1;
			mAddress = address;
			mData = data;
			mBody = body;
			mType= type;
			mSubscription = subscription;
			mDateSent=date_sent;
			mCreateData=System.currentTimeMillis();
		}
		@Override
		public boolean equals(Object o)
		{
			if(!(this == o))
			{
			if (o instanceof SMSInfo)
			{
				SMSInfo other = (SMSInfo)o;
				boolean equalsDate=false;
				// When both records carry a positive date_sent it must match exactly; otherwise
				// the received dates may differ by up to TIME_DELAY, e.g. dates 1000 and 9500
				// differ by 8500 and still match.
				if(mDateSent>0&&other.mDateSent>0){
					equalsDate=(mDateSent == other.mDateSent);
				}else{
					equalsDate=(Math.abs(mData - other.mData) <= TIME_DELAY);
				}
				// Address and body must both be non-null and equal on top of the date rule; a null
				// address or body on this side never matches another object.
				if(mAddress != null && mAddress.equals(other.mAddress) && mBody != null && 
						mBody.equals(other.mBody) && equalsDate)
					return true;
			}
			return false;
			}
			return true;
		}
		
		
	}
	
	/**
	 * Reads the current newest id at once, so messages already stored when the observer is created
	 * fall at or below the marker and are not screened.
	 */
	public SMSContentObserver(Handler handler)
	{
		super(handler);
		updateLastSMSId();
	}
	
	private void updateLastSMSId()
	{
		Cursor cur = null;
		try
		{
			// Sorting by _id descending with "limit 1" returns only the newest row.
			cur = HeartyServiceApp.getDefault().getContentResolver().query(Telephony.Sms.CONTENT_URI, null,
					null, null, "_id desc limit 1");
			if(cur != null)
			{
				if(cur.moveToFirst())
				{
					int idIndex = cur.getColumnIndex("_id");
					long id = cur.getLong(idIndex);
					Log.i(TAG, "updateLastSMSId____sLastSMSId=" + sLastSMSId + "___id=" + id);
					// The marker is only lowered or first set here, never raised: with marker 50,
					// newest id 40 gives 40, while newest id 60 keeps 50, so rows 51 to 60 stay
					// eligible.
					if(id < sLastSMSId || sLastSMSId < 0){
						sLastSMSId = id;
					}
				}
				else
				{
					// An empty table resets the marker, so the next pass sees every row.
					sLastSMSId = -1;
				}
				
				cur.close();
				cur = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cur != null)
				cur.close();
		}
		
		Log.i(TAG, "updateLastSMSId____sLastSMSId=" + sLastSMSId);
	}
	
	/**
	 * Returning false means changes reported as this observer's own are not delivered to it.
	 */
	@Override
	public boolean deliverSelfNotifications()
	{
		return false;
	}
	
	@Override
	public void onChange(boolean selfChange)
	{
		Log.i(TAG, "onChange___sLastSMSId=" + sLastSMSId + "___selfChange=" + selfChange);
		
		String[] needPermissions = new String[]{
				android.Manifest.permission.READ_SMS
		};
		
		// Without READ_SMS the provider query cannot run, so the pass is skipped and the marker is
		// left unchanged.
		if (!StandardInterfaceUtils.hasNeedPermissions(HeartyServiceApp.getDefault(), needPermissions)){
			Log.i(TAG, "onChange need permissins:" + needPermissions[0] + ", return");
			return;
		}
		
		// The global SMS intercept switch defaults to on when it has never been set.
		boolean mSMSEnable=SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), 
				"intercept_setting_sms_enable", true);
		Log.v(TAG, "---------------mSMSEnable="+mSMSEnable);
		if(!mSMSEnable)
		{
			Log.i(TAG, "---------------change phone --no intercept sms--   return");
			return;
		}
		
		Cursor cur = null;
		try
		{
			ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
	    	// Rows come back oldest first by date; the loop below walks them from newest to
	    	// oldest.
	    	cur = resolver.query(Telephony.Sms.CONTENT_URI, null, "_id > " + sLastSMSId, null, "date asc");
			if(cur != null)
			{
				Log.i(TAG, "cur count=" + cur.getCount());
				// An empty result can mean the marker is stale, so it is refreshed and the query
				// runs once more with the new value.
				if(cur.getCount() == 0)
				{
					updateLastSMSId();
					cur.close();
					cur = null;
					cur = resolver.query(Telephony.Sms.CONTENT_URI, null, "_id > " + sLastSMSId, null, "date asc");
				}
				if(cur != null)
					Log.i(TAG, "cur count 1 =" + cur.getCount());
			}
			else
			{
				updateLastSMSId();
			}
			
			if(cur != null && cur.moveToLast())
			{
				int bodyIndex = cur.getColumnIndex("body");
				int idIndex = cur.getColumnIndex("_id");
				int addressIndex = cur.getColumnIndex("address");
				int typeIndex = cur.getColumnIndex("type");
				int dateIndex = cur.getColumnIndex("date");
				int date_sentIndex=cur.getColumnIndex("date_sent");
				int subscripIndex = cur.getColumnIndex("subscrip");
				// Records in ConfigDao that the provider has a subscrip column; the flag is only
				// ever turned on here.
				if(subscripIndex != -1 && !ConfigDao.getColumnsubscripExit())
				{
					ConfigDao.setColumnsubscripExit(true);
				}
				// The subscription is read only when SmsLog names a column for it and the provider
				// has that column; otherwise 0 is passed on.
				int subscriptionIndex = -1;
				if(!TextUtils.isEmpty(SmsLog.COLUMN_SUBSCRIPTION))
					subscriptionIndex = cur.getColumnIndex(SmsLog.COLUMN_SUBSCRIPTION);
				
				int i=0;
				do
				{
					i++;
					Log.i(TAG, "i=" + i);
					int _id = cur.getInt(idIndex);
					String address = cur.getString(addressIndex);
					String body = cur.getString(bodyIndex);
					long data = cur.getLong(dateIndex);
					long date_sent = cur.getLong(date_sentIndex);
					int type = cur.getInt(typeIndex);
					Log.i(TAG, "_id=" + _id + "___sLastSMSId=" + sLastSMSId + "___type=" + type);
					int subscription = 0;
					if(subscriptionIndex >= 0){
						subscription = cur.getInt(subscriptionIndex);
						Log.i(TAG, "subIdIndex=" + subscriptionIndex + "___subscription=" + subscription);
					}
					
					SMSInfo smsInfo = new SMSInfo(_id,address, data,date_sent, body,type, subscription);
					// Rows announced for no handling only move the marker upward; rows announced
					// for deletion are removed without an intercept check; every other row goes
					// through dealSMS.
					if(removeFromNotDealList(smsInfo)){
						Log.i(TAG, "removeFromNotDealList   continue");
						if(_id > sLastSMSId)
							sLastSMSId = _id;
					}else if(removeFromDeleteList(smsInfo)){
						resolver.delete(Uri.parse("content://sms/"+_id), null, null);
						Log.i(TAG, "removeFromDeleteList   delete sms id="+_id+"   continue");
					}else {
					if(dealSMS(smsInfo))
					{
						// The RCS record is copied into the intercept provider before the SMS row
						// and its rms_log rows are deleted, because insertRms reads from rms_log.
						insertRms(_id);
						int deleteId=resolver.delete(Uri.parse("content://sms/"+_id), null, null);
						Log.i(TAG, "dealSMS   delete sms id="+_id+"   continuedeleteId="+deleteId);
						try {
							// Failures while deleting the rms_log rows are caught here, so the
							// refresh broadcast below is still sent.
							int deleteRmsId=resolver.delete(Uri.parse("content://rms/rms_log"), "sms_id=?", new String[]{String.valueOf(_id)});
                            Log.i(TAG, "dealRMS   delete rms id=" + _id + "   continue" + " deleteRmsId="
                                    + deleteRmsId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, "deleteRmsId exception" );
                        }
						sendBroadcastForRmsRefresh();
						// Handling ends after the first intercepted message; the marker is not
						// moved for it.
						break;
					}else{
					    // A message that passes screening sets the marker to its own id.
					    sLastSMSId = _id;
					}
				    }
				}while(cur.moveToPrevious());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cur != null)
			{
				cur.close();
				cur = null;
			}
		}

		// Runs on every path that reaches here, including when the query or deletion threw.
		super.onChange(selfChange);
	}

    /**
     * Copies the rms_log row linked to smsId into the intercept provider's rms table; when no such
     * row exists, nothing is inserted.
     */
    private void insertRms(int smsId){
    	Uri rmsuri=Uri.parse("content://rms/rms_log");
    	ContentResolver resolver = HeartyServiceApp.getDefault().getContentResolver();
		Cursor cur = null;
    	String selection ="sms_id=?" ;
        String[] args = new String[] {String.valueOf(smsId)};
        try {
			cur=resolver.query(rmsuri, null, selection, args, null);
			if(cur==null||cur.getCount()==0){
				return;
			}
			// RmsLog builds the values from the cursor as returned, without moving it first.
			ContentValues rmsCV = RmsLog.generateContentValues(cur);
		    Uri insertRmsResultUri = resolver.insert(Uri.parse(
                    "content://com.talletia.heartyservice.zteintercept.provider/rms"), rmsCV);
			Log.e(TAG, "insertRmsResultUri-->" + insertRmsResultUri);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur!=null){
				cur.close();
			}
		}
    }
    /**
     * Tells listeners of this action to reload after an intercepted message has been removed.
     */
    private void sendBroadcastForRmsRefresh() {
    	Intent intent =  new Intent("com.talletia.black.refresh");
    	HeartyServiceApp.getContext().sendBroadcast(intent);
    }
	/**
	 * 1.do nothing if is not message  
	 *   RETRIEVE_SMS  
	 *   privacyNum
	 * 2.get name 
	 * 3.check 
	 * 4.insert sms
	 */
	private boolean dealSMS(SMSInfo info)
	{
		Log.i(TAG, "dealSMS");
		// The subscription stays -1 unless the MTK platform passes the raw value through or
		// multi-SIM support maps it, and the multi-SIM mapping takes precedence.
		SimManager msimUtils = SimManager.getInstance();
		
		int subscription=-1;
		if(PortFunction.isMTKPlat()){
			subscription=info.mSubscription;
		}
		
		if(msimUtils.isMultiSim()){
			subscription=msimUtils.getSmsIdFromSys(info.mSubscription);
			Log.i(TAG, "isMultiSim____info.mSubscription=" + info.mSubscription + "___simid=" + subscription);
		}
		
		// Messages from privacy contacts are never intercepted here.
		if(PrivacyFacade.isPrivacyContact(info.mAddress)) {
			Log.i(TAG, "isPrivacyContact  return false");
			return false;
		}
		// The switch is checked again so that the method also holds when reached while the setting
		// has just changed.
		boolean mSMSEnable=SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), 
				"intercept_setting_sms_enable", true);
		Log.v(TAG, "---------------mSMSEnable="+mSMSEnable);
		if(!mSMSEnable){
			Log.i(TAG, "---------------change phone --no intercept sms--   return false");
			return false;
		}
		
		Log.v(TAG, "info.mType=" + info.mType);
		// Only inbox messages and types 7 and 8 are screened; any other type returns false.
		if(info == null || (info.mType != Telephony.Sms.MESSAGE_TYPE_INBOX 
				&& info.mType != 7
				&& info.mType != 8))
		{
			Log.i(TAG, "info == null || (info.mType != Telephony.Sms.MESSAGE_TYPE_INBOX return false");
			return false;
		}
		// While a retrieve status is positive, messages whose body starts with RETRIEVE_SMS,
		// ignoring case, are let through.
		if(StandardInterfaceUtils.getRetrieveStatus()>0&&StringUtils.stringStartsWithIgnoreCase(info.mBody,  StandardInterfaceUtils.RETRIEVE_SMS)) {
			Log.i(TAG, "RETRIEVE_SMS return false");
			return false;
		}	
		SmsLog sms = new SmsLog();
		boolean isRcsMsg = false;
		// A matching rms_log row, keyed by both id and address, marks the message as RCS, and its
		// name and body come from parseRmsInfo instead of the raw SMS.
		if (isRcsMsg(HeartyServiceApp.getDefault(), info.mSmsId, info.mAddress)) {
			isRcsMsg = true;
            ParseRmsInfo prsInfo = parseRmsInfo(HeartyServiceApp.getDefault(), info.mSmsId, info.mAddress, info.mBody);
            sms.name = prsInfo.getName();
            sms.body = prsInfo.getBody();
            Log.e(TAG, "rcs name-->" + sms.name);
            Log.e(TAG, "rcs body-->" + sms.body);
		}else{
		sms.name = info.mAddress;
		sms.body = info.mBody;
		Log.e(TAG, "name-->" + sms.name);
		Log.e(TAG, "body-->" + sms.body);
		}
		sms.phonenum = info.mAddress;
		sms.type = 1;
		sms.protocolType = 0;
		// On MFV systems the sent time is stored; otherwise the received time is stored.
		if(SysInfo.isMFV()) {
			sms.date = info.mDateSent;
		}else{
			sms.date = info.mData;
		}
		sms.raw = null;
		sms.subscription = subscription;

		// A true result means the message is intercepted: it is saved through the SMS DAO, a
		// notification is raised, and true tells onChange to delete the original.
		boolean needDelete = InterceptUtils.checkSMS(sms);
		Log.e(TAG, "needDelete=" + needDelete);
		if(needDelete) {
			Log.i(TAG, "SMSContentObserver.addToList sInteceptNotDealList2");
			
			DaoCreator.createSMSDao().insert(sms);
			smsNotifyNow(sms.subscription,isRcsMsg,sms.name);
			Log.i(TAG, "return true");
			return true;
		}
		return false;
	}
	
    /**
     * Returns the part before the first "@" for addresses that contain one, e.g. "12345@example"
     * gives "12345"; other non-empty addresses are returned whole and null or empty ones give "".
     */
    private static String getRealAddress(String rmsAddress){
        String realAddress = "";
        if(rmsAddress != null && rmsAddress.length() != 0){
            realAddress = rmsAddress;
            if(rmsAddress.contains("@")){
                String[] ary = rmsAddress.split("@");
                if(ary != null && ary.length > 0){
                    realAddress = ary[0];
                }
            }
            Log.i(TAG, "realAddress-->" + realAddress);
        }
        return realAddress;
    }
    
	public static void addToDeleteList(SMSInfo info)
	{
		addToList(sDeleteList, info);
	}
	
	public static void addToNotDealList(SMSInfo info)
	{
		addToList(sNotDealList, info);
	}
	
	/**
	 * Entries are kept only on KitKat and later, and only with a non-empty address; an address
	 * containing "@" is accepted even with an empty body, any other address needs a non-empty
	 * body.
	 */
	private static void addToList(ArrayList<SMSInfo> list, SMSInfo info)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		if(info != null && !TextUtils.isEmpty(info.mAddress)){
		if (info.mAddress.contains("@")) {
			synchronized(list) {
				list.add(info);
			}	            
        }else if(!TextUtils.isEmpty(info.mBody)){
			synchronized(list) {
				list.add(info);
			}
		}
		}
	}
	
	public static boolean removeFromDeleteList(SMSInfo info)
	{
		return removeFromList(sDeleteList, info);
	}
	
	public static boolean removeFromNotDealList(SMSInfo info)
	{
		return removeFromList(sNotDealList, info);
	}
	
	/**
	 * First prunes expired entries, then removes the first entry equal to info; returns true only
	 * when such an entry was found.
	 */
	private static boolean removeFromList(ArrayList<SMSInfo> list, SMSInfo info)
	{
		boolean ret = false;
		synchronized(list)
		{
			if(info != null && list.size() > 0)
			{
				long curTime=System.currentTimeMillis();
				// drop entries older than 30 seconds
				for(int i=0;i<list.size();i++)
				{
					SMSInfo smsInfo=list.get(i);
					if(Math.abs(curTime-smsInfo.mCreateData)>30000L)
					{
						list.remove(i);
						// Stepping back after a removal keeps the element that shifted into slot i
						// from being skipped.
						i--;
					}
				}
				// contains and remove both go through SMSInfo.equals, so the address, body and
				// date tolerance decide the match.
				if(list.contains(info))
				{
					list.remove(info);
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Counts intercepted messages of type 1 from StandardInterfaceUtils and, when there is at
	 * least one and notifications are enabled for the subscription, posts or refreshes the
	 * intercept notification.
	 */
	public static void smsNotifyNow(int subscription,boolean isRcsMsg, String name) {
		Log.i(TAG, "smsNotifyNow_____subscription=" + subscription);
		boolean iscommondisplay = true;
    	// On multi-SIM devices without the per-card setting all cards share slot 0; single-SIM
    	// devices use -1, so the subscription passed in is replaced in both cases.
    	if (SimManager.getInstance().isMultiSim()) {
    		iscommondisplay = !ConfigDao.getInterceptSetingIsMitiCard();
    		if (iscommondisplay) {
    			subscription = 0;
    		} 
    	} else {
    		subscription = -1;
    	}
		
    	int iMmsCount=0;
		String introduction="";
		Context mContext=HeartyServiceApp.getContext();
		Log.i(TAG, "smsNotifyNow____ConfigDao.getShowInNotify("+subscription+")="+ConfigDao.getShowInNotify(subscription));
		if(ConfigDao.getShowInNotify(subscription)) {
			List<InterceptResult> tmp = StandardInterfaceUtils.getInterceptedPhoneAndMsgList();
			if(tmp != null) {
				Iterator<InterceptResult> it = tmp.iterator();
				while(it.hasNext()) {
					// With shared display every type-1 result counts; otherwise only results from
					// the same subscription count. The introduction of the first counted result is
					// used in the text.
					if (iscommondisplay) {
						InterceptResult iresult = it.next();
						if (iresult.type == 1) {
							iMmsCount++;
							if (1 == iMmsCount) {
								introduction = iresult.introduction;
							}
						}
					} else {
						InterceptResult iresult = it.next();
						if(iresult.type == 1 && iresult.subscription == subscription) {
							iMmsCount++;
							if(1==iMmsCount){
								introduction=iresult.introduction;
							}
						}
					}														
				}
			}
		}
		Log.i(TAG, "smsNotifyNow___iMmsCount=" + iMmsCount);
		if(iMmsCount>0){
		String notify_label=mContext.getString(R.string.harass_intercept_label);
		String notify_content="";
        // RCS messages show the formatted string with the sender name; other messages append the
        // first introduction to the base text.
        if (isRcsMsg) {
            notify_content = String.format(mContext.getString(R.string.intercept_msg_sms_new_for_rcs), name);
        } else {
            notify_content = mContext.getString(R.string.intercept_msg_sms_new);
            notify_content += introduction;
        }
		Intent intent = new Intent(); 
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("target", "intercepted_msg");
         
        intent.setComponent(new ComponentName(HeartyServiceApp.getDefault(), ZTEInterceptActivity.class));
        
        // The drawable id doubles as the request code, and FLAG_CANCEL_CURRENT replaces any
        // earlier pending intent with the same code.
        PendingIntent pi = PendingIntent.getActivity(HeartyServiceApp.getDefault(), R.drawable.b_notice_ic_message, intent,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        HSNotificationManager.getInstance().sendNotification(HSNotificationManager.TYPE_INTERCEPT_MMS, notify_label, notify_content, pi, iMmsCount);
		}
		// The refresh broadcast goes out whenever the count is positive, alongside the
		// notification.
		if (iMmsCount > 0) {
    		// send a broadcast so display count refresh
    		Intent intent = new Intent(); 
            intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION"); 
        	mContext.sendBroadcast(intent);
    	}
	}

    /**
     * Returns true when rms_log has a row for this SMS id and address; a null cursor or any
     * exception yields false.
     */
    private static boolean isRcsMsg(Context context, int smsId, String address) {
        Cursor c = null;
        try {
            String selection = " sms_id = ? AND rms_address = ? ";
            String[] selectionArgs = new String[] {String.valueOf(smsId), address};
            c = context.getContentResolver().query(Uri.parse("content://rms/rms_log"), null,
                    selection, selectionArgs, null);
            if (c == null) {
                return false;
            }
            return c.getCount() != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Starts from the given number and body, then takes rms_body from the first rms_log row for
     * smsId; errors keep whatever values were set before they occurred.
     */
    private static ParseRmsInfo parseRmsInfo (Context context, int smsId, String defNumber, String defBody) {
        ParseRmsInfo result = new ParseRmsInfo();
        result.setName(defNumber);
        result.setBody(defBody);
        Cursor c = null;
        Cursor ctmp = null;
        try {
            c = context.getContentResolver().query(Uri.parse("content://rms/rms_log"), null,
                    "sms_id=" + smsId, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToNext();
                final String serviceId = c.getString(c.getColumnIndex("chatbot_service_id"));
                final String body = c.getString(c.getColumnIndex("rms_body"));
                result.setBody(body);
                // A non-empty chatbot service id is looked up in chatbot_info, and the first
                // match's name replaces the number.
                if (!TextUtils.isEmpty(serviceId)) {
                    ctmp = context.getContentResolver().query(
                            Uri.parse("content://chatbotinfo/chatbot_info"), null, "serviceid=?",
                            new String[] {
                            serviceId
                    }, null);
                    if (ctmp != null && ctmp.getCount() > 0) {
                        ctmp.moveToNext();
                        final String name = ctmp.getString(ctmp.getColumnIndex("name"));
                        result.setName(name);

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (ctmp != null) {
                ctmp.close();
            }
        }

        return result;
    }
}
