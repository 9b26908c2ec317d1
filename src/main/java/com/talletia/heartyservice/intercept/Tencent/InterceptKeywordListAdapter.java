/*
 * Shows a list of keyword strings, each row with a delete button. Pressing delete opens a
 * confirmation dialog, and confirming removes the keyword from the stored set through the keyword
 * DAO and from the in-memory list, then redraws the list. The adapter holds the caller's list by
 * reference, so removals also change the caller's list.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import java.util.ArrayList;

import pelmelix.common.module.aresengine.IKeyWordDao;

public class InterceptKeywordListAdapter extends BaseAdapter{

	
	private   ArrayList<String>  	mDataList  =  new ArrayList<String>();
	private   LayoutInflater        mInflater;
	private   Context               mContext;
	private   IKeyWordDao 			mKeyWordDao;
	
	public InterceptKeywordListAdapter(Context context , ArrayList<String> listdata){
		super();
		// This replaces the empty default list, so the adapter and the caller share one list
		// object.
		mDataList = listdata;
		mContext = context;
		this.mKeyWordDao =  KeyWordDao.getInstance(mContext);
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDataList.size();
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
		
			BodyViewHolder holder;
			// A null convertView means no row can be reused, so a new row is inflated and its
			// views are cached in a holder tag to avoid repeated lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_bwlist, null);
				holder = new BodyViewHolder();
				holder.mName = (TextView) convertView.findViewById(R.id.item_top);
				holder.mDelBtn = (Button) convertView.findViewById(R.id.item_del); 
				convertView.setTag(holder);
			} else {
				holder = (BodyViewHolder) convertView.getTag();
			}
			
			final String keyword = mDataList.get(position);
			holder.mName.setText(keyword);
			// The listener is set again on every bind, so a reused row deletes the keyword it now
			// shows, not the one it showed before.
			holder.mDelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					showRemoveDialog(keyword);
				}
			});
			
			return convertView;
	}
	
	private void showRemoveDialog(final String keyword) {

        Resources res = mContext.getResources();
        String infoDelFormatt = res.getString(R.string.confirm_to_del);
        // The keyword is placed into the confirm_to_del text as its format argument.
        String infoDelText = String.format(infoDelFormatt, keyword);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(infoDelText);
        builder.setTitle(mContext.getResources().getString(R.string.show_tips));
        builder.setPositiveButton(R.string.sure, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// The whole stored list is read, edited and written back. ArrayList.remove(Object)
            	// drops only the first equal entry, so if a keyword appears twice, one copy is
            	// left.
            	ArrayList<String>  templist = mKeyWordDao.getAll(); 
            	templist.remove(keyword);
            	mKeyWordDao.setAll(templist);
            	// The displayed list is updated separately from storage, and notifyDataSetChanged
            	// then redraws the rows.
            	mDataList.remove(keyword);
            	notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
	
	
	private static class BodyViewHolder {
		TextView mName;
		Button mDelBtn;
	}
}
