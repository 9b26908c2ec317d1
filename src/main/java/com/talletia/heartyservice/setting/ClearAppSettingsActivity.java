/*
 * Shows installed apps from a whitelist in two sections, protected (allow_killed 0) and
 * unprotected (allow_killed 1), and lets the user move an app between them. A background
 * LoadDataTask may first apply a menu action through StratigyParser or SpeedupSettingUtils, then
 * builds two sorted lists; onPostExecute copies them into the lists the section subjects were
 * built with and installs a fresh adapter. Tapping a row or its checkbox goes through
 * changeFunctionAction, which looks up the app's default strategy in a content provider, flips
 * allow_killed, updates the whitelist and adjusts the section counts. onPause stores the modified
 * flag and the protected count in settings.
 */
package com.talletia.heartyservice.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.AppSortComparator;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.MultiSubLayout;
import com.talletia.heartyservice.common.datatype.MultiSubListAdapter;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.AutoRunUtil;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;
import com.talletia.heartyservice.speedup.settings.WhiteListInfo;
import com.talletia.heartyservice.strategy.StratigyParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClearAppSettingsActivity extends AbstractHeartyActivity implements
		MultiSubListAdapter.ListViewCallBacks {

	private final static String TAG = "ClearAppSettingsActivity";
	private PackageManager mPackageManager;
	private ListView mListView;
	private MultiSubListAdapter mAdapter;

	/**
	 * Sections handed to the adapter; onPostExecute rebuilds it with only the sections whose list
	 * is non-empty, protected first.
	 */
	private List<MultiSubListAdapter.Subject> subjects;
	private MultiSubListAdapter.Subject protectedSubject;
	private MultiSubListAdapter.Subject unprotectedSubject;
	/**
	 * Passed to protectedSubject's constructor in onCreate, so onPostExecute clears and refills
	 * this same object instead of assigning a new list; no_protected_List is handled the same way
	 * for unprotectedSubject.
	 */
	private List<CommonListItem> protected_List = new ArrayList<CommonListItem>();
	private List<CommonListItem> no_protected_List = new ArrayList<CommonListItem>();
	/**
	 * Filled from the intent's "PACKAGE_NAME" extra (null when the extra is absent) and passed
	 * unchanged to getAllWhiteList on every load.
	 */
	private String topPackageName = "";

	/**
	 * At most one task is tracked: loadData cancels the previous one before starting another, and
	 * onDestroy cancels it.
	 */
	private LoadDataTask mLoadDataTask = null;

	/**
	 * Holds whichever row view updateViewInfo built or reused most recently; it is reassigned on
	 * every call.
	 */
	private RelativeLayout itemtemLayout = null;

	/**
	 * A list item whose refName equals this or fullFrozenStr gets every row part hidden, no click
	 * listener, and is ignored by ItemSingleClickListener.
	 */
	private String emptyFrozenStr = "2131558638";
	private String fullFrozenStr = "2131558640";
	/**
	 * Both counts are reset from the list sizes after each load and moved by one on each toggle,
	 * so they can differ from the lists' sizes until the next reload; they feed the section
	 * titles, and protectedCount is also saved in onPause.
	 */
	private int unProtectedCount = 0;
	private int protectedCount = 0;
	/**
	 * Filled by the background task only when the auto-run framework version is 2 or more;
	 * otherwise it stays null.
	 */
	private List<String> autoRunWhitelist = null; 

    private View mLoadView = null;
    /*
     * 标记是否修改了白名单列表
     */
    private boolean isModifyProtectedList = false;
    /**
     * The subjects must exist before loadData runs, because onPostExecute adds them to subjects;
     * the loading view stays visible until that callback hides it.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speedup_list_setting_layout);
		initActionBar(getString(R.string.setting_auto_clear_selection), null);
		mLoadView = findViewById(R.id.loading_view);
		mLoadView.setVisibility(View.VISIBLE);
		isModifyProtectedList = false;
		mPackageManager = getPackageManager();
		mListView = (ListView) findViewById(R.id.frozen_list);
		subjects = new ArrayList<MultiSubListAdapter.Subject>();

		protectedSubject = new MultiSubListAdapter.Subject(
				getString(R.string.apps_protected_title), protected_List);

		unprotectedSubject = new MultiSubListAdapter.Subject(
				getString(R.string.apps_no_protected_title), no_protected_List);
		Intent mIntent = getIntent();
		topPackageName = mIntent.getStringExtra("PACKAGE_NAME");
		loadData(LoadDataTask.DEFAULT_ACTION);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.protected_list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Maps the three menu ids to task actions, hides the list behind the loading view and reloads;
	 * any other id goes straight to super without a reload.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int action = LoadDataTask.DEFAULT_ACTION;
		switch (item.getItemId()) {
		case R.id.default_setting_confirm:
			action = LoadDataTask.RESTORE_DEFAULT_ACTION;
			break;
		case R.id.make_all_protected:
			action = LoadDataTask.MAKE_ALL_PROTECTED_ACTION;
			break;
		case R.id.make_all_no_protected:
			action = LoadDataTask.MAKE_ALL_UNPROTECTED_ACTION;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		mLoadView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		loadData(action);
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Cached on each row through setTag so a reused row skips the findViewById lookups.
	 */
	final class ItemHolder {
		ImageView iconView;
		TextView nameView;
		TextView summaryView;
		CheckBox CheckView;
		TextView emptyItem;
	}

	/**
	 * A new row is inflated when there is no view to reuse or when the offered view is a
	 * MultiSubLayout, since only rows built here carry an ItemHolder tag; any other view is reused
	 * as a RelativeLayout.
	 */
	@Override
	public View updateViewInfo(final CommonListItem listItem, int position,
			View convertView, ViewGroup parent) {
		if (convertView == null || convertView instanceof MultiSubLayout) {
			itemtemLayout = new RelativeLayout(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.clear_app_item_layout, itemtemLayout,
					true);
			final ItemHolder itemHolder = new ItemHolder();
			itemHolder.CheckView = (CheckBox) itemtemLayout
					.findViewById(R.id.p3switch);
			itemHolder.emptyItem = (TextView) itemtemLayout
					.findViewById(R.id.empty_item);
			itemHolder.nameView = (TextView) itemtemLayout
					.findViewById(R.id.name);
			itemHolder.iconView = (ImageView) itemtemLayout
					.findViewById(R.id.img);

			itemtemLayout.setTag(itemHolder);
		} else {
			itemtemLayout = (RelativeLayout) convertView;
		}
		final ItemHolder itemHolder = (ItemHolder) itemtemLayout.getTag();
		// Marker items hide all four child views and get no click listener.
		if (emptyFrozenStr.equals(listItem.getRefName())
				|| fullFrozenStr.equals(listItem.getRefName())) {
		    itemHolder.iconView.setVisibility(View.GONE);
			itemHolder.nameView.setVisibility(View.GONE);
			itemHolder.CheckView.setVisibility(View.GONE);
			itemHolder.emptyItem.setVisibility(View.GONE);
		} else {
		    // Every item that is not a marker is cast to WhiteListInfo, so the adapter must supply
		    // only those.
		    final WhiteListInfo abListItem = (WhiteListInfo) listItem;
		    String appName = abListItem.appName;
		    Drawable appIcon = abListItem.appIcon;
            itemHolder.iconView.setVisibility(View.VISIBLE);
            itemHolder.nameView.setVisibility(View.VISIBLE);
            itemHolder.CheckView.setVisibility(View.VISIBLE);
		    itemHolder.iconView.setImageDrawable(appIcon);
            itemHolder.nameView.setText(appName);
    		AppUtils.setViewBackground(itemHolder.CheckView, null);
    		// The checkbox shows protection: allow_killed 1 is unchecked, and any other value, 0
    		// included, is checked.
    		if (1 == abListItem.allow_killed) {
    		    itemHolder.CheckView.setChecked(false);// 不保护
    		} else {
    			itemHolder.CheckView.setChecked(true);// 保护
    		}
    
    		// default_killed -1 means no default is known, so no hint is shown; otherwise a hint
    		// appears only when default and current differ, e.g. default 0 with current 1 shows
    		// suggest_open.
    		if (abListItem.default_killed != -1) {
    			if (abListItem.default_killed != abListItem.allow_killed) {
    				itemHolder.emptyItem.setVisibility(View.VISIBLE);
    				if (abListItem.default_killed == 0) { // 建议0，当前1
    					itemHolder.emptyItem.setText(R.string.suggest_open); // 将其设置为防冻结
    					itemHolder.emptyItem.setTextColor(getResources().getColor(R.color.suggest_open));
    				} else { // 建议1，当前0
    					itemHolder.emptyItem.setText(R.string.suggest_close); // 将其设置为可冻结
    					itemHolder.emptyItem.setTextColor(getResources().getColor(R.color.suggest_close));
    				}
    			} else {
    				itemHolder.emptyItem.setVisibility(View.GONE);
    			}
    		} else {
    			itemHolder.emptyItem.setVisibility(View.GONE);
    		}
    		// Set on every bind, so a reused row's listener acts on the item it now shows.
    		itemHolder.CheckView.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				changeFunctionAction(abListItem, itemHolder.CheckView,
    						itemHolder.summaryView, itemHolder.emptyItem);
    			}
    		});
		}
		return itemtemLayout;

	}

	/**
	 * The action is set before execution so doInBackground sees it; on the thread pool executor
	 * the task can run beside other AsyncTasks. If starting fails, the error is only logged and
	 * the loading view stays visible.
	 */
	public void loadData(int action) {
		try {
			cancelLoadData();
			mLoadDataTask = new LoadDataTask();
			mLoadDataTask.action_menu = action;
			mLoadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			Log.e(TAG, "mLoadDataTask Failed");
		}
	}

	/**
	 * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so its lists are never
	 * copied into the shown ones.
	 */
	public void cancelLoadData() {
		if (mLoadDataTask != null) {
			mLoadDataTask.cancel(true);
			mLoadDataTask = null;
		}
	}

	public class LoadDataTask extends AsyncTask<Void, CommonListItem, Boolean> {
		public static final int DEFAULT_ACTION = 0;
        public static final int RESTORE_DEFAULT_ACTION = 1;
        public static final int MAKE_ALL_PROTECTED_ACTION = 2;
        public static final int MAKE_ALL_UNPROTECTED_ACTION = 3;

        public int action_menu = 0;
        /**
         * Owned by this task and filled off the main thread; they reach the shared lists only in
         * onPostExecute on the main thread.
         */
        private List<CommonListItem> mNewProtectedList = new ArrayList<CommonListItem>();
        private List<CommonListItem> mNewNoProtectedList = new ArrayList<CommonListItem>();
		@Override
		protected Boolean doInBackground(Void... params) {
			// Negative values raise the thread above the default priority of 0.
			android.os.Process.setThreadPriority(-3);
			int autoRunFrameworkVersion = AutoRunUtil.getAutoRunFrameworkVersion(ClearAppSettingsActivity.this);
			Log.d(TAG, "autoRunFrameworkVersion =" + autoRunFrameworkVersion);
			if (autoRunFrameworkVersion >= 2) {
				autoRunWhitelist = SpeedupSettingUtils.getAutoRunAppListByFramework(ClearAppSettingsActivity.this);
				Log.d(TAG, "autoRunWhitelist =" + autoRunWhitelist.toString());
            }
			switch(action_menu){
			case DEFAULT_ACTION:
                break;
			case RESTORE_DEFAULT_ACTION:
                // Restoring defaults zeroes the stored strategy version and poll time before
                // restoreUserStrategy runs.
                SettingUtils.putIntSetting(ClearAppSettingsActivity.this, "strategy_version_from_net", 0);
                SettingUtils.putLongSetting(ClearAppSettingsActivity.this, "poll_time_from_net", 0L);
                SpeedupSettingUtils.restoreUserStrategy(ClearAppSettingsActivity.this);
                isModifyProtectedList = true;
			    break;
            case MAKE_ALL_PROTECTED_ACTION:
                // Uses the lists from the previous load, read from this background thread, and
                // whitelists every package in both sections, including ones already protected.
                List<CommonListItem> tempList = new ArrayList<CommonListItem>();
                tempList.addAll(no_protected_List);
                tempList.addAll(protected_List);
                for (CommonListItem listItem: tempList) {
                    StratigyParser.getInstance().addWhiteApp(((WhiteListInfo) listItem).pkgname);
                }
                isModifyProtectedList = true;
			    break;
            case MAKE_ALL_UNPROTECTED_ACTION:
                List<CommonListItem> List = new ArrayList<CommonListItem>();
                List.addAll(no_protected_List);
                List.addAll(protected_List);
                for (CommonListItem listItem: List) {
                    String pkgName = ((WhiteListInfo) listItem).pkgname;
                    StratigyParser.getInstance().removeWhiteApp(pkgName);
                }
                isModifyProtectedList = true;
                break;
            // Only unknown action codes clear the flag; DEFAULT_ACTION leaves any earlier change
            // recorded.
            default:
                isModifyProtectedList = false;
                break;
			}
			mNewProtectedList.clear();
			mNewNoProtectedList.clear();
			// 获取白名单应用列表
			final List<WhiteListInfo> list = SpeedupSettingUtils.getAllWhiteList(ClearAppSettingsActivity.this,  topPackageName);
			for (WhiteListInfo tempAbstractListItem : list) {
				try {
					// A package that is no longer installed throws NameNotFoundException and is
					// left out of both lists.
					PackageInfo pi = mPackageManager.getPackageInfo(
							tempAbstractListItem.pkgname, 0);
					tempAbstractListItem.appIcon = mPackageManager
							.getApplicationIcon(tempAbstractListItem.pkgname);
				    tempAbstractListItem.appName = pi.applicationInfo
                            .loadLabel(mPackageManager).toString();
					tempAbstractListItem.setRefName(tempAbstractListItem.appName);
					// onProgressUpdate is empty, so this has no visible effect.
					publishProgress(tempAbstractListItem);
					// Entries with allow_killed other than 0 or 1 land in neither section.
					if (tempAbstractListItem.allow_killed == 1) {
						tempAbstractListItem.summery = getString(R.string.apps_no_protected);
						mNewNoProtectedList.add(tempAbstractListItem);
					} else if (tempAbstractListItem.allow_killed == 0) {
						tempAbstractListItem.summery = getString(R.string.apps_protected);
						mNewProtectedList.add(tempAbstractListItem);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			// Sorted here, off the main thread, while the lists are still this task's own.
			Collections.sort(mNewProtectedList, new AppSortComparator());
			Collections.sort(mNewNoProtectedList, new AppSortComparator());
			// Returns null for a cancelled task.
			return isCancelled() ? null : Boolean.TRUE;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(CommonListItem... list) {
		}

		/**
		 * Rebuilds the counts, the non-empty sections and a new adapter from this task's lists,
		 * then refreshes the titles.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			protected_List.clear();
			protected_List.addAll(mNewProtectedList);
			no_protected_List.clear();
			no_protected_List.addAll(mNewNoProtectedList);
			protectedCount = protected_List.size();
			unProtectedCount = no_protected_List.size();
			Log.e(TAG, "size= " + no_protected_List.size());
			subjects.clear();
			if (StringUtils.hasChildren(protected_List)) {
				subjects.add(protectedSubject);
			}
			if (StringUtils.hasChildren(no_protected_List)) {
				subjects.add(unprotectedSubject);
			}
			mLoadView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
			mAdapter = new MultiSubListAdapter(ClearAppSettingsActivity.this,
					subjects);
			mAdapter.setListViewCallBacks(ClearAppSettingsActivity.this);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new ItemSingleClickListener());
			updateSubjectTitle();
		}
		
		protected void updateView() {
		}

	}

	/**
	 * Runs on every pause, so settings hold the latest counts even if the activity is later
	 * killed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "isModifyProtectedList=" + isModifyProtectedList + ",protectedCount=" + protectedCount);
		SettingUtils.putBooleanSetting(ClearAppSettingsActivity.this, "shared_prefs_modify_protected_list", isModifyProtectedList);
		SettingUtils.putIntSetting(ClearAppSettingsActivity.this, "shared_prefs_protected_app_count", protectedCount);
	}

	/**
	 * Stops a running load so it cannot touch this activity's views after it is destroyed.
	 */
	@Override
	protected void onDestroy() {
		cancelLoadData();
		super.onDestroy();
	}

    /**
     * Titles are formatted with the current counts, and notifyDataSetChanged redraws the headers.
     */
    private void updateSubjectTitle() {
        protectedSubject.setTitle(getString(R.string.apps_protected_title, protectedCount));
        unprotectedSubject.setTitle(getString(R.string.apps_no_protected_title, unProtectedCount));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Ignores taps on section headers and marker items; for other rows it finds the views inside
     * the tapped row and toggles like the checkbox does.
     */
    protected class ItemSingleClickListener implements AdapterView.OnItemClickListener {
        public ItemSingleClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            if (!(view instanceof MultiSubLayout)) {
                WhiteListInfo listItem =
                (WhiteListInfo) mAdapter.getItem(position);
                if( !(emptyFrozenStr.equals(listItem.getRefName()) || fullFrozenStr.equals(listItem.getRefName())) ){
                    TextView summaryView = (TextView)view.findViewById(R.id.summary_text);
                    TextView empty_item = (TextView)view.findViewById(R.id.empty_item);
                    CheckBox CheckView = (CheckBox)view.findViewById(R.id.p3switch);
                    changeFunctionAction(listItem, CheckView, summaryView, empty_item);
                }
            }
        }
    }

    /**
     * The lookup appends the package name to the provider URI; the last returned row's
     * allow_killed wins, and it stays 1 if there is no row or the query throws, which a null
     * cursor also does.
     */
    private void changeFunctionAction(WhiteListInfo abstractlistItem, CheckBox CheckView,
            TextView summaryView, TextView empty_item) {
        Cursor cursor = null;
        int default_strategy = 1;
        try {
            Uri lookupUri = Uri.withAppendedPath(Uri.parse("content://com.talletia.heartyservice.speedup.provider/whitelist_lookup/"), abstractlistItem.pkgname);
            cursor = getContentResolver().query(lookupUri, null, null,
                    null, null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("pkg_name"));
                default_strategy = cursor.getInt(cursor.getColumnIndex("allow_killed"));
                Log.d(TAG, "changeFunctionAction, name=" + name + ",default_strategy=" + default_strategy);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The hint is computed from allow_killed before the toggle below, so equal values mean
        // they will differ afterwards: e.g. default 0 and current 0, toggled to 1, shows
        // suggest_open.
        abstractlistItem.default_killed = default_strategy;
        if (default_strategy != abstractlistItem.allow_killed) {
            empty_item.setVisibility(View.GONE);
        } else {
            empty_item.setVisibility(View.VISIBLE);
            // With default 1 and current 1, the toggle makes it 0, which matches the suggest_close
            // case in updateViewInfo.
            if (default_strategy == 1) {
                if (abstractlistItem.allow_killed == 1) {
                    empty_item.setText(R.string.suggest_close); // 将其设置为可冻结
                    empty_item.setTextColor(getResources().getColor(R.color.suggest_close));
                }
            } else {
                if (abstractlistItem.allow_killed == 0) {
                    empty_item.setText(R.string.suggest_open); // 将其设置为防冻结
                    empty_item.setTextColor(getResources().getColor(R.color.suggest_open));
                }
            }
        }

        // Flips 1 to 0 (protected, whitelisted) or 0 to 1 (unprotected, removed); any other value
        // changes nothing. The item stays in its old section list until the next load.
        if (1 == abstractlistItem.allow_killed) {
            CheckView.setChecked(true);
            abstractlistItem.allow_killed = 0;
            protectedCount++;
            unProtectedCount--;
            isModifyProtectedList = true;
            StratigyParser.getInstance().addWhiteApp(abstractlistItem.pkgname);
            Log.e(TAG, "changeFunctionAction, EXPLICIT_CHECKED");
        } else if (0 == abstractlistItem.allow_killed) {
            protectedCount--;
            unProtectedCount++;
            isModifyProtectedList = true;
            CheckView.setChecked(false);
            abstractlistItem.allow_killed = 1;
            StratigyParser.getInstance().removeWhiteApp(abstractlistItem.pkgname);
            Log.e(TAG, "EXPLICIT_CHECKED EXPLICIT_UNCHECKED");
        }
        // Refreshes the section titles with the adjusted counts.
        updateSubjectTitle();
    }
}
