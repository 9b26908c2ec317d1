/*
 * Shows recorded permission uses as a list backed by a database cursor: the app, the permission,
 * whether it was granted or refused, and how long ago. A bottom bar item clears all records. Each
 * onResume queues a one-shot idle handler that posts a check message. The check runs on a worker
 * thread and wipes the table when it holds more than MAX_PERMISSION_LOG_COUNT rows and the list
 * has not been built yet. It then posts a refresh that builds or re-binds the list on the main
 * thread. Every cross-thread hop goes through MyHandler, whose pending messages are dropped on
 * pause and destroy.
 */
package com.talletia.heartyservice.permission;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.BottomBar;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.ListFragmentZTE;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @description 权限使用记录列表界面
 */
public class PermissionLogsFragment extends ListFragmentZTE implements
		View.OnCreateContextMenuListener {

	private static final String TAG = "PermissionLogsActivity";
	private PackageManager pm;
	private PermissionLogsListAdapter mPermissionLogsAdapter = null;
	private PermissionLogsDBHelper mDbHelper;
	final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd");
	//清空记录bar
	private BottomBar cleanButton;
	/**
	 * Row limit checked only while the list adapter does not exist yet; above it every record is
	 * deleted rather than trimmed.
	 */
	private final int MAX_PERMISSION_LOG_COUNT = 100000;
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Runs UI work posted from the idle handler and the worker thread on the main thread; it holds
	 * the fragment weakly so queued messages don't keep it alive, and ignores messages once the
	 * fragment is gone or detached from its activity.
	 */
	private static final class MyHandler extends Handler {
		private static final int MESSAGE_REFRESH = 1;
		private static final int MESSAGE_CHECK = 2;
		private static final int MESSAGE_DELETE_ALL_LOG_END = 3;
		WeakReference<PermissionLogsFragment> mFragment;

		MyHandler(PermissionLogsFragment fragment) {
			mFragment = new WeakReference<PermissionLogsFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			PermissionLogsFragment theFragment = mFragment.get();
			if (theFragment == null || theFragment.getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case MESSAGE_REFRESH:
				theFragment.renderLogsListView();
				break;
			case MESSAGE_CHECK:
				theFragment.checkPermissionLogsCursor();
				break;
			case MESSAGE_DELETE_ALL_LOG_END:
				Toast.makeText(theFragment.getActivity(), theFragment.getString(R.string.delete_permission_logs), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	/**
	 *  绘制使用权限记录列表界面
	 */
	public void renderLogsListView(){
		//拉列表数据
        Cursor permissionLogsCursor = mDbHelper.getAllLogRecords();
        // The first call creates the adapter and attaches it to the list; later calls only swap in
        // the new cursor, and CursorAdapter.changeCursor closes the previous one.
        if (mPermissionLogsAdapter == null) {
			final ListView list = getListView();
			list.setOnCreateContextMenuListener(this);
			String[] from = new String[] { "pkg" };
			int[] to = new int[] { R.id.app_name };

			mPermissionLogsAdapter = new PermissionLogsListAdapter(
					getActivity(), list, R.layout.permission_list_item_log,
					permissionLogsCursor, from, to);
			try {
				setListAdapter(mPermissionLogsAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				mPermissionLogsAdapter.changeCursor(permissionLogsCursor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
        // The clear item is shown only when there is at least one record, so an empty list offers
        // nothing to clear.
        if(mPermissionLogsAdapter != null) {
			if (mPermissionLogsAdapter.isEmpty()) {
				cleanButton.setItemVisible(R.string.clean_permission_record,
						View.GONE);
			} else {
				cleanButton.setItemVisible(R.string.clean_permission_record,
						View.VISIBLE);
			}
			cleanButton.refresh();
		}
	}
	
	/**
	 * @param inflater The LayoutInflater object that can be used to inflate
	 * any views in the fragment,
	 * @param container If non-null, this is the parent view that the fragment's
	 * UI should be attached to. The fragment should not add the view itself,
	 * but this can be used to generate the LayoutParams of the view.
	 * @param savedInstanceState If non-null, this fragment is being re-constructed
	 * from a previous saved state as given here.
	 * @return Return the View for the fragment's UI, or null.
	 */
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View containerView = inflater.inflate(R.layout.permission_list_logs, container, false);
		//初始化权限数据库操作对象
		pm = getActivity().getPackageManager();
		// pm and mDbHelper are set here, before onResume starts the check and refresh path that
		// uses them in bindView and renderLogsListView.
		mDbHelper = new PermissionLogsDBHelper(getActivity());
		//清空记录bar
		cleanButton = (BottomBar) containerView.findViewById(R.id.clean_record);
		cleanButton.addItem(R.string.clean_permission_record,
				getString(R.string.clean_permission_record), 0, 0, 1);
		cleanButton.setClickable(true);
		cleanButton.setItemEnabled(R.string.clean_permission_record, true);
		cleanButton.setBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes on the main thread, then re-queries so the list and the clear item
				// reflect the now empty table at once.
				mDbHelper.deleteAllLogRecords();
				
		        if (mPermissionLogsAdapter != null) {
		            mPermissionLogsAdapter.changeCursor(mDbHelper.getAllLogRecords());
		        }
		        if (mPermissionLogsAdapter != null) {
					if (mPermissionLogsAdapter.isEmpty()) {
						cleanButton.setItemVisible(
								R.string.clean_permission_record,
								View.GONE);
					} else {
						cleanButton.setItemVisible(
								R.string.clean_permission_record,
								View.VISIBLE);
					}
					cleanButton.refresh();
				}
			}
		});
		
		cleanButton.refresh();
		((HeartyServiceApp) getActivity().getApplication()).setButtonTheme(cleanButton);
		
		return containerView;
	}

	/**
	 * @param savedInstanceState If the fragment is being re-created from
	 * a previous saved state, this is the state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void onResume() {
		super.onResume();
		// The check is posted only after the main thread's queue goes idle, and only once per
		// resume because Idler returns false.
		Looper.myQueue().addIdleHandler(new Idler()); 
	}
	
	public void onPause() {
		super.onPause();
		// Detaching the cursor closes it while paused, and dropping pending messages keeps a
		// queued refresh from opening a new one; onResume queries again.
		if (mPermissionLogsAdapter != null) {
			mPermissionLogsAdapter.changeCursor(null);
		}
		mHandler.removeCallbacksAndMessages(null);
	}
	
	public void onDestroy() {
		super.onDestroy();
		if (mPermissionLogsAdapter != null) {
			mPermissionLogsAdapter.changeCursor(null);
			// With the adapter nulled, the next check treats the list as not yet built, so the row
			// limit is applied again.
			mPermissionLogsAdapter = null;
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Binds each row itself from the pkg, perm, type and date columns, caching the row's child
	 * views in a ViewHolder created in newView.
	 */
	class PermissionLogsListAdapter extends SimpleCursorAdapter {
		private boolean mLoading = true;
		final ListView mListView;
		private Context mContext;

		PermissionLogsListAdapter(Context context, ListView listView,
				int listviewitem, Cursor cursor, String[] from, int[] to) {
			super(context, listviewitem, cursor, from, to);
			mContext = context;
			mListView = listView;
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = super.newView(context, cursor, parent);
			ViewHolder vh = new ViewHolder();
			vh.mPackageIcon = (ImageView) v.findViewById(R.id.app_icon);
			vh.mPackageName = (TextView) v.findViewById(R.id.app_name);
			vh.mPermission = (TextView) v.findViewById(R.id.permission);
			vh.mAction = (TextView) v.findViewById(R.id.action_type);
			vh.mTimestamp = (TextView) v.findViewById(R.id.date);
			v.setTag(vh);
			return v;
		}

		class ViewHolder {
			ImageView mPackageIcon;
			TextView mPackageName;
			TextView mPermission;
			TextView mAction;
			TextView mTimestamp;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// newView always sets this tag, so every bound row has a holder.
			final ViewHolder vh = (ViewHolder) view.getTag();
			String packageName = cursor
					.getString(cursor
							.getColumnIndexOrThrow("pkg"));
			// Shows the installed app's label and icon; if the package is not installed, the raw
			// package name and the default activity icon are used instead.
			try {
				ApplicationInfo mAppInfo = pm.getApplicationInfo(packageName,0);
				String appName = mAppInfo.loadLabel(pm).toString();
				vh.mPackageName.setText(appName);
				vh.mPackageIcon.setImageDrawable(mAppInfo.loadIcon(pm));
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "get ApplicationInfo exception!");
				vh.mPackageName.setText(packageName);
				vh.mPackageIcon.setImageDrawable(pm.getDefaultActivityIcon());
			}

			String permission = cursor
					.getString(cursor
							.getColumnIndexOrThrow("perm"));
			vh.mPermission.setText(PermissionSettingUtils.getInstance().getPermissionDescription(
					permission));

			// 1: refused, 0: granted
			int type = cursor
					.getInt(cursor
							.getColumnIndexOrThrow("type"));
			// Any type other than 1 or 0 leaves the action text and colour as the recycled row
			// last had them.
			if (type == 1) {
				vh.mAction.setTextColor(getResources().getColor(R.color.permisson_red));
				vh.mAction.setText(getResources().getString(R.string.action_refuse));
			} else if (type == 0) {
				vh.mAction.setTextColor(getResources().getColor(R.color.permisson_green));
				vh.mAction.setText(getResources().getString(R.string.action_grant));
			}

			long date = cursor
					.getLong(cursor
							.getColumnIndexOrThrow("date"));
			vh.mTimestamp.setText(getDisplayTimeStr(date));
		}
	}

	/**
	 * 根据时间戳获取完整的时间信息 eg：08:08; 2012/10/10
	 */
	private String getOriginalTimeStr(long timeStamp) {
		Date dateValue = new Date(timeStamp);
		String mTime = DateFormat.getTimeFormat(getActivity()).format(dateValue);
		String mDate = DateFormat.getDateFormat(getActivity()).format(dateValue);
		return mDate + " " + mTime;
	}

	/**
	 * 根据时间戳的距离时间，依此判断分为按天显示/按小时显示/按分显示/按秒显示
	 */
	private CharSequence getDisplayTimeStr(long timeStamp) {
		// 当前时间
		long curTimeStamp = Calendar.getInstance().getTimeInMillis();
		// Whole seconds since the record, then shown in the largest nonzero unit: for 5400 seconds
		// day is 0 and hour is 1, so the hour string with 1 is used; for 45 seconds day, hour and
		// minute are 0 and the seconds string is used.
		long between = (curTimeStamp - timeStamp) / 1000;// 除以1000是为了转换成秒
		int day = (int) (between / (24 * 3600));
		int hour = (int) ((between - (day * 24 * 3600))) / 3600;
		// minute and second are only used when day is 0, and second only when hour and minute are
		// 0 as well, so not subtracting days here does not change the result.
		int minute = (int) ((between - hour * 3600) / 60);
		int second = (int) (between - hour * 3600 - minute * 60);
		// A zero or negative difference, such as a timestamp in the future, makes every unit 0 or
		// less and falls through to the full date and time.
		return day > 0 ? getResources().getString(R.string.log_day_number,
				"" + day)
				: hour > 0 ? getResources().getString(R.string.log_hour_number,
						"" + hour) : minute > 0 ? getResources().getString(
						R.string.log_minute_number, "" + minute) : second > 0 ? getResources()
						.getString(R.string.log_sec_number, "" + second) : getOriginalTimeStr(timeStamp);
	}
	
	/**
	 * One-shot idle callback: returning false removes it after the first idle, and clearing the
	 * handler first keeps repeated resumes from stacking checks.
	 */
	private final class Idler implements MessageQueue.IdleHandler {
		@Override
		public final boolean queueIdle() {
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendMessage(mHandler.obtainMessage(MyHandler.MESSAGE_CHECK));
			return false;
		}
	}
	
	/**
	 * 检测当前日志数据，得到cursor对象，如果没有生成过adapter且记录数超过上限，则清空数据
	 */
	private void checkPermissionLogsCursor() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Queries off the main thread; the limit check runs only while no adapter exists,
				// that is on the first load after creation or after onDestroy.
				Cursor permissionLogsCursor = mDbHelper.getAllLogRecords();
				if (mPermissionLogsAdapter == null && permissionLogsCursor != null) {
					try {
						if (permissionLogsCursor.getCount() > MAX_PERMISSION_LOG_COUNT) {
							mDbHelper.deleteAllLogRecords();
							// The toast has to be shown on the main thread, so it goes through the
							// handler.
							mHandler.sendMessage(mHandler.obtainMessage(MyHandler.MESSAGE_DELETE_ALL_LOG_END));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// This cursor serves only the check and is closed here; the refresh below runs its
				// own query on the main thread.
				if (permissionLogsCursor != null) {
					permissionLogsCursor.close();
				}
				mHandler.sendMessage(mHandler.obtainMessage(MyHandler.MESSAGE_REFRESH));
			}
		}).start();
		
	}
	
	
}
