/*
 * Shows a list of screen-on and screen-off records, newest first, each with a duration title and a
 * formatted start time. Each resume cancels any running load, shows a progress dialog and runs
 * LoadDataTask on the thread pool. Its background step queries AppActionDBHelper and builds the
 * sorted rows; its UI-thread finish either binds a new CommonListAdapter or shows the empty view,
 * then dismisses the dialog. Pausing cancels the task and dismisses the dialog, and rows are drawn
 * through the adapter callback updateViewInfo.
 */
package com.talletia.heartyservice.appaction;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.cache.InstalledPackages;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.TimeUtils;
import com.talletia.mifavor.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScreenOnOffRecordActivity extends AbstractHeartyActivity
	implements CommonListAdapter.ListViewCallBacks {

	private static final String TAG = ScreenOnOffRecordActivity.class
			.getSimpleName();
	protected CommonListAdapter appAdapter;
	private List<CommonListItem> mCommonList = new ArrayList<CommonListItem>();
	private List<ScreenOnOffItem> mScreenOnOffRecordList;
	private ListView lockedList;
	private static final String DATA_FORMAT_STR = "MM/dd HH:mm";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_on_off_record);
		initActionBar(getString(R.string.today), null);
		lockedList = (ListView) findViewById(R.id.listview);
	}

	/**
	 * Orders rows by start time, descending, by comparing b to a: start times 100 and 200 sort as
	 * 200 then 100.
	 */
	private Comparator<CommonListItem> mComparator = new Comparator<CommonListItem>() {
		@Override
		public int compare(CommonListItem object1, CommonListItem object2) {
            // Every row built by loadDataAndReflashUI carries an AppItem tag, so these casts hold
            // for lists built there.
            AppItem aItem=(AppItem)object1.getTag();
            AppItem bItem=(AppItem)object2.getTag();
			return Long.valueOf(bItem.startDate).compareTo(aItem.startDate);
		}
	};

	private ProgressDialog mProgressDialog = null;
	private LoadDataTask mLoadDataTask = null;
	/**
	 * Runs on LoadDataTask's background thread; builds a fresh list and assigns it to mCommonList
	 * only after sorting, so onPostExecute reads the complete sorted list.
	 */
	private void loadDataAndReflashUI() {
		final List<ScreenOnOffItem> records = AppActionDBHelper.getScreenOnOffRecord(this);
		mScreenOnOffRecordList = records;
		AppItem mAppItem;
		int screenType;
		long beginTime;
		long screen_duration;
		final List<CommonListItem> list = new ArrayList<CommonListItem>();
		final int size = records.size();
		for (int i = 0; i < size; i++) {
			ScreenOnOffItem screenOnOffItem = records.get(i);
				screenType = screenOnOffItem.screenType;
				beginTime = screenOnOffItem.beginTime;
				screen_duration = screenOnOffItem.screen_duration;
				Log.i(TAG ,"screenType = "+screenType+",beginTime="+beginTime+",screen_duration="+screen_duration);
				// Records without a positive start time are dropped entirely.
				if (beginTime <= 0 ) {
					continue;
				}
				// A zero or negative duration is raised to 1 before formatting, e.g. 0 becomes 1.
				if(screen_duration<1){
					screen_duration=1;
				}
				mAppItem = new AppItem();
				// SCREEN_OFF records use screen_status1; every other screen type falls back to
				// screen_status2.
				if(screenType==ScreenOnOffItem.SCREEN_OFF){
					mAppItem.title = getString(R.string.screen_status1, TimeUtils.formatDateTime(this, screen_duration));
				}else{
					mAppItem.title = getString(R.string.screen_status2, TimeUtils.formatDateTime(this, screen_duration));
				}
				mAppItem.startDate = beginTime;
				String formatStr = DateFormat.format(DATA_FORMAT_STR, beginTime).toString();
				mAppItem.date =formatStr;
				// Rows get an empty reference name; the AppItem tag carries all the displayed
				// data.
				list.add(new CommonListItem("",mAppItem));
		}
		Collections.sort(list, mComparator);
		mCommonList = list;
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	final class ItemHolder {
		TextView nameView;
		TextView summaryBlockTextView;
		TextView summaryTimeTextView;
		ImageView iconView;
	}

	private class AppItem {
		public String title;
		public String summary;
		public long duration = 0;
		public long startDate;
		public String date;
	}
	@Override
	public View updateViewInfo(CommonListItem pinnedAppListItem, final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(R.layout.app_autorun_related_record_item, parent, false);
			holder = new ItemHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.title);
			holder.summaryBlockTextView = (TextView) convertView.findViewById(R.id.summary);
			holder.summaryTimeTextView = (TextView) convertView.findViewById(R.id.time);
			holder.iconView = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		AppItem mAppItem = (AppItem) pinnedAppListItem.getTag();
		Drawable d = null;
		// Any exception from the icon lookup is logged and leaves d null, which clears the icon
		// view.
		try {
			d = InstalledPackages.getIcon(pinnedAppListItem.getRefName());
		} catch (Exception ex) {
			Log.e(TAG, "getView ex=" + ex.getMessage());
		}
		holder.nameView.setText(mAppItem.title);
		holder.summaryBlockTextView.setText(mAppItem.summary);
		long duration = mAppItem.duration ;
		holder.summaryTimeTextView.setText(mAppItem.date);
		holder.iconView.setImageDrawable(d);
		return convertView;
	}
	/**
	 * Re-sorts the current list in place with mComparator; lists of zero or one rows are left as
	 * they are.
	 */
	private void sort() {
		if (mCommonList.size() > 1) {
			Collections.sort(mCommonList, mComparator);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so records added while the activity was paused appear.
		loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled AsyncTask does not run onPostExecute, so this task will not bind the list
		// after the pause.
		cancelLoadData();
		dismissUpdateListProgressDialog();
	}

	public class LoadDataTask extends AsyncTask<Void, CommonListItem, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			loadDataAndReflashUI();
			// After cancel(true) from cancelLoadData this returns false, and AsyncTask then calls
			// onCancelled instead of onPostExecute.
			if (isCancelled()) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		protected void onProgressUpdate(CommonListItem... values) {
			CommonListItem pInfo = values[0];
			AppItem app = (AppItem) pInfo.getTag();
			showUpdateListProgressDialog(ScreenOnOffRecordActivity.this, R.string.app_autorun_related_record_name,
					app.title, true);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread and reads the list assigned by the background step; an empty
			// result hides the list and shows no_data.
			final int size = mCommonList.size();
			if (size > 0) {
				findViewById(R.id.no_data).setVisibility(View.GONE);
				lockedList.setVisibility(View.VISIBLE);
				appAdapter = new CommonListAdapter(
						ScreenOnOffRecordActivity.this, mCommonList);
				appAdapter.setListViewCallBacks(ScreenOnOffRecordActivity.this);
				lockedList.setAdapter(appAdapter);
				findViewById(R.id.no_data).setVisibility(View.GONE);
			} else {
				findViewById(R.id.no_data).setVisibility(View.VISIBLE);
				lockedList.setVisibility(View.GONE);
			}
			dismissUpdateListProgressDialog();
		}
	}

	public void loadData() {
		try {
			// Cancelling the earlier task before starting a new one means only the newest load
			// reaches onPostExecute and binds the list.
			cancelLoadData();
			createUpdateListProgressDialog(
					ScreenOnOffRecordActivity.this, R.string.app_action_record_name, getResources()
							.getString(R.string.software_manager_update_list_message), true);
			mLoadDataTask = new LoadDataTask();
			// The thread-pool executor lets this load run alongside other AsyncTasks instead of
			// queuing behind them on the default serial executor.
			mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			Log.e(TAG, "mLoadDataTask Failed");
		}
	}

	public void cancelLoadData() {
		if (mLoadDataTask != null) {
			// Nulling the field lets loadData create a fresh task next time, since one AsyncTask
			// instance cannot be executed twice.
			mLoadDataTask.cancel(true);
			mLoadDataTask = null;
		}
	}

	public void createUpdateListProgressDialog(Context context, int resId, String text, boolean cancelable) {
		// The dialog is built only once; while it exists, later calls only reshow it and keep its
		// first title and message.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setTitle(resId);
			mProgressDialog.setMessage(text);
			mProgressDialog.setCancelable(cancelable);
			mProgressDialog.setCanceledOnTouchOutside(false);
			// Cancelling the dialog, for example with back, dismisses it and closes the activity
			// through finish().
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					dismissUpdateListProgressDialog();
					finish();
				}
			};
			if (cancelable) {
				mProgressDialog.setOnCancelListener(cancelListener);
			}
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Unlike createUpdateListProgressDialog, this updates the title and message, and it does
	 * nothing when no dialog exists.
	 */
	public void showUpdateListProgressDialog(Context context, int resId, String text, boolean cancelable) {
		if (mProgressDialog != null) {
			mProgressDialog.setTitle(resId);
			mProgressDialog.setMessage(text);
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}

	protected void dismissUpdateListProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the reference makes the next createUpdateListProgressDialog call build a
			// new dialog.
			mProgressDialog = null;
		}
	}
}
