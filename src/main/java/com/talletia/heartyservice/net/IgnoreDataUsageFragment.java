/*
 * Lists the apps found by a permission-category lookup, each with a switch for ignoring its data
 * usage on one SIM. onCreate reads the SIM from the arguments, and onCreateView shows a loading
 * view. onActivityCreated attaches the adapter and starts LoadDataTask. The task builds the items
 * on a pool thread, reusing stored records from IgnoreDataUsageUtil, sorts them by title, then on
 * the main thread copies them into the adapter's list and hides the loading view. Destroying the
 * fragment cancels any running load.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.permission.PermissionSettingUtils;
import com.talletia.mifavor.widget.ListFragmentHTS;
import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgnoreDataUsageFragment extends ListFragmentHTS { 
	private ListView lv = null;
	private int mDataAllCheckState = -1;
	private ArrayList<IgnoreDataUsageItem> mlist = new ArrayList<IgnoreDataUsageItem>();
	private IgnoreDataUsageAdapter mAdapter;

	private static final String TAG = "IgnoreDataUsageFragment";

	/**
	 * -2 when no arguments bundle was given, and -1 when the bundle lacks CURRENT_SIM.
	 */
	private int mCard = -2;

	public static final String CURRENT_SIM = "current_sim";

	private ProgressDialog mProgressDialog = null;

	private LoadDataTask mLoadDataTask = null;
	private View mLoadView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundleArg = getArguments();
		if (bundleArg != null) {
			mCard = bundleArg.getInt(CURRENT_SIM, -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		View v = inflater.inflate( R.layout.ignore_data_usage_layout, container, false);
		ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.loading_progress);
		ProgressDrawable progressDrawable = new ProgressDrawable();
		progressDrawable.setTint(getResources().getColor(R.color.black_54));
		progressBar.setIndeterminateDrawable(progressDrawable);
		mProgressDialog = new ProgressDialog(getActivity());
		mLoadView = v.findViewById(R.id.loading_view);
		mLoadView.setVisibility(View.VISIBLE);
		return v;
	} 

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState); 
		// The adapter keeps a reference to mlist, so refilling mlist in onPostExecute is what
		// updates the rows.
		mAdapter = new IgnoreDataUsageAdapter(getActivity(), mlist); 
		lv = getListView();
		lv.setAdapter(mAdapter);
		// Must run after mAdapter is set, because onPostExecute calls notifyDataSetChanged on it.
		loadData();
	} 
	@Override
	public void onResume() {
		super.onResume();
	} 
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops the task's onPostExecute from touching this fragment's views after it
		// is gone.
		cancelLoadData();
	}
	@Override
	public void onDetach() {
		super.onDetach();	
	}  
	
	/**
	 * Sets a fixed title and the given message and shows the dialog only if it is not already
	 * showing. Any exception is swallowed.
	 */
	public void showUpdateListProgressDialog(Context context, int titleResID,
			String message, boolean bCancelable) {
		try {
			if (mProgressDialog != null) {
				mProgressDialog
						.setTitle(R.string.software_manager_update_list_message);
				mProgressDialog.setMessage(message);
				if (!mProgressDialog.isShowing()) {
					Log.e("devtrace", "mProgressDialog show......");
					mProgressDialog.show();

				}
			}
		} catch (Exception e) {

		} 
	}

	protected void dismissUpdateListProgressDialog() {
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();

			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Reuses the stored record for the package and mCard so its saved mIgnore is kept. Otherwise a
	 * new item starts as NOT_IGNORE.
	 */
	private IgnoreDataUsageItem makeItem(PackageInfo pi) { 
		IgnoreDataUsageItem appInfo = IgnoreDataUsageUtil.getInstance().getIgnoreDataUsageApp(pi.packageName, mCard);
		if(appInfo == null ){
			appInfo = 	new IgnoreDataUsageItem(pi.packageName, mCard);
		}
		return appInfo;
	}

	public void loadData() {
		try {
			// Cancels any earlier task first, and a cancelled AsyncTask skips onPostExecute, so
			// only the newest load posts its results.
			cancelLoadData();
			mLoadDataTask = new LoadDataTask();
			mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception ex) {
			Log.e(TAG, "mLoadDataTask Failed ex=" + ex.getMessage()); 
		}
	}

	public void 	cancelLoadData() {
		if (mLoadDataTask != null) {
			mLoadDataTask.cancel(true);
			mLoadDataTask = null;
		}
		
	}
	
	public class LoadDataTask extends
			AsyncTask<Void, IgnoreDataUsageItem, Boolean> { 
		/**
		 * Filled on the background thread and read only in onPostExecute, so mlist never changes
		 * while a load is running.
		 */
		ArrayList<IgnoreDataUsageItem> tempList = new ArrayList<IgnoreDataUsageItem>();
		private long startTimeInMills = 0l;

		public LoadDataTask() {
			startTimeInMills = System.currentTimeMillis();
			Log.w(TAG, "LoadDataTask start..."
					+ "startTimeInMills=" + startTimeInMills);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// -3 is below the default 0, and lower values mean higher thread priority.
			android.os.Process
					.setThreadPriority(-3);
			loadApps();
			return true;
		}

		@Override
		protected void onProgressUpdate(IgnoreDataUsageItem... values) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Replaces the contents rather than the list object, because the adapter holds this
			// same list.
			mlist.clear();
			mlist.addAll(tempList); 

			mAdapter.notifyDataSetChanged(); 
			mLoadView.setVisibility(View.GONE);
			
			Log.w(TAG,
					"LoadDataTask end..."
							+ "time="
							+ (System.currentTimeMillis() - startTimeInMills));
		}

		private void loadApps() {
			tempList.clear();

			// If the lookup or makeItem throws, the loop stops, and the items added so far are
			// still sorted and shown.
			try {
				// 24: permission category of the apps listed here
				List<PackageInfo> list = PermissionSettingUtils.getInstance()
						.getPackagesUsingPermissionCategory(
								24, true);
				for (PackageInfo pi : list) { 
						tempList.add(makeItem(pi));
				} 
			} catch (Exception ex) { 
			}
			// Uses IgnoreDataUsageItem.compareTo, so rows appear in Collator order of app names.
			Collections.sort(tempList);
		}
	}
}
