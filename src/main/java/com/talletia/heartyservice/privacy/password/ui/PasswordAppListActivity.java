/*
 * Lists every app that the autofill database has datasets for, with its icon and label, and opens
 * the per-app screen when one is tapped. Loading is gated by the static sNeedRefresh flag.
 * onCreate sets the flag, reload clears it and starts the adapter load, and notifyDBChange sets it
 * again so the next resume reloads. Without that, returning to this screen keeps the current list.
 * An empty-state view chosen by orientation is attached as the list's empty view and is swapped
 * when the configuration changes.
 */
package com.talletia.heartyservice.privacy.password.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.privacy.AbstractPrivacyActivity;
import com.talletia.heartyservice.privacy.password.common.CommonListAdapter;
import com.talletia.heartyservice.privacy.password.common.CommonListItem;
import com.talletia.heartyservice.privacy.password.data.source.local.dao.AutofillDao;
import com.talletia.heartyservice.privacy.password.data.source.local.db.AbstractAutofillDatabase;

import java.util.List;

public class PasswordAppListActivity extends AbstractPrivacyActivity implements CommonListAdapter.ListViewCallBacks,
    CommonListAdapter.LoadDataTaskCallBacks {
  private static final String TAG = "PasswordActivity";
  private static boolean sNeedRefresh;
  private LayoutInflater mInflater;

  private CommonListAdapter mAdapter;

  private ListView mListView;

  private int mNoItemRes;
  
  private View mEmptyContainer;

  private int mEmptyImageRes;

  private TextView emptyView;

  private ImageView emptyImage;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.autofill_password_layout);
    initComponent();

    initActionBar(getString(R.string.app_account_password), null);
    initList();
    // Raising the flag here makes the first onResume load the list. Because the flag is static, it
    // is shared by every instance of this activity.
    setsNeedRefresh(true);
  }
  
  private void initComponent() {
    mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    // Orientation picks between the portrait and landscape copies of the empty-state views.
    mEmptyContainer = findViewById(isLandspace() ? R.id.emptyContainer_land : R.id.emptyContainer);
    emptyView = (TextView)findViewById(isLandspace() ? R.id.empty_view_land : R.id.empty_view);
    emptyImage = (ImageView)findViewById(isLandspace() ? R.id.empty_image_land : R.id.empty_image);
    mNoItemRes = R.string.no_privacy_password;
    mEmptyImageRes = R.drawable.privacy_ic_password_protection;
    
    emptyView.setText(mNoItemRes);
    emptyImage.setImageResource(mEmptyImageRes);
  }

  @Override
  protected void onResume() {
    super.onResume();
    reload();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The empty container is picked again for the new orientation and then reattached.
    // setEmptyView lets the ListView hide it again when the adapter has items.
    updateEmptyLayout();
    mListView.setEmptyView(mEmptyContainer);
  }

  private void updateEmptyLayout() {
    // The old container is hidden before the field is repointed; otherwise it would stay visible
    // after a rotation.
    mEmptyContainer.setVisibility(View.GONE);
    mEmptyContainer = findViewById(isLandspace() ? R.id.emptyContainer_land : R.id.emptyContainer);
    emptyView = (TextView)findViewById(isLandspace() ? R.id.empty_view_land : R.id.empty_view);
    emptyImage = (ImageView)findViewById(isLandspace() ? R.id.empty_image_land : R.id.empty_image);
    
    emptyView.setText(mNoItemRes);
    emptyImage.setImageResource(mEmptyImageRes);
    mEmptyContainer.setVisibility(View.VISIBLE);
  }
  
  private boolean isLandspace() {
    // Any orientation other than portrait counts as landscape, including undefined.
    if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
      return true;
    }
    return false;
  }

  public static void setsNeedRefresh(boolean needRefresh) {
    PasswordAppListActivity.sNeedRefresh = needRefresh;
  }

  /**
   * Only marks the list stale; nothing reloads until the next resume calls reload.
   */
  public static void notifyDBChange() {
    sNeedRefresh = true;
  }

  private void reload() {
    // The flag is cleared before loading starts, so a second resume without a new notification
    // does not reload.
    if (sNeedRefresh) {
      setsNeedRefresh(false);
      mAdapter.loadData(this);
    }
  }

  private  void initList() {
    mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

    mAdapter = new CommonListAdapter(this);
    mAdapter.setListViewCallBacks(this);
    
    mListView = (ListView)findViewById(R.id.password_record_list);
    // The empty view is attached before the adapter so the ListView can show it while no items are
    // loaded.
    mListView.setEmptyView(mEmptyContainer);
    
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClickHandler(position);
      }
    });
  }

  private void onItemClickHandler(int position) {
    PasswordRecord pwr = (PasswordRecord) mAdapter.getItem(position);
    Intent intent = null;
    try {
      intent = new Intent(this.getApplicationContext(), PasswordAppActivity.class);
      // These two extras are read in PasswordAppActivity.onCreate, for its title, switch state and
      // dataset query.
      intent.putExtra("packageName", pwr.getPackageName());
      intent.putExtra("appName", pwr.getAppName());
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public View updateViewInfo(CommonListItem listItem, int position, View convertView, ViewGroup parent) {
    final HeaderViewHolder holder;
    // A recycled row already has its holder in the tag, so only new rows are inflated.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.autofill_app_list_item, parent, false);
      holder = new HeaderViewHolder();
      holder.text = (TextView)convertView.findViewById(R.id.app_name);
      holder.imageView = (ImageView)convertView.findViewById(R.id.app_icon);
      convertView.setTag(holder);
    } else {
      holder = (HeaderViewHolder)convertView.getTag();
    }
    PasswordRecord pwr = (PasswordRecord) listItem;
    Log.e(TAG, "updateViewInfo: listItem = " + pwr.getAppName());
    holder.text.setText(pwr.getAppName());
    holder.imageView.setImageDrawable(pwr.getAppIcon());
    
    return convertView;
  }

  @Override
  public void onPreExecute() {

  }

  @Override
  public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {
    AutofillDao autofillDao = AbstractAutofillDatabase.getInstance().autofillDao();
    List<String> packageNameSets = autofillDao.getPackageNameListFromDataset();
    Log.e(TAG, "doInBackground: packageNameSets = " + packageNameSets);

    // A null or empty list returns false without publishing anything, and the empty view stays
    // shown.
    if (packageNameSets == null || packageNameSets.size() == 0) {
      return false;
    }

    for (String item : packageNameSets) {
      PasswordRecord pwr = new PasswordRecord();
      String pkgName = item;
      pwr.setPackageName(pkgName);
      // Blank package names are skipped before any PackageManager lookup.
      if (pkgName == null || pkgName.length() <= 0) {
        continue;
      }
      try {
        PackageManager pm = this.getPackageManager();
        // A package that is no longer installed throws here. It is caught below and simply left
        // out of the list.
        PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        ApplicationInfo appInfo = pi.applicationInfo;
        Drawable icon = appInfo.loadIcon(pm);
        pwr.setAppIcon(icon);
        String appName = appInfo.loadLabel(pm).toString();
        pwr.setAppName(appName);
        Log.e(TAG, "doInBackground: PasswordRecord = " + pwr.getAppName());
        task.publishItem(pwr);
      } catch (Exception e) {
        Log.e(TAG, "" + e);
      }
    }
    // Returns true once every name has been tried, even if some were skipped.
    return Boolean.valueOf(true);
  }

  @Override
  public void onPostExecute() {

  }

  @Override
  public void updateView(boolean arg0) {

  }

  /**
   * Caches a row's label and icon views in its tag for reuse.
   */
  private static final class HeaderViewHolder {
    public  TextView text;
    public  ImageView imageView;
  }
}
