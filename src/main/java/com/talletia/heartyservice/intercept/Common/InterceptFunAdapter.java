/*
 * Binds InterceptFuncListDataEntity rows to list items showing an icon, a title, an optional
 * summary, and either an image or a P3Switch, plus an optional divider. Row views are recycled
 * through a ViewHolder stored in the view's tag, and every visible part is set again on each bind.
 * A switch toggle is passed, with its row position, to each registered
 * OnSwithCheckedChangeListener. The listener list is created in the constructor, so listeners can
 * be registered only after construction.
 */
package com.talletia.heartyservice.intercept.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.P3Switch;

import java.util.ArrayList;
import java.util.List;

public class InterceptFunAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<InterceptFuncListDataEntity> mListData;
    private LayoutInflater mInflater;
    private SharedPreferences setting = null;

    public interface OnSwithCheckedChangeListener {
        public void onSwitchCheckedChanged(int position, boolean isChecked);
    }

    /**
     * The contains check means a listener is stored once, so each toggle notifies it only once.
     */
    public void addSwitchChangeListener(OnSwithCheckedChangeListener listener) {
        if (!mSwithChangeListener.contains(listener))
        {
            mSwithChangeListener.add(listener);
        }
    }

    /**
     * Returns true only if the listener was registered.
     */
    public boolean removeSwitchChangeListener(OnSwithCheckedChangeListener listener) {
        return mSwithChangeListener.remove(listener);
    }
    
    public void removeAllSwitchChangeListener() {
        mSwithChangeListener.clear();
    }

    private List<OnSwithCheckedChangeListener> mSwithChangeListener;

    public InterceptFunAdapter(Context context, ArrayList<InterceptFuncListDataEntity> listdata) {
        mSwithChangeListener = new ArrayList<OnSwithCheckedChangeListener>();
        mListData = new ArrayList<InterceptFuncListDataEntity>();
        mContext = context;
        mListData = listdata;
        mInflater = LayoutInflater.from(context);
        // Mode 0 is Context.MODE_PRIVATE.
        setting = mContext.getSharedPreferences("intercept_setting", 0);
    }

    /**
     * Shallow copy: the entities stay shared with the caller, but changes to the passed list
     * itself are no longer seen.
     */
    public void setData(ArrayList<InterceptFuncListDataEntity> ListData) {
        mListData=(ArrayList<InterceptFuncListDataEntity>)ListData.clone();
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
        ViewHolder holder = null;
        
        if (convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.intercept_func_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.Icon);
            holder.title = (TextView) convertView.findViewById(R.id.title_text);
            holder.summary = (TextView) convertView.findViewById(R.id.summary_text);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.p3Switch = (P3Switch) convertView.findViewById(R.id.p3switch);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        } 
        holder.icon.setImageDrawable(mListData.get(position).getIcon());
        holder.title.setText(mListData.get(position).getTitle());
        String str=mListData.get(position).getSummary();
        // A null or empty summary hides the view with GONE so it takes no space. Otherwise the
        // view is made visible again, since a recycled view may have been hidden for an earlier
        // row.
        if (str == null || str.equals("") ){
            holder.summary.setVisibility(View.GONE);
        }
        else
        {
            holder.summary.setText(str);
            holder.summary.setVisibility(View.VISIBLE);
        }

        if(mListData.get(position).isShowSwitch()) {
            holder.image.setVisibility(View.GONE);
            holder.p3Switch.setVisibility(View.VISIBLE);
            // Clearing the listener before setChecked stops the bound state of a recycled switch
            // from firing the previous row's listener and reporting a toggle the user never made.
            holder.p3Switch.setOnCheckedChangeListener(null);
            holder.p3Switch.setChecked(mListData.get(position).isSwitchCheaked());
            
            // A final copy is captured for the new listener; because the listener is replaced on
            // each bind, it always reports this row's position.
            final int postion_curr=position;
            holder.p3Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Notifies non-null listeners in registration order. Example: turning on the
                    // switch in row 1 calls onSwitchCheckedChanged(1, true) on each of them.
                    if (mSwithChangeListener.size() > 0) {
                        for (OnSwithCheckedChangeListener l : mSwithChangeListener) {
                            if (l != null) {
                                l.onSwitchCheckedChanged(postion_curr, isChecked);
                            }
                        }
                    }
                }
            });
        }
        else{
            // Rows without a switch show the image instead, and the switch is hidden with GONE so
            // it takes no space.
            holder.image.setVisibility(View.VISIBLE);
            holder.p3Switch.setVisibility(View.GONE);
        }
        if(mListData.get(position).isShowDivider()){
            holder.divider.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the divider's space, so rows with and without a divider keep the
            // same layout height.
            holder.divider.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    
    public final class ViewHolder {
        public ImageView icon;
        public TextView  title;
        public TextView  summary;
        public ImageView image;
        public P3Switch  p3Switch;
        public View      divider;
    }

}
