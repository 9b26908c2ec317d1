/*
 * Feeds a list of intercept-mode rows, one per InterceptModeListDataEntity, into a list widget and
 * lets the user select one mode. Each row is inflated once and reused through a ViewHolder kept in
 * the view's tag, and getView rebinds text, visibility and selection on every call. Tapping a
 * row's radio area or its radio button clears the selection flag on every entry and sets it on the
 * tapped one. It then passes that entry's mode type to ZTEInterceptSettingFragment.checkWhiteList
 * and ConfigDao.setFilterMod and redraws the list.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;

import java.util.ArrayList;

public class InterceptModeAdapter extends BaseAdapter {
	private ArrayList<InterceptModeListDataEntity> mListData=new ArrayList<InterceptModeListDataEntity>();
	private LayoutInflater mInflater;
	private Context mContext;
	public InterceptModeAdapter(Context context, ArrayList<InterceptModeListDataEntity> listdata) {
		mContext = context;
		// The constructor keeps the caller's own list, so selection changes made by clicks show up
		// in entries the caller also holds; setData instead stores a shallow clone, which still
		// shares the entry objects.
		mListData =listdata;
		mInflater = LayoutInflater.from(context);
	}
	public void setData(ArrayList<InterceptModeListDataEntity> ListData)
	{
		mListData = (ArrayList<InterceptModeListDataEntity>) ListData.clone();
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
		ViewHolder holder;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.intercept_mode_list_item, null);
			holder.title =(TextView) convertView.findViewById(R.id.title_text);
			holder.summary = (TextView) convertView.findViewById(R.id.summary_text);
			holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radioBtn);
			holder.divider =convertView.findViewById(R.id.divider);
			holder.linearRadio = convertView.findViewById(R.id.linearradio);
			convertView.setTag(holder);
			// This listener is attached only when a row is first inflated, so it reads the
			// position from the view's tag rather than capturing it. The tag is reset on every
			// bind, so a row recycled for position 3 reports 3.
			holder.linearRadio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int id = (Integer) v.getTag();
					for (int i = 0; i < mListData.size(); i++) {
						InterceptModeListDataEntity listdataentity = mListData
								.get(i);
						listdataentity.setRadioBtnIsSelected(false);
					}
					mListData.get(id).setRadioBtnIsSelected(true);
					ZTEInterceptSettingFragment.checkWhiteList(mContext,mListData.get(id).getInterceptModeType());
					ConfigDao.getInstance().setFilterMod(mListData.get(id).getInterceptModeType());
					// Replacing mListData with a shallow copy of itself keeps the same entry
					// objects, so the flags just set carry over before the redraw.
					setData(mListData);
					notifyDataSetChanged();
				}
			});
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(mListData.get(position).getTitle());
		// Title-only rows use INVISIBLE rather than GONE, so the summary and radio button keep
		// their space and rows stay aligned.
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
		// The view id holds the position so the radio button's own listener can find which entry
		// it belongs to.
		holder.radioBtn.setId(position);
		holder.linearRadio.setTag(Integer.valueOf(position));
		holder.radioBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				for (int i = 0; i < mListData.size(); i++) {
					InterceptModeListDataEntity listdataentity = mListData
							.get(i);
					listdataentity.setRadioBtnIsSelected(false);
				}
				mListData.get(id).setRadioBtnIsSelected(true);
				ZTEInterceptSettingFragment.checkWhiteList(mContext,mListData.get(id).getInterceptModeType());
				ConfigDao.getInstance().setFilterMod(mListData.get(id).getInterceptModeType());
				setData(mListData);
				notifyDataSetChanged();
			}
		});
		if (mListData.get(position).getIsClickable()) {
			convertView.setClickable(false);
		} else {
			convertView.setClickable(true);
		}
		if (mListData.get(position).isShowDivider()) {
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	/**
	 * Caches each row's child views so a recycled row skips the findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView summary;
		public RadioButton radioBtn;
		public View divider;
		public View linearRadio;
	}
}
