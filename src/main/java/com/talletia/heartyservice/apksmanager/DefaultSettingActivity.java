/*
 * Lists the installed packages that are set as the preferred (default) handler for some intent,
 * and hands the tapped one to SysInfo.showInstalledAppDetails. onCreate starts
 * ListDefaultSettingAppTask, which scans installed packages on a background thread and keeps those
 * with at least one preferred activity. It passes the result to initListView on the UI thread.
 * BaseListAdapter then calls back into updateViewInfo for each row, which fills in each item's
 * label and icon on first display. A loading view covers the screen until the scan ends; the empty
 * view depends on orientation and is swapped in onConfigurationChanged.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.datatype.DefaultSettingAppInfo;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;
import com.talletia.mifavor.widget.ProgressDialog;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.util.ArrayList;
import java.util.List;

public class DefaultSettingActivity extends AbstractHeartyActivity implements BaseListAdapter.ListViewCallBacks {
    private static final String TAG = "DefaultSettingActivity";
	/**
	 * Assigned in onCreate before the task starts, because doInBackground and updateViewInfo both
	 * read it.
	 */
	private PackageManager packageManager = null;
	private BaseListAdapter adapter;
    /**
     * Points at whichever of the two empty layouts matches the current orientation;
     * onConfigurationChanged reassigns it.
     */
    private View noRecordsView = null;
    private List<DefaultSettingAppInfo> mDefaultSettingAppInfoList = null;
    private ListView mListView = null;
    private View mLoadView = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Kept so onDestroy can cancel a scan that is still running.
     */
    private ListDefaultSettingAppTask settingAppTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_soft_view);

        ProgressBar mLoading = (ProgressBar) findViewById(R.id.loading_progress);
        ProgressDrawable mPd = new ProgressDrawable();
        mPd.setTint(getResources().getColor(R.color.black_54));
        mLoading.setIndeterminateDrawable(mPd);
        
        // Any orientation other than portrait, including undefined, selects the landscape empty
        // layout.
        noRecordsView = findViewById(isLandspace() ? R.id.empty_ralativelayout_land : R.id
                .empty_ralativelayout);
        packageManager = getPackageManager();
        // Starting the task before mListView and mLoadView are looked up still works, because
        // onPostExecute is posted to the main thread and cannot run until onCreate has returned.
        settingAppTask = new ListDefaultSettingAppTask();
        settingAppTask.execute();

        mListView = (ListView) findViewById(R.id.apks_manager_list);

        mLoadView = findViewById(R.id.loading_view);
        mLoadView.setVisibility(View.VISIBLE);
        
        TextView empty_txt = (TextView) findViewById(R.id.emptyTxt);
        empty_txt.setText(getString(R.string.default_manager_no_record));

        initActionBar();
        // The list stays hidden until initListView decides between it and the empty view.
        mListView.setVisibility(View.GONE);
    }

    private boolean isLandspace() {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }

    /**
     * Builds the adapter with this activity as the row binder, so every row passes through
     * updateViewInfo. An empty result hides the list and shows noRecordsView; any other result
     * does the reverse.
     */
    private void initListView(List<CommonListItem> listItemList) {
        adapter = new BaseListAdapter(this,
                R.layout.default_set_item,
                listItemList);
        adapter.setListViewCallBacks(this);
        mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mListView.setEnabled(true);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new DefaultItemOnClickListener());
        if (listItemList.size() == 0) {
            mListView.setVisibility(View.GONE);
            noRecordsView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            noRecordsView.setVisibility(View.GONE);
        }
    }

    public void onNotifyProgress(String progress, String actionType) {
        
    }


    /**
     * Row views cached in the row's tag, so a recycled row skips findViewById.
     */
    public static class ViewHolder{
        TextView appName;
        TextView appRef;
        ImageView iconImg;
    }

    /**
     * Acts only when the adapter exists and holds no items, that is, when the empty view is
     * showing. Here only ORIENTATION_LANDSCAPE picks the landscape layout, while isLandspace
     * treats every non-portrait value as landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
        	SoftwareListItem defaultSettingAppInfo = adapter.abstractListItems.isEmpty() ? null
        	        : (SoftwareListItem) adapter.abstractListItems.get(0);
        	if (defaultSettingAppInfo == null) {
                noRecordsView.setVisibility(View.GONE);
                noRecordsView = findViewById(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                        R.id.empty_ralativelayout_land :  R.id.empty_ralativelayout);
                noRecordsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Detaches this activity from the adapter so no more row callbacks arrive, then cancels the
     * scan with interruption allowed. mListView is nulled only when an adapter was set.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();

    	clearLists();

        BaseListAdapter adapter = (BaseListAdapter) mListView.getAdapter();
        if (adapter != null) {
            adapter.setListViewCallBacks(null);
            mListView.setAdapter(null);
            mListView = null;
        }
        if (settingAppTask != null) {
        	settingAppTask.cancel(true);
        	settingAppTask = null;
        }
    }

    /**
     * The second setDisplayOptions call uses HOME_AS_UP as the mask, so it adds the Up arrow and
     * keeps the SHOW_TITLE bit set by the first call.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.default_progress_label));
        actionBar.setIcon(null);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP ,ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The Up arrow behaves exactly like the back button.
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs the package scan off the UI thread and accumulates matches in listItemList, which
     * onPostExecute receives.
     */
    private class ListDefaultSettingAppTask extends AsyncTask<Boolean, String, List<CommonListItem>> {
        private List<CommonListItem> listItemList = new ArrayList<CommonListItem>();
        @Override
        protected List<CommonListItem> doInBackground(Boolean... params) {

            // GET_UNINSTALLED_PACKAGES also returns packages that were removed but kept their
            // data, so those are scanned too.
            List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            if (StringUtils.hasChildren(packages)) {
                for (PackageInfo pinfo : packages) {
                	List<IntentFilter> intentList = new ArrayList<IntentFilter>();
                	List<ComponentName> prefActList = new ArrayList<ComponentName>();
                	// Fills intentList and prefActList with the filters and components this
                	// package is preferred for; a non-empty component list means it is a default
                	// handler for something.
                	packageManager.getPreferredActivities(intentList, prefActList, pinfo.packageName);
        			Log.d(TAG, "pinfo.packageName=" + pinfo.packageName + " size=" + prefActList.size());
        			if (prefActList.size() > 0) {
        			    SoftwareListItem defaultSettingAppInfo = new SoftwareListItem(pinfo.versionName,
                                pinfo.applicationInfo);
                        listItemList.add(defaultSettingAppInfo);
        			}
        			// Cancellation is checked after each package, so onDestroy stops the scan at
        			// the next package. A cancelled AsyncTask calls onCancelled instead of
        			// onPostExecute, so the partial list is never shown.
        			if (isCancelled()) {
        				break;
        			}
    			}
            }
            return listItemList;
        }

        @Override
        protected void onPostExecute(List<CommonListItem> listItemList) {
            // Hides the loading view before the list or the empty view is made visible.
            mLoadView.setVisibility(View.GONE);
            initListView(listItemList);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String progress = values[0];
            onNotifyProgress(progress, "listDefaultSettingAppTask");
        }
    }

    /**
     * Inflates and tags a row only when no recycled view is given, then binds name, version and
     * icon. The label and icon are fetched from PackageManager once and stored on the item, so
     * later binds of the same item reuse them.
     */
    @Override
    public View updateViewInfo(CommonListItem listItem, int position, View convertView) {

        SoftwareListItem sfManagerItem = (SoftwareListItem) listItem;
        Log.i(TAG, "updateViewInfo sfManagerItem  = " + sfManagerItem.getAppName() + "  ------ " + sfManagerItem.isAppSelected());
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(
                    R.layout.default_set_item,null);
            ViewHolder holder = new ViewHolder();
            holder.appName = (TextView) convertView.findViewById(R.id.itemTitle);
            holder.iconImg = (ImageView) convertView.findViewById(R.id.itemImage);
            holder.appRef = (TextView) convertView.findViewById(R.id.itemRef);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();

        if (!StringUtils.hasText(sfManagerItem.getAppName())) {
            sfManagerItem.setAppName(packageManager.getApplicationLabel(sfManagerItem.getAppInfo()).toString());
        }
        holder.appName.setText(sfManagerItem.getAppName());
        holder.appRef.setText(sfManagerItem.getVersion());
        if (sfManagerItem.getAppIcon() == null) {
            sfManagerItem.setAppIcon(packageManager.getApplicationIcon(sfManagerItem.getAppInfo()));
        }
        holder.iconImg.setImageDrawable(sfManagerItem.getAppIcon());
        return convertView;
    }

    protected class DefaultItemOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// position indexes abstractListItems directly, which matches only while the list has
			// no header rows.
			SoftwareListItem sfManagerItem = (SoftwareListItem) adapter.abstractListItems.get(position);
			if (sfManagerItem != null) {
				SysInfo.showInstalledAppDetails(DefaultSettingActivity.this, sfManagerItem.packageName);
				Toast.makeText(DefaultSettingActivity.this, R.string.default_setting_notice, Toast.LENGTH_LONG).show();
			}
		}
    }

    private void clearLists() {
        if (mDefaultSettingAppInfoList != null) {
            mDefaultSettingAppInfoList.clear();
        }
    }
}
