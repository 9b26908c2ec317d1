/*
 * Binds a list of CallLogNQ entries, each an intercepted call plus an intercept type, to recycled
 * intercept_log_list_item rows, caching their views in BodyViewHolder. Each row shows a name (with
 * a fallback string when empty), a relative time, the number with its location and an intercept
 * label. It also shows a SIM icon on multi-SIM devices. Checkbox state belongs to the caller: for
 * each row the adapter asks InterceperListCallback to set the box, then reports user toggles back
 * by position.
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
import com.jallaren.antispam.model.Calllog;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.msim.SimManager;

import java.util.ArrayList;

public class IntercepterCallLogAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the caller's list by reference. Both constructors and setListData replace it, and
	 * getView reads entries by position.
	 */
	private ArrayList<CallLogNQ> mListData = new ArrayList<CallLogNQ>();
	private LayoutInflater mInflater;
	private AntiHarassHandler mAntiHarassHandler;
	private InterceperListCallback mCallback = null;

	public IntercepterCallLogAdapter(Context context,
			ArrayList<CallLogNQ> partList) {
		mContext = context;
		mListData = partList;
		mInflater = LayoutInflater.from(context);
		mAntiHarassHandler = AntiHarassHandler.getInstance(mContext);
	}

	public IntercepterCallLogAdapter(Context context,
			ArrayList<CallLogNQ> partList, InterceperListCallback callback) {
		mContext = context;
		mListData = partList;
		mInflater = LayoutInflater.from(context);
		mAntiHarassHandler = AntiHarassHandler.getInstance(mContext);
		mCallback = callback;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must do that for the view to refresh.
	 */
	public void setListData(ArrayList<CallLogNQ> partList) {
		mListData = partList;
	}

	@Override
	public Object getItem(int position) {
		// Always null, so rows are reached through the list, not through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {

		BodyViewHolder holder = null;
		final CallLogNQ callLog = mListData.get(position);
		final Calllog callog = callLog == null ? null : callLog.log;

		if (convertview == null) {
			convertview = mInflater.inflate(R.layout.intercept_log_list_item,
					null);
			holder = new BodyViewHolder();

			holder.mTilte = (TextView) convertview.findViewById(R.id.title_text);
			holder.mTime = (TextView) convertview.findViewById(R.id.time_text);
			holder.mSummary = (TextView) convertview.findViewById(R.id.summary_text);
			holder.mCheck = (CheckBox) convertview.findViewById(R.id.item_check_selected);
			holder.mSim = (ImageView) convertview.findViewById(R.id.sim_image);
			holder.mIntercepeType = (TextView) convertview.findViewById(R.id.intercepe_type_text);

			convertview.setTag(holder);
		} else {
			holder = (BodyViewHolder) convertview.getTag();
		}

		// A null entry or null log is shown as a blank row.
		if (callog == null) {
			holder.mTilte.setText(null);
			holder.mTime.setText(null);
			holder.mSummary.setText(null);
			holder.mIntercepeType.setText(null);
			holder.mSim.setVisibility(View.GONE);
			holder.mCheck.setOnCheckedChangeListener(null);
			holder.mCheck.setChecked(false);
			return convertview;
		}

		String name = callog.getName();
		String num = callog.getAddress();

		if (name == null || "".equals(name)) {
			name = mContext.getResources().getString(R.string.WEI_MING_MING);
		}
		holder.mTilte.setText(name);

		holder.mTime.setText(DateUtils.getRelativeTimeSpanString(mContext,callog.getDate()));
		holder.mSummary.setText(getNumberInfoText(num));

		// The recycled view's old listener is removed first. Otherwise the callback's setChecked
		// below would report a change for the position this view showed before.
		holder.mCheck.setOnCheckedChangeListener(null);
		// interceptType 0 shows the once_bell label and 1 shows the black-list label. Any other
		// value, including CallLogNQ's default of -1, leaves the label blank.
		if (callLog.interceptType == 0) {
		    holder.mIntercepeType.setText(R.string.once_bell);
		} else if (callLog.interceptType == 1) {
		    holder.mIntercepeType.setText(R.string.HEI_MING_DAN);
		} else {
		    holder.mIntercepeType.setText(null);
		}
		
		int simId = callog.getSubscription();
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

		// The callback sets the checkbox while no listener is attached, so restoring state does
		// not echo back through onItemCheckStateChanged.
		if (mCallback != null) {
			mCallback.onSetCheckBox(holder.mCheck, position);
		}

		holder.mCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (mCallback != null) {
							mCallback.onItemCheckStateChanged(position, isChecked);
						}
					}
				});
		return convertview;
	}

	/**
	 * Appends a non-empty location in parentheses, e.g. "13800138000" with location "X" gives
	 * "13800138000(X)". A null number is returned as null without a location lookup.
	 */
	private String getNumberInfoText(String number) {
		String result = number;
		if (result != null) {
			String location = mAntiHarassHandler.getLocation(number);
			if (location != null && location.length() > 0) {
                result = result + "(" + location + ")";
			}
		}
		return result;
	}

	private static class BodyViewHolder {
		TextView mTilte;
		TextView mTime;
		TextView mSummary;
		TextView mIntercepeType;
		ImageView mSim;
		CheckBox mCheck;
	}

	public interface InterceperListCallback {
		public void onSetCheckBox(CheckBox checkBox, int position);

		public void onItemCheckStateChanged(int position, boolean isChecked);
	}
	
	
    public static class CallLogNQ {
        public Calllog log;
        /**
         * -1 marks an entry with no intercept label, since getView only labels 0 and 1.
         */
        public int interceptType = -1;
    }
}
