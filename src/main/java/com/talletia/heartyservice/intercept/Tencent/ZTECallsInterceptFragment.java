/*
 * Shows the stored intercepted call-log entries in a list and lets the user restore, whitelist,
 * blacklist, dial or delete an entry, or delete them all. Loading runs on a pool thread in
 * loadDataList, which posts MSG_REFRESH back to mHandler; the handler replaces mListData, which
 * the adapter shares, and switches between the list and the empty view. Reloads are triggered from
 * onResume, from a CALLLOGCHANGEACTION broadcast, from an idle handler once the page becomes
 * visible, and after each list or contact change. The hosting activity must implement
 * onFragment0UpdateListener, and it is told of contact-list changes with the value 2.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ColorImageView;
import com.talletia.heartyservice.common.ui.OperationsBottomBar;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.indicator.HSNotificationManager;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.FragmentHTS;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.util.ArrayList;
import java.util.List;

public class ZTECallsInterceptFragment extends FragmentHTS  implements IntercepterCallLogAdapter.InterceperListCallback{
	/**
	 * What codes handled by mHandler; MSG_LOAD_DATA starts a background reload and MSG_REFRESH
	 * applies its result on the handler's thread.
	 */
	public static final int MSG_LOAD_DATA = 0;

	private Context mContext;

	private ColorImageView emptyImage;
	private TextView emptyText;
	private View emptyRalativelayout;

	private CallLogDao mCallLogDao;
	private SMSDao mSmsLogDao;
	private SysDao mSysDao;
	private Thread mThread;
	/**
	 * Shared with the adapter by reference, so direct removals here show up after
	 * notifyDataSetChanged without handing the adapter a new list.
	 */
	private ArrayList<CallLogx> mListData = new ArrayList<CallLogx>();

	public static final int MSG_REFRESH = 1;
	public static final int MSG_NETWORK_ERROR = 2;
	public static final int MSG_BLOCK = 3;

	/**
	 * Broadcast action that makes changeReceiver request a reload while the fragment is resumed.
	 */
	public static final String CALLLOGCHANGEACTION = "com.intercept.calllog.change";

	private OperationsBottomBar bottomBar;
	private IntercepterCallLogAdapter mIntercepterCallLogAdapter;
	private ListView mListView;

	private onFragment0UpdateListener mFragmentUpdateCallback;
    public interface onFragment0UpdateListener {
    	public void  onUpdateFragment0(int type);
    }
    
	private static String TAG = "ZTECallsInterceptFragment";
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
        	// Fails early at attach time, because the whitelist and blacklist actions call this
        	// callback without a null check.
        	mFragmentUpdateCallback = (onFragment0UpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onFragmentUpdateListener");
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mSysDao = SysDao.getInstance();
		mCallLogDao = DaoCreator.createCallLogDao();
		mSmsLogDao = DaoCreator.createSMSDao();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View containerView = inflater.inflate(R.layout.intercept_log, container, false);
		//EmptyView
        ProgressBar loading_progress = (ProgressBar)containerView. findViewById(R.id.loading_progress);
        ProgressDrawable progressDrawable= new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        loading_progress.setIndeterminateDrawable(progressDrawable);
        emptyText = (TextView) containerView.findViewById(R.id.emptyTxt);
        emptyText.setText(R.string.no_intercept_call_record);
        emptyImage = (ColorImageView) containerView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.call_full);
        emptyRalativelayout = containerView.findViewById(R.id.empty_ralativelayout);
        bottomBar = (OperationsBottomBar) containerView. findViewById(R.id.bottom_option_button);
       if(bottomBar!=null){
        bottomBar.setBottomButtonText(0, getString(R.string.delete_all));
        bottomBar.setBottomButtonIcon(0, R.drawable.clean);
        //hide right button
        bottomBar.setBottomBarVisible(1, false);
        bottomBar.setButtonListener(mOptionButtonListener);
       }
        mListView = (ListView) containerView.findViewById(R.id.listView);
        mIntercepterCallLogAdapter = new IntercepterCallLogAdapter(mContext,mListData,this);
        mListView.setAdapter(mIntercepterCallLogAdapter);
        // In multiple-choice mode, ListView toggles an item's checked state itself before calling
        // the click listener.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Undoes the toggle ListView made before this listener ran, so a tap leaves the
				// check state unchanged; the menu opens only when no item is checked.
				mListView.setItemChecked(position, !mListView.isItemChecked(position));
				int count = mListView.getCheckedItemCount();
				if (count <= 0 && position < mListData.size()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.hint);
					CallLogx calllog = mListData.get(position);
					// Entries without a usable number get a reduced menu whose index 0 deletes the
					// entry, with no confirmation step.
					if (TextUtils.isEmpty(calllog.phonenum) || "unknown".equals(calllog.phonenum)) {
						builder.setItems(R.array.intercept_log_option_anonymous_call, (dialog,which) -> {
							switch( which ) {
								case 0:
									mCallLogDao.delete(mListData.get(position));
									mListData.remove(position);
									mIntercepterCallLogAdapter.setListData(mListData);
									mListView.setAdapter(mIntercepterCallLogAdapter);
									mIntercepterCallLogAdapter.notifyDataSetChanged();
									dialog.dismiss();
									break;
								default:
									break;
							}	
						});
					}
					else {
						builder.setTitle(mListData.get(position).phonenum);
						boolean canShowBlackListMenu = true;
						// On multi-SIM devices the blacklist option is hidden only when the number
						// is blacklisted on both SIM 0 and SIM 1; otherwise the entry's own
						// subscription decides.
						if(SimManager.getInstance().isMultiSim()){
							if(ContactDao.isInBlackList(mListData.get(position).phonenum,0)&&ContactDao.isInBlackList(mListData.get(position).phonenum,1)){
								canShowBlackListMenu = false;
							}
						}else{
							if(ContactDao.isInBlackList(mListData.get(position).phonenum,mListData.get(position).subscription)){
								canShowBlackListMenu = false;
							}
						}
						// Menu indices map to actions by position: with the blacklist option, 0
						// restore, 1 whitelist, 2 blacklist, 3 dial, 4 delete; without it, dial
						// and delete move up to 3 and 4 minus one.
						if(canShowBlackListMenu){
							builder.setItems(R.array.intercept_log_option, (dialog,which) -> {
								switch( which ) {
								case 0:
									dealRestore(dialog,position);
									break;
								case 1:
									dealWhiteList(dialog,position);
									break;
								case 2:
									dealBlackList(dialog,position);
									break;
								case 3:
									dealCall(dialog,position);
									break;
								case 4:
									new AlertDialog.Builder(mContext).setTitle(R.string.delete)
									.setMessage(R.string.delete_one_calllog).setPositiveButton(R.string.ok, (dialogInterface, i) -> {
										dealDelete(dialog,position);
									}).setNegativeButton(R.string.cancel, null).create().show();
									break;
								default:
									break;
							}	
							});
						}else{
							builder.setItems(R.array.intercept_log_option1, (dialog,which) -> {
								switch( which ) {
								case 0:
									dealRestore(dialog,position);
									break;
								case 1:
									dealWhiteList(dialog,position);
									break;
								case 2:
									dealCall(dialog,position);
									break;
								case 3:
									new AlertDialog.Builder(mContext).setTitle(R.string.delete)
									.setMessage(R.string.delete_one_calllog).setPositiveButton(R.string.ok, (dialogInterface, i) -> {
										dealDelete(dialog,position);
									}).setNegativeButton(R.string.cancel, null).create().show();
									break;
								default:
									break;
							}	
							});
						}
					}

					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
        	
        });
		return  containerView;
	}
	
	/**
	 * Hands the entry back through the DAO's recover and then drops it locally, so the list
	 * updates without waiting for a reload.
	 */
	private void dealRestore(DialogInterface dialog,int position){
		mCallLogDao.recover(mListData.get(position));
		mListData.remove(position);
		mIntercepterCallLogAdapter.notifyDataSetChanged();
		dialog.dismiss();
	}
	
	/**
	 * On multi-SIM devices the contact is keyed to SIM 0, and a second copy for SIM 1 is added
	 * below, so the whitelist covers both cards.
	 */
	private void dealWhiteList(DialogInterface dialog,int position){
		Contact contact = null;
		List<CallLogx> allTheSameList = new ArrayList<CallLogx>();
		if(SimManager.getInstance().isMultiSim()){
			contact = new Contact(mListData.get(position).name,mListData.get(position).phonenum,mListData.get(position).numbertype,0);
		}else{
			contact = new Contact(mListData.get(position).name,mListData.get(position).phonenum,mListData.get(position).numbertype,mListData.get(position).subscription);
		}
		// Collects every entry with the same number, not only the tapped one; for example, three
		// blocked calls from one number are all recovered together.
		for(CallLogx mem:mListData){
            if(!TextUtils.isEmpty(mem.phonenum)&&mem.phonenum.equals(contact.phonenum)){
                allTheSameList.add(mem);
            }
        }
		mCallLogDao.recover(allTheSameList);
		DealContact(contact, 1);
		if(SimManager.getInstance().isMultiSim()){
			// Must run before removeAll below, which shifts the list so that position would no
			// longer point at this entry.
			Contact contact2 = new Contact(mListData.get(position).name,mListData.get(position).phonenum,mListData.get(position).numbertype,1);
			DealContact(contact2, 1);
		}
		mListData.removeAll(allTheSameList);
		mFragmentUpdateCallback.onUpdateFragment0(2);
		mIntercepterCallLogAdapter.notifyDataSetChanged();
		mHandler.sendEmptyMessage(MSG_LOAD_DATA);
		mHandler.sendEmptyMessage(MSG_REFRESH);
		dialog.dismiss();
	}
	
	/**
	 * Moves the number's existing system call log and SMS records into the intercept stores,
	 * deletes them from the system, then adds the number as a blacklist contact.
	 */
	private void dealBlackList(DialogInterface dialog,int position){
		Contact contact = null;
		if(SimManager.getInstance().isMultiSim()){
			contact = new Contact(mListData.get(position).name,mListData.get(position).phonenum,mListData.get(position).numbertype,0);
		}else{
			contact = new Contact(mListData.get(position).name,mListData.get(position).phonenum,mListData.get(position).numbertype,mListData.get(position).subscription);
		}
		//get all relevant calllog and sms
		List<CallLogx> calldata = mSysDao.getCallLogByAdress(contact.phonenum);
		List<SmsLog> smsdata = mSysDao.getSMSByAdress(contact.phonenum);
		if(mCallLogDao!=null){
		    mCallLogDao.insert(calldata);
		    // addAll appends at the end, so position still refers to the tapped entry when
		    // contact2 is built below.
		    mListData.addAll(calldata);
		}
		if(mSmsLogDao != null && smsdata!=null){
			mSmsLogDao.insert(smsdata);
		}
		//delete them from the system logs
		mSysDao.deleteCallLogByAddress(contact.phonenum);
		if(smsdata != null && smsdata.size() !=0){
			mSysDao.deleteSMSByAddress(contact.phonenum);
		}
		mIntercepterCallLogAdapter.notifyDataSetChanged();
		DealContact(contact, 0);
		if(SimManager.getInstance().isMultiSim()){
			Contact contact2 = new Contact(mListData.get(position).name,mListData.get(position).phonenum,mListData.get(position).numbertype,1);
			DealContact(contact2, 0);
		}
		mFragmentUpdateCallback.onUpdateFragment0(2);
		mHandler.sendEmptyMessage(MSG_LOAD_DATA);
		mHandler.sendEmptyMessage(MSG_REFRESH);
		dialog.dismiss();
	}
	
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; it places no call and needs no
	 * call permission.
	 */
	private void dealCall(DialogInterface dialog,int position){
		String number = mListData.get(position).phonenum;
		Uri telUri = Uri.parse("tel:"+number);
		Intent intent  = new Intent(Intent.ACTION_DIAL,telUri);
		mContext.startActivity(intent);
		dialog.dismiss();
	}
	
	private void dealDelete(DialogInterface dialog,int position){
		mCallLogDao.delete(mListData.get(position));
		mListData.remove(position);
		mIntercepterCallLogAdapter.notifyDataSetChanged();
		dialog.dismiss();
	}
					 
	@Override
	public void onStart() {
		super.onStart();
		updateView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so entries intercepted while the fragment was in the background
		// appear.
		mHandler.sendEmptyMessage(MSG_LOAD_DATA);
		//add ui refresh receiver
        IntentFilter filter = new IntentFilter();
		filter.addAction(CALLLOGCHANGEACTION);
        // The permission argument restricts which senders can deliver CALLLOGCHANGEACTION; onPause
        // unregisters it, so registration and removal stay paired across each resume and pause.
        HeartyServiceApp.getDefault().registerReceiver(changeReceiver, filter,
				"android.permission.ZTE_HEARTYSERVICE_MANAGEMENT", null);
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The idle handler delays marking entries read until the main queue has no pending work,
		// so the page can draw first.
		if(isVisibleToUser) {
			Looper.myQueue().addIdleHandler(new Idler());
		}
	}

	private final class Idler implements MessageQueue.IdleHandler {
        Idler() {
            super();
        }

        @Override
        public final boolean queueIdle() {
            ThreadPoolUtil.getInstance().executeRunnable(() -> mCallLogDao.setAllToBeRead());
			mHandler.sendEmptyMessage(MSG_LOAD_DATA);
            //refresh notification
			Intent intent = new Intent();
			intent.setAction("com.talletia.heartyservice.intent.action.REFRESH_NOTIFICATION");
			intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
            mContext.sendBroadcast(intent);
			HSNotificationManager.getInstance().cancelNotification(HSNotificationManager.TYPE_INTERCEPT_PHONE);
            // Returning false removes the idler after one run, so each time the page becomes
            // visible the entries are marked read once.
            return false;
        }
    }

	/**
	 * Also called from onStart before the first load completes, so an empty list briefly shows the
	 * empty view until MSG_REFRESH arrives.
	 */
	private void updateView(){
		if(mListData.size() == 0) {
		    mListView.setVisibility(View.GONE);
			emptyRalativelayout.setVisibility(View.VISIBLE);
			if(bottomBar!=null){
			bottomBar.setBottomBarVisible(false);
			}
		} else {
			mListView.setVisibility(View.VISIBLE);
			emptyRalativelayout.setVisibility(View.GONE);
			if(bottomBar!=null){
			bottomBar.setBottomBarVisible(true);
			 }
		   }
	}

	@Override
	public void onPause() {
		super.onPause();
		HeartyServiceApp.getDefault().unregisterReceiver(changeReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created on the main thread with the fragment, so MSG_REFRESH touches views on the UI thread
	 * even though loadDataList posts it from a pool thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOAD_DATA: {
					ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
						@Override
						public void run() {
							loadDataList();
						}
					});
					break;
				}

				case MSG_REFRESH: {
					// A null result from getAll leaves mListData as it is; the adapter is still
					// notified and the empty view is still re-evaluated.
					if (msg.obj != null && msg.obj instanceof List) {
						@SuppressWarnings("unchecked")
						List<CallLogx> list = (List<CallLogx>)msg.obj;
						mListData.clear();
						mListData.addAll(list);
						mIntercepterCallLogAdapter.setListData(mListData);
					}
					mIntercepterCallLogAdapter.notifyDataSetChanged();
					updateView();
					break;
				}

				case MSG_NETWORK_ERROR: {
				break;
			   }
				// Reruns the resume steps: a reload plus registering the change receiver.
				case MSG_BLOCK: {
					onResume();
					break;
				}
				default:
					break;
			}
		}
	};


	/**
	 * synchronized so overlapping reloads on the pool run one at a time instead of reading and
	 * marking the same entries concurrently.
	 */
	private synchronized void loadDataList() {
		//mark entries whose number is in the black list
		List<CallLogx> list = mCallLogDao.getAll();
		if(list != null) {
			for (CallLogx callLogx : list) {
				// Only entries whose interceptType is still -1 are checked; those whose number
				// ContactDao.isInList reports for type 0 and their subscription are set to 1000
				// before display.
				if(callLogx.interceptType == -1){
					if(ContactDao.isInList(0,callLogx.phonenum,callLogx.subscription)){
						callLogx.interceptType = 1000;
					}
				}
			}
		}
		Message msg = mHandler.obtainMessage(MSG_REFRESH, list);
		mHandler.sendMessage(msg);
	}

	/**
	 * Deletes from the store only; mListData is not cleared here, so the caller sends
	 * MSG_LOAD_DATA to rebuild the list from the now-empty store.
	 */
	private void deleteAllItems() {
		// The list view's count comes from the adapter, which holds mListData, so the index stays
		// within mListData.
		int size = mListView.getCount();
		if(size > 0 ){
			for (int i =0; i < size; i++) {
				mCallLogDao.delete(mListData.get(i));
			}
			mListView.clearChoices();
			mIntercepterCallLogAdapter.notifyDataSetChanged();
		}
	}

	private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equals(CALLLOGCHANGEACTION)) {
	        	mHandler.sendEmptyMessage(MSG_LOAD_DATA);
	        }
		}
	};

	private OperationsBottomBar.OptionButtonListener mOptionButtonListener = new OperationsBottomBar.OptionButtonListener() {

		@Override
		public void onOptionButtonClick(int whickButon) {
			// Button 0 is the only visible button, set up in onCreateView; the deletion runs only
			// after the confirmation dialog's OK.
			if (whickButon == 0) {
				new AlertDialog.Builder(mContext).setTitle(R.string.delete)
				.setMessage(R.string.delete_all_calllog).setPositiveButton(R.string.ok, (dialogInterface, i) -> {
					deleteAllItems();
					mHandler.sendEmptyMessage(MSG_LOAD_DATA);
				}).setNegativeButton(R.string.cancel, null).create().show();
			}

		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			switch (viewId) {
				case R.string.delete_all:
					new AlertDialog.Builder(mContext).setTitle(R.string.delete)
					.setMessage(R.string.delete_all_calllog).setPositiveButton(R.string.ok, (dialogInterface, i) -> {
						deleteAllItems();
						mHandler.sendEmptyMessage(MSG_LOAD_DATA);
					}).setNegativeButton(R.string.cancel, null).create().show();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * mType 0 adds the number to the blacklist and 1 adds it to the whitelist, matching the type
	 * values this method passes to deleteByPhoneAndTypeAndSimid; separators are stripped first so
	 * list lookups compare bare digits.
	 */
	private void DealContact(Contact contact, int mType) {
		contact.phonenum = PhoneNumberUtil.stripSeparators(contact.phonenum);
		Log.i(TAG,"DealContact___contact.phonenum="+contact.phonenum+"___mType="+mType);
		contact.type = mType;
	   switch (mType) {
          // Blacklisting first removes any whitelist entry (type 1) for the same SIM, so a number
          // is never on both lists, and skips the insert if it is already blacklisted.
          case 0:
			  if(ContactDao.isInWhiteList(contact.phonenum,contact.simid)){
				  DaoCreator.createContactDao().deleteByPhoneAndTypeAndSimid(contact.phonenum,1,contact.simid);
			  }
              if(!ContactDao.isInBlackList(contact.phonenum,contact.simid)){
                  DaoCreator.createContactDao().insert(contact);
              }
              break;

		  // The mirror of case 0: any blacklist entry (type 0) is removed, and the insert is
		  // skipped if the number is already whitelisted on that SIM.
		  case 1:
			  if(ContactDao.isInBlackList(contact.phonenum,contact.simid)){
				  DaoCreator.createContactDao().deleteByPhoneAndTypeAndSimid(contact.phonenum,0,contact.simid);
			  }
              if(!ContactDao.isInWhiteList(contact.phonenum,contact.simid)){
                  DaoCreator.createContactDao().insert(contact);
              }
              break;
		  default:
		  break;

		}

	}
}
