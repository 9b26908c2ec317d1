/*
 * Binds a list of QScanResultEntity scan results to list rows, each showing the app's name, its
 * installed icon and a safe or danger marker. Rows are recycled through a view holder stored as
 * the row's tag. The list is held by reference, so setDataList only swaps the list, and the caller
 * has to make the view refresh.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pelmelix.common.module.qscanner.QScanResultEntity;

public class VirusScanItemAdapter extends BaseAdapter
{
	private List<QScanResultEntity> mDataList = new ArrayList<QScanResultEntity>();
	private boolean isOver = false;
	private LayoutInflater mInflater;
	Context mContext;
	private Animation mShowScanResultAnimation;
	public VirusScanItemAdapter(Context context, List<QScanResultEntity> data)
	{
		mDataList = data;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	@Override
	public int getCount()
	{
		return mDataList.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		mShowScanResultAnimation = AnimationUtils.loadAnimation(mContext,
				 R.anim.scan_result_show);
		mShowScanResultAnimation.setDuration(100);
		BodyViewHolder bodyViewHolder;
		// Only a fresh row is inflated and has its child views looked up; a recycled row reuses
		// the holder kept in its tag.
		if (convertView == null)
		{
			convertView = mInflater  
                    .inflate(R.layout.list_item_virus_scan, null); 
			bodyViewHolder = new BodyViewHolder();
			bodyViewHolder.mName = (TextView) convertView
					.findViewById(R.id.app_name);
			bodyViewHolder.mIcon = (ImageView) convertView
					.findViewById(R.id.app_icon);
			bodyViewHolder.mResult = (ImageView) convertView
					.findViewById(R.id.scan_result);
			convertView.setTag(bodyViewHolder);

		}
		else
		{
			bodyViewHolder = (BodyViewHolder) convertView.getTag();
		}
		QScanResultEntity item = mDataList.get(position);
		String appName = item.softName;
		// type 0 or 1 shows the safe icon and any other value shows the danger icon; the marker is
		// set on every bind because a recycled row still carries the previous one.
		if (item.type == 0 || item.type == 1)
		{
			bodyViewHolder.mResult.setImageResource(R.drawable.ic_safe);
		}
		else
		{
			bodyViewHolder.mResult.setImageResource(R.drawable.ic_danger);
		}
		bodyViewHolder.mName.setText(appName);
		Drawable icon;
		try
		{
			icon = mContext.getPackageManager().getApplicationIcon(item.packageName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			icon = mContext.getPackageManager().getDefaultActivityIcon();
		}
		bodyViewHolder.mIcon.setImageDrawable(icon);
		return convertView;
	}
	
	/**
	 * Returns true when the path does not exist or is a directory, and otherwise returns the
	 * result of deleting the file.
	 */
	private boolean removeFile(String filepath) 
	{
		boolean result = true;
		File file = new File(filepath);  
		if (file.exists() && !file.isDirectory())
		{
			result = file.delete(); 
		}
        return result;
	}
	public void setDataList(List<QScanResultEntity> argDataList)
	{
		this.mDataList = argDataList;
	}
	public void setScanOver(boolean isOver)
	{
		this.isOver = isOver;
	}
	/**
	 * Caches a row's child views so a recycled row skips findViewById.
	 */
	private static class BodyViewHolder
	{
		TextView mName;
		ImageView mIcon;
		ImageView mResult;
	}
	
}
