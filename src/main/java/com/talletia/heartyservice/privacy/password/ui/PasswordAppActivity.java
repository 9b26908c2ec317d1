/*
 * Shows the saved autofill credentials for one app and lets the user turn autofill prompts on or
 * off for that app. The package name and label arrive as intent extras. The switch is seeded from
 * a content provider query, and each toggle writes the new state back through the same provider.
 * On every resume the adapter's load task calls doInBackground, which reads the app's datasets
 * from the autofill database and publishes one record per dataset. Each record carries the app's
 * icon, its label and its decrypted username, and updateViewInfo binds records to rows. Tapping a
 * row opens the account screen for that dataset.
 */
package com.talletia.heartyservice.privacy.password.ui;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.privacy.AbstractPrivacyActivity;
import com.talletia.heartyservice.privacy.password.common.CommonListAdapter;
import com.talletia.heartyservice.privacy.password.common.CommonListItem;
import com.talletia.heartyservice.privacy.password.data.source.local.dao.AutofillDao;
import com.talletia.heartyservice.privacy.password.data.source.local.db.AbstractAutofillDatabase;
import com.talletia.heartyservice.privacy.password.model.AutofillDataset;
import com.talletia.heartyservice.privacy.password.model.FilledAutofillField;
import com.talletia.heartyservice.common.ui.SwitchZTE;

import java.util.List;

public class PasswordAppActivity extends AbstractPrivacyActivity implements CommonListAdapter.ListViewCallBacks,
    CommonListAdapter.LoadDataTaskCallBacks {
  private static final String TAG = "Autofill-UI";
  private static boolean sNeedRefresh;
  private LayoutInflater mInflater;

  private CommonListAdapter mAdapter;

  private ListView mListView;

  private int mNoItemRes;
  
  private View mEmptyContainer;

  private int mEmptyImageRes;

  private TextView emptyView;

  private ImageView emptyImage;
  
  /**
   * Prompt states kept per package by the provider. The switch is checked only for PROMPT, and a
   * toggle writes only PROMPT or PROMPT_NOT. Any other stored value, or -1 when the query finds
   * nothing, shows the switch off.
   */
  public static final int PACKAGE_STATE_PROMPT = 0;
  public static final int PACKAGE_STATE_PROMPT_NOT = 1;
  public static final int PACKAGE_STATE_PROMPT_NEVER = 2;

  /**
   * Set in onCreate before initList, and read later by the switch listener and by doInBackground.
   */
  private String mPackageName;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.autofill_password_layout);
    // The label from the caller is used both as the action bar title and inside the switch
    // caption.
    String title = getIntent().getStringExtra("appName");
    initActionBar(title,null);

    TextView text = findViewById(R.id.autofill_app);
    text.setText(getString(R.string.autofill_app_enable,title));

    mPackageName = getIntent().getStringExtra("packageName");
    findViewById(R.id.autofill_app_container).setVisibility(View.VISIBLE);

    SwitchZTE switchWidget = findViewById(R.id.autofill_app_switch);
    int state = getStateByPackageName(mPackageName);
    // A state of -1 means the query failed or returned no row, so the switch starts unchecked.
    switchWidget.setChecked(state == PACKAGE_STATE_PROMPT);
    switchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ContentResolver contentResolver = HeartyServiceApp.getContext().getContentResolver();
        Uri uri = Uri.parse("content://com.talletia.heartyservice.autofill.provider/package/update");
        ContentValues values = new ContentValues(1);
        values.put("packageName", mPackageName);
        // Checked maps to PROMPT (0) and unchecked to PROMPT_NOT (1); the package name identifies
        // the row to update.
        values.put("state", isChecked? PACKAGE_STATE_PROMPT : PACKAGE_STATE_PROMPT_NOT);
        contentResolver.update(uri, values, null, null);
        switchWidget.setChecked(isChecked);
      }
    });
    
    // The adapter must exist before onResume, which runs after onCreate and calls reload.
    initList();
  }

  // Queries the autofill provider for the prompt state of the package; -1 if unknown.
  private int getStateByPackageName(String packageName) {
    ContentResolver contentResolver = HeartyServiceApp.getContext().getContentResolver();
    // The package name is appended as the last path segment of the query URI.
    Uri uri = Uri.parse("content://com.talletia.heartyservice.autofill.provider/package/query/" + packageName);
    Cursor cur = null;
    int state = -1;

    try {
      cur = contentResolver.query(uri, null, null, null, null);
      Log.d(TAG, "get cur=" + cur);
      if (cur != null && cur.getCount() > 0) {
        // If several rows come back, the loop keeps the state of the last row.
        while (cur.moveToNext()) {
          state = cur.getInt(cur.getColumnIndex("state"));
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "getACHashSet Ex=" + e.getMessage());
    } finally {
      if (cur != null) {
        cur.close();
      }
    }

    return state;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Starts a fresh load each time the activity resumes, including on return from the account
    // screen.
    reload();
  }

  private void reload() {
      mAdapter.loadData(this);
  }

  private  void initList() {
    // updateViewInfo uses this inflater to create rows.
    mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

    mAdapter = new CommonListAdapter(this);
    mAdapter.setListViewCallBacks(this);
    mListView = (ListView)findViewById(R.id.password_record_list);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClickHandler(position);
      }
    });
  }

  private void onItemClickHandler(int position) {
    // The cast holds because doInBackground publishes only PasswordRecord items.
    PasswordRecord pwr = (PasswordRecord)mAdapter.getItem(position);
    Intent intent = null;
    try {
      intent = new Intent(this.getApplicationContext(), PasswordAccountActivity.class);
      intent.putExtra("appName", pwr.getAppName());
      // The dataset id tells the account screen which saved entry to show.
      intent.putExtra("dataSetId", pwr.getDatasetId());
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
    // A recycled row already has its holder in the tag, so only new rows are inflated and have
    // their views looked up.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.autofill_app_item, parent, false);
      holder = new HeaderViewHolder();
      holder.text = (TextView)convertView.findViewById(R.id.text);
      holder.passwordView = (TextView)convertView.findViewById(R.id.password_view);
      holder.imageView = (ImageView)convertView.findViewById(R.id.image);
      convertView.setTag(holder);
    } else {
      holder = (HeaderViewHolder)convertView.getTag();
    }

    holder.passwordView.setVisibility(View.VISIBLE);
    PasswordRecord pwr = (PasswordRecord) listItem;
    holder.text.setText(pwr.getAppName());
    // The dataset name is the decrypted username. It stays unset when the dataset has no username
    // field.
    holder.passwordView.setText(pwr.getDatasetName());
    holder.imageView.setImageDrawable(pwr.getAppIcon());

    return convertView;
  }

  @Override
  public void onPreExecute() {

  }

  @Override
  public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {
    AutofillDao autofillDao = AbstractAutofillDatabase.getInstance().autofillDao();
    List<AutofillDataset> packageDatasetSets = autofillDao.getAutofillDataSetByPackageName(mPackageName);

    // One record is built per dataset. Icon and label come from the same package each time, so
    // three datasets give three rows with the same icon and label and different usernames.
    for (AutofillDataset item : packageDatasetSets) {
      PasswordRecord pwr = new PasswordRecord();
      try {
        PackageManager pm = this.getPackageManager();
        // If the package is not installed, this throws. The catch below then skips that dataset,
        // so no row is published for it.
        PackageInfo pi = pm.getPackageInfo(mPackageName, PackageManager.GET_ACTIVITIES);
        ApplicationInfo appInfo = pi.applicationInfo;
        Drawable icon = appInfo.loadIcon(pm);
        pwr.setAppIcon(icon);
        String appName = appInfo.loadLabel(pm).toString();
        pwr.setAppName(appName);
        pwr.setDatasetId(item.getId());

        // The username field is looked up by dataset id and decrypted before display.
        FilledAutofillField f = autofillDao.getFilledAutofillField(item.getId(), "username");
        if (f != null) {
          pwr.setDatasetName(DesUtils.decryptFill(f.getTextValue()));
        }

        task.publishItem(pwr);
      } catch (Exception e) {
        Log.e(TAG, "" + e);
      }
    }
    // Returns true even if no record was published.
    return Boolean.valueOf(true);
  }

  @Override
  public void onPostExecute() {

  }

  @Override
  public void updateView(boolean arg0) {

  }

  /**
   * Caches a row's views in its tag so that binding a recycled row skips the lookups.
   */
  private static final class HeaderViewHolder {
    public TextView text;
    public TextView passwordView;
    public ImageView imageView;
  }
}
