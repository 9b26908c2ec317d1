/*
 * Backs a settings list in which every row shows one toggle, chosen once at construction:
 * automatic virus-database updates when either XmlParseUtils check is true, otherwise cloud
 * scanning. The list passed in only sets the row count, and its Boolean values are never read.
 * Each row keeps its views in a holder stored on the recycled view. Each checkbox click reads the
 * stored value, writes back its negation and sets the box to match, so the shown state follows the
 * stored setting.
 */
package com.talletia.heartyservice.antivirus.JallaRen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallaren.security.adapter.AntiVirusAdapter;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;

import java.util.ArrayList;

public class ZTEScanSettingAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<Boolean> mListData = new ArrayList<Boolean>();
    private Context mContext;
    private boolean showAutoUpdate;

    public ZTEScanSettingAdapter(Context context, ArrayList<Boolean> listdata) {

        this.mListData = listdata;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // Fixed for the adapter's lifetime, so the branches in getView pick the same setting for
        // every row.
        showAutoUpdate = XmlParseUtils.autoUpdateVirusDb() || XmlParseUtils.isForeignVersion();
    }

    private static class BodyViewHolder {
        TextView mTilte;
        TextView mSummary;
        CheckBox mCheckBox;
    }

    @Override
    public int getCount() {
        // One row per list element; ZTEScanSettingFragment passes a list holding a single element,
        // so it gets one row.
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BodyViewHolder bodyViewholder;
        // A null convertView means there is no row to recycle, so the views are looked up once and
        // kept in the tag. A reused row takes its holder back from the tag instead.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.scan_setting_list_item, null);
            bodyViewholder = new BodyViewHolder();
            bodyViewholder.mTilte = (TextView) convertView.findViewById(R.id.itemTitle);
            bodyViewholder.mSummary = (TextView) convertView.findViewById(R.id.itemSummary);
            bodyViewholder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb);
            convertView.setTag(bodyViewholder);
        } else {
            bodyViewholder = (BodyViewHolder) convertView.getTag();
        }
        if (showAutoUpdate) {
            bodyViewholder.mTilte.setText(mContext.getResources().getString(R.string.update_db_auto));
            // The summary line is shown only for the auto-update toggle and is removed from the
            // layout for cloud scan.
            bodyViewholder.mSummary.setVisibility(View.VISIBLE);
            bodyViewholder.mSummary
                    .setText(R.string.virusdb_autoupdate_summary);
        } else {
            bodyViewholder.mTilte.setText(mContext.getResources().getString(R.string.need_cloud_scan));
            bodyViewholder.mSummary.setVisibility(View.GONE);
        }

        if (showAutoUpdate) {
            // Auto update counts as on when the setting was never stored.
            boolean check = SettingUtils.getBooleanSetting(mContext,
                    "virusdb_auto_update_enable", true);
            bodyViewholder.mCheckBox.setChecked(check);
            bodyViewholder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler reads the stored value again rather than the checkbox state, so
                    // each tap flips what is stored. Binding the row again replaces this listener
                    // with a new one.
                    boolean value = SettingUtils.getBooleanSetting(
                            mContext, "virusdb_auto_update_enable", true);
                    SettingUtils.putBooleanSetting(
                            mContext, "virusdb_auto_update_enable", !value);
                    ((CheckBox) v).setChecked(!value);
                }
            });
        } else {
            boolean check = AntiVirusAdapter.getOpenCloudScan(mContext);
            bodyViewholder.mCheckBox.setChecked(check);
            bodyViewholder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean value = AntiVirusAdapter.getOpenCloudScan(mContext);
                    AntiVirusAdapter.setOpenCloudScan(mContext, !value);
                    ((CheckBox) v).setChecked(!value);
                }
            });
        }
        return convertView;
    }

}
