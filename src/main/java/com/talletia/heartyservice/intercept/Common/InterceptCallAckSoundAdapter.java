/*
 * Shows a single-choice list of CallAckSoundEntity rows, each with a title and a radio button.
 * Tapping a row's radio area or its button clears every entity's selected flag, marks the tapped
 * one, redraws the list and passes the tapped index to CallAckSound's setMod. Row views are
 * recycled through a ViewHolder kept in the view's tag. The clicked position reaches the handlers
 * through the row container's tag and the radio button's id, and both are refreshed on each bind.
 */
package com.talletia.heartyservice.intercept.Common;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import java.util.ArrayList;

class InterceptCallAckSoundAdapter extends BaseAdapter {
    private final static String TAG = "InterceptCallAckSoundAdapter";

    private Context mContext;
    private ArrayList<CallAckSoundEntity> mListData = new ArrayList<CallAckSoundEntity>();
    private LayoutInflater mInflater;

    /**
     * Keeps the caller's list itself rather than a copy, so the select calls in the click handlers
     * change the caller's entities.
     */
    public InterceptCallAckSoundAdapter(Context context, ArrayList<CallAckSoundEntity> listdata) {
        mContext = context;
        mListData = listdata;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * ArrayList.clone makes a shallow copy: the entities stay shared, but later adds or removes on
     * the passed list are no longer seen.
     */
    public void setData(ArrayList<CallAckSoundEntity> ListData) {
        mListData=(ArrayList<CallAckSoundEntity>)ListData.clone();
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
        
        // The container's click listener is attached only once per inflated view, so it reads the
        // position from the tag rather than capturing it, because a recycled view can show a
        // different position.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.intercept_mode_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title_text);
            holder.summary = (TextView) convertView.findViewById(R.id.summary_text);
            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radioBtn);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.linearRadio = convertView.findViewById(R.id.linearradio);
            convertView.setTag(holder);
            // Summary and divider are hidden only when the view is inflated; since every view here
            // is inflated in this branch, they stay hidden after reuse.
            holder.summary.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
            holder.linearRadio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int id = (Integer)v.getTag();

                    int n = mListData.size();
                    for (int i = 0; i < n; i++)
                    {
                        mListData.get(i).select(false);
                    }

                    // Example: tapping the row tagged 2 in a four-item list deselects entities 0
                    // to 3, selects entity 2 and calls setMod with 2.
                    mListData.get(id).select(true);
                    setData(mListData);
                    notifyDataSetChanged();
                    CallAckSound.getInstance().setMod(mContext,id);                    
                }
            });
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mListData.get(position).getTitleText());
        // Updated on every bind so the container's handler reports the position the view shows
        // now.
        holder.linearRadio.setTag(Integer.valueOf(position));
        holder.radioBtn.setClickable(false);
        // The button's id doubles as its position; its handler reads it back with getId.
        holder.radioBtn.setId(position);
        holder.radioBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int id = arg0.getId();

                int n = mListData.size();
                for (int i = 0; i < n; i++)
                {
                    mListData.get(i).select(false);
                }

                mListData.get(id).select(true);
                Log.d(TAG,"mListData  ="+String.valueOf(mListData));
                setData(mListData);
                notifyDataSetChanged();
                CallAckSound.getInstance().setMod(mContext,id);                    
            }
        });
        
        // The checked state is set from the entity on every bind because a recycled view still
        // shows its previous row's state.
        if (mListData.get(position).isSelected())
        {
            holder.radioBtn.setChecked(true);
        }
        else
        {
            holder.radioBtn.setChecked(false);
        }
        
        return convertView;
    }
    public final class ViewHolder {
        public TextView title;
        public TextView summary;
        public RadioButton radioBtn;
        public View      divider;
        public View linearRadio;
    }

}
