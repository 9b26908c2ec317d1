/*
 * Feeds a list view with scan findings from a list of ResultItem. Each row shows the package name
 * and virus description, with a detail view and a delete button. Tapping the name, description or
 * detail view opens a dialog listing the item's fields. The delete button asks the owning activity
 * to delete a file item, or opens the system uninstall screen for an app item. setDataList swaps
 * the list, and the caller must notify the adapter for rows to change.
 */
package com.talletia.heartyservice.antivirus.Avast;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.DialogActivity;

import java.util.ArrayList;
import java.util.List;

public class VirusScanResultAdapter extends BaseAdapter{
	private ZTEVirusScanningActivity mActivity;
	/**
	 * The constructor and setDataList store the caller's list itself, so the activity and the
	 * adapter share it.
	 */
	private List<ResultItem> mDataList = new ArrayList<ResultItem>();
	private LayoutInflater mInflater;
	
	public VirusScanResultAdapter(ZTEVirusScanningActivity activity,List<ResultItem> argDataList) {
		mActivity = activity;
		mDataList = argDataList;
        mInflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A new row is inflated, and its views cached in a holder tag, only
        // when no old row is offered.
        BodyViewHolder index = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_delete_vius, null);
            index = new BodyViewHolder();
            index.mName= (TextView) convertView.findViewById(R.id.item_top);
            index.mNumber = (TextView) convertView.findViewById(R.id.item_bottomleft);
            index.mDetail = (TextView) convertView.findViewById(R.id.detail);
            index.mDelBtn = (Button) convertView.findViewById(R.id.item_del);
            convertView.setTag(index);
        } else {
            index = (BodyViewHolder) convertView.getTag();
        }
        
        final String pkgname = mDataList.get(position).getPackageName();
        // Both branches set the package name, so the row title is the same for files and apps.
        if (mDataList.get(position).getType() == 0) {
        	 index.mName.setText(pkgname);
        } else {
            index.mName.setText(pkgname);
        }
        // Listeners are rebuilt on each bind so they capture this row's position. A recycled row
        // loses the listeners of its earlier position.
        View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ResultItem item = mDataList.get(position);
					ArrayList<CharSequence> itemList = new ArrayList<CharSequence>();

					// Program and package lines appear only when non-null. Path and description
					// are always added, and a null value shows as the text "null".
					if(item.getProgramName() != null){
						itemList.add("["+mActivity.getString(R.string.software_name)+"]:  "
								+ item.getProgramName());
					}
					if (item.getPackageName()!=null) {
						itemList.add("["+mActivity.getString(R.string.package_name)+"]:  "
								+ item.getPackageName());

					}

					itemList.add("["+mActivity.getString(R.string.path)+"]:  "
							+ item.getFilePath());
					itemList.add("["+mActivity.getString(R.string.description)+"]:  "
							+ item.getVirusDesc());
					// toArray fills this exactly sized array in place.
					CharSequence[] items=new CharSequence[itemList.size()];
					AlertDialog dialog=new AlertDialog.Builder(mActivity).setItems(itemList.toArray(items), null).setTitle(R.string.virus_info).show();
					DialogActivity.setCustomAlertDialogStyle(dialog);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		index.mName.setOnClickListener(listener);
		index.mNumber.setOnClickListener(listener);
		index.mDetail.setOnClickListener(listener);
        
        index.mNumber.setText(mDataList.get(position).getVirusDesc());
        index.mDelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The size check skips a position that no longer exists because the list shrank
				// before the tap.
				if (mDataList.size()>position) {
					ResultItem resultItem=mDataList.get(position);
					// type 1: file on sdcard, otherwise an installed app
					if(resultItem.getType() == 1){
						mActivity.deleteVirusFile(position);
					}else {		
						// The URI is "package:" followed by the name, as in
						// package:com.example.app, which ACTION_DELETE uses to open the uninstall
						// prompt for that app.
						Uri packageURI = Uri.parse("package:"+pkgname);  
					    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);  
					    mActivity.startActivity(uninstallIntent);
					}
				}
			}
		});
		return convertView;
	}
	
	private static class BodyViewHolder {
        TextView mName;
		TextView mNumber;
		Button mDelBtn;
		TextView mDetail;
    }

	public void setDataList(List<ResultItem> argDataList) {
		this.mDataList = argDataList;
	}


}
