/*
 * Shows a list of trash groups passed in through the launching Intent, with a title under
 * KEY_TITLE and a parcelable list under KEY_TRASH_LIST. When a row is tapped it opens
 * GridSelectActivity for that group and closes itself. onCreate calls initViews, which reads the
 * extras, installs the toolbar as the action bar and binds SelectAdapter to the trashList field.
 * Nothing here changes the list, so the rows show exactly what the caller sent.
 */
package com.talletia.heartyservice.clear;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.ListView;

import java.util.ArrayList;

public class WechatQQFileListActivity extends AbstractHeartyActivity {

    private static final String TAG = WechatQQFileListActivity.class.getSimpleName();

    // 传递过来的key，标题
    public static final String KEY_TITLE = "title";
    // 传递过来的key，垃圾列表
    public static final String KEY_TRASH_LIST = "trash_list";

    private Toolbar toolbar;
    private ListView listView;
    private SelectAdapter selectAdapter;
    /**
     * Shared by all rows and reassigned on each getView call. It only holds the holder of the row
     * currently being bound.
     */
    private ViewHolder viewHolder;
    /**
     * Stays null when the activity is launched without extras, and the adapter then reports zero
     * rows.
     */
    private ArrayList<SerializableTrashInfo> trashList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    /**
     * Forwards the tapped item's scan type, name and file type. It then calls finish(), so Back
     * from the grid skips this list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final SerializableTrashInfo trashInfo = selectAdapter.getItem(position);
            if (trashInfo != null) {
                Intent intent = new Intent(WechatQQFileListActivity.this, GridSelectActivity.class);
                intent.putExtra("deep_scan_type", trashInfo.getScanType());
                intent.putExtra("trash_name", trashInfo.getName());
                intent.putExtra("file_type", trashInfo.getFileType());
                startActivity(intent);
                finish();
            }
        }
    };

    private void initViews() {
        setContentView(R.layout.clear_wechat_qq_filelist_activity);

        // Defaults to an empty string, but getStringExtra returns null when the extra is missing,
        // and null is then passed to setTitle.
        String title = "";
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra(KEY_TITLE);
            // getParcelableArrayListExtra requires SerializableTrashInfo to be Parcelable.
            trashList = intent.getParcelableArrayListExtra(KEY_TRASH_LIST);
        }

        initToolbar(title);

        listView = (ListView) findViewById(R.id.listview);
        selectAdapter = new SelectAdapter();
        listView.setAdapter(selectAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void initToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        // Makes the toolbar act as this activity's action bar, so it shows the title set above.
        setActionBar(toolbar);
    }

    class ViewHolder {
        TextView titleTv;
        TextView sizeTv;
        ImageView arrayRight;
        View iconLayout;
    }

    protected class SelectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return trashList != null ? trashList.size() : 0;
        }

        @Override
        public SerializableTrashInfo getItem(int position) {
            // There is no bounds or null check. It relies on positions staying below getCount().
            return trashList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SerializableTrashInfo trashInfo = getItem(position);

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.big_file_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.title_text);
                viewHolder.sizeTv = (TextView) convertView.findViewById(R.id.summary_text);
                viewHolder.iconLayout = convertView.findViewById(R.id.icon_layout);
                viewHolder.arrayRight = (ImageView) convertView.findViewById(R.id.array);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (trashInfo != null) {
                // Every bound row hides the icon area and shows the right arrow, because each row
                // leads on to the grid screen.
                viewHolder.iconLayout.setVisibility(View.GONE);
                viewHolder.arrayRight.setVisibility(View.VISIBLE);
                viewHolder.titleTv.setText(trashInfo.getName());
                viewHolder.sizeTv.setText(
                        StringUtils.byteConverse2GMK(Build.VERSION.SDK_INT, HeartyServiceApp.getDefault(), trashInfo.getSize()));
            }
            return convertView;
        }
    }
}
