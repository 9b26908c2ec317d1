/*
 * Shows the private call history of one contact. The launching intent's "message_name_ac" bundle
 * supplies name, ac and number, and the adapter's background load fills the list through
 * liteOpenHelper.getCallInThread. When contact-read permission is held, the same background pass
 * looks up the contact's photo, makes it circular and posts message 2 to the main-thread handler
 * to show it. Notices from the comm-data observable post message 1, which reloads the list unless
 * the notice names a different number. Row views and the long-press dialog are handed to
 * FromSingleCallLogStrategy.
 */
package com.talletia.heartyservice.privacy;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CallLogExplorerActivity extends AbstractPrivacyActivity implements CommonListAdapter.ListViewCallBacks,
		AdapterView.OnItemLongClickListener,CommonListAdapter.LoadDataTaskCallBacks,View.OnClickListener,Observer {
	private CommonListAdapter adapter;
	private PrivacySQLiteOpenHelper liteOpenHelper;
	private String name;
	private String ac;
	private String[] permissions = new String[]{
			Manifest.permission.READ_CONTACTS
	};
	private ImageView header;
	private Bitmap headerBitmap;
	private String currentUserNumber;

	private FromSingleCallLogStrategy singleClgStrategy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any orientation other than portrait, including undefined or square, gets the landscape
		// layout.
		int res = this.islandscape() ? R.layout.privacy_calllog_list_land:R.layout.privacy_calllog_list_port;
		setContentView( res );
		liteOpenHelper = PrivacyFacade.getPrivacySQLiteOpenHelper();
		TextView phoneNumberView = (TextView) this.findViewById(R.id.phone_number);

		View call = this.findViewById(R.id.call_layout);
		call.setOnClickListener(this);
		
		View sms = this.findViewById(R.id.sms_layout);
		sms.setOnClickListener(this);
		
		LayoutInflater listInflator = LayoutInflater.from(this);

		// The launcher must supply this bundle with the keys name, ac and number, because all
		// three are read straight away.
		Bundle bd = this.getIntent().getBundleExtra("message_name_ac");
		name = bd.getString("name");
		ac = bd.getString("ac");
		currentUserNumber = bd.getString("number");

		phoneNumberView.setText(currentUserNumber);
		this.initActionBar(getString(R.string.privacy_call_log_detail), null);
		
		// Built before eventInit because eventInit starts loading, and row binding in
		// updateViewInfo goes through this strategy.
		singleClgStrategy = new FromSingleCallLogStrategy(this, listInflator);
		eventInit();

		// Marks the calls as read on open; onDestroy calls this again.
		liteOpenHelper.setCalllogReadState(ac);
		PrivacyModel.getInstance().getCommDataObserver().addObserver(this);
		// doInBackground checks hasPermissions on every load, so the photo only appears on a load
		// that runs after READ_CONTACTS is granted.
		checkPermissions(permissions);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// setContentView throws away every old view, so each listener, text and theme colour is
		// wired again here. The adapter and headerBitmap are kept, so rows and the photo come back
		// without a reload.
		super.onConfigurationChanged(newConfig);

		int res = islandscape() ? R.layout.privacy_calllog_list_land:R.layout.privacy_calllog_list_port;
		setContentView(res);

		TextView phone = ((TextView) this.findViewById(R.id.phone_number));
		phone.setText(currentUserNumber);
		findViewById(R.id.call_layout).setOnClickListener(this);
		findViewById(R.id.sms_layout).setOnClickListener(this);
		TextView out_nname = ((TextView) this.findViewById(R.id.name));
		out_nname.setText(name);
		// Uses the inherited themeType, while eventInit asks ThemeUtils directly; value 1 gets
		// white name text and the theme colour behind the top area.
		if (themeType==1) {
			((TextView) this.findViewById(R.id.name)).setTextColor(this.getResources().getColor(R.color.white));
			View top_area=this.findViewById(R.id.top_area);
			top_area.setBackgroundColor(ThemeUtils.getCurrentThemeColor());
		}
		// header is reassigned so that a later message 2 draws into the view that is now showing.
		header = (ImageView) this.findViewById(R.id.header);
		if (headerBitmap != null) {
			header.setImageBitmap(headerBitmap);
		}

		ListView mListView = (ListView) this.findViewById(R.id.calllog_content_list);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setLongClickable(true);
		mListView.setOnItemLongClickListener(this);
		mListView.setAdapter(adapter);
		mListView.setEmptyView(this.findViewById(R.id.empty_view));
	}
	
	private boolean islandscape() {
		return this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
	}

	private void eventInit() {
		// The adapter starts with an empty list, and loadData then runs a task whose callbacks are
		// this activity's doInBackground and updateViewInfo.
		adapter = new CommonListAdapter(this, null);
		adapter.setListViewCallBacks(this);

		View topview = this.findViewById(R.id.top_area);
		TextView out_nname = (TextView) this.findViewById(R.id.name);
		out_nname.setText(name);

		int theme_type = ThemeUtils.getCurrentThemeType();

		if (theme_type==1) {
			((TextView) this.findViewById(R.id.name)).setTextColor(this.getResources().getColor(R.color.white));
			topview.setBackgroundColor(ThemeUtils.getCurrentThemeColor());
		}
		header = (ImageView) this.findViewById(R.id.header);

		ListView mListView = (ListView) this.findViewById(R.id.calllog_content_list);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setLongClickable(true);
		mListView.setOnItemLongClickListener(this);
		mListView.setAdapter(adapter);
		mListView.setEmptyView(this.findViewById(R.id.empty_view));

		List<CommonListItem> listItems = new ArrayList<CommonListItem>();
		adapter.setItems(listItems);
		adapter.loadData(this);
	}

	@Override
	public void update(Observable observable, Object o) {
		// A CommNotifyItem whose datas is a non-empty number other than currentUserNumber is
		// ignored. For example, datas "555" while viewing "123" returns early. An empty datas, a
		// matching number or any other object triggers a reload.
		Log.d("CallLogExplorerActivity","update o="+o);
		if (o instanceof CommNotifyItem){
			CommNotifyItem item = (CommNotifyItem)o;
			if(StringUtils.hasText((String)item.datas) && !item.datas.toString().equals(currentUserNumber)){
				return;
			}
		}
		// Observers may be notified off the main thread, so the reload is posted to the handler
		// instead of touching the adapter here.
		handler.sendEmptyMessage(1);

	}
	/**
	 * Created during construction on the main thread, so both messages run there. Message 1
	 * reloads the list and message 2 shows the decoded photo.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 1){
				adapter.loadData(CallLogExplorerActivity.this);
			}
			else if (msg.what == 2){
				Log.d("CallLogExplorerActivity"," updateView=" + headerBitmap);
				if(headerBitmap != null){
					header.setImageBitmap(headerBitmap);
				}
			}

		};
	};

	@Override
	public View updateViewInfo(CommonListItem listItem,
			int position, View view, ViewGroup parent) {	
		return singleClgStrategy.updateAddViewInfo(listItem, position, view, parent);
	}

	@Override
	public void updateView(boolean isHaveData) {
	}

	@Override
	public void handleClickEvent(View v) {
		
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		// The dialog is shown first and the pressed row is handed over after. Returning false
		// leaves the long press unconsumed.
		singleClgStrategy.createAndShowDialog();
		singleClgStrategy.setSelectItem((PrivacyCallRecordListItem) adapter.getItem(position));
		return false;
	}
	
	public void removeItem(PrivacyCallRecordListItem item) {
		adapter.remove(item);
	}

	@Override
	protected void onDestroy() {
		liteOpenHelper.setCalllogReadState(ac);
		adapter.cancelLoadData();
		PrivacyModel.getInstance().getCommDataObserver().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	public void onPostExecute() {
	}

	@Override
	public Boolean doInBackground(CommonListAdapter.LoadDataTask loadTask,Void... params) {

		// Runs on the adapter's background task and fills it with this contact's private call
		// records.
		liteOpenHelper.getCallInThread(loadTask, name, ac);
		if (this.hasPermissions(permissions)){
			getPeopleImage();
		}
		return false;
	}

	void getPeopleImage() {
		// The phone filter URI matches contacts by the encoded number, and only the first row of
		// the result is used.
		Uri uriNumber2Contacts = Uri.parse("content://com.android.contacts/data/phones/filter/"		+ Uri.encode(currentUserNumber));
		Cursor cursorCantacts = getContentResolver().query(uriNumber2Contacts,null, null,null, null);
		Log.d("CallLogExplorerActivity"," cursorCantacts="	+ cursorCantacts	+ " currentUserNumber="	+ currentUserNumber);
		if (cursorCantacts != null && cursorCantacts.getCount() > 0) {
			Log.d("CallLogExplorerActivity"," count=" + cursorCantacts.getCount());
			cursorCantacts.moveToFirst();
			Long contactID = cursorCantacts.getLong(cursorCantacts .getColumnIndex(ContactsContract.Data.CONTACT_ID));
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactID);
			// The contact photo is read through the contacts provider by contact id.
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),uri);
			Bitmap temp = BitmapFactory.decodeStream(input);
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.d("CallLogExplorerActivity"," close photo stream failed");
				}
			}
			// If no photo decodes, headerBitmap keeps any earlier value, yet message 2 is still
			// sent. When no contact matches, no message is sent at all.
			if (temp != null) {
				headerBitmap = PrivacyHelper.getCircleBitmap(temp);
			}
			handler.sendEmptyMessage(2);
		}
		// The cursor is closed on every path, matched or not.
		if (cursorCantacts != null) {
			cursorCantacts.close();
		}
		Log.d("CallLogExplorerActivity"," headerBitmap=" + headerBitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_layout:
			PrivacyHelper.callNumber(this, currentUserNumber);
			return;
		case R.id.sms_layout:
			Intent intent = new Intent("intent.action.startActivity.PRIVACY_MESSAGE_BROWER");
			Bundle bd = this.getIntent().getBundleExtra("message_name_ac");
			intent.putExtra("message_name_ac", bd);
			this.startActivity(intent);
			return;
		default:

		}
	}
}
