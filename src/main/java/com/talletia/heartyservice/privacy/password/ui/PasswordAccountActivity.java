/*
 * Shows the stored autofill fields of one dataset, named by the "dataSetId" intent extra, as a
 * list of username and password rows, and lets the user delete that whole dataset. onCreate reads
 * the extras, sets up the list and wires a confirmation dialog to the delete button, while
 * onResume asks CommonListAdapter to load data with this activity supplying the load callbacks.
 * doInBackground reads the dataset's fields through AutofillDao, decrypts each value and publishes
 * one PasswordRecord per field. updateViewInfo, registered through setListViewCallBacks, binds
 * each record to a recycled row: field type 0 is a username row and type 1 a password row that
 * starts masked and toggles when its eye icon is tapped.
 */
package com.talletia.heartyservice.privacy.password.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.privacy.AbstractPrivacyActivity;
import com.talletia.heartyservice.privacy.password.common.CommonListAdapter;
import com.talletia.heartyservice.privacy.password.common.CommonListItem;
import com.talletia.heartyservice.privacy.password.data.source.local.dao.AutofillDao;
import com.talletia.heartyservice.privacy.password.data.source.local.db.AbstractAutofillDatabase;
import com.talletia.heartyservice.privacy.password.model.FilledAutofillField;
import com.talletia.mifavor.widget.AlertDialog;

import java.util.List;

/*
 * 查看应用账号
 */
public class PasswordAccountActivity extends AbstractPrivacyActivity implements CommonListAdapter.ListViewCallBacks,
        CommonListAdapter.LoadDataTaskCallBacks {

    private static final String TAG = "PasswordActivity";

    /**
     * Shown in place of the password whenever a password row is bound or the reveal is toggled off
     * again.
     */
    private static final String PASSWORD_INVISIBLE_TEXT = "******";

    private CommonListAdapter mAdapter;

    private ListView mListView;

    private LayoutInflater mInflater;

    private View mEmptyContainer;

    private int mNoItemRes;

    private int mEmptyImageRes;

    private ImageView emptyImage;

    private TextView emptyView;

    private static boolean sNeedRefresh = false;

    /**
     * Filled from the "appName" extra and used both as the action bar title and inside the delete
     * confirmation message; a missing extra makes it null.
     */
    String mAppName = "";

    /**
     * Key for both the field query in doInBackground and the deletion in the delete dialog.
     */
    private String mDataSetId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autofill_password_layout);
        mDataSetId = getIntent().getStringExtra("dataSetId");
        Log.e(TAG, "onCreate: dataSetId = " + mDataSetId);
        mAppName = getIntent().getStringExtra("appName");
        initActionBar(mAppName, null);
        initList();
        findViewById(R.id.delete_account_layout).setVisibility(View.VISIBLE);
        // The positive button deletes every field of the dataset by id and then finishes the
        // activity, so no reload happens afterwards; the negative button and a cancel only close
        // the dialog.
        findViewById(R.id.delete_account).setOnClickListener(view -> {
            AlertDialog dialog = new AlertDialog.Builder(PasswordAccountActivity.this)
                    .setTitle(getString(R.string.delete)).setMessage(getString(R.string.app_account_delete_confirm, mAppName))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AutofillDao autofillDao = AbstractAutofillDatabase.getInstance().autofillDao();
                            autofillDao.deleteAutofillDataSetById(mDataSetId);
                            dialog.dismiss();
                            PasswordAccountActivity.this.finish();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .create();
            dialog.show();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate rebuilds the list each time the activity comes back
        // to the foreground.
        reload();
    }

    private void reload() {
        // Passes this activity as the LoadDataTaskCallBacks, whose doInBackground fills the
        // adapter for this dataset.
        mAdapter.loadData(this);
    }

    private void initList() {
        // Must be set before any row is bound, because updateViewInfo inflates new rows with it.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAdapter = new CommonListAdapter(this);
        mAdapter.setListViewCallBacks(this);

        mListView = findViewById(R.id.password_record_list);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The handler has an empty body, so tapping a row has no effect.
                onItemClickHandler(position);
            }
        });

    }

    private void onItemClickHandler(int position) {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Stored as the row view's tag so a recycled row reuses its looked-up views instead of calling
     * findViewById again.
     */
    private static final class HeaderViewHolder {
        public TextView title;
        public TextView content;
        public ImageView visibleIcon;
        public RelativeLayout visibleIconLayout;
    }

    /**
     * when the dataset is reloaded, update view
     *
     * @param listItem    list item.
     * @param position    list position.
     * @param convertView old holder view for reuse.
     * @param parent      parent view.
     * @return new holder view.
     */
    @Override
    public View updateViewInfo(CommonListItem listItem, int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            // new a holder
            View holderView = mInflater.inflate(R.layout.autofill_app_account_item, parent, false);
            convertView = holderView;

            holder = new HeaderViewHolder();
            holder.title = convertView.findViewById(R.id.label_text);
            holder.content = convertView.findViewById(R.id.content_text);
            holder.visibleIcon = convertView.findViewById(R.id.visible_icon);
            holder.visibleIconLayout = convertView.findViewById(R.id.visible_icon_layout);
            convertView.setTag(holder);
        } else {
            // get the holer from tag
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // display the item obj
        PasswordRecord pwr = (PasswordRecord) listItem;
        // The cast above relies on doInBackground being the only source of items, each published
        // as a PasswordRecord.
        Log.e(TAG, "updateViewInfo: listItem detail appName = " + pwr.getAppName());

        // A username row hides the eye icon and clears its listener, because a recycled row may
        // still carry the toggle listener from an earlier password row.
        if (pwr.getFieldType() == 0) {
            holder.title.setText(pwr.getAppName());
            holder.content.setText(pwr.getUserName());
            holder.visibleIconLayout.setVisibility(View.GONE);
            holder.visibleIconLayout.setOnClickListener(null);
        } else if (pwr.getFieldType() == 1) {
            holder.title.setText(pwr.getAppName());
            holder.content.setText(PASSWORD_INVISIBLE_TEXT);
            holder.visibleIcon.setImageDrawable(getDrawable(R.drawable.autofill_visibility_off));
            holder.visibleIconLayout.setVisibility(View.VISIBLE);
            // Effectively final copy so the anonymous listener can capture the holder.
            HeaderViewHolder finalHolder = holder;
            holder.visibleIconLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // toggle between the hidden and the plain password
                    Drawable.ConstantState visibleIconConstantState =
                            (finalHolder.visibleIcon.getDrawable().getCurrent()).getConstantState();
                    // Drawables loaded from the same resource share one ConstantState, so
                    // comparing it tells which icon is showing; for example, a masked row tapped
                    // once shows the decrypted password with the visibility icon, and tapped again
                    // returns to "******".
                    if (visibleIconConstantState == getDrawable(R.drawable.autofill_visibility_off).getConstantState()) {
                        finalHolder.visibleIcon.setImageDrawable(getDrawable(R.drawable.autofill_visibility));
                        finalHolder.content.setText(pwr.getPassword());
                    } else if (visibleIconConstantState == getDrawable(R.drawable.autofill_visibility).getConstantState()) {
                        finalHolder.visibleIcon.setImageDrawable(getDrawable(R.drawable.autofill_visibility_off));
                        finalHolder.content.setText(PASSWORD_INVISIBLE_TEXT);
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {
        // 从数据库中获取数据
        AutofillDao autofillDao = AbstractAutofillDatabase.getInstance().autofillDao();
        // Fields come back for the current dataset id only; each yields one list record.
        List<FilledAutofillField> sets = autofillDao.getFilledAutofillFieldByDatasetId(mDataSetId);
        Log.e(TAG, "doInBackground: sets = " + sets);
        for (FilledAutofillField item : sets) {
            PasswordRecord pwr = new PasswordRecord();
            String filedTypeName = item.getFieldTypeName();
            // Type names are matched exactly and case-sensitively; the row title comes from a
            // string resource and the stored text is decrypted with DesUtils.decryptFill before
            // display.
            if ("username".equals(filedTypeName)) {
                pwr.setAppName(getString(R.string.app_account));
                pwr.setUserName(DesUtils.decryptFill(item.getTextValue()));
                pwr.setFieldType(0);
            } else if ("password".equals(filedTypeName)) {
                pwr.setAppName(getString(R.string.app_password));
                pwr.setPassword(DesUtils.decryptFill(item.getTextValue()));
                pwr.setFieldType(1);
            }
            // A field whose type name is neither "username" nor "password" is still published,
            // with none of the setters above called on its record.
            task.publishItem(pwr);
        }
        // Returns true whenever the loop finishes.
        return true;
    }

    @Override
    public void onPostExecute() {
        // do nothing
    }

    @Override
    public void updateView(boolean success) {
    }
}
