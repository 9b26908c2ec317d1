/*
 * Binds a list of intercept-mode rows to radio-button list items and applies a mode when its radio
 * button is clicked. getView reads each entity's title, summary, selection, clickability and
 * divider flags, reusing row views through a ViewHolder tag. A click clears every entity's
 * selection, marks the clicked one, passes its mode type to AntiHarassHandler, stores it in shared
 * preferences and redraws the list.
 */
package com.talletia.heartyservice.intercept.JallaRen;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jallaren.antispam.controller.AntiHarassHandler;
import com.talletia.heartyservice.R;

import java.util.ArrayList;

public class InterceptModeAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The constructor stores the caller's list itself, so both share it until setData swaps in a
	 * copy.
	 */
	private ArrayList<InterceptModeListDataEntity> mListData = new ArrayList<InterceptModeListDataEntity>();
	private AntiHarassHandler mAntiHarassHandler;
	private SharedPreferences setting = null;

	public InterceptModeAdapter(Context context,
			ArrayList<InterceptModeListDataEntity> listData) {
		this.mContext = context;
		this.mListData = listData;
		mInflater = LayoutInflater.from(context);
		mAntiHarassHandler = AntiHarassHandler.getInstance(mContext);
		setting = mContext.getSharedPreferences(
				"intercept_setting",
				Context.MODE_PRIVATE);
	}

	/**
	 * ArrayList.clone is shallow, so the copy still holds the same entity objects and selection
	 * flags stay shared.
	 */
	public void setData(ArrayList<InterceptModeListDataEntity> list) {
		this.mListData = (ArrayList<InterceptModeListDataEntity>) list.clone();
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
	
	public final class ViewHolder {
		public TextView title;
		public TextView summary;
		public RadioButton radioBtn;
		public View divider;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as the tag, so the findViewById lookups
		// run only when a new row is inflated.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate( R.layout.intercept_mode_list_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title_text);
			holder.summary = (TextView) convertView.findViewById(R.id.summary_text);
			holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radioBtn);
			holder.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(mListData.get(position).getTitle());

		// INVISIBLE keeps the row's layout space, and the else branch must restore VISIBLE because
		// a recycled row may come from a title-only item.
		if (mListData.get(position).getIsOnlyTitle()) {
			holder.summary.setVisibility(View.INVISIBLE);
			holder.radioBtn.setVisibility(View.INVISIBLE);
		} else {
			holder.summary.setVisibility(View.VISIBLE);
			holder.radioBtn.setVisibility(View.VISIBLE);
			holder.summary.setText(mListData.get(position).getSummary());
			holder.radioBtn.setChecked(mListData.get(position)
					.getRadioBtnIsSelected());
		}

		holder.radioBtn.setClickable(false);
		// The button's id carries the row index, which the listener reads back through v.getId()
		// to pick the entity.
		holder.radioBtn.setId(position);
		holder.radioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentId = v.getId();
				// Clearing every entity before setting one leaves exactly one selected mode after
				// each click.
				for (int i = 0; i < mListData.size(); i++) {
					mListData.get(i).setRadioBtnIsSelected(false);
				}
				mListData.get(currentId).setRadioBtnIsSelected(true);
				mAntiHarassHandler.setSceneMode(
						mListData.get(currentId).getInterceptModeType());
				// The mode type is saved under "filter_mode" with commit, which writes
				// synchronously before the list is redrawn.
				setting.edit().putInt("filter_mode",
						mListData.get(currentId).getInterceptModeType()).commit();
				setData(mListData);
				notifyDataSetChanged();
				ZTEInterceptSettingFragment.checkWhiteList(mContext, 
						mListData.get(currentId).getInterceptModeType());
				
			}
		});
		// A clickable row view takes its own clicks, so only rows whose entity reports isClickable
		// let clicks reach the list's item handling.
		if (mListData.get(position).getIsClickable()) {
			convertView.setClickable(false);
		} else {
			convertView.setClickable(true);
		}

		// Both branches set visibility so a recycled row never keeps the previous item's divider
		// state.
		if(mListData.get(position).isShowDivider()){
			holder.divider.setVisibility(View.VISIBLE);
		}else{
			holder.divider.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
