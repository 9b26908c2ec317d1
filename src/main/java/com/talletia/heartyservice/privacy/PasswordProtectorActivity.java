/*
 * Lists saved password records by their account description, opens a detail screen on a click and
 * opens an editor from the menu. The adapter's background task reads rows from the
 * passwordprotector table: each row's key is decrypted with the RSA private key, and that key then
 * decrypts the description. A static sNeedRefresh flag, set in onCreate or by notifyDBChange,
 * makes the next onResume reload the list once and then clears it. The empty-state view is chosen
 * by orientation and swapped on configuration changes.
 */
package com.talletia.heartyservice.privacy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;

public class PasswordProtectorActivity extends AbstractPrivacyActivity
        implements CommonListAdapter.ListViewCallBacks, CommonListAdapter.LoadDataTaskCallBacks {

    private static final String TAG = "PrivacyCommTag";

    /**
     * Static, so other code can mark the list stale through notifyDBChange without holding this
     * activity; reload consumes the flag.
     */
    private static boolean sNeedRefresh = false;

    private CommonListAdapter mAdapter;
    private LayoutInflater mInflater;
    private View mEmptyContainer;
    private TextView emptyView;
    private ImageView emptyImage;
    private int mNoItemRes;
    private int mEmptyImageRes;
    private PrivacySQLiteOpenHelper mPrivacySQLiteOpenHelper = null;
    private ListView mListView;

    public static void setsNeedRefresh(boolean sNeedRefresh) {
        PasswordProtectorActivity.sNeedRefresh = sNeedRefresh;
    }

    public static void notifyDBChange() {
        sNeedRefresh = true;
    }

    private void reload() {
        // The flag is cleared before loading, so a notifyDBChange that arrives during this load
        // causes another reload on the next resume.
        if (sNeedRefresh) {
            setsNeedRefresh(false);
            mAdapter.loadData(PasswordProtectorActivity.this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateEmptyLayout();
        mListView.setEmptyView(mEmptyContainer);
    }

    private void updateEmptyLayout() {
        // The old container is hidden first. After rotation findViewById may return the other
        // orientation's container, and the previous one would otherwise stay visible.
        mEmptyContainer.setVisibility(View.GONE);
        mEmptyContainer = findViewById(
                isLandspace() ? R.id.emptyContainer_land : R.id.emptyContainer);
        emptyView = (TextView) findViewById(
                isLandspace() ? R.id.empty_view_land : R.id.empty_view);
        emptyImage = (ImageView) findViewById(
                isLandspace() ? R.id.empty_image_land : R.id.empty_image);
        emptyView.setText(mNoItemRes);
        emptyImage.setImageResource(mEmptyImageRes);
        mEmptyContainer.setVisibility(View.VISIBLE);
    }

    private void initComponent() {
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Each empty-state view is picked by orientation. initList relies on mEmptyContainer, so
        // this method must run before it.
        mPrivacySQLiteOpenHelper = PrivacyFacade.getPrivacySQLiteOpenHelper();

        mEmptyContainer = findViewById(
                isLandspace() ? R.id.emptyContainer_land : R.id.emptyContainer);
        emptyView = (TextView) findViewById(
                isLandspace() ? R.id.empty_view_land : R.id.empty_view);
        emptyImage = (ImageView) findViewById(
                isLandspace() ? R.id.empty_image_land : R.id.empty_image);
        mNoItemRes = R.string.no_privacy_password;
        mEmptyImageRes = R.drawable.privacy_ic_password_protection;
        emptyView.setText(mNoItemRes);
        emptyImage.setImageResource(mEmptyImageRes);
    }

    private void initList() {
        mAdapter = new CommonListAdapter(PasswordProtectorActivity.this);
        mAdapter.setListViewCallBacks(this);
        mListView = (ListView) findViewById(R.id.password_record_list);
        mListView.setEmptyView(mEmptyContainer);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClickHandler(position);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_protector_activity);
        initComponent();
        initActionBar(getString(R.string.main_privacy_group_password), null);
        initList();
        // Marks the list as stale so the onResume that follows creation performs the first load.
        setsNeedRefresh(true);
    }

    private void addPasswordRecord() {
        try {
            Intent intent = new Intent(getApplicationContext(), PasswordRecordEditorActivity.class);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void onItemClickHandler(int position) {
        PasswordRecord pwr = (PasswordRecord) mAdapter.getItem(position);
        try {
            Intent intent = new Intent(getApplicationContext(), PasswordRecordDetailActivity.class);
            // The detail screen receives the record's database id in the "_id" extra.
            intent.putExtra("_id", pwr.mId);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onDestroy() {
        // doInBackground checks task.isCancelled after each row, so cancelling here ends its loop
        // early.
        mAdapter.cancelLoadData();
        super.onDestroy();
    }

    @Override
    public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {
        Cursor cursor = null;
        try {
            // Reads every row of passwordprotector with PasswordRecord.Columns.COLUMNS. The
            // positions used are 0 id, 1 encrypted key, 2 account type and 3 encrypted
            // description.
            SQLiteDatabase db = mPrivacySQLiteOpenHelper.getReadableDatabase();
            cursor = db.query("passwordprotector", PasswordRecord.Columns.COLUMNS,
                    null, null, null, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    // Decryption takes two steps: column 1 is decrypted with the RSA private key
                    // to get the row's key bytes, which then decrypt the description in column 3.
                    byte[] pkb = PrivacyHelper.decryptStringRSA(cursor.getString(1), PrivacyFacade.getPrivateKey());
                    String accountDesc = PrivacyHelper.decryptString(cursor.getString(3), pkb);
                    // mId is set from column 0 right after construction.
                    PasswordRecord pwr = new PasswordRecord(-1);
                    pwr.mId = cursor.getLong(0);
                    pwr.mAccountDescription = accountDesc;
                    pwr.mAccountType = cursor.getInt(2);
                    if (task.isCancelled()) {
                        return false;

                    } else {
                        task.publishItem(pwr);
                    }

                } while (cursor.moveToNext());
                // Returns true only after all rows have been published. An empty table, a
                // cancelled load and an exception all return false, and the finally block closes
                // the cursor in each case.
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "loadDataList failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void updateView(boolean b) {

    }

    @Override
    public void onPostExecute() {

    }

    @Override
    public View updateViewInfo(CommonListItem item, int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            // New rows are inflated against parent without being attached, and the
            // HeaderViewHolder kept as the tag avoids findViewById when a row is reused.
            convertView = mInflater.inflate(R.layout.pwrecord_list_item, parent, false);
            holder = new HeaderViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.ref_name);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        PasswordRecord pwr = (PasswordRecord) item;
        holder.title.setText(pwr.mAccountDescription);
        return convertView;
    }

    private static class HeaderViewHolder {
        TextView title;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.privacy_password_protector_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handleValue;
        int id = item.getItemId();
        // The add item opens the editor. The list reloads on a later resume only if something
        // calls notifyDBChange first.
        if (id == R.id.add_pwr_menu) {
            addPasswordRecord();
            handleValue = true;
        } else {
            handleValue = super.onOptionsItemSelected(item);
        }
        return handleValue;
    }

    private boolean isLandspace() {
        // Any orientation other than portrait, including undefined or square, counts as landscape
        // here.
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }
}
