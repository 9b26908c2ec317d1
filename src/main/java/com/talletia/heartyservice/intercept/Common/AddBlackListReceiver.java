/*
 * Watches phone-state broadcasts and, after an incoming call that ended within 30 seconds of going
 * off-hook, may open AddToBlackListAlertII for its number. Static fields carry the number and
 * timestamps from RINGING through OFFHOOK to IDLE. showAddDialog drops null, special, white-listed
 * and black-listed numbers, then starts an asynchronous contacts lookup with the number as cookie.
 * QueryHandler's completion, for numbers missing from contacts, checks a local mark database and,
 * one second later, opens the alert only if mark monitoring is on and that database had no row.
 */
package com.talletia.heartyservice.intercept.Common;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talletia.heartyservice.intercept.Tencent.CallsSelectActivity;
import com.talletia.heartyservice.intercept.Tencent.ContactDao;
import com.talletia.heartyservice.msim.SimManager;

public class AddBlackListReceiver extends BroadcastReceiver {
	// Static: a manifest receiver is a new instance for every broadcast, and the call's state must
	// last from RINGING to IDLE.
	private static String number = null;
	private static long lastOffhookTime = 0;
	private static long lastIdleTime = 0;
	
	private static boolean inComing = false;
	private Context mContext;
	private QueryHandler mQueryHandler;
	MarkDataBaseAdapter m_MarkLocalDataBaseAdapter_2;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// The query handler is built on the thread running onReceive, so onQueryComplete is
		// delivered back on that thread.
		if(mQueryHandler == null){
			mQueryHandler = new QueryHandler(context.getContentResolver());
		}
		String action = intent.getAction();
		if (action.equals("android.intent.action.PHONE_STATE")) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			Log.e("AddBlackListReceiver", "devel debug phonestate state:"+state);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				number = intent
						.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

				inComing = true;
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				// If a call rings but is never answered, this keeps its value from an earlier call
				// (0 at first), and the IDLE check measures from that earlier time.
				lastOffhookTime = System.currentTimeMillis();
			} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				lastIdleTime = System.currentTimeMillis();
				// an incoming call that ended within 30s of going off-hook
				if (lastIdleTime-lastOffhookTime<30000 && inComing) {
					showAddDialog(number);
				}
				// Reset on every IDLE so an outgoing call, which never passes through RINGING,
				// cannot pass the inComing check.
				inComing = false;

			}

		}

	}
	private void showAddDialog(String number){
		Log.e("AddBlackListReceiver", "showAddDialog enter number="+number);
		if(number == null){
			return ;
		}
		if (CallsSelectActivity.isSpecialNumber(number)) {
			return;
		}	
		// -1 is passed to the list checks on single-SIM devices and 0 on multi-SIM devices.
		int subid = -1;
		if (SimManager.getInstance().isMultiSim()) {
			subid = 0;
		}		
		if (ContactDao
				.isInWhiteList(number, subid)
				|| ContactDao
						.isInBlackList(number, subid)
				) {
			return;
		}
		Log.e("AddBlackListReceiver", "devel debug phonestate show add dialog number:"+number);
		ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon();
		// The phone_lookup query returns one row per contact matching the number; the number rides
		// along as the cookie so the completion callback gets it back.
		Uri urilookup = Uri.parse("content://com.android.contacts/phone_lookup/"
                                 + number);
		String dataSelection = "data1 LIKE '%"+number+"'";
		mQueryHandler.startQuery(0, number,urilookup, new String[] {
                android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME,
                 }, null, null, null);
	}
    private class QueryHandler extends AsyncQueryHandler {

    	public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (cursor != null) {
				Log.e("AddBlackListReceiver", "devel debug phonestate cursor count:"+cursor.getCount());
				try {
					// only numbers that are not in the contacts
					if (cursor.getCount() == 0) {
						final String  num= (String)cookie;
						// Returning here still runs the outer finally, which closes the lookup
						// cursor.
						if(num==null)
							return;
							
							m_MarkLocalDataBaseAdapter_2 = new MarkDataBaseAdapter(mContext.getApplicationContext());
							m_MarkLocalDataBaseAdapter_2.open();
							Cursor cur = null;
							final int miCount;
							int mKeyNUM = -1;
							try {
							cur = m_MarkLocalDataBaseAdapter_2
											.fetchData(num);
							miCount = cur.getCount();
							// With no row in the mark database, mKeyNUM stays -1 and miCount stays
							// 0, which lets the alert below open.
							if(miCount > 0){
								 int column1 =cur.getColumnIndex("num");
								 mKeyNUM =cur.getInt(column1); 
							 Log.v("AddBlackListReceiver", "----------------mKeyNUM="+mKeyNUM);
							}
							} finally {
								if (cur != null) {
									cur.close();
								}
								m_MarkLocalDataBaseAdapter_2.close();
							}
							if(mKeyNUM!= -521){							
								Handler handler = new Handler(mContext.getMainLooper());
								// When miCount is above 0 the delayed task still runs but launches
								// nothing.
								handler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
											if(CallEventMonitor.isMarkMonitorEnable()){
												if(miCount<=0){
													Intent notifyIntent = new Intent(
															mContext,
															AddToBlackListAlertII.class);
													// NEW_TASK is needed because the activity is started
													// from a non-activity context.
													notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
															| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
													notifyIntent.putExtra(
															"phone_num",
															num);
													mContext.startActivity(notifyIntent);
												}
											}
									}
								}, 1000);
								
							}else{
								Log.v("AddBlackListReceiver", "trust ------num");
								
							}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			}
		}
	};

}
