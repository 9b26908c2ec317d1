/*
 * Binds a list of intercepted SMS messages to list rows. Each row shows the sender's name, or the
 * address when there is no name, with a location suffix, plus the relative time, the body, a SIM
 * badge and a checkbox. The checkbox's initial state comes from an optional callback, and the
 * callback is also told about later toggles. The adapter holds the caller's list by reference, and
 * setListData swaps that list without calling notifyDataSetChanged.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.text.format.DateUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaren.antispam.controller.AntiHarassHandler;
import com.jallaren.antispam.model.Sms;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.msim.SimManager;

import java.util.ArrayList;

public class IntercepterSMSLogAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Both constructors overwrite this initial list with the caller's list, so edits the caller
	 * makes to it show up after the next refresh.
	 */
	private ArrayList<Sms> mListData = new ArrayList<Sms>();
    private LayoutInflater mInflater;
    private AntiHarassHandler mAntiHarassHandler;
    /**
     * The two-argument constructor leaves this null, and then checkbox states are neither
     * initialised nor reported.
     */
    private InterceperListCallback mCallback = null;

    public IntercepterSMSLogAdapter(Context context, ArrayList<Sms> ListData) {
    	mContext = context;
    	mListData = ListData;
        mInflater = LayoutInflater.from(mContext);
        mAntiHarassHandler = AntiHarassHandler.getInstance(mContext);
    }

    public IntercepterSMSLogAdapter(Context context, ArrayList<Sms> ListData, InterceperListCallback callback) {
        mContext = context;
        mListData = ListData;
        mInflater = LayoutInflater.from(mContext);
        mAntiHarassHandler = AntiHarassHandler.getInstance(mContext);
        mCallback = callback;
    }
    
    public void setListData(ArrayList<Sms> ListData) {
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
		// The id is simply the row position.
		return position;
	}

    /**
     * Caches the child view lookups for a row; it is kept in the row view's tag so that a recycled
     * view skips findViewById.
     */
    private static class BodyViewHolder {
        TextView mTilte;
        TextView mTime;
        TextView mSummary;
        CheckBox mCheck;
        ImageView mSim;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BodyViewHolder holder;
        // The position indexes mListData directly and is bounded by getCount.
        final Sms smslog = mListData.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.intercept_log_list_item, null);
            holder = new BodyViewHolder();
            holder.mTilte = (TextView) convertView.findViewById(R.id.title_text);
            holder.mTime = (TextView) convertView.findViewById(R.id.time_text);
            holder.mSummary = (TextView) convertView.findViewById(R.id.summary_text);
            holder.mCheck = (CheckBox) convertView.findViewById(R.id.item_check_selected);
            holder.mSim = (ImageView) convertView.findViewById(R.id.sim_image);
            convertView.setTag(holder);
        } else {
            holder = (BodyViewHolder) convertView.getTag();
        }

        String name = smslog.getName();

        // A null or empty name falls back to the address, so a message from "10086" with no name
        // gets the title "10086" plus any location suffix.
        if (name == null || "".equals(name)) {
            name = smslog.getAddress();
        }

        holder.mTilte.setText(getNumberInfoText(name, smslog.getAddress()));
        holder.mTime.setText(DateUtils.getRelativeTimeSpanString(mContext, smslog.getDate()));
        holder.mSummary.setText(smslog.getBody());
        // The old listener is cleared before onSetCheckBox sets the state, so a recycled view does
        // not report that programmatic change against its new position.
        holder.mCheck.setOnCheckedChangeListener(null);
        int simId = smslog.getSubscription();
        // The badge appears only for a non-negative subscription on a multi-SIM device: 0 shows
        // card1 and 1 shows card2.
        if (simId >= 0 && SimManager.getInstance().isMultiSim()) {
            if (simId == 0) {
                holder.mSim.setVisibility(View.VISIBLE);
                holder.mSim.setImageResource(R.drawable.card1);
            } else if (simId == 1) {
                holder.mSim.setVisibility(View.VISIBLE);
                holder.mSim.setImageResource(R.drawable.card2);
            }
        } else {
            holder.mSim.setVisibility(View.GONE);
        }
        if (mCallback != null)
        	mCallback.onSetCheckBox(holder.mCheck, position);
        
        // The new listener captures this row's final position, so toggles are reported for the row
        // currently shown.
        holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCallback != null)
                    mCallback.onItemCheckStateChanged(position, isChecked);
            }
        });
        return convertView;
    }

    /**
     * When a location is found, it is added in parentheses, so "10086" with location "X" becomes
     * "10086(X)". A null name is returned unchanged without any lookup.
     */
    private String getNumberInfoText(String name, String number) {
        String displayName = name;
        if (displayName != null) {
            String loc = mAntiHarassHandler.getLocation(number);
            if (loc != null && loc.length() > 0) {
                displayName += "(" + loc + ")";
            }
        }
        return displayName;
    }
    
    /**
     * Lets the host own the checkbox selection state: it sets each box as the row binds and
     * receives every user toggle.
     */
    public interface InterceperListCallback {
        public void onItemCheckStateChanged(int position, boolean isChecked);
        public void onSetCheckBox(CheckBox mCheckBox, int postion);
    }

}
