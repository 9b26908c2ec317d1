/*
 * Feeds a ListView with keyword rules, one row per ContentValues, showing its key_word text and a
 * delete button. Pressing delete hands that row's values to InterceptKeyWordRuleUtil and then asks
 * the registered CallBack to refresh. The list owner is then expected to reload the rules and pass
 * them in through setDate.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import java.util.List;

public class InterceptRuleAdapter extends BaseAdapter {
    private Context mContext;
    private InterceptRuleAdapter mInstance;
    private List<ContentValues> mListdata;
    private LayoutInflater mInflater;
    private CallBack          mCallBack;
    private InterceptKeyWordRuleUtil mInterceptRule;
    
    public InterceptRuleAdapter(Context context, List<ContentValues> list, InterceptKeyWordRuleUtil rule ) {
        this.mContext = context;        
        this.mListdata = list;
        mInstance = this;
        mInterceptRule = rule;
        this.mInflater = LayoutInflater.from(context);        
    }

    public void setCallBack( CallBack callBack){
        mCallBack = callBack;
    }

    /**
     * Rows are recycled, so the click listener is set again on every call to bind the button to
     * this position's values. A null entry leaves the recycled row's text and listener as they
     * were.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ContentValues value = this.mListdata.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.num_seg_list_item, null);
            holder = new ViewHolder();
            holder.mTitle = ((TextView) convertView.findViewById(R.id.item_info));
            holder.mDelBtn = ((Button) convertView.findViewById(R.id.item_del));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        
        if(value != null){
            // toString is called on the stored value, so each entry must hold a key_word.
            holder.mTitle.setText(value.get("key_word").toString());
            
            holder.mDelBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mInterceptRule.deleteInterceptKeyWord(value);
                    if(mCallBack != null){
                        mCallBack.refreshListView();
                    }
                }
            });
        }
        
        return convertView;
    }
    

    private class ViewHolder{
        TextView mTitle;
        Button mDelBtn;
        
    }

    @Override
    public int getCount() {
        return mListdata.size();
    }

    @Override
    public Object getItem(int position) {
        return mListdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Only swaps the list reference. The view changes once the caller calls notifyDataSetChanged.
     */
    public void setDate( List<ContentValues> list) {
        this.mListdata = list;
    }
    
    /**
     * Implemented by the list owner and called after each delete. The call is skipped when no
     * callback is set.
     */
    interface CallBack{
        public void refreshListView();
    }
   
}
