/*
 * Adapter for the scan-settings list that renders each row as a single toggle whose meaning is
 * fixed when the adapter is constructed. showAutoUpdate is computed once from XmlParseUtils. When
 * it is true, every row shows the automatic virus-database update switch with a summary line,
 * stored under "virusdb_auto_update_enable". Otherwise every row shows the cloud-scan switch
 * backed by AntiVirusAdapter. The Boolean list supplies only the row count; getView never reads
 * its values, and checkbox state always comes from the stored setting. Rows are recycled through a
 * tag-held BodyViewHolder.
 */
package com.talletia.heartyservice.antivirus.Avast;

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
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Boolean> mListData = new ArrayList<Boolean>();
    private boolean showAutoUpdate;

    public ZTEScanSettingAdapter(Context context, ArrayList<Boolean> listdata) {
        this.mListData = listdata;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // Evaluated once, so a change in either XmlParseUtils flag only shows up in a newly
        // constructed adapter.
        showAutoUpdate = XmlParseUtils.autoUpdateVirusDb() || XmlParseUtils.isForeignVersion();
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        // Items carry no data object; row content is derived entirely from showAutoUpdate and the
        // stored settings.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BodyViewHolder bodyViewholder;
        // A recycled row already holds its holder in the tag, so findViewById runs only for
        // freshly inflated rows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.scan_setting_list_item, null);
            bodyViewholder = new BodyViewHolder();
            bodyViewholder.mTilte = (TextView)convertView.findViewById(R.id.itemTitle);
            bodyViewholder.mSummary = (TextView)convertView.findViewById(R.id.itemSummary);
            bodyViewholder.mCheckBox = (CheckBox)convertView.findViewById(R.id.cb);
            convertView.setTag(bodyViewholder);
        }else {
            bodyViewholder = (BodyViewHolder)convertView.getTag();
        }
        // 按配置显示自动更新开关或云查杀开关
        if (showAutoUpdate) {
            bodyViewholder.mTilte.setText(mContext.getResources().getString(R.string.update_db_auto));
            // Summary visibility is set in both branches because a recycled row keeps whatever
            // visibility it was last given.
            bodyViewholder.mSummary.setVisibility(View.VISIBLE);
            bodyViewholder.mSummary.setText(R.string.virusdb_autoupdate_summary);
        } else {
            bodyViewholder.mTilte.setText(mContext.getResources().getString(R.string.need_cloud_scan));
            bodyViewholder.mSummary.setVisibility(View.GONE);
        }
        if (showAutoUpdate) {
            // Defaults to true when the setting has never been written, so the auto-update box
            // starts checked.
            bodyViewholder.mCheckBox.setChecked(SettingUtils.getBooleanSetting(mContext, "virusdb_auto_update_enable", true));
            // The listener is replaced on each bind. It re-reads the stored value and writes its
            // inverse rather than trusting the checkbox; for example, stored true becomes false
            // and the box is set unchecked.
            bodyViewholder.mCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean value = SettingUtils.getBooleanSetting(mContext, "virusdb_auto_update_enable", true);
                    SettingUtils.putBooleanSetting(mContext, "virusdb_auto_update_enable", !value);
                    ((CheckBox)v).setChecked(!value);
                }
            });
        } else {
            // Cloud-scan state is read and written through AntiVirusAdapter instead of
            // SettingUtils, following the same read, invert and write pattern.
            bodyViewholder.mCheckBox.setChecked(AntiVirusAdapter.getOpenCloudScan(mContext));
            bodyViewholder.mCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean value = AntiVirusAdapter.getOpenCloudScan(mContext);
                    AntiVirusAdapter.setOpenCloudScan(mContext, !value);
                    ((CheckBox)v).setChecked(!value);
                }
            });
        }
        return convertView;
    }
    /**
     * Caches the three child views of one inflated row so rebinding avoids repeated lookups.
     */
    private static class BodyViewHolder{
        TextView mTilte;
        TextView mSummary;
        CheckBox mCheckBox;
    }


}
