/*
 * Lets the user tag the phone number passed in the "phone_num" extra with one of the categories
 * supplied by NumMarkerManager, mark it as trusted, open the contact editor for it, or also add it
 * to the black list. onCreate builds a grid of tag cells from the manager's tag-name map and
 * records which tag key sits at each grid position. Grid clicks track the selected cell and enable
 * the black-list checkbox. The OK button runs saveMark, which stores the tag locally, starts
 * MarkNumReportTask to upload unreported tags while the network is up, and, if the box is checked,
 * blacklists the number and moves its SMS and call logs out of the system stores. Both save paths
 * return result code 1 with the number in the "phonenum" extra. The local mark adapter is opened
 * in onCreate and closed both in onDestroy and at the end of the background task.
 */
package com.talletia.heartyservice.intercept.Common;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.heartyservice.intercept.Tencent.CallLogDao;
import com.talletia.heartyservice.intercept.Tencent.ContactDao;
import com.talletia.heartyservice.intercept.Tencent.CallLogx;
import com.talletia.heartyservice.intercept.Tencent.DaoCreator;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.intercept.Tencent.SMSDao;
import com.talletia.heartyservice.intercept.Tencent.SmsLog;
import com.talletia.heartyservice.intercept.Tencent.SysDao;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import pelmelix.common.creator.ManagerCreatorC;
import pelmelix.common.module.numbermarker.NumMarkerManager;
import pelmelix.common.module.numbermarker.NumberMarkEntity;

public class AddToBlackListAlertII extends ZTEMiFavorActivity {

	private static final String TAG = "AddToBlackListAlertII";

	private BottomBar mMenuBtns;

	private CallLogDao mCallLogDao;
	private SysDao mSysDao;
	private SMSDao mSmsLogDao;

	private GridView gridview;
	private GridAdapter adapter;
	private NumMarkerManager mNumMarkerManager;

	private static final Uri CONTENT_URI = Uri.parse("content://com.talletia.heartyservice");

	/**
	 * Tag keys that getIconByKey and getIconPressByKey recognise; any other key from the manager's
	 * map gets icon -1.
	 */
	private final int MARK_HARASS = 50;
	private final int MARK_HOUSE = 51;
	private final int MARK_NSURANCE = 52;
	private final int MARK_DVERT = 53;
	private final int MARK_FRAUD = 54;
	private final int MARK_EXPRESS = 55;
	private final int MARK_TAXI = 56;

	/**
	 * Stored by saveMarkTrust in place of a category key, so a trusted number is a row in the same
	 * local table as a tagged one.
	 */
	private final int Mark_TRUST = -521;
	MarkDataBaseAdapter m_MarkLocalDataBaseAdapter;
	MarkDataBaseAdapter m_MyDataBaseAdapter;
	protected static final int WHAT = 0x123456;

	TextView mTitle;
	private String phoneNum = null;

	private int currentType = -1;
	/**
	 * Grid position of the highlighted tag cell, or -1 when none is selected; saveMark does
	 * nothing while it is -1.
	 */
	private int currentposition = -1;
	private ImageView mOldImageView = null;
	private List<GridInfo> list = new ArrayList<GridInfo>();
	/**
	 * Count of real tag cells added in onCreate; positions at or past this value are blank padding
	 * cells.
	 */
	int index = 0;

	/**
	 * Maps each grid position to the tag key shown there; padding cells have no entry, which is
	 * why clicks on them are rejected before any lookup.
	 */
	Map<Integer, Integer> mMapForAction = new TreeMap<Integer, Integer>();

	/**
	 * Tag key of the latest selection; saveMark reads it again from currentposition before it
	 * saves.
	 */
	int mTagType = NumberMarkEntity.TAG_TYPE_NONE;

	TextView mCheckBoxText;
	CheckBox mCheckBox;
	/**
	 * Mirrors the checkbox state through its listener and decides in saveMark whether the number
	 * is blacklisted.
	 */
	boolean addBlackList = false;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {
		// The action-bar up arrow, enabled in onCreate, behaves like the back key.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mark_num_dlg_ii);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		findViewById(R.id.top_part);
		
		mSysDao = SysDao.getInstance();
		mSmsLogDao = DaoCreator.createSMSDao();
		mCallLogDao = DaoCreator.createCallLogDao();


		mNumMarkerManager = ManagerCreatorC.getManager(NumMarkerManager.class);

		// Opened once here and closed in onDestroy; the save methods call open() again before they
		// write.
		m_MarkLocalDataBaseAdapter = new MarkDataBaseAdapter(this);
		m_MarkLocalDataBaseAdapter.open();

		Map<Integer, String> mMap = mNumMarkerManager.getTagNameMap();
		if (mMap != null) {
			Set<Integer> keys = mMap.keySet();
			Iterator<Integer> it = keys.iterator();
			Log.v(TAG, "-----mMap.size()=" + mMap.size());

			while (it.hasNext()) {
				Integer key = it.next();
				Log.v(TAG, "key=" + key);
				// Positions follow the iteration order of the manager's map, so position 0 holds
				// its first key.
				mMapForAction.put(index, key);
				String mValue = mMap.get(key);
				Log.v(TAG, "mValue=" + mValue);
				list.add(new GridInfo(mValue, getIconByKey(key), key));
				index++;
			}

			// pad the grid so that rows of three are filled
			if (index % 3 == 2) {
				list.add(new GridInfo("", -1, -1));
			}
			if (index % 3 == 1) {
				list.add(new GridInfo("", -1, -1));
				list.add(new GridInfo("", -1, -1));
			}
			// An extra row of three blanks is added for small tag sets; for example 5 tags give 5
			// % 3 = 2, so one blank makes 6 cells, and 5 < 7 then adds three more for 9 cells.
			if (index < 7) {
				list.add(new GridInfo("", -1, -1));
				list.add(new GridInfo("", -1, -1));
				list.add(new GridInfo("", -1, -1));
			}

		}

		gridview = (GridView) findViewById(R.id.main_GridView);
		adapter = new GridAdapter(this, gridview);
		adapter.setList(list);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				Integer positionINT = new Integer(position);
				// Blank padding cells sit at positions >= index and cannot be selected.
				if (positionINT.intValue() >= index) {
					Log.d(TAG, "do nothing =================");
					return;
				}

				// A second click on the highlighted cell clears its highlight and disables the
				// checkbox when it holds a real tag; a cell whose key is TAG_TYPE_NONE gets its
				// highlight applied again instead.
				if (currentposition == position) {
					if (mMapForAction.get(positionINT) != NumberMarkEntity.TAG_TYPE_NONE) {//当定位在已经选中项，点击取消选中状态
						gridview.getChildAt(currentposition).setBackgroundColor(getResources().getColor(R.color.main_bg_color));
						mCheckBox.setEnabled(false);
						mCheckBox.setSelected(false);
						mCheckBoxText.setEnabled(false);
						mCheckBoxText.setSelected(false);
						currentposition = -1;
					} else {//当定位在空选项，点击选中此项
						gridview.getChildAt(currentposition).setBackgroundResource(R.drawable.mark_item_selected);
						mCheckBox.setEnabled(true);
						mCheckBox.setSelected(true);
						mCheckBoxText.setEnabled(true);
						mCheckBoxText.setSelected(true);

					}
					adapter.notifyDataSetChanged();
					return;
				}

				// Removes the highlight from the cell selected before, so only one cell is
				// highlighted at a time.
				if (currentposition != -1) {// 当前还有选中了
					Log.v(TAG, "Log ================list getIcon come====");
					Log.v(TAG, "Log ================list getIcon come==currentposition==" + currentposition);
					GridInfo info = list.get(currentposition);
					gridview.getChildAt(currentposition).setBackgroundColor(getResources().getColor(R.color.main_bg_color));

				}
				currentposition = positionINT;

				mCheckBox.setEnabled(true);
				mCheckBox.setSelected(true);
				mCheckBoxText.setEnabled(true);
				mCheckBoxText.setSelected(true);

				mTagType = mMapForAction.get(positionINT);

				Log.v(TAG, "Log ====================" + positionINT.toString());
				Log.v(TAG, "Log =======mTagType==========" + mTagType);
				Log.d(TAG, "xxxxxxxxxxxxxphoneNumxxxxxx" + phoneNum);

				// Only a cell with a real tag is highlighted, but currentposition and the checkbox
				// follow every click.
				if (mTagType != NumberMarkEntity.TAG_TYPE_NONE) {

					Log.d(TAG, " mark thread ..................................");
					Log.v(TAG, "Log ================TAG_TYPE_NONE== newcurrentposition==" + currentposition);
					GridInfo info = list.get(currentposition);
					gridview.getChildAt(currentposition).setBackgroundResource(R.drawable.mark_item_selected);

				}
				adapter.notifyDataSetChanged();
			}

		});

		phoneNum = getIntent().getStringExtra("phone_num");

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(phoneNum);

		mMenuBtns = (BottomBar) findViewById(R.id.bottom_bar_panel);
		if (mMenuBtns != null) {
			// BottomBar items are added with string resource ids as their ids, so the switch
			// compares against R.string.ok and R.string.cancel.
			mMenuBtns.setBtnOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int viewId = v.getId();
					switch (viewId) {
					case R.string.ok:
						saveMark();
						finish();
						break;
					// Cancel returns result code 1 with no data intent, so the caller gets no
					// "phonenum" extra.
					case R.string.cancel:
						setResult(1);
						finish();
						break;

					default:
						break;
					}
				}
			});
			mMenuBtns.addItem(R.string.cancel, getString(R.string.cancel), 0, 0, 2);
			mMenuBtns.addItem(R.string.ok, getString(R.string.ok), 0, 0, 1);
			mMenuBtns.refresh();
		}
		Button addContact = (Button) findViewById(R.id.add_contact_button);// 添加联系人按钮
		addContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// If no activity handles the insert-or-edit intent, startActivity throws and a
				// toast is shown; this screen closes only after the contact editor has started.
				try {
					Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
					intent.setType("vnd.android.cursor.item/contact");
					intent.putExtra("phone", phoneNum);
					getPackageManager().queryIntentActivities(intent, 0);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					Toast.makeText(HeartyServiceApp.getDefault(), R.string.contact_not_enable, Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button trustContact = (Button) findViewById(R.id.trust_man_button);// 标记为可信联系人按钮
		trustContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveMarkTrust();
			}
		});

		mCheckBoxText = (TextView) findViewById(R.id.checkBox1_text);
		mCheckBoxText.setEnabled(false);
		mCheckBoxText.setSelected(false);
		mCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		mCheckBox.setEnabled(false);
		mCheckBox.setSelected(false);
		// The checkbox starts disabled and is enabled only once a grid cell is selected.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					addBlackList = true;
				else
					addBlackList = false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes the adapter opened in onCreate.
		m_MarkLocalDataBaseAdapter.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Returns true only when the active network is connected and is Wi-Fi or mobile; any other
	 * type, a null result or an exception from getActiveNetworkInfo counts as offline.
	 */
	public boolean getNetState(Context context)// 检查wifi和3G网络
	{
		boolean wifi = false;
		boolean m3G = false;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		try {
			info = connMgr.getActiveNetworkInfo();
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
		if (info == null || !info.isConnected()) {

			wifi = false;
			m3G = false;
		} else {
			wifi = (info.getType() == ConnectivityManager.TYPE_WIFI);
			m3G = (info.getType() == ConnectivityManager.TYPE_MOBILE);
		}

		return ((wifi == true) || (m3G == true));
	}

	/**
	 * Returns the normal drawable for a tag key, or -1 for keys outside the MARK_ constants.
	 */
	public int getIconByKey(int key) {
		int result = -1;

		switch (key) {
		case MARK_HARASS:
			result = R.drawable.ic_mark_harass;
			break;
		case MARK_HOUSE:
			result = R.drawable.ic_mark_house;
			break;
		case MARK_NSURANCE:
			result = R.drawable.ic_mark_nsurance;
			break;
		case MARK_DVERT:
			result = R.drawable.ic_mark_dvert;
			break;
		case MARK_FRAUD:
			result = R.drawable.ic_mark_fraud;
			break;
		case MARK_EXPRESS:
			result = R.drawable.ic_mark_express;
			break;
		case MARK_TAXI:
			result = R.drawable.ic_mark_taxi;
			break;
		}
		return result;
	}

	private int getMark_harass_press() {
		return R.drawable.ic_mark_haras_presss;
	}

	private int getMark_house_press() {
		return R.drawable.ic_mark_house_press;
	}

	private int getMark_nsurance_press() {
		return R.drawable.ic_mark_nsurance_press;
	}

	private int getMark_dvert_press() {
		return R.drawable.ic_mark_dvert_press;
	}

	private int getMark_fraud_press() {
		return R.drawable.ic_mark_fraud_press;
	}

	private int getMark_express_press() {
		return R.drawable.ic_mark_express_press;
	}

	private int getMark_taxi_press() {
		return R.drawable.ic_mark_taxi_press;
	}

	/**
	 * Returns the pressed drawable for the same keys as getIconByKey, or -1 for any other key.
	 */
	public int getIconPressByKey(int key) {
		int result = -1;

		switch (key) {
		case MARK_HARASS:
			result = getMark_harass_press();
			break;
		case MARK_HOUSE:
			result = getMark_house_press();
			break;
		case MARK_NSURANCE:
			result = getMark_nsurance_press();
			break;
		case MARK_DVERT:
			result = getMark_dvert_press();
			break;
		case MARK_FRAUD:
			result = getMark_fraud_press();
			break;
		case MARK_EXPRESS:
			result = getMark_express_press();
			break;
		case MARK_TAXI:
			result = getMark_taxi_press();
			break;
		}
		return result;
	}

	/**
	 * Steps run in this order: check the selection, store the tag locally, start the upload for
	 * real tags, apply the black list if requested, then return the result and finish.
	 */
	private void saveMark() {
		Integer positionINT = new Integer(currentposition);
		// -1 means nothing is selected, and positions >= index are padding cells, so neither has a
		// tag to save.
		if (positionINT.intValue() >= index || positionINT.intValue() == -1) {
			Log.d(TAG, "do nothing =================");
			return;
		}

		mTagType = mMapForAction.get(positionINT);

		Log.v(TAG, "Log ====================" + positionINT.toString());
		Log.v(TAG, "Log =======mTagType==========" + mTagType);
		Log.d(TAG, "xxxxxxxxxxxxxphoneNumxxxxxx" + phoneNum);

		try {
			// Opened again because MarkNumReportTask closes this same adapter when it finishes.
			m_MarkLocalDataBaseAdapter.open();
			m_MarkLocalDataBaseAdapter.insertData(mTagType, phoneNum, 0);
			// notifyAll needs the adapter's monitor, otherwise it throws
			// IllegalMonitorStateException; it wakes any thread waiting on that adapter.
			synchronized (m_MarkLocalDataBaseAdapter) {
				m_MarkLocalDataBaseAdapter.notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mTagType != NumberMarkEntity.TAG_TYPE_NONE) {
			Log.d(TAG, " mark thread ..................................");

			MarkNumReportTask task = new MarkNumReportTask();
			// Runs on the thread-pool executor, so the upload does not queue behind other
			// AsyncTasks on the serial executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		// The system SMS and call logs are copied into the app's own stores before they are
		// deleted from the system; deleting first would lose them. SMS deletion is skipped when no
		// messages were found.
		if(addBlackList){
			ContactDao.getInstance().addToBlackList(phoneNum, "", 0);
			List<SmsLog> smsdata = mSysDao.getSMSByAdress(phoneNum);
			List<CallLogx> calldata = mSysDao.getCallLogByAdress(phoneNum);
			mSmsLogDao.insert(smsdata);
			mCallLogDao.insert(calldata);
			mSysDao.deleteCallLogByAddress(phoneNum);
			if(smsdata.size() != 0)
				mSysDao.deleteSMSByAddress(phoneNum);
		}
		try {
			// Pauses the calling thread for 100 ms before finishing; an interrupt is restored on
			// the thread instead of being dropped.
			Thread.sleep(100L);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}

		Intent data = new Intent();
		data.putExtra("phonenum", phoneNum);
		setResult(1, data);
		finish();
	}

	/**
	 * Stores the number under Mark_TRUST and closes with the same result as saveMark, but uploads
	 * nothing and never blacklists.
	 */
	private void saveMarkTrust() {
		Log.d(TAG, "xxxxxxxxxxxxxphoneNumxxxxxx" + phoneNum);

		try {
			m_MarkLocalDataBaseAdapter.open();
			m_MarkLocalDataBaseAdapter.insertData(Mark_TRUST, phoneNum, 0);
			synchronized (m_MarkLocalDataBaseAdapter) {
				m_MarkLocalDataBaseAdapter.notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Thread.sleep(100L);

		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		Intent data = new Intent();
		data.putExtra("phonenum", phoneNum);
		setResult(1, data);
		finish();
	}

	/**
	 * Uploads every locally stored mark that fetchNoupdateData returns, not only the one just
	 * saved, and does nothing while getNetState reports offline.
	 */
	private class MarkNumReportTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (getNetState(getApplicationContext()) == true) {
				Cursor cur = null;
				try {
					String number = null;
					int type = 50;

					Log.d(TAG, " update stage");

					cur = m_MarkLocalDataBaseAdapter.fetchNoupdateData();

					int mCount = cur.getCount();
					Log.d(TAG, "mCount ====" + mCount);

					if (mCount > 0) {
						// One entity is reused, and the list is cleared for each row, so each
						// reportPhoneNumber call sends exactly one mark.
						List<NumberMarkEntity> numberMarkEntityList = new ArrayList<NumberMarkEntity>(1);
						NumberMarkEntity entity = new NumberMarkEntity();
						int result = -1;
						cur.moveToFirst();
						while (!cur.isAfterLast()) {
							numberMarkEntityList.clear();

							// Column "num" holds the tag type and column "data" holds the phone
							// number.
							int mColumnIndex = cur.getColumnIndex("num");
							type = cur.getInt(mColumnIndex);

							mColumnIndex = cur.getColumnIndex("data");
							number = cur.getString(mColumnIndex);

							Log.d(TAG, " number ==========" + number);
							Log.d(TAG, " type ============" + type);

							// Call time, tel type and user action are fixed for every report; only
							// the number and the tag type come from the row.
							entity.calltime = 1;
							entity.phonenum = number;
							entity.tagtype = type;
							entity.teltype = NumberMarkEntity.TEL_TYPE_USER_HANG_UP;
							entity.useraction = 11;
							numberMarkEntityList.add(entity);
							result = mNumMarkerManager.reportPhoneNumber(numberMarkEntityList);
							// A return value of 0 counts as success, and only then is the row
							// updated through updateMarkedData; rows that fail stay for a later
							// run.
							if (result == 0) {
								m_MarkLocalDataBaseAdapter.open();
								m_MarkLocalDataBaseAdapter.updateMarkedData(number);
								synchronized (m_MarkLocalDataBaseAdapter) {
									m_MarkLocalDataBaseAdapter.notifyAll();
								}
								Log.d(TAG, " statage update finish");
							}
							cur.moveToNext();
						}
					}
				} catch (Exception e) {
					Log.e("", "error============", e);
				} finally {
					Log.d(TAG, " update finish");
					if (cur != null) {
						cur.close();
					}
					m_MarkLocalDataBaseAdapter.close();
				}

			} else {
				Log.d(TAG, " net isn't connected, do nothing");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only logs; the task sends nothing back to the screen.
			Log.d(TAG, " finish ==========");
		}

	}

}
