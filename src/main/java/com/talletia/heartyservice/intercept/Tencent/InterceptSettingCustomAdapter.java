/*
 * Binds a list of PreferenceAdapterModel rows to inflated list items, each showing a title, a
 * summary and a checkbox. Rows are recycled through a ViewHolder kept in each view's tag. One
 * shared listener turns checkbox toggles into callback calls, recovering the row from the
 * checkbox's view id, which is set to the row position on every bind.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import java.util.ArrayList;

public class InterceptSettingCustomAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<PreferenceAdapterModel> mListData;
    private SettingCustomCheckCallback mCallBack;
    
    /**
     * Shared by all rows; for example, the checkbox bound at position 3 has id 3, so toggling it
     * reports position 3 to the callback.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {  
        @Override  
        public void onCheckedChanged(CompoundButton buttonView,  
                boolean isChecked) {
            int position = buttonView.getId();
            mCallBack.onCheckChanged(position, isChecked);
        }  
    };  
    
    public InterceptSettingCustomAdapter(SettingCustomCheckCallback callBack, Context context,ArrayList<PreferenceAdapterModel> ListData){
        this.mContext = context;
        this.mListData = ListData;
        this.mInflater = LayoutInflater.from(mContext);
        this.mCallBack = callBack;
    }
    /**
     * Does not call notifyDataSetChanged, so rows already shown keep their content until the list
     * redraws.
     */
    public void setData(ArrayList<PreferenceAdapterModel> ListData){
    	mListData = ListData;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no row to recycle, so a fresh item is inflated and its child
        // views are cached in the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.setting_custom_list_item,null);
            holder.title = (TextView)convertView.findViewById(R.id.title_textview);
            holder.summary = (TextView)convertView.findViewById(R.id.summary_textview);
            holder.check = (CheckBox)convertView.findViewById(R.id.custom_choose);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mListData.get(position).getTitle());
        holder.summary.setText(mListData.get(position).getSummary());
        setCheckBox(holder.check,position);
        return convertView;
    }
    private void setCheckBox(CheckBox checkbox, int position) {
    	// Detaching first keeps setChecked on a recycled checkbox from firing the callback with
    	// its old id and a state the user never chose.
    	checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(mListData.get(position).getChecked()); 
        // The id must match the position before the listener is attached again, since the listener
        // reads the row from it.
        checkbox.setId(position);
        checkbox.setOnCheckedChangeListener(mOnCheckedChangeListener); 
    }
    public final class ViewHolder{
        public TextView title;
        public TextView summary;
        public CheckBox check;
    }
    public interface SettingCustomCheckCallback{
        public void onCheckChanged(int position, boolean value);
    }
}
