/*
 * Backs a settings list in which each PreferenceAdapterModel row shows a title, a summary and a
 * checkbox. Views are recycled through ViewHolder. A single shared listener reports checkbox
 * changes by list position to SettingCustomCheckCallback. The adapter never writes to the models
 * itself, so the callback's owner must update the data and refresh the list for a change to show.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.intercept.Tencent.PreferenceAdapterModel;

import java.util.ArrayList;

public class InterceptSettingCustomAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * This list is held by reference, and getCount and getView read it at call time.
     */
    private ArrayList<PreferenceAdapterModel> mListData;
    private SettingCustomCheckCallback mCallBack;
    private LayoutInflater mInflater;

    public InterceptSettingCustomAdapter(SettingCustomCheckCallback callBack,
            Context context, ArrayList<PreferenceAdapterModel> ListData) {
        mContext = context;
        mListData = ListData;
        mInflater = LayoutInflater.from(mContext);
        mCallBack = callBack;
    }

    /**
     * This does not call notifyDataSetChanged, so the caller must trigger the refresh.
     */
    public void setData(ArrayList<PreferenceAdapterModel> ListData) {
        this.mListData = ListData;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertview, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view's holder is reused, so the views are looked up only when a row is first
        // inflated.
        if (convertview == null) {
            holder = new ViewHolder();
            convertview = mInflater.inflate(R.layout.setting_custom_list_item,
                    null);
            holder.title = (TextView) convertview
                    .findViewById(R.id.title_textview);
            holder.summary = (TextView) convertview
                    .findViewById(R.id.summary_textview);
            holder.check = (CheckBox) convertview
                    .findViewById(R.id.custom_choose);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }
        holder.title.setText(mListData.get(position).getTitle());
        holder.summary.setText(mListData.get(position).getSummary());

        setCheckBox(holder.check, position);

        return convertview;
    }

    /**
     * One listener serves every row. The position comes from the checkbox id that setCheckBox
     * assigns, not from a captured variable.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        // the checkbox id holds the list position
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = buttonView.getId();
            mCallBack.onCheckChanged(position, isChecked);
        }
    };

    private void setCheckBox(CheckBox checkbox, int position) {
        // The listener is detached before setChecked. Otherwise, when a recycled row for position
        // 5 is rebound to position 2, setting its state would report a change under the old id.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(mListData.get(position).getChecked());
        // The layout id is overwritten with the position. This is safe here because the holder
        // keeps a direct reference and nothing looks the checkbox up again.
        checkbox.setId(position);
        checkbox.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    public final class ViewHolder {
        public TextView title;
        public TextView summary;
        public CheckBox check;
    }

    public interface SettingCustomCheckCallback {
        public void onCheckChanged(int position, boolean isChecked);
    }
}
